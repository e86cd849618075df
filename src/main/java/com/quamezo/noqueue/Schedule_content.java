/*
 * Edits one weekday's schedule: working hours (st1/et1), a break (st2/et2), an appointment window
 * (st3/et3), a per-slot count and a slot length. onCreate reads the day and working flag from the
 * intent and requests that day's details through UrlAsync. This activity is UrlAsync's
 * AsyncResponse, and ProcessFinish routes each reply by its tag to AfterLoad, AfterSave,
 * AfterSwitch or redirect. The six time fields share one managed TimePickerDialog, and the code
 * kept in `click` picks which field it reads and writes. Picked times are checked and the fields
 * colored red or green; CreateUrl refuses to save while any field is red, and the switch changes
 * the day's working status.
 */
package com.quamezo.noqueue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Model.DashBoardDetails;
import com.quamezo.noqueue.Model.Global;
import com.quamezo.noqueue.Model.UserDetails;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * One instance serves as click listener, switch listener and async callback, so every button, the
 * switch and every network reply land in the methods below.
 */
public class Schedule_content extends AppCompatActivity implements View.OnClickListener, UrlAsync.AsyncResponse, CompoundButton.OnCheckedChangeListener {

    /**
     * The six BtnAverage buttons form a single-choice group for slot length; only Ahtbuttonwhite
     * changes which one is highlighted.
     */
    Button BtnAppointMinus,BtnAppointPlus,btnsave,BtnAverage5M,BtnAverage10M,BtnAverage15M,BtnAverage30M,BtnAverage45M,BtnAverage1HR;
    /**
     * Pairs by field: st1/et1 are work start and end, st2/et2 break start and end, st3/et3 the
     * appointment window start and end, matching Starttime1..Endtime3 in CreateUrl.
     */
    TextView st1,et1,st2,et2,st3,et3,TodaysDay,TodaysDay_Working;
    SwitchCompat switch_compat;
    EditText TextApoint;
    /**
     * `click` holds the target code "0"–"5" of the field being picked. The *time strings keep the
     * last picked value and win over the TextView text in CreateUrl when not blank. TotalAvgTime
     * holds the highlighted slot button's label and stays empty until one is chosen, which blocks
     * saving.
     */
    String click="",Avg = "",domain = "",businnesname = "",CurrentDay = "",IsWorking = "",TotalAvgTime = "",workstarttime = "",workendtime = "",breakstarttime = "",breakendtime = "",queuestarttime = "",queueendtime = "";
    ScrollView ScheduleChanger;
    LinearLayout ScheduleOffline;
    /**
     * Shared singleton. AfterLoad writes the loaded schedule into it, and the switch logic reads
     * the pending appointment count from it.
     */
    DashBoardDetails details =  DashBoardDetails.getInstance();
    /**
     * Indexed both by Calendar.DAY_OF_WEEK minus one (SUNDAY is 1, so 0 is "Sunday") and directly
     * by the "Day" extra, so that extra is read as 0–6 starting from Sunday.
     */
    String [] weekday= {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};

    Global global = Global.getInstance();

    /**
     * Only id passed to showDialog; onCreateDialog and onPrepareDialog build and update a dialog
     * only for this id.
     */
    private static final int Time_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so these two calls
        // have to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.schedule_content);

        try {
            // A local that hides the DashBoardDetails field of the same name; only domain and
            // business name come from it.
            UserDetails details = UserDetails.getInstance();
            domain = details.getDomainName();
            businnesname =  details.getBusinessName();
            // Both extras may be absent. A missing "IsWorking" leaves IsWorking null, so the
            // contains check below throws and its empty catch skips both branches, leaving
            // listeners unattached.
            CurrentDay = getIntent().getStringExtra("Day");
            IsWorking = getIntent().getStringExtra("IsWorking");
        }catch (Exception ex){

        }

