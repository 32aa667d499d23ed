package com.zaltalix.bowerchat.adapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;
import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.EditProfileActivity;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.GroupDetailActivity;
import com.zaltalix.bowerchat.MyApplication;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.UserDetailActivity;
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

/**
 * Adapter for the chat message list. The messages, days and times lists are parallel by index, so
 * any insert into messages needs a matching insert into days and times.
 */
public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {

    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();

    private XMPPConnection connection;
    private Picasso picasso;
    private UserDetail friendDetail;
    private XmppManager xmppManager;

    private final List<Message> messages;
    private final UserDetail myDetail;
    private final MyApplication mApp;
    private final ArrayList<String> days;
    private final ArrayList<String> times;

    private ChatActivity chatActivity;
    private FavouritesActivity favouritesActivity;
    private ChatBroadcastActivity chatBroadcastActivity;

    private ViewHolder globalholder;

    // hide all elements except video part
    private void hideMineLayoutElementsWithoutVideo(ViewHolder viewHolder) {
        // Holders are recycled and keep the visibility from their last binding, so every sibling
        // part is set here, not just the one being shown.
        viewHolder.llMineContactPart.setVisibility(View.GONE);
        viewHolder.llMineFilePart.setVisibility(View.GONE);
        viewHolder.llMineImagePart.setVisibility(View.GONE);
        viewHolder.llMineLocationPart.setVisibility(View.GONE);
        viewHolder.rlMineMessagePart.setVisibility(View.GONE);
        viewHolder.llReversedPart.setVisibility(View.GONE);
        viewHolder.rlMineSoundPart.setVisibility(View.GONE);
        viewHolder.llMineVideoPart.setVisibility(View.VISIBLE);
        viewHolder.ivMineVideoThumbnail.setVisibility(View.VISIBLE);
        viewHolder.llMineVideoBottomInformations.setVisibility(View.VISIBLE);
        viewHolder.ivMineVideoBroadcast.setVisibility(View.VISIBLE);
        viewHolder.ivMineVideoFavourite.setVisibility(View.VISIBLE);
        viewHolder.tvMineVideoSendTime.setVisibility(View.VISIBLE);
        viewHolder.ivMineVideoSendStatus.setVisibility(View.VISIBLE);
        viewHolder.llMineVideoUpload.setVisibility(View.VISIBLE);
        viewHolder.ivMineVideoUpload.setVisibility(View.VISIBLE);
        viewHolder.tvMineVideoLength.setVisibility(View.VISIBLE);
        viewHolder.rlMineVideoProgress.setVisibility(View.VISIBLE);
        viewHolder.cpbMineVideoProgress.setVisibility(View.VISIBLE);
        viewHolder.tvMineVideoProgress.setVisibility(View.VISIBLE);
        viewHolder.tvMineVideoHeader.setVisibility(View.GONE);

    }

    // hide all elements except contact part
    private void hideFriendLayoutElementsWithoutContact(ViewHolder viewHolder) {
        viewHolder.llFriendFilePart.setVisibility(View.GONE);
        viewHolder.llFriendImagePart.setVisibility(View.GONE);
        viewHolder.llFriendLocationPart.setVisibility(View.GONE);
        viewHolder.rlFriendMessagePart.setVisibility(View.GONE);
        viewHolder.llReversedPart.setVisibility(View.GONE);
        viewHolder.rlFriendSoundPart.setVisibility(View.GONE);;
        viewHolder.llFriendVideoPart.setVisibility(View.GONE);
        viewHolder.llFriendContactPart.setVisibility(View.VISIBLE);

    }

    // hide all elements except file part
    private void hideFriendLayoutElementsWithoutFile(ViewHolder viewHolder) {
        viewHolder.llFriendContactPart.setVisibility(View.GONE);
        viewHolder.llFriendImagePart.setVisibility(View.GONE);
        viewHolder.llFriendLocationPart.setVisibility(View.GONE);
        viewHolder.rlFriendMessagePart.setVisibility(View.GONE);
        viewHolder.llReversedPart.setVisibility(View.GONE);
        viewHolder.rlFriendSoundPart.setVisibility(View.GONE);;
        viewHolder.llFriendVideoPart.setVisibility(View.GONE);
        viewHolder.llFriendFilePart.setVisibility(View.VISIBLE);
    }

    // hide all elements except image part
    private void hideFriendLayoutElementsWithoutImage(ViewHolder viewHolder) {
        viewHolder.llFriendContactPart.setVisibility(View.GONE);
        viewHolder.llFriendFilePart.setVisibility(View.GONE);
        viewHolder.llFriendLocationPart.setVisibility(View.GONE);
        viewHolder.rlFriendMessagePart.setVisibility(View.GONE);
        viewHolder.llReversedPart.setVisibility(View.GONE);
        viewHolder.rlFriendSoundPart.setVisibility(View.GONE);;
        viewHolder.llFriendVideoPart.setVisibility(View.GONE);
        viewHolder.llFriendImagePart.setVisibility(View.VISIBLE);

    }

    // hide all elements except location part
    private void hideFriendLayoutElementsWithoutLocation(ViewHolder viewHolder) {
        viewHolder.llFriendContactPart.setVisibility(View.GONE);
        viewHolder.llFriendFilePart.setVisibility(View.GONE);
        viewHolder.llFriendImagePart.setVisibility(View.GONE);
        viewHolder.rlFriendMessagePart.setVisibility(View.GONE);
        viewHolder.llReversedPart.setVisibility(View.GONE);
        viewHolder.rlFriendSoundPart.setVisibility(View.GONE);;
        viewHolder.llFriendVideoPart.setVisibility(View.GONE);
        viewHolder.llFriendLocationPart.setVisibility(View.VISIBLE);

    }

    // hide all elements except message part
    private void hideFriendLayoutElementsWithoutMessage(ViewHolder viewHolder) {
        viewHolder.llFriendContactPart.setVisibility(View.GONE);
        viewHolder.llFriendFilePart.setVisibility(View.GONE);
        viewHolder.llFriendImagePart.setVisibility(View.GONE);
        viewHolder.llFriendLocationPart.setVisibility(View.GONE);
        viewHolder.rlFriendSoundPart.setVisibility(View.GONE);;
        viewHolder.llReversedPart.setVisibility(View.GONE);
        viewHolder.llFriendVideoPart.setVisibility(View.GONE);
        viewHolder.rlFriendMessagePart.setVisibility(View.VISIBLE);

    }

    // hide all elements except sound part
    private void hideFriendLayoutElementsWithoutSound(ViewHolder viewHolder) {
        viewHolder.llFriendContactPart.setVisibility(View.GONE);
        viewHolder.llFriendFilePart.setVisibility(View.GONE);
        viewHolder.llFriendImagePart.setVisibility(View.GONE);
        viewHolder.llFriendLocationPart.setVisibility(View.GONE);
        viewHolder.rlFriendMessagePart.setVisibility(View.GONE);
        viewHolder.llReversedPart.setVisibility(View.GONE);
        viewHolder.llFriendVideoPart.setVisibility(View.GONE);
        viewHolder.rlFriendSoundPart.setVisibility(View.VISIBLE);
        viewHolder.rlFriendSoundPart.setVisibility(View.VISIBLE);
        viewHolder.ivFriendSoundProfile.setVisibility(View.VISIBLE);
        viewHolder.btnFriendSoundPlay.setVisibility(View.VISIBLE);
        viewHolder.pbFriendSoundRunningProgress.setVisibility(View.VISIBLE);
        viewHolder.tvFriendSoundCurrentTime.setVisibility(View.VISIBLE);
        viewHolder.tvFriendSoundCizgi.setVisibility(View.VISIBLE);
        viewHolder.tvFriendSoundTotalTime.setVisibility(View.VISIBLE);
        viewHolder.llFriendBottomInformationsContact.setVisibility(View.VISIBLE);
        viewHolder.ivFriendSoundFavourite.setVisibility(View.VISIBLE);
        viewHolder.tvFriendSoundSendTime.setVisibility(View.VISIBLE);
        viewHolder.rlFriendSoundProgress.setVisibility(View.VISIBLE);
        viewHolder.cpbFriendSoundProgress.setVisibility(View.VISIBLE);
        viewHolder.tvFriendSoundProgress.setVisibility(View.VISIBLE);
    }

    // hide all elements except video part
    private void hideFriendLayoutElementsWithoutVideo(ViewHolder viewHolder) {
        viewHolder.llFriendContactPart.setVisibility(View.GONE);
        viewHolder.llFriendFilePart.setVisibility(View.GONE);
        viewHolder.llFriendImagePart.setVisibility(View.GONE);
        viewHolder.llFriendLocationPart.setVisibility(View.GONE);
        viewHolder.rlFriendMessagePart.setVisibility(View.GONE);
        viewHolder.llReversedPart.setVisibility(View.GONE);
        viewHolder.rlFriendSoundPart.setVisibility(View.GONE);;
        viewHolder.llFriendVideoPart.setVisibility(View.VISIBLE);
        viewHolder.llFriendVideoDownload.setVisibility(View.GONE);
        viewHolder.tvFriendVideoLength.setVisibility(View.GONE);
    }

    // hide all elements except reversed part
    private void hideLayoutElementsWithoutReverseMessage(ViewHolder viewHolder) {
        viewHolder.llMineContactPart.setVisibility(View.GONE);
        viewHolder.llMineFilePart.setVisibility(View.GONE);
        viewHolder.llMineImagePart.setVisibility(View.GONE);
        viewHolder.llMineLocationPart.setVisibility(View.GONE);
        viewHolder.rlMineMessagePart.setVisibility(View.GONE);
        viewHolder.rlMineSoundPart.setVisibility(View.GONE);
        viewHolder.llMineVideoPart.setVisibility(View.GONE);
        viewHolder.llFriendContactPart.setVisibility(View.GONE);
        viewHolder.llFriendFilePart.setVisibility(View.GONE);
        viewHolder.llFriendImagePart.setVisibility(View.GONE);
        viewHolder.llFriendLocationPart.setVisibility(View.GONE);
        viewHolder.rlFriendMessagePart.setVisibility(View.GONE);
        viewHolder.rlFriendSoundPart.setVisibility(View.GONE);;
        viewHolder.llFriendVideoPart.setVisibility(View.GONE);
        viewHolder.llDate.setVisibility(View.GONE);
        viewHolder.rlChatItemMineMain.setVisibility(View.GONE);
        viewHolder.rlChatItemFriendMain.setVisibility(View.GONE);
        viewHolder.llReversedPart.setVisibility(View.VISIBLE);

        // The reversed row takes no clicks, so listeners from a previous binding of this recycled
        // holder are cleared.
        viewHolder.itemView.setOnClickListener(null);
        viewHolder.itemView.setOnLongClickListener(null);

    }

    private void setMineProfilePicture(ViewHolder viewHolder) {
        if (viewHolder.llMineTailAndPicture.getVisibility() == View.VISIBLE) {
            // Runs only when the tail and picture row is visible. The tag is the host activity, so
            // Picasso requests can be paused or cancelled by that tag. The image is resized to
            // 48dp on each side.
            picasso
                    .load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(myDetail.getImage())))
                    .error(R.drawable.profile)
                    .centerCrop()
                    .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                    .tag(getActivity())
                    .into(viewHolder.ivMineProfilePicture);

            viewHolder.ivMineProfilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                    getActivity().startActivity(intent);
                }

            });
        }
    }

    private void setFriendProfilePicture(ViewHolder viewHolder) {
        if (viewHolder.llFriendTailAndPicture.getVisibility() == View.VISIBLE) {
            // This needs a bound holder, because the adapter position indexes messages directly. A
            // non-numeric sender_user_id makes Integer.valueOf throw NumberFormatException.
            String user_id = messages.get(viewHolder.getAdapterPosition()).getSender_user_id();
            UserDetail groupUser = null;
            if (user_id != null)
                groupUser = RealmAdapter.getUserDetail(Integer.valueOf(user_id), RealmControl());

            // When the sender is not found in Realm, or the message has no sender id, the
            // conversation partner's details are used instead.
            if (groupUser == null) groupUser = friendDetail;
            final UserDetail senderUser = groupUser;
            if (senderUser != null) {
                picasso
                        .load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(senderUser.getImage())))
                        .error(R.drawable.profile_circle)
                        .centerCrop()
                        .tag(getActivity())
                        .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                        .into(viewHolder.ivFriendProfilePicture);

                picasso
                        .load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(senderUser.getImage())))

                        .error(R.drawable.profile_circle)
                        .centerCrop()

                        .tag(getActivity())
                        .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                        .into(viewHolder.ivFriendProfilePicture);
            } else {
                AppLog.Log(TAG, "setFriendProfilePicture", "senderUser for Profile Image NULL");

                picasso
                        .load(R.drawable.profile_circle)
                        .error(R.drawable.profile)
                        .centerCrop()
                        .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                        .into(viewHolder.ivFriendProfilePicture);

                picasso
                        .load(R.drawable.profile_circle)
                        .error(R.drawable.profile)
                        .centerCrop()
                        .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                        .into(viewHolder.ivFriendProfilePicture);
            }
            viewHolder.ivFriendProfilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // The target screen depends on the resolved sender, but the extra below always
                    // carries friendDetail.
                    if (!senderUser.isGroup()) {
                        intent = new Intent(getActivity(), UserDetailActivity.class);
                    } else {
                        intent = new Intent(getActivity(), GroupDetailActivity.class);
                    }

                    intent.putExtra("friend_detail", friendDetail);
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns num copies of the HTML entity "&#160;", with 5 more for each of favourite and
     * broadcast. For example, num=3 with only isFavourite set gives 8 copies, a 48-character
     * string. A num of zero or less with both flags false gives "".
     */
    private String prepareBlanks(int num, boolean isFavourite, boolean isBroadcast) {

        if (isFavourite) num += 5;
        if (isBroadcast) num += 5;

        String chars = "&#160;";
        String returnStr = "";
        for (int i = 0; i < num; i++) {
            returnStr += chars;
        }
        return returnStr;
    }

    /**
     * Acts only on an incoming message whose stored read status is 0. It sends an "updateStatus"
     * message with status 3 over XMPP, marks the whole conversation read in Realm and starts
     * DeliveryService. It returns 1 in that case, otherwise the stored status.
     */
    public int PrepareReadStatus(final ViewHolder holder, int senderID, int messageType) {
        int holderPosition = holder.getAdapterPosition();
        int msg_id = messages.get(holderPosition).getId();
        int message_id = messages.get(holderPosition).getMessage_id();


        // Stays 0 if the temp id cannot be read. That 0 is then sent as the message id and passed
        // to the service.
        int temp_msg_id = 0;
        try {
            temp_msg_id = messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The decision uses the read status stored in Realm, not the copy held in messages.
        int readStatus = RealmAdapter.getMessageReadStatus(msg_id, RealmControl());
        if (!isMineMessage(senderID) && readStatus == 0) {

            AppLog.Log(TAG, "PrepareReadStatus", "Delivery Service starting for *****;msg_id=" + msg_id + ";messageid:" + message_id);
            xmppManager = mApp.getXmppManager();
            if (xmppManager != null) {
                connection = xmppManager.returnConnection();
                // The recipient JID is the phone number plus "@" plus the xmpp_server string. In
                // groups it is replaced by the sender's JID when the sender is found.
                String buddyJID = friendDetail.getPhoneNo() + "@" + getActivity().getResources().getString(R.string.xmpp_server);
                MessageModel sendMessageReceived = new MessageModel();
                sendMessageReceived.setMessageId(temp_msg_id);
                if (friendDetail.isGroup()) {
                    sendMessageReceived.setWho(2);
                    if (messages.get(holderPosition).getSender_user_id() != null) {

                        UserDetail sender =

                                RealmAdapter.getUserDetail(Integer.valueOf(messages.get(holderPosition).getSender_user_id()), RealmControl());
                        if (sender != null)
                            buddyJID = sender.getPhoneNo() + "@" + getActivity().getResources().getString(R.string.xmpp_server);

                        sendMessageReceived.setFriendId(friendDetail.getUserId());

                    }

                } else {
                    sendMessageReceived.setWho(1);
                    sendMessageReceived.setFriendId(friendDetail.getUserId());
                }
                sendMessageReceived.setTime(new Date().toString());
                sendMessageReceived.setMessageStatus(3);
                sendMessageReceived.setRoute("updateStatus");

                // When disconnected, nothing is sent here, but the Realm update and
                // DeliveryService below still run.
                if (connection.isConnected()) {
                    try {
                        xmppManager.sendMessage(sendMessageReceived, myDetail, temp_msg_id, buddyJID, friendDetail);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    }
                }

            }
            // This is set to 1 whether or not the XMPP send happened.
            readStatus = 1;
            // 2 is used for a group conversation and 1 for a one-to-one chat, the same values
            // given to setWho above.
            int type = (friendDetail.isGroup() ? 2 : 1);
            RealmAdapter.updateAllMessagesRead(myDetail.getUserId(), friendDetail.getUserId(), type, RealmControl());
            Intent intentSrv = new Intent(getActivity(), DeliveryService.class);
            intentSrv.putExtra("msg_id", msg_id);
            intentSrv.putExtra("message_id", message_id);
            intentSrv.putExtra("temp_msg_id", temp_msg_id);
            intentSrv.putExtra("user_id",myDetail.getUserId());
            intentSrv.putExtra("holderPosition",holderPosition);
            getActivity().startService(intentSrv);
        }


        return readStatus;
    }

    public void prepareNamesForGroup(ViewHolder viewHolder, Message tmpMessage, UserDetail friendDetail, int messageType) {

        // Type 1 shows the sender name inside the message area. Every other type uses the separate
        // name view.
        if (messageType != 1) {
            viewHolder.tvDisplayName.setVisibility(View.VISIBLE);
            viewHolder.tvDisplayNameMessage.setVisibility(View.GONE);
            viewHolder.tvDisplayName.setText(tmpMessage.getDisplay_name());
        } else {
            viewHolder.tvDisplayName.setVisibility(View.GONE);
            viewHolder.tvDisplayNameMessage.setVisibility(View.VISIBLE);
            viewHolder.tvDisplayNameMessage.setText(tmpMessage.getDisplay_name());

        }
    }

    /**
     * Prepends older messages. globalholder is dereferenced below even when list is empty, so a
     * holder must have been bound first.
     */
    public void addMore(List<Message> list) {

        if(list.size()!=0){
        globalholder.llMineTailAndPicture.setVisibility(View.GONE);
        globalholder.llFriendTailAndPicture.setVisibility(View.GONE);}
        AppLog.Log(TAG, "addMore", "list size :: " + list.size());

        int insertedItem = 0;
        // Items are walked from last to first and each one is inserted at index 0, so the original
        // order is kept. For example, [A,B,C] makes messages start A,B,C.
        for (int i = list.size() - 1; i >= 0; i--) {
            insertedItem += 1;
            Message msg = list.get(i);
            messages.add(0, msg);
            String time = msg.getTime();
            String date;
            String[] parts = time.split(" ");
            // Times with more than three space-separated parts are treated as formatted text. The
            // fourth token is the time, and dateConvert gives the day.
            if (parts.length > 3) {
                try {
                    date = dateConvert(parts);

                    times.add(0, parts[3]);
                    days.add(0, date);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {

                try {
                    // Otherwise the first token is read as epoch milliseconds. The day becomes
                    // dd/MM/yyyy, and the time is the part after the space in "dd/MM/yyyy
                    // kk:mm:ss".
                    long millisecond = Long.parseLong(parts[0]);
                    date = DateFormat.format("dd/MM/yyyy", new Date(millisecond)).toString();
                    days.add(0, date);

                    if (parts[0] == null) {
                        times.add(0, "");
                    } else {
                        long millisecond1 = Long.parseLong(parts[0]);
                        date = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date(millisecond1)).toString();
                        String[] partsTime = date.split(" ");
                        if (partsTime.length > 1) {
                            times.add(0, partsTime[1]);
                        } else {
                            times.add(0, "");
                        }
                    }

                } catch (Exception ex) {

                    // If the value is not a number, the first two space-separated tokens are used
                    // as day and time. With fewer than two tokens, both are stored as empty
                    // strings so the lists stay aligned.
                    parts = time.split(" ");
                    if (parts.length > 1) {
                        days.add(0, parts[0]);
                        times.add(0, parts[1]);
                    } else {
                        times.add(0, "");
                        days.add(0, "");
                    }

                    ex.printStackTrace();
                }

            }

        }
        globalholder.llDate.setVisibility(View.GONE);

        AppLog.Log(TAG, "addMore", "notified notifyItemRangeInserted  0 to " + insertedItem + " from addmore");
        // Positions 0 up to insertedItem-1 are the new rows, and insertedItem equals list.size().
        notifyItemRangeInserted(0, insertedItem);

        // RecyclerView reads the second argument as an item count starting at getLimitStart().
        notifyItemRangeChanged(getLimitStart(), getLimitEnd());
        AppLog.Log(TAG, "addMore", "notified notifyItemRangeChanged " + getLimitStart() + " to " + getLimitEnd() + " from addmore");

    }

    public int getLimitStart() {


        // The host is checked in the order chat, broadcast, favourites, and the first non-null one
        // supplies its static limit. For example, limit 20 gives 17 here and 23 from getLimitEnd.
        // With no host set, both return 0.
        return chatActivity != null ? (ChatActivity.limit - 3) : (chatBroadcastActivity != null ? (ChatBroadcastActivity.limit - 3) : (favouritesActivity != null ? (FavouritesActivity.limit - 3) : 0));
    }

    public int getLimitEnd() {
        return chatActivity != null ? (ChatActivity.limit + 3) : (chatBroadcastActivity != null ? (ChatBroadcastActivity.limit + 3) : (favouritesActivity != null ? (FavouritesActivity.limit + 3) : 0));
    }

    private void openMap(String label, String latitude, String longitude) {

        try {

            // For label "Home" at 41.0, 29.0, the URI is geo:41.0,29.0?q=41.0%2C29.0(Home)&z=16.
            // Uri.encode escapes the comma and spaces but leaves the parentheses as they are.
            String uriBegin = "geo:" + latitude + "," + longitude;
            String query = latitude + "," + longitude + "(" + label + ")";

            String encodedQuery = Uri.encode(query);
            String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";

            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.text_error_map_app_not_found), Toast.LENGTH_SHORT).show();
        }


    }

}
