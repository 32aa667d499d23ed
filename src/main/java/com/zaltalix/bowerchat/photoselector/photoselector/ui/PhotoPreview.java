package com.zaltalix.bowerchat.photoselector.photoselector.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.photoselector.photoselector.model.PhotoModel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * One page of the photo preview: the photo, and below it the header (caption) the user types for
 * it. The text is written into the page's PhotoModel as it is typed, so the models the preview
 * returns carry their headers.
 */
public class PhotoPreview extends LinearLayout {

    private static final String TAG = PhotoPreview.class.getSimpleName();
    private ImageView ivPhoto;

    public PhotoPreview(Context context, final PhotoModel photoModel) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.photo_preview, this, true);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo_preview);
        EditText etHeader = (EditText) findViewById(R.id.et_photo_preview_header);
        if (photoModel.getPhotoHeader() != null) {
            etHeader.setText(photoModel.getPhotoHeader());
        }
        etHeader.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                photoModel.setPhotoHeader(s.toString());
            }
        });
    }

    /**
     * Loads the photo's file. The memory cache is skipped, because a crop writes the new image
     * over the same path and the page must show the new one.
     */
    public void loadImage(PhotoModel photoModel) {
        AppLog.Log(TAG, "loadImage", "path :: " + photoModel.getOriginalPath());
        Picasso.with(getContext())
                .load(new File(photoModel.getOriginalPath()))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .centerInside()
                .into(ivPhoto);
    }
}
