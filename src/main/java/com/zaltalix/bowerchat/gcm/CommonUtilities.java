package com.zaltalix.bowerchat.gcm;

import android.content.Context;
import android.content.Intent;

import com.zaltalix.bowerchat.helper.AppLog;

/**
 * Broadcast action and extra name for sending a text message to UI listeners.
 */
public class CommonUtilities {

  private static final String TAG = CommonUtilities.class.getSimpleName();

    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    public static final String DISPLAY_MESSAGE_ACTION = "com.zaltalix.bowerchat.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context
     *            application's context.
     * @param message
     *            message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
    	AppLog.Log(TAG, "displayMessage", "Display message");
        // This is a global broadcast, not a LocalBroadcastManager one. Receivers find the text
        // under EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }


}