        btnsave = findViewById(R.id.btnsave);
        ScheduleChanger = (ScrollView) findViewById(R.id.ScheduleChanger);
        ScheduleOffline = (LinearLayout) findViewById(R.id.ScheduleOffline);
        BtnAverage5M = (Button) findViewById(R.id.BtnAverage5M);
        BtnAverage10M = (Button) findViewById(R.id.BtnAverage10M);
        BtnAverage15M = (Button) findViewById(R.id.BtnAverage15M);
        BtnAverage30M = (Button) findViewById(R.id.BtnAverage30M);
        BtnAverage45M = (Button) findViewById(R.id.BtnAverage45M);
        BtnAverage1HR = (Button) findViewById(R.id.BtnAverage1HR);
        TodaysDay_Working = (TextView) findViewById(R.id.TodaysDay_Working);
        TextApoint = (EditText) findViewById(R.id.TextApoint);
        BtnAppointMinus  = (Button) findViewById(R.id.BtnAppointMinus);
        BtnAppointPlus  = (Button) findViewById(R.id.BtnAppointPlus);
        st1 = (TextView) findViewById(R.id.st1);
        st2 = (TextView) findViewById(R.id.st2);
        st3 = (TextView) findViewById(R.id.st3);
        et1 = (TextView) findViewById(R.id.et1);
        et2 = (TextView) findViewById(R.id.et2);
        et3 = (TextView) findViewById(R.id.et3);
        TodaysDay = (TextView) findViewById(R.id.TodaysDay);
        switch_compat = (SwitchCompat) findViewById(R.id.switch_compat);

        try {
            // init attaches the time, slot and save listeners, so those controls respond only when
            // the day opens as a working day.
            if(IsWorking.contains("YES")){
                init();
                TodaysDay_Working.setText(getResources().getString(R.string.ScheduledToWork));
                switch_compat.setChecked(true);
                TextApoint.setEnabled(true);
                ScheduleChanger.setVisibility(View.VISIBLE);
                ScheduleOffline.setVisibility(View.GONE);
            }else {
                TodaysDay_Working.setText("Not working");
                switch_compat.setChecked(false);
                TextApoint.setEnabled(false);
                ScheduleChanger.setVisibility(View.GONE);
                ScheduleOffline.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex){

        }

        // Used only to find today's weekday when no "Day" extra was passed.
        Calendar c = Calendar.getInstance();
        try {
            StringBuilder url = new StringBuilder();
            if(CurrentDay == null) {
                // With no extra, today is used: on a Wednesday DAY_OF_WEEK is 4, giving
                // weekday[3], "Wednesday". A "Day" of "2" would show "Tuesday". A non-numeric or
                // out-of-range extra throws, and the catch sends no load request.
                TodaysDay.setText(weekday[c.get(Calendar.DAY_OF_WEEK)-1]);
                url.append(global.getUrl()).append("ScheduleDetails?day=").append(weekday[c.get(Calendar.DAY_OF_WEEK)-1]);
            }
            else {
                TodaysDay.setText(weekday[Integer.parseInt(CurrentDay)]);
                url.append(global.getUrl()).append("ScheduleDetails?day=").append(weekday[Integer.parseInt(CurrentDay)]);
            }
            // The "Load" tag makes ProcessFinish hand the reply to AfterLoad.
            new UrlAsync(Schedule_content.this, url.toString(), Schedule_content.this,"Load").execute("");
        } catch (Exception ex) {

        }
        // Registered only after the setChecked calls above, so setting the initial switch state
        // does not send an IsWorking request.
        switch_compat.setOnCheckedChangeListener(this);




    }




