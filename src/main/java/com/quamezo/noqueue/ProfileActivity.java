/*
 * Shows the signed-in user's organisation profile, read from the "OrganizationDetails" endpoint
 * for the email held in the UserDetails singleton. onCreate shows the progress bar, binds the
 * views and their listeners, then sends the request. The reply arrives in ProcessFinish, which
 * fills the text views, stores the user ID back into the singleton and keeps the raw reply in
 * Output. The floating button later hands Output to Edit_profile. Failures appear as a red
 * snackbar, and the progress bar is hidden when the reply has been handled.
 */
package com.quamezo.noqueue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Model.Global;
import com.quamezo.noqueue.Model.UserDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, UrlAsync.AsyncResponse {

    //region Views Declaration
    ImageView Home;
    FloatingActionButton fab;
    LinearLayout linlaHeaderProgress;
    TextView TxtPersonalNo;
    TextView TxtDueDate;
    TextView TxtUserEmail;
    TextView TxtDisplayServiceName;
    TextView TxtDisplayBusinessName;
    TextView TxtAccountID;
    TextView TxtDisplayAccountStatus;
    TextView TxtDisplayBillId;
    TextView TxtDisplayAmount;
    //endregion

    //region Instance and Variable Declaration
    UserDetails Userdetails = UserDetails.getInstance();
    /**
     * Stays empty until a reply with a JSON object arrives, so the edit screen gets "" if it is
     * opened earlier.
     */
    String Output = "";
    Global global = Global.getInstance();
    //endregion

    //region Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_profile);
        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        Init();
        Listners();
        // Shown before the request and hidden at the end of ProcessFinish.
        linlaHeaderProgress.setVisibility(View.VISIBLE);
        // If building the URL or starting the task throws, no request is sent and the progress bar
        // stays visible.
        try {
            // The email is URI-encoded so characters such as '+' or '@' survive as a query
            // parameter.
            String url = global.getUrl() + "OrganizationDetails?emailid=" + Uri.encode(Userdetails.getEmailAddress());
            new UrlAsync(ProfileActivity.this, url, ProfileActivity.this, "profile").execute("");
        } catch (Exception e) {
        }
    }

    //endregion

    //region Init

    private void Init() {
        Home = (ImageView) findViewById(R.id.Home);
        TxtPersonalNo = (TextView) findViewById(R.id.TxtPersonalNo);
        TxtUserEmail = (TextView) findViewById(R.id.TxtUserEmail);
        TxtDueDate = (TextView) findViewById(R.id.TxtDueDate);
        TxtDisplayServiceName = (TextView) findViewById(R.id.TxtDisplayServiceName);
        TxtDisplayBusinessName = (TextView) findViewById(R.id.TxtDisplayBusinessName);
        TxtAccountID = (TextView) findViewById(R.id.TxtAccountID);
        TxtDisplayAccountStatus = (TextView) findViewById(R.id.TxtDisplayAccountStatus);
        TxtDisplayBillId = (TextView) findViewById(R.id.TxtDisplayBillId);
        TxtDisplayAmount = (TextView) findViewById(R.id.TxtDisplayAmount);
        fab = (FloatingActionButton) findViewById(R.id.fab);
    }
    //endregion

    //region Listner Method
    private void Listners() {
        // setOnClickListener makes a view clickable, so the setClickable(false) calls must come
        // after it to keep these fields inert until data arrives.
        Home.setOnClickListener(this);
        fab.setOnClickListener(this);
        TxtDueDate.setOnClickListener(this);
        TxtDisplayBillId.setOnClickListener(this);
        TxtDisplayAmount.setOnClickListener(this);
        TxtDueDate.setClickable(false);
        TxtDisplayBillId.setClickable(false);
        TxtDisplayAmount.setClickable(false);
    }
    //endregion

    //region OnClick Events
    @Override
    public void onClick(View view) {
        // Only Home and the floating button act; taps on the due date, bill and amount fields
        // reach the default case.
        switch (view.getId()) {
            case R.id.Home:
                Intent i = new Intent(this, DashBoardActivity.class);
                startActivity(i);
                finish();
                break;
            // The raw reply is passed on so the edit screen can pre-fill from it; this screen then
            // closes.
            case R.id.fab:
                Intent editIntent = new Intent(this, Edit_profile.class);
                editIntent.putExtra("Output", Output);
                startActivity(editIntent);
                finish();
                break;
            default:
                break;
        }
    }
    //endregion

    @Override
    public void onBackPressed() {
        // The dashboard is started and super then finishes this activity.
        startActivity(new Intent(ProfileActivity.this, DashBoardActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //region ProcessFinish

    @Override
    public void ProcessFinish(String output, JSONObject jsonObject, String Identity) {
        // A null JSON object, an empty "ProfileDetails" array and a missing key each lead to their
        // own red snackbar message.
        try {
            if (jsonObject != null) {
                Output = output;
                JSONArray list = jsonObject.getJSONArray("ProfileDetails");
                if (list.length() > 0) {
                    // Each entry overwrites the same views, so with several entries the last one
                    // is shown.
                    for (int i = 0; i < list.length(); i++) {
                        String BusinessName = list.getJSONObject(i).getString("BusinessFName") + " " + list.getJSONObject(i).getString("BusinessLName");
                        String DisplayName = String.valueOf(list.getJSONObject(i).getString("DisplayName"));
                        String EmailAddress = String.valueOf(list.getJSONObject(i).getString("EmailAddress"));
                        String MobileNumber = String.valueOf(list.getJSONObject(i).getString("MobileNumber"));
                        String BillId = String.valueOf(list.getJSONObject(i).getString("BillId"));
                        String ExpiryDate = String.valueOf(list.getJSONObject(i).getString("ExpiryDate"));
                        String AccountStatus = String.valueOf(list.getJSONObject(i).getString("AccountStatus"));
                        // Writing the ID into the shared singleton makes it visible to other
                        // screens and to the account ID line below.
                        Userdetails.SetUserID(String.valueOf(list.getJSONObject(i).getString("UserId")));
                        // The amount field is filled from BillId, the same value as the bill
                        // field.
                        TxtDisplayAmount.setText(BillId.replace("null", ""));
                        TxtAccountID.setText(Userdetails.getUserID().replace("null", ""));
                        TxtDisplayBillId.setText(BillId.replace("null", ""));
                        // replace removes every "null" substring, so a business with both name
                        // parts null shows a single space.
                        TxtDisplayBusinessName.setText(BusinessName.replace("null", ""));
                        TxtDisplayServiceName.setText(DisplayName.replace("null", ""));
                        TxtPersonalNo.setText(MobileNumber.replace("null", ""));
                        TxtUserEmail.setText(EmailAddress.replace("null", ""));
                        TxtDueDate.setText(ExpiryDate.replace("null", ""));
                        TxtDisplayAccountStatus.setText(AccountStatus.replace("null", ""));
                        // Clicks are enabled only after real data is shown.
                        TxtDueDate.setClickable(true);
                        TxtDisplayBillId.setClickable(true);
                        TxtDisplayAmount.setClickable(true);
                    }
                }
                else {
                    showSnack(false, getResources().getString(R.string.FailedToGetResponse));
                }
            } else {
                showSnack(false, getResources().getString(R.string.FailedToProcessTheRequest));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showSnack(false,getResources().getString(R.string.InvalidResponse));
        }
        // Runs after every handled outcome, including the JSON error path.
        linlaHeaderProgress.setVisibility(View.GONE);
    }
    //endregion

    //region Snack Bar
    private void showSnack(boolean isConnected, String message) {
        // Anchored to the due-date view; green when isConnected is true, red otherwise, with white
        // text.
        String messageToDisplay = message;
        int color;
        if (isConnected) {
            color = R.color.colorTokenGreen;
        } else {
            color = R.color.colorTokenRed;
        }
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.TxtDueDate), messageToDisplay, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(color));
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }
    //endregion


}
