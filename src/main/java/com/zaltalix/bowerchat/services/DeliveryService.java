/*
 * Reports message delivery to the server one message at a time and stores the server's answer in
 * the local Realm store. Each start request becomes a DeliveryUploadThread in myQueue, and it is
 * started at once only when no worker is running. A worker posts the delivery, schedules the
 * status write on the main thread through handler, then calls manageQueue, which starts the next
 * queued worker or stops the service when none remain. myQueue and thread are shared by start
 * requests and workers, and both are touched only while holding the service's monitor.
 */
package com.zaltalix.bowerchat.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.HttpRequest;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeliveryService extends Service {
    public static final int UPDATE_PROGRESS = 8344;
    private static final String TAG = DeliveryService.class.getSimpleName();
    // Queue
    private Queue<DeliveryUploadThread> myQueue;
    // Thread Class
    private DeliveryUploadThread thread;

    /**
     * Created along with the service, so it is bound to the main thread's looper, and Realm writes
     * posted to it run there rather than on the upload thread.
     */
    private Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            int msg_id = intent.getIntExtra("msg_id", 0);
            int message_id = intent.getIntExtra("message_id", 0);
            int user_id = intent.getIntExtra("user_id", 0);
            int temp_msg_id = intent.getIntExtra("temp_msg_id", 0);
            int holderPosition = intent.getIntExtra("holderPosition", 0);
            AppLog.Log(TAG, "onStartCommand", "**** Delivery Service*****;msg_id=" + msg_id + ";;message_id:" + message_id);
            // Uses the same monitor as the synchronized manageQueue, so a finishing worker cannot
            // poll the queue between the null check and the start below.
            synchronized (this) {
            if(myQueue==null){
                myQueue = new LinkedList<>();
            }
            DeliveryUploadThread tempThread = new DeliveryUploadThread(msg_id, message_id, user_id, temp_msg_id);
            myQueue.add(tempThread);

            AppLog.Log(TAG, "onStartCommand", "My Delivery Queue size ::" + myQueue.size());

            // A null thread means the service is idle; otherwise the new entry waits until the
            // running worker reaches manageQueue. Every entry is a fresh Thread, because a Thread
            // can be started only once.
            if(thread==null) {
                thread = myQueue.poll();
                thread.start();
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //Process after each thread completion
    private synchronized void manageQueue() {
        AppLog.Log(TAG, "manageQueue", "********* Delivery upload service manageQueue**********************");
        // Each doUpload path reaches this exactly once; without it thread would stay non-null and
        // later requests would wait in the queue forever. Polling an empty queue returns null,
        // which also marks the service idle again.
        thread = myQueue.poll();
        if(thread!=null){
            thread.start();
        }else{
            AppLog.Log(TAG, "manageQueue", "Queue size is empty ::" + myQueue.size());
            stopSelf();
        }
    }

    class DeliveryUploadThread extends Thread {
        int msg_id;
        int temp_msg_id;
        int message_id;
        int user_id;

        public DeliveryUploadThread(int msg_id, int message_id, int user_id, int temp_msg_id) {
            this.msg_id = msg_id;
            this.message_id = message_id;
            this.temp_msg_id = temp_msg_id;
            this.user_id = user_id;
        }

        public void run() {
            doUpload(msg_id, message_id, temp_msg_id, user_id);
        }
    }

    /**
     * Sends message_id, user_id, temp_msg_id and a fixed delivery_type of 1, then maps the JSON
     * "success" flag to a read status of 1 (true) or 0 (false) for the local message msg_id.
     */
    private void doUpload(final int msg_id, int message_id, int temp_msg_id, int user_id) {
        ArrayList<NameValuePair> nameValuePairs;
        HttpRequest request;
        try {
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("message_id", ""+message_id));
            nameValuePairs.add(new BasicNameValuePair("delivery_type", "1"));
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
            nameValuePairs.add(new BasicNameValuePair("temp_msg_id", String.valueOf(temp_msg_id)));

            request = new HttpRequest();
        } catch (Exception e) {
            // A failure while building the request advances the queue here and returns, so
            // manageQueue is not reached a second time at the end.
            AppLog.LogE(TAG, "doUpload", "********* MESSAGE READ EXCEPTION *****");
            e.printStackTrace();
            manageQueue();
            return;
        }
        try {
            String sResponse = request.postData("https://messaging.example/message_delivery.php", nameValuePairs);
            AHttpResponse aHttpResponse = new AHttpResponse(sResponse,true);

            AppLog.Log(TAG, "doUpload", "delivery service response:" + sResponse);
            JSONObject json = new JSONObject(sResponse);
            // A body that is not JSON, or a missing or non-boolean "success", throws into the
            // catch below, which leaves the local status unchanged.
            if(json.getBoolean("success")){
                //update message status
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Realm instances are confined to the thread that opened them, so this
                        // runnable opens and closes its own instance on the main thread.
                        Realm realm = Realm.getDefaultInstance();
                        int statusUpdate = RealmAdapter.updateMessagesRead(msg_id, 1, realm);
                        AppLog.Log(TAG, "doUpload", "delivery service update msg id:" + msg_id + ";status update:" + statusUpdate);
                        if(realm!=null && !realm.isClosed()) {
                            realm.close();
                        }
                    }
                });
            }else{
                //update message status
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Realm realm = Realm.getDefaultInstance();
                        int statusUpdate = RealmAdapter.updateMessagesRead(msg_id, 0, realm);
                        AppLog.Log(TAG, "doUpload", "delivery service error update msg id:" + msg_id + ";status update:" + statusUpdate);
                        if(realm!=null && !realm.isClosed()) {
                            realm.close();
                        }
                    }
                });
            }
        }catch (Exception e){
            // Request or response errors are ignored; the queue moves on
        }
        manageQueue();
    }
}
