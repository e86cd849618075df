package com.quamezo.noqueue;

import static com.quamezo.noqueue.QueueTest.logged;
import static com.quamezo.noqueue.QueueTest.pick;
import static com.quamezo.noqueue.QueueTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.quamezo.noqueue.Fragment.FragmentOnGoing;
import com.quamezo.noqueue.Fragment.NextInQueue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import standin.BackendServer;

/** Jobs 7, 8 and 11: status changes from Token with auto-queuing, its Next/Ongoing lists, the follow-up date. */
public class TokenTest extends JobTest {
    static void confirm(String content) {
        assertEquals(content, dialogText());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long count(String part) {
        return BackendServer.log().stream().filter(l -> l.contains(part)).count();
    }

    static <T extends Fragment> T fragment(Token token, Class<T> type) {
        for (Fragment f : token.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void unattendSkipNoShowWithAutoQueuing() {
        Token token = pick(SALON, SALON_PASSWORD, "Priya Shah");
        click(token, R.id.Card_Attend);
        waitFor(() -> logged("Status?appid=21&status=Attending"));
        click(token, R.id.Card_UnAttend);
        waitFor(() -> count("Status?appid=21&status=Open&dbname=salon&Time=00:00") == 2 && snack(token).equals("Successfully updated"));
        assertEquals(View.VISIBLE, token.findViewById(R.id.Card_BeforeAttend).getVisibility());
        click(token, R.id.Card_Skip);
        confirm("Are you sure you want to skip");
        waitFor(() -> text(token, R.id.TxtName).equals("Karan Mehta"));
        assertTrue(logged("Status?appid=21&status=Skip&dbname=salon"));
        assertEquals("2", text(token, R.id.TxtTokenNo));
        waitFor(() -> BackendServer.published("salon").stream().anyMatch(m -> m.contains("TOKEN-NUMBER-2")));
        click(token, R.id.Card_NoShow);
        confirm("Are you sure you want to mark it as NoShow");
        assertEquals(DashBoardActivity.class.getName(), next(token).getComponent().getClassName());
        assertTrue(logged("Status?appid=22&status=NoShow&dbname=salon"));
        assertEquals("No more appointments", snack(token));
    }

    @Test
    public void autoQueuingOffGoesBackToQueue() {
        DashBoardActivity dash = login(SALON, SALON_PASSWORD);
        click(dash, R.id.DashSettings);
        Activity settings = follow(dash);
        RecyclerView list = settings.findViewById(R.id.ListOfSettings);
        View row = row(list, 0);
        assertEquals("Auto Queuing", text(row, R.id.TxtTitle));
        row.findViewById(R.id.SwitchUserAction).performClick();
        QueueActivity q = QueueTest.queue(dash, R.id.DashQueue);
        QueueTest.card(q, "Priya Shah").findViewById(R.id.BtnLogin1).performClick();
        Token token = (Token) follow(q);
        click(token, R.id.Card_Skip);
        confirm("Are you sure you want to skip");
        assertEquals(QueueActivity.class.getName(), next(token).getComponent().getClassName());
        assertTrue(logged("Status?appid=21&status=Skip&dbname=salon"));
    }

    @Test
    public void nextListAndOngoingUnattend() {
        Token token = pick(CLINIC, CLINIC_PASSWORD, "Ravi Kumar");
        ListView next = fragment(token, NextInQueue.class).getView().findViewById(R.id.ListOfQueues);
        assertEquals(Arrays.asList("Asha Rao"), rows(next, R.id.TxtToken_Name));
        click(token, R.id.Card_Attend);
        waitFor(() -> logged("Status?appid=3&status=Attending"));
        FragmentOnGoing ongoing = fragment(token, FragmentOnGoing.class);
        ListView list = ongoing.getView().findViewById(R.id.ListOfQueues);
        ongoing.onRefresh();
        waitFor(() -> rows(list, R.id.PatentName).equals(Arrays.asList("Ravi Kumar")));
        list.getAdapter().getView(0, null, list).findViewById(R.id.BtnUnAttend).performClick();
        Token again = (Token) follow(token);
        assertEquals(2, count("Status?appid=3&status=Open&dbname=clinic&Time=00:00"));
        assertTrue(token.isFinishing());
        assertEquals("Ravi Kumar", text(again, R.id.TxtName));
    }

    /** The snackbar showing the given text, waited for; returns its background colour. */
    static int snackColor(Activity activity, String message) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), message)) != null);
        assertEquals(android.support.design.R.id.snackbar_text, found[0].getId());
        return ((ColorDrawable) ((View) found[0].getParent().getParent()).getBackground()).getColor();
    }

    static void followUp(Token token, Calendar day) {
        click(token, R.id.Card_Followup);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void followUpDateFromToken() {
        Token token = pick(SALON, SALON_PASSWORD, "Priya Shah");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        followUp(token, day);
        assertEquals(token.getResources().getColor(R.color.colorTokenRed), snackColor(token, "Failed to update"));
        day.add(Calendar.DAY_OF_MONTH, 3);
        followUp(token, day);
        assertEquals(token.getResources().getColor(R.color.colorTokenGreen), snackColor(token, "Successfully updated"));
        assertTrue(logged("FollowUp?MobileNumber=9100000001&Status=Followup&AppointmentDate=" + day.get(Calendar.YEAR) + "-"
                + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH)));
    }
}
