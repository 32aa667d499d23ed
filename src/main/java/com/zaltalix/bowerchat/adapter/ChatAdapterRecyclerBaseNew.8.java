package com.zaltalix.bowerchat.adapter;

import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Adapter for chat rows. This part binds sound messages sent by the current user, and all rows
 * share the single myPlayer field.
 */
public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {
    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();

    private final UserDetail myDetail;

    private Picasso picasso;

    /**
     * One player for the whole adapter. Each play click in any row replaces it, so pause in any
     * row acts on the most recently started player.
     */
    private MediaPlayer myPlayer;


    /**
     * Binds a sound message sent by the current user: favourite and broadcast flags, send time,
     * upload progress, playback controls and send status.
     */
    private void prepareMineSoundMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime, int messageStatus, int msg_id, int temp_msg_id, int downloadStatus, Realm realm, final UserDetail friendDetail) {
        // The message text is the local file path of the recording. It is used both to read the
        // duration and to play the file.
        final String message = tmpMessage.getMessage();

        if (tmpMessage.isFavourite()) {
            viewHolder.ivMineSoundFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineSoundFavourite.setVisibility(View.GONE);
        }
        if (tmpMessage.isBroadcastMessage()) {
            viewHolder.ivMineSoundBroadcast.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineSoundBroadcast.setVisibility(View.GONE);
        }
        viewHolder.tvMineSoundSendTime.setText(messageTime);
        int mSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics());

        picasso.load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(myDetail.getImage())))
                .error(R.drawable.profile_circle)
                .centerCrop()
                .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                .tag(getActivity())
                .into(viewHolder.ivMineSoundProfile);

        // Upload progress is looked up by temp_msg_id. A value of 100 hides the overlay, and so
        // does a missing key.
        if (ControlContainsKey(temp_msg_id)) {
            AppLog.Log(TAG, "prepareMineSoundMessage", "tempMsgId found");
            viewHolder.rlMineSoundProgress.setVisibility(View.VISIBLE);
            int value = getProgressValue(temp_msg_id);
            viewHolder.cpbMineSoundProgress.setProgress(value);
            viewHolder.tvMineSoundProgress.setText(String.valueOf(value));
            if (value == 100) {
                viewHolder.rlMineSoundProgress.setVisibility(View.GONE);
            } else {
                viewHolder.rlMineSoundProgress.setVisibility(View.VISIBLE);
            }
        } else {
            AppLog.Log(TAG, "prepareMineSoundMessage", "tempMsgId not found");
            viewHolder.rlMineSoundProgress.setVisibility(View.GONE);
        }

        AppLog.Log(TAG, "prepareMineSoundMessage", "Sound Message:: " + message);

        String localPathSound = message;

        AppLog.Log(TAG, "prepareMineSoundMessage", "Sound messageStatus for viewHolderPosition(" + viewHolder.getAdapterPosition() + ") :: msg_id" + msg_id + ";status:" + messageStatus);
        // Status 0 means the message has not been uploaded yet. Status 5 is written into the model
        // before RealmAdapter.updateMessageId and the upload start. A later bind that reads 5
        // falls through every branch here, so the upload is not started again.
        if (messageStatus == 0) {
            MessageModel model = new MessageModel();
            model.setMessage(message);
            model.setMessageId(tmpMessage.getMessage_id());
            model.setId(tmpMessage.getId());
            model.setUserID(tmpMessage.getUser_id());
            model.setTempMsgID(tmpMessage.getTemp_message_id());
            model.setMessageType(7);
            model.setFriendId(tmpMessage.getFriend_id());
            model.setForwarding(tmpMessage.isForwarding());
            if (friendDetail.isGroup()) {
                model.setWho(2);
            } else {
                model.setWho(1);
            }
            model.setMessageStatus(5);
            viewHolder.rlMineSoundProgress.setVisibility(View.VISIBLE);
            viewHolder.cpbMineSoundProgress.setProgress(1);
            int updateId = RealmAdapter.updateMessageId(model, RealmControl());
            // The local status changes to 5 only when the update reports a positive id. With 0 or
            // 5, the send-status icon below is hidden either way.
            if (updateId > 0) {
                messageStatus = 5;
            }
            model.setMessageStatus(5);
            startUploadSoundService(viewHolder, model);
        } else if (messageStatus == 99) {
            viewHolder.rlMineSoundProgress.setVisibility(View.VISIBLE);

            viewHolder.cpbMineSoundProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageModel model = new MessageModel();
                    model.setMessage(message);
                    model.setMessageId(tmpMessage.getMessage_id());
                    model.setId(tmpMessage.getId());
                    model.setUserID(tmpMessage.getUser_id());
                    model.setTempMsgID(tmpMessage.getTemp_message_id());
                    model.setMessageType(7);
                    model.setFriendId(tmpMessage.getFriend_id());
                    model.setForwarding(tmpMessage.isForwarding());
                    if (friendDetail.isGroup()) {
                        model.setWho(2);
                    } else {
                        model.setWho(1);
                    }
                    model.setMessageStatus(5);
                    viewHolder.cpbMineSoundProgress.setProgress(1);
                    RealmAdapter.updateMessageId(model, RealmControl());
                    model.setMessageStatus(5);
                    startUploadSoundService(viewHolder, model);
                }
            });
        } else if (messageStatus != 5) {
            viewHolder.rlMineSoundProgress.setVisibility(View.GONE);
        }
        AppLog.Log(TAG, "prepareMineSoundMessage", "Local Path: " + localPathSound);
        try {
            // This player only reads the duration and is released straight away. Opening the file
            // through FileInputStream means a missing file throws FileNotFoundException, which is
            // handled below.
            MediaPlayer mp = new MediaPlayer();
            FileInputStream fs = new FileInputStream(new File(message));
            FileDescriptor fd = fs.getFD();
            mp.setDataSource(fd);
            mp.prepare();
            final int length = mp.getDuration();  // duration in milliseconds
            // Example: 125400 ms gives 125 s, which is 2 min 5 s and shows "02:05". Minutes are
            // not capped, so 6000 s shows "100:00".
            int second = length / 1000;// duration in seconds
            int dakika = second / 60;
            int saniye = second % 60;
            String sdakika, ssaniye;
            if (dakika < 10) {
                sdakika = "0" + String.valueOf(dakika);
            } else {
                sdakika = String.valueOf(dakika);
            }
            if (saniye < 10) {
                ssaniye = "0" + String.valueOf(saniye);
            } else {
                ssaniye = String.valueOf(saniye);
            }
            viewHolder.tvMineSoundTotalTime.setText(sdakika + ":" + ssaniye);
            mp.reset();
            mp.release();
            // Start play the recording
            viewHolder.btnMineSoundPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        viewHolder.btnMineSoundPlay.setVisibility(View.GONE);
                        viewHolder.btnMineSoundPause.setVisibility(View.VISIBLE);
                        AppLog.Log(TAG, "prepareMineSoundMessage", "Ready for play my friend");
                        new File(message);
                        // Every play click builds a new player from the start of the file. There
                        // is no resume after pause.
                        myPlayer = new MediaPlayer();
                        AppLog.Log(TAG, "prepareMineSoundMessage", "recorder file:" + message);
                        myPlayer.setDataSource(message);
                        myPlayer.prepare();
                        // Message 0 clears the running bar and the time text. It is sent on
                        // completion, and removeMessages drops any queued duplicates of 0.
                        final Handler mHandler = new Handler() {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                switch (msg.what) {
                                    case 0:
                                        removeMessages(0);
                                        viewHolder.pbMineRunningSoundProgress.setProgress(0);
                                        viewHolder.tvMineSoundCurrentTime.setText("00:00");
                                        break;
                                    default:
                                        super.handleMessage(msg);
                                }
                            }
                        };
                        myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                myPlayer.start();
                                viewHolder.pbMineRunningSoundProgress.setMax(myPlayer.getDuration());
                                // The progress runnable reposts itself on mHandler every 1000 ms.
                                // The null check and the catch keep a released or missing player
                                // from stopping the loop with an exception.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (myPlayer != null) {
                                            try {
                                                // The position is shown in whole seconds. Example:
                                                // 75300 ms gives 75, which shows "01:15".
                                                int mCurrentPosition = myPlayer.getCurrentPosition() / 1000;
                                                viewHolder.tvMineSoundCurrentTime.setText(String.valueOf(mCurrentPosition));

                                                viewHolder.pbMineRunningSoundProgress.setProgress(myPlayer.getCurrentPosition());
                                                int dakika = mCurrentPosition / 60;
                                                int saniye = mCurrentPosition % 60;
                                                String sdakika, ssaniye;
                                                if (saniye < 10) {
                                                    ssaniye = "0" + String.valueOf(saniye);
                                                } else {
                                                    ssaniye = String.valueOf(saniye);
                                                }
                                                if (ssaniye.equals("59")) {
                                                    ssaniye = "00";
                                                    dakika += 1;
                                                }
                                                if (dakika < 10) {
                                                    sdakika = "0" + String.valueOf(dakika);
                                                } else {
                                                    sdakika = String.valueOf(dakika);
                                                }
                                                viewHolder.tvMineSoundCurrentTime.setText(sdakika + ":" + ssaniye);
                                                if (viewHolder.tvMineSoundCurrentTime.equals(viewHolder.tvMineSoundCurrentTime)) {
                                                    viewHolder.pbMineRunningSoundProgress.setProgress(0);
                                                }
                                            } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                                            }
                                        }
                                        mHandler.postDelayed(this, 1000);
                                    }
                                });
                                viewHolder.btnMineSoundPause.setEnabled(true);
                                viewHolder.btnMineSoundPause.setVisibility(View.VISIBLE);
                            }
                        });
                        AppLog.Log(TAG, "prepareMineSoundMessage", "after start: " + message);
                        // On completion the play button returns, the display is reset through
                        // message 0, and the player is reset and released. The field still refers
                        // to the released player afterwards.
                        myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                viewHolder.btnMineSoundPlay.setVisibility(View.VISIBLE);
                                viewHolder.btnMineSoundPause.setVisibility(View.GONE);
                                viewHolder.pbMineRunningSoundProgress.setProgress(0);
                                mHandler.sendEmptyMessage(0);
                                try {
                                    myPlayer.reset();
                                    myPlayer.release();
                                } catch (IllegalStateException ise) {
                                    AppLog.Log(TAG, "prepareMineSoundMessage", String.valueOf(ise));
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.start_play_recording_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Pause stops, resets and releases the player rather than pausing it, and the display
            // returns to "00:00". The next play starts over.
            viewHolder.btnMineSoundPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.Log(TAG, "prepareMineSoundMessage", "Sound File Stop Click");
                    try {
                        // After completion the field holds a released player, so isPlaying can
                        // throw IllegalStateException. The outer catch absorbs it.
                        if (myPlayer != null && myPlayer.isPlaying()) {
                            viewHolder.btnMineSoundPlay.setEnabled(true);
                            viewHolder.btnMineSoundPlay.setVisibility(View.VISIBLE);
                            viewHolder.btnMineSoundPause.setEnabled(false);
                            viewHolder.btnMineSoundPause.setVisibility(View.GONE);
                            try {
                                myPlayer.stop();
                                try {
                                    myPlayer.reset();
                                    myPlayer.release();
                                } catch (IllegalStateException ise) {
                                    AppLog.Log(TAG, "prepareMineSoundMessage", String.valueOf(ise));
                                }
                                viewHolder.pbMineRunningSoundProgress.setProgress(0);
                                viewHolder.tvMineSoundCurrentTime.setText("00:00");
                                AppLog.Log(TAG, "prepareMineSoundMessage", "Sound File paused");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
                    }
                }
            });
            // The long click is registered only after the duration was read. When the file is
            // missing or unreadable, this row gets no long-click menu from here.
            viewHolder.rlMineSoundPart.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    performLongClick(viewHolder.itemView, tmpMessage);
                    return true;
                }
            });
        } catch (FileNotFoundException e) {
            viewHolder.btnMineSoundPause.setVisibility(View.GONE);
            viewHolder.btnMineSoundPlay.setVisibility(View.VISIBLE);
            viewHolder.btnMineSoundPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
                }
            });
            viewHolder.tvMineSoundCurrentTime.setText("00:00");
            viewHolder.tvMineSoundTotalTime.setText("00:00");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Icons by status: 1 is a single check, 2 is a double grey check, 3 is check_all, and 99
        // is the error icon. Any other status, including 0 and 5, hides the icon.
        if (messageStatus == 1) {
            viewHolder.ivMineSoundSendStatus.setImageResource(R.drawable.ic_check_grey600_18dp);
        } else if (messageStatus == 2) {
            viewHolder.ivMineSoundSendStatus.setImageResource(R.drawable.ic_check_all_grey600_18dp);
        } else if (messageStatus == 3) {
            viewHolder.ivMineSoundSendStatus.setImageResource(R.drawable.check_all);
        } else if (messageStatus == 99) {
            viewHolder.ivMineSoundSendStatus.setImageResource(R.drawable.error);
        } else {
            viewHolder.ivMineSoundSendStatus.setVisibility(View.GONE);
        }
        viewHolder.rlMineSoundProgress.setVisibility(View.GONE);
    }

}
