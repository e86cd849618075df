/*
 * Edits the business profile and sends it to the server. onCreate fills the fields from JSON in
 * the Output extra, which also stores the user id in the UserDetails singleton. The update button
 * turns the fields into an UpdateProfile URL and fires a UrlAsync request. ProcessFinish reports
 * the result and, on success, returns to the profile screen.
 */
package com.quamezo.noqueue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Model.Global;
import com.quamezo.noqueue.Model.UserDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Edit_profile extends Activity implements View.OnClickListener,UrlAsync.AsyncResponse {
    ImageView ImgBack;
    EditText EdtOrganization, EdtMobile, EdtEmail, EdtMiscallNo, EdtMailingAddress;
    Button BtnProfileUpdate;
    UserDetails Userdetails = UserDetails.getInstance();
    String Data = "";
    Global global = Global.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls precede setContentView, since a window feature cannot be requested
        // after content is set.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.edit_profile);
        // Init must run first, because Listners and FillData both use the views it looks up.
        Init();
        Listners();
        // Without extras the fields start empty, and UserDetails keeps whatever user id it already
        // held.
        if (getIntent().getExtras()!=null){
            Data=getIntent().getExtras().getString("Output");
            FillData(Data);
        }

    }
    private  void Init(){
        ImgBack=(ImageView)findViewById(R.id.ImgBack);
        EdtOrganization=(EditText)findViewById(R.id.EdtOrganization);
        EdtMobile=(EditText)findViewById(R.id.EdtMobile);
        EdtEmail=(EditText)findViewById(R.id.EdtEmail);
        EdtMiscallNo=(EditText)findViewById(R.id.EdtMiscallNo);
        EdtMailingAddress=(EditText)findViewById(R.id.EdtMailingAddress);
        BtnProfileUpdate=(Button)findViewById(R.id.BtnProfileUpdate);
    }
    private void Listners(){
        BtnProfileUpdate.setOnClickListener(this);
        ImgBack.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        try{
            switch (view.getId()){
                case R.id.ImgBack:
                    // Opens ProfileActivity without finishing, so this screen stays beneath it.
                    // onBackPressed finishes instead.
                    Intent i = new Intent(Edit_profile.this,ProfileActivity.class);
                    startActivity(i);
                    break;
                case R.id.BtnProfileUpdate:
                    String Message = ValidateUrlParam();
                    // ValidateUrlParam returns either a URL or the error text, so a match with the
                    // error resource is what tells them apart.
                    if(!Message.equals(getResources().getString(R.string.PleaseProvideValidData))) {
                        try{
                            UrlAsync asyncTask = new UrlAsync(Edit_profile.this, Message,Edit_profile.this, "EditProfile");
                            asyncTask.execute("");
                        }catch(Exception e){

                        }

                    } else{
                        showSnack(false,Message);
                    }
                    break;
            }
        }catch (Exception e){
            Toast.makeText(Edit_profile.this,"Failed to perform action",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void ProcessFinish(String output, JSONObject jsonObject,String Identity) {
        try {
            // Only the exact string True counts as success, and anything else shows the failure
            // snack. A null output throws, is swallowed, and shows nothing.
            if(output.equals("True"))
            {
                showSnack(true,getResources().getString(R.string.SuccessfullyUpdated));
                Intent profile= new Intent(Edit_profile.this,ProfileActivity.class);
                startActivity(profile);
                finish();
            }
            else{
                showSnack(false,getResources().getString(R.string.FailedToUpdate));
            }
        } catch (Exception e) {

        }
    }
    /**
     * Each field must be non-blank after trimming, and the email must contain @. Both numbers must
     * be exactly 10 characters before trimming, so "12345" fails, while " 123456789" passes and
     * sends 9 digits. Field values are URL-encoded, but the user id is appended as is.
     */
    private String ValidateUrlParam() {
        String Url = "";
        if (!EdtOrganization.getText().toString().trim().equals("") && !EdtMobile.getText().toString().trim().equals("") && EdtMobile.getText().toString().length()==10 && !EdtEmail.getText().toString().trim().equals("") && !EdtMiscallNo.getText().toString().trim().equals("") && EdtMiscallNo.getText().toString().length()==10 && !EdtMailingAddress.getText().toString().trim().equals("") &&EdtEmail.getText().toString().contains("@")) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(global.getUrl()+"UpdateProfile?")
                    .append("Organization=" + Uri.encode(EdtOrganization.getText().toString().trim()))
                    .append("&Mobile=" + Uri.encode(EdtMobile.getText().toString().trim()))
                    .append("&Email=" + Uri.encode(EdtEmail.getText().toString().trim()))
                    .append("&MiscallNo=" + Uri.encode(EdtMiscallNo.getText().toString().trim()))
                    .append("&UserId=" + Userdetails.getUserID().toString().trim())
                    .append("&MailingAddress=" + Uri.encode(EdtMailingAddress.getText().toString().trim()));
            Url = stringBuilder.toString();
        } else {
            Url = getResources().getString(R.string.PleaseProvideValidData);
        }
        return Url;
    }
    /**
     * Shows a long snackbar anchored to the update button, green when isConnected is true and red
     * otherwise, with white text.
     */
    private void showSnack(boolean isConnected,String message) {
        int color;
        if (isConnected) {
            color = R.color.colorTokenGreen;
        } else {
            color = R.color.colorTokenRed;
        }
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.BtnProfileUpdate), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(color));
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }
    /**
     * Copies each ProfileDetails entry into the fields and its UserId into UserDetails. With
     * several entries the last one wins, and an empty array changes nothing. Every occurrence of
     * the text null is removed, so BusinessFName Acme with BusinessLName null shows as "Acme ".
     */
    private void FillData(String Data){
        try{
            JSONObject response = new JSONObject(Data.toString().trim());
            JSONArray list = response.getJSONArray("ProfileDetails");
            if(list.length()>0)
            {
                for (int i = 0; i < list.length(); i++) {
                    String BusinessName= list.getJSONObject(i).getString("BusinessFName")+" "+list.getJSONObject(i).getString("BusinessLName");
                    String MailingAddress= String.valueOf(list.getJSONObject(i).getString("MailingAddress"));
                    String EmailAddress = String.valueOf(list.getJSONObject(i).getString("EmailAddress"));
                    String MissCallNumber= String.valueOf(list.getJSONObject(i).getString("MissCallNumber"));
                    String MobileNumber= String.valueOf(list.getJSONObject(i).getString("MobileNumber"));
                    Userdetails.SetUserID(String.valueOf(list.getJSONObject(i).getString("UserId")));
                    EdtOrganization.setText(BusinessName.replace("null",""));
                    EdtMobile.setText(MobileNumber.replace("null",""));
                    EdtEmail.setText(EmailAddress.replace("null",""));
                    EdtMiscallNo.setText(MissCallNumber.replace("null",""));
                    EdtMailingAddress.setText(MailingAddress.replace("null",""));
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the back image, the back key finishes this screen after opening the profile.
        Intent profile= new Intent(Edit_profile.this,ProfileActivity.class);
        startActivity(profile);
        finish();
    }
}
