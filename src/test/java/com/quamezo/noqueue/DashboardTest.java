/*
 * Drives the clinic account's dashboard: its entry counts, the screen each entry starts, and the
 * late, cancel and accept quick actions in the FAB panel. Each test logs in afresh and checks
 * results in three places. These are toasts and dialogs on screen, requests in BackendServer.log()
 * and SMS held per number, and the Users table of the app's NoQueue database. quickAction and
 * acceptAppointment are the shared helpers.
 */
package com.quamezo.noqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.quamezo.noqueue.BackGround.MissedCall;
import com.quamezo.noqueue.Model.Global;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BackendServer;

/** Jobs 4 and 20: the dashboard, its entries, and the late/cancel/accept dialogs from the FAB panel. */
public class DashboardTest extends JobTest {
    @Test
    public void countsEntriesAndMissedCall() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        // Login must have switched Global's URL to the clinic host before any count is read.
        assertTrue(Global.getInstance().getUrl().contains("clinic.appointments.example"));
        // Only Pending is waited on, so the three counts after it are read without waiting.
        waitFor(() -> text(dash, R.id.DashPendingCount).equals("Pending: 2"));
        assertEquals("Fulfilled: 1", text(dash, R.id.DashFulfilledCount));
        assertEquals("Rejected: 1", text(dash, R.id.DashRejectedCount));
        assertEquals("Cancelled: 2", text(dash, R.id.DashCancelledCount));
        // getNextStartedService takes the first queued service start, which must be MissedCall.
        assertEquals(MissedCall.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        int[] ids = {R.id.DashQueue, R.id.DashFuture, R.id.DashSchedule, R.id.DashSettings, R.id.DashProfile, R.id.DashCallLogs,
                R.id.DashFulfilled, R.id.DashRejected, R.id.DashCancelled, R.id.DashChemists, R.id.DashUpgrade};
        List<Intent> started = new ArrayList<>();
        // next() is called after each click and consumes the intents started so far. This keeps
        // each entry's intent apart from the previous one, and it passes over intents without a
        // component, such as permission requests.
        for (int id : ids) {
            click(dash, id);
            started.add(next(dash));
        }
        List<String> classes = new ArrayList<>();
        // getShortClassName is package-relative, so ".QueueActivity" becomes "QueueActivity" once
        // the dot is removed.
        for (Intent i : started) classes.add(i.getComponent().getShortClassName().replace(".", ""));
        assertEquals(Arrays.asList("QueueActivity", "FutureAppointmentActivity", "Manage_Schedule", "Settings", "ProfileActivity",
                "CallLogs", "FulfilledList", "FulfilledList", "FulfilledList", "ChemistActivity", "PackageUpgrade"), classes);
        // Positions 6, 7 and 8 are the Fulfilled, Rejected and Cancelled entries. All three open
        // FulfilledList and differ only by their extras. Their counts, 1 and 2, match the
        // dashboard texts above.
        assertEquals("Fulfilled", started.get(6).getStringExtra("type"));
        assertEquals("1", started.get(6).getStringExtra("count"));
        assertTrue(started.get(7).getStringExtra("type").toLowerCase().contains("rejected"));
        assertEquals("2", started.get(8).getStringExtra("count"));
    }

    /** Opens the FAB panel and taps one of its quick actions; returns the dialog it opens. */
    static Dialog quickAction(DashBoardActivity dash, int action) {
        // The FAB shows a DialogFragment tagged "MyFabFragment", and the action is clicked inside
        // that fragment's own dialog.
        click(dash, R.id.DashFab);
        DialogFragment panel = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("MyFabFragment");
        panel.getDialog().findViewById(action).performClick();
        // Idling lets the dialog opened by the action show before it is fetched as the latest.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void lateMessageReachesCustomers() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        Dialog late = quickAction(dash, R.id.Relative_late);
        // With the 15-minute choice, the request carries "Doctor_will_be_late_by__15_minutes",
        // spaces sent as underscores. The SMS gets the same text with spaces, double space
        // included.
        late.findViewById(R.id.btn15mins).performClick();
        late.findViewById(R.id.BtnLateAppt).performClick();
        waitFor(() -> "Late message sent to 2 customers".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BackendServer.log().stream().anyMatch(l -> l.contains("AppointmentCancel?Status=Late&Message=Doctor_will_be_late_by__15_minutes")));
        assertEquals(Arrays.asList("Doctor will be late by  15 minutes"), BackendServer.sms("9000000003"));
    }

    @Test
    public void cancelWithDefaultTextCancelsTodaysQueue() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        // The queue is loaded first, so the cancel applies to both pending entries.
        waitFor(() -> text(dash, R.id.DashPendingCount).equals("Pending: 2"));
        Dialog cancel = quickAction(dash, R.id.Relative_Cancel);
        // Ticking the CheckBox supplies the message; the logged request shows it as
        // "Doctor_is_not_available_today.".
        cancel.findViewById(R.id.CheckBox).performClick();
        cancel.findViewById(R.id.BtnCancelAppt).performClick();
        waitFor(() -> "Cancelled 2 appointments".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BackendServer.log().stream().anyMatch(l -> l.contains("Status=Cancel&Message=Doctor_is_not_available_today.")));
        // A fresh dashboard reads its counts anew, so "Pending: 0" shows the cancel took effect
        // beyond the current screen.
        DashBoardActivity again = start(DashBoardActivity.class);
        waitFor(() -> text(again, R.id.DashPendingCount).equals("Pending: 0"));
    }

    @Test
    public void acceptSwitchWritesUsersTable() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        // The stored value and the switch run opposite: "0" shows as checked, one click stores
        // "1", and reopening the panel shows the switch unchecked.
        assertEquals("0", acceptAppointment());
        SwitchCompat accept = quickAction(dash, R.id.Relative_Accept).findViewById(R.id.switch_accept);
        assertTrue(accept.isChecked());
        accept.performClick();
        assertEquals("1", acceptAppointment());
        assertFalse(quickAction(dash, R.id.Relative_Accept).<SwitchCompat>findViewById(R.id.switch_accept).isChecked());
    }

    /**
     * Expects a Users row to exist, which a completed login provides; only the first row is read,
     * and the cursor closes through try-with-resources.
     */
    static String acceptAppointment() {
        try (Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("NoQueue", 0, null)
                .rawQuery("SELECT AcceptAppointment FROM Users", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void shortOrEmptyMessagesAreNotSent() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        Dialog late = quickAction(dash, R.id.Relative_late);
        ((EditText) late.findViewById(R.id.Edt_LateMsg)).setText("+91 late");
        late.findViewById(R.id.BtnLateAppt).performClick();
        assertEquals("Please Enter Valid Message ", ShadowToast.getTextOfLatestToast());
        Dialog cancel = quickAction(dash, R.id.Relative_Cancel);
        // Nothing is typed and the CheckBox is left unticked, so the cancel dialog refuses.
        cancel.findViewById(R.id.BtnCancelAppt).performClick();
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());
        // Idles so that work posted by either click runs before the log is checked for any
        // AppointmentCancel request.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BackendServer.log().stream().anyMatch(l -> l.contains("AppointmentCancel")));
    }
}
