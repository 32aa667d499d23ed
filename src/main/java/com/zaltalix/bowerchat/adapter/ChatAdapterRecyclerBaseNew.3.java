package com.zaltalix.bowerchat.adapter;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.services.DownloadSoundService;
import com.zaltalix.bowerchat.utils.Connectivity;
import com.zaltalix.bowerchat.utils.DownloadFileEnums;

import io.realm.Realm;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {

    private String                          TAG                  = ChatAdapterRecyclerBaseNew.class.getSimpleName();
    private final String                    sound_pref;
    /**
     * A single player field serves the whole adapter. The most recent play tap in any row owns it,
     * and every row's pause button acts on that same player.
     */
    private MediaPlayer myPlayer;

    /**
     * Returns true only for a file strictly inside BowerChat/bower_sound. Canonical paths resolve
     * ".." segments and links, so a message name such as "../x" cannot reach outside the folder.
     * If resolving fails with IOException, the file is treated as outside.
     */
    private static boolean isInSoundFolder(File file) {
        try {
            File base = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "BowerChat" + File.separator + "bower_sound");
            // The trailing separator stops a sibling folder from passing the prefix test: with
            // base /sdcard/BowerChat/bower_sound/, a path under /sdcard/BowerChat/bower_soundX/ is
            // rejected. The folder itself is also rejected, since its own canonical path has no
            // trailing separator.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Binds a received voice message row: send time, favourite mark, the download overlay, total
     * duration, and play, pause and long-click handlers. downloadStatus 2 with the file present in
     * the sound folder counts as downloaded. 0 means not downloaded and not in progress, and 1
     * means a download is running.
     */
    private void prepareFriendSoundMessage(final ViewHolder viewHolder, final Message tmpMessage, final String messageTime, final int messageStatus, final int msgId, final int tempMsgId, final int downloadStatus, final Realm realm, final UserDetail friendDetail){
        final String message = tmpMessage.getMessage();
        //Send time of Sound File
        viewHolder.tvFriendSoundSendTime.setText(messageTime);

        if(tmpMessage.isFavourite()){
            viewHolder.ivFriendSoundFavourite.setVisibility(View.VISIBLE);
        } else viewHolder.ivFriendSoundFavourite.setVisibility(View.GONE);

        final int move = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100,getActivity().getResources().getDisplayMetrics());

        /*
        Show the progress of the sound file transfer.
         */
        if(ControlContainsKey(tempMsgId)){
            AppLog.Log(TAG, "prepareFriendSoundMessage", "tempMsgId found");
            viewHolder.rlFriendSoundProgress.setVisibility(View.VISIBLE);
            // Progress is kept per tempMsgId on a 0–100 scale. At exactly 100 the overlay is
            // hidden even though the key is still present.
            int value = getProgressValue(tempMsgId);
            viewHolder.cpbFriendSoundProgress.setProgress(value);
            viewHolder.tvFriendSoundProgress.setText(String.valueOf(value));
            if (value == 100){
                viewHolder.rlFriendSoundProgress.setVisibility(View.GONE);
            }else {
                viewHolder.rlFriendSoundProgress.setVisibility(View.VISIBLE);
            }
        }else {
            AppLog.Log(TAG, "prepareFriendSoundMessage", "tempMsgId not found");
            viewHolder.rlFriendSoundProgress.setVisibility(View.GONE);
        }

        AppLog.Log(TAG, "prepareFriendSoundMessage", "Friend Sound Message: "+message);

        String localPathSound   = Environment.getExternalStorageDirectory().getAbsoluteFile()+ File.separator+"BowerChat" +File.separator+"bower_sound"+ File.separator+ message;
        final File file2               = new File(localPathSound);

        /**
         * Download the file if neccessary
         */
        if (file2.exists() && isInSoundFolder(file2) && downloadStatus == 2) {
            AppLog.Log(TAG, "prepareFriendSoundMessage", "Sound File Exists");
            viewHolder.rlFriendSoundProgress.setVisibility(View.GONE);
        } else {
            // The overlay is hidden first; each branch below shows it again when a tap or a
            // running transfer needs it.
            viewHolder.rlFriendSoundProgress.setVisibility(View.GONE);
            //If file is not downloaded and user is not currently downloading
            if(downloadStatus == 0){
                // Auto-download is off, so tapping the overlay never downloads. It only shows the
                // toast asking the user to enable the setting.
                if(sound_pref.equals(DownloadFileEnums.NONE)) {
                    viewHolder.rlFriendSoundProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendSoundProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showEnableDownloadSettingToast(getActivity().getApplicationContext());
                        }
                    });
                } else if(sound_pref.equals(DownloadFileEnums.WIFI)){
                    // With the Wi-Fi-only setting, a mobile-data connection waits for the user to
                    // tap the progress overlay. Any other connection state starts the download at
                    // once.
                    if(Connectivity.isConnectedMobile(getActivity().getApplicationContext())) {
                        viewHolder.rlFriendSoundProgress.setVisibility(View.VISIBLE);
                        viewHolder.cpbFriendSoundProgress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownloadSoundService(viewHolder,tmpMessage,msgId,tempMsgId,realm);
                            }
                        });
                    } else
                    startDownloadSoundService(viewHolder,tmpMessage,msgId,tempMsgId,realm);
                } else
                startDownloadSoundService(viewHolder,tmpMessage,msgId,tempMsgId,realm); //Download the file automatically
            }else if(downloadStatus == 99){
                viewHolder.rlFriendSoundProgress.setVisibility(View.VISIBLE);
                viewHolder.cpbFriendSoundProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownloadSoundService(viewHolder,tmpMessage,msgId,tempMsgId,realm);
                    }
                });
                viewHolder.cpbFriendSoundProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownloadSoundService(viewHolder,tmpMessage,msgId,tempMsgId,realm);
                    }
                });
            }else if(downloadStatus == 1){//If User currently downloading the file
                viewHolder.rlFriendSoundProgress.setVisibility(View.VISIBLE);
                // The retry listener is attached only while the bar still shows 0, so tapping a
                // transfer that is already moving does not start a second download.
                if(viewHolder.cpbFriendSoundProgress.getProgress()==0)
                    viewHolder.cpbFriendSoundProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownloadSoundService(viewHolder,tmpMessage,msgId,tempMsgId,realm);
                        }
                    });

            }else{
                //If neccessary download the updated file
                if(!file2.exists() || !isInSoundFolder(file2)){
                    // This branch covers any other status, including 2 when the file is missing or
                    // lies outside the sound folder.
                    viewHolder.rlFriendSoundProgress.setVisibility(View.VISIBLE);
                    if(viewHolder.cpbFriendSoundProgress.getProgress()==0)
                        viewHolder.cpbFriendSoundProgress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownloadSoundService(viewHolder,tmpMessage,msgId,tempMsgId,realm);
                            }
                        });
                } else {
                    viewHolder.rlFriendSoundProgress.setVisibility(View.GONE);
                    // The file is already on disk but the stored progress for tempMsgId may be
                    // below 100, so a final "message_progress" broadcast with 100 marks the
                    // transfer finished. Nothing is sent when there is no entry or it is already
                    // 100, so rebinding the row does not broadcast again.
                    Intent intent2 = new Intent("message_progress");
                    intent2.putExtra("progressCount", 100);
                    intent2.putExtra("holderPosition", viewHolder.getAdapterPosition());
                    intent2.putExtra("tempMsgId",tempMsgId);
                    intent2.putExtra("msgId", msgId);
                    if(ControlContainsKey(tempMsgId)){
                        int value = getProgressValue(tempMsgId);
                        if(value != 100) {
                            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent2);
                        }
                    }
                }
            }
        }

        AppLog.Log(TAG, "prepareFriendSoundMessage", "Local Path: "+localPathSound);
        try {
            // Any FileNotFoundException, whether from the folder check or from opening a missing
            // file, jumps to the catch below. That catch hides play and shows 00:00 for both
            // times, so the play and pause listeners below are never attached.
            String message2   = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound" + File.separator + message;
            MediaPlayer mp = new MediaPlayer();
            FileInputStream fs = null;
            File soundFile = new File(message2);
            if (!isInSoundFolder(soundFile)) {
                throw new FileNotFoundException(message2);
            }
            fs = new FileInputStream(soundFile);
            FileDescriptor fd = fs.getFD();
            // This player exists only to read the duration for the total-time label, and it is
            // released right after.
            mp.setDataSource(fd);
            mp.prepare();
            String sdakika, ssaniye;
            //To calculate the Total Time
            int length = mp.getDuration();
            // Example: a duration of 125000 ms gives 125 s, which is 2 min 5 s and shows as
            // "02:05". Values under 10 are zero-padded; 100 minutes or more prints three digits.
            int second = length / 1000;
            int dakika = second / 60;
            int saniye = second % 60;
            if (dakika < 10) {
                sdakika = "0" + String.valueOf(dakika);
            } else {
                sdakika = String.valueOf(dakika).toString();
            }
            if (saniye < 10) {
                ssaniye = "0" + String.valueOf(saniye);
            } else {
                ssaniye = (String.valueOf(saniye)).toString();
            }
            viewHolder.tvFriendSoundTotalTime.setText(sdakika + ":" + ssaniye);
            mp.reset();
            mp.release();

            viewHolder.btnFriendSoundPause.setVisibility(View.GONE);
            viewHolder.btnFriendSoundPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The buttons switch to pause before the player is created, and the catch
                        // at the end shows the play-error toast if preparing fails.
                        viewHolder.btnFriendSoundPause.setVisibility(View.VISIBLE);
                        viewHolder.btnFriendSoundPlay.setVisibility(View.GONE);
                        final String tmp = message;
                        AppLog.Log(TAG, "prepareFriendSoundMessage", message);
                        String localPathSound = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound" + File.separator + message;
                        final File file2 = new File(localPathSound);
                        if (!isInSoundFolder(file2)) {
                            throw new FileNotFoundException(localPathSound);
                        }
                        if (file2.exists()) {

                            myPlayer = new MediaPlayer();
                            AppLog.Log(TAG, "prepareFriendSoundMessage", "recorder file:" + localPathSound);
                            myPlayer.setDataSource(localPathSound);
                            myPlayer.prepare();

                            // Message 0 resets the running bar and time text to zero.
                            // removeMessages(0) drops any duplicate resets still queued. It is
                            // sent from onCompletion.
                            final Handler mHandler = new Handler() {
                                @Override
                                public void handleMessage(android.os.Message msg) {
                                    switch (msg.what) {
                                        case 0:
                                            removeMessages(0);
                                            viewHolder.pbFriendSoundRunningProgress.setProgress(0);
                                            viewHolder.tvFriendSoundCurrentTime.setText("00:00");
                                            break;
                                        default:
                                            super.handleMessage(msg);
                                    }
                                }
                            };

                            myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    viewHolder.btnFriendSoundPause.setVisibility(View.VISIBLE);
                                    viewHolder.btnFriendSoundPlay.setVisibility(View.GONE);
                                    myPlayer.start();
                                    viewHolder.pbFriendSoundRunningProgress.setMax(myPlayer.getDuration());
                                    // The runnable re-posts itself on mHandler every 1000 ms to
                                    // refresh the time and bar. Exceptions thrown by a player that
                                    // was stopped or released in the meantime are swallowed here.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (myPlayer != null) {
                                                try {
                                                    // Position is read in milliseconds and shown as
                                                    // mm:ss, while the bar takes raw milliseconds
                                                    // against a max of the duration. For example, 75400
                                                    // ms becomes 75 s and is shown as "01:15".
                                                    int mCurrentPosition = myPlayer.getCurrentPosition() / 1000;
                                                    viewHolder.tvFriendSoundCurrentTime.setText(String.valueOf(mCurrentPosition));
                                                    viewHolder.pbFriendSoundRunningProgress.setProgress(myPlayer.getCurrentPosition());
                                                    int dakika = mCurrentPosition / 60;
                                                    int saniye = mCurrentPosition % 60;
                                                    String ssaniye;
                                                    if (saniye < 10) {
                                                        ssaniye = "0" + String.valueOf(saniye);
                                                    } else {
                                                        ssaniye = String.valueOf(saniye).toString();
                                                    }
                                                    //Roll over to the next minute at 59 seconds
                                                    if (ssaniye.equals("59")) {
                                                        ssaniye = "00";
                                                        dakika = dakika + 1;
                                                    }
                                                    String sdakika;
                                                    if (dakika < 10) {
                                                        sdakika = "0" + String.valueOf(dakika);
                                                    } else {
                                                        sdakika = String.valueOf(dakika).toString();
                                                    }
                                                    viewHolder.tvFriendSoundCurrentTime.setText(sdakika + ":" + ssaniye);

                                                    if (viewHolder.tvFriendSoundCurrentTime.equals(viewHolder.tvFriendSoundTotalTime)) {
                                                        viewHolder.pbFriendSoundRunningProgress.setProgress(0);
                                                    }
                                                } catch (java.lang.IllegalArgumentException e) {

                                                } catch (java.lang.IllegalStateException e) {

                                                } catch (java.lang.SecurityException e) {

                                                }

                                            }
                                            mHandler.postDelayed(this, 1000);
                                        }
                                    });

                                }
                            });

                            // On completion the buttons and bar are reset and the player is
                            // released. An IllegalStateException from reset or release is only
                            // logged.
                            myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    viewHolder.btnFriendSoundPlay.setVisibility(View.VISIBLE);
                                    viewHolder.btnFriendSoundPause.setVisibility(View.GONE);
                                    viewHolder.pbFriendSoundRunningProgress.setProgress(0);
                                    mHandler.sendEmptyMessage(0);
                                    try {
                                        myPlayer.reset();
                                        myPlayer.release();
                                    } catch (IllegalStateException ise) {
                                        AppLog.Log(TAG, "prepareFriendSoundMessage", String.valueOf(ise));
                                    }
                                }

                            });

                            AppLog.Log(TAG, "prepareFriendSoundMessage", "after start: " + localPathSound);
                        } else {
                            final MessageModel messageModel = new MessageModel();
                            messageModel.setMessage(message);
                            messageModel.setMessageId(tmpMessage.getMessage_id());
                            messageModel.setUserID(tmpMessage.getUser_id());
                            messageModel.setFriendId(tmpMessage.getFriend_id());

                            viewHolder.btnFriendSoundPlay.setVisibility(View.GONE);
                            viewHolder.btnFriendSoundPause.setVisibility(View.GONE);
                            // The local file is missing, so playback streams the same file name
                            // from the media host. Meanwhile DownloadSoundService fetches a copy,
                            // and later taps then play it from disk. Both buttons stay hidden
                            // until onPrepared starts playback.
                            myPlayer = new MediaPlayer();
                            myPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            final String soundLink = "http://media-host.example/images/" + message;

                            AppLog.Log(TAG, "prepareFriendSoundMessage", "Link of mp3 file: " + soundLink);
                            try {
                                myPlayer.setDataSource(soundLink);
                                myPlayer.prepareAsync();
                            }
                            catch (IllegalArgumentException e) { }
                            catch (IllegalStateException e) { }
                            catch (SecurityException e) { }
                            catch (IOException e) {e.printStackTrace();}

                            myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    myPlayer.start();
                                    viewHolder.btnFriendSoundPause.setVisibility(View.VISIBLE);
                                    viewHolder.btnFriendSoundPlay.setVisibility(View.GONE);
                                }
                            });

                            myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    viewHolder.btnFriendSoundPlay.setVisibility(View.VISIBLE);
                                    viewHolder.btnFriendSoundPause.setVisibility(View.GONE);
                                }
                            });



                            AppLog.Log(TAG, "prepareFriendSoundMessage", "******* " + "Required to downlod" + " *******");
                            // The extra keys must match what DownloadSoundService reads. "url"
                            // carries only the file name, and holderPosition, msgId and tempMsgId
                            // let the progress broadcasts find this row again.
                            Intent intent = new Intent(getActivity().getApplicationContext(), DownloadSoundService.class);
                            intent.putExtra("url",message);
                            intent.putExtra("holderPosition",viewHolder.getAdapterPosition());
                            intent.putExtra("msgId",msgId);
                            intent.putExtra("tempMsgId",tempMsgId);
                            getActivity().getApplicationContext().startService(intent);
                            Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.wait_until_playing),Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.start_play_recording_error),Toast.LENGTH_SHORT).show();
                    }

                }

            });

            // Pause stops and releases the player rather than pausing it, so the next play tap
            // builds a new player and starts from the beginning. It does nothing unless the shared
            // player is currently playing.
            viewHolder.btnFriendSoundPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.Log(TAG, "prepareFriendSoundMessage", "************  Sound File Stop Click");
                    try {
                        if (myPlayer != null) {
                            if (myPlayer.isPlaying()) {
                                viewHolder.btnFriendSoundPlay.setVisibility(View.VISIBLE);
                                viewHolder.btnFriendSoundPause.setVisibility(View.GONE);
                                try {
                                    myPlayer.stop();
                                    try {
                                        myPlayer.reset();
                                        myPlayer.release();
                                    } catch (IllegalStateException ise) {
                                        AppLog.Log(TAG, "prepareFriendSoundMessage", String.valueOf(ise));
                                    }

                                    viewHolder.pbFriendSoundRunningProgress.setProgress(0);
                                    viewHolder.tvFriendSoundCurrentTime.setText("00:00");

                                    AppLog.Log(TAG, "prepareFriendSoundMessage", "************  Sound File paused");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    catch (java.lang.IllegalArgumentException e) { }
                    catch (java.lang.IllegalStateException e) { }
                    catch (java.lang.SecurityException e) { }

                }

            });

            /*
            LongClick on the layout of the sound file
             */
            viewHolder.rlFriendSoundPart.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so no click is delivered after it.
                    performLongClick(viewHolder.itemView,tmpMessage);
                    return true;
                }
            });

        } catch (FileNotFoundException e) {
            // This is reached when the file is missing or lies outside the sound folder. Play is
            // hidden, and both time labels fall back to 00:00.
            viewHolder.btnFriendSoundPlay.setVisibility(View.GONE);
            viewHolder.btnFriendSoundPlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.text_file_not_found),Toast.LENGTH_SHORT).show();

                }
            });

            viewHolder.tvFriendSoundCurrentTime.setText("00:00");
            viewHolder.tvFriendSoundTotalTime.setText("00:00");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.rlFriendSoundProgress.setVisibility(View.GONE);
    }
}
