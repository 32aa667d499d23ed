/*
 * Lets the user record a video with the camera or pick one from the gallery, runs it through
 * VideoEditorActivity, and returns the edited file's path to the caller. onCreate starts either
 * the capture or the picker. onActivityResult hands the returned URI to PrepareVideo, which works
 * out a file path in the background and starts the editor. The editor's result comes back through
 * onActivityResult to sendVideo, which sets RESULT_OK and finishes. The fields videoUri and
 * videoPathNew are set in onCreate and read later by onActivityResult and PrepareVideo.
 */
package com.zaltalix.bowerchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.photoselector.photoselector.model.PhotoModel;
import com.zaltalix.bowerchat.video.activities.VideoEditorActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoPreviewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = VideoPreviewActivity.class.getSimpleName();

    /**
     * Request codes for the capture and picker results. Both are handled by the same path in
     * onActivityResult.
     */
    private static final int CAPTURE_VIDEO = 102;
    private static final int SELECT_VIDEO = 103;

    /**
     * Request code for the editor result. Its value differs from the other two request codes, so
     * the switch in onActivityResult can tell the three results apart.
     */
    private static final int RESULT_CODE_EDIT_VIDEO= 4;

    protected List<PhotoModel> photos;
    protected int current;

    TextView btnRightLh;
    ImageView ivVideoThumb;

    ProgressBar pbVideoConvert;
    TextView tvVideoConverting;


    SharedPreferences prefs;

    LinearLayout rl_photo_prev_btn_send;
    UserDetail friendDetail;

    /**
     * Checked once in onCreate and cleared after the capture or picker intent has been started.
     */
    boolean ilkGirisKontrolu = true;
    /**
     * Output URI given to the camera app. The CAPTURE_VIDEO branch reads it back, because the
     * camera's result Intent may not carry it.
     */
    Uri videoUri = null;
    /**
     * Absolute path of the camera output file. PrepareVideo falls back to it when the URI cannot
     * be resolved to a path. It stays null in the picker flow.
     */
    String videoPathNew = null;
    /**
     * Source path that PrepareVideo passes to the editor under "videoPath".
     */
    String originalPath;
    int progressCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utils.controlFoldercreate();
        friendDetail = getIntent().getParcelableExtra("friend_detail");


        try {
            if(ilkGirisKontrolu) {
                Bundle bundle = getIntent().getExtras();
                if (bundle.getBoolean("camera")) {

                    // The name is the friend's user id, an underscore and a yyyyMMdd_HHmmss
                    // timestamp, with a .mp4 extension. Locale.US keeps the digits ASCII whatever
                    // the device locale is. The empty file is created up front so that the URI
                    // below points at an existing file.
                    File videoFile = new File(Constant.videolocalPathOut, friendDetail.getUserId() + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
                    videoFile.createNewFile();
                    Uri photoURI;
                    if (Build.VERSION.SDK_INT >= 21) {
                         photoURI = FileProvider.getUriForFile(VideoPreviewActivity.this,
                                "com.zaltalix.bowerchat.provider",
                                videoFile);
                    } else {
                         photoURI = Uri.fromFile(videoFile);
                    }
                    videoPathNew = videoFile.getAbsolutePath();

                    videoUri = photoURI;
                    prefs = PreferenceManager.getDefaultSharedPreferences(VideoPreviewActivity.this);

                    AppLog.Log(TAG, "onCreate", " camera videoUri.toString():" + videoUri.toString());

                    // The URI string is saved under "videoUri" with commit, which writes
                    // synchronously before the camera app takes over.
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("videoUri", videoUri.toString());
                    edit.commit();

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

                    // The capture starts only if some installed app can handle
                    // ACTION_VIDEO_CAPTURE. Otherwise nothing is launched and the empty preview
                    // stays on screen.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null){
                        startActivityForResult(takePictureIntent, CAPTURE_VIDEO);
                    }
                } else {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.setType("video/*");
                    startActivityForResult(photoPickerIntent, SELECT_VIDEO);
                }
                ilkGirisKontrolu = false;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.primary));
        }

        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Below API 16 fullscreen is set through the window flag. From API 16 on, the system UI
        // flag below is used instead.
        if (Build.VERSION.SDK_INT < 16)
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_videopreview);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        ivVideoThumb = (ImageView) findViewById(R.id.iv_video_thumb);
        tvVideoConverting = (TextView) findViewById(R.id.tvVideoConverting);
        pbVideoConvert = (ProgressBar) findViewById(R.id.pb_video_convert);
        pbVideoConvert.setVisibility(View.GONE);

        // If filling the views throws, the user sees a general error and the screen closes.
        try {
            fillViews();
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(VideoPreviewActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
            finish();
        }
        btnRightLh = (TextView) findViewById(R.id.btn_right_lh);
        btnRightLh.setOnClickListener(this);



        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back_app);

        rl_photo_prev_btn_send = (LinearLayout) findViewById(R.id.rl_photo_prev_btn_send);
        ImageView ivBtnSendPhoto = (ImageView) findViewById(R.id.iv_send_icon);
        ivBtnSendPhoto.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        rl_photo_prev_btn_send.setOnClickListener(this);

        this.overridePendingTransition(R.anim.activity_alpha_action_in, 0);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel from the camera, picker or editor,
        // closes this screen without setting a result.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case CAPTURE_VIDEO:
                    // Camera apps given EXTRA_OUTPUT may return no Intent at all. A fresh Intent
                    // then carries the URI that was saved before the capture.
                    if (data == null) {
                        data = new Intent();
                    }
                    // Both the capture and picker branches store the URI string under
                    // "videoUriNew", so PrepareVideo reads a single key.
                    data.putExtra("videoUriNew", videoUri.toString());
                    new PrepareVideo().execute(data);
                    break;
                case SELECT_VIDEO:
                    data.putExtra("videoUriNew", data.getData().toString());
                    new PrepareVideo().execute(data);
                    break;

                case RESULT_CODE_EDIT_VIDEO:
                    if(resultCode == 0){
                        finish();
                    } else if(resultCode == Activity.RESULT_OK){
                        // "supported" defaults to true when the editor does not send it.
                        boolean videoSupported = data.getBooleanExtra("supported", true);
                        String videoPath = data.getStringExtra("videoPath");

                        if(videoSupported){
                            sendVideo(videoPath, videoSupported);
                        } else {
                            try {
                                // dondurulen video path degeri artik supported degil. İsim degistirilmedigi icin gondermeden degistir.
                                File videoFile2= new File(Constant.videolocalPathOut, friendDetail.getUserId()+"_"+new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())+".mp4");
                                AppLog.LogE(TAG, "RESULT_CODE_EDIT_VIDEO", videoFile2.getAbsolutePath());
                                Utils.copyFile(new File(videoPath), videoFile2);
                                sendVideo(videoFile2.getAbsolutePath(),videoSupported);

                            } catch(Exception ez){
                                Toast.makeText(VideoPreviewActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                                finish();
                                ez.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, resolves the URI to a file path off the UI thread,
     * and starts the editor with an input path and an output path. onPostExecute closes the
     * dialog.
     */
    class PrepareVideo extends AsyncTask<Intent, Void, Void> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(VideoPreviewActivity.this);
            pd.setMessage("Video hazırlanıyor...");
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Intent... data) {
            Uri selectedFile =Uri.parse (data[0].getStringExtra("videoUriNew"));


            String videoPath1 = Utils.getRealPathFromURI2(selectedFile.toString(), VideoPreviewActivity.this);


            AppLog.Log(TAG, "PrepareVideo -> doInBackground", "Real Video Path:: "+videoPath1);
            // When the URI cannot be resolved, the camera flow falls back to the known output
            // path. The picker flow shows an error and returns without starting the editor.
            if(videoPath1 == null){
                if(videoPathNew != null){
                    videoPath1=videoPathNew; // camera degeri
                } else {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoPreviewActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                        }
                    });
                    return null;
                }
            }
            originalPath = videoPath1;
            File videoFolder = new File(Constant.videolocalPathOut);
            // mkdir creates only the last folder in the path and does nothing if it already
            // exists.
            videoFolder.mkdir();
            Intent i = new Intent(VideoPreviewActivity.this, VideoEditorActivity.class);
            i.putExtra("videoPath", originalPath);
            // The editor output gets its own timestamped name in the same folder, which is built
            // at this moment rather than at capture time.
            i.putExtra("videoOutPath", new File(Constant.videolocalPathOut, friendDetail.getUserId()+"_"+new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())+".mp4").getAbsolutePath());
            startActivityForResult(i, RESULT_CODE_EDIT_VIDEO);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
        }

    }

    /**
     * Progress dialog created in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog pd;


    private void fillViews(){

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        // The back button finishes without calling setResult, so the caller receives
        // RESULT_CANCELED.
        if(v.getId() == R.id.btn_back_app){
            finish();
        }else if (v.getId() == R.id.iv_send_icon || v.getId() == R.id.btn_right_lh) {

        } else if (v.getId() == R.id.rl_photo_prev_btn_send) {


        }
    }

    /**
     * Hands the path and the supported flag back as "video_path" and "video_supported", then
     * closes.
     */
    void sendVideo(String path, boolean sup){
        Intent inte = new Intent();
        inte.putExtra("video_path", path);
        inte.putExtra("video_supported", sup);
        setResult(RESULT_OK, inte);
        finish();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The fullscreen flag is set again on every focus change and resume, because the system
        // can clear it when the user interacts with the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    protected void onResume() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onResume();
    }

}
