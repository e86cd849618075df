/*
 * Runs the screen that shows the token now being served and moves it through its statuses.
 * onCreate takes the business domain from the UserDetails singleton, which serves as the PubNub
 * channel and the dbname parameter, and takes the pending-list JSON and current token id from the
 * intent. GetDataTo fills the token card and the tab pager from that JSON. The status buttons send
 * requests through ToCallUrl, either directly or after AlertDialoger confirms. Replies come back
 * in ProcessFinish, which uses the Identity tag to choose between reloading with GetDataTo and
 * returning to QueueActivity. Attend starts a one-second elapsed timer that shares Counter and
 * timer with ResetAll, and the horn button publishes an announcement over PubNub.
 */
package com.quamezo.noqueue;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Fragment.FragmentOnGoing;
import com.quamezo.noqueue.Fragment.NextInQueue;
import com.quamezo.noqueue.Model.DashBoardDetails;
import com.quamezo.noqueue.Model.Global;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quamezo.noqueue.Model.UserDetails;
import com.quamezo.noqueue.Timeline.TimelineActivity;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button on the screen and receives every UrlAsync reply
 * through ProcessFinish.
 */
public class Token extends AppCompatActivity implements View.OnClickListener, UrlAsync.AsyncResponse, AdapterView.OnItemClickListener {
    /**
     * Replaced by the domain name in onCreate when a UserDetails instance exists. The subscribe,
     * publish and unsubscribe calls all use this value.
     */
    String Channel = "MyToken";
    Pubnub pubnub;
    final String PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
    final String SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    TextView TxtTimingDisplay;
    TextView TxtTokenNo, TxtName, TxtPhoneNO, TxtApptime, Home;
    CardView Card_Skip, Card_Attend, Card_NoShow, Card_FulFilled, Card_UnAttend, TokenCardView, Card_Followup;
    RelativeLayout activity_queue;
    LinearLayout Card_BeforeAttend, Card_AfterAttend;
    /**
     * Elapsed seconds of the current attendance. Timer ticks increment it on the UI thread, and
     * ResetAll sets it back to zero.
     */
    int Counter = 0;
    /**
     * Appid of the token shown on the card, sent as the appid parameter in every status request;
     * it stays empty until GetDataTo matches or picks a token.
     */
    String CurrentToken = "";
    LinearLayout Card_Skip_progress, Card_Attend_progress, Card_NoShow_progress, Card_FulFilled_progress, Card_UnAttend_progress;
    UserDetails Userdetails = UserDetails.getInstance();
    /**
     * Blocks repeat announcements. The horn sets it to false, and ResetReAnnounce sets it back to
     * true six seconds later.
     */
    Boolean CanAnnounce = true;
    Global global = Global.getInstance();
    Animation pop_in, pop_out;
    FloatingActionButton FabHorn;
    /**
     * Holds the pending tokens other than the one on the card. GetDataTo rebuilds it on every
     * load.
     */
    ArrayList<TokenDto> TokendtoArrayList;
    SQLiteDatabase mydatabase;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Filled by onCreateDialog with today's date as the starting value for the follow-up date
     * picker.
     */
    private Calendar calendar;
    private int year, month, day;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView; Android throws if content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_token);
        // AutoQueuing reads the Users table of this private database to decide what happens after
        // a successful status update.
        mydatabase = openOrCreateDatabase("NoQueue", MODE_PRIVATE, null);
        UserDetails detais = UserDetails.getInstance();
        if (detais != null) {
            domain = detais.getDomainName();
            businnesname = detais.getBusinessName();
            // Set before PubnubListner runs, so the subscription uses the business domain rather
            // than the default channel name.
            Channel = domain;
        }
        Result = getIntent().getStringExtra("Result");
        Current = getIntent().getStringExtra("Current");
        // Views have to be bound first because ClickListner, ToChangeFont and GetDataTo all write
        // to them. GetDataTo runs before PubnubListner, so pubnub is still null during this first
        // load.
        intit();
        ClickListner();
        ToChangeFont();
        GetDataTo(Result);
        PubnubListner();
        pop_in = AnimationUtils.loadAnimation(getApplication(), R.anim.pop_in);
        pop_out = AnimationUtils.loadAnimation(getApplication(), R.anim.pop_out);
    }

    @SuppressLint("ResourceAsColor")
    private void intit() {
        Card_Skip_progress = (LinearLayout) findViewById(R.id.Card_Skip_progress);
        Card_Attend_progress = (LinearLayout) findViewById(R.id.Card_Attend_progress);
        Card_NoShow_progress = (LinearLayout) findViewById(R.id.Card_NoShow_progress);
        Card_FulFilled_progress = (LinearLayout) findViewById(R.id.Card_FulFilled_progress);
        Card_UnAttend_progress = (LinearLayout) findViewById(R.id.Card_UnAttend_progress);
        FabHorn = (FloatingActionButton) findViewById(R.id.FabHorn);
        FabHorn.setAnimation(pop_in);
        TxtTimingDisplay = (TextView) findViewById(R.id.TxtTimingDisplay);
        TxtTokenNo = (TextView) findViewById(R.id.TxtTokenNo);
        TxtName = (TextView) findViewById(R.id.TxtName);
        TxtPhoneNO = (TextView) findViewById(R.id.TxtPhoneNO);
        TxtApptime = (TextView) findViewById(R.id.TxtApptime);
        Home = (TextView) findViewById(R.id.Home);
        Card_Skip = (CardView) findViewById(R.id.Card_Skip);
        Card_Attend = (CardView) findViewById(R.id.Card_Attend);
        Card_NoShow = (CardView) findViewById(R.id.Card_NoShow);
        Card_FulFilled = (CardView) findViewById(R.id.Card_FulFilled);
        Card_UnAttend = (CardView) findViewById(R.id.Card_UnAttend);
        TokenCardView = (CardView) findViewById(R.id.TokenCardView);
        activity_queue = (RelativeLayout) findViewById(R.id.activity_queue);
        Card_BeforeAttend = (LinearLayout) findViewById(R.id.Card_BeforeAttend);
        Card_AfterAttend = (LinearLayout) findViewById(R.id.Card_AfterAttend);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Two tabs are added here, and that tab count later becomes the page count of
        // PagerAdapter.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.next_token)));
        tabLayout.addTab(tabLayout.newTab().setText("Ongoing"));
        tabLayout.setTabGravity(tabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps tabs and pages in step in both directions: swiping a page selects its tab, and
        // selecting a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }

    private void ClickListner() {
        Card_Skip.setOnClickListener(this);
        Card_Attend.setOnClickListener(this);
        Card_NoShow.setOnClickListener(this);
        Home.setOnClickListener(this);
        TxtName.setOnClickListener(this);
        Card_FulFilled.setOnClickListener(this);
        Card_UnAttend.setOnClickListener(this);
        FabHorn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TxtName:
                // Tapping the name opens the timeline for the shown contact, passing the phone,
                // name and domain.
                Intent i = new Intent(this, TimelineActivity.class);
                i.putExtra("Contact", TxtPhoneNO.getText().toString());
                i.putExtra("Name", TxtName.getText().toString());
                i.putExtra("domain", domain);
                startActivity(i);
                break;
            case R.id.Home:
                startActivity(new Intent(this, QueueActivity.class));
                finish();
                break;
            case R.id.Card_Skip:
                AlertDialoger("Are you sure you want to skip", "Skipped", "Skip");
                break;
            case R.id.Card_Attend:
                // Swaps the button set and starts the timer from the displayed time. It then sends
                // Attending with the wall-clock hour and minute as unpadded ints, so 9:05 is sent
                // as "9:5". The reply tag "ButtonPress" has an empty branch in ProcessFinish, so
                // the screen does not reload.
                Card_BeforeAttend.setVisibility(View.GONE);
                Card_AfterAttend.setVisibility(View.VISIBLE);
                TimmerSet();
                int hours = new Time(System.currentTimeMillis()).getHours();
                int Min = new Time(System.currentTimeMillis()).getMinutes();
                ToCallUrl("?appid=" + CurrentToken + "&status=Attending&dbname=" + domain + "&Time=" + hours + ":" + Min, "ButtonPress");
                break;
            case R.id.Card_NoShow:
                AlertDialoger("Are you sure you want to mark it as NoShow", "No Show", "NoShow");
                break;
            case R.id.Card_FulFilled:
                // Any package name containing "premium", in any case, opens the PremiumFulfilled
                // screen with the token's Appid instead of sending the Fulfilled status here.
                if (Userdetails.getPackageName().toLowerCase().contains("premium")) {
                    Intent premium_fulfilled = new Intent(this, PremiumFulfilled.class);
                    premium_fulfilled.putExtra("Name", TxtName.getText().toString());
                    premium_fulfilled.putExtra("Contact", TxtPhoneNO.getText().toString());
                    premium_fulfilled.putExtra("Appid", CurrentToken);
                    startActivity(premium_fulfilled);
                } else
                    AlertDialoger("Token will be marked as fulfilled", "Fulfilled", "FulFilled");
                break;
            case R.id.Card_UnAttend:
                try {
                    // The display is reset before the request is built, so the Time parameter sent
                    // is "00:00". The tag "ButtonPressed" means a successful reply reloads the
                    // data, and GetDataTo's ResetAll then stops the running timer.
                    TxtTimingDisplay.setText("00:00");
                    ToCallUrl("?appid=" + CurrentToken + "&status=Open&dbname=" + domain + "&Time=" + TxtTimingDisplay.getText().toString().trim(), "ButtonPressed");
                } catch (Exception e) {
                    showSnack(false, "Failed To UnAttend Token");
                }
                break;
            case R.id.FabHorn:
                // Accepts a tap only when CanAnnounce is true and then locks the button for six
                // seconds. A tap during that window shows a red warning instead.
                if (CanAnnounce) {
                    CanAnnounce = false;
                    FabHorn.startAnimation(pop_in);
                    // The token number gets the "TOKEN-NUMBER-" prefix and spaces in the name
                    // become underscores before publishing.
                    PubnubPublish("Attending", "TOKEN-NUMBER-" + TxtTokenNo.getText().toString(), TxtName.getText().toString().replace(" ", "_"));
                    showSnack(true, "Announcing again...");
                    ResetReAnnounce();
                } else
                    showSnack(false, "Please wait for announcement to complete");
                break;
        }
    }

    /**
     * Joins the base URL, the "Status" endpoint and Param, which must start with "?". For example,
     * Param "?appid=12&status=Skip&dbname=x&Time=03:25" yields base + "Status?appid=12&...". The
     * Identity tag travels with the UrlAsync task and comes back to ProcessFinish to select the
     * branch that handles the reply.
     */
    public void ToCallUrl(String Param, String Identity) {
        try {
            String Url = global.getUrl() + "Status" + Param;
            UrlAsync asyncTask = new UrlAsync(this, Url, this, Identity);
            asyncTask.execute("");
        } catch (Exception e) {
            Toast.makeText(this, "kjdfjksjhs", Toast.LENGTH_SHORT).show();

        }

    }

    public void ResetReAnnounce() {
        // The Handler binds to the calling thread's looper, which is the main thread when this is
        // called from onClick, so CanAnnounce is reset on the UI thread after 6000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CanAnnounce = true;
            }
        }, 6000);
    }

    /**
     * Seeds Counter from the "mm:ss" text on screen, then schedules a task every 1000 ms, with the
     * first run after one second. Each tick renders on the UI thread before incrementing. Starting
     * from "03:25", Counter is 205, so the first tick shows 03:25 and the next shows 03:26. Every
     * call creates a new Timer.
     */
    public void TimmerSet() {
        try {
            int CalculatedSecs = 0;
            try {
                String TimeTaken = TxtTimingDisplay.getText().toString();
                TxtTimingDisplay.setTextColor(Color.parseColor("#22b473"));
                timer = new Timer();
                // The counter starts at the minutes and seconds shown ("00:42" gives 42, "03:25"
                // gives 205).
                if (Integer.parseInt(TimeTaken.split(":")[0]) == 0) {
                    // With a zero minute part and zero seconds, CalculatedSecs stays 0, so "00:00"
                    // starts the count from zero.
                    if (!(Integer.parseInt(TimeTaken.split(":")[1]) == 0))
                        CalculatedSecs = Integer.parseInt(TimeTaken.split(":")[1]);
                } else
                    CalculatedSecs = Integer.parseInt(TimeTaken.split(":")[0]) * 60 + Integer.parseInt(TimeTaken.split(":")[1]);
                Counter = CalculatedSecs;
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int seconds = Counter % 60;
                                int minutes = Counter / 60;
                                // Minutes are not wrapped into hours, so 3600 seconds shows as
                                // "60:00".
                                TxtTimingDisplay.setText(String.format("%02d:%02d", minutes, seconds));
                                Counter++;
                            }
                        });

                    }
                }, 1000, 1000);
            } catch (Exception e) {
                // Reached when the displayed text is not two colon-separated integers, such as a
                // TimeTaken value with no colon. Counting then starts from zero.
                timer = new Timer();
                Counter = 0;
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int seconds = Counter % 60;
                                int minutes = Counter / 60;
                                TxtTimingDisplay.setText(String.format("%02d:%02d", minutes, seconds));
                                Counter++;
                            }
                        });

                    }
                }, 1000, 1000);

            }
        } catch (Exception e) {
            // Any failure outside the parsing step sends the user to the dashboard and closes this
            // screen.
            Intent intent = new Intent(this, DashBoardActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Subscribes to the business channel.
     */

    public void PubnubListner() {
        // The client is created with the class's publish and subscribe keys and its boolean SSL
        // flag set to false.
        pubnub = new Pubnub(PUBLISH_KEY, SUBSCRIBE_KEY, false);
        try {
            // Every callback is empty, so incoming messages and connection changes are ignored.
            // This client is used for publishing, and a subscribe failure is only printed.
            this.pubnub.subscribe(Channel, new Callback() {
                @Override
                public void connectCallback(String channel, Object message) {
                }

                @Override
                public void disconnectCallback(String channel, Object message) {
                }

                @Override
                public void reconnectCallback(String channel, Object message) {
                }

                @Override
                public void successCallback(String channel, Object message) {
                }

                @Override
                public void errorCallback(String channel, PubnubError error) {
                }
            });

        } catch (PubnubException e) {
            e.printStackTrace();
        }

    }

    /**
     * The message sent is the map's toString text: key=value pairs inside braces, in HashMap
     * iteration order. Listeners have to parse that form rather than JSON.
     */
    public void PubnubPublish(String Status, String TokenNo, String Name) {
        Map<String, String> map = new HashMap<>();
        map.put("Status", Status);
        map.put("TokenNo", TokenNo);
        map.put("Name", Name.replace(" ", "_"));
        // The register name comes from the DashBoardDetails singleton declared at the end of the
        // class.
        map.put("DrName", DashBoarddetail.getRegisterName());
        map.put("BusinessName", Userdetails.getBusinessName());

        // Both callbacks post empty runnables, so success or failure of an announcement is not
        // shown to the user.
        pubnub.publish(Channel, String.valueOf(map.toString()), new Callback() {
            @Override
            public void successCallback(String channel, final Object response) {
                Token.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void errorCallback(String channel, PubnubError error) {
                Token.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Applies the light Roboto asset font to all fourteen text views in the list. If any listed
     * view is missing, the cast or setTypeface throws, and the catch shows a red snackbar instead.
     */
    public void ToChangeFont() {
        try {
            TextView Textfields[] = {(TextView) findViewById(R.id.Home), (TextView) findViewById(R.id.TxtTokenNo), (TextView) findViewById(R.id.TxtName), (TextView) findViewById(R.id.Font_Phone), (TextView) findViewById(R.id.TxtPhoneNO), (TextView) findViewById(R.id.Font_Appt),
                    (TextView) findViewById(R.id.TxtApptime), (TextView) findViewById(R.id.TxtTimingDisplay), (TextView) findViewById(R.id.Font_Elapsed),
                    (TextView) findViewById(R.id.Font_Skip), (TextView) findViewById(R.id.Font_Attend), (TextView) findViewById(R.id.Font_NoShow), (TextView) findViewById(R.id.Font_FulFilled), (TextView) findViewById(R.id.Font_UnAttend)};

            for (int i = 0; i < Textfields.length; i++) {
                Typeface regularFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
                Textfields[i].setTypeface(regularFont);
            }

        } catch (Exception e) {
            showSnack(false, getResources().getString(R.string.ErrorOccurredWhileSettingFont));
        }
    }

    @Override
    public void onBackPressed() {
        // A display other than "00:00" means time was recorded for this token. Attending is then
        // sent with the clock time under the "Back" tag, and ProcessFinish completes the back
        // navigation whatever the reply.
        if (!TxtTimingDisplay.getText().toString().equalsIgnoreCase("00:00")) {
            int hours = new Time(System.currentTimeMillis()).getHours();
            int Min = new Time(System.currentTimeMillis()).getMinutes();
            ToCallUrl("?appid=" + CurrentToken + "&status=Attending&dbname=" + domain + "&Time=" + hours + ":" + Min, "Back");
        } else {
            Intent i = new Intent(this, QueueActivity.class);
            startActivity(i);
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops ticks from writing to views after the activity is gone. The
        // PubNub client is then unsubscribed and shut down.
        if (timer != null) {
            timer.cancel();
        }
        if (pubnub != null) {
            pubnub.unsubscribe(Channel);
            pubnub.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Opens the given activity and finishes this one; any exception from starting it is swallowed.
     */
    public void Redirect(Class redirect) {
        try {
            Intent start = new Intent(this, redirect);
            startActivity(start);
            finish();
        } catch (Exception e) {
        }


    }

    /**
     * Shows a confirm dialog. Confirming sends Status with spaces turned into underscores, plus
     * the displayed elapsed time, under the "ButtonPressed" tag. The Status values passed in by
     * onClick, Skip, NoShow and FulFilled, contain no spaces.
     */
    public void AlertDialoger(String Content, String Title, final String Status) {
        final SweetAlertDialog aDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        aDialog.setTitleText(Title);
        aDialog.setContentText(Content);
        aDialog.setCancelText("Not now");
        aDialog.setConfirmText("Yes,Update it!");
        aDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                ToCallUrl("?appid=" + CurrentToken + "&status=" + Status.replace(" ", "_") + "&dbname=" + domain + "&Time=" + TxtTimingDisplay.getText().toString(), "ButtonPressed");
                aDialog.dismiss();
            }
        }).setCancelClickListener(null).show();

    }

    @Override
    public void ProcessFinish(String output, JSONObject jsonObject, String Identity) {
        // Replies from the status buttons. A null output means no response arrived, and UrlAsync
        // reports it here.
        if (Identity.equals("ButtonPressed")) {
            if (output == null) {
                try {
                    showSnack(false, getResources().getString(R.string.FailedToGetResponse));
                } catch (Exception e) {

                }
            } else {
                try {
                    // Success is detected by a substring match on the raw reply rather than by
                    // parsing it. The same text is then passed to GetDataTo, so a successful reply
                    // has to carry a Pendinglist for the reload to work.
                    if (output.contains("\"Status\":true")) {
                        showSnack(true, getResources().getString(R.string.SuccessfullyUpdated));
                        // When auto-queuing is on, the next pending token is loaded in place.
                        // Otherwise the user goes back to the queue list.
                        if (AutoQueuing())
                            GetDataTo(output);
                        else {
                            Intent i = new Intent(this, QueueActivity.class);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        showSnack(false, getResources().getString(R.string.FailedToProcessTheRequest));

                    }
                } catch (Exception e) {
                }
            }
        } else if (Identity.equals("Back")) {
            // super.onBackPressed finishes the activity, and then QueueActivity is started. The
            // reply, even a null one, is not examined.
            super.onBackPressed();
            Intent i = new Intent(this, QueueActivity.class);
            startActivity(i);
            finish();
        } else if (Identity.equals("ButtonPress")) {

        } else if (Identity.equals("FollowUp")) {
            // Follow-up replies are matched case-sensitively against "True" and then "False". A
            // reply containing both counts as success.
            if (output == null)
                showSnack(false, getResources().getString(R.string.FailedToGetResponse));
            else if (output.contains("True"))
                showSnack(true, getResources().getString(R.string.SuccessfullyUpdated));
            else if (output.contains("False"))
                showSnack(false, getResources().getString(R.string.FailedToUpdate));
            else
                showSnack(false, getResources().getString(R.string.FailedToProcessTheRequest));
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Stays null until the first Attend press. ResetAll and onDestroy cancel it only if it exists.
     */
    Timer timer;
    TextView TxtSetDate;

    /**
     * On the first load the timer is null, so the TimeTaken value from the server stays on screen.
     * After an Attend, the count is cleared, the before-attend buttons return and the card flips.
     * An announcement for the token now on the card follows whenever the PubNub client exists,
     * which is not the case on the load made from onCreate.
     */
    private void ResetAll() {
        if (timer != null) {
            timer.cancel();
            Counter = 0;
            TxtTimingDisplay.setText("00:00");
            Card_BeforeAttend.setVisibility(View.VISIBLE);
            Card_AfterAttend.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.vertical_flip);
            TokenCardView.startAnimation(animation);
        }
        if (pubnub != null) {
            PubnubPublish("Attending", "TOKEN-NUMBER-" + TxtTokenNo.getText().toString(), TxtName.getText().toString().replace(" ", "_"));
        }
    }

    /**
     * The flag only selects the colour: green for true, black for a true message containing
     * "Announcing", and red for false. The bar is anchored on the pager view.
     */
    public void showSnack(boolean isConnected, String message) {
        int color;
        if (isConnected) {
            color = R.color.colorTokenGreen;
            if (message.contains("Announcing"))
                color = R.color.ColorBlack;
        } else {
            color = R.color.colorTokenRed;
        }
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.pager), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(color));
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Result and Current come from the launch intent. GetDataTo sets Current to "0" after a match.
     */
    String businnesname = "", Current = "", Result = "";


    /**
     * Reads "Pendinglist" from the JSON. The entry whose DailyAppointmentId equals Current goes on
     * the card, and the rest go into TokendtoArrayList. With tokens 5, 6 and 7 and Current "6",
     * the card shows 6 and the list holds 5 and 7. A null Result or an empty list sends the user
     * to the dashboard.
     */
    public void GetDataTo(String Result) {
        if (Result != null) {
            TokendtoArrayList = new ArrayList<TokenDto>();
            try {
                JSONObject jsonObj = new JSONObject(Result);
                JSONArray pendingList = jsonObj.getJSONArray("Pendinglist");
                if (pendingList.length() > 0) {
                    for (int i = 0; i < pendingList.length(); i++) {
                        // getString throws when a key is absent, so each entry needs all eight
                        // keys. Otherwise the whole parse falls to the catch, and the pager and
                        // timer are not refreshed.
                        JSONObject appointment = pendingList.getJSONObject(i);
                        appointment.getString("AppointmentStatus");
                        String Appid = appointment.getString("Appid");
                        String DailyAppointmentId = appointment.getString("DailyAppointmentId");
                        String RegisterName = appointment.getString("RegisterName");
                        String StartTime = appointment.getString("StartTime");
                        String EndTime = appointment.getString("EndTime");
                        String MobileNumber = appointment.getString("MobileNumber");
                        String TimeTaken = appointment.getString("TimeTaken");
                        if (DailyAppointmentId.equals(Current)) {
                            TxtTokenNo.setText(DailyAppointmentId);
                            CurrentToken = Appid;
                            TxtName.setText(RegisterName);
                            TxtApptime.setText(StartTime + " - " + EndTime);
                            TxtPhoneNO.setText(MobileNumber);
                            TxtTimingDisplay.setText(TimeTaken);
                            // Set after the match, so later reloads after a status update fall
                            // back to the first pending entry unless one has the id "0".
                            Current = "0";
                        } else {
                            TokenDto tokenDto = new TokenDto();
                            tokenDto.TokenNo = DailyAppointmentId;
                            tokenDto.patentname = RegisterName;
                            tokenDto.Time = StartTime + " - " + EndTime;
                            tokenDto.Registered_num = MobileNumber;
                            tokenDto.AppID = Appid;
                            TokendtoArrayList.add(tokenDto);
                        }
                    }
                    // No token matched the current one: show the first entry instead
                    if (pendingList.length() == TokendtoArrayList.size()) {
                        JSONObject appointment = pendingList.getJSONObject(0);
                        String Appid = appointment.getString("Appid");
                        String DailyAppointmentId = appointment.getString("DailyAppointmentId");
                        String RegisterName = appointment.getString("RegisterName");
                        String StartTime = appointment.getString("StartTime");
                        String EndTime = appointment.getString("EndTime");
                        String MobileNumber = appointment.getString("MobileNumber");
                        String TimeTaken = appointment.getString("TimeTaken");
                        TxtTokenNo.setText(DailyAppointmentId);
                        CurrentToken = Appid;
                        TxtName.setText(RegisterName);
                        TxtApptime.setText(StartTime + " - " + EndTime);
                        TxtPhoneNO.setText(MobileNumber);
                        TxtTimingDisplay.setText(TimeTaken);
                        // No entry matched, so the list mirrors pendingList order and index 0 is
                        // the entry just put on the card.
                        TokendtoArrayList.remove(0);
                    }

                    // Built after the card is filled because getItem reads TxtTokenNo for the Next
                    // tab. The fragments receive the whole raw JSON, not the filtered list.
                    PagerAdapter adapter = new
                            PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), Result);
                    viewPager.setAdapter(adapter);
                    // Runs after the card shows the new token, so the announcement in ResetAll
                    // names that token.
                    ResetAll();
                } else {
                    showSnack(false, getResources().getString(R.string.NoMoreAppointments));
                    startActivity(new Intent(this, DashBoardActivity.class));
                    finish();

                }
            } catch (Exception e) {
                showSnack(false, getResources().getString(R.string.FailedToProcessTheRequest));
            }
        } else {
            // A null Result means no response arrived. The snackbar is shown while this screen is
            // already finishing.
            startActivity(new Intent(this, DashBoardActivity.class));
            finish();
            showSnack(false, getResources().getString(R.string.FailedToGetResponse));
        }

    }

    /**
     * Reads the AutoQueuing column from the first Users row. A stored "0" returns true. Any other
     * value, an empty table, or any exception, such as a missing table or a null value, returns
     * false.
     */
    public boolean AutoQueuing() {
        try {
            String sql = "SELECT AutoQueuing FROM Users";
            Cursor resultSet = mydatabase.rawQuery(sql, null);
            if (resultSet.moveToFirst()) {
                String AutoQueueStatus = resultSet.getString(0);
                resultSet.close();
                if (AutoQueueStatus.equals("0"))
                    return true;
                else
                    return false;
            } else resultSet.close();
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Builds list rows from TokenDto items using the item_next_inqueue layout, inflating a new row
     * on every getView call.
     */
    public class MobileArrayAdapter extends ArrayAdapter<TokenDto> {
        private final Context context;
        private ArrayList<TokenDto> TokendtoArrayList;

        public MobileArrayAdapter(Context context, ArrayList<TokenDto> TokendtoArrayList) {
            super(context, R.layout.item_next_inqueue, TokendtoArrayList);
            this.context = context;
            this.TokendtoArrayList = TokendtoArrayList;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.item_next_inqueue, parent, false);
            final View view = rowView.findViewById(R.id.Queue_Highlight);
            LinearLayout Clicked = (LinearLayout) rowView.findViewById(R.id.Clicked);
            final TextView TxtToken_Name = (TextView) rowView.findViewById(R.id.TxtToken_Name);
            final TextView TxtApptTiming = (TextView) rowView.findViewById(R.id.TxtApptTiming);
            final TextView TxtToken_No = (TextView) rowView.findViewById(R.id.TxtToken_No);
            try {
                Typeface regularFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
                TxtToken_Name.setTypeface(regularFont);
                TxtApptTiming.setTypeface(regularFont);
            } catch (Exception e) {
            }
            final TokenDto tokenDto = TokendtoArrayList.get(position);
            if (TokendtoArrayList.size() > 0) {
                try {

                    TxtToken_Name.setText(tokenDto.patentname);
                    TxtToken_No.setText(tokenDto.TokenNo);
                    TxtApptTiming.setText(tokenDto.Time);
                    // Only the first row gets the blue highlight.
                    if (position < 1) {
                        view.setBackgroundColor(Color.parseColor("#2c72be"));
                    }

                } catch (Exception e) {

                }


            }
            final TextView text = TxtApptTiming;
            // The click acts only when the row's timing text is exactly "00:00". It then opens the
            // timeline with the token's registered number under "AppId" and closes this screen.
            Clicked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (text.getText().toString().equals("00:00")) {
                        Intent i = new Intent(Token.this, TimelineActivity.class);
                        i.putExtra("AppId", tokenDto.Registered_num);
                        startActivity(i);
                        Token.this.finish();
                    }
                }
            });


            return rowView;
        }

    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
            // the picker's month is zero-based
            showDateFollowUp(selectedYear, selectedMonth + 1, selectedDay);

        }
    };

    /**
     * showDialog(999) goes through the activity's managed-dialog mechanism. onCreateDialog runs on
     * the first request for an id, and the cached dialog is reused after that.
     */
    public void setDate(View view) {
        showDialog(999);
        Toast.makeText(getApplicationContext(), "ca", Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 999 is the only id handled. Any other id gets null, so no dialog is shown.
        if (id == 999) {
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    // Sends a follow-up request for the selected date
    private void showDateFollowUp(int year, int month, int day) {
        // Parts are joined without zero padding, so month 3 and day 7 appear as "3" and "7" rather
        // than "03" and "07".
        StringBuilder date = new StringBuilder().append(year)
                .append("-").append(month).append("-").append(day);
        try {
            // Sends the card's phone number and the chosen date to the FollowUp endpoint. The
            // reply is handled under the "FollowUp" tag.
            String Url = global.getUrl() + "FollowUp?MobileNumber=" + TxtPhoneNO.getText().toString() + "&Status=Followup&AppointmentDate=" + date.toString();
            UrlAsync asyncTask = new UrlAsync(this, Url, this, "FollowUp");
            asyncTask.execute("");
        } catch (Exception e) {

        }
    }

    /**
     * Supplies one page per tab, so two pages with the tabs added in intit. Each fragment gets the
     * raw pending JSON and a Type tag in its arguments.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;
        String Output;

        public PagerAdapter(FragmentManager fm, int NumOfTabs, String Output) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
            this.Output = Output;
        }

        @Override
        public Fragment getItem(int position) {
            // A NextInQueue is created on every call, even for position 1, which returns a
            // FragmentOnGoing instead.
            Fragment fragment = new NextInQueue();
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    bundle.putString("Output", Output);
                    bundle.putString("Type", "Next");
                    // Only the Next page receives the current token number, read from the card
                    // when the page is created.
                    bundle.putString("Current", TxtTokenNo.getText().toString());
                    fragment.setArguments(bundle);

                    break;
                case 1:
                    FragmentOnGoing fragmentOnGoing = new FragmentOnGoing();
                    bundle.putString("Output", Output);
                    bundle.putString("Type", "Ongoing");
                    fragmentOnGoing.setArguments(bundle);
                    return fragmentOnGoing;
                default:
                    // Position 1 returns early, so the NextInQueue created above is dropped.
                    // Positions other than 0 and 1 get a Next page without the current token
                    // number.
                    bundle.putString("Output", Output);
                    bundle.putString("Type", "Next");
                    fragment.setArguments(bundle);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
    /**
     * Empty until onCreate reads it from UserDetails. It is sent as dbname in every status request
     * and passed to the timeline screen.
     */
    String domain = "";
    /**
     * Source of the DrName value in each PubNub announcement.
     */
    DashBoardDetails DashBoarddetail = DashBoardDetails.getInstance();
}
