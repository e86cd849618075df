/*
 * Shows one tab of a token queue by fetching that tab's list from the server, mapping the JSON
 * into row objects and binding them to a ListView through one of two adapters. The tab (Pending,
 * Skipped, FulFilled or OnGoing) comes from the "Type" argument. QueueAsyncTask builds its URL
 * with GetURl, and its onPostExecute fills queueDtoArrayList, copies Pending and Skipped entries
 * into the local Appointments table and, for Pending, passes tab counts to QueueActivity. Row
 * buttons start AttendTokenAsyncTask, which posts a status change and on success opens Token or
 * QueueActivity. The Pending list is kept in UserDetails on pause and destroy so it can be shown
 * again when there is no connection.
 */
package com.quamezo.noqueue.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;
import br.com.simplepass.loading_button_lib.interfaces.OnAnimationEndListener;

import com.quamezo.noqueue.Model.DashBoardDetails;
import com.quamezo.noqueue.Model.Global;
import com.quamezo.noqueue.Model.UserDetails;
import com.quamezo.noqueue.QueueActivity;
import com.quamezo.noqueue.R;
import com.quamezo.noqueue.Timeline.TimelineActivity;
import com.quamezo.noqueue.Token;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentQueue extends Fragment {

    /**
     * ListView for the current tab; every adapter built in this fragment is attached to it.
     */
    @Nullable
    private ListView TokenList;
    /**
     * Rows parsed by the last successful fetch; it stays null until a response has been parsed,
     * which is what onPause and onDestroy test before caching it.
     */
    ArrayList<QueueDto> queueDtoArrayList;
    View view;
    SQLiteDatabase mydatabase;
    LinearLayout linlaHeaderProgress;
    DashBoardDetails details = DashBoardDetails.getInstance();
    UserDetails Userdetails = UserDetails.getInstance();
    /**
     * Tab name from the fragment arguments; it is compared case-insensitively throughout to choose
     * the endpoint, table writes, card colours and row layout.
     */
    String Type = "";
    /**
     * Raw response of the latest AttendTokenAsyncTask, read by the pick button's animation
     * callback; it is null until a status call has finished.
     */
    public String PostResult;
    String Attending = "";
    /**
     * name and Count are parallel lists, with the tab label at index i and its count at the same
     * index; a Pending fetch rebuilds both and passes them to QueueActivity.SetUpTab.
     */
    ArrayList<String> name = new ArrayList<String>();
    ArrayList<String> Count = new ArrayList<String>();
    SharedPreferences sharedpreferences;
    ListAdapter listAdapter;
    public static final String MyPREFERENCES = "OfflineAppointmentList";
    /**
     * Daily id of the card whose pick button was last tapped; it is sent as the "Current" extra on
     * a successful status call and then cleared.
     */
    String CurrentCard = "";
    Global global = Global.getInstance();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.queue_fragment, container, false);
        // Opens the "NoQueue" database each time the view is created; QueueAsyncTask writes the
        // Appointments table through this handle.
        mydatabase = getActivity().openOrCreateDatabase("NoQueue", Context.MODE_PRIVATE, null);
        linlaHeaderProgress = (LinearLayout) view.findViewById(R.id.linlaHeaderProgress);
        TokenList = (ListView) view.findViewById(R.id.ListOfQueues);
        TokenList.setEmptyView(view.findViewById(R.id.empty));
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        // Without arguments, Type stays empty, so no list is loaded and only the empty view shows.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Type = bundle.getString("Type");
            // An offline Pending tab shows the list cached by AddOfflineList instead of fetching.
            // Every other case, including offline non-Pending tabs, starts a network fetch.
            if(!( (QueueActivity)getActivity()).checkInternetConenction(getActivity()) && Type.equalsIgnoreCase("Pending")){
                listAdapter = new MobileArrayAdapter(getActivity(), Userdetails.getOfflineList());
                TokenList.setAdapter(listAdapter);
            }else{
                new QueueAsyncTask().execute();
            }

        }

        return view;
    }

    /**
     * isConnected only picks the bar colour: true gives the green token colour and false the red
     * one. Every call in this fragment passes false.
     */
    private void showSnack(boolean isConnected,String message) {
        int color;
        if (isConnected) {
            color = R.color.colorTokenGreen	;
        } else {
            color = R.color.colorTokenRed;
        }

        Snackbar snackbar = Snackbar
                .make(view.findViewById(R.id.ListOfQueues), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(color));
        // The message view is found by the support design library's id so its text can be forced
        // to white over the coloured background.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }
 /**
  * Appends an endpoint to the base URL from Global. The four checks are independent, so a Type
  * matching none of them returns just the base URL. Only Pending carries query parameters: shift
  * start and end, break start and end, slot type and bandwidth, all read from DashBoardDetails.
  */
 public StringBuilder GetURl(String Type){
     StringBuilder url = new StringBuilder();
     url.append(global.getUrl());
     if(Type.equalsIgnoreCase("Pending"))
     {
         url.append("Queulist?").append("shiftstart=").append(details.getStartTime()).append("&shiftend=").append(details.getEndTime()).append("&breakstart=").append(details.getBreakStartTime()).append("&breakend=").append(details.getBreakEndTime()).append("&slotType=").append(details.getSlotType()).append("&bandwidth=").append(details.getBandwidth());
     }
     if (Type.equalsIgnoreCase("Skipped"))
     {
         url.append("ListOfSkippedAppointment?");
     }
     if(Type.equalsIgnoreCase("FulFilled"))
     {
         url.append("ListOfFulFilledAppointment?");
     }
     if(Type.equalsIgnoreCase("OnGoing"))
     {
         url.append("ListofonGoingAppointment?");
     }
     return  url;
 }

    /**
     * Builds the OnGoing tab from the "ListofonGoingAppointment" array, one OnGoingDto per
     * element, then replaces the list adapter. A missing key throws JSONException, which is
     * printed and leaves the previous adapter in place.
     */
    public void OngoindData(JSONObject jsonObj) {
        try {
            ArrayList<OnGoingDto> onGoingDtoArrayList = new ArrayList<OnGoingDto>();
            JSONArray list = jsonObj.getJSONArray("ListofonGoingAppointment");
            for (int i = 0; i < list.length(); i++) {
                OnGoingDto onGoingDto = new OnGoingDto();
                onGoingDto.DailyId = String.valueOf(list.getJSONObject(i).getString("DailyAppointmentId"));
                onGoingDto.Name = String.valueOf(list.getJSONObject(i).getString("RegisterName"));
                onGoingDto.TokenNo = String.valueOf(list.getJSONObject(i).getString("Appid"));
                onGoingDto.TimeTaken = String.valueOf(list.getJSONObject(i).getString("TimeTaken"));
                onGoingDto.MobileNo = String.valueOf(list.getJSONObject(i).getString("MobileNumber"));
                onGoingDtoArrayList.add(onGoingDto);
            }
            listAdapter = new OnGoingAdapter(getActivity(), onGoingDtoArrayList);
            TokenList.setAdapter(listAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Saving in both onPause and onDestroy keeps UserDetails holding the latest Pending list
     * however the fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(queueDtoArrayList!=null) {
            if (Type.equalsIgnoreCase("Pending"))
                AddOfflineList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(queueDtoArrayList!=null) {
            if (Type.equalsIgnoreCase("Pending"))
                AddOfflineList();
        }
    }

    /**
     * Stores the current list reference in the UserDetails singleton, where onCreateView reads it
     * back when the device is offline.
     */
    public void AddOfflineList(){
        UserDetails userDetails = UserDetails.getInstance();
        userDetails.SetOfflineList(queueDtoArrayList);
    }

    /**
     * Loads the list for the current Type. It shows the progress header first, then posts to
     * GetURl(Type) off the main thread, then parses and binds the result back on the main thread.
     */
    class QueueAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Collects the body line by line; readLine drops line breaks, so a multi-line response is
         * joined into one string.
         */
        StringBuilder stringBuilder = new StringBuilder();

        /**
         * Stays null if the request or JSON parsing fails, and onPostExecute uses that to skip
         * binding.
         */
        JSONObject jsonObj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            linlaHeaderProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            StringBuilder url = GetURl(Type);
            try {
                HttpPost httpPost = new HttpPost(url.toString());
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                httpPost.setHeader("Content-Type", "text/plain");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String bufferedStrChunk = null;


                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    stringBuilder.append(bufferedStrChunk);


                }
                bufferedReader.close();
                // the server sends a placeholder date in front of time values
                jsonObj = new JSONObject(stringBuilder.toString().trim().replace("12/30/1899", ""));
                return stringBuilder.toString();

            } catch (ClientProtocolException cpe) {

                cpe.printStackTrace();
            } catch (IOException ioe) {

                ioe.printStackTrace();
            } catch (Exception e) {

            }


            // Reached after any exception: the text read so far is returned, and onPostExecute
            // relies on jsonObj being null to ignore it.
            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Binds only when the body is non-empty, is not a bare "[]" and parsed as JSON.
                // Otherwise the list is left as it was and only the progress header is hidden.
                if ((!result.equals("") && !result.trim().equals("[]"))&& jsonObj!=null) {
                    queueDtoArrayList = new ArrayList<QueueDto>();
                    if (!Type.equalsIgnoreCase("OnGoing")) {
                        Attending = "";
                        if (Type.equalsIgnoreCase("Pending")) {
                            try{
                                // Dropping and recreating the table makes Appointments hold only
                                // the latest Pending fetch. Skipped fetches insert into whatever
                                // table this left behind, and show a snack if an insert fails.
                                mydatabase.execSQL("DROP TABLE IF EXISTS Appointments");
                            mydatabase.execSQL("CREATE TABLE IF NOT EXISTS Appointments(DailyID VARCHAR,TokenNo VARCHAR,PatentName VARCHAR,Time VARCHAR,Registered_num VARCHAR,CustID VARCHAR,EmailId VARCHAR,Status VARCHAR);");
                        }catch (Exception E){
                                showSnack(false,getResources().getString(R.string.contactAdmin));
                            }
                        }
                        String SStatus, STimeTaken;
                        try {
                            JSONArray list = jsonObj.getJSONArray("ListofQueue");

                            if (Type.equalsIgnoreCase("Pending")) {

                                // PendingCount is a "|"-separated string turned into "_"-separated
                                // parts, and the part order differs from the tab order. For
                                // example, "4|1|2" becomes "4_1_2", giving Pending 4, Skipped 2
                                // and Ongoing 1.
                                String Counting = String.valueOf(jsonObj.getString("PendingCount")).trim().replace("|", "_");
                                name = new ArrayList<String>();
                                Count = new ArrayList<String>();
                                name.add("Pending");
                                name.add("Skipped");
                                name.add("Ongoing");
                                Count.add(String.valueOf(Counting.split("_")[0]));
                                Count.add(String.valueOf(Counting.split("_")[2]));
                                Count.add(String.valueOf(Counting.split("_")[1]));

                            }
                            // Each element must have all ten keys. A missing one throws
                            // JSONException, which ends the loop before the adapter is set, so
                            // entries already read are not shown.
                            for (int i = 0; i < list.length(); i++) {
                                String StartTime =String.valueOf(list.getJSONObject(i).getString("StartTime"));
                                String EndTime = String.valueOf(list.getJSONObject(i).getString("EndTime"));
                                String Appid = String.valueOf(list.getJSONObject(i).getString("Appid"));
                                String RegisterName = String.valueOf(list.getJSONObject(i).getString("RegisterName"));
                                String RegisteredNumber = String.valueOf(list.getJSONObject(i).getString("MobileNumber"));
                                String SCustID = String.valueOf(list.getJSONObject(i).getString("CustId"));
                                String SEmailId = String.valueOf(list.getJSONObject(i).getString("EmailId"));
                                String SDailyID = String.valueOf(list.getJSONObject(i).getString("DailyAppointmentId"));
                                SStatus= String.valueOf(list.getJSONObject(i).getString("AppointmentStatus"));
                                STimeTaken= String.valueOf(list.getJSONObject(i).getString("TimeTaken"));
                                // Entries already in the Attending state are left out of this
                                // list; the OnGoing tab lists attended appointments from its own
                                // endpoint.
                                if (!SStatus.equalsIgnoreCase("Attending")) {
                                    QueueDto queueDto = new QueueDto();
                                    queueDto.TokenNo = Appid;
                                    queueDto.patentname = RegisterName;
                                    // Time is stored as "start-end", for example "09:30-09:45";
                                    // the check below splits it back on "-".
                                    queueDto.Time = StartTime + "-" + EndTime;
                                    // The phone number is stored with any "id=" text removed, both
                                    // in the row and in the table.
                                    queueDto.Registered_num = RegisteredNumber.replace("id=", "");
                                    queueDto.CustID = SCustID.trim();
                                    queueDto.EmailId = SEmailId.trim();
                                    queueDto.DailyID = SDailyID.trim();
                                    queueDto.Status = SStatus.trim();
                                    queueDto.TimeTaken = STimeTaken.trim();
                                    queueDto.AppId=Appid.trim();
                                    queueDtoArrayList.add(queueDto);
                                }
                // The insert sits outside the Attending filter, so every entry of a Pending or
                // Skipped fetch is written, including Attending ones. Pending rows keep the server
                // status, while Skipped rows are stamped "Skipped".
                try {
                    if (Type.equalsIgnoreCase("Pending")) {
                        mydatabase.execSQL("INSERT INTO Appointments VALUES(?,?,?,?,?,?,?,?);", new Object[]{SDailyID, Appid, RegisterName, StartTime + "-" + EndTime, RegisteredNumber.replace("id=", ""), SCustID.trim(), SEmailId.trim(), SStatus});
                    }
                    if (Type.equalsIgnoreCase("Skipped")) {
                        mydatabase.execSQL("INSERT INTO Appointments VALUES(?,?,?,?,?,?,?,?);", new Object[]{SDailyID, Appid, RegisterName, StartTime + "-" + EndTime, RegisteredNumber.replace("id=", ""), SCustID.trim(), SEmailId.trim(), "Skipped"});
                    }
                }catch (Exception E){
                    showSnack(false,getResources().getString(R.string.FailedToAddAppointmentData));
                }
                            }

                            // Only the first visible entry is checked: its start time is placed on
                            // today's date with seconds and milliseconds set to zero.
                            if (queueDtoArrayList.size() > 0) {
                                QueueDto queueDto = queueDtoArrayList.get(0);
                                // With Time "09:30-09:45", DelayCheck is "09:30", which sets hour
                                // 9 and minute 30 on the calendar.
                                String DelayCheck = queueDto.Time.split("-")[0];
                                Calendar c = Calendar.getInstance();
                                    int Year = c.get(Calendar.YEAR);
                                    int MONTH = c.get(Calendar.MONTH);
                                    int DAY = c.get(Calendar.DAY_OF_MONTH);
                                Date date = new Date();
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(date);
                                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(DelayCheck.split(":")[0]));
                                cal.set(Calendar.MINUTE, Integer.parseInt(DelayCheck.split(":")[1]));
                                cal.set(Calendar.SECOND, 0);
                                cal.set(Calendar.MILLISECOND, 0);
                                cal.set(Calendar.YEAR, Year);
                                cal.set(Calendar.MONTH, MONTH);
                                cal.set(Calendar.DAY_OF_MONTH,DAY);
                                long difference ;
                                if(cal.getTimeInMillis()>System.currentTimeMillis())
                                    difference = TimeUnit.MILLISECONDS.toMinutes(cal.getTimeInMillis() - System.currentTimeMillis());
                                else if(cal.getTimeInMillis()<System.currentTimeMillis())
                                    difference = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - cal.getTimeInMillis());

                                if (Type.equalsIgnoreCase("Pending")) {
                                    String Count = String.valueOf(jsonObj.getString("PendingCount"));
                                    String Empty = String.valueOf(jsonObj.getString("EmptySlot"));


                                }

                                listAdapter = new MobileArrayAdapter(getActivity(), queueDtoArrayList);
                                TokenList.setAdapter(listAdapter);
                            } else {
                                // The empty view is looked up in the activity here, while
                                // onCreateView used the fragment's own layout.
                                TokenList.setEmptyView((getActivity().findViewById(R.id.empty)));
                            }
                            // SetUpTab receives the labels and counts parsed above; it also runs
                            // when a Pending fetch returns no visible entries.
                            if (Type.equalsIgnoreCase("Pending")) {
                                ((QueueActivity) getActivity()).SetUpTab(name, Count);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The OnGoing response uses a different array and row type, so it is
                        // handed to OngoindData.
                        OngoindData(jsonObj);
                    }
                }
                // Runs after every pass that does not throw, including an empty or unparsed
                // response.
                linlaHeaderProgress.setVisibility(View.GONE);
            }catch (Exception E){}

        }
    }


    /**
     * Adapter for the Pending, Skipped and FulFilled tabs; card colours and the pick button depend
     * on the fragment's Type.
     */
    public class MobileArrayAdapter extends ArrayAdapter<QueueDto> {
        private final Context context;
        List<QueueDto> data;

        public MobileArrayAdapter(Context context, List<QueueDto> data) {
            super(context, R.layout.queue_list, data);
            this.context = context;
            this.data = data;
        }

        /**
         * Builds a new queue_list row on each call for any entry not in the Attending state. The
         * row shows the daily id in its token field.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final QueueDto queueDto = data.get(position);
            if(!queueDto.Status.equalsIgnoreCase("Attending")){
                convertView = inflater.inflate(R.layout.queue_list, parent, false);
                TextView TokenNos = (TextView) convertView.findViewById(R.id.TokenNo);
                final TextView patentnames = (TextView) convertView.findViewById(R.id.patentname);
                TextView Times = (TextView) convertView.findViewById(R.id.Time);
                TextView registered_num = (TextView) convertView.findViewById(R.id.registered_num);
                Button start = (Button) convertView.findViewById(R.id.start);
                CardView Card_color = (CardView) convertView.findViewById(R.id.Card_color);
                final CircularProgressButton CardPick = (CircularProgressButton) convertView.findViewById(R.id.BtnLogin1);
                // The pick button is given its done colour and icon first. The revert callback
                // then restarts the spinner while PostResult is empty, or shows the done icon once
                // a result has arrived.
                CardPick.doneLoadingAnimation(ContextCompat.getColor(getActivity(), R.color.colorNewDash), BitmapFactory.decodeResource(getResources(), R.drawable.ic_done_white_48dp));
                CardPick.revertAnimation(new OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        try {
                            if (PostResult.equals("")) {
                                CardPick.startAnimation();
                            } else {
                                CardPick.setBackgroundResource(R.drawable.ic_done_white_48dp);
                            }
                        }catch (Exception E){}
                    }
                });

                final String token = queueDto.TokenNo;
                final String patentnamess = queueDto.patentname;
                String Timess = queueDto.Time;
                final String Registered = queueDto.Registered_num;
                final String Daily = queueDto.DailyID;
                // The name view carries the entry's AppId as its tag, and the start button carries
                // the token number.
                patentnames.setTag(queueDto.AppId);
                try {
                    // If the font asset cannot be loaded, the exception is ignored and the default
                    // typeface stays.
                    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "roboto_light.ttf");
                    TokenNos.setTypeface(font);
                    patentnames.setTypeface(font);
                    Times.setTypeface(font);
                    registered_num.setTypeface(font);
                    start.setTypeface(font);
                } catch (Exception e) {

                }
                start.setTag(token);
                TokenNos.setText(Daily);
                patentnames.setText(patentnamess);
                Times.setText(Timess);
                registered_num.setText(Registered);
                final String displayedName = patentnames.getText().toString();
                CardPick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // CheckIfAttending gates the pick. When it is true, the card's token
                            // and name are published through the activity, the card is remembered
                            // and the status call starts. Otherwise a snack shows the
                            // one-appointment-at-a-time message.
                            if (((QueueActivity) getActivity()).CheckIfAttending()) {
                                CardPick.startAnimation();
                                ((QueueActivity) getActivity()).PubnubPublish("Attending", "TOKEN-NUMBER-" + Daily, displayedName);
                                CurrentCard = Daily;
                                // Posts status Open with a zero time. The empty second parameter
                                // means a successful response opens Token rather than
                                // QueueActivity.
                                new AttendTokenAsyncTask().execute("?appid=" + token + "&status=Open&dbname=" + Userdetails.getDomainName() + "&Time=" + "00:00", "");
                            } else {
                                showSnack(false,getResources().getString(R.string.onlyOneAppointmentCanRunAtATime));
                            }
                        }catch (Exception E){}
                    }
                });
                // Skipped and FulFilled cards get their own card colour with white token text.
                // FulFilled cards also hide the pick button, so they offer no pick action.
                if (Type.equalsIgnoreCase("Skipped")) {
                    Card_color.setCardBackgroundColor(Color.parseColor("#eb636d"));
                    TokenNos.setTextColor(Color.parseColor("#FFFFFFFF"));
                }
                if (Type.equalsIgnoreCase("FulFilled")) {
                    Card_color.setCardBackgroundColor(Color.parseColor("#63ba6b"));
                    TokenNos.setTextColor(Color.parseColor("#FFFFFFFF"));
                    CardPick.setVisibility(View.GONE);
                }

                // Tapping the name opens TimelineActivity with the entry's phone number, name and
                // domain, but only when CheckIfAttending returns true; otherwise the tap does
                // nothing.
                patentnames.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (((QueueActivity) getActivity()).CheckIfAttending()) {
                            Intent intent = new Intent(getActivity(), TimelineActivity.class);
                            intent.putExtra("Contact", queueDto.Registered_num);
                            intent.putExtra("Name", queueDto.patentname);
                            intent.putExtra("domain", Userdetails.getDomainName());
                            startActivity(intent);

                        }
                    }
                });
            }
            return convertView;
        }
    }


    /**
     * Adapter for the OnGoing tab, using the attend_row layout with a fulfil button and an
     * unattend button for each entry.
     */
    public class OnGoingAdapter extends ArrayAdapter<OnGoingDto> {
        private final Context context;
        private ArrayList<OnGoingDto> onGoingDtoArrayList;
        int Counter =0;
        public OnGoingAdapter(Context context, ArrayList<OnGoingDto> onGoingDtoArrayList) {
            super(context, R.layout.queue_list, onGoingDtoArrayList);
            this.context = context;
            this.onGoingDtoArrayList = onGoingDtoArrayList;
        }

        @Override
        public View getView(int position, View convertViews, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View convertView =inflater.inflate(R.layout.attend_row, parent, false);
            TextView TokenNos = (TextView) convertView.findViewById(R.id.TokenNo);
            TextView patentnames = (TextView) convertView.findViewById(R.id.PatentName);
            TextView Timing = (TextView) convertView.findViewById(R.id.Timing);
            Button BtnFulFilled = (Button) convertView.findViewById(R.id.BtnFulFilled);
            Button BtnUnAttend = (Button) convertView.findViewById(R.id.BtnUnAttend);
            OnGoingDto onGoingDto = onGoingDtoArrayList.get(position);
            final String token = onGoingDto.TokenNo;
            String patentnamess = onGoingDto.Name;
            String Timess = onGoingDto.TimeTaken;
            String mobileNo = onGoingDto.MobileNo;
            String Daily = onGoingDto.DailyId;
            // The row is tagged with the entry's token number.
            convertView.setTag(onGoingDto.TokenNo);
            try
            {
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"roboto_light.ttf");
                TokenNos.setTypeface(font);
                patentnames.setTypeface(font);
                Timing.setTypeface(font);
                BtnFulFilled.setTypeface(font);
                BtnUnAttend.setTypeface(font);
            } catch (Exception e) {

            }
            TokenNos.setText(Daily);
            patentnames.setText(patentnamess);
            // Timing shows TimeTaken as sent by the server; both buttons read this text back and
            // send it as the Time parameter.
            Timing.setText(Timess);

                if(Integer.parseInt(Timess.split(":")[0])==0){
                    if(Integer.parseInt(Timess.split(":")[1])==0){
                        Counter=0;
                    }else{
                        Counter= Integer.parseInt(Timess.split(":")[1]); }
                }else{
                    Counter =  (Integer.parseInt(Timess.split(":")[0]) * 60) ; }
                    int seconds = Counter % 60;
                    int minutes = Counter / 60;
                        String timeString = String.format("%02d:%02d", minutes, seconds);

            // Posts status FulFilled with the shown time. The "OnGoing" tag sends a successful
            // response back to QueueActivity.
            BtnFulFilled.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                    TextView Timing = (TextView) convertView.findViewById(R.id.Timing);
                    String query = "?appid=" + token + "&status=FulFilled&dbname=" + Userdetails.getDomainName() + "&Time=" + Timing.getText().toString().trim();
                    new AttendTokenAsyncTask().execute(query + "", "OnGoing");
                } catch (Exception E) {
                }
                }
            });

            // Posts status Open with the shown time; a successful response also returns to
            // QueueActivity.
            BtnUnAttend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   try {
                       TextView Timing = (TextView) convertView.findViewById(R.id.Timing);
                       String query = "?appid=" + token + "&status=Open&dbname=" + Userdetails.getDomainName() + "&Time=" + Timing.getText().toString().trim();
                       new AttendTokenAsyncTask().execute(query + "", "OnGoing");
                   }catch (Exception E){}
                }
            });

            return convertView;
        }
    }



    /**
     * Posts one status change. params[0] is the query appended after "Status" on the base URL, and
     * params[1] tags the caller: "OnGoing" for the OnGoing buttons and empty for the pick button.
     */
    class AttendTokenAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Hides the fragment's Type field, so onPostExecute routes on the caller's tag rather than
         * on the tab.
         */
        String Type ="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Type = params[1];
            HttpClient httpClient = new DefaultHttpClient();
            StringBuilder url = new StringBuilder();
            url.append(global.getUrl());
                url.append("Status").append(params[0]);
            try {
                StringEntity requestEntity = new StringEntity(url.toString(), "UTF-8");
                requestEntity.setContentType("text/xml");
                HttpPost httpPost = new HttpPost(url.toString().trim());

                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                httpPost.setHeader("Content-Type", "text/plain");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String bufferedStrChunk = null;
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    stringBuilder.append(bufferedStrChunk);
                }
                bufferedReader.close();
                stringBuilder.toString().trim();
                return stringBuilder.toString();

            } catch (ClientProtocolException cpe) {
                System.out.println("Protocol HttpResponese :" + cpe);
                cpe.printStackTrace();
            } catch (IOException ioe) {
                System.out.println("IO Exception HttpResponse :" + ioe);
                ioe.printStackTrace();
            } catch (Exception e) {
            }
            // Null tells onPostExecute that the request failed.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // PostResult is set before any checks, so the pick button's callback sees null after a
            // failed call.
            PostResult =result;
            try{
            // Success is detected by the literal "\"Status\":true" text, not by parsing JSON. The
            // full response and the current card travel as extras to Token or QueueActivity.
            if ( result.contains("\"Status\":true")) {
                Intent i ;
                if(!Type.equals("OnGoing")) {
                    i = new Intent(getActivity(), Token.class);
                }else {
                    i =new Intent(getActivity(),QueueActivity.class);}

                    i.putExtra("Result", result);
                    i.putExtra("Current",CurrentCard);
                    startActivity(i);
                     CurrentCard="";
                }

            // A response without "true" anywhere shows the processing-failure snack. A null result
            // makes the contains call above throw, so it goes to the catch block instead.
            if(result == null){
                showSnack(false,getResources().getString(R.string.FailedToGetResponse));
            }else if (!result.toLowerCase().contains("true")){
                showSnack(false,getResources().getString(R.string.FailedToProcessTheRequest));
            }

        }catch (
    Exception E)
    {
        // Any exception in this method shows the failure snack and reopens QueueActivity.
        showSnack(false,getResources().getString(R.string.FailedToProcessTheRequest));
        Intent i = new Intent(getActivity(), QueueActivity.class);
        startActivity(i);

    }
        }
    }


    /**
     * Row data for MobileArrayAdapter, filled in onPostExecute. Time holds "start-end" and Status
     * holds the server's AppointmentStatus.
     */
    public class QueueDto {
        String TokenNo, patentname, Time, Registered_num, CustID, EmailId, DailyID, Status, TimeTaken,AppId;
    }
}
