/*
 * Shows the chat preference screen and keeps two privacy checkboxes in step with local storage and
 * the server. onCreate loads the XML preferences, seeds both checkboxes from MyPreference and
 * attaches one shared change listener. That listener saves the new value locally and sends an
 * AHttpRequest, whose failures surface as a toast through lastSeenSettingsCallback. The delete-all
 * entry asks for confirmation before wiping chats through the Realm instance opened in onCreate,
 * which onDestroy closes.
 */
package com.zaltalix.bowerchat.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.SettingsActivity;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.UserDetail;

import io.realm.Realm;

/**
 * Chat settings fragment.
 */
@SuppressWarnings("deprecation")
public class ChatSettingsFragment extends PreferenceFragment {

    Context mContext;
    Activity mAct;
    MyPreference myPreference;
    Realm realm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_chat_settings);

        myPreference = new MyPreference(getActivity());
        // Opened here and closed in onDestroy; the delete dialog's callback uses this instance, so
        // it has to stay open while the screen is shown.
        realm = Realm.getDefaultInstance();
        Preference deleteChats = findPreference("delete_all_chats");
        final CheckBoxPreference cb_hide_last_seen = (CheckBoxPreference) getPreferenceManager()
                .findPreference("cb_hide_last_seen");
        final CheckBoxPreference cb_hide_online_status = (CheckBoxPreference) getPreferenceManager()
                .findPreference("cb_hide_online_status");
        // Both checkboxes share one listener, which tells them apart by preference key.
        cb_hide_last_seen.setOnPreferenceChangeListener(change);
        cb_hide_online_status.setOnPreferenceChangeListener(change);

        // setChecked does not go through the change listener, so seeding the stored values here
        // sends no server request.
        cb_hide_last_seen.setChecked(myPreference.getHideLastSeen());
        cb_hide_online_status.setChecked(myPreference.getHideOnlineStatus());

        // The host activity is cast to SettingsActivity here and again below, so the fragment
        // works only inside that activity.
        mContext = (SettingsActivity) getActivity();
        mAct = getActivity();
        deleteChats.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                new MaterialDialog.Builder(mAct)
                        .content(R.string.do_you_want_to_remove_all_chats)
                        .contentColorRes(R.color.black)
                        .positiveText(R.string.yes)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Runs only when the user confirms with yes; choosing no just
                                // closes the dialog.
                                RealmAdapter.deleteAllChats(realm);
                            }
                        })
                        .negativeText(R.string.no)
                        .show();
                // Returning false reports the click as not handled; the dialog is already on
                // screen by then.
                return false;
            }
        });
        // Needed so this fragment's onOptionsItemSelected receives the up arrow enabled on the
        // next line.
        setHasOptionsMenu(true);

        ((SettingsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * This listener reads lastSeenSettingsCallback only when a change happens, so it does not
     * matter that that field is declared later.
     */
    Preference.OnPreferenceChangeListener change = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            UserDetail myDetail = myPreference.getDetail();
            AHttpRequest requestSettings = new AHttpRequest(getActivity(), lastSeenSettingsCallback);

            switch (key) {
                case "cb_hide_last_seen":
                    myPreference.setHideLastSeen((Boolean) newValue);
                    // The server flag is the inverse of the checkbox: ticking hide last seen
                    // (true) sends "0", unticking it sends "1".
                    if ((Boolean) newValue) {
                        requestSettings.setLastSeenOnOff(String.valueOf(myDetail.getUserId()), "0");
                    } else {
                        requestSettings.setLastSeenOnOff(String.valueOf(myDetail.getUserId()), "1");
                    }
                    break;
                case "cb_hide_online_status":
                    myPreference.setHideOnlineStatus((Boolean) newValue);
                    // Same inverted mapping as above, applied to the online status flag.
                    if ((Boolean) newValue) {
                        requestSettings.setOnlineStatusOnOff(String.valueOf(myDetail.getUserId()), "0");
                    } else {
                        requestSettings.setOnlineStatusOnOff(String.valueOf(myDetail.getUserId()), "1");
                    }
                    break;
            }

            // Returning true lets the checkbox keep the new value before the request's outcome is
            // known.
            return true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // The up arrow behaves like the back button.
            case android.R.id.home:
                getActivity().onBackPressed();
                ret = true;
                break;

            default:
                ret = false;
                break;
        }

        return ret;
    }

    @Override
    public void onDestroy() {
        // Guards against closing twice or closing a Realm that was never opened.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }

    RequestCallback lastSeenSettingsCallback = new RequestCallback() {
        @Override
        public void onReqestComplete(AHttpResponse response) {
            if (response != null && response.isSuccess) {
            }
        }

        @Override
        public void onReqestError() {
            // The error callback may run off the main thread or after the fragment has detached,
            // so it checks for an activity and posts the toast to the UI thread.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(),
                                getActivity().getString(R.string.error_general),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    };
}
