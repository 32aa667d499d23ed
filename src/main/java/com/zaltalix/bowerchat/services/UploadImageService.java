/*
 * Uploads chat images one at a time and then announces each finished image to its recipients over
 * XMPP and records it with the chat server over HTTP. Each start command wraps the intent's
 * message, friend and list position in an ImageUploadThread and queues it. Only one such thread
 * runs at a time, and when it finishes it calls manageQueue, which starts the next thread or stops
 * the service. doFileUpload posts the file as multipart, reports progress through local
 * broadcasts, and then calls onUploadComplete on success or onUploadFailed otherwise.
 * onUploadComplete sends the XMPP messages and starts sendImage threads, which store the server
 * message id in Realm and broadcast the result.
 */
package com.zaltalix.bowerchat.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.zaltalix.bowerchat.MyApplication;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyMediaScannerConnectionClient;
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

public class UploadImageService extends Service {

    private static final String TAG = UploadImageService.class.getSimpleName();
    /**
     * Filled lazily by onUploadComplete; connection keeps the last value fetched from xmppManager.
     */
    XmppManager xmppManager;
    XMPPConnection connection;
    MyApplication myApp;

    /**
     * Pending uploads in arrival order; created on the first start command and touched only inside
     * the synchronized onStartCommand and manageQueue.
     */
    private Queue<ImageUploadThread> myQueue;
    /**
     * The upload now running, or null when idle; onStartCommand starts a thread only when this is
     * null, so a task that ended without calling manageQueue would leave every later task waiting
     * in the queue.
     */
    private ImageUploadThread thread;
    /**
     * Byte length of the current multipart body, used by the progress listener as the divisor for
     * percentages; set for each upload before the request runs.
     */
    private long totalSize = 0;
    /**
     * Last percentage that was broadcast, so progress goes out only in jumps of more than five
     * points or at 100.
     */
    private int oldProgressCount = 0;
    /**
     * Created together with the service on the main thread, so runnables posted here (the toasts)
     * run on the main looper.
     */
    private Handler handler = new Handler();

    /**
     * Returning null means the service cannot be bound and is driven only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Synchronized with manageQueue so that a new request and a finishing upload cannot both see
     * thread as null and start two uploads.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        AppLog.Log(TAG, "onStartCommand", "* * * * * * * * * * * IMAGE UPLOAD SERVICE STARTED * * * * * * * * * * * *");
        // Set true while the queue is being worked and set back to false after each task ends in
        // doFileUpload.
        MyApplication.stopLastSeenUpdate = true;
        oldProgressCount = 0;

        try {
            MessageModel model = intent.getParcelableExtra("data");
            UserDetail friendDetail = intent.getParcelableExtra("friend_detail");
            // holderPosition is the list position echoed back in every progress, update and error
            // broadcast for this message.
            int holderPosition = intent.getExtras().getInt("holderPosition");

            AppLog.Log(TAG, "onStartCommand", "Image upload service holderPosition found:"+holderPosition);
            AppLog.Log(TAG, "onStartCommand", "Image upload service model id&status:"+model.getId()+";"+model.getMessageStatus());
            if (myQueue == null) {
                myQueue = new LinkedList<>();
            }

            ImageUploadThread tempThread = new ImageUploadThread(model, friendDetail, holderPosition);
            myQueue.add(tempThread);

            AppLog.Log(TAG, "onStartCommand", "My Image Queue size ::" + myQueue.size());

            // A thread is started only when none is running; otherwise the new task waits until
            // manageQueue polls it. Example: three quick requests start task one here and leave
            // tasks two and three in the queue.
            if (thread == null) {
                thread = myQueue.poll();
                thread.start();
            }

        } catch (Exception e) {
            // Any failure reading the extras, including a null intent that START_STICKY allows on
            // restart, is logged, and nothing is queued.
            e.printStackTrace();
            AppLog.LogE(TAG, "onStartCommand", e.toString());
            AppLog.LogE(TAG, "onStartCommand", Log.getStackTraceString(e));
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }


    /**
     * Runs on the worker thread at the end of each doFileUpload. On an empty queue poll returns
     * null, which sets thread back to null and stops the service.
     */
    private synchronized void manageQueue() {
        AppLog.Log(TAG, "manageQueue", "* * * * * * * * * * * * Image upload service manageQueue * * * * * * * * * * * *");
        thread = myQueue.poll();
        if (thread != null) {
            thread.start();
        } else {
            AppLog.Log(TAG, "manageQueue", "Queue size is empty ::" + myQueue.size());
            stopSelf();
        }
    }

