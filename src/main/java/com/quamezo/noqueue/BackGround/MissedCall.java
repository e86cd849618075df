/*
 * Runs as a foreground service that watches incoming calls. When a call rings, it can end the call
 * and asks a per-domain server to create an appointment for the caller's number. onCreate starts a
 * timer that posts to a main-thread Handler every 60 seconds, and that Handler launches GetStatus
 * to poll queue availability and rewrite the notification text. onStartCommand reads the domain
 * from the local NoQueue database, registers NotifyServiceReceiver for phone-state broadcasts and
 * posts the "Loading..." notification. On each broadcast the receiver re-reads the Users row and
 * updates the shared domain and flag fields. CreateAppointment and GetStatus read those fields
 * when they are constructed.
 */
package com.quamezo.noqueue.BackGround;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.quamezo.noqueue.DashBoardActivity;
import com.quamezo.noqueue.R;
import com.quamezo.noqueue.Splash_Screen;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class MissedCall extends Service  {

    private int NotificationId = 1;
    Context context;
    NotificationManager manager;
    TelephonyManager telephonyManager;
    /**
     * Both flags are static, so every instance of the service shares them.
     */
    static boolean ring = false;
    static boolean callReceived = false;
    /**
     * These defaults hold until the receiver reads the Users row: appointments accepted, calls not
     * rejected.
     */
    boolean AcceptAppointment = true, CanReject = false;
    /**
     * domain becomes the subdomain in both request URLs. An empty domain makes the receiver skip
     * appointment creation.
     */
    String domain = "", businnesname = "";
    SQLiteDatabase mydatabase;
    NotifyServiceReceiver notifyServiceReceiver;
    /**
     * This is the same action string that onReceive checks again before acting.
     */
    private String NotifyAction = "android.intent.action.PHONE_STATE";

    /**
     * One Timer thread serves the whole life of the service, and onDestroy cancels it.
     */
    private Timer timer = new Timer();

    @Override
    public void onCreate() {
        notifyServiceReceiver = new NotifyServiceReceiver();
        startService();

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // context is shared with the receiver, which overwrites it with the broadcast's context on
        // every call.
        context = getApplicationContext();
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try {
            //connection for database
            mydatabase = context.openOrCreateDatabase("NoQueue", MODE_PRIVATE, null);
            String sql = "SELECT DomainName FROM Users";
            Cursor resultSet = mydatabase.rawQuery(sql, null);
            // Only the first row of Users is read.
            if (resultSet.moveToFirst()) {
                domain = resultSet.getString(0);
            }
            resultSet.close();

            //connection for database ends here
        } catch (Exception E) {

        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(NotifyAction);
            // The receiver is registered at runtime for as long as the service lives, and
            // onDestroy unregisters it.
            registerReceiver(notifyServiceReceiver, intentFilter);
        } catch (Exception e) {

        }
        // GetStatus uses the same NotificationId, so its later calls replace this notification
        // instead of adding new ones.
        startForeground(NotificationId, ForeGroundNotification("Loading..."));

        // START_NOT_STICKY means the system does not recreate the service after killing its
        // process; something must start it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        try {
            unregisterReceiver(notifyServiceReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startService() {

        // The first tick runs at once, then every 60000 ms (one minute) at a fixed rate.
        timer.scheduleAtFixedRate(new mainTask(), 0, 60000);

    }

    private class mainTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's background thread. Sending a message moves the work to
            // the Handler's thread, where AsyncTask.execute is called.
            toastHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The no-argument Handler constructor binds this Handler to the looper of the thread that
     * creates the service.
     */
    private final Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //call here service availability
            new GetStatus().execute();

        }
    };

    /**
     * Uses reflection to get the ITelephony object from TelephonyManager and call its endCall
     * method. telephonyManager must already be set by the receiver. Any failure, including a
     * missing method, shows a toast instead of throwing, so the caller's catch never runs.
     */
    private void rejectCall() {
        try {
            // Get the getITelephony() method
            Class classTelephony = Class.forName(telephonyManager.getClass().getName());
            Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");

            // Ignore that the method is supposed to be private
            methodGetITelephony.setAccessible(true);

            // Invoke getITelephony() to get the ITelephony interface
            Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);

            // Get the endCall method from ITelephony
            Class telephonyInterfaceClass =
                    Class.forName(telephonyInterface.getClass().getName());
            Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");

            // Invoke endCall()
            methodEndCall.invoke(telephonyInterface);

        } catch (Exception ex) {

            Toast.makeText(context, "Error Occured " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public class CreateAppointment extends AsyncTask<String, Void, String> {

        /**
         * The URL is built when the task object is constructed, from domain at that moment.
         */
        private final String CREATE_APPOINTMENT_URL = "http://"+domain+".tokenhost.example:803/MOBILE/create/";  //-- Default

        @Override
        protected String doInBackground(String... params) {
            String JsonStringPage = "Failed To Create Appointment";
            // Any '+' becomes '-' before the number is added to the URL path; for example,
            // "+12345" becomes "-12345".
            String mobileNumber=params[0].replace('+', '-');
            StringBuilder data = new StringBuilder();
            String connectURL =CREATE_APPOINTMENT_URL + mobileNumber;

            try {

                URL url = new URL(connectURL);
                HttpURLConnection httpURLConnection = (HttpURLConnection)
                        url.openConnection();

                InputStream inputStream = httpURLConnection.getInputStream();


                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(inputStream));
                String Line = "";


                while ((Line = bufferedReader.readLine()) != null)
                    data.append(Line).append("\n");
                bufferedReader.close();

            } catch (Exception ex) {
                // Any failure returns the fixed failure text, which onPostExecute then shows as a
                // toast. This includes an HTTP status of 400 or above, for which getInputStream
                // throws.
                return JsonStringPage;
            }
            JsonStringPage = data.toString();
            return JsonStringPage;
        }


        @Override
        protected void onPostExecute(String JsonStringPage) {
            super.onPostExecute(JsonStringPage);
            try {

                if (JsonStringPage.contains("Awesome!, Appointment created for today")) {
                    Intent intent = new Intent(context, DashBoardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (JsonStringPage.contains("Failed to recognize User")) {
                    Toast.makeText(context,JsonStringPage,Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context,JsonStringPage,Toast.LENGTH_SHORT).show();
                }
            } catch (Exception E) {
                Toast.makeText(context, "Failed To Create Appointment", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private Notification ForeGroundNotification(String Text) {

        // Tapping the notification opens Splash_Screen and clears any activities above it in the
        // task.
        final Intent myIntent = new Intent(context, Splash_Screen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0, myIntent, 0);
        return new NotificationCompat.Builder(this)
                .setContentTitle("My Token")
                .setTicker("My Token")
                .setContentText(Text)
                .setSmallIcon(R.drawable.mytoken_new)
                .setContentIntent(pendingIntent).build();
    }

    public class NotifyServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent intent) {
            // This replaces the service's shared context, which rejectCall and both tasks use for
            // toasts and starting activities.
            context = mContext;
            try {
                //connection for database
                mydatabase = mContext.openOrCreateDatabase("NoQueue", MODE_PRIVATE, null);
                String sql = "SELECT BusinessName,DomainName,AcceptAppointment,AutoReject FROM Users";
                Cursor resultSet = mydatabase.rawQuery(sql, null);
                if (resultSet.moveToFirst()) {
                    businnesname = resultSet.getString(0);
                    domain = resultSet.getString(1);
                    // A column value of "0" makes the flag true, and any other string makes it
                    // false. A null value throws, and the catch then sets CanReject false and
                    // domain empty, while AcceptAppointment keeps its old value.
                    AcceptAppointment = (resultSet.getString(2)).equals("0") ? true : false;
                    CanReject = (resultSet.getString(3)).equals("0") ? true : false;

                }
                resultSet.close();
                // The database is closed on every broadcast and opened again on the next one.
                mydatabase.close();

                //connection for database ends here
            } catch (Exception E) {
                CanReject = false;
                domain = "";
            }
            // telephonyManager is set here, before any rejectCall below.
            telephonyManager = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
            String action = intent.getAction();
            if (action.equals("android.intent.action.PHONE_STATE")) {
                String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // Only RINGING is acted on. OFFHOOK and IDLE broadcasts just refresh the fields
                // above.
                if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    ring = true;
                    if (ring && !callReceived && AcceptAppointment) {

                        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        // The number extra can be absent, and a null or empty number skips both
                        // rejecting and booking.
                        if (phoneNumber != null && !phoneNumber.equals("")) {
                            try {
                                if (CanReject) {
                                    rejectCall();
                                }
                            } catch (Exception E) {
                                Toast.makeText(context, "Failed To Reject Call", Toast.LENGTH_SHORT).show();
                            }
                            //********* create appointment**********************
                            try {
                                if (!domain.equals(""))
                                    new CreateAppointment().execute(phoneNumber.replace("+91", ""));


                            } catch (Exception E) {
                                Toast.makeText(mContext, "Failed To Detect Number", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }
            }
        }

    }

    public class GetStatus extends AsyncTask<String, Void, String> {

        /**
         * Like CREATE_APPOINTMENT_URL, this is fixed from domain when the task is constructed.
         */
        private final String STATUS_URL = "http://"+domain+".tokenhost.example:803/Mobile/GetQueueAvailability";  //-- Default

        @Override
        protected String doInBackground(String... params) {
            // This failure text contains none of the three markers, so a failed poll leaves the
            // notification unchanged.
            String JsonStringPage = "Failed To Create Appointment";

            StringBuilder data = new StringBuilder();
            String connectURL =STATUS_URL ;

            try {

                URL url = new URL(connectURL);
                HttpURLConnection httpURLConnection = (HttpURLConnection)
                        url.openConnection();

                InputStream inputStream = httpURLConnection.getInputStream();


                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(inputStream));
                String Line = "";


                while ((Line = bufferedReader.readLine()) != null)
                    data.append(Line).append("\n");
                bufferedReader.close();

            } catch (Exception ex) {
                return JsonStringPage;
            }
            JsonStringPage = data.toString();
            return JsonStringPage;
        }


        @Override
        protected void onPostExecute(String JsonStringPage) {
            super.onPostExecute(JsonStringPage);
            try {

                // "NO QUEUE TIME" contains "QUEUE TIME", so it must be tested first or a closed
                // queue would show as "Queue is open".
                if (JsonStringPage.contains("NO QUEUE TIME")) {
                    startForeground(NotificationId, ForeGroundNotification("Queue ended"));
                } else if (JsonStringPage.contains("BREAK TIME")) {
                    startForeground(NotificationId, ForeGroundNotification("Break time"));
                } else if (JsonStringPage.contains("QUEUE TIME")) {
                    startForeground(NotificationId, ForeGroundNotification("Queue is open"));
                }
            } catch (Exception E) {
                Toast.makeText(context, "Failed To Create Appointment", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
