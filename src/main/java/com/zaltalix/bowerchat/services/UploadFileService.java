/*
 * Runs a background service that uploads chat attachments one at a time and then delivers them to
 * their recipients. Each start request wraps the message, the recipient and a list position into a
 * worker thread and adds it to a FIFO queue. Only one worker runs at a time, and when it ends it
 * starts the next one or stops the service. A worker posts the file as multipart form data and
 * reports progress through local broadcasts. On a successful JSON reply it sends the message over
 * XMPP and registers it with the message server on another thread, while failures mark the stored
 * message as failed.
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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileService extends Service {


    private static final String TAG =  UploadFileService.class.getSimpleName();
    /**
     * Pending workers waiting behind the current one. It is created lazily on the first start
     * request and guarded by this service's monitor together with thread.
     */
    private Queue<FileUploadThread> myQueue;
    /**
     * Created in the constructor, so it uses the looper of the thread that builds the service,
     * which is the main thread for an Android service; workers post their toasts through it.
     */
    private Handler handler;
    /**
     * The worker now uploading, or null when none is running. A non-null value makes new requests
     * wait in the queue.
     */
    private FileUploadThread thread;
    /**
     * Start id of the newest request, later passed to stopSelf(int). Android ignores that call if
     * a later start request has been delivered since.
     */
    private int lastStartId;
    /**
     * Byte length of the current multipart body, used by the progress listener as the denominator.
     */
    private long totalSize = 0;
    /**
     * Last progress value broadcast. It is reset per request and per upload so the throttle in the
     * listener starts again from zero.
     */
    private int oldProgressCount = 0;
    /**
     * Cached lazily by onUploadComplete. When the connection is not ready, xmppManager is replaced
     * from a background thread.
     */
    MyApplication myApp;
    XmppManager xmppManager;
    XMPPConnection connection;

    public UploadFileService() {
        this.handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because clients only start this service and never bind to it.
        return null;
    }

    /**
     * Queues one upload per start intent, which must carry the extras "data", "friend_detail" and
     * "holderPosition". The new worker starts at once only when no worker is running; otherwise
     * manageQueue starts it later. Any exception, such as the null intent a sticky restart
     * delivers, is logged and that request is dropped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.Log(TAG, "onStartCommand", "********* FileUploadService upload service started**********************");
        // Suspends last-seen updates while uploads run. doFileUpload clears the flag after each
        // worker finishes.
        MyApplication.getInstance().stopLastSeenUpdate =true;
        oldProgressCount = 0;
        try {
            MessageModel model = intent.getParcelableExtra("data");
            UserDetail friendDetail =intent.getParcelableExtra("friend_detail");
            int holderPosition = intent.getExtras().getInt("holderPosition");
            AppLog.Log(TAG, "onStartCommand", "FileUploadService upload service holderPosition found:"+holderPosition);
            AppLog.Log(TAG, "onStartCommand", "FileUploadService upload service model id&status:"+model.getId()+";"+model.getMessageStatus());
            // Shares this instance's monitor with the synchronized manageQueue, so a finishing
            // worker cannot poll the queue between the add and the null check below.
            synchronized (this) {
                lastStartId = startId;
                if (myQueue == null) {
                    myQueue = new LinkedList<>();
                }
                FileUploadThread tempThread = new FileUploadThread(model, friendDetail, holderPosition);
                myQueue.add(tempThread);
                AppLog.Log(TAG, "onStartCommand", "My FileUploadService Queue size ::" + myQueue.size());
                // A null thread means nothing is uploading. For example, three quick requests
                // start the first worker and leave two in the queue.
                if (thread == null) {
                    thread = myQueue.poll();
                    thread.start();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            AppLog.LogE(TAG, "onStartCommand", exp.toString());
            AppLog.LogE(TAG, "onStartCommand", Log.getStackTraceString(exp));
        }
        return Service.START_STICKY;
    }

    /**
     * Called once at the end of each worker's run to hand over to the next queued worker. When the
     * queue is empty, thread becomes null and the service asks to stop with the newest start id.
     */
    private synchronized void manageQueue() {
        AppLog.Log(TAG, "manageQueue", "********* FileUploadService upload service manageQueue**********************");
        thread = myQueue.poll();
        if (thread != null) {
            thread.start();
        } else {
            AppLog.Log(TAG, "manageQueue", "Queue size is empty ::" + myQueue.size());
            stopSelf(lastStartId);
        }
    }

    /**
     * Reads the whole stream as text line by line, ending every line with a newline, and closes
     * the stream in finally. After a read error it logs the error and returns whatever text was
     * read before it.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.LogE(TAG,"convertStreamToString", e.toString());
            AppLog.LogE(TAG,"convertStreamToString", Log.getStackTraceString(e));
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
     * One queued upload. run calls doFileUpload on this thread with the message, recipient and
     * list position captured at construction.
     */
    class FileUploadThread extends Thread {

        private MessageModel model;
        private UserDetail friendDetail;
        private int holderPosition;

        public FileUploadThread(MessageModel model, UserDetail friendDetail, int holderPosition){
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
     * Worker body run on a FileUploadThread. A forwarded message skips the upload; any other
     * message is size-checked and posted, and the JSON reply decides between onUploadComplete and
     * onUploadFailed. Every path ends by closing the Realm, calling manageQueue and clearing the
     * last-seen flag, and the early return for oversized files repeats those steps itself.
     */
    private void doFileUpload(final MessageModel model, final UserDetail friendDetail, final int holderPosition) {
        // Realm instances belong to the thread that opens them, so this worker opens its own and
        // hands it to the helpers below.
        Realm realm = Realm.getDefaultInstance();
        try {
        if(model.isForwarding()){
            // A forwarded message is not uploaded again. Its local path is cut down to the bare
            // file name, the same form stored after a fresh upload.
            String fimageName = new File(model.getMessage()).getName();
            model.setMessage(fimageName);
            onUploadComplete(model, friendDetail, holderPosition, realm);
        }else{
            AppLog.Log(TAG, "doFileUpload", "********* FileUploadService upload service doFileUpload started**********************");
            try{
                final File file = new File(model.getMessage());
                // file.length() is in bytes, and integer division gives whole kilobytes; for
                // example, 1,500,000 bytes becomes 1464.
                int file_size = Integer.parseInt(String.valueOf(file.length()/1024));
                AppLog.Log(TAG, "doFileUpload", "FileUploadService*********** file_size:"+file_size+" *******************");
                // size limit in KB (30 MB)
                if(file_size > Constant.UPLOAD_SIZE_LIMIT){
                    try {
                        // Toasts must run on the main thread, so the toast is posted through
                        // handler. The stored message is then deleted and "message_insert" is
                        // broadcast so listeners reload without it.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_file_limit), Toast.LENGTH_LONG).show();
                            }
                        });
                        RealmAdapter.deleteMessageId(model.getId(), realm);
                        Intent intent = new Intent("message_insert");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    catch (Exception exp) {
                        exp.printStackTrace();
                        AppLog.LogE(TAG, "doFileUpload", exp.toString());
                        AppLog.LogE(TAG, "doFileUpload", Log.getStackTraceString(exp));
                    }
                    if(realm!=null && !realm.isClosed()){
                        realm.close();
                    }
                    manageQueue();
                    MyApplication.stopLastSeenUpdate = false;
                    return;
                }
                AppLog.Log(TAG, "doFileUpload", "File Name :: "+file.getName());

                // Splits the name on literal dots. For "photo.final.jpg", temp is [photo, final,
                // jpg] and extension is "jpg"; a name with no dot yields the whole name.
                final String[] temp = file.getName().split("\\.");
                AppLog.Log(TAG, "doFileUpload", "temp array ::" + Arrays.toString(temp));
                String extension = temp[temp.length-1];

                final String urlString = "https://messenger.example/upload_fil.php";
                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                // Both timeouts are in milliseconds: the socket read timeout is 300,000 ms, five
                // minutes. Expect-continue is turned off below, so the body is sent without
                // waiting for an interim 100 reply.
                HttpConnectionParams.setConnectionTimeout(params, 3000000);
                HttpConnectionParams.setSoTimeout(params, 300000);
                HttpConnectionParams.setTcpNoDelay(params, true);
                params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);


                final HttpClient httpclient = new DefaultHttpClient(params);
                final HttpPost httppost = new HttpPost(urlString);

                httppost.setHeader("User-Agent", "android-agent");
                httppost.setHeader("Connection", "keep-alive");

                // The multipart part carries the local file name, with empty strings passed as its
                // content type and charset.
                FileBody filebody = new FileBody(new File(model.getMessage()), file.getName(), "", "") {
                };
                // For example, with totalSize 1,000,000 and num 300,000, progressCount is 29.
                CustomMultiPartEntity.ProgressListener pListener = new CustomMultiPartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        // upload progress is scaled to 98; 100 is sent once the message is stored on the server
                        int progressCount = (int) ((num / (float) totalSize) * 98);
                        // A broadcast goes out only when the value rose by more than 5 since the
                        // last one. So 29 after 20 is sent, but 24 after 20 is not.
                        if ((oldProgressCount != progressCount && (progressCount - oldProgressCount) > 5) || progressCount == 100) {
                            oldProgressCount = progressCount;
                            AppLog.Log(TAG, "doFileUpload", "FileUpload*********** progress :" + progressCount);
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

                reqEntity.addPart("uploaded_file", filebody);
                httppost.setEntity(reqEntity);

                // Must be set before execute, because the listener divides by totalSize while the
                // body is written. oldProgressCount is reset for the same reason.
                this.totalSize = reqEntity.getContentLength();
                oldProgressCount = 0;
                HttpProtocolParams.setUserAgent(httpclient.getParams(), "Android");
                AppLog.Log(TAG, "doFileUpload", "FileUpload*********** before httpclient.execute : totalSize:" + totalSize + "*******************");
                // Blocks this worker until the server replies. An IOException falls to the catch
                // below, and the message is then marked failed.
                HttpResponse response = httpclient.execute(httppost);
                AppLog.Log(TAG, "doFileUpload", "Server Response " + response.toString());
                InputStream is = response.getEntity().getContent();
                String resultString = convertStreamToString(is);
                AppLog.Log(TAG, "doFileUpload", "FileUpload*********** after getting server response1:" + resultString);
                is.close();
                // Releases the connections of this one-off client, since a new client is built for
                // every upload.
                httpclient.getConnectionManager().shutdown();
                final String fimageName = file.getName();
                try {
                    // The reply must be a JSON object with a boolean "success". A missing key or a
                    // non-JSON body throws JSONException and counts as a failure, and every
                    // outcome stores the bare file name first.
                    JSONObject jsonObject = new JSONObject(resultString);
                    if (jsonObject.getBoolean("success")) {
                        model.setMessage(fimageName);
                        onUploadComplete(model, friendDetail, holderPosition, realm);
                    } else {
                        model.setMessage(fimageName);
                        onUploadFailed(model, holderPosition, realm);
                    }
                } catch (JSONException jexp) {
                    jexp.printStackTrace();
                    AppLog.LogE(TAG, "doFileUpload", jexp.toString());
                    AppLog.LogE(TAG, "doFileUpload", Log.getStackTraceString(jexp));
                    model.setMessage(fimageName);
                    onUploadFailed(model, holderPosition, realm);
                }
            }
            catch (IOException ioexp){
                ioexp.printStackTrace();
                AppLog.LogE(TAG,"doFileUpload", ioexp.toString());
                AppLog.LogE(TAG,"doFileUpload", Log.getStackTraceString(ioexp));
                onUploadFailed(model, holderPosition, realm);
            }
        }
        } catch (RuntimeException exp) {
            exp.printStackTrace();
            AppLog.LogE(TAG, "doFileUpload", exp.toString());
            AppLog.LogE(TAG, "doFileUpload", Log.getStackTraceString(exp));
        }
        if(realm!=null && !realm.isClosed()){
            realm.close();
        }
        // Without this call thread would stay non-null, so later requests would only queue and the
        // service would never stop.
        manageQueue();
        MyApplication.stopLastSeenUpdate = false;
    }

    /**
     * Marks the message failed by clearing its server id, setting status 99 and saving it through
     * RealmAdapter. The error and insert broadcasts go out only when the update returns a positive
     * id. The failure toast is posted to the main thread in either case.
     */
    private void onUploadFailed(MessageModel model, int holderPosition, Realm realm){
        model.setMessageId(0);
        model.setMessageStatus(99);
        int updateId = RealmAdapter.updateServerMessageId(model, realm, getApplicationContext());
        if (updateId > 0) {
            AppLog.Log(TAG, "onUploadFailed", "**************Message Real Id Update Success, Status -1-----ERROR for model id: "+model.getId());
            Intent intent = new Intent("message_error");
            intent.putExtra("data", model);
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
     * Runs after a successful upload or for a forwarded message. It first sends the message over
     * XMPP when the connection is connected and authenticated; if the connection exists but is not
     * ready, a background thread resets and re-fetches the manager and nothing is sent this time.
     * Then, whatever XMPP did, sendFile registers the message with the server.
     */
    private void onUploadComplete(MessageModel model, UserDetail friendDetail, int holderPosition, Realm realm){
        if(myApp == null){
            myApp = ((MyApplication) getApplication());
        }
        if(xmppManager==null) {
            xmppManager = myApp.getXmppManager();
        }
        if(xmppManager!=null){
            connection = xmppManager.returnConnection();
        }
        if(connection!=null){
            final UserDetail myDetail = new MyPreference(getApplicationContext()).getDetail();
            if(connection.isConnected() && connection.isAuthenticated()) {
                try {
                    model.setRoute("message");
                    // A who value of 1 takes the personal path, where an image string containing
                    // "broadcast" marks a broadcast list. Any other value sends to every group
                    // member except this user.
                    if (model.getWho() == 1) {
                        //for personal broadcast
                        if (!friendDetail.getImage().contains("broadcast")){
                            xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), friendDetail.getPhoneNo() +"@"+getResources().getString(R.string.xmpp_server), friendDetail);
                            MessageModel onOffMessage = new MessageModel();
                            onOffMessage.setMessageStatus(1);
                            onOffMessage.setRoute("onOff");
                            onOffMessage.setFriendId(friendDetail.getUserId());
                            onOffMessage.setUserID(myDetail.getUserId());
                            // After the file message, a second message with route "onOff" and
                            // status 1 goes to the same recipient, carrying both user ids.
                            xmppManager.sendMessage(onOffMessage, myDetail, model.getTempMsgID(), friendDetail.getPhoneNo()+"@"+getResources().getString(R.string.xmpp_server),friendDetail);
                        }
                        else{
                            for (UserDetail detail : RealmAdapter.getBroadcastMembers(model.getFriendId(), realm)) {
                                // The same model is reused for every member, so its friend id is
                                // overwritten on each pass. The member whose phone number equals
                                // this user's is skipped.
                                model.setFriendId(detail.getUserId());
                                if (!myDetail.getPhoneNo().equals(detail.getPhoneNo())) {
                                    xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), detail.getPhoneNo()+"@"+getResources().getString(R.string.xmpp_server),friendDetail);
                                }
                            }
                        }
                    } else {
                        for (UserDetail detail : RealmAdapter.getGroupMembers(model.getFriendId(), realm)) {
                            if (!myDetail.getPhoneNo().equals(detail.getPhoneNo())) {
                                model.setDisplayNane(myDetail.getName());
                                xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), detail.getPhoneNo()+"@"+getResources().getString(R.string.xmpp_server),friendDetail);
                            }
                        }
                    }
                }
                catch (XMPPException exp){
                    exp.printStackTrace();
                }
            }
            else{
                new Thread(new Runnable() {// reconnect on a background thread
                    @Override
                    public void run() {   myApp.setXmppManagerNull();
                        xmppManager = myApp.getXmppManager();// if not then reinitiate
                    }
                }).start();
            }
        }// xmpp code end here

        // A non-group recipient gets one sendFile call. For a broadcast list, who is forced to 1
        // and each other member gets its own call with Utils.copyModel(model), because the loop
        // keeps changing model while earlier sendFile threads may still run. A plain group falls
        // to the last branch.
        if(!friendDetail.isGroup()){
            sendFile(model, model.getFriendId(), holderPosition);
        }else if(friendDetail.getImage().contains("broadcast")){
            model.setWho(1);
            final UserDetail myDetail = new MyPreference(getApplicationContext()).getDetail();
            for (UserDetail detail : RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), realm)) {
                model.setFriendId(detail.getUserId());
                model.setUserID(myDetail.getUserId());
                if (!myDetail.getPhoneNo().equals(detail.getPhoneNo())) {
                    model.setDisplayNane(myDetail.getName());
                    sendFile(Utils.copyModel(model), model.getFriendId(), holderPosition);
                }
            }
        }else{
            sendFile(model,model.getFriendId(), holderPosition);
        }
    }

    /**
     * Registers the uploaded file as a message with the server on a new thread, using the personal
     * endpoint when who is 1 and the group endpoint otherwise. On success it broadcasts progress
     * 100, stores the server id with status 1 and broadcasts "message_update". A rejected reply, a
     * failed local update or any exception goes to onUploadFailed, and the thread opens and closes
     * its own Realm.
     */
    void sendFile(final MessageModel model, final int friend_id, final int holderPosition ) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.Log(TAG, "FileUploadThread -> sendFile", "File Uploading Complete:: " + String.valueOf(model));
                // friend_id comes from the parameter rather than the model, so each broadcast call
                // keeps the member id it was given.
                List<NameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("id", "" + model.getUserID()));
                list.add(new BasicNameValuePair("friend_id", "" + friend_id));
                list.add(new BasicNameValuePair("message", model.getMessage()));
                list.add(new BasicNameValuePair("type", "8"));
                list.add(new BasicNameValuePair("temp_msg_id", "" + model.getTempMsgID()));

                Realm realm = Realm.getDefaultInstance();

                try {
                    String responseString;
                    if (model.getWho() == 1) {
                        responseString = new HttpRequest().postData("https://messenger.example/message.php", list);
                        AppLog.Log(TAG, "FileUploadThread -> sendFile", responseString);
                        AppLog.Log(TAG, "FileUploadThread -> sendFile", "************************************Personal FileUpload Message Sent");
                    } else {
                        responseString = new HttpRequest().postData("https://messenger.example/message_group.php", list);
                        AppLog.Log(TAG, "FileUploadThread -> sendFile", "************************************Group FileUpload Message Sent");
                    }
                    AppLog.Log(TAG, "FileUploadThread -> sendFile", "Response form server :: " + responseString);
                    AHttpResponse response = new AHttpResponse(responseString, true);
                    MessageModel message = response.getSendMessage();
                    // The final 100 is sent only here, after the server accepts the message, which
                    // matches the 98 cap used during the upload.
                    if (response.isSuccess) {
                        Intent intent2 = new Intent("message_progress");
                        intent2.putExtra("progressCount", 100);
                        intent2.putExtra("holderPosition", holderPosition);
                        intent2.putExtra("temp_msg_id", model.getTempMsgID());
                        intent2.putExtra("msg_id", model.getMessageId());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);

                        model.setMessageStatus(1);
                        // intent2 above was built before this line, so it still carries the
                        // model's earlier id, while the update broadcast carries the server's id.
                        model.setMessageId(message.getMessageId());
                        AppLog.Log(TAG, "FileUploadThread -> sendFile", "setMessageID:: "+model.getMessageId());

                        int updateId = RealmAdapter.updateServerMessageId(model, realm, getApplicationContext());
                        if (updateId > 0) {
                            AppLog.Log(TAG, "FileUploadThread -> sendFile", "**************Message Real Id Update Success, Status 2 - SENT-----------");
                            Intent intent5 = new Intent("message_update");
                            intent5.putExtra("data", message);
                            intent5.putExtra("temp_msg_id", model.getTempMsgID());
                            intent5.putExtra("msg_id", model.getMessageId());
                            intent5.putExtra("holderPosition", holderPosition);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent5);
                        } else {
                            onUploadFailed(model, holderPosition, realm);
                            AppLog.Log(TAG, "FileUploadThread -> sendFile", "******************Message Real Id  Update UnSucess");
                        }
                    } else {
                        onUploadFailed(model, holderPosition, realm);
                    }
                }
                catch (Exception exp) {
                    onUploadFailed(model, holderPosition, realm);
                    exp.printStackTrace();
                    AppLog.LogE(TAG, "FileUploadThread -> sendFile", exp.toString());
                    AppLog.LogE(TAG, "FileUploadThread -> sendFile", exp.toString());
                    AppLog.LogE(TAG, "FileUploadThread -> sendFile", Log.getStackTraceString(exp));
                }
                if(realm!=null && !realm.isClosed()){
                    realm.close();
                }
            }
        });
        t.start();
    }
}
