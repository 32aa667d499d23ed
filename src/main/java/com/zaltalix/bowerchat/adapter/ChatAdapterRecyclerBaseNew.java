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

/**
 * Adapter for chat rows. Each row holds both a "mine" and a "friend" section. Binding hides every
 * section except the one for the sender and message type. The host can be a chat, broadcast or
 * favourites activity, and that choice changes click handling and the action-mode menu.
 */
public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {

    /**
     * Built once, when the class loads, from the external storage directory.
     */
    private static final String FILE_PATH_IN = Environment.getExternalStorageDirectory().getAbsoluteFile()
            + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator;
    private ChatActivity chatActivity;
    private ChatBroadcastActivity chatBroadcastActivity;
    private FavouritesActivity favouritesActivity;
    private final List<Message> messages;
    private final UserDetail myDetail;
    private final Picasso picassoBuilder;
    private UserDetail friendDetail;
    private ViewHolder globalholder;
    private final MyApplication mApp;
    private final String photo_pref;
    private final String video_pref;
    private final String sound_pref;
    private final String file_pref;
    private final ArrayList<String> days;
    private final ArrayList<String> times;
    private Picasso picasso;
    private MediaPlayer myPlayer;
    private List<Message> videoMessageStatuses = new ArrayList<>();
    private List<Message> friendvideoMessageStatuses = new ArrayList<>();
    private List<Message> imageMessageStatuses = new ArrayList<>();
    private final HashMap<Integer, Integer> holderPositionsTempMsgIDHash = new HashMap<>();
    private final HashMap<Integer, Integer> holderPositionsMsgIDHash = new HashMap<>();
    private ActionMode mActionMode;


    ChatAdapterRecyclerBaseNew(Activity mActivity, List<Message> messages,
                               UserDetail myDetail, UserDetail friendDetail,
                               Application mApp, VideoRequestHandler videoRequestHandler) {

        // Item ids are not stable, so RecyclerView identifies rows only by position. Position is
        // also what every per-row lookup below uses.
        setHasStableIds(false);
        this.messages = messages;
        setActivity(mActivity);
        picasso = Picasso.with(mActivity);
        // A separate Picasso instance, built on the application context, that also has the video
        // request handler. The plain picasso field above is tied to the activity.
        this.picassoBuilder = new Picasso.Builder(getActivity().getApplicationContext())
                .addRequestHandler(videoRequestHandler).build();
        this.myDetail = myDetail;
        this.friendDetail = friendDetail;
        this.mApp = ((MyApplication) mApp);

        // Download preferences are read only once, with MOBILE as the default. A change made later
        // is not seen until a new adapter is created.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.photo_pref = sharedPreferences.getString(DownloadFileEnums.IMAGES, DownloadFileEnums.MOBILE);
        this.video_pref = sharedPreferences.getString(DownloadFileEnums.VIDEOS, DownloadFileEnums.MOBILE);
        this.sound_pref = sharedPreferences.getString(DownloadFileEnums.SOUNDS, DownloadFileEnums.MOBILE);
        this.file_pref = sharedPreferences.getString(DownloadFileEnums.FILES, DownloadFileEnums.MOBILE);

        days = new ArrayList<>();
        times = new ArrayList<>();

        // Fills days and times by message index. onBindViewHolder reads them at the same position
        // as messages and catches IndexOutOfBoundsException if they are shorter.
        setDaysAndTimes(messages.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppLog.Log(TAG, "onCreateViewHolder", "parent: " + parent + " viewType: " + viewType
                + " position: " + viewType);

        View itemView = View.inflate(getActivity(), R.layout.row_chat_item, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Keeps a reference to the holder bound most recently.
        globalholder = holder;

        if (getActivity() != null) {

            AppLog.Log(TAG, "onBindViewHolder", "holderPosition: " + holder.getAdapterPosition() + " ||| position: " + position);

            AppLog.Log(TAG, "onBindViewHolder", "Kontrollerden önceki ilk atamalar yapılıyor");
            final int holderPosition = holder.getAdapterPosition();
            final Message tmpMessage = messages.get(holderPosition);
            int msg_id = tmpMessage.getId();
            int message_id = tmpMessage.getMessage_id();
            // Stays 0 when the getter throws, so every such message shares temp id 0.
            int temp_msg_id = 0;
            try {
                temp_msg_id = tmpMessage.getTemp_message_id();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final int senderID = tmpMessage.getUser_id();

            if (favouritesActivity != null) {
                findFriend(tmpMessage);
            }

            final int messageType;

            // The message type comes from the Realm record, not from tmpMessage. In a one-to-one
            // chat the lookup id depends on the sender: the friend's id for my messages, my id for
            // theirs. The fourth argument is 2 for groups and 1 otherwise.
            if(friendDetail.isGroup()){
                messageType = RealmAdapter.getMessageModel(msg_id,temp_msg_id, friendDetail.getUserId(),
                        (friendDetail.isGroup() ? 2 : 1), RealmControl()).getMessageType();
            }else{
                messageType = RealmAdapter.getMessageModel(msg_id,temp_msg_id,
                        senderID == myDetail.getUserId() ? friendDetail.getUserId() : myDetail.getUserId(),
                        (friendDetail.isGroup() ? 2 : 1), RealmControl()).getMessageType();
            }

            // Type -99 marks a reversed message. Its row is hidden and handed to
            // deleteMessageForReverse, and no date, listeners or content are bound for it.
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
                    String beforeDate = null;
                    String thisDate = days.get(holderPosition);
                    if (holderPosition > 0) {
                        beforeDate = days.get(holderPosition - 1);
                    }

                    // Shows a date header only when this row's day differs from the row above. For
                    // example, days "Mon, Mon, Tue" show headers at rows 0 and 2.
                    if (beforeDate != null && beforeDate.equals(thisDate)) {
                        // ÖNCEKİ MESAJ İLE AYNI GÜNDE YAPILMIŞ
                        holder.llDate.setVisibility(View.GONE);
                    } else {
                        holder.llDate.setVisibility(View.VISIBLE);
                        holder.tvDate.setVisibility(View.VISIBLE);
                        holder.tvDate.setText(String.valueOf(thisDate));
                    }

                    // The first row always shows its date.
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
                RealmAdapter.getMessageReadStatus(msg_id, RealmControl());

                // Holders are recycled, so the selected state must be restored from the message on
                // every bind.
                holder.itemView.setSelected(tmpMessage.isSelected());

                // These maps give row positions by temp id and by server message id. A repeated
                // key keeps only the last position bound, so all messages with temp id 0 collapse
                // into one entry.
                holderPositionsTempMsgIDHash.put(temp_msg_id, holder.getAdapterPosition());
                holderPositionsMsgIDHash.put(message_id, holder.getAdapterPosition());

                String messageTime = "";
                try {
                    // Keeps the first five characters, so "14:32:05" becomes "14:32". A shorter
                    // string throws StringIndexOutOfBoundsException, which is caught here, and the
                    // time stays empty.
                    messageTime = times.get(holderPosition).substring(0, 5);
                } catch (IndexOutOfBoundsException e1) {
                    AppLog.Log(TAG, "onBindViewHolder", "Time alınırken hata oluştu");
                }

                PrepareReadStatus(holder, senderID, messageType);

                // Returning true consumes the long press, so the click listener does not also
                // fire.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        performLongClick(holder.itemView, tmpMessage);
                        return true;
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppLog.Log(TAG, "onBindViewHolder", tmpMessage.getMessage());
                        // Outside action mode, a click in favourites opens the message's
                        // conversation. Anywhere else, a click only hides the keyboard.
                        if (mActionMode == null) {
                            if (favouritesActivity != null) {
                                findFriend(tmpMessage);

                                Intent intent;
                                // A friend whose image contains "broadcast" opens the broadcast
                                // screen instead of a normal chat.
                                if (friendDetail.getImage().contains("broadcast")) {
                                    intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                                } else {
                                    intent = new Intent(getActivity(), ChatActivity.class);
                                }
                                intent.putExtra("friend_detail", friendDetail);
                                // The local id of the message is passed so the opened chat can
                                // find it.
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

                            // This check uses the type stored on tmpMessage, not the Realm
                            // messageType read above. Reversed messages cannot be selected.
                            if (tmpMessage.getMessage_type() != -99) {
                                // The view's selected state decides whether this click adds or
                                // removes the message. The action-mode title shows the count of
                                // selected messages.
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
                // Recycled rows may still show the quick-forward icons and the unread banner, so
                // they are reset before controlReadMessages decides again.
                holder.ivMineQuickForward.setVisibility(View.GONE);
                holder.ivFriendQuickForward.setVisibility(View.GONE);

                holder.llUnreadMessagesAlert.setVisibility(View.GONE);
                AppLog.Log(TAG, "onbindviewholder", "holderposition: " + holderPosition);
                controlReadMessages(holder, holderPosition, tmpMessage);

                if (isMineMessage(senderID)) {
                    // The unread banner never appears on my own messages, even if
                    // controlReadMessages just showed it.
                    holder.llUnreadMessagesAlert.setVisibility(View.GONE);
                    AppLog.Log(TAG, "onBindViewHolder", "Benim gönderdiğim mesaj gösteriliyor");
                /*
                * MESAJI GÖNDERENİN KENDİSİ (MESAJI ALAN DEĞİL)
                * */

                    holder.tvSender.setText(myDetail.getName());
                    holder.tvReceiver.setText(friendDetail.getName());
                    hideFriendLayoutElements(holder);

                    // Type codes follow the method names: 1 text, 2 image, 3 video, 4 location, 6
                    // contact, 7 sound, 8 file. Any other code binds no content.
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

                    // In favourites, tails, pictures and the unread broadcast are skipped.
                    // Elsewhere, the tail and profile picture are set 20 ms later on a Handler of
                    // the current thread.
                    if (favouritesActivity == null) {
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {
                                setTailAndPicture(holder, holder.llMineTailAndPicture, senderID);
                                setMineProfilePicture(holder);
                            }
                        }, 20);

                        // Sent on every bind of a row outside favourites, so one scroll can send
                        // many broadcasts.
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
                    hideMineLayoutElements(holder);

                    // Sender names are added only to incoming group messages.
                    if (friendDetail.isGroup()) {
                        prepareNamesForGroup(holder, tmpMessage, friendDetail, messageType);
                    }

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
            AppLog.Log(TAG, "onBindViewHolder", "getActivity null geri döndü. Bu yüzden işlem yaptırmıyoruz.");
        }
    }

    /**
     * Shows the "unread messages" banner on the first unread message after a read one, or on row 0
     * if that row is unread. For example, with read, read, unread, unread, only row 2 gets the
     * banner.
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
     * Tag for the log calls above.
     */
    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();
    private XMPPConnection connection;
    private XmppManager xmppManager;
    private Menu menu2;

    /**
     * Messages chosen in action mode, in the order they were tapped. onDestroyActionMode replaces
     * this list.
     */
    private List<Message> selectedMessages = new ArrayList<>();

    // Toolbar/ActionBar Menüsü Oluşturma
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();

            // The menu depends on which host activity field is set, checked in this order. The
            // first one that is not null wins.
            if (chatActivity != null) {
                inflater.inflate(R.menu.chat_item_context_menu, menu);
            } else if (chatBroadcastActivity != null) {
                inflater.inflate(R.menu.broadcast_context_menu, menu);
            } else if (favouritesActivity != null) {
                inflater.inflate(R.menu.favourite_activity_menu, menu);
            }

            // The created menu is stored in menu2.
            menu2 = menu;
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu was not changed here.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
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
                    // Only the first selected message is reversed, even when several are selected.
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
            // Clearing this sends later row clicks back to normal handling instead of selection.
            mActionMode = null;
            for (Message msg : selectedMessages) {
                msg.setSelected(false);
                // Each deselected message's row is refreshed by its temp id and server id, so the
                // highlight goes away.
                notifyChatIItem(msg.getTemp_message_id(), msg.getMessage_id());
            }

            selectedMessages = new ArrayList<>();
        }
    };
}
