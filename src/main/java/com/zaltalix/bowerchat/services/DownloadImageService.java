/*
 * Downloads chat images from the server's images path into bower_images_in on external storage,
 * one at a time, and stores the outcome in Realm. Start requests become DownloadThread objects in
 * myQueue, and a new one starts at once only when none is running. Each download ends in
 * manageQueue, which starts the next one or stops the service with the latest start id. Progress
 * goes out as "message_progress" local broadcasts. Success triggers a media scan of the images
 * folder, download status 2, a final 100 and a "message_update" broadcast; failure stores 99 and
 * broadcasts "message_error" through onDownloadFailed.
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

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyMediaScannerConnectionClient;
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

public class DownloadImageService extends Service {

    public static final int UPDATE_PROGRESS = 8344;
    private static final String TAG = DownloadImageService.class.getSimpleName();
    // Queue
    private Queue<DownloadThread> myQueue;
    // Thread Class
    private DownloadThread thread;
    /**
     * Reset both when a request arrives and when each download begins; doImageDownload compares
     * new percentages against it to throttle broadcasts.
     */
    private int oldProgressCount = 0;
    private int lastStartId;

    /**
     * Bound to the main thread's looper, because the service is created there; toasts from worker
     * threads are posted through it.
     */
    private Handler handler = new Handler();

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if(intent!=null) {
            oldProgressCount = 0;
            String urlToDownload = intent.getStringExtra("url");
            int msg_id = intent.getIntExtra("msg_id", 0);
            int temp_msg_id = intent.getIntExtra("temp_msg_id", 0);
            int holderPosition = intent.getIntExtra("holderPosition", 0);
            AppLog.Log(TAG, "onStartCommand", "**** DownloadImageService Lets Start Download*****:" + urlToDownload + ";msg_id=" + msg_id);
            if (myQueue == null) {
                myQueue = new LinkedList<>();
            }
            DownloadThread tempThread = new DownloadThread(urlToDownload, msg_id, temp_msg_id, holderPosition);
            myQueue.add(tempThread);
            AppLog.Log(TAG, "onStartCommand", "My Image Download Queue size ::" + myQueue.size());
            // A null thread marks the service idle; otherwise this entry waits for manageQueue,
            // and each entry is a new Thread because a Thread starts only once.
            if (thread == null) {
                thread = myQueue.poll();
                thread.start();
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the download thread with its Realm; the "message_error" broadcast depends on a
     * positive update result, while the toast is posted in every case.
     */
    private void onDownloadFailed(int msg_id, int positionHolder, Realm realm) {
        int updateId = RealmAdapter.updateMessageDownloadStatus(msg_id, 99, realm);
        if (updateId > 0) {
            AppLog.Log(TAG, "onDownloadFailed", "**************Message Status Update Success, Status -1-----ERROR for model id: " + msg_id);
            Intent intent = new Intent("message_error");
            intent.putExtra("holderPosition", positionHolder);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.download_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Canonical paths remove ".." and links before the prefix test, and the appended separator
     * means only entries strictly inside the directory match, not a sibling whose name merely
     * begins the same way.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    //Process after each thread completion
    private synchronized void manageQueue() {
        AppLog.Log(TAG, "manageQueue", "********* Video upload service manageQueue**********************");
        // Every doImageDownload ends here once; a null poll leaves thread null, which lets the
        // next request start at once.
        thread = myQueue.poll();
        if (thread != null) {
            thread.start();
        } else {
            AppLog.Log(TAG, "manageQueue", "Queue size is empty ::" + myQueue.size());
            stopSelf(lastStartId);
        }
    }

    class DownloadThread extends Thread {
        private String url;
        private int msg_id;
        private int holderposition;
        private int temp_msg_id;

        public DownloadThread(String url, int msg_id, int temp_msg_id, int holderPosition) {
            this.url = url;
            this.msg_id = msg_id;
            this.holderposition = holderPosition;
            this.temp_msg_id = temp_msg_id;
        }

        public void run() {
            doImageDownload(url, msg_id, temp_msg_id, holderposition);
        }
    }

    /**
     * Opens a thread-confined Realm for this worker; it is closed after the streams and before
     * manageQueue hands control onward.
     */
    private void doImageDownload(String urlToDownload, final int msg_id, final int temp_msg_id, final int holderposition) {
        Realm realm = Realm.getDefaultInstance();
        oldProgressCount = 0;
        InputStream input = null;
        OutputStream output = null;
        try {
            // Only the part before the first "?--" is used, both for the server path and for the
            // local file name; a string without "?--" is used whole, and a null string throws into
            // the generic catch and is stored as a failed download.
            String[] headerWithImagePath = urlToDownload.split("\\?--");
            URL url = new URL("https://messaging.example/images/" + headerWithImagePath[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();
            // download the file
            input = new BufferedInputStream(url.openStream());

            String roots = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(roots + File.separatorChar + "BowerChat" + File.separatorChar + "bower_images_in");
            myDir.mkdirs();
            String localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_in"
                                                + File.separator+ headerWithImagePath[0];
            AppLog.Log(TAG, "doFileDownload", "Path :: " + localPath);

            File localFile = new File(localPath);
            // Rejects an image name that would land outside bower_images_in before any file is
            // opened; the IOException is stored as a failed download.
            if (!isInsideDir(myDir, localFile)) {
                input.close();
                throw new IOException("Invalid file name: " + headerWithImagePath[0]);
            }

            // Output stream
            output = new FileOutputStream(localFile);
            AppLog.Log(TAG, "doFileDownload", "**********************DOWNLOAD IMAGE STARTED url:" + url + "******************");

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                int progressCount = fileLength > 0 ? (int) (total * 98 / fileLength) : 0;
                if ((oldProgressCount != progressCount && (progressCount - oldProgressCount) > 5) || (progressCount == 100)) {
                    oldProgressCount = progressCount;
                    AppLog.Log(TAG, "doFileDownload", "IMAGE *********** progress :" + progressCount);
                    Intent intent = new Intent("message_progress");
                    intent.putExtra("progressCount", progressCount);
                    intent.putExtra("holderPosition", holderposition);
                    intent.putExtra("temp_msg_id", temp_msg_id);
                    intent.putExtra("msg_id", msg_id);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }

                output.write(data, 0, count);
            }
            AppLog.Log(TAG, "doFileDownload", "**********************DOWNLOAD IMAGE FINISHED url:" + url + "******************");
            output.flush();
            output.close();
            input.close();

            //media SCANNING
            MyMediaScannerConnectionClient myMediaScanner = new MyMediaScannerConnectionClient(new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_in"
                    + File.separator));
            MediaScannerConnection msc = new MediaScannerConnection(getApplicationContext(), myMediaScanner);
            myMediaScanner.setScanner(msc);
            msc.connect();
            // Status 2 is stored only after the image is fully written and both streams are
            // closed.
            RealmAdapter.updateMessageDownloadStatus(msg_id, 2, realm);
            AppLog.Log(TAG, "doFileDownload", "IMAGE *********** progress :" + 100);
            Intent intent = new Intent("message_progress");
            intent.putExtra("progressCount", 100);
            intent.putExtra("holderPosition", holderposition);
            intent.putExtra("temp_msg_id", temp_msg_id);
            intent.putExtra("msg_id", msg_id);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            try{
                Intent intent1 = new Intent("message_update");
                intent1.putExtra("holderPosition", holderposition);
                intent1.putExtra("temp_msg_id", temp_msg_id);
                intent1.putExtra("msg_id", msg_id);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
            }catch(Exception e){
                e.printStackTrace();
                AppLog.LogE(TAG, "doFileDownload", e.toString());
                AppLog.LogE(TAG, "doFileDownload", Log.getStackTraceString(e));
            }
        } catch (FileNotFoundException e) {
            // A missing remote image or an uncreatable local file shows a not-found toast, then
            // onDownloadFailed posts a second toast.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_file_not_found), Toast.LENGTH_LONG).show();
                }
            });
            onDownloadFailed(msg_id, holderposition,realm);
        } catch (Exception e) {
            AppLog.LogE(TAG, "doFileDownload", "********* DOWNLOAD EXCEPTION *****");
            AppLog.LogE(TAG, "doFileDownload", e.toString());
            AppLog.LogE(TAG, "doFileDownload", Log.getStackTraceString(e));
            e.printStackTrace();
            onDownloadFailed(msg_id, holderposition,realm);
        }
        // Runs on success and failure alike; either stream may still be null here, and on success
        // both were already closed above.
        Utils.closeQuietly(output);
        Utils.closeQuietly(input);
        if( realm!=null && !realm.isClosed()) {
            realm.close();
        }
        // Runs after this worker's Realm is closed, so the next download opens its own instance on
        // its own thread.
        manageQueue();
    }
}
