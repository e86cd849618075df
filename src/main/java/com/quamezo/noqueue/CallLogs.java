/*
 * Shows today's missed calls from the device call log and lets a row's number be sent to the
 * server as a walk-in. onCreate calls LoadArray, which shows the progress header and fires a
 * UrlAsync request. Every result that comes back through ProcessFinish re-reads the call log, sets
 * a fresh CallLogAdapter on the list and hides the header. Without READ_CALL_LOG the read asks for
 * the permission instead, and a grant restarts the cycle through LoadArray.
 */
package com.quamezo.noqueue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Model.Global;
import com.quamezo.noqueue.Model.UserDetails;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class CallLogs extends Activity implements UrlAsync.AsyncResponse, View.OnClickListener{
    ListView ListOfCalls;
    LinearLayout linlaHeaderProgress;
    UserDetails Userdetails = UserDetails.getInstance();
    Global global = Global.getInstance();
    ImageView ImgMenu;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls must come before setContentView, because a window feature cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.alert_calllog);
        ListOfCalls = (ListView)findViewById(R.id.ListOfCalls);
        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        ImgMenu = (ImageView)findViewById(R.id.ImgMenu);
        ImgMenu.setOnClickListener(this);
        LoadArray();
    }
    /**
     * The list is filled later, in ProcessFinish, so the header stays visible until a result
     * arrives. An exception while starting the task is swallowed and leaves the header shown.
     */
    private void LoadArray(){
        linlaHeaderProgress.setVisibility(View.VISIBLE);
        try {
            String url = global.getUrl()+"SmsNotification?";
            UrlAsync asyncTask = new UrlAsync(CallLogs.this, url, CallLogs.this, "LoadSetting");
            asyncTask.execute("");
        } catch (Exception e) {

        }
    }
    /**
     * Returns epoch milliseconds for local midnight in the default time zone. Copying year, month
     * and day and zeroing the four smaller fields drops the time of day, so a call at 14:35:12.500
     * maps to 00:00:00.000 of that day.
     */
    public long getTodayTimestamp(){
        Calendar calendarToday = Calendar.getInstance();
        calendarToday.setTime(new Date());

        // Midnight at the start of today
        Calendar calendarNewDate = Calendar.getInstance();
        calendarNewDate.set(Calendar.YEAR, calendarToday.get(Calendar.YEAR));
        calendarNewDate.set(Calendar.MONTH, calendarToday.get(Calendar.MONTH));
        calendarNewDate.set(Calendar.DAY_OF_MONTH, calendarToday.get(Calendar.DAY_OF_MONTH));
        calendarNewDate.set(Calendar.HOUR_OF_DAY, 0);
        calendarNewDate.set(Calendar.MINUTE, 0);
        calendarNewDate.set(Calendar.SECOND, 0);
        calendarNewDate.set(Calendar.MILLISECOND, 0);

        return calendarNewDate.getTimeInMillis();
    }

    /**
     * Returns today's missed calls, newest first. It returns null after asking for READ_CALL_LOG
     * when that is not granted, so callers must check. A day with no missed calls gives an empty
     * list.
     */
    private ArrayList<CallLogDTO> getCallDetails() {
        ArrayList<CallLogDTO> callLogDTOArrayList = new ArrayList<CallLogDTO>();
        StringBuffer sb = new StringBuffer();
        String[] projection = new String[] {
                CallLog.Calls._ID,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE};
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
            callLogDTOArrayList = null;
        }
        else{
            String timestap= String.valueOf(getTodayTimestamp());
            // DATE is compared against the bound midnight value, so only calls from today onward
            // are read, ordered newest first.
            Cursor managedCursor = getContentResolver().query( CallLog.Calls.CONTENT_URI,projection, CallLog.Calls.DATE + ">= ?" , new String[] {timestap}, android.provider.CallLog.Calls.DATE+" DESC");

            int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER );
            int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
            int date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
            int duration = managedCursor.getColumnIndex( CallLog.Calls.DURATION);
            int name = managedCursor.getColumnIndex( CallLog.Calls.CACHED_NAME);
            sb.append( "Call Details :");
            while ( managedCursor.moveToNext() ) {
                String phNumber = managedCursor.getString( number );
                String callType = managedCursor.getString( type );
                String callDate = managedCursor.getString( date );
                Date callDayTime = new Date(Long.valueOf(callDate));
                String callDuration = managedCursor.getString( duration );
                managedCursor.getString(name );
                // TYPE is an integer code. Only MISSED_TYPE rows are kept, and every other type
                // falls to the default branch and is dropped.
                int dircode = Integer.parseInt( callType );
                switch( dircode ) {
                    case CallLog.Calls.MISSED_TYPE:
                        CallLogDTO callLogDTO1 = new CallLogDTO();
                        callLogDTO1.phoneNumber=phNumber;
                        callLogDTO1.Type = "INCOMING";
                        callLogDTO1.TimeDate=String.valueOf(callDayTime);
                        callLogDTO1.Duration=String.valueOf(callDuration);
                        callLogDTOArrayList.add(callLogDTO1);
                        break;
                    default:
                        break;
                }
            }
            managedCursor.close();
        }
        return callLogDTOArrayList;
    }

    /**
     * Requests the permission, first saying why when a rationale is due. The list loads again
     * once it is granted.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(CallLogs.this, Manifest.permission.READ_CALL_LOG)) {
            Toast.makeText(CallLogs.this, "Allow the call log to list today's missed calls", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(CallLogs.this, new String[] {android.Manifest.permission.READ_CALL_LOG }, 0);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as on a cancelled request, counts as refusal and leaves the list
        // unchanged. The request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LoadArray();
        }
    }
    @Override
    public void ProcessFinish(String output, JSONObject jsonObject, String Identity) {
        try {
            ArrayList<CallLogDTO> callLogDTOArrayList = getCallDetails();
            // Null while the permission is asked for: an adapter over it would crash the list's layout.
            if (callLogDTOArrayList != null) {
                CallLogAdapter CallLogAdapter = new CallLogAdapter(this,callLogDTOArrayList);
                ListOfCalls.setAdapter(CallLogAdapter);
            }
        } catch (Exception e) {

        } finally {
            // In finally so the header is hidden even while the permission is pending or when
            // building the adapter throws.
            linlaHeaderProgress.setVisibility(View.GONE);
        }
    }
    public class CallLogDTO{
        String phoneNumber,Type,TimeDate,Duration;
    }
    public class CallLogAdapter extends ArrayAdapter<CallLogDTO> {
        private final Context context;
        private  ArrayList<CallLogDTO> onGoingDtoArrayList;
        String Counter="";
        public CallLogAdapter(Context context, ArrayList<CallLogDTO> onGoingDtoArrayList) {
            super(context, R.layout.queue_list, onGoingDtoArrayList);
            this.context = context;
            this.onGoingDtoArrayList = onGoingDtoArrayList;
        }
        @Override
        public View getView(final int position, View convertViews, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CallLogDTO onGoingDto = onGoingDtoArrayList.get(position);
            View convertView = inflater.inflate(R.layout.row_call_log, parent,
                    false);
            final TextView TxtUserNum=(TextView)convertView.findViewById(R.id.TxtUserNum);
            Button BtnUnblock=(Button)convertView.findViewById(R.id.BtnUnblock);
            if(!Counter.equals(onGoingDto.phoneNumber+",")) {
                TxtUserNum.setText(onGoingDto.phoneNumber);
                Counter = onGoingDto.phoneNumber+",";
                BtnUnblock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes every "+91" and trims the ends, so "+91 12345 67890" is sent in
                        // the AddWalkin path as "12345 67890".
                        String value = TxtUserNum.getText().toString().replace("+91", "").trim();
                        String url = global.getUrl() + "AddWalkin/"+value;
                        UrlAsync asyncTask = new UrlAsync(CallLogs.this, url, CallLogs.this, "walkin");
                        asyncTask.execute("");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 2000);
                    }
                });
            }
            else{
                convertView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ImgMenu:
                // Finishing takes this screen off the back stack once the dashboard opens.
                Intent i = new Intent(CallLogs.this,DashBoardActivity.class);
                startActivity(i);
                finish();
                break;
        }
    }
}
