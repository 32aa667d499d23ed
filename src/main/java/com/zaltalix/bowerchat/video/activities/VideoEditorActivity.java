/*
 * Screen where the user trims a video of at most 30 seconds in a VideoTrimmer. The clip is then
 * compressed in the background, and its path is returned to the caller in a result intent carrying
 * "videoPath" and "supported". The trimmer drives the flow: getResult starts compression through
 * VideoCompressor, while onVideoNotSupported and onError return the original path flagged
 * unsupported, and cancelAction returns a cancel result. Each return path first compares the file
 * size with Constant.UPLOAD_SIZE_LIMIT. If the file is over the limit, only a toast is shown and
 * the activity stays open.
 */
package com.zaltalix.bowerchat.video.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.video.interfaces.OnCompressCompleted;
import com.zaltalix.bowerchat.video.interfaces.OnK4LVideoListener;
import com.zaltalix.bowerchat.video.interfaces.OnTrimVideoListener;
import com.zaltalix.bowerchat.video.video.MediaController;
import com.zaltalix.bowerchat.video.video.VideoEditedInfo;
import com.zaltalix.bowerchat.video.video.VideoResult;
import com.zaltalix.bowerchat.video.views.VideoTrimmer;

import java.io.File;

public class VideoEditorActivity extends AppCompatActivity implements OnTrimVideoListener, OnK4LVideoListener {

    String TAG = VideoEditorActivity.class.getSimpleName();
    VideoTrimmer trimmer;
    ProgressDialog pd;
    String videoPath;
    String videoOutPath;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_editor2);

        // The progress dialog cannot be dismissed by the user; it is shown in onPreExecute and
        // closed only by the compression callbacks.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.video_preparing));

        trimmer = (VideoTrimmer) findViewById(R.id.trimmer);
        trimmer.setActionBar(getSupportActionBar());

        // Both paths come from the launching intent: videoPath feeds the size checks and the
        // unsupported results, and videoOutPath becomes the compression target.
        videoPath = getIntent().getStringExtra("videoPath");
        videoOutPath = getIntent().getStringExtra("videoOutPath");

        if (trimmer != null) {
            trimmer.setMaxDuration(30 * 1000); //Set max duration 30 seconds
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoURI(Uri.parse(videoPath));
        }

    }

    @Override
    public void onVideoPrepared() {
        Log.e(TAG, "onVideoPrepared");
    }


    @Override
    public void onVideoNotSupported() {
        Log.e(TAG, "onVideoNotSupported");

        // File.length() is in bytes, so dividing by 1024 compares kilobytes with the limit; for
        // example, 5,000,000 bytes is 4882 KB after integer division.
        if (new File(videoPath).length() / 1024 > Constant.UPLOAD_SIZE_LIMIT) {
            showFileSizeError(new File(videoPath).length());
        } else {

            Intent i = new Intent();
            i.putExtra("videoPath", videoPath);
            i.putExtra("supported", false);
            // -1 is RESULT_OK; the caller receives the untouched source path with supported set to
            // false.
            setResult(-1, i);
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void getResult(VideoEditedInfo iterator) {

        Log.e(TAG, "getResult");
        // The output path is set on the trim info before compression so that the converter writes
        // to the location the caller asked for.
        iterator.outPath = videoOutPath;
        // The success and failure callbacks run the same steps; only result.success, passed
        // through as "supported", tells the caller which one ran.
        compress(iterator, new OnCompressCompleted() {
            @Override
            public void onSuccessConvert(VideoResult result) {
                pd.cancel();
                Log.d(TAG, "Compression finised!");

                if (new File(result.path).length() / 1024 > Constant.UPLOAD_SIZE_LIMIT) {
                    showFileSizeError(new File(result.path).length());
                } else {

                    Intent i = new Intent();
                    i.putExtra("videoPath", result.path);
                    i.putExtra("supported", result.success);
                    setResult(-1, i);
                    finish();
                }
            }

            @Override
            public void onFailConvert(VideoResult result) {
                pd.cancel();
                Log.d(TAG, "Compression finised!");

                if (new File(result.path).length() / 1024 > Constant.UPLOAD_SIZE_LIMIT) {
                    showFileSizeError(new File(result.path).length());
                } else {

                    Intent i = new Intent();
                    i.putExtra("videoPath", result.path);
                    i.putExtra("supported", result.success);
                    setResult(-1, i);
                    finish();
                }
            }
        });

    }

    @Override
    public void cancelAction() {
        Log.e(TAG, "cancelAction");
        // 0 is RESULT_CANCELED, and no data intent is attached.
        setResult(0);
        finish();

    }

    @Override
    public void onError(final String message) {

        Log.e(TAG, "onError");
        // The size check, the toast and finish are posted through runOnUiThread, so this works
        // whichever thread the trimmer reports from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (new File(videoPath).length() / 1024 > Constant.UPLOAD_SIZE_LIMIT) {
                    showFileSizeError(new File(videoPath).length());
                } else {
                    Toast.makeText(VideoEditorActivity.this, message, Toast.LENGTH_LONG).show();

                    Intent i = new Intent();
                    i.putExtra("videoPath", videoPath);
                    i.putExtra("supported", false);
                    setResult(-1, i);
                    finish();
                }

            }
        });

    }


    public void compress(VideoEditedInfo info, OnCompressCompleted onCompleted) {
        // A new task is created on each call because an AsyncTask instance can run only once.
        new VideoCompressor(info, onCompleted).execute();

    }


    /**
     * An inner class so it can use the activity's progress dialog, TAG and context.
     */
    class VideoCompressor extends AsyncTask<Void, Void, VideoResult> {
        File tempFile;
        VideoEditedInfo info;
        OnCompressCompleted onCompressCompleted;

        public VideoCompressor(VideoEditedInfo i, OnCompressCompleted onCompressCompleted) {
            info = i;
            this.onCompressCompleted = onCompressCompleted;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.show();
            Log.d(TAG, "Start video compression");

        }

        @Override
        protected VideoResult doInBackground(Void... voids) {

            // The conversion runs on the background thread and reports through
            // onCompressCompleted. The VideoResult returned here is a fresh empty object, and
            // onPostExecute does nothing with it.
            MediaController.getInstance().convertVideo(info, onCompressCompleted, VideoEditorActivity.this, pd);

            return new VideoResult();
        }

        @Override
        protected void onPostExecute(VideoResult aVoid) {
            super.onPostExecute(aVoid);
        }
    }


    void showFileSizeError(final long file_size) {


        // Bytes are divided twice by 1024 and truncated to whole megabytes; for example,
        // 15,990,000 bytes shows as 15 MB.
        final int size = Integer.valueOf(String.valueOf(file_size / 1024 / 1024));
        // Posted to the UI thread because this is called from compression callbacks as well as
        // from UI code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(VideoEditorActivity.this, getResources().getString(R.string.upload_file_limit_video) + size + " MB", Toast.LENGTH_LONG).show();

            }
        });

    }

}
