/*
 * Shows a shared list of Realm Message objects as chat rows in a RecyclerView for one of three
 * host screens: ChatActivity, ChatBroadcastActivity or FavouritesActivity. One row layout holds an
 * outgoing half and an incoming half, and each half has a part for every message kind.
 * onBindViewHolder reads the message type, send status and download status from Realm. It then
 * hides every part but one through a hide helper and passes the row to the matching prepare
 * method, which may start an upload or download service and reads transfer progress back from the
 * host's progresses1 map, keyed by temp id. The days and times lists are filled by position
 * alongside messages in the constructor, addMore and add, and binding reads all three at the same
 * index. A long click opens a contextual action mode whose selectedMessages list feeds the share,
 * forward, copy, info, favourite, delete and retract actions.
 */
package com.zaltalix.bowerchat.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.MyApplication;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.utils.DownloadFileEnums;
import com.zaltalix.bowerchat.utils.VideoRequestHandler;
import com.zaltalix.bowerchat.xmpp.XmppManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import com.zaltalix.bowerchat.FullScreenVideoPlayerActivity;
import com.zaltalix.bowerchat.utils.Connectivity;
import java.io.IOException;
import android.media.AudioManager;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.services.DownloadSoundService;
import io.realm.Realm;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import com.bumptech.glide.Glide;
import com.zaltalix.bowerchat.FullScreenView;
import com.zaltalix.bowerchat.helper.Utils;
import com.squareup.picasso.NetworkPolicy;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;
import com.zaltalix.bowerchat.fragments.ContactFragment;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.services.UploadFileService;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import java.util.Date;
import com.zaltalix.bowerchat.EditProfileActivity;
import com.zaltalix.bowerchat.GroupDetailActivity;
import com.zaltalix.bowerchat.UserDetailActivity;
import com.zaltalix.bowerchat.services.DeliveryService;
import org.jivesoftware.smack.XMPPException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.media.MediaMetadataRetriever;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltalix.bowerchat.ShareUserListActivity;
import com.zaltalix.bowerchat.fragments.MessageInfoFragment;
import com.zaltalix.bowerchat.services.DownloadFileService;
import com.zaltalix.bowerchat.services.DownloadImageService;
import com.zaltalix.bowerchat.services.DownloadVideoService;
import com.zaltalix.bowerchat.services.UploadImageService;
import com.zaltalix.bowerchat.services.UploadSoundService;
import com.zaltalix.bowerchat.services.UploadVideoService;
import java.util.Collections;
import android.media.MediaScannerConnection;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zaltalix.bowerchat.helper.MyMediaScannerConnectionClient;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.dd.CircularProgressButton;

/**
 * Rows are identified by their position in messages and by a message's local id, server message id
 * and temp id; no view tags are used. Click listeners are set again on every bind, so a recycled
 * view always carries the listeners of the message it shows now.
 */
