/*
 * Plays full screen the local video whose path comes in the "local_image_path" extra. As a plain
 * Activity it has no action bar, so the title is removed and the full-screen flag is set by hand.
 * A MediaController anchored to the VideoView gives the play, pause and seek controls.
 */
package com.zaltalix.bowerchat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zaltalix.bowerchat.helper.AppLog;

/**
 * Plays the local video file passed as "local_image_path" full screen, with the standard media
 * controls.
 */
public class FullScreenVideoPlayerActivity extends Activity {

    private static final String TAG = FullScreenVideoPlayerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_video_player);

        String path = getIntent().getStringExtra("local_image_path");
        AppLog.Log(TAG, "onCreate", "video path :: " + path);

        VideoView videoView = (VideoView) findViewById(R.id.vv_full_screen_video);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(path);
        // VideoView holds the start until the file is prepared, so calling it right after
        // setVideoPath is enough.
        videoView.start();
    }
}
