package com.zaltalix.bowerchat.photoselector.photoselector.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CommonUtils {

    /**
     * Starts cls from activity for a result, with extras (may be null) as the intent's extras.
     */
    public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
