package com.zaltalix.bowerchat;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaltalix.bowerchat.helper.AppLog;

/**
 * Base of the secondary screens. They run under a theme with an action bar; each one sets its own
 * title after setContentView.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Sets the layout and shows the back arrow in the action bar. The mode names the kind of
     * screen: 2 a step of creating or editing a group or broadcast, 4 the status screen, 100 a
     * single-content screen (gallery, sound, new status, full-screen view), 101 a user list,
     * 104 a list to select users from, 105 a member list. Every kind gets the same action bar: the
     * back arrow, which closes the screen (see onOptionsItemSelected).
     */
    public void setContentView(int layoutResID, int mode, Bundle savedInstanceState) {
        super.setContentView(layoutResID);
        AppLog.Log(TAG, "setContentView", getClass().getSimpleName() + " mode :: " + mode);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The back arrow closes the screen, as the screens that handle it themselves do.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
