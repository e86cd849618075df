/*
 * Runs the forgotten-password flow. ForgotPassword asks BackendServer for an OTP, recorded as an
 * SMS to the number. Verify_OTP takes the code from an incoming SMS broadcast or from four typed
 * boxes, and ResetPassword sets the new password. One test replays the server's SMS as an
 * SMS_RECEIVED broadcast built by pdu, then logs in with a password holding "#" and "&". The other
 * covers refused numbers, a wrong code and resend.
 */
package com.quamezo.noqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import standin.BackendServer;

public class PasswordResetTest extends JobTest {
    // Forgot password, the server's OTP SMS fills the boxes, a new password holding "#" and "&" is set and logs in.
    @Test
    public void resetByOtpSmsThenLogIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.txt_ForgetPass);
        // askOtp returns the same screen, so follow can pick up the Verify_OTP it starts.
        Verify_OTP verify = (Verify_OTP) follow(askOtp((ForgotPassword) follow(login), CLINIC));
        String sms = BackendServer.sms(CLINIC).get(0);
        Intent received = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu("9876500000", sms)}).putExtra("format", "3gpp");
        verify.sendBroadcast(received);
        ResetPassword reset = (ResetPassword) follow(verify);
        // The fourth word of the SMS is the code, and its character at index 3 fills the fourth
        // box: for "1234", substring(3) gives "4".
        assertEquals(sms.split(" ")[3].substring(3), text(verify, R.id.EditOtp4));
        ((EditText) reset.findViewById(R.id.EditNewPassword)).setText("fresh#43&21");
        ((EditText) reset.findViewById(R.id.EditConfirmPassword)).setText("fresh#43&21");
        click(reset, R.id.BtnSubmit);
        assertTrue(follow(reset) instanceof LoginActivity);
        // login casts what follows to the dashboard, so it only passes if the new password, "#"
        // and "&" included, reached the server intact.
        login(CLINIC, "fresh#43&21");
    }

    // Short and unknown numbers refused, a wrong OTP refused, resend sends a new OTP shown in green.
    @Test
    public void badNumberWrongOtpAndResend() {
        ForgotPassword forgot = start(ForgotPassword.class);
        askOtp(forgot, "98765");
        // No wait is needed for the short number, since it is refused before any request.
        assertEquals(forgot.getString(R.string.PleaseEnterAValidMobileNumber), okDialog());
        askOtp(forgot, "9999999999");
        waitFor(() -> !dialogText().isEmpty());
        assertEquals(forgot.getString(R.string.TheNumberYouEnteredIsNotValid), okDialog());
        Verify_OTP verify = (Verify_OTP) follow(askOtp(forgot, CLINIC));
        String otp = BackendServer.sms(CLINIC).get(0).split(" ")[3];
        // The code plus one, kept to four zero-padded digits, so it always differs: "0042" gives
        // "0043", and "9999" wraps to "0000".
        String wrong = String.format("%04d", (Integer.parseInt(otp) + 1) % 10000);
        int[] boxes = {R.id.EditOtp1, R.id.EditOtp2, R.id.EditOtp3, R.id.EditOtp4};
        // One digit per box, in order.
        for (int i = 0; i < 4; i++) ((EditText) verify.findViewById(boxes[i])).setText(wrong.substring(i, i + 1));
        click(verify, R.id.BtnVerify);
        waitFor(() -> !dialogText().isEmpty());
        assertEquals("No such Otp Found", okDialog());
        click(verify, R.id.TxtResend);
        waitFor(() -> !snack(verify).isEmpty());
        assertEquals("Otp Send", snack(verify));
        // The resend must have recorded a second SMS to the same number.
        assertEquals(2, BackendServer.sms(CLINIC).size());
        // The snackbar's background sits two parents above its text view.
        View bar = (View) verify.findViewById(android.support.design.R.id.snackbar_text).getParent().getParent();
        assertEquals(verify.getResources().getColor(R.color.colorTokenGreen), ((ColorDrawable) bar.getBackground()).getColor());
    }

    static ForgotPassword askOtp(ForgotPassword forgot, String mobile) {
        ((EditText) forgot.findViewById(R.id.EditEmailAddress)).setText(mobile);
        click(forgot, R.id.BtnReset);
        return forgot;
    }

    /**
     * Returns the alert's text and presses its confirm button, so the next wait sees only a new
     * alert.
     */
    static String okDialog() {
        String shown = dialogText();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        return shown;
    }

    /** A GSM SMS-DELIVER PDU (7-bit text), as the radio hands it to SMS_RECEIVED. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(0x04);
        // The count of address digits, not bytes.
        b.write(from.length());
        b.write(0x81);
        // An odd-length number is padded with "F" so its digits pair up.
        String f = from.length() % 2 == 1 ? from + "F" : from;
        // Each pair is written with its digits swapped: "98" becomes 0x89.
        for (int i = 0; i < f.length(); i += 2) b.write(Integer.parseInt("" + f.charAt(i + 1) + f.charAt(i), 16));
        b.write(0);
        b.write(0);
        for (int x : new int[]{0x42, 0x10, 0x10, 0, 0, 0, 0}) b.write(x);
        // The length is the number of characters, each taking 7 bits in the packing below.
        b.write(text.length());
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            // Characters are packed 7 bits each, low bits first, and each full byte is written
            // out. For "hi", 'h' (0x68) waits; 'i' shifted by 7 gives acc 0x34E8, so 0xE8 is
            // written and 0x34 is carried, 6 bits in all.
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) b.write(acc & 0xFF);
        }
        // The leftover bits, 0x34 in the "hi" example, go out as the final byte.
        if (bits > 0) b.write(acc);
        return b.toByteArray();
    }
}
