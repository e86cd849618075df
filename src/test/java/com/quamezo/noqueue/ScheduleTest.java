/*
 * Tests the weekly schedule list and a single day's editor. The business is chosen from today's
 * weekday so that today is a working day and a closed day is known. dashboard picks the login,
 * week waits for the adapter, day opens one weekday's editor, and answer clicks a button on the
 * latest AlertDialog. The tests cover closed and working rows, rebinding a recycled row, a token
 * change saved through UpdateSchedule, a refused zero save, and the working switch.
 */
package com.quamezo.noqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The week's schedule, a day's editor and its working switch (on any weekday). */
public class ScheduleTest extends JobTest {
    static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index
     * into DAYS.
     */
    static final int TODAY = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    /** The business that works today: the clinic closes on Sundays, the salon on Mondays. */
    static final boolean SALON_DAY = TODAY == 0;
    /**
     * The closed day's index is Monday (1) for the salon and Sunday (0) for the clinic.
     */
    static final int CLOSED = SALON_DAY ? 1 : 0;
    /**
     * Picks the day after today, or the one after that if the next day is closed. For example, on
     * Saturday (6) with the clinic, 0 is closed, so OTHER is (6+2)%7 = 1, Monday.
     */
    static final int OTHER = (TODAY + 1) % 7 == CLOSED ? (TODAY + 2) % 7 : (TODAY + 1) % 7;

    static DashBoardActivity dashboard() {
        DashBoardActivity dash = SALON_DAY ? login(SALON, SALON_PASSWORD) : login(CLINIC, CLINIC_PASSWORD);
        // Both businesses show 2 pending, so this text confirms the dashboard has loaded.
        waitFor(() -> text(dash, R.id.DashPendingCount).equals("Pending: 2"));
        return dash;
    }

    static RecyclerView week(Manage_Schedule week) {
        RecyclerView rows = week.findViewById(R.id.ScheduleList);
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    static Schedule_content day(DashBoardActivity dash, int day) {
        click(dash, R.id.DashSchedule);
        Manage_Schedule week = (Manage_Schedule) follow(dash);
        row(week(week), day).findViewById(R.id.RedirectTOSchedule).performClick();
        Schedule_content editor = (Schedule_content) follow(week);
        // st1 reads "00:00" until the day's times arrive, so this wait ensures the editor is
        // filled.
        waitFor(() -> !text(editor, R.id.st1).equals("00:00"));
        return editor;
    }

    @Test
    public void weekThenDayUpdate() {
        DashBoardActivity dash = dashboard();
        click(dash, R.id.DashSchedule);
        Manage_Schedule week = (Manage_Schedule) follow(dash);
        RecyclerView rows = week(week);
        assertEquals("Not Working", text(row(rows, CLOSED), R.id.working_days));
        View other = row(rows, OTHER);
        assertEquals("Working", text(other, R.id.working_days));
        assertEquals(SALON_DAY ? "30 min" : "15 min", text(other, R.id.Aht));
        RecyclerView.ViewHolder recycled = rows.getChildViewHolder(row(rows, CLOSED));
        // Binds a working day into the holder that last showed the closed day. The average-time
        // views must come back visible rather than keep the closed row's state.
        rows.getAdapter().bindViewHolder(recycled, OTHER);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.Aht).getVisibility());
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.TohideAverage).getVisibility());
        other.findViewById(R.id.RedirectTOSchedule).performClick();
        Schedule_content editor = (Schedule_content) follow(week);
        waitFor(() -> !text(editor, R.id.st1).equals("00:00"));
        assertEquals(DAYS[OTHER], text(editor, R.id.TodaysDay));
        assertEquals(SALON_DAY ? "19:00" : "17:00", text(editor, R.id.et1));
        assertEquals("Update", text(editor, R.id.btnsave));

        // One plus click and a save send the new token count with the slot length: 2 with 15
        // minutes for the clinic, 3 with 30 for the salon. The reopened week shows the same count.
        click(editor, R.id.BtnAppointPlus);
        click(editor, R.id.btnsave);
        waitFor(() -> snack(editor).equals("Successfully updated"));
        assertTrue(sent("UpdateSchedule?TotalAvgTime=" + (SALON_DAY ? "3&TotalAvgSlot=30" : "2&TotalAvgSlot=15")));
        RecyclerView again = week((Manage_Schedule) follow(editor));
        assertEquals(SALON_DAY ? "3" : "2", text(row(again, OTHER), R.id.tokens));
    }

    /** No save with zero tokens; another day's switch goes straight to the server; today's asks first, then cancels the queue. */
    @Test
    public void switchesAndRefusedSave() {
        DashBoardActivity dash = dashboard();
        Schedule_content other = day(dash, OTHER);
        ((EditText) other.findViewById(R.id.TextApoint)).setText("0");
        click(other, R.id.btnsave);
        assertEquals("Please provide valid data", snack(other));
        assertFalse(sent("UpdateSchedule"));
        // On a day other than today, the switch sends IsWorking with Status=NO at once and reopens
        // the editor, without any AppointmentCancel.
        click(other, R.id.switch_compat);
        Schedule_content reopened = (Schedule_content) follow(other);
        assertTrue(sent("IsWorking?day=" + DAYS[OTHER] + "&Status=NO"));
        assertEquals("Not working", text(reopened, R.id.TodaysDay_Working));
        assertFalse(sent("AppointmentCancel"));

        Schedule_content today = day(dash, TODAY);
        SwitchCompat working = today.findViewById(R.id.switch_compat);
        click(today, R.id.switch_compat);
        // On today's editor the switch asks first. The negative answer keeps the switch checked
        // and sends nothing, while the positive one sends IsWorking and cancels today's 2
        // appointments with a message.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(working.isChecked());
        assertFalse(sent("IsWorking?day=" + DAYS[TODAY]));
        click(today, R.id.switch_compat);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Cancelled 2 appointments".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sent("IsWorking?day=" + DAYS[TODAY] + "&Status=NO"));
        assertTrue(sent("AppointmentCancel?Status=Cancel&Message=Your_appointment_for_today_is_cancelled._Please_book_again."));
        assertEquals("Not working", text(follow(today), R.id.TodaysDay_Working));
    }

    /**
     * Idling the main looper runs the work the click posted, so the next assertion sees its
     * effects.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
