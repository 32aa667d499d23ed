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
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.utils.Connectivity;
import com.zaltalix.bowerchat.utils.DownloadFileEnums;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {

    private FavouritesActivity favouritesActivity;
    private ActionMode mActionMode;
    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();
    private List<Message> selectedMessages = new ArrayList<>();
    private List<Message> friendvideoMessageStatuses = new ArrayList<>();
    private final Picasso picassoBuilder;
    private UserDetail friendDetail;
    private final String video_pref;

    /**
     * Returns true only when the file resolves to a path under dir. Canonical paths collapse "..",
     * "." and symbolic links before comparing. The trailing separator stops a sibling folder such
     * as "bower_video_in2" from matching the prefix "bower_video_in". Throws IOException when
     * either path cannot be resolved.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Binds an incoming video row. The message text is used as the file name inside
     * bower_video_in. If that file exists, the row shows the thumbnail and opens the video on tap.
     * Otherwise it starts or offers a download according to messageStatus, downloadStatus and
     * video_pref.
     */
    private void prepareFriendVideoMessage(final ViewHolder viewHolder, final Message tmpMessage,
                                           String messageTime, int messageStatus, final int msgId,
                                           final int tempMsgId, int downloadStatus) {

        // Incoming videos always offer quick forward, whether or not the file is downloaded.
        viewHolder.ivFriendQuickForward.setVisibility(View.VISIBLE);

        String message = tmpMessage.getMessage();

        viewHolder.tvFriendVideoSendTime.setText(messageTime);

        if (tmpMessage.isFavourite()) {
            viewHolder.ivFriendVideoFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivFriendVideoFavourite.setVisibility(View.GONE);
        }

        try {
            // The separator is escaped because "?" is a regex metacharacter. The header view is
            // shown only when the text contains "?--", and then the part after the first separator
            // is used. With no separator the header view is left as it is here.
            String[] headerWithImagePathVideo = message.split("\\?--");
            if (headerWithImagePathVideo.length != 1) {
                viewHolder.tvFriendVideoHeader.setVisibility(View.VISIBLE);
                viewHolder.tvFriendVideoHeader.setText(headerWithImagePathVideo[1]);
            }
        } catch (Exception e) {
            viewHolder.tvFriendVideoHeader.setVisibility(View.GONE);
        }
        String roots = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(roots + File.separatorChar + "BowerChat" + File.separatorChar + "bower_video_in");
        // Makes sure the download folder exists before the path check and any download. An
        // existing folder is fine, and the return value is not used.
        myDir.mkdirs();

        // This path is built from getAbsoluteFile() while myDir uses toString(). Comparing
        // canonical paths keeps that difference from failing the folder check.
        final String localPath = Environment.getExternalStorageDirectory().getAbsoluteFile()
                + File.separator + "BowerChat" + File.separator + "bower_video_in"
                + File.separator + message;
        AppLog.Log(TAG, "prepareFriendVideoMessage", "Local Path :: " + localPath);

        try {
            // Rows are recycled, so the previous message's thumbnail is cleared before this one
            // loads or fails.
            viewHolder.ivFriendVideoThumbnail.setImageResource(0);
            File file;
            String localPathF;

            file = new File(localPath);
            // The message text comes from the chat, so a name like "../x" could point outside the
            // video folder. Such a name throws, and the catch below shows film_icon with no click
            // listeners set. The progress block and the forward listener further down still run.
            if (!isInsideDirectory(myDir, file)) {
                throw new IOException("Video path is outside of the video folder");
            }

            if (!file.exists()) {
                localPathF = localPath;
                file = new File(localPathF);
            } else {
                localPathF = localPath;
            }

            String videoDuration = getVideoDuration(localPathF);

            // An existing file means the video is already downloaded, so the row shows the play
            // icon instead of progress.
            if (file.exists()) {
                viewHolder.llFriendVideoDownload.setVisibility(View.VISIBLE);
                viewHolder.ivFriendVideoDownload.setImageResource(R.drawable.ic_play_white_48dp);

                viewHolder.ivFriendVideoDownload.setImageResource(R.drawable.ic_play_white_48dp);

                // getVideoDuration returns "0" when it has no length to show, and the length label
                // is then hidden.
                if (!videoDuration.equals("0")) {
                    viewHolder.tvFriendVideoLength.setVisibility(View.VISIBLE);
                    viewHolder.tvFriendVideoLength.setText(videoDuration);
                } else {
                    viewHolder.tvFriendVideoLength.setVisibility(View.GONE);
                }
                AppLog.Log(TAG, "prepareFriendVideoMessage", "localPathF: " + localPathF);
                picassoBuilder
                        .load(localPathF)
                        .placeholder(R.drawable.place_holder_image)
                        .into(viewHolder.ivFriendVideoThumbnail);

                // A final copy is needed so the anonymous listener can capture a variable that is
                // assigned in two branches.
                final String localPathFinal = localPathF;
                viewHolder.ivFriendVideoThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no action mode active a tap opens the video. During selection it
                        // toggles this message instead.
                        if (mActionMode == null) {

                            // Hides the keyboard before another activity is started.
                            InputMethodManager inputManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            viewHolder.getAdapterPosition();
                            // A non-null favouritesActivity means this adapter lists favourites. A
                            // tap there opens the chat that holds the message, passing localMsgId,
                            // rather than the player.
                            if (favouritesActivity != null) {
                                Intent intent;

                                findFriend(tmpMessage);

                                // A friend image containing "broadcast" routes to the broadcast
                                // chat screen.
                                if (friendDetail.getImage().contains("broadcast")) {
                                    intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                                } else {
                                    intent = new Intent(getActivity(), ChatActivity.class);
                                }
                                intent.putExtra("friend_detail", friendDetail);
                                intent.putExtra("localMsgId", tmpMessage.getId());
                                AppLog.Log(TAG, "prepareFriendVideoMessage", "FRIEND DETAIL: friend_detail");
                                getActivity().startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity()
                                        .getApplicationContext(), FullScreenVideoPlayerActivity.class);
                                intent.putExtra("local_image_path", localPathFinal);
                                getActivity().startActivity(intent);
                            }

                        } else {
                            // Selection control
                            if (tmpMessage.getMessage_type() != -99) {
                                // The view's selected state tracks membership in selectedMessages.
                                // The action mode title always shows the count, for example 3
                                // after three taps on different rows.
                                if (!v.isSelected()) {
                                    // Adding message to the selected message list
                                    selectedMessages.add(tmpMessage);
                                    // Update CAB title bar
                                    mActionMode.setTitle("" + selectedMessages.size());

                                    // Changing message selection status
                                    if (!tmpMessage.isSelected()) {
                                        tmpMessage.setSelected(true);
                                        v.setSelected(true);
                                    }
                                } else {
                                    // Removing message from the selected message list
                                    selectedMessages.remove(tmpMessage);
                                    // Update CAB title bar
                                    mActionMode.setTitle("" + selectedMessages.size());

                                    // Changing message selection status
                                    if (tmpMessage.isSelected()) {
                                        tmpMessage.setSelected(false);
                                        v.setSelected(false);
                                    }
                                }

                                // organizing CAB title bar menus
                                organizeMenu();
                            } else {
                                // Messages of type -99 cannot be selected, and a tap on them only
                                // shows this toast.
                                Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                viewHolder.ivFriendVideoThumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        performLongClick(view, tmpMessage);
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });
            } else {
                AppLog.Log(TAG, "prepareFriendVideoMessage", "Video from friend status *******:" + downloadStatus);
                // Status 0 follows video_pref. NONE shows the ring and a tap explains the setting.
                // WIFI on mobile data waits for a tap. Every other case starts downloading at
                // once.
                if (messageStatus == 0) {
                    if (video_pref.equals(DownloadFileEnums.NONE)) {
                        viewHolder.rlFriendVideoProgress.setVisibility(View.VISIBLE);
                        viewHolder.cpbFriendVideoProgress.setVisibility(View.VISIBLE);
                        viewHolder.cpbFriendVideoProgress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showEnableDownloadSettingToast(getActivity());
                            }
                        });
                    } else if (video_pref.equals(DownloadFileEnums.WIFI)) {
                        if (Connectivity.isConnectedMobile(getActivity())) {
                            viewHolder.rlFriendVideoProgress.setVisibility(View.VISIBLE);
                            viewHolder.cpbFriendVideoProgress.setVisibility(View.VISIBLE);
                            viewHolder.cpbFriendVideoProgress.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDownloadVideoService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                                }
                            });
                        } else {
                            startDownloadVideoService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                        }
                    } else {
                        startDownloadVideoService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                    }
                } else if (messageStatus == 99) {
                    viewHolder.rlFriendVideoProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendVideoProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendVideoProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownloadVideoService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                        }
                    });
                } else if (downloadStatus == 1) {
                    viewHolder.rlFriendVideoProgress.setVisibility(View.VISIBLE);
                    // A progress of 0 is treated as not yet started, so the tap-to-download
                    // listener is attached only then.
                    if (viewHolder.cpbFriendVideoProgress.getProgress() == 0) {
                        viewHolder.cpbFriendVideoProgress.setVisibility(View.VISIBLE);
                        viewHolder.cpbFriendVideoProgress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownloadVideoService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                            }
                        });
                    }
                } else if (!file.exists()) {
                    if (video_pref.equals(DownloadFileEnums.NONE)) {
                        viewHolder.rlFriendVideoProgress.setVisibility(View.VISIBLE);
                        viewHolder.cpbFriendVideoProgress.setVisibility(View.VISIBLE);
                        viewHolder.cpbFriendVideoProgress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showEnableDownloadSettingToast(getActivity());
                            }
                        });
                    } else if (video_pref.equals(DownloadFileEnums.WIFI)) {
                        if (Connectivity.isConnectedMobile(getActivity())) {
                            viewHolder.rlFriendVideoProgress.setVisibility(View.VISIBLE);
                            viewHolder.cpbFriendVideoProgress.setVisibility(View.VISIBLE);
                            viewHolder.cpbFriendVideoProgress.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDownloadVideoService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                                }
                            });
                        } else {
                            viewHolder.rlFriendVideoProgress.setVisibility(View.VISIBLE);
                            startDownloadVideoService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                        }
                    } else {
                        viewHolder.rlFriendVideoProgress.setVisibility(View.VISIBLE);
                        startDownloadVideoService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                    }
                } else {
                    final Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean conteinsUploadingVideo = ControlContainsKey(tempMsgId);
                            if (conteinsUploadingVideo) {
                                int value = getProgressValue(tempMsgId);
                                if (value <= 98) {
                                    viewHolder.rlFriendVideoProgress.setVisibility(View.VISIBLE);
                                    viewHolder.tvFriendImageProgress.setVisibility(View.VISIBLE);
                                    viewHolder.cpbFriendVideoProgress.setProgress(value);
                                } else if (value == 99) {
                                    viewHolder.tvFriendImageProgress.setVisibility(View.GONE);
                                    viewHolder.cpbFriendImageProgress.setVisibility(View.VISIBLE);
                                    viewHolder.cpbFriendImageProgress.setProgress(99);
                                } else if (value == 100) {
                                    viewHolder.tvFriendImageProgress.setVisibility(View.GONE);
                                    viewHolder.cpbFriendImageProgress.setVisibility(View.VISIBLE);
                                    viewHolder.cpbFriendImageProgress.setProgress(100);
                                    viewHolder.llFriendVideoDownload.setVisibility(View.VISIBLE);
                                    viewHolder.tvFriendVideoLength.setVisibility(View.VISIBLE);
                                    viewHolder.ivFriendVideoDownload.setImageResource(R.drawable.ic_play_white_48dp);
                                }
                            }
                        }
                    }, 750);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.ivFriendVideoThumbnail.setImageResource(R.drawable.film_icon);
        }

        // Progress is looked up by tempMsgId. 0–98 shows the percentage, 99 shows a full ring with
        // the play icon, and 100 or more ends the download.
        if (ControlContainsKey(tempMsgId)) {
            AppLog.Log(TAG, "prepareFriendVideoMessage", "temp_msg_id found");
            final int value = getProgressValue(tempMsgId);

            if (value < 100) {
                if (value <= 98) {
                    viewHolder.rlFriendVideoProgress.setVisibility(View.VISIBLE);
                    viewHolder.tvFriendImageProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendVideoProgress.setProgress(value);
                } else if (value == 99) {
                    viewHolder.rlFriendVideoProgress.setVisibility(View.VISIBLE);
                    AppLog.Log(TAG, "prepareFriendVideoMessage", "2. video upload value :: " + value + " temp_msg_id :: " + tempMsgId);
                    viewHolder.cpbFriendVideoProgress.setProgress(value);
                    viewHolder.tvFriendVideoProgress.setText(String.valueOf(value));

                    viewHolder.cpbFriendVideoProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendVideoProgress.setProgress(99);
                    viewHolder.ivFriendVideoDownload.setVisibility(View.VISIBLE);
                    viewHolder.tvFriendVideoLength.setVisibility(View.VISIBLE);
                }
            } else {
                // The finish animation runs once per message. After it, friendvideoMessageStatuses
                // holds the message and later binds hide the ring immediately.
                if (!friendvideoMessageStatuses.contains(tmpMessage)) {
                    // The animation plays only if the ring is currently shown; otherwise nothing
                    // changes here.
                    if (viewHolder.rlFriendVideoProgress.getVisibility() == View.VISIBLE) {
                        viewHolder.tvFriendVideoProgress.setVisibility(View.GONE);
                        viewHolder.cpbFriendVideoProgress.setVisibility(View.VISIBLE);
                        viewHolder.cpbFriendVideoProgress.setProgress(100);

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.rlFriendVideoProgress.setVisibility(View.GONE);
                                viewHolder.ivFriendVideoDownload.setVisibility(View.VISIBLE);
                                viewHolder.tvFriendVideoLength.setVisibility(View.VISIBLE);

                                // The message is recorded only after the 2500 ms delay, so a
                                // rebind during that time runs the animation path again.
                                friendvideoMessageStatuses.add(tmpMessage);
                            }
                        }, 2500);
                    }
                } else {
                    viewHolder.rlFriendVideoProgress.setVisibility(View.GONE);
                }
            }
        } else {
            AppLog.Log(TAG, "prepareFriendVideoMessage", "temp_msg_id not found");
            viewHolder.rlFriendVideoProgress.setVisibility(View.GONE);
        }

        // The forward action is wired on every bind, including when the file check above failed.
        viewHolder.ivFriendQuickForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardMessage(tmpMessage);
            }
        });
    }

}
