/*
 * Finishes a premium token through three independent actions: opening Diagnostics for a referral,
 * picking a gallery image that is uploaded as the prescription, and posting the FulFilled status.
 * The status reply decides the exit: success returns to QueueActivity and closes this screen.
 * getActivityInstance exposes a static reference to the live instance, and onDestroy clears it.
 */
package com.quamezo.noqueue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quamezo.noqueue.BackGround.ImageUploadUtility;
import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Fragment.Diagnostics;
import com.quamezo.noqueue.Model.Global;
import com.quamezo.noqueue.Model.UserDetails;

import org.json.JSONObject;

/**
 * Fulfils a token on a premium package: a diagnostics referral, a prescription image, then the
 * FulFilled status. Started by Token with extras "Name", "Contact" and "Appid".
 */
public class PremiumFulfilled extends AppCompatActivity implements UrlAsync.AsyncResponse, View.OnClickListener {
    /**
     * Null before the first onCreate and after the current screen is destroyed.
     */
    static PremiumFulfilled instance;
    Global global = Global.getInstance();
    UserDetails Userdetails = UserDetails.getInstance();
    TextView PremiumReferral;
    String Appid = "";

    public static PremiumFulfilled getActivityInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_fulfilled);
        instance = this;
        Appid = getIntent().getStringExtra("Appid");
        ((TextView) findViewById(R.id.PremiumName)).setText(getIntent().getStringExtra("Name"));
        ((TextView) findViewById(R.id.PremiumContact)).setText(getIntent().getStringExtra("Contact"));
        PremiumReferral = (TextView) findViewById(R.id.PremiumReferral);
        findViewById(R.id.BtnRefer).setOnClickListener(this);
        findViewById(R.id.BtnPrescription).setOnClickListener(this);
        findViewById(R.id.BtnPremiumFulfil).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points to this screen, so an older instance destroyed after a
        // newer one was created does not erase the newer reference.
        if (instance == this)
            instance = null;
    }

    public void SetRefferal(String name) {
        PremiumReferral.setText(getString(R.string.premium_referral, name));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BtnRefer:
                startActivity(new Intent(this, Diagnostics.class));
                break;
            case R.id.BtnPrescription:
                // onActivityResult checks for request code 1 to recognise this pick.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
                break;
            case R.id.BtnPremiumFulfil:
                // No elapsed time reaches this screen, so none is reported.
                new UrlAsync(this, global.getUrl() + "Status?appid=" + Appid + "&status=FulFilled&dbname=" + Userdetails.getDomainName() + "&Time=00:00", this, "FulFilled").execute("");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            try {
                // getBitmap decodes the image on the UI thread and can throw for an unreadable
                // image, which leads to the failure toast. Only the upload runs in the background.
                new UploadAsyncTask().execute(MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData()));
            } catch (Exception e) {
                Toast.makeText(this, R.string.premium_prescription_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class UploadAsyncTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected String doInBackground(Bitmap... params) {
            return new ImageUploadUtility().uploadSingleImage(params[0], Appid, Userdetails.getUserID());
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact text "true" from the upload counts as sent. Null or any other reply
            // shows the failure message.
            Toast.makeText(PremiumFulfilled.this, "true".equals(result) ? R.string.premium_prescription_sent : R.string.premium_prescription_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void ProcessFinish(String output, JSONObject jsonObject, String Identity) {
        // A raw text match: the reply must contain "Status":true with no space after the colon.
        // The Identity is not checked, and the unreachable-server message also ends up in the
        // failure branch.
        if (output.contains("\"Status\":true")) {
            Toast.makeText(this, R.string.SuccessfullyUpdated, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, QueueActivity.class));
            finish();
        } else
            Toast.makeText(this, R.string.FailedToProcessTheRequest, Toast.LENGTH_SHORT).show();
    }
}
