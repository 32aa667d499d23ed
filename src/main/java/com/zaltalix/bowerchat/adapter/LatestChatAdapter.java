/*
 * Binds the chat list rows and keeps two lists: originalList holds every chat, and list holds the
 * rows shown. The Filter replaces list with the chats whose names match, and refresh restores it.
 * Each bind loads the round picture (the local file first, then the server), formats the clock of
 * the last message, and counts unread messages in the caller's Realm. Taps go through openChat.
 * The long-press menu deletes or archives through RealmAdapter, and removeChat then drops the row
 * from both lists and broadcasts "message_update".
 */
package com.zaltalix.bowerchat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.ChatlistActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.readystatesoftware.viewbadger.BadgeView;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of the chat list: personal chats, groups and broadcasts, with the last message, its clock
 * and the unread count. A tap opens the chat; a long press offers open, delete, detail and archive.
 */
public class LatestChatAdapter extends RecyclerView.Adapter<LatestChatAdapter.ViewHolder> implements Filterable {

    private static final String TAG = LatestChatAdapter.class.getSimpleName();
    /**
     * These are the rows on screen. The filter and refresh swap in new lists, so after either one
     * this is no longer the caller's list.
     */
    private List<UserDetail> list;
    /**
     * Every chat, whatever the current filter; each filtering pass starts from here.
     */
    private final List<UserDetail> originalList;
    private final UserDetail myDetail;
    private final int rowLayout;
    private final Activity lAct;
    /**
     * The caller's Realm. Unread counts, deletes and archiving all run on it, so it must stay open
     * while rows bind or the menu acts.
     */
    private final Realm realm;
    private final RequestManager glide;

    public LatestChatAdapter(List<UserDetail> list, UserDetail myDetail, int rowLayout, Activity lAct, Context context, Realm realm) {
        // The list is kept by reference, so addLists also appends to the caller's list until a
        // filter or refresh replaces it; originalList is a separate copy.
        this.list = list;
        this.originalList = new ArrayList<UserDetail>(list);
        this.myDetail = myDetail;
        this.rowLayout = rowLayout;
        this.lAct = lAct;
        this.realm = realm;
        glide = Glide.with(lAct);
    }

    public void addLists(List<UserDetail> list) {
        // New rows go after the current ones: 5 rows plus 3 new ones give an insert of 3 at
        // position 5. Both lists take the new rows, so a later filter or refresh still sees them.
        int start = this.list.size();
        this.list.addAll(list);
        this.originalList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Shows every chat again after a search.
     */
    public void refresh() {
        // A fresh copy, so later removals from the shown rows never touch originalList.
        list = new ArrayList<UserDetail>(originalList);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<UserDetail> filteredList = new ArrayList<UserDetail>();
                // Filter runs this method on a worker thread and publishResults on the UI thread.
                // A null or blank constraint keeps every chat. Otherwise a chat matches when its
                // name contains the constraint, ignoring case: "ea" keeps "Team" and "Beach trip".
                // Chats without a name show up only for a blank search.
                String filterPattern = constraint == null ? "" : constraint.toString().toLowerCase().trim();
                for (UserDetail chat : originalList) {
                    if (filterPattern.length() == 0
                            || (chat.getName() != null && chat.getName().toLowerCase().contains(filterPattern))) {
                        filteredList.add(chat);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown rows are replaced wholesale, so the positions of earlier binds no
                // longer apply, hence the full refresh.
                list = (List<UserDetail>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        final UserDetail userDetail = list.get(i);
        // A broadcast is a group row whose image name contains "broadcast". That test decides the
        // unread count, the menu entries and which screen opens.
        final boolean isBroadcast = userDetail.isGroup() && userDetail.getImage().contains("broadcast");
        viewHolder.tvName.setText(userDetail.getName());

        // The round picture saved by fetchImages first, else the server's round image.
        glide.load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(userDetail.getImage())))
                .placeholder(R.drawable.profile_circle)
                .error(R.drawable.profile)
                .listener(new RequestListener<File, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // When the local file fails, a second request loads the server's round
                        // image into the same view at 56 dp, with disk caching.
                        glide.load("https://images.example/circle.php?imagesrc=" + userDetail.getImage())
                                .placeholder(R.drawable.profile_circle)
                                .error(R.drawable.profile)
                                .dontAnimate()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .override(Utils.dpToPx(56), Utils.dpToPx(56))
                                .into(viewHolder.ivImage);
                        // Returning false leaves the failure to Glide's own handling, which shows
                        // the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .dontAnimate()
                .centerCrop()
                .override(Utils.dpToPx(56), Utils.dpToPx(56))
                .into(viewHolder.ivImage);
        // Tapping the picture opens the detail screen instead of the chat.
        viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openFriendDetail(lAct, userDetail);
            }
        });

        try {
            // The stored time is read as text. If it has more than three space-separated parts,
            // the fourth holds the time, so "Tue Mar 05 14:23:11 GMT 2019" shows "14:23".
            // Otherwise the first part is taken as epoch milliseconds, formatted, and the first
            // five characters of its time part are shown.
            String[] fullText = String.valueOf(userDetail.getMessageTime()).split(" ");
            if (fullText.length > 3)
                viewHolder.tvMessageClock.setText(String.valueOf(fullText[3].substring(0, 5)));
            else {
                long datemillisecond = Long.parseLong(fullText[0]);
                String tmpdate = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date(datemillisecond)).toString();

                fullText = tmpdate.split(" ");
                if (fullText.length > 1)
                    viewHolder.tvMessageClock.setText(String.valueOf(fullText[1].substring(0, 5)));
                else
                    viewHolder.tvMessageClock.setText("");
            }
        } catch (Exception n) {
            // Any failure, such as a missing time, a part that is not a number or a part shorter
            // than five characters, leaves the clock blank.
            viewHolder.tvMessageClock.setText("");
        }
        viewHolder.tvLastMessage.setText(userDetail.getLastMessage());

