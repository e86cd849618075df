/*
 * Lists appointments of one kind, picked by the "type" intent extra: a type containing "Fulfilled"
 * loads fulfilled ones, one containing "rejected" in any case loads rejected ones, and anything
 * else loads cancelled ones. onCreate reads the domain from the UserDetails singleton and starts
 * FulfillAsyncTask, which posts to an address built from that domain and the type and returns the
 * raw body. onPostExecute parses it into DetailsDTO rows in the shared detailsdto list, and
 * populate binds MobileArrayAdapter to draw them. Home and Back both go to DashBoardActivity.
 */
package com.quamezo.noqueue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamezo.noqueue.Model.TokenDetails;
import com.quamezo.noqueue.Model.UserDetails;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfilledList extends Activity implements View.OnClickListener {
    LinearLayout linlaHeaderProgress;
    TextView Header,totalappnt;
    /**
     * Read from the "type" extra; it steers the request address, the JSON shape expected and how
     * rows are drawn, while counter is only displayed.
     */
    String Type="";
    String  counter="";
    ListView expListView;
    ExpandableListAdapter listAdapter;
    /**
     * Replaced with a new list on every parse in onPostExecute and handed to the adapter by
     * populate.
     */
    private ArrayList<DetailsDTO> detailsdto;
    LinearLayout layout_fulfilled;
    ImageView iv_home;
    /**
     * Used as the first label of the request host; it stays empty if reading the user details
     * throws.
     */
    String domain="";
    String businnesname="";
    /**
     * Set to the screen width minus 50 dp and minus 10 dp in pixels, e.g. a 1080-pixel screen at
     * density 3 gives 1080 - 150 = 930 and 1080 - 30 = 1050.
     */
    int myLeft=0;
    int myRight=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fulfill_list);
        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        Header=(TextView) findViewById(R.id.Header);
        totalappnt=(TextView) findViewById(R.id.totalappnt);
        iv_home=(ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        try {
            UserDetails usrdetails = UserDetails.getInstance();
            domain = usrdetails.getDomainName();
            businnesname = (usrdetails.getBusinessName());
        } catch (Exception e) {

        }

        int width = metrics.widthPixels;

        myLeft = width-GetPixelFromDips(50);
        myRight = width-GetPixelFromDips(10);
// The list request starts only here, after domain has been read, so the address can be built in
// the background.
if (getIntent()!=null)
{
    Type=getIntent().getStringExtra("type");
    counter=getIntent().getStringExtra("count");
    Header.setText(""+Type);
    totalappnt.setText(""+counter);
    new FulfillAsyncTask().execute("");
}


    }
    /**
     * Called only after a successful parse, so after a bad response the list view gets no adapter.
     */
    private void populate() {

        expListView = (ListView) findViewById(R.id.elv_main);

        expListView.setAdapter(new MobileArrayAdapter(this,detailsdto));

    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(FulfilledList.this,DashBoardActivity.class));
        finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_home: startActivity(new Intent(FulfilledList.this,DashBoardActivity.class));
                finish();
                break;

        }

    }

    /**
     * Adapter over the list populate passes in; every row is inflated from reject_list_item
     * whatever the type.
     */
    public class MobileArrayAdapter extends ArrayAdapter<DetailsDTO> {
        private final Context context;
        private final ArrayList<DetailsDTO> entries;

        public MobileArrayAdapter(Context context, ArrayList<DetailsDTO> values) {

            super(context, R.layout.queue_list, values);
            this.context = context;
            this.entries = values;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Button start=null;
            final DetailsDTO entry = entries.get(position);

            // load the layout
            View rowView = inflater.inflate(R.layout.reject_list_item, parent, false);
            TextView TokenNos = (TextView) rowView.findViewById(R.id.TokenNo);
            TextView patentnames = (TextView) rowView.findViewById(R.id.patentname);
            TextView Times = (TextView) rowView.findViewById(R.id.Time);
            TextView Reason = (TextView) rowView.findViewById(R.id.reason);
            TextView registered_num = (TextView) rowView.findViewById(R.id.registered_num);
            CardView Card_color=(CardView) rowView.findViewById(R.id.Card_color);


            if (!Type.toLowerCase().contains("rejected")) {
            }
            else
            {

            }
            try {
                Typeface custom_font = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
                TokenNos.setTypeface(custom_font);
                patentnames.setTypeface(custom_font);
                Times.setTypeface(custom_font);
                Reason.setTypeface(custom_font);
                registered_num.setTypeface(custom_font);

                if (!Type.toLowerCase().contains("rejected")) {
                    start.setTypeface(custom_font);
                }
            }
            catch (Exception e)
            {

            }
            patentnames.setText(entry.Patentnames);


            // Rejected entries always get a StartTime beginning "Missed Call :", so they match
            // here and show "R" on a pink card with the registered number hidden; other rows show
            // their DailyId.
            if (entry.StartTime.toLowerCase().contains("missed"))
            {
                TokenNos.setText("R");
                TokenNos.setTextColor(getResources().getColor(R.color.colorWhite));
                Card_color.setCardBackgroundColor(getResources().getColor(R.color.colorPink));
            }
            else
            {
                TokenNos.setText(entry.DailyId);

            }

            if (!entry.StartTime.toLowerCase().contains("missed"))
            {
                registered_num.setText(entry.MobileNumber);
            }
            else
            {
                registered_num.setVisibility(View.GONE);
            }
            // Times repeats the mobile number but stays visible only for the rejected type; Reason
            // shows EndTime, which holds the fulfilled time, the no-show or cancellation text, or
            // the rejection reason depending on type.
            Times.setText(entry.MobileNumber);
            if(!Type.toLowerCase().contains("rejected")){
                Times.setVisibility(View.GONE);
            }
            Reason.setVisibility(View.VISIBLE);
            Reason.setText(entry.EndTime);

            return rowView;
        }
    }

    /**
     * Row holder whose StartTime and EndTime carry ready-to-show labelled text, not bare times;
     * what they hold changes with Type as set in onPostExecute.
     */
    class DetailsDTO{
        String StartTime;
        String EndTime;
        String Appid;
        String Patentnames;
        String MobileNumber;
        String DailyId;

    }

    class FulfillAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request and hidden at the end of onPostExecute whether or not
            // parsing succeeds.
            linlaHeaderProgress.setVisibility(View.VISIBLE);


        }

        @Override
        protected String doInBackground(String... params) {

            HttpClient httpClient = new DefaultHttpClient();

            StringBuilder URL = new StringBuilder();


            // "Fulfilled" is matched case-sensitively and checked first, "rejected" in any case
            // next; any other type falls through to the cancelled-appointment address.
            if(Type.contains("Fulfilled")){

                URL.append("http://"+domain+".service.example:803/Mobile/ListofFulfilledAppointment?");
            }else if(Type.toLowerCase().contains("rejected")){

                URL.append("http://" + domain + ".service.example:803/Mobile/ListofRejectedAppointment?");
            }else{
                URL.append("http://" + domain + ".service.example:803/Mobile/ListofCancelAppointment?");
            }



            try {


                StringEntity stringentity = new StringEntity(URL.toString(), "UTF-8");
                stringentity.setContentType("text/xml");
                HttpPost httpPost = new HttpPost(URL.toString());
                // setHeader replaces an existing header of the same name, so the request goes out
                // with only the text/plain Content-Type.
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                httpPost.setHeader("Content-Type", "text/plain");
                HttpResponse httpResp = httpClient.execute(httpPost);
                InputStream inputStream = httpResp.getEntity().getContent();
                InputStreamReader ir = new InputStreamReader(inputStream);
                BufferedReader bfr = new BufferedReader(ir);
                StringBuilder sb = new StringBuilder();

                // readLine drops line breaks, so the lines are joined with no separator, which
                // leaves JSON intact.
                while (true) {

                    String sLine = bfr.readLine();
                    if (sLine == null) {
                        break;
                    }
                    sb.append(sLine);
                }
                bfr.close();
                return sb.toString();
            } catch (ClientProtocolException cpc) {
                System.out.println("Protocol HttpResponese :" + cpc);
                cpc.printStackTrace();
            } catch (IOException ioe) {
                System.out.println("IO Exception HttpResponse :" + ioe);
                ioe.printStackTrace();
            }
            // On protocol or I/O failure null is returned; onPostExecute turns it into the text
            // "null", which fails JSON parsing and ends in the invalid-response toast.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // collects appointment ids already listed, to skip duplicates
            StringBuilder CheckValue = new StringBuilder();
            try {
                detailsdto = new ArrayList<DetailsDTO>();
// Rejected and cancelled responses are parsed as a bare JSON array; fulfilled ones as an object
// wrapping a ListofQueue array.
if(!Type.contains("Fulfilled")) {
    JSONArray list = new JSONArray(String.valueOf(result));
    // The count stored in TokenDetails is the raw array length, taken before duplicates are
    // dropped below.
    TokenDetails.getInstance().SetNumberofskipped(list.length());

    for (int i = 0; i < list.length(); i++) {
        DetailsDTO dto = new DetailsDTO();
        JSONObject appointment = (JSONObject) list.get(i);
        // e.g. "id=9876543210" becomes "Mobile Number :9876543210"; an empty RegisterName is shown
        // as Unknown.
        dto.MobileNumber  ="Mobile Number :" +String.valueOf(appointment.getString("MobileNumber")).replace("id=", "");
        dto.Appid              = String.valueOf(appointment.getString("AppointmentId"));
        dto.Patentnames       = String.valueOf(appointment.getString("RegisterName"));
        if(dto.Patentnames.equals("")){
            dto.Patentnames = String.valueOf("Unknown");
        }
        dto.DailyId       = String.valueOf(appointment.getString("DailyAppointmentId"));
        if(!Type.toLowerCase().contains("rejected")) {
            try
            {
                dto.StartTime         = "Start Time :" +appointment.getString("AppointmentStartTime");
            }
            catch (Exception ex)
            {
                dto.StartTime         = "Start Time : 00:00";
            }
            try
            {
                // A status containing NoShow is labelled No Show and every other status Cancelled
                // by client; a missing key falls back to the end-time text.
                dto.EndTime           = (String.valueOf(appointment.getString("AppointmentStatus")).contains("NoShow") ? "No Show":"Cancelled by client");
            }
            catch (Exception ex)
            {
                dto.EndTime           = "End Time : 00:00";
            }
        }
        else
        {

            try
            {
                String datetime = String.valueOf(appointment.getString("MisscallTime"));
                // Only the second space-separated piece is kept, e.g. "D 10:15 AM" gives "Missed
                // Call :10:15"; a value with no space throws on date[1] and falls back to the null
                // text.
                String[] date = datetime.split(" ");
                dto.StartTime         = "Missed Call :" +String.valueOf(date[1]);
            }
            catch (Exception ex)
            {
                dto.StartTime         = "Missed Call : null";
            }
            try
            {
                dto.EndTime           = "Reason :" +appointment.getString("RejectedReason");
            }
            catch (Exception ex)
            {
                dto.EndTime           = "Reason : null";
            }

        }

        // Commas on both sides make the check match whole ids: with CheckValue "12,15," the tested
        // text is ",12,15,", so id 15 is skipped as a duplicate while id 1 or 5 is not.
        if (!("," + CheckValue).contains("," + appointment.getString("AppointmentId") + ",")) {
            CheckValue.append(String.valueOf(appointment.getString("AppointmentId") + ","));
            detailsdto.add(dto);
        }

    }
}else
{
    // The fulfilled type replaces the header text and reveals layout_fulfilled, which the other
    // types leave as laid out.
    Header.setText("Todays's Fulfilled Status");
    layout_fulfilled =(LinearLayout) findViewById(R.id.layout_fulfilled);
    layout_fulfilled.setVisibility(View.VISIBLE);
    // strip the placeholder date the server puts in front of time values
    JSONObject responseJson         =       new JSONObject(String.valueOf(result).trim().replace("12/30/1899", ""));
    JSONArray list                  =       responseJson.getJSONArray("ListofQueue");

    // Fulfilled rows are not deduplicated, and a missing key makes getString throw JSONException,
    // so the whole list is dropped and the toast shows.
    for (int i = 0; i < list.length(); i++) {

        DetailsDTO D = new DetailsDTO();

        String StartTime = String.valueOf(list.getJSONObject(i).getString("StartTime"));
        String EndTime = String.valueOf(list.getJSONObject(i).getString("EndTime"));
        String Appid = String.valueOf(list.getJSONObject(i).getString("Appid"));
        String Phonenumber = String.valueOf(list.getJSONObject(i).getString("MobileNumber"));
        D.Patentnames = String.valueOf(list.getJSONObject(i).getString("RegisterName"));
        D.DailyId           = String.valueOf(list.getJSONObject(i).getString("DailyAppointmentId"));
        D.MobileNumber       = "Mobile Number :"+Phonenumber.replace("id=","");
        D.Appid             = String.valueOf(Appid);
        D.StartTime         =  "Start Time :"+StartTime;
        D.EndTime           = "Fulfilled time:"+EndTime;

        detailsdto.add(D);

    }

}

                populate();

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(FulfilledList.this, R.string.InvalidResponse, Toast.LENGTH_SHORT).show();
            }
            // Runs after both a successful parse and a JSONException, so the progress bar hides in
            // either case.
            linlaHeaderProgress.setVisibility(View.GONE);
        }
    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 1.5 gives
     * 15.5, which becomes 15.
     */
    public int GetPixelFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }



}
