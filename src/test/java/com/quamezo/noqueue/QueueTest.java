/*
 * Tests the queue screen opened from the dashboard: tab titles with counts, the Pending and
 * Skipped lists, the stored list when offline, the empty state, and picking a card. The static
 * helpers are reused by other test classes. pick logs in, waits for the package, opens the queue
 * and clicks a named card, and logged searches the backend request log. A pick sends an Open
 * status and publishes an Attending message, and while one appointment is attending a second pick
 * is refused.
 */
package com.quamezo.noqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quamezo.noqueue.Fragment.FragmentQueue;
import com.quamezo.noqueue.Model.UserDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BackendServer;

/** Jobs 5, 6 and 7 (ongoing rows): the queue tabs, picking a card, the one-at-a-time rule. */
public class QueueTest extends JobTest {
    static QueueActivity queue(Activity from, int id) {
        click(from, id);
        return (QueueActivity) follow(from);
    }

    /**
     * Matches on the fragment's "Type" argument, such as "Pending", "Skipped" or "OnGoing". If no
     * fragment has that type, the test fails with an AssertionError.
     */
    static FragmentQueue tab(QueueActivity q, String type) {
        for (Fragment f : q.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentQueue && type.equals(f.getArguments().getString("Type"))) return (FragmentQueue) f;
        throw new AssertionError("no tab " + type);
    }

