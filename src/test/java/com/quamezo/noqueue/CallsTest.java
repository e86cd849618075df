/*
 * Robolectric tests for calls reaching the app. They cover missed calls listed from the call log
 * and turned into walk-ins, the call-log permission request, ringing calls creating appointments,
 * and the MissedCall service's notification. Each test logs in through helpers inherited from
 * JobTest and checks the effects in BackendServer's request log and sent SMS. CallLogProvider
 * backs the platform call log with an in-memory SQLite table that call() fills.
 */
package com.quamezo.noqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quamezo.noqueue.BackGround.MissedCall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import standin.BackendServer;

public class CallsTest extends JobTest {
    // Today's missed call in the call log becomes a walk-in, and the list reloads.
    @Test
    public void missedCallBecomesWalkIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        long now = System.currentTimeMillis();
        // Three rows: a missed call now, an incoming call now, and a missed call two days ago.
        // Only the first is both today's and missed, hence the single list row asserted below.
        call("+919000000042", now, CallLog.Calls.MISSED_TYPE);
        call("9000000043", now, CallLog.Calls.INCOMING_TYPE);
        call("9000000044", now - 2 * 86400000L, CallLog.Calls.MISSED_TYPE);
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        click(dash, R.id.DashCallLogs);
        CallLogs calls = (CallLogs) follow(dash);
        ListView list = calls.findViewById(R.id.ListOfCalls);
        waitFor(() -> list.getChildCount() > 0);
        ListAdapter shown = list.getAdapter();
        assertEquals(1, shown.getCount());
        // The list shows the number as logged, with +91 included, while the walk-in request and
        // the SMS use it without the prefix.
        assertEquals("+919000000042", text(list.getChildAt(0), R.id.TxtUserNum));
        list.getChildAt(0).findViewById(R.id.BtnUnblock).performClick();
        // The adapter being replaced, not just changed, is what shows that the list reloaded after
        // the walk-in.
        waitFor(() -> list.getAdapter() != shown);
        assertTrue(BackendServer.log().stream().anyMatch(l -> l.contains("/Mobile/AddWalkin/9000000042")));
        assertTrue(BackendServer.sms("9000000042").get(0).startsWith("Your token number is"));
    }

    // Without the call-log permission it is asked for (with a reason, once refused); granted, the list loads.
    @Test
    public void callLogPermissionAskedThenListed() {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        call("9000000045", System.currentTimeMillis(), CallLog.Calls.MISSED_TYPE);
        // The rationale is due, so CallLogs is expected to toast its reason when it asks for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG, true);
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        click(dash, R.id.DashCallLogs);
        CallLogs calls = (CallLogs) follow(dash);
        waitFor(() -> shadowOf(calls).getLastRequestedPermission() != null);
        assertEquals("Allow the call log to list today's missed calls", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // The grant is set first, and the test then delivers the permission result itself, passing
        // request code 0.
        calls.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CALL_LOG}, new int[]{PackageManager.PERMISSION_GRANTED});
        ListView list = calls.findViewById(R.id.ListOfCalls);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("9000000045", text(list.getChildAt(0), R.id.TxtUserNum));
    }

    // A ringing call, while logged in, creates an appointment through ServiceReceiver and opens the dashboard.
    @Test
    public void incomingCallCreatesAppointment() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        // A ringing broadcast with a +91 number. The create request carries the number without the
        // prefix, and the next started activity is the dashboard again.
        dash.sendBroadcast(ringing("+919000000055"));
        assertEquals(DashBoardActivity.class.getName(), next(dash).getComponent().getClassName());
        assertTrue(BackendServer.log().stream().anyMatch(l -> l.contains("clinic.appointments.example:836 /MOBILE/create/9000000055")));
        assertTrue(BackendServer.sms("9000000055").get(0).startsWith("Your token number is"));
    }

    // The MissedCall service shows the server's queue state and turns a ringing call into an appointment.
    @Test
    public void missedCallServiceShowsQueueStateAndCreates() throws Exception {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        // The MissedCall intent that DashBoardActivity.onCreate started, reused so the service is
        // built the way the app launched it.
        Intent started = shadowOf(dash).getNextStartedService();
        String before = queueState();
        MissedCall service = Robolectric.buildService(MissedCall.class, started).get();
        service.onCreate();
        service.onStartCommand(started, 0, 1);
        // The service first shows "Loading..." and replaces it once the server answers.
        waitFor(() -> !"Loading...".equals(notified(service)));
        String shown = notified(service), after = queueState();
        // The queue state is read before and after because the server may change its answer
        // between the reads, so either is accepted. The shown text is used as the failure message.
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        // A call with no number is sent first, and the service must still handle the numbered call
        // after it.
        service.sendBroadcast(ringing(null));
        service.sendBroadcast(ringing("9000000066"));
        waitFor(() -> BackendServer.log().stream().anyMatch(l -> l.contains("clinic.tokenhost.example:803 /MOBILE/create/9000000066")));
        service.onDestroy();
    }

    static String notified(MissedCall service) {
        Notification n = shadowOf(service).getLastForegroundNotification();
        // String.valueOf turns a missing text into "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The notification text the server's current answer stands for. */
    static String queueState() throws Exception {
        URL url = new URL("http://clinic.tokenhost.example:803/Mobile/GetQueueAvailability");
        String r = new BufferedReader(new InputStreamReader(url.openStream())).readLine();
        // Checked in order, so an answer containing both markers counts as "Queue ended". Only the
        // first line is read.
        return r.contains("NO QUEUE TIME") ? "Queue ended" : r.contains("BREAK TIME") ? "Break time" : "Queue is open";
    }

    static Intent ringing(String number) {
        // Builds the phone-state broadcast for a ringing call. A null number leaves the
        // incoming-number extra null.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    static void call(String number, long date, int type) {
        // A zero-length call row with the given number, time in epoch milliseconds and CallLog
        // type. It is inserted through the content resolver so that it reaches CallLogProvider.
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, 0);
        v.put(CallLog.Calls.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** The phone's call log: one table with the columns CallLogs reads. */
    public static class CallLogProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which starts empty whenever the provider is
            // created.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, date INTEGER, duration INTEGER, number TEXT, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri is ignored: every query goes to the single calls table with the caller's
            // projection, filter and order.
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the Uri. A failed insert returns -1, which becomes the
            // appended id.
            return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // delete and update change nothing and report zero rows; the tests only insert and
            // query.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
