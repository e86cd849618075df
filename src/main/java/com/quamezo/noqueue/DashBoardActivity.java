/*
 * Runs the home screen. onCreate sets the server base URL, shows the counts already held by
 * DashBoardDetails and requests fresh ones, which ProcessFinish stores and redraws. Twelve tiles
 * share one click handler that starts other screens, opens the appointment lists or shows the
 * MyFabFragment panel. The cancel, late and accept dialogs and ExcecuteFromFragment are public
 * entry points: each either posts to the server through UrlAsync or writes the Users table of the
 * local NoQueue database. A connectivity receiver is registered only while the screen is in the
 * foreground.
 */
package com.quamezo.noqueue;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.quamezo.noqueue.BackGround.MissedCall;
import com.quamezo.noqueue.BackGround.SmoothCheckBox;
import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Fragment.Fragment_Profile;
import com.quamezo.noqueue.Fragment.Fragment_UserMangment;
import com.quamezo.noqueue.Fragment.MyFabFragment;
import com.quamezo.noqueue.Model.DashBoardDetails;
import com.quamezo.noqueue.Model.Global;
import com.quamezo.noqueue.Model.UserDetails;

import org.json.JSONObject;

/**
 * The hub: sets the server base, loads the day's counts, opens every screen and hosts the
 * quick-action panel (MyFabFragment) with its cancel, late and accept dialogs.
 */
public class DashBoardActivity extends AppCompatActivity implements AAH_FabulousFragment.Callbacks, UrlAsync.AsyncResponse, View.OnClickListener {
    /**
     * Shared singletons: global holds the base URL, and ProcessFinish fills details and
     * Userdetails, which ShowCounts then reads.
     */
    Global global = Global.getInstance();
    UserDetails Userdetails = UserDetails.getInstance();
    DashBoardDetails details = DashBoardDetails.getInstance();
    SQLiteDatabase mydatabase;
    NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every getUrl() request in the app is relative until this runs.
        global.setUrl(this, Userdetails.getDomainName());
        setContentView(R.layout.activity_dash_board);
        // The queue screen opens the same database name; AcceptDialog and ExcecuteFromFragment use
        // this handle.
        mydatabase = openOrCreateDatabase("NoQueue", MODE_PRIVATE, null);
        int[] entries = {R.id.DashQueue, R.id.DashFuture, R.id.DashSchedule, R.id.DashSettings, R.id.DashProfile, R.id.DashCallLogs,
                R.id.DashFulfilled, R.id.DashRejected, R.id.DashCancelled, R.id.DashChemists, R.id.DashUpgrade, R.id.DashFab};
        // Every id in entries needs a case in onClick. An id missing from the layout makes
        // findViewById return null, and onCreate then fails.
        for (int id : entries)
            findViewById(id).setOnClickListener(this);
        ViewPager DashPager = (ViewPager) findViewById(R.id.DashPager);
        DashPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 is the profile. Any other position, which with a count of 2 can only be
                // 1, is user management.
                return position == 0 ? new Fragment_Profile() : new Fragment_UserMangment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Runs before the request returns, so the first frame shows whatever DashBoardDetails
        // already held; ProcessFinish redraws later.
        ShowCounts();
        // A failure to start the service is ignored, so the dashboard still opens.
        try {
            startService(new Intent(this, MissedCall.class));
        } catch (Exception e) {
        }
        // ProcessFinish parses replies only for the "DashBoard" identity; it just toasts replies
        // for any other identity.
        new UrlAsync(this, global.getUrl() + "DashBoardDetails", this, "DashBoard").execute("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the two calls stay paired. Unregistering
        // a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkChangeReceiver);
    }