    static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.ListOfQueues);
    }

    /** The rows a list shows, each as the text of the given view in it. */
    static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // A null adapter yields an empty list rather than an exception, so waitFor can poll before
        // the list is filled. Each row view is built fresh with getView(i, null, list).
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(text(a.getView(i, null, list), id));
        return out;
    }

    static View card(QueueActivity q, String name) {
        ListView list = list(tab(q, "Pending"));
        // After the name appears, that row's view is built again from its index. If a name occurs
        // twice, indexOf takes the first.
        waitFor(() -> rows(list, R.id.patentname).contains(name));
        return list.getAdapter().getView(rows(list, R.id.patentname).indexOf(name), null, list);
    }

    static List<String> titles(QueueActivity q) {
        TabLayout tabs = q.findViewById(R.id.QueueTabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(String.valueOf(tabs.getTabAt(i).getText()));
        return out;
    }

    /** Logs in, opens the queue and picks the named Pending card; returns the Token screen it opens. */
    static Token pick(String mobile, String password, String name) {
        DashBoardActivity dash = login(mobile, password);
        // Any mobile other than CLINIC is treated as the salon, whose package name is "Basic".
        String pkg = mobile.equals(CLINIC) ? "Premium Clinic Package" : "Basic";
        waitFor(() -> pkg.equals(UserDetails.getInstance().getPackageName()));   // the dashboard's reply is in: Token reads it
        QueueActivity q = queue(dash, R.id.DashQueue);
        card(q, name).findViewById(R.id.BtnLogin1).performClick();
        return (Token) follow(q);
    }

    static boolean logged(String part) {
        // Matches a substring anywhere in a logged request, so a short part like "appid=22"
        // matches any request carrying that parameter.
        return BackendServer.log().stream().anyMatch(l -> l.contains(part));
    }

    @Test
    public void tabsShowCountsAndLists() {
        QueueActivity q = queue(login(SALON, SALON_PASSWORD), R.id.DashQueue);
        // The salon starts with 2 pending, 1 skipped and 0 ongoing, and the counts appear in the
        // tab titles.
        waitFor(() -> titles(q).equals(Arrays.asList("Pending (2)", "Skipped (1)", "Ongoing (0)")));
        assertEquals(Arrays.asList("Priya Shah", "Karan Mehta"), rows(list(tab(q, "Pending")), R.id.patentname));
        waitFor(() -> rows(list(tab(q, "Skipped")), R.id.patentname).equals(Arrays.asList("Neha Gupta")));
    }

    @Test
    public void offlinePendingListIsTheStoredOne() {
        login(SALON, SALON_PASSWORD);
        // This first QueueActivity runs online so the Pending list is fetched and stored. It is
        // destroyed before the network goes down.
        ActivityController<QueueActivity> online = Robolectric.buildActivity(QueueActivity.class).setup();
        waitFor(() -> rows(list(tab(online.get(), "Pending")), R.id.patentname).size() == 2);
        online.pause().stop().destroy();
        ConnectivityManager cm = (ConnectivityManager) online.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are marked DISCONNECTED, so the app sees no connection of either
        // type.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        // The Queulist request count is the same before and after the offline start. That proves
        // the two names shown offline come from storage, not from a new request.
        long fetched = BackendServer.log().stream().filter(l -> l.contains("Queulist")).count();
        QueueActivity offline = start(QueueActivity.class);
        assertEquals(Arrays.asList("Priya Shah", "Karan Mehta"), rows(list(tab(offline, "Pending")), R.id.patentname));
        assertEquals(fetched, BackendServer.log().stream().filter(l -> l.contains("Queulist")).count());
    }

    @Test
    public void emptyQueueShowsEmptyState() {
        DashBoardActivity dash = login(SALON, SALON_PASSWORD);
        // The quick-action cancel, with its checkbox ticked, cancels both pending appointments.
        // The queue then opens with "Pending (0)" and the empty view visible.
        Dialog cancel = DashboardTest.quickAction(dash, R.id.Relative_Cancel);
        cancel.findViewById(R.id.CheckBox).performClick();
        cancel.findViewById(R.id.BtnCancelAppt).performClick();
        waitFor(() -> "Cancelled 2 appointments".equals(ShadowToast.getTextOfLatestToast()));
        QueueActivity q = queue(dash, R.id.DashQueue);
        waitFor(() -> titles(q).get(0).equals("Pending (0)"));
        Fragment pending = tab(q, "Pending");
        assertEquals(0, rows(list(pending), R.id.patentname).size());
        assertEquals(View.VISIBLE, pending.getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void pickAnnouncesOpensTokenAndAttendRunsTimer() {
        Token token = pick(SALON, SALON_PASSWORD, "Priya Shah");
        assertTrue(logged("Status?appid=21&status=Open&dbname=salon"));
        // The pick has already sent Open for appid 21. The published salon message for token 1
        // carries Status=Attending.
        waitFor(() -> BackendServer.published("salon").stream().anyMatch(m -> m.contains("TOKEN-NUMBER-1") && m.contains("Status=Attending")));
        assertEquals("1", text(token, R.id.TxtTokenNo));
        assertEquals("Priya Shah", text(token, R.id.TxtName));
        click(token, R.id.Card_Attend);
        waitFor(() -> logged("Status?appid=21&status=Attending&dbname=salon"));
        // After Attend, the timing display must reach "00:01", which shows the timer is running.
        waitFor(() -> text(token, R.id.TxtTimingDisplay).equals("00:01"));
    }

    @Test
    public void whileAttendingNoSecondPickAndOngoingRowFulfils() {
        Token token = pick(SALON, SALON_PASSWORD, "Priya Shah");
        click(token, R.id.Card_Attend);
        waitFor(() -> logged("status=Attending"));
        // Home on the Token screen returns to the queue. "Ongoing (1)" confirms that Priya Shah is
        // now attending.
        QueueActivity q = queue(token, R.id.Home);
        waitFor(() -> titles(q).get(2).equals("Ongoing (1)"));
        card(q, "Karan Mehta").findViewById(R.id.BtnLogin1).performClick();
        // While one appointment runs, picking Karan Mehta only shows this snackbar, and no request
        // for his appid 22 is logged.
        waitFor(() -> snack(q).equals("Only one appointment can run at a time"));
        assertFalse(logged("appid=22"));
        ((ViewPager) q.findViewById(R.id.QueuePager)).setCurrentItem(2);
        ListView ongoing = list(tab(q, "OnGoing"));
        waitFor(() -> rows(ongoing, R.id.PatentName).equals(Arrays.asList("Priya Shah")));
        // Fulfilling from the ongoing row sends FulFilled for appid 21 and starts QueueActivity
        // again.
        ongoing.getAdapter().getView(0, null, ongoing).findViewById(R.id.BtnFulFilled).performClick();
        Intent back = next(q);
        assertEquals(QueueActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(logged("Status?appid=21&status=FulFilled&dbname=salon"));
    }
}
