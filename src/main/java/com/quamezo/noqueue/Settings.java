/*
 * Builds a full-screen settings screen whose switches come from two sources: three device options
 * read from the Users table of the local NoQueue SQLite database, and six SMS notification options
 * fetched from the server. onCreate calls LoadArray, which puts the local rows into the shared
 * settingsdtodata list and starts a LoadSetting request. ProcessFinish then appends the server
 * rows and attaches the adapter, so the list is shown only after both parts are in it. Each row
 * keeps its state as a string: "true", "false" or "Disable". Toggling a switch saves local options
 * through UpdateLocalDB and server options through UpdateSetting.
 */
package com.quamezo.noqueue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Model.Global;
import com.quamezo.noqueue.Model.UserDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the menu icon and as the callback for each UrlAsync request
 * it starts, telling replies apart by their identity string.
 */
public class Settings extends Activity implements View.OnClickListener, UrlAsync.AsyncResponse {
    RecyclerView ListOfSettings;
    SQLiteDatabase mydatabase;
    LinearLayout linlaHeaderProgress;
    ImageView ImgMenu;
    /**
     * Shared singletons: Userdetails supplies the domain name and user id used in writes, and
     * global supplies the server base URL.
     */
    UserDetails Userdetails = UserDetails.getInstance();
    Global global = Global.getInstance();
    /**
     * Backing list for the adapter: LoadArray rebuilds it with three local rows, then
     * ProcessFinish appends six rows per server record.
     */
    private ArrayList<SettingsDTO> settingsdtodata;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.settings);
        // Opens the private NoQueue database, creating it if absent; DBCheck and UpdateLocalDB
        // both use this handle, so it must be set before LoadArray runs.
        mydatabase = openOrCreateDatabase("NoQueue", MODE_PRIVATE, null);
        ListOfSettings = (RecyclerView)findViewById(R.id.ListOfSettings);
        linlaHeaderProgress = (LinearLayout)findViewById(R.id.linlaHeaderProgress);
        ImgMenu = (ImageView) findViewById(R.id.ImgMenu);
        ImgMenu.setOnClickListener(this);
        LoadArray();
    }

    /**
     * Shows the progress bar, which stays visible until ProcessFinish hides it.
     */
    private void LoadArray() {
        linlaHeaderProgress.setVisibility(View.VISIBLE);
        settingsdtodata = new ArrayList<>();
        SettingsDTO value = new SettingsDTO();
        value.Titles = "Auto Queuing";
        value.SubTitles = "Turn On/Off";
        value.Description = "This will attend next token after\nany action is performed on the current one";
        // The three local rows keep these exact Titles strings, because the switch listener and
        // UpdateLocalDB route by title and not by ColumnName; renaming a title changes where a
        // toggle is saved.
        value.IsOn = DBCheck(1);
        value.ColumnName = "AutoQueuing";
        settingsdtodata.add(value);

        SettingsDTO value1 = new SettingsDTO();
        value1.Titles = "Auto Create Appointment";
        value1.SubTitles = "Turn On/Off";
        value1.Description = "This will auto create appointment on missed calls";
        value1.ColumnName = "AcceptAppointment";
        value1.IsOn = DBCheck(0);
        settingsdtodata.add(value1);

        SettingsDTO value2 = new SettingsDTO();
        value2.Titles = "Auto Reject Calls";
        value2.SubTitles = "Turn On/Off";
        value2.Description = "This will auto reject calls on phone";
        value2.ColumnName = "RejectAppointment";
        value2.IsOn = DBCheck(2);
        settingsdtodata.add(value2);
        try{
            // The reply comes back to ProcessFinish tagged LoadSetting, and that is where the list
            // is finally attached to the RecyclerView.
            String Url = global.getUrl()+"SmsNotification?";
            new UrlAsync(Settings.this, Url, Settings.this, "LoadSetting").execute("");
        }
        catch(Exception ex){
        }
    }

    @Override
    public void onClick(View view) {
        // Only the menu icon is handled: it opens the dashboard and finishes this screen so it
        // does not stay on the back stack.
        switch (view.getId()){
            case R.id.ImgMenu:
                Intent i = new Intent(this, DashBoardActivity.class);
                startActivity(i);
                finish();
                break;
        }
    }

    @Override
    public void ProcessFinish(String output, JSONObject jsonObject, String Identity) {
        // Only the LoadSetting reply rebuilds the list; any other identity, such as the
        // UpdateSetting reply, just hides the progress bar.
        if(Identity.equals("LoadSetting")){
            try {
                // A missing SmsDetail key throws JSONException, which is caught below; that path
                // hides progress without attaching any adapter.
                JSONArray smsDetails = jsonObject.getJSONArray("SmsDetail");
                if(smsDetails.length() > 0){
                    for (int i = 0; i < smsDetails.length(); i++) {
                        JSONObject smsDetail = smsDetails.getJSONObject(i);
                        String AppointmentCreated,AppointmentCancelled,AppointmentRejected,AppointmentBlacklisted,AppointmentDue,AppointmentLate;
                        // Every server flag maps the same way: "0" becomes "false", "3" becomes
                        // "Disable", and anything else, for example "1", becomes "true". getString
                        // throws if a key is absent.
                        if(smsDetail.getString("AppointmentCreated").equals("0")){
                            AppointmentCreated = "false";
                        }
                        else if(smsDetail.getString("AppointmentCreated").equals("3")){
                            AppointmentCreated = "Disable";
                        }
                        else{
                            AppointmentCreated = "true";
                        }
                        if(smsDetail.getString("AppointmentCancelled").equals("0")){
                            AppointmentCancelled = "false";
                        }
                        else if(smsDetail.getString("AppointmentCancelled").equals("3")){
                            AppointmentCancelled = "Disable";
                        }
                        else{
                            AppointmentCancelled = "true";
                        }
                        if(smsDetail.getString("AppointmentRejected").equals("0")){
                            AppointmentRejected = "false";
                        }
                        else if(smsDetail.getString("AppointmentRejected").equals("3")){
                            AppointmentRejected = "Disable";
                        }
                        else{
                            AppointmentRejected = "true";
                        }
                        if(smsDetail.getString("AppointmentBlacklisted").equals("0")){
                            AppointmentBlacklisted = "false";
                        }
                        else if(smsDetail.getString("AppointmentBlacklisted").equals("3")){
                            AppointmentBlacklisted = "Disable";
                        }
                        else{
                            AppointmentBlacklisted = "true";
                        }
                        if(smsDetail.getString("AppointmentDue").equals("0")){
                            AppointmentDue = "false";
                        }
                        else if(smsDetail.getString("AppointmentDue").equals("3")){
                            AppointmentDue = "Disable";
                        }
                        else{
                            AppointmentDue = "true";
                        }
                        if(smsDetail.getString("AppointmentLate").equals("0")){
                            AppointmentLate = "false";
                        }
                        else if(smsDetail.getString("AppointmentLate").equals("3")){
                            AppointmentLate = "Disable";
                        }
                        else{
                            AppointmentLate = "true";
                        }
                        // Six rows are appended for each array element in this fixed order, so a
                        // response with two elements would list every option twice.
                        SettingsDTO value = new SettingsDTO();
                        value.Titles = "Appointment is created";
                        value.SubTitles = "Turn On/Off";
                        value.Description = "Send sms when the appointment is created successfully.";
                        value.IsOn = AppointmentCreated;
                        value.ColumnName = "AppointmentCreated";
                        settingsdtodata.add(value);
                        SettingsDTO value1 = new SettingsDTO();
                        value1.Titles = "Appointment is cancelled";
                        value1.SubTitles = "Turn On/Off";
                        value1.Description = "Send sms when the appointment is cancelled.";
                        value1.IsOn = AppointmentCancelled;
                        value1.ColumnName = "AppointmentCancelled";
                        settingsdtodata.add(value1);
                        SettingsDTO value2 = new SettingsDTO();
                        value2.Titles = "Appointment is Rejected";
                        value2.SubTitles = "Turn On/Off";
                        value2.Description = "Send sms when the conditions are not met for the appointment.";
                        value2.IsOn = AppointmentRejected;
                        value2.ColumnName = "AppointmentRejected";
                        settingsdtodata.add(value2);
                        SettingsDTO value3 = new SettingsDTO();
                        value3.Titles = "Account Blacklisted";
                        value3.SubTitles = "Turn On/Off";
                        value3.Description = "Notify the customer when their account is blacklisted";
                        value3.IsOn = AppointmentBlacklisted;
                        value3.ColumnName = "AppointmentBlacklisted";
                        settingsdtodata.add(value3);
                        SettingsDTO value4 = new SettingsDTO();
                        value4.Titles = "Appointment Due";
                        value4.SubTitles = "Turn On/Off";
                        value4.Description = "Notify customers when they reache the 3rd position";
                        value4.IsOn = AppointmentDue;
                        value4.ColumnName = "AppointmentDue";
                        settingsdtodata.add(value4);
                        SettingsDTO value5 = new SettingsDTO();
                        value5.Titles = "Queue Starting Late";
                        value5.SubTitles = "Turn On/Off";
                        value5.Description = "Notify all the customers when the queue is going to start late.";
                        value5.IsOn = AppointmentLate;
                        value5.ColumnName = "AppointmentLate";
                        settingsdtodata.add(value5);
                    }
                }
                else{
                    // An empty array still falls through to the binding below, so the three local
                    // rows appear together with the red snackbar.
                    showSnack(false, getResources().getString(R.string.FailedToGetResponse));
                }
                ListOfSettings.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
                ListOfSettings.setLayoutManager(layoutManager);
                ListOfSettings.setItemAnimator(new DefaultItemAnimator());
                // The adapter keeps a reference to this same list object.
                ListOfSettings.setAdapter(new MobileArrayAdapter(this,settingsdtodata));
                linlaHeaderProgress.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                linlaHeaderProgress.setVisibility(View.GONE);
            }

        }
        else{
            linlaHeaderProgress.setVisibility(View.GONE);
        }
    }
    /**
     * Binds SettingsDTO rows to list_item_settings views; as an inner class it calls the
     * activity's UpdateLocalDB and UpdateSetting directly.
     */
    public class MobileArrayAdapter extends RecyclerView.Adapter<MobileArrayAdapter.MyViewHolder>{
        private ArrayList<SettingsDTO> settingsdtodata;
        private Context context;
        public MobileArrayAdapter(Context context,ArrayList<SettingsDTO> settingsdtodata) {
            this.context = context;
            this.settingsdtodata = settingsdtodata;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final SettingsDTO settingsdto = settingsdtodata.get(position);
            holder.TxtTitle.setText(settingsdto.Titles);
            holder.TxtFontDescription.setText(settingsdto.Description);
            try{
                // A recycled row still holds the previous item's listener: drop it before setChecked.
                holder.SwitchUserAction.setOnCheckedChangeListener(null);
                // A "Disable" row is dimmed to half opacity, and its listener snaps any toggle
                // back to off, so the user cannot turn it on.
                if(settingsdto.IsOn.equals("Disable")){
                    holder.BgColor.setAlpha(.5f);
                    holder.SwitchUserAction.setActivated(false);
                    holder.SwitchUserAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            holder.SwitchUserAction.setChecked(false);
                        }
                    });
                }
                else{
                    // Only the exact string "true" checks the switch. The state is set before the
                    // listener is attached, so binding a row does not trigger a save.
                    holder.SwitchUserAction.setChecked(settingsdto.IsOn.equals("true")?true:false);
                    holder.SwitchUserAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            try{
                                // Local options are recognised by title; for example, checking
                                // Auto Queuing stores "0" locally, which DBCheck reads back as on.
                                if(settingsdto.Titles.equals("Auto Queuing") || settingsdto.Titles.equals("Auto Create Appointment") || settingsdto.Titles.equals("Auto Reject Calls")){
                                    UpdateLocalDB(settingsdto.Titles,isChecked);
                                }
                                // Every other row goes to the server, keyed by ColumnName, with
                                // the opposite encoding: checked sends "1" and unchecked sends
                                // "0".
                                if(!settingsdto.Titles.equals("Auto Queuing") && !settingsdto.Titles.equals("Auto Create Appointment") && !settingsdto.Titles.equals("Auto Reject Calls")){
                                    UpdateSetting(settingsdto.ColumnName.trim(),isChecked?"1":"0");
                                }
                            }
                            catch(Exception ex){
                                Toast.makeText(Settings.this,"Failed to update",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
            catch(Exception ex){
                Toast.makeText(Settings.this,"",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public int getItemCount() {
            return settingsdtodata.size();
        }
        /**
         * Caches the row's views; BgColor is the container whose alpha marks disabled rows.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder{
            public TextView TxtTitle,TxtFontDescription;
            public SwitchCompat SwitchUserAction;
            LinearLayout BgColor;
            public MyViewHolder(View view) {
                super(view);
                TxtTitle = (TextView)view.findViewById(R.id.TxtTitle);
                TxtFontDescription = (TextView)view.findViewById(R.id.TxtFontDescription);
                SwitchUserAction = (SwitchCompat)view.findViewById(R.id.SwitchUserAction);
                BgColor = (LinearLayout) view.findViewById(R.id.BgColor);
            }
        }
    }
    /**
     * Reads the first Users row for one column: 0 selects AcceptAppointment, 1 AutoQueuing, and
     * any other value AutoReject. The stored value is inverted, so "0" gives "true" and anything
     * else gives "false". An empty table or any exception, such as a missing column or a null
     * value, gives "false".
     */
    public String DBCheck(int Type){
        String isOn = "false";
        try {
            String selectQuery = "";
            if (Type == 0){
                selectQuery = "SELECT AcceptAppointment FROM Users";
            }
            else if (Type == 1){
                selectQuery = "SELECT AutoQueuing FROM Users";
            }
            else {
                selectQuery = "SELECT AutoReject FROM Users";
            }
            Cursor resultSet = mydatabase.rawQuery(selectQuery, null);
            if (resultSet.moveToFirst()) {
                if (resultSet.getString(0).equals("0")) {
                    isOn = "true";
                } else {
                    isOn = "false";
                }
                resultSet.close();
            } else {
                resultSet.close();
                isOn = "false";
            }
        }
        catch(Exception ex){
        }
        return isOn;
    }

    /**
     * Writes the encoding DBCheck expects: checked stores "0" and unchecked "1", so Auto Reject
     * Calls switched on sets AutoReject = '0'. Only rows whose DomainName matches the current user
     * are changed, and any title other than the two named ones updates AcceptAppointment.
     */
    public void UpdateLocalDB(String Title, Boolean isChecked){
        String Query;
        if(Title.equals("Auto Queuing")){
            Query = "UPDATE Users SET AutoQueuing = '"+(isChecked?"0":"1")+"' WHERE DomainName = ?";
        }
        else if(Title.equals("Auto Reject Calls")){
            Query = "UPDATE Users SET AutoReject = '"+(isChecked?"0":"1")+"' WHERE DomainName = ?";
        }
        else{
            Query = "UPDATE Users SET AcceptAppointment = '"+(isChecked?"0":"1")+"' WHERE DomainName = ?";
        }
        try {
            mydatabase.execSQL(Query, new Object[]{Userdetails.getDomainName()});
        }
        catch(Exception ex){
            Toast.makeText(Settings.this, getResources().getString(R.string.FailedToUpdate),Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; the dashboard is then started explicitly, so
        // Back always leads there instead of to the previous screen.
        super.onBackPressed();
        Intent i = new Intent(this, DashBoardActivity.class);
        startActivity(i);
        finish();
    }
    /**
     * Colours a long snackbar green when isConnected is true and red otherwise; the only call in
     * this class passes false. It attaches to the view with id fab, which must exist in the
     * current layout.
     */
    private void showSnack(boolean isConnected, String message) {
        int color;
        if (isConnected) {
            color = R.color.colorTokenGreen;
        } else {
            color = R.color.colorTokenRed;
        }

        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.fab), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(color));
        // Changing message text color
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }
    /**
     * Sends one change as GET query parameters. For example, ColumnName AppointmentDue with Value
     * "1" gives the base URL plus UpdateSmsNotification?type=AppointmentDue&value=1&UserId= and
     * the user id. The reply reaches ProcessFinish as UpdateSetting, and exceptions while starting
     * the request are ignored.
     */
    private void UpdateSetting(String ColumnName, String Value){
        try{
            StringBuilder stringBuilderUrl = new StringBuilder();
            stringBuilderUrl.append(global.getUrl());
            stringBuilderUrl.append("UpdateSmsNotification?");
            stringBuilderUrl.append("type="+ColumnName.trim());
            stringBuilderUrl.append("&value="+Value);
            stringBuilderUrl.append("&UserId="+Userdetails.getUserID());
            new UrlAsync(Settings.this, stringBuilderUrl.toString(), Settings.this, "UpdateSetting").execute("");
        }
        catch(Exception ex){}
    }
}
