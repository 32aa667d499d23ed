/*
 * Copies a picked video to a fixed temp file, shows its thumbnail and size, and lets the user run
 * an ffmpeg re-encode at a frame size chosen in a spinner before returning a file path to the
 * caller. onCreate makes the copy and then calls init, which binds the views and fills the
 * spinner, and then fillViews, which shows the size and wires the buttons; fillViews needs the
 * views that init binds. doConvert builds an ffmpeg command from the temp copy. Its callbacks lock
 * and unlock the controls, track progress and, on success, swap in a send listener that returns
 * the converted file. Shared fields carry the paths, the original size text and the converted size
 * in bytes between these steps.
 */
package com.zaltalix.bowerchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.UserDetail;
import com.androidquery.AQuery;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user shrink a picked video with ffmpeg to one of three frame sizes, then returns the
 * path of the file to send as the "video_path" result extra.
 */
public class VideoConvertActivity extends AppCompatActivity {

    private static final String TAG = VideoConvertActivity.class.getSimpleName();

    ImageView ivVideoThumb;

    Button btnVideoConvert;
    Button btnVideoSend;
    TextView tvVideoSize;
    TextView tvVideoSizeAfterConvert;
    TextView tvWatchConvertedVideo;
    ProgressBar pbVideoConvert;
    Spinner spResolation;

    /**
     * Starts as the path from the "image" extra; after the copy in onCreate it holds the temp
     * copy's path for the rest of the activity.
     */
    String originalPath;
    /**
     * Output path for the latest conversion or send copy. Each build makes a new name from the
     * friend's user id and System.currentTimeMillis().
     */
    String convertedPath;
    /**
     * Fixed temp copy path under external storage; each launch deletes and rewrites this one file.
     */
    String dest;
    /**
     * Original size in MB as text, cut to two decimals; onSuccess parses it back to compare sizes.
     */
    String lenghtinMbOrigi ="";
    /**
     * Size of the last converted file in bytes, not MB. It stays 0.0 until a conversion succeeds,
     * and the send checks and onFailure read it.
     */
    Double convertedLenght =0.0;

