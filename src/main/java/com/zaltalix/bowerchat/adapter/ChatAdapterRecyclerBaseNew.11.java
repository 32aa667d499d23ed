package com.zaltalix.bowerchat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;

import io.realm.Realm;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for chat rows, used by ChatActivity, ChatBroadcastActivity or FavouritesActivity. Each
 * row holds both a "mine" and a "friend" layout, and binding shows one of them. The two maps link
 * a temporary id or a server message id to an adapter position, so a single row can be refreshed
 * when its status changes.
 */
public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {

    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();
    private final List<Message> messages;
    private final ArrayList<String> times;
    private final ArrayList<String> days;
    private final UserDetail myDetail;
    private UserDetail friendDetail;
    private MediaPlayer myPlayer;
    private ChatActivity chatActivity;
    private ChatBroadcastActivity chatBroadcastActivity;
    private FavouritesActivity favouritesActivity;
    private ActionMode mActionMode;
    private List<Message> selectedMessages = new ArrayList<>();


    private final HashMap<Integer, Integer> holderPositionsTempMsgIDHash = new HashMap<>();
    private final HashMap<Integer, Integer> holderPositionsMsgIDHash = new HashMap<>();

    /**
     * Binds a text message sent by the current user. The favourite and broadcast icons must have
     * their visibility set before the text, because the padding added after the message is chosen
     * from those two flags.
     */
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
        viewHolder.tvMineMessage.setLinkTextColor(Color.WHITE);

        //OnClick
        viewHolder.rlMineMessagePart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no action mode running, a tap in FavouritesActivity opens the message's
                // conversation. In the chat screens a tap only hides the keyboard.
                if (mActionMode == null) {
                    if (favouritesActivity != null) {
                        findFriend(tmpMessage);

                        Intent intent;
                        // A friend whose image string contains "broadcast" opens in the broadcast
                        // screen instead of the normal chat.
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
                    // Messages of type -99 can never be selected. They only show a toast.
                    if (tmpMessage.getMessage_type() != -99) {
                        // Selection is tracked in three places that must stay in step:
                        // selectedMessages, the message's selected flag and the row view's
                        // selected state. The action mode title shows the count.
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

                // Returning true consumes the long click, so the normal click listener does not
                // also run.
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

    /**
     * Rows after the removed position shift down by one. Only the removal itself is signalled.
     */
    public void remove(int position) {
        messages.remove(position);

        notifyItemRemoved(position);
        AppLog.Log(TAG, "remove", "notified notifyDataSetChanged from remove");
    }

    /**
     * Returns the stored holder position for the temporary id if it is set, otherwise for the message id; -1 if none.
     */
    public int findHolderPosition(int temp_msg_id, int msg_id) {
        int pos = -1;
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
     * Refreshes the stored row and the 20 positions before it. If the id has no stored position,
     * the whole list is refreshed. When both ids are 0, the whole list is also refreshed. The
     * return value is always false.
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

    public void notifyAdapterItemChanged(int pos, String ref) {
        AppLog.Log(TAG, "notifyAdapterItemChanged", "notified notifyItemChanged from:" + ref);
        notifyItemChanged(pos);
    }

    @Override
    public int getItemCount() {
        return (null != messages ? messages.size() : 0);
    }

    /**
     * At most one activity field is non-null, because setActivity clears the others. The check
     * order only matters if fields were set some other way. Returns null when no activity is set.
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
     * Keeps exactly one activity reference, or none for an unknown type. The return value is
     * always null; callers read the activity through getActivity().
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

    /**
     * Fills times and days in step with messages. add(i, ...) requires both lists to already hold
     * exactly i entries. If an index is skipped, for example when dateConvert fails, the next add
     * throws. The outer catch then stops the loop, and the lists end up shorter than messages.
     */
    private void setDaysAndTimes(int size) {
        for (int i = 0; i < size; i++) {
            try {
                String msg_time = messages.get(i).getTime();

            /*TYPE: 2016-07-06 06:57:28*/
            /*TYPE: Wed Jul 06 06:57:11 PDT 2016 */
                String[] splitMsgTime = msg_time.split(" ");

                // More than three space-separated tokens means the long textual form "EEE MMM dd
                // HH:mm:ss zzz yyyy". Token 3 is the time, and tokens 1, 2 and 5 give the day
                // string.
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
                        // Otherwise the value is first tried as epoch milliseconds. The day is
                        // formatted as dd/MM/yyyy, and the time is the second half of "dd/MM/yyyy
                        // kk:mm:ss". kk is the hour from 1 to 24.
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
                            sp = DateFormat.format("dd/MM/yyyy kk:mm:ss", date).toString().split(" ");

                            if (sp.length > 1) {
                                times.add(i, sp[1]);
                            } else {
                                times.add(i, "");
                            }
                        }
                    } catch (Exception e) {
                        // A value that is not a number, such as "yyyy-MM-dd HH:mm:ss", is split
                        // as-is. The first token becomes the day and the second the time. A single
                        // token leaves both empty.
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
     * Builds dd/MM/yyyy from the tokens of the long textual form, so both branches of
     * setDaysAndTimes produce the same day format. Month names must be the English three-letter
     * abbreviations.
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

        // A one-digit day is padded: "6" becomes "06".
        if (day.length() == 1) {
            day = "0" + day;
        }

        String date = day + '/' + mount + '/' + year;

        return date;
    }

    /**
     * A message is "mine" when its sender is the logged-in user.
     */
    private boolean isMineMessage(int sender_id) {
        return sender_id == myDetail.getUserId();
    }

    public MediaPlayer getMyPlayer() {
        return myPlayer;
    }

    private void hideMineLayoutElements(ViewHolder holder) {
        holder.rlChatItemMineMain.setVisibility(View.GONE);
        holder.rlChatItemFriendMain.setVisibility(View.VISIBLE);
    }

    private void hideFriendLayoutElements(ViewHolder holder) {
        holder.rlChatItemMineMain.setVisibility(View.VISIBLE);
        holder.rlChatItemFriendMain.setVisibility(View.GONE);
    }

    /**
     * Returns the Realm owned by whichever activity is set, or null when there is none.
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
     * Resolves the conversation partner for a message and stores it both in friendDetail and in
     * favouritesActivity.friendDetailGlobal. favouritesActivity must be non-null. The only caller
     * here, the click handler, checks this first.
     */
    private void findFriend(Message message) {
        UserDetail friend;

        // who_id 2 is looked up as a group first. A broadcast is tried only when no group is
        // found, and only then is friendDetailGlobal set.
        if (message.getWho_id() == 2) {
            friend = RealmAdapter.getGroupDetail(message.getFriend_id(), RealmControl());

            if (friend == null) {
                friend = RealmAdapter.getBroadcastDetail(message.getFriend_id(), RealmControl());

                favouritesActivity.friendDetailGlobal = friend;
            }
        } else {
            // If the current user sent the message, the partner is friend_id. Otherwise the
            // partner is the sender, user_id.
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
     * Each hideMineLayoutElementsWithout... method shows the part named after "Without" and hides
     * the other "mine" content parts. A recycled row may still have another type's part visible,
     * so these run before binding.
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
        // The image header is always hidden for the user's own images.
        holder.tvMineImageHeader.setVisibility(View.GONE);
    }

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
        // The location header is always hidden for the user's own locations.
        holder.tvMineLocationHeader.setVisibility(View.GONE);
    }

    private void hideMineLayoutElementsWithoutMessage(ViewHolder holder) {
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
        // Resets the status, time and icons to visible. prepareMineMessage relies on this, because
        // it only ever hides them.
        holder.llMineMessageBottomInformations.setVisibility(View.VISIBLE);
        holder.ivMineMessageBroadcast.setVisibility(View.VISIBLE);
        holder.ivMineMessageFavourite.setVisibility(View.VISIBLE);
        holder.tvMineMessageSendTime.setVisibility(View.VISIBLE);
        holder.ivMineMessageSendStatus.setVisibility(View.VISIBLE);
        holder.tvMineMessage.setVisibility(View.VISIBLE);
    }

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

}
