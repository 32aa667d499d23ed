package com.zaltalix.bowerchat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.adapter.ChatAdapterBroadcastRecycler;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Foreground;
import com.zaltalix.bowerchat.helper.LocationHelper;
import com.zaltalix.bowerchat.helper.ModelUtil;
import com.zaltalix.bowerchat.helper.PrintActivity;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.photoselector.photoselector.model.PhotoModel;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.services.UpdateLastSeenService;
import com.zaltalix.bowerchat.xmpp.XmppManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import io.realm.Realm;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONObject;

public class ChatBroadcastActivity extends AppCompatActivity implements View.OnClickListener, LocationHelper.MyLocationListener {

    private final String TAG = ChatBroadcastActivity.class.getSimpleName();
    public static int limit = 20;
    XMPPConnection connection;
    MyApplication myApp;
    public UserDetail myDetail, friendDetail;
    XmppManager xmppManager;
    int localMsgId;
    private ChatAdapterBroadcastRecycler mChatAdapter;
    public int offset = 0;
    public Realm realm;
    List<Message> messages;
    private RecyclerView lvChat;
    private EditText etMessage;
    private TextView recordTimeText;
    Uri imageUri;
    long timeInMilliseconds = 0L, timeSwapBuff = 0L, updatedTime = 0L;
    String extensionLastMessage = "broadcast_";
    private long startTime = 0L;
    private boolean loadingFinished = false;
    private LocationHelper mLocationHelper;
    @Override
    public void onLocationUpdate(Location location) {
        // Only the first location update is used; the helper is destroyed after it.
        mLocationHelper.destroy();
    }

