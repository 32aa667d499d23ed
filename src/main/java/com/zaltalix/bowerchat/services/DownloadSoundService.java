/*
 * Downloads sound files one at a time into a bower_sound folder on external storage, one job for
 * each start intent. onStartCommand queues a DownloadThread and starts it only if no download is
 * running. Each thread runs doSoundDownload, which broadcasts progress, records the result in
 * Realm and then calls manageQueue. manageQueue starts the next queued thread or stops the service
 * when the queue is empty. The queue and the current-thread field are only touched while holding
 * the service's monitor, so the intent thread and worker threads never start two downloads at
 * once.
 */
package com.zaltalix.bowerchat.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Utils;

import io.realm.Realm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.Queue;

public class DownloadSoundService extends Service {
    private static final String TAG = DownloadSoundService.class.getSimpleName();
    public static final int UPDATE_PROGRESS = 8344;
    /**
     * Built when the service is constructed on the main thread, so toasts posted through it run
     * where the UI allows them.
     */
    private Handler handler = new Handler();
    /**
     * Pending downloads, created lazily on the first start intent; never touch it outside the
     * service's monitor.
     */
    private Queue<DownloadThread> myQueue;
    /**
     * The download now running, or null when idle; a null value tells onStartCommand to start the
     * next job itself.
     */
    private DownloadThread thread;
    /**
     * Last progress value broadcast, used to throttle progress intents; it is reset for every new
     * start intent and every new download.
     */
    private int oldProgressCount = 0;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart and queues nothing; missing extras default to
        // 0.
        if (intent != null) {
            oldProgressCount = 0;
            String urlToDownload = intent.getStringExtra("url");
            int msg_id = intent.getIntExtra("msg_id", 0);
            int temp_msg_id = intent.getIntExtra("temp_msg_id", 0);
            int holderPosition = intent.getIntExtra("holderPosition", 0);

            AppLog.Log(TAG, "onStartCommand", "**** DownloadSoundService Lets Start Download*****:" + urlToDownload + ";msg_id=" + msg_id);

            // Same monitor as the synchronized manageQueue, so a finishing worker cannot poll the
            // queue while a new job is being added.
            synchronized (this) {
            if (myQueue == null) {
                myQueue = new LinkedList<DownloadThread>();
            }

            DownloadThread tempThread = new DownloadThread(urlToDownload, msg_id, temp_msg_id, holderPosition);
            myQueue.add(tempThread);

            AppLog.Log(TAG, "onStartCommand", "My Sound Download Queue size ::" + myQueue.size());

            if (thread == null) {
                thread = myQueue.poll();
                thread.start();
            }
            }
        }
        // START_STICKY asks the system to recreate the service with a null intent if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onDownloadFailed(int msgid, int holderPosition, Realm realm) {
        // Status 99 marks the message as failed; the error broadcast goes out only if the update
        // reports an affected row.
        int updateId = RealmAdapter.updateMessageDownloadStatus(msgid, 99, realm);
        if (updateId > 0) {
            AppLog.Log(TAG, "onDownloadFailed", "**************Message Status Update Success, Status -1-----ERROR for model id: " + msgid);

            Intent intent = new Intent("message_error");
            intent.putExtra("holderPosition", holderPosition);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.download_error), Toast.LENGTH_LONG).show();

            }
        });
    }


    private synchronized void manageQueue() {

        AppLog.Log(TAG, "manageQueue", "********* Sound upload service manageQueue**********************");

        // Runs on the worker that just finished; poll returns null when the queue is empty, which
        // leaves thread null for the next onStartCommand.
        thread = myQueue.poll();
        if (thread != null) {
            thread.start();
        } else {
            AppLog.Log(TAG, "manageQueue", "Queue size is empty ::" + myQueue.size());

            // Only reached with an empty queue, so no queued job is dropped by stopping.
            stopSelf();
        }
    }

    private void doSoundDownload(String urlToDownload, int msg_id, int temp_msg_id, int holderposition) {

        oldProgressCount = 0;
        Realm realm = Realm.getDefaultInstance();
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL("https://media.example/images/" + urlToDownload);
            URLConnection connection = url.openConnection();
            connection.connect();

            // Returns -1 when the server sends no length; progress then stays at 0 and no progress
            // intents are sent.
            int fileLength = connection.getContentLength();

            input = new BufferedInputStream(url.openStream());

            File file = null;
            String roots = Environment.getExternalStorageDirectory().toString();
            file = new File(roots + File.separatorChar + "BowerChat" + File.separatorChar + "bower_sound");
            file.mkdirs();

            String localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound" + File.separator + urlToDownload;

            AppLog.Log(TAG, "manageQueue", "Path :: " + localPath);

            // Canonical paths resolve names such as "../x", so a file name that would land outside
            // bower_sound is rejected before anything is written.
            String baseDir = file.getCanonicalPath() + File.separator;
            if (!new File(localPath).getCanonicalPath().startsWith(baseDir)) {
                input.close();
                throw new IOException("File name resolves outside of the sound folder: " + urlToDownload);
            }

            output = new FileOutputStream(localPath);


            AppLog.Log(TAG, "doSoundDownload", "**********************DOWNLOAD Sound STARTED url:" + url + "******************");

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            int progressCount = 0;


            while ((count = input.read(data)) != -1) {
                total += count;

                // Progress stays below 100 while writing; 100 is sent once the file is saved
                progressCount = fileLength > 0 ? (int) (total * 98 / fileLength) : 0;

                // Throttles broadcasts to jumps of more than 5 points. With a 10000-byte file,
                // after 2048 bytes progress is 2048*98/10000 = 20; if the last value sent was 14
                // that is a jump of 6, so it is broadcast, but a value of 19 would not be.
                if ((oldProgressCount != progressCount && progressCount - oldProgressCount > 5) || progressCount == 100) {
                    oldProgressCount = progressCount;
                    AppLog.Log(TAG, "doSoundDownload", "1 SOUND*********** progress :" + progressCount);

                    Intent intent = new Intent("message_progress");
                    intent.putExtra("progressCount", progressCount);
                    intent.putExtra("holderPosition", holderposition);
                    intent.putExtra("temp_msg_id", temp_msg_id);
                    intent.putExtra("msg_id", msg_id);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }

                output.write(data, 0, count);
            }

            AppLog.Log(TAG, "doSoundDownload", "**********************DOWNLOAD Sound FINISHED url:" + url + "******************");

            output.flush();
            output.close();
            input.close();

            // Status 2 records the completed download, and only after the file is flushed and
            // closed.
            RealmAdapter.updateMessageDownloadStatus(msg_id, 2, realm);
            AppLog.Log(TAG, "doSoundDownload", "2 SOUND*********** progress :100");

            // The final 100 is sent here, after the file is saved, so listeners only see 100 once
            // the file is complete.
            Intent intent = new Intent("message_progress");
            intent.putExtra("progressCount", 100);
            intent.putExtra("holderPosition", holderposition);
            intent.putExtra("temp_msg_id", temp_msg_id);
            intent.putExtra("msg_id", msg_id);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            try {
                Intent intent3 = new Intent("message_update");

                intent3.putExtra("holderPosition", holderposition);
                intent3.putExtra("temp_msg_id", temp_msg_id);
                intent3.putExtra("msg_id", msg_id);

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent3);

            } catch (Exception ex) {
                ex.printStackTrace();
                AppLog.LogE(TAG, "doSoundDownload", ex.toString());
                AppLog.LogE(TAG, "doSoundDownload", Log.getStackTraceString(ex));
            }


        } catch (FileNotFoundException ex) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_file_not_found), Toast.LENGTH_LONG).show();

                }
            });
            onDownloadFailed(msg_id, holderposition, realm);
        } catch (Exception e1) {

            AppLog.LogE(TAG, "doSoundDownload", "********* DOWNLOAD EXCEPTION *****");
            e1.printStackTrace();
            AppLog.LogE(TAG, "doSoundDownload", e1.toString());
            AppLog.LogE(TAG, "doSoundDownload", Log.getStackTraceString(e1));

            onDownloadFailed(msg_id, holderposition, realm);
        } finally {
            // Covers early exits from the try; on success the streams are already closed, so these
            // calls close them a second time.
            Utils.closeQuietly(output);
            Utils.closeQuietly(input);
        }

        // The Realm instance was opened on this worker thread and is closed on the same thread
        // before the next job starts.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }

        // Runs after success or failure, so one failed download never stalls the queue.
        manageQueue();
    }

    /**
     * Carries one job's arguments; started only from onStartCommand or manageQueue, one at a time.
     */
    class DownloadThread extends Thread {
        private String url;
        private int msg_id;
        private int temp_msg_id;
        private int holderposition;


        public DownloadThread(String url, int msg_id, int temp_msg_id, int holderposition) {
            this.url = url;
            this.msg_id = msg_id;
            this.holderposition = holderposition;
            this.temp_msg_id = temp_msg_id;
        }

        @Override
        public void run() {


            doSoundDownload(url, msg_id, temp_msg_id, holderposition);

        }
    }
}
