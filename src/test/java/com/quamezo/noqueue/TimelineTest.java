/*
 * Tests a customer's timeline screen, reached by clicking a name in the clinic queue or by
 * starting TimelineActivity with Contact and Name extras. loaded waits until the header progress
 * is gone before rows are read, and pickDate sets and confirms a date on the latest
 * DatePickerDialog. The block and follow-up buttons each toggle, and every change is checked by
 * snackbar, server request and the swapped view.
 */
package com.quamezo.noqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quamezo.noqueue.Timeline.TimelineActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** A customer's timeline from the queue card; block/unblock; follow-up and its cancel. */
public class TimelineTest extends JobTest {
    static TimelineActivity loaded(TimelineActivity t) {
        // The header progress is hidden once the history has arrived. Reading rows earlier could
        // find an empty list.
        waitFor(() -> t.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE);
        return t;
    }

    static void pickDate(Calendar day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the value passes through
        // unchanged.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queueCardToTimelineBlockAndFollowUp() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        click(dash, R.id.DashQueue);
        QueueActivity queue = (QueueActivity) follow(dash);
        waitFor(() -> find(queue.findViewById(R.id.ListOfQueues), "Ravi Kumar") != null);
        find(queue.findViewById(R.id.ListOfQueues), "Ravi Kumar").performClick();
        TimelineActivity t = loaded((TimelineActivity) follow(queue));
        assertEquals("Ravi Kumar", text(t, R.id.TxtName));
        assertEquals("Open", text(row(t.findViewById(R.id.recyclerview), 0), R.id.text_timeline_status));

        click(t, R.id.BtnBlock);
        // The block button toggles. Blocking sends the mobile with UserId 101, and unblocking
        // sends only the mobile.
        waitFor(() -> "Blocked".equals(text(t, R.id.TxtStatus)));
        assertEquals("User has been blocked", snack(t));
        assertTrue(sent("BlockUser?MobileNumber=9000000003&UserId=101"));
        click(t, R.id.BtnBlock);
        waitFor(() -> "Active".equals(text(t, R.id.TxtStatus)));
        assertEquals("User has been unblocked", snack(t));
        assertTrue(sent("UnBlockUser?MobileNumber=9000000003"));

        Calendar day = Calendar.getInstance();
        // A date three days ahead is a valid follow-up date; today is refused in the other test.
        day.add(Calendar.DATE, 3);
        click(t, R.id.BtnFollowup);
        pickDate(day);
        waitFor(() -> t.findViewById(R.id.BtnCancelFollowup).getVisibility() == View.VISIBLE);
        assertEquals("Follow up Successfully", snack(t));
        // The label pads the month to two digits but not the day, so month 3 shows as 03 while day
        // 5 stays 5.
        assertEquals(String.format("Following up on %d-%02d-%d  x  ", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH)), text(t, R.id.BtnCancelFollowup));

        click(t, R.id.BtnCancelFollowup);
        waitFor(() -> t.findViewById(R.id.BtnFollowup).getVisibility() == View.VISIBLE);
        assertEquals("Successfully removed from follow up", snack(t));
        assertTrue(sent("UnFollowUp?MobileNumber=9000000003"));
    }

    /** Every visit shows (ids 1 and 10 both kept); a follow-up not after today is refused. */
    @Test
    public void everyVisitShowsAndTodayIsNoFollowUp() {
        login(CLINIC, CLINIC_PASSWORD);
        Intent card = new Intent().putExtra("Contact", "9000000001").putExtra("Name", "John Doe");
        TimelineActivity t = loaded(start(TimelineActivity.class, card));
        RecyclerView history = t.findViewById(R.id.recyclerview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < history.getAdapter().getItemCount(); i++)
            shown.add(text(row(history, i), R.id.text_timeline_status));
        // All three visits of 9000000001 appear, in this order.
        assertEquals(Arrays.asList("FulFilled", "Cancel", "No Show"), shown);

        click(t, R.id.BtnFollowup);
        pickDate(Calendar.getInstance());
        // Today's date is refused with a toast, and no FollowUp request is sent.
        assertEquals("Please Select Valid FollowUp date", ShadowToast.getTextOfLatestToast());
        assertFalse(sent("FollowUp?"));
    }
}
