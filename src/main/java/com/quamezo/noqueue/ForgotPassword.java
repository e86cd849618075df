/*
 * Lets a user ask for a password reset by typing a mobile number, which Reset checks and sends
 * through UrlAsync with this activity as the AsyncResponse listener. While a request is pending,
 * the Reset button is greyed and unclickable. Both the input-check failure and a rejected server
 * answer restore the button. A "true" output in ProcessFinish opens Verify_OTP with the number,
 * while Cancel, the menu image and Back all return to LoginActivity and finish this screen.
 */
package com.quamezo.noqueue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Model.Global;
import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;

public class ForgotPassword extends Activity implements View.OnClickListener,UrlAsync.AsyncResponse {

    /**
     * Holds the trimmed entry text, which is checked as a mobile number; ProcessFinish reads it
     * again to pass it on, so Reset must set it before the response is handled.
     */
    public String Email;

    EditText EditEmailAddress;
    ImageView ImgMenu;
    Button BtnCancel,BtnReset;
    ProgressDialog progressDialog;
    SweetAlertDialog aDialog;
    Global global=Global.getInstance();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.forgot_password);

        EditEmailAddress=(EditText)findViewById(R.id.EditEmailAddress);
        ImgMenu=(ImageView)findViewById(R.id.ImgMenu);

        BtnCancel=(Button)findViewById(R.id.BtnCancel);
        BtnReset=(Button)findViewById(R.id.BtnReset);

        BtnCancel.setOnClickListener(this);
        ImgMenu.setOnClickListener(this);
        BtnReset.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.ImgMenu:  Intent i=new Intent(ForgotPassword.this,LoginActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.BtnCancel:  Intent cancelIntent=new Intent(ForgotPassword.this,LoginActivity.class);
                startActivity(cancelIntent);
                finish();
                break;
            case R.id.BtnReset:
                                // The button is disabled before Reset runs so a second tap cannot
                                // start another request; Reset and ProcessFinish re-enable it when
                                // the input or the server answer is rejected.
                                BtnReset.setBackgroundColor(getResources().getColor(R.color.ColorGreyOut));
                               BtnReset.setClickable(false);
                               Reset();
                break;

        }

    }

    /**
     * Shows a long Snackbar anchored to the Reset button, with white message text when isConnected
     * is true and red otherwise.
     */
    private void showSnack(boolean isConnected,String msg) {
        int color;
        if (isConnected) {

            color = Color.WHITE;
        } else {
            color = Color.RED;
        }


        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.BtnReset), msg, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }

    public void Reset()
    {

         Email=EditEmailAddress.getText().toString().trim();
         // An empty entry shows this warning and then also reaches the else branch below; there
         // AlertDialoger skips the second warning while the first is showing, but the button is
         // still re-enabled.
         if (Email.length() == 0)
         {
             AlertDialoger("Warning", getResources().getString(R.string.PleaseEnterYourCredentials));
         }
        // Only input of exactly 10 characters after trimming is sent, e.g. " 9876543210 " passes
        // while a 9-character entry goes to the else branch; the characters are not checked to be
        // digits.
        if (Email.length() == 10)
        {
            try
            {
                // Created here and dismissed at the end of ProcessFinish, which needs this field
                // set before the task's answer is handled.
                progressDialog = new ProgressDialog(ForgotPassword.this);
                progressDialog.show();

                String Url=global.getUrl()+"ForgotPassword?MobileNumber="+Email;
                // This activity is passed both as the context and as the AsyncResponse listener,
                // along with "ForgotPassword" as the identity string.
                UrlAsync Asynctask = new UrlAsync(ForgotPassword.this,Url,ForgotPassword.this,"ForgotPassword");
                Asynctask.execute("");

            }catch (Exception e){}
        }

        else {

            AlertDialoger("Warning", getResources().getString(R.string.PleaseEnterAValidMobileNumber));
            BtnReset.setBackgroundColor(Color.parseColor("#6B4DBF"));
            BtnReset.setClickable(true);
        }



    }

    @Override
    public void ProcessFinish(String output,JSONObject jsonObject,String Identity) {

        // Any output other than "true" in any letter case counts as a failed lookup; the progress
        // dialog is dismissed after either branch.
        if (output.equalsIgnoreCase("true")) {


            Intent i = new Intent(ForgotPassword.this, Verify_OTP.class);
            i.putExtra("Email", Email);
            startActivity(i);
            finish();

        }

        else {
            AlertDialoger("Warning", getResources().getString(R.string.TheNumberYouEnteredIsNotValid));
            BtnReset.setBackgroundColor(Color.parseColor("#6B4DBF"));
            BtnReset.setClickable(true);
        }


        progressDialog.dismiss();

    }

    @Override
    public void onBackPressed() {
        Intent i=new Intent(ForgotPassword.this,LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Builds a dialog only when none exists or the last one is no longer showing, so back-to-back
     * warnings do not stack; if that throws, the catch block builds and shows a fresh one
     * unconditionally.
     */
    public void AlertDialoger(String Title,String Content){

        try {
            if (aDialog == null || !aDialog.isShowing()) {
                aDialog = new SweetAlertDialog(ForgotPassword.this, SweetAlertDialog.WARNING_TYPE);
                aDialog.setTitleText(Title);
                aDialog.setContentText(
                                     Content);

                aDialog.setConfirmText("Ok");
                aDialog
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                aDialog.dismiss();


                            }
                        })
                        .setCancelClickListener(null).show();


            }
        }
        catch (Exception e)
        {
            aDialog = new SweetAlertDialog(ForgotPassword.this, SweetAlertDialog.WARNING_TYPE);
            aDialog.setTitleText(Title);
            aDialog.setContentText(
                                Content);

            aDialog.setConfirmText("Ok");
            aDialog
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            aDialog.dismiss();


                        }
                    })
                    .setCancelClickListener(null).show();
        }



    }



}
