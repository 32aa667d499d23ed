package com.zaltalix.bowerchat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.services.GcmIntentService;

/**
 * Receives the GCM push (com.google.android.c2dm.intent.RECEIVE) and hands it to
 * GcmIntentService while holding a wake lock; the service releases it with completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = GcmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.Log(TAG, "onReceive", "push received: " + intent.getAction());
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
    }
}
