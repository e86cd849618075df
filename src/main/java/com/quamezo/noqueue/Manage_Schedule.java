/*
 * Shows the business's weekly schedule as seven day cards, Sunday first, and opens the editor for
 * the day the user taps. onCreate requests the "IsScheduled" endpoint through UrlAsync.
 * ProcessFinish stores the response text in result and only then attaches the RecyclerAdapter. For
 * each row, onBindViewHolder searches result for a segment naming that row's day and draws the row
 * as working or not working from the segment's underscore-separated fields. Tapping a row calls
 * Redirect, which starts Schedule_content with the day index and closes this screen.
 */
package com.quamezo.noqueue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Model.Global;
import com.quamezo.noqueue.Model.UserDetails;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class Manage_Schedule extends Activity implements View.OnClickListener, UrlAsync.AsyncResponse {
    //region Variables & Object Instance
    RecyclerView recyclerview;
    /**
     * The index of each day is the adapter position, and Redirect sends it as the "Day" extra: 0
     * is SUN, 1 is MON, up to 6 for SAT.
     */
    String WeekDays[] = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    String WorkTime[] = {"Not Working", "Working 9 - 5pm", "Working 9 - 5pm", "Working 9 - 5pm", "Working 9 - 5pm", "Working 9 - 5pm", "Not Working"};
    /**
     * Defaults for the average-time and token fields; only Not Working rows put them in their
     * views, and those views are hidden.
     */
    String Aht[] = {"10", "10", "10", "10", "10", "10", "10"};
    String tokens[] = {"5", "5", "5", "5", "5", "5", "5"};

    /**
     * Modifiable list copies of the arrays above; these same list objects are handed to the
     * adapter in ProcessFinish.
     */
    ArrayList<String> WeekDay = new ArrayList<>(Arrays.asList(WeekDays));
    ArrayList<String> WorkTim = new ArrayList<>(Arrays.asList(WorkTime));
    ArrayList<String> Ahts = new ArrayList<>(Arrays.asList(Aht));
    ArrayList<String> token = new ArrayList<>(Arrays.asList(tokens));


    TextView BackWard;
    String businnesname = "";
    String domain = "";
    /**
     * Holds the server response with its brackets stripped; every row bind reads it, so it must be
     * set before the adapter is attached.
     */
    String result = "";
    Global global = Global.getInstance();

    //endregion

    //region Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.list_main);
        recyclerview = (RecyclerView) findViewById(R.id.ScheduleList);
        BackWard = (TextView) findViewById(R.id.BackWard);
        // If reading the user singleton throws, domain and businnesname keep their empty defaults.
        try {
            UserDetails details = UserDetails.getInstance();
            domain = details.getDomainName();
            businnesname = details.getBusinessName();
        } catch (Exception e) {

        }
        String Url = global.getUrl() + "IsScheduled";
        // The activity is both the context and the callback, so the reply comes back to
        // ProcessFinish with the identity "Scheduled".
        new UrlAsync(Manage_Schedule.this, Url, Manage_Schedule.this, "Scheduled").execute("");
        // The back text returns to the dashboard and closes this screen, as onBackPressed does.
        BackWard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Manage_Schedule.this, DashBoardActivity.class));
                finish();
            }
        });
    }

    /**
     * Registered on the RecyclerView itself in ProcessFinish, so it opens Schedule_content without
     * any day extras.
     */
    @Override
    public void onClick(View view) {
        Intent i = new Intent(this, Schedule_content.class);
        startActivity(i);
    }

    @Override
    public void ProcessFinish(String output, JSONObject jsonObject, String Identity) {
        // Dropping the brackets leaves a plain comma-separated list; any quotes inside the items
        // are kept.
        result = output.replace("[", "").replace("]", "");
        // A new adapter is built on every response, and it binds rows only from the moment it is
        // set here.
        RecyclerAdapter adapter = new RecyclerAdapter(WeekDay, WorkTim, Ahts, token);
        recyclerview.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Manage_Schedule.this);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(adapter);
        recyclerview.setOnClickListener(this);
    }

    /**
     * Shows a long snackbar on the schedule list, with a green background when isConnected is true
     * and red otherwise.
     */
    private void showSnack(boolean isConnected, String message) {
        int color;
        if (isConnected) {
            color = R.color.colorTokenGreen;
        } else {
            color = R.color.colorTokenRed;
        }
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.ScheduleList), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(color));
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Starts the dashboard before super closes this activity, so back always lands on the
     * dashboard.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, DashBoardActivity.class));
        finish();
        super.onBackPressed();
    }

    //endregion

    //region Recycler Adapter

    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerViewHolder> {
        /**
         * These empty lists are replaced by the constructor arguments, which are shared rather
         * than copied.
         */
        private ArrayList<String> WeekDays = new ArrayList<String>();
        private ArrayList<String> WorkTime = new ArrayList<String>();
        private ArrayList<String> Aht = new ArrayList<String>();
        private ArrayList<String> tokens = new ArrayList<String>();

        //Constructor
        public RecyclerAdapter(ArrayList<String> WeekDays, ArrayList<String> WorkTime, ArrayList<String> Aht, ArrayList<String> tokens) {
            this.WeekDays = WeekDays;
            this.WorkTime = WorkTime;
            this.Aht = Aht;
            this.tokens = tokens;
        }

        //View Holder class to get reference of the views for recyclerview items
        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            TextView week_days;
            TextView working_days;
            TextView Aht;
            TextView tokens;
            LinearLayout TohideAverage;
            LinearLayout Tohideslot;
            CardView recyclerview;
            RelativeLayout RedirectTOSchedule;
            RelativeLayout Clicked;

            public RecyclerViewHolder(View itemView) {
                super(itemView);
                week_days = (TextView) itemView.findViewById(R.id.week_days);
                working_days = (TextView) itemView.findViewById(R.id.working_days);
                Aht = (TextView) itemView.findViewById(R.id.Aht);
                tokens = (TextView) itemView.findViewById(R.id.tokens);
                TohideAverage = (LinearLayout) itemView.findViewById(R.id.TohideAverage);
                Tohideslot = (LinearLayout) itemView.findViewById(R.id.Tohideslot);
                recyclerview = (CardView) itemView.findViewById(R.id.recyclerview);
                RedirectTOSchedule = (RelativeLayout) itemView.findViewById(R.id.RedirectTOSchedule);
                Clicked = (RelativeLayout) itemView.findViewById(R.id.Clicked);

            }
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //Inflate item_layout.xml using LayoutInflator
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_layout, parent, false);

            //return a new holder instance
            return new RecyclerViewHolder(itemView);
        }

        /**
         * Each row is drawn only from result; the lists supply the day name and the Not Working
         * placeholder values.
         */
        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, int position) {

            // The adapter is built only in ProcessFinish, so result is always set before any row
            // binds. A response with no "_" anywhere is treated as a failed load: the first bound row
            // shows the snackbar and goes back to the dashboard.
            if (result.contains("_")) {
                // Every segment is checked in order, and a later segment naming the same day
                // redraws the row. A row whose day appears in no segment keeps its inflated or
                // recycled content.
                for (int i = 0; i < result.split(",").length; i++) {
                    final String segment = result.split(",")[i];
                    // The position is captured as text for the click handlers, so the MON row
                    // (position 1) sends "1".
                    final String day = String.valueOf(position);
                    // "YES" anywhere in the segment selects the working layout; any other segment
                    // that names the day selects Not Working.
                    if (segment.contains("YES")) {
                        // The match is a case-insensitive substring test, so "mon" matches any
                        // segment that contains those letters.
                        if (segment.toLowerCase().contains(WeekDays.get(position).toLowerCase())) {
                            holder.week_days.setText(WeekDays.get(position));
                            holder.working_days.setText("Working");
                            // A recycled row may come from a Not Working day: show its views again.
                            holder.recyclerview.setCardBackgroundColor(Color.WHITE);
                            holder.Aht.setVisibility(View.VISIBLE);
                            holder.tokens.setVisibility(View.VISIBLE);
                            holder.TohideAverage.setVisibility(View.VISIBLE);
                            holder.Tohideslot.setVisibility(View.VISIBLE);
                            try {
                                // The second underscore field is the average time. For a segment
                                // "MON_1_8_YES" it is "1", which is shown as "60 min". A value of
                                // "15" shows "15 min", and a non-numeric or missing field shows
                                // "Not Set".
                                holder.Aht.setText((Integer.parseInt(segment.split("_")[1]) == 1 ? 60 + "" : Integer.parseInt(segment.split("_")[1])) + " min");
                            } catch (Exception e) {
                                holder.Aht.setText("Not Set");
                            }
                            holder.Aht.setTextColor(Color.parseColor("#34a853"));
                            // The third field, with double quotes removed, is the token count: "8"
                            // in the example above.
                            holder.tokens.setText(segment.split("_")[2].replace("\"", ""));
                            holder.tokens.setTextColor(Color.parseColor("#34a853"));
                            // All three tap targets on the card lead to the same Redirect, with
                            // the segment's fourth field ("YES" in the example) as the working
                            // flag.
                            holder.RedirectTOSchedule.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Redirect(day, segment.split("_")[3]);
                                }
                            });
                            holder.Clicked.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Redirect(day, segment.split("_")[3]);
                                }
                            });
                            holder.recyclerview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Redirect(day, segment.split("_")[3]);
                                }
                            });
                        }
                    } else {
                        // The Not Working layout greys the card, tints the status text and hides
                        // the time and token views together with their containers.
                        if (segment.toLowerCase().contains(WeekDays.get(position).toLowerCase())) {
                            holder.week_days.setText(WeekDays.get(position));
                            holder.working_days.setText("Not Working");
                            holder.recyclerview.setCardBackgroundColor(Color.parseColor("#F2F2F2"));
                            holder.working_days.setTextColor(Color.parseColor("#F2A68B"));
                            // The placeholder time and token values are set even though these
                            // views are hidden on the next lines.
                            holder.Aht.setText(Aht.get(position));
                            holder.Aht.setVisibility(View.GONE);
                            holder.tokens.setText(tokens.get(position));
                            holder.tokens.setVisibility(View.GONE);
                            holder.TohideAverage.setVisibility(View.GONE);
                            holder.Tohideslot.setVisibility(View.GONE);
                            holder.RedirectTOSchedule.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Redirect(day, segment.split("_")[3]);
                                }
                            });
                            holder.Clicked.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Redirect(day, segment.split("_")[3]);
                                }
                            });
                            holder.recyclerview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Redirect(day, segment.split("_")[3]);
                                }
                            });
                        }
                    }
                }

            } else if (!isFinishing()) {
                showSnack(false, getResources().getString(R.string.FailedToLoadYourScheduleContactAdmin));
                startActivity(new Intent(Manage_Schedule.this, DashBoardActivity.class));
                finish();
            }
        }

        /**
         * One row per entry in the day list, which gives seven rows.
         */
        @Override
        public int getItemCount() {
            return WeekDays.size();
        }
    }

    /**
     * Puts the day index and the text before any comma of the passed field into extras for
     * Schedule_content, then finishes, so returning needs a new launch.
     */
    public void Redirect(String day, String result) {
        Intent i = new Intent(this, Schedule_content.class);
        i.putExtra("Day", day);
        i.putExtra("IsWorking", result.split(",")[0]);
        startActivity(i);
        finish();

    }
    //endregion

}
