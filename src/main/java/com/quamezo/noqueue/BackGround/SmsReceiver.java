package com.quamezo.noqueue.BackGround;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives SMS_RECEIVED and hands each message body to the bound listener (Verify_OTP reads the
 * OTP from it).
 */
public class SmsReceiver extends BroadcastReceiver {

    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (mListener == null || messages == null) {
            return;
        }
        for (SmsMessage message : messages) {
            mListener.messageReceived(message.getMessageBody());
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
