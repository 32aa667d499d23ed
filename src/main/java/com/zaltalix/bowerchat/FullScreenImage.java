/*
 * Shows one image at full screen in a zoomable TouchImageView, loaded by Glide with fitCenter. A
 * local file path in the "local_image_path" extra takes priority over a remote "image_url" extra.
 * The action bar gets an up button and a fixed title.
 */
package com.zaltalix.bowerchat;

import android.os.Bundle;
import android.widget.Toast;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.views.TouchImageView;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * This screen is used for showing image in full view.
 */
public class FullScreenImage extends BaseActivity {

    private static final String TAG = FullScreenImage.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_image);

        TouchImageView ivFullScreenImage = (TouchImageView) findViewById(R.id.iv_full_screen_image);
        // When the local path is present, the URL extra is never read, even if that file is
        // missing.
        String path = getIntent().getStringExtra("local_image_path");

        if (path != null) {
            AppLog.Log(TAG, "onCreate", "image path :: " + path);
            File file = new File(path);
            if (file.exists()) {
                Glide.with(this).load(file).fitCenter().into(ivFullScreenImage);
            } else {
                // A local path that points to no file shows a Toast and leaves the view empty.
                Toast.makeText(this, "image not found", Toast.LENGTH_LONG).show();
            }
        } else {

            path = getIntent().getStringExtra("image_url");

            // With neither extra set, the view stays empty and no message is shown.
            if (path != null) {
                Glide.with(this).load(path).fitCenter().into(ivFullScreenImage);
            }
        }

        manageActionBar();

    }

    /**
     * load action bar
     */
    private void manageActionBar() {


        // The action bar may be absent depending on the theme, so it is set up only when present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.fullScreenPhoto));
        }
    }

}
