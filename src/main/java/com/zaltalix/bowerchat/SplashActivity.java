/*
 * Decides which screen follows the splash. On creation it loads the default preferences and
 * ensures a messaging registration id exists, registering on a background task when the stored
 * "gcm_id" is empty. It then requires four runtime permissions before continuing. Once they are
 * granted, resumeLaunch picks the next screen. Offline, the choice rests on whether registration
 * step three is complete. Online, a server version check can force an update, fetch a missing
 * registration code, or send the user to registration. Before ChatlistActivity opens, a stored
 * privacy policy version that is absent or older triggers the policy dialog. Fields set in
 * resumeLaunch are read later by launchFinished and the code request.
 */
package com.zaltalix.bowerchat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.UserDetail;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity  {

    private static final String TAG = SplashActivity.class.getSimpleName();


    /**
     * Editor over the default preferences, created in onCreate; showPrivacyPolicyDialog commits
     * the accepted policy version through it.
     */
    SharedPreferences.Editor edit;
    SharedPreferences prefs;
    /**
     * This build's version number, parsed from the version_code string resource in resumeLaunch
     * and compared against the server's value.
     */
    int versionCode;
    /**
     * Version code string taken from the server's check response; launchFinished parses it again,
     * so it holds a value only after the version check has replied.
     */
    String shouldHaveThis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.Log(TAG, "onCreate", ">>>>>>>>>>>>>>> Cpu Type:" + System.getProperty("os.arch"));

        // Same default preferences store that getRegistrationId and RegisterGCMId read and write
        // under "gcm_id".
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        edit = prefs.edit();
        // Registration id handling does not wait for permissions; a missing id starts a background
        // registration while the launch continues in parallel.
        manageRegisterId();
        checkPermissions();
    }

    /**
     * Filled in checkPermissions; hasPermissions must find all four entries granted on API 23 and
     * above before the launch continues.
     */
    String[] permissions_ = new String[4];
    /**
     * Matched in onRequestPermissionsResult; REQUEST_PERMISSION_SETTING is the code
     * onActivityResult accepts.
     */
    int REQUEST_PERMISSION = 10;
    int REQUEST_PERMISSION_SETTING = 11;

    void checkPermissions() {
        permissions_[0] = Manifest.permission.READ_SMS;
        permissions_[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissions_[3] = Manifest.permission.READ_CONTACTS;
        permissions_[2] = Manifest.permission.READ_PHONE_STATE;
        // If any permission is missing, the system prompt opens and the flow continues in
        // onRequestPermissionsResult; otherwise the launch proceeds at once.
        if (!hasPermissions(this, permissions_)) {
            ActivityCompat.requestPermissions(this, permissions_, REQUEST_PERMISSION);
        } else {
            resumeLaunch();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            String permission;
            boolean settingsDialogShown = false;
            // grantResults[i] is the outcome for permissions[i], so both arrays are walked by the
            // same index.
            for (int i = 0, len = permissions.length; i < len; i++) {
                permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // False after a denial means the system will not prompt again for this
                    // permission, so only the app settings page can grant it.
                    boolean showRationale = shouldShowRequestPermissionRationale( permission );
                    if (! showRationale) {
                        //Never ask again
                        settingsDialogShown = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.permission_text));
                        builder.setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                 // Opens this app's details page in system settings; the splash
                                 // finishes, so returning from settings starts nothing here.
                                 Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                finish();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // The dialog's buttons exist only after show(), so the styling has to
                        // follow it.
                        Button btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        btn.setTextColor(getResources().getColor(android.R.color.white));
                        btn.setBackgroundColor(getResources().getColor(R.color.primary));
                    } else if (Manifest.permission.READ_CONTACTS.equals(permission)) {
                        //Permission denied for phonebook alert
                        settingsDialogShown = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.permission_text));
                        builder.setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                finish();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        Button btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        btn.setTextColor(getResources().getColor(android.R.color.white));
                        btn.setBackgroundColor(getResources().getColor(R.color.primary));
                    }
                }
            }   //end of for loop
            // All four permissions are required. If any one is still missing, the toast is shown
            // and the activity finishes, unless a dialog is open; then its button finishes it.
            if (!hasPermissions(this, permissions_)) {
                Toast.makeText(this,getResources().getString(R.string.permission_text), Toast.LENGTH_LONG).show();

                if (!settingsDialogShown) {
                    finish();
                }
            } else {
                resumeLaunch();
            }
        }
    }


    /**
     * Chooses the next screen once permissions are granted. Offline, a user past step three goes
     * through the privacy policy check, and anyone else reaches RegisterActivity after a delay.
     * Online, the version check reply drives the choice, and a failed request opens
     * ChatlistActivity directly.
     */
    void resumeLaunch() {

        // Integer.valueOf throws NumberFormatException if the version_code resource is not a whole
        // number.
        versionCode = Integer.valueOf(getString(R.string.version_code));
        if (!Utils.isOnline(this)) {
            MyPreference preference = new MyPreference(this);
            if (preference.isRegisterStepThreeClear()) {
                String privacy_policy_version = prefs.getString("privacy_policy_version", "");
                AppLog.Log(TAG, "resumeLaunch", "onCreate: privacy_policy_version:: " + privacy_policy_version);
                // An empty stored version means the policy was never accepted, and a smaller
                // number means it has changed since. For example, stored "1" against resource "2"
                // gives 1 < 2, so the dialog is shown either way.
                if (privacy_policy_version.equals("")) {
                    showPrivacyPolicyDialog();
                } else if (Integer.parseInt(privacy_policy_version) < Integer.parseInt(getString(R.string.privacy_policy_version))) {
                    showPrivacyPolicyDialog();
                } else {
                    startActivity(new Intent(SplashActivity.this, ChatlistActivity.class));
                    finish();
                }

            } else {
                // Keeps the splash visible for about one second before registration opens.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent start = new Intent(SplashActivity.this, RegisterActivity.class);
                        startActivity(start);
                        finish();
                    }
                }, 1000);
            }
        } else {
            AHttpRequest request = new AHttpRequest(this, new RequestCallback() {
                @Override
                public void onReqestComplete(AHttpResponse response) {
                    try {
                        // A reply without "version_code" throws JSONException. A null root object
                        // throws NullPointerException on this call. Both are caught below and end
                        // in the error toast and finish.
                        shouldHaveThis = response.getRootJsonObject().getString("version_code");
                        MyPreference preference = new MyPreference(SplashActivity.this);
                        final UserDetail myDetail = preference.getDetail();
                        if (preference.isRegisterStepThreeClear()) {
                            // A server version above this build forces an update. For example,
                            // server 12 against build 10 gives 10 < 12, so the uncancellable
                            // prompt opens the store link and finishes.
                            if (versionCode < Integer.valueOf(shouldHaveThis)) {
                                // Before the update prompt, the "useFFMpeg" flag in the
                                // "videoconvert" preferences is set to false and committed
                                // synchronously.
                                SharedPreferences prefs = MyApplication.getContext().getSharedPreferences("videoconvert", 0);
                                prefs.edit().putBoolean("useFFMpeg", false).commit();

                                new AlertDialog.Builder(SplashActivity.this)
                                        .setMessage(getResources().getString(R.string.new_version_alert))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse(getResources().getString(R.string.playurl)));
                                                    startActivity(intent);
                                                    finish();
                                                } catch (ActivityNotFoundException e) {
                                                    finish();
                                                }
                                            }
                                        }).show();
                            } else {
                                // A registered user without a stored code first requests one with
                                // the user id and regid. The code is saved into the detail before
                                // the privacy policy check runs.
                                if (myDetail.getCode() == null) {
                                    AHttpRequest request = new AHttpRequest(SplashActivity.this, new RequestCallback() {
                                        @Override
                                        public void onReqestComplete(AHttpResponse response) {
                                            JSONObject rootJsonObject = response.getRootJsonObject();
                                            try {
                                                String code = rootJsonObject.getString("code");
                                                myDetail.setCode(code);
                                                preference.saveDetail(myDetail);
                                                String privacy_policy_version = prefs.getString("privacy_policy_version", "");
                                                AppLog.Log(TAG, "resumeLaunch", "onCreate: privacy_policy_version:: " + privacy_policy_version);
                                                if (privacy_policy_version.equals("")) {
                                                    showPrivacyPolicyDialog();
                                                } else if (Integer.parseInt(privacy_policy_version) < Integer.parseInt(getString(R.string.privacy_policy_version))) {
                                                    showPrivacyPolicyDialog();
                                                } else {
                                                    startActivity(new Intent(SplashActivity.this, ChatlistActivity.class));
                                                    finish();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // An unreadable code reply falls back to
                                                // launchFinished. The version was already found
                                                // current on this path, so that opens
                                                // RegisterActivity.
                                                launchFinished();
                                            }
                                        }

                                        @Override
                                        public void onReqestError() {
                                            Toast.makeText(SplashActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    });
                                    request.getRegCode(String.valueOf(myDetail.getUserId()), regid);
                                } else {
                                    String privacy_policy_version = prefs.getString("privacy_policy_version", "");
                                    AppLog.Log(TAG, "resumeLaunch", "onCreate: privacy_policy_version:: " + privacy_policy_version);
                                    if (privacy_policy_version.equals("")) {
                                        showPrivacyPolicyDialog();
                                    } else if (Integer.parseInt(privacy_policy_version) < Integer.parseInt(getString(R.string.privacy_policy_version))) {
                                        showPrivacyPolicyDialog();
                                    } else {
                                        startActivity(new Intent(SplashActivity.this, ChatlistActivity.class));
                                        finish();
                                    }
                                }
                            }
                        } else {
                            // Users who have not cleared step three go to launchFinished. With a
                            // current build, that opens RegisterActivity.
                            launchFinished();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(SplashActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SplashActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

                @Override
                public void onReqestError() {
                    // A failed version check does not block the launch: ChatlistActivity opens
                    // without the registration or privacy policy checks.
                    startActivity(new Intent(SplashActivity.this, ChatlistActivity.class));
                    finish();
                }
            });
            request.checkVersion();
        }

    }

    /**
     * Shows the bundled agreement in a WebView: Turkish locales load agreement.html, and every
     * other language loads agreement_en.html from the app assets.
     */
    void showPrivacyPolicyDialog() {
        String lang = Locale.getDefault().getLanguage();
        String filename = "agreement_en.html";
        if (lang.equals("tr")) {
            filename = "agreement.html";
        }
        WebView wv = new WebView(SplashActivity.this);
        wv.loadUrl("file:///android_asset/" + filename);
        wv.setBackgroundColor(Color.WHITE);
        wv.getSettings().setDefaultTextEncodingName("utf-8");
        final AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
        dialog.setView(wv);
        // Not cancellable, so the user must choose either OK, which records acceptance and opens
        // the chat list, or Cancel, which only finishes the splash.
        dialog.setCancelable(false);
        dialog.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Storing the resource's version makes the next launch compare equal, so the
                // dialog stays hidden until that resource number is raised.
                edit.putString("privacy_policy_version", getString(R.string.privacy_policy_version));
                edit.commit();
                startActivity(new Intent(SplashActivity.this, ChatlistActivity.class));
                dialog.cancel();
                finish();
            }
        });
        dialog.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Reached when the user has not cleared step three, or when the code reply was unreadable. It
     * parses shouldHaveThis, so it may run only after the version check has set that field.
     */
    private void launchFinished() {
        if (versionCode < Integer.valueOf(shouldHaveThis)) {
            new AlertDialog.Builder(SplashActivity.this)
                    .setMessage(getResources().getString(R.string.new_version_alert))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(getResources().getString(R.string.playurl)));
                                startActivity(intent);
                                finish();
                            } catch (ActivityNotFoundException e) {
                                finish();
                            }
                        }
                    }).show();
        } else {
            Intent start = new Intent(SplashActivity.this, RegisterActivity.class);
            startActivity(start);
            finish();
        }
    }

    /**
     * Registration id read from preferences in manageRegisterId or written by RegisterGCMId on a
     * worker thread; it is passed to getRegCode.
     */
    String regid;

    private void manageRegisterId() {
        regid = getRegistrationId(this);
        AppLog.Log(TAG, "manageRegisterId", "manageRegisterId :: " + regid);
        if (regid.length() == 0) {
            registerInBackground();
        }
    }

    /**
     * Returns the stored "gcm_id", or the empty string when none has been saved.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString("gcm_id", "");
        if (registrationId.length() == 0) {
            AppLog.Log(TAG, "manageRegisterId", "Registration not found.");
            return "";
        }
        return registrationId;
    }

    private void registerInBackground() {
        // The three nulls fill the task's Void varargs; the work runs on the AsyncTask executor,
        // off the main thread.
        new RegisterGCMId().execute(null, null, null);
    }

    /**
     * Asks GoogleCloudMessaging for an id and persists it under "gcm_id". On any exception the id
     * is not stored, so the next launch finds it empty and registers again.
     */
    class RegisterGCMId extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                regid = gcm.register("YOUR_GCM_SENDER_ID");

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("gcm_id", regid);
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the settings request code resumes the launch; any other result
        // is ignored.
        if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_PERMISSION_SETTING) {
            resumeLaunch();
        }
    }

    /**
     * Returns true below API 23, where permissions are granted at install, or when context or
     * permissions is null. Otherwise it returns true only if every listed permission is granted,
     * and stops at the first one that is missing.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        return granted;
    }
}