    /**
     * Fills the five labels from format strings. The working label takes five values in the order
     * its string resource expects.
     */
    public void ShowCounts() {
        ((TextView) findViewById(R.id.DashPendingCount)).setText(getString(R.string.dash_pending, details.getPendingCount()));
        ((TextView) findViewById(R.id.DashFulfilledCount)).setText(getString(R.string.dash_fulfilled, details.getFullfilledAppointmentCount()));
        ((TextView) findViewById(R.id.DashRejectedCount)).setText(getString(R.string.dash_rejected, details.getRejectedCount()));
        ((TextView) findViewById(R.id.DashCancelledCount)).setText(getString(R.string.dash_cancelled, details.getCancelledAppointmentCount()));
        ((TextView) findViewById(R.id.DashWorking)).setText(getString(R.string.dash_working, details.getIsWorking(), details.getIsWorkingTommorow(),
                details.getTommorowShiftStart(), details.getTommorowShiftEnd(), details.getWorkingdays()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.DashQueue: startActivity(new Intent(this, QueueActivity.class)); break;
            case R.id.DashFuture: startActivity(new Intent(this, FutureAppointmentActivity.class)); break;
            case R.id.DashSchedule: startActivity(new Intent(this, Manage_Schedule.class)); break;
            case R.id.DashSettings: startActivity(new Intent(this, Settings.class)); break;
            case R.id.DashProfile: startActivity(new Intent(this, ProfileActivity.class)); break;
            case R.id.DashCallLogs: startActivity(new Intent(this, CallLogs.class)); break;
            case R.id.DashFulfilled: OpenList("Fulfilled", details.getFullfilledAppointmentCount()); break;
            case R.id.DashRejected: OpenList("Rejected", details.getRejectedCount()); break;
            case R.id.DashCancelled: OpenList("Cancelled", details.getCancelledAppointmentCount()); break;
            case R.id.DashChemists: startActivity(new Intent(this, ChemistActivity.class)); break;
            case R.id.DashUpgrade: startActivity(new Intent(this, PackageUpgrade.class)); break;
            case R.id.DashFab: MyFabFragment.newInstance().show(getSupportFragmentManager(), "MyFabFragment"); break;
        }
    }

    /**
     * FulfilledList receives the list kind ("Fulfilled", "Rejected" or "Cancelled") as "type" and
     * the matching count text as "count".
     */
    private void OpenList(String type, String count) {
        Intent i = new Intent(this, FulfilledList.class);
        i.putExtra("type", type);
        i.putExtra("count", count);
        startActivity(i);
    }

    @Override
    public void onResult(Object result) {
        // The panel's actions open the dialogs below themselves; closing it needs nothing more.
    }

    private Dialog NewDialog(int layout, int animationStyle) {
        Dialog dialog = new Dialog(this);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // animationStyle is a style resource id that supplies the window's enter and exit
        // animations.
        dialog.getWindow().getAttributes().windowAnimations = animationStyle;
        return dialog;
    }

    public void CancelDialog(int animationStyle) {
        final Dialog dialog = NewDialog(R.layout.alert_cancel_appointment, animationStyle);
        final TextView DefaultText = (TextView) dialog.findViewById(R.id.DefaultText);
        final EditText Edt_CancelMsg = (EditText) dialog.findViewById(R.id.Edt_CancelMsg);
        ((SmoothCheckBox) dialog.findViewById(R.id.CheckBox)).setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                // Checking copies the layout's default message into the box. Unchecking clears it,
                // including anything typed since.
                Edt_CancelMsg.setText(isChecked ? DefaultText.getText().toString() : "");
            }
        });
        dialog.findViewById(R.id.BtnCancelAppt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text is refused. Spaces become underscores, so "Clinic
                // closed today" is sent as Clinic_closed_today; the identity "walkin" makes
                // ProcessFinish toast the server's reply.
                if (Edt_CancelMsg.getText().toString().trim().length() > 0) {
                    ExcecuteFromFragment(global.getUrl() + "AppointmentCancel?Status=Cancel&Message=" + Edt_CancelMsg.getText().toString().replace(" ", "_"), "walkin");
                    dialog.dismiss();
                } else
                    Toast.makeText(DashBoardActivity.this, "Please Enter Message", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    public void LateDialog(int animationStyle) {
        final Dialog dialog = NewDialog(R.layout.alert_late_dialog, animationStyle);
        final EditText Edt_LateMsg = (EditText) dialog.findViewById(R.id.Edt_LateMsg);
        int[] presets = {R.id.btn15mins, R.id.btn30mins, R.id.btn45mins, R.id.btn1hour, R.id.btn2hours};
        String[] texts = {"15 minutes", "30 minutes", "45 minutes", "1 hours", "2 hours"};
        for (int i = 0; i < presets.length; i++) {
            // Each pass makes a new final copy, so each button keeps its own text. The two spaces
            // after "by" are sent as two underscores, as in Doctor_will_be_late_by__15_minutes.
            final String text = "Doctor will be late by  " + texts[i];
            dialog.findViewById(presets[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Edt_LateMsg.setText(text);
                }
            });
        }
        dialog.findViewById(R.id.BtnLateAppt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After "+91" is removed and the text is trimmed, it must be longer than 8
                // characters. Every preset passes, while "Late 5m" (7 characters) is refused.
                if (Edt_LateMsg.getText().toString().replace("+91", "").trim().length() > 8) {
                    ExcecuteFromFragment(global.getUrl() + "AppointmentCancel?Status=Late&Message=" + Edt_LateMsg.getText().toString().replace(" ", "_"), "walkin");
                    dialog.dismiss();
                } else
                    Toast.makeText(DashBoardActivity.this, "Please Enter Valid Message ", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    public void AcceptDialog(int animationStyle) {
        final Dialog dialog = NewDialog(R.layout.alert_misscal, animationStyle);
        SwitchCompat switch_accept = (SwitchCompat) dialog.findViewById(R.id.switch_accept);
        try {
            // Reads only the first Users row. With no rows, moveToFirst returns false and the
            // switch starts off.
            Cursor resultSet = mydatabase.rawQuery("SELECT AcceptAppointment FROM Users", null);
            // "0" means accepting, so the switch shows on.
            switch_accept.setChecked(resultSet.moveToFirst() && "0".equals(resultSet.getString(0)));
            resultSet.close();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Attached after setChecked, so setting the initial state neither writes to the database
        // nor dismisses the dialog.
        switch_accept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {
                    // The inverse of the read: on stores "0" and off stores "1", in the row for
                    // the current user's domain.
                    mydatabase.execSQL("UPDATE Users SET AcceptAppointment = ? WHERE DomainName = ?", new Object[]{isChecked ? "0" : "1", Userdetails.getDomainName()});
                    Toast.makeText(DashBoardActivity.this, R.string.SuccessfullyUpdated, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(DashBoardActivity.this, "Failed To Update", Toast.LENGTH_SHORT).show();
                }
                // Dismisses after either outcome, so each opening of the dialog records one
                // change.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * "Accept": s is SQL for the NoQueue database whose 'domain' stands for the user's domain,
     * bound as a parameter. Any other identity: s is a URL whose reply is shown.
     */
    public void ExcecuteFromFragment(String s, String identity) {
        try {
            if (identity.equals("Accept")) {
                // Each literal 'domain', quotes included, becomes a placeholder bound to the
                // user's domain. For example, "UPDATE Users SET AcceptAppointment = 1 WHERE
                // DomainName = 'domain'" runs with the domain as its one argument.
                mydatabase.execSQL(s.replace("'domain'", "?"), new Object[]{Userdetails.getDomainName()});
                Toast.makeText(this, R.string.SuccessfullyUpdated, Toast.LENGTH_SHORT).show();
            } else
                new UrlAsync(this, s, this, identity).execute("");
        } catch (Exception e) {
            // Database errors land here. Network failures instead reach ProcessFinish as
            // UrlAsync's failure text.
            Toast.makeText(this, "Failed To Update", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void ProcessFinish(String output, JSONObject jsonObject, String Identity) {
        // A non-JSON reply leaves jsonObject null, so even the dashboard request falls through to
        // the toast of the raw text.
        if (Identity.equals("DashBoard") && jsonObject != null) {
            try {
                // Keys are read in order, and a missing key throws, so counts read before it stay
                // stored and ShowCounts is skipped. For example, a reply without RejectedCount
                // updates only the pending, fulfilled and cancelled counts.
                details.SetPendingCount(jsonObject.getString("PendingCount"));
                details.SetFullfilledAppointmentCount(jsonObject.getString("FullfilledAppointmentCount"));
                details.SetCancelledAppointmentCount(jsonObject.getString("CancelledAppointmentCount"));
                details.SetRejectedCount(jsonObject.getString("RejectedCount"));
                details.SetIsWorking(jsonObject.getString("IsWorking"));
                details.SetIsWorkingTommorow(jsonObject.getString("IsWorkingTommorow"));
                details.SetWorkingdays(jsonObject.getString("Workingdays"));
                details.SetTommorowShiftStart(jsonObject.getString("TommorowShiftStart"));
                details.SetTommorowShiftEnd(jsonObject.getString("TommorowShiftEnd"));
                Userdetails.SetPackageName(jsonObject.getString("PackageName"));
                ShowCounts();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(this, output, Toast.LENGTH_LONG).show();
    }
}
