/*
 * Shows the organization's profile. It reads the business name and domain from the first row of
 * the local "Users" table, then posts the user's email to an OrganizationDetails endpoint on a
 * host built from that domain. It fills ten text views from the JSON reply. A non-cancelable
 * progress dialog covers the screen from onPreExecute until onPostExecute dismisses it. The domain
 * must be read before the task starts, because doInBackground builds the host from it. The
 * floating button opens Edit_profile and finishes the host activity.
 */
package com.quamezo.noqueue.Fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quamezo.noqueue.Edit_profile;
import com.quamezo.noqueue.Model.UserDetails;
import com.quamezo.noqueue.R;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Profile extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    TextView  tv_regdate,tv_persnl_email,tv_miscall_no,tv_mail_add,packages,remainig_sms,remainig_miscal,total_sms,total_miscal,tv_bussiness_name;
   SQLiteDatabase mydatabase;
    /**
     * Stays empty if the Users read fails or finds no row, and the request host is built from it
     * either way.
     */
    String domain="";
    String businnesname="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view=inflater.inflate(R.layout.fragment_profile, container, false);
        FloatingActionButton fab=(FloatingActionButton)view.findViewById(R.id.EditProfile);

        tv_regdate=(TextView)view.findViewById(R.id.tv_regdate);
        tv_persnl_email=(TextView)view.findViewById(R.id.tv_persnl_email);
        tv_miscall_no=(TextView)view.findViewById(R.id.tv_miscall_no);
        tv_mail_add=(TextView)view.findViewById(R.id.tv_mail_add);
        packages=(TextView)view.findViewById(R.id.packages);
        remainig_sms=(TextView)view.findViewById(R.id.remainig_sms);
        remainig_miscal=(TextView)view.findViewById(R.id.remainig_miscal);
        total_sms=(TextView)view.findViewById(R.id.total_sms);
        total_miscal=(TextView)view.findViewById(R.id.total_miscal);
        tv_bussiness_name=(TextView)view.findViewById(R.id.tv_bussiness_name);

        try {
            // Any failure here, such as a missing table, shows its message in a toast and leaves
            // both fields at "".
            mydatabase = getActivity().openOrCreateDatabase("NoQueue", Context.MODE_PRIVATE, null);
            String sql="SELECT BusinessName,DomainName FROM Users";
            Cursor resultSet = mydatabase.rawQuery(sql, null);
            // Only the first row is read; an empty table leaves the defaults.
            if(resultSet.moveToFirst()) {
                businnesname=resultSet.getString(0);
                domain=resultSet.getString(1);
            }
            resultSet.close();
            // Closed right after the read, so the fragment keeps no open database handle.
            mydatabase.close();

        }catch(Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }

        fab.setBackgroundColor(Color.parseColor("#29aae3"));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i=new Intent(getActivity(), Edit_profile.class);
                startActivity(i);
                // Finishing the host activity takes this screen off the back stack once the editor
                // opens.
                getActivity().finish();
            }
        });
        // Started after the database read so doInBackground sees the domain loaded above.
        new   QueueAsyncTask().execute();
        return view;
    }

    class QueueAsyncTask extends AsyncTask<String, Void, String> {

        SweetAlertDialog pDialog;

        JSONObject jsonObj;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Set up a progress dialog to display in the meantime
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText("Loading");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            HttpClient httpClient = new DefaultHttpClient();
            StringBuilder url = new StringBuilder();
            UserDetails details=UserDetails.getInstance();
            // The host name is built from domain.
            url.append("http://" + domain + ".appointments.example/Mobile/OrganizationDetails?");
            // encodeParam turns a null email into the text "null" before encoding it.
            url.append("emailid=" + encodeParam(details.getEmailAddress()));
            try {
                // Call long running operations here (perform background computation)
                // NOTE: Don't call UI Element here.

                HttpPost httpPost = new HttpPost(url.toString());
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                // setHeader replaces the earlier value, leaving "text/plain" as the only
                // Content-Type.
                httpPost.setHeader("Content-Type", "text/plain");
                HttpResponse httpResponse = httpClient.execute(httpPost);

                InputStream inputStream = httpResponse.getEntity().getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String bufferedStrChunk = null;
                while((bufferedStrChunk = bufferedReader.readLine()) != null){
                    stringBuilder.append(bufferedStrChunk);
                }
                bufferedReader.close();

               // Parsed here only as a check. A body that is not a JSON object falls into the
               // generic catch and yields null, the same as a network failure.
               jsonObj= new JSONObject(stringBuilder.toString().trim());

                return stringBuilder.toString();
            } catch (ClientProtocolException cpe) {
                System.out.println("Protocol HttpResponese :" + cpe);
                cpe.printStackTrace();
            } catch (IOException ioe) {
                System.out.println("IO Exception HttpResponse :" + ioe);
                ioe.printStackTrace();
            }catch (Exception e) {
                System.out.println("IO Exception HttpResponse :" + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Map<String, String> jsonParams = new HashMap<String, String>();
            try {
                // A failed request yields null; parse it as empty so it ends in the JSONException path
                JSONObject jsonObject = new JSONObject(result == null ? "" : result);
                // getString throws on any missing key. One absent field skips every view update
                // below and shows the InvalidResponse toast.
                String RegistarationDate=String.valueOf(jsonObject.getString("RegistarationDate"));
                String MailingAddress=String.valueOf(jsonObject.getString("MailingAddress"));
                String EmailAddress=String.valueOf(jsonObject.getString("EmailAddress"));
                String Package=String.valueOf(jsonObject.getString("Package"));
                String Totalsms=String.valueOf(jsonObject.getString("Totalsms"));
                String TotalMisscall=String.valueOf(jsonObject.getString("TotalMisscall"));
                String RemainingSms=String.valueOf(jsonObject.getString("RemainingSms"));
                String RemainingMisscall=String.valueOf(jsonObject.getString("RemainingMisscall"));
                String MissCallNumber=String.valueOf(jsonObject.getString("MissCallNumber"));
                String Bussinessfname=String.valueOf(jsonObject.getString("BusinessFName"));
                String Bussinesslname=String.valueOf(jsonObject.getString("BusinessLName"));
                try {
                    // Keeps only the text before the first space, dropping any time part that
                    // follows it.
                    tv_regdate.setText("Reg.Date "+RegistarationDate.toString().split(" ")[0]);
                    tv_persnl_email.setText("Personal Email Address \n"+EmailAddress.toString());
                    tv_mail_add.setText("Mailing Address \n"+MailingAddress);
                    tv_miscall_no.setText("Missed Call Number \n"+MissCallNumber);
                    packages.setText("Packages \n"+Package);
                    remainig_sms.setText(RemainingSms);
                    remainig_miscal.setText(RemainingMisscall);
                    total_sms.setText("SMS \n"+Totalsms);
                    total_miscal.setText("Missed Call \n"+TotalMisscall);
                    // The displayed business name comes from the server reply, not from the value
                    // read from the local table.
                    tv_bussiness_name.setText(Bussinessfname+" "+Bussinesslname);
                }catch(Exception e){
                    Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.InvalidResponse, Toast.LENGTH_SHORT).show();
            }
            // Dismissed after both the success path and the JSONException path.
            pDialog.dismiss();

        }

    }

    /**
     * String.valueOf maps null to "null" before encoding. UTF-8 is a standard Java charset, so the
     * fallback that returns the raw text is reached only if encode throws
     * UnsupportedEncodingException.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
