package com.zaltalix.bowerchat.helper;

import android.util.Log;

/**
 * Logging used across the app: the tag, the method that logs and the message.
 */
public class AppLog {

    public static void Log(String tag, String method, String msg) {
        Log.d(tag, method + " :: " + msg);
    }

    public static void LogE(String tag, String method, String msg) {
        Log.e(tag, method + " :: " + msg);
    }
}
