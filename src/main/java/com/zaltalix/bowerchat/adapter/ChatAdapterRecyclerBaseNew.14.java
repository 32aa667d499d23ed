package com.zaltalix.bowerchat.adapter;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.MyApplication;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.MyMediaScannerConnectionClient;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.xmpp.XmppManager;
import com.dd.CircularProgressButton;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Adapter for chat message rows. The favourite, delete and share actions below act only on the
 * first entry of selectedMessages, so that list must be non-empty when they run.
 */
public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {
    private final List<Message> messages;
    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();
    private ViewHolder globalholder;
    private final UserDetail myDetail;
    private List<Message> selectedMessages = new ArrayList<>();
    private XmppManager xmppManager;
    private FavouritesActivity favouritesActivity;
    private XMPPConnection connection;
    private final MyApplication mApp;
    private UserDetail friendDetail;

    /**
     * Clears the favourite flag on every list entry whose message_id matches the first selected
     * message, both in memory and in Realm. The loop does not stop at the first match. An empty
     * selection throws on get(0), and the catch below only logs it.
     */
    private void removeFavourite() {
        try {
            for (int i = 0; i < messages.size(); i++) {
                if (selectedMessages.get(0).getMessage_id() == messages.get(i).getMessage_id()) {
                    selectedMessages.get(0).setFavourite(false);
                    messages.get(i).setFavourite(false);
                    // Realm is updated by the selected message's local id, not by the message_id
                    // used for matching.
                    RealmAdapter.updateMessageFavouriteStatus(selectedMessages.get(0).getId(), false, RealmControl());
                }
            }

            // In the favourites screen the entry is taken out of the list. Elsewhere it stays and
            // only its row is refreshed.
            if (favouritesActivity == null) {
                notifyChatIItem(selectedMessages.get(0).getTemp_message_id(), selectedMessages.get(0).getId());
            } else {
                messages.remove(selectedMessages.get(0));
                AppLog.Log(TAG, "removeFavourite", "notified notifyDataSetChanged   from removeFavourite");
                notifyItemRemoved(globalholder.getAdapterPosition());
                notifyDataSetChanged();

            }
        } catch (Exception e) {
            AppLog.Log(TAG, "removeFavourite", String.valueOf(e));
        }
    }

    /**
     * Deletes a message for everyone, in this order. First a "deleteMessage" notice goes over XMPP
     * to the peer or the group members. Then the server is told over HTTP, the local media file is
     * removed, the Realm row is deleted and a "message_delete" broadcast is sent. Finally the
     * adapter list is updated.
     */
    private void reverseMessageContextualMenu(Message message, Realm realm, Context context) {

        final MessageModel finalMessageModel;
        final MessageModel messageModel = new MessageModel();
        // The outgoing model carries the server message id as text in its message field, not the
        // message body. The body is kept apart in filePath below.
        messageModel.setMessage(String.valueOf(message.getMessage_id()));
        messageModel.setTempMsgID(message.getTemp_message_id());
        messageModel.setId(message.getId());
        messageModel.setUserID(message.getUser_id());
        messageModel.setFriendId(message.getFriend_id());
        // The type -99 is passed unchanged to both the XMPP notice and the HTTP request.
        messageModel.setMessageType(-99);
        messageModel.setGroup_id(message.getGroup_id());
        String filePath = message.getMessage();

        // A message with no server id yet (message_id 0) is identified by its temp id instead. For
        // example, message_id 0 with temp id 1234 sends "1234".
        if (messageModel.getMessage().equals("0")) {
            messageModel.setMessage(String.valueOf(messageModel.getTempMsgID()));
        }
        // Same object as messageModel, so the route set below is visible here as well. The HTTP
        // callback reads only its id.
        finalMessageModel = messageModel;


        xmppManager = mApp.getXmppManager();
        if (xmppManager != null) {
            connection = xmppManager.returnConnection();
        }


        // Without a connection the XMPP notices are skipped, but the HTTP request and the local
        // deletion below still run.
        if (connection != null) {

            // In the favourites screen friendDetail is set from this message by findFriend before
            // being read. Elsewhere the value already held by the adapter is used.
            if (favouritesActivity!=null){
                findFriend(message);
            }

            // One-to-one chat: the recipient address is the friend's phone number followed by "@"
            // and the xmpp_server string.
            if (!friendDetail.isGroup()) {
                String to = friendDetail.getPhoneNo() + "@" + getActivity().getResources().getString(R.string.xmpp_server);
                // The notice is sent only on a connected, authenticated connection. Otherwise it
                // is dropped with no retry, and send failures are only printed.
                if (connection.isConnected() && connection.isAuthenticated()) {

                    try {
                        messageModel.setRoute("deleteMessage");
                        xmppManager.sendMessage(messageModel, myDetail, messageModel.getTempMsgID(), to, friendDetail);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    }
                }

            } else {

                    // Group chat: a separate notice goes to each member, skipping this user by
                    // phone number.
                    List<UserDetail> groupDetails = RealmAdapter.getGroupMembers(friendDetail.getUserId(), realm);
                    for (UserDetail userDetail : groupDetails) {
                        if (!myDetail.getPhoneNo().equals(userDetail.getPhoneNo())) {

                            // In this mode, if this user is the admin the notice goes to every
                            // other member; otherwise it goes only to the admin. In any other mode
                            // it goes to every member.
                            if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1) {
                                if (friendDetail.getAdminID() == myDetail.getUserId()) {
                                    // The display name is "<group name>@<my name>".
                                    messageModel.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                                    try {
                                        if (connection.isConnected() && connection.isAuthenticated()) {
                                            messageModel.setRoute("deleteMessage");
                                            xmppManager.sendMessage(messageModel, myDetail, messageModel.getTempMsgID(), userDetail.getPhoneNo() + "@" + getActivity().getResources().getString(R.string.xmpp_server), friendDetail);
                                        }
                                    } catch (XMPPException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (friendDetail.getAdminID() == userDetail.getUserId()) {
                                        messageModel.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                                        try {
                                            if (connection.isConnected() && connection.isAuthenticated()) {
                                                messageModel.setRoute("deleteMessage");
                                                xmppManager.sendMessage(messageModel, myDetail, messageModel.getTempMsgID(), userDetail.getPhoneNo() + "@" + getActivity().getResources().getString(R.string.xmpp_server), friendDetail);
                                            }
                                        } catch (XMPPException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            } else {
                                messageModel.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                                try {
                                    if (connection.isConnected() && connection.isAuthenticated()) {
                                        messageModel.setRoute("deleteMessage");
                                        xmppManager.sendMessage(messageModel, myDetail, messageModel.getTempMsgID(), userDetail.getPhoneNo() + "@" + getActivity().getResources().getString(R.string.xmpp_server), friendDetail);
                                    }
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                }
                            }


                        }
                    }

            }

        }
        // The callback opens and closes its own default Realm instance, separate from the realm
        // argument.
        AHttpRequest request=new AHttpRequest(getActivity(), new RequestCallback() {
            @Override
            public void onReqestComplete(AHttpResponse response) {
                Realm realm=Realm.getDefaultInstance();
                MessageModel model=response.getSendMessage();
                model.setId(finalMessageModel.getId());
                // A positive result means the row was updated from the server's reply. That
                // triggers a "message_update" broadcast with the temp id and the server id.
                int i= RealmAdapter.reverseMessage(model,realm,false);
                if(realm!=null && !realm.isClosed()){
                    realm.close();
                }
                if(i>0){
                    AppLog.Log(TAG,"reverseMessageContextualMenu","Message Real Id Update Success, Status 1");

                    Intent msgIntent = new Intent("message_update");

                    try {
                        msgIntent.putExtra("temp_msg_id",model.getTempMsgID());
                        msgIntent.putExtra("msg_id", model.getMessageId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);

                }else{
                    AppLog.Log(TAG,"reverseMessageContextualMenu","Message Real Id Update UnSucess");
                    Toast.makeText(context,getActivity().getString(R.string.error_general),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onReqestError() {
                Toast.makeText(context,getActivity().getString(R.string.error_general),Toast.LENGTH_LONG).show();
            }
        });
        // The HTTP request is sent whether or not any XMPP notice went out.
        request.sendMessage(""+messageModel.getUserID(),
                friendDetail.isGroup()?""+messageModel.getFriendId():""+messageModel.getFriendId(),
                messageModel.getMessage(),
                ""+messageModel.getMessageType(),
                friendDetail.isGroup(),
                messageModel.getTempMsgID());
        // Anything from "?--" on is cut from the stored body. For example "/x/a.jpg?--meta"
        // becomes "/x/a.jpg". When the result is not an existing file, such as a plain text
        // message, nothing is deleted.
        filePath=filePath.split("\\?--")[0];
        File dosya = new File(filePath);
        if (dosya.exists()) {
            dosya.delete();
            // The scan runs after the delete so the media index can drop the removed file.
            scanGallery(dosya);
        }

        // Local deletion and the broadcast use the first selected message, while the requests
        // above use the message argument. Both must refer to the same message for the local delete
        // to match what was sent.
        RealmAdapter.deleteMessageId(selectedMessages.get(0).getId(), RealmControl());
        Intent intent = new Intent("message_delete");
        intent.putExtra("temp_msg_id", selectedMessages.get(0).getTemp_message_id());
        intent.putExtra("msg_id", selectedMessages.get(0).getId());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        // The list entry and the chat's last-message id are changed only outside the favourites
        // screen.
        if (favouritesActivity == null) {
            messages.remove(selectedMessages.get(0));
            AppLog.Log(TAG, "deleteMessage", "notified notifyDataSetChanged   from deleteMessage");
            notifyItemRemoved(globalholder.getAdapterPosition());
            notifyDataSetChanged();
            // the chat may be empty after removing its only message
            if (!messages.isEmpty()) {
                // The entry now at the end of the list is recorded as the chat's last message.
                Message tmpMessage = messages.get(messages.size() - 1);
                AppLog.Log(TAG, "deleteMessage", "tmpMessage :" + tmpMessage.getId());
                RealmAdapter.updateLastMessageId(tmpMessage.getId(), friendDetail.getUserId(), friendDetail.isGroup(), RealmControl());
            }
        }
    }
    /**
     * Connects a scanner client for each of six folders under external storage, then broadcasts a
     * scan request for the deleted file. MediaScannerConnection.connect returns at once; the
     * scanning happens later through each client's callbacks. Any exception is swallowed.
     */
    private void scanGallery(File dosya) {
        try {
            MyMediaScannerConnectionClient outVideo = new MyMediaScannerConnectionClient(
                    new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out/"));
            MediaScannerConnection msConnOutVideo = new MediaScannerConnection(getActivity(), outVideo);
            outVideo.setScanner(msConnOutVideo);
            msConnOutVideo.connect();

            MyMediaScannerConnectionClient outImages = new MyMediaScannerConnectionClient(
                    new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_out/"));
            MediaScannerConnection msConnOutImage = new MediaScannerConnection(getActivity(), outImages);
            outImages.setScanner(msConnOutImage);
            msConnOutImage.connect();

            MyMediaScannerConnectionClient inImages = new MyMediaScannerConnectionClient(
                    new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_in/"));
            MediaScannerConnection msConnInImage = new MediaScannerConnection(getActivity(), inImages);
            inImages.setScanner(msConnInImage);
            msConnInImage.connect();

            MyMediaScannerConnectionClient inVideos = new MyMediaScannerConnectionClient(
                    new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_in/"));
            MediaScannerConnection msConnInVideo = new MediaScannerConnection(getActivity(), inVideos);
            inVideos.setScanner(msConnInVideo);
            msConnInVideo.connect();

            MyMediaScannerConnectionClient inFiles = new MyMediaScannerConnectionClient(
                    new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_files_in/"));
            MediaScannerConnection msConnInFile = new MediaScannerConnection(getActivity(), inFiles);
            inFiles.setScanner(msConnInFile);
            msConnInFile.connect();

            MyMediaScannerConnectionClient OutFiles = new MyMediaScannerConnectionClient(
                    new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_files_out/"));
            MediaScannerConnection msConnOutFile = new MediaScannerConnection(getActivity(), OutFiles);
            OutFiles.setScanner(msConnOutFile);
            msConnOutFile.connect();

            // A failure of the broadcast alone is printed and does not affect the scanner
            // connections already started.
            try {
                Intent intent2 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent2.setData(Uri.fromFile(dosya));
                getActivity().sendBroadcast(intent2);
            } catch (Exception e) {
                e.printStackTrace();

            }
        } catch (Exception e) {
        }
    }
    /**
     * Opens the system share chooser for the first selected message. The type codes map to MIME
     * types as follows: 2 is image, 3 is video, -1 and 1 are text, 8 is any file and 7 is audio.
     * Any other type does nothing.
     */
    private void shareMessage() {

        Uri uri;
        Intent sendIntent;
        Message messageObject = selectedMessages.get(0);
        int type = messageObject.getMessage_type();

        if (type == 2) {
            // A message sent by this user stores a full path. A received one stores a name that is
            // resolved against the local folder for its media type.
            if (messageObject.getUser_id() == myDetail.getUserId()) {
                uri = Uri.fromFile(new File(messageObject.getMessage()));
            } else {
                uri = Uri.fromFile(new File(Constant.imagelocalPath + messageObject.getMessage()));
            }

            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("image/*");
            getActivity().startActivity(Intent.createChooser(
                    sendIntent, getActivity().getResources().getString(R.string.share)));

        } else if (type == 3) {
            if (messageObject.getUser_id() == myDetail.getUserId()) {
                uri = Uri.fromFile(new File(messageObject.getMessage()));
            } else {
                uri = Uri.fromFile(new File(Constant.videolocalPath + messageObject.getMessage()));
            }

            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("video/*");
            getActivity().startActivity(Intent.createChooser(
                    sendIntent, getActivity().getResources().getString(R.string.share)));

        } else if (type == -1 || type == 1) {

            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // Text is shared as the message body itself, not as a file stream.
            sendIntent.putExtra(Intent.EXTRA_TEXT, messageObject.getMessage());
            getActivity().startActivity(Intent.createChooser(
                    sendIntent, getActivity().getResources().getString(R.string.share)));

        } else if (type == 8) {
            if (messageObject.getUser_id() == myDetail.getUserId()) {
                uri = Uri.fromFile(new File(messageObject.getMessage()));
            } else {
                uri = Uri.fromFile(new File(Constant.filelocalPath + messageObject.getMessage()));
            }

            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("*/*");
            getActivity().startActivity(Intent.createChooser(
                    sendIntent, getActivity().getResources().getString(R.string.share)));

        } else if (type == 7) {

            if (messageObject.getUser_id() == myDetail.getUserId()) {
                uri = Uri.fromFile(new File(messageObject.getMessage()));
            } else {
                uri = Uri.fromFile(new File(Constant.soundlocalPath + messageObject.getMessage()));
            }

            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("audio/*");
            getActivity().startActivity(Intent.createChooser(
                    sendIntent, getActivity().getResources().getString(R.string.share)));
        }
    }
    private void showEnableDownloadSettingToast(Context context) {
        Toast.makeText(context, context.getString(R.string.text_open_download_settings), Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the views of one chat row. Each content type (contact, file, image, location, text,
     * sound, video) has a "Mine" and a "Friend" set, plus shared parts such as the date header and
     * the unread-messages alert.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivMineQuickForward;
        ImageView ivFriendQuickForward;
        LinearLayout llUnreadMessagesAlert;
        TextView tvUnreadMessageAlert;
        LinearLayout llReversedPart;
        LinearLayout llDate;
        TextView tvDate;
        public final LinearLayout llSenderReceiverLayout;
        TextView tvSender;
        TextView tvReceiver;
        RelativeLayout rlChatItemMineMain;
        ImageView ivMineProfilePicture;
        LinearLayout llChatItemMineOuter;
        LinearLayout llMineTailAndPicture;

        LinearLayout llMineContactPart;
        ImageView ivMineContact;
        TextView tvMineContactName;
        LinearLayout llMineBottomInformationsContact;
        ImageView ivMineBroadcastContact;
        ImageView ivMineFavouriteContact;
        TextView tvMineContactSendTime;
        ImageView ivMineContactSendStatus;
        LinearLayout llMineFilePart;
        RelativeLayout rlMineFile;
        ImageView ivMineFileType;
        TextView tvMineFileName;
        LinearLayout llMineFileBottomInformations;
        ImageView ivMineFileBroadcast;
        ImageView ivMineFileFavourite;
        TextView tvMineFileSendTime;
        ImageView ivMineFileSendStatus;
        RelativeLayout rlMineFileProgress;
        CircularProgressButton cbpMineFileProgress;
        TextView tvMineFileProgress;
        LinearLayout llMineImagePart;
        ImageView ivMineImage;
        LinearLayout llMineImageBottomInformations;
        ImageView ivMineBroadcastImage;
        ImageView ivMineFavouriteImage;
        TextView tvMineImageSendTime;
        ImageView ivMineImageSendStatus;
        RelativeLayout rlMineImageProgress;
        CircularProgressButton cpbMineImageProgress;
        TextView tvMineImageProgress;
        TextView tvMineImageHeader;
        LinearLayout llMineLocationPart;
        ImageView ivMineLocationThumbnail;
        LinearLayout llMineLocationBottomInformations;
        ImageView ivMineLocationBroadcast;
        ImageView ivMineLocationFavourite;
        TextView tvMineLocationSendTime;
        ImageView ivMineLocationSendStatus;
        TextView tvMineLocationHeader;
        RelativeLayout rlMineMessagePart;
        LinearLayout llMineMessageBottomInformations;
        ImageView ivMineMessageBroadcast;
        ImageView ivMineMessageFavourite;
        TextView tvMineMessageSendTime;
        ImageView ivMineMessageSendStatus;
        TextView tvMineMessage;
        RelativeLayout rlMineSoundPart;
        ImageView ivMineSoundProfile;
        ImageView btnMineSoundPlay;
        ImageView btnMineSoundPause;
        ProgressBar pbMineRunningSoundProgress;
        TextView tvMineSoundCurrentTime;
        TextView tvMineSoundCizgi;
        TextView tvMineSoundTotalTime;
        LinearLayout llMineSoundBottomInformations;
        ImageView ivMineSoundBroadcast;
        ImageView ivMineSoundFavourite;
        TextView tvMineSoundSendTime;
        ImageView ivMineSoundSendStatus;
        RelativeLayout rlMineSoundProgress;
        CircularProgressButton cpbMineSoundProgress;
        TextView tvMineSoundProgress;
        LinearLayout llMineVideoPart;
        ImageView ivMineVideoThumbnail;
        LinearLayout llMineVideoBottomInformations;
        ImageView ivMineVideoBroadcast;
        ImageView ivMineVideoFavourite;
        TextView tvMineVideoSendTime;
        ImageView ivMineVideoSendStatus;
        LinearLayout llMineVideoUpload;
        ImageView ivMineVideoUpload;
        TextView tvMineVideoLength;
        RelativeLayout rlMineVideoProgress;
        CircularProgressButton cpbMineVideoProgress;
        TextView tvMineVideoProgress;
        TextView tvMineVideoHeader;



        RelativeLayout rlChatItemFriendMain;
        ImageView ivFriendProfilePicture;
        LinearLayout llChatItemFriendOuter;
        LinearLayout llFriendTailAndPicture;
        TextView tvDisplayName;
        TextView tvDisplayNameMessage;

        LinearLayout llFriendContactPart;
        ImageView ivFriendContact;
        TextView tvFriendContactName;
        LinearLayout llFriendContactBottomInformations;
        ImageView ivFriendContactFavourite;
        TextView tvFriendContactSendTime;
        LinearLayout llFriendFilePart;
        LinearLayout llFriendFile;
        TextView tvFriendFileName;
        ImageView ivFriendFileType;
        RelativeLayout rlFriendFileProgress;
        CircularProgressButton cpbFriendFileProgress;
        TextView tvFriendFileProgress;
        LinearLayout llFriendFileBottomInformations;
        ImageView ivFriendFileFavourite;
        TextView tvFriendFileSendTime;
        LinearLayout llFriendImagePart;
        ImageView ivFriendImage;
        LinearLayout llFriendImageBottomInformations;
        ImageView ivFriendImageFavourite;
        TextView tvFriendImageSendTime;
        RelativeLayout rlFriendImageProgress;
        CircularProgressButton cpbFriendImageProgress;
        TextView tvFriendImageProgress;
        TextView tvFriendImageHeader;
        LinearLayout llFriendLocationPart;
        ImageView ivFriendLocation;
        LinearLayout llFriendLocationBottomInformations;
        ImageView ivFriendLocationFavourite;
        TextView tvFriendLocationSendTime;
        TextView tvFriendLocationHeader;
        RelativeLayout rlFriendMessagePart;
        TextView tvFriendMessage;
        LinearLayout llFriendMessageBottomInformations;
        ImageView ivFriendMessageFavourite;
        TextView tvFriendMessageSendTime;
        RelativeLayout rlFriendSoundPart;
        ImageView ivFriendSoundProfile;
        ImageView btnFriendSoundPlay;
        ImageView btnFriendSoundPause;
        ProgressBar pbFriendSoundRunningProgress;
        TextView tvFriendSoundCurrentTime;
        TextView tvFriendSoundCizgi;
        TextView tvFriendSoundTotalTime;
        LinearLayout llFriendBottomInformationsContact;
        ImageView ivFriendSoundFavourite;
        TextView tvFriendSoundSendTime;
        RelativeLayout rlFriendSoundProgress;
        CircularProgressButton cpbFriendSoundProgress;
        TextView tvFriendSoundProgress;
        LinearLayout llFriendVideoPart;
        ImageView ivFriendVideoThumbnail;
        LinearLayout llFriendVideoBottomInformations;
        ImageView ivFriendVideoFavourite;
        TextView tvFriendVideoSendTime;
        LinearLayout llFriendVideoDownload;
        ImageView ivFriendVideoDownload;
        TextView tvFriendVideoLength;
        RelativeLayout rlFriendVideoProgress;
        CircularProgressButton cpbFriendVideoProgress;
        TextView tvFriendVideoProgress;
        TextView tvFriendVideoHeader;
    }
}
