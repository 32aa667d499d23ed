/*
 * Opens full screen the image whose URL comes in the "image_url" extra, and Picasso fetches it
 * into a TouchImageView. It calls the plain setContentView, not BaseActivity's mode variant, so it
 * turns on the back arrow itself. The inherited onOptionsItemSelected closes the screen when the
 * arrow is tapped.
 */
package com.zaltalix.bowerchat;

import android.os.Bundle;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.views.TouchImageView;
import com.squareup.picasso.Picasso;

/**
 * Shows the image at the URL passed as "image_url" full screen, loaded with Picasso (the twin of
 * FullScreenImage, which loads with Glide).
 */
public class FullScreenImage_picasso extends BaseActivity {

    private static final String TAG = FullScreenImage_picasso.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_image);

        TouchImageView ivFullScreenImage = (TouchImageView) findViewById(R.id.iv_full_screen_image);
        String url = getIntent().getStringExtra("image_url");
        AppLog.Log(TAG, "onCreate", "image url :: " + url);

        Picasso.with(this).load(url).into(ivFullScreenImage);

        // This runs only when the theme gives an action bar; without one the title and the back
        // arrow are skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.fullScreenPhoto));
        }
    }
}
