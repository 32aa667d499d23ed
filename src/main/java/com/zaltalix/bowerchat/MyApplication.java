/*
 * Sets up process-wide state at startup: crash reporting, a main-thread handler, the default Realm
 * configuration and three id counters seeded from the highest stored ids. It also lazily builds
 * one static XmppManager and logs it in with the phone number and code kept in MyPreference,
 * registering the account when the login is rejected. onCreate has to run before getContext,
 * getInstance or getXmppManager are useful, since it fills appContext and instance. Static flags
 * record whether an activity is currently visible.
 */
package com.zaltalix.bowerchat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.view.ViewConfiguration;

import com.zaltalix.bowerchat.database.Migration;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Foreground;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Broadcast;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.realmObjects.Status;
import com.zaltalix.bowerchat.xmpp.XmppManager;
import com.aviary.android.feather.sdk.IAviaryClientCredentials;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.iqregister.AccountManager;

public class MyApplication extends MultiDexApplication implements IAviaryClientCredentials {

    /**
     * Written only by activityResumed, activityPaused and activityDestroyed, with no
     * synchronization.
     */
    public static boolean activityVisible;

    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Shared by every caller of getXmppManager. It stays null until that method builds it, and
     * setXmppManagerNull clears it so the next call builds and logs in a new manager.
     */
    private static XmppManager xmppManager = null;

    private static MyApplication instance;
    /**
     * Bound to the main looper, so Runnables posted from any thread run on the UI thread. It is
     * volatile so other threads see the value set in onCreate.
     */
    public static volatile Handler applicationHandler;
    public static int videoUploadSize = 0;
    private static Context appContext;
    /**
     * Each counter starts at the highest stored id of its table, e.g. 42, so a new key has to come
     * from incrementing it (43), not from its current value. AtomicInteger lets several threads do
     * that without handing out the same number.
     */
    public static AtomicInteger priKeyMessage, priKeyBroadcast, priKeyStatus;
    /**
     * Set only in the registration fallback of getXmppManager.
     */
    protected AccountManager accountManager;

    public static boolean stopLastSeenUpdate = false;

    RealmConfiguration config1;


