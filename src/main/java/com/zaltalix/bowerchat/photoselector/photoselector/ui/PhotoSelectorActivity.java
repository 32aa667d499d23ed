/*
 * Shows a picker screen: a spinner of albums from AlbumController, a grid of the chosen album's
 * photos and a Next button with the pick count. Tapping a grid cell toggles that photo in the
 * selected list, matched by file path rather than by object, and redraws the grid. Next passes the
 * picks to the preview for a result. Only a RESULT_OK reply is forwarded to this activity's caller
 * before it closes; any other reply leaves the picker open with its picks.
 */
package com.zaltalix.bowerchat.photoselector.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.photoselector.photoselector.controller.AlbumController;
import com.zaltalix.bowerchat.photoselector.photoselector.model.AlbumModel;
import com.zaltalix.bowerchat.photoselector.photoselector.model.PhotoModel;
import com.zaltalix.bowerchat.photoselector.photoselector.util.CommonUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images by album (the recent photos first) and lets the user pick one or
 * several. Next opens PhotoPreviewActivity with the picked photos; when that one sends, its result
 * ("photos", a list of PhotoModel) is handed back to the caller with RESULT_OK.
 */
public class PhotoSelectorActivity extends Activity implements View.OnClickListener {

    private static final String TAG = PhotoSelectorActivity.class.getSimpleName();
    /**
     * Request code for the preview. onActivityResult acts only on replies that carry it.
     */
    private static final int REQUEST_PREVIEW = 1;

    private AlbumController albumController;
    private List<AlbumModel> albums;
    /**
     * The list the grid shows. showAlbum replaces it as a whole, and the adapter reads this field
     * on every call instead of keeping its own copy.
     */
    private List<PhotoModel> photos = new ArrayList<PhotoModel>();
    /**
     * Picks in tap order, kept across album switches. It is an ArrayList so it can be copied into
     * the Bundle as a Serializable.
     */
    private ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();
    private PhotoAdapter photoAdapter;
    private TextView tvNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_selector);

        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back_selector);
        Spinner spAlbum = (Spinner) findViewById(R.id.sp_album_selector);
        GridView gvPhotos = (GridView) findViewById(R.id.gv_photos_selector);
        tvNext = (TextView) findViewById(R.id.tv_next_selector);
        btnBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        photoAdapter = new PhotoAdapter();
        gvPhotos.setAdapter(photoAdapter);
        gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the current photos field, the same list the adapter drew the
                // grid from.
                toggle(photos.get(position));
            }
        });

        albumController = new AlbumController(this);
        // Spinner row n is built from albums.get(n), and showAlbum maps the same n back, so the
        // two lists must keep one order.
        albums = albumController.getAlbums();
        List<String> albumNames = new ArrayList<String>();
        for (AlbumModel album : albums) {
            // Each row shows the name and the count; for example, an album "Downloads" with 12
            // photos appears as "Downloads (12)".
            albumNames.add(album.getName() + " (" + album.getCount() + ")");
        }
        ArrayAdapter<String> albumAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, albumNames);
        albumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAlbum.setAdapter(albumAdapter);
        spAlbum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showAlbum(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The recent photos are shown from the start, also when the device has no album.
        showAlbum(0);
        // Starts with the button disabled and a count of 0, since nothing is picked yet.
        updateNext();
    }

    /**
     * Position 0 is the recent photos (every album); the others are the albums by name.
     */
    private void showAlbum(int position) {
        if (position == 0) {
            // Both branches replace the list object. selected is a separate list, so the picks
            // stay when the album changes.
            photos = albumController.getCurrent();
        } else {
            // albums.get needs position to be less than albums.size(), which holds while the
            // spinner rows come from albums.
            photos = albumController.getAlbum(albums.get(position).getName());
        }
        AppLog.Log(TAG, "showAlbum", "album " + position + " photos :: " + photos.size());
        // Needed because the adapter reads the replaced photos field; without it the grid keeps
        // drawing the old album's cells.
        photoAdapter.notifyDataSetChanged();
    }

    private void toggle(PhotoModel photo) {
        // If a photo with the same path is already picked, the stored object is removed, which may
        // be a different instance from photo. Otherwise this object is added.
        PhotoModel picked = findSelected(photo.getOriginalPath());
        if (picked != null) {
            selected.remove(picked);
        } else {
            selected.add(photo);
        }
        // Redraws so each checkbox matches the picks, then refreshes the button's count and
        // enabled state.
        photoAdapter.notifyDataSetChanged();
        updateNext();
    }

    /**
     * Linear scan that returns the first pick with an equal path, or null. equals is called on
     * each stored path, so every entry in selected needs a non-null path.
     */
    private PhotoModel findSelected(String path) {
        for (PhotoModel photo : selected) {
            if (photo.getOriginalPath().equals(path)) {
                return photo;
            }
        }
        return null;
    }

    private void updateNext() {
        // The button is disabled at zero picks, so the preview is never started from here with an
        // empty list. For example, three picks give the next string followed by " (3)".
        tvNext.setEnabled(!selected.isEmpty());
        tvNext.setText(getResources().getString(R.string.next) + " (" + selected.size() + ")");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back_selector) {
            finish();
        } else if (v.getId() == R.id.tv_next_selector) {
            Bundle bundle = new Bundle();
            // Puts a new ArrayList of the picks under "photos", the key PhotoPreviewActivity reads
            // from its extras.
            bundle.putSerializable("photos", new ArrayList<PhotoModel>(selected));
            CommonUtils.launchActivityForResult(this, PhotoPreviewActivity.class, REQUEST_PREVIEW, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel or any other result code from the preview leaves this screen open with its picks
        // kept.
        if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
            AppLog.Log(TAG, "onActivityResult", "photos sent from the preview");
            // The preview's Intent is passed on unchanged, so the caller reads "photos" from it.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; ids change whenever the album changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no view to reuse; otherwise the grid's recycled cell is
            // rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(PhotoSelectorActivity.this).inflate(R.layout.photo_selector_item, parent, false);
            }
            ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo_selector_item);
            CheckBox cbPhoto = (CheckBox) convertView.findViewById(R.id.cb_photo_selector_item);
            PhotoModel photo = photos.get(position);
            // Loads on every bind, including reused cells, so a recycled cell shows its new photo.
            // The image is cut to a centred square of 110 dp per side; the black icon shows while
            // loading and the grey one if the file cannot be read.
            Picasso.with(PhotoSelectorActivity.this)
                    .load(new File(photo.getOriginalPath()))
                    .placeholder(R.drawable.ic_camera_black_48dp)
                    .error(R.drawable.ic_camera_grey600_48dp)
                    .resize(Utils.dpToPx(110), Utils.dpToPx(110))
                    .centerCrop()
                    .into(ivPhoto);
            // Set on every bind, because a reused cell still carries the checked state of the
            // photo it showed before.
            cbPhoto.setChecked(findSelected(photo.getOriginalPath()) != null);
            return convertView;
        }
    }
}