    /**
     * Wires the controls used to edit a working day; the count buttons get their own listeners
     * because they only change TextApoint's text.
     */
    private void init() {
        BtnAverage5M.setOnClickListener(this);
        BtnAverage10M.setOnClickListener(this);
        BtnAverage15M.setOnClickListener(this);
        BtnAverage30M.setOnClickListener(this);
        BtnAverage45M.setOnClickListener(this);
        BtnAverage1HR.setOnClickListener(this);
        st1.setOnClickListener(this);
        st2.setOnClickListener(this);
        st3.setOnClickListener(this);
        et1.setOnClickListener(this);
        et2.setOnClickListener(this);
        et3.setOnClickListener(this);

        BtnAppointMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty count is read as 1, and the result never goes below 1: "3" becomes "2",
                // while "1" and "" both give "1".
                int Avg = Integer.parseInt(TextApoint.getText().toString().equals(null) ? "1":(TextApoint.getText().toString().equals("")? "1":TextApoint.getText().toString()));
                TextApoint.setText(String.valueOf(Avg>1?Avg-1:1));
            }
        });
        BtnAppointPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int Avg = Integer.parseInt(TextApoint.getText().toString().equals(null) ? "1":(TextApoint.getText().toString().equals("")? "1":TextApoint.getText().toString()));
                // No upper bound: "" becomes "2" and "9" becomes "10".
                TextApoint.setText(String.valueOf(Avg+1));
            }
        });

        btnsave.setOnClickListener(this);
    }


    /**
     * Slot buttons record a code and highlight themselves. Time fields record their target code
     * before opening the picker. The codes are not in pair order: st1 "0", st2 "1", et1 "2", et2
     * "3", st3 "4", et3 "5".
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.BtnAverage5M:
                Avg = "05";
                Ahtbuttonwhite(BtnAverage5M);
                break;
            case R.id.BtnAverage10M:
                Avg = "10";
                Ahtbuttonwhite(BtnAverage10M);
                break;
            case R.id.BtnAverage15M:
                Avg = "15";
                Ahtbuttonwhite(BtnAverage15M);
                break;
            case R.id.BtnAverage30M:
                Avg = "30";
                Ahtbuttonwhite(BtnAverage30M);
                break;
            case R.id.BtnAverage45M:
                Avg = "45";
                Ahtbuttonwhite(BtnAverage45M);
                break;
            case R.id.BtnAverage1HR:
                Avg = "1";
                Ahtbuttonwhite(BtnAverage1HR);
                break;

            case R.id.st1:
                click = "0";
                // With managed dialogs, onCreateDialog runs only on the first showDialog for this
                // id; after that the cached dialog is reused and only onPrepareDialog runs.
                showDialog(Time_id);
                break;

            case R.id.et1:
                click = "2";
                showDialog(Time_id);
                break;

            case R.id.st2:
                click = "1";
                showDialog(Time_id);
                break;

            case R.id.et2:
                click = "3";
                showDialog(Time_id);
                break;

            case R.id.st3:
                click = "4";
                showDialog(Time_id);
                break;

            case R.id.et3:
                click = "5";
                showDialog(Time_id);
                break;
            case R.id.btnsave:

                    CreateUrl();

                break;

        }
    }

    /**
     * Reads the target field's "HH:mm" text to seed a 24-hour picker, so "09:30" opens at 9:30.
     * Text such as "Not Set" fails the hour parse and the picker opens at 00:00.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        String val="";

        switch (click) {
            case "0":
                val = st1.getText().toString();
                break;
            case "1":
                val = st2.getText().toString();
                break;
            case "2":
                val = et1.getText().toString();
                break;
            case "3":
                val = et2.getText().toString();
                break;
            case "4":
                val = st3.getText().toString();
                break;
            case "5":
                val = et3.getText().toString();
                break;

            default:
                break;
        }

        try {
            int hour = Integer.parseInt(val.split(":")[0]);
            int minute = Integer.parseInt(val.split(":")[1]);

        switch (id) {
            case Time_id:
                return new TimePickerDialog(this, time_listener, hour, minute, true);
        }
            }
        catch (NumberFormatException e){
            switch (id) {
                case Time_id:
                    return new TimePickerDialog(this, time_listener, 0, 0, true);
            }
        }
        return null;
    }

    /**
     * Needed because the dialog is cached after its first creation. Without this reset, later
     * fields would open at whatever time the first dialog was built with.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        String val="";

        switch (click) {
            case "0":
                val = st1.getText().toString();
                break;
            case "1":
                val = st2.getText().toString();
                break;
            case "2":
                val = et1.getText().toString();
                break;
            case "3":
                val = et2.getText().toString();
                break;
            case "4":
                val = st3.getText().toString();
                break;
            case "5":
                val = et3.getText().toString();
                break;

            default:
                break;
        }


        try {
            // Same parsing as onCreateDialog: "14:05" sets 14:05, and non-numeric text falls back
            // to 00:00.
            int hour = Integer.parseInt(val.split(":")[0]);
            int minute = Integer.parseInt(val.split(":")[1]);


            switch (id) {
            case Time_id:
                ((TimePickerDialog) dialog).updateTime(hour, minute);
                break;
        }
        } catch (NumberFormatException e) {
            switch (id) {
                case Time_id:
                    ((TimePickerDialog) dialog).updateTime(0, 0);
                    break;
            }
        }
    }

    /**
     * Formats both parts to two digits, so hour 9 and minute 5 become "09:05". It then writes the
     * target field and its backing string and runs that field's check.
     */
    TimePickerDialog.OnTimeSetListener time_listener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            try{
                String hours = (hour<10)? String.valueOf("0" +hour) : String.valueOf(hour);
                String minutes = (minute<10)? String.valueOf("0" +minute) : String.valueOf(minute);

                switch (click)
                {
                    case "0":
                        st1.setText(hours+":"+minutes);
                        workstarttime = String.valueOf(hours+":"+minutes);

                        // A new work start resets both break fields to "00:00", which CreateUrl
                        // rejects, so the break must be picked again. validateall then colors
                        // them: with work starting 09:00, a break start of 00:00 is not after
                        // 09:00 and turns red.
                        st2.setText("00:00");
                        et2.setText("00:00");

                        validateall();
                        break;
                    case "1":
                        st2.setText(hours+":"+minutes);
                        breakstarttime = String.valueOf(hours+":"+minutes);

                        // Both trailing arguments empty selects the break-start check, which
                        // colors st2.
                        Breakstartvalidation(st1.getText().toString(),st2.getText().toString(),et1.getText().toString(),st2,"","");

                        break;
                    case "2":
                        et1.setText(hours+":"+minutes);
                        workendtime = String.valueOf(hours+":"+minutes);

                        // Only hours are compared: start 09:50 and end 10:00 is green, but start
                        // 09:45 and end 09:50 is red. If st1 still reads "Not Set" the parse
                        // throws and the catch below shows a toast after et1 has already been set.
                        int startHour = Integer.parseInt(st1.getText().toString().split(":")[0]);


                        if (startHour < hour) {
                            et1.setTextColor(Color.parseColor("#509f57"));
                            et1.setBackgroundColor(Color.parseColor("#e0f9eb"));
                        }
                        else {
                            et1.setTextColor(Color.RED);
                            et1.setBackgroundColor(Color.parseColor("#FCEAEA"));
                        }
                        validateall();
                        break;
                    case "3":
                        et2.setText(hours+":"+minutes);
                        breakendtime = String.valueOf(hours+":"+minutes);

                        // A non-empty fifth argument selects the break-end check, which colors
                        // et2.
                        Breakstartvalidation(st1.getText().toString(),st2.getText().toString(),et1.getText().toString(),et2,et2.getText().toString(),"");
                        break;
                    case "4":
                        st3.setText(hours+":"+minutes);
                        queuestarttime = String.valueOf(hours+":"+minutes);

                        // Only the work end is compared. The field turns red when the work end
                        // hour is at or before the picked hour, unless the two times are exactly
                        // equal. With work ending at 17:00, picking 17:30 is red, while 17:00 and
                        // 16:59 are green.
                        if(Integer.parseInt(et1.getText().toString().split(":")[0]) <= Integer.parseInt(hours)
                                && !(Integer.parseInt(et1.getText().toString().split(":")[0]) == Integer.parseInt(hours)
                                && Integer.parseInt(et1.getText().toString().split(":")[1]) == Integer.parseInt(minutes)))
                        {
                            st3.setTextColor(Color.RED);
                            st3.setBackgroundColor(Color.parseColor("#FCEAEA"));
                        }
                        else
                        {

                            st3.setTextColor(Color.parseColor("#509f57"));
                            st3.setBackgroundColor(Color.parseColor("#e0f9eb"));
                        }


                        break;
                    case "5":
                        et3.setText(hours+":"+minutes);
                        queueendtime = String.valueOf(hours+":"+minutes);

                        // A non-empty sixth argument selects the window-end check, which colors
                        // et3 against the work hours.
                        Breakstartvalidation(st1.getText().toString(),st2.getText().toString(),et1.getText().toString(),et3,"",et3.getText().toString());
                        break;

                }
            }catch (Exception ex){
                // Reached when a field the check parses is not "HH:mm". The picked text has
                // already been written to the field.
                Toast.makeText(Schedule_content.this, "Failed to Verify", Toast.LENGTH_SHORT).show();
            }
        }

    };


    /**
     * Saving needs work and break times other than "00:00", a count other than "0" and a selected
     * slot button. The query then sends the count with spaces turned into underscores, and the
     * slot label with "m" and "hr" removed, so a label such as "15m" would be sent as "15".
     */
    public void CreateUrl(){
        if(st1.getText().toString().trim().equals("00:00") || et1.getText().toString().trim().equals("00:00") || st2.getText().toString().trim().equals("00:00") || et2.getText().toString().trim().equals("00:00")  || TextApoint.getText().toString().equals("0") || TotalAvgTime.equals(""))
        {
            showSnack(false,getResources().getString(R.string.PleaseProvideValidData));
        }
        else{
            StringBuilder url = new StringBuilder();
            url.append(global.getUrl()).append("UpdateSchedule?");
            url.append("TotalAvgTime="+ TextApoint.getText().toString().replace(" ","_"));
            url.append("&TotalAvgSlot="+ TotalAvgTime.replace(" ","_").replace("m","").replace("hr",""));
            // Each time uses the picked value when one exists, otherwise the field's current text,
            // which may be the loaded server value.
            url.append("&Starttime1="+ ((workstarttime.trim().equals(""))? st1.getText().toString():workstarttime.trim().toString().replace(" ",":")));
            url.append("&Endtime1="+ ((workendtime.trim().equals(""))? et1.getText().toString():workendtime.trim().toString().replace(" ",":")));
            url.append("&Starttime2="+ ((breakstarttime.trim().equals(""))? st2.getText().toString():breakstarttime.trim().toString().replace(" ",":")));
            url.append("&Endtime2="+ ((breakendtime.trim().equals(""))? et2.getText().toString():breakendtime.trim().toString().replace(" ",":")));
            url.append("&Starttime3="+ ((queuestarttime.trim().equals(""))? st3.getText().toString():queuestarttime.trim().toString().replace(" ",":")));
            url.append("&Endtime3="+ ((queueendtime.trim().equals(""))? et3.getText().toString():queueendtime.trim().toString().replace(" ",":")));
            url.append("&Workingdays="+ TodaysDay.getText().toString());

            // Any field left red by validation blocks the request. Red is the only color the
            // checks set on failure; success uses a distinct green.
            if(st1.getCurrentTextColor() == Color.RED || et1.getCurrentTextColor() == Color.RED || st2.getCurrentTextColor() == Color.RED
                    || et2.getCurrentTextColor() == Color.RED || st3.getCurrentTextColor() == Color.RED || et3.getCurrentTextColor()==Color.RED)
            {
                showSnack(false,getResources().getString(R.string.PleaseProvideValidData));
            }
            else
            {
                // The "Click" tag matches no named branch in ProcessFinish, so its reply goes to
                // AfterSave.
                new UrlAsync(Schedule_content.this, url.toString(), Schedule_content.this,"Click").execute("");
            }
        }
    }

    /**
     * Tags are matched ignoring case: "Load" reaches the "load" branch, and any tag that is not
     * load, Cancelled or scheduled goes to AfterSave.
     */
    @Override
    public void ProcessFinish(String output,JSONObject jsonObject,String Identity) {

        if(Identity.equalsIgnoreCase("load")){
            AfterLoad(output,jsonObject,Identity);
        }else if(Identity.equalsIgnoreCase("Cancelled")){
            // A cancellation reply reloads the screen and shows the server's output text.
            redirect();
            Toast.makeText(this, output, Toast.LENGTH_SHORT).show();
        }else if(Identity.equalsIgnoreCase("scheduled")){
            AfterSwitch(output,jsonObject,Identity);
        }
        else{
            AfterSave(output,jsonObject,Identity);
        }

    }

    /**
     * Restarts this screen with the current day and the already updated IsWorking, so the layout
     * and data are rebuilt from the server for the new state.
     */
    private void redirect() {
        Intent i = new Intent(Schedule_content.this,Schedule_content.class);
        i.putExtra("Day",CurrentDay);
        i.putExtra("IsWorking",IsWorking);
        startActivity(i);
        finish();
    }

    /**
     * isConnected only chooses a green or red background. The bar is anchored on the save button's
     * view.
     */
    private void showSnack(boolean isConnected,String message) {
        int color;
        if (isConnected) {
            color = R.color.colorTokenGreen;
        } else {
            color = R.color.colorTokenRed;
        }
        Snackbar snackbar = Snackbar.make(findViewById(R.id.btnsave), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(color));

        TextView tv = sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snackbar.show();
    }



    /**
     * Compares the displayed day with today. Turning the switch on sends the status at once.
     * Turning it off asks for confirmation only when the day shown is today and the pending count
     * is not zero; otherwise the status is sent directly.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        Calendar c = Calendar.getInstance();
        String day =  weekday[c.get(Calendar.DAY_OF_WEEK)-1];
        try {
            // An empty count counts as 0 and "3" as 3. Non-numeric text throws, and the catch
            // shows an error with no request sent.
            int pending = (details.getPendingCount().equals("") ? 0 : Integer.parseInt(details.getPendingCount()));
            if (isChecked == true) {
                    // IsWorking is set before the reply arrives, so redirect after a successful
                    // reply restarts with the new state.
                    IsWorking = (isChecked?"YES":"NO");
                    TodaysDay_Working.setText("Scheduled to work");
                    String Url = global.getUrl() + "IsWorking?day="+ TodaysDay.getText().toString()+"&Status="+(isChecked?"YES":"NO");
                    new UrlAsync(Schedule_content.this, Url, Schedule_content.this,"scheduled").execute("");
            }
            else {

                // Switching today off while appointments are pending needs confirmation
                if(pending !=0 && day.equalsIgnoreCase(TodaysDay.getText().toString())){
                    ScheduleAlertDialog(isChecked);
                }else{
                    IsWorking = (isChecked?"YES":"NO");
                    TodaysDay_Working.setText("Not working");
                    String Url = global.getUrl() + "IsWorking?day="+ TodaysDay.getText().toString()+"&Status="+(isChecked?"YES":"NO");
                    new UrlAsync(Schedule_content.this, Url, Schedule_content.this,"scheduled").execute("");
                }




            }
        }catch (Exception ex) {
            showSnack(false,getResources().getString(R.string.FailedToProcessTheRequest));
        }
    }
    /**
     * A reply of "true" opens the dashboard. Otherwise the eight schedule fields are copied into
     * details, with empty values stored as "Not Set". A missing key throws into the empty catch,
     * and the fields not yet copied keep their earlier values in details.
     */
    public void AfterLoad(String result,JSONObject jsonObj,String Identity) {
        try {
            if(result.equalsIgnoreCase("true")){
                Intent i = new Intent(Schedule_content.this,
                        DashBoardActivity.class);
                startActivity(i);
                showSnack(true,getResources().getString(R.string.ScheduleCreatedSuccessfully));
            } else{
                details.SetSlotType(String.valueOf(jsonObj.getString("SlotType")).equals("")? "Not Set" : jsonObj.getString("SlotType"));
                details.SetBandwidth(String.valueOf(jsonObj.getString("Bandwidth")).equals("")? "Not Set" : jsonObj.getString("Bandwidth"));
                details.SetStartTime(String.valueOf(jsonObj.getString("StartTime")).equals("")? "Not Set" : jsonObj.getString("StartTime"));
                details.SetEndTime(String.valueOf(jsonObj.getString("EndTime")).equals("")? "Not Set" : jsonObj.getString("EndTime"));
                details.SetBreakStartTime(String.valueOf(jsonObj.getString("BreakStartTime")).equals("")? "Not Set" : jsonObj.getString("BreakStartTime"));
                details.SetBreakEndTime(String.valueOf(jsonObj.getString("BreakEndTime")).equals("")? "Not Set" : jsonObj.getString("BreakEndTime"));
                details.SetQueuestart(String.valueOf(jsonObj.getString("AppointmentOpenStartWindow")).equals("")? "Not Set" : jsonObj.getString("AppointmentOpenStartWindow"));
                details.SetQueueend(String.valueOf(jsonObj.getString("AppointmentOpenEndWindow")).equals("")? "Not Set" : jsonObj.getString("AppointmentOpenEndWindow"));
            }
        }catch (Exception ex){

        }

        try {
            // A SlotType of "Not Set" or any unmatched value highlights no button and leaves
            // TotalAvgTime empty, so saving is blocked until a slot length is tapped.
            TextApoint.setText(details.getBandwidth());
            selectBtn(details.getSlotType());
        }catch (Exception ex){
            showSnack(false,getResources().getString(R.string.FailedToProcessTheRequest));
        }

        // Fills the fields from details even when the copy above failed part way, so they may show
        // values from an earlier load.
        st1.setText(details.getStartTime());
        et1.setText(details.getEndTime());
        st2.setText(details.getBreakStartTime());
        et2.setText(details.getBreakEndTime());
        st3.setText(details.getQueuestart());
        et3.setText(details.getQueueend());

        // A work start of "Not Set" means the day has no schedule yet, so saving creates one;
        // otherwise it updates.
        if (st1.getText().toString().equals("Not Set")) {
            btnsave.setText("Create");
        }else {
            btnsave.setText("Update");
        }

    }
    /**
     * On success this returns to the schedule list and closes the editor. On failure the editor
     * stays open with its values.
     */
    public void AfterSave(String output,JSONObject jsonObject,String Identity) {

        if(output.equalsIgnoreCase("true")){
            showSnack(true,getResources().getString(R.string.SuccessfullyUpdated));
            startActivity(new Intent(Schedule_content.this, Manage_Schedule.class));
            finish();
        }else{
            showSnack(false,getResources().getString(R.string.FailedToUpdate));
        }

    }
    /**
     * On success, switching off today with pending appointments sends a cancel request carrying a
     * resource message with spaces turned into underscores. Its "Cancelled" reply later triggers
     * redirect. In every other successful case the screen is reloaded at once.
     */
    public void AfterSwitch(String output,JSONObject jsonObject,String Identity) {

        if(output.equalsIgnoreCase("true")){
            showSnack(true,getResources().getString(R.string.SuccessfullyUpdated));
            Calendar c = Calendar.getInstance();
            int pending = (details.getPendingCount().equals("") ? 0 : Integer.parseInt(details.getPendingCount()));
            if(!switch_compat.isChecked() && TodaysDay.getText().toString().equals(weekday[c.get(Calendar.DAY_OF_WEEK)-1]) && pending != 0){
                String Url = global.getUrl() + "AppointmentCancel?Status=Cancel&Message="+ String.valueOf(getResources().getString(R.string.message_one)).replace(" ","_");
                new UrlAsync(Schedule_content.this, Url,Schedule_content.this,"Cancelled").execute("");
            }else {
                redirect();
            }
        }else{
            // The switch keeps its new position even though the server rejected the change.
            showSnack(false,getResources().getString(R.string.FailedToUpdate));
        }


    }
    /**
     * Resets all six slot buttons to the grey style and then highlights the given one, so at most
     * one is highlighted. Its label becomes TotalAvgTime, which is sent on save.
     */
    public void Ahtbuttonwhite(Button btn) {
        BtnAverage5M.setBackgroundResource(R.drawable.circular_btn_test);
        BtnAverage5M.setTextColor(Color.parseColor("#666666"));

        BtnAverage10M.setBackgroundResource(R.drawable.circular_btn_test);
        BtnAverage10M.setTextColor(Color.parseColor("#666666"));

        BtnAverage15M.setBackgroundResource(R.drawable.circular_btn_test);
        BtnAverage15M.setTextColor(Color.parseColor("#666666"));

        BtnAverage30M.setBackgroundResource(R.drawable.circular_btn_test);
        BtnAverage30M.setTextColor(Color.parseColor("#666666"));

        BtnAverage45M.setBackgroundResource(R.drawable.circular_btn_test);
        BtnAverage45M.setTextColor(Color.parseColor("#666666"));

        BtnAverage1HR.setBackgroundResource(R.drawable.circular_btn_test);
        BtnAverage1HR.setTextColor(Color.parseColor("#666666"));

        btn.setBackgroundResource(R.drawable.circular_green_test);
        btn.setTextColor(Color.WHITE);
        TotalAvgTime = btn.getText().toString();

    }

    @Override
    public void onBackPressed() {
        // The default handling closes this screen, and the schedule list is then started as a new
        // activity.
        super.onBackPressed();

        startActivity(new Intent(Schedule_content.this, Manage_Schedule.class));
        finish();
    }

    /**
     * Server SlotType values "5", "10", "15", "30", "45" and "1" map to the buttons, with "1"
     * meaning the hour button, as in onClick. Other values change nothing.
     */
    private void selectBtn(String val) {
        switch (val.trim())
        {
            case "5":
                Ahtbuttonwhite(BtnAverage5M);
                break;

            case "10":
                Ahtbuttonwhite(BtnAverage10M);
                break;

            case "15":
                Ahtbuttonwhite(BtnAverage15M);
                break;
            case "30":
                Ahtbuttonwhite(BtnAverage30M);
                break;

            case "45":
                Ahtbuttonwhite(BtnAverage45M);
                break;

            case "1":
                Ahtbuttonwhite(BtnAverage1HR);
                break;

        }

    }

    /**
     * "Yes" sends the status change. "Cancel" puts the switch back with the listener detached, so
     * the revert itself does not reach onCheckedChanged and send a request. The dialog cannot be
     * dismissed without choosing.
     */
    public void ScheduleAlertDialog(Boolean isChecked) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Schedule_content.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.schedule_dialog, null);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle("Important!");
        dialogBuilder.setIcon(R.drawable.alert_icon);
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String Url = global.getUrl() + "IsWorking?day="+ TodaysDay.getText().toString()+"&Status="+(isChecked?"YES":"NO");
                IsWorking = (isChecked?"YES":"NO");
                new UrlAsync(Schedule_content.this, Url, Schedule_content.this,"scheduled").execute("");
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                switch_compat.setOnCheckedChangeListener(null);
                switch_compat.setChecked(!isChecked);
                switch_compat.setOnCheckedChangeListener(Schedule_content.this);
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    // Marks the given field red when its time lies outside the allowed range, green otherwise
    public void Breakstartvalidation(String st1,String st2,String et1,TextView breakstart,String et2,String QueueEnd)
    {
        // Work start, work end and break start must all be "HH:mm" numbers. Otherwise
        // Integer.parseInt throws to the caller, and the time listener turns that into a toast.
        int working_starttime_hr =  Integer.parseInt(st1.split(":")[0]);
        int working_starttime_min =  Integer.parseInt(st1.split(":")[1]);

        int working_endtime_hr =   Integer.parseInt(et1.split(":")[0]);
        int working_endtime_min = Integer.parseInt(et1.split(":")[1]);

        int break_starttime_hr =   Integer.parseInt(st2.split(":")[0]);
        int break_starttime_min = Integer.parseInt(st2.split(":")[1]);

        // The mode is chosen by which trailing string is non-empty: both empty checks the break
        // start, only et2 checks the break end, and only QueueEnd checks the window end. If both
        // are non-empty, nothing is colored.
        if(et2.equals("") && QueueEnd.equals(""))
        {


            // Green when the break starts strictly after the work start and its hour is below the
            // work end hour. With work 09:00–17:00, 13:00 is green, while 09:00 and 17:10 are red.
            if ((working_starttime_hr < break_starttime_hr || (working_starttime_hr == break_starttime_hr && working_starttime_min < break_starttime_min))
                    && break_starttime_hr < working_endtime_hr) {
                breakstart.setTextColor(Color.parseColor("#509f57"));
                breakstart.setBackgroundColor(Color.parseColor("#e0f9eb"));
            } else {
                breakstart.setTextColor(Color.RED);
                breakstart.setBackgroundColor(Color.parseColor("#FCEAEA"));
            }
        }
        else if(QueueEnd.equals("") && !et2.equals(""))
        {

            int break_endtime_hr =   Integer.parseInt(et2.split(":")[0]);
            int break_endtime_min = Integer.parseInt(et2.split(":")[1]);

            // Green when the break ends strictly after it starts and its hour is below the work
            // end hour. With a 13:00 start and work ending 17:00, 13:30 is green and 17:00 is red.
            if(((break_endtime_hr) > (break_starttime_hr) || (break_endtime_hr == break_starttime_hr && break_endtime_min > break_starttime_min))
                    && break_endtime_hr < working_endtime_hr)
            {
                breakstart.setTextColor(Color.parseColor("#509f57"));
                breakstart.setBackgroundColor(Color.parseColor("#e0f9eb"));
            }
            else
            {
                breakstart.setTextColor(Color.RED);
                breakstart.setBackgroundColor(Color.parseColor("#FCEAEA"));
            }

        }else if(et2.equals("") && !QueueEnd.equals("")){
            int QueueEndHour = Integer.parseInt(QueueEnd.split(":")[0]);
            int QueueEndMin = Integer.parseInt(QueueEnd.split(":")[1]);
            // Green only when the window end lies strictly inside the work hours. With work
            // 09:00–17:00, 16:59 is green, while 17:00 and 09:00 are red.
            if ((QueueEndHour > working_starttime_hr || (QueueEndHour == working_starttime_hr && QueueEndMin > working_starttime_min))
                    && (QueueEndHour < working_endtime_hr || (QueueEndHour == working_endtime_hr && QueueEndMin < working_endtime_min))) {
                breakstart.setTextColor(Color.parseColor("#509f57"));
                breakstart.setBackgroundColor(Color.parseColor("#e0f9eb"));
            } else {
                breakstart.setTextColor(Color.RED);
                breakstart.setBackgroundColor(Color.parseColor("#FCEAEA"));
            }
        }
    }

    /**
     * Recolors break start, break end and window end from their current text after a work time
     * changes. Work end and window start are colored only when those fields themselves are picked.
     */
    private void validateall() {
        Breakstartvalidation(st1.getText().toString(),st2.getText().toString(),et1.getText().toString(),st2,"","");
        Breakstartvalidation(st1.getText().toString(),st2.getText().toString(),et1.getText().toString(),et2,et2.getText().toString(),"");
        Breakstartvalidation(st1.getText().toString(),st2.getText().toString(),et1.getText().toString(),et3,"",et3.getText().toString());
    }
}
