package com.zaltalix.bowerchat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.bumptech.glide.Glide;

import io.realm.Realm;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapterRecyclerBase extends RecyclerView.Adapter<ChatAdapterRecyclerBase.ViewHolder> {

    private static final String TAG = ChatAdapterRecyclerBase.class.getSimpleName();

    private ActionMode mActionMode;
    private List<Message> selectedMessages = new ArrayList<>();
    private final List<Message> messages;
    private Activity mainActivity;
    private ChatActivity chatActivity;
    private ChatBroadcastActivity bchatActivity;
    private FavouritesActivity favouriteActivity;

    public void PrepareItemClick(final ViewHolder holder,  final int senderID, final int messageType) {
        // This position is captured at bind time, and every long-click listener below reuses it.
        // Click listeners instead go through doItemClick, which reads the adapter position again
        // when the click happens.
        final int holderPosition = holder.getAdapterPosition();
        int localMsgId = messages.get(holderPosition).getId();
        int msgId = messages.get(holderPosition).getMessage_id();
        // If reading the temp id throws, the exception is printed and the id stays 0.
        long tempMsgId = 0;
        try {
            tempMsgId = messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {e.printStackTrace();}

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               doItemClick(v, holder, senderID, messageType);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick(v, holderPosition);
            }
        });

        holder.llChatF.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick(v, holderPosition);
            }
        });

        holder.iv_message_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The row view is passed in place of the image so that the selected state is kept
                // on itemView, which doItemClick toggles.
                return performLongClick(holder.itemView, holderPosition);
            }
        });

        holder.iv_message_imageF.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick(holder.itemView, holderPosition);
            }
        });

        holder.tvMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick(holder.itemView, holderPosition);
            }
        });

        holder.tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doItemClick(holder.itemView, holder, senderID, messageType);
            }
        });

        holder.tvMessageF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doItemClick(holder.itemView, holder, senderID, messageType);
            }
        });

        holder.tvMessageF.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick(holder.itemView, holderPosition);
            }
        });
    }

    /**
     * Resolves the group, broadcast or user detail of the message's conversation partner.
     * Requires the adapter to have been created from the favourites activity.
     */
    public void findFriend(Message message) {
        UserDetail friendDetail;

        // A who_id of 2 looks up a group first and falls back to a broadcast with the same
        // friend_id.
        if (message.getWho_id() == 2) {
            friendDetail = RealmAdapter.getGroupDetail(message.getFriend_id(), RealmControl());

            if (friendDetail == null) {
                friendDetail = RealmAdapter.getBroadcastDetail(message.getFriend_id(), RealmControl());
                favouriteActivity.friendDetailGlobal = friendDetail;
            }
        } else {
            // For one-to-one messages the partner is whichever of user_id and friend_id is not the
            // current user.
            if (message.getUser_id() == myDetail.getUserId()) {
                friendDetail = RealmAdapter.getUserDetail(message.getFriend_id(), RealmControl(), myDetail);
                favouriteActivity.friendDetailGlobal = friendDetail;
            } else {
                friendDetail = RealmAdapter.getUserDetail(message.getUser_id(), RealmControl(), myDetail);
                favouriteActivity.friendDetailGlobal = friendDetail;
            }
        }

        this.friendDetail = friendDetail;
    }

    public void doItemClick(View v, ViewHolder holder, int senderID, int messageType) {
        final int holderPosition = holder.getAdapterPosition();
        final int localMsgId = messages.get(holderPosition).getId();
        final int msgId = messages.get(holderPosition).getMessage_id();
        long tempMsgId = 0;
        try {
            tempMsgId = messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {e.printStackTrace();}


        // Outside action mode a click opens the conversation (favourites host) or hides the soft
        // keyboard. Inside action mode it toggles this message's selection.
        if (mActionMode == null) {
            final int cursorPosition = holder.cursorPosition;
            if (favouriteActivity != null) {
                findFriend(messages.get(holderPosition));
                Intent intent;
                // friendDetail must be non-null with a non-null image. An image path containing
                // "broadcast" opens the broadcast chat, and any other path opens the normal chat.
                if (friendDetail.getImage().contains("broadcast")) {
                    intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                } else {
                    intent = new Intent(getActivity(), ChatActivity.class);
                }

                intent.putExtra("friend_detail", friendDetail);
                // The local row id is passed so the opened chat can locate this message.
                intent.putExtra("localMsgId", messages.get(holderPosition).getId());
                AppLog.Log(TAG,"doItemClick", "**********FRIEND DETAIL :: friend_detail");
                getActivity().startActivity(intent);
            } else {
                InputMethodManager inputManager =
                        (InputMethodManager) mainActivity.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(holder.itemView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // This reads the row at holder.cursorPosition, not at holderPosition, so both must
                // be valid indexes into messages.
                int type = messages.get(cursorPosition).getMessage_type();
                String message = messages.get(cursorPosition).getMessage();
            }
        } else {
            // Messages of type -99 can never be selected, and trying shows a toast instead.
            if (messages.get(holderPosition).getMessage_type() != -99) {
                // Toggle the selection state
                if (!v.isSelected()) {
                    selectedMessages.add(messages.get(holderPosition));
                    // The title is the number of selected messages, as text.
                    mActionMode.setTitle(selectedMessages.size()+"");
                    if (!messages.get(holderPosition).isSelected()) {
                        messages.get(holderPosition).setSelected(true);
                        v.setSelected(true);
                    }
                } else {
                    selectedMessages.remove(messages.get(holderPosition));
                    mActionMode.setTitle(selectedMessages.size()+"");
                    if (messages.get(holderPosition).isSelected()) {
                        messages.get(holderPosition).setSelected(false);
                        v.setSelected(false);
                    }
                }

                // Update the selection menu
                organizeMenu();
            } else {
                Toast.makeText(mainActivity, mainActivity.getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private final UserDetail myDetail;
    private UserDetail friendDetail;

    /**
     * Every part is hidden first and then only view1 is shown. Without this, a recycled row could
     * show parts from its previous message type. Types 1 and -1 use llChatMessage, and every other
     * type sits inside the llChat wrapper.
     */
    public void setVisibleMine(ViewHolder holder, View view1, int messagetype) {

        holder.rlContactPart.setVisibility(View.GONE);
        holder.rlFilePart.setVisibility(View.GONE);
        holder.rLayoutSound.setVisibility(View.GONE);
        holder.rLayout.setVisibility(View.GONE);
        holder.llChatMessage.setVisibility(View.GONE);
        holder.llChat.setVisibility(View.GONE);

        view1.setVisibility(View.VISIBLE);

        // view1 is already visible at this point. This only chooses between the bare message
        // layout and the llChat wrapper.
        if (messagetype == 1 || messagetype == -1) {
            holder.llChat.setVisibility(View.GONE);
            holder.llChatMessage.setVisibility(View.VISIBLE);
        } else {
            holder.llChat.setVisibility(View.VISIBLE);
            holder.llChatMessage.setVisibility(View.GONE);
        }
    }

    public void setVisibleFriend(ViewHolder holder, View view1, int messagetype) {
        holder.rlContactPartF.setVisibility(View.GONE);
        holder.rlFilePartF.setVisibility(View.GONE);
        holder.rLayoutSoundF.setVisibility(View.GONE);
        holder.rLayoutF.setVisibility(View.GONE);
        holder.llChatMessageF.setVisibility(View.GONE);

        view1.setVisibility(View.VISIBLE);
        if (messagetype == 1 || messagetype == -1) {
            holder.llChatF.setVisibility(View.GONE);
            holder.llChatMessageF.setVisibility(View.VISIBLE);
        } else {
            holder.llChatF.setVisibility(View.VISIBLE);
            holder.llChatMessageF.setVisibility(View.GONE);
        }

    }

    public void PrepareMessageTypeVisibility(ViewHolder holder,  int senderID, int messageType, int message_status) {

        // Adapter Position Informations
        final int holderPosition = holder.getAdapterPosition();
        int localMsgId = messages.get(holderPosition).getId();
        int msgId = messages.get(holderPosition).getMessage_id();
        long tempMsgId = 0;
        try {
            tempMsgId = messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {e.printStackTrace();}

        // rlMine and rlFriend are always set as a pair, so exactly one side is shown. Types 0, 5
        // and anything unlisted leave the inner parts untouched, so a recycled row keeps whatever
        // visibility its previous binding left.
        if (isFriendsMessage(senderID)) {
            holder.rlMine.setVisibility(View.GONE);
            holder.rlFriend.setVisibility(View.VISIBLE);

            switch (messageType) {
                case -1:
                    setVisibleFriend(holder, holder.llChatMessageF, messageType);
                    break;
                case 1:
                    setVisibleFriend(holder, holder.llChatMessageF, messageType);
                    break;
                case 2:
                    setVisibleFriend(holder, holder.rLayoutF, messageType);
                    break;
                case 3:
                    setVisibleFriend(holder, holder.rLayoutF, messageType);
                    break;
                case 4:
                    setVisibleFriend(holder, holder.rLayoutF, messageType);
                    break;
                case 6:
                    setVisibleFriend(holder, holder.rlContactPartF, messageType);
                    break;
                case 7:
                    setVisibleFriend(holder, holder.rLayoutSoundF, messageType);
                    break;
                case 8:
                    setVisibleFriend(holder, holder.rlFilePartF, messageType);
                    break;
                default:
                    break;
            }
        } else {
            holder.rlMine.setVisibility(View.VISIBLE);
            holder.rlFriend.setVisibility(View.GONE);

            switch (messageType) {
                case -1:
                    setVisibleMine(holder, holder.llChatMessage, messageType);
                    break;
                case 1:
                    setVisibleMine(holder, holder.llChatMessage, messageType);
                    break;
                case 2:
                    setVisibleMine(holder, holder.rLayout, messageType);
                    break;
                case 3:
                    setVisibleMine(holder, holder.rLayout, messageType);
                    break;
                case 4:
                    setVisibleMine(holder, holder.rLayout, messageType);
                    break;
                case 6:
                    setVisibleMine(holder, holder.rlContactPart, messageType);
                    break;
                case 7:
                    setVisibleMine(holder, holder.rLayoutSound, messageType);
                    break;
                case 8:
                    setVisibleMine(holder, holder.rlFilePart, messageType);
                    break;
                default:
                    break;
            }
        }
    }

    public void PrepareLocation(ViewHolder holder,  int senderID,int messageType, int
            message_status, final String message) {

        // Adapter Position Informations
        final int holderPosition = holder.getAdapterPosition();
        int localMsgId = messages.get(holderPosition).getId();
        int msgId = messages.get(holderPosition).getMessage_id();
        long tempMsgId = 0;
        try {
            tempMsgId = messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {e.printStackTrace();}

        // Both headers are hidden first. The sender check further down turns on the one that
        // matches the side being shown.
        holder.tvHeader.setVisibility(View.GONE);
        holder.tvHeaderF.setVisibility(View.GONE);

        AppLog.Log(TAG, "PrepareLocation", "LOCATION :: " + message);
        String lat, lon, placeName, placeAddress;

        holder.iv_message_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String lat;
                String lon;
                // This tries the same formats in the same order as the binding below. A message
                // with neither separator but containing "false" shows a toast, and any other
                // message does nothing on click.
                if (message.contains("?--")) {
                    String[] msg = message.split("\\?--");
                    lat = msg[0].replace("\\","");
                    lon = msg[1].replace("\\","");
                    openMap("Location of "+ friendDetail.getName(), lat, lon);
                } else if (message.contains(",")) {
                    String[] msg = message.split(",");
                    lat = msg[0];
                    lon = msg[1];
                    openMap("Location of "+ friendDetail.getName(), lat, lon);
                } else if (message.contains("false")) {
                    Toast.makeText(mainActivity,mainActivity.getString(R.string.error_no_location_found), Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.iv_message_imageF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String lat;
                String lon;
                if (message.contains("?--")) {
                    String[] msg = message.split("\\?--");
                    lat = msg[0].replace("\\","");
                    lon = msg[1].replace("\\","");
                    openMap("Location of "+ friendDetail.getName(), lat, lon);
                } else if (message.contains(",")) {
                    String[] msg = message.split(",");
                    lat = msg[0];
                    lon = msg[1];
                    openMap("Location of "+ friendDetail.getName(), lat, lon);
                } else if (message.contains("false")) {
                    Toast.makeText(mainActivity,mainActivity.getString(R.string.error_no_location_found), Toast.LENGTH_LONG).show();
                }
            }
        });

        String image_url, desc = null;

        boolean visibility = true;

        if (!isFriendsMessage(senderID)) {
            holder.tvHeader.setVisibility(View.VISIBLE);
            holder.tvHeaderF.setVisibility(View.GONE);
        } else {
            holder.tvHeader.setVisibility(View.GONE);
            holder.tvHeaderF.setVisibility(View.VISIBLE);
        }

        // The location text is expected as "lat?--lon?--name?--address", with backslashes stripped
        // from every part. If any of the four parts is missing, the ArrayIndexOutOfBoundsException
        // sends it to the comma form "lat,lon". If that also fails, the same fixed coordinate is
        // used for both lat and lon. For example, "41.0,29.0" gives lat "41.0" and lon "29.0", and
        // desc stays null.
        try {
            lat = message.split("\\?--")[0].replace("\\","");
            lon = message.split("\\?--")[1].replace("\\","");
            image_url = getImageUrlFromLatLon(lat, lon);

            placeName = message.split("\\?--")[2].replace("\\","");
            placeAddress = message.split("\\?--")[3].replace("\\","");
            desc = "<b>"+placeName+"</b><br/>" + placeAddress;
            AppLog.Log(TAG, "PrepareLocation", desc);

            holder.tvHeader.setText(Html.fromHtml(desc));
            holder.tvHeaderF.setText(Html.fromHtml(desc));

            // The header is hidden when its text is empty or when the friend header reads "msg".
            if (holder.tvHeader.getText().toString().equals("") || holder.tvHeaderF.getText().toString().equals("msg")) {
                holder.tvHeader.setVisibility(View.GONE);
                holder.tvHeaderF.setVisibility(View.GONE);
            }
            // A degree sign anywhere in the description hides the text bubble below, even though
            // the header text has already been set.
            if (desc.contains("°")) {
                visibility = false;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            try {
                lat = message.split(",")[0];
                lon = message.split(",")[1];
                image_url = getImageUrlFromLatLon(lat, lon);
            } catch (ArrayIndexOutOfBoundsException e2) {
                lat = lon = "38.423734";
                image_url = getImageUrlFromLatLon(lat, lon);
            }
        } catch (Exception e2) {
            lat =lon= "38.423734";
            image_url = getImageUrlFromLatLon(lat, lon);
        }

        AppLog.Log(TAG, "PrepareLocation", "desc2 "+desc);

        // The text bubble shows only when a place description was parsed and has no degree sign. A
        // null desc hides both the mine and friend text views, whichever side is shown.
        if (isFriendsMessage(senderID)) {
            holder.itemProgressF.setVisibility(View.GONE);
            if (desc != null && visibility) {
                holder.tvMessageF.setGravity(Gravity.START);
                holder.tvMessageF.setVisibility(View.VISIBLE);
            } else {
                holder.tvMessageF.setVisibility(View.GONE);
            }
            if (desc == null) {
                holder.tvMessageF.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.GONE);
            }
            holder.iv_message_imageF.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.frame2));
            Glide.with(mainActivity).load(image_url).into(holder.iv_message_imageF);
        } else {
            holder.itemProgress.setVisibility(View.GONE);
            if (desc != null && visibility) {
                holder.tvMessage.setGravity(Gravity.START);
                holder.tv_message_chat_item_outer.setGravity(Gravity.START);
                holder.tvMessage.setVisibility(View.VISIBLE);
                holder.tvMessage.setText(Html.fromHtml(desc));
            } else {
                holder.tvMessage.setVisibility(View.GONE);
            }
            if (desc == null) {
                holder.tvMessageF.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.GONE);
            }
            holder.iv_message_image.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.frame));
            Glide.with(mainActivity).load(image_url).into(holder.iv_message_image);
        }
    }

    /**
     * The host is checked in a fixed order: chat, then broadcast, then favourites. The result is
     * null if the adapter has no host. getActivity and the progress helpers below follow the same
     * order.
     */
    public Realm RealmControl() {
        Realm realm = null;


        if (chatActivity != null) {
            realm = chatActivity.realm;
        } else if (bchatActivity != null) {
            realm = bchatActivity.realm;
        } else if (favouriteActivity != null) {
            realm = favouriteActivity.realm;
        }

        return realm;
    }

    public AppCompatActivity getActivity() {
        AppCompatActivity activity = null;
        if (chatActivity != null) {
            activity = chatActivity;
        } else if (bchatActivity != null) {
            activity = bchatActivity;
        } else if (favouriteActivity != null){
            activity = favouriteActivity;
        }
        return activity;
    }

    public boolean ControlContainsKey(int temp_msg_id) {

        boolean progress = false;

        if (chatActivity != null) {
            progress = chatActivity.progresses1.containsKey(temp_msg_id);
        } else if (bchatActivity != null) {
            progress = bchatActivity.progresses1.containsKey(temp_msg_id);
        }  else if (favouriteActivity != null) {
            progress = favouriteActivity.progresses1.containsKey(temp_msg_id);
        }

        return progress;
    }

    /**
     * This reads the same host's progresses1 map that ControlContainsKey checks, so the key should
     * be confirmed there first.
     */
    public int getProgressValue(int temp_msg_id) {

        int value = 0;

        if (chatActivity != null) {
            value = chatActivity.progresses1.get(temp_msg_id);
        } else if (bchatActivity != null) {
            value = bchatActivity.progresses1.get(temp_msg_id);
        }  else if (favouriteActivity != null) {
            value = favouriteActivity.progresses1.get(temp_msg_id);
        }

        return value;
    }

    /**
     * This returns 98 whenever any host is set, and 0 when none is.
     */
    public int getForwardMessages() {
        int value = 0;

        if (chatActivity != null || bchatActivity != null || favouriteActivity != null) {
            value = 98;
        }

        return value;
    }

    /**
     * The window starts 3 below the host's static limit, so a limit of 20 gives 17. With no host
     * the result is 0.
     */
    public int getLimitStart() {
        int value = 0;

        if (chatActivity != null) {
            value = ChatActivity.limit - 3;
        } else if (bchatActivity != null) {
            value = ChatBroadcastActivity.limit - 3;
        }  else if (favouriteActivity != null) {
            value = FavouritesActivity.limit - 3;
        }
        return value;
    }

    /**
     * The window ends 3 above the host's static limit, so a limit of 20 gives 23. With no host the
     * result is 0.
     */
    public int getLimitEnd() {
        int value = 0;

        if (chatActivity != null) {
            value = ChatActivity.limit + 3;
        } else if (bchatActivity != null) {
            value = ChatBroadcastActivity.limit + 3;
        }  else if (favouriteActivity != null) {
            value = FavouritesActivity.limit + 3;
        }
        return value;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_* attributes on the item root are not
        // applied.
        final View view = View.inflate(mainActivity, R.layout.list_item_chat, null);
        return new ViewHolder(view);
    }

    /**
     * The local database id is used as the item id. RecyclerView only treats it as stable when
     * setHasStableIds(true) is set.
     */
    @Override
    public long getItemId(int position) {
        long itemId = messages.get(position).getId();
        AppLog.Log(TAG, "getItemId", " getItemId position:: "+position +"; itemId:"+itemId);
        return itemId;
    }


}
