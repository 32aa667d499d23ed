/*
 * Binds the list of archived chats, both single chats and groups, into RecyclerView rows for
 * ChatlistArchiveActivity. Each row shows the name, a Glide-loaded avatar, the last message and a
 * clock time taken from the message time. Tapping a row opens the chat through the activity's
 * animateActivity, and tapping the avatar opens the friend detail. A long press offers open,
 * delete, detail and, for single chats only, restore from archive. Delete and restore remove the
 * entry from the shared list, update Realm through RealmAdapter on the activity's realm, and then
 * call refreshContent.
 */
package com.zaltalix.bowerchat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.ChatlistArchiveActivity;
import com.zaltalix.bowerchat.GroupDetailActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.UserDetailActivity;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Date;
import java.util.List;

public class ArchiveChatAdapter extends RecyclerView.Adapter<ArchiveChatAdapter.ViewHolder> {

    private static final String TAG = ArchiveChatAdapter.class.getSimpleName();
    /**
     * The caller's list is held by reference. addLists and the long-press actions change it in
     * place.
     */
    private final List<UserDetail> list;
    private final int rowLayout;
    private final ChatlistArchiveActivity cAct;
    private final UserDetail myDetail;
    /**
     * Glide request manager bound to the activity's lifecycle.
     */
    private final RequestManager glide;

    public ArchiveChatAdapter(List<UserDetail> list, UserDetail mydetail, int rowLayout, ChatlistArchiveActivity cAct, Context context) {
        this.list = list;
        this.rowLayout = rowLayout;
        this.cAct = cAct;
        this.myDetail = mydetail;
        glide = Glide.with(cAct);

    }

