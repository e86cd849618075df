/*
 * Lets the user set a new password for the account named by the "Email" intent extra. Submit
 * checks that both fields are non-empty and equal after trimming, shows a progress dialog and
 * sends the new password through UrlAsync, whose reply arrives in ProcessFinish. A reply matching
 * the success text opens LoginActivity and closes this screen; any other reply appears in a
 * warning dialog. Each eye icon switches its field's input type, using the view tag "Invisible" or
 * "Visible" as the toggle state, and back navigation also leads to LoginActivity.
 */
package com.quamezo.noqueue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Model.Global;
import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;

public class ResetPassword extends Activity implements UrlAsync.AsyncResponse,View.OnClickListener{

    /**
     * The eye icons toggle masking of the two fields; BtnSubmit and ImgMenu act as buttons, and
     * all four are routed through onClick.
     */
    ImageView PassEye,PasstwoEye,BtnSubmit,ImgMenu;

    TextView Font_Reset,Font_Description;
    EditText EditNewPassword,EditConfirmPassword;

    /**
     * Read from the launching intent and sent to the server as the MobileNumber parameter;
     * getStringExtra gives null when the extra is absent.
     */
    String Email;

    /**
     * Created anew on each valid submit in Reset and dismissed in ProcessFinish, so ProcessFinish
     * relies on Reset having run first.
     */
    ProgressDialog progressDialog;

    /**
     * Kept as a field so AlertDialoger can tell whether a warning is already on screen.
     */
    SweetAlertDialog aDialog;

    Global global = Global.getInstance();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.reset_password);
        Font_Reset=(TextView) findViewById(R.id.Font_Reset);
        Font_Description=(TextView) findViewById(R.id.Font_Description);
        EditNewPassword=(EditText) findViewById(R.id.EditNewPassword);
        EditConfirmPassword=(EditText) findViewById(R.id.EditConfirmPassword);

        PassEye=(ImageView) findViewById(R.id.PassEye);
        PasstwoEye=(ImageView) findViewById(R.id.PasstwoEye);
        BtnSubmit=(ImageView) findViewById(R.id.BtnSubmit);
        ImgMenu=(ImageView) findViewById(R.id.ImgMenu);

        Email=getIntent().getStringExtra("Email");

        // All four views share this activity's onClick, which dispatches on the view id.
        BtnSubmit.setOnClickListener(this);
        ImgMenu.setOnClickListener(this);
        PasstwoEye.setOnClickListener(this);
        PassEye.setOnClickListener(this);

        PasstwoEye.setVisibility(View.VISIBLE);
        PassEye.setVisibility(View.VISIBLE);
    }



    /**
     *
     * Method to show snack bar in the screen

     * @param isConnected
     */
    private void showSnack(boolean isConnected,String Message) {
        // Holds a color resource id, not a color value: green when isConnected is true, red
        // otherwise.
        int color;
        if (isConnected) {
            color = R.color.colorTokenGreen;
        } else {
            color = R.color.colorTokenRed;
        }
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.BtnSubmit), Message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        // Resources.getColor resolves the resource id chosen above into the actual color.
        sbView.setBackgroundColor(getResources().getColor(color));
        // snackbar_text is the id of the Snackbar's message view in the design support library;
        // white text keeps it readable on the green or red background.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public void Reset(){
        try {
            // Both entries are trimmed, so whitespace-only input counts as empty and outer spaces
            // never become part of the password.
            String NewPass=EditNewPassword.getText().toString().trim();
            String ConfirmPass=EditConfirmPassword.getText().toString().trim();

            // Example: "abc" and "abc " both trim to "abc" and pass; "abc" with "abd", or any
            // empty field, falls to the warning, which then says the passwords don't match.
            if ((!NewPass.equals("") && !ConfirmPass.equals("")) && (NewPass.equals(ConfirmPass))) {

                progressDialog = new ProgressDialog(this);
                progressDialog.show();

                // Only the password is Uri-encoded, so characters such as & or a space in it stay
                // inside the Password parameter.
                String Url = global.getUrl()+"ResetPassword?MobileNumber="+Email+"&Password="+Uri.encode(NewPass);
                // This activity is passed both as context and as the AsyncResponse listener whose
                // ProcessFinish receives the reply.
                new UrlAsync(this, Url, this, "ResetPassword").execute("");
            }else {
                AlertDialoger("Warning","Password doesn't match");
            }
        }catch (Exception e){

        }
    }

    @Override
    public void ProcessFinish(String output, JSONObject jsonObject, String Identity) {
        try {
            // Success is recognised only by this exact text, ignoring case; every other reply is
            // shown to the user verbatim.
            if(output.equalsIgnoreCase("Password Updated Successfully!!!")){
                showSnack(true,getResources().getString(R.string.YourPasswordHasBeenChangedSuccessfully));
                // LoginActivity is started and this screen finished, so back from login does not
                // return here.
                Intent i=new Intent(ResetPassword.this,LoginActivity.class);
                startActivity(i);
                finish();
            }else {
                AlertDialoger("Warning",output);
            }
            // Reached after either branch once it has completed without throwing.
            progressDialog.dismiss();
        }catch (Exception e){

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.PassEye:

                // Relies on the icon carrying a tag before its first tap; any tag other than
                // "Invisible" takes the else branch.
                if (PassEye.getTag().equals("Invisible")){
                    PassEye.setImageResource(R.drawable.ic_view);
                    PassEye.setTag("Visible");
                    EditNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }else{
                    PassEye.setImageResource(R.drawable.ic_invisible);
                    PassEye.setTag("Invisible");
                    EditNewPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    // This call replaces the previous input type; the transformation method is
                    // then set explicitly so the text is masked.
                    EditNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    EditNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.PasstwoEye:

                if (PasstwoEye.getTag().equals("Invisible")){
                    PasstwoEye.setImageResource(R.drawable.ic_view);
                    PasstwoEye.setTag("Visible");
                    EditConfirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }else{
                    PasstwoEye.setImageResource(R.drawable.ic_invisible);
                    PasstwoEye.setTag("Invisible");
                    EditConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Same pattern as the first field: the later setInputType overrides the
                    // earlier one, and masking is reapplied.
                    EditConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    EditConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.BtnSubmit:
                Reset();
                break;

            case R.id.ImgMenu:
                // Unlike onBackPressed, this starts LoginActivity without finishing this screen.
                startActivity(new Intent(ResetPassword.this,LoginActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to LoginActivity and closes this screen instead of returning to the
        // previous activity.
        Intent i=new Intent(ResetPassword.this,LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Shows a warning with a single Ok button; while an earlier warning is still showing, the new
     * message is dropped.
     */
    public void AlertDialoger(String Title,String Content){
        try {
            if (aDialog==null || !aDialog.isShowing()) {
                aDialog = new SweetAlertDialog(ResetPassword.this, SweetAlertDialog.WARNING_TYPE);
                aDialog.setTitleText(Title);
                aDialog.setContentText(Content);
                aDialog.setConfirmText("Ok");
                aDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        aDialog.dismiss();
                    }
                })
                        .setCancelClickListener(null)
                        .show();
            }
        }catch (Exception e){
            // When the guarded path throws, a fresh dialog is built and shown without the
            // isShowing check.
            aDialog = new SweetAlertDialog(ResetPassword.this, SweetAlertDialog.WARNING_TYPE);
            aDialog.setTitleText(Title);
            aDialog.setContentText(Content);
            aDialog.setConfirmText("Ok");
            aDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    aDialog.dismiss();
                }
            })
                    .setCancelClickListener(null)
                    .show();
        }
    }


}
