/*
 * Trims and re-encodes a video with the ffmpeg library. convertVideo first loads the ffmpeg binary
 * and runs the command only from the load callback. Every failure path, whether the binary could
 * not load, the command is unsupported, another command is already running or the command fails,
 * goes to fail, so onCompleted hears exactly one of onSuccessConvert or onFailConvert. The single
 * instance from getInstance keeps no state between calls.
 */
package com.zaltalix.bowerchat.video.video;

import android.app.ProgressDialog;
import android.content.Context;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.video.interfaces.OnCompressCompleted;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.util.Locale;

/**
 * Cuts the range of a VideoEditedInfo out of its video and re-encodes it to outPath with ffmpeg,
 * with the encoder settings the upload and download services use (H.264 ultrafast crf 24, AAC
 * 44100 Hz stereo 96k), so the result needs no second conversion before upload. The command runs
 * through the FFmpeg library; its callbacks arrive on the main thread, where the progress is shown
 * in the dialog and onCompleted is told the result: the new file on success, the original file
 * with success=false on any failure.
 */
public class MediaController {

    private static final String TAG = MediaController.class.getSimpleName();

    /**
     * Created on the first call to getInstance; the synchronized method keeps two threads from
     * creating two instances.
     */
    private static MediaController instance;

    public static synchronized MediaController getInstance() {
        if (instance == null) {
            instance = new MediaController();
        }
        return instance;
    }

    public void convertVideo(final VideoEditedInfo info, final OnCompressCompleted onCompleted, final Context context, final ProgressDialog pd) {
        AppLog.Log(TAG, "convertVideo", "video in:" + info.originalPath + " from " + info.startTime + " to " + info.endTime + " ms, out:" + info.outPath);
        // Putting -ss before -i makes ffmpeg seek in the input before decoding, and -t takes a
        // duration, not an end time. For startTime 1500 and endTime 6000 the command gets "-ss
        // 1.500 -t 4.500". -y overwrites an existing outPath.
        final String[] command = {"-y", "-ss", seconds(info.startTime), "-i", info.originalPath, "-t", seconds(info.endTime - info.startTime),
                "-strict", "experimental", "-vcodec", "libx264", "-preset", "ultrafast", "-crf", "24",
                "-acodec", "aac", "-ar", "44100", "-ac", "2", "-b:a", "96k", info.outPath};
        // If endTime equals startTime this is 0, the progress division throws ArithmeticException,
        // the catch there swallows it, and the dialog text is left unchanged.
        final long durationMs = info.endTime - info.startTime;
        // FFmpeg.getInstance returns a shared instance, so a conversion started while another is
        // running ends in FFmpegCommandAlreadyRunningException.
        final FFmpeg ffmpeg = FFmpeg.getInstance(context.getApplicationContext());
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    AppLog.LogE(TAG, "convertVideo", "ffmpeg could not be loaded");
                    fail(info, onCompleted);
                }

                @Override
                public void onSuccess() {
                    try {
                        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onProgress(String message) {
                                // ffmpeg reports the position as time=HH:MM:SS
                                if (message.contains("time=")) {
                                    try {
                                        int timeIndex = message.indexOf("time=");
                                        // The two-digit fields sit at fixed offsets after "time=",
                                        // and fractional seconds are ignored. Output such as
                                        // "time=N/A" fails to parse; the catch below swallows that
                                        // error and the progress shown stays unchanged.
                                        int hour = Integer.valueOf(message.substring(timeIndex + 5, timeIndex + 7));
                                        int min = Integer.valueOf(message.substring(timeIndex + 8, timeIndex + 10));
                                        int sec = Integer.valueOf(message.substring(timeIndex + 11, timeIndex + 13));
                                        // 1000L makes the product a long, so large durations do
                                        // not overflow an int. Example: "time=00:01:05.40" over a
                                        // 130000 ms range gives 65 s, and 65000 * 100 / 130000 =
                                        // 50%.
                                        int progress = (int) ((hour * 60 * 60 + min * 60 + sec) * 1000L * 100 / durationMs);
                                        pd.setMessage(context.getString(R.string.video_preparing) + " " + progress + "%");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(String message) {
                                AppLog.Log(TAG, "convertVideo", "ffmpeg SUCCESS, video out:" + info.outPath);
                                VideoResult result = new VideoResult();
                                result.path = info.outPath;
                                result.success = true;
                                // Only here is the trimmed file reported, with success set to
                                // true.
                                onCompleted.onSuccessConvert(result);
                            }

                            @Override
                            public void onFailure(String message) {
                                AppLog.LogE(TAG, "convertVideo", "ffmpeg FAILED with output : " + message);
                                fail(info, onCompleted);
                            }
                        });
                    } catch (FFmpegCommandAlreadyRunningException e) {
                        AppLog.LogE(TAG, "convertVideo", "FFmpegCommandAlreadyRunningException");
                        fail(info, onCompleted);
                    }
                }
            });
        } catch (FFmpegNotSupportedException e) {
            AppLog.LogE(TAG, "convertVideo", "FFmpegNotSupportedException");
            fail(info, onCompleted);
        }
    }

    private void fail(VideoEditedInfo info, OnCompressCompleted onCompleted) {
        VideoResult result = new VideoResult();
        // Returns the untrimmed source path with success=false, so the caller still receives a
        // usable file path along with the failure.
        result.path = info.originalPath;
        result.success = false;
        onCompleted.onFailConvert(result);
    }

    // ffmpeg takes times as seconds: 1500 ms gives "1.500".
    private static String seconds(long ms) {
        // Whole seconds and a zero-padded millisecond part: 61005 ms gives "61.005" and 40 ms
        // gives "0.040".
        return String.format(Locale.US, "%d.%03d", ms / 1000, ms % 1000);
    }
}