    private FFmpeg ffmpeg;
    /**
     * Percent last set on the progress bar, computed in onProgress.
     */
    int progressCount = 0;
    /**
     * Read from the "friend_detail" extra; its user id names every output file, so doConvert and
     * the send click both dereference it.
     */
    UserDetail friendDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_convert);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_videoconvert_activity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        // The extra is used as a filesystem path. A null here makes new File throw, which the
        // generic catch below turns into a toast and finish.
        originalPath = getIntent().getStringExtra("image");
        friendDetail = getIntent().getParcelableExtra("friend_detail");

        File videoTempFolder = new File(Environment.getExternalStorageDirectory()+ "/BowerChat/temp_video_convert");
        if (!videoTempFolder.exists()) {
            videoTempFolder.mkdir();
        }
        dest = Environment.getExternalStorageDirectory()+ "/BowerChat/temp_video_convert/"+"temp.mp4";
        // A temp copy left from an earlier launch is deleted before the new copy is written.
        File tempFile = new File(dest);
        if(tempFile.exists()){
            tempFile.delete();
        }

        try {
            // copyFile writes nothing when the source does not exist, so fillViews then reads a
            // temp file that may be absent.
            copyFile(new File(originalPath),tempFile);
            // From here on originalPath points at the temp copy, not the caller's file. Every
            // conversion reads this copy, so another level can be tried after one has run.
            originalPath = dest;
            init();
            fillViews();

        } catch (IOException e) {
            e.printStackTrace();
            AppLog.LogE(TAG, "onCreate","video kopyalanamadi");
            Toast.makeText(this,  getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
            finish();
        } catch(Exception ex){
            ex.printStackTrace();
            Toast.makeText(this,  getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Copies the whole source with one transferFrom call at destination position 0, replacing
     * destFile's contents. Both channels are closed in finally even when the transfer throws. A
     * missing source is skipped without an exception and leaves destFile unwritten.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (sourceFile.exists()) {
            FileChannel source = new FileInputStream(sourceFile).getChannel();
            FileChannel destination = new FileOutputStream(destFile).getChannel();
            try {
            if (destination != null && source != null) {
                destination.transferFrom(source, 0, source.size());
            }
            } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
            }
        }
    }


    /**
     * Shows the temp copy's thumbnail and size and wires the thumbnail, send and convert clicks.
     */
    private void fillViews(){

        // createVideoThumbnail returns null when no frame can be read, and the film icon is shown
        // instead.
        Bitmap bMap = ThumbnailUtils.createVideoThumbnail(originalPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        if(bMap!=null) {
            AQuery aQuery = new AQuery(this);
            aQuery.id(ivVideoThumb).image(bMap);
        }else{
            ivVideoThumb.setImageResource(R.drawable.film_icon);
        }

        // Tapping the thumbnail plays the temp copy in the full screen player.
        ivVideoThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoConvertActivity.this,FullScreenVideoPlayerActivity.class);
                intent.putExtra("local_image_path",originalPath);
                startActivity(intent);
            }
        });


        File file = new File(originalPath);
        Double lenght = (double) file.length();
        AppLog.Log(TAG, "fillViews", "lenght before dividing : "+lenght);
        // Bytes to MB in binary units: 3,670,016 bytes / 1024 / 1024 gives 3.5.
        Double lenghtinMb = lenght/1024/1024;
        AppLog.Log(TAG, "fillViews", "lenght after  dividing : "+String.valueOf(lenghtinMb));

        try {
            // Keeps two digits after the point by cutting the decimal text: 3.14159 becomes
            // "3.14". If the cut throws, the text falls back to "1.0".
            lenghtinMbOrigi = String.valueOf(lenghtinMb).substring(0, String.valueOf(lenghtinMb).indexOf(".") + 3);
        }catch(Exception ex){ex.printStackTrace(); lenghtinMbOrigi="1.0";}
        tvVideoSize.setText(getResources().getString(R.string.text_original_video_size) +" "+lenghtinMbOrigi+" MB");
        AppLog.Log(TAG,"fillViews","Original video size : " +lenght+" MB");


        // Only videos under 10 MB get a send button before converting; for bigger ones the send
        // button appears only through onSuccess.
        if(lenghtinMb<10){
            File videoOutFolder = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out");
            AppLog.Log(TAG, "fillViews", ">>> videoOutFolder:" + videoOutFolder);
            if (!videoOutFolder.exists()) {
                videoOutFolder.mkdir();
                // The .nomedia marker is created only when the folder is new; a failure to create
                // it is just printed.
                File nomedia = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out/.nomedia");
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                AppLog.Log(TAG, "fillViews", ">>> videoOutFolder created:" + videoOutFolder);
            } else {
                AppLog.Log(TAG, "fillViews", ">>> videoOutFolder exists:" + videoOutFolder);
            }

            btnVideoSend.setVisibility(View.VISIBLE);
            btnVideoSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // convertedLenght is in bytes and 15728640 is 15 × 1024 × 1024. Before any
                    // conversion it is 0.0, so this check passes.
                    if(convertedLenght<15728640){
                        //lenght of file is < 15 mb // send this
                        if(!friendDetail.isGroup()) {
                            convertedPath = Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out" + "/" + String.valueOf(friendDetail.getUserId()) + "_" + System.currentTimeMillis() + ".mp4";
                        }else{
                            convertedPath = Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out" + "/" + String.valueOf(friendDetail.getUserId()) + "_" + System.currentTimeMillis() + ".mp4";
                        }
                        try {
                            // Copies the temp copy, not a converted file, to a new name in
                            // bower_video_out and returns that path as "video_path" with
                            // RESULT_OK. On IOException the activity stays open and shows a
                            // general error.
                            copyFile(new File(dest),new File(convertedPath));
                            Intent inte = new Intent();
                            inte.putExtra("video_path", convertedPath);
                            setResult(Activity.RESULT_OK, inte);
                            finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    Toast.makeText(VideoConvertActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    }else{ //lenght is > 15 mb
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(VideoConvertActivity.this, getResources().getString(R.string.upload_file_limit), Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                }
            });
        }
        // Convert is wired for any size; doConvert itself turns away the prompt entry of the
        // spinner.
        btnVideoConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doConvert();
            }
        });

    }


    /**
     * Tints the status bar on Lollipop and newer, binds the views and fills the spinner. The send
     * button, progress bar and after-convert views start hidden until fillViews or a conversion
     * shows them.
     */
    private void init(){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.primaryDark));
        }

        ivVideoThumb= (ImageView) findViewById(R.id.iv_video_thumb);
        btnVideoConvert = (Button) findViewById(R.id.btn_video_convert);
        btnVideoSend = (Button) findViewById(R.id.btn_video_send);
        btnVideoSend.setVisibility(View.GONE);
        pbVideoConvert = (ProgressBar) findViewById(R.id.pb_video_convert);
        pbVideoConvert.setVisibility(View.GONE);
        tvVideoSize = (TextView) findViewById(R.id.tv_video_size);
        tvVideoSizeAfterConvert = (TextView) findViewById(R.id.tv_video_size_after_convert);
        tvVideoSizeAfterConvert.setVisibility(View.GONE);
        tvWatchConvertedVideo= (TextView) findViewById(R.id.tv_watch_converted_video);
        tvWatchConvertedVideo.setVisibility(View.GONE);
        spResolation = (Spinner) findViewById(R.id.sp_convert_type);

        // The list order is what doConvert's switch relies on: position 0 is the prompt, 1 gives
        // 320x240, 2 gives 640x480 and 3 gives 960x640.
        List<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.text_level));
        list.add(getResources().getString(R.string.text_high) + " (320x240)");
        list.add(getResources().getString(R.string.text_normal) + " (640x480)");
        list.add(getResources().getString(R.string.text_low) + " (960x640)");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spResolation.setAdapter(dataAdapter);
    }


    /**
     * Builds a new output path, reads the input's duration for progress, maps the spinner choice
     * to a frame size and starts ffmpeg. Results arrive later in the handler callbacks, and the
     * success and failure paths update the views through runOnUiThread.
     */
    private void doConvert() {

        if(!friendDetail.isGroup()) {
            convertedPath = Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out" + "/" + String.valueOf(friendDetail.getUserId()) + "_" + System.currentTimeMillis() + ".mp4";
        }else{
            convertedPath = Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out" + "/" + String.valueOf(friendDetail.getUserId()) + "_" + System.currentTimeMillis() + ".mp4";
        }
        File convertedFile = new File(convertedPath);
        if(convertedFile.exists()){
            convertedFile.delete();
        }
        // Same output folder setup as in fillViews, repeated here because that block runs only for
        // videos under 10 MB.
        File videoOutFolder = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out");
        AppLog.Log(TAG, "doConvert", ">>> videoOutFolder:" + videoOutFolder);
        if (!videoOutFolder.exists()) {
            videoOutFolder.mkdir();
            File nomedia = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out/.nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppLog.Log(TAG, "doConvert", ">>> videoOutFolder created:" + videoOutFolder);
        } else {
            AppLog.Log(TAG, "doConvert", ">>> videoOutFolder exists:" + videoOutFolder);
        }

        AppLog.Log(TAG, "doConvert", ">>> video in:" + originalPath);
        AppLog.Log(TAG, "doConvert", ">>> video out:" + convertedPath);
        String time ="0";
        // Duration comes back as milliseconds in a string. A missing value, or an
        // IllegalArgumentException from setDataSource, leaves it at "0".
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getApplicationContext(), Uri.fromFile(new File(originalPath)));
            time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (time == null) {
                time = "0";
            }

        }catch(IllegalArgumentException ex){
            ex.printStackTrace();
        } finally {
            try {
                // release has its own try so a failure there is only printed and does not stop the
                // conversion.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Whole seconds, e.g. "95500" ms gives 95; onProgress divides by this value.
        int timeInsec= Integer.valueOf(time)/1000;

        int sp = spResolation.getSelectedItemPosition();
        String convertType ="";

        // Position 0 is the prompt entry: it only shows a toast and leaves convertType empty, so
        // no command runs. Any position past 3 falls back to 320x240.
        switch(sp){
            case 0:
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        Toast.makeText(VideoConvertActivity.this, getResources().getString(R.string.text_select_level), Toast.LENGTH_LONG).show();
                    }
                });
                convertType="";
                break;
            case 1:
                convertType="320x240";
                break;
            case 2:
                convertType="640x480";
                break;
            case 3:
                convertType="960x640";
                break;
            default:
                convertType="320x240";
        }
        final String[] command;

        final String commandStr;

        if(!convertType.equals("")){

            // -y lets ffmpeg overwrite the output, video is re-encoded with libx264 at the
            // ultrafast preset and CRF 24, audio becomes stereo AAC at 44.1 kHz and 96 kbit/s, and
            // -s scales to the chosen size with a 4:3 display aspect.
            commandStr = "-y -i " + originalPath+
                    " -strict experimental " +
                    "-vcodec libx264 "+
                    "-preset ultrafast " +
                    "-crf 24 " +
                    "-acodec aac " +
                    "-ar 44100 "+
                    "-ac 2 " +
                    "-b:a 96k " +
                    "-s "+convertType+" " +
                    "-aspect 4:3 "+
                    convertedPath;

            // Binary loading reports only through its own handler, and execute is called as soon
            // as this call returns. Any exception thrown by execute is only printed by the catch
            // below.
            loadFFMpegBinary();
            AppLog.Log(TAG,"doConvert",">>> ffmpeg command:"+commandStr);

            try {
                // The command is split on single spaces, so both paths must be free of spaces to
                // stay single arguments.
                command = commandStr.split(" ");
                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                    @Override
                    public void onFailure(String s) {
                        AppLog.Log(TAG, "doConvert", "**********************execFFmpegBinary FAILED with output : " + s);
                        AppLog.Log(TAG, "doConvert", "VIDEO*********** parse reuslt not successfull *** ");


                        // The buttons and the level list are re-enabled after a failure; the progress bar is
                        // hidden in onFinish.
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                btnVideoConvert.setEnabled(true);
                                btnVideoSend.setEnabled(true);
                                spResolation.setEnabled(true);
                                // The send button returns only when nothing has been converted yet
                                // and the temp copy is under 10 MB, the same rule as fillViews;
                                // its click listener is then still the one fillViews set.
                                if (convertedLenght == 0.0 && (double) new File(originalPath).length() / 1024 / 1024 < 10) {
                                    btnVideoSend.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }


                    @Override
                    public void onSuccess(String s) {
                        AppLog.Log(TAG, "doConvert", "**********************execFFmpegBinary SUCCESS with output : " + s);
                        AppLog.Log(TAG, "doConvert", "**********************execFFmpegBinary onFinish Finished command : ffmpeg " + Arrays.toString(command));
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                btnVideoConvert.setEnabled(true);
                                btnVideoSend.setEnabled(true);
                                tvVideoSizeAfterConvert.setVisibility(View.VISIBLE);
                                spResolation.setEnabled(true);
                                btnVideoSend.setVisibility(View.VISIBLE);
                                String lenghtinMb;
                                File file = new File(convertedPath);
                                Double lenght = (double) file.length();
                                // Kept in bytes for the 15 MB check in the send listener set
                                // below.
                                convertedLenght = lenght;
                                Double lenghtinMb1 = lenght/1024/1024;
                                try {
                                    lenghtinMb = String.valueOf(lenghtinMb1).substring(0, String.valueOf(lenghtinMb1).indexOf(".") + 3);
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                    lenghtinMb="1.0";
                                }
                                // Compares the two cut MB strings as numbers: "2.37" against
                                // "3.14" counts as smaller. A result that is not smaller gets the
                                // original size text and a toast instead of a new size.
                                if (Double.valueOf(lenghtinMb) < Double.valueOf(lenghtinMbOrigi)) {
                                    tvWatchConvertedVideo.setVisibility(View.VISIBLE);
                                    tvVideoSizeAfterConvert.setText(getResources().getString(R.string.text_video_size_after_convert) + " " + lenghtinMb + " MB");
                                    AppLog.Log(TAG, "doConvert", "Video size after convert : " + lenghtinMb1+" MB");
                                } else {
                                    // set text to original video size
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvWatchConvertedVideo.setVisibility(View.GONE);
                                            tvVideoSizeAfterConvert.setText(tvVideoSize.getText().toString());
                                            Toast.makeText(VideoConvertActivity.this, getResources().getString(R.string.text_video_already_converted), Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }

                                tvWatchConvertedVideo.setVisibility(View.VISIBLE);
                                tvWatchConvertedVideo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Intent intent = new Intent(VideoConvertActivity.this, FullScreenVideoPlayerActivity.class);
                                        intent.putExtra("local_image_path", convertedPath);
                                        startActivity(intent);
                                    }
                                });
                                // Replaces the send listener from fillViews: from now on send
                                // returns the converted file itself, as long as it is under 15 MB.
                                btnVideoSend.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(convertedLenght<15728640){
                                            //lenght of file is < 15 mb // send this
                                            Intent inte = new Intent();
                                            inte.putExtra("video_path", convertedPath);
                                            setResult(Activity.RESULT_OK, inte);
                                            finish();
                                        }else{ //lenght is > 15 mb
                                            runOnUiThread(new Runnable(){
                                                @Override
                                                public void run() {
                                                    Toast.makeText(VideoConvertActivity.this, getResources().getString(R.string.upload_file_limit), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });

                    }


                    @Override
                    public void onProgress(String s) {

                        // ffmpeg reports progress as "time=HH:MM:SS"
                        if(s.contains("time=")){
                            try {
                                int startIndex = s.indexOf("time=");
                                // Reads fixed two-digit fields after "time=": characters 5–6 are
                                // hours, 8–9 minutes and 11–12 seconds; fractions of a second are
                                // ignored.
                                int hour = Integer.valueOf(s.substring(startIndex + 5, startIndex + 7));
                                int min = Integer.valueOf(s.substring(startIndex + 8, startIndex + 10));
                                int sec = Integer.valueOf(s.substring(startIndex + 11, startIndex + 13));

                                int current = hour * 60 * 60 + min * 60 + sec;
                                // Example: time=00:01:30 gives 90 s, and for a 180 s video the bar
                                // shows 90 × 100 / 180 = 50. A zero duration makes the division
                                // throw, and the catch leaves the bar unchanged.
                                progressCount = (current * 100) / timeInsec;
                                pbVideoConvert.setProgress(progressCount);
                            }catch (Exception ex){ex.printStackTrace();}
                        }

                        AppLog.Log(TAG, "doConvert", "**********************execFFmpegBinary onProgress Started command : ffmpeg " + Arrays.toString(command));
                    }


                    @Override
                    public void onStart() {

                        // Locks the controls and hides the send button while ffmpeg runs;
                        // onSuccess or onFailure unlocks them.
                        btnVideoConvert.setEnabled(false);
                        btnVideoSend.setEnabled(false);
                        btnVideoSend.setVisibility(View.GONE);

                        pbVideoConvert.setVisibility(View.VISIBLE);
                        tvVideoSizeAfterConvert.setVisibility(View.GONE);
                        tvWatchConvertedVideo.setVisibility(View.GONE);

                        spResolation.setEnabled(false);

                        AppLog.Log(TAG, "doConvert", "**********************execFFmpegBinary onStart Started command : ffmpeg " + Arrays.toString(command));
                    }

                    @Override
                    public void onFinish() {

                        pbVideoConvert.setVisibility(View.GONE);
                    }
                });

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

    }


    /**
     * Puts the library's FFmpeg instance into the field used by doConvert and the exit handlers,
     * then asks it to load its binary. Only a load failure or an unsupported device is logged;
     * success is not reported here.
     */
    private void loadFFMpegBinary() {
        try {

            ffmpeg = FFmpeg.getInstance(getApplicationContext());
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    AppLog.Log(TAG,"loadFFMpegBinary","**********************loadFFMpegBinary failed******************");
                }

            });
        } catch (FFmpegNotSupportedException e) {
            AppLog.Log(TAG,"loadFFMpegBinary", "**********************FFmpegNotSupportedException******************");
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // Stops any conversion still running before leaving through the up button; ffmpeg
                // stays null when no conversion was started.
                if(ffmpeg!=null) {
                    ffmpeg.killRunningProcesses();
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Back also stops a running conversion, after super has begun finishing the activity.
        super.onBackPressed();
        if(ffmpeg!=null) {
            ffmpeg.killRunningProcesses();
        }
    }
}