    /**
     * One queued upload; run calls doFileUpload on this new thread so the network and Realm work
     * stay off the main thread.
     */
    class ImageUploadThread extends Thread {
        private MessageModel model;
        private UserDetail friendDetail;
        private int holderPosition;

        ImageUploadThread(MessageModel model, UserDetail friendDetail, int holderPosition) {
            this.model = model;
            this.friendDetail = friendDetail;
            this.holderPosition = holderPosition;
        }

        @Override
        public void run() {
            doFileUpload(model, friendDetail, holderPosition);
        }
    }

    /**
     * Reads the whole stream as text line by line and appends a newline after every line, so
     * "a\r\nb" becomes "a\nb\n". On a read error it logs and returns whatever was read so far; the
     * stream is closed in either case.
     */
    private String convertStreamToString(InputStream is) {

		/*
         * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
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
     * Runs on an ImageUploadThread. It opens its own Realm instance because a Realm instance is
     * bound to the thread that opened it. Every exit path closes that instance, calls manageQueue
     * and clears stopLastSeenUpdate so that the next task can start.
     */
    private void doFileUpload(MessageModel model, UserDetail friendDetail, final int holderPosition) {

        Realm realm = Realm.getDefaultInstance();

        // Forwarded messages skip the upload: the stored path is cut down to its file name and
        // passed on as if the upload had already finished.
        if (model.isForwarding()) {
            File file1 = new File(model.getMessage());
            model.setMessage(file1.getName());
            onUploadComplete(model, friendDetail, holderPosition, realm);
        } else {

            AppLog.Log(TAG, "doFileUpload", "* * * * * * * * * * * * Image upload service doFileUpload started * * * * * * * * * * * *");

            String pathToOurFile;
            String urlServer = "https://chat-server.example/upload_fil.php";

            String[] q;
            try {
                // The message holds "path?--suffix". split takes a regex, so the question mark is
                // escaped. Example: "/x/a.jpg?--h" gives q = ["/x/a.jpg", "h"]. A null message
                // throws here and takes the failure branch.
                q = model.getMessage().split("\\?--");
            } catch (Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
                    }
                });
                // This is the same cleanup as at the normal end of the method. Returning without
                // manageQueue would leave thread non-null and stall the queue.
                if (realm != null && !realm.isClosed()) {
                    realm.close();
                }
                manageQueue();
                MyApplication.stopLastSeenUpdate = false;
                return;
            }

            String tkn = "";
            File file = new File(q[0]);

            //File size in kilobytes
            int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
            AppLog.Log(TAG, "doFileUpload", "File Size: " + file_size);

