package com.zaltalix.bowerchat.adapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.bumptech.glide.Glide;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {

    private ActionMode mActionMode;

    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();

    private List<Message> selectedMessages = new ArrayList<Message>();

    private FavouritesActivity favouritesActivity;

    private UserDetail friendDetail;

    private void prepareFriendMessage(final ViewHolder viewHolder, final Message tmpMessage, String messageTime) {
        viewHolder.tvFriendMessageSendTime.setText(messageTime);

        if (tmpMessage.isFavourite()) {
            viewHolder.ivFriendMessageFavourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivFriendMessageFavourite.setVisibility(View.GONE);
        }

        viewHolder.tvFriendMessage.setText(Html.fromHtml(tmpMessage.getMessage()
                + prepareBlanks(10, viewHolder.ivFriendMessageFavourite.getVisibility() == View.VISIBLE, false)));
        viewHolder.tvFriendMessage.setVisibility(View.VISIBLE);

        viewHolder.tvFriendMessage.setLinkTextColor(Color.BLACK);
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

        if (desc != null && nodesc) {
            viewHolder.tvFriendLocationHeader.setVisibility(View.VISIBLE);
            viewHolder.tvFriendLocationHeader.setText(Html.fromHtml(desc));
        } else {
            viewHolder.tvFriendLocationHeader.setVisibility(View.GONE);
        }

        if (desc == null) {
            viewHolder.tvFriendLocationHeader.setVisibility(View.GONE);
        }

        viewHolder.ivFriendLocation.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.frame));

        Glide.with(getActivity())
                .load(url)
                .placeholder(R.drawable.googlemaps_cms)
                .error(R.drawable.googlemaps_cms)
                .into(viewHolder.ivFriendLocation);

    }

}
