/*
 * Downloads video files one at a time from a queue, saves each under the BowerChat/bower_video_in
 * folder on external storage, then re-encodes it with FFmpeg and swaps the encoded copy in for the
 * download. onStartCommand and manageQueue share myQueue and the thread field under the service
 * lock. A new request starts a DownloadThread only when none is running, and each finished or
 * failed job polls the next one, stopping the service when the queue is empty. Progress, error and
 * update events go out as local broadcasts carrying holder position and message ids, with the
 * download filling the first part of the bar and encoding the rest, while message status is
 * written through RealmAdapter.
 */
package com.zaltalix.bowerchat.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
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
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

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
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class DownloadVideoService extends Service {


    public static final int UPDATE_PROGRESS = 8344;

    private static final String TAG = DownloadVideoService.class.getSimpleName();
    //Queue for downloads
    private Queue<DownloadThread> myQueue;
    /**
     * The job now running; null means idle, so onStartCommand may start the new job directly, and
     * manageQueue sets it back to null when the queue is drained.
     */
    private DownloadThread thread;
    /**
     * Last download progress value that was broadcast, used to throttle progress events; reset for
     * each request and each download.
     */
    private int oldProgressCount = 0;

    /**
     * Built along with the service object, so the toasts posted through it run on the thread that
     * constructed the service rather than on the worker.
     */
    private Handler handler = new Handler();
    /**
     * Last error text shown to the user through onDownloadFailed.
     */
    String error;
    private FFmpeg ffmpeg;
    /**
     * Total length of the video being encoded, in seconds, parsed from the FFmpeg Duration line
     * and used as the divisor for encoding progress.
     */
    int timeInsec = 0;

    public DownloadVideoService() {
    }

    /**
     * Synchronized with manageQueue, so adding to the queue and checking the thread field can't
     * interleave with a finishing job taking the next one. A null intent queues nothing, and
     * missing int extras default to 0.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {


        if (intent != null) {


            oldProgressCount = 0;

            String urlToDownload = intent.getStringExtra("url");
            int msg_id = intent.getIntExtra("msg_id", 0);
            int temp_msg_id = intent.getIntExtra("temp_msg_id", 0);
            int holderPosition = intent.getIntExtra("holderPosition", 0);

            AppLog.Log(TAG, "onStartCommand", "\n\n\n\n\n\n\n\n**** DownloadVideoService Lets Start Download*****:" + urlToDownload + ";msg_id=" + msg_id);
            if (myQueue == null) {
                myQueue = new LinkedList<DownloadThread>();
            }

            //add new download to queue and start if not busy
            DownloadThread tempThread = new DownloadThread(urlToDownload, msg_id, temp_msg_id, holderPosition);
            myQueue.add(tempThread);
            AppLog.Log(TAG, "onStartCommand", "My Video Download Queue size ::" + myQueue.size());
            // Starts the job only when idle; otherwise it waits in the queue until manageQueue
            // picks it up, so downloads run strictly one after another.
            if (this.thread == null) {
                this.thread = this.myQueue.poll();
                this.thread.start();

            }
        }


        // START_STICKY asks the system to recreate the service after it is killed, and it then
        // calls onStartCommand with a null intent unless start intents are pending, which the null
        // check above covers.
        return START_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * One queued download; start() runs the whole download and encode for its url and ids on a new
     * thread, and each instance is started once, by onStartCommand or manageQueue.
     */
    class DownloadThread extends Thread {
        private String url;
        private int msg_id;
        private int holderposition;
        private int temp_msg_id;

        public DownloadThread(String url, int msg_id, int temp_msg_id, int holderposition) {
            this.url = url;
            this.msg_id = msg_id;
            this.holderposition = holderposition;
            this.temp_msg_id = temp_msg_id;
        }

        @Override
        public void run() {

            doVideoDownload(url, msg_id, temp_msg_id, holderposition);
        }
    }


    /**
     * Writes status 99 for the message and sends "message_error" to the list only when the Realm
     * update returned an id above zero. The long toast is posted through handler in every case,
     * because this runs on the worker thread.
     */
    private void onDownloadFailed(int msgid, int holderPosition, Realm realm, String error) {


        int updateId = RealmAdapter.updateMessageDownloadStatus(msgid, 99, realm);
        if (updateId > 0) {
            // mark the message as failed in the list
            AppLog.Log(TAG, "onDownloadFailed", "**************Message Status Update Success, Status -1-----ERROR for model id: " + msgid);

            Intent intent = new Intent("message_error");
            intent.putExtra("holderPosition", holderPosition);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        }

        // on download failure
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * PICK NEW THREAD FROM QUEUE
     */
    private synchronized void manageQueue() {
        AppLog.Log(TAG, "manageQueue", "********* Video upload service manageQueue**********************");
        // Called when a job has ended, from the worker thread or from FFmpeg callbacks. Taking and
        // starting the next job under the lock keeps onStartCommand from starting a second one at
        // the same moment. When poll returns null the thread field becomes null, so a later
        // request starts at once, and stopSelf ends the service.
        this.thread = this.myQueue.poll();
        if (this.thread != null) {
            this.thread.start();
        } else {
            // if no more data in queue stop service
            AppLog.Log(TAG, "manageQueue", "Queue size is ::" + myQueue.size());
            stopSelf();
        }
    }

    /**
     * Resolves both paths canonically, removing ".." parts, and accepts the file only if its path
     * begins with the folder path plus a separator. For folder /sdcard/BowerChat/bower_video_in,
     * "clip.mp4" passes while "../clip.mp4" resolves to /sdcard/BowerChat/clip.mp4 and fails; the
     * folder itself fails too because of the trailing separator.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        return file.getCanonicalPath().startsWith(base + File.separator);
    }

    /**
     * Runs on a DownloadThread: streams the file to disk, reads its width and height, then hands
     * it to FFmpeg. Any exception before the encode is started marks the message failed and the
     * queue moves on at the end of this method; once it is started, the FFmpeg callbacks advance
     * the queue instead.
     */
    private void doVideoDownload(String urlToDownload, int msg_id, int temp_msg_id, int holderposition) {
        oldProgressCount = 0;
        // Realm instances are confined to the thread that opens them, so this one serves only the
        // failure path on this thread and is closed before the method returns.
        Realm realm = Realm.getDefaultInstance();
        InputStream input = null;
        OutputStream output = null;
        // Set once the encode has started; its end then takes the next download from the queue.
        boolean encoding = false;
        try {
            URL url = new URL("https://media.example/images/" + urlToDownload);
            //Open a connection to that URL.
            URLConnection ucon = url.openConnection();
            // This first connection is used only for the content length, which is -1 when the
            // server sends none; url.openStream below opens a separate connection for the data.
            ucon.connect();
            int fileLength = ucon.getContentLength();

            input = new BufferedInputStream(url.openStream());

            String roots = Environment.getExternalStorageDirectory().toString();
            final File myDir = new File(roots + File.separatorChar + "BowerChat" + File.separatorChar + "bower_video_in");
            myDir.mkdirs();
            String localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat"
                    + File.separator + "bower_video_in" + File.separator + urlToDownload;

            AppLog.Log(TAG, "doVideoDownload", "Path that video will be downloaded :: " + localPath);
            // Names that would resolve outside bower_video_in, for example through "..", close the
            // input and throw, and the generic catch turns that into a download failure.
            if (!isInsideFolder(myDir, new File(localPath))) {
                input.close();
                throw new IOException("Invalid video file name: " + urlToDownload);
            }
            output = new FileOutputStream(localPath);

            AppLog.Log(TAG, "doVideoDownload", "**********************DOWNLOAD Video STARTED url:" + url + "******************");
            byte data[] = new byte[1024];

            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;

                Bundle resultData = new Bundle();

                resultData.putInt("progress", fileLength > 0 ? (int) (total * 100 / fileLength) : 0);


                // downloading covers the first 20% of the overall progress
                int progressCount = fileLength > 0 ? (int) (((total * 98 / fileLength) * 2) / 10) : 0;


                // progressCount here only ranges from 0 to 19 in integer arithmetic: at the end 98
                // * 2 / 10 = 19, halfway 49 * 2 / 10 = 9. An event goes out only when the value
                // rose by more than 5 since the last one, so a steady download would send for
                // example 6, 12 and 18. An unknown length keeps the value at 0 and sends none.
                if ((oldProgressCount != progressCount && (progressCount - oldProgressCount) > 5) || progressCount == 100) {
                    oldProgressCount = progressCount;
                    Intent intent = new Intent("message_progress");
                    intent.putExtra("progressCount", progressCount);
                    intent.putExtra("holderPosition", holderposition);
                    intent.putExtra("temp_msg_id", temp_msg_id);
                    intent.putExtra("msg_id", msg_id);

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    AppLog.Log(TAG, "doVideoDownload", "DOWNLOAD VIDEO*********** progress :" + progressCount);
                }


                output.write(data, 0, count);

            }
            AppLog.Log(TAG, "doVideoDownload", "**********************DOWNLOAD Video FINISHED url:" + url + "******************");


            // Close streams
            output.flush();
            output.close();
            input.close();

            File file = new File(localPath);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            Uri uri = Uri.fromFile(file);
            retriever.setDataSource(getApplicationContext(), uri);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Width and height come back as strings and go unchanged into the -s option, so the
            // encode keeps the source resolution.
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever.release();

            int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
            AppLog.Log(TAG, "doVideoDownload", "*************VIDEO*********** file_size before ffmpeg:" + file_size + " *******************");

            String videoIn = localPath;
            // The timestamped name makes the output a separate file from the input FFmpeg reads;
            // onFinish later moves it onto the input's name.
            String videoOut = Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_in/"+ "Video_" + System.currentTimeMillis() + ".mp4";

            File videoOutFolder = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_in");
            if (!videoOutFolder.exists()) {
                videoOutFolder.mkdirs();
                AppLog.Log(TAG, "doVideoDownload", ">>> videoOutFolder created:" + videoOutFolder);
            } else {
                AppLog.Log(TAG, "doVideoDownload", ">>> videoOutFolder exists:" + videoOutFolder);
            }


            final String videoInFolder = file.getParentFile().getAbsolutePath() + "/";
            AppLog.Log(TAG, "doVideoDownload", ">>> VideoInFolder:" + videoInFolder);

            // re-encode the downloaded video with ffmpeg
            String cmd = "-y -i " + videoIn + " -strict experimental -vcodec libx264 -preset ultrafast -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s " + width + "x" + height + " " + videoOut;


            // The command is split on single spaces, so each argument, both paths included, must
            // contain no space to stay one array element.
            final String[] complexCommand = cmd.split(" ");


            // The encode command runs only from loadBinary's onSuccess, and each path that ends
            // without reaching the encode's onFinish calls manageQueue itself.
            ffmpeg = FFmpeg.getInstance(getApplicationContext());
            try {
                ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {

                    @Override
                    public void onStart() {
                        AppLog.Log(TAG, "doVideoDownload", "" + "onStart() ");
                    }

                    @Override
                    public void onFailure() {
                        AppLog.LogE(TAG, "doVideoDownload", "" + "onFailure()");
                        // No encode will run, so the queue moves on here; the downloaded file
                        // stays as it is and no failure status is written.
                        manageQueue();
                    }

                    @Override
                    public void onSuccess() {
                        AppLog.Log(TAG, "doVideoDownload", "deneme");

                        try {
                            ffmpeg.execute(complexCommand, new FFmpegExecuteResponseHandler() {

                                @Override
                                public void onSuccess(String s) {
                                    AppLog.Log(TAG, "doVideoDownload", "**********************execFFmpegBinary SUCCESS with output : " + s);
                                }

                                @Override
                                public void onProgress(String s) {
                                    // FFmpeg prints the input length as "  Duration: HH:MM:SS.xx",
                                    // and characters 12 to 20 hold HH:MM:SS, so "  Duration:
                                    // 00:01:30.00" gives 90 seconds.
                                    if (s.startsWith("  Duration: ")) {
                                        String time = s.substring(12, 20);
                                        String[] tokens = time.split(":");
                                        try {
                                            int hours = Integer.valueOf(tokens[0]) * 60 * 60;
                                            int minutes = Integer.valueOf(tokens[1]) * 60;
                                            int seconds = Integer.valueOf(tokens[2]);
                                            timeInsec = hours + minutes + seconds;
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (s.contains("time=") == true) {
                                        try {
                                            // Progress lines carry "time=HH:MM:SS", and the fixed
                                            // offsets after "time=" read the two digits of each
                                            // field. The local timeInsec shadows the field, which
                                            // is why the total is read as
                                            // DownloadVideoService.this.timeInsec.
                                            int time = s.indexOf("time=");
                                            int hours = Integer.valueOf(s.substring(time + 5, time + 7));
                                            int minutes = Integer.valueOf(s.substring(time + 8, time + 10));
                                            int seconds = Integer.valueOf(s.substring(time + 11, time + 13));
                                            int timeInsec = hours * 60 * 60 + minutes * 60 + seconds;

                                            // encoding covers the remaining 80% after the download's 20%
                                            int progressCount = (((timeInsec * 98 / DownloadVideoService.this.timeInsec) * 8) / 10) + 20;
                                            // Encoding maps onto 20 to 98: for a 90 second video
                                            // at time 45, 45 * 98 / 90 = 49, 49 * 8 / 10 = 39,
                                            // plus 20 gives 59, and at the end 98 * 8 / 10 + 20 =
                                            // 98. A total of 0 makes the division throw and the
                                            // catch below absorbs it, so that line sends nothing.
                                            // Unlike the download phase, each parsed line sends an
                                            // event.
                                            try {
                                                Intent intent = new Intent("message_progress");
                                                intent.putExtra("progressCount", progressCount);
                                                intent.putExtra("holderPosition", holderposition);
                                                intent.putExtra("temp_msg_id", temp_msg_id);
                                                intent.putExtra("msg_id", msg_id);

                                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                                AppLog.Log(TAG, "doVideoDownload", "**********************execFFmpegBinary onProgress proggress :  " + String.valueOf(progressCount));
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                                AppLog.LogE(TAG, "doVideoDownload", exception.toString());
                                                AppLog.LogE(TAG, "doVideoDownload", Log.getStackTraceString(exception));
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String s) {
                                    AppLog.LogE(TAG, "doVideoDownload", "**********************execFFmpegBinary FAILED with output : " + s);
                                }

                                @Override
                                public void onStart() {

                                }

                                // When the encoded file exists, the original is deleted and the
                                // new file renamed to the original path, so the message keeps
                                // pointing at the same name. The media scan, status update, final
                                // 100 event, "message_update" broadcast and queue step follow
                                // whether or not the output was produced.
                                @Override
                                public void onFinish() {
                                    AppLog.Log(TAG, "doVideoDownload", "**********************execFFmpegBinary onFinish Finished command : ffmpeg " + Arrays.toString(complexCommand));
                                    File newVideo = new File(videoOut);
                                    if (newVideo.exists()) {
                                        AppLog.Log(TAG, "doVideoDownload", "newVideo created :" + newVideo.getAbsolutePath());
                                        try {
                                            file.delete();
                                            newVideo.renameTo(file);
                                            AppLog.Log(TAG, "doVideoDownload", "newVideo renamed to :" + newVideo.getAbsolutePath());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    // Asks the media scanner to index the folder through the
                                    // helper client, which is given the connection via setScanner
                                    // before connect is called.
                                    final MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat"
                                            + File.separator + "bower_video_in" + File.separator));
                                    final MediaScannerConnection msc = new MediaScannerConnection(getApplicationContext(), client);
                                    client.setScanner(msc);
                                    msc.connect();

                                    // A fresh instance is needed because the worker's Realm is
                                    // closed when doVideoDownload returns; this one is closed
                                    // right after the update.
                                    Realm realm = Realm.getDefaultInstance();

                                    // Status 2 marks the finished case here, while the failure
                                    // path writes 99.
                                    RealmAdapter.updateMessageDownloadStatus(msg_id, 2, realm);
                                    if (realm != null && !realm.isClosed()) {
                                        realm.close();
                                    }

                                    int progressCount = 100;
                                    AppLog.Log(TAG, "doVideoDownload", "**********************execFFmpegBinary onProgress proggress :  " + String.valueOf(progressCount));
                                    Intent intent = new Intent("message_progress");
                                    intent.putExtra("progressCount", progressCount);
                                    intent.putExtra("holderPosition", holderposition);
                                    intent.putExtra("temp_msg_id", temp_msg_id);
                                    intent.putExtra("msg_id", msg_id);

                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                    try {
                                        Intent intent2 = new Intent("message_update");
                                        intent2.putExtra("holderPosition", holderposition);
                                        intent2.putExtra("temp_msg_id", temp_msg_id);
                                        intent2.putExtra("msg_id", msg_id);

                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                        AppLog.Log(TAG, "doVideoDownload", exception.toString());
                                        AppLog.Log(TAG, "doVideoDownload", Log.getStackTraceString(exception));
                                    }
                                    // The queue moves on only after every event for this message
                                    // has been sent.
                                    manageQueue();
                                }

                            });
                        } catch (FFmpegCommandAlreadyRunningException e) {
                            // Handle if FFmpeg is already running
                            AppLog.LogE(TAG, "doVideoDownload", "FFmpegCommandAlreadyRunningException");
                            e.printStackTrace();
                            // The encode never started, so the queue has to move on here.
                            manageQueue();
                        }
                    }

                    @Override
                    public void onFinish() {
                        AppLog.Log(TAG, "doVideoDownload", "" + "onFinish() ");
                    }
                });
                // Reached only when loadBinary did not throw; from here the FFmpeg callbacks own
                // the queue step, so the end of this method must skip it.
                encoding = true;
            } catch (FFmpegNotSupportedException e) {
                // Handle if FFmpeg is not supported by device
                error = getResources().getString(R.string.ffmpeg_not_supported);
                // encoding stays false, so the queue still moves on at the end of the method.
                onDownloadFailed(msg_id, holderposition, realm, error);
            }

            file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
            AppLog.Log(TAG, "doVideoDownload", "*************VIDEO*********** file_size after ffmpeg:" + file_size + " *******************");

        } catch (FileNotFoundException ex) {
            AppLog.LogE(TAG, "doVideoDownload", "FileNotFoundException");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_file_not_found), Toast.LENGTH_LONG).show();
                }
            });
            // on download failure
            error = getResources().getString(R.string.download_error);
            // A FileNotFoundException, whether from opening the output file or from reading the
            // server stream, shows a file-not-found toast in addition to the download error toast
            // from onDownloadFailed.
            onDownloadFailed(msg_id, holderposition, realm, error);
        } catch (Exception e) {
            AppLog.LogE(TAG, "doVideoDownload", "********* DOWNLOAD EXCEPTION *****");
            AppLog.LogE(TAG, "doVideoDownload", e.toString());
            AppLog.LogE(TAG, "doVideoDownload", Log.getStackTraceString(e));
            e.printStackTrace();

            // on download failure
            error = getResources().getString(R.string.download_error);
            onDownloadFailed(msg_id, holderposition, realm, error);
        }
        // These closes matter when an exception left a stream open; on the normal path both are
        // already closed.
        Utils.closeQuietly(output);
        Utils.closeQuietly(input);
        if(realm!=null&&!realm.isClosed()){
            realm.close();
        }


        // On any failure before the encode started, this is the only place the queue advances.
        if (!encoding) {
            manageQueue();
        }
    }


}