    private void cleanMessages() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.do_you_want_to_clean_all_messages))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The list is detached before the rows are deleted, so it stops drawing
                        // data that is being removed. The chat list opens afterwards.
                        lvChat.setAdapter(null);
                        RealmAdapter.deleteMessages(friendDetail.getUserId(), myDetail.getUserId(), realm);
                        Intent intent = new Intent(ChatBroadcastActivity.this, ChatlistActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).show();
    }

    /**
     * Start last seen update on background
     */
    protected void startLastSeenUpdate() {
        Intent intent = new Intent(this, UpdateLastSeenService.class);
        intent.putExtra("friend_detail", myDetail);
        startService(intent);
    }

    /**
     * Stop last seen update on back ground
     */
    protected void stopLastSeenUpdate() {
        Intent intent = new Intent(this, UpdateLastSeenService.class);
        stopService(intent);
    }

    @Override
    protected void onResume() {
        boolean foreGround = Foreground.get().isForeground();
        boolean backGround = Foreground.get().isBackground();
        // Chat data is reloaded only when returning from the background. Paging starts again at
        // offset 0.
        if (backGround && !foreGround) {
            loadingFinished = false;
            offset = 0;
            if (localMsgId == -1) {
                loadAndSetChatData(realm);
                try {
                    // Fewer rows than one page of `limit` means there is nothing older to load.
                    if (messages.size() < limit) {
                        loadingFinished = true;
                    }
                } catch (Exception e) {
                    AppLog.Log(TAG, "onResume", String.valueOf(e));
                }
            }
        }
        registerReceivers();
        startLastSeenUpdate();
        UserDetail broadcastDetail = RealmAdapter.getBroadcastDetail(friendDetail.getUserId(), realm);
        String broadCastName = broadcastDetail.getName();
        // The action bar title is replaced only when the broadcast has a name.
        if (broadCastName != null) {
            getSupportActionBar().setTitle(broadCastName);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The unsent text is stored under the "broadcast_" key. commit() writes it synchronously
        // before the activity pauses.
        prefs.edit().putString(extensionLastMessage, etMessage.getText().toString()).commit();
        unregisterReceivers();
        stopLastSeenUpdate();
        try {
            // The player is stopped and released only while it is playing. Errors from its state
            // are ignored so pausing always finishes.
            if (mChatAdapter != null) {
                if (mChatAdapter.getMyPlayer() != null) {
                    if (mChatAdapter.getMyPlayer().isPlaying()) {
                        mChatAdapter.getMyPlayer().stop();
                        mChatAdapter.getMyPlayer().release();
                    }
                }
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putString("image", imageUri.toString());
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Starts PrintActivity for the current chat
     */
    private void doPrint() {
        Intent printIntent = new Intent(this, PrintActivity.class);
        printIntent.putExtra("friend_detail", friendDetail);
        startActivity(printIntent);
    }

    @Override
    public void onBackPressed() {

        // Open fragments are popped one per back press before the activity closes.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            // The delivery receiver is removed before finishing. "message_update" is broadcast so
            // other screens refresh their lists.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
            Intent intent = new Intent("message_update");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            finish();
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void vibrate() {
        try {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            // uptimeMillis does not jump when the wall clock is changed. timeSwapBuff adds time
            // already counted before startTime was last set.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;

            // This gives minutes and seconds, each taken modulo 60, and drops hours. For example,
            // 3,725,000 ms is 62 min 5 s and shows as "02:05".
            final String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(updatedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)), TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime)));
            long lastsec = TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime));
            System.out.println(lastsec + " hms " + hms);
            // The timer thread must not touch views, so the label is set on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (recordTimeText != null) {
                            recordTimeText.setText(hms);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    /**
     * Sends one prepared message twice: as a per-recipient HTTP GET for each broadcast member,
     * then over XMPP.
     */
    private class SendXMPPMessageTask extends AsyncTask<MessageModel, Void, Void> {
        int temp_msg_id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final MessageModel... message) {
            Realm realmSendMessage = Realm.getDefaultInstance();
            temp_msg_id = message[0].getTempMsgID();
            String emoj = message[0].getMessage();
            try {
                // URLEncoder form-encodes spaces as "+". Only those become "%20", because a
                // literal "+" in the text has already been encoded as "%2B".
                emoj = URLEncoder.encode(emoj, "UTF-8");
                emoj = emoj.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AppLog.Log(TAG, "sendMessage", emoj);
            emoj = emoj.replace("'", "");
            final MessageModel fMessage = message[0];
            RequestQueue mreq = Volley.newRequestQueue(getApplicationContext());
            List<UserDetail> broadcastMembers = RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), realmSendMessage);
            // Every broadcast member except the sender, matched by phone number, gets its own HTTP
            // request carrying the same temp_msg_id. The shared model's friend id is overwritten
            // on each pass.
            for (UserDetail userDetail : broadcastMembers) {
                if (!myDetail.getPhoneNo().equals(userDetail.getPhoneNo())) {
                    message[0].setFriendId(userDetail.getUserId());
                    String url = "https://messaging.example/message.php?id=" + message[0].getUserID() + "&friend_id=" + message[0].getFriendId() + "&message=" + emoj + "&type=" + message[0].getMessageType() + "&temp_msg_id=" + temp_msg_id;
                    AppLog.Log(TAG, "sendMessage", "url: " + url);
                    JsonObjectRequest json = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Volley runs this callback on the main thread, and Realm instances
                            // stay on the thread that opened them. So a fresh instance is opened
                            // here and closed right after the update.
                            Realm bgRealm = Realm.getDefaultInstance();
                            MessageModel message = ModelUtil.getSendMessage(response);
                            // The parsed response holds the server-side id. Copying the local id
                            // across makes the update hit the row created when the message was
                            // prepared.
                            message.setId(fMessage.getId());
                            int updateId = RealmAdapter.updateServerMessageId(message, bgRealm, ChatBroadcastActivity.this);
                            if (bgRealm != null && !bgRealm.isClosed()) {
                                bgRealm.close();
                            }
                            // A positive result means the row was updated. The "message_update"
                            // broadcast carries both ids so listeners can swap the temporary id
                            // for the server one.
                            if (updateId > 0) {
                                AppLog.Log(TAG, "sendMessage",
                                        "Message Real Id Update Success, Status 1");
                                Intent intent = new Intent("message_update");
                                intent.putExtra("temp_msg_id", temp_msg_id);
                                intent.putExtra("msg_id", message.getMessageId());
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            } else {
                                AppLog.Log(TAG, "sendMessage",
                                        "Message Real Id  Update UnSucess");
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(ChatBroadcastActivity.this, getString(R.string.error_general),
                                    Toast.LENGTH_LONG).show();

                        }
                    });

                    mreq.add(json);
                }
            }
            // Each check fills in only what is still null: application, then manager, then
            // connection.
            if (myApp == null) {
                myApp = (MyApplication) getApplication();
                xmppManager = myApp.getXmppManager();
            }
            if (xmppManager == null) {
                xmppManager = myApp.getXmppManager();
                connection = xmppManager.returnConnection();
            }
            if (connection == null) {
                connection = xmppManager.returnConnection();
            }


            // The XMPP copy goes out only on a connected, authenticated session. Otherwise the
            // manager is reset on a separate thread and this message is not sent over XMPP; the
            // HTTP requests above are already queued either way.
            if (connection.isConnected() && connection.isAuthenticated()) {
                String encoded = message[0].getMessage();
                try {
                    // This encodes the original text again with the same space rule, without the
                    // apostrophe removal. It then overwrites the model's text, so from here on the
                    // model holds encoded text.
                    encoded = URLEncoder.encode(message[0].getMessage(), "UTF-8").replaceAll("\\+", "%20");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    message[0].setMessage(encoded);
                    message[0].setRoute("message");
                    // When getWho() is 1 the message goes to one address. An "onOff" model with
                    // status 1 follows it to the same address.
                    if (message[0].getWho() == 1) {
                        xmppManager.sendMessage(message[0], myDetail, temp_msg_id, friendDetail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                        MessageModel onOffMessage = new MessageModel();
                        onOffMessage.setMessageStatus(1);
                        onOffMessage.setRoute("onOff");
                        onOffMessage.setFriendId(friendDetail.getUserId());
                        onOffMessage.setUserID(myDetail.getUserId());
                        xmppManager.sendMessage(onOffMessage,myDetail, temp_msg_id, friendDetail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                    } else {
                        List<UserDetail> groupMembers = RealmAdapter.getGroupMembers(message[0].getFriendId(), realmSendMessage);
                        for (UserDetail member : groupMembers) {
                            if (!myDetail.getPhoneNo().equals(member.getPhoneNo())) {
                                // The sender is the admin of an admin-only group, so every other
                                // member receives the message.
                                if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1 && friendDetail.getAdminID() == myDetail.getUserId()) {
                                    message[0].setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());

                                    xmppManager.sendMessage(message[0], myDetail, temp_msg_id, member.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                } else if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1) {
                                    if (friendDetail.getAdminID() == member.getUserId()) {

                                        message[0].setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());

                                        xmppManager.sendMessage(message[0], myDetail, temp_msg_id, member.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                    }
                                } else {
                                    message[0].setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());

                                    xmppManager.sendMessage(message[0], myDetail, temp_msg_id, member.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                }
                            }
                        }
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myApp.setXmppManagerNull();
                        xmppManager = myApp.getXmppManager();
                    }
                }).start();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The adapter is null after cleanMessages detaches it. The exception that follows
                // is caught, so scrolling is skipped.
                lvChat.scrollToPosition(lvChat.getAdapter().getItemCount() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the typed text as a message, shows it in the list, then hands it to
     * SendXMPPMessageTask.
     */
    private class SendTextMessageTask extends AsyncTask<Void, Void, MessageModel> {
        String message;
        Realm realmThread;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The text is read here on the UI thread because doInBackground must not touch views.
            // Surrounding whitespace is trimmed.
            message = etMessage.getText().toString().trim();
        }

        @Override
        protected MessageModel doInBackground(Void... aVoid) {
            // A Realm instance is opened for this worker thread and closed before the model is
            // handed back to the UI thread.
            realmThread = Realm.getDefaultInstance();
            MessageModel messageModel = prepareTextMessage(message, realmThread);
            if (!realmThread.isClosed() || (realmThread != null)) {
                realmThread.close();
            }
            return messageModel;
        }

        @Override
        protected void onPostExecute(MessageModel sentMessage) {
            super.onPostExecute(sentMessage);
            Message msg = Utils.realmMessagestoMessage(sentMessage);
            if (messages == null) {
                messages = new ArrayList<>();
            }
            // The message is appended after the current last row, and the list scrolls to it.
            mChatAdapter.add(msg, messages.size(), messages);
            lvChat.scrollToPosition(messages.size() - 1);
            etMessage.setText("");
            // The network send starts only after the message is shown and the input is cleared.
            new SendXMPPMessageTask().execute(sentMessage);
        }
    }

    private class VideoSendTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... path) {


            manageVideo(path[0]);

            return null;
        }
    }


    /**
     * Compresses each picked photo into the outgoing images folder and sends it as a message of
     * type 2.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        List<PhotoModel> list;

        public MyAsyncTask(List<PhotoModel> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... params) {
            AppLog.Log(TAG, "MyAsyncTask -> doInBackground", "resim gonderme - async task girisi");
            for (PhotoModel photoModel : list) {
                String photoHeader = photoModel.getPhotoHeader();
                if (photoHeader == null) {
                    photoHeader = "";
                }
                // Each folder level is created separately, because mkdir() creates only the last
                // level of the path.
                File path = new File(Environment.getExternalStorageDirectory() + "/BowerChat");
                if (!path.exists()) {
                    path.mkdir();
                }
                File dest = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_out");
                if (!dest.exists()) {
                    dest.mkdir();
                    // A ".nomedia" file tells Android media scanners to skip this folder. It is
                    // created only when the folder is first made.
                    File nomedia = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_out/.nomedia");
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                String image_save_location;
                if (!friendDetail.isGroup()) {
                    // File names follow the pattern "<userId>_<currentMillis>.jpg", and both
                    // branches build the same path.
                    image_save_location = Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_out/" + String.valueOf(friendDetail.getUserId()) + "_" + System.currentTimeMillis() + ".jpg";
                } else {
                    image_save_location = Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_out/" + String.valueOf(friendDetail.getUserId()) + "_" + System.currentTimeMillis() + ".jpg";
                }
                File image = new File(image_save_location);
                // Any file already at this path is removed before the compressed image is written.
                if (image.exists()) {
                    image.delete();
                }
                try {
                    File originalImageFile = new File(photoModel.getOriginalPath());
                    if (!originalImageFile.getName().startsWith("bower") || !originalImageFile.getName().startsWith(String.valueOf(friendDetail.getUserId()))) {
                        Utils.compressImageToLocation(photoModel.getOriginalPath(), ChatBroadcastActivity.this, image_save_location);
                    }
                    // the photo header travels appended to the path after "?--"
                    sendImage(image_save_location + "?--" + photoHeader, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
