package com.zaltalix.bowerchat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.settings.ChatSettingsFragment;

/**
 * Settings screen. It runs under a theme with an action bar, which ChatSettingsFragment reaches
 * through getSupportActionBar(), and shows that fragment as its whole content. The fragment is a
 * framework PreferenceFragment, so it goes through getFragmentManager().
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.Log(TAG, "onCreate", "showing ChatSettingsFragment");
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ChatSettingsFragment())
                .commit();
    }
}
