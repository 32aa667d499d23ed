/*
 * Receives push messages delivered through a wakeful broadcast, parses the JSON payload's
 * "details" object and dispatches on its integer "who" field to handle one-to-one messages, group
 * messages, delivery receipts, group creation and typing indicators. For chat messages it stores
 * the sender and the message in Realm, may post a system notification, reports delivery to the
 * backend on a background thread, and tells open screens through local broadcasts which message
 * arrived or changed. Parsing and storage run two seconds later on a Handler, which opens its own
 * Realm and releases the wake lock when it finishes. After every push the service also checks the
 * XMPP connection and rebuilds the manager on a new thread when the connection is down.
 */
package com.zaltalix.bowerchat.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.zaltalix.bowerchat.ChatlistActivity;
import com.zaltalix.bowerchat.GcmBroadcastReceiver;
import com.zaltalix.bowerchat.MyApplication;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyMediaScannerConnectionClient;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.HttpRequest;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.xmpp.XmppManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    /**
     * One id shared by both notification builders, so each new notification replaces the one
     * already shown instead of stacking beside it.
     */
    public static final int NOTIFICATION_ID = 101;
    private static final String TAG = GcmIntentService.class.getSimpleName();
    /**
     * These four incoming-media folders sit under external storage; when a message is retracted,
     * its attachment is looked for in the image, sound, video and file folders, in that order, and
     * only the first match is deleted.
     */
    private static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_video_in" + File.separator;
    private static final String FILE_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator;
    private static final String IMAGE_PATH_IN = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_in" + File.separator;
    private static final String SOUND_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound" + File.separator;
    /**
     * connection, myApp and xmppManager are filled lazily by xmppConnection and kept on this
     * service instance between intents.
     */
    XMPPConnection connection;
    MyApplication myApp;
    XmppManager xmppManager;
    MediaPlayer mp;
    private NotificationManager mNotificationManager;
    /**
     * When true, both notification builders use the system default sound in place of the resolved
     * ringtone; nothing shown in this class sets it to true.
     */
    private boolean defaultRingTone = false;
    /**
     * Created together with the service object, so it is bound to the Looper of the thread that
     * constructed the service; onHandleIntent posts the delayed message handling to it.
     */
    Handler h = new Handler();

    /**
     * TAG is passed on as the name of the IntentService worker thread.
     */
    public GcmIntentService() {
        super(TAG);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. Every branch must end with
     * completeWakefulIntent to release the wake lock that the receiver took; in the message branch
     * that call is moved into the delayed runnable's finally block, so the lock is held until the
     * handling has run.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // The "unread_message" broadcast goes out before the extras are checked, so listeners are
        // notified of every push, including send errors, deletions and empty ones.
        Intent mIntent = new Intent("unread_message");
        final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
        broadcaster.sendBroadcast(mIntent);
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        Log.e(TAG, "push received");

        // An empty bundle only releases the wake lock and then falls through to the XMPP check.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; message types that
             * aren't handled are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send-error and deleted-messages notices carry no chat payload, so the wake lock
                // is simply released.
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            } // Post notification of received message.
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                AppLog.Log(TAG, "onHandleIntent", "newMessage: " + intent);
                // The "message" extra carries the whole JSON text; if it is absent, handleMessage
                // receives null and does nothing.
                final String newMessage = intent.getExtras().getString("message");
                AppLog.Log(TAG, "onHandleIntent", "newMessage: " + newMessage);
                // The work is posted 2000 ms later to Handler h rather than done here; the intent
                // is captured so the runnable can release the wake lock once handling is over.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Realm instances are tied to the thread that opens them, so the runnable
                        // opens its own default instance on the Handler's thread and passes it
                        // through every call in handleMessage.
                        Realm realm = Realm.getDefaultInstance();
                        try {
                            handleMessage(newMessage, realm);
                        } catch (JSONException e) {
                            // Only JSON errors are caught; any other exception thrown by
                            // handleMessage propagates out of run, but the finally block still
                            // releases the wake lock and closes Realm first.
                            Log.e(TAG, e.getMessage());
                            e.printStackTrace();
                        } finally {
                            GcmBroadcastReceiver.completeWakefulIntent(intent);
                            if (realm != null && !realm.isClosed()) {
                                realm.close();
                            }
                        }
                    }
                }, 2000);
            } else {
                // Any message type not recognised above is ignored apart from releasing the wake
                // lock.
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            }
        } else {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
        // This runs on every push, including empty and error ones, and before the delayed message
        // handling has had a chance to run.
        xmppConnection();
    }

    /**
     * Fills the cached fields in order: application first, then manager, then connection, because
     * each one is obtained from the one before it. On the first call the application and manager
     * are set in the first block, the second block is skipped because the manager is now non-null,
     * and the connection is fetched by the third. A connection that is down or not authenticated
     * causes a new thread to discard and recreate the manager; the caller does not wait for that
     * thread to finish.
     */
    private void xmppConnection() {
        if (myApp == null) {
            myApp = (MyApplication) getApplication();
            xmppManager = myApp.getXmppManager();
        }

        // Covers the case where the application handed back a null manager on an earlier call.
        if (xmppManager == null) {
            xmppManager = myApp.getXmppManager();
            connection = xmppManager.returnConnection();
        }

        if (connection == null) {
            connection = xmppManager.returnConnection();
        }

        // Both states count as failure: a socket that is connected but not yet logged in also
        // triggers the rebuild.
        if (!connection.isConnected() || !connection.isAuthenticated()) {
            Thread performLogin = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Done on a new thread so that whatever setup getXmppManager performs does not
                    // block the worker thread or the delayed Handler.
                    myApp.setXmppManagerNull();
                    xmppManager = myApp.getXmppManager();
                }
            });
            performLogin.start();
        }
    }

    /**
     * Expects JSON of the form {"details": {...}} with an integer "who": 1 is a one-to-one
     * message, 2 a group message, 3 a delivery receipt, 4 a group join and 99 a typing signal. Any
     * other value matches no case but still reaches the broadcast block after the switch, where it
     * produces a "message_update". A missing "details" or "who" throws a JSONException, which the
     * caller logs. A null newMessage does nothing at all.
     */
    private void handleMessage(String newMessage, Realm realm) throws JSONException {
        if (newMessage != null) {
            Log.e(TAG, newMessage);
            // Set only in cases 1 and 2; the "message_insert" broadcast reads it to decide whether
            // the open screen should play a sound. In every other case it stays false.
            boolean isMessageInsertedBefore = false;
            // The signed-in user from preferences; case 1 uses it to work out which of the two ids
            // belongs to the chat partner.
            UserDetail detail = new MyPreference(getApplicationContext()).getDetail();
            JSONObject jObject = new JSONObject(newMessage);
            // From here on jObject is the inner "details" object, and its "type" field is what the
            // later steps compare with -99.
            jObject = jObject.getJSONObject("details");
            int who = jObject.getInt("who");
            AppLog.Log(TAG, "handleMessage", "newMessage :: " + who);
            switch (who) {
                case 1: {
                    // AHttpResponse parses the full JSON text, not just the details object. If the
                    // user id is 0, or if the check throws (for instance because message is null),
                    // the method returns before any storage or broadcast takes place.
                    MessageModel message = new AHttpResponse(newMessage, true).getSendMessage();
                    try {
                        if (message.getUserID() == 0) {
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                    // The sender is stored or refreshed before the message, so the notification
                    // and the chat list can look up their name and image.
                    insertIfUSerNotExits(message, newMessage, realm);
                    // Both the one-to-one and group paths store received messages with status 3.
                    message.setMessageStatus(3);
                    String tempMessage = null;
                    AppLog.Log(TAG, "handleMessage", "MESSAGE ::" + message);
                    // Builds the notification text: the sender name followed by the message text
                    // for types -1 and 1, or a localised label for media types. For a contact
                    // (type 6), "Ann,+15550100" produces the label followed by "Ann". Types not
                    // listed leave tempMessage null.
                    switch (message.getMessageType()) {
                        // A retraction: the message text carries the id of the earlier message,
                        // which is parsed into messageId. Text that is not numeric leaves the
                        // current id in place.
                        case -99://Reverse message from user
                            AppLog.Log(TAG, "handleMessage", "******************Reverse Message Received*********************");
                            tempMessage = message.getDisplayName() + " " + getResources().getString(R.string.user_reversed_message2);
                            try {
                                message.setMessageId(Integer.valueOf(message.getMessage()));
                            } catch (NumberFormatException e) {
                            }
                            // The text is replaced only after the id has been parsed from it,
                            // because the parse reads getMessage.
                            message.setMessage(" " + getResources().getString(R.string.user_reversed_message3));
                            message.setMessageType(-99);
                            message.setTempMsgID(message.getTempMsgID());

                            // Looks up the stored message with that id and temp id to get the
                            // attachment name that is probed in the folders below.
                            String str = RealmAdapter.getMessage(message.getMessageId(), message.getTempMsgID(), realm);
                            // The isInFolder check keeps the delete inside the folder: a stored
                            // name such as "../other/x" resolves outside bower_images_in, so it is
                            // not deleted here and goes on to the next folder.
                            File file = new File(IMAGE_PATH_IN + str);
                            if (file.exists() && isInFolder(file, IMAGE_PATH_IN)) {
                                file.delete();
                                scanGallery(file, getApplicationContext());
                            } else {
                                file = new File(SOUND_PATH + str);
                                if (file.exists() && isInFolder(file, SOUND_PATH)) {
                                    file.delete();
                                    scanGallery(file, getApplicationContext());
                                } else {
                                    file = new File(VIDEO_PATH + str);
                                    if (file.exists() && isInFolder(file, VIDEO_PATH)) {
                                        file.delete();
                                        scanGallery(file, getApplicationContext());
                                    } else {
                                        file = new File(FILE_PATH + str);
                                        if (file.exists() && isInFolder(file, FILE_PATH)) {
                                            file.delete();
                                            scanGallery(file, getApplicationContext());
                                        }
                                    }
                                }
                            }
                            // Stores the retraction notice with its replacement text before the
                            // common steps below.
                            RealmAdapter.insertMessage(message, realm);
                            break;
                        case -1:
                            tempMessage = message.getDisplayName() + ":" + message.getMessage();
                            break;

                        case 1:
                            tempMessage = message.getDisplayName() + ":" + message.getMessage();
                            break;
                        case 2:
                            tempMessage = message.getDisplayName() + ": " + getResources().getString(R.string.last_message_image);
                            break;
                        case 3:
                            tempMessage = message.getDisplayName() + ": " + getResources().getString(R.string.last_message_video);
                            break;
                        case 4:
                            tempMessage = message.getDisplayName() + ": " + getResources().getString(R.string.last_message_location);
                            break;
                        case 6:
                            tempMessage = message.getDisplayName() + ": " + getResources().getString(R.string.last_message_contact) + " : " + message.getMessage().split(",")[0];
                            break;
                        case 7:
                            tempMessage = message.getDisplayName() + ": " + getResources().getString(R.string.last_message_sound);
                            break;
                        case 8:
                            tempMessage = message.getDisplayName() + ": " + getResources().getString(R.string.text_file);
                            break;
                    }
                    // A retraction ("type" -99 in details) never raises a notification. Otherwise
                    // a notification appears only if the message was not stored before, the chat
                    // is not muted, and the user is not already viewing this chat.
                    if (newMessage != null && jObject.getInt("type") != -99) {
                        AppLog.LogE(TAG, "handleMessage", "getTempMsgID = " + message.getTempMsgID());
                        // The duplicate check uses a short-lived Realm of its own, opened and
                        // closed around that single call.
                        Realm newrealm = Realm.getDefaultInstance();
                        isMessageInsertedBefore = RealmAdapter.isMessageInsertedBefore(message, newrealm);
                        if (newrealm != null && !newrealm.isClosed()) {
                            newrealm.close();
                        }
                        Log.e(TAG, "isMessageInsertedBefore = " + isMessageInsertedBefore);
                        if (!isMessageInsertedBefore && !RealmAdapter.isChatMuted(who, message.getUserID(),realm)) {
                            Log.e(TAG, "isChatMuted = isChatMuted inner");
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            // Reads from the default shared preferences and defaults to 0 when the
                            // key is absent; 0 never equals the sender here because a user id of 0
                            // has already returned.
                            int user_id = prefs.getInt("current_chat_user_id", 0);
                            Log.e(TAG, String.valueOf(user_id) + "  ----   " + message.getUserID());
                            if (user_id != message.getUserID()) {
                                generateNotification(tempMessage, message.getUserID(), 0,realm);
                            }
                        }
                    }
                    // A result greater than 0 means the insert succeeded. The chat's last message
                    // then points to it. The chat partner is friendId when this account sent the
                    // message and userID otherwise: with our id 5, userID 5 and friendId 9 the
                    // partner is 9, and with userID 9 it is also 9.
                    int receiveMessageID = RealmAdapter.insertMessage(message, realm);
                    Log.e(TAG, "receiveMessageID = " + receiveMessageID);
                    if (receiveMessageID > 0) {
                        AppLog.Log(TAG, "handleMessage", " who:: 1 " + (detail.getUserId() == message.getUserID() ? message.getFriendId() : message.getUserID()));
                        int userUpateId = RealmAdapter.updateLastMessageId(receiveMessageID, (detail.getUserId() == message.getUserID() ? message.getFriendId() : message.getUserID()), false,realm);
                        if (userUpateId > 0) {
                            AppLog.Log(TAG, "handleMessage", "User Update Success");
                        } else {
                            AppLog.Log(TAG, "handleMessage", "User Update UnSucess");
                        }
                    }
                    // The details are parsed again only to read the server "id" as a string. A
                    // missing id is logged and does not stop the broadcasts below. The delivery
                    // report runs on its own thread.
                    try {
                        JSONObject jObjectj = new JSONObject(newMessage);
                        jObjectj = jObjectj.getJSONObject("details");
                        String message_id = jObjectj.getString("id");
                        updateMessageStateDelivered(message_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2: {
                    AppLog.Log(TAG, "handleMessage", "******************Group Message Received*********************");
                    // The same guard as in case 1: a user id of 0, or an exception during the
                    // check, ends handling with no broadcast.
                    MessageModel message2 = new AHttpResponse(newMessage, true).getSendMessage();
                    try {
                        if (message2.getUserID() == 0) {
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                    message2.setMessageStatus(3);
                    AppLog.Log(TAG, "handleMessage", "MESSAGE ::" + message2);
                    // The retraction text is replaced, while the type stays -99.
                    if (message2.getMessageType() == -99) {
                        message2.setMessage(getResources().getString(R.string.user_reversed_message));
                        message2.setMessageType(-99);
                    }
                    // For group messages friendId carries the group id, which is used below for
                    // the mute check, the notification and storage.
                    int groupID = message2.getFriendId();
                    try {
                        // The time is read as epoch milliseconds in a string and is only logged; a
                        // non-numeric time is caught and changes nothing else.
                        String date = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date(Long.parseLong(message2.getTime()))).toString();
                        AppLog.Log(TAG, "handleMessage", "************ Group message :" + groupID + ";message time:" + date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String tempMessage = null;
                    AppLog.Log(TAG, "handleMessage", "MESSAGE ::" + message2);
                    // The same text rules as in the one-to-one case, except that the contact label
                    // follows the name after a space rather than a colon.
                    switch (message2.getMessageType()) {
                        case -1:
                            tempMessage = message2.getDisplayName() + ":" + message2.getMessage();
                            break;

                        case 1:
                            tempMessage = message2.getDisplayName() + ":" + message2.getMessage();
                            break;
                        case 2:
                            tempMessage = message2.getDisplayName() + ": " + getResources().getString(R.string.last_message_image);
                            break;
                        case 3:
                            tempMessage = message2.getDisplayName() + ": " + getResources().getString(R.string.last_message_video);
                            break;
                        case 4:
                            tempMessage = message2.getDisplayName() + ": " + getResources().getString(R.string.last_message_location);
                            break;
                        case 6:
                            tempMessage = message2.getDisplayName() + " " + getResources().getString(R.string.last_message_contact) + " : " + message2.getMessage().split(",")[0];
                            break;
                        case 7:
                            tempMessage = message2.getDisplayName() + ": " + getResources().getString(R.string.last_message_sound);
                            break;
                        case 8:
                            tempMessage = message2.getDisplayName() + ": " + getResources().getString(R.string.text_file);
                            break;
                    }
                    // The same notification rule as one-to-one, but the mute check, the open-chat
                    // check and the notification target all use the group id instead of the
                    // sender.
                    if (message2.getMessage() != null && jObject.getInt("type") != -99) {
                        Realm newrealm = Realm.getDefaultInstance();
                        isMessageInsertedBefore = RealmAdapter.isMessageInsertedBefore(message2, realm);
                        if (newrealm != null && !newrealm.isClosed()) {
                            newrealm.close();
                        }
                        if (!isMessageInsertedBefore && !RealmAdapter.isChatMuted(who, message2.getFriendId(),realm)) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            int user_id = prefs.getInt("current_chat_user_id", 0);
                            if (user_id != message2.getFriendId()) {
                                generateNotification(tempMessage, 0, message2.getFriendId(),realm);
                            }
                        }
                    }


                    // Keeps the part before the first "@": "ann@host" becomes "ann", and a name
                    // without "@" stays whole. The bare name "@" splits into an empty array, which
                    // the length check leaves unchanged.
                    String[] displayNames = message2.getDisplayName().split("@");
                    if (displayNames.length > 0) {
                        message2.setDisplayNane(displayNames[0]);
                    }
                    int receiveMessageID = 0;
                    try {
                        // The group id and sender are set before the insert. If the insert throws,
                        // the error is logged and receiveMessageID stays 0, which skips the
                        // last-message update and the delivery report.
                        message2.setGroup_id(message2.getFriendId());
                        message2.setSenderUserId(String.valueOf(message2.getUserID()));
                        receiveMessageID = RealmAdapter.insertMessage(message2,realm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (receiveMessageID > 0) {
                        try {
                            AppLog.Log(TAG, "handleMessage", " && who:: 2 " + (detail.getUserId() == message2.getUserID() ? message2.getUserID() : message2.getFriendId()));
                            // The true flag marks a group chat. Unlike case 1, success here means
                            // exactly 1 and not any positive value.
                            int userUpateId = RealmAdapter.updateLastMessageId(receiveMessageID, message2.getFriendId(), true, realm);
                            if (userUpateId == 1) {
                                AppLog.Log(TAG, "handleMessage", "User Update Success");
                            } else {
                                AppLog.Log(TAG, "handleMessage", "User Update UnSucess");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jObjectj = new JSONObject(newMessage);
                            jObjectj = jObjectj.getJSONObject("details");
                            String message_id = jObjectj.getString("id");
                            // The group delivery report also sends the temp id and the current
                            // user's id, read fresh from preferences.
                            updateGroupMessageStateDelivered(message_id, message2.getTempMsgID(), new MyPreference(getApplicationContext()).getDetail().getUserId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // A delivery receipt: updates the status of the stored message that matches the
                // parsed model. A positive result means a row was updated.
                case 3:
                    AppLog.Log(TAG, "handleMessage", "******************Delivery Message Received*********************");
                    MessageModel messageD = new AHttpResponse(newMessage, true).getSendMessage();
                    int messageStatus = RealmAdapter.updateMessageStatus(messageD, realm);
                    if (messageStatus > 0) {
                        AppLog.Log(TAG, "handleMessage", "Message Delivery Update Success");
                    } else {
                        AppLog.Log(TAG, "handleMessage", "Message Delivery Update UnSucess");
                    }
                    break;
                // The user was added to a group: the group is stored, a notification is posted
                // through the short overload with no mute or per-chat ringtone lookup, and its
                // members are fetched in the background.
                case 4:
                    UserDetail userDetail = new AHttpResponse(newMessage, true).getJoinGroupDetail();
                    AppLog.Log(TAG, "handleMessage", "userdetail :: " + userDetail.getName());
                    RealmAdapter.insertOrUpdateGroup(userDetail, realm);
                    AppLog.Log(TAG, "handleMessage", "Group is Created ");
                    generateNotification(getResources().getString(R.string.text_group_created) + " " + userDetail.getName());
                    getGtoupDetailFromServer(userDetail);
                    break;
                // A typing signal is only relayed to open screens with the friend and user ids;
                // nothing is stored, and the block after the switch skips who 99.
                case 99:
                    AppLog.Log(TAG, "handleMessage", "******************Writing Received*********************");
                    MessageModel model_writing = new AHttpResponse(newMessage, true).getSendMessage();
                    Intent mIntent = new Intent("message_writing");
                    mIntent.putExtra("writing_friend_id", model_writing.getFriendId());
                    mIntent.putExtra("writing_user_id", model_writing.getUserID());
                    final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
                    broadcaster.sendBroadcast(mIntent);
                    break;
            }
            // Post-switch broadcasts, each of which parses newMessage again. For who 1 or 2 a
            // retraction sends "message_update" and anything else sends "message_insert". Any
            // other who except 99 (delivery receipts, group joins and unknown values) sends
            // "message_update".
            if (who != 99) {
                if (who == 1 || who == 2) {

                    if (jObject.getInt("type") == -99) {
                        Intent mIntent = new Intent("message_update");
                        // For a retraction the message text holds the target message id; a value
                        // that is not numeric keeps the parsed messageId.
                        MessageModel model = new AHttpResponse(newMessage, true).getSendMessage();
                        try {
                            model.setMessageId(Integer.valueOf(model.getMessage()));
                        } catch (NumberFormatException e) {
                        }
                        try {
                            mIntent.putExtra("temp_msg_id", model.getTempMsgID());
                            if (model.getMessageType() == -99) {
                                try {
                                    mIntent.putExtra("msg_id", Integer.valueOf(model.getMessage()));
                                } catch (NumberFormatException nfe) {
                                    mIntent.putExtra("msg_id", model.getMessageId());
                                }
                            } else {
                                mIntent.putExtra("msg_id", model.getMessageId());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        final LocalBroadcastManager broadcaster1 = LocalBroadcastManager.getInstance(getApplicationContext());
                        broadcaster1.sendBroadcast(mIntent);
                    } else {
                        Intent mIntent = new Intent("message_insert");
                        try {
                            MessageModel model = new AHttpResponse(newMessage, true).getSendMessage();
                            mIntent.putExtra("temp_msg_id", model.getTempMsgID());
                            // friend_id identifies the chat to refresh: the group id for group
                            // messages and the sender for one-to-one messages.
                            if (who == 2) {
                                mIntent.putExtra("friend_id", model.getFriendId());
                            } else {
                                mIntent.putExtra("friend_id", model.getUserID());
                            }

                            // A -99 type here still carries a numeric id in its text, and falls
                            // back to messageId when the text is not a number.
                            if (model.getMessageType() == -99) {
                                try {
                                    mIntent.putExtra("msg_id", Integer.valueOf(model.getMessage()));
                                } catch (NumberFormatException nfe) {
                                    mIntent.putExtra("msg_id", model.getMessageId());
                                }
                            } else {
                                mIntent.putExtra("msg_id", model.getMessageId());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // playRing is only added for messages not already stored, so a
                        // re-delivered push does not ring twice on the open screen.
                        if (!isMessageInsertedBefore) {
                            mIntent.putExtra("playRing", true);
                        }
                        final LocalBroadcastManager broadcaster1 = LocalBroadcastManager.getInstance(getApplicationContext());
                        broadcaster1.sendBroadcast(mIntent);
                    }
                } else {
                    // The delivery receipt and group join cases end up here, so open screens can
                    // refresh the message identified by its temp id and msg id.
                    Intent mIntent = new Intent("message_update");
                    MessageModel model1 = new AHttpResponse(newMessage, true).getSendMessage();
                    try {
                        mIntent.putExtra("temp_msg_id", model1.getTempMsgID());
                        if (model1.getMessageType() == -99) {
                            try {
                                mIntent.putExtra("msg_id", Integer.valueOf(model1.getMessage()));
                            } catch (NumberFormatException nfe) {
                                mIntent.putExtra("msg_id", model1.getMessageId());
                            }
                        } else {
                            mIntent.putExtra("msg_id", model1.getMessageId());
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    final LocalBroadcastManager broadcaster1 = LocalBroadcastManager.getInstance(getApplicationContext());
                    broadcaster1.sendBroadcast(mIntent);
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Adding the separator
     * stops a sibling folder from matching: ".../bower_images_in2/x" does not start with
     * ".../bower_images_in/". An IOException returns false, so the file is left in place.
     */
    private static boolean isInFolder(File file, String folder) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Both branches build a fresh UserDetail from the details fields and upsert it; they differ
     * only in the name. A new user takes "name" if present, or else the phone code followed by the
     * phone. A known user keeps the stored name and falls back to code plus phone only when that
     * name is null. A missing field throws a JSONException, which is logged, and the user is not
     * written.
     */
    private void insertIfUSerNotExits(final MessageModel message, String newMessage, Realm realm) {
        AppLog.Log(TAG, "insertIfUSerNotExits", "*************** insertIfUSerNotExits: userid:" + message.getUserID() + ";newMessage:" + newMessage);
        UserDetail userDetail = RealmAdapter.getUserDetail(message.getUserID(), realm);
        if (userDetail == null) {
            AppLog.Log(TAG, "insertIfUSerNotExits", "*************** insertIfUSerNotExits: user not found!!!!!!!!!!!!!!!");
            final UserDetail userDetail2 = new UserDetail();
            try {
                JSONObject jObject = new JSONObject(newMessage);
                if (jObject.has("details")) {
                    jObject = jObject.getJSONObject("details");
                    userDetail2.setUserId(jObject.getInt("user_id"));
                    userDetail2.setImage(jObject.getString("image"));
                    userDetail2.setStatus(jObject.getString("user_status"));
                    userDetail2.setPhoneNo(jObject.getString("phone"));
                    userDetail2.setPhoneCode(jObject.getString("phone_code"));
                    // For example, a phone code "+1" and phone "5550100" give "+15550100" as the
                    // fallback name.
                    String phone = jObject.getString("phone_code") + jObject.getString("phone");
                    AppLog.Log(TAG, "insertIfUSerNotExits", "*************** insertIfUSerNotExists: user not found, phone:" + phone);
                    if (jObject.has("name")) {
                        userDetail2.setName(jObject.getString("name"));
                    } else {
                        userDetail2.setName(phone);
                    }
                    RealmAdapter.insertOrUpdateUser(userDetail2, realm);
                    // The profile image is expected under bower_images_profiles with the file name
                    // that Utils.getImageName derives from the image value; a fetch starts only
                    // when that file is missing.
                    String imageProfilePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_profiles" + File.separator + Utils.getImageName(userDetail2.getImage());
                    AppLog.Log(TAG, "insertIfUSerNotExits", imageProfilePath);
                    if (!new File(imageProfilePath).exists()) {
                        AppLog.Log(TAG, "insertIfUSerNotExits", "girdi mi!!!");
                        // The fetch is posted to the main Looper rather than started from the
                        // thread running this method.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                new ContactUpdateServices.fetchImages(getApplicationContext()).execute(new String[]{
                                        "https://backend.example/circle.php?imagesrc=",
                                        userDetail2.getImage(), String.valueOf(userDetail2.getUserId())});
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppLog.Log(TAG, "insertIfUSerNotExits", "*************** insertIfUSerNotExits: user found:" + userDetail.getName());
            // The stored record is rebuilt from the push, so image, status and phone are refreshed
            // on every message while the stored name is kept.
            final UserDetail userDetail2 = new UserDetail();
            try {
                JSONObject jObject = new JSONObject(newMessage);
                if (jObject.has("details")) {
                    jObject = jObject.getJSONObject("details");
                    userDetail2.setUserId(jObject.getInt("user_id"));
                    userDetail2.setImage(jObject.getString("image"));
                    userDetail2.setStatus(jObject.getString("user_status"));
                    userDetail2.setPhoneNo(jObject.getString("phone"));
                    userDetail2.setPhoneCode(jObject.getString("phone_code"));
                    if (userDetail.getName() == null) {
                        String phone = jObject.getString("phone_code") + jObject.getString("phone");
                        userDetail2.setName(phone);
                    } else {
                        userDetail2.setName(userDetail.getName());
                    }
                    RealmAdapter.insertOrUpdateUser(userDetail2, realm);
                    String imageProfilePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_profiles" + File.separator + Utils.getImageName(userDetail2.getImage());
                    AppLog.Log(TAG, "insertIfUSerNotExits", imageProfilePath);
                    if (!new File(imageProfilePath).exists()) {
                        AppLog.Log(TAG, "insertIfUSerNotExits", "girdi mi!!!");
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                new ContactUpdateServices.fetchImages(getApplicationContext()).execute(new String[]{
                                        "https://backend.example/circle.php?imagesrc=",
                                        userDetail2.getImage(), String.valueOf(userDetail2.getUserId())});
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a new thread with its own Realm, which is closed at the end. The group id is posted,
     * and on success the can-send flags are stored and the member list is replaced. Any exception,
     * whether from the network or from JSON parsing, is only logged; if it happens after the
     * delete below, the group is left with only the members inserted up to that point.
     */
    private void getGtoupDetailFromServer(final UserDetail detail) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", "" + detail.getUserId()));
                HttpRequest request = new HttpRequest();
                try {
                    String response = request.postData("https://backend.example/group_member.php", nameValuePairs);
                    JSONObject jObject = new JSONObject(response);
                    AppLog.Log(TAG, "getGtoupDetailFromServer", "Getting Group Detail response :: " + response);
                    // When "success" is false, nothing is changed and the stored members stay as
                    // they were.
                    if (jObject.getBoolean("success")) {
                        detail.setCannotSendMessage(jObject.getInt("cannot_send_msg"));
                        detail.setCanSendToAdmin(jObject.getInt("can_send_to_admin"));
                        JSONArray jArray = jObject.getJSONArray("details");
                        // Deleting before the inserts makes members who are no longer returned by
                        // the server disappear locally.
                        RealmAdapter.deleteAllGroupUsers(detail.getUserId(), realm);
                        RealmAdapter.insertOrUpdateGroup(detail, realm);
                        AppLog.Log(TAG, "getGtoupDetailFromServer", "Group Members ***************** " + jArray.length());
                        for (int i = 0; i < jArray.length(); i++) {
                            UserDetail detail1 = new UserDetail();
                            jObject = jArray.getJSONObject(i);
                            detail1.setUserId(jObject.getInt("id"));
                            detail1.setGroupId(jObject.getInt("group_id"));
                            // Only an "is_admin" value of 1 marks an admin; any other number means
                            // a regular member.
                            detail1.setAdmin((jObject.getInt("is_admin") == 1));

                            if (detail1.isAdmin()) {
                                detail1.setName(jObject.getString("name"));
                            } else {
                                detail1.setName(jObject.getString("name"));
                            }
                            detail1.setPhoneCode(jObject.getString("phone_code"));
                            detail1.setPhoneNo(jObject.getString("phone"));
                            detail1.setImage(jObject.getString("image"));
                            detail1.setStatus(jObject.getString("status"));
                            RealmAdapter.insertUpdateGroupMember(detail1, realm);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (realm != null && !realm.isClosed()) {
                    realm.close();
                }
            }
        }).start();
    }

    /**
     * Connects one scanner client for each of six app media folders, then broadcasts a scan
     * request for the given file so the media store can drop the file that was just deleted. Every
     * exception is caught, the outer one silently.
     */
    void scanGallery(File file, Context context) {
        try {
            {
                // The folder paths are written out literally here; the incoming ones match the
                // path constants, and the outgoing ones appear only in this method.
                File path = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out/");
                MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(path);
                MediaScannerConnection scanner = new MediaScannerConnection(context, client);
                client.setScanner(scanner);
                scanner.connect();
            }
            {
                File path = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_out/");
                MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(path);
                MediaScannerConnection scanner = new MediaScannerConnection(context, client);
                client.setScanner(scanner);
                scanner.connect();
            }
            {
                File path = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_in/");
                MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(path);
                MediaScannerConnection scanner = new MediaScannerConnection(context, client);
                client.setScanner(scanner);
                scanner.connect();
            }
            {
                File path = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_in/");
                MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(path);
                MediaScannerConnection scanner = new MediaScannerConnection(context, client);
                client.setScanner(scanner);
                scanner.connect();
            }
            {
                File path = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_files_in/");
                MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(path);
                MediaScannerConnection scanner = new MediaScannerConnection(context, client);
                client.setScanner(scanner);
                scanner.connect();
            }
            {
                File path = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_files_out/");
                MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(path);
                MediaScannerConnection scanner = new MediaScannerConnection(context, client);
                client.setScanner(scanner);
                scanner.connect();
            }

            try {
                // The folder scans cover the directories, while this broadcast names the single
                // deleted file itself.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri path1 = Uri.fromFile(file);
                mediaScanIntent.setData(path1);
                context.sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }


    }

    /**
     * Picks the ringtone in this order: a per-chat value from Realm, where "" means use the global
     * preference, "silent" means no sound, "none" means the global preference with the bundled pop
     * sound as its default, and anything else is parsed as a URI. For the global preference,
     * "none" or an absent value gives the bundled pop sound, "silent" gives no sound, and anything
     * else is parsed as a URI. A group_id of 0 marks a one-to-one chat.
     */
    private void generateNotification(String msg, int user_id, int group_id, Realm realm) {

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean notificate = prefs.getBoolean("notifications", true);
        boolean vibrate = prefs.getBoolean("notifications_vibrate", true);
        int chat_type = 0;
        String customRingToneUri = "";
        int id = 0;
        if (group_id == 0) {
            chat_type = 1;
            id = user_id;
        } else {
            chat_type = 2;
            id = group_id;
        }

        // The result is compared with equals right away, so this lookup is expected to return a
        // non-null string.
        customRingToneUri = RealmAdapter.getCustomRingTone(chat_type, id,realm);
        Uri ringtone = null;
        if (customRingToneUri.equals("")) {
            String notification_sound_uri = prefs.getString("notifications_ringtone", "none");
            if (notification_sound_uri.equals("none")) {
                ringtone = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notification_pop_ring);
            } else if (notification_sound_uri.equals("silent")) {
                ringtone = null;
            } else {
                ringtone = Uri.parse(prefs.getString("notifications_ringtone", "none"));
            }
        } else if (customRingToneUri.equals("silent")) {
            ringtone = null;
        } else if (customRingToneUri.equals("none")) {
            ringtone = Uri.parse(prefs.getString("notifications_ringtone", "android.resource://" + this.getPackageName() + "/" + R.raw.notification_pop_ring));
        } else {
            ringtone = Uri.parse(customRingToneUri);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(getNotificationIcon()).setContentTitle(getResources().getString(R.string.app_name)).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setTicker(msg).setContentText(msg).setAutoCancel(true);

        if (defaultRingTone) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.FLAG_AUTO_CANCEL);
        } else if (ringtone != null) {
            mBuilder.setSound(ringtone);
        }

        Intent intent = null;

        // Tapping opens ChatlistActivity with the user's or group's detail as "friend_detail";
        // with both ids at 0 it opens the activity without extras.
        if (user_id > 0) {
            intent = new Intent(this, ChatlistActivity.class);
            UserDetail userDetail = RealmAdapter.getUserDetail(user_id,realm);
            intent.putExtra("friend_detail", userDetail);
        } else if (group_id > 0) {
            intent = new Intent(this, ChatlistActivity.class);
            UserDetail groupDetail = RealmAdapter.getGroupDetail(group_id,realm);
            intent.putExtra("friend_detail", groupDetail);
        } else {
            intent = new Intent(this, ChatlistActivity.class);
        }

        // Every notification uses request code 0, so FLAG_UPDATE_CURRENT lets the newest extras
        // replace those of an earlier pending intent, and FLAG_ONE_SHOT allows it to fire only
        // once.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // Nothing is posted when "notifications" is off. Otherwise the vibrate setting adds
        // DEFAULT_VIBRATE, and without it DEFAULT_LIGHTS is added instead.
        if (vibrate && notificate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        } else if (!vibrate && notificate) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }


    }

    /**
     * A shorter variant for non-chat events: customRingToneUri is always "", so only the global
     * preference decides the sound, and tapping opens ChatlistActivity without extras. It shares
     * NOTIFICATION_ID, so it replaces any chat notification being shown.
     */
    private void generateNotification(String msg) {

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean notificate = prefs.getBoolean("notifications", true);
        boolean vibrate = prefs.getBoolean("notifications_vibrate", true);
        String customRingToneUri = "";
        Uri ringtone = null;
        if (customRingToneUri.equals("")) {
            String notification_sound_uri = prefs.getString("notifications_ringtone", "none");
            if (notification_sound_uri.equals("none")) {
                ringtone = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notification_pop_ring);
            } else if (notification_sound_uri.equals("silent")) {
                ringtone = null;
            } else {
                ringtone = Uri.parse(prefs.getString("notifications_ringtone", "none"));
            }
        } else if (customRingToneUri.equals("silent")) {
            ringtone = null;
        } else if (customRingToneUri.equals("none")) {
            ringtone = Uri.parse(prefs.getString("notifications_ringtone", "android.resource://" + this.getPackageName() + "/" + R.raw.notification_pop_ring));
        } else {
            ringtone = Uri.parse(customRingToneUri);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(getNotificationIcon()).setContentTitle(getResources().getString(R.string.app_name)).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setTicker(msg).setContentText(msg).setAutoCancel(true);
        if (defaultRingTone) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.FLAG_AUTO_CANCEL);
        } else if (ringtone != null) {
            mBuilder.setSound(ringtone);
        }

        Intent intent = new Intent(this, ChatlistActivity.class);

        // Only FLAG_ONE_SHOT is set here, without FLAG_UPDATE_CURRENT.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        if (vibrate && notificate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        } else if (!vibrate && notificate) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }

    }

    /**
     * From Lollipop on, the monochrome drawable is used because the status bar draws small icons
     * from their alpha channel only; older versions get the launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.icon_black_white : R.mipmap.ic_launcher;
    }

    /**
     * Posts the message id on a new thread so that the network call never runs on the calling
     * thread. The response is parsed and "success" is read, but its value is not acted on; network
     * and JSON failures are only logged, with no retry.
     */
    private void updateMessageStateDelivered(final String message_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("message_id", "" + message_id));

                HttpRequest request = new HttpRequest();
                try {
                    String response = request.postData("https://backend.example/message_delivery.php", nameValuePairs);
                    JSONObject jObject = new JSONObject(response);
                    AppLog.Log(TAG, "updateMessageStateDelivered", "Getting State --- message_delivery.php response :: " + response);
                    jObject.getBoolean("success");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * The group variant posts to the same endpoint but adds user_id and temp_msg_id, so the
     * receipt is recorded for this member of the group.
     */
    private void updateGroupMessageStateDelivered(final String message_id, final int temp_msg_id, final int user_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("message_id", "" + message_id));
                nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
                nameValuePairs.add(new BasicNameValuePair("temp_msg_id", String.valueOf(temp_msg_id)));

                HttpRequest request = new HttpRequest();
                try {
                    String response = request.postData("https://backend.example/message_delivery.php", nameValuePairs);
                    JSONObject jObject = new JSONObject(response);
                    AppLog.Log(TAG, "updateGroupMessageStateDelivered", "Getting State --- message_delivery.php response :: " + response);
                    jObject.getBoolean("success");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
