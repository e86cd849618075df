/*
 * Drives the fulfil step of a picked token card for two businesses. The clinic's premium package
 * leads to a separate PremiumFulfilled screen, where a referral and a prescription image are added
 * before the status is sent. The salon's plain package shows a confirm prompt instead, and the
 * Token screen then moves on to the next customer. Both tests look for the exact status request,
 * with its appid and dbname, in the backend request log.
 */
package com.quamezo.noqueue;

import static com.quamezo.noqueue.QueueTest.logged;
import static com.quamezo.noqueue.QueueTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Fulfilling on a premium package (referral, prescription, FulFilled); a plain package confirms instead. */
public class PremiumTest extends JobTest {
    @Test
    public void premiumFulfilWithReferralAndPrescription() throws IOException {
        Token token = pick(CLINIC, CLINIC_PASSWORD, "Ravi Kumar");
        click(token, R.id.Card_Attend);
        click(token, R.id.Card_FulFilled);
        // On a premium package, fulfilling starts a new screen instead of showing a dialog. Its
        // Appid extra "3" is the clinic customer's appointment id, the same one that appears in
        // the FulFilled request at the end.
        Intent intent = next(token);
        assertEquals("3", intent.getStringExtra("Appid"));
        PremiumFulfilled premium = start(PremiumFulfilled.class, intent);
        assertEquals("Ravi Kumar", text(premium, R.id.PremiumName));
        assertEquals("9000000003", text(premium, R.id.PremiumContact));
        click(premium, R.id.BtnRefer);
        Activity diagnostics = follow(premium);
        ListView providers = diagnostics.findViewById(R.id.ListOfDiagnostics);
        // Clicking position 1 picks the second diagnostics provider. The referral text and the
        // finishing check show that the chooser hands its choice back to the premium screen and
        // closes itself.
        providers.performItemClick(providers.getAdapter().getView(1, null, providers), 1, 1);
        assertEquals("Referral: Thyrocare", text(premium, R.id.PremiumReferral));
        assertTrue(diagnostics.isFinishing());
        click(premium, R.id.BtnPrescription);
        // A 300x400 PNG written to the cache dir serves as the picked image. receiveResult hands
        // its file Uri back as RESULT_OK for the request the prescription button started, so the
        // upload runs without a real picker.
        File image = new File(premium.getCacheDir(), "prescription.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(premium).receiveResult(shadowOf(premium).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        waitFor(() -> "Prescription sent".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logged("AddPrescription"));
        click(premium, R.id.BtnPremiumFulfil);
        assertEquals(QueueActivity.class.getName(), next(premium).getComponent().getClassName());
        assertTrue(logged("Status?appid=3&status=FulFilled&dbname=clinic"));
    }

    @Test
    public void plainPackageConfirmsFulfil() {
        Token token = pick(SALON, SALON_PASSWORD, "Priya Shah");
        click(token, R.id.Card_Attend);
        click(token, R.id.Card_FulFilled);
        // The plain package asks with this message before sending. Once it is accepted, the Token
        // screen loads the next pending customer, Karan Mehta, and the FulFilled request for appid
        // 21 is logged.
        TokenTest.confirm("Token will be marked as fulfilled");
        waitFor(() -> text(token, R.id.TxtName).equals("Karan Mehta"));
        assertTrue(logged("Status?appid=21&status=FulFilled&dbname=salon"));
    }
}
