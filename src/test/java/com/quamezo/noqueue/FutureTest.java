/*
 * Exercises the future-appointment grid reached from the dashboard. Cells are found by the type
 * tag on their label, tapped, and booked through the number dialog. Helpers build each cell
 * straight from the adapter with getView, not from laid-out children, so any position can be
 * inspected. One test books an Available slot and reopens the grid to see it turn Booked; the
 * other covers the Break toast and the two number checks that keep the dialog open.
 */
package com.quamezo.noqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The future slots grid; an Available slot booked through the number dialog. */
public class FutureTest extends JobTest {
    static GridView grid(FutureAppointmentActivity future) {
        GridView grid = future.findViewById(R.id.gridView1);
        // The grid fills only after its slots arrive, so an empty adapter is not yet ready.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    static int first(GridView grid, String type) {
        // The only exit is the return, so callers rely on a cell with this tag existing.
        for (int i = 0; ; i++) if (cell(grid, i).findViewById(R.id.grid_item_label).getTag().equals(type)) return i;
    }

    static View cell(GridView grid, int position) {
        // A new view on each call, built with no view to reuse, so it reflects the adapter's
        // current data.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Taps a cell as a touch does: the grid's item click (Available labels take the tap themselves). */
    static void tap(GridView grid, int position) {
        View cell = cell(grid, position);
        // Available labels carry their own click handling, so the tap goes to the label; other
        // cells go through the grid's item click. Idling afterwards lets the resulting dialog or
        // toast appear.
        if (cell.findViewById(R.id.grid_item_label).getTag().equals("Available")) cell.findViewById(R.id.grid_item_label).performClick();
        else grid.performItemClick(cell, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void book(String number) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.Edt_UserContactNo)).setText(number);
        // Works on the latest dialog, so it must follow the tap that opened the booking dialog.
        d.findViewById(R.id.BtnCreateAppt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookAnAvailableSlot() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        click(dash, R.id.DashFuture);
        FutureAppointmentActivity future = (FutureAppointmentActivity) follow(dash);
        GridView grid = grid(future);
        int slot = first(grid, "Available");
        tap(grid, slot);
        book("9000000055");
        waitFor(() -> "Appointment Booked".equals(ShadowToast.getTextOfLatestToast()));
        // The booking request must carry both the slot id and the typed number.
        assertTrue(sent("BookFutureAppointment?id=") && sent("&mobilenumber=9000000055"));
        // After booking, the future screen starts the dashboard, and the grid is reopened from
        // there to read fresh data.
        DashBoardActivity back = (DashBoardActivity) follow(future);
        click(back, R.id.DashFuture);
        GridView again = grid((FutureAppointmentActivity) follow(back));
        // The same position is compared, so the slot order must stay the same across loads.
        assertEquals("Booked", cell(again, slot).findViewById(R.id.grid_item_label).getTag());
        tap(again, slot);
        assertEquals("Booked", ShadowToast.getTextOfLatestToast());
    }

    /** A Break cell says so; an empty or short number is refused and nothing is booked. */
    @Test
    public void breakCellAndShortNumber() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        click(dash, R.id.DashFuture);
        GridView grid = grid((FutureAppointmentActivity) follow(dash));
        tap(grid, first(grid, "Break"));
        assertEquals("Break", ShadowToast.getTextOfLatestToast());

        tap(grid, first(grid, "Available"));
        // Both refusals reuse the one dialog, which must stay showing; "98765" is refused as too
        // short.
        book("");
        assertEquals("Please Enter Mobile Number ", ShadowToast.getTextOfLatestToast());
        book("98765");
        assertEquals("Please Enter Valid Number eg: +91...... ", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sent("BookFutureAppointment"));
    }
}
