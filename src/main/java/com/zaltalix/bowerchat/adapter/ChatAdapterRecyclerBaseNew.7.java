package com.zaltalix.bowerchat.adapter;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.FullScreenVideoPlayerActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {
    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();
    private ActionMode mActionMode;
    private FavouritesActivity favouritesActivity;
    private List<Message> selectedMessages = new ArrayList<>();
    /**
     * Messages whose upload reached 100 and whose completion was already shown. A later bind
     * checks this list so the 2500 ms completion animation plays only once. contains() relies on
     * Message equality.
     */
    private List<Message> videoMessageStatuses = new ArrayList<>();
    private final Picasso picassoBuilder;

    /**
     * Binds an outgoing video row. Holders are reused, so each view whose state depends on the
     * message gets its visibility set on both branches. messageStatus picks between starting the
     * upload, showing progress, offering a retry, or polling progress by tempMsgId.
     */
    private void prepareMineVideoMessage(ViewHolder viewHolder, final Message tmpMessage, String messageTime, final int messageStatus,
                                 final int msgId, final int tempMsgId, final int downloadStatus, Realm realm, final UserDetail friendDetail) {
        viewHolder.ivMineQuickForward.setVisibility(View.VISIBLE);

        final String message = tmpMessage.getMessage();
        viewHolder.tvMineVideoSendTime.setText(messageTime);

        if (tmpMessage.isFavourite()) {
            viewHolder.ivMineVideoFavourite.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.ivMineVideoFavourite.setVisibility(View.GONE);
        }

        if (tmpMessage.isBroadcastMessage()) {
            viewHolder.ivMineVideoBroadcast.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.ivMineVideoBroadcast.setVisibility(View.GONE);
        }

        String videoHeader = "", message_body = "";

        // The stored text is "body?--header". The regex escapes '?'. With no separator, the whole
        // text is the body. A trailing "?--" yields one element, because split drops trailing
        // empty strings, so the separator stays inside the body.
        String[] headerWithImagePathVideo = message.split("\\?--");

        if (headerWithImagePathVideo.length != 1) {
            videoHeader = headerWithImagePathVideo[1];
            message_body = headerWithImagePathVideo[0];
            viewHolder.tvMineVideoHeader.setText(videoHeader);
        }
        else {
            message_body = tmpMessage.getMessage();
            AppLog.Log(TAG, "prepareMineVideoMessage", "video local path" + message_body);
        }

        AppLog.Log(TAG, "prepareMineVideoMessage", "Video message_status for holderPosition(" + viewHolder.getAdapterPosition() + ") :: msg_id" + msgId + ";status:" + messageStatus);


        // Model handed to the upload service when the status is still pending.
        final MessageModel model = new MessageModel();
        model.setMessage(message);
        model.setMessageId(tmpMessage.getMessage_id());
        model.setId(tmpMessage.getId());
        model.setUserID(tmpMessage.getUser_id());
        model.setMessageType(3);
        model.setTempMsgID(tmpMessage.getTemp_message_id());
        model.setFriendId(tmpMessage.getFriend_id());
        model.setForwarding(tmpMessage.isForwarding());
        model.setSupported_video(tmpMessage.isSupported_video());

        if (friendDetail.isGroup()) {
            model.setWho(2);//groups
        } else {
            model.setWho(1);//individual chat
        }

        // 0 - pending, 5 - sending, 99 - error
        if (messageStatus == 0) {
            model.setMessageStatus(5);//Sending
            startUploadVideoService(viewHolder, model);

        } else if (messageStatus == 5) {
            viewHolder.rlMineVideoProgress.setVisibility(View.VISIBLE);
            viewHolder.llMineVideoUpload.setVisibility(View.GONE);

        } else if (messageStatus == 99) {

            viewHolder.rlMineVideoProgress.setVisibility(View.VISIBLE);
            // retry the upload on click
            viewHolder.cpbMineVideoProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageModel model = new MessageModel();
                    model.setMessage(message);
                    model.setMessageId(tmpMessage.getMessage_id());
                    model.setId(tmpMessage.getId());
                    model.setUserID(tmpMessage.getUser_id());
                    model.setTempMsgID(tmpMessage.getTemp_message_id());
                    model.setMessageType(3);
                    model.setFriendId(tmpMessage.getFriend_id());
                    model.setMessageStatus(5);
                    model.setForwarding(tmpMessage.isForwarding());
                    if (friendDetail.isGroup()) {
                        model.setWho(2);//groups
                    } else {
                        model.setWho(1);//individual chat
                    }
                    viewHolder.cpbMineVideoProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbMineVideoProgress.setProgress(1);
                    model.setMessageStatus(5);

                    startUploadVideoService(viewHolder,model);
                }
            });


        } else {

            // For other statuses the progress is read after 750 ms rather than at once. The
            // no-argument Handler posts to the binding (main) thread. Values of 98 or less,
            // including negatives, show the number. 99 shows the bar without the number. 100 also
            // records the message. Other values change nothing.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    if (ControlContainsKey(tempMsgId)) {
                        int value = getProgressValue(tempMsgId);

                        if (value <= 98) {
                            viewHolder.rlMineVideoProgress.setVisibility(View.VISIBLE);
                            viewHolder.tvMineVideoProgress.setVisibility(View.VISIBLE);
                            viewHolder.cpbMineVideoProgress.setVisibility(View.VISIBLE);
                            viewHolder.cpbMineVideoProgress.setProgress(value);
                            viewHolder.tvMineVideoProgress.setText(String.valueOf(value));

                            AppLog.Log(TAG, "prepareMineVideoMessage", "1. value: " + value);
                        }

                        else if (value == 99) {
                            viewHolder.tvMineVideoProgress.setVisibility(View.GONE);
                            viewHolder.cpbMineVideoProgress.setVisibility(View.VISIBLE);
                            viewHolder.cpbMineVideoProgress.setProgress(99);

                            viewHolder.ivMineVideoUpload.setVisibility(View.VISIBLE);
                            viewHolder.tvMineVideoLength.setVisibility(View.VISIBLE);
                        }

                        else if (value == 100) {
                            viewHolder.tvMineVideoProgress.setVisibility(View.GONE);
                            viewHolder.cpbMineVideoProgress.setVisibility(View.VISIBLE);
                            viewHolder.cpbMineVideoProgress.setProgress(100);

                            viewHolder.ivMineVideoUpload.setVisibility(View.VISIBLE);
                            viewHolder.tvMineVideoLength.setVisibility(View.VISIBLE);

                            videoMessageStatuses.add(tmpMessage);
                        }
                    }
                }
            }, 750);

        }

        // thumbnail
        try {
            // The body is first tried as a path. If no file is there, it is resolved under the
            // app's received-video folder. For example, "clip.mp4" becomes "<external
            // storage>/BowerChat/bower_video_in/clip.mp4".
            File file = new File(message_body);

            String message_body_f = message_body;
            File file_f = file;

            if(!file.exists()) {
                message_body_f = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_video_in" + File.separator + message_body;
                file_f = new File(message_body_f);
            }

            // The duration is read from the resolved path even when that file is missing. "0"
            // hides the length label.
            String videoDuration = getVideoDuration(message_body_f);

            if (file_f.exists()) {
                viewHolder.ivMineVideoUpload.setImageResource(R.drawable.ic_play_white_48dp);
                viewHolder.ivMineVideoUpload.setImageResource(R.drawable.ic_play_white_48dp);

                if (!videoDuration.equals("0")) {
                    viewHolder.tvMineVideoLength.setVisibility(View.VISIBLE);
                    viewHolder.tvMineVideoLength.setText(videoDuration);
                }
                else {
                    viewHolder.tvMineVideoLength.setVisibility(View.GONE);
                }

                AppLog.Log(TAG, "prepareMineVideoMessage", "localPathF: " + message_body_f);
                picassoBuilder.load(message_body_f)
                        .placeholder(R.drawable.place_holder_image)
                        .into(viewHolder.ivMineVideoThumbnail);

                // message_body_f is reassigned above, so the listener needs this final copy to
                // capture it.
                final String fullPath = message_body_f;

                viewHolder.ivMineVideoThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap acts only outside action mode. In action mode the same tap toggles
                        // selection instead.
                        if (mActionMode == null) {
                            // Inside favourites, a tap opens the owning chat at this message.
                            // Whether that chat is a broadcast is decided only by "broadcast" in
                            // the friend's image value.
                            if (favouritesActivity != null) {
                                findFriend(tmpMessage);

                                Intent intent;
                                if (friendDetail.getImage().contains("broadcast")) {
                                    intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                                }
                                else {
                                    intent = new Intent(getActivity(), ChatActivity.class);
                                }

                                intent.putExtra("friend_detail", friendDetail);
                                intent.putExtra("localMsgId", tmpMessage.getId());

                                AppLog.Log(TAG, "prepareMineVideoMessage", "FRIEND DETAIL: friend_detail");

                                getActivity().startActivity(intent);
                            }
                            else {
                                // hide the keyboard on thumbnail click
                                InputMethodManager inputManager = (InputMethodManager)
                                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                                // The keyboard is hidden before the player starts so it does not
                                // stay over the chat on return.
                                inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                // launch video view activity
                                Intent videoViewActivityIntent = new Intent(getActivity().getApplicationContext(),
                                        FullScreenVideoPlayerActivity.class);
                                videoViewActivityIntent.putExtra("local_image_path", fullPath);
                                getActivity().startActivity(videoViewActivityIntent);

                            }
                        }
                        else {
                            // messages of type -99 cannot be selected
                            if (tmpMessage.getMessage_type() != -99) {
                                // The holder's selected flag, not the message's, decides add or
                                // remove. The action mode title always shows the current selection
                                // count.
                                if (!viewHolder.itemView.isSelected()) {    // first selection
                                    selectedMessages.add(tmpMessage);
                                    mActionMode.setTitle("" + selectedMessages.size());
                                    if (!tmpMessage.isSelected()) {
                                        tmpMessage.setSelected(true);
                                        viewHolder.itemView.setSelected(true);
                                    }
                                } else {
                                    selectedMessages.remove(tmpMessage);
                                    mActionMode.setTitle("" + selectedMessages.size());
                                    if (tmpMessage.isSelected()) {
                                        tmpMessage.setSelected(false);
                                        viewHolder.itemView.setSelected(false);
                                    }
                                }
                                organizeMenu();
                            }
                            else {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            }
            else {
                // file does not exist on users device
                AppLog.Log(TAG, "prepareMineVideoMessage", "**** MY VIDEO DELETED*******");
                viewHolder.ivMineVideoThumbnail.setImageResource(R.drawable.film_icon);
            }

            // The long-click listener is set whether or not the file exists. Returning true
            // consumes the event, so the click listener does not also fire.
            viewHolder.ivMineVideoThumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    performLongClick(viewHolder.itemView,tmpMessage);
                    return true;

                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            viewHolder.ivMineVideoThumbnail.setImageResource(R.drawable.film_icon);
        }

        //Mark as delivered
        if (messageStatus == 1) {
            viewHolder.ivMineVideoSendStatus.setImageResource(R.drawable.ic_check_grey600_18dp);
        } else if (messageStatus == 2) { // mark as impressed

            viewHolder.ivMineVideoSendStatus.setImageResource(R.drawable.ic_check_all_grey600_18dp);
        } else if (messageStatus == 3) { // mark as read

            viewHolder.ivMineVideoSendStatus.setImageResource(R.drawable.ic_check_all_green);

        } else if (messageStatus == 99) { // mark as error msg

            viewHolder.ivMineVideoSendStatus.setImageResource(R.drawable.error);
        } else {
            viewHolder.ivMineVideoSendStatus.setVisibility(View.GONE);
        }

        // init progress bar
        if (ControlContainsKey(tempMsgId)) {
            AppLog.Log(TAG, "prepareMineVideoMessage", "temp_msg_id found");


            int value = getProgressValue(tempMsgId);
            AppLog.Log(TAG, "controlcontainskey", "value: " + value);
            // Negative values also fall into the 98-or-less band.
            if (value < 100) {

                if (value <= 98) {

                    viewHolder.rlMineVideoProgress.setVisibility(View.VISIBLE);

                    viewHolder.tvMineVideoProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbMineVideoProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbMineVideoProgress.setProgress(value);
                    viewHolder.tvMineVideoProgress.setText(String.valueOf(value));

                    AppLog.Log(TAG, "prepareMineVideoMessage", "2. value: " + value);
                }

                else if (value == 99) {

                    viewHolder.rlMineVideoProgress.setVisibility(View.VISIBLE);

                    AppLog.Log(TAG, "prepareMineVideoMessage", "2. video upload value :: " + value + " temp_msg_id :: " + tempMsgId);
                    viewHolder.cpbMineVideoProgress.setProgress(value);
                    viewHolder.tvMineVideoProgress.setText(String.valueOf(value));

                    viewHolder.cpbMineVideoProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbMineVideoProgress.setProgress(99);

                    viewHolder.ivMineVideoUpload.setVisibility(View.VISIBLE);
                    viewHolder.tvMineVideoLength.setVisibility(View.VISIBLE);
                }
            }

            else if (!videoMessageStatuses.contains(tmpMessage)) {

                if (viewHolder.rlMineVideoProgress.getVisibility() == View.VISIBLE) {
                    viewHolder.tvMineVideoProgress.setVisibility(View.GONE);
                    viewHolder.cpbMineVideoProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbMineVideoProgress.setProgress(100);


                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        public void run() {
                            viewHolder.rlMineVideoProgress.setVisibility(View.GONE);
                            viewHolder.ivMineVideoUpload.setVisibility(View.VISIBLE);
                            viewHolder.tvMineVideoLength.setVisibility(View.VISIBLE);

                            videoMessageStatuses.add(tmpMessage);
                        }
                    }, 2500);
                }
            }
            else {
                viewHolder.rlMineVideoProgress.setVisibility(View.GONE);
            }
        }
        else {

            AppLog.Log(TAG, "prepareMineVideoMessage", "temp_msg_id not found");

            viewHolder.rlMineVideoProgress.setVisibility(View.GONE);
        }

        // Quick forward is always visible on outgoing video rows and forwards the bound message.
        viewHolder.ivMineQuickForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardMessage(tmpMessage);
            }
        });
    }

}
