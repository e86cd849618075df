/*
 * Lets the user enter a four-digit code in four one-character fields, either typed or filled in
 * from an incoming SMS. The code is sent with the Email extra through UrlAsync. UrlAsync reports
 * back through ProcessFinish with the tag "VerifyOTP" or "Resend". A true verify opens
 * ResetPassword, a successful resend shows a snackbar, and anything else shows a warning dialog.
 * Focus moves round the fields in a ring as text changes, and both the menu image and the back key
 * return to ForgotPassword.
 */
package com.quamezo.noqueue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamezo.noqueue.BackGround.SmsListener;
import com.quamezo.noqueue.BackGround.SmsReceiver;
import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Model.Global;
import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;

public class Verify_OTP extends Activity implements View.OnClickListener,UrlAsync.AsyncResponse {

    /**
     * Holds whatever the previous screen passed as the "Email" extra. Both requests send it as the
     * MobileNumber parameter.
     */
    String Email;
    TextView  TxtCurrentNumber,TxtResend,Font_Enter;
    ImageView ImgMenu,BtnVerify;
    EditText EditOtp1,EditOtp2,EditOtp3,EditOtp4;
    ProgressDialog progressDialog;
    Global global=Global.getInstance();
    /**
     * Kept so that AlertDialoger can skip a new warning while an earlier one is still showing.
     */
    SweetAlertDialog aDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.verify_otp);

        Font_Enter=(TextView)findViewById(R.id.Font_Enter);
        TxtResend=(TextView)findViewById(R.id.TxtResend);
        SpannableString content = new SpannableString("Resend OTP");
        // Underlines the whole text, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        TxtResend.setText(content);

         ImgMenu=(ImageView)findViewById(R.id.ImgMenu);
       EditOtp1=(EditText)findViewById(R.id.EditOtp1);
       EditOtp2=(EditText)findViewById(R.id.EditOtp2);
       EditOtp3=(EditText)findViewById(R.id.EditOtp3);
       EditOtp4=(EditText)findViewById(R.id.EditOtp4);
        // Any change to a field, including a deletion, moves focus onward: field 1 to 2, 3, 4 and
        // back to 1.
        EditOtp1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                EditOtp2.requestFocus();

            }
        });
        EditOtp2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                EditOtp3.requestFocus();
            }
        });
        EditOtp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                EditOtp4.requestFocus();
            }
        });
        EditOtp4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                EditOtp1.requestFocus();
            }
        });
        BtnVerify=(ImageView)findViewById(R.id.BtnVerify);
        BtnVerify.setOnClickListener(this);
        ImgMenu.setOnClickListener(this);
        TxtResend.setOnClickListener(this);
        Intent data=getIntent();
        Email=data.getStringExtra("Email");

        // Registers this screen's callback through SmsReceiver.bindListener, so an incoming
        // message fills the fields and starts verification without a tap.
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                try
                {
                    // Takes the fourth space-separated word and its first four characters; for
                    // example, "Your OTP is 4821 now" gives "4821". A shorter message throws, and
                    // the catch shows a toast.
                    String otp=messageText.split(" ")[3].substring(0, 4);
                    EditOtp1.setText(otp.substring(0, 1)); //<---- text to show from sms
                    EditOtp1.setBackgroundResource(R.drawable.voilet_rectangle_border);
                    EditOtp2.setText(otp.substring(1, 2));
                    EditOtp2.setBackgroundResource(R.drawable.voilet_rectangle_border);
                    EditOtp3.setText(otp.substring(2, 3));
                    EditOtp3.setBackgroundResource(R.drawable.voilet_rectangle_border);
                    EditOtp4.setText(otp.substring(3, 4));
                    EditOtp4.setBackgroundResource(R.drawable.voilet_rectangle_border);
                    // Each setText above fires that field's watcher and moves focus; verify then
                    // reads all four fields.
                    verify();
                    Toast.makeText(Verify_OTP.this,"Message: "+messageText,Toast.LENGTH_LONG).show();

                }catch (Exception E)
                {
                    Toast.makeText(Verify_OTP.this,"Failed to add otp",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    @Override
    public void onClick(View v) {
        // Of the three views registered for clicks, only BtnVerify reaches the default branch and
        // verifies.
        switch (v.getId())
        {
            case R.id.ImgMenu:
                Intent intent=new Intent(this,ForgotPassword.class);
                startActivity(intent);
                finish();
                break;

            case R.id.TxtResend:
                try{
                    // Unlike verify, this path is prefixed with global.getUrl(). Email goes as
                    // MobileNumber.
                    String Url=global.getUrl()+"ForgotPassword?MobileNumber="+Email;
                    new UrlAsync(this, Url,this, "Resend").execute("");
                }catch (Exception e)
                {

                }

                break;
            default:
                verify();

        }

    }

    /**
     * isConnected only chooses between the green and red background.
     */
    private void showSnack(boolean isConnected,String Content) {
        int color;
        if (isConnected) {
            color = R.color.colorTokenGreen;
        } else {
            color = R.color.colorTokenRed;
        }

        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.BtnVerify), Content, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(color));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public  void verify()

    {
        StringBuilder Otpbuilder = new StringBuilder();
        Otpbuilder.append(EditOtp1.getText().toString().trim());
        Otpbuilder.append(EditOtp2.getText().toString().trim());
        Otpbuilder.append(EditOtp3.getText().toString().trim());
        Otpbuilder.append(EditOtp4.getText().toString().trim());
        // With empty input this warning shows, and then the length check below also fails.
        // AlertDialoger drops that second warning because the first is already showing.
        if(Otpbuilder.toString().length()==0)
        {
            AlertDialoger("Warning",getResources().getString(R.string.PleaseEnterYourCredentials));
        }
        // The count is taken across all fields after trimming, not per field; for example, "1",
        // "2", "" and "34" join to "1234" and pass.
        if (Otpbuilder.toString().length() == 4) {
            try {
                // Each verify creates a new progress dialog, and ProcessFinish dismisses only the
                // most recent one.
                progressDialog=new ProgressDialog(this);
                progressDialog.show();
               String Url="VerifyOtp?MobileNumber="+Email+"&OTP="+Otpbuilder.toString();
                new UrlAsync(this, Url,this, "VerifyOTP").execute("");
            } catch (Exception e) {

            }


        } else {
            AlertDialoger("Warning",getResources().getString(R.string.PleaseEnterValidOtp));
        }

    }

    @Override
    public void ProcessFinish(String output,JSONObject Jobj, String Identity) {
        // Any tag other than "Resend" is treated as a verify result. Only a case-insensitive
        // "true" counts as success.
        if (!Identity.equals("Resend")) {
            if(output.equalsIgnoreCase("true"))
            {
                Intent i=new Intent(this,ResetPassword.class);
                // Email is passed on to ResetPassword under the same key.
                i.putExtra("Email",Email);
                startActivity(i);
                finish();
            }
            else
            {
                AlertDialoger("Warning","No such Otp Found");
            }

        }
        else
        {
            if(output.equalsIgnoreCase("true"))
            {
                showSnack(true,"Otp Send");
            }
            else
            {
                AlertDialoger("Warning","Failed to send otp");
            }


        }

        // a resend can finish before any verify has created the dialog
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onBackPressed() {

            // Back always opens ForgotPassword and finishes this screen, whatever screen came
            // before.
            Intent i=new Intent(this,ForgotPassword.class);
            startActivity(i);
            finish();

    }
    public void AlertDialoger(String Title,String Content)
    {

        try
        {
            // A dialog is built only when none exists or the last one is closed, so a warning
            // raised while another is visible is dropped.
            if(aDialog==null || !aDialog.isShowing())
            {
                aDialog= new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);

                aDialog.setTitleText(Title);
                aDialog.setContentText(Content);
                aDialog .setConfirmText("Ok")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                aDialog.dismiss();
                            }
                        })
                        .setCancelClickListener(null)
                        .show();
            }
        }catch (Exception e)
        {
            // If building or showing fails, the dialog is built and shown again without the check,
            // and an exception here is not caught.
            aDialog= new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);

            aDialog.setTitleText(Title);
            aDialog.setContentText(Content);
            aDialog .setConfirmText("Ok")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            aDialog.dismiss();
                        }
                    })
                    .setCancelClickListener(null)
                    .show();
        }


    }
}
