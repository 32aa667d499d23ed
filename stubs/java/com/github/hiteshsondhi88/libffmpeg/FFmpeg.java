// Stand-in for com.github.hiteshsondhi88.libffmpeg.FFmpeg (hiteshsondhi88's FFmpegAndroid, whose
// Android binaries can't run on the JVM). Same API; each command is handed to the system's
// /usr/bin/ffmpeg (Debian's) with stderr merged into stdout. As the library's AsyncTasks do,
// onStart runs at once on the calling thread and the work runs on a background thread that posts
// every later call to the main Looper: each output line to onProgress, then onSuccess (exit code 0)
// or onFailure with the whole output, then onFinish. One command runs at a time.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String TAG = FFmpeg.class.getSimpleName();
    private static final String FFMPEG_BINARY = "/usr/bin/ffmpeg";

    private static FFmpeg instance;

    // The command now running, null when none runs.
    private Execution running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Succeeds when the system's ffmpeg binary can be run, else fails.
     */
    public void loadBinary(final FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = new File(FFMPEG_BINARY).canExecute();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            handler.onSuccess();
                        } else {
                            handler.onFailure();
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "FFmpegLoadBinary").start();
    }

    public void execute(String[] cmd, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        final Execution execution = new Execution();
        synchronized (this) {
            if (running != null) {
                throw new FFmpegCommandAlreadyRunningException("an ffmpeg command is still running");
            }
            running = execution;
        }
        final List<String> command = new ArrayList<String>();
        command.add(FFMPEG_BINARY);
        command.addAll(Arrays.asList(cmd));
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    Process process;
                    synchronized (FFmpeg.this) {
                        if (execution.killed) {
                            return;
                        }
                        process = new ProcessBuilder(command).redirectErrorStream(true).start();
                        execution.process = process;
                    }
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (IOException e) {
                    Log.e(TAG, "ffmpeg could not run", e);
                    output.append(e.toString());
                } catch (InterruptedException e) {
                    Log.e(TAG, "interrupted while ffmpeg ran", e);
                    output.append(e.toString());
                }
                synchronized (FFmpeg.this) {
                    if (running == execution) {
                        running = null;
                    }
                    // Like a cancelled AsyncTask, a killed command gets no result calls.
                    if (execution.killed) {
                        return;
                    }
                }
                final boolean succeeded = success;
                final String result = output.toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "FFmpegExecute").start();
    }

    /**
     * Stops the running command, if any. Returns whether one was running.
     */
    public synchronized boolean killRunningProcesses() {
        if (running == null) {
            return false;
        }
        running.killed = true;
        if (running.process != null) {
            running.process.destroy();
        }
        running = null;
        return true;
    }

    private static class Execution {
        Process process;
        boolean killed;
    }
}
