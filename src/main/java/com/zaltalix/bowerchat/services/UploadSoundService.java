/*
 * Uploads recorded sound messages in the background one at a time, then announces each one over
 * XMPP and registers it with the message server. onStartCommand wraps each request in a
 * SoundUploadThread and queues it. Only one upload thread runs at a time, and the finally block of
 * doSoundUpload calls manageQueue to start the next one or stop the service. A finished upload
 * goes through onUploadComplete to sendSound, which runs on its own thread, and failures at any
 * stage end in onUploadFailed. The UI follows along through local broadcasts, and the
 * application's stopLastSeenUpdate flag stays true until the queue drains.
 */
package com.zaltalix.bowerchat.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.zaltalix.bowerchat.MyApplication;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.CustomMultiPartEntity;
import com.zaltalix.bowerchat.internet.HttpRequest;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.xmpp.XmppManager;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadSoundService extends Service {
    private static final String TAG = UploadSoundService.class.getSimpleName();
    /**
     * Content length of the current multipart body, in bytes. It is set before the request
     * executes and read by the progress listener to turn transferred bytes into a percentage.
     * Sharing it is possible because only one upload runs at a time.
     */
    private long totalSize = 0;
    /**
     * Last percentage that was broadcast. It is reset per command and again before each request so
     * that the throttling in transferred starts from zero for every upload.
     */
    private int oldProgressCount = 0;
    /**
     * Created when the service object is constructed on the main thread, so runnables posted here,
     * such as Toasts from worker threads, run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * The upload thread currently running, or null when idle. onStartCommand starts a queued
     * request only while this is null, and manageQueue replaces it with the next entry or null.
     */
    private SoundUploadThread thread;
    /**
     * Pending upload requests, created lazily. It is read and written only inside methods or
     * blocks synchronized on the service.
     */
    private Queue<SoundUploadThread> myQueue;
    /**
     * Filled lazily in onUploadComplete together with the XMPP manager and connection below, and
     * kept for later uploads.
     */
    MyApplication myApp;
    XmppManager xmppManager;
    XMPPConnection connection;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.Log(TAG, "onStartCommand", "********* Sound upload service started**********************");
        // Stays true for the whole batch; only manageQueue clears it, and only once the queue is
        // empty.
        MyApplication.getInstance().stopLastSeenUpdate = true;
        oldProgressCount = 0;
        try {
            // The caller must supply the extras "data", "friend_detail" and "holderPosition". A
            // missing intent or extras throws here, and the catch only logs it, so nothing is
            // queued.
            MessageModel model = intent.getParcelableExtra("data");
            UserDetail friendDetail = intent.getParcelableExtra("friend_detail");
            int holderPosition = intent.getExtras().getInt("holderPosition");
            AppLog.Log(TAG, "onStartCommand", "Sound upload service holderPosition found:" + holderPosition);
            AppLog.Log(TAG, "onStartCommand", "Sound upload service model id&status:" + model.getId() + ";" + model.getMessageStatus());
            if (myQueue == null) {
                myQueue= new LinkedList<SoundUploadThread>();
            }
            SoundUploadThread tempThread = new SoundUploadThread(model, friendDetail, holderPosition);

            // Shares the service monitor with manageQueue, so adding a request and polling the
            // next one cannot interleave. If no upload is running, the new request starts at once;
            // otherwise it waits in the queue.
            synchronized (this) {
                myQueue.add(tempThread);
                AppLog.Log(TAG,"onStartCommand","My Sound Queue size ::"+myQueue.size());
                if(thread==null){
                    thread = myQueue.poll();
                    thread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.LogE(TAG, "onStartCommand", e.toString());
            AppLog.LogE(TAG, "onStartCommand", Log.getStackTraceString(e));
        }
        // Asks the system to recreate the service after it is killed; a recreated start may carry
        // a null intent, which the catch above absorbs.
        return START_STICKY;
    }
    /**
     * Runs on the finishing upload thread from doSoundUpload's finally. Polling both picks the
     * next request and, on an empty queue, sets thread to null, so the next onStartCommand starts
     * its request immediately instead of only queueing it.
     */
    private synchronized void manageQueue(){
        AppLog.Log(TAG, "manageQueue", "********* Sound upload service manageQueue**********************");
        thread = myQueue.poll();
        if(thread!=null)
        {
            thread.start();
        }
        else{
            AppLog.Log(TAG,"manageQueue","Queue size is empty ::"+myQueue.size());
            MyApplication.getInstance().stopLastSeenUpdate = false;
            stopSelf();
        }
    }
    private String convertStreamToString(InputStream is) {
        // Reads line by line and appends "\n" after each line, so non-empty text always ends with
        // a newline. A read error is logged and the text read so far is returned. The stream is
        // closed in finally either way.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.LogE(TAG, "convertStreamToString", e.toString());
            AppLog.LogE(TAG, "convertStreamToString", Log.getStackTraceString(e));
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.LogE(TAG, "convertStreamToString", e.toString());
                AppLog.LogE(TAG, "convertStreamToString", Log.getStackTraceString(e));
            }
        }
        return sb.toString();

    }


    /**
     * Runs on an upload thread and opens its own Realm instance, which is closed in finally.
     * Because manageQueue is also called in finally, the queue advances after success, failure, or
     * any RuntimeException, which is only logged.
     */
    private void doSoundUpload(MessageModel model, UserDetail friendDetail, int holderPosition) {
        Realm realm = Realm.getDefaultInstance();
        try {
        // A forwarded sound is already on the server, so the upload is skipped and only the file
        // name is kept, for example "/sdcard/rec/a.3gp" becomes "a.3gp".
        if (model.isForwarding()) {
            model.setMessage(new File(model.getMessage()).getName());
            onUploadComplete(model, friendDetail, holderPosition, realm);
        } else {
            AppLog.Log(TAG, "doSoundUpload", "********* Sound upload service doFileUpload started**********************");
            try {
                File file = new File(model.getMessage());
                // Size in whole kilobytes through long division, for example 2,500,000 bytes gives
                // 2441. It is compared against Constant.UPLOAD_SIZE_LIMIT in the same unit.
                final int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
                AppLog.Log(TAG, "doSoundUpload", "Sound*********** file_size:" + file_size + " *******************");
                if (file_size > Constant.UPLOAD_SIZE_LIMIT) {
                    try {
                        // Toasts must be shown from the main thread
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_file_limit), Toast.LENGTH_LONG).show();
                            }
                        });
                        // An oversize message is removed from Realm instead of being marked
                        // failed, and "message_insert" makes the listening screens reload.
                        RealmAdapter.deleteMessageId(model.getId(), realm);
                        Intent intent = new Intent("message_insert");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.LogE(TAG, "doSoundUpload", e.toString());
                        AppLog.LogE(TAG, "doSoundUpload", Log.getStackTraceString(e));
                    }
                } else {

                    AppLog.Log(TAG, "doSoundUpload", "File Name :: "+file.getName());
                    String temp[] = file.getName().split("\\.");
                    AppLog.Log(TAG, "doSoundUpload", "temp array ::" + Arrays.toString(temp));
                    String s = temp[temp.length - 1];

                    final String fimageName = file.getName();
                    String urlString = "https://service.example/upload_fil.php";

                    HttpParams params = new BasicHttpParams();
                    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                    // 3,000,000 ms is 50 minutes to connect, while the socket read timeout below
                    // is 300,000 ms, which is 5 minutes of silence.
                    HttpConnectionParams.setConnectionTimeout(params, 3000000);  //Set the timeout in milliseconds until a connection is established.
                    HttpConnectionParams.setSoTimeout(params, 300000);  //Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
                    HttpConnectionParams.setTcpNoDelay(params, true);
                    params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                    // Without expect-continue the body is sent straight away rather than after
                    // waiting for a 100 Continue reply.
                    params.setBooleanParameter("http.protocol.expect-continue", false);
                    HttpClient httpclient = new DefaultHttpClient(params);

                    HttpPost httppost = new HttpPost(urlString);
                    httppost.setHeader("User-Agent", "android-agent");
                    httppost.setHeader("Connection", "keep-alive");

                    // The part's file name is the local file name, which is also what the message
                    // text becomes after the upload.
                    FileBody filebodySound = new FileBody(new File(model.getMessage()), fimageName, "", "") {
                    };
                    CustomMultiPartEntity.ProgressListener pListener = new CustomMultiPartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {
                            // Scales to 98, not 100, so for num up to totalSize the bar stays
                            // below full; sendSound sends 100 once the server has recorded the
                            // message. For example, 512,000 of 1,024,000 bytes gives 49.
                            int progressCount = (int) ((num / (float) totalSize) * 98);
                            // Throttles broadcasts to jumps of more than five points. From 0, a
                            // reading of 5 is skipped and 6 is sent, so each upload produces only
                            // a handful of UI updates.
                            if ((oldProgressCount != progressCount && (progressCount - oldProgressCount) > 5) || progressCount == 100) {
                                oldProgressCount = progressCount;
                                AppLog.Log(TAG, "doSoundUpload", "Sound*********** progress :" + progressCount);
                                Intent intent = new Intent("message_progress");
                                intent.putExtra("progressCount", progressCount);
                                intent.putExtra("holderPosition", holderPosition);
                                intent.putExtra("temp_msg_id", model.getTempMsgID());
                                intent.putExtra("msg_id", model.getMessageId());
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        }
                    };

                    CustomMultiPartEntity reqEntity = new CustomMultiPartEntity(pListener);
                    reqEntity.addPart("uploaded_file", filebodySound);

                    httppost.setEntity(reqEntity);
                    // Must be set before execute, because the listener divides by totalSize while
                    // the body streams out.
                    totalSize = reqEntity.getContentLength();
                    oldProgressCount = 0;
                    HttpProtocolParams.setUserAgent(httpclient.getParams(), "Android");
                    AppLog.Log(TAG, "doSoundUpload", "Sound*********** before httpclient.execute : totalSize:" + totalSize + "*******************");
                    HttpResponse response = httpclient.execute(httppost);
                    AppLog.Log(TAG, "doSoundUpload", "Server Response " + response.toString());
                    InputStream is = response.getEntity().getContent();
                    String resultString = convertStreamToString(is);
                    AppLog.Log(TAG, "doSoundUpload", "Sound*********** after getting server response1:" + resultString);
                    is.close();
                    try {
                        // The reply must be JSON with a boolean "success". Non-JSON text or a
                        // missing key throws JSONException and is treated as a failure. In every
                        // outcome the message is reduced to the file name.
                        JSONObject jsonObject = new JSONObject(resultString);
                        boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess) {
                            model.setMessage(fimageName);
                            onUploadComplete(model, friendDetail, holderPosition, realm);
                        } else {
                            model.setMessage(fimageName);
                            onUploadFailed(model, holderPosition, realm);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppLog.LogE(TAG, "doSoundUpload", e.toString());
                        AppLog.LogE(TAG, "doSoundUpload", Log.getStackTraceString(e));
                        model.setMessage(fimageName);
                        onUploadFailed(model, holderPosition, realm);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.LogE(TAG, "doSoundUpload", e.toString());
                AppLog.LogE(TAG, "doSoundUpload", Log.getStackTraceString(e));
                onUploadFailed(model, holderPosition, realm);
            }
        }
        } catch (RuntimeException e) {
            AppLog.LogE(TAG, "doSoundUpload", Log.getStackTraceString(e));
        } finally {
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
            manageQueue();
        }
    }

    /**
     * Marks the message as failed with server id 0 and status 99, then persists it. The error and
     * reload broadcasts go out only when the Realm update reports a positive count, but the
     * failure toast is posted in every case. Both the upload thread and sendSound threads call
     * this.
     */
    private void onUploadFailed(MessageModel model, int holderPosition, Realm realm) {
        model.setMessageId(0);
        model.setMessageStatus(99);
        MessageModel myModel = model;
        int updateId = RealmAdapter.updateServerMessageId(myModel, realm, getApplicationContext());
        if (updateId > 0) {
            AppLog.Log(TAG, "onUploadFailed", "**************Message Real Id Update Success, Status -1-----ERROR for model id: " + model.getId());
            Intent intent = new Intent("message_error");
            intent.putExtra("data", myModel);
            intent.putExtra("holderPosition", holderPosition);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            Intent intent2 = new Intent("message_insert");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);

        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Works in two stages. First it sends XMPP notifications if the connection is up and
     * authenticated. Then, regardless of how that went, it records the message on the server
     * through sendSound. Recipient addresses are the phone number plus "@" plus the xmpp_server
     * string resource.
     */
    private void onUploadComplete(final MessageModel model, final UserDetail friendDetail, int holderPosition, Realm realm) {
        if (myApp == null) {
            myApp = ((MyApplication) getApplication());
        }
        if (xmppManager == null) {
            xmppManager = myApp.getXmppManager();
        }
        if (xmppManager != null) {
            connection = xmppManager.returnConnection();
        }
        if (connection != null) {
            UserDetail myDetail = new MyPreference(getApplicationContext()).getDetail();

            if (connection.isConnected() && connection.isAuthenticated()) {
                try {
                    model.setRoute("message");
                    if (model.getWho() == 1) {
                        // A friend whose image text contains "broadcast" marks a broadcast list,
                        // which is sent member by member below instead of to one address.
                        if (!friendDetail.getImage().contains("broadcast")) {
                            xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), friendDetail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                            // Follows the sound with an "onOff" message that has status 1 and the
                            // same temp id, sent to the same recipient.
                            MessageModel onOffMessage = new MessageModel();
                            onOffMessage.setMessageStatus(1);
                            onOffMessage.setRoute("onOff");
                            onOffMessage.setFriendId(friendDetail.getUserId());
                            onOffMessage.setUserID(myDetail.getUserId());
                            xmppManager.sendMessage(onOffMessage, myDetail, model.getTempMsgID(), friendDetail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                        } else {
                            // The loop rewrites the shared model's friend id on each pass, so
                            // afterwards it holds the last member's id. The sender's own phone
                            // number is skipped.
                            for (UserDetail member : RealmAdapter.getBroadcastMembers(model.getFriendId(), realm)) {
                                model.setFriendId(member.getUserId());
                                if (!myDetail.getPhoneNo().equals(member.getPhoneNo())) {
                                    xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), member.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                }
                            }
                        }
                    } else {
                        // Every group member except the sender gets the sound, labelled
                        // "group@sender". When cannotSendMessage is 0 and canSendToAdmin is 1, a
                        // message goes out only if the sender is the admin or the member is the
                        // admin.
                        for (UserDetail member : RealmAdapter.getGroupMembers(model.getFriendId(), realm)) {
                            if (!myDetail.getPhoneNo().equals(member.getPhoneNo())) {
                                if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1) {
                                    if (friendDetail.getAdminID() == myDetail.getUserId()) {
                                        model.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                                        xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), member.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                    } else if (friendDetail.getAdminID() == member.getUserId()) {
                                        model.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                                        xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), member.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                    }
                                } else {
                                    model.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                                    xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), member.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                }
                            }
                        }
                    }

                } catch (XMPPException e) {
                    e.printStackTrace();
                }
            } else {
                // With the connection down, the XMPP manager is rebuilt on a separate thread so
                // this upload thread is not held up. This message's XMPP notification is not sent
                // again.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myApp.setXmppManagerNull();
                        xmppManager = myApp.getXmppManager();
                    }
                });
                thread.start();
            }
        }
        // A one-to-one chat or a regular group needs a single server record.
        if (!friendDetail.isGroup()) {
            sendSound(model, model.getFriendId(), holderPosition);
        } else {
            if (friendDetail.getImage().contains("broadcast")) {
                // Broadcast copies are recorded one per member through the personal endpoint,
                // which sendSound picks when who is 1.
                model.setWho(1);
                UserDetail myDetail = new MyPreference(getApplicationContext()).getDetail();
                for (UserDetail member : RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), realm)) {
                    model.setFriendId(member.getUserId());
                    model.setUserID(myDetail.getUserId());
                    if (!myDetail.getPhoneNo().equals(member.getPhoneNo())) {
                        model.setDisplayNane(myDetail.getName());
                        // sendSound's thread reads the model after this loop has moved on, and the
                        // loop changes the shared model's friend id each pass, so the shared model
                        // itself is not handed over.
                        sendSound(Utils.copyModel(model), model.getFriendId(), holderPosition);
                    }
                }
            } else {
                sendSound(model, model.getFriendId(), holderPosition);
            }
        }

    }

    /**
     * Each call starts its own thread outside the upload queue, so manageQueue may already be
     * running the next upload while this record is still being posted. The thread opens and closes
     * its own Realm instance, because Realm instances are bound to the thread that opened them.
     */
    private void sendSound(final MessageModel model, final int friend_id, final int holderPosition) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.Log(TAG, "sendSound", "Sound Uploading Complete:: " + model);

                List<NameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("id", "" + model.getUserID()));
                list.add(new BasicNameValuePair("friend_id", "" + friend_id));
                list.add(new BasicNameValuePair("message", model.getMessage()));
                // Every request from this service posts type 7 for its sound messages.
                list.add(new BasicNameValuePair("type", "7"));
                list.add(new BasicNameValuePair("temp_msg_id", "" + model.getTempMsgID()));
                Realm realm = Realm.getDefaultInstance();
                try {
                    String responseString;
                    // A who value of 1 goes to the personal endpoint; any other value goes to the
                    // group endpoint.
                    if (model.getWho() == 1) {
                        responseString = new HttpRequest().postData("https://service.example/message.php", list);
                        AppLog.Log(TAG, "sendSound", "sound friend id "+responseString);
                        AppLog.Log(TAG, "sendSound", "************************************Personal Sound Message Sent");
                    } else {
                        responseString = new HttpRequest().postData("https://service.example/message_group.php", list);
                        AppLog.Log(TAG, "sendSound", "************************************Group Sound Message Sent");
                    }
                    AppLog.Log(TAG, "sendSound", "Response form server :: "+responseString);

                    AHttpResponse response = new AHttpResponse(responseString, true);
                    MessageModel message = response.getSendMessage();
                    if (response.isSuccess) {

                        Intent intent2 = new Intent("message_progress");
                        intent2.putExtra("progressCount", 100);
                        intent2.putExtra("holderPosition", holderPosition);
                        intent2.putExtra("temp_msg_id", model.getTempMsgID());
                        // This carries the id from before the server reply, since setMessageId
                        // runs only after it; the "message_update" broadcast below carries the new
                        // id.
                        intent2.putExtra("msg_id", model.getMessageId());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
                        AppLog.Log(TAG, "sendSound", "Sound*********** progress :100");
                        model.setMessageStatus(1);
                        // Takes the server's message id from the parsed reply, and status 1 marks
                        // the message as sent before it is persisted.
                        model.setMessageId(message.getMessageId());
                        AppLog.Log(TAG, "sendSound", "setMessageID:: " + model.getMessageId());
                        int updateId = RealmAdapter.updateServerMessageId(model, realm, getApplicationContext());
                        if (updateId > 0) {
                            AppLog.Log(TAG, "sendSound", "**************Message Real Id Update Success, Status 2 - SENT-----------");
                            Intent intent = new Intent("message_update");
                            intent.putExtra("data", message);
                            intent.putExtra("temp_msg_id", model.getTempMsgID());
                            intent.putExtra("msg_id", model.getMessageId());
                            intent.putExtra("holderPosition", holderPosition);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        } else {
                            // A Realm update that matched nothing counts as a failure, even though
                            // the server accepted the message.
                            onUploadFailed(model, holderPosition, realm);
                            AppLog.Log(TAG, "sendSound", "******************Message Real Id  Update UnSucess");
                        }
                    } else {
                        onUploadFailed(model, holderPosition, realm);
                    }
                } catch (Exception e) {
                    onUploadFailed(model, holderPosition, realm);
                    e.printStackTrace();
                    AppLog.LogE(TAG, "sendSound", e.toString());
                    AppLog.LogE(TAG, "sendSound", e.toString());
                    AppLog.LogE(TAG, "sendSound", Log.getStackTraceString(e));
                }
                if (realm != null && !realm.isClosed()) {
                    realm.close();
                }
            }
        });
        t.start();
    }



    /**
     * Carries one queued request. run delegates to doSoundUpload, whose finally calls manageQueue,
     * so each finishing thread starts the next one. Each instance is polled out of the queue and
     * started once.
     */
    class SoundUploadThread extends Thread {
        private MessageModel model;
        private UserDetail   friendDetail;
        private int holderPosition;
        public SoundUploadThread(MessageModel model, UserDetail friendDetail, int holderPosition) {
            this.model      = model;
            this.friendDetail       = friendDetail;
            this.holderPosition = holderPosition;

        }

        @Override
        public void run() {
            doSoundUpload(model,friendDetail,holderPosition);

        }
    }
}
