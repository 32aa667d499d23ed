/*
 * Wraps the chat app's server calls: each public method builds form fields, posts them to one
 * endpoint on a new background thread, and wraps the reply text in an AHttpResponse. Replies reach
 * the optional RequestCallback by one of three routes, depending on the method: the Activity's UI
 * thread, a Handler bound to the constructing thread, or directly on the worker thread. Some calls
 * also persist results: verification and profile edits save a UserDetail through MyPreference,
 * group lists are written to Realm, and profile pictures are downloaded to external storage by the
 * nested fetchImages task, which then broadcasts "message_update" locally. Build an instance with
 * an Activity and a callback before calling.
 */
package com.zaltalix.bowerchat.internet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every call starts its own thread, so one instance can have several requests in flight at once.
 * These share context, callback, mHandler and the response field, and nothing orders their
 * completions.
 */
public class AHttpRequest {
    private static final String TAG = AHttpRequest.class.getSimpleName();
    /**
     * The no-argument Handler binds to the Looper of the thread that runs the constructor, so
     * mHandler.post delivers results on that thread. Construction therefore has to happen on a
     * thread that has a Looper, normally the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Used for connectivity checks, for runOnUiThread delivery and as the preference context. When
     * it is null, most methods skip their callbacks even if a callback is set.
     */
    private Activity context;
    /**
     * Optional listener. When it is null, replies are only logged, or stored in the response field
     * by the methods that use that field.
     */
    private RequestCallback callback;
    /**
     * Holds the latest reply from userRegister, checkVersion, updateRegID, sendSmsToFriends or
     * getRegCode. Each worker writes it before queuing a UI runnable, and the runnable reads the
     * field when it runs, not when it was queued.
     */
    private AHttpResponse response;

    /**
     * Leaves context and callback null, so every guarded callback path is skipped for instances
     * built this way.
     */
    public AHttpRequest() {
    }

    /**
     * Only the Activity is kept; no callback is set, so replies are not delivered to any listener.
     */
    public AHttpRequest(Activity context, boolean showProgressDialog) {
        this(context);
    }

    public AHttpRequest(Activity context) {
        this.context = context;
    }

    /**
     * The usual constructor for callers that need results: context routes UI-thread delivery,
     * callback receives completion or error.
     */
    public AHttpRequest(Activity context, RequestCallback callback) {
        this(context);
        this.callback = callback;
    }

