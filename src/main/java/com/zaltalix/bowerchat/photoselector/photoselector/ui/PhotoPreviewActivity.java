package com.zaltalix.bowerchat.photoselector.photoselector.ui;

import android.os.Bundle;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.photoselector.photoselector.model.PhotoModel;

import java.util.List;

/**
 * Shows the photos handed over in the Bundle "photos" (a list of PhotoModel) for crop, edit and
 * header, and returns them all under "photos" with RESULT_OK when send is tapped
 * (BasePhotoPreviewActivity.sendPhoto).
 */
public class PhotoPreviewActivity extends BasePhotoPreviewActivity {

    private static final String TAG = PhotoPreviewActivity.class.getSimpleName();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photos = (List<PhotoModel>) getIntent().getExtras().getSerializable("photos");
        AppLog.Log(TAG, "onCreate", "photos :: " + photos.size());
        current = 0;
        bindData();
        updatePercent();
    }
}
