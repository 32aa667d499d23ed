package com.zaltalix.bowerchat.photoselector.photoselector.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CommonUtils {

    /**
     * Starts cls from activity for a result, with extras as the intent's extras.
     */
    public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle extras) {
        activity.startActivityForResult(new Intent(activity, cls).putExtras(extras), requestCode);
    }
}