            // file.length() is divided by 1024 with integer division, so a 1,500,000-byte file
            // counts as 1464 KB. 15360 KB is 15 × 1024 KB. A larger file is not uploaded: its
            // pending message row is deleted from Realm and "message_insert" is broadcast.
            if(file_size > 15360){
                try {
                    // Toasts must be shown from the main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_file_limit), Toast.LENGTH_LONG).show();
                        }
                    });
                    int updateId = RealmAdapter.deleteMessageId(model.getId(), realm);
                    AppLog.Log(TAG, "doFileUpload", "RealmAdapter.deleteMessageId() >>>> UPDATE ID: " + updateId);
                    Intent i = new Intent("message_insert");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.LogE(TAG, "doFileUpload", e.toString());
                    AppLog.LogE(TAG, "doFileUpload", Log.getStackTraceString(e));
                }
                if (realm != null && !realm.isClosed()) {
                    realm.close();
                }
                manageQueue();
                MyApplication.stopLastSeenUpdate = false;
                return;
            }

            // Keeps the part after the first "?--" so it can be added back after the upload; with
            // no suffix tkn stays empty. Example: q = ["/x/a.jpg", "h"] gives tkn "?--h".
            if (q.length != 1) {
                tkn = "?--" + q[1];
            }

            AppLog.Log(TAG, "doFileUpload", "File Name: " + file.getName());

            String[] temp = file.getName().split("\\.");

            //This array is for finding image type
            AppLog.Log(TAG, "doFileUpload", "temp array:" + Arrays.toString(temp));
            // Takes the last dot-separated part of the name: "a.b.jpg" gives "jpg", and a name
            // with no dot gives the whole name.
            final String file_type = temp[temp.length - 1];

            String imageName = file.getName();

            String imagePath = q[0];

            pathToOurFile = imagePath;

            HttpParams httpParameters = new BasicHttpParams();

            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
            // Both timeouts are in milliseconds: 3,000,000 to connect (50 minutes) and 300,000 for
            // socket reads (5 minutes).
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000000);
            HttpConnectionParams.setSoTimeout(httpParameters, 300000);
            HttpConnectionParams.setTcpNoDelay(httpParameters, true);

            httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
            // With expect-continue turned off, the client sends the body at once instead of
            // waiting for a 100 Continue reply.
            httpParameters.setBooleanParameter("http.protocol.expect-continue", false);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            HttpPost httppost = new HttpPost(urlServer);
            httppost.setHeader("User-Agent", "android-agent");
            httppost.setHeader("Connection", "keep-alive");

            FileBody filebodyImage;

            try {

                String pic_name = imageName;

                File file_photo = new File(pathToOurFile);
                filebodyImage = new FileBody(file_photo, pic_name, "", "") {
                };

                CustomMultiPartEntity.ProgressListener pListener = new CustomMultiPartEntity.ProgressListener() {

                    @Override
                    public void transferred(long num) {

                        // Dividing as a float keeps the fraction before scaling. Example:
                        // totalSize 2,000,000 and num 130,000 give 6.5, which the cast turns into
                        // 6.
                        int progressCount = (int) ((num / (float) totalSize) * 100);

                        // Broadcasts only when the value jumps by more than five points or reaches
                        // 100. Continuing the example, 6 is sent after 0, and nothing more is sent
                        // until the value reaches 12.
                        if ((oldProgressCount != progressCount &&
                                progressCount - oldProgressCount > 5) || progressCount == 100) {
                            oldProgressCount = progressCount;
                            AppLog.Log(TAG, "doFileUpload", "Progress: " + progressCount);
                            Intent intent = new Intent("message_progress");
                            intent.putExtra("progressCount", progressCount);
                            intent.putExtra("holderPosition", holderPosition);
                            intent.putExtra("temp_msg_id", model.getTempMsgID());
                            intent.putExtra("msg_id", model.getMessageId());
                            LocalBroadcastManager.getInstance(UploadImageService.this.getApplicationContext()).sendBroadcast(intent);
                        }
                    }
                };

                CustomMultiPartEntity reqEntity = new CustomMultiPartEntity(pListener);
                reqEntity.addPart("uploaded_file", filebodyImage);

                httppost.setEntity(reqEntity);
                // Must be set before execute because the listener divides by it. oldProgressCount
                // is reset so that this upload's first step is measured from 0.
                totalSize = reqEntity.getContentLength();
                oldProgressCount = 0;

                HttpProtocolParams.setUserAgent(httpclient.getParams(), "Android");

                AppLog.Log(TAG, "doFileUpload", "Before httpclient.execute >>>> totalSize: " + totalSize);
                HttpResponse response = httpclient.execute(httppost);

                AppLog.Log(TAG, "doFileUpload", "Server Response " + response.toString());
                InputStream is = response.getEntity().getContent();
                String result = convertStreamToString(is);
                AppLog.Log(TAG, "doFileUpload", "After getting server response1: " + result);
                is.close();

                try {
                    // The server must answer with a JSON object that holds a boolean "success". A
                    // body that is not JSON, or one missing that key, throws JSONException and is
                    // treated as a failure.
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getBoolean("success")) {
                        // the header goes with the file name as "name?--header"
                        model.setMessage(imageName + tkn);
                        onUploadComplete(model, friendDetail, holderPosition, realm);
                    } else {
                        // A rejected upload is stored under its bare file name, without the
                        // suffix.
                        model.setMessage(imageName);
                        onUploadFailed(model, holderPosition, realm);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLog.LogE(TAG, "doFileUpload", e.toString());
                    AppLog.LogE(TAG, "doFileUpload", Log.getStackTraceString(e));
                    model.setMessage(imageName);
                    onUploadFailed(model, holderPosition, realm);
                }

            } catch (IOException e) {
                // An IOException while sending or reading the reply fails the message with its
                // text unchanged, still holding the full path and suffix.
                e.printStackTrace();
                AppLog.LogE(TAG, "doFileUpload", e.toString());
                AppLog.LogE(TAG, "doFileUpload", Log.getStackTraceString(e));
                onUploadFailed(model, holderPosition, realm);
            } finally {
                // Releases the client's connections whatever the outcome.
                httpclient.getConnectionManager().shutdown();
            }
        }

        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        manageQueue();
        MyApplication.stopLastSeenUpdate = false;
    }

    /**
     * Marks the message as failed: server id 0 and status 99 are written to Realm with the
     * instance passed in, which must belong to the calling thread. The "message_error" broadcast
     * goes out only when the update returns a positive count, but the toast is always posted to
     * the main thread.
     */
    private void onUploadFailed(MessageModel model, int holderPosition, Realm realm) {
        model.setMessageId(0);
        model.setMessageStatus(99);
        MessageModel myModel = model;
        int updateId = RealmAdapter.updateServerMessageId(myModel, realm, getApplicationContext());
        AppLog.Log(TAG, "onUploadFailed", "RealmAdapter.updateServerMessageId() >>>> UPDATE ID: " + updateId);
        if (updateId > 0) {
            AppLog.Log(TAG, "onUploadFailed", "**************Message Real Id Update Success, Status -1-----ERROR for model id: " + model.getId());
            Intent intent = new Intent("message_error");
            intent.putExtra("data", myModel);
            intent.putExtra("holderPosition", holderPosition);
            intent.putExtra("temp_msg_id", model.getTempMsgID());
            intent.putExtra("msg_id", model.getMessageId());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs on the upload thread after a successful or forwarded upload. It starts a media scan of
     * the outgoing image folder and sends the message over XMPP when a connected, authenticated
     * session exists. It then records the message with the server through one or more sendImage
     * threads. An XMPP error or a missing connection does not stop the server step.
     */
    public void onUploadComplete(MessageModel model, UserDetail friendDetail, final int holderPosition, Realm realm) {
        MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_out/"));
        final MediaScannerConnection scanner = new MediaScannerConnection(getApplicationContext(), client);
        client.setScanner(scanner);
        scanner.connect();

        // Fills the cached application, manager and connection lazily. If the manager is still
        // null, connection keeps whatever value it held before.
        if (myApp == null) {
            myApp = (MyApplication) getApplication();
        }

        if (xmppManager == null) {
            xmppManager = myApp.getXmppManager();
        }

        if (xmppManager != null) {
            connection = xmppManager.returnConnection();
        }

        if (connection != null) {
            MyPreference preference = new MyPreference(getApplicationContext());
            UserDetail myDetail = preference.getDetail();

            if (connection.isConnected() && connection.isAuthenticated()) {
                try {

                    model.setRoute("message");

                    // who == 1 takes the one-to-one or broadcast path; any other value sends to
                    // each member of the group whose id is the model's friend id.
                    if (model.getWho() == 1) {
                        // A friend whose image text contains "broadcast" is treated as a broadcast
                        // list.
                        if (!friendDetail.getImage().contains("broadcast")) {
                            xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), friendDetail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);

                            //ON OFF MESSAGE
                            MessageModel onOffMessage = new MessageModel();
                            // After the image, an "onOff" route message with status 1 and both
                            // user ids is sent to the same address under the same temp id.
                            onOffMessage.setMessageStatus(1);
                            onOffMessage.setRoute("onOff");
                            onOffMessage.setFriendId(friendDetail.getUserId());
                            onOffMessage.setUserID(myDetail.getUserId());
                            xmppManager.sendMessage(onOffMessage, myDetail, model.getTempMsgID(), friendDetail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);

                        } else {
                            // Each member is sent the same model with its friend id overwritten,
                            // and the sender's own number is skipped. After the loop the friend id
                            // holds the last member's id.
                            for (UserDetail user : RealmAdapter.getBroadcastMembers(model.getFriendId(), realm)) {

                                model.setFriendId(user.getUserId());

                                if(!myDetail.getPhoneNo().equals(user.getPhoneNo())){
                                    xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), user.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                }
                            }
                        }
                    } else {
                        // Group messages skip the sender. When cannotSendMessage is 0 and
                        // canSendToAdmin is 1, a member gets the message only if the sender or
                        // that member is the group admin; otherwise every other member gets it.
                        // Example: with admin id 7 and sender id 3, only member 7 receives it. The
                        // display name becomes "groupName@senderName".
                        for (UserDetail user : RealmAdapter.getGroupMembers(model.getFriendId(), realm)) {

                            /** check for same user phone no**/
                            if(!myDetail.getPhoneNo().equals(user.getPhoneNo())){

                                /** Check for admin */
                                if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1) {
                                    /** if Me admin **/
                                    if (friendDetail.getAdminID() == myDetail.getUserId()) {
                                        model.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                                        xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), user.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                    }
                                    /** if user admin **/
                                    else if (friendDetail.getAdminID() == user.getUserId()) {
                                        model.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                                        xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), user.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                    }
                                }
                                else {
                                    model.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                                    xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), user.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                }
                            }
                        }
                    }
                } catch (XMPPException e) {
                    // XMPP errors are only printed; the server step below still runs.
                    e.printStackTrace();
                }

            } else {
                // Without a live, authenticated session, a background thread drops the XMPP
                // manager and fetches a new one; this message is not resent over XMPP here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myApp.setXmppManagerNull();
                        xmppManager = myApp.getXmppManager();
                    }
                }).start();
            }
        }

        // Server recording makes one request for a direct chat, one per member for a broadcast
        // list, and one with the friend id for any other group.
        if (!friendDetail.isGroup()) {
            sendImage(model, model.getFriendId(), holderPosition);
        } else if (friendDetail.getImage().contains("broadcast")) {
            // Sets who to 1 so that sendImage posts the broadcast copies to the one-to-one
            // endpoint.
            model.setWho(1);
            MyPreference preference = new MyPreference(getApplicationContext());
            UserDetail myDetail = preference.getDetail();

            for (UserDetail detail : RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), realm)) {
                // Each member's model comes from Utils.copyModel and is given that member's friend
                // id plus the sender's user id and display name. The sender's own number is
                // skipped, and every other member gets a separate sendImage thread, so these
                // requests run in parallel.
                MessageModel memberModel = Utils.copyModel(model);
                memberModel.setFriendId(detail.getUserId());
                memberModel.setUserID(myDetail.getUserId());

                if(!myDetail.getPhoneNo().equals(detail.getPhoneNo())){
                    memberModel.setDisplayNane(myDetail.getName());
                    sendImage(memberModel, memberModel.getFriendId(), holderPosition);
                }
            }

        } else {
            sendImage(model, model.getFriendId(), holderPosition);
        }


    }

    /**
     * Records a sent image with the server on a new thread. onUploadComplete therefore returns at
     * once, and manageQueue can start the next upload while this request runs. This thread opens
     * and closes its own Realm instance for the same thread-binding reason.
     */
    private void sendImage(final MessageModel model, final int friend_id, final int holderPosition) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                AppLog.Log(TAG, "ImageUploadThread -> sendImage", "Image Uploading Complete:: " + String.valueOf(model));
                // The type field is always "2" in this method, and temp_msg_id lets the reply be
                // matched to the pending row.
                List<NameValuePair> arrayList = new ArrayList<>();
                arrayList.add(new BasicNameValuePair("id", String.valueOf(model.getUserID())));
                arrayList.add(new BasicNameValuePair("friend_id", String.valueOf(friend_id)));
                arrayList.add(new BasicNameValuePair("message", String.valueOf(model.getMessage())));
                arrayList.add(new BasicNameValuePair("type", String.valueOf(2)));
                arrayList.add(new BasicNameValuePair("temp_msg_id", String.valueOf("" + model.getTempMsgID())));

                Realm realm = Realm.getDefaultInstance();

                try {
                    String result;
                    // who == 1 posts to the one-to-one message endpoint; any other value posts to
                    // the group endpoint.
                    if (model.getWho() == 1) {
                        result = new HttpRequest().postData("https://chat-server.example/message.php", arrayList);
                        AppLog.Log(TAG, "ImageUploadThread -> sendImage", "image friend id: " + result);
                        AppLog.Log(TAG, "ImageUploadThread -> sendImage", "Personal Image Message Sent");
                    } else {
                        result = new HttpRequest().postData("https://chat-server.example/message_group.php", arrayList);
                        AppLog.Log(TAG, "ImageUploadThread -> sendImage", "Group Image Message Sent");
                    }

                    AppLog.Log(TAG, "ImageUploadThread -> sendImage", "Response form server: " + result);

                    // The reply is parsed by AHttpResponse: isSuccess chooses the branch, and
                    // getSendMessage supplies the server's message id.
                    AHttpResponse response = new AHttpResponse(result, true);
                    MessageModel message = response.getSendMessage();

                    if (response.isSuccess) {

                        // On success the row is first reported as 100% done, using the message id
                        // it had before the server's id is applied.
                        Intent progressIntent = new Intent("message_progress");
                        progressIntent.putExtra("progressCount", 100);
                        progressIntent.putExtra("holderPosition", holderPosition);
                        progressIntent.putExtra("temp_msg_id", model.getTempMsgID());
                        progressIntent.putExtra("msg_id", model.getMessageId());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(progressIntent);

                        // The server id and status 1 are written to Realm. A positive update count
                        // triggers "message_update"; otherwise the message is marked failed.
                        model.setMessageId(message.getMessageId());
                        model.setMessageStatus(1);//Message send status

                        AppLog.Log(TAG, "ImageUploadThread -> sendImage", "setMessageID:: " + model.getMessageId());

                        int updateId = RealmAdapter.updateServerMessageId(model, realm, getApplicationContext());
                        AppLog.Log(TAG, "ImageUploadThread -> sendImage", "RealmAdapter.updateServerMessageId() >>>> UPDATE ID: " + updateId);
                        if (updateId > 0) {
                            AppLog.Log(TAG, "ImageUploadThread -> sendImage", "Message Real Id Update Success, Status 2 - SENT-----------");
                            Intent intent2 = new Intent("message_update");
                            intent2.putExtra("holderPosition", holderPosition);
                            intent2.putExtra("temp_msg_id", model.getTempMsgID());
                            intent2.putExtra("msg_id", model.getMessageId());
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
                        } else {
                            onUploadFailed(model, holderPosition, realm);
                            AppLog.Log(TAG, "ImageUploadThread -> sendImage", "Message Real Id  Update UnSucess");
                        }
                    } else {
                        onUploadFailed(model, holderPosition, realm);
                    }
                } catch (Exception e) {

                    // Any exception, including a parse or Realm error, also marks the message
                    // failed.
                    AppLog.LogE(TAG, "ImageUploadThread -> sendImage", e.toString());
                    AppLog.LogE(TAG, "ImageUploadThread -> sendImage", Log.getStackTraceString(e));

                    onUploadFailed(model, holderPosition, realm);
                    e.printStackTrace();
                }

                // Closed on this thread, which owns the instance.
                if (realm != null && !realm.isClosed()) {
                    realm.close();
                }
            }
        });
        t.start();
    }
}
