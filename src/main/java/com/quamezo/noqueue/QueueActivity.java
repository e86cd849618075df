/*
 * Shows the appointment queue as three tabs, each a FragmentQueue that receives its tab name as
 * the "Type" argument. It also offers public helpers. SetUpTab relabels tabs with counts,
 * CheckIfAttending reads the Appointments table of the local NoQueue database, and PubnubPublish
 * broadcasts a token change on the business's channel. onCreate opens the database and finds the
 * tabs, so these helpers need onCreate to have run first.
 */
package com.quamezo.noqueue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.quamezo.noqueue.BackGround.CheckConnection;
import com.quamezo.noqueue.Fragment.FragmentQueue;
import com.quamezo.noqueue.Model.DashBoardDetails;
import com.quamezo.noqueue.Model.UserDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The queue tabs: Pending, Skipped and OnGoing FragmentQueue pages. A status change reopens this
 * screen, which reloads the tabs.
 */
public class QueueActivity extends AppCompatActivity {
    /**
     * Order matters: index i is both the i-th page's Type argument and its title, and SetUpTab
     * relabels tabs by the same index.
     */
    final String[] Types = {"Pending", "Skipped", "OnGoing"};
    final String PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
    final String SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    Pubnub pubnub = new Pubnub(PUBLISH_KEY, SUBSCRIBE_KEY, false);
    UserDetails Userdetails = UserDetails.getInstance();
    TabLayout tabLayout;
    SQLiteDatabase mydatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);
        mydatabase = openOrCreateDatabase("NoQueue", MODE_PRIVATE, null);
        ViewPager viewPager = (ViewPager) findViewById(R.id.QueuePager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                FragmentQueue fragment = new FragmentQueue();
                Bundle bundle = new Bundle();
                bundle.putString("Type", Types[position]);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return Types.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return Types[position];
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.QueueTabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    public boolean checkInternetConenction(Context Cont) {
        return CheckConnection.checkInternetConenction(Cont);
    }

    public void SetUpTab(ArrayList<String> name, ArrayList<String> Count) {
        // Stops at the shorter of the names list and the tab count. For example, names [Pending,
        // Skipped] with counts [4, 0] give "Pending (4)" and "Skipped (0)" and leave OnGoing
        // unchanged. Count needs at least as many entries as are used.
        for (int i = 0; i < name.size() && i < tabLayout.getTabCount(); i++)
            tabLayout.getTabAt(i).setText(name.get(i) + " (" + Count.get(i) + ")");
    }

    /**
     * True when no row of the Appointments table FragmentQueue keeps is being attended.
     */
    public boolean CheckIfAttending() {
        try {
            // COLLATE NOCASE makes "attending" or "ATTENDING" match too, and a single matching row
            // makes the result false.
            Cursor c = mydatabase.rawQuery("SELECT DailyID FROM Appointments WHERE Status = ? COLLATE NOCASE", new String[]{"Attending"});
            boolean free = !c.moveToFirst();
            c.close();
            return free;
        } catch (Exception e) {
            // No Appointments table yet: nothing is being attended.
            return true;
        }
    }

    /**
     * Announces the token on the business's channel with the payload Token.PubnubPublish sends.
     */
    public void PubnubPublish(String Status, String TokenNo, String Name) {
        Map<String, String> map = new HashMap<>();
        map.put("Status", Status);
        map.put("TokenNo", TokenNo);
        map.put("Name", Name.replace(" ", "_"));
        map.put("DrName", DashBoardDetails.getInstance().getRegisterName());
        map.put("BusinessName", Userdetails.getBusinessName());
        // The payload is the map's toString form, such as {Status=..., TokenNo=...}, not JSON, and
        // HashMap gives no fixed key order. The channel is the user's domain name, and the
        // callback overrides nothing.
        pubnub.publish(Userdetails.getDomainName(), String.valueOf(map.toString()), new Callback() {
        });
    }
}
