/*
 * On each phone-state broadcast, reads settings from the first row of the Users table in the local
 * "NoQueue" database. When the phone starts ringing with a non-empty caller number and the
 * appointment flag is set, it may end the call by reflection and then starts CreateAppointment,
 * which calls the business's server with that number. A successful reply opens the dashboard; any
 * other reply is shown as a toast. The inner task reads domain and context from the enclosing
 * receiver, so those fields must be set before the task is created.
 */
package com.quamezo.noqueue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceReceiver extends BroadcastReceiver {
    SQLiteDatabase mydatabase;

    Context context;
    TelephonyManager telephonyManager;
    /**
     * These defaults stay in effect when the query returns no row; with a row, each flag is true
     * exactly when its column holds "0".
     */
    boolean AcceptAppointment=true;
    boolean CanReject=false;

    /**
     * Filled from the first Users row; CreateAppointment builds its server host name from domain.
     */
    String domain="";
    String businnesname="";


    /**
     * Static, so the values persist across receiver instances; ringing proceeds only while
     * callReceived is false.
     */
    static boolean ring = false;
    static boolean callReceived = false;

    @Override
    public void onReceive(Context mContext, Intent intent) {
        context = mContext;

        try{
            // Any failure opening or querying the database ends handling at once, so no call
            // action is taken without settings.
            mydatabase = mContext.openOrCreateDatabase("NoQueue", Context.MODE_PRIVATE, null);
            String sql = "SELECT BusinessName,DomainName,AcceptAppointment,AutoReject FROM Users";
            Cursor resultSet = mydatabase.rawQuery(sql,null);

            if (resultSet.moveToFirst()){

                businnesname=resultSet.getString(0);
                domain=resultSet.getString(1);
                // Example: AcceptAppointment stored as "0" gives true, and "1" gives false.
                AcceptAppointment= resultSet.getString(2).equals("0");
                CanReject= resultSet.getString(3).equals("0");

            }resultSet.close();
            mydatabase.close();
        }catch (Exception e){
            return;
        }

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Only the RINGING state triggers work; other phone states are ignored.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                ring = true;
                if (ring && !callReceived) {
                    if (AcceptAppointment) {
                        String NumberData = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        // The number may be missing from the broadcast
                        if (NumberData != null && !NumberData.equals("")) {
                            try {
                                // Rejection has its own try block, so a failure to end the call
                                // still lets the appointment request go ahead.
                                if (CanReject){
                                    rejectCall();
                                }
                            } catch (Exception e) {
                                Toast.makeText(context,"Failed To Reject Call",Toast.LENGTH_SHORT).show();
                            }

                            try {
                                // Removes every "+91" occurrence; CreateAppointment then turns any
                                // remaining '+' into '-'. Example: "+9100001111" becomes
                                // "00001111".
                                new ServiceReceiver.CreateAppointment().execute(NumberData.replace("+91", ""));
                            }catch (Exception e){
                                Toast.makeText(mContext,"Failed To Detect Number",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Ends the ringing call by reflectively calling getITelephony on the TelephonyManager and then
     * endCall on the object it returns; errors are reported here as a toast instead of being
     * thrown.
     */
    private void rejectCall() {
        try {

            // The lookup uses the runtime class, so getDeclaredMethod finds methods declared on
            // the concrete TelephonyManager class.
            Class<?> classTelephony = Class.forName(telephonyManager.getClass().getName());
            Method method = classTelephony.getDeclaredMethod("getITelephony");
            method.setAccessible(true);

            Object telephonyInterface = method.invoke(telephonyManager);
            Class<?> telephonyInterfaceClass =
                    Class.forName(telephonyInterface.getClass().getName());
            Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");
            methodEndCall.invoke(telephonyInterface);

        } catch (Exception ex) { // Many things can go wrong with reflection calls
            Toast.makeText(context, "Error Occured " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Declared as an inner class so it can read the receiver's domain and context fields.
     */
    public class CreateAppointment extends AsyncTask<String, Void, String> {

        /**
         * Built when the task is constructed, so it picks up the domain read during the current
         * broadcast.
         */
        private final String DB_CONNECTION_STRING = "http://"+domain+".appointments.example:836/MOBILE/create/";

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder stringBuilder = new StringBuilder();

            // The caller number becomes the last path segment of the URL, with any remaining '+'
            // replaced by '-'.
            String mainUrl = DB_CONNECTION_STRING + strings[0].replace('+','-');

            // Returned on any connection or read failure, so onPostExecute shows this text as a
            // toast.
            String page = "Failed To Create Appointment";

            try {
                URL pageurl = new URL(mainUrl);

                HttpURLConnection connection;
                BufferedReader reader;

                connection = (HttpURLConnection) pageurl.openConnection();

                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with newlines, so the substring checks in onPostExecute see
                    // the whole reply body.
                    stringBuilder.append(line).append("\n");
                }
                reader.close();
            }catch (Exception e){
                return page;
            }

            page = stringBuilder.toString();
            return page;
        }

        @Override
        protected void onPostExecute(String page) {
            super.onPostExecute(page);

            try {

                // The outcome is chosen by substring match on the reply; only the success text
                // opens the dashboard, and every other reply is toasted as received.
                if (page.contains("Awesome!, Appointment created for today")) {
                    Intent i = new Intent(context,DashBoardActivity.class);
                    // NEW_TASK is required because context is the receiver's context, not an
                    // Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                } else if (page.contains("Failed to recognize User")){

                    Toast.makeText(context,page,Toast.LENGTH_SHORT).show();

                }else{
                    Toast.makeText(context,page,Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Toast.makeText(context,"Failed To Create Appointment",Toast.LENGTH_SHORT).show();
            }

        }
    }

}
