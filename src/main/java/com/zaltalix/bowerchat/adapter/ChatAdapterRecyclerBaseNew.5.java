package com.zaltalix.bowerchat.adapter;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.FullScreenView;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.utils.Connectivity;
import com.zaltalix.bowerchat.utils.DownloadFileEnums;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for chat messages. Selection is kept both in selectedMessages and on each
 * message's selected flag.
 */
public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {

    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();
    private FavouritesActivity favouritesActivity;
    private List<Message> selectedMessages = new ArrayList<>();
    private ActionMode mActionMode;
    private final String photo_pref;
    private Picasso picasso;

    /**
     * Binds an incoming image message: favourite mark, progress overlay, optional header, and
     * either the local image or a download trigger, depending on progressStatus and the file on
     * disk.
     */
    private void prepareFriendImageMessage(final ViewHolder viewHolder, final Message tmpMessage, String msgTime, final int msgStatus, final int msgId, final int tempMsgId, final UserDetail friendDetail, final int progressStatus){
        viewHolder.ivFriendQuickForward.setVisibility(View.VISIBLE);
        final String message = tmpMessage.getMessage();
        AppLog.Log(TAG, "prepareFriendImageMessage", "message: " + message);
        viewHolder.tvFriendImageSendTime.setText(msgTime);


        if (tmpMessage.isFavourite()){
            viewHolder.ivFriendImageFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivFriendImageFavourite.setVisibility(View.GONE);
        }


        // The overlay mirrors the progress tracked for this temp id and is hidden once the value
        // reaches 100.
        if (ControlContainsKey(tempMsgId)){
            AppLog.Log(TAG, "prepareFriendImageMessage", "temp_msg_id found");
            viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
            int value = getProgressValue(tempMsgId);
            viewHolder.cpbFriendImageProgress.setProgress(value);
            viewHolder.tvFriendImageProgress.setText(String.valueOf(value));
            if (value == 100){
                viewHolder.rlFriendImageProgress.setVisibility(View.GONE);
            } else {
                viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
            }
        } else {
            AppLog.Log(TAG, "prepareFriendImageMessage", "temp_msg_id not found");
            viewHolder.rlFriendImageProgress.setVisibility(View.GONE);
        }

        String[] headerWithImagePath = message.split("\\?--");
        for (String tmp:headerWithImagePath) {
            AppLog.Log(TAG, "prepareFriendImageMessage", "tmp: " + tmp);
        }
        if (headerWithImagePath.length == 1) {
            viewHolder.tvFriendImageHeader.setVisibility(View.GONE);
        } else if (headerWithImagePath[1] != null){
            viewHolder.tvFriendImageHeader.setVisibility(View.VISIBLE);
            viewHolder.tvFriendImageHeader.setText(headerWithImagePath[1]);
        }

        final String localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator+ "BowerChat" + File.separator + "bower_images_in" + File.separator +
                headerWithImagePath[0];
        final File file = new File(localPath);
        final File imageFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator+ "BowerChat" + File.separator + "bower_images_in");
        // The file name comes from the message text, so the image counts as present only if its
        // resolved path stays under bower_images_in.
        final boolean fileAvailable = file.exists() && isInsideFolder(imageFolder, file);
        // A status of 2 with the file on disk shows the image from local storage. Any other
        // combination falls through to the download handling below.
        if (fileAvailable && (progressStatus == 2)){
            viewHolder.rlFriendImageProgress.setVisibility(View.GONE);
            Intent broadcastIntent = new Intent("message_progress");
            int prog = 100;
            broadcastIntent.putExtra("progressCount", prog);
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the holder is not
            // yet laid out, so receivers may see -1 here.
            broadcastIntent.putExtra("holderPosition", viewHolder.getAdapterPosition());
            broadcastIntent.putExtra("temp_msg_id", tempMsgId);
            broadcastIntent.putExtra("msg_id", msgId);

            // The completion broadcast is sent only while the tracked progress for this temp id is
            // not yet 100, so rebinding a finished row does not send it again.
            if (ControlContainsKey(tempMsgId)){
                int value = getProgressValue(tempMsgId);
                if (value != 100) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
                } else  {
                    viewHolder.rlFriendImageProgress.setVisibility(View.GONE);
                }
            }

            // OFFLINE keeps Picasso from going to the network for a local file. centerCrop only
            // works with a resize, here a 200dp square. The tag allows requests to be paused or
            // cancelled as a group.
            picasso
                    .load(file)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.place_holder_image)
                    .error(R.drawable.place_holder_image)
                    .centerCrop()
                    .tag(getActivity().getApplicationContext())
                    .resize(Utils.dpToPx(200), Utils.dpToPx(200))
                    .into(viewHolder.ivFriendImage);
            viewHolder.ivFriendImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an action mode, a tap opens the full-screen viewer. From the
                    // favourites screen it opens the message's chat instead. During an action
                    // mode, a tap toggles selection.
                    if (mActionMode == null) {
                        if (favouritesActivity == null) {
                            InputMethodManager inputManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            inputManager.hideSoftInputFromWindow(
                                    viewHolder.itemView.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            Intent x = new Intent(getActivity().getApplicationContext(), FullScreenView.class);
                            x.putExtra("which", "inchatgallery");
                            x.putExtra("friend_detail", friendDetail);
                            x.putExtra("path", localPath);
                            if (!friendDetail.isGroup())
                                x.putExtra("friend_id", friendDetail.getUserId());
                            else
                                x.putExtra("friend_id", friendDetail.getUserId());
                            getActivity().startActivity(x);
                        } else {
                            findFriend(tmpMessage);
                            Intent i;
                            // Chats whose image string contains "broadcast" open in the broadcast
                            // screen.
                            if (friendDetail.getImage().contains("broadcast")) {
                                i = new Intent(getActivity(), ChatBroadcastActivity.class);
                            } else {
                                i = new Intent(getActivity(), ChatActivity.class);
                            }

                            i.putExtra("friend_detail", friendDetail);
                            i.putExtra("localMsgId", tmpMessage.getId());
                            AppLog.Log(TAG, "prepareFriendImageMessage", "FRIEND DETAIL: " + "friend_detail");
                            getActivity().startActivity(i);
                        }
                    } else {
                        // Messages of type -99 cannot be selected. The user gets an error toast
                        // instead.
                        if (tmpMessage.getMessage_type() != -99) {
                            // The view's selected state decides add or remove, so the list, the
                            // title count and the message flag change together.
                            if (!viewHolder.itemView.isSelected()) {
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
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            viewHolder.ivFriendImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    performLongClick(viewHolder.itemView, tmpMessage);
                    // Returning true consumes the long press, so the click handler does not also
                    // run.
                    return true;
                }
            });
        } else {
            viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
            AppLog.Log(TAG, "prepareFriendImageMessage", "Required to downlod image");
            //start download
                if (progressStatus == 0){
                    if (photo_pref.equals(DownloadFileEnums.NONE)){
                        viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
                        viewHolder.cpbFriendImageProgress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showEnableDownloadSettingToast(getActivity().getApplicationContext());
                            }
                        });
                    } else if (photo_pref.equals(DownloadFileEnums.WIFI)) {
                        if (Connectivity.isConnectedMobile(getActivity().getApplicationContext())) {
                            viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
                            viewHolder.cpbFriendImageProgress.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDownloadImageService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                                }
                            });
                        } else {
                            startDownloadImageService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                        }
                    } else {
                        startDownloadImageService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                    }
                } else if (progressStatus == 99){
                    viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendImageProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownloadImageService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                        }
                    });
                    // A view keeps only one click listener, so this one replaces the listener set
                    // just above.
                    viewHolder.cpbFriendImageProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownloadImageServiceOnClick(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                        }
                    });
                } else if (progressStatus == 1){
                    viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
                    // While a download is running, tap-to-start is attached only if the bar still
                    // reads 0.
                    if (viewHolder.cpbFriendImageProgress.getProgress() == 0) {
                        viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
                        viewHolder.cpbFriendImageProgress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownloadImageServiceOnClick(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                            }
                        });
                    }
                } else {
                    // For other statuses, a missing file waits for a tap to download. A present
                    // file is reported as complete.
                    if (!fileAvailable){
                        viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
                        viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
                        viewHolder.cpbFriendImageProgress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startDownloadImageServiceOnClick(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                            }
                        });
                    } else {
                        viewHolder.rlFriendImageProgress.setVisibility(View.GONE);
                        Intent broadcastIntent = new Intent("message_progress");
                        int prog = 100;
                        broadcastIntent.putExtra("progressCount", prog);
                        broadcastIntent.putExtra("holderPosition", viewHolder.getAdapterPosition());
                        broadcastIntent.putExtra("temp_msg_id", tempMsgId);
                        broadcastIntent.putExtra("msg_id", msgId);

                        if (ControlContainsKey(tempMsgId)){
                            int value = getProgressValue(tempMsgId);
                            if (value != 100) {
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
                            }
                        }
                    }
                }
        }
        // Quick forward is wired on every bind, whichever branch ran above.
        viewHolder.ivFriendQuickForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardMessage(tmpMessage);
            }
        });
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing, and the trailing
     * separator stops a sibling such as "bower_images_in2" from matching by prefix. If either path
     * cannot be resolved, the file counts as outside, so the caller takes the download branch.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
