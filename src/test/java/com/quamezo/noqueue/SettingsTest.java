/*
 * Tests the settings list of nine rows. The first three switches set the AutoQueuing,
 * AcceptAppointment and AutoReject columns of the local Users table, while rows 3 and 4 send
 * UpdateSmsNotification requests. flip clicks a switch and idles the main looper, and flags reads
 * the three columns as one string.
 */
package com.quamezo.noqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import org.junit.Test;

/** The three local toggles write the Users flags, the six SMS toggles go to the server. */
public class SettingsTest extends JobTest {
    static RecyclerView open(DashBoardActivity dash) {
        click(dash, R.id.DashSettings);
        RecyclerView rows = follow(dash).findViewById(R.id.ListOfSettings);
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    static SwitchCompat toggle(RecyclerView rows, int position) {
        return row(rows, position).findViewById(R.id.SwitchUserAction);
    }

    static void flip(RecyclerView rows, int position) {
        toggle(rows, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String flags(DashBoardActivity dash) {
        // Reads the first Users row of the NoQueue database and joins the three values in order.
        // For example, "101" means AutoQueuing and AutoReject are 1 and AcceptAppointment is 0.
        Cursor c = dash.openOrCreateDatabase("NoQueue", 0, null).rawQuery("SELECT AutoQueuing, AcceptAppointment, AutoReject FROM Users", null);
        c.moveToFirst();
        String flags = c.getString(0) + c.getString(1) + c.getString(2);
        c.close();
        return flags;
    }

    @Test
    public void localFlagsAndSmsNotifications() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        RecyclerView rows = open(dash);
        assertEquals(9, rows.getAdapter().getItemCount());
        assertEquals("Auto Reject Calls", text(row(rows, 2), R.id.TxtTitle));
        assertEquals("000", flags(dash));
        // All three local switches show checked while the flags read "000", so a shown state is
        // the inverse of its stored flag. Flipping rows 0 and 2 therefore gives "101".
        for (int i = 0; i < 3; i++) assertTrue(toggle(rows, i).isChecked());
        flip(rows, 0);
        flip(rows, 2);
        assertEquals("101", flags(dash));
        assertFalse(sent("UpdateSmsNotification"));

        assertEquals("Appointment is created", text(row(rows, 3), R.id.TxtTitle));
        flip(rows, 3);
        // Switching this SMS row off sends value 0 with the clinic's UserId 101 and leaves the
        // local flags unchanged.
        waitFor(() -> sent("UpdateSmsNotification?type=AppointmentCreated&value=0&UserId=101"));
        assertEquals("101", flags(dash));

        RecyclerView again = open(dash);
        assertTrue(toggle(again, 1).isChecked());
        assertFalse(toggle(again, 2).isChecked());
        assertFalse(toggle(again, 3).isChecked());
        flip(again, 1);
        assertEquals("111", flags(dash));
        assertEquals("Account Blacklisted", text(row(again, 6), R.id.TxtTitle));
        // Switching off "Account Blacklisted" changes the switch, but no AppointmentBlacklisted
        // request is sent.
        flip(again, 6);
        assertFalse(toggle(again, 6).isChecked());
        assertFalse(sent("type=AppointmentBlacklisted"));

        // A recycled row: the switch of "Appointment is created" (off) is bound to the next row (on).
        RecyclerView.ViewHolder created = again.getChildViewHolder(row(again, 3));
        // Clicking the rebound switch must act on row 4's type, AppointmentCancelled, and send
        // nothing for the row the holder showed before.
        again.getAdapter().bindViewHolder(created, 4);
        assertTrue(((SwitchCompat) created.itemView.findViewById(R.id.SwitchUserAction)).isChecked());
        created.itemView.findViewById(R.id.SwitchUserAction).performClick();
        waitFor(() -> sent("type=AppointmentCancelled&value=0"));
        assertFalse(sent("type=AppointmentCreated&value=1"));
    }
}