    @Override
    public void onCreate() {
        super.onCreate();
        // Fabric starts first, so failures in the rest of onCreate can be reported.
        Fabric.with(this, new Crashlytics());
        appContext = getApplicationContext();
        applicationHandler = new Handler(appContext.getMainLooper());
        // Realm compares this schema version with the stored file and runs Migration to upgrade
        // older files. A model change that doesn't raise the number and extend Migration makes
        // opening the database fail.
        config1 = new RealmConfiguration.Builder(getApplicationContext())
                .name("default")
                .schemaVersion(16)
                .migration(new Migration())
                .build();

        getOverflowMenu();


        // Has to come before any Realm.getDefaultInstance call, including the one just below.
        Realm.setDefaultConfiguration(config1);

        Foreground.init(this);

        // get max id for message, broadcast and status
        Realm realm = Realm.getDefaultInstance();
        int primaryKeyMessage, primaryKeyBroadcast, primaryKeyStatus;
        try {
            // max returns null on an empty table, which gives 1. The NullPointerException catch
            // gives the same fallback.
            Number maxId = realm.where(Message.class).max("Id");
            primaryKeyMessage = (maxId != null) ? maxId.intValue() : 1;
        } catch (NullPointerException npe) {
            primaryKeyMessage = 1;
        }
        try {
            // Broadcast rows are keyed by group_id, not Id.
            Number maxId = realm.where(Broadcast.class).max("group_id");
            primaryKeyBroadcast = (maxId != null) ? maxId.intValue() : 1;
        } catch (NullPointerException npe) {
            primaryKeyBroadcast = 1;
        }
        try {
            Number maxId = realm.where(Status.class).max("Id");
            primaryKeyStatus = (maxId != null) ? maxId.intValue() : 1;
        } catch (NullPointerException npe) {
            primaryKeyStatus = 1;
        }

        AppLog.Log(TAG, "onCreate", "primarykeys message" + primaryKeyMessage);
        AppLog.Log(TAG, "onCreate", "primarykeys broadcast" + primaryKeyBroadcast);
        AppLog.Log(TAG, "onCreate", "primarykeys status" + primaryKeyStatus);

        priKeyMessage = new AtomicInteger(primaryKeyMessage);
        priKeyBroadcast = new AtomicInteger(primaryKeyBroadcast);
        priKeyStatus = new AtomicInteger(primaryKeyStatus);

        // This instance was only needed for the three max queries. Realm instances are reference
        // counted per thread, so it is released here.
        realm.close();

        try {
            PackageManager manager = getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
            String versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AppLog.Log(TAG, "onCreate", ">>>>>>>>>>>>>>>Cpu Type:" + System.getProperty("os.arch"));

        // Set last, so getInstance returns null while onCreate is still running.
        instance = this;
    }

    /**
     * Uses reflection to set the private sHasPermanentMenuKey flag of ViewConfiguration to false,
     * so the action bar shows its overflow button even on devices that have a hardware menu key.
     * Any reflection failure is only printed.
     */
    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getBillingKey() {
        return "";
    }

    @Override
    public String getClientID() {
        return "YOUR_CLIENT_ID";
    }

    @Override
    public String getClientSecret() {
        return "YOUR_CLIENT_SECRET";
    }

    /**
     * Check state of connection
     *
     * @return status of connection
     */
    public boolean getConnectionState() {
        // Returns false when no manager exists yet. Otherwise it reports whether the manager's
        // connection is authenticated.
        boolean status = false;
        if (xmppManager != null)
            status = xmppManager.returnConnection().isAuthenticated();

        return status;
    }

    /**
     * Accessor method for XmppManager instance that creates new one if required
     *
     * @return XmppManager
     */
    public synchronized XmppManager getXmppManager() {
        if (xmppManager == null) {
            try {
                xmppManager = new XmppManager(getResources().getString(R.string.xmpp_server), getResources().getInteger(R.integer.xmpp_port), appContext);

                if (xmppManager.init()) {
                    MyPreference myPreference = new MyPreference(this);
                    UserDetail myDetail = myPreference.getDetail();

                    // Without a stored code no login is tried, and the manager is returned
                    // unauthenticated.
                    if (myDetail.getCode() != null) {
                        if (!xmppManager.returnConnection().isAuthenticated()) {
                            // A rejected login leads to account registration with the same phone
                            // and code, then a logout and login so the session uses the new
                            // account.
                            if (!xmppManager.performLogin(myDetail.getPhoneNo(), myDetail.getCode())) {
                                XMPPConnection connection = xmppManager.returnConnection();
                                accountManager = AccountManager.getInstance(connection);
                                try {
                                    accountManager.createAccount(myDetail.getPhoneNo(), myDetail.getCode());
                                    xmppManager.logoutUser(myDetail.getPhoneNo(), myDetail.getCode());
                                    xmppManager.performLogin(myDetail.getPhoneNo(), myDetail.getCode());
                                } catch (XMPPException e) {
                                    e.printStackTrace();

                                    try {
                                        // When registration throws, logoutUser decides the path.
                                        // If it returns true, only a login is retried. If it
                                        // returns false, the user is deleted through the server's
                                        // REST plugin and then registered and logged in again.
                                        if (!xmppManager.logoutUser(myDetail.getPhoneNo(), myDetail.getCode())) {

                                            HttpClient client = new DefaultHttpClient();
                                            try {
                                                String getURL = "https://" + this.getResources().getString(R.string.xmpp_server) + ":9091/plugins/restapi/v1/users/" + myDetail.getPhoneNo();
                                                HttpDelete get = new HttpDelete(getURL);
                                                get.setHeader("Authorization", "secretkey");
                                                HttpResponse responseGet = client.execute(get);
                                                HttpEntity resEntityGet = responseGet.getEntity();
                                                // The account is recreated whenever the response
                                                // carries a body. The HTTP status code is not
                                                // checked.
                                                if (resEntityGet != null) {
                                                    resEntityGet.consumeContent();
                                                    accountManager.createAccount(myDetail.getPhoneNo(), myDetail.getCode());
                                                    xmppManager.logoutUser(myDetail.getPhoneNo(), myDetail.getCode());
                                                    xmppManager.performLogin(myDetail.getPhoneNo(), myDetail.getCode());
                                                }
                                            } finally {
                                                // Runs on success and on failure, so the HTTP
                                                // client's connections are always released.
                                                client.getConnectionManager().shutdown();
                                            }
                                        } else {
                                            xmppManager.performLogin(myDetail.getPhoneNo(), myDetail.getCode());
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        AppLog.LogE(TAG, "getXmppManager", "Xmpp kullanici girisi yapilamadi: ");
                                    }

                                }
                            }
                        }
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return xmppManager;
    }

    /**
     * Only drops the static reference. Nothing else is done to the old manager here.
     */
    public void setXmppManagerNull() {
        xmppManager = null;
    }


    public static void initInstance() {
        if (instance == null) {
            // Create the instance
            instance = new MyApplication();
        }
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return appContext;
    }


    public static MyApplication getInstance() {
        return instance;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void activityDestroyed() {
        activityVisible = false;
    }


    /**
     * Enable Multidex support
     */
    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the secondary dex files are installed before
        // onCreate touches classes in them.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


}