    /**
     * Appends rows and announces only the new range. For example, with 10 rows present and 5
     * added, positions 10 to 14 are inserted. start is read before addAll so that it is the old
     * size.
     */
    public void addLists(List<UserDetail> list){
        int start = this.list.size();
        this.list.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        final UserDetail userDetail = list.get(i);
        viewHolder.tvName.setText(userDetail.getName());
        // Each avatar is decoded at 75dp square. DiskCacheStrategy.ALL caches both the source and
        // the resized image.
        glide.load("https://app-host.example/images/" + userDetail.getImage())
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.profile_circle)
                .override(Utils.dpToPx(75), Utils.dpToPx(75))
                .into(viewHolder.ivImage);
        viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openFriendDetail(cAct, userDetail);
            }
        });

        try {
            // A time text with more than three space-separated tokens, as in the 'EEE MMM dd
            // HH:mm:ss zzz yyyy' layout, has its time at index 3, and the first five characters
            // are HH:mm. Otherwise the first token is read as epoch milliseconds, formatted, and
            // the first five characters of its time part are shown.
            String[] fullText = String.valueOf(userDetail.getMessageTime()).split(" ");
            if (fullText.length > 3)
                viewHolder.tvMessageClock.setText(String.valueOf(fullText[3].substring(0, 5)));
            else {
                if (fullText[0] == null)
                    viewHolder.tvMessageClock.setText("");
                else {
                    // A null or non-numeric time fails here. The catch then blanks both the clock
                    // and the last message.
                    long datemillisecond = Long.parseLong(fullText[0]);
                    String tmpdate = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date(datemillisecond)).toString();

                    fullText = tmpdate.split(" ");
                    if (fullText.length > 1)
                        viewHolder.tvMessageClock.setText(String.valueOf(fullText[1].substring(0, 5)));
                    else
                        viewHolder.tvMessageClock.setText("");
                }
            }

            // The last message is set only after the clock text has been worked out. Any earlier
            // exception leaves it empty.
            viewHolder.tvLastMessage.setText(userDetail.getLastMessage());

        } catch (Exception n) {
            viewHolder.tvMessageClock.setText("");
            viewHolder.tvLastMessage.setText("");
        }


        viewHolder.cvChatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cAct.animateActivity(userDetail, viewHolder.ivImage);
            }
        });
        viewHolder.cvChatItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(cAct);
                builderSingle.setTitle(cAct.getString(R.string.popup_select));

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(cAct, android.R.layout.simple_list_item_1);
                // The menu position `which` follows the order of these adds. Groups get three
                // entries (0 to 2) and single chats get four (0 to 3), so restore appears only for
                // single chats.
                if (userDetail.isGroup()) {
                    arrayAdapter.add(cAct.getString(R.string.popup_open_chat));
                    arrayAdapter.add(cAct.getString(R.string.popup_delete_group));
                    arrayAdapter.add(cAct.getString(R.string.popup_group_detail));
                } else {
                    arrayAdapter.add(cAct.getString(R.string.popup_open_chat));
                    arrayAdapter.add(cAct.getString(R.string.popup_delete_chat));
                    arrayAdapter.add(cAct.getString(R.string.popup_user_detail));
                    arrayAdapter.add(cAct.getString(R.string.archive_restore));
                }

                builderSingle.setNegativeButton(cAct.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {

                            cAct.animateActivity(userDetail, viewHolder.ivImage);

                        } else if (which == 1) {
                            // The entry is removed by object, so the bound position cannot point
                            // at the wrong row. The whole list is then rebound before Realm is
                            // updated and the activity refreshes.
                            list.remove(userDetail);
                            ArchiveChatAdapter.this.notifyDataSetChanged();
                            if (userDetail.isGroup())
                                RealmAdapter.deleteGroupAndMembers(userDetail.getUserId(), cAct.realm);
                            else
                                RealmAdapter.deleteChat(myDetail.getUserId(), userDetail.getUserId(), 1, cAct.realm);
                            cAct.refreshContent();

                        } else if (which == 2) {
                            Intent intent;
                            if (userDetail.isGroup()) {
                                intent = new Intent(cAct, GroupDetailActivity.class);
                            } else {
                                intent = new Intent(cAct, UserDetailActivity.class);
                            }
                            intent.putExtra("friend_detail", userDetail);
                            cAct.startActivity(intent);
                        } else if (which == 3) {
                            // Restore takes the chat out of this archive list and moves it back in
                            // Realm, then refreshes the activity and confirms with a toast.
                            list.remove(userDetail);
                            ArchiveChatAdapter.this.notifyDataSetChanged();
                            if (userDetail.isGroup())
                                RealmAdapter.deleteGroupAndMembers(userDetail.getUserId(), cAct.realm);
                            else
                                RealmAdapter.restoreArchiveChat(userDetail.getUserId(), cAct.realm);

                            cAct.refreshContent();
                            Toast.makeText(cAct, cAct.getString(R.string.archive_restore_successful), Toast.LENGTH_LONG).show();
                        }

                    }
                });
                builderSingle.show();
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
        // Only the row currently bound as the last position hides its divider.
        if(i == list.size() - 1){
            viewHolder.viewChatItemDivider.setVisibility(View.GONE);
        } else {
            viewHolder.viewChatItemDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (null != list ? list.size() : 0);
    }

    /**
     * Caches the row's views once per inflated layout, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvName;
        public final ImageView ivImage;
        public final TextView tvLastMessage;
        public final TextView tvMessageClock;
        public final CardView cvChatItem;
        public final View viewChatItemDivider;

        public ViewHolder(View convertView) {
            super(convertView);
            tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
            ivImage = (ImageView) convertView.findViewById(R.id.iv_user_image);
            tvLastMessage = (TextView) convertView.findViewById(R.id.tv_last_message);
            tvMessageClock = (TextView) convertView.findViewById(R.id.tv_message_clock);
            cvChatItem = (CardView) convertView.findViewById(R.id.cv_chat_item);
            viewChatItemDivider = convertView.findViewById(R.id.viewChatItemDivider);
        }


    }
}
