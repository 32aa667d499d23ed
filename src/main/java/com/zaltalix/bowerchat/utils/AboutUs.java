/*
 * A settings preference that opens a dialog built from R.layout.dialog and, each time that
 * dialog's view is bound, loads the about_us.html page bundled in the app assets into its WebView.
 */
package com.zaltalix.bowerchat.utils;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.zaltalix.bowerchat.R;

public class AboutUs extends DialogPreference
{
    private final Context oContext;
    private final AttributeSet attrs;

    public AboutUs(final Context _oContext, final AttributeSet _attrs)
    {
        super(_oContext, _attrs);
        this.oContext = _oContext;
        this.attrs = _attrs;
        setDialogLayoutResource(R.layout.dialog);
    }

    @Override
    protected void onBindDialogView(final View _view)
    {
        // The dialog layout must contain a WebView with id dialogView, or the cast or the loadUrl
        // call fails.
        final WebView _webView = (WebView) _view.findViewById(R.id.dialogView);
        _webView.loadUrl("file:///android_asset/about_us.html");

        super.onBindDialogView(_view);
    }
}
