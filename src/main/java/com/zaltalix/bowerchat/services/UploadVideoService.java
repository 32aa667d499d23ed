/*
 * Uploads chat videos one at a time from a queue, converting them with FFmpeg first when needed,
 * then announces the sent message over XMPP and registers it with the server over HTTP.
 * onStartCommand wraps each request in a VideoUploadThread and starts it only when no job is
 * active; each job ends by calling manageQueue, which starts the next job or stops the service
 * once the queue is empty. A video not marked as supported is converted first, and the conversion
 * callbacks start a fresh, unqueued thread that uploads either the converted file or, on any
 * failure, the original. The thread field, the queue and the videoIn/videoOut paths are shared
 * between these threads, and onStartCommand and manageQueue are both synchronized on the service.
 * Progress, errors and final state reach the UI as local broadcasts and are stored in Realm
 * through RealmAdapter.
 */
package com.zaltalix.bowerchat.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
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
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.MyMediaScannerConnectionClient;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.HttpRequest;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.xmpp.XmppManager;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import io.realm.Realm;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoService extends Service {

    private static final String TAG = UploadVideoService.class.getSimpleName();
    /**
     * Resolved lazily in onUploadComplete and kept in fields, so later jobs reuse the cached
     * connection.
     */
    MyApplication myApp;
    XmppManager xmppManager;
    XMPPConnection connection;
    /**
     * Pending jobs in arrival order. The queue is created on the first onStartCommand and polled
     * by manageQueue, and both methods are synchronized so the queue and the thread field change
     * together.
     */
    private Queue<VideoUploadThread> myQueue;
    /**
     * The job now running, or null when idle. onStartCommand starts a job only when this is null,
     * and manageQueue sets it to null once the queue drains, so the next request starts at once.
     */
    private VideoUploadThread thread;
    private long totalSize = 0;
    /**
     * Last upload progress value that was broadcast, used to throttle progress intents; it is
     * reset for each request and each upload.
     */
    private int oldProgressCount = 0;
    /**
     * Created together with the service object, so it posts to the main thread; worker threads use
     * it to show toasts.
     */
    private Handler handler = new Handler();
    int progressCount = 0;
    /**
     * Input and output paths of a conversion. doFileUpload writes them and the FFmpeg callbacks
     * read them later, so they always describe the most recent job that entered doFileUpload.
     */
    String videoIn;
    String videoOut;
    String originalVideoPath = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.Log(TAG, "onStartCommand", "********* Video upload service started**********************");
        // Raised while videos upload; doFileUpload lowers it again after a job completes.
        MyApplication.stopLastSeenUpdate = true;
        oldProgressCount = 0;
        try {
            // Every request carries the message, the chat partner and the list position. The
            // position is only echoed back in broadcasts so the UI can find the row. A sticky
            // restart can deliver a null intent; the exception that follows is caught below and
            // nothing is queued.
            MessageModel model = intent.getParcelableExtra("data");
            UserDetail friendDetail = intent.getParcelableExtra("friend_detail");
            int holderPosition = intent.getExtras().getInt("holderPosition");
            AppLog.Log(TAG, "onStartCommand", "Video upload service holderPosition found:" + holderPosition);
            AppLog.Log(TAG, "onStartCommand", "Video upload service model id&status:" + model.getId() + ";" + model.getMessageStatus());
            if (myQueue == null) {
                myQueue = new LinkedList<VideoUploadThread>();
            }
            // The job's outPath starts as the message text, which holds the local video path.
            // run() picks the conversion mode from isSupported_video, not from this status
            // argument.
            VideoUploadThread tempThread = new VideoUploadThread(model, 1, model.getMessage(), friendDetail, holderPosition);
            myQueue.add(tempThread);
            AppLog.Log(TAG, "onStartCommand", "My Video Queue size ::" + myQueue.size());
            // Published before the poll below, so the count includes the job that may start right
            // here.
            MyApplication.videoUploadSize = myQueue.size();

            // When a job is already running, the new one only waits in the queue; manageQueue
            // starts it after the current job completes.
            if (thread == null) {
                AppLog.Log(TAG, "onStartCommand", "thread null starting...... " + myQueue.size());
                thread = myQueue.poll();
                thread.start();
            } else {
                AppLog.Log(TAG, "onStartCommand", "thread not null************** ???? ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.LogE(TAG, "onStartCommand", e.toString());
            AppLog.LogE(TAG, "onStartCommand", Log.getStackTraceString(e));
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    /**
     * Runs one job on its own thread. doFileUpload does all its work there except the FFmpeg step,
     * which hands off to a new instance from its callbacks.
     */
    class VideoUploadThread extends Thread {

        private MessageModel model;
        private int uploadStatus = 1;
        private String outPath = "";
        private UserDetail friendDetail;
        private int holderPosition;

        public VideoUploadThread(MessageModel model, int status, String outPathTmp, UserDetail friendDetail, int holderPosition) {
            this.model = model;
            this.uploadStatus = status;
            this.outPath = outPathTmp;
            this.friendDetail = friendDetail;
            this.holderPosition = holderPosition;
        }

        @Override
        public void run() {
            // Mode 0 uploads the file as it is and mode 1 converts it first. For example, a re-run
            // after conversion has isSupported_video true, so it takes mode 0 and uploads whatever
            // path the model now holds.
            int willBeConverted = 0;
            if (!model.isSupported_video()) {
                willBeConverted = 1;
            }
            doFileUpload(model, willBeConverted, outPath, friendDetail, holderPosition);
        }
    }

    /**
     * Called once at the end of each completed job. It publishes the remaining count, moves the
     * next job into thread and starts it, or leaves thread null and stops the service when nothing
     * is left. Sharing the lock with onStartCommand means a new request is either queued for this
     * poll or started directly, never lost in between.
     */
    private synchronized void manageQueue() {
        AppLog.Log(TAG, "manageQueue", "********* Video upload service manageQueue**********************");
        MyApplication.videoUploadSize = myQueue.size();
        thread = myQueue.poll();
        if (thread != null) {
            AppLog.Log(TAG, "manageQueue", "manageQueue Queue size is  ::" + myQueue.size());
            thread.start();
        } else {
            AppLog.Log(TAG, "manageQueue", "manageQueue Queue size is empty ::" + myQueue.size());
            stopSelf();
        }
    }

    /**
     * Handles one job on the calling thread. Forwarded messages skip the upload, mode 1 starts
     * FFmpeg and returns, and modes 0 and 2 post the file as multipart form data, parse the JSON
     * reply and report success or failure. The Realm opened here belongs to this thread, because
     * Realm instances are tied to the thread that opened them.
     */
    private void doFileUpload(final MessageModel model, final int doConvert, final String outPath, final UserDetail friendDetail, final int holderPosition) {
        Realm realm = Realm.getDefaultInstance();
        // A forwarded message goes straight to delivery and the next job. The end of the method
        // checks isForwarding so that these steps run only once.
        if (model.isForwarding()) {
            onUploadComplete(model, friendDetail, holderPosition, realm);
            manageQueue();
            MyApplication.stopLastSeenUpdate = false;
        } else {
            AppLog.Log(TAG, "doFileUpload", "********* Video upload service doFileUpload started**********************:doConvert:" + doConvert);
            try {
                File file = new File(model.getMessage());
                originalVideoPath = model.getMessage();
                // Size in kilobytes, e.g. 5,242,880 bytes gives 5120; here it is only logged.
                int file_size1 = Integer.parseInt(String.valueOf(file.length() / 1024));
                AppLog.Log(TAG, "doFileUpload", "*************VIDEO*********** file_size before ffmpeg:" + file_size1 + " *******************");
                videoIn = model.getMessage();
                // The output name is the partner's user id, an underscore, the current time in
                // milliseconds and .mp4, so successive conversions for one chat get distinct
                // names.
                if (!friendDetail.isGroup()) {
                    videoOut = Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out/" + String.valueOf(friendDetail.getUserId()) + "_" + System.currentTimeMillis() + ".mp4";
                } else {
                    videoOut = Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out/" + String.valueOf(friendDetail.getUserId()) + "_" + System.currentTimeMillis() + ".mp4";
                }
                File videoOutFolder = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out");
                AppLog.Log(TAG, "doFileUpload", "Upload Video + videoOutFolder:" + videoOutFolder);
                // The .nomedia marker is created only when the folder is first made; by Android
                // convention it keeps the media scanner from indexing files there. If creating it
                // fails, the error is only printed.
                if (!videoOutFolder.exists()) {
                    videoOutFolder.mkdirs();
                    File dstFile = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out/.nomedia");
                    try {
                        dstFile.createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    AppLog.Log(TAG, "doFileUpload", "Upload Video + videoOutFolder created:" + videoOutFolder);
                } else {
                    AppLog.Log(TAG, "doFileUpload", "Upload Video + videoOutFolder exists:" + videoOutFolder);
                }
                String VideoInFolder = file.getParentFile().getAbsolutePath() + "/";
                AppLog.Log(TAG, "doFileUpload", "Upload Video + VideoInFolder:" + VideoInFolder);
                AppLog.Log(TAG, "doFileUpload", "Upload Video + video in:" + videoIn);
                AppLog.Log(TAG, "doFileUpload", "Upload Video + video out:" + videoOut);
                String working_path = Environment.getExternalStorageDirectory() + "/BowerChat/";
                // Mode 1 reads the duration to scale progress, and the frame size so the output
                // keeps the input's dimensions.
                if (doConvert == 1) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(getApplicationContext(), Uri.fromFile(new File(videoIn)));
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    retriever.release();
                    // Duration metadata is in milliseconds, e.g. "75300" becomes 75 seconds. A
                    // clip under one second gives 0; the progress division below then throws and
                    // that update is dropped by its catch.
                    final int timeInsec = Integer.valueOf(time) / 1000;
                    // Every failure path below marks the model as supported and starts a new
                    // unqueued VideoUploadThread, which then uploads the original file in mode 0.
                    // Only the successful conversion points the model at the converted file.
                    FFmpeg ffmpeg = FFmpeg.getInstance(getApplicationContext());
                    try {
                        ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {

                            @Override
                            public void onFailure() {
                                model.setSupported_video(true);
                                new VideoUploadThread(model, 2, outPath, friendDetail, holderPosition).start();
                            }

                            @Override
                            public void onSuccess() {
                                // Conversion reads from a fixed temp.mp4 copy, deleted first so a
                                // leftover from an earlier job is not reused. If the copy fails,
                                // this is only logged and FFmpeg still runs.
                                File videoTmp = new File(Environment.getExternalStorageDirectory() + "/BowerChat/temp_video_convert");
                                if (!videoTmp.exists()) {
                                    videoTmp.mkdirs();
                                }
                                final String videoPath = Environment.getExternalStorageDirectory() + "/BowerChat/temp_video_convert/temp.mp4";
                                final File tempVideo = new File(videoPath);
                                if (tempVideo.exists()) {
                                    tempVideo.delete();
                                }
                                try {
                                    Utils.copyFile(new File(videoIn), tempVideo);
                                    AppLog.Log(TAG, "doFileUpload", "video copied to : " + tempVideo.getAbsolutePath());
                                } catch (IOException e) {
                                    AppLog.LogE(TAG, "doFileUpload", "video copy io error");
                                }
                                // Re-encodes to H.264 with the ultrafast preset at CRF 24, plus
                                // AAC audio at 44.1 kHz, two channels and 96 kbit/s, keeping width
                                // by height; -y allows overwriting. The string is split on single
                                // spaces into FFmpeg's argument array.
                                String convertCommand = "-y -i " + tempVideo + " -strict experimental -vcodec libx264 -preset ultrafast -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s " + width + "x" + height + " " + videoOut;
                                final String[] command = convertCommand.split(" ");
                                try {
                                    ffmpeg.execute(command, new FFmpegExecuteResponseHandler() {

                                        @Override
                                        public void onSuccess(String message) {
                                            AppLog.Log(TAG, "doFileUpload", "**********************execFFmpegBinary SUCCESS with output : " + message);
                                            AppLog.Log(TAG, "doFileUpload", "**********************execFFmpegBinary onFinish Finished command : ffmpeg " + Arrays.toString(command));
                                            model.setSupported_video(true);
                                            model.setMessage(videoOut);
                                            new VideoUploadThread(model, 2, videoOut, friendDetail, holderPosition).start();
                                        }

                                        @Override
                                        public void onProgress(String message) {
                                            // ffmpeg reports the position as time=HH:MM:SS
                                            if (message.contains("time=")) {
                                                try {
                                                    // The offsets follow that layout: hours at +5,
                                                    // minutes at +8 and seconds at +11, two digits each;
                                                    // e.g. time=00:01:30 gives 90.
                                                    int timeIndex = message.indexOf("time=");
                                                    int hour = Integer.valueOf(message.substring(timeIndex + 5, timeIndex + 5 + 2));
                                                    int min = Integer.valueOf(message.substring(timeIndex + 8, timeIndex + 8 + 2));
                                                    int sec = Integer.valueOf(message.substring(timeIndex + 11, timeIndex + 11 + 2));
                                                    int timeSec = hour * 60 * 60
                                                            + min * 60
                                                            + sec;
                                                    // Conversion fills only the lower part of the bar.
                                                    // With a 50 s clip and 25 s done, 25*98/50 = 49,
                                                    // then 49*8/10 = 39; the end of the clip gives 78.
                                                    // Integer division truncates at each step.
                                                    int progress = (timeSec * 98 / timeInsec) * 8 / 10;
                                                    AppLog.Log(TAG, "doFileUpload", "2 VIDEO*********** progress :" + progress);
                                                    try {
                                                        // The UI matches the row by the temporary id, the
                                                        // server message id and holderPosition.
                                                        Intent intentProgress = new Intent("message_progress");
                                                        intentProgress.putExtra("progressCount", progress);
                                                        intentProgress.putExtra("holderPosition", holderPosition);
                                                        intentProgress.putExtra("temp_msg_id", model.getTempMsgID());
                                                        intentProgress.putExtra("msg_id", model.getMessageId());
                                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentProgress);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        AppLog.LogE(TAG, "doFileUpload", e.toString());
                                                        AppLog.LogE(TAG, "doFileUpload", Log.getStackTraceString(e));
                                                    }
                                                } catch (Exception e) {
                                                    // Any parse error, such as a short time field or a
                                                    // zero duration, just skips this progress update.
                                                    e.printStackTrace();
                                                }
                                            }
                                            AppLog.Log(TAG, "doFileUpload", "**********************execFFmpegBinary onProgress Started command : ffmpeg " + Arrays.toString(command));
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            AppLog.Log(TAG, "doFileUpload", "**********************execFFmpegBinary FAILED with output : " + message);
                                            AppLog.Log(TAG, "doFileUpload", "VIDEO*********** parse reuslt not successfull *** ");
                                            model.setSupported_video(true);
                                            new VideoUploadThread(model, 2, outPath, friendDetail, holderPosition).start();
                                        }

                                        @Override
                                        public void onStart() {
                                            AppLog.Log(TAG, "doFileUpload", "**********************execFFmpegBinary onStart Started command : ffmpeg " + Arrays.toString(command));
                                        }

                                        @Override
                                        public void onFinish() {
                                            AppLog.Log(TAG, "doFileUpload", "asd onFinish: ffmpeg " );
                                        }

                                    });
                                } catch (FFmpegCommandAlreadyRunningException e) {
                                    AppLog.Log(TAG, "doFileUpload", "FFmpegCommandAlreadyRunningException: ffmpeg " + e.getMessage());
                                    model.setSupported_video(true);
                                    new VideoUploadThread(model, 2, outPath, friendDetail, holderPosition).start();
                                }
                            }

                            @Override
                            public void onStart() {
                                AppLog.Log(TAG, "doFileUpload", "asd onStart: ffmpeg " );
                            }

                            @Override
                            public void onFinish() {
                                AppLog.Log(TAG, "doFileUpload", "asdasda onFinish: ffmpeg " );
                            }
                        });
                    } catch (FFmpegNotSupportedException e) {
                        model.setSupported_video(true);
                        new VideoUploadThread(model, 2, outPath, friendDetail, holderPosition).start();
                    }
                }
                // Mode 2 uploads outPath when that file exists and otherwise keeps the original
                // input file.
                if (doConvert == 2) {
                    File newVideo = new File(outPath);
                    if (newVideo.exists()) {
                        file = newVideo;
                    }
                }
                // Only modes 0 and 2 upload here. Mode 1 falls through, because its upload happens
                // in the thread that the conversion callbacks start.
                if (doConvert == 0 || doConvert == 2) {
                    int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
                    AppLog.Log(TAG, "doFileUpload", "*************VIDEO*********** file_size after ffmpeg:" + file_size + " *******************");
                    // The limit is compared in kilobytes. An oversized video is dropped: its
                    // pending message is deleted from Realm, the list is told to reload and the
                    // next job starts. The early return keeps the end of the method from polling
                    // the queue a second time.
                    if (file_size > Constant.UPLOAD_SIZE_LIMIT) {
                        try {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_file_limit), Toast.LENGTH_LONG).show();
                                }
                            });
                            RealmAdapter.deleteMessageId(model.getId(), realm);
                            Intent intent = new Intent("message_insert");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.LogE(TAG, "doFileUpload", e.toString());
                            AppLog.LogE(TAG, "doFileUpload", Log.getStackTraceString(e));
                        }
                        manageQueue();
                        return;
                    }
                    AppLog.Log(TAG, "doFileUpload", ">>>>>Video File Name :: " + file.getName());
                    // The extension is the text after the last dot, e.g. clip.final.mp4 gives mp4;
                    // a name with no dot yields the whole name.
                    String[] temp = file.getName().split("\\.");
                    AppLog.Log(TAG, "doFileUpload", ">>>>>temp array ::" + Arrays.toString(temp));
                    String extName = temp[temp.length - 1];
                    String fileName = "";
                    if (friendDetail.isGroup()) {
                        fileName = String.valueOf(model.getFriendId()) + "_" + System.currentTimeMillis() + "." + extName;
                    } else {
                        fileName = String.valueOf(model.getUserID()) + "_" + System.currentTimeMillis() + "." + extName;
                    }
                    String urlString = "https://uploads.example/upload_fil.php";
                    AppLog.Log(TAG, "doFileUpload", ">>>>>Video url string :: " + urlString);
                    String attachmentFileName = file.getName();
                    String crlf = "\r\n";
                    String twoHyphens = "--";
                    String boundary = "---------------------------boundary";
                    String endString = crlf + twoHyphens + boundary + twoHyphens + crlf;
                    String resultString = "";
                    // This is a static setting, so it applies to every HttpURLConnection in the
                    // process, not just this one.
                    HttpURLConnection.setFollowRedirects(false);
                    HttpURLConnection con = null;
                    String fileName1 = attachmentFileName;
                    try {
                        URL url = new URL(urlString);
                        con = (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("POST");
                        String Content_Type = "multipart/form-data; boundary=" + boundary;
                        con.setRequestProperty("Content-Type", Content_Type);
                        con.setDoOutput(true);
                        // The body is an empty metadata part followed by the file part. Each part
                        // opens with -- and the boundary, and endString closes the form with the
                        // boundary followed by --.
                        String metaData = "--" + boundary + crlf + "Content-Disposition: form-data; name=\"metadata\"" + crlf + crlf + crlf;
                        String mulitpart = "--" + boundary + crlf + "Content-Disposition: form-data; name=\"uploaded_file\"; filename=\"" + fileName1 + "\"" + crlf + "Content-Type: application/octet-stream" + crlf + "Content-Transfer-Encoding: binary" + crlf;
                        File videoFile = file;
                        // filesize counts the file bytes plus the closing trailer, and it is also
                        // written as a Content-length line inside the file part's headers.
                        long filesize = videoFile.length() + endString.length();
                        String length = "Content-length: " + filesize + crlf;
                        mulitpart += length;
                        mulitpart += crlf;
                        String requestString = metaData + mulitpart;
                        AppLog.Log(TAG, "doFileUpload", "VIDEO*********** before sending video : totalSize:" + filesize + "*******************");
                        // writeBytes sends one byte per character, so character counts equal byte
                        // counts here. For example, 300 characters of part headers, a 2000-byte
                        // file and a 40-character trailer give 300 + 2040 = 2340.
                        long videoSize = requestString.length() + filesize;
                        con.setRequestProperty("Content-length", "" + videoSize);
                        // 20 minutes in milliseconds; this bounds only connecting, and no read
                        // timeout is set here.
                        con.setConnectTimeout(20 * 60 * 1000);
                        con.connect();
                        DataOutputStream out = new DataOutputStream(con.getOutputStream());
                        out.writeBytes(requestString);
                        out.flush();
                        // This local shadows the service field of the same name.
                        int uploaded = 0;
                        int progressCount = 0;
                        oldProgressCount = 0;
                        // The file is streamed in 1 KB chunks and flushed after each one, so
                        // progress follows the bytes handed to the connection.
                        byte[] buffer = new byte[1024];
                        BufferedInputStream bi = new BufferedInputStream(new FileInputStream(videoFile));
                        AppLog.Log(TAG, "doFileUpload", "********video starting upload************");
                        int size = 0;
                        try {
                            while ((size = bi.read(buffer)) != -1) {
                                out.write(buffer, 0, size);
                                out.flush();
                                uploaded += size;
                                // Percent scaled by 0.99 using long arithmetic: with filesize 2040
                                // and 1000 bytes sent, 100000/2040 = 49, then 49*99/100 = 48.
                                // Because filesize includes the trailer, the loop ends a little
                                // below the scaled maximum.
                                progressCount = (int) (uploaded * 100L / filesize * 99L / 100L);
                                // An event is sent only after a jump of more than five points (0,
                                // 6, 12 and so on) or at 100, which limits a file to about sixteen
                                // progress broadcasts.
                                if ((oldProgressCount != progressCount && progressCount - oldProgressCount > 5) || progressCount == 100) {
                                    oldProgressCount = progressCount;
                                    AppLog.Log(TAG, "doFileUpload", "1 VIDEO*********** progress :" + progressCount);
                                    Intent intentProgress = new Intent("message_progress");
                                    intentProgress.putExtra("progressCount", progressCount);
                                    intentProgress.putExtra("holderPosition", holderPosition);
                                    intentProgress.putExtra("temp_msg_id", model.getTempMsgID());
                                    intentProgress.putExtra("msg_id", model.getMessageId());
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentProgress);
                                }
                            }
                        } finally {
                            // The input stream closes even if writing fails; the exception then
                            // reaches the outer catch and resultString stays empty.
                            bi.close();
                        }
                        AppLog.Log(TAG, "doFileUpload", "VIDEO*********** after sending video : progressCount:" + progressCount + "*******************");
                        // The closing boundary follows the file bytes, completing the length
                        // announced in the header.
                        out.writeBytes(endString);
                        out.flush();
                        out.close();
                        AppLog.Log(TAG, "doFileUpload", "***************before getting server response for video *********");
                        // The whole reply is joined without line breaks. HttpURLConnection throws
                        // from getInputStream on error status codes, which leaves resultString
                        // empty.
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;
                        while ((line = buffReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        resultString = stringBuilder.toString();
                        AppLog.Log(TAG, "doFileUpload", "VIDEO*********** after sending video : resultString:" + resultString + "*******************");
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.LogE(TAG, "doFileUpload", e.toString());
                        AppLog.LogE(TAG, "doFileUpload", Log.getStackTraceString(e));
                    } finally {
                        AppLog.Log(TAG, "doFileUpload", "VIDEO*********** finally executed connection closed");
                        if (con != null) {
                            con.disconnect();
                        }
                    }
                    try {
                        AppLog.Log(TAG, "doFileUpload", "VIDEO*********** before parsing result******");
                        // An empty or non-JSON reply, or one with no boolean success field, throws
                        // JSONException and is handled as a failed upload.
                        final JSONObject jsonObject = new JSONObject(resultString);
                        boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess) {
                            // Both outcomes set the model's text to this job's outPath before it
                            // is stored or delivered.
                            model.setMessage(outPath);
                            onUploadComplete(model, friendDetail, holderPosition, realm);
                            AppLog.Log(TAG, "doFileUpload", "VIDEO*********** parse reuslt successfull *** ");
                        } else {
                            model.setMessage(outPath);
                            onUploadFailed(model, holderPosition, realm);
                            AppLog.Log(TAG, "doFileUpload", "VIDEO*********** parse reuslt not successfull *** ");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppLog.LogE(TAG, "doFileUpload", e.toString());
                        AppLog.LogE(TAG, "doFileUpload", Log.getStackTraceString(e));
                        model.setMessage(outPath);
                        onUploadFailed(model, holderPosition, realm);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.LogE(TAG, "doFileUpload", e.toString());
                AppLog.LogE(TAG, "doFileUpload", Log.getStackTraceString(e));
                onUploadFailed(model, holderPosition, realm);
                if (doConvert == 1) {
                    manageQueue();
                }
            }
        }
        // Normal paths close this thread's Realm here.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        // Forwarded jobs already advanced the queue above, and mode 1 advances it from the thread
        // its callbacks start, so only modes 0 and 2 move on here.
        if (!model.isForwarding() && (doConvert == 0 || doConvert == 2)) {
            manageQueue();
            MyApplication.stopLastSeenUpdate = false;
        }
    }

    /**
     * Marks the message as failed in Realm: the server id is reset to 0, the status set to 99, and
     * the model is stored through insertMessage. The UI is told only when the store returns a
     * positive id, but the failure toast is always posted to the main thread.
     */
    private void onUploadFailed(MessageModel model, int holderPosition, Realm realm) {
        model.setMessageId(0);
        model.setMessageStatus(99);
        int updateMessageID = RealmAdapter.insertMessage(model, realm);
        if (updateMessageID > 0) {
            AppLog.Log(TAG, "doFileUpload", "**************Message Real Id Update Success, Status -1-----ERROR for model id: " + model.getId());
            Intent intent = new Intent("message_error");
            intent.putExtra("data", model);
            intent.putExtra("holderPosition", holderPosition);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            Intent intentInsert = new Intent("message_insert");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentInsert);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Delivers a completed upload. It stores the final text under the temporary id, announces the
     * message over XMPP when a connected and authenticated link exists, then registers it with the
     * server over HTTP. XMPP errors are only printed and do not stop the HTTP step.
     */
    private void onUploadComplete(MessageModel model, UserDetail friendDetail, int holderPosition, Realm realm) {
        RealmAdapter.updateMessageText(model.getTempMsgID(), model.getMessageId(), model.getMessage(), realm);

        if (myApp == null) {
            myApp = (MyApplication) getApplication();
        }
        if (xmppManager == null && myApp != null) {
            xmppManager = myApp.getXmppManager();
        }
        if (connection == null && xmppManager != null) {
            connection = xmppManager.returnConnection();
        }
        // With no connection at all, XMPP is skipped. A connection that exists but is down or not
        // authenticated gets a fresh manager built on a background thread for later jobs, and this
        // message goes out only through HTTP.
        if (connection != null) {
            MyPreference myPref = new MyPreference(getApplicationContext());
            UserDetail myDetail = myPref.getDetail();
            if (connection.isConnected() && connection.isAuthenticated()) {
                try {
                    // From here on the model carries only the file name, e.g. /path/clip.mp4
                    // becomes clip.mp4.
                    model.setMessage(new File(model.getMessage()).getName());
                    model.setRoute("message");
                    // who == 1 marks a one-to-one send. A partner whose image string contains
                    // broadcast is treated as a broadcast list and sent to each member.
                    if (model.getWho() == 1) {
                        if (!friendDetail.getImage().contains("broadcast")) {
                            // A direct send is followed by an onOff control message that carries
                            // status 1 and the sender and partner ids.
                            xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), friendDetail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                            MessageModel onOffMsg = new MessageModel();
                            onOffMsg.setMessageStatus(1);
                            onOffMsg.setRoute("onOff");
                            onOffMsg.setFriendId(friendDetail.getUserId());
                            onOffMsg.setUserID(myDetail.getUserId());
                            xmppManager.sendMessage(onOffMsg, myDetail, model.getTempMsgID(), friendDetail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                        } else {
                            ArrayList<UserDetail> broadcastMembers = RealmAdapter.getBroadcastMembers(model.getFriendId(), realm);
                            // friendId is rewritten for each member before sending, and the
                            // sender's own number is skipped.
                            for (UserDetail member : broadcastMembers) {
                                model.setFriendId(member.getUserId());
                                if (!myDetail.getPhoneNo().equals(member.getPhoneNo())) {
                                    xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), member.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                }
                            }
                        }
                    } else {
                        // A group send reaches every member except the sender. When
                        // cannotSendMessage is 0 and canSendToAdmin is 1, an admin sender reaches
                        // everyone and other senders reach only the admin; otherwise everyone is
                        // reached. The display name is the group name, @, then the sender's name.
                        ArrayList<UserDetail> groupDetails = RealmAdapter.getGroupMembers(model.getFriendId(), realm);
                        for (UserDetail detail : groupDetails) {
                            if (!myDetail.getPhoneNo().equals(detail.getPhoneNo())) {
                                if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1) {
                                    if (friendDetail.getAdminID() == myDetail.getUserId()) {
                                        model.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                                        xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), detail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                    } else if (friendDetail.getAdminID() == detail.getUserId()) {
                                        model.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                                        xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), detail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                    }
                                } else {
                                    model.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                                    xmppManager.sendMessage(model, myDetail, model.getTempMsgID(), detail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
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
        }

        // HTTP registration makes one call for a direct chat or a normal group, and one call per
        // member for a broadcast list.
        if (!friendDetail.isGroup()) {
            sendVideoMessage(model, model.getFriendId(), holderPosition);
        } else {
            if (friendDetail.getImage().contains("broadcast")) {
                // Each broadcast copy is registered as a one-to-one message from this user, so
                // sendVideoMessage chooses the personal endpoint.
                model.setWho(1);
                MyPreference myPref = new MyPreference(getApplicationContext());
                UserDetail myDetail = myPref.getDetail();
                ArrayList<UserDetail> broadcastMembers = RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), realm);
                for (UserDetail member : broadcastMembers) {
                    model.setFriendId(member.getUserId());
                    model.setUserID(myDetail.getUserId());
                    if (!myDetail.getPhoneNo().equals(member.getPhoneNo())) {
                        model.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                        sendVideoMessage(model, member.getUserId(), holderPosition);
                    }
                }
            } else {
                sendVideoMessage(model, model.getFriendId(), holderPosition);
            }
        }
    }

    /**
     * Reads the whole stream as text, joining lines with no separators. On a read error it logs
     * and returns what was read so far; closing the reader in every case also closes the stream.
     */
    private static String readStream(InputStream is) {
        BufferedReader in = null;
        StringBuilder sb = new StringBuilder();
        try {
            in = new BufferedReader(
                    new InputStreamReader(is));
            String line = "";
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.LogE(TAG, "readStream", e.toString());
            AppLog.LogE(TAG, "readStream", Log.getStackTraceString(e));
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLog.LogE(TAG, "readStream", e.toString());
                    AppLog.LogE(TAG, "readStream", Log.getStackTraceString(e));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Registers the uploaded video with the server on a new thread, keeping network I/O off the
     * caller. It posts type 3 and the file name with the sender, recipient and temporary id; who
     * == 1 chooses the personal endpoint and any other value the group one.
     */
    private void sendVideoMessage(final MessageModel model, final int friend_id, final int holderPosition) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.Log(TAG, "sendVideoMessage", "Video Uploading Complete:: " + String.valueOf(model));
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("id", String.valueOf(model.getUserID())));
                params.add(new BasicNameValuePair("friend_id", String.valueOf(friend_id)));
                params.add(new BasicNameValuePair("message", new File(model.getMessage()).getName()));
                params.add(new BasicNameValuePair("type", "3"));
                params.add(new BasicNameValuePair("temp_msg_id", "" + model.getTempMsgID()));
                String send_message_url = "";
                String temp = "";

                // This thread opens and closes its own Realm, because Realm instances can only be
                // used on the thread that created them.
                Realm realm = Realm.getDefaultInstance();

                try {
                    if (model.getWho() == 1) {
                        send_message_url = "https://uploads.example/message.php";
                        temp = new HttpRequest().postData(send_message_url, params);
                        AppLog.Log(TAG, "sendVideoMessage", "video friend id " + temp);
                        AppLog.Log(TAG, "sendVideoMessage", "SEND_MESSAGE ************************************Personal Video Message Sent");
                    } else {
                        send_message_url = "https://uploads.example/message_group.php";
                        temp = new HttpRequest().postData(send_message_url, params);
                        AppLog.Log(TAG, "sendVideoMessage", "SEND_MESSAGE ************************************Group Video Message Sent");
                    }
                    AppLog.Log(TAG, "sendVideoMessage", "Response form server :: " + temp);
                    AHttpResponse response = new AHttpResponse(temp, true);
                    MessageModel sendMessage = response.getSendMessage();
                    // On success the row is set to 100 percent, a media scan of the output folder
                    // starts, and the server's message id is stored with status 1. A Realm update
                    // that returns 0 or less is handled like a rejected reply, through
                    // onUploadFailed.
                    if (response.isSuccess) {
                        AppLog.Log(TAG, "sendVideoMessage", "3 VIDEO*********** progress :" + progressCount);
                        Intent intentProgress = new Intent("message_progress");
                        intentProgress.putExtra("progressCount", 100);
                        intentProgress.putExtra("holderPosition", holderPosition);
                        intentProgress.putExtra("temp_msg_id", model.getTempMsgID());
                        intentProgress.putExtra("msg_id", model.getMessageId());
                        AppLog.Log(TAG, "sendVideoMessage", "VIDEO*********** progress :" + 100);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentProgress);
                        MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out"));
                        MediaScannerConnection cc = new MediaScannerConnection(getApplicationContext(), client);
                        client.setScanner(cc);
                        cc.connect();
                        model.setMessageId(sendMessage.getMessageId());
                        model.setMessageStatus(1);

                        AppLog.Log(TAG, "sendVideoMessage", "setMessageID:: " + model.getMessageId());
                        int updateServerID = RealmAdapter.updateServerMessageId(model, realm, getApplicationContext());

                        if (updateServerID > 0) {
                            AppLog.Log(TAG, "sendVideoMessage", "**************Message Real Id Update Success, Status 2 - SENT-----------");
                            Intent intentGroup = new Intent("message_update");
                            intentGroup.putExtra("data", sendMessage);
                            intentGroup.putExtra("temp_msg_id", model.getTempMsgID());
                            intentGroup.putExtra("msg_id", model.getMessageId());
                            intentGroup.putExtra("holderPosition", holderPosition);

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentGroup);
                        } else {
                            onUploadFailed(model, holderPosition, realm);
                            AppLog.Log(TAG, "sendVideoMessage", "******************Message Real Id  Update UnSucess");
                        }
                    } else {
                        onUploadFailed(model, holderPosition, realm);
                    }
                } catch (Exception e) {
                    // Network or parsing errors here also end in onUploadFailed, and the finally
                    // block still closes the Realm.
                    AppLog.LogE(TAG, "sendVideoMessage", e.toString());
                    AppLog.LogE(TAG, "sendVideoMessage", Log.getStackTraceString(e));
                    onUploadFailed(model, holderPosition, realm);
                    e.printStackTrace();
                } finally {
                    realm.close();
                }
            }
        });
        t.start();
    }
}
