/*
 * Shows a swipe-to-refresh list of ongoing appointments fetched from a server, and lets each row
 * be marked fulfilled or sent back to open. onCreateView wires the list and refresh layout and
 * starts QueueAsyncTask. That task posts to the Global base URL plus "ListofonGoingAppointment",
 * parses the JSON on the background thread, and hands it to OngoindData on the UI thread, which
 * builds an OnGoingAdapter. Each row's buttons build a query string and run AttendTokenAsyncTask.
 * Its reply either opens the Token activity and finishes the host activity, or shows a red
 * snackbar. The base URL and domain name come from objects returned by getInstance.
 */
package com.quamezo.noqueue.Fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quamezo.noqueue.Model.DashBoardDetails;
import com.quamezo.noqueue.Model.Global;
import com.quamezo.noqueue.Model.UserDetails;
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
import java.net.URLEncoder;
import java.sql.Time;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOnGoing extends Fragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {

    /**
     * The spinner is switched on in onCreateView. It is switched off when QueueAsyncTask posts its
     * result, or right away in onRefresh.
     */
    SwipeRefreshLayout RefreshDashboard;
    ListAdapter listAdapter;
    SQLiteDatabase mydatabase;
    DashBoardDetails details=DashBoardDetails.getInstance();
    UserDetails Userdetails=UserDetails.getInstance();
    /**
     * Supplies the base URL that both tasks prefix to their endpoint names.
     */
    Global global=Global.getInstance();
    @Nullable
    private ListView TokenList;
 /**
  * Kept as a field so showSnack can find the list view to anchor its snackbar after onCreateView
  * has returned.
  */
 View view;
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_ongoing,container,false);
        mydatabase = getActivity().openOrCreateDatabase("NoQueue", Context.MODE_PRIVATE, null);
        TokenList=(ListView)view.findViewById(R.id.ListOfQueues);
        RefreshDashboard=(SwipeRefreshLayout)view.findViewById(R.id.RefreshDashboard);
        // The empty view is shown while no adapter is set or the adapter has no rows, so a failed
        // first load shows it.
        TokenList.setEmptyView(view.findViewById(R.id.empty));
        TokenList.setOnItemClickListener(this);
        RefreshDashboard.setOnRefreshListener(this);
        // Set before the first load so the spinner is visible during it;
        // QueueAsyncTask.onPostExecute clears it.
        RefreshDashboard.setRefreshing(true);
        getArguments();
        new QueueAsyncTask().execute();
        return view;

    }




    /**
     * Row taps do nothing; the actions hang off per-row listeners on the name text and the two
     * buttons.
     */
    @Override
    public void onItemClick (AdapterView<?> adapterView, View view, int i, long l) {

    }
    /**
     * Builds one OnGoingDto per element of the "ListofonGoingAppointment" array, then swaps in a
     * new adapter. A missing key in any element throws JSONException before setAdapter, so the
     * previous list stays on screen. It touches TokenList, so it must run on the UI thread; here
     * it is called from onPostExecute.
     */
    public  void OngoindData(JSONObject jsonObj){


        try {
            ArrayList<OnGoingDto> onGoingDtoArrayList=new ArrayList<>();
            JSONArray list= jsonObj.getJSONArray("ListofonGoingAppointment");
            for (int i = 0; i < list.length(); i++)
            {
                OnGoingDto onGoingDto=new OnGoingDto();
                // DailyId is what the row displays as its token number. TokenNo (the "Appid"
                // value) is what status updates send to the server.
                onGoingDto.DailyId=String.valueOf(list.getJSONObject(i).getString("DailyAppointmentId"));
                onGoingDto.Name=String.valueOf(list.getJSONObject(i).getString("RegisterName"));
                onGoingDto.TokenNo=String.valueOf(list.getJSONObject(i).getString("Appid"));
                onGoingDto.TimeTaken=String.valueOf(list.getJSONObject(i).getString("TimeTaken"));
               onGoingDto.MobileNo=String.valueOf(list.getJSONObject(i).getString("MobileNumber"));
                onGoingDtoArrayList.add(onGoingDto);
            }
            listAdapter =new  OnGoingAdapter(getActivity(),onGoingDtoArrayList);
            TokenList.setAdapter(listAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Inflates a new attend_row for every position without reusing convertView, and binds one
     * OnGoingDto per row. Counter is a single field shared by all rows of this adapter.
     */
    public class OnGoingAdapter extends ArrayAdapter<OnGoingDto>
    {
        private final Context context;
        private ArrayList<OnGoingDto> onGoingDtoArrayList;
        /**
         * Holds elapsed seconds computed by the last fulfilled click; each click overwrites it.
         */
        int Counter=0;
        public OnGoingAdapter(Context context,ArrayList<OnGoingDto> onGoingDtoList) {
            super(context, R.layout.queue_list, onGoingDtoList);
            this.context=context;
            this.onGoingDtoArrayList=onGoingDtoList;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final  View rowView = inflater.inflate(R.layout.attend_row, parent, false);
            TextView TokenNos=(TextView)rowView.findViewById(R.id.TokenNo);
            TextView patentnames=(TextView)rowView.findViewById(R.id.PatentName);
            TextView Timing=(TextView)rowView.findViewById(R.id.Timing);
            Button BtnFulFilled=(Button)rowView.findViewById(R.id.BtnFulFilled);
            Button BtnUnAttend=(Button)rowView.findViewById(R.id.BtnUnAttend);
           // Copied into finals so the click listeners created below can capture this row's
           // values.
           final OnGoingDto onGoingDto = onGoingDtoArrayList.get(position);
       final   String token=onGoingDto.TokenNo;
           final  String patentnamess=onGoingDto.Name;
      final  String Timess=onGoingDto.TimeTaken;
            final  String mobileNo=onGoingDto.MobileNo;
          final  String Daily=onGoingDto.DailyId;
            rowView.setTag(onGoingDto.TokenNo);
            try {
                // The font is loaded from assets for every row. If the asset cannot be loaded, the
                // exception is swallowed and the views keep their default typeface.
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"roboto_light.ttf");
                TokenNos.setTypeface(font);
                patentnames.setTypeface(font);
                Timing.setTypeface(font);
                BtnFulFilled.setTypeface(font);
                BtnUnAttend.setTypeface(font);
            }catch(Exception e){

            }


            TokenNos.setText(Daily);
            patentnames.setText(patentnamess);
            // The raw start time is shown first. If ElapsedMinutes throws, the elapsed text below
            // never replaces it.
            Timing.setText(Timess);
            try {
                // Start "09:15" with clock 10:40 gives 85 minutes, HH 1, Min 25, shown as "01 hr
                // 25 Min". An elapsed value of 7 gives "00:07 Min". An elapsed value of -7 gives
                // HH 0 and Min -7; NegativeConverter returns "0-7", and removing the "-" leaves
                // "00:07 Min".
                int Elapsed = ElapsedMinutes(Timess);
                int HH = Elapsed / 60;
                int Min = Elapsed % 60;
                if (HH == 0) {
                    Timing.setText("00:" + String.valueOf(NegativeConverter(Min)).replace("-", "") + " Min");
                } else {
                    Timing.setText(String.valueOf(NegativeConverter(HH)).replace("-", "") + " hr " + String.valueOf(NegativeConverter(Min)).replace("-", "") + " Min");
                }
            }catch(Exception e){

            }
            // Opens TimelineActivity for this row, passing the mobile number, name and domain as
            // extras.
            patentnames.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {
                    Intent intent=new Intent(getActivity(),TimelineActivity.class);
                    intent.putExtra("Contact",onGoingDto.MobileNo);
                    intent.putExtra("Name",onGoingDto.Name);
                    intent.putExtra("domain",Userdetails.getDomainName());
                    startActivity(intent);
                }
            });



            BtnFulFilled.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {
                    // Sent unchanged if the start time cannot be parsed.
                    String stringTime="00:00";
                    try {
                        // Counter is minutes times 60, so seconds is always 0 and minutes is the
                        // elapsed minute count. With 85 elapsed, Counter is 5100 and the string is
                        // "85:00".
                        Counter=   ElapsedMinutes(Timess)*60;
                        int seconds = Counter % 60;
                        int minutes = Counter / 60;
                         stringTime=String.format("%02d:%02d",minutes,seconds);
                    }catch (Exception e){

                    }
                    try {
                        // The query begins with "?" because AttendTokenAsyncTask appends it
                        // directly after "Status". Each value is URL-encoded as UTF-8. If building
                        // the query throws, the exception is swallowed and no request is sent.
                        String query = "?appid=" + URLEncoder.encode(String.valueOf(token), "UTF-8") + "&status=FulFilled&dbname=" + URLEncoder.encode(String.valueOf(Userdetails.getDomainName()), "UTF-8") + "&Time="+URLEncoder.encode(stringTime.toString().trim(), "UTF-8");
                        new AttendTokenAsyncTask().execute(query, "OnGoing");
                    }catch (Exception e){

                    }
                }
            });
            BtnUnAttend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {
                    try {
                        TextView txtTime = (TextView) rowView.findViewById(R.id.Timing);
                        // Returns the appointment to "Open" with a fixed time of "00:00", keyed by
                        // the same Appid as the fulfilled action.
                        String query = "?appid=" + URLEncoder.encode(String.valueOf(token), "UTF-8") + "&status=Open&dbname=" + URLEncoder.encode(String.valueOf(Userdetails.getDomainName()), "UTF-8") + "&Time=00:00";
                        new AttendTokenAsyncTask().execute(query,"OnGoing");
                    }catch (Exception e){

                    }
                }
            });
            return rowView;
        }
    }

    /**
     * Ignores its params. The parsed object and the body text are fields so onPostExecute can read
     * what doInBackground produced, which means each instance serves a single run.
     */
    class QueueAsyncTask extends AsyncTask<String, Void, String> {


        SweetAlertDialog pDialog;
        StringBuilder stringBuilder = new StringBuilder();
        JSONObject jsonObj;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            StringBuilder url = new StringBuilder();
            url.append(global.getUrl());
            // The request is a POST with no body and no query parameters after the trailing "?".
            url.append("ListofonGoingAppointment?");
            try {
                HttpPost httpPost = new HttpPost(url.toString());
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                // setHeader replaces the earlier value, so the request carries only "text/plain"
                // as Content-Type.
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

                // If the body is not a JSON object, the generic catch absorbs the error and
                // jsonObj stays null. The text read so far is still returned below.
                jsonObj = new JSONObject(stringBuilder.toString().trim());
                return stringBuilder.toString();
            } catch (ClientProtocolException cpe) {
                System.out.println("Protocol HttpResponese :" + cpe);
                cpe.printStackTrace();
            } catch (IOException ioe) {
                System.out.println("IO Exception HttpResponse :" + ioe);
                ioe.printStackTrace();
            } catch (Exception e) {

            }
            // Returns whatever was read, possibly "", and never null, so onPostExecute can call
            // equals on it.
            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The list is rebuilt only when the body is non-empty, is not "[]", and was
                // parsed; otherwise the previous adapter stays.
                if (!result.equals("") && !result.trim().equals("[]")&&jsonObj!=null) {
                    OngoindData(jsonObj);
                }
                // Reached on every path that does not throw, so the spinner from onCreateView ends
                // here.
                RefreshDashboard.setRefreshing(false);
            }catch(Exception e){

            }
        }
    }

    /**
     * Expects params[0] to be a query string starting with "?" and params[1] a label, which is
     * stored in Type.
     */
    class AttendTokenAsyncTask extends AsyncTask<String, Void, String> {
        String Type = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Create an Http Client
            Type = params[1];
            HttpClient httpClient = new DefaultHttpClient();
            StringBuilder url = new StringBuilder();
            url.append(global.getUrl());
            // For example, "?appid=12&status=Open&dbname=x&Time=00:00" becomes the base URL plus
            // "Status?appid=12&status=Open&dbname=x&Time=00:00".
            url.append("Status" + params[0]);
            try {
                StringEntity entity = new StringEntity(url.toString(), "UTF-8");
                entity.setContentType("text/xml");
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

            // Null stands for any failure; onPostExecute turns it into the FailedToGetResponse
            // snackbar.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
               // Success is detected by the exact substring "\"Status\":true" in the raw text,
               // with no spaces. On success, the raw reply is passed to Token and the host
               // activity is finished.
               if(result != null && result.contains("\"Status\":true"))
               {
                   Intent i = new Intent(getActivity(), Token.class);
                   try {
                       i.putExtra("Result", result);
                       startActivity(i);
                       getActivity().finish();
                   } catch (Exception e) {
                       return;
                   }
               }
                // With a reply of {"Status":false}, the lowercase text has no "true", so the
                // FailedToProcessTheRequest snackbar shows. A reply containing "true" anywhere
                // shows no snackbar.
                if (result == null) {
                    showSnack(false, getResources().getString(R.string.FailedToGetResponse));
                } else if (!result.toLowerCase().contains("true")) {
                    showSnack(false, getResources().getString(R.string.FailedToProcessTheRequest));
                }
            } catch (Exception e) {

            }
        }
    }
    /**
     * Starts a fresh load but hides the spinner immediately, not when the new task finishes.
     */
    @Override
    public void onRefresh () {
        try {
            new QueueAsyncTask().execute();
        }catch(Exception e){

        }

        RefreshDashboard.setRefreshing(false);
    }
    /** Minutes from the "HH:mm" start time to now. */
    private int ElapsedMinutes(String Start) {
        // java.sql.Time is used here for its deprecated local-time hour and minute fields. There
        // is no date part: start "09:15" at 10:40 gives 640 - 555 = 85, and a start later than now
        // gives a negative result. A start without ":" or with non-numbers throws, and callers
        // catch that.
        Time now = new Time(System.currentTimeMillis());
        return now.getHours() * 60 + now.getMinutes() - Integer.parseInt(Start.split(":")[0]) * 60 - Integer.parseInt(Start.split(":")[1]);
    }
    /**
     * Prefixes "0" to any value below 10, negatives included. So 5 gives "05", 12 gives "12", and
     * -7 gives "0-7", which callers strip to "07".
     */
    public  String NegativeConverter(int Val){
        return  Val<10?String.valueOf("0"+Val):String.valueOf(Val);

    }
    /**
     * isConnected only picks green or red; every call in this class passes false. The snackbar is
     * anchored to the list view in the saved view.
     */
    private void showSnack(boolean isConnected, String message) {
        int color;
        if (isConnected) {
            color = R.color.colorTokenGreen;
        } else {
            color = R.color.colorTokenRed;
        }
        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.ListOfQueues), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        // color holds a resource ID, which getColor resolves to the actual color value.
        sbView.setBackgroundColor(getResources().getColor(color));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }


}
