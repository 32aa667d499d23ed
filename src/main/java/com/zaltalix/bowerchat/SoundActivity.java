/*
 * Records a voice clip to an .mp3 file on external storage, lets the user play it back and returns
 * its path to the calling activity. onClick drives the flow: record starts the chronometer and the
 * recorder, stop ends both and enables play and send, restart launches a fresh copy of this
 * screen, and send puts the path in the result. Button enabled states follow the recording stage,
 * and an enabled stop button is how the code tells that a recording is running. The path lives in
 * the static mFileName, which every method that records, plays, deletes or returns the file reads.
 */
package com.zaltalix.bowerchat;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.utils.AudioRecorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SoundActivity extends BaseActivity implements View.OnClickListener {
    Button btnRecord,btnStop,btnPlayRecord,btnSend,btnRestart;
    Chronometer focus;
    private MediaPlayer myPlayer;
    /**
     * Static, so the last recorded path is shared by every instance of this activity; null until
     * startRecording runs.
     */
    private static String mFileName = null;
    private AudioRecorder audioRecorder;
    /**
     * Recipient read from the "friend_detail" extra; its user ID names the file, and restart
     * passes it on to the new screen.
     */
    private UserDetail friendDetail;
    private static final String TAG =SoundActivity.class.getSimpleName() ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sound, 100, savedInstanceState);
        init();
    }

    private void init(){ btnRecord = (Button) findViewById(R.id.btn_record);
        btnStop = (Button) findViewById(R.id.btn_stop);
        btnPlayRecord = (Button) findViewById(R.id.btn_play_the_record);
        btnRestart = (Button) findViewById(R.id.btn_restart);
        btnSend = (Button) findViewById(R.id.btn_send);
        focus = new Chronometer(this);

        focus = (Chronometer)findViewById(R.id.chronometer1);
        btnRecord.setOnClickListener(this);
        btnStop.setOnClickListener(this);
        btnRestart.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnPlayRecord.setOnClickListener(this);
        // Only record and restart start enabled; stop, send and play wait for a recording.
        btnStop.setEnabled(false);
        btnSend.setEnabled(false);
        btnPlayRecord.setEnabled(false);

        // startRecording calls methods on this value without a null check, so the extra must be
        // present before record is tapped.
        friendDetail=this.getIntent().getParcelableExtra("friend_detail");

    }

    @Override
    public void onClick(View v) {         switch (v.getId()) {

        case R.id.btn_record:
            // Setting the base to now makes the chronometer count from zero for each recording.
            focus.setBase(SystemClock.elapsedRealtime());
            focus.start();
            startRecording();
            break;

        case R.id.btn_stop:
            focus.stop();
            stopRecording();
            break;
        case R.id.btn_play_the_record:
            AppLog.Log(TAG, "onClick", "****************click play");

            play();
            break;
        case R.id.btn_restart:
                // A running recording is stopped and its file deleted before a new SoundActivity
                // with the same friend_detail replaces this one, which resets every button.
                if (btnStop.isEnabled()) {
                    stopRecording();
                    new File(mFileName).delete();
                }
                focus.setBase(SystemClock.elapsedRealtime());
                Intent intent = new Intent(this, SoundActivity.class);
                intent.putExtra("friend_detail", friendDetail);
                startActivity(intent);
                finish();
            break;
        case R.id.btn_send:
            AppLog.Log(TAG, "onClick", "******************* btn_send File Path:: " + mFileName);
            // Returns the path under "soundFilePath" with RESULT_OK; send is only enabled after a
            // stop that succeeded.
            Intent i = new Intent();
            i.putExtra("soundFilePath",mFileName);
            setResult(RESULT_OK,i );
            finish();
            break;
        default:break;
    }

    }


    private void startRecording() {
        btnRecord.setEnabled(false);
        btnStop.setEnabled(true);
        // Names follow <userId>_<yyyyMMdd_HHmmss>.mp3, so a user ID of 42 gives a name such as
        // 42_<timestamp>.mp3 in the bower_sound folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        final String roots = Environment.getExternalStorageDirectory().toString();
        File txtfile = null;

        final File myDir = new File(roots + File.separatorChar
                + "BowerChat" + File.separatorChar + "bower_sound");
        // mkdirs creates any missing parent folders, its result isn't checked, and a folder that
        // already exists is left as it is.
        myDir.mkdirs();

        if (!friendDetail.isGroup()) {
            txtfile = new File(roots + File.separatorChar + "BowerChat" + File.separatorChar
                    + "bower_sound" + File.separatorChar
                    + String.valueOf(friendDetail.getUserId()) + "_" + timeStamp
                    + ".mp3");

        } else {
            txtfile = new File(roots + File.separatorChar + "BowerChat" + File.separatorChar
                    + "bower_sound" + File.separatorChar
                    + String.valueOf(friendDetail.getUserId()) + "_" + timeStamp
                    + ".mp3");
        }

        // Saved before recording starts, so stop, play, restart and send all refer to this file.
        mFileName =txtfile.getPath();
        audioRecorder = AudioRecorder.getInstanse(mFileName, true, getApplicationContext());
        audioRecorder.startRecording();


    }

    private void stopRecording() {

        // If stopping throws, play and send stay disabled, record is enabled again and an error
        // toast appears.
        try {
            audioRecorder.stopRecording();
            btnStop.setEnabled(false);
            btnSend.setEnabled(true);
            btnPlayRecord.setEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();

            btnStop.setEnabled(false);
            btnRecord.setEnabled(true);
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.stop_play_recording_error), Toast.LENGTH_SHORT).show();

        }
    }


    public void play() {
        try {

            // Releases any earlier player first, so each tap replays from the start with a new
            // player.
            if (myPlayer != null) {
                myPlayer.release();
            }
            myPlayer = new MediaPlayer();
            AppLog.Log(TAG, "play", "****************recorder file:"+mFileName);
            myPlayer.setDataSource(mFileName);
            // prepare() loads synchronously, so start() can follow at once; a missing or
            // unreadable file throws and shows the error toast instead.
            myPlayer.prepare();
            myPlayer.start();
            AppLog.Log(TAG, "play", "****************after start :"+mFileName);
            // During playback record and stop stay disabled, leaving only play, send and restart
            // usable.
            btnRecord.setEnabled(false);
            btnStop.setEnabled(false);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.start_play_recording), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.start_play_recording_error), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home stops a running recording before finishing; the file is kept and no result
                // is set.
                if (btnStop.isEnabled()) {
                    stopRecording();
                }
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        // Nulling after release keeps onDestroy and play from releasing the same player twice.
        if (myPlayer != null) {
            myPlayer.release();
            myPlayer = null;
        }
        super.onDestroy();
    }
}