public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {

    /**
     * Incoming files folder, ending in a separator so a stored file name can be appended directly.
     * isInsideIncomingFolder canonicalises this path to check that a resolved file stays inside
     * it.
     */
    private static final String FILE_PATH_IN = Environment.getExternalStorageDirectory().getAbsoluteFile()
            + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator;
    /**
     * At most one of these three host references is non-null; setActivity picks it from the
     * activity's runtime type. getActivity, RealmControl, ControlContainsKey, getProgressValue and
     * the limit getters all test the three in this same order and fall back to null, false or 0
     * when none is set.
     */
    private ChatActivity chatActivity;
    private ChatBroadcastActivity chatBroadcastActivity;
    private FavouritesActivity favouritesActivity;
    /**
     * This is the caller's own list, not a copy: remove, add, addMore and the delete paths change
     * it in place. Its indexes are also the indexes into days and times, which is how a row finds
     * its date and time.
     */
    private final List<Message> messages;
    private final UserDetail myDetail;
    private final Picasso picassoBuilder;
    /**
     * Not final because findFriend replaces it on the favourites screen, where each row can belong
     * to a different chat. Intents, receipts and retract messages built later use whatever it
     * holds at that moment.
     */
    private UserDetail friendDetail;
    /**
     * Holder most recently passed to onBindViewHolder. addMore hides its tail, picture and date
     * views, and removeFavourite and reverseMessageContextualMenu pass its adapter position to
     * notifyItemRemoved, so it must have been set by at least one bind first.
     */
    private ViewHolder globalholder;
    /**
     * Cast from the Application given to the constructor; it supplies the XmppManager for read
     * receipts and retract messages.
     */
    private final MyApplication mApp;
    /**
     * Auto-download preferences, read once at construction. The friend-side prepare methods
     * compare each one with DownloadFileEnums.NONE and WIFI. Any other value, including the MOBILE
     * default used when the key is missing, starts the download as soon as the row is bound.
     */
    private final String photo_pref;
    private final String video_pref;
    private final String sound_pref;
    private final String file_pref;
    /**
     * Date string for each message, at the same index as messages. onBindViewHolder compares an
     * entry with the one before it to decide whether the row shows a date header.
     */
    private final ArrayList<String> days;
    /**
     * Time-of-day string for each message. onBindViewHolder keeps its first five characters, so
     * "06:57:28" is shown as "06:57".
     */
    private final ArrayList<String> times;
    private Picasso picasso;
    /**
     * Single player shared by all sound rows, mine and friend. Each play tap releases the old
     * player before creating a new one, so starting any clip stops the one that was playing.
     */
    private MediaPlayer myPlayer;
    /**
     * Messages whose 100% state has already been shown once: my videos, friend videos and my
     * images. When a message is in its list, a rebind hides the progress overlay at once instead
     * of showing 100 and hiding it 2500 ms later.
     */
    private List<Message> videoMessageStatuses = new ArrayList<>();
    private List<Message> friendvideoMessageStatuses = new ArrayList<>();
    private List<Message> imageMessageStatuses = new ArrayList<>();
    /**
     * These maps hold the adapter position at which a message was last bound, one keyed by temp id
     * and one by server message id. findHolderPosition and notifyChatIItem use them to reach a row
     * without scanning messages. Entries are overwritten on each bind, and no code in this adapter
     * removes them.
     */
    private final HashMap<Integer, Integer> holderPositionsTempMsgIDHash = new HashMap<>();
    private final HashMap<Integer, Integer> holderPositionsMsgIDHash = new HashMap<>();
    /**
     * Non-null while the contextual action bar is open. Every click handler tests it: null means
     * open or act on the message, non-null means toggle the message's selection.
     */
    private ActionMode mActionMode;


    /**
     * setActivity must run before anything that calls getActivity, because the Picasso builder and
     * the shared preferences lookup below both use the host's context.
     */
    ChatAdapterRecyclerBaseNew(Activity mActivity, List<Message> messages,
                               UserDetail myDetail, UserDetail friendDetail,
                               Application mApp, VideoRequestHandler videoRequestHandler) {

        // With stable ids off, RecyclerView does not use item ids to match rows after
        // notifyDataSetChanged.
        setHasStableIds(false);
        this.messages = messages;
        setActivity(mActivity);
        // Default Picasso instance, used for received and sent images and for profile pictures.
        picasso = Picasso.with(mActivity);
        // A second instance with the videoRequestHandler added; only the two video prepare methods
        // load through it, passing a local video path.
        this.picassoBuilder = new Picasso.Builder(getActivity().getApplicationContext())
                .addRequestHandler(videoRequestHandler).build();
        this.myDetail = myDetail;
        this.friendDetail = friendDetail;
        this.mApp = ((MyApplication) mApp);

        // Keys read here are the DownloadFileEnums category names; a missing key yields MOBILE, so
        // downloads start without asking.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.photo_pref = sharedPreferences.getString(DownloadFileEnums.IMAGES, DownloadFileEnums.MOBILE);
        this.video_pref = sharedPreferences.getString(DownloadFileEnums.VIDEOS, DownloadFileEnums.MOBILE);
        this.sound_pref = sharedPreferences.getString(DownloadFileEnums.SOUNDS, DownloadFileEnums.MOBILE);
        this.file_pref = sharedPreferences.getString(DownloadFileEnums.FILES, DownloadFileEnums.MOBILE);

        days = new ArrayList<>();
        times = new ArrayList<>();

        // Must come after messages is assigned, because it reads each message's time to fill days
        // and times.
        setDaysAndTimes(messages.size());
    }

    /**
     * Every row uses the same row_chat_item layout, which holds every message kind; binding shows
     * one part and hides the rest, so viewType is only logged.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppLog.Log(TAG, "onCreateViewHolder", "parent: " + parent + " viewType: " + viewType
                + " position: " + viewType);

        // Inflated with a null parent, so layout parameters from the XML root are not applied
        // against the RecyclerView.
        View itemView = View.inflate(getActivity(), R.layout.row_chat_item, null);
        return new ViewHolder(itemView);
    }

    /**
     * Binds one row in a fixed order: date header, status reads, id-map entries, row listeners and
     * unread banner, then the mine or friend half chosen by sender id, followed by a delayed tail
     * and picture update. A retracted message (type -99) takes a separate path that shows only the
     * placeholder and removes the message. Nothing is bound while the adapter has no host
     * activity.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Set before the null-activity check, so even a holder that is not bound becomes the one
        // addMore and removeFavourite later use.
        globalholder = holder;

        if (getActivity() != null) {

            AppLog.Log(TAG, "onBindViewHolder", "holderPosition: " + holder.getAdapterPosition() + " ||| position: " + position);

            AppLog.Log(TAG, "onBindViewHolder", "Kontrollerden önceki ilk atamalar yapılıyor");
            // The holder's adapter position, not the position argument, indexes messages, days and
            // times in this method and in PrepareReadStatus.
            final int holderPosition = holder.getAdapterPosition();
            final Message tmpMessage = messages.get(holderPosition);
            int msg_id = tmpMessage.getId();
            int message_id = tmpMessage.getMessage_id();
            // temp_msg_id stays 0 if the getter throws; 0 is then stored in the temp-id map and
            // looked up in progresses1 like any other key.
            int temp_msg_id = 0;
            try {
                temp_msg_id = tmpMessage.getTemp_message_id();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final int senderID = tmpMessage.getUser_id();

            // On the favourites screen rows come from many chats, so friendDetail is reloaded for
            // this message before the type lookup below reads it.
            if (favouritesActivity != null) {
                findFriend(tmpMessage);
            }

            final int messageType;

            if(friendDetail.isGroup()){
                messageType = RealmAdapter.getMessageModel(msg_id,temp_msg_id, friendDetail.getUserId(),
                        (friendDetail.isGroup() ? 2 : 1), RealmControl()).getMessageType();
            }else{
                messageType = RealmAdapter.getMessageModel(msg_id,temp_msg_id,
                        senderID == myDetail.getUserId() ? friendDetail.getUserId() : myDetail.getUserId(),
                        (friendDetail.isGroup() ? 2 : 1), RealmControl()).getMessageType();
            }

            // Type -99 marks a retracted message. The row shows only the reversed placeholder, and
            // deleteMessageForReverse deletes the Realm copy and posts the removal from the list,
            // so this row is gone after the current bind.
            if(messageType == -99){
                hideLayoutElementsWithoutReverseMessage(holder);
                deleteMessageForReverse(tmpMessage);
            }else{

                final String message = tmpMessage.getMessage();
                AppLog.Log(TAG, "onBindViewHolder", message);

                /*
                * Saat ve tarihin başını ekliyoruz
                * */
                try {
                    // A header is shown when this message's day differs from the previous row's
                    // day. Example: days "06/07/2016", "06/07/2016", "07/07/2016" show a header on
                    // rows 0 and 2 only.
                    String beforeDate = null;
                    String thisDate = days.get(holderPosition);
                    if (holderPosition > 0) {
                        beforeDate = days.get(holderPosition - 1);
                    }

                    if (beforeDate != null && beforeDate.equals(thisDate)) {
                        // ÖNCEKİ MESAJ İLE AYNI GÜNDE YAPILMIŞ
                        holder.llDate.setVisibility(View.GONE);
                    } else {
                        holder.llDate.setVisibility(View.VISIBLE);
                        holder.tvDate.setVisibility(View.VISIBLE);
                        holder.tvDate.setText(String.valueOf(thisDate));
                    }

                    // Row 0 has no previous day to compare with, so its header is always shown.
                    if (holderPosition == 0) {
                        // EN BAŞTAKİ
                        holder.llDate.setVisibility(View.VISIBLE);
                        holder.tvDate.setVisibility(View.VISIBLE);
                        holder.tvDate.setText(String.valueOf(thisDate));
                    }
                } catch (IndexOutOfBoundsException e) {
                    AppLog.LogE(TAG, "onbindviewholder", String.valueOf(e));
                }

                /*
                * FARKLI MESAJ TİPLERİNDEKİ ORTAK ELEMANLAR MESAJIN İNDİRİLME DURUMU,
                * MESAJIN SİZİN TARAFINIZDAN OKUNMA DURUMU
                * */
                final int messageStatus = RealmAdapter.getMessageStatus(msg_id, RealmControl());
                final int downloadStatus = RealmAdapter.getDownloadStatus(msg_id, RealmControl());
                // The result is not kept; PrepareReadStatus reads the read status again.
                RealmAdapter.getMessageReadStatus(msg_id, RealmControl());

                // Restores the highlight from the message object, since a recycled view may still
                // carry another row's selected state.
                holder.itemView.setSelected(tmpMessage.isSelected());

                // Stored on every bind, so later progress and update broadcasts can reach this row
                // by either id. Zero ids are stored too, so many unsent messages can share key 0
                // in one map.
                holderPositionsTempMsgIDHash.put(temp_msg_id, holder.getAdapterPosition());
                holderPositionsMsgIDHash.put(message_id, holder.getAdapterPosition());

                // Stays empty when times has no entry. substring(0, 5) keeps hh:mm, and an entry
                // shorter than five characters, such as "", throws
                // StringIndexOutOfBoundsException, which this catch also handles.
                String messageTime = "";
                try {
                    messageTime = times.get(holderPosition).substring(0, 5);
                } catch (IndexOutOfBoundsException e1) {
                    AppLog.Log(TAG, "onBindViewHolder", "Time alınırken hata oluştu");
                }

                // For an unread incoming message this sends a read receipt, marks the conversation
                // read in Realm and starts DeliveryService.
                PrepareReadStatus(holder, senderID, messageType);

                // A long click anywhere on the row opens the action mode with this message
                // selected; returning true consumes the event so no normal click follows.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        performLongClick(holder.itemView, tmpMessage);
                        return true;
                    }
                });

                // Outside action mode, a favourites row opens the chat this message came from and
                // a chat row only hides the keyboard. Inside action mode, a tap toggles the
                // message's selection and the title shows the new count.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppLog.Log(TAG, "onBindViewHolder", tmpMessage.getMessage());
                        if (mActionMode == null) {
                            if (favouritesActivity != null) {
                                findFriend(tmpMessage);

                                Intent intent;
                                // A friendDetail whose image string contains "broadcast" is
                                // treated as a broadcast list and opened in ChatBroadcastActivity;
                                // anything else opens ChatActivity.
                                if (friendDetail.getImage().contains("broadcast")) {
                                    intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                                } else {
                                    intent = new Intent(getActivity(), ChatActivity.class);
                                }
                                intent.putExtra("friend_detail", friendDetail);
                                // The local Realm id of the message, passed so the opened chat can
                                // locate it.
                                intent.putExtra("localMsgId", tmpMessage.getId());

                                AppLog.Log(TAG, "onBindViewHolder", "FRIEND DETAIL: friend_detail");

                                getActivity().startActivity(intent);
                            } else {
                                InputMethodManager inputManager = (InputMethodManager) getActivity().
                                        getSystemService(Context.INPUT_METHOD_SERVICE);

                                inputManager.hideSoftInputFromWindow(holder.itemView.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        } else {

                            // Retracted messages cannot be selected; tapping one in action mode
                            // shows the error toast and leaves the selection unchanged.
                            if (tmpMessage.getMessage_type() != -99) {
                                // The view's selected state decides the direction. Example: with
                                // two messages selected, tapping an unselected row adds it and
                                // sets the title to "3"; tapping it again removes it and sets "2".
                                if (!holder.itemView.isSelected()) {
                                    selectedMessages.add(tmpMessage);
                                    mActionMode.setTitle("" + selectedMessages.size());

                                    if (!tmpMessage.isSelected()) {
                                        tmpMessage.setSelected(true);
                                        holder.itemView.setSelected(true);
                                    }
                                } else {
                                    selectedMessages.remove(tmpMessage);
                                    mActionMode.setTitle("" + selectedMessages.size());

                                    if (tmpMessage.isSelected()) {
                                        tmpMessage.setSelected(false);
                                        holder.itemView.setSelected(false);
                                    }
                                }

                                // Recomputes which actions are visible for the new selection; with
                                // zero messages selected it finishes the action mode.
                                organizeMenu();
                            } else {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });


            /*
            * MESAJI GÖNDEREN KİM
            * */
                AppLog.Log(TAG, "onBindViewHolder", "Mesajı gönderenin kim olduğu kontrol ediliyor");
                // Quick-forward icons start hidden on every bind; only the image and video prepare
                // methods make them visible again.
                holder.ivMineQuickForward.setVisibility(View.GONE);
                holder.ivFriendQuickForward.setVisibility(View.GONE);

                holder.llUnreadMessagesAlert.setVisibility(View.GONE);
                AppLog.Log(TAG, "onbindviewholder", "holderposition: " + holderPosition);
                // May show the unread banner above the first unread message that follows a read
                // one.
                controlReadMessages(holder, holderPosition, tmpMessage);

                // Mine or friend is decided only by comparing the sender id with my user id; each
                // branch shows its own half of the layout and hides the other.
                if (isMineMessage(senderID)) {
                    // The unread banner never applies to my own messages, so the banner that
                    // controlReadMessages may have shown is hidden again.
                    holder.llUnreadMessagesAlert.setVisibility(View.GONE);
                    AppLog.Log(TAG, "onBindViewHolder", "Benim gönderdiğim mesaj gösteriliyor");
                /*
                * MESAJI GÖNDERENİN KENDİSİ (MESAJI ALAN DEĞİL)
                * */

                    holder.tvSender.setText(myDetail.getName());
                    holder.tvReceiver.setText(friendDetail.getName());
                    // Despite its name, this shows the mine half and hides the friend half.
                    hideFriendLayoutElements(holder);

                    // Each case hides the other parts of the mine half and then fills the matching
                    // one. Any type value not listed leaves the parts as the recycled view had
                    // them.
                    switch (messageType) {
                        case 1:
                            hideMineLayoutElementsWithoutMessage(holder);
                            prepareMineMessage(holder, tmpMessage, messageTime, messageStatus);
                            break;
                        case 2:
                            hideMineLayoutElementsWithoutImage(holder);
                            prepareMineImageMessage(holder, tmpMessage, messageTime,
                                    messageStatus, msg_id, temp_msg_id, friendDetail, messageType);
                            break;
                        case 3:
                            hideMineLayoutElementsWithoutVideo(holder);
                            prepareMineVideoMessage(holder, tmpMessage, messageTime,
                                    messageStatus, msg_id, temp_msg_id, downloadStatus, RealmControl(), friendDetail);
                            break;
                        case 4:
                            hideMineLayoutElementsWithoutLocation(holder);
                            prepareMineLocationMessage(holder, tmpMessage, messageTime, messageStatus);
                            break;
                        case 6:
                            AppLog.Log(TAG, "onBindViewHolder", "CONTACT MESAJI");
                            hideMineLayoutElementsWithoutContact(holder);
                            prepareMineContactMessage(holder, tmpMessage, messageTime, messageStatus);
                            break;
                        case 7:
                            hideMineLayoutElementsWithoutSound(holder);
                            prepareMineSoundMessage(holder, tmpMessage, messageTime,
                                    messageStatus, msg_id, temp_msg_id, downloadStatus, RealmControl(), friendDetail);
                            break;
                        case 8:
                            hideMineLayoutElementsWithoutFile(holder);
                            prepareMineFileMessage(holder, tmpMessage, messageTime,
                                    messageStatus,msg_id,temp_msg_id, friendDetail);
                            break;
                    }

                    // The favourites screen skips the tail, picture and unread broadcast. The tail
                    // and picture are posted 20 ms ahead, so they run after this bind returns and
                    // read the holder's adapter position at that time.
                    if (favouritesActivity == null) {
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {
                                setTailAndPicture(holder, holder.llMineTailAndPicture, senderID);
                                setMineProfilePicture(holder);
                            }
                        }, 20);

                        // Sent on every chat-screen bind of one of my messages, and likewise for
                        // friend messages below.
                        Intent intent2 = new Intent("unread_message");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
                    }
                } else {
                    AppLog.Log(TAG, "onBindViewHolder", "Karşıdan gelen mesaj gösteriliyor");
                /*
                * MESAJI ALAN
                * */
                    holder.tvSender.setText(friendDetail.getName());
                    holder.tvReceiver.setText(myDetail.getName());
                    // Despite its name, this shows the friend half and hides the mine half.
                    hideMineLayoutElements(holder);

                    // In a group, each incoming message shows its sender's display name.
                    if (friendDetail.isGroup()) {
                        prepareNamesForGroup(holder, tmpMessage, friendDetail, messageType);
                    }

                    // Same dispatch as the mine branch. The friend text and location prepare
                    // methods take no status, since send marks only appear on my own messages.
                    switch (messageType) {
                        case 1:
                            hideFriendLayoutElementsWithoutMessage(holder);
                            prepareFriendMessage(holder, tmpMessage, messageTime);
                            break;
                        case 2:
                            hideFriendLayoutElementsWithoutImage(holder);
                            prepareFriendImageMessage(holder, tmpMessage, messageTime,
                                    messageStatus, msg_id, temp_msg_id, friendDetail, downloadStatus);
                            break;
                        case 3:
                            hideFriendLayoutElementsWithoutVideo(holder);
                            prepareFriendVideoMessage(holder, tmpMessage, messageTime,
                                    messageStatus, msg_id, temp_msg_id, downloadStatus);
                            break;
                        case 4:
                            hideFriendLayoutElementsWithoutLocation(holder);
                            prepareFriendLocationMessage(holder, tmpMessage, messageTime);
                            break;
                        case 6:
                            AppLog.Log(TAG, "onBindViewHolder", "CONTACT MESAJI");
                            hideFriendLayoutElementsWithoutContact(holder);
                            prepareFriendContactMessage(holder, tmpMessage, messageTime);
                            break;
                        case 7:
                            hideFriendLayoutElementsWithoutSound(holder);
                            prepareFriendSoundMessage(holder, tmpMessage, messageTime,
                                    messageStatus, msg_id, temp_msg_id, downloadStatus, RealmControl(), friendDetail);
                            break;
                        case 8:
                            hideFriendLayoutElementsWithoutFile(holder);
                            prepareFriendFileMessage(holder, tmpMessage, messageTime,
                                    msg_id, temp_msg_id, downloadStatus, RealmControl());
                            break;
                    }

                    // Same delayed tail and picture update as the mine branch, but using the
                    // friend tail view and the sender's picture.
                    if (favouritesActivity == null) {
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {
                                setTailAndPicture(holder, holder.llFriendTailAndPicture, senderID);
                                setFriendProfilePicture(holder);
                            }
                        }, 20);

                        Intent intent2 = new Intent("unread_message");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
                    }
                }
            }
        } else {
            // Happens when setActivity found none of the three host types.
            AppLog.Log(TAG, "onBindViewHolder", "getActivity null geri döndü. Bu yüzden işlem yaptırmıyoruz.");
        }
    }

    /**
     * Shows the unread banner above the first unread message that follows a read one, or above row
     * 0 when row 0 is unread. Example: read flags true, true, false, false put the banner on row 2
     * only. Row 3 gets none, because its previous message is also unread.
     */
    private void controlReadMessages(ViewHolder holder, int holderposition, Message tmpMessage) {
        if (!tmpMessage.isMessage_read_2()) {
            // CHECK FOR NOT READ MESSAGE
            int oncekiPosition = holderposition - 1;
            if (oncekiPosition != -1) {
                Message tmpMessage2 = messages.get(oncekiPosition);

                if (tmpMessage2.isMessage_read_2()) {
                    // önceki mesaj okunmuşsa
                    holder.llUnreadMessagesAlert.setVisibility(View.VISIBLE);
                    holder.tvUnreadMessageAlert.setText("Okunmamış mesajlar");
                }
            } else {
                //Bu ilk mesajsa ve okunmamışsa
                if (!tmpMessage.isMessage_read_2()) {
                    holder.llUnreadMessagesAlert.setVisibility(View.VISIBLE);
                    holder.tvUnreadMessageAlert.setText("Okunmamış mesajlar");
                }
            }
        }
    }


    /**
     * Log tag: the class's simple name.
     */
    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();
    /**
     * Both are fetched from MyApplication each time a receipt or retract message is sent, and stay
     * null until then.
     */
    private XMPPConnection connection;
    private XmppManager xmppManager;
    /**
     * Menu of the open action mode, stored in onCreateActionMode. organizeMenu changes item
     * visibility through it, so organizeMenu must only run after the action mode has been created.
     */
    private Menu menu2;

    /**
     * Messages picked in the action mode, in tap order. Share, info, copy, delete, favourite and
     * retract use only index 0; forward uses all of them.
     */
    private List<Message> selectedMessages = new ArrayList<Message>();

    // Toolbar/ActionBar Menüsü Oluşturma
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();

            // The menu resource depends on the host screen, so items such as
            // action_reverse_message or action_add_favourite exist only in some menus;
            // organizeMenu tests the host before touching them.
            if (chatActivity != null) {
                inflater.inflate(R.menu.chat_item_context_menu, menu);
            } else if (chatBroadcastActivity != null) {
                inflater.inflate(R.menu.broadcast_context_menu, menu);
            } else if (favouritesActivity != null) {
                inflater.inflate(R.menu.favourite_activity_menu, menu);
            }

            // Kept so organizeMenu can toggle items after the mode is created, for example after
            // each tap changes the selection.
            menu2 = menu;
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode that the menu was not changed here.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each handled action finishes the mode, and onDestroyActionMode then clears the
            // selection; an unknown id returns false and keeps the mode open.
            switch (item.getItemId()) {
                case R.id.action_share:
                    shareMessage();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                case R.id.action_information:
                    messageInfo();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                case R.id.action_copy:
                    copyMessage();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                case R.id.action_add_favourite:
                    addFavourite();
                    mode.finish();
                    return true;
                case R.id.action_delete_favourite:
                    removeFavourite();
                    mode.finish();
                    return true;
                case R.id.action_forward:
                    forwardMessage(null);
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                case R.id.action_delete:
                    deleteMessage();
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                case R.id.action_reverse_message:
                    // Retracts only the first selected message, using the host's Realm and
                    // activity.
                    reverseMessageContextualMenu(selectedMessages.get(0), RealmControl(), getActivity());
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing mActionMode first sends later taps back to normal click handling. Each
            // message that was selected is unselected and its row is refreshed through the id
            // maps. A new list replaces the old one instead of clearing it while the loop is still
            // running over it.
            mActionMode = null;
            for (Message msg : selectedMessages) {
                msg.setSelected(false);
                notifyChatIItem(msg.getTemp_message_id(), msg.getMessage_id());
            }

            selectedMessages = new ArrayList<>();
        }
    };

    /**
     * Compares canonical paths plus a trailing separator, so ".." segments and symlinks are
     * resolved first. A sibling folder such as bower_video_in2 does not count as inside
     * bower_video_in, and an IOException from resolving a path is passed to the caller.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Binds an incoming video. If the file is already in bower_video_in, the row shows its
     * thumbnail, duration and play icon. If not, the row offers or starts a download according to
     * the status values and the video preference. Transfer progress from progresses1 then adjusts
     * the overlay, and the quick-forward icon forwards just this message.
     */
    private void prepareFriendVideoMessage(final ViewHolder viewHolder, final Message tmpMessage,
                                           String messageTime, int messageStatus, final int msgId,
                                           final int tempMsgId, int downloadStatus) {

        viewHolder.ivFriendQuickForward.setVisibility(View.VISIBLE);

        String message = tmpMessage.getMessage();

        viewHolder.tvFriendVideoSendTime.setText(messageTime);

        // The favourite star mirrors the message flag on every bind, because the view may be
        // recycled from a favourite row.
        if (tmpMessage.isFavourite()) {
            viewHolder.ivFriendVideoFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivFriendVideoFavourite.setVisibility(View.GONE);
        }

        try {
            // A message can carry a caption after "?--". Example: "clip.mp4?--hello" shows "hello"
            // as the header; a message without the separator splits into one part and leaves the
            // header as it was.
            String[] headerWithImagePathVideo = message.split("\\?--");
            if (headerWithImagePathVideo.length != 1) {
                viewHolder.tvFriendVideoHeader.setVisibility(View.VISIBLE);
                viewHolder.tvFriendVideoHeader.setText(headerWithImagePathVideo[1]);
            }
        } catch (Exception e) {
            viewHolder.tvFriendVideoHeader.setVisibility(View.GONE);
        }
        // Creates the incoming video folder if missing, so the canonical-path check below resolves
        // against a real directory.
        String roots = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(roots + File.separatorChar + "BowerChat" + File.separatorChar + "bower_video_in");
        myDir.mkdirs();

        final String localPath = Environment.getExternalStorageDirectory().getAbsoluteFile()
                + File.separator + "BowerChat" + File.separator + "bower_video_in"
                + File.separator + message;
        AppLog.Log(TAG, "prepareFriendVideoMessage", "Local Path :: " + localPath);

        try {
            viewHolder.ivFriendVideoThumbnail.setImageResource(0);
            File file;
            String localPathF;

            file = new File(localPath);
            // A name that resolves outside the video folder, for example one containing "../",
            // throws here; the catch shows the film icon and no listeners are set.
            if (!isInsideDirectory(myDir, file)) {
                throw new IOException("Video path is outside of the video folder");
            }

            if (!file.exists()) {
                localPathF = localPath;
                file = new File(localPathF);
            } else {
                localPathF = localPath;
            }

            // Returns "0" when the metadata cannot be read, including when the file does not exist
            // yet.
            String videoDuration = getVideoDuration(localPathF);

            // File on disk: show the play icon and duration, load the thumbnail, and set the click
            // and long-click listeners.
            if (file.exists()) {
                viewHolder.llFriendVideoDownload.setVisibility(View.VISIBLE);
                viewHolder.ivFriendVideoDownload.setImageResource(R.drawable.ic_play_white_48dp);

                viewHolder.ivFriendVideoDownload.setImageResource(R.drawable.ic_play_white_48dp);

                // "0" means the duration could not be read, so the length label is hidden rather
                // than showing 0.
                if (!videoDuration.equals("0")) {
                    viewHolder.tvFriendVideoLength.setVisibility(View.VISIBLE);
                    viewHolder.tvFriendVideoLength.setText(videoDuration);
                } else {
                    viewHolder.tvFriendVideoLength.setVisibility(View.GONE);
                }
                AppLog.Log(TAG, "prepareFriendVideoMessage", "localPathF: " + localPathF);
                // Loaded through picassoBuilder, the instance built with videoRequestHandler, with
                // the placeholder shown until it finishes.
                picassoBuilder
                        .load(localPathF)
                        .placeholder(R.drawable.place_holder_image)
                        .into(viewHolder.ivFriendVideoThumbnail);

                final String localPathFinal = localPathF;
                // Outside action mode, a favourites row opens its chat and a chat row plays the
                // video full screen from the local path. In action mode this toggles the thumbnail
                // view's selected state, not the row view's.
                viewHolder.ivFriendVideoThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionMode == null) {

                            InputMethodManager inputManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            viewHolder.getAdapterPosition();
                            if (favouritesActivity != null) {
                                Intent intent;

                                findFriend(tmpMessage);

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
                                // The player activity receives the file's absolute path under the
                                // key "local_image_path".
                                intent.putExtra("local_image_path", localPathFinal);
                                getActivity().startActivity(intent);
                            }

                        } else {
                            // Selection control
                            if (tmpMessage.getMessage_type() != -99) {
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
                                Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // Long click on the thumbnail starts the action mode, as a long click on the row
                // does.
                viewHolder.ivFriendVideoThumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        performLongClick(view, tmpMessage);
                        return true;
                    }
                });
            } else {
                AppLog.Log(TAG, "prepareFriendVideoMessage", "Video from friend status *******:" + downloadStatus);
                // No local file. The cases are tested in order: message status 0, message status
                // 99, download status 1, then the remaining cases.
                if (messageStatus == 0) {
                    // With downloads turned off, the progress button only shows a toast asking the
                    // user to enable them.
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
                        // Any other preference value downloads at once.
                        startDownloadVideoService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                    }
                } else if (messageStatus == 99) {
                    // Status 99 keeps the progress button visible so a tap can retry the download.
                    viewHolder.rlFriendVideoProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendVideoProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendVideoProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownloadVideoService(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                        }
                    });
                } else if (downloadStatus == 1) {
                    // A download is marked as running. The button can restart it only while the
                    // progress bar still reads 0.
                    viewHolder.rlFriendVideoProgress.setVisibility(View.VISIBLE);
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

        // Progress from progresses1, keyed by temp id, is applied after the branches above. Up to
        // 98 shows the bar, and 99 shows the bar with the play controls. At 100 the bar shows 100
        // once, then hides 2500 ms later, and the message is recorded so later binds hide the bar
        // at once.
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
                if (!friendvideoMessageStatuses.contains(tmpMessage)) {
                    // The full bar and delayed hide apply only when the overlay was visible when
                    // this bind reached it; otherwise nothing changes.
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

                                friendvideoMessageStatuses.add(tmpMessage);
                            }
                        }, 2500);
                    }
                } else {
                    // The 100% state was already shown once for this message, so the overlay hides
                    // immediately.
                    viewHolder.rlFriendVideoProgress.setVisibility(View.GONE);
                }
            }
        } else {
            AppLog.Log(TAG, "prepareFriendVideoMessage", "temp_msg_id not found");
            // No transfer known for this temp id, so no overlay.
            viewHolder.rlFriendVideoProgress.setVisibility(View.GONE);
        }

        // Forwards only this message, without the action mode or the selection.
        viewHolder.ivFriendQuickForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardMessage(tmpMessage);
            }
        });
    }

    /**
     * Same canonical-path check as isInsideDirectory for the bower_sound folder, except that an
     * IOException while resolving counts as outside.
     */
    private static boolean isInSoundFolder(File file) {
        try {
            File base = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "BowerChat" + File.separator + "bower_sound");
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Binds an incoming voice or sound message: progress overlay, the download decision, the total
     * duration read from the local file, play and pause handlers on the shared player, and the
     * long click. When the local file is missing, a play tap streams the clip and starts a
     * download.
     */
    private void prepareFriendSoundMessage(final ViewHolder viewHolder, final Message tmpMessage, final String messageTime, final int messageStatus, final int msgId, final int tempMsgId, final int downloadStatus, final Realm realm, final UserDetail friendDetail){
        final String message = tmpMessage.getMessage();
        //Send time of Sound File
        viewHolder.tvFriendSoundSendTime.setText(messageTime);

        if(tmpMessage.isFavourite()){
            viewHolder.ivFriendSoundFavourite.setVisibility(View.VISIBLE);
        } else viewHolder.ivFriendSoundFavourite.setVisibility(View.GONE);

        /*
        Show the progress of the sound file transfer.
         */
        if(ControlContainsKey(tempMsgId)){
            AppLog.Log(TAG, "prepareFriendSoundMessage", "tempMsgId found");
            viewHolder.rlFriendSoundProgress.setVisibility(View.VISIBLE);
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

        // Incoming sound messages store only a file name, which is resolved under bower_sound.
        String localPathSound   = Environment.getExternalStorageDirectory().getAbsoluteFile()+ File.separator+"BowerChat" +File.separator+"bower_sound"+ File.separator+ message;
        final File file2               = new File(localPathSound);

        /**
         * Download the file if neccessary
         */
        if (file2.exists() && isInSoundFolder(file2) && downloadStatus == 2) {
            AppLog.Log(TAG, "prepareFriendSoundMessage", "Sound File Exists");
            viewHolder.rlFriendSoundProgress.setVisibility(View.GONE);
        } else {
            viewHolder.rlFriendSoundProgress.setVisibility(View.GONE);
            //If file is not downloaded and user is not currently downloading
            if(downloadStatus == 0){
                if(sound_pref.equals(DownloadFileEnums.NONE)) {
                    viewHolder.rlFriendSoundProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendSoundProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showEnableDownloadSettingToast(getActivity().getApplicationContext());
                        }
                    });
                } else if(sound_pref.equals(DownloadFileEnums.WIFI)){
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
                // A download is running; the button can restart it only while the progress bar
                // still reads 0.
                viewHolder.rlFriendSoundProgress.setVisibility(View.VISIBLE);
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
                    Intent intent2 = new Intent("message_progress");
                    intent2.putExtra("progressCount", 100);
                    intent2.putExtra("holderPosition", viewHolder.getAdapterPosition());
                    intent2.putExtra("temp_msg_id",tempMsgId);
                    intent2.putExtra("msg_id", msgId);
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
        // A throwaway player reads the duration up front, so the total time shows before playback.
        // A missing file throws FileNotFoundException, which the catch at the end turns into a
        // disabled row.
        try {
            String message2   = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound" + File.separator + message;
            MediaPlayer mp = new MediaPlayer();
            FileInputStream fs = null;
            File soundFile = new File(message2);
            // A name that resolves outside bower_sound is treated like a missing file.
            if (!isInSoundFolder(soundFile)) {
                throw new FileNotFoundException(message2);
            }
            // The stream is closed right after setDataSource, which is allowed because the player
            // keeps its own reference to the file.
            fs = new FileInputStream(soundFile);
            try {
                FileDescriptor fd = fs.getFD();
                mp.setDataSource(fd);
            } finally {
                fs.close();
            }
            mp.prepare();
            String sdakika, ssaniye;
            //To calculate the Total Time
            int length = mp.getDuration();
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
            // Released at once; playback later uses the shared myPlayer, not this one.
            mp.reset();
            mp.release();

            viewHolder.btnFriendSoundPause.setVisibility(View.GONE);
            // Swaps to the pause button first. A local copy plays from disk with a one-second
            // progress refresh; without one the clip is streamed while DownloadSoundService
            // fetches it.
            viewHolder.btnFriendSoundPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        viewHolder.btnFriendSoundPause.setVisibility(View.VISIBLE);
                        viewHolder.btnFriendSoundPlay.setVisibility(View.GONE);
                        final String tmp = message;
                        AppLog.Log(TAG, "prepareFriendSoundMessage", message);
                        String localPathSound = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound" + File.separator + message;
                        final File file2 = new File(localPathSound);
                        // The same folder check as above is repeated at tap time, and a failure is
                        // reported by the error toast in the catch.
                        if (!isInSoundFolder(file2)) {
                            throw new FileNotFoundException(localPathSound);
                        }
                        if (file2.exists()) {

                            // Releases the shared player, which may belong to another row, so only
                            // one clip plays at a time.
                            if (myPlayer != null) {
                                myPlayer.release();
                            }
                            myPlayer = new MediaPlayer();
                            AppLog.Log(TAG, "prepareFriendSoundMessage", "recorder file:" + localPathSound);
                            myPlayer.setDataSource(localPathSound);
                            myPlayer.prepare();

                            // Message 0 resets the progress bar and current time, and removes any
                            // queued 0 messages first. Every other message, including the reposted
                            // progress runnable, goes to the default handling.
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
                                    // The bar's maximum is the duration in milliseconds, so
                                    // setProgress can take the raw player position.
                                    viewHolder.pbFriendSoundRunningProgress.setMax(myPlayer.getDuration());
                                    // The runnable re-posts itself on mHandler every 1000 ms to
                                    // refresh the time and bar while this player is still playing.
                                    // Exceptions thrown by a player that was stopped or released in
                                    // the meantime are swallowed here.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (myPlayer != null) {
                                                try {
                                                    // Whole seconds drive the label. Example: a position
                                                    // of 65400 ms gives 65, so dakika 1 and saniye 5,
                                                    // shown as "01:05".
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
                                            boolean stillPlaying = false;
                                            try {
                                                stillPlaying = myPlayer == mp && mp.isPlaying();
                                            } catch (IllegalStateException e) {
                                            }
                                            if (stillPlaying) {
                                                mHandler.postDelayed(this, 1000);
                                            }
                                        }
                                    });

                                }
                            });

                            // At the end of the clip the buttons and bar reset, message 0 clears
                            // the time label, and the player is reset and released; the field
                            // still refers to the released player until the next tap replaces it.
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
                            // until onPrepared starts playback, unless setup fails.
                            if (myPlayer != null) {
                                myPlayer.release();
                            }
                            myPlayer = new MediaPlayer();
                            myPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // The remote address is a fixed media host path with the stored file
                            // name appended.
                            final String soundLink = "https://media-host.example/images/" + message;

                            AppLog.Log(TAG, "prepareFriendSoundMessage", "Link of mp3 file: " + soundLink);
                            try {
                                myPlayer.setDataSource(soundLink);
                                // Prepared off the UI thread. The listeners below are attached
                                // right after, and onPrepared starts playback and shows the pause
                                // button.
                                myPlayer.prepareAsync();
                            }
                            catch (IllegalArgumentException | IllegalStateException | SecurityException | IOException e) {
                                e.printStackTrace();
                                // When setup fails, the play button comes back so the user can try
                                // again.
                                viewHolder.btnFriendSoundPlay.setVisibility(View.VISIBLE);
                            }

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
                            // carries only the file name, and holderPosition, msg_id and
                            // temp_msg_id let the progress broadcasts find this row again.
                            Intent intent = new Intent(getActivity().getApplicationContext(), DownloadSoundService.class);
                            intent.putExtra("url",message);
                            intent.putExtra("holderPosition",viewHolder.getAdapterPosition());
                            intent.putExtra("msg_id",msgId);
                            intent.putExtra("temp_msg_id",tempMsgId);
                            getActivity().getApplicationContext().startService(intent);
                            // Tells the user to wait while the stream prepares.
                            Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.wait_until_playing),Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure during play setup, including a name outside the folder,
                        // lands here with a generic playback error toast.
                        Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.start_play_recording_error),Toast.LENGTH_SHORT).show();
                    }

                }

            });

            // Acts only while the shared player is playing. It stops, resets and releases the
            // player and zeroes the bar and time, so the next play tap creates a new player and
            // starts from the beginning.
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
                    performLongClick(viewHolder.itemView,tmpMessage);
                    return true;
                }
            });

        } catch (FileNotFoundException e) {
            // File missing or outside the folder: the play button is hidden, both times read
            // "00:00", and the listener set here only shows a not-found toast.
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
        // A stored file hides the overlay again, overriding any progress state set above.
        if (file2.exists() && isInSoundFolder(file2) && downloadStatus == 2) {
            viewHolder.rlFriendSoundProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Binds an incoming text message. The text is rendered as HTML with trailing non-breaking
     * spaces, so the bubble leaves room for the time and star: 10 blanks, plus 5 when the
     * favourite star is visible.
     */
    private void prepareFriendMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime) {
        viewHolder.tvFriendMessageSendTime.setText(messageTime);

        if (tmpMessage.isFavourite()) {
            viewHolder.ivFriendMessageFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivFriendMessageFavourite.setVisibility(View.GONE);
        }

        // The star's visibility must be set before this line, because the blank count reads it.
        viewHolder.tvFriendMessage.setText(Html.fromHtml(tmpMessage.getMessage()
                + prepareBlanks(10, viewHolder.ivFriendMessageFavourite.getVisibility() == View.VISIBLE, false)));
        viewHolder.tvFriendMessage.setVisibility(View.VISIBLE);

        // Links in incoming bubbles are drawn black; outgoing ones are drawn white.
        viewHolder.tvFriendMessage.setLinkTextColor(Color.BLACK);
        // The keyboard is hidden on every tap outside action mode; only the favourites screen goes
        // on to open the original chat.
        viewHolder.rlFriendMessagePart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mActionMode == null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    viewHolder.getAdapterPosition();
                    Intent intent;
                    if (favouritesActivity != null) {
                        findFriend(tmpMessage);
                        if (friendDetail.getImage().contains("broadcast")) {
                            intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                        } else {
                            intent = new Intent(getActivity(), ChatActivity.class);
                        }

                        intent.putExtra("friend_detail", friendDetail);
                        intent.putExtra("localMsgId", tmpMessage.getId());
                        AppLog.Log(TAG, "prepareFriendMessage", "FRIEND DETAIL: " + "friend_detail");
                        getActivity().startActivity(intent);
                    }
                } else {
                    if (tmpMessage.getMessage_type() != -99) {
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

        viewHolder.rlFriendMessagePart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                performLongClick(viewHolder.itemView, tmpMessage);
                return true;
            }
        });
    }

    /**
     * Binds an incoming location as a static map image with an optional bold name and address
     * header. A tap opens a maps app at the coordinates, and the parse at the end picks the image
     * URL and the header.
     */
    private void prepareFriendLocationMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime) {
        final String message = tmpMessage.getMessage();
        String url = null;
        String desc = null;
        viewHolder.tvFriendLocationSendTime.setText(messageTime);
        if (tmpMessage.isFavourite()) {
            viewHolder.ivFriendLocationFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivFriendLocationFavourite.setVisibility(View.GONE);
        }

        viewHolder.ivFriendLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActionMode == null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    Intent intent;
                    if (favouritesActivity != null) {
                        findFriend(tmpMessage);
                        if (friendDetail.getImage().contains("broadcast")) {
                            intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                        } else {
                            intent = new Intent(getActivity(), ChatActivity.class);
                        }

                        intent.putExtra("friend_detail", friendDetail);
                        intent.putExtra("localMsgId", tmpMessage.getId());
                        AppLog.Log(TAG, "prepareFriendLocationMessage", "FRIEND DETAIL: " + "friend_detail");
                        getActivity().startActivity(intent);
                    } else if (message.contains("?--")) {
                        String[] msg = message.split("\\?--");
                        String lat = msg[0].replace("\\", "");
                        String lon = msg[1].replace("\\", "");
                        // The map label is the text_location string followed by the friend's name.
                        openMap(getActivity().getResources().getString(R.string.text_location) + friendDetail.getName(),
                                lat,
                                lon);
                    } else if (message.contains(",")) {
                        String[] msg = message.split(",");
                        String lat = msg[0];
                        String lon = msg[1];
                        openMap(getActivity().getResources().getString(R.string.text_location) + friendDetail.getName(),
                                lat,
                                lon);
                    } else if (message.contains("false")) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.error_no_location_found), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (tmpMessage.getMessage_type() != -99) {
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

        viewHolder.ivFriendLocation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                performLongClick(viewHolder.itemView, tmpMessage);
                return true;
            }
        });
        // Expected parts are latitude, longitude, place name and address. If the "?--" split is
        // too short, the URL is rebuilt from a comma split; if that also fails, a fixed coordinate
        // pair is used, so a map image always loads.
        boolean nodesc = true;
        try {
            url = getImageUrlFromLatLon(
                    message.split("\\?--")[0].replace("\\", ""),
                    message.split("\\?--")[1].replace("\\", ""));
            String bold = message.split("\\?--")[2].replace("\\", "");
            String regular = message.split("\\?--")[3].replace("\\", "");
            desc = "<b>" + bold + "</b>" + "<br/>" + regular;
            AppLog.Log(TAG, "prepareFriendLocationMessage", desc);
            viewHolder.tvFriendLocationHeader.setText(Html.fromHtml(desc));

            if (viewHolder.tvFriendLocationHeader.getText().toString().equals("")) {
                viewHolder.tvFriendLocationHeader.setVisibility(View.GONE);
            }

            // A description containing a degree sign is not shown as a header.
            if (desc.contains("°")) {
                nodesc = false;
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            try {
                url = getImageUrlFromLatLon(message.split(",")[0], message.split(",")[1]);
            } catch (ArrayIndexOutOfBoundsException e2) {
                url = getImageUrlFromLatLon("38.423734", "38.423734");
            }
        } catch (Exception e) {
            url = getImageUrlFromLatLon("38.423734", "38.423734");
        }

        // The header is shown only when a description was parsed and contains no degree sign.
        if (desc != null && nodesc) {
            viewHolder.tvFriendLocationHeader.setVisibility(View.VISIBLE);
            viewHolder.tvFriendLocationHeader.setText(Html.fromHtml(desc));
        } else {
            viewHolder.tvFriendLocationHeader.setVisibility(View.GONE);
        }

        if (desc == null) {
            viewHolder.tvFriendLocationHeader.setVisibility(View.GONE);
        }

        // The frame drawable is set as background behind the map image.
        viewHolder.ivFriendLocation.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.frame));

        // The map image uses the same drawable as placeholder and as error image, so a failed load
        // still looks like a map.
        Glide.with(getActivity())
                .load(url)
                .placeholder(R.drawable.googlemaps_cms)
                .error(R.drawable.googlemaps_cms)
                .into(viewHolder.ivFriendLocation);

    }

    /**
     * Binds an incoming image. A file that is stored and marked downloaded is shown from disk,
     * with full-screen view on tap. Otherwise the progress button downloads according to
     * progressStatus and the photo preference, and progress from progresses1 drives the overlay
     * throughout.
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


        // A transfer in progresses1 shows its percentage; exactly 100 hides the overlay.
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

        // "name?--caption" gives the file name in part 0 and the header in part 1; without the
        // separator the header is hidden.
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

        // Incoming images are stored under bower_images_in by the name in part 0.
        final String localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator+ "BowerChat" + File.separator + "bower_images_in" + File.separator +
                headerWithImagePath[0];
        final File file = new File(localPath);
        final File imageFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator+ "BowerChat" + File.separator + "bower_images_in");
        // The file counts as available only when it exists and resolves inside the image folder.
        final boolean fileAvailable = file.exists() && isInsideFolder(imageFolder, file);
        // Shown from disk only when the file is available and Realm marks the download done (2).
        if (fileAvailable && (progressStatus == 2)){
            viewHolder.rlFriendImageProgress.setVisibility(View.GONE);
            Intent broadcastIntent = new Intent("message_progress");
            int prog = 100;
            broadcastIntent.putExtra("progressCount", prog);
            broadcastIntent.putExtra("holderPosition", viewHolder.getAdapterPosition());
            broadcastIntent.putExtra("temp_msg_id", tempMsgId);
            broadcastIntent.putExtra("msg_id", msgId);

            // If progresses1 still holds less than 100 for this temp id, a message_progress
            // broadcast reports 100 so the host can update it.
            if (ControlContainsKey(tempMsgId)){
                int value = getProgressValue(tempMsgId);
                if (value != 100) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
                } else  {
                    viewHolder.rlFriendImageProgress.setVisibility(View.GONE);
                }
            }

            // NetworkPolicy.OFFLINE stops Picasso from reaching the network. The file is read from
            // disk, centre-cropped to 200 dp square, and tagged with the application context.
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
                    if (mActionMode == null) {
                        if (favouritesActivity == null) {
                            InputMethodManager inputManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            inputManager.hideSoftInputFromWindow(
                                    viewHolder.itemView.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            // The full-screen view gets the local path, the friend detail and
                            // "inchatgallery" as its mode.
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
                        if (tmpMessage.getMessage_type() != -99) {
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
                    return true;
                }
            });
        } else {
            // Not yet shown from disk: the overlay is made visible before the status branches
            // decide what a tap does.
            viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
            AppLog.Log(TAG, "prepareFriendImageMessage", "Required to downlod image");
            //start download
                if (progressStatus == 0){
                    // With photo downloads off, a tap only shows the enable-downloads toast.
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
                    viewHolder.cpbFriendImageProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownloadImageServiceOnClick(viewHolder, tmpMessage, msgId, tempMsgId, RealmControl());
                        }
                    });
                } else if (progressStatus == 1){
                    // A download is running; the button can restart it only while the progress bar
                    // still reads 0.
                    viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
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
                    // Any other status with no usable file offers a download on tap. Otherwise 100
                    // is reported as above.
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
        viewHolder.ivFriendQuickForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardMessage(tmpMessage);
            }
        });
    }

    /**
     * Same canonical-path check as isInsideDirectory, but an IOException counts as outside instead
     * of being passed on.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Binds an incoming document. The type icon is chosen by suffix, and the name and size come
     * from the file in bower_files_in. A tap opens the file in another app once it is stored and
     * marked downloaded; otherwise the progress button handles the download according to the
     * status and file preference.
     */
    private void prepareFriendFileMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime, final int msgId, final int tempMsgId, int downloadStatus, Realm realm) {
        String message = tmpMessage.getMessage();
        viewHolder.tvFriendFileSendTime.setText(messageTime);

        if (tmpMessage.isFavourite()) {
            viewHolder.ivFriendFileFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivFriendFileFavourite.setVisibility(View.GONE);
        }

        // Suffix checks run in order; a suffix not listed falls back to the PDF icon.
        if (message.endsWith("pdf")) {
            viewHolder.ivFriendFileType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_file_pdf));
        } else if (message.endsWith("doc") || message.endsWith("docx")) {
            viewHolder.ivFriendFileType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_file_document));
        } else if (message.endsWith("ppt") || message.endsWith("pptx")) {
            viewHolder.ivFriendFileType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_file_powerpoint));
        } else if (message.endsWith("xls") || message.endsWith("xlsx")) {
            viewHolder.ivFriendFileType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_file_excel));
        } else {
            viewHolder.ivFriendFileType.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.ic_file_pdf));
        }

        if (ControlContainsKey(tempMsgId)) {
            AppLog.Log(TAG, "prepareFriendFileMessage", "temp_msg_id found");
            viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
            int value = getProgressValue(tempMsgId);

            viewHolder.cpbFriendFileProgress.setProgress(value);
            viewHolder.tvFriendFileProgress.setText(String.valueOf(value));
            if (value == 100) {
                viewHolder.rlFriendFileProgress.setVisibility(View.GONE);
            } else {
                viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
            }
        } else {
            AppLog.Log(TAG, "prepareFriendFileMessage", "temp_msg_id not found");
            viewHolder.rlFriendFileProgress.setVisibility(View.GONE);
        }

        try {
            File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator + message);
            // The label is the text after the first '-', cut to 10 characters, with the size on a
            // second line. Example: "1690-report_final.pdf" shows "report_fin..." and then the
            // size. A name without '-' throws here, and the catch shows the whole name.
            String fileName = f.getName().split("-")[1];
            if (fileName.length() > 10) {
                fileName = fileName.substring(0, 10) + "...";
            }
            fileName = fileName + "\n" + Utils.fileSize(f.length());
            viewHolder.tvFriendFileName.setText(fileName);
        } catch (Exception e) {
            try {
                File f = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator + message);
                String fileName = f.getName();
                viewHolder.tvFriendFileName.setText(fileName);
            } catch (Exception e2) {
                viewHolder.tvFriendFileName.setVisibility(View.GONE);
            }
        }
        AppLog.Log(TAG, "prepareFriendFileMessage", "Friend File Message: " + message);
        String localPathFile = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator + message;
        File file = new File(localPathFile);
        // Ready only when the file exists and Realm marks the download done (2).
        if (file.exists() && downloadStatus == 2) {
            AppLog.Log(TAG, "prepareFriendFileMessage", "File Exists");

            Intent intent = new Intent("message_progress");
            intent.putExtra("progressCount", 100);
            intent.putExtra("holderPosition", viewHolder.getAdapterPosition());
            intent.putExtra("temp_msg_id", tempMsgId);
            intent.putExtra("msg_id", msgId);

            // If progresses1 still holds less than 100 for this temp id, a message_progress
            // broadcast reports 100.
            if (ControlContainsKey(tempMsgId)) {
                int value = getProgressValue(tempMsgId);

                if (value != 100) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }

            viewHolder.llFriendFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActionMode == null) {
                        if (favouritesActivity != null) {
                            findFriend(tmpMessage);
                            Intent intent;
                            if (friendDetail.getImage().contains("broadcast")) {
                                intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                            } else {
                                intent = new Intent(getActivity(), ChatActivity.class);
                            }

                            intent.putExtra("friend_detail", friendDetail);
                            intent.putExtra("localMsgId", tmpMessage.getId());
                            AppLog.Log(TAG, "prepareFriendFileMessage", "FRIEND DETAIL: friend_detail");

                            getActivity().startActivity(intent);
                        } else {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            // Rebuilt from FILE_PATH_IN at tap time, and opened only if it still
                            // exists inside the incoming folder.
                            File f = new File(FILE_PATH_IN + message);
                            if (f.exists() && isInsideIncomingFolder(f)) {
                                try {
                                    try {
                                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                        String url = Uri.fromFile(f).toString();
                                        // The MIME type comes from the file extension. An
                                        // extension with no known type leaves it null, and a
                                        // missing viewer app leads to showNoActivityError.
                                        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                                        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                        myIntent.setDataAndType(Uri.fromFile(f), mimetype);
                                        getActivity().startActivity(myIntent);
                                    } catch (Exception e) {
                                        e.getMessage();
                                        showNoActivityError();
                                    }
                                } catch (ActivityNotFoundException e) {
                                    showNoActivityError();
                                }
                            } else {
                                // The file is missing or outside the folder.
                                Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        if (tmpMessage.getMessage_type() != -99) {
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

            viewHolder.llFriendFile.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    performLongClick(viewHolder.itemView, tmpMessage);
                    return true;
                }
            });
        } else {
            // Not started: with file downloads off a tap only shows the toast. On the Wi-Fi
            // setting with mobile data, a tap starts the download; every other case starts it at
            // once.
            if (downloadStatus == 0) {
                if (file_pref.equals(DownloadFileEnums.NONE)) {
                    viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showEnableDownloadSettingToast(getActivity());
                        }
                    });
                } else if (file_pref.equals(DownloadFileEnums.WIFI) && Connectivity.isConnectedMobile(getActivity())) {
                    viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownloadFileService(viewHolder, tmpMessage, msgId, tempMsgId, realm);
                        }
                    });
                } else {
                    startDownloadFileService(viewHolder, tmpMessage, msgId, tempMsgId, realm);
                }

            } else if (downloadStatus == 99) {
                // Status 99: a tap retries.
                viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
                viewHolder.cpbFriendFileProgress.setVisibility(View.VISIBLE);
                viewHolder.cpbFriendFileProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownloadFileService(viewHolder, tmpMessage, msgId, tempMsgId, realm);
                    }
                });
            } else if (downloadStatus == 1) {
                // A download is running; the button can restart it only while the bar still reads
                // 0.
                if (viewHolder.cpbFriendFileProgress.getProgress() == 0) {
                    viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownloadFileService(viewHolder, tmpMessage, msgId, tempMsgId, realm);
                        }
                    });
                }
            } else {
                // Any other status: offer the download if the file is absent; otherwise report 100
                // when progresses1 still holds less.
                if (!file.exists()) {
                    viewHolder.rlFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbFriendFileProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownloadFileService(viewHolder, tmpMessage, msgId, tempMsgId, realm);
                        }
                    });
                } else {
                    viewHolder.rlFriendFileProgress.setVisibility(View.GONE);
                    Intent intent = new Intent("message_progress");
                    intent.putExtra("progressCount", 100);
                    intent.putExtra("holderPosition", viewHolder.getAdapterPosition());
                    intent.putExtra("temp_msg_id", tempMsgId);
                    intent.putExtra("msg_id", msgId);

                    if (ControlContainsKey(tempMsgId)) {
                        int value = getProgressValue(tempMsgId);

                        if (value != 100) {
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks that a file resolves inside FILE_PATH_IN after canonicalisation; an IOException
     * counts as outside.
     */
    private static boolean isInsideIncomingFolder(File f) {
        try {
            String base = new File(FILE_PATH_IN).getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Binds an incoming contact shared as "name,phone[,email[,image]]". The message must contain
     * at least one comma, because part 1 is read without a length check. A tap opens
     * ContactFragment with the parts as arguments.
     */
    private void prepareFriendContactMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime) {
        String[] temp = tmpMessage.getMessage().split(",");
        final String name = tmpMessage.getMessage().split(",")[0];
        final String phone = tmpMessage.getMessage().split(",")[1];

        String email = "";
        // Email defaults to an empty string and image to null when those parts are missing.
        if (temp.length > 2) {
            email = temp[2];
        }
        String image = null;
        if (temp.length > 3) {
            image = temp[3];
        }

        final String fimage = image;
        final String femail = email;

        viewHolder.tvFriendContactSendTime.setText(messageTime);

        if (tmpMessage.isFavourite()) {
            viewHolder.ivFriendContactFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivFriendContactFavourite.setVisibility(View.GONE);
        }

        // Name and phone are shown on two lines through HTML.
        viewHolder.tvFriendContactName.setText(Html.fromHtml(name + "<br>" + phone));

        viewHolder.llFriendContactPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionMode == null) {
                    if (favouritesActivity != null) {
                        findFriend(tmpMessage);
                        Intent intent;
                        if (friendDetail.getImage().contains("broadcast")) {
                            intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                        } else {
                            intent = new Intent(getActivity(), ChatActivity.class);
                        }

                        intent.putExtra("friend_detail", friendDetail);
                        intent.putExtra("localMsgId", tmpMessage.getId());
                        AppLog.Log(TAG, "prepareFriendContactMessage", "FRIEND DETAIL: friend_detail");

                        getActivity().startActivity(intent);
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        // The fragment replaces the chat frame and is added to the back stack, so
                        // Back returns to the chat.
                        Fragment f = new ContactFragment();
                        Bundle b = new Bundle();
                        b.putString("name", name);
                        b.putString("phone", phone);
                        b.putString("email", femail);
                        b.putString("image", fimage);
                        f.setArguments(b);

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.lv_chat_frame, f)
                                .addToBackStack(getActivity().getResources().getString(R.string.accept_agreement)).commit();
                    }
                } else {
                    if (tmpMessage.getMessage_type() != -99) {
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

        viewHolder.llFriendContactPart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                performLongClick(viewHolder.itemView, tmpMessage);
                return true;
            }
        });
    }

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

        // "path?--caption" gives the file path in part 0 and the header in part 1; without the
        // separator the whole message is the path.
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


        // Upload model built from the stored message; who is 2 for a group and 1 for a single
        // chat.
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
            // The model carries status 5 into startUploadVideoService, which passes it to
            // RealmAdapter.updateMessageId before starting UploadVideoService.
            model.setMessageStatus(5);//Sending
            startUploadVideoService(viewHolder, model);

        } else if (messageStatus == 5) {
            // Already sending: show the overlay and hide the upload icon.
            viewHolder.rlMineVideoProgress.setVisibility(View.VISIBLE);
            viewHolder.llMineVideoUpload.setVisibility(View.GONE);

        } else if (messageStatus == 99) {

            // Upload failed: the progress button retries with a fresh model at status 5 and shows
            // progress 1 at once.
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

            // For delivered and other statuses, progresses1 is checked 750 ms later. Up to 98
            // shows the bar, and 99 shows it with the play controls. 100 also records the message,
            // so later binds hide the overlay at once.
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
            // message_body is tried first as a full path; if nothing is there, it is looked up as
            // a name under bower_video_in.
            File file = new File(message_body);

            String message_body_f = message_body;
            File file_f = file;

            if(!file.exists()) {
                message_body_f = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_video_in" + File.separator + message_body;
                file_f = new File(message_body_f);
            }

            String videoDuration = getVideoDuration(message_body_f);

            if (file_f.exists()) {
                viewHolder.ivMineVideoUpload.setImageResource(R.drawable.ic_play_white_48dp);
                viewHolder.ivMineVideoUpload.setImageResource(R.drawable.ic_play_white_48dp);

                // "0" means the duration could not be read, so the label is hidden.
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

                final String fullPath = message_body_f;

                // Outside action mode, a favourites row opens its chat and a chat row plays the
                // file full screen. In action mode a tap toggles the row's selection.
                viewHolder.ivMineVideoThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionMode == null) {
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
                // No file at either location: the film icon replaces the thumbnail, and no click
                // listener is set in this bind.
                viewHolder.ivMineVideoThumbnail.setImageResource(R.drawable.film_icon);
            }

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
            // Send marks: 1 one grey check, 2 two grey checks, 3 two green checks, 99 the error
            // icon. Any other status hides the icon until the hide helper shows it again on the
            // next bind.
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

        // Forwards only this message, without the action mode.
        viewHolder.ivMineQuickForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardMessage(tmpMessage);
            }
        });
    }


    /**
     * Binds a sound message sent by the current user: favourite and broadcast flags, send time,
     * upload progress, playback controls and send status.
     */
    private void prepareMineSoundMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime, int messageStatus, int msg_id, int temp_msg_id, int downloadStatus, Realm realm, final UserDetail friendDetail) {
        // For my own sound messages the message text is the full local file path, used for both
        // the duration and playback.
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

        // My own profile picture is shown inside the sound bubble, cropped to 48 dp, with
        // profile_circle on error.
        picasso.load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(myDetail.getImage())))
                .error(R.drawable.profile_circle)
                .centerCrop()
                .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                .tag(getActivity())
                .into(viewHolder.ivMineSoundProfile);

        // A transfer in progresses1 shows its percentage; exactly 100 hides the overlay.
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
        // Status 0 is pending: build the upload model, show progress 1, and move the local status
        // to 5 when updateMessageId reports a changed row. The later send-mark code then treats
        // the message as sending.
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
            if (updateId > 0) {
                messageStatus = 5;
            }
            model.setMessageStatus(5);
            startUploadSoundService(viewHolder, model);
        } else if (messageStatus == 99) {
            // Upload failed: a tap on the progress button writes status 5 through updateMessageId
            // and starts the upload again.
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
            // Any status other than 0, 5 and 99 hides the overlay.
            viewHolder.rlMineSoundProgress.setVisibility(View.GONE);
        }
        AppLog.Log(TAG, "prepareMineSoundMessage", "Local Path: " + localPathSound);
        try {
            // A throwaway player reads the duration. On any failure it is released and the
            // exception is rethrown to the catches at the end, and the stream is closed in every
            // case.
            MediaPlayer mp = new MediaPlayer();
            FileInputStream fs = null;
            try {
                fs = new FileInputStream(new File(message));
                FileDescriptor fd = fs.getFD();
                mp.setDataSource(fd);
                mp.prepare();
            } catch (Exception e) {
                mp.release();
                throw e;
            } finally {
                if (fs != null) {
                    fs.close();
                }
            }
            // Milliseconds to zero-padded mm:ss. Example: 9000 ms gives "00:09", and 125000 ms
            // gives "02:05".
            final int length = mp.getDuration();  // duration in milliseconds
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
                        if (myPlayer != null) {
                            myPlayer.release();
                        }
                        myPlayer = new MediaPlayer();
                        AppLog.Log(TAG, "prepareMineSoundMessage", "recorder file:" + message);
                        myPlayer.setDataSource(message);
                        myPlayer.prepare();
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
                        // Once started, the bar's maximum is the duration in milliseconds. The
                        // runnable then refreshes the label and bar every second while this player
                        // is still playing.
                        myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                myPlayer.start();
                                viewHolder.pbMineRunningSoundProgress.setMax(myPlayer.getDuration());
                                // The progress runnable reposts itself on mHandler every 1000 ms
                                // while this player is still the current one and playing. The null
                                // check and the catch keep a released or missing player from
                                // throwing out of the runnable.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (myPlayer != null) {
                                            try {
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
                                                if (dakika < 10) {
                                                    sdakika = "0" + String.valueOf(dakika);
                                                } else {
                                                    sdakika = String.valueOf(dakika);
                                                }
                                                viewHolder.tvMineSoundCurrentTime.setText(sdakika + ":" + ssaniye);
                                                // When the current time label equals the total time
                                                // label, the bar is reset to 0.
                                                if (viewHolder.tvMineSoundCurrentTime.getText().toString().equals(viewHolder.tvMineSoundTotalTime.getText().toString())) {
                                                    viewHolder.pbMineRunningSoundProgress.setProgress(0);
                                                }
                                            } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                                            }
                                        }
                                        boolean stillPlaying = false;
                                        try {
                                            stillPlaying = myPlayer == mp && mp.isPlaying();
                                        } catch (IllegalStateException e) {
                                        }
                                        if (stillPlaying) {
                                            mHandler.postDelayed(this, 1000);
                                        }
                                    }
                                });
                                // The pause button is enabled and shown only after playback has
                                // started.
                                viewHolder.btnMineSoundPause.setEnabled(true);
                                viewHolder.btnMineSoundPause.setVisibility(View.VISIBLE);
                            }
                        });
                        AppLog.Log(TAG, "prepareMineSoundMessage", "after start: " + message);
                        // At the end of the clip the buttons and bar reset, message 0 clears the
                        // time label, and the player is reset and released.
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
            // Acts only while the shared player is playing: it stops and releases the player,
            // swaps the buttons, and zeroes the bar and time.
            viewHolder.btnMineSoundPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.Log(TAG, "prepareMineSoundMessage", "Sound File Stop Click");
                    try {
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
            viewHolder.rlMineSoundPart.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    performLongClick(viewHolder.itemView, tmpMessage);
                    return true;
                }
            });
        } catch (FileNotFoundException e) {
            // File missing: the play button stays visible but only shows a not-found toast, and
            // both times read "00:00".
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
        // Send marks: 1 one grey check, 2 two grey checks, 3 check_all, 99 the error icon; any
        // other status hides the icon.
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
        // Only statuses 0, 5 and 99 keep the progress overlay; delivered statuses hide it whatever
        // progresses1 holds.
        if (messageStatus != 0 && messageStatus != 5 && messageStatus != 99) {
            viewHolder.rlMineSoundProgress.setVisibility(View.GONE);
        }
    }

    private void prepareMineLocationMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime,
                                            int messageStatus){
        final String message=tmpMessage.getMessage();
        viewHolder.tvMineLocationSendTime.setText(messageTime);
        if (tmpMessage.isFavourite()) {
            viewHolder.ivMineLocationFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineLocationFavourite.setVisibility(View.GONE);
        }
        if (tmpMessage.isBroadcastMessage()) {
            viewHolder.ivMineLocationBroadcast.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineLocationBroadcast.setVisibility(View.GONE);
        }

        viewHolder.ivMineLocationThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside action mode, a favourites row opens its chat; a chat row hides the
                // keyboard and opens the map from the parsed coordinates.
                if(mActionMode==null) {
                    if (favouritesActivity!=null) {
                        findFriend(tmpMessage);

                        Intent intent;
                        if( friendDetail.getImage().contains("broadcast")){
                            intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                        } else {
                            intent = new Intent(getActivity(), ChatActivity.class);
                        }
                        intent.putExtra("friend_detail", friendDetail);
                        intent.putExtra("localMsgId", tmpMessage.getId());
                        AppLog.Log(TAG, "prepareMineLocationMessage", "FRIEND DETAIL: friend_detail");
                        getActivity().startActivity(intent);

                    } else {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        //open maps directly
                        if (message.contains("?--")) {
                            String[] msg = message.split("\\?--");
                            String latitude = msg[0].replace("\\", "");
                            String longitude = msg[1].replace("\\", "");
                            openMap(getActivity().getResources().getString(R.string.text_location) + friendDetail.getName(), latitude, longitude);

                        } else if (message.contains(",")) {
                            String[] msg = message.split(",");
                            String latitude = msg[0];
                            String longitude = msg[1];
                            openMap(getActivity().getResources().getString(R.string.text_location) + friendDetail.getName(), latitude, longitude);
                        } else if (message.contains("false")) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.error_no_location_found), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (tmpMessage.getMessage_type() != -99) {
                    if(!viewHolder.itemView.isSelected()) {
                        selectedMessages.add(tmpMessage);
                        mActionMode.setTitle("" + selectedMessages.size());
                        if(!tmpMessage.isSelected()) {
                            tmpMessage.setSelected(true);
                            viewHolder.itemView.setSelected(true);
                        }
                    } else {
                        selectedMessages.remove(tmpMessage);
                        mActionMode.setTitle("" + selectedMessages.size());
                        if(tmpMessage.isSelected()) {
                            tmpMessage.setSelected(false);
                            viewHolder.itemView.setSelected(false);
                        }
                    }
                    organizeMenu();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHolder.ivMineLocationThumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                performLongClick(viewHolder.itemView, tmpMessage);
                return true;
            }
        });

        String title=null;
        boolean acceptTitle=true;
        String mapURL;
        try {
            /*0 --> LATITUDE
            * 1 --> LONGITUDE
            * 2 --> LOCATION/PLACE NAME
            * 3 --> ADDRESS*/
            mapURL = getImageUrlFromLatLon(message.split("\\?--")[0].replace("\\", ""),
                    message.split("\\?--")[1].replace("\\", ""));
            String locationName = message.split("\\?--")[2].replace("\\", "");
            String address = message.split("\\?--")[3].replace("\\", "");

            title =   "<b>"+locationName+"</b><br/>"+address;
            AppLog.Log(TAG, "prepareMineLocationMessage", title);
            viewHolder.tvMineLocationHeader.setText(Utils.fromHtml(title));
            if(viewHolder.tvMineLocationHeader.getText().toString().equals("")){
                viewHolder.tvMineLocationHeader.setVisibility(View.GONE);
            }
            // A title containing a degree sign is not shown as a header.
            if(title.contains("°")){
                acceptTitle=false;
            }
        } catch (ArrayIndexOutOfBoundsException e1) {
            try {
                // Fallback for messages in the plain "lat,lon" format.
                mapURL = getImageUrlFromLatLon(message.split(",")[0], message.split(",")[1]);
            } catch (ArrayIndexOutOfBoundsException e2) {
                // fall back to a fixed default location
                mapURL = getImageUrlFromLatLon("38.423734", "38.423734");
            }
        } catch (Exception e1) {
            // Any other parse failure also uses the fixed coordinate pair.
            mapURL = getImageUrlFromLatLon("38.423734", "38.423734");
        }
        // The header is shown only when a title was parsed and contains no degree sign.
        if(title!=null && acceptTitle) {
            viewHolder.tvMineLocationHeader.setVisibility(View.VISIBLE);
            viewHolder.tvMineLocationHeader.setText(Utils.fromHtml(title));
        } else {
            viewHolder.tvMineLocationHeader.setVisibility(View.GONE);
        }
        if(title==null){
            viewHolder.tvMineLocationHeader.setVisibility(View.GONE);
        }
        viewHolder.ivMineLocationThumbnail.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.frame));

        Glide.with(getActivity())
                .load(mapURL)
                .placeholder(R.drawable.googlemaps_cms)
                .error(R.drawable.googlemaps_cms)
                .into(viewHolder.ivMineLocationThumbnail);

        // Send marks: 1 one grey check, 2 two grey checks, 3 two green checks, 99 the error icon;
        // any other status hides the icon.
        if (messageStatus==1) viewHolder.ivMineLocationSendStatus.
                setImageResource(R.drawable.ic_check_grey600_18dp);
        else if (messageStatus==2) viewHolder.ivMineLocationSendStatus.
                setImageResource(R.drawable.ic_check_all_grey600_18dp);
        else if (messageStatus==3) viewHolder.ivMineLocationSendStatus.
                setImageResource(R.drawable.ic_check_all_green);
        else if (messageStatus==99) viewHolder.ivMineLocationSendStatus.
                setImageResource(R.drawable.error);
        else viewHolder.ivMineLocationSendStatus.setVisibility(View.GONE);


    }

    private void prepareMineImageMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime,
                                         int messageStatus, int msgId, int tempMsgId, final UserDetail friendDetail, int messageType){
        // The placeholder is drawn before loading, so a recycled view does not show the previous
        // row's image while Picasso works.
        viewHolder.ivMineImage.setImageResource(R.drawable.place_holder_image);
        viewHolder.ivMineQuickForward.setVisibility(View.VISIBLE);

        String message=tmpMessage.getMessage();
        AppLog.Log(TAG, "prepareMineImageMessage", "message "+message);
        viewHolder.tvMineImageSendTime.setText(messageTime);
        if (tmpMessage.isFavourite()) {
            viewHolder.ivMineFavouriteImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineFavouriteImage.setVisibility(View.GONE);
        }
        if (tmpMessage.isBroadcastMessage()) {
            viewHolder.ivMineBroadcastImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineBroadcastImage.setVisibility(View.GONE);
        }

        // "path?--caption": part 0 is the file and part 1 the header.
        final String[] headerWithImagePath = message.split("\\?--");
        if (headerWithImagePath.length == 1) {
            viewHolder.tvMineImageHeader.setVisibility(View.GONE);
        } else if (headerWithImagePath[1] != null) {
            viewHolder.tvMineImageHeader.setVisibility(View.VISIBLE);
            viewHolder.tvMineImageHeader.setText(headerWithImagePath[1]);
        }

        //check whether it is in default ImagePath
        File image=new File(headerWithImagePath[0]);
        if(!image.exists()){
            image=new File(Constant.imagelocalPath+headerWithImagePath[0]);
        }
        picasso
                .load(image)
                .placeholder(R.drawable.place_holder_image)
                .error(R.drawable.place_holder_image)
                .centerCrop()
                .tag(getActivity().getApplicationContext())
                .resize(Utils.dpToPx(200), Utils.dpToPx(200))
                .into(viewHolder.ivMineImage);

        viewHolder.ivMineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mActionMode==null) {
                    if (favouritesActivity!=null) {
                        findFriend(tmpMessage);

                        Intent intent;
                        if( friendDetail.getImage().contains("broadcast")){
                            intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                        } else {
                            intent = new Intent(getActivity(), ChatActivity.class);
                        }
                        intent.putExtra("friend_detail", friendDetail);
                        intent.putExtra("localMsgId", tmpMessage.getId());
                        AppLog.Log(TAG, "prepareMineImageMessage", "FRIEND DETAIL: friend_detail");
                        getActivity().startActivity(intent);

                    } else {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        Intent intent = new Intent(getActivity().getApplicationContext(), FullScreenView.class);
                        intent.putExtra("friend_detail", friendDetail);
                        intent.putExtra("which", "inchatgallery");
                        // The full-screen view gets part 0 as given, not the resolved fallback
                        // path.
                        intent.putExtra("path", headerWithImagePath[0]);
                        intent.putExtra("friend_id", friendDetail.getUserId());
                        getActivity().startActivity(intent);
                    }
                } else if(tmpMessage.getMessage_type()!=-99) {
                    if(!v.isSelected()) {
                        selectedMessages.add(tmpMessage);
                        mActionMode.setTitle(""+selectedMessages.size());
                        if(!tmpMessage.isSelected()){
                            tmpMessage.setSelected(true);
                            v.setSelected(true);
                        }
                    } else {
                        selectedMessages.remove(tmpMessage);
                        mActionMode.setTitle(""+selectedMessages.size());
                        if(tmpMessage.isSelected()){
                            tmpMessage.setSelected(false);
                            v.setSelected(false);
                        }
                    }
                    organizeMenu();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHolder.ivMineImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                performLongClick(viewHolder.itemView, tmpMessage);
                return true;
            }
        });
        // Upload model built from the stored message; who is 2 for a group and 1 for a single
        // chat.
        final MessageModel model=new MessageModel();
        model.setMessage(message);
        model.setForwarding(tmpMessage.isForwarding());
        model.setMessageId(tmpMessage.getMessage_id());
        model.setId(tmpMessage.getId());
        model.setUserID(tmpMessage.getUser_id());
        model.setMessageType(2);
        model.setTempMsgID(tmpMessage.getTemp_message_id());
        model.setFriendId(tmpMessage.getFriend_id());
        if(friendDetail.isGroup()){
            model.setWho(2);
        } else {
            model.setWho(1);
        }
        AppLog.Log(TAG, "prepareMineImageMessage", "Image message_status for holderPosition("+viewHolder.getAdapterPosition()+") :: msg_id"+msgId+";status:"+messageStatus );
        // Status 0: the model is written with status 5 through updateMessageId, then the upload
        // service starts.
        if (messageStatus==0){
            model.setMessageStatus(5);
            RealmAdapter.updateMessageId(model , RealmControl());
            startUploadImageService(viewHolder, model);
        }
        else if (messageStatus==5){
            viewHolder.rlMineImageProgress.setVisibility(View.VISIBLE);
        }
        else if (messageStatus==99) {
            // Upload failed: a tap on the progress button starts the upload again with the same
            // model.
            viewHolder.rlMineImageProgress.setVisibility(View.VISIBLE);
            viewHolder.cpbMineImageProgress.setVisibility(View.VISIBLE);
            viewHolder.cpbMineImageProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUploadImageService(viewHolder, model);
                }
            });
        }
        else viewHolder.rlMineImageProgress.setVisibility(View.GONE);

        // Up to 98 shows the bar with its number, and 99 shows it full. At 100 the bar shows 100
        // once, hides 2500 ms later, and the message is recorded so later binds hide it at once.
        if(ControlContainsKey(tempMsgId)){
            AppLog.Log(TAG, "prepareMineImageMessage", "temp_msg_id found");
            int value=getProgressValue(tempMsgId);
            if(value<100){
                if(value<=98) {
                    viewHolder.rlMineImageProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbMineImageProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbMineImageProgress.setProgress(value);
                    viewHolder.tvMineImageProgress.setText(String.valueOf(value));
                } else if (value == 99){
                    viewHolder.rlMineImageProgress.setVisibility(View.VISIBLE);
                    AppLog.Log(TAG, "prepareMineImageMessage", "2. video upload value :: " + value+" temp_msg_id :: "+tempMsgId);
                    viewHolder.cpbMineImageProgress.setVisibility(View.VISIBLE);
                    viewHolder.cpbMineImageProgress.setProgress(value);
                    viewHolder.tvMineImageProgress.setText(String.valueOf(value));
                }
            } else {
                if(!imageMessageStatuses.contains(tmpMessage)) {
                    if (viewHolder.rlMineImageProgress.getVisibility() == View.VISIBLE) {
                        viewHolder.tvMineImageProgress.setVisibility(View.GONE);
                        viewHolder.cpbMineImageProgress.setVisibility(View.VISIBLE);
                        viewHolder.cpbMineImageProgress.setProgress(100);

                        final Handler handlerWSpinner = new Handler();
                        handlerWSpinner.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.rlMineImageProgress.setVisibility(View.GONE);
                                imageMessageStatuses.add(tmpMessage);
                            }
                        }, 2500);
                    }
                } else {
                    viewHolder.rlMineImageProgress.setVisibility(View.GONE);
                }
            }
        } else {
            AppLog.Log(TAG, "prepareMineImageMessage", "temp_msg_id not found");
            viewHolder.rlMineImageProgress.setVisibility(View.GONE);
        }

        // Send marks: 1 one grey check, 2 two grey checks, 3 two green checks, 99 the error icon;
        // any other status hides the icon.
        if (messageStatus==1) viewHolder.ivMineImageSendStatus.
                setImageResource(R.drawable.ic_check_grey600_18dp);
        else if (messageStatus==2) viewHolder.ivMineImageSendStatus.
                setImageResource(R.drawable.ic_check_all_grey600_18dp);
        else if (messageStatus==3) viewHolder.ivMineImageSendStatus.
                setImageResource(R.drawable.ic_check_all_green);
        else if (messageStatus==99) viewHolder.ivMineImageSendStatus.
                setImageResource(R.drawable.error);
        else viewHolder.ivMineImageSendStatus.setVisibility(View.GONE);

        viewHolder.ivMineQuickForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardMessage(tmpMessage);
            }
        });
    }

    private void prepareMineFileMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime,
            int messageStatus, int msgId, int tempMsgId, final UserDetail friendDetail) {
        try {
            File f = new File(tmpMessage.getMessage());
            // Same label rule as for incoming files: the text after the first '-', cut to 10
            // characters, then the size; a name without '-' shows in full.
            String fileName = f.getName().split("-")[1];
            if (fileName.length() > 10) {
                fileName = fileName.substring(0, 10) + "...";
            }
            fileName = fileName + "\n" + Utils.fileSize(f.length());
            viewHolder.tvMineFileName.setText(fileName);
        } catch (Exception e) {
            try {
                File f = new File(tmpMessage.getMessage());
                String fileName = f.getName();
                viewHolder.tvMineFileName.setText(fileName);
            } catch (Exception ex) {
                viewHolder.tvMineFileName.setVisibility(View.GONE);
            }
        }


        // Suffix checks run in order; anything not listed gets the PDF icon.
        if (tmpMessage.getMessage().endsWith("pdf")) {
            viewHolder.ivMineFileType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_pdf));
        } else if (tmpMessage.getMessage().endsWith("doc") || tmpMessage.getMessage().endsWith("docx")) {
            viewHolder.ivMineFileType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_document));
        } else if (tmpMessage.getMessage().endsWith("ppt") || tmpMessage.getMessage().endsWith("pptx")) {
            viewHolder.ivMineFileType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_powerpoint));
        } else if (tmpMessage.getMessage().endsWith("xls") || tmpMessage.getMessage().endsWith("xlsx")) {
            viewHolder.ivMineFileType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_excel));
        } else {
            viewHolder.ivMineFileType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_file_pdf));
        }


        viewHolder.tvMineFileSendTime.setText(messageTime);

        if (tmpMessage.isFavourite())
            viewHolder.ivMineFileFavourite.setVisibility(View.VISIBLE);
        else
            viewHolder.ivMineFileFavourite.setVisibility(View.GONE);

        if (tmpMessage.isBroadcastMessage())
            viewHolder.ivMineFileBroadcast.setVisibility(View.VISIBLE);
        else
            viewHolder.ivMineFileBroadcast.setVisibility(View.GONE);

        // A transfer in progresses1 shows its percentage; exactly 100 hides the overlay.
        if (ControlContainsKey(tempMsgId)) {
            AppLog.Log(TAG, "prepareMineFileMessage", "temp_msg_id found");
            int value = getProgressValue(tempMsgId);
            viewHolder.cbpMineFileProgress.setProgress(value);
            viewHolder.tvMineFileProgress.setText(String.valueOf(value));
            if (value == 100)
                viewHolder.rlMineFileProgress.setVisibility(View.GONE);
            else
                viewHolder.rlMineFileProgress.setVisibility(View.VISIBLE);
        } else {
            AppLog.Log(TAG, "prepareMineFileMessage", "temp_msg_id not found");
            viewHolder.rlMineFileProgress.setVisibility(View.GONE);
        }
        AppLog.Log(TAG, "prepareMineFileMessage", "File message_status for holderPosition(" + viewHolder.getAdapterPosition() + ") :: msg_id" + msgId + ";status:" + messageStatus);
        // Status 0: who comes from the stored message's who_id rather than from friendDetail. The
        // model is written with status 5, and UploadFileService gets the friend, the model and the
        // row position.
        if (messageStatus == 0) {
            MessageModel model = new MessageModel();
            model.setMessage(tmpMessage.getMessage());
            model.setMessageId(tmpMessage.getMessage_id());
            model.setId(tmpMessage.getId());
            model.setUserID(tmpMessage.getUser_id());
            model.setTempMsgID(tmpMessage.getTemp_message_id());
            model.setMessageType(8);
            model.setFriendId(tmpMessage.getFriend_id());
            model.setWho(tmpMessage.getWho_id());
            model.setMessageStatus(5);
            model.setForwarding(tmpMessage.isForwarding());
            RealmAdapter.updateMessageId(model, RealmControl());
            model.setMessageStatus(5);
            Intent UploadFileServiceIntent = new Intent(getActivity(), UploadFileService.class);
            AppLog.Log(TAG, "prepareMineFileMessage", "UploadFileService starting for holderPosition(" + viewHolder.getAdapterPosition() + ") :: " + model.getMessageStatus());
            UploadFileServiceIntent.putExtra("friend_detail", friendDetail);
            UploadFileServiceIntent.putExtra("data", model);
            UploadFileServiceIntent.putExtra("holderPosition", viewHolder.getAdapterPosition());
            getActivity().startService(UploadFileServiceIntent);
        } else if (messageStatus == 99) {
            // Failed upload: tapping the progress area retries it
            viewHolder.rlMineFileProgress.setVisibility(View.VISIBLE);
            viewHolder.rlMineFileProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageModel model = new MessageModel();
                    model.setMessage(tmpMessage.getMessage());
                    model.setMessageId(tmpMessage.getMessage_id());
                    model.setId(tmpMessage.getId());
                    model.setUserID(tmpMessage.getUser_id());
                    model.setTempMsgID(tmpMessage.getTemp_message_id());
                    model.setMessageType(8);
                    model.setFriendId(tmpMessage.getFriend_id());
                    model.setWho(tmpMessage.getWho_id());
                    model.setMessageStatus(5);
                    model.setForwarding(tmpMessage.isForwarding());
                    RealmAdapter.updateMessageId(model, RealmControl());
                    model.setMessageStatus(5);
                    Intent UploadFileServiceIntent = new Intent(getActivity(), UploadFileService.class);
                    AppLog.Log(TAG, "prepareMineFileMessage", "UploadFileService starting for holderPosition(" + viewHolder.getAdapterPosition() + ") :: " + model.getMessageStatus());
                    UploadFileServiceIntent.putExtra("friend_detail", friendDetail);
                    UploadFileServiceIntent.putExtra("data", model);
                    UploadFileServiceIntent.putExtra("holderPosition", viewHolder.getAdapterPosition());
                    getActivity().startService(UploadFileServiceIntent);
                }
            });
        } else if (messageStatus != 5) {
            viewHolder.rlMineFileProgress.setVisibility(View.GONE);
            Intent intent = new Intent("message_progress");
            intent.putExtra("progressCount", 100);
            intent.putExtra("holderPosition", viewHolder.getAdapterPosition());
            intent.putExtra("temp_msg_id", tempMsgId);
            intent.putExtra("msg_id", msgId);
            if (ControlContainsKey(tempMsgId) && getProgressValue(tempMsgId) != 100)
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            viewHolder.rlMineFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionMode == null) {
                        if (favouritesActivity != null) {
                            findFriend(tmpMessage);
                            Intent intent;
                            if (friendDetail.getImage().contains("broadcast"))
                                intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                            else
                                intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("friend_detail", friendDetail);
                            intent.putExtra("localMsgId", tmpMessage.getId());
                            AppLog.Log(TAG, "prepareMineFileMessage", "FRIEND DETAIL: friend_detail");
                            getActivity().startActivity(intent);
                        } else {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            File f = new File(tmpMessage.getMessage());
                            if (f.exists()) {
                                if (f.exists()) {
                                    try {
                                        try {
                                            // The MIME type comes from the file extension; a
                                            // missing viewer app leads to showNoActivityError.
                                            Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
                                            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                            myIntent.setDataAndType(Uri.fromFile(f), mimetype);
                                            getActivity().startActivity(myIntent);
                                        } catch (Exception e) {
                                            e.getMessage();
                                            showNoActivityError();
                                        }
                                    } catch (ActivityNotFoundException e) {
                                        showNoActivityError();
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(),
                                        getActivity().getResources().getString(R.string.error_general),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        if (tmpMessage.getMessage_type() != -99) {
                            if (!v.isSelected()) {
                                selectedMessages.add(tmpMessage);
                                mActionMode.setTitle("" + selectedMessages.size());
                                if (!tmpMessage.isSelected()) {
                                    tmpMessage.setSelected(true);
                                    v.setSelected(true);
                                }
                            } else {
                                selectedMessages.remove(tmpMessage);
                                mActionMode.setTitle("" + selectedMessages.size());
                                if (tmpMessage.isSelected()) {
                                    tmpMessage.setSelected(false);
                                    v.setSelected(false);
                                }
                            }

                            organizeMenu();
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        // The long click is set for every status, unlike the tap listener above.
        viewHolder.rlMineFile.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                performLongClick(viewHolder.itemView, tmpMessage);
                return true;
            }
        });


        // Check the message status of MINE
        if (messageStatus == 1) {
            viewHolder.ivMineFileSendStatus.setImageResource(R.drawable.ic_check_grey600_18dp);
        } else if (messageStatus == 2) {
            viewHolder.ivMineFileSendStatus.setImageResource(R.drawable.ic_check_all_grey600_18dp);
        } else if (messageStatus == 3) {
            viewHolder.ivMineFileSendStatus.setImageResource(R.drawable.check_all);
        } else if (messageStatus == 99) {
            viewHolder.ivMineFileSendStatus.setImageResource(R.drawable.error);
        } else {
            viewHolder.ivMineFileSendStatus.setVisibility(View.GONE);
        }
    }

    private void prepareMineContactMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime,
            int messageStatus) {
        // Contact message text: name,phone[,email[,image]]
        final String[] temp = tmpMessage.getMessage().split(",");
        // The message must contain at least one comma, because part 1 is read without a length
        // check.
        final String name = tmpMessage.getMessage().split(",")[0];
        final String phone = tmpMessage.getMessage().split(",")[1];
        String emailstr = "";
        // Email defaults to an empty string and image to null when those parts are missing.
        if (temp.length > 2) {
            emailstr = temp[2];
        }
        final String email = emailstr;
        String image = null;
        if (temp.length > 3) {
            image = temp[3];
        }
        final String fimage = image;


        viewHolder.tvMineContactSendTime.setText(messageTime);

        if (tmpMessage.isFavourite()) {
            viewHolder.ivMineFavouriteContact.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineFavouriteContact.setVisibility(View.GONE);
        }

        if (tmpMessage.isBroadcastMessage()) {
            viewHolder.ivMineBroadcastContact.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineBroadcastContact.setVisibility(View.GONE);
        }

        // Name and phone are shown on two lines through HTML.
        viewHolder.tvMineContactName.setText(Html.fromHtml(name + "<br>" + phone));

        viewHolder.llMineContactPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionMode == null) {
                    if (favouritesActivity != null) {
                        findFriend(tmpMessage);
                        Intent intent;
                        if (friendDetail.getImage().contains("broadcast"))
                            intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                        else
                            intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("friend_detail", friendDetail);
                        intent.putExtra("localMsgId", tmpMessage.getId());
                        AppLog.Log(TAG, "prepareMineContactMessage", "FRIEND DETAIL: friend_detail");
                        getActivity().startActivity(intent);
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        // The fragment replaces the chat frame and is added to the back stack, so
                        // Back returns to the chat.
                        Fragment f = new ContactFragment();
                        Bundle b = new Bundle();
                        b.putString("name", name);
                        b.putString("phone", phone);
                        b.putString("email", email);
                        b.putString("image", fimage);
                        f.setArguments(b);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.lv_chat_frame,
                                f).addToBackStack(getActivity().getResources().getString(R.string.accept_agreement)).
                                commit();
                        tmpMessage.getMessage_type();
                        tmpMessage.getMessage();
                    }

                } else {
                    if (tmpMessage.getMessage_type() != -99) {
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

        viewHolder.llMineContactPart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                performLongClick(viewHolder.itemView, tmpMessage);
                return true;
            }
        });

        // Check the message status of MINE
        if (messageStatus == 1) {
            viewHolder.ivMineContactSendStatus.setImageResource(R.drawable.ic_check_grey600_18dp);
        } else if (messageStatus == 2) {
            viewHolder.ivMineContactSendStatus.setImageResource(R.drawable.ic_check_all_grey600_18dp);
        } else if (messageStatus == 3) {
            viewHolder.ivMineContactSendStatus.setImageResource(R.drawable.check_all);
        } else if (messageStatus == 99) {
            viewHolder.ivMineContactSendStatus.setImageResource(R.drawable.error);
        } else {
            viewHolder.ivMineContactSendStatus.setVisibility(View.GONE);
        }
    }

    private void prepareMineMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime, int messageStatus) {
        viewHolder.tvMineMessageSendTime.setText(messageTime);

        //FavouritesImage
        if (tmpMessage.isFavourite()) {
            viewHolder.ivMineMessageFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineMessageFavourite.setVisibility(View.GONE);
        }

        //BroadcastImage
        if (tmpMessage.isBroadcastMessage()) {
            viewHolder.ivMineMessageBroadcast.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMineMessageBroadcast.setVisibility(View.GONE);
        }

        //Add Spaces After Message
        viewHolder.tvMineMessage.setText(Html.fromHtml(tmpMessage.getMessage() + (prepareBlanks(12, viewHolder.ivMineMessageFavourite.getVisibility() == View.VISIBLE, viewHolder.ivMineMessageBroadcast.getVisibility() == View.VISIBLE))));
        viewHolder.tvMineMessage.setVisibility(View.VISIBLE);
        // Links in outgoing bubbles are drawn white.
        viewHolder.tvMineMessage.setLinkTextColor(Color.WHITE);

        //OnClick
        viewHolder.rlMineMessagePart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionMode == null) {
                    if (favouritesActivity != null) {
                        findFriend(tmpMessage);

                        Intent intent;
                        if (friendDetail.getImage().contains("broadcast")) {
                            intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                        } else {
                            intent = new Intent(getActivity(), ChatActivity.class);
                        }

                        intent.putExtra("friend_detail", friendDetail);
                        intent.putExtra("localMsgId", tmpMessage.getId());

                        AppLog.Log(TAG, "prepareMineMessage", "FRIEND DETAIL: " + "friend_detail");
                        getActivity().startActivity(intent);
                    } else {
                        //Hide Keyboard
                        InputMethodManager inputManager = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(viewHolder.itemView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else {
                    if (tmpMessage.getMessage_type() != -99) {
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
                        Toast.makeText(getActivity(),
                                getActivity().getString(R.string.error_choose),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        viewHolder.rlMineMessagePart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                performLongClick(viewHolder.itemView, tmpMessage);

                return true;
            }
        });

        //SendStatus
        if (messageStatus == 1) {
            viewHolder.ivMineMessageSendStatus.setImageResource(R.drawable.ic_check_grey600_18dp);
        } else if (messageStatus == 2) {
            viewHolder.ivMineMessageSendStatus.setImageResource(R.drawable.ic_check_all_grey600_18dp);
        } else if (messageStatus == 3) {
            viewHolder.ivMineMessageSendStatus.setImageResource(R.drawable.check_all);
        } else if (messageStatus == 99) {
            viewHolder.ivMineMessageSendStatus.setImageResource(R.drawable.error);
        } else {
            viewHolder.ivMineMessageSendStatus.setVisibility(View.GONE);
        }
    }

    public void remove(int position) {
        // Removes the message at this position and animates that row out; days, times and the id
        // maps are not changed here.
        messages.remove(position);

        notifyItemRemoved(position);
        AppLog.Log(TAG, "remove", "notified notifyDataSetChanged from remove");
    }

    /**
     * Returns the stored holder position for the temporary id if it is set, otherwise for the message id; -1 if none.
     */
    public int findHolderPosition(int temp_msg_id, int msg_id) {
        int pos = -1;
        // The temp id takes priority whenever it is positive. Example: temp 7 and msg 40 consult
        // only the temp map, so the result is -1 if 7 is missing even when 40 is present.
        if (temp_msg_id > 0) {
            if (holderPositionsTempMsgIDHash.containsKey(temp_msg_id)) {
                pos = holderPositionsTempMsgIDHash.get(temp_msg_id);
            }
        } else if (msg_id > 0) {
            if (holderPositionsMsgIDHash.containsKey(msg_id)) {
                pos = holderPositionsMsgIDHash.get(msg_id);
            }
        }
        return pos;
    }

    /**
     * Refreshes the row found through the id maps plus the 20 positions before it; a temp id takes
     * priority as in findHolderPosition. Example: position 25 changes row 25 and rows 5 to 24. An
     * id missing from its map redraws the whole list. The method returns false in every case.
     */
    public boolean notifyChatIItem(int temp_msg_id, int msg_id) {
        if (temp_msg_id > 0) {
            if (holderPositionsTempMsgIDHash.containsKey(temp_msg_id)) {
                notifyItemChanged(holderPositionsTempMsgIDHash.get(temp_msg_id));
                notifyItemRangeChanged(holderPositionsTempMsgIDHash.get(temp_msg_id) - 20, 20);
                AppLog.Log(TAG, "notifyChatIItem", "notified from temp_msg_id success");
            } else {
                AppLog.Log(TAG, "notifyChatIItem", "notified from temp_msg_id unsuccess notifyDataSetChanged ran");
                notifyDataSetChanged();
            }
        } else if (msg_id > 0) {
            if (holderPositionsMsgIDHash.containsKey(msg_id)) {
                AppLog.Log(TAG, "notifyChatIItem", "notified from msg_id success");
                notifyItemChanged(holderPositionsMsgIDHash.get(msg_id));
                notifyItemRangeChanged(holderPositionsMsgIDHash.get(msg_id) - 20, 20);
            } else {
                AppLog.Log(TAG, "notifyChatIItem", "notified from msg_id unsuccess notifyDataSetChanged ran");
                notifyDataSetChanged();
            }
        } else if (temp_msg_id == 0 && msg_id == 0) {
            AppLog.Log(TAG, "notifyChatIItem", "notified from temp_msg_id,msg_id failed notifyItemInserted ran");
            notifyDataSetChanged();
        }
        return false;
    }

    /**
     * Refreshes one position; ref only names the caller in the log.
     */
    public void notifyAdapterItemChanged(int pos, String ref) {
        AppLog.Log(TAG, "notifyAdapterItemChanged", "notified notifyItemChanged from:" + ref);
        notifyItemChanged(pos);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != messages ? messages.size() : 0);
    }

    /**
     * Returns the one host that is set, or null. Handlers and prepare methods call it without a
     * null check, so they rely on a host being present.
     */
    public AppCompatActivity getActivity() {
        if (chatActivity != null) {
            return chatActivity;
        } else if (chatBroadcastActivity != null) {
            return chatBroadcastActivity;
        } else if (favouritesActivity != null) {
            return favouritesActivity;
        } else {
            return null;
        }
    }

    /**
     * Sets one host field from the activity's runtime type and clears the other two. An activity
     * of any other type leaves all three null, which makes getActivity return null and
     * onBindViewHolder skip every row.
     */
    private AppCompatActivity setActivity(Activity mActivity) {
        if (mActivity instanceof ChatActivity) {
            this.chatActivity = (ChatActivity) mActivity;
            this.chatBroadcastActivity = null;
            this.favouritesActivity = null;
        } else if (mActivity instanceof ChatBroadcastActivity) {
            this.chatBroadcastActivity = (ChatBroadcastActivity) mActivity;
            this.chatActivity = null;
            this.favouritesActivity = null;
        } else if (mActivity instanceof FavouritesActivity) {
            this.favouritesActivity = (FavouritesActivity) mActivity;
            this.chatActivity = null;
            this.chatBroadcastActivity = null;
        } else {
            this.chatActivity = null;
            this.chatBroadcastActivity = null;
            this.favouritesActivity = null;
        }
        return null;
    }

    private void setDaysAndTimes(int size) {
        // Two formats are handled. A Date.toString() value such as "Wed Jul 06 06:57:11 PDT 2016"
        // splits into more than three parts, giving time "06:57:11" and day "06/07/2016". Shorter
        // values go to the else branch. An exception outside the inner handlers, such as a null
        // time, ends the loop, so later messages get no entry.
        for (int i = 0; i < size; i++) {
            try {
                String msg_time = messages.get(i).getTime();

            /*TYPE: 2016-07-06 06:57:28*/
            /*TYPE: Wed Jul 06 06:57:11 PDT 2016 */
                String[] splitMsgTime = msg_time.split(" ");

                if (splitMsgTime.length > 3) {
                    try {
                        String date = dateConvert(splitMsgTime);

                        times.add(i, splitMsgTime[3]);
                        days.add(i, date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A single part is read as epoch milliseconds. If it is not a number, the
                        // catch splits "2016-07-06 06:57:28" into day "2016-07-06" and time
                        // "06:57:28"; with fewer than two parts, both entries are empty.
                        long mil = Long.parseLong(splitMsgTime[0]);
                        Date date = new Date(mil);
                        String noww = DateFormat.format("dd/MM/yyyy", date).toString();
                        days.add(i, noww);

                        if (splitMsgTime[0] == null) {
                            times.add(i, "");
                        } else {
                            String[] sp;
                            mil = Long.parseLong(splitMsgTime[0]);
                            date = new Date(mil);
                            // The kk pattern is the hour from 1 to 24, so a time five minutes
                            // after midnight is formatted as 24:05:00.
                            sp = DateFormat.format("dd/MM/yyyy kk:mm:ss", date).toString().split(" ");

                            if (sp.length > 1) {
                                times.add(i, sp[1]);
                            } else {
                                times.add(i, "");
                            }
                        }
                    } catch (Exception e) {
                        splitMsgTime = msg_time.split(" ");
                        if (splitMsgTime.length > 1) {
                            days.add(i, splitMsgTime[0]);
                            times.add(i, splitMsgTime[1]);
                        } else {
                            times.add(i, "");
                            days.add(i, "");
                        }
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Builds dd/MM/yyyy from a split Date.toString(): part 1 is the month abbreviation, part 2 the
     * day and part 5 the year. Example: "Wed Jul 6 06:57:11 PDT 2016" gives "06/07/2016". An
     * abbreviation not listed leaves mount null and gives "06/null/2016". Fewer than six parts
     * throws, and each caller catches that.
     */
    private String dateConvert(String[] value) {
        String mount = null, day = value[2], year = value[5];
        switch (value[1]) {
            case "Jan":
                mount = "01";
                break;
            case "Feb":
                mount = "02";
                break;
            case "Mar":
                mount = "03";
                break;
            case "Apr":
                mount = "04";
                break;
            case "May":
                mount = "05";
                break;
            case "Jun":
                mount = "06";
                break;
            case "Jul":
                mount = "07";
                break;
            case "Aug":
                mount = "08";
                break;
            case "Sep":
                mount = "09";
                break;
            case "Oct":
                mount = "10";
                break;
            case "Nov":
                mount = "11";
                break;
            case "Dec":
                mount = "12";
                break;
        }

        if (day.length() == 1) {
            day = "0" + day;
        }

        String date = day + '/' + mount + '/' + year;

        return date;
    }

    /**
     * A message is mine when its sender id equals my user id.
     */
    private boolean isMineMessage(int sender_id) {
        return sender_id == myDetail.getUserId();
    }

    /**
     * Exposes the shared sound player, which may be null or already released.
     */
    public MediaPlayer getMyPlayer() {
        return myPlayer;
    }

    /**
     * Despite the name, this shows the friend half of the row and hides the mine half.
     */
    private void hideMineLayoutElements(ViewHolder holder) {
        holder.rlChatItemMineMain.setVisibility(View.GONE);
        holder.rlChatItemFriendMain.setVisibility(View.VISIBLE);
    }

    /**
     * Despite the name, this shows the mine half of the row and hides the friend half.
     */
    private void hideFriendLayoutElements(ViewHolder holder) {
        holder.rlChatItemMineMain.setVisibility(View.VISIBLE);
        holder.rlChatItemFriendMain.setVisibility(View.GONE);
    }

    /**
     * The host's Realm instance, or null without a host; every Realm read and write in this
     * adapter goes through it.
     */
    private Realm RealmControl() {
        if (chatActivity != null) {
            return chatActivity.realm;
        } else if (chatBroadcastActivity != null) {
            return chatBroadcastActivity.realm;
        } else if (favouritesActivity != null) {
            return favouritesActivity.realm;
        } else {
            return null;
        }
    }

    /**
     * Loads the chat a message belongs to. When who_id is 2 it looks for a group, falling back to
     * a broadcast list; otherwise it loads the other user of the pair. The result replaces
     * friendDetail, and most branches also store it in FavouritesActivity, so callers check
     * favouritesActivity first.
     */
    private void findFriend(Message message) {
        UserDetail friend;

        if (message.getWho_id() == 2) {
            friend = RealmAdapter.getGroupDetail(message.getFriend_id(), RealmControl());

            if (friend == null) {
                friend = RealmAdapter.getBroadcastDetail(message.getFriend_id(), RealmControl());

                favouritesActivity.friendDetailGlobal = friend;
            }
        } else {
            if (message.getUser_id() == myDetail.getUserId()) {
                friend = RealmAdapter.getUserDetail(message.getFriend_id(), RealmControl(), myDetail);

                favouritesActivity.friendDetailGlobal = friend;
            } else {
                friend = RealmAdapter.getUserDetail(message.getUser_id(), RealmControl(), myDetail);

                favouritesActivity.friendDetailGlobal = friend;
            }
        }

        friendDetail = friend;
    }

    /**
     * Each mine helper hides the other mine parts and the reversed placeholder. It then makes
     * every view of its own part visible, so the prepare method can hide the icons and overlays
     * that do not apply.
     */
    private void hideMineLayoutElementsWithoutContact(ViewHolder holder) {
        holder.llMineFilePart.setVisibility(View.GONE);
        holder.llMineImagePart.setVisibility(View.GONE);
        holder.llMineLocationPart.setVisibility(View.GONE);
        holder.rlMineMessagePart.setVisibility(View.GONE);
        holder.llReversedPart.setVisibility(View.GONE);
        holder.rlMineSoundPart.setVisibility(View.GONE);
        holder.llMineVideoPart.setVisibility(View.GONE);

        holder.llMineContactPart.setVisibility(View.VISIBLE);
        holder.ivMineContact.setVisibility(View.VISIBLE);
        holder.tvMineContactName.setVisibility(View.VISIBLE);
        holder.llMineBottomInformationsContact.setVisibility(View.VISIBLE);
        holder.ivMineBroadcastContact.setVisibility(View.VISIBLE);
        holder.ivMineFavouriteContact.setVisibility(View.VISIBLE);
        holder.tvMineContactSendTime.setVisibility(View.VISIBLE);
        holder.ivMineContactSendStatus.setVisibility(View.VISIBLE);
    }

    /**
     * The file progress overlay starts visible; prepareMineFileMessage hides it for finished or
     * unknown transfers.
     */
    private void hideMineLayoutElementsWithoutFile(ViewHolder holder) {
        holder.llMineContactPart.setVisibility(View.GONE);
        holder.llMineImagePart.setVisibility(View.GONE);
        holder.llMineLocationPart.setVisibility(View.GONE);
        holder.rlMineMessagePart.setVisibility(View.GONE);
        holder.llReversedPart.setVisibility(View.GONE);
        holder.rlMineSoundPart.setVisibility(View.GONE);
        holder.llMineVideoPart.setVisibility(View.GONE);

        holder.llMineFilePart.setVisibility(View.VISIBLE);
        holder.rlMineFile.setVisibility(View.VISIBLE);
        holder.ivMineFileType.setVisibility(View.VISIBLE);
        holder.tvMineFileName.setVisibility(View.VISIBLE);
        holder.llMineFileBottomInformations.setVisibility(View.VISIBLE);
        holder.ivMineFileBroadcast.setVisibility(View.VISIBLE);
        holder.ivMineFileFavourite.setVisibility(View.VISIBLE);
        holder.tvMineFileSendTime.setVisibility(View.VISIBLE);
        holder.ivMineFileSendStatus.setVisibility(View.VISIBLE);
        holder.rlMineFileProgress.setVisibility(View.VISIBLE);
        holder.cbpMineFileProgress.setVisibility(View.VISIBLE);
        holder.tvMineFileProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The header starts hidden and is shown only when the image message has a caption.
     */
    private void hideMineLayoutElementsWithoutImage(ViewHolder holder) {
        holder.llMineContactPart.setVisibility(View.GONE);
        holder.llMineFilePart.setVisibility(View.GONE);
        holder.llMineLocationPart.setVisibility(View.GONE);
        holder.rlMineMessagePart.setVisibility(View.GONE);
        holder.llReversedPart.setVisibility(View.GONE);
        holder.rlMineSoundPart.setVisibility(View.GONE);
        holder.llMineVideoPart.setVisibility(View.GONE);

        holder.llMineImagePart.setVisibility(View.VISIBLE);
        holder.ivMineImage.setVisibility(View.VISIBLE);
        holder.llMineImageBottomInformations.setVisibility(View.VISIBLE);
        holder.ivMineBroadcastImage.setVisibility(View.VISIBLE);
        holder.ivMineFavouriteImage.setVisibility(View.VISIBLE);
        holder.tvMineImageSendTime.setVisibility(View.VISIBLE);
        holder.ivMineImageSendStatus.setVisibility(View.VISIBLE);
        holder.rlMineImageProgress.setVisibility(View.VISIBLE);
        holder.cpbMineImageProgress.setVisibility(View.VISIBLE);
        holder.tvMineImageProgress.setVisibility(View.VISIBLE);
        holder.tvMineImageHeader.setVisibility(View.GONE);
    }

    /**
     * The header starts hidden and is shown only when a name and address were parsed.
     */
    private void hideMineLayoutElementsWithoutLocation(ViewHolder holder) {
        holder.llMineContactPart.setVisibility(View.GONE);
        holder.llMineFilePart.setVisibility(View.GONE);
        holder.llMineImagePart.setVisibility(View.GONE);
        holder.rlMineMessagePart.setVisibility(View.GONE);
        holder.llReversedPart.setVisibility(View.GONE);
        holder.rlMineSoundPart.setVisibility(View.GONE);
        holder.llMineVideoPart.setVisibility(View.GONE);

        holder.llMineLocationPart.setVisibility(View.VISIBLE);
        holder.ivMineLocationThumbnail.setVisibility(View.VISIBLE);
        holder.llMineLocationBottomInformations.setVisibility(View.VISIBLE);
        holder.ivMineLocationBroadcast.setVisibility(View.VISIBLE);
        holder.ivMineLocationFavourite.setVisibility(View.VISIBLE);
        holder.tvMineLocationSendTime.setVisibility(View.VISIBLE);
        holder.ivMineLocationSendStatus.setVisibility(View.VISIBLE);
        holder.tvMineLocationHeader.setVisibility(View.GONE);
    }

    private void hideMineLayoutElementsWithoutMessage(ViewHolder holder) {
        // Shows the text part and hides the others, including the reversed placeholder.
        AppLog.Log(TAG, "hideMineLayoutElementsWithoutMessage", "hideMineLayoutElementsWithoutMessage()");
        holder.llMineContactPart.setVisibility(View.GONE);
        holder.llMineFilePart.setVisibility(View.GONE);
        holder.llMineImagePart.setVisibility(View.GONE);
        holder.llMineLocationPart.setVisibility(View.GONE);
        holder.llReversedPart.setVisibility(View.GONE);
        holder.rlMineSoundPart.setVisibility(View.GONE);
        holder.llMineVideoPart.setVisibility(View.GONE);

        holder.rlMineMessagePart.setVisibility(View.VISIBLE);
        holder.rlMineMessagePart.setVisibility(View.VISIBLE);
        holder.llMineMessageBottomInformations.setVisibility(View.VISIBLE);
        holder.ivMineMessageBroadcast.setVisibility(View.VISIBLE);
        holder.ivMineMessageFavourite.setVisibility(View.VISIBLE);
        holder.tvMineMessageSendTime.setVisibility(View.VISIBLE);
        holder.ivMineMessageSendStatus.setVisibility(View.VISIBLE);
        holder.tvMineMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other mine helpers, this one leaves llReversedPart as it is.
     */
    private void hideMineLayoutElementsWithoutSound(ViewHolder holder) {
        holder.llMineContactPart.setVisibility(View.GONE);
        holder.llMineFilePart.setVisibility(View.GONE);
        holder.llMineImagePart.setVisibility(View.GONE);
        holder.llMineLocationPart.setVisibility(View.GONE);
        holder.rlMineMessagePart.setVisibility(View.GONE);
        holder.llMineVideoPart.setVisibility(View.GONE);

        holder.rlMineSoundPart.setVisibility(View.VISIBLE);
        holder.rlMineSoundProgress.setVisibility(View.VISIBLE);
        holder.cpbMineSoundProgress.setVisibility(View.VISIBLE);
        holder.tvMineSoundProgress.setVisibility(View.VISIBLE);
        holder.ivMineSoundProfile.setVisibility(View.VISIBLE);
        holder.btnMineSoundPlay.setVisibility(View.VISIBLE);
        holder.pbMineRunningSoundProgress.setVisibility(View.VISIBLE);
        holder.tvMineSoundCurrentTime.setVisibility(View.VISIBLE);
        holder.tvMineSoundTotalTime.setVisibility(View.VISIBLE);
        holder.llMineSoundBottomInformations.setVisibility(View.VISIBLE);
        holder.ivMineSoundBroadcast.setVisibility(View.VISIBLE);
        holder.ivMineSoundFavourite.setVisibility(View.VISIBLE);
        holder.tvMineSoundSendTime.setVisibility(View.VISIBLE);
        holder.ivMineSoundSendStatus.setVisibility(View.VISIBLE);
    }

    // hide all elements except video part
    private void hideMineLayoutElementsWithoutVideo(ViewHolder viewHolder) {
        // The header starts hidden and gets only caption text from the split.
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
        // The friend helpers show only the container of their part and leave its inner views to
        // the prepare method.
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
        // Shows only the file container; the file prepare method sets the progress overlay and
        // name.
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
        // Shows only the image container; the overlay and header are set by the image prepare
        // method.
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
        // Shows only the location container; the header is decided by the location prepare method.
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
        // Shows only the text container.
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
        // Unlike the other friend helpers, this one also makes every sound view visible, including
        // the progress overlay that the prepare method may hide again.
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
        // The download icon and length label start hidden and are shown only when a local file is
        // found.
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
        // Hides both halves, every part and the date header, then shows only the reversed
        // placeholder. The row listeners are removed, so taps on a retracted row do nothing.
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

        viewHolder.itemView.setOnClickListener(null);
        viewHolder.itemView.setOnLongClickListener(null);

    }

    private void setMineProfilePicture(ViewHolder viewHolder) {
        // Runs only when the tail is visible, that is, on the first of consecutive messages from
        // the same sender. A tap on the picture opens EditProfileActivity.
        if (viewHolder.llMineTailAndPicture.getVisibility() == View.VISIBLE) {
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
        // Runs only when the tail is visible. In a group the picture is the sender's, found by
        // sender_user_id; when there is no sender id or no such user, friendDetail is used
        // instead.
        if (viewHolder.llFriendTailAndPicture.getVisibility() == View.VISIBLE) {
            String user_id = messages.get(viewHolder.getAdapterPosition()).getSender_user_id();
            UserDetail groupUser = null;
            if (user_id != null)
                groupUser = RealmAdapter.getUserDetail(Integer.valueOf(user_id), RealmControl());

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
                    // A tap opens UserDetailActivity for a person and GroupDetailActivity for a
                    // group, passing friendDetail either way.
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

        // The HTML entity for a non-breaking space; Html.fromHtml keeps it, whereas runs of plain
        // spaces would collapse to one.
        String chars = "&#160;";
        String returnStr = "";
        for (int i = 0; i < num; i++) {
            returnStr += chars;
        }
        return returnStr;
    }

    /**
     * For an incoming message still marked unread (0), this sends a status-3 receipt over XMPP
     * when connected, marks every message of the conversation read, and starts DeliveryService. It
     * returns 1 in that case and the stored read status otherwise.
     */
    public int PrepareReadStatus(final ViewHolder holder, int senderID, int messageType) {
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
        if (!isMineMessage(senderID) && readStatus == 0) {

            AppLog.Log(TAG, "PrepareReadStatus", "Delivery Service starting for *****;msg_id=" + msg_id + ";messageid:" + message_id);
            // The receipt is skipped when the application has no XmppManager, but the Realm update
            // and DeliveryService below still run.
            xmppManager = mApp.getXmppManager();
            if (xmppManager != null) {
                connection = xmppManager.returnConnection();
                // A JID is the phone number, "@" and the xmpp_server string. In a group the
                // receipt goes to the sender's JID when that user is known.
                String buddyJID = friendDetail.getPhoneNo() + "@" + getActivity().getResources().getString(R.string.xmpp_server);
                MessageModel sendMessageReceived = new MessageModel();
                // The receipt refers to the message by its temp id.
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
                // The receipt carries the current time and status 3 on the updateStatus route.
                sendMessageReceived.setTime(new Date().toString());
                sendMessageReceived.setMessageStatus(3);
                sendMessageReceived.setRoute("updateStatus");

                if (connection.isConnected()) {
                    try {
                        xmppManager.sendMessage(sendMessageReceived, myDetail, temp_msg_id, buddyJID, friendDetail);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    }
                }

            }
            readStatus = 1;
            int type = (friendDetail.isGroup() ? 2 : 1);
            // Marks every message between me and this chat as read, with type 2 for a group and 1
            // for a single chat.
            RealmAdapter.updateAllMessagesRead(myDetail.getUserId(), friendDetail.getUserId(), type, RealmControl());
            // DeliveryService gets the local, server and temp ids, my user id and the row
            // position.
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

    /**
     * Text messages show the name in the header inside the bubble; every other type shows it in
     * the name view above the part.
     */
    public void prepareNamesForGroup(ViewHolder viewHolder, Message tmpMessage, UserDetail friendDetail, int messageType) {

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

    public void addMore(List<Message> list) {

        // Only when something is added, the tails of the last bound holder are hidden; a bind must
        // have set globalholder before this runs.
        if(list.size()!=0){
        globalholder.llMineTailAndPicture.setVisibility(View.GONE);
        globalholder.llFriendTailAndPicture.setVisibility(View.GONE);}
        AppLog.Log(TAG, "addMore", "list size :: " + list.size());

        int insertedItem = 0;
        // Walks the new list from its end and inserts each item at 0, so the older page keeps its
        // order ahead of the current rows. Example: [A, B, C] is inserted as C, then B, then A,
        // giving A, B, C and then the old rows. days and times get entries at 0 the same way.
        for (int i = list.size() - 1; i >= 0; i--) {
            insertedItem += 1;
            Message msg = list.get(i);
            messages.add(0, msg);
            String time = msg.getTime();
            String date;
            String[] parts = time.split(" ");
            // Same two time formats and the same fallback as setDaysAndTimes. A failed dateConvert
            // adds nothing here, leaving days and times shorter than messages.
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
        // The last bound holder's date header is hidden after every call, even for an empty list.
        globalholder.llDate.setVisibility(View.GONE);

        AppLog.Log(TAG, "addMore", "notified notifyItemRangeInserted  0 to " + insertedItem + " from addmore");
        // Announces the new rows at the top, then re-binds a range around the host's page limit.
        notifyItemRangeInserted(0, insertedItem);

        // The second argument is an item count, not an end position. Example: limit 20 re-binds 23
        // rows starting at position 17.
        notifyItemRangeChanged(getLimitStart(), getLimitEnd());
        AppLog.Log(TAG, "addMore", "notified notifyItemRangeChanged " + getLimitStart() + " to " + getLimitEnd() + " from addmore");

    }

    public int getLimitStart() {


        // Three rows before the host's page limit, or 0 without a host.
        return chatActivity != null ? (ChatActivity.limit - 3) : (chatBroadcastActivity != null ? (ChatBroadcastActivity.limit - 3) : (favouritesActivity != null ? (FavouritesActivity.limit - 3) : 0));
    }

    public int getLimitEnd() {
        // Three rows past the host's page limit, or 0 without a host.
        return chatActivity != null ? (ChatActivity.limit + 3) : (chatBroadcastActivity != null ? (ChatBroadcastActivity.limit + 3) : (favouritesActivity != null ? (FavouritesActivity.limit + 3) : 0));
    }

    /**
     * Opens a geo: URI at zoom 16, with the coordinates and label as the query. Example: latitude
     * "41.0", longitude "29.0" and label "Loc" give "geo:41.0,29.0?q=41.0%2C29.0(Loc)&z=16". With
     * no maps app installed, a toast is shown instead.
     */
    private void openMap(String label, String latitude, String longitude) {

        try {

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


    /**
     * Inserts the message into currentItems at position, then inserts one day string and one time
     * string, parsed from its time, into days and times at the same position.
     */
    public void add(Message item, int position, List<Message> currentItems) {
        // The message goes into the list passed in, which the day and time code below reads back
        // at position.
        currentItems.add(position, item);
        // days and times may be shorter than the message list, so the index is capped at their size.
        int dayIndex = Math.min(position, this.days.size());
        int timeIndex = Math.min(position, this.times.size());
        String[] arrayDayTime = new String[2];
        // The time is parsed with the same formats and fallbacks as setDaysAndTimes.
        String time = currentItems.get(position).getTime();
        String[] arrayTime = time.split(" ");
        if (arrayTime.length > 3) {
            try {

                String tempDate = dateConvert(arrayTime);
                this.times.add(timeIndex, arrayTime[3]);
                this.days.add(dayIndex, tempDate);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {


            try {
                long millisecond = Long.parseLong(arrayTime[0]);
                String dateString = DateFormat.format("dd/MM/yyyy", new Date(millisecond)).toString();
                this.days.add(dayIndex, dateString);

                if (arrayTime[0] == null) {
                    this.times.add(timeIndex, "");
                } else {
                    millisecond = Long.parseLong(arrayTime[0]);
                    String tmpD = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date(millisecond)).toString();
                    String[] tmpB = tmpD.split(" ");

                    if (tmpB.length > 1)
                        this.times.add(timeIndex, tmpB[1]);
                    else
                        this.times.add(timeIndex, "");

                }


            } catch (Exception e) {
                arrayDayTime = time.split(" ");
                if (arrayDayTime.length > 1) {
                    this.days.add(dayIndex, arrayDayTime[0]);
                    this.times.add(timeIndex, arrayDayTime[1]);
                } else {
                    this.times.add(timeIndex, "");
                    this.days.add(dayIndex, "");
                }
                e.printStackTrace();
            }


        }


        // Position 0 redraws the whole list; any other position animates a single insert.
        if (position == 0) {
            AppLog.Log(TAG, "add", "notified position 0 from add");
            notifyDataSetChanged();
        } else {
            AppLog.Log(TAG, "add", "notified item inserted from add - position:" + position);
            notifyItemInserted(position);
        }

    }


    private void setTailAndPicture(ViewHolder viewHolder, View viewTailAndPicture, int senderID) {

        try {

            // The tail is INVISIBLE, which keeps its space, when the previous row has the same
            // sender. Example: three messages in a row from one sender show the tail only on the
            // first. Any exception, such as a position of -1 after removal, also hides it.
            if (viewHolder.getAdapterPosition() != 0)
                if (messages.get(viewHolder.getAdapterPosition() - 1).getUser_id() == senderID)
                    viewTailAndPicture.setVisibility(View.INVISIBLE);
                else
                    viewTailAndPicture.setVisibility(View.VISIBLE);
            else
                viewTailAndPicture.setVisibility(View.VISIBLE);


        } catch (Exception e) {
            viewTailAndPicture.setVisibility(View.INVISIBLE);
            AppLog.LogE(TAG, "setTailAndPicture", "Mine Profile picture exception:: " + e);
        }


    }

    /**
     * True when the host's progresses1 map holds an entry for this temp id; false without a host.
     */
    public boolean ControlContainsKey(int temp_msg_id) {
        if (chatActivity != null)
            return chatActivity.progresses1.containsKey(temp_msg_id);

        else if (chatBroadcastActivity != null)
            return chatBroadcastActivity.progresses1.containsKey(temp_msg_id);
        else if (favouritesActivity != null)
            return favouritesActivity.progresses1.containsKey(temp_msg_id);
        else
            return false;
    }

    /**
     * Must follow a true ControlContainsKey, because a missing key would make unboxing the null
     * value throw; returns 0 without a host.
     */
    public int getProgressValue(int temp_msg_id) {
        if (chatActivity != null)
            return chatActivity.progresses1.get(temp_msg_id);

        else if (chatBroadcastActivity != null)
            return chatBroadcastActivity.progresses1.get(temp_msg_id);
        else if (favouritesActivity != null)
            return favouritesActivity.progresses1.get(temp_msg_id);
        else
            return 0;
    }


    private void showNoActivityError() {

        // Dialog shown when no installed app can open the file.
        new MaterialDialog.Builder(getActivity())
                .content(getActivity().getResources().getString(R.string.error_no_activity_for_file))
                .positiveText(getActivity().getResources().getString(R.string.btn_ok))
                .show();
    }

    private void startDownloadFileService(ViewHolder viewHolder, Message tmpMessage, int msgId, int
            tempMsgId, Realm realm) {

        // The status is set to 1 before the service starts, so a rebind during the download takes
        // the running branch instead of starting it again.
        RealmAdapter.updateMessageDownloadStatus(msgId, 1, realm);

        Intent DownloadFileService = new Intent(getActivity().getApplicationContext(), DownloadFileService.class);
        // "url" carries the message text, which for an incoming file is its stored name.
        DownloadFileService.putExtra("url", tmpMessage.getMessage());
        DownloadFileService.putExtra("holderPosition", viewHolder.getAdapterPosition());
        DownloadFileService.putExtra("msg_id", msgId);
        DownloadFileService.putExtra("temp_msg_id", tempMsgId);
        getActivity().getApplicationContext().startService(DownloadFileService);

    }

    private void startDownloadImageServiceOnClick(ViewHolder viewHolder, Message tmpMessage, int msgId, int
            tempMsgId, Realm realm) {
        // Shows progress 1 at once, so the running-download branch does not offer a second start
        // while the first is pending.
        RealmAdapter.updateMessageDownloadStatus(msgId, 1, realm);

        viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
        viewHolder.cpbFriendImageProgress.setProgress(1);
        Intent intent = new Intent(getActivity().getApplicationContext(), DownloadImageService.class);


        intent.putExtra("url", tmpMessage.getMessage());
        intent.putExtra("holderPosition", viewHolder.getAdapterPosition());
        intent.putExtra("msg_id", msgId);
        intent.putExtra("temp_msg_id", tempMsgId);
        getActivity().getApplicationContext().startService(intent);
    }

    private void startDownloadImageService(ViewHolder viewHolder, Message tmpMessage, int msgId, int
            tempMsgId, Realm realm) {


        // Marks the download as running before the service starts. Progress 1 then keeps the
        // running branch from offering another start.
        RealmAdapter.updateMessageDownloadStatus(msgId, 1, realm);

        viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
        viewHolder.cpbFriendImageProgress.setProgress(1);


        Intent intentSrv = new Intent(getActivity().getApplicationContext(), DownloadImageService.class);
        intentSrv.putExtra("msg_id", msgId);
        intentSrv.putExtra("temp_msg_id", tempMsgId);
        intentSrv.putExtra("holderPosition", viewHolder.getAdapterPosition());
        intentSrv.putExtra("url", tmpMessage.getMessage());
        getActivity().getApplicationContext().startService(intentSrv);

    }

    private void startDownloadVideoService(ViewHolder viewHolder, Message tmpMessage, int msgId, int
            tempMsgId, Realm realm) {
        // The status is set to 1 before the service starts, so a rebind shows the running state.
        RealmAdapter.updateMessageDownloadStatus(msgId, 1, realm);

        Intent intent = new Intent(getActivity().getApplicationContext(), DownloadVideoService.class);
        intent.putExtra("url", tmpMessage.getMessage());
        intent.putExtra("holderPosition", viewHolder.getAdapterPosition());
        intent.putExtra("msg_id", msgId);
        intent.putExtra("temp_msg_id", tempMsgId);
        getActivity().getApplicationContext().startService(intent);
    }


    private void startDownloadSoundService(ViewHolder viewHolder, Message tmpMessage, int msgId, int
            tempMsgId, Realm realm) {


        // The status is set to 1 before the service starts, so a rebind shows the running state.
        RealmAdapter.updateMessageDownloadStatus(msgId, 1, realm);

        Intent intent = new Intent(getActivity().getApplicationContext(), DownloadSoundService.class);
        intent.putExtra("url", tmpMessage.getMessage());
        intent.putExtra("holderPosition", viewHolder.getAdapterPosition());
        intent.putExtra("msg_id", msgId);
        intent.putExtra("temp_msg_id", tempMsgId);
        getActivity().getApplicationContext().startService(intent);
    }


    private void startUploadVideoService(ViewHolder viewHolder, MessageModel model) {
        // Writes the model, already at status 5, to Realm before the service starts, so a rebind
        // does not start a second upload.
        RealmAdapter.updateMessageId(model, RealmControl());

        AppLog.Log(TAG, "startUploadVideoService", "Video UploadVideoService starting for holderPosition(" + viewHolder.getAdapterPosition() + ") :: " + model.getMessageStatus());

        Intent UploadVideoServiceIntent = new Intent(getActivity().getApplicationContext(), UploadVideoService.class);
        UploadVideoServiceIntent.putExtra("friend_detail", friendDetail);
        UploadVideoServiceIntent.putExtra("data", model);
        UploadVideoServiceIntent.putExtra("holderPosition", viewHolder.getAdapterPosition());
        getActivity().getApplicationContext().startService(UploadVideoServiceIntent);
    }


    private void startUploadImageService(ViewHolder viewHolder, MessageModel model) {
        // Progress 1 shows at once, then the service is started from a new thread with the friend,
        // the model and the row position.
        viewHolder.cpbMineImageProgress.setProgress(1);


        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent UploadImageServiceIntent = new Intent(getActivity().getApplicationContext(), UploadImageService.class);

                AppLog.Log(TAG, "prepareMineImageMessage", "Image UploadImageService starting for holderPosition(" + viewHolder.getAdapterPosition() + ") :: " + 99);

                UploadImageServiceIntent.putExtra("friend_detail", friendDetail);

                UploadImageServiceIntent.putExtra("data", model);
                UploadImageServiceIntent.putExtra("holderPosition", viewHolder.getAdapterPosition());
                getActivity().getApplicationContext().startService(UploadImageServiceIntent);

            }
        }).start();
    }


    private void startUploadSoundService(ViewHolder viewHolder, MessageModel model) {

        // Progress 1 shows at once, then the service is started from a new thread with the friend,
        // the model and the row position.
        viewHolder.cpbMineSoundProgress.setProgress(1);


        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent uploadSoundIntent = new Intent(getActivity().getApplicationContext(), UploadSoundService.class);

                AppLog.Log(TAG, "prepareMineSoundMessage", "Sound UploadVideoService starting for viewHolderPosition(" + viewHolder.getAdapterPosition() + ") :: " + model.getMessageStatus());

                uploadSoundIntent.putExtra("friend_detail", friendDetail);
                uploadSoundIntent.putExtra("data", model);
                uploadSoundIntent.putExtra("holderPosition", viewHolder.getAdapterPosition());
                getActivity().getApplicationContext().startService(uploadSoundIntent);

            }
        }).start();
    }


    private String getImageUrlFromLatLon(String latitude, String longitude) {

        // A Google Static Maps image URL: 250 by 250 pixels at zoom 15, with one large red marker
        // at the coordinates.
        String getMapURL = "https://maps.googleapis.com/maps/api/staticmap?zoom=15&size=250x250&markers=size:large|color:red|" + latitude + "," + longitude + "&sensor=false";

        AppLog.Log(TAG, "getImageUrlFromLatLon", "google map url:" + getMapURL);

        return getMapURL;
    }

    /**
     * Reads the duration with MediaMetadataRetriever and formats it as [h:]mm:ss. Example: 3725000
     * ms gives 3725 s, so "1:02:05", and 83000 ms gives "01:23". A missing file or unreadable
     * duration returns "0". The retriever is released even when setDataSource fails.
     */
    private String getVideoDuration(String localPath) {
        String temp = "0";
        try {
            String s = "";
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String timeMedia;
            try {
                retriever.setDataSource(localPath);
                timeMedia = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                retriever.release();
            }

            long durationMedia = Long.parseLong(timeMedia) / 1000;

            long hoursMedia = durationMedia / 3600;
            long minutesMedia = (durationMedia - hoursMedia * 3600) / 60;
            long seconds = durationMedia - (hoursMedia * 3600 + minutesMedia * 60);

            if (hoursMedia == 0) {
                s = "";
            } else {
                s = String.valueOf(hoursMedia) + ":";
            }


            if (String.valueOf(minutesMedia).length() == 1) {
                s += "0" + String.valueOf(minutesMedia) + ":";
            } else if (String.valueOf(minutesMedia).length() > 1) {
                s += String.valueOf(minutesMedia) + ":";
            }


            if (String.valueOf(seconds).length() == 1) {
                s += "0" + String.valueOf(seconds);
            } else if (String.valueOf(seconds).length() > 1) {
                s += String.valueOf(seconds);
            }


            return s;
        } catch (Exception e) {
            AppLog.LogE(TAG, "getVideoDuration", String.valueOf(e));


            e.printStackTrace();
        }

        return temp;
    }


    /**
     * Returns false without change while an action mode is already open. Otherwise it starts the
     * mode, selects this message and sets the title to the count.
     */
    private boolean performLongClick(View v, Message tmpMessage) {
        AppLog.Log(TAG, "performLongClick", "Long click detected - perform long click");

        if (mActionMode != null) {
            AppLog.Log(TAG, "performLongClick", "mActionMode not null return");
            return false;
        }


        // Retracted messages cannot start the action mode; the toast is shown and true is still
        // returned.
        if (tmpMessage.getMessage_type() != -99) {

            mActionMode = getActivity().startSupportActionMode(mActionModeCallback);
            selectedMessages.add(tmpMessage);
            mActionMode.setTitle("" + selectedMessages.size());
            if (!tmpMessage.isSelected()) {
                AppLog.Log(TAG, "performLongClick", "Long click detected - message set selected");
                tmpMessage.setSelected(true);
                v.setSelected(true);
            }

            organizeMenu();
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
        }
        AppLog.Log(TAG, "performLongClick", "Long click detected - finish");
        return true;
    }

    private void organizeMenu() {

        // No selection left closes the action mode, which runs onDestroyActionMode.
        if (selectedMessages.size() == 0) {
            mActionMode.finish();
        } else if (selectedMessages.size() == 1) {

            menu2.findItem(R.id.action_copy).setVisible(true);
            menu2.findItem(R.id.action_delete).setVisible(true);

            // With one message selected: retract only for my own message in a chat screen; add or
            // remove favourite by the message's flag; no share for location (4) or contact (6);
            // copy only for text types 1 and -1; no info for someone else's message.
            if (selectedMessages.get(0).getUser_id() == myDetail.getUserId()) {
                //reverse
                if (favouritesActivity == null && chatBroadcastActivity == null)
                    menu2.findItem(R.id.action_reverse_message).setVisible(true);
            } else {

                if (favouritesActivity == null && chatBroadcastActivity == null)
                    menu2.findItem(R.id.action_reverse_message).setVisible(false);
            }

            if (!selectedMessages.get(0).isFavourite()) {
                //add favourite
                if (favouritesActivity == null)
                    menu2.findItem(R.id.action_add_favourite).setVisible(true);
                menu2.findItem(R.id.action_delete_favourite).setVisible(false);
            } else {
                //delete favourite
                menu2.findItem(R.id.action_delete_favourite).setVisible(true);

                if (favouritesActivity == null)
                    menu2.findItem(R.id.action_add_favourite).setVisible(false);
            }


            if (selectedMessages.get(0).getMessage_type() == 6 || selectedMessages.get(0).getMessage_type() == 4) {
                menu2.findItem(R.id.action_share).setVisible(false);

            } else
                menu2.findItem(R.id.action_share).setVisible(true);

            boolean isCopyMenuWillBeShowed = false;

            if (selectedMessages.get(0).getMessage_type() == 1 || selectedMessages.get(0).getMessage_type() == -1) {
                isCopyMenuWillBeShowed = true;
            }

            if (isCopyMenuWillBeShowed)
                menu2.findItem(R.id.action_copy).setVisible(true);
            else
                menu2.findItem(R.id.action_copy).setVisible(false);

            if (selectedMessages.get(0).getUser_id() != myDetail.getUserId())
                menu2.findItem(R.id.action_information).setVisible(false);


        } else if (selectedMessages.size() > 1) {

            menu2.findItem(R.id.action_copy).setVisible(false);
            menu2.findItem(R.id.action_information).setVisible(false);
            if (chatActivity != null)
                menu2.findItem(R.id.action_reverse_message).setVisible(false);
            menu2.findItem(R.id.action_delete).setVisible(false);

            if (favouritesActivity == null)
                menu2.findItem(R.id.action_add_favourite).setVisible(false);
            menu2.findItem(R.id.action_delete_favourite).setVisible(false);
            menu2.findItem(R.id.action_share).setVisible(false);

        }
    }


    private void forwardMessage(Message quick) {

        ArrayList<MessageModel> messages = new ArrayList<>();
        // A null argument forwards every selected message, sorted by local message id; otherwise
        // only the quick-forward message is sent.
        if (quick == null) {
            //normal forward

            int selectedMesssageSize = selectedMessages.size();
            for (int i = 0; i < selectedMesssageSize; i++) {
                messages.add(Utils.realmToMessageModelForForwardMessages(selectedMessages.get(i)));
            }

            Collections.sort(messages, new Utils.localMsgIdComparator());

        } else//quick message
            messages.add(Utils.realmToMessageModelForForwardMessages(quick));


        Intent i = new Intent(getActivity(), ShareUserListActivity.class);
        i.setAction("forward");
        i.putParcelableArrayListExtra("messages", messages);
        // The list opens ShareUserListActivity with the "forward" action, and the host receives
        // the result under FORWARD_MESSAGES.
        getActivity().startActivityForResult(i, getForwardMessages());
    }

    private int getForwardMessages() {
        // Every host uses the same request code, taken from ChatBroadcastActivity.
        if (chatActivity != null || chatBroadcastActivity != null || favouritesActivity != null)
            return ChatBroadcastActivity.FORWARD_MESSAGES;
        else
            return 0;
    }


    private void messageInfo() {

        // The info fragment gets the server and temp ids of the first selected message and
        // replaces the chat frame, with Back returning to the chat.
        Fragment fragment = new MessageInfoFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("msg_id", selectedMessages.get(0).getMessage_id());
        bundle.putInt("temp_msg_id", selectedMessages.get(0).getTemp_message_id());
        fragment.setArguments(bundle);

        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.lv_chat_frame, fragment)
                .addToBackStack(getActivity().getResources().getString(R.string.message_info))
                .commit();
    }

    private void copyMessage() {

        ClipboardManager clipboard2 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the raw message text, which for a text message includes any HTML markup.
        ClipData myClip2 = ClipData.newPlainText("text", selectedMessages.get(0).getMessage());

        clipboard2.setPrimaryClip(myClip2);

        Toast.makeText(getActivity(), getActivity().getString(R.string.text_message_copied), Toast.LENGTH_SHORT).show();
    }


    /**
     * Acts only on the first selected message. The row is removed here, so the broadcast carries
     * no holder position: the chat screen reloads its list rather than remove a second row.
     */
    private void deleteMessage() {

        // The message is deleted from Realm by local id before the broadcast and before the list
        // changes.
        RealmAdapter.deleteMessageId(selectedMessages.get(0).getId(), RealmControl());
        int temp_msg_id;
        int msg_id;
        temp_msg_id = selectedMessages.get(0).getTemp_message_id();
        msg_id = selectedMessages.get(0).getId();

        Intent intent = new Intent("message_delete");
        intent.putExtra("temp_msg_id", temp_msg_id);
        intent.putExtra("msg_id", msg_id);

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);


        // The favourites screen keeps its rows here; the other screens drop the row and animate
        // its removal at the message's own position in the list.
        if (favouritesActivity == null) {

            // The position is taken before removal, so the animation targets the row that held the
            // message.
            int removedPosition = messages.indexOf(selectedMessages.get(0));
            messages.remove(selectedMessages.get(0));
            AppLog.Log(TAG, "deleteMessage", "notified notifyDataSetChanged   from deleteMessage");
            if (removedPosition >= 0) {
                notifyItemRemoved(removedPosition);
            }

            try {
                // The chat's last message id becomes that of the last remaining message; an empty
                // list throws and is logged.
                Message tmpMessage = messages.get(messages.size() - 1);

                AppLog.Log(TAG, "deleteMessage", "tmpMessage :" + tmpMessage.getId());

                RealmAdapter.updateLastMessageId(tmpMessage.getId(), friendDetail.getUserId(), friendDetail.isGroup(), RealmControl());
            } catch (Exception e) {
                AppLog.LogE(TAG, "deleteMessage()", "Son mesaj id güncellenirken hata oluştu düzeltilecek: " + e);
            }
        }

    }

    /**
     * Unlike deleteMessage, this sends no holderPosition. It runs while a row is being bound, so
     * the list removal and its notify are posted to run afterwards.
     */
    private void deleteMessageForReverse(Message message) {
        try {

            // The Realm delete and the message_delete broadcast happen at once, during the bind.
            RealmAdapter.deleteMessageId(message.getId(), RealmControl());
            Intent intent = new Intent("message_delete");
            intent.putExtra("temp_msg_id", message.getTemp_message_id());
            intent.putExtra("msg_id", message.getId());

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);


            if (favouritesActivity == null) {

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The position is looked up when the post runs, because earlier removals
                        // may have shifted it.
                        int removedPosition = messages.indexOf(message);
                        if (removedPosition >= 0) {
                            messages.remove(removedPosition);
                            notifyItemRemoved(removedPosition);
                        }
                    }
                });
                AppLog.Log(TAG, "deleteMessage", "notified notifyDataSetChanged   from deleteMessage");

            }
        } catch (ArrayIndexOutOfBoundsException aioobe) {

            AppLog.LogE(TAG, "deleteMessageForReverse", String.valueOf(aioobe));
        }

    }

    /**
     * Matches the first selected message by local id, sets the flag on both objects and in Realm,
     * then refreshes the row through the id maps.
     */
    private void addFavourite() {
        try {

            int messagesSize = messages.size();
            for (int i = 0; i < messagesSize; i++) {

                if (selectedMessages.get(0).getId() == messages.get(i).getId()) {

                    selectedMessages.get(0).setFavourite(true);
                    messages.get(i).setFavourite(true);


                    RealmAdapter.updateMessageFavouriteStatus(selectedMessages.get(0).getId(), true, RealmControl());

                }
            }
            notifyChatIItem(selectedMessages.get(0).getTemp_message_id(), selectedMessages.get(0).getId());

        } catch (Exception e) {

            AppLog.Log(TAG, "addFavourite", String.valueOf(e));

        }
    }

    /**
     * Matches the first selected message by server message id. In a chat the row is refreshed. On
     * the favourites screen the row is also dropped from messages, days and times, then the list
     * is redrawn.
     */
    private void removeFavourite() {
        try {
            for (int i = 0; i < messages.size(); i++) {
                if (selectedMessages.get(0).getMessage_id() == messages.get(i).getMessage_id()) {
                    selectedMessages.get(0).setFavourite(false);
                    messages.get(i).setFavourite(false);
                    RealmAdapter.updateMessageFavouriteStatus(selectedMessages.get(0).getId(), false, RealmControl());
                }
            }

            if (favouritesActivity == null) {
                notifyChatIItem(selectedMessages.get(0).getTemp_message_id(), selectedMessages.get(0).getId());
            } else {
                int index = messages.indexOf(selectedMessages.get(0));
                if (index >= 0) {
                    messages.remove(index);
                    days.remove(index);
                    times.remove(index);
                }
                AppLog.Log(TAG, "removeFavourite", "notified notifyDataSetChanged   from removeFavourite");
                notifyItemRemoved(globalholder.getAdapterPosition());
                notifyDataSetChanged();

            }
        } catch (Exception e) {
            AppLog.Log(TAG, "removeFavourite", String.valueOf(e));
        }
    }

    private void reverseMessageContextualMenu(Message message, Realm realm, Context context) {

        // The retract model carries the server message id as its text and type -99. Example:
        // message_id 0 with temp id 512 sends "512".
        final MessageModel finalMessageModel;
        final MessageModel messageModel = new MessageModel();
        messageModel.setMessage(String.valueOf(message.getMessage_id()));
        messageModel.setTempMsgID(message.getTemp_message_id());
        messageModel.setId(message.getId());
        messageModel.setUserID(message.getUser_id());
        messageModel.setFriendId(message.getFriend_id());
        messageModel.setMessageType(-99);
        messageModel.setGroup_id(message.getGroup_id());
        String filePath = message.getMessage();

        if (messageModel.getMessage().equals("0")) {
            messageModel.setMessage(String.valueOf(messageModel.getTempMsgID()));
        }
        finalMessageModel = messageModel;


        xmppManager = mApp.getXmppManager();
        if (xmppManager != null) {
            connection = xmppManager.returnConnection();
        }


        // Nothing is sent over XMPP without a connection, but the HTTP request and the local
        // delete below still run.
        if (connection != null) {

            if (favouritesActivity!=null){
                findFriend(message);
            }

            // A single chat sends one deleteMessage to the friend's JID, and only while connected
            // and authenticated.
            if (!friendDetail.isGroup()) {
                String to = friendDetail.getPhoneNo() + "@" + getActivity().getResources().getString(R.string.xmpp_server);
                if (connection.isConnected() && connection.isAuthenticated()) {

                    try {
                        messageModel.setRoute("deleteMessage");
                        xmppManager.sendMessage(messageModel, myDetail, messageModel.getTempMsgID(), to, friendDetail);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    }
                }

            } else {

                    // Each group member other than me is considered. When the group sets
                    // cannot-send to 0 and can-send-to-admin to 1, an admin sender notifies every
                    // member, while anyone else notifies only the admin. Any other setting
                    // notifies every member.
                    List<UserDetail> groupDetails = RealmAdapter.getGroupMembers(friendDetail.getUserId(), realm);
                    for (UserDetail userDetail : groupDetails) {
                        if (!myDetail.getPhoneNo().equals(userDetail.getPhoneNo())) {

                            if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1) {
                                if (friendDetail.getAdminID() == myDetail.getUserId()) {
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
        // The callback opens its own default Realm, applies the retraction to the local message
        // id, and closes that Realm. A positive result broadcasts message_update with the returned
        // ids; otherwise the generic error toast is shown.
        AHttpRequest request=new AHttpRequest(getActivity(), new RequestCallback() {
            @Override
            public void onReqestComplete(AHttpResponse response) {
                Realm realm=Realm.getDefaultInstance();
                MessageModel model=response.getSendMessage();
                model.setId(finalMessageModel.getId());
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
        // The server request uses my user id, the chat id, the retract text, type "-99", the group
        // flag and the temp id.
        request.sendMessage(""+messageModel.getUserID(),
                friendDetail.isGroup()?""+messageModel.getFriendId():""+messageModel.getFriendId(),
                messageModel.getMessage(),
                ""+messageModel.getMessageType(),
                friendDetail.isGroup(),
                messageModel.getTempMsgID());
        // Only the path before "?--" is deleted from disk, and the media scanner is then told
        // about the deleted file.
        filePath=filePath.split("\\?--")[0];
        File dosya = new File(filePath);
        if (dosya.exists()) {
            dosya.delete();
            scanGallery(dosya);
        }

        // The local copy is removed from Realm and a message_delete broadcast carries its temp and
        // local ids.
        RealmAdapter.deleteMessageId(selectedMessages.get(0).getId(), RealmControl());
        Intent intent = new Intent("message_delete");
        intent.putExtra("temp_msg_id", selectedMessages.get(0).getTemp_message_id());
        intent.putExtra("msg_id", selectedMessages.get(0).getId());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        if (favouritesActivity == null) {
            messages.remove(selectedMessages.get(0));
            AppLog.Log(TAG, "deleteMessage", "notified notifyDataSetChanged   from deleteMessage");
            notifyItemRemoved(globalholder.getAdapterPosition());
            notifyDataSetChanged();
            // the chat may be empty after removing its only message
            if (!messages.isEmpty()) {
                // The chat's last message id becomes that of the new last message.
                Message tmpMessage = messages.get(messages.size() - 1);
                AppLog.Log(TAG, "deleteMessage", "tmpMessage :" + tmpMessage.getId());
                RealmAdapter.updateLastMessageId(tmpMessage.getId(), friendDetail.getUserId(), friendDetail.isGroup(), RealmControl());
            }
        }
    }
    /**
     * Connects scanner clients for the six BowerChat folders and broadcasts a scan request for the
     * deleted file. Any exception is swallowed.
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
     * Shares the first selected message by type. Images (2), videos (3), files (8) and sounds (7)
     * of mine use the stored path; incoming ones use the matching Constant folder plus the name.
     * Text (1, -1) goes as plain text, and other types send nothing.
     */
    private void shareMessage() {

        Uri uri;
        Intent sendIntent;
        Message messageObject = selectedMessages.get(0);
        int type = messageObject.getMessage_type();

        if (type == 2) {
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
    /**
     * Shown when the auto-download preference for a media type is NONE and the user taps the
     * download button.
     */
    private void showEnableDownloadSettingToast(Context context) {
        Toast.makeText(context, context.getString(R.string.text_open_download_settings), Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds references to every view of row_chat_item: the shared header views, the mine half with
     * a part for each message kind, and the friend half likewise. The adapter shows one part per
     * bind.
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
        /**
         * Looks up each view once by id. A field's view is null if the layout lacks that id.
         */
        public ViewHolder(View view) {
            super(view);

            ivMineQuickForward = (ImageView) view.findViewById(R.id.iv_mine_quick_forward);
            ivFriendQuickForward = (ImageView) view.findViewById(R.id.iv_friend_quick_forward);
            llUnreadMessagesAlert = (LinearLayout) view.findViewById(R.id.ll_unread_messages_alert);
            tvUnreadMessageAlert = (TextView) view.findViewById(R.id.tv_unread_message_alert);
            llReversedPart = (LinearLayout) view.findViewById(R.id.ll_reversed_part);
            llDate = (LinearLayout) view.findViewById(R.id.ll_date);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            llSenderReceiverLayout = (LinearLayout) view.findViewById(R.id.ll_sender_receiver_layout);
            tvSender = (TextView) view.findViewById(R.id.tv_sender);
            tvReceiver = (TextView) view.findViewById(R.id.tv_receiver);
            rlChatItemMineMain = (RelativeLayout) view.findViewById(R.id.rl_chat_item_mine_main);
            ivMineProfilePicture = (ImageView) view.findViewById(R.id.iv_mine_profile_picture);
            llChatItemMineOuter = (LinearLayout) view.findViewById(R.id.ll_chat_item_mine_outer);
            llMineTailAndPicture = (LinearLayout) view.findViewById(R.id.ll_mine_tail_and_picture);
            llMineContactPart = (LinearLayout) view.findViewById(R.id.ll_mine_contact_part);
            ivMineContact = (ImageView) view.findViewById(R.id.iv_mine_contact);
            tvMineContactName = (TextView) view.findViewById(R.id.tv_mine_contact_name);
            llMineBottomInformationsContact = (LinearLayout) view.findViewById(R.id.ll_mine_bottom_informations_contact);
            ivMineBroadcastContact = (ImageView) view.findViewById(R.id.iv_mine_broadcast_contact);
            ivMineFavouriteContact = (ImageView) view.findViewById(R.id.iv_mine_favourite_contact);
            tvMineContactSendTime = (TextView) view.findViewById(R.id.tv_mine_contact_send_time);
            ivMineContactSendStatus = (ImageView) view.findViewById(R.id.iv_mine_contact_send_status);
            llMineFilePart = (LinearLayout) view.findViewById(R.id.ll_mine_file_part);
            rlMineFile = (RelativeLayout) view.findViewById(R.id.rl_mine_file);
            ivMineFileType = (ImageView) view.findViewById(R.id.iv_mine_file_type);
            tvMineFileName = (TextView) view.findViewById(R.id.tv_mine_file_name);
            llMineFileBottomInformations = (LinearLayout) view.findViewById(R.id.ll_mine_file_bottom_informations);
            ivMineFileBroadcast = (ImageView) view.findViewById(R.id.iv_mine_file_broadcast);
            ivMineFileFavourite = (ImageView) view.findViewById(R.id.iv_mine_file_favourite);
            tvMineFileSendTime = (TextView) view.findViewById(R.id.tv_mine_file_send_time);
            ivMineFileSendStatus = (ImageView) view.findViewById(R.id.iv_mine_file_send_status);
            rlMineFileProgress = (RelativeLayout) view.findViewById(R.id.rl_mine_file_progress);
            cbpMineFileProgress = (CircularProgressButton) view.findViewById(R.id.cbp_mine_file_progress);
            tvMineFileProgress = (TextView) view.findViewById(R.id.tv_mine_file_progress);
            llMineImagePart = (LinearLayout) view.findViewById(R.id.ll_mine_image_part);
            ivMineImage = (ImageView) view.findViewById(R.id.iv_mine_image);
            llMineImageBottomInformations = (LinearLayout) view.findViewById(R.id.ll_mine_image_bottom_informations);
            ivMineBroadcastImage = (ImageView) view.findViewById(R.id.iv_mine_broadcast_image);
            ivMineFavouriteImage = (ImageView) view.findViewById(R.id.iv_mine_favourite_image);
            tvMineImageSendTime = (TextView) view.findViewById(R.id.tv_mine_image_send_time);
            ivMineImageSendStatus = (ImageView) view.findViewById(R.id.iv_mine_image_send_status);
            rlMineImageProgress = (RelativeLayout) view.findViewById(R.id.rl_mine_image_progress);
            cpbMineImageProgress = (CircularProgressButton) view.findViewById(R.id.cpb_mine_image_progress);
            tvMineImageProgress = (TextView) view.findViewById(R.id.tv_mine_image_progress);
            tvMineImageHeader = (TextView) view.findViewById(R.id.tv_mine_image_header);
            llMineLocationPart = (LinearLayout) view.findViewById(R.id.ll_mine_location_part);
            ivMineLocationThumbnail = (ImageView) view.findViewById(R.id.iv_mine_location_thumbnail);
            llMineLocationBottomInformations = (LinearLayout) view.findViewById(R.id.ll_mine_location_bottom_informations);
            ivMineLocationBroadcast = (ImageView) view.findViewById(R.id.iv_mine_location_broadcast);
            ivMineLocationFavourite = (ImageView) view.findViewById(R.id.iv_mine_location_favourite);
            tvMineLocationSendTime = (TextView) view.findViewById(R.id.tv_mine_location_send_time);
            ivMineLocationSendStatus = (ImageView) view.findViewById(R.id.iv_mine_location_send_status);
            tvMineLocationHeader = (TextView) view.findViewById(R.id.tv_mine_location_header);
            rlMineMessagePart = (RelativeLayout) view.findViewById(R.id.rl_mine_message_part);
            llMineMessageBottomInformations = (LinearLayout) view.findViewById(R.id.ll_mine_message_bottom_informations);
            ivMineMessageBroadcast = (ImageView) view.findViewById(R.id.iv_mine_message_broadcast);
            ivMineMessageFavourite = (ImageView) view.findViewById(R.id.iv_mine_message_favourite);
            tvMineMessageSendTime = (TextView) view.findViewById(R.id.tv_mine_message_send_time);
            ivMineMessageSendStatus = (ImageView) view.findViewById(R.id.iv_mine_message_send_status);
            tvMineMessage = (TextView) view.findViewById(R.id.tv_mine_message);
            rlMineSoundPart = (RelativeLayout) view.findViewById(R.id.rl_mine_sound_part);
            ivMineSoundProfile = (ImageView) view.findViewById(R.id.iv_mine_sound_profile);
            btnMineSoundPlay = (ImageView) view.findViewById(R.id.btn_mine_sound_play);
            btnMineSoundPause = (ImageView) view.findViewById(R.id.btn_mine_sound_pause);
            pbMineRunningSoundProgress = (ProgressBar) view.findViewById(R.id.pb_mine_running_sound_progress);
            tvMineSoundCurrentTime = (TextView) view.findViewById(R.id.tv_mine_sound_current_time);
            tvMineSoundCizgi = (TextView) view.findViewById(R.id.tv_mine_sound_cizgi);
            tvMineSoundTotalTime = (TextView) view.findViewById(R.id.tv_mine_sound_total_time);
            llMineSoundBottomInformations = (LinearLayout) view.findViewById(R.id.ll_mine_sound_bottom_informations);
            ivMineSoundBroadcast = (ImageView) view.findViewById(R.id.iv_mine_sound_broadcast);
            ivMineSoundFavourite = (ImageView) view.findViewById(R.id.iv_mine_sound_favourite);
            tvMineSoundSendTime = (TextView) view.findViewById(R.id.tv_mine_sound_send_time);
            ivMineSoundSendStatus = (ImageView) view.findViewById(R.id.iv_mine_sound_send_status);
            rlMineSoundProgress = (RelativeLayout) view.findViewById(R.id.rl_mine_sound_progress);
            cpbMineSoundProgress = (CircularProgressButton) view.findViewById(R.id.cpb_mine_sound_progress);
            tvMineSoundProgress = (TextView) view.findViewById(R.id.tv_mine_sound_progress);
            llMineVideoPart = (LinearLayout) view.findViewById(R.id.ll_mine_video_part);
            ivMineVideoThumbnail = (ImageView) view.findViewById(R.id.iv_mine_video_thumbnail);
            llMineVideoBottomInformations = (LinearLayout) view.findViewById(R.id.ll_mine_video_bottom_informations);
            ivMineVideoBroadcast = (ImageView) view.findViewById(R.id.iv_mine_video_broadcast);
            ivMineVideoFavourite = (ImageView) view.findViewById(R.id.iv_mine_video_favourite);
            tvMineVideoSendTime = (TextView) view.findViewById(R.id.tv_mine_video_send_time);
            ivMineVideoSendStatus = (ImageView) view.findViewById(R.id.iv_mine_video_send_status);
            llMineVideoUpload = (LinearLayout) view.findViewById(R.id.ll_mine_video_upload);
            ivMineVideoUpload = (ImageView) view.findViewById(R.id.iv_mine_video_upload);
            tvMineVideoLength = (TextView) view.findViewById(R.id.tv_mine_video_length);
            rlMineVideoProgress = (RelativeLayout) view.findViewById(R.id.rl_mine_video_progress);
            cpbMineVideoProgress = (CircularProgressButton) view.findViewById(R.id.cpb_mine_video_progress);
            tvMineVideoProgress = (TextView) view.findViewById(R.id.tv_mine_video_progress);
            tvMineVideoHeader = (TextView) view.findViewById(R.id.tv_mine_video_header);
            rlChatItemFriendMain = (RelativeLayout) view.findViewById(R.id.rl_chat_item_friend_main);
            ivFriendProfilePicture = (ImageView) view.findViewById(R.id.iv_friend_profile_picture);
            llChatItemFriendOuter = (LinearLayout) view.findViewById(R.id.ll_chat_item_friend_outer);
            llFriendTailAndPicture = (LinearLayout) view.findViewById(R.id.ll_friend_tail_and_picture);
            tvDisplayName = (TextView) view.findViewById(R.id.tv_display_name);
            tvDisplayNameMessage = (TextView) view.findViewById(R.id.tv_display_name_message);
            llFriendContactPart = (LinearLayout) view.findViewById(R.id.ll_friend_contact_part);
            ivFriendContact = (ImageView) view.findViewById(R.id.iv_friend_contact);
            tvFriendContactName = (TextView) view.findViewById(R.id.tv_friend_contact_name);
            llFriendContactBottomInformations = (LinearLayout) view.findViewById(R.id.ll_friend_contact_bottom_informations);
            ivFriendContactFavourite = (ImageView) view.findViewById(R.id.iv_friend_contact_favourite);
            tvFriendContactSendTime = (TextView) view.findViewById(R.id.tv_friend_contact_send_time);
            llFriendFilePart = (LinearLayout) view.findViewById(R.id.ll_friend_file_part);
            llFriendFile = (LinearLayout) view.findViewById(R.id.ll_friend_file);
            tvFriendFileName = (TextView) view.findViewById(R.id.tv_friend_file_name);
            ivFriendFileType = (ImageView) view.findViewById(R.id.iv_friend_file_type);
            rlFriendFileProgress = (RelativeLayout) view.findViewById(R.id.rl_friend_file_progress);
            cpbFriendFileProgress = (CircularProgressButton) view.findViewById(R.id.cpb_friend_file_progress);
            tvFriendFileProgress = (TextView) view.findViewById(R.id.tv_friend_file_progress);
            llFriendFileBottomInformations = (LinearLayout) view.findViewById(R.id.ll_friend_file_bottom_informations);
            ivFriendFileFavourite = (ImageView) view.findViewById(R.id.iv_friend_file_favourite);
            tvFriendFileSendTime = (TextView) view.findViewById(R.id.tv_friend_file_send_time);
            llFriendImagePart = (LinearLayout) view.findViewById(R.id.ll_friend_image_part);
            ivFriendImage = (ImageView) view.findViewById(R.id.iv_friend_image);
            llFriendImageBottomInformations = (LinearLayout) view.findViewById(R.id.ll_friend_image_bottom_informations);
            ivFriendImageFavourite = (ImageView) view.findViewById(R.id.iv_friend_image_favourite);
            tvFriendImageSendTime = (TextView) view.findViewById(R.id.tv_friend_image_send_time);
            rlFriendImageProgress = (RelativeLayout) view.findViewById(R.id.rl_friend_image_progress);
            cpbFriendImageProgress = (CircularProgressButton) view.findViewById(R.id.cpb_friend_image_progress);
            tvFriendImageProgress = (TextView) view.findViewById(R.id.tv_friend_image_progress);
            tvFriendImageHeader = (TextView) view.findViewById(R.id.tv_friend_image_header);
            llFriendLocationPart = (LinearLayout) view.findViewById(R.id.ll_friend_location_part);
            ivFriendLocation = (ImageView) view.findViewById(R.id.iv_friend_location);
            llFriendLocationBottomInformations = (LinearLayout) view.findViewById(R.id.ll_friend_location_bottom_informations);
            ivFriendLocationFavourite = (ImageView) view.findViewById(R.id.iv_friend_location_favourite);
            tvFriendLocationSendTime = (TextView) view.findViewById(R.id.tv_friend_location_send_time);
            tvFriendLocationHeader = (TextView) view.findViewById(R.id.tv_friend_location_header);
            rlFriendMessagePart = (RelativeLayout) view.findViewById(R.id.rl_friend_message_part);
            tvFriendMessage = (TextView) view.findViewById(R.id.tv_friend_message);
            llFriendMessageBottomInformations = (LinearLayout) view.findViewById(R.id.ll_friend_message_bottom_informations);
            ivFriendMessageFavourite = (ImageView) view.findViewById(R.id.iv_friend_message_favourite);
            tvFriendMessageSendTime = (TextView) view.findViewById(R.id.tv_friend_message_send_time);
            rlFriendSoundPart = (RelativeLayout) view.findViewById(R.id.rl_friend_sound_part);
            ivFriendSoundProfile = (ImageView) view.findViewById(R.id.iv_friend_sound_profile);
            btnFriendSoundPlay = (ImageView) view.findViewById(R.id.btn_friend_sound_play);
            btnFriendSoundPause = (ImageView) view.findViewById(R.id.btn_friend_sound_pause);
            pbFriendSoundRunningProgress = (ProgressBar) view.findViewById(R.id.pb_friend_sound_running_progress);
            tvFriendSoundCurrentTime = (TextView) view.findViewById(R.id.tv_friend_sound_current_time);
            tvFriendSoundCizgi = (TextView) view.findViewById(R.id.tv_friend_sound_cizgi);
            tvFriendSoundTotalTime = (TextView) view.findViewById(R.id.tv_friend_sound_total_time);
            llFriendBottomInformationsContact = (LinearLayout) view.findViewById(R.id.ll_friend_bottom_informations_contact);
            ivFriendSoundFavourite = (ImageView) view.findViewById(R.id.iv_friend_sound_favourite);
            tvFriendSoundSendTime = (TextView) view.findViewById(R.id.tv_friend_sound_send_time);
            rlFriendSoundProgress = (RelativeLayout) view.findViewById(R.id.rl_friend_sound_progress);
            cpbFriendSoundProgress = (CircularProgressButton) view.findViewById(R.id.cpb_friend_sound_progress);
            tvFriendSoundProgress = (TextView) view.findViewById(R.id.tv_friend_sound_progress);
            llFriendVideoPart = (LinearLayout) view.findViewById(R.id.ll_friend_video_part);
            ivFriendVideoThumbnail = (ImageView) view.findViewById(R.id.iv_friend_video_thumbnail);
            llFriendVideoBottomInformations = (LinearLayout) view.findViewById(R.id.ll_friend_video_bottom_informations);
            ivFriendVideoFavourite = (ImageView) view.findViewById(R.id.iv_friend_video_favourite);
            tvFriendVideoSendTime = (TextView) view.findViewById(R.id.tv_friend_video_send_time);
            llFriendVideoDownload = (LinearLayout) view.findViewById(R.id.ll_friend_video_download);
            ivFriendVideoDownload = (ImageView) view.findViewById(R.id.iv_friend_video_download);
            tvFriendVideoLength = (TextView) view.findViewById(R.id.tv_friend_video_length);
            rlFriendVideoProgress = (RelativeLayout) view.findViewById(R.id.rl_friend_video_progress);
            cpbFriendVideoProgress = (CircularProgressButton) view.findViewById(R.id.cpb_friend_video_progress);
            tvFriendVideoProgress = (TextView) view.findViewById(R.id.tv_friend_video_progress);
            tvFriendVideoHeader = (TextView) view.findViewById(R.id.tv_friend_video_header);
        }
}
}
