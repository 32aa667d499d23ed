/*
 * Listens for incoming SMS and joins the bodies of all parts into one text. When that text holds
 * "BowerCode" and a colon, it sends the part after the first colon as "verify_code" in a local
 * "sms_received" broadcast.
 */
package com.zaltalix.bowerchat.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import com.zaltalix.bowerchat.helper.AppLog;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = SmsBroadcastReceiver.class.getSimpleName();

    public static final String SMS_CONTENT = "sms_content";

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLog.Log(TAG, "onReceive",  "Intent recieved: " + intent.getAction());
        String smsBody = null;
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            for (SmsMessage smsMessage : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                // Multipart messages arrive as several SmsMessage objects, so their bodies are
                // appended in order; smsBody stays null for any other action.
                smsBody = (smsBody == null ? "" : smsBody) + smsMessage.getMessageBody();
            }

        }

        if(smsBody != null && smsBody.contains("BowerCode") && smsBody.split(":").length>1)  {

            // Takes only the segment between the first and second colons: "BowerCode:1234" gives
            // "1234", and "BowerCode: 1234" keeps the leading space.
            String code = smsBody.split(":")[1];
            Intent intent2 = new Intent("sms_received");
            // add data
            intent2.putExtra("verify_code", code);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);

        }
    }
}
