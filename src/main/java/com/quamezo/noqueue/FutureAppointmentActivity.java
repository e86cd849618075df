/*
 * Shows a server-supplied list of appointment slots as a horizontal strip of day tiles plus a
 * two-column grid of the chosen day's slots, and books an available slot against a 10-digit mobile
 * number. LoadUrl sends a request tagged "OnLoad". UrlAsync hands the reply to ProcessFinish,
 * which parses it with Gson, builds one DateDto per distinct day, keeps only the slots whose day
 * equals CurrentDayTime, and installs fresh adapters. Tapping a day tile sets CurrentDayTime and
 * CurrentDay and reloads. Tapping an available slot opens WakinDialog, whose "Book" request also
 * returns through ProcessFinish.
 */
package com.quamezo.noqueue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Model.Global;
import com.quamezo.noqueue.Model.UserDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class FutureAppointmentActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, UrlAsync.AsyncResponse {

    GridView gridView;
    LinearLayout Linear_book;
    RecyclerView DaysRecycle;
    ProgressBar login_progress;
    ArrayList<DateDto> dateDtoArrayList;
    /**
     * Text of the most recently tapped available slot label; both slot click paths write it.
     */
    String SlotSelected = "";

    UserDetails Userdetails = UserDetails.getInstance();
    /**
     * Day-of-month number whose slots fill the grid; -1 until the first load replaces it with the
     * first record's Day.
     */
    int CurrentDayTime = -1;
    /**
     * Compared with each tile's Date in onBindViewHolder to choose the highlighted tile;
     * ColorSetter and SetDays store an index into the week here instead of a day number.
     */
    int CurrentDay = -1;
    private Calendar calendar;
    /**
     * Seven "M-dd" strings written by getNextWeek; ColorSetter indexes it with a view's tag, so it
     * must be filled first.
     */
    String[] Currentdates = null;
    Global global = Global.getInstance();
    /**
     * Slots for the selected day, rebuilt on every load; the same list object goes to GridAdapter,
     * so a grid position indexes both identically.
     */
    ArrayList<GridDto> gridDtoArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_future_appointment);
        login_progress = (ProgressBar) findViewById(R.id.login_progress);
        Linear_book = (LinearLayout) findViewById(R.id.Linear_book);
        DaysRecycle = (RecyclerView) findViewById(R.id.DaysRecycle);
        DaysRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        Linear_book.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setOnItemClickListener(this);
        // Starts the first fetch; the grid and the day strip stay empty until ProcessFinish
        // attaches adapters.
        LoadUrl();

    }

    /**
     * The request carries no day parameter, so every load fetches the whole list and the day
     * filter runs on the client. ProcessFinish hides the spinner on both its success and error
     * paths; this catch covers failures while building or starting the request.
     */
    private void LoadUrl() {
        login_progress.setVisibility(View.VISIBLE);
        try {
            String url = global.getUrl() + "GetFutureList?";
            new UrlAsync(this, url, this, "OnLoad").execute();
        } catch (Exception e) {
            login_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Opens the dashboard explicitly and finishes this screen rather than relying only on the
        // back stack.
        startActivity(new Intent(FutureAppointmentActivity.this, DashBoardActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        // Linear_book clicks do nothing. The default branch assumes the clicked view is a TextView
        // tagged with an index into Currentdates, recolours it through ColorSetter and reloads.
        switch (view.getId()) {
            case R.id.Linear_book:
                break;
            default:
                ColorSetter((TextView) findViewById(view.getId()));
                LoadUrl();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Maps the label tag to 0 for Break, 1 for Booked and 2 for Available; an unknown tag
        // leaves -1, and neither switch acts on it.
        int slotType = -1;
        try {
            TextView txtTextView = ((TextView) view.findViewById(R.id.grid_item_label));
            // The tag comes from GridAdapter.getView. A label with no tag throws
            // NullPointerException here, and the catch shows it as a toast.
            switch (txtTextView.getTag().toString()) {
                case "Break":
                    slotType = 0;
                    break;
                case "Available":
                    slotType = 2;
                    break;
                case "Booked":
                    slotType = 1;
                    break;
                default:
                    break;
            }
            switch (slotType) {
                case 0:
                    Toast.makeText(this, "Break", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(this, "Booked", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Resets the other available cells first, so only one slot looks selected.
                    RestoreView(adapterView);
                    txtTextView.setBackgroundResource(R.drawable.green_rectangle);
                    txtTextView.setTextColor(Color.WHITE);
                    SlotSelected = txtTextView.getText().toString();
                    // Link is the slot id that the booking request sends.
                    GridDto gridDto = gridDtoArrayList.get(position);

                    WakinDialog(R.style.DialogAnimation_3, gridDto.Link);
                    Toast.makeText(this, gridDto.Timings, Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks only the grid's current child views. Cells tagged Available get the unselected border
     * and black text back, while Break and Booked cells keep their look.
     */
    private void RestoreView(AdapterView<?> adapterView) {
        for (int i = 0; i < adapterView.getChildCount(); i++) {
            TextView txtTextView = ((TextView) adapterView.getChildAt(i).findViewById(R.id.grid_item_label));
            if (txtTextView.getTag().toString().equals("Available")) {
                txtTextView.setBackgroundResource(R.drawable.green_border);
                txtTextView.setTextColor(getResources().getColor(R.color.ColorBlack));
                txtTextView.setTag("Available");
            }
        }
    }

    @Override
    public void ProcessFinish(String output, JSONObject jsonObject, String Identity) {

        if (Identity.equals("OnLoad")) {
            try {
                gridDtoArrayList = new ArrayList<>();
                Gson gson = new Gson();
                Type ListType = new TypeToken<ArrayList<GridDto>>() {
                }.getType();

                // Gson maps each JSON object to a GridDto by field name. A reply that is not such
                // an array, or an empty array that makes get(0) throw, ends in the catch, which
                // hides the spinner and toasts the message.
                ArrayList<GridDto> receivedGridDtos = gson.fromJson(output, ListType);
                new ArrayList<>();

                ArrayList<DateDto> dateDtos = new ArrayList<>();
                ArrayList<String> AlreadyHas = new ArrayList<>();

                // On the first load both fields are -1, so both take the first record's Day, for
                // example "14" gives 14. On later loads CurrentDayTime copies CurrentDay, so the
                // value the last click stored in CurrentDay decides the filter; for example,
                // tapping tile "16" keeps both at 16.
                CurrentDayTime = CurrentDayTime <= 0 ? Integer.parseInt(receivedGridDtos.get(0).Day) : CurrentDay;
                CurrentDay = CurrentDay <= 0 ? Integer.parseInt(receivedGridDtos.get(0).Day) : CurrentDay;
                new SimpleDateFormat(
                        "dd-MM-yyyy");
                for (GridDto gridDto : receivedGridDtos) {

                    // Records with an empty Link are dropped completely: they produce no tile and
                    // no grid cell.
                    if (!gridDto.Link.equals("")) {
                        // After the dashes become slashes, the first segment of Link is read as
                        // the year and the second as a 1-based month, hence the -1 for Calendar.
                        String val = gridDto.Link.replace("-", "/");

                        // Produces one tile per distinct trimmed Day, in order of first
                        // appearance. Year and month come from the first record seen for that day.
                        if (!AlreadyHas.contains(gridDto.Day.trim())) {
                            SimpleDateFormat sdf = new SimpleDateFormat("EEE");
                            Calendar calendar = Calendar.getInstance();
                            int month = Integer.parseInt(val.split("/")[1]) - 1;
                            int year = Integer.parseInt(val.split("/")[0]);
                            int Day = Integer.parseInt(gridDto.Day);

                            calendar.set(year, month, Day);

                            DateDto d = new DateDto();
                            // "EEE" yields the short weekday name in the device's default locale.
                            d.Name = sdf.format(calendar.getTime());
                            d.Date = gridDto.Day;
                            d.Link = gridDto.Link;
                            dateDtos.add(d);
                            AlreadyHas.add(gridDto.Day.trim());
                        }

                        // A non-numeric Day throws and aborts the whole load, including the day
                        // strip.
                        int ReceivedDate = Integer.parseInt(gridDto.Day.trim());

                        if (ReceivedDate == CurrentDayTime) {
                            gridDtoArrayList.add(gridDto);
                        }
                    }
                }
                // Each load attaches new adapters that replace the previous ones, and this is what
                // refreshes the tile highlight.
                gridView.setNumColumns(2);
                gridView.setAdapter(new GridAdapter(this, gridDtoArrayList));
                DaysRecycle.setAdapter(new CustomAdapter(dateDtos));
                login_progress.setVisibility(View.GONE);
            } catch (Exception e) {
                login_progress.setVisibility(View.GONE);
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (Identity.equals("Book")) {
                // Success is recognised only by the substring "Awesome" in the reply. Any other
                // text is shown as a toast, and the user stays on this screen.
                if (output.contains("Awesome")) {
                    Toast.makeText(this, "Appointment Booked", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(FutureAppointmentActivity.this, DashBoardActivity.class));
                    FutureAppointmentActivity.this.finish();
                } else {
                    Toast.makeText(this, output, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The tag set on each label records the slot type, which onItemClick and RestoreView later
     * read.
     */
    public class GridAdapter extends BaseAdapter {
        private final ArrayList<GridDto> gridDtoArrayList;
        private Context context;

        public GridAdapter(Context context, ArrayList<GridDto> gridDtos) {
            this.context = context;
            gridDtoArrayList = gridDtos;
        }

        /**
         * Inflates a new view on every call and ignores convertView. Timings is trimmed first and
         * then loses its AM/PM marker, for example " 10:30 AM" becomes "10:30 ". A Type outside
         * the three known values leaves the label with the default look and no tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView = new View(context);

            gridView = inflater.inflate(R.layout.item_schedule_grid, null);

            final TextView textView = (TextView) gridView.findViewById(R.id.grid_item_label);
            final GridDto gridDto = gridDtoArrayList.get(position);
            textView.setText(gridDto.Timings.trim().replace("PM", "").replace("AM", ""));
            if (gridDto.Type.equals("Break")) {
                textView.setBackgroundResource(R.drawable.grey_border);
                textView.setTextColor(Color.GRAY);
                textView.setTag("Break");
            } else if (gridDto.Type.equals("Booked")) {
                textView.setBackgroundResource(R.drawable.red_border);
                textView.setTextColor(Color.RED);
                textView.setTag("Booked");
            } else if (gridDto.Type.equals("Available")) {
                textView.setBackgroundResource(R.drawable.green_border);
                textView.setTextColor(getResources().getColor(R.color.ColorBlack));
                textView.setTag("Available");
                // Opens the booking dialog straight from the label. Unlike onItemClick, this path
                // does not reset other cells first.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textView.setBackgroundResource(R.drawable.green_rectangle);
                        textView.setTextColor(Color.WHITE);
                        SlotSelected = textView.getText().toString();
                        WakinDialog(R.style.DialogAnimation_3, gridDto.Link);
                    }
                });
            }
            return gridView;
        }

        @Override
        public int getCount() {
            return gridDtoArrayList.size();
        }

        /**
         * The activity reads slots from its own list by position, so item objects and ids are
         * never looked up through the adapter.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
    }

    /**
     * Id is the slot's Link and is sent as the booking id. A failure to load the font is ignored,
     * and the button keeps its default typeface.
     */
    private void WakinDialog(int animationSource, final String Id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FutureAppointmentActivity.this, R.style.Theme_Dialog);
        View AlertWalkin = LayoutInflater.from(FutureAppointmentActivity.this).inflate(R.layout.alert_walkin, null);
        Button BtnCreateAppt = (Button) AlertWalkin.findViewById(R.id.BtnCreateAppt);
        final EditText Edt_UserContactNo = (EditText) AlertWalkin.findViewById(R.id.Edt_UserContactNo);

        try {
            Typeface font = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
            BtnCreateAppt.setTypeface(font);
        } catch (Exception e) {
        }
        Edt_UserContactNo.setFocusable(true);
        builder.setView(AlertWalkin);
        final AlertDialog dialog = builder.create();
        BtnCreateAppt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = Edt_UserContactNo.getText().toString().trim();
                // Accepts exactly 10 characters after trimming and does not check that they are
                // digits. An empty field gets the "Please Enter Mobile Number" toast; for example
                // "12345" (5 characters) gets the valid-number toast instead.
                if (value.length() == 10) {
                    // Uri.encode escapes both values, so characters such as '&' or spaces cannot
                    // change the query.
                    String Url = global.getUrl() + "BookFutureAppointment?id=" + Uri.encode(Id) + "&mobilenumber=" + Uri.encode(value);
                    // The reply arrives in ProcessFinish under "Book". The dialog closes at once,
                    // without waiting for that reply.
                    new UrlAsync(FutureAppointmentActivity.this, Url, FutureAppointmentActivity.this, "Book").execute("");
                    Toast.makeText(FutureAppointmentActivity.this, value + " " + Id, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    if (value.trim().length() == 0) {
                        Toast.makeText(FutureAppointmentActivity.this, "Please Enter Mobile Number ", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FutureAppointmentActivity.this, "Please Enter Valid Number eg: +91...... ", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // Window settings are applied before show(): a top-anchored 850-pixel height after the
        // MATCH_PARENT layout, no title, fullscreen, and a visible soft keyboard so the number can
        // be typed immediately.
        dialog.getWindow().getAttributes().windowAnimations = animationSource;
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.gravity = Gravity.TOP;
        wlp.height = 850;
        wlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * The tag must parse as an int from 0 to 6 indexing Currentdates. Each entry has the form
     * "M-dd", so the part after the dash gives the day, for example "07" becomes 7. CurrentDay
     * receives the index itself, not the day number.
     */
    private void ColorSetter(TextView textView) {
        textView.setBackgroundResource(R.drawable.daycircle);
        textView.setTextColor(Color.parseColor("#ffffff"));
        int Tag = Integer.parseInt(textView.getTag().toString());
        CurrentDayTime = Integer.parseInt(Currentdates[Tag].contains("-") ? Currentdates[Tag].split("-")[1] : Currentdates[Tag]);
        CurrentDay = Tag;
    }

    /**
     * Writes the weekday and date of each of the next seven days into a single DateDto. It then
     * builds the Sunday-based week and lets SetDays mark today.
     */
    public void getDays() {

        dateDtoArrayList = new ArrayList<>();
        DateDto dateDto = new DateDto();
        Calendar c = Calendar.getInstance(Locale.UK);
        DateFormat df = new SimpleDateFormat("EEE dd/MM/yyyy");
        for (int i = 0; i < 7; i++) {
            String val = df.format(c.getTime());
            dateDto.Name = val.split(" ")[0];
            dateDto.Date = val.split(" ")[1];
            c.add(Calendar.DATE, 1);
        }
        SetDays(getCurrentWeek());
    }

    /**
     * With Sunday as the first day of the week, setting DAY_OF_WEEK to Sunday moves the shared
     * calendar to the start of the current week before seven days are listed from there.
     */
    public String[] getCurrentWeek() {
        calendar = Calendar.getInstance();
        calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setFirstDayOfWeek(Calendar.SUNDAY); //Start day of week
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); //Move to the start of the current week
        return getNextWeek();
    }

    /**
     * Advances the shared calendar one day past the last entry, so a second call continues with
     * the following week. The result is also stored in Currentdates for ColorSetter.
     */
    public String[] getNextWeek() {
        DateFormat format = new SimpleDateFormat("M-dd");
        String[] days = new String[7];
        for (int i = 0; i < 7; i++) {
            days[i] = format.format(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        Currentdates = days;
        return days;
    }

    /**
     * Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so the fourth token is the clock
     * time and its first five characters are HH:mm.
     */
    private String FUllDateToTime(Calendar datetime) {
        return String.valueOf(datetime.getTime()).split(" ")[3].substring(0, 5);
    }

    /**
     * Finds entries whose text contains today's two-digit day and records that index in CurrentDay
     * and the day number in CurrentDayTime; if several entries match, the last one wins.
     */
    private void SetDays(String[] days) {
        try {
            String CurrentDate = new SimpleDateFormat("dd").format(new Date());
            for (int i = 0; i < days.length; i++) {

                if (days[i].contains(CurrentDate)) {
                    CurrentDay = i;
                    CurrentDayTime = Integer.parseInt(CurrentDate);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Failed To Set Week", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Day-tile strip. A tap stores the tile's day and reloads, and the highlight follows
     * CurrentDay.
     */
    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

        private ArrayList<DateDto> dataSet;


        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView TxtDay, TxtDate;
            LinearLayout LinearClick, BgColor;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.TxtDay = (TextView) itemView.findViewById(R.id.TxtDay);
                this.TxtDate = (TextView) itemView.findViewById(R.id.TxtDate);
                this.LinearClick = (LinearLayout) itemView.findViewById(R.id.LinearClick);
                this.BgColor = (LinearLayout) itemView.findViewById(R.id.BgColor);
            }
        }

        public CustomAdapter(ArrayList<DateDto> data) {
            this.dataSet = data;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.future_item, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

            final DateDto dateDto = dataSet.get(listPosition);
            TextView TxtDate = holder.TxtDate;
            TextView TxtDay = holder.TxtDay;
            TxtDate.setText(dateDto.Date);
            TxtDay.setText(dateDto.Name);

            holder.LinearClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both fields get the same day number, so the later-load rule in ProcessFinish
                    // keeps the grid on this day; for example, tile "16" sets both to 16.
                    CurrentDayTime = Integer.parseInt(dateDto.Date);
                    CurrentDay = Integer.parseInt(dateDto.Date);
                    LoadUrl();
                }
            });

            // Only the tile whose Date equals CurrentDay gets the white text and the highlight
            // background; every other tile gets grey text.
            if (CurrentDay == Integer.parseInt(dateDto.Date)) {
                TxtDate.setTextColor(Color.parseColor("#ffffff"));
                TxtDay.setTextColor(Color.parseColor("#ffffff"));
                holder.BgColor.setBackgroundColor(Color.parseColor("#0a87d1"));
            } else {
                TxtDate.setTextColor(Color.parseColor("#545454"));
                TxtDay.setTextColor(Color.parseColor("#545454"));
                holder.BgColor.setBackgroundColor(Color.parseColor("#00ff0000"));
            }
        }

        @Override
        public int getItemCount() {
            return dataSet.size();
        }
    }
}
