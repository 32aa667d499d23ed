package com.zaltalix.bowerchat.utils;

import android.content.Context;
import android.media.MediaRecorder;

import com.zaltalix.bowerchat.helper.AppLog;

import java.io.IOException;

/**
 * Records the microphone into a file with MediaRecorder. The recording is AAC audio in an MPEG-4
 * container, whatever extension the path has (the callers use .mp3 and .wav); MediaPlayer plays it
 * by its content.
 */
public class AudioRecorder {

    private static final String TAG = AudioRecorder.class.getSimpleName();

    private final String filePath;
    private final boolean compressed;
    private MediaRecorder recorder;

    private AudioRecorder(String filePath, boolean compressed) {
        this.filePath = filePath;
        this.compressed = compressed;
    }

    /**
     * A new recorder for one recording into filePath. Both callers ask for a compressed recording.
     */
    public static AudioRecorder getInstanse(String filePath, boolean compressed, Context context) {
        return new AudioRecorder(filePath, compressed);
    }

    /**
     * Starts recording. A recorder that cannot be prepared is logged and left unstarted, so the
     * following stopRecording throws.
     */
    public void startRecording() {
        AppLog.Log(TAG, "startRecording", filePath + " compressed :: " + compressed);
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(filePath);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            AppLog.LogE(TAG, "startRecording", e.getMessage());
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Stops and finishes the file. Throws when nothing is being recorded (MediaRecorder.stop
     * throws too when stopped right after starting); the callers report that.
     */
    public void stopRecording() {
        if (recorder == null) {
            throw new IllegalStateException("not recording");
        }
        try {
            recorder.stop();
        } finally {
            recorder.release();
            recorder = null;
        }
    }
}
