package com.zaltalix.bowerchat.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells whether the app is in the foreground, counting its resumed activities. Moving from one
 * activity to the next pauses the first shortly before the second resumes, so the app only counts
 * as gone to the background when no activity has resumed within CHECK_DELAY after the last pause.
 * An activity that asks in onResume, before super.onResume, therefore sees "background" only when
 * the app comes back from the background.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = Foreground.class.getSimpleName();
    private static final long CHECK_DELAY = 500;

    private static Foreground instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int resumed = 0;
    private boolean foreground = false;

    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        foreground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed == 0 && foreground) {
                    foreground = false;
                    AppLog.Log(TAG, "onActivityPaused", "went background");
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
