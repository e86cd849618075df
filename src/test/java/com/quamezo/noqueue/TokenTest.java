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
import com.quamezo.noqueue.Model.UserDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.LongSupplier;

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
        ListView nextAgain = fragment(again, NextInQueue.class).getView().findViewById(R.id.ListOfQueues);
        waitFor(() -> rows(nextAgain, R.id.TxtToken_Name).equals(Arrays.asList("Asha Rao")));
        nextAgain.getAdapter().getView(0, null, nextAgain).findViewById(R.id.Clicked).performClick();
        assertEquals("Asha Rao", text(follow(again), R.id.TxtName));
    }

    /** Once the token screen is gone, its counter stops and it leaves the business channel. */
    @Test
    public void leavingTokenStopsCounterAndChannel() throws Exception {
        DashBoardActivity dash = login(SALON, SALON_PASSWORD);
        waitFor(() -> "Basic".equals(UserDetails.getInstance().getPackageName()));
        QueueActivity q = QueueTest.queue(dash, R.id.DashQueue);
        QueueTest.card(q, "Priya Shah").findViewById(R.id.BtnLogin1).performClick();
        ActivityController<Token> screen = Robolectric.buildActivity(Token.class, next(q)).setup();
        Token token = screen.get();
        click(token, R.id.Card_Attend);
        waitFor(() -> text(token, R.id.TxtTimingDisplay).equals("00:01"));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        String stopped = text(token, R.id.TxtTimingDisplay);
        String uuid = "uuid=" + token.pubnub.getUUID();
        LongSupplier polls = () -> BackendServer.log().stream().filter(l -> l.contains("/subscribe/") && l.contains(uuid)).count();
        long polled = polls.getAsLong();
        new URL("http://pubsub-1.pubnub.com/publish/k/k/0/salon/0/%22after%22").openStream().close();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, text(token, R.id.TxtTimingDisplay));
        assertEquals(polled, polls.getAsLong());
    }

    static String elapsed(int minutes) {
        return minutes < 60 ? String.format("00:%02d Min", minutes) : "01 hr 00 Min";
    }

    /** An ongoing row started in the hour before shows the minutes since, and fulfils with them as mm:ss. */
    @Test
    public void ongoingRowShowsElapsedTimeAndFulfils() throws Exception {
        Token token = pick(CLINIC, CLINIC_PASSWORD, "Ravi Kumar");
        click(token, R.id.Card_Attend);
        waitFor(() -> logged("Status?appid=3&status=Attending"));
        // Restarted at :59 of the hour before, so the minute now is smaller than the start's (in a day's first hour: now).
        LocalTime now = LocalTime.now();
        int minutes = now.getHour() == 0 ? 0 : now.getMinute() + 1;
        String status = "http://clinic.appointments.example/Mobile/Status?appid=3&dbname=clinic&status=";
        new URL(status + "Open").openStream().close();
        new URL(status + "Attending&Time=" + now.minusMinutes(minutes).format(DateTimeFormatter.ofPattern("HH:mm"))).openStream().close();
        FragmentOnGoing ongoing = fragment(token, FragmentOnGoing.class);
        ListView list = ongoing.getView().findViewById(R.id.ListOfQueues);
        ongoing.onRefresh();
        waitFor(() -> rows(list, R.id.PatentName).equals(Arrays.asList("Ravi Kumar")));
        View row = list.getAdapter().getView(0, null, list);
        String timing = text(row, R.id.Timing);
        assertTrue(timing, timing.equals(elapsed(minutes)) || timing.equals(elapsed(minutes + 1)));
        row.findViewById(R.id.BtnFulFilled).performClick();
        waitFor(() -> logged("status=FulFilled&dbname=clinic&Time="));
        assertTrue(logged(String.format("Time=%02d%%3A00", minutes)) || logged(String.format("Time=%02d%%3A00", minutes + 1)));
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