    /**
     * When offline, shows the no-internet message on the calling thread and returns without any
     * callback. When online, posts the registration fields from a new thread and delivers either
     * onReqestComplete or onReqestError on the UI thread.
     */
    public void userRegister(final String code, final String mobile, final String regid, final String time_zone) {
        if (!Utils.isOnline(context)) {
            Utils.showNoInternetMessage(context);
            return;
        } else {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("code", code));
                    nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                    nameValuePairs.add(new BasicNameValuePair("regid", regid));
                    nameValuePairs.add(new BasicNameValuePair("time_zone", time_zone));
                    // Sends the same fixed device_type value that checkVersion sends.
                    nameValuePairs.add(new BasicNameValuePair("device_type", "0"));

                    HttpRequest httpRequest = new HttpRequest();
                    try {
                        String response = httpRequest.postData("https://api.example/userregister.php", nameValuePairs);
                        // The reply is stored in the shared field first, and the posted runnable
                        // then reads that field back.
                        AHttpRequest.this.response = new AHttpResponse(response, true);

                        // Both are required: context supplies runOnUiThread, callback is the
                        // target. If either is null, the reply stays only in the response field.
                        if (callback != null && context != null)
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onReqestComplete(AHttpRequest.this.response);
                                }
                            });
                    } catch (Exception e) {
                        // Any exception from the post or the wrapping ends here and becomes an
                        // error callback on the UI thread, under the same null checks.
                        e.printStackTrace();
                        if (callback != null && context != null)
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onReqestError();
                                }
                            });

                    }
                }
            }).start();
        }
    }

    /**
     * Sends only device_type and returns the reply through the same store-then-post-to-UI route as
     * userRegister.
     */
    public void checkVersion() {
        if (!Utils.isOnline(context)) {
            Utils.showNoInternetMessage(context);
            return;
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("device_type", "0"));

                    HttpRequest httpRequest = new HttpRequest();
                    try {
                        String response = httpRequest.postData("https://api.example/version.php", nameValuePairs);
                        AHttpRequest.this.response = new AHttpResponse(response, true);

                        if (callback != null && context != null)
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onReqestComplete(AHttpRequest.this.response);
                                }
                            });
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (callback != null && context != null)
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onReqestError();
                                }
                            });
                    }
                }
            }).start();
        }
    }

    /**
     * Builds a display name from Build fields. For example, manufacturer "samsung" with model
     * "SM-G900" gives "Samsung SM-G900". A model that already starts with the manufacturer's exact
     * text is returned alone, so the brand is not printed twice.
     */
    public String getDeviceName() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Returns "" for null or empty input, returns the input unchanged when its first char is
     * already upper case, and otherwise uppercases only that char, so "samsung" becomes "Samsung"
     * and "iPhone" becomes "IPhone".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Reports the device token plus device details for a user. It follows the same offline,
     * UI-thread success and UI-thread error pattern as userRegister, and also logs the raw reply.
     */
    public void updateRegID(final String regid, final String user_id) {
        if (!Utils.isOnline(context)) {
            Utils.showNoInternetMessage(context);
            return;
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Joins the kernel version, build incremental, release and SDK level. For
                    // example, os.version "3.10.49", incremental "1234", release "6.0" and SDK 23
                    // give "3.10.49(1234) - 6.0(23)".
                    String device_os = System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ") - " + Build.VERSION.RELEASE + "("
                            + Build.VERSION.SDK_INT + ")";
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("deviceToken", regid));
                    // CPU architecture is read from the JVM os.arch system property, not from
                    // Build.
                    nameValuePairs.add(new BasicNameValuePair("cpuarch", System.getProperty("os.arch")));
                    nameValuePairs.add(new BasicNameValuePair("device_model", getDeviceName()));
                    nameValuePairs.add(new BasicNameValuePair("device_os", device_os));
                    nameValuePairs.add(new BasicNameValuePair("userID", user_id));
                    HttpRequest httpRequest = new HttpRequest();

                    try {
                        String response = httpRequest.postData("https://api.example/updateregID.php", nameValuePairs);
                        AppLog.Log(TAG, "updateRegID", response);
                        AHttpRequest.this.response = new AHttpResponse(response, true);
                        if (callback != null && context != null)
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onReqestComplete(AHttpRequest.this.response);
                                }
                            });

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null && context != null)
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onReqestError();
                                }
                            });
                    }
                }
            }).start();
        }
    }

    /**
     * Verifies the code and, on a successful reply, stores the returned user detail before
     * notifying the listener. Unlike the runOnUiThread methods, both callbacks here run on the
     * worker thread, so a listener that touches views must switch threads itself.
     */
    public void verifyUser(final String code, final String mobile, final String promo_code, final String regid) {
        if (Utils.isOnline(context)) {
            new Thread(new Runnable() {

                public void run() {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("code", code));
                    nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                    nameValuePairs.add(new BasicNameValuePair("promo_code", promo_code));
                    nameValuePairs.add(new BasicNameValuePair("regid", regid));
                    HttpRequest httpRequest = new HttpRequest();
                    try {
                        String response = httpRequest.postData("https://api.example/veryfiedcode.php", nameValuePairs);
                        AppLog.Log(TAG, "verifyUser", "Response :: " + response);
                        // When context or the reply is null, neither onReqestComplete nor
                        // onReqestError is called, so the caller hears nothing back.
                        if (context != null && response != null) {
                            AHttpResponse httpResponse = new AHttpResponse(response, true);
                            // The detail is saved before the callback runs, so the listener can
                            // already read it from MyPreference.
                            if (httpResponse.isSuccess) {
                                MyPreference preference = new MyPreference(context);
                                UserDetail userDetail = httpResponse.verifyDetail();
                                preference.saveDetail(userDetail);

                            }
                            if (callback != null)
                                callback.onReqestComplete(httpResponse);
                        }

                    } catch (Exception e) {
                        // Errors thrown while saving the detail also land here, so a failed save
                        // reports an error even though the server call itself succeeded.
                        e.printStackTrace();
                        if (callback != null)
                            callback.onReqestError();
                    }
                }
            }).start();
        } else {
            // When offline, the no-internet message is shown only if there is a context to show it
            // with; there is no callback.
            if (context != null)
                Utils.showNoInternetMessage(context);
        }
    }

    /**
     * Same flow and thread rules as verifyUser, with nothing stored locally: the id and regid are
     * posted and the wrapped reply goes to onReqestComplete on the worker thread.
     */
    public void deleteUser(final String user_id, final String regid) {
        if (Utils.isOnline(context)) {
            new Thread(new Runnable() {

                public void run() {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("id", user_id));
                    nameValuePairs.add(new BasicNameValuePair("regid", regid));
                    HttpRequest httpRequest = new HttpRequest();
                    try {
                        String response = httpRequest.postData("https://api.example/delete_profile.php", nameValuePairs);
                        AppLog.Log(TAG, "deleteAccount", "Response: " + response);
                        if (context != null && response != null) {
                            AHttpResponse httpResponse = new AHttpResponse(response, true);
                            if (callback != null)
                                callback.onReqestComplete(httpResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.onReqestError();
                    }
                }

            }).start();
        } else {

            if (context != null)
                Utils.showNoInternetMessage(context);
        }
    }

    /**
     * Posts the changed profile fields, saves the returned detail, and starts a profile image
     * download when no copy exists locally. The listener is then notified through mHandler, that
     * is, on the thread that constructed this object.
     */
    public void editProfile(final String id, final String name, final String status, final String image, final String code, final String mobile, final String userCode) {
        if (Utils.isOnline(context))
            new Thread(new Runnable() {

                @Override
                public void run() {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("id", id));
                    // Only id is always sent. Each other field is added only when non-null, so
                    // callers pass null for fields they are not changing.
                    if (name != null)
                        nameValuePairs.add(new BasicNameValuePair("name", name));
                    if (status != null)
                        nameValuePairs.add(new BasicNameValuePair("status", status));
                    if (image != null)
                        nameValuePairs.add(new BasicNameValuePair("image", image));
                    if (code != null)
                        nameValuePairs.add(new BasicNameValuePair("code", code));
                    if (mobile != null)
                        nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                    try {
                        HttpRequest httpRequest = new HttpRequest();
                        String response = httpRequest.postData("https://api.example/edit_profile.php", nameValuePairs);
                        // Any exception in the steps below, from the post through saving and
                        // starting the download, skips the rest and reaches the error callback.
                        final AHttpResponse httpResponse = new AHttpResponse(response, true);
                        final UserDetail userDetail = httpResponse.editProfile();
                        AppLog.Log(TAG, "editProfile", "Image Name :: " + userDetail.getImage());

                        // userCode is never posted. It is set on the returned detail so the saved
                        // copy carries it.
                        userDetail.setCode(userCode);
                        MyPreference preference = new MyPreference(context);
                        preference.saveDetail(userDetail);

                        //Downloading the images
                        String folderPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_profiles" + File.separator + Utils.getImageName(userDetail.getImage());
                        AppLog.Log(TAG, "editProfile", folderPath);
                        // The download runs only when no file exists at the path built from
                        // Utils.getImageName. fetchImages receives the base URL, the image name
                        // and the user id, and uses the id to find and delete an older picture
                        // first.
                        if (!new File(folderPath).exists()) {
                            AppLog.Log(TAG, "editProfile", "girdi mi!!!");
                            new fetchImages(context).execute("https://api.example/circle.php?imagesrc=", userDetail.getImage(), String.valueOf(userDetail.getUserId()));
                        }

                        // Posting through mHandler moves delivery off this worker thread and onto
                        // the constructing thread's Looper.
                        if (context != null && callback != null)
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onReqestComplete(httpResponse);
                                }
                            });

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (context != null && callback != null)
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onReqestError();
                                }
                            });
                    }

                }
            }).start();
        else
            Utils.showNoInternetMessage(context);
    }


    /**
     * Sends one chat message to the personal or the group endpoint. The reply goes to
     * onReqestComplete on the worker thread, and failures are only printed, so no error callback
     * ever fires. temp_msg_id is posted so the reply can be matched back to the pending local
     * message.
     */
    public void sendMessage(final String id, final String friend_id, final String message,
                            final String type, final boolean isGroupMessage, final int temp_msg_id) {
        AppLog.Log(TAG, "sendMessage", "id :: " + id + " friend_id ::" + friend_id + " temp_msg_id :: " + temp_msg_id + " message :: " + message + " type :" + type + "isGroupMessage :" + isGroupMessage);

        if (Utils.isOnline(context)) {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("id", id));
                    nameValuePairs.add(new BasicNameValuePair("friend_id", friend_id));
                    nameValuePairs.add(new BasicNameValuePair("message", message));
                    nameValuePairs.add(new BasicNameValuePair("type", type));
                    nameValuePairs.add(new BasicNameValuePair("temp_msg_id", String.valueOf(temp_msg_id)));
                    try {
                        HttpRequest httpRequest = new HttpRequest();
                        String response;
                        // isGroupMessage selects the endpoint; the field list is identical for
                        // both.
                        if (!isGroupMessage) {
                            response = httpRequest.postData("https://api.example/message.php", nameValuePairs);
                            AppLog.Log(TAG, "sendMessage", "Personal Message Sent");
                        } else {
                            response = httpRequest.postData("https://api.example/message_group.php", nameValuePairs);
                            AppLog.Log(TAG, "sendMessage", "Group Message Sent");
                        }

                        final AHttpResponse httpResponse = new AHttpResponse(response, true);
                        // getSendMessage is called on the reply before the callback; its return
                        // value is not kept here.
                        httpResponse.getSendMessage();

                        if (context != null && callback != null)
                            callback.onReqestComplete(httpResponse);


                    } catch (Exception e) {
                        // Without an error callback, a failed send leaves the caller waiting, and
                        // any retry has to come from elsewhere.
                        e.printStackTrace();
                    }


                }
            }).start();
        } else {
            Utils.showNoInternetMessage(context);
        }
    }

    /**
     * Marks a message with delivery_type "1". When offline it returns silently, with no message
     * and no callback. Success is delivered on the worker thread, and errors are only printed.
     */
    public void sendMessageRead(final int message_id) {
        if (Utils.isOnline(context)) {
            new Thread(new Runnable() {

                public void run() {

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("message_id", "" + message_id));
                    nameValuePairs.add(new BasicNameValuePair("delivery_type", "1"));

                    HttpRequest httpRequest = new HttpRequest();
                    try {
                        String response = httpRequest.postData("https://api.example/message_delivery.php", nameValuePairs);
                        final AHttpResponse httpResponse = new AHttpResponse(response, true);

                        AppLog.Log(TAG, "sendMessageRead", response);
                        if (context != null && callback != null)
                            callback.onReqestComplete(httpResponse);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Posts a writing notice for a user/friend pair. It follows the same silent-offline and
     * worker-thread callback rules as sendMessageRead.
     */
    public void sendWriting(final int user_id, final int friend_id) {
        if (Utils.isOnline(context)) {
            new Thread(new Runnable() {

                public void run() {

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("id", "" + user_id));
                    nameValuePairs.add(new BasicNameValuePair("friend_id", "" + friend_id));

                    HttpRequest httpRequest = new HttpRequest();
                    try {
                        String response = httpRequest.postData("https://api.example/message_writing.php", nameValuePairs);

                        final AHttpResponse httpResponse = new AHttpResponse(response, true);

                        AppLog.Log(TAG, "sendWriting", "************************ SEND writing...." + response);
                        if (context != null && callback != null)
                            callback.onReqestComplete(httpResponse);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Unlike most methods, the connectivity check runs inside the worker thread. When offline it
     * only logs, so the caller gets no message and no callback.
     */
    public void getLastSeen(final String id) {
        new Thread(new Runnable() {

            public void run() {

                if (!Utils.isOnline(context)) {
                    AppLog.Log(TAG, "getLastSeen", "No Internet Connection");
                    return;
                }

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", id));
                try {
                    HttpRequest httpRequest = new HttpRequest();
                    String response = httpRequest.postData("https://api.example/last_seen_get.php", nameValuePairs);

                    final AHttpResponse httpResponse = new AHttpResponse(response, true);

                    AppLog.Log(TAG, "getLastSeen", response);
                    if (context != null && callback != null)
                        callback.onReqestComplete(httpResponse);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Posts groupId as "id" and userId under "membe_ids", with no connectivity check. Listeners
     * must accept a null argument: a null reply or an exception calls onReqestComplete(null)
     * directly on the worker thread, while a real reply goes through mHandler.
     */
    public void removeAndExitGroup(final String userId, final String groupId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", groupId));
                nameValuePairs.add(new BasicNameValuePair("membe_ids", userId));
                try {
                    final String respone = httpRequest.postData("https://api.example/join_unjoin_group_2.php", nameValuePairs);
                    if (respone != null) {
                        final AHttpResponse httpResponse = new AHttpResponse(respone, true);
                        AppLog.Log(TAG, "getLastSeen", respone);

                        // The callback null check runs inside the posted runnable, at delivery
                        // time.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onReqestComplete(httpResponse);
                            }
                        });

                    } else if (callback != null)
                        callback.onReqestComplete(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception path reports completion with null rather than calling
                    // onReqestError.
                    if (callback != null)
                        callback.onReqestComplete(null);
                }
            }
        }).start();
    }

    /**
     * Fire-and-forget update of a last-seen status, with no connectivity check and no callback.
     * The reply is only logged, and failures are only printed.
     */
    public void setLastSeen(final String id, final String userStatus, final String adminId) {
        new Thread(new Runnable() {

            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("status", userStatus));
                nameValuePairs.add(new BasicNameValuePair("user_id", adminId));

                try {
                    String response = httpRequest.postData("https://api.example/last_seen_set.php", nameValuePairs);
                    AppLog.Log(TAG, "setLastSeen", "*************** Last Seen Set to " + userStatus + " >>>>>>>>>>>>>>>>>>>< response" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fire-and-forget toggle; the reply is discarded and errors are only printed.
     */
    public void setLastSeenOnOff(final String id, final String userStatus) {
        new Thread(new Runnable() {

            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("status", userStatus));

                try {
                    httpRequest.postData("https://api.example/setlastseenonoff.php", nameValuePairs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same fire-and-forget shape as setLastSeenOnOff, aimed at the visibility endpoint.
     */
    public void setOnlineStatusOnOff(final String id, final String userStatus) {
        new Thread(new Runnable() {

            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("status", userStatus));

                try {
                    httpRequest.postData("https://api.example/setvisible.php", nameValuePairs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Downloads the user's group list and writes each group into Realm on a worker thread. There
     * is no callback, so other code has to read Realm to see the result.
     */
    public void updateAllGroupsDetail(final String userId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Realm instances are confined to the thread that opened them, so this one is
                // opened and closed inside the worker.
                Realm realm = Realm.getDefaultInstance();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", userId));
                HttpRequest httpRequest = new HttpRequest();
                try {
                    String response = httpRequest.postData("https://api.example/grouplist.php", nameValuePairs);
                    final AHttpResponse httpResponse = new AHttpResponse(response, true);

                    // Groups are written only for a successful reply, one insertOrUpdateGroup per
                    // entry; an empty list writes nothing.
                    if (httpResponse.isSuccess) {
                        List<UserDetail> userDetails = httpResponse.getGroupsDetail();
                        for (int i = 0; i < userDetails.size(); i++)
                            RealmAdapter.insertOrUpdateGroup(userDetails.get(i), realm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This close sits after the try/catch, so it runs after both success and a caught
                // exception.
                if (realm != null && !realm.isClosed())
                    realm.close();
            }
        }).start();
    }

    /**
     * Fire-and-forget block or unblock. status is passed through as given, the reply is only
     * logged, and there is no callback.
     */
    public void blockUser(final String id, final String blockUserID, final String status) {
        new Thread(new Runnable() {

            public void run() {
                HttpRequest httpRequest = new HttpRequest();

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", id));//your id
                nameValuePairs.add(new BasicNameValuePair("block_user_id", blockUserID));//blocking user id
                nameValuePairs.add(new BasicNameValuePair("status", status));
                try {
                    String response = httpRequest.postData("https://api.example/block_user.php", nameValuePairs);
                    AppLog.Log(TAG, "blockUser", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Queries block state for a pair of ids. The reply goes to onReqestComplete on the worker
     * thread, and errors are only logged, with no error callback.
     */
    public void blocked_control_user(final String id, final String blockUserID) {
        new Thread(new Runnable() {

            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("block_user_id", blockUserID));

                try {
                    HttpRequest httpRequest = new HttpRequest();
                    String response = httpRequest.postData("https://api.example/block_control_user.php", nameValuePairs);

                    final AHttpResponse httpResponse = new AHttpResponse(response, true);

                    AppLog.Log(TAG, "blocked_control_user", response);
                    if (context != null && callback != null)
                        callback.onReqestComplete(httpResponse);


                } catch (Exception e) {
                    AppLog.Log(TAG, "blocked_control_user", e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Background profile picture downloader. vals[0] is the base URL, vals[1] the image name
     * appended to it, and vals[2] the user id used to find an older file to remove. The task
     * result is always null; completion is announced by a local "message_update" broadcast.
     */
    public static class fetchImages extends AsyncTask<String, Void, String> {

        private Context mContext;

        /**
         * mContext is used only to obtain the LocalBroadcastManager at the end of doInBackground.
         */
        fetchImages(Context con) {
            mContext = con;
        }

        @Override
        protected String doInBackground(String... vals) {

            // First pass: remove an older picture for the same user from the profile image folder.
            // A missing folder makes listFiles return null, which skips the pass.
            String folder = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_profiles";
            File directory = new File(folder);
            File[] files = directory.listFiles();
            if (files != null) {
                for (File ticker : files) {
                    try {
                        // The split can throw for names without an underscore. The empty catch
                        // below swallows that for this file only, and the loop moves on to the
                        // next one.
                        AppLog.Log(TAG, "fetchImages -> doInBackground", ticker.getName().split("_")[1]);
                        // Matches on the second underscore-separated part of the name. For
                        // example, "p_42.png" with vals[2] "42" gives split("_")[1] "42.png",
                        // which equals "42" + ".png".
                        if (ticker.getName().split("_")[1].equals(vals[2] + ".png")) {
                            // Only a non-empty match is deleted, and the loop stops after the
                            // first deletion, so at most one file is removed per run.
                            if (ticker.length() > 0) {
                                AppLog.Log(TAG, "fetchImages -> doInBackground", "file deleted");
                                ticker.delete();
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }

                }
            }

            // Plain concatenation: a base ending in "imagesrc=" plus "a.png" gives
            // "...imagesrc=a.png". The name is not URL-encoded here.
            String url = vals[0] + vals[1];
            AppLog.Log(TAG, "fetchImages -> doInBackground", ":::::::::::::::::::::::::::DOWNLOADING IMAGE:::::::::::::::::::::::::::");
            AppLog.Log(TAG, "fetchImages -> doInBackground", url);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(url);


            Bitmap inputStreams = null;
            try {
                HttpResponse response = httpClient.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 status returns right away, before the save step and its finally block,
                // so in this case no "message_update" broadcast is sent.
                if (statusCode != HttpStatus.SC_OK) {
                    Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
                    return null;
                }

                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = entity.getContent();
                        // decodeStream returns null for data it cannot decode, which later skips
                        // the save.
                        inputStreams = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // Releases the entity after the stream is closed, on both the success and
                        // the failure path.
                        entity.consumeContent();
                    }
                }
            } catch (Exception e) {
                // Could provide a more explicit error message for IOException or IllegalStateException
                getRequest.abort();
                // After an exception the bitmap stays null, but execution continues, so the
                // broadcast below is still sent.
                Log.e("ImageDownloader", "Something went wrong while" + " retrieving bitmap from " + url + e.toString());
            }

            try {
                AppLog.Log(TAG, "fetchImages -> doInBackground", Environment.getExternalStorageDirectory() + File.separator + "BowerChat" + File.separator + "bower_images_profiles" + File.separator + Utils.getImageName(vals[1]));
                // Nothing to save when the download failed
                if (inputStreams != null) {
                    // Writes to the same name that Utils.getImageName produces in editProfile's
                    // existence check, so a later edit sees the file and skips the download.
                    FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + File.separator + "BowerChat" + File.separator + "bower_images_profiles" + File.separator + Utils.getImageName(vals[1]));
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The bitmap is re-encoded as PNG before writing. PNG is lossless, so the
                        // quality value of 100 is ignored.
                        inputStreams.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        fos.write(byteArray);
                    } finally {
                        fos.close();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The broadcast fires whether the save succeeded, was skipped or threw, so
                // receivers must not assume a new image exists.
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
                Intent intent = new Intent("message_update");
                lbm.sendBroadcast(intent);
            }
            return null;
        }
    }

    /**
     * Sends an SMS text to a list of numbers for a user. It follows the same offline message and
     * UI-thread success and error delivery as userRegister, but uses OkHttp instead of
     * HttpRequest.
     */
    public void sendSmsToFriends(String user_id, String numbers, String smsString) {
        if (!Utils.isOnline(context)) {
            Utils.showNoInternetMessage(context);
            return;
        } else {

            FormEncodingBuilder formBody = new FormEncodingBuilder()
                    .add("num", numbers)
                    .add("sms", smsString)
                    .add("id", user_id);

            formBody.build();

            // The request is built on the calling thread. Its values travel in the query string,
            // each escaped with Uri.encode, so "hi there" becomes "hi%20there" and "+" becomes
            // "%2B"; the builder sets no method, so it is a GET.
            Request request = new Request.Builder()
                    .url("https://api.example/send_all_friend.php" + "?id=" + Uri.encode(user_id) + "&sms=" + Uri.encode(smsString) + "&num=" + Uri.encode(numbers))
                    .build();

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // A new client per call with a 60 s connect timeout, 300 s write timeout and
                    // 60 s read timeout.
                    OkHttpClient client = new OkHttpClient();
                    client.setConnectTimeout(60, TimeUnit.SECONDS);
                    client.setWriteTimeout(300, TimeUnit.SECONDS);
                    client.setReadTimeout(60, TimeUnit.SECONDS);
                    try {

                        Response resp = client.newCall(request).execute();
                        // isSuccessful covers 2xx codes; any other status is reported as an error.
                        if (resp.isSuccessful()) {
                            // The body text is read and wrapped into the shared response field,
                            // which the UI runnable then reads.
                            response = new AHttpResponse(resp.body().string(), true);

                            if (callback != null && context != null)
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        callback.onReqestComplete(response);
                                    }
                                });

                        } else {
                            // The unread body is closed before reporting, releasing the
                            // connection.
                            resp.body().close();
                            if (callback != null && context != null)
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        callback.onReqestError();
                                    }
                                });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null && context != null)
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onReqestError();
                                }
                            });
                    }
                }
            }).start();
        }
    }

    /**
     * Requests a code for a user and regid. It follows the same offline, store-then-post-to-UI and
     * UI-thread error pattern as userRegister and checkVersion.
     */
    public void getRegCode(final String user_id, final String reg_id) {
        if (!Utils.isOnline(context)) {
            Utils.showNoInternetMessage(context);
            return;
        } else {

            new Thread(new Runnable() {

                @Override
                public void run() {

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("id", user_id));
                    nameValuePairs.add(new BasicNameValuePair("regid", reg_id));

                    HttpRequest httpRequest = new HttpRequest();
                    try {
                        String response = httpRequest.postData("https://api.example/get_code.php", nameValuePairs);
                        AHttpRequest.this.response = new AHttpResponse(response, true);

                        if (callback != null && context != null)
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onReqestComplete(AHttpRequest.this.response);
                                }
                            });
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (callback != null && context != null)
                            context.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onReqestError();
                                }
                            });
                    }
                }
            }).start();

        }
    }
}
