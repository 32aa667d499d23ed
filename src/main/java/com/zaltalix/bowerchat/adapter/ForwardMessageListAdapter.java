/*
 * Lists contacts for forwarding messages. Tapping a row with a nonzero user id opens a chat or
 * broadcast chat screen that carries the messages, and the picker closes. Letter headers and
 * dividers come from firstLetters, which addLists builds. onBindViewHolder reads it at the bound
 * position and its neighbours, so addLists must have run on the current contents before rows bind.
 * getFilter snapshots the rows once into allUsers. UserFilter matches names against that snapshot,
 * replaces the shown rows in place, then calls addLists with an empty batch so the letters match
 * the new contents.
 */
package com.zaltalix.bowerchat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.ShareUserListActivity;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class ForwardMessageListAdapter extends RecyclerView.Adapter<ForwardMessageListAdapter.ViewHolder> implements Filterable {
    private static final String TAG = ForwardMessageListAdapter.class.getSimpleName();
    /**
     * Built with Glide.with on the activity, so photo loads follow that activity's lifecycle.
     */
    RequestManager glide;
    private List<UserDetail> list;
    private int rowLayout;
    private ShareUserListActivity lAct;
    /**
     * One uppercase first letter, or "#", per row of list at the same index; null until addLists
     * has run on a nonempty list.
     */
    private String[] firstLetters;
    private LayoutInflater inflater;
    private List<UserDetail> displayList;
    /**
     * Null until getFilter is first called; after that it holds every row, and addLists keeps
     * appending to it.
     */
    private List<UserDetail> allUsers;

    /**
     * Sent to the chat screen as the "message_type_share" extra.
     */
    private int message_type;
    /**
     * Sent to the chat screen as the "messages" parcelable list extra.
     */
    private ArrayList<MessageModel> messages;

    /**
     * The rows shown are the given list object itself; the filter searches a copy of every row.
     * The messages pass unchanged to whichever chat screen is picked.
     */
    public ForwardMessageListAdapter(List<UserDetail> list, ArrayList<MessageModel> messages, int rowLayout, ShareUserListActivity lAct, Context context) {
        this.list = list;
        this.rowLayout = rowLayout;
        this.lAct = lAct;
        this.message_type = message_type;
        this.messages = messages;
        glide = Glide.with(lAct);
    }

    @Override
    public Filter getFilter() {
        // The snapshot is taken only once because a filter later shrinks list in place; copying it
        // again would lose the rows that were filtered out.
        if (allUsers == null) {
            allUsers = new ArrayList<>(list);
        }
        // Each call returns a new filter, but every filter searches the same allUsers snapshot.
        return new UserFilter(this, allUsers);
    }

    /**
     * Appends to the adapter list, and firstLetters is rebuilt for the whole adapter list, with one
     * entry per element at the same index. An empty adapter list leaves firstLetters as it was.
     */
    public void addLists(List<UserDetail> list) {
        // Keeps the snapshot in step with the shown rows, so a later search also finds appended
        // users.
        if (allUsers != null) {
            allUsers.addAll(list);
        }
        this.list.addAll(list);
        // The insert starts at the old size: with 10 rows and a batch of 3, the size becomes 13
        // and rows 10 to 12 are announced.
        notifyItemRangeInserted(this.list.size() - list.size(), list.size());
        // From here on the parameter points at the whole adapter list, so the loop covers every
        // row and not just the batch.
        list = this.list;
        if (list.size() != 0) {
            firstLetters = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName() != null) {
                    if (list.get(i).getName().length() > 0) {
                        try {
                            // For "  anna" the trimmed name gives "A". A name of only spaces trims
                            // to empty, so charAt(0) throws and the catch stores "#".
                            firstLetters[i] = String.valueOf(list.get(i).getName().trim().charAt(0)).toUpperCase();
                        } catch (Exception e) {
                            e.printStackTrace();
                            firstLetters[i] = "#";
                        }
                    } else {
                        firstLetters[i] = "#";
                    }
                } else {
                    firstLetters[i] = "#";
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the row gets its layout params, but the row is not attached here
        // because RecyclerView attaches it itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        ViewHolder vh = new ForwardMessageListAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ForwardMessageListAdapter.ViewHolder viewHolder, final int position) {
        final UserDetail userDetail = list.get(position);

        viewHolder.tvName.setText(userDetail.getName());

        // Only rows with a nonzero user id get the chat icons, a photo load and a click handler.
        // Rows with id 0 get the placeholder photo, no chat icons and no click handler.
        if (userDetail.getUserId() != 0) {
            // Holders are recycled, so every visibility is set again on each bind rather than
            // trusted from an earlier row.
            viewHolder.tvInvite.setVisibility(View.GONE);
            viewHolder.ivBowerLogo.setVisibility(View.VISIBLE);
            viewHolder.ivChat.setVisibility(View.VISIBLE);
            viewHolder.tvFirstLetter.setVisibility(View.GONE);

            // The photo is decoded at 56 dp square, centre-cropped and cached on disk in both
            // source and resized form. The placeholder shows while it loads and the profile
            // drawable shows on failure.
            glide.load("https://images.example/circle.php?imagesrc=" + userDetail.getImage())
                    .placeholder(R.drawable.profile_circle)
                    .error(R.drawable.profile)
                    .dontAnimate()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(Utils.dpToPx(56), Utils.dpToPx(56))
                    .into(viewHolder.ivImage);

            // The listener is set again on each bind because a recycled holder may have had it
            // cleared by the id-0 branch.
            viewHolder.cvUserItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateActivity(userDetail, viewHolder.ivImage);
                }
            });
        } else {
            // Cancels any photo load still pending for this recycled holder, so an earlier user's
            // photo cannot land over the placeholder.
            Glide.clear(viewHolder.ivImage);
            viewHolder.ivImage.setImageResource(R.drawable.profile_circle);
            viewHolder.ivBowerLogo.setVisibility(View.GONE);
            viewHolder.ivChat.setVisibility(View.GONE);
            viewHolder.cvUserItem.setOnClickListener(null);
        }

        // Show the letter header only on the first item of each letter group
        String lastLetter = null;
        if (position > 0) {
            lastLetter = firstLetters[position - 1];
        }

        // With letters A, A, B: row 1 matches row 0 and hides its header, and row 2 differs, so it
        // shows "B".
        if (lastLetter != null && firstLetters[position].equals(firstLetters[position - 1])) {
            viewHolder.rlLetterUp.setVisibility(View.GONE);
        } else {
            viewHolder.rlLetterUp.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(firstLetters[position]);
        }

        // Row 0 has no row before it, so it always carries its letter header.
        if (position == 0) {
            viewHolder.rlLetterUp.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(firstLetters[position]);
        }

        // The last row never shows a divider.
        if (position == list.size() - 1) viewHolder.viewChatItemDivider.setVisibility(View.GONE);
        else viewHolder.viewChatItemDivider.setVisibility(View.VISIBLE);

        // The divider is also hidden when the next row starts a new letter. With A, A, B: row 0
        // keeps its divider, and rows 1 and 2 lose theirs.
        if (!(position == firstLetters.length - 1 || firstLetters[position].equals(firstLetters[position + 1])))
            viewHolder.viewChatItemDivider.setVisibility(View.GONE);

        // The info panel is hidden on every row.
        viewHolder.rlInfo.setVisibility(View.GONE);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != list ? list.size() : 0);
    }

    @SuppressLint("NewApi")
    public void animateActivity(UserDetail userDetail, View appIcon) {
        Intent letterActivity = null;

        // A user whose image value contains "broadcast" opens the broadcast chat screen; any other
        // opens the one-to-one chat.
        if (userDetail.getImage().contains("broadcast")) {
            letterActivity = new Intent(lAct, ChatBroadcastActivity.class);
        } else {
            letterActivity = new Intent(lAct, ChatActivity.class);
        }

        letterActivity.putExtra("friend_detail", userDetail);
        letterActivity.putParcelableArrayListExtra("messages", messages);
        letterActivity.putExtra("message_type_share", message_type);
        lAct.startActivity(letterActivity);
        // Sets result -1 (Activity.RESULT_OK), then finishes the picker so going back does not
        // return to it.
        lAct.setResult(-1);
        lAct.finish();
    }

    /**
     * Looks up each row's views once, when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public ImageView ivImage;
        public RelativeLayout rlLetterUp;
        public TextView tvLetter;
        public CardView cvUserItem;
        public TextView tvInvite;
        public ImageView ivBowerLogo, ivChat;
        public RelativeLayout rlInfo;
        public TextView tvBowerUserCount;
        public TextView tvFirstLetter;
        public View viewChatItemDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_user_name);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_user_image);
            rlLetterUp = (RelativeLayout) itemView.findViewById(R.id.letterUp);
            tvLetter = (TextView) itemView.findViewById(R.id.tvLetter);
            cvUserItem = (CardView) itemView.findViewById(R.id.cv_user_item);
            tvInvite = (TextView) itemView.findViewById(R.id.tv_invite);
            ivBowerLogo = (ImageView) itemView.findViewById(R.id.iv_bower_logo);
            ivChat = (ImageView) itemView.findViewById(R.id.iv_chat_user);
            tvFirstLetter = (TextView) itemView.findViewById(R.id.tv_first_letter);
            viewChatItemDivider = itemView.findViewById(R.id.viewChatItemDivider);
            rlInfo = (RelativeLayout) itemView.findViewById(R.id.rl_info);
            tvBowerUserCount = (TextView) itemView.findViewById(R.id.tv_bower_user_count);
        }
    }

    /**
     * Holds the adapter and the snapshot it searches. Matching runs in performFiltering, and
     * publishResults then writes into the adapter.
     */
    private static class UserFilter extends Filter {

        private final ForwardMessageListAdapter adapter;
        private final List<UserDetail> originalList;

        private UserFilter(ForwardMessageListAdapter adapter, List<UserDetail> listIn) {
            this.adapter = adapter;
            this.originalList = listIn;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this off the UI thread; it reads only the snapshot and never the
            // adapter's list.
            List<UserDetail> filteredList = new ArrayList<>();
            FilterResults results = new FilterResults();
            if (constraint.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                // The query is lowercased and trimmed: "  Ann " becomes "ann", which matches
                // "Joanna". Users with a null name never match.
                final String filterPattern = constraint.toString().toLowerCase().trim();

                boolean foundResult = false;
                for (final UserDetail user : originalList) {
                    if (user.getName() != null && user.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(user);
                        foundResult = true;
                    }
                }
                // A query that matches nobody shows every user rather than an empty list.
                if (!foundResult) filteredList.addAll(originalList);
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing the shown list loses no users because the snapshot is a separate list.
            adapter.list.clear();
            adapter.list.addAll((List) results.values);
            // An empty batch adds nothing and rebuilds the letters for the new contents.
            adapter.addLists(new ArrayList<UserDetail>());
            // The contents were replaced as a whole, so every row is redrawn.
            adapter.notifyDataSetChanged();
        }
    }
}
