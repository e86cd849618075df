/*
 * Covers the three status lists, the chemist list and the package upgrade page, each opened from
 * the clinic dashboard by open, which clicks an entry and follows the screen it starts. rows
 * flattens every row of the elv_main ListView into one string: the chosen TextViews' texts joined
 * by "|". This lets a whole list compare against one expected List. Rows come from
 * adapter.getView, so rows off screen are included too.
 */
package com.quamezo.noqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quamezo.noqueue.Fragment.AddChemist;
import com.quamezo.noqueue.Model.UserDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 21-23: the fulfilled/rejected/cancelled lists, the chemist list, the package upgrade page. */
public class ListsTest extends JobTest {
    /** Each row's texts (for the given ids), joined with "|". */
    static List<String> rows(Activity screen, int... ids) {
        ListView list = screen.findViewById(R.id.elv_main);
        // The list's adapter is set once its data has arrived, so its presence marks a loaded
        // list.
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            StringBuilder s = new StringBuilder();
            // The separator is added only once something has been written. So an empty first text
            // drops it: texts "" and "2" give "2", not "|2".
            for (int id : ids) s.append(s.length() > 0 ? "|" : "").append(text(row, id));
            rows.add(s.toString());
        }
        return rows;
    }

    /**
     * Clicks an entry and opens the screen it starts, in the way the system would.
     */
    static Activity open(DashBoardActivity dash, int entry) {
        click(dash, entry);
        return follow(dash);
    }

    /** The cancel list shows both id 1 and id 10. */
    @Test
    public void fulfilledRejectedAndCancelledLists() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        // Waiting for the cancelled count means the dashboard has finished loading before any list
        // opens.
        waitFor(() -> text(dash, R.id.DashCancelledCount).equals("Cancelled: 2"));
        Activity fulfilled = open(dash, R.id.DashFulfilled);
        // One fulfilled entry: name, token 2 and a reason field holding the fulfilment time.
        assertEquals(Arrays.asList("Mary Major|2|Fulfilled time:09:28"), rows(fulfilled, R.id.patentname, R.id.TokenNo, R.id.reason));
        assertEquals("1", text(fulfilled, R.id.totalappnt));
        Activity rejected = open(dash, R.id.DashRejected);
        // The rejected row shows "R" as its token and the mobile number in the Time view.
        assertEquals(Arrays.asList("Unknown|R|Mobile Number :9000000007|Reason :Queue full"),
                rows(rejected, R.id.patentname, R.id.TokenNo, R.id.Time, R.id.reason));
        assertEquals("1", text(rejected, R.id.totalappnt));
        Activity cancelled = open(dash, R.id.DashCancelled);
        // Order matters: the No Show row with token 5 comes before token 1.
        assertEquals(Arrays.asList("John Doe|5|No Show", "John Doe|1|Cancelled by client"),
                rows(cancelled, R.id.patentname, R.id.TokenNo, R.id.reason));
        assertEquals("2", text(cancelled, R.id.totalappnt));
        // The home icon starts the dashboard rather than only closing the list.
        click(cancelled, R.id.iv_home);
        assertTrue(follow(cancelled) instanceof DashBoardActivity);
    }

    /** A list that can't be fetched (no such business host) says so instead of closing the app. */
    @Test
    public void unreachableListsSaySo() {
        DashBoardActivity dash = login(CLINIC, CLINIC_PASSWORD);
        // Set after login, so only the list requests that follow go to the unreachable host.
        UserDetails.getInstance().SetDomainName("gone");
        open(dash, R.id.DashFulfilled);
        // shownToastCount counts every toast from the test's start, so the second list waits for a
        // count of 2.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Invalid response", ShadowToast.getTextOfLatestToast());
        open(dash, R.id.DashRejected);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Invalid response", ShadowToast.getTextOfLatestToast());
    }

    /** The chemist list, and its add icon opens AddChemist. */
    @Test
    public void chemistsAndAddChemist() {
        Activity chemists = open(login(CLINIC, CLINIC_PASSWORD), R.id.DashChemists);
        ListView list = chemists.findViewById(R.id.ListOfChemist);
        // No waitFor here, so the chemist list must already be filled by the time setup() returns.
        assertEquals(3, list.getAdapter().getCount());
        // The address of the second row, position 1.
        assertEquals("Sec = 2,Mumbai", text(list.getAdapter().getView(1, null, list), R.id.Address));
        click(chemists, R.id.AddChemist);
        Activity add = follow(chemists);
        assertTrue(add instanceof AddChemist);
        // find searches the whole view tree for a TextView with exactly this text.
        assertTrue(find(add.getWindow().getDecorView(), "Add Chemist") != null);
    }

    /** The upgrade page loads the package site; its back image returns to the dashboard. */
    @Test
    public void packageUpgradePage() {
        Activity upgrade = open(login(CLINIC, CLINIC_PASSWORD), R.id.DashUpgrade);
        // The shadow reports the last URL handed to the WebView, whether or not any page was
        // served.
        assertEquals("https://www.queue-app.example", shadowOf((WebView) upgrade.findViewById(R.id.webView)).getLastLoadedUrl());
        click(upgrade, R.id.ImgBack);
        assertTrue(follow(upgrade) instanceof DashBoardActivity);
    }
}
