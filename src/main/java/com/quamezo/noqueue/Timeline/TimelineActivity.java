/*
 * Shows one customer's appointment history as a vertical timeline and lets staff block or unblock
 * the customer and set or clear a follow-up date. Each action builds a query URL from the shared
 * base URL and starts a UrlAsync request tagged with an identity string. Each request passes this
 * activity as its response handler, so replies arrive in ProcessFinish, which branches on that
 * tag. A "GetDetails" reply rebuilds the list, skips repeated appointment ids and sets the header
 * and buttons, while a "FollowUp" reply starts a fresh "GetDetails" request. The number in
 * TxtContact is the key every later request sends, and BtnBlock's label doubles as the current
 * block state.
 */
package com.quamezo.noqueue.Timeline;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Model.Global;
import com.quamezo.noqueue.Model.UserDetails;
import com.quamezo.noqueue.R;
import com.github.vipulasri.timelineview.TimelineView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineActivity extends AppCompatActivity implements View.OnClickListener, UrlAsync.AsyncResponse {
    private RecyclerView mRecyclerView;
    /**
     * Rows of the current timeline; ProcessFinish replaces it with a new empty list on every
     * reply, whatever its tag.
     */
    List<TimeLineModel> mFeedList;
    TimeLineAdapter mTimeLineAdapter;
    TextView BackWard, TxtName, TxtStatus, TxtContact;
    String StrCustomerName = "", Domain = "";
    Button BtnBlock, BtnFollowup, BtnCancelFollowup;
    /**
     * The progress header is shown while a request runs; after a details reply, either EmptyLinear
     * or ContentLinear is made visible and the other hidden.
     */
    LinearLayout linlaHeaderProgress, EmptyLinear, ContentLinear;
    UserDetails Userdetails;
    Global global;

    /**
     * Fetches the shared user details and global settings once; the user id and base URL are read
     * from them each time a request is built.
     */
    public TimelineActivity() {
        Userdetails  = UserDetails.getInstance();
        global = Global.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the title bar and goes fullscreen; the window feature has to be requested before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_timeline_acitvity);
        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        BackWard = (TextView) findViewById(R.id.BackWard);
        TxtName = (TextView) findViewById(R.id.TxtName);
        TxtStatus = (TextView) findViewById(R.id.TxtStatus);
        TxtContact = (TextView) findViewById(R.id.TxtContact);
        BtnBlock = (Button) findViewById(R.id.BtnBlock);
        BtnFollowup = (Button) findViewById(R.id.BtnFollowup);
        BtnCancelFollowup = (Button) findViewById(R.id.BtnCancelFollowup);
        EmptyLinear = (LinearLayout) findViewById(R.id.EmptyLinear);
        ContentLinear = (LinearLayout) findViewById(R.id.ContentLinear);
        // A vertical, non-reversed list; setHasFixedSize tells the RecyclerView that its own size
        // does not depend on the adapter's content.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        // All four controls route to onClick, which switches on the view id.
        BackWard.setOnClickListener(this);
        BtnBlock.setOnClickListener(this);
        BtnCancelFollowup.setOnClickListener(this);
        BtnFollowup.setOnClickListener(this);
        // Contact and Name come from the launching intent; the contact number is both shown and
        // used as the lookup key for the first details request, whose reply fills the timeline.
        if (getIntent() != null) {
            try {
                Domain = getIntent().getStringExtra("domain");
                TxtContact.setText(getIntent().getStringExtra("Contact"));
                TxtName.setText(getIntent().getStringExtra("Name"));
                // The header stays visible until the GetDetails branch of ProcessFinish hides it.
                linlaHeaderProgress.setVisibility(View.VISIBLE);
                String Url = global.getUrl() + "CustomerDetail?ContactNumber=" + getIntent().getStringExtra("Contact");
                new UrlAsync(this, Url, this, "GetDetails").execute("");
            } catch (Exception ex) {

            }
        }
    }

    private void initView() {
        mFeedList = new ArrayList<>();
        TimeLineModel timeLineModel = new TimeLineModel();
        timeLineModel.Date = "2 June 2017";
        timeLineModel.TokenNo = "9";
        timeLineModel.Timing = "10:30am - 11:00am";
        timeLineModel.Status = "Completed";
        mFeedList.add(timeLineModel);

        timeLineModel = new TimeLineModel();
        timeLineModel.Date = "21 May 2017";
        timeLineModel.TokenNo = "8";
        timeLineModel.Timing = "10:35am - 11:10am";
        timeLineModel.Status = "No_Show";
        mFeedList.add(timeLineModel);

        timeLineModel = new TimeLineModel();
        timeLineModel.Date = "15 Feb 2017";
        timeLineModel.TokenNo = "7";
        timeLineModel.Timing = "10:40am - 11:20am";
        timeLineModel.Status = "Cancelled";
        mFeedList.add(timeLineModel);

        mTimeLineAdapter = new TimeLineAdapter(this, mFeedList);
        mRecyclerView.setAdapter(mTimeLineAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.BackWard:
                // Runs the default back handling and then finishes, the same path as the back key
                // handler below.
                super.onBackPressed();
                finish();
                break;
            case R.id.BtnBlock:
                try {
                    linlaHeaderProgress.setVisibility(View.VISIBLE);
                    // The endpoint follows the button label: "UnBlock" means the customer is
                    // currently blocked, so UnBlockUser is called, and any other label calls
                    // BlockUser. The number comes from TxtContact, which a details reply may have
                    // replaced with the server's value.
                    String Url = global.getUrl() + (BtnBlock.getText().toString().equals("UnBlock") ? "UnBlockUser" : "BlockUser") + "?MobileNumber=" + TxtContact.getText().toString() +
                            "&UserId=" + Userdetails.getUserID();
                    new UrlAsync(this, Url, this, "Block").execute("");
                } catch (Exception ex) {

                }
                break;
            case R.id.BtnFollowup:
                // Only opens the date picker; the follow-up request itself is sent from
                // showDateFollowUp once a date after today is picked.
                setDate(view);
                break;
            case R.id.BtnCancelFollowup:
                try {
                    linlaHeaderProgress.setVisibility(View.VISIBLE);
                    // The reply is handled in the UnFollowUp branch, which swaps the two follow-up
                    // buttons back on success.
                    String Url = global.getUrl() + "UnFollowUp?MobileNumber=" + TxtContact.getText().toString() +
                            "&UserId=" + Userdetails.getUserID();
                    new UrlAsync(this, Url, this, "UnFollowUp").execute("");
                } catch (Exception ex) {

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void ProcessFinish(String output, JSONObject jsonObject, String Identity) {
        mFeedList = new ArrayList<>();
        // Comma-terminated record of appointment ids already added, such as "12,5,"; comparing
        // against "," plus this text puts commas around every id, so id 5 matches ",12,5," while
        // id 1 does not.
        StringBuilder CheckRepeat = new StringBuilder();
        if (Identity.equals("GetDetails")) {
            try {
                JSONArray customerDetails = jsonObject.getJSONArray("CustomerDetails");
                // An empty array shows the empty state and a red snackbar instead of the list.
                if (customerDetails.length() > 0) {
                    for (int i = 0; i < customerDetails.length(); i++) {
                        JSONObject appointment = customerDetails.getJSONObject(i);
                        String AppointmentDate = appointment.getString("AppointmentDate");
                        String StartTime = appointment.getString("StartTime");
                        String EndTime = appointment.getString("EndTime");
                        String DailyAppointmentId = appointment.getString("DailyAppointmentId");
                        String AppointmentStatus = appointment.getString("AppointmentStatus");
                        String AppointmentId = appointment.getString("AppointmentId");
                        String MobileNumber = appointment.getString("MobileNumber");
                        String CustomerName = appointment.getString("CustomerName");
                        String FollowUp = appointment.getString("FollowupAppointmentDate");
                        String Id = appointment.getString("Id");

                        if (!("," + CheckRepeat).contains("," + AppointmentId + ",")) {
                            CheckRepeat.append(AppointmentId).append(",");
                            // A follow-up date that is empty or contains "1990" leaves the
                            // follow-up buttons as they are; any other value switches to the
                            // cancel button, and a later row overwrites an earlier row's text.
                            if (!FollowUp.contains("1990") && !FollowUp.equals("")) {
                                BtnFollowup.setVisibility(View.GONE);
                                BtnCancelFollowup.setVisibility(View.VISIBLE);
                                // Values with a 00:00 time are cut at the first space and split on
                                // slashes, and parts a/b/c are shown as c-a-b with a padded to two
                                // digits below 10, so "6/15/2017 00:00:00" becomes "Following up
                                // on 2017-06-15  x  "; other values are split on slashes alone.
                                BtnCancelFollowup.setText("Following up on " + (FollowUp.contains("00:00") ? FollowUp.split(" ")[0].split("/")[2] + "-" + (Integer.parseInt(FollowUp.split(" ")[0].split("/")[0]) < 10 ? ("0" + FollowUp.split(" ")[0].split("/")[0]):FollowUp.split(" ")[0].split("/")[0]) + "-" + FollowUp.split(" ")[0].split("/")[1]:FollowUp.split("/")[2]+"-"+FollowUp.split("/")[0]+"-"+FollowUp.split("/")[1]) + "  x  ");
                            }

                            // A non-empty Id other than "0" marks the customer as blocked, so the
                            // label and colours switch to the unblock state that onClick and the
                            // Block reply later read back.
                            if(!Id.equals("0")&&!Id.equals("")){
                                TxtStatus.setText("Blocked");
                                BtnBlock.setText("UnBlock");
                                BtnBlock.setTextColor(Color.parseColor("#24892e"));
                                BtnBlock.setBackgroundResource(R.drawable.tokendetails_unblock_border);
                            }

                            // The server's number replaces the intent value, so later block and
                            // follow-up requests send it.
                            TxtContact.setText(MobileNumber);
                            TimeLineModel model = new TimeLineModel();
                            model.Date = AppointmentDate;
                            model.Timing = StartTime + " - " + EndTime;
                            model.Status = AppointmentStatus;
                            model.DailyID = DailyAppointmentId;
                            // TokenNo holds the appointment id, while DailyID is what the adapter
                            // prints in the token column.
                            model.TokenNo = AppointmentId;
                            model.MobileNumber = MobileNumber;
                            mFeedList.add(model);
                        }
                    }
                    // Rows are shown in reverse of the server's order, and a new adapter is
                    // attached on every details reply.
                    Collections.reverse(mFeedList);
                    mRecyclerView.setAdapter(new TimeLineAdapter(this, mFeedList));
                    EmptyLinear.setVisibility(View.GONE);
                    ContentLinear.setVisibility(View.VISIBLE);
                } else {
                    showSnack(false, getResources().getString(R.string.NoMoreAppointments));
                    EmptyLinear.setVisibility(View.VISIBLE);
                    ContentLinear.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                EmptyLinear.setVisibility(View.VISIBLE);
                ContentLinear.setVisibility(View.GONE);
            }
            // Reached after the success, empty and exception paths alike, so the header is hidden
            // whatever the details reply held.
            linlaHeaderProgress.setVisibility(View.GONE);
        } else if (Identity.equals("FollowUp")) {
            // Success is recognised only by this exact message, ignoring case; either way the
            // details are reloaded, so the follow-up buttons are rebuilt from the server's data.
            if (output.equalsIgnoreCase("Follow up Successfully")) {
                showSnack(true, output);
            } else {
                showSnack(false, getResources().getString(R.string.FailedToProcessTheRequest));
            }
            linlaHeaderProgress.setVisibility(View.VISIBLE);
            String Url = global.getUrl() + "CustomerDetail?ContactNumber=" + TxtContact.getText().toString();
            new UrlAsync(this, Url, this, "GetDetails").execute("");
        } else if (Identity.equals("Block")) {
            // The label is read before it is flipped: "UnBlock" means the request just unblocked
            // the customer, so the message and controls move to the Block state, otherwise to the
            // UnBlock state. A failed reply leaves the label, and so the endpoint of the next
            // request, unchanged.
            if (output.equalsIgnoreCase("True")) {
                showSnack(true, BtnBlock.getText().toString().equals("UnBlock")?"User has been unblocked":getResources().getString(R.string.UserAsBeenBlocked));
                if (BtnBlock.getText().toString().equals("UnBlock")){
                    BtnBlock.setText("Block");
                    BtnBlock.setTextColor(Color.parseColor("#ec6c6c"));
                    BtnBlock.setBackgroundResource(R.drawable.tokendetails_red_corder);
                    TxtStatus.setText("Active");
                }else {
                    TxtStatus.setText("Blocked");
                    BtnBlock.setText("UnBlock");
                    BtnBlock.setTextColor(Color.parseColor("#24892e"));
                    BtnBlock.setBackgroundResource(R.drawable.tokendetails_unblock_border);
                }
            } else {
                showSnack(false, getResources().getString(R.string.FailedToProcessTheRequest));
            }
            linlaHeaderProgress.setVisibility(View.GONE);
        } else if (Identity.equals("UnFollowUp")) {
            // On success only the buttons are swapped back; no details reload is started here.
            if (output.equalsIgnoreCase("True")) {
                showSnack(true, "Successfully removed from follow up");
                BtnFollowup.setVisibility(View.VISIBLE);
                BtnCancelFollowup.setVisibility(View.GONE);
            } else {
                showSnack(false, "Failed to  removed from follow up");
            }
            linlaHeaderProgress.setVisibility(View.GONE);
        }
    }

    /**
     * isConnected only picks the background, green for success and red for failure; the message
     * text is set to white on every call.
     */
    private void showSnack(boolean isConnected, String message) {
        int color;
        if (isConnected) {
            color = R.color.colorTokenGreen;
        } else {
            color = R.color.colorTokenRed;
        }

        Snackbar snackbar = Snackbar.make(findViewById(R.id.recyclerview), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(color));
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Dialog id 999 is the one onCreateDialog turns into a date picker; the view argument is not
     * read.
     */
    public void setDate(View view) {
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only id 999 produces a dialog, opened on the current date; any other id returns null.
        if (id == 999) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            dialog = new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return dialog;
    }

    private DatePickerDialog.OnDateSetListener myDateListener
            = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view,
                              int year, int month, int day) {
            // DatePicker months count from 0, so one is added before the date is checked and
            // formatted.
            showDateFollowUp(year, month + 1, day);
        }
    };

    //*********************************Follow UP************************************************//

    private void showDateFollowUp(int year, int month, int day) {
        final Calendar c = Calendar.getInstance();
        int CurrentYear = c.get(Calendar.YEAR);
        int CurrentmMonth = c.get(Calendar.MONTH);
        int CurrentDay = c.get(Calendar.DAY_OF_MONTH);

        // The follow-up date must lie after today
        int selectedDate = year * 10000 + month * 100 + day;
        // Both dates are packed as yyyymmdd integers so that a single comparison orders them; 5
        // June 2017 becomes 20170605, and because the test is strict, today itself is rejected.
        int currentDate = CurrentYear * 10000 + (CurrentmMonth + 1) * 100 + CurrentDay;
        if (selectedDate > currentDate) {
            // Builds a zero-padded date with an underscore before the time, such as
            // 2017-06-05_00:00:00, which is sent as the AppointmentDate query value.
            StringBuilder stringBuilder = new StringBuilder()
                    .append(year).append("-")
                    .append(month < 10 ? ("0" + month) : (month)).append("-")
                    .append(day < 10 ? ("0" + day) : (day)).append("_")
                    .append("00:00:00");
            try {
                // No progress header is shown here; the FollowUp reply turns it on while it
                // reloads the details.
                String Url = global.getUrl() + "FollowUp?MobileNumber=" + TxtContact.getText().toString() +
                        "&Status=Followup&AppointmentDate=" + stringBuilder.toString();
                new UrlAsync(this, Url, this, "FollowUp").execute("");
            } catch (Exception ex) {

            }
        } else {
            // Today or any earlier date only shows this toast, and no request is sent.
            Toast.makeText(this, "Please Select Valid FollowUp date", Toast.LENGTH_SHORT).show();
        }
    }

        /**
         * Draws one row per TimeLineModel, in list order, from the item_timeline layout.
         */
        public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.TimeLineViewHolder> {
        private List<TimeLineModel> mFeedList;
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public TimeLineAdapter(Context context, List<TimeLineModel> feedList) {
            mFeedList = feedList;
        }

        @Override
        public int getItemViewType(int position) {
            // Passes the position and item count to the timeline library so it can tell first,
            // last and middle rows apart.
            return TimelineView.getTimeLineViewType(position, getItemCount());
        }

        @Override
        public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is built from the parent's context each time a holder is created.
            mContext = parent.getContext();
            mLayoutInflater = LayoutInflater.from(mContext);
            View view = mLayoutInflater.inflate(R.layout.item_timeline, parent, false);
            return new TimeLineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TimeLineViewHolder holder, int position) {
            TimeLineModel timeLineModel = mFeedList.get(position);

            // The connector above the first row and the one below the last row are hidden, so the
            // line starts and ends at the outermost entries.
            if (position == 0) {
                holder.LineAbove.setVisibility(View.INVISIBLE);
            }
            if (position == mFeedList.size() - 1) {
                holder.LineBelow.setVisibility(View.GONE);
            }

            // Exactly "No_Show" is grey and exactly "Cancel" is orange; every other status is
            // green.
            if (timeLineModel.Status.equals("No_Show")) {
                holder.text_timeline_status.setTextColor(Color.parseColor("#9d9d9d"));
            } else if (timeLineModel.Status.equals("Cancel")) {
                holder.text_timeline_status.setTextColor(Color.parseColor("#f89321"));
            } else {
                holder.text_timeline_status.setTextColor(Color.parseColor("#5db658"));
            }
            holder.text_timeline_time.setText(timeLineModel.Timing);
            // Underscores become spaces for display, so "No_Show" reads "No Show".
            holder.text_timeline_status.setText(timeLineModel.Status.replace("_", " "));
            // The token column shows the daily appointment id, not TokenNo.
            holder.TxtTokenNo.setText(timeLineModel.DailyID);

            // An empty date hides the date view; otherwise the text "18:30:00 GMT" is cut out
            // before display.
            if (!timeLineModel.Date.isEmpty()) {
                holder.txtDate.setVisibility(View.VISIBLE);
                holder.txtDate.setText(timeLineModel.Date.replace("18:30:00 GMT", ""));
            } else {
                holder.txtDate.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (mFeedList != null ? mFeedList.size() : 0);
        }

        /**
         * Looks up the row's views once when the holder is created, so binding only sets their
         * contents.
         */
        public class TimeLineViewHolder extends RecyclerView.ViewHolder {
            TextView TxtTokenNo;
            AppCompatTextView text_timeline_time;
            AppCompatTextView text_timeline_status;
            TextView txtDate;
            View LineAbove;
            View LineBelow;

            public TimeLineViewHolder(View view) {
                super(view);
                TxtTokenNo = (TextView) view.findViewById(R.id.TxtTokenNo);
                text_timeline_time = (AppCompatTextView) view.findViewById(R.id.text_timeline_time);
                text_timeline_status = (AppCompatTextView) view.findViewById(R.id.text_timeline_status);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                LineAbove = view.findViewById(R.id.LineAbove);
                LineBelow = view.findViewById(R.id.LineBelow);
            }


        }
    }


}
