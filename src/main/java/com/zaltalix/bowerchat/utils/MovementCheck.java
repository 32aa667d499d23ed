/*
 * Link-tapping movement method for TextViews that catches any exception raised while a touch is
 * handled and reports the event as consumed, so the exception does not propagate.
 */
package com.zaltalix.bowerchat.utils;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class MovementCheck extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (Exception ex) {
            return true;
        }
    }
}
