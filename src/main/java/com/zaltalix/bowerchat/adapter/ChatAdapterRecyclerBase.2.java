package com.zaltalix.bowerchat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.zaltalix.bowerchat.MyApplication;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.services.DeliveryService;
import com.zaltalix.bowerchat.xmpp.XmppManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class ChatAdapterRecyclerBase extends RecyclerView.Adapter<ChatAdapterRecyclerBase.ViewHolder> {
    private static final String TAG = ChatAdapterRecyclerBase.class.getSimpleName();
    private final List<Message> messages;
    private final Picasso picasso;
    private final UserDetail myDetail;
    private final ArrayList<String> days;
    private final ArrayList<String> times;
    private final MyApplication mApp;
    private Activity mainActivity;
    private UserDetail friendDetail;
    private XmppManager xmppManager;
    private XMPPConnection connection;


    public void PrepareVisibility(ViewHolder holder, int senderID, int messageType, int message_status) {
        // The holder must be bound at a valid adapter position; messages, days and times are read
        // with this same index and must stay parallel.
        int holderPosition = holder.getAdapterPosition();
        messages.get(holderPosition).getId();
        int message_id = messages.get(holderPosition).getMessage_id();
        int temp_msg_id = 0;
        // If the temp id cannot be read it stays 0, which the broadcast check below treats as no
        // temp id.
        try {
            temp_msg_id = messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Holders are recycled, so every optional section is hidden first and then only the parts
        // this row needs are shown again.
        holder.rlMine.setVisibility(View.GONE);
        holder.rlFriend.setVisibility(View.GONE);
        holder.rlDate.setVisibility(View.GONE);
        holder.rlMessageReversed.setVisibility(View.GONE);
        holder.rlLoadMore.setVisibility(View.GONE);
        holder.llSenderReceiverLayout.setVisibility(View.GONE);
        holder.llPlayDownloadLayout.setVisibility(View.GONE);
        holder.llPlayDownloadLayoutF.setVisibility(View.GONE);
        // Sender and receiver labels swap depending on which side wrote the message.
        if (!isFriendsMessage(senderID)) {
            holder.tvSender.setText(myDetail.getName());
            holder.tvReceiver.setText(friendDetail.getName());
        } else {
            holder.tvSender.setText(friendDetail.getName());
            holder.tvReceiver.setText(myDetail.getName());
        }
        // All ten star icons are hidden first, then only the set on the sender's side is shown.
        if (messages.get(holderPosition).isFavourite()) {
            holder.ivFavourite.setVisibility(View.GONE);
            holder.ivFavouriteimg.setVisibility(View.GONE);
            holder.ivFavouriteSound.setVisibility(View.GONE);
            holder.ivFavouriteContact.setVisibility(View.GONE);
            holder.ivFavouriteFile.setVisibility(View.GONE);
            holder.ivFavouriteF.setVisibility(View.GONE);
            holder.ivFavouriteimgF.setVisibility(View.GONE);
            holder.ivFavouriteSoundF.setVisibility(View.GONE);
            holder.ivFavouriteContactF.setVisibility(View.GONE);
            holder.ivFavouriteFileF.setVisibility(View.GONE);
            if (!isFriendsMessage(senderID)) {
                holder.ivFavourite.setVisibility(View.VISIBLE);
                holder.ivFavouriteimg.setVisibility(View.VISIBLE);
                holder.ivFavouriteSound.setVisibility(View.VISIBLE);
                holder.ivFavouriteContact.setVisibility(View.VISIBLE);
                holder.ivFavouriteFile.setVisibility(View.VISIBLE);
            } else {
                holder.ivFavouriteF.setVisibility(View.VISIBLE);
                holder.ivFavouriteimgF.setVisibility(View.VISIBLE);
                holder.ivFavouriteSoundF.setVisibility(View.VISIBLE);
                holder.ivFavouriteContactF.setVisibility(View.VISIBLE);
                holder.ivFavouriteFileF.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ivFavourite.setVisibility(View.GONE);
            holder.ivFavouriteimg.setVisibility(View.GONE);
            holder.ivFavouriteSound.setVisibility(View.GONE);
            holder.ivFavouriteContact.setVisibility(View.GONE);
            holder.ivFavouriteFile.setVisibility(View.GONE);
            holder.ivFavouriteF.setVisibility(View.GONE);
            holder.ivFavouriteimgF.setVisibility(View.GONE);
            holder.ivFavouriteSoundF.setVisibility(View.GONE);
            holder.ivFavouriteContactF.setVisibility(View.GONE);
            holder.ivFavouriteFileF.setVisibility(View.GONE);
        }
        if (!isFriendsMessage(senderID)) {
            // broadcast copies carry message id -98 and a temp id
            if (message_id == -98 && temp_msg_id != 0) {
                // Types 2, 3 and 4 share the image indicator; 7 is sound, 6 contact, 8 file, and
                // any other type counts as text. Only own messages get a broadcast marker.
                if (messageType == 4 || messageType == 2 || messageType == 3) {
                    holder.ivBroadcastImage.setVisibility(View.VISIBLE);
                } else if (messageType == 7) {
                    holder.ivBroadcastSound.setVisibility(View.VISIBLE);
                } else if (messageType == 6) {
                    holder.ivBroadcastContact.setVisibility(View.VISIBLE);
                } else if (messageType == 8) {
                    holder.ivBroadcastFile.setVisibility(View.VISIBLE);
                } else {
                    holder.ivBroadcastTextMessage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.ivBroadcastImage.setVisibility(View.GONE);
                holder.ivBroadcastTextMessage.setVisibility(View.GONE);
                holder.ivBroadcastSound.setVisibility(View.GONE);
                holder.ivBroadcastContact.setVisibility(View.GONE);
                holder.ivBroadcastFile.setVisibility(View.GONE);
            }
        }

        if (!isFriendsMessage(senderID)) {

            try {
                // Keeps the first five characters of the time string, so "14:32:10" shows as
                // "14:32". A shorter string or a missing times entry throws
                // IndexOutOfBoundsException; labels not yet set in this pass then keep the text of
                // the previously bound row.
                holder.tvTime.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeImage.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeSound.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeContact.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeFile.setText(times.get(holderPosition).substring(0, 5));
            } catch (IndexOutOfBoundsException ignored) {
            }

        } else {
            try {
                holder.tvTimeImageF.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeF.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeContactF.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeSoundF.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeFileF.setText(times.get(holderPosition).substring(0, 5));
            } catch (IndexOutOfBoundsException ignored) {
            }

        }

        String beforeDate = null;
        String thisDate = days.get(holderPosition);
        if (holderPosition > 0) {
            beforeDate = days.get(holderPosition - 1);
        }
        // A date header is shown at row 0 and whenever the day differs from the row above; rows on
        // the same day share one header.
        if (beforeDate != null && beforeDate.equals(thisDate)) {
            holder.rlDate.setVisibility(View.GONE); // same Day
        } else {
            holder.rlDate.setVisibility(View.VISIBLE);
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setText(String.valueOf(thisDate));
        }
        if (holderPosition == 0) {
            holder.rlDate.setVisibility(View.VISIBLE);
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setText(String.valueOf(thisDate));
        }

        // Progress views are reset and status icons shown again before the status decides what to
        // keep.
        holder.tvProgress.setVisibility(View.GONE);
        holder.tvProgressF.setVisibility(View.GONE);
        holder.pBarStatus.setVisibility(View.GONE);
        holder.pBarStatusSound.setVisibility(View.GONE);
        holder.itemProgress.setVisibility(View.GONE);
        holder.ivMessageStatus.setVisibility(View.VISIBLE);
        holder.ivMessageStatusImage.setVisibility(View.VISIBLE);
        holder.ivMessageStatusSound.setVisibility(View.VISIBLE);
        holder.ivMessageStatusContact.setVisibility(View.VISIBLE);
        holder.ivMessageStatusFile.setVisibility(View.VISIBLE);
        // 1 shows a single grey check, 2 a double grey check, 3 check_all and 99 the error icon.
        // Any other status hides the icons; type 1 then shows nothing, every other type shows the
        // item progress.
        if (message_status == 1) {
            holder.ivMessageStatus.setImageResource(R.drawable.ic_check_grey600_18dp);
            holder.ivMessageStatusImage.setImageResource(R.drawable.ic_check_grey600_18dp);
            holder.ivMessageStatusSound.setImageResource(R.drawable.ic_check_grey600_18dp);
            holder.ivMessageStatusContact.setImageResource(R.drawable.ic_check_grey600_18dp);
            holder.ivMessageStatusFile.setImageResource(R.drawable.ic_check_grey600_18dp);
        } else if (message_status == 2) {
            holder.ivMessageStatus.setImageResource(R.drawable.ic_check_all_grey600_18dp);
            holder.ivMessageStatusImage.setImageResource(R.drawable.ic_check_all_grey600_18dp);
            holder.ivMessageStatusSound.setImageResource(R.drawable.ic_check_all_grey600_18dp);
            holder.ivMessageStatusContact.setImageResource(R.drawable.ic_check_all_grey600_18dp);
            holder.ivMessageStatusFile.setImageResource(R.drawable.ic_check_all_grey600_18dp);
        } else if (message_status == 3) {
            holder.ivMessageStatus.setImageResource(R.drawable.check_all);
            holder.ivMessageStatusImage.setImageResource(R.drawable.check_all);
            holder.ivMessageStatusSound.setImageResource(R.drawable.check_all);
            holder.ivMessageStatusContact.setImageResource(R.drawable.check_all);
            holder.ivMessageStatusFile.setImageResource(R.drawable.check_all);
        } else if (message_status == 99) {
            holder.ivMessageStatus.setImageResource(R.drawable.error);
            holder.ivMessageStatusImage.setImageResource(R.drawable.error);
            holder.ivMessageStatusSound.setImageResource(R.drawable.error);
            holder.ivMessageStatusContact.setImageResource(R.drawable.error);
            holder.ivMessageStatusFile.setImageResource(R.drawable.error);
        } else {
            if (messageType == 1) {
                holder.ivMessageStatus.setVisibility(View.GONE);
                holder.ivMessageStatusImage.setVisibility(View.GONE);
                holder.ivMessageStatusSound.setVisibility(View.GONE);
                holder.ivMessageStatusContact.setVisibility(View.GONE);
                holder.ivMessageStatusFile.setVisibility(View.GONE);
                holder.pBarStatus.setVisibility(View.GONE);
                holder.pBarStatusSound.setVisibility(View.GONE);
            } else {
                holder.ivMessageStatus.setVisibility(View.GONE);
                holder.ivMessageStatusImage.setVisibility(View.GONE);
                holder.ivMessageStatusSound.setVisibility(View.GONE);
                holder.ivMessageStatusContact.setVisibility(View.GONE);
                holder.ivMessageStatusFile.setVisibility(View.GONE);
                holder.pBarStatus.setVisibility(View.GONE);
                holder.pBarStatusSound.setVisibility(View.GONE);
                holder.itemProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any sender other than the signed-in user counts as a friend, which includes every other
     * member of a group.
     */
    public boolean isFriendsMessage(int senderID) {
        return senderID != myDetail.getUserId();
    }

    /**
     * Loads avatars from the local profile image folder, falling back to the default profile
     * drawable on error. Requests are tagged with the activity so they can be paused or cancelled
     * together.
     */
    public void PrepareProfileImages(ViewHolder holder, int senderID, int messageType) {

        int holderPosition = holder.getAdapterPosition();
        messages.get(holderPosition).getId();
        messages.get(holderPosition).getMessage_id();
        try {
            messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isFriendsMessage(senderID)) {
            picasso.load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(myDetail.getImage())))
                    .error(R.drawable.profile)
                    .centerCrop()
                    .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                    .tag(mainActivity)
                    .into(holder.ivUserImage);
            picasso.load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(myDetail.getImage())))
                    .error(R.drawable.profile)
                    .centerCrop()
                    .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                    .tag(mainActivity)
                    .into(holder.ivSoundUser);
            holder.ivUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfile(true, mainActivity, myDetail);
                }
            });

            // Backgrounds are cleared before the new bubble is chosen so a recycled holder keeps
            // no earlier drawable.
            try {
                holder.llChat.setBackgroundResource(0);
                holder.llChatMessage.setBackgroundResource(0);
                holder.ivUserImage.setVisibility(View.GONE);
                // At row 0 the previous-row lookup throws and the catch draws the tailed bubble.
                // Consecutive messages from the same sender get a tail-less bubble and an
                // INVISIBLE avatar, so the avatar still takes its space and the bubbles stay
                // aligned.
                if (messages.get(holder.getAdapterPosition() - 1).getUser_id() == senderID) {
                    holder.llChat.setBackgroundResource(R.drawable.new_chat_green_b_none_tail);
                    holder.llChatMessage.setBackgroundResource(R.drawable.new_chat_green_b_none_tail);
                    holder.ivUserImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.llChat.setBackgroundResource(R.drawable.new_chat_green_b);
                    holder.llChatMessage.setBackgroundResource(R.drawable.new_chat_green_b);
                    holder.ivUserImage.setVisibility(View.VISIBLE);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                holder.llChat.setBackgroundResource(R.drawable.new_chat_green_b);
                holder.llChatMessage.setBackgroundResource(R.drawable.new_chat_green_b);
                holder.ivUserImage.setVisibility(View.VISIBLE);
            }
        } else {
            // Group messages carry the sender id as a string; it must parse as an integer. If it
            // is absent or unknown locally, the chat's friendDetail is used instead.
            String user_id = messages.get(holderPosition).getSender_user_id();
            UserDetail senderUser = null;
            if (user_id != null) {
                senderUser = RealmAdapter.getUserDetail(Integer.valueOf(user_id), RealmControl());
            }
            if (senderUser == null) {
                senderUser = friendDetail;
            }
            if (senderUser != null) {
                picasso.load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(senderUser.getImage())))
                        .error(R.drawable.profile)
                        .centerCrop()
                        .tag(mainActivity)
                        .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                        .into(holder.ivUserImageF);

                picasso.load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(senderUser.getImage())))
                        .error(R.drawable.profile)
                        .centerCrop()
                        .tag(mainActivity)
                        .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                        .into(holder.ivSoundUserF);
                final UserDetail finalSenderUser = senderUser;
                holder.ivUserImageF.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(false, mainActivity, finalSenderUser);
                    }
                });
            } else {
                // Only reached when friendDetail is also null; the placeholder avatar is shown and
                // a tap opens friendDetail.
                AppLog.Log(TAG, "PrepareProfileImages", "*********************************   senderUser for Profile Image  NULL ********************************");
                picasso.load(R.drawable.profile)
                        .error(R.drawable.profile)
                        .centerCrop()
                        .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                        .into(holder.ivUserImageF);

                picasso.load(R.drawable.profile)
                        .error(R.drawable.profile)
                        .centerCrop()
                        .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                        .into(holder.ivSoundUserF);
                holder.ivUserImageF.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(false, mainActivity, friendDetail);
                    }
                });
            }
            try {
                holder.llChatF.setBackgroundResource(0);
                holder.llChatMessageF.setBackgroundResource(0);
                holder.ivUserImageF.setVisibility(View.GONE);
                // The friend side compares stored user ids of both rows rather than senderID, so
                // in a group a change of sender starts a new tailed run.
                if (messages.get(holder.getAdapterPosition() - 1).getUser_id() == messages.get(holder.getAdapterPosition()).getUser_id()) {
                    holder.llChatF.setBackgroundResource(R.drawable.new_chat_grey_none_tail);
                    holder.llChatMessageF.setBackgroundResource(R.drawable.new_chat_grey_none_tail);
                    holder.ivUserImageF.setVisibility(View.INVISIBLE);
                } else {
                    holder.llChatF.setBackgroundResource(R.drawable.new_chat_grey);
                    holder.llChatMessageF.setBackgroundResource(R.drawable.new_chat_grey);
                    holder.ivUserImageF.setVisibility(View.VISIBLE);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                holder.llChatF.setBackgroundResource(R.drawable.new_chat_grey);
                holder.llChatMessageF.setBackgroundResource(R.drawable.new_chat_grey);
                holder.ivUserImageF.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shows the sender's display name only on friend messages in a group chat; own messages leave
     * the label as it was.
     */
    public void PrepareForGroup(ViewHolder holder, int senderID, int messageType) {
        int holderPosition = holder.getAdapterPosition();
        messages.get(holderPosition).getId();
        messages.get(holderPosition).getMessage_id();
        try {
            messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isFriendsMessage(senderID)) {
            if (friendDetail.isGroup()) {
                holder.tvDisplayName.setVisibility(View.VISIBLE);
                holder.tvDisplayName.setText(messages.get(holderPosition).getDisplay_name());
            } else {
                holder.tvDisplayName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binding an unread friend message has side effects: it sends a read receipt, marks the whole
     * conversation read and starts DeliveryService. Returns 1 in that case, otherwise the stored
     * read status.
     */
    public int PrepareReadStatus(ViewHolder holder, int senderID, int messageType) {
        int holderPosition = holder.getAdapterPosition();
        int msg_id = messages.get(holderPosition).getId();
        int message_id = messages.get(holderPosition).getMessage_id();
        int temp_msg_id = 0;
        try {
            temp_msg_id = messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int readStatus = RealmAdapter.getMessageReadStatus(msg_id, RealmControl());
        if (isFriendsMessage(senderID)) {
            if (readStatus == 0) {
                AppLog.Log(TAG, "PrepareReadStatus", "**** Delivery Service starting for *****" + ";msg_id=" + msg_id + ";messageid:" + message_id);

                xmppManager = mApp.getXmppManager();
                if (xmppManager != null) {
                    connection = xmppManager.returnConnection();
                    // One-to-one receipts go to the friend's phone number at the configured XMPP
                    // server; in a group this is replaced by the sender's address when the sender
                    // is found locally.
                    String buddyJID = friendDetail.getPhoneNo() + "@" + mainActivity.getResources().getString(R.string.xmpp_server);

                    MessageModel sendMessageReceived = new MessageModel();
                    sendMessageReceived.setMessageId(temp_msg_id);
                    // Who is 2 for a group and 1 for a one-to-one chat. In a group the friend id
                    // is only set when the message has a sender id.
                    if (friendDetail.isGroup()) {
                        sendMessageReceived.setWho(2);
                        if (messages.get(holderPosition).getSender_user_id() != null) {
                            UserDetail sender = RealmAdapter.getUserDetail(Integer.valueOf(messages.get(holderPosition).getSender_user_id()), RealmControl());
                            if (sender != null) {
                                buddyJID = sender.getPhoneNo() + "@" + mainActivity.getResources().getString(R.string.xmpp_server);
                            }
                            sendMessageReceived.setFriendId(friendDetail.getUserId());
                        }
                    } else {
                        sendMessageReceived.setWho(1);
                        sendMessageReceived.setFriendId(friendDetail.getUserId());
                    }
                    sendMessageReceived.setTime(new Date().toString());
                    // Status 3 is the same value PrepareVisibility shows with the check_all icon.
                    sendMessageReceived.setMessageStatus(3);
                    sendMessageReceived.setRoute("updateStatus");
                    // The receipt is only attempted on a live connection; otherwise it is skipped
                    // without retry here.
                    if (connection.isConnected()) {
                        try {

                            xmppManager.sendMessage(sendMessageReceived, myDetail, temp_msg_id, buddyJID, friendDetail);

                        } catch (XMPPException e) {
                            e.printStackTrace();
                        }
                    }
                }


                // Set to 1 whether or not the receipt was sent; a missing manager, a closed
                // connection or an XMPPException still leads to the local update and the service
                // start below.
                readStatus = 1;
                int type = friendDetail.isGroup() ? 2 : 1;
                // Marks every message between the two users read, not just this row; type 2
                // selects a group conversation and 1 a one-to-one chat.
                RealmAdapter.updateAllMessagesRead(myDetail.getUserId(), friendDetail.getUserId(), type, RealmControl());
                Intent intentSrv = new Intent(mainActivity, DeliveryService.class);
                intentSrv.putExtra("msg_id", msg_id);
                intentSrv.putExtra("message_id", message_id);
                intentSrv.putExtra("temp_msg_id", temp_msg_id);
                intentSrv.putExtra("user_id", myDetail.getUserId());
                // The row position is passed along with the ids so DeliveryService receives the
                // same row index.
                intentSrv.putExtra("holderPosition", holderPosition);
                mainActivity.startService(intentSrv);
            }

        }
        return readStatus;
    }
}