        // Broadcasts only send, so they have nothing unread.
        int unread = 0;
        if (!isBroadcast) {
            // Groups are counted with who 2 and personal chats with who 1, the same codes the chat
            // screen uses.
            unread = RealmAdapter.getUnreadMessagesCount(myDetail.getUserId(), userDetail.getUserId(), userDetail.isGroup() ? 2 : 1, realm);
        }
        // Rows are recycled, so the badge is hidden explicitly when there is nothing unread.
        if (unread > 0) {
            viewHolder.badge.setText(String.valueOf(unread));
            viewHolder.badge.show();
        } else {
            viewHolder.badge.hide();
        }

        viewHolder.cvChatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChat(userDetail, isBroadcast, viewHolder.ivImage);
            }
        });
        viewHolder.cvChatItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(lAct);
                builderSingle.setTitle(lAct.getString(R.string.popup_select));

                // The order is the order of `which` below: open, delete, detail, archive.
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(lAct, android.R.layout.simple_list_item_1);
                arrayAdapter.add(lAct.getString(R.string.popup_open_chat));
                // Broadcasts get three entries and no archive, so which 3 only ever reaches groups
                // and personal chats.
                if (isBroadcast) {
                    arrayAdapter.add(lAct.getString(R.string.popup_delete_chat));
                    arrayAdapter.add(lAct.getString(R.string.broadcast_detail));
                } else if (userDetail.isGroup()) {
                    arrayAdapter.add(lAct.getString(R.string.popup_delete_group));
                    arrayAdapter.add(lAct.getString(R.string.popup_group_detail));
                    arrayAdapter.add(lAct.getString(R.string.archive));
                } else {
                    arrayAdapter.add(lAct.getString(R.string.popup_delete_chat));
                    arrayAdapter.add(lAct.getString(R.string.popup_user_detail));
                    arrayAdapter.add(lAct.getString(R.string.archive));
                }

                builderSingle.setNegativeButton(lAct.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openChat(userDetail, isBroadcast, viewHolder.ivImage);
                        } else if (which == 1) {
                            // Each kind deletes its own rows: a broadcast together with its
                            // members under the current user, a group together with its members,
                            // or a personal chat with who 1.
                            if (isBroadcast)
                                RealmAdapter.deleteBroadcastAndMembers(userDetail.getUserId(), myDetail.getUserId(), realm);
                            else if (userDetail.isGroup())
                                RealmAdapter.deleteGroupAndMembers(userDetail.getUserId(), realm);
                            else
                                RealmAdapter.deleteChat(myDetail.getUserId(), userDetail.getUserId(), 1, realm);
                            removeChat(userDetail);
                        } else if (which == 2) {
                            Utils.openFriendDetail(lAct, userDetail);
                        } else if (which == 3) {
                            AppLog.Log(TAG, "onLongClick", "archive " + userDetail.getUserId() + " group " + userDetail.isGroup());
                            RealmAdapter.archiveChat(userDetail.getUserId(), userDetail.isGroup(), realm);
                            removeChat(userDetail);
                        }
                    }
                });
                builderSingle.show();
                // True consumes the long press, so the plain click listener does not also open the
                // chat.
                return true;
            }
        });
        // The last row has no divider. The other rows set it visible again, because a recycled
        // holder may still carry the hidden state.
        if (i == list.size() - 1) {
            viewHolder.viewChatItemDivider.setVisibility(View.GONE);
        } else {
            viewHolder.viewChatItemDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Broadcasts open in their own chat screen; personal and group chats open through the list
     * screen, as its animateActivity does.
     */
    private void openChat(UserDetail userDetail, boolean isBroadcast, View view) {
        // Non-broadcast rows need this adapter to be hosted by ChatlistActivity, since the cast in
        // the else branch fails with any other activity.
        if (isBroadcast) {
            Intent intent = new Intent(lAct, ChatBroadcastActivity.class);
            intent.putExtra("friend_detail", userDetail);
            lAct.startActivity(intent);
        } else {
            ((ChatlistActivity) lAct).animateActivity(userDetail, view);
        }
    }

    /**
     * Takes the row off the list; "message_update" then rebuilds the list and the tab badge.
     */
    private void removeChat(UserDetail userDetail) {
        // The first equal entry is removed from both the shown list and the full list, so the chat
        // stays gone after a search is cleared.
        list.remove(userDetail);
        originalList.remove(userDetail);
        // A full refresh, since the row's position can differ between the filtered list and the
        // full list.
        notifyDataSetChanged();
        LocalBroadcastManager.getInstance(lAct).sendBroadcast(new Intent("message_update"));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != list ? list.size() : 0);
    }

    /**
     * The archive's row views, plus the unread badge.
     */
    public static class ViewHolder extends ArchiveChatAdapter.ViewHolder {
        public final BadgeView badge;

        public ViewHolder(View convertView) {
            // The inherited holder supplies the name, picture, clock, last message, card and
            // divider views that onBindViewHolder fills.
            super(convertView);
            // The unread count sits over the picture, as the chats tab badge sits over its tab.
            badge = new BadgeView(convertView.getContext(), ivImage);
            badge.setTextSize(10);
        }
    }
}
