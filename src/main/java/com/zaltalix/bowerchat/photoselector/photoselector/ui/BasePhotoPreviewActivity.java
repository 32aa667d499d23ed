/*
 * Shows a list of selected photos in a swipeable full-screen pager and lets the user crop or edit
 * one of them, or return the whole list to the caller. The photos and current fields are never
 * assigned here, so they must be set before bindData; while photos is null the pager shows no
 * pages. Cropping uses UCrop and writes the result over the source file. Editing launches the
 * Aviary editor, which writes to a new timestamped file; onActivityResult then stamps a scaled
 * logo onto that file and puts a new model at the index saved when the editor was launched.
 * sendPhoto returns every entry, edited ones included, as a serializable extra with RESULT_OK.
 */
package com.zaltalix.bowerchat.photoselector.photoselector.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.photoselector.photoselector.model.PhotoModel;
import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click and page-change listener, so one onClick sends each control by view id and
 * onPageSelected keeps current in step with the pager.
 */
public class BasePhotoPreviewActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = BasePhotoPreviewActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private TextView tvNumber;
    private TextView tvPercent;
    /**
     * Index of the page being shown; bindData reads it to pick the first page, and onPageSelected
     * rewrites it for the counter text.
     */
    protected int current;
    protected boolean isUp;
    protected List<PhotoModel> photos;
    /**
     * Request code that tells the editor's result apart from UCrop.REQUEST_CROP in
     * onActivityResult.
     */
    private static final int ACTION_REQUEST_FEATHER = 100;
    /**
     * Absolute path of the editor output file; set in editPhoto and cleared to null once the
     * result is handled or the file is deleted, so a non-null value on cancel marks a file to
     * remove.
     */
    String mOutputFilePath;
    String basFolderPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat";
    /**
     * Ends with a separator and sits inside basFolderPath; getNextFileName creates the parent
     * first because mkdir makes only one level.
     */
    String localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" +
            File.separator + "bower_images_out" + File.separator;
    ProgressDialog pd;
    /**
     * Pager index saved when the editor is launched, so the edited result replaces that same
     * entry.
     */
    public int editCurrent;
    String path;

    File fileTemp;
    LinearLayout rl_photo_prev_btn_send;
    /**
     * Pager index saved when the crop screen is launched; onActivityResult replaces this entry.
     */
    public int cropCurrent;
    ImageView iv_crop;
    /**
     * Source path of the crop; UCrop writes to the same path, so the new model after a crop points
     * at the original file.
     */
    String mCroppedPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView. Below API 16 fullscreen is set
        // through a window flag; on all levels the system UI flag is set below as well.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT < 16)
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photopreview);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        // The system can clear this flag, so onWindowFocusChanged and onResume set it again.
        decorView.setSystemUiVisibility(uiOptions);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_top_app);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back_app);
        tvPercent = (TextView) findViewById(R.id.tv_percent_app);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        TextView btnRightLh = (TextView) findViewById(R.id.btn_right_lh);
        mViewPager = (ViewPager) findViewById(R.id.vp_base_app);
        rl_photo_prev_btn_send = (LinearLayout) findViewById(R.id.rl_photo_prev_btn_send);
        iv_crop = (ImageView)findViewById(R.id.iv_crop);
        TextView btnEditPhoto = (TextView) findViewById(R.id.btn_edit);
        ImageView ivBtnEditPhoto = (ImageView) findViewById(R.id.iv_btn_edit_photo);

        ImageView ivBtnSendPhoto = (ImageView)findViewById(R.id.iv_send_icon);

        // Three views send, two views edit and one crops; onClick maps each id to its action.
        ivBtnSendPhoto.setOnClickListener(this);
        ivBtnEditPhoto.setOnClickListener(this);
        btnEditPhoto.setOnClickListener(this);

        btnBack.setOnClickListener(this);
        btnRightLh.setOnClickListener(this);
        iv_crop.setOnClickListener(this);
        rl_photo_prev_btn_send.setOnClickListener(this);

        mViewPager.setOnPageChangeListener(this);

        // Play alpha-animation
        overridePendingTransition(R.anim.activity_alpha_action_in, 0);
    }

    /**
     * Installs the adapter and then jumps to current; this needs photos and current to be set
     * first.
     */
    protected void bindData() {
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(current);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back_app) {
            finish();
        } else if (v.getId() == R.id.iv_btn_edit_photo) {
            editPhoto();
        } else if (v.getId() == R.id.iv_send_icon) {
            sendPhoto();
        } else if (v.getId() == R.id.btn_right_lh) {
            sendPhoto();
        } else if (v.getId() == R.id.btn_edit) {
            editPhoto();
        } else if (v.getId() == R.id.rl_photo_prev_btn_send) {
            sendPhoto();
        } else if (v.getId() == R.id.iv_crop) {
            cropPhoto();
        }
    }

    private void cropPhoto(){
        // Reads the pager's own position rather than the current field.
        cropCurrent = mViewPager.getCurrentItem();
        mCroppedPath = photos.get(cropCurrent).getOriginalPath();
        File selectedFile = new File(mCroppedPath);
        // When the file is missing, nothing opens and no message is shown.
        if (selectedFile.exists()) {
            UCrop.Options options = new UCrop.Options();
            options.setToolbarTitle("Düzenle");
            options.setToolbarColor(ContextCompat.getColor(getApplicationContext(), R.color.primary));
            options.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryDark));

            // Source and destination are the same Uri, so the cropped image replaces the original
            // file; the result comes back in onActivityResult with UCrop.REQUEST_CROP.
            UCrop.of(Uri.fromFile(selectedFile), Uri.fromFile(selectedFile))
                    .withOptions(options)
                    .start(this);
        }
    }

    public void sendPhoto() {
        // A second tap while the dialog is visible is ignored, which stops the result from being
        // sent twice.
        if (pd != null && pd.isShowing())
            return;
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.show();
        AppLog.Log(TAG, "sendPhoto", "pd showed");

        // Copies the list references now; the delayed runnable sends this copy.
        final ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();
        selected.addAll(photos);

        // The 700 ms delay keeps the progress dialog on screen before the result is set and the
        // activity finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("photos", selected);
                data.putExtras(bundle);
                // -1 is the value of Activity.RESULT_OK.
                setResult(-1, data);
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                finish();
            }
        }, 700);
    }

    public void editPhoto() {
        editCurrent = mViewPager.getCurrentItem();

        PhotoModel photoModel = photos.get(editCurrent);
        path = photoModel.getOriginalPath();

        // getNextFileName returns null when the output folder cannot be made; that case shows an
        // alert and does not launch the editor.
        File tempSavedPile = getNextFileName();
        if(tempSavedPile != null) {
            mOutputFilePath = tempSavedPile.getAbsolutePath();
            fileTemp = new File(path);

            ToolLoaderFactory.Tools[] tools = new ToolLoaderFactory.Tools[]{
                    ToolLoaderFactory.Tools.DRAW, ToolLoaderFactory.Tools.TEXT,
                    ToolLoaderFactory.Tools.CROP, ToolLoaderFactory.Tools.EFFECTS
            };

            // The editor reads the original path and writes a JPEG, limited to 5 megapixels, to
            // the new output file, which onActivityResult later decodes.
            Intent newIntent = new AviaryIntent.Builder(this)
                    .setData(Uri.parse(path))
                    .withOutput(Uri.parse("file://" + mOutputFilePath))
                    .withToolList(tools)
                    .withOutputFormat(Bitmap.CompressFormat.JPEG)
                    .withOutputSize(MegaPixels.Mp5)
                    .withNoExitConfirmation(true)
                    .saveWithNoChanges(true)
                    .build();
            startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);
        }
        else{
            new AlertDialog.Builder(this)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage("Failed to create a new File")
                    .show();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps current and the counter text in step with the swipe.
        current = position;
        updatePercent();
    }

    protected void updatePercent() {
        // For example, current 0 with 3 photos shows "1/3".
        tvPercent.setText((current + 1) + "/" + photos.size());
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // A null list gives zero pages. Otherwise each count request also refreshes tvNumber,
            // for example to "(3)".
            if (photos == null)
                return 0;
            tvNumber.setText("(" + photos.size() + ")");
            return photos.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is a new PhotoPreview for that position; it is added to the container
            // before its image loads.
            PhotoPreview view = new PhotoPreview(getApplicationContext(),
                    photos.get(position));
            ((ViewPager) container).addView(view);
            view.loadImage(photos.get(position));

            view.setOnClickListener(photoItemClickListener);
            return view;
        }

        public LinearLayout getItem(int position) {
            PhotoPreview view = new PhotoPreview(getApplicationContext(),
                    photos.get(position));
            view.loadImage(photos.get(position));
            view.setOnClickListener(photoItemClickListener);

            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged,
            // so an entry replaced after a crop or edit is drawn again with its new file.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the view returned by instantiateItem.
            return arg0 == arg1;
        }
    };

    private View.OnClickListener photoItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isUp)
                hideKeyboard(v);
            else
                hideKeyboard(v);
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        // onActivityResult runs before onResume when returning from the crop or edit screen, so
        // this call redraws the replaced entries.
        mPagerAdapter.notifyDataSetChanged();

        super.onResume();
    }


    private File getNextFileName() {
        //check folder
        File basFolderFile = new File(basFolderPath);
        // The parent folder is created first because mkdir creates only the last level of a path.
        if(!basFolderFile.exists()){
            basFolderFile.mkdir();
        }
        File mGalleryFolder = new File(localPath);
        if (!mGalleryFolder.exists()) {
            mGalleryFolder.mkdir();
            // The .nomedia file is created only when the output folder is newly made; it tells the
            // media scanner to skip the folder's edited images.
            File nomedia = new File(Environment.getExternalStorageDirectory() +"/BowerChat/bower_images_out/.nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mGalleryFolder.exists()) {
            // Only names the file, from "bower_" plus the current time in milliseconds; nothing is
            // written until the editor saves to it.
            return new File(mGalleryFolder, "bower_" + System.currentTimeMillis() + ".jpg");
        }

        return null;
    }


    /*---------------------FEATHER EDİTOR START-------------------------------*/
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Dispatches on the result code first and then on the request code; any other result code
        // is ignored.
        switch (resultCode) {
            // Result in case of success
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case UCrop.REQUEST_CROP:
                        // The new model keeps the same file path and the header of the entry it
                        // replaces; no other field of the old model is copied.
                        PhotoModel photoModel = new PhotoModel();
                        photoModel.setOriginalPath(mCroppedPath);
                        photoModel.setPhotoHeader(photos.get(cropCurrent).getPhotoHeader());
                        photos.set(cropCurrent, photoModel);
                        break;
                    case ACTION_REQUEST_FEATHER:
                        // Defaults to true when the editor returns no extras; the flag is only
                        // logged and does not change what follows.
                        boolean changed = true;
                        if (data != null) {
                            // we have some extra information here
                            Bundle extra = data.getExtras();
                            if (extra != null)
                                changed = extra.getBoolean("bitmap-changed");
                        }
                        if (!changed) {
                            AppLog.Log(TAG, "onActivityResult", "bower_edit_image User did not modify the image, but just clicked on 'Done' button");
                        }

                        // When the output cannot be decoded, the list stays unchanged and
                        // mOutputFilePath is left set.
                        Bitmap mainImage = BitmapFactory.decodeFile(mOutputFilePath);
                        if (mainImage == null)
                            break;
                        Bitmap logoImage = BitmapFactory.decodeResource(getResources(), R.drawable.bower_st_logo);

                        int ori_width = mainImage.getWidth();
                        // The logo is scaled to a square whose side is one fifth of the image
                        // width; for example, a 1000 px wide image gets a 200×200 logo.
                        int widht = ori_width / 5;

                        Bitmap logoImageScaled = Bitmap.createScaledBitmap(logoImage, widht, widht, false);

                        Bitmap bitLogozedImage = Utils.overlay(mainImage, logoImageScaled);

                        boolean saved = false;
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(mOutputFilePath);
                            // PNG data from the overlay result is written over the editor output
                            // at the same path; PNG compression ignores the quality value.
                            saved = bitLogozedImage.compress(Bitmap.CompressFormat.PNG, 100, out);

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                // A failed close also counts as not saved.
                                saved = false;
                                e.printStackTrace();
                            }
                        }
                        // On a failed save the output file is deleted and the path cleared, so the
                        // list keeps its unedited entry.
                        if (!saved) {
                            deleteFileNoThrow(mOutputFilePath);
                            mOutputFilePath = null;
                            break;
                        }

                        // The replacement keeps the header of the old entry and points at the
                        // logo-stamped file.
                        PhotoModel photoModelFeather = new PhotoModel();
                        photoModelFeather.setOriginalPath(mOutputFilePath);
                        photoModelFeather.setPhotoHeader(photos.get(editCurrent).getPhotoHeader());
                        photos.set(editCurrent, photoModelFeather);
                        mOutputFilePath = null;
                        break;
                }
                break;
            // Result in case of user cancellation
            case Activity.RESULT_CANCELED:
                switch (requestCode) {
                    case ACTION_REQUEST_FEATHER:
                        // On cancel, any editor output file that was named is deleted.
                        if (mOutputFilePath != null) {
                            deleteFileNoThrow(mOutputFilePath);
                            mOutputFilePath = null;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Returns true only when the file existed and was deleted; a null path raises
     * NullPointerException inside the try, which is caught, so the method returns false.
     */
    private boolean deleteFileNoThrow(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
        } catch (NullPointerException ex) {
            // well, it happens. Not a big issue leaking an empty file
        }
        return false;
    }
    /*---------------------FEATHER EDİTOR END-------------------------------*/


}
