/*
 * Presents users as share targets in a RecyclerView with alphabetical letter headers and a name
 * filter, and opens a chat carrying the shared paths when a row is tapped. addLists appends users,
 * announces the inserted range and rebuilds firstLetters for the whole list. onBindViewHolder
 * reads those letters by position, so addLists must have run for the current contents before rows
 * bind. UserFilter matches names against the snapshot in allUsers, rewrites the adapter's list in
 * place and calls addLists with an empty batch to rebuild the letters. animateActivity starts the
 * chat screen and finishes the sharing activity.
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
import com.zaltalix.bowerchat.models.UserDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class ShareFavoriteListAdapter extends RecyclerView.Adapter<ShareFavoriteListAdapter.ViewHolder>  implements Filterable {

    RequestManager glide;
    private static final String TAG = ShareFavoriteListAdapter.class.getSimpleName();
	/**
	 * list is what the RecyclerView shows; filtering clears and refills it in place.
	 */
	private List<UserDetail> list,displayList;
	private LayoutInflater inflater;
	private int rowLayout;
	private ShareUserListActivity lAct;
	/**
	 * Passed on unchanged to the opened chat as share_paths.
	 */
	private ArrayList<String> paths;
	private String[] firstLetters;
	/**
	 * Sent as message_type_share with each opened chat.
	 */
	private int message_type;
	// Every user given to this adapter, kept apart from the displayed list so filtering can restore them.
	private List<UserDetail> allUsers;
	public ShareFavoriteListAdapter(List<UserDetail> list, ArrayList<String> paths, int rowLayout, int message_type,
                                    ShareUserListActivity lAct, Context context) {
		this.list = list;
		this.rowLayout = rowLayout;
		this.lAct = lAct;
		this.message_type = message_type;
		this.paths = paths;
		// Glide requests are bound to the sharing activity's lifecycle.
		this.glide = Glide.with(lAct);

	}
	@Override
	public Filter getFilter() {
		if (allUsers == null) {
			// Copied rather than shared, because publishResults clears list and this snapshot must
			// survive that to restore every user. It is taken on the first call only, so later
			// filters reuse it.
			allUsers = new ArrayList<>(list);
		}
		// Each call returns a new filter over the same snapshot.
		return new UserFilter(this,allUsers);
	}
	/**
	 * Letters are rebuilt for the whole adapter list, by its positions. An empty adapter list
	 * leaves the previous letters in place.
	 */
	public void addLists(List<UserDetail> list) {
		if (allUsers != null) {
			// Once a snapshot exists, new users go into it too, so later filtering can find them.
			allUsers.addAll(list);
		}
		this.list.addAll(list);
		// The start index is the size before appending: 5 existing users plus 3 new give size 8,
		// so positions 5 to 7 are announced.
		notifyItemRangeInserted(this.list.size() - list.size(), list.size());
		// The parameter is pointed at the adapter's list so the loop below covers every row, not
		// just the new batch.
		list = this.list;
		if(list.size()!=0){
			firstLetters = new String[list.size()];
			for (int i = 0; i <list.size(); i++) {
				// A null name, an empty one, or one that is blank after trimming (charAt throws)
				// all map to "#".
				if(list.get(i).getName()!=null){
					if(list.get(i).getName().length()>0){
						try{
							firstLetters[i] = String.valueOf(list.get(i).getName().trim().charAt(0)).toUpperCase();
						}catch(Exception e){
							e.printStackTrace();
							firstLetters[i] = "#";
						}
					}else{
						firstLetters[i] = "#";
					}
				}else{
					firstLetters[i] = "#";
				}
			}
		}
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


            // Only rows with a non-zero user id get the photo, the chat icon and the click
            // handler. Rows with id 0 get the placeholder photo and no click handler.
            if (userDetail.getUserId() != 0) {
                // Real users get the logo and chat icon, and the invite text and letter badge are
                // hidden.
                viewHolder.tvInvite.setVisibility(View.GONE);
                viewHolder.ivBowerLogo.setVisibility(View.VISIBLE);
                viewHolder.ivChat.setVisibility(View.VISIBLE);
                viewHolder.tvFirstLetter.setVisibility(View.GONE);

                // Loads the circular photo at 56dp, center-cropped, with the same drawable shown
                // while loading and on error.
                glide.load("https://images.example/circle.php?imagesrc=" + userDetail.getImage()).placeholder(R.drawable.profile_circle).error(R.drawable.profile_circle).dontAnimate().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).override(Utils.dpToPx(56), Utils.dpToPx(56)).into(viewHolder.ivImage);

                // Tapping the card opens the chat for this row's user, using the photo view.
                viewHolder.cvUserItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        animateActivity(userDetail, viewHolder.ivImage);
                    }
                });
            } else {
                // Clearing cancels any load started while this view held another row, so that
                // photo can't arrive over the placeholder; the click listener is removed for the
                // same recycling reason.
                Glide.clear(viewHolder.ivImage);
                viewHolder.ivImage.setImageResource(R.drawable.profile_circle);
                viewHolder.cvUserItem.setOnClickListener(null);
            }
            String lastLetter = null;
            if (i > 0) {
                lastLetter = firstLetters[i - 1];
            }
            // Example: names Ada, Amir and Bo give A, A, B. Row 1 matches row 0 and hides its
            // header, while row 2 shows B.
            if (lastLetter != null && firstLetters[i].equals(firstLetters[i - 1])) {
                //hide letter header when it matches the previous item
                viewHolder.rlLetterUp.setVisibility(View.GONE);
            } else {
                //draw current letter of cardview
                //First letter of item user name
                viewHolder.rlLetterUp.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(firstLetters[i]);

            }
            //first letter for first item
            if (i == 0) {
                viewHolder.rlLetterUp.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(firstLetters[i]);
            }
            //no divider after the last position
            if (i == list.size() - 1) {
                // For A, A, B the divider shows under row 0. The check below hides it under row 1
                // because B differs, and it is hidden under row 2 as the last row.
                viewHolder.viewChatItemDivider.setVisibility(View.GONE);
            } else {
                viewHolder.viewChatItemDivider.setVisibility(View.VISIBLE);
            }
            //Hide divider when the next item starts with a different letter
            if (i != (firstLetters.length - 1) && !firstLetters[i].equals(firstLetters[i + 1])) {
                //different letter
                viewHolder.viewChatItemDivider.setVisibility(View.GONE);

            }
            // The info row is hidden on every bind.
            viewHolder.rlInfo.setVisibility(View.GONE);

	    }

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}
	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@SuppressLint("NewApi")
	public void animateActivity(UserDetail userDetail, View appIcon) {
		Intent intent;
		// The target screen is chosen by the image string: one containing "broadcast" opens the
		// broadcast chat, and anything else opens the normal chat.
		if (userDetail.getImage().contains("broadcast")) {
			intent = new Intent(lAct, ChatBroadcastActivity.class);
		} else {
			intent = new Intent(lAct, ChatActivity.class);
		}
        // The user travels as friend_detail, which requires UserDetail to be Serializable or
        // Parcelable.
        intent.putExtra("friend_detail", userDetail);
        intent.putStringArrayListExtra("share_paths", paths);
        intent.putExtra("message_type_share",message_type);

        lAct.startActivity(intent);
        // The sharing activity finishes right after starting the chat, so it is removed from the
        // back stack.
        lAct.finish();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

	    public TextView tvName;
	    public ImageView ivImage;
		public RelativeLayout rlLetterUp;
		public TextView tvLetter;
        public CardView cvUserItem;
        public TextView tvInvite;
        public ImageView ivBowerLogo;

        public ImageView ivChat;
        public TextView tvFirstLetter;
        public View viewChatItemDivider;
        public RelativeLayout rlInfo;
        public TextView tvBowerUserCount;

	    /**
	     * Every child is looked up once. Ids missing from rowLayout come back null, so the layout
	     * must provide each view that onBindViewHolder touches.
	     */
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
     * Filters by name against the adapter's full list of users.
     */
    private static class UserFilter extends Filter {
        private final ShareFavoriteListAdapter adapter;
        private final List<UserDetail> originalList;

        private UserFilter(ShareFavoriteListAdapter adapter, List<UserDetail> listIn) {
            this.adapter = adapter;
            this.originalList = listIn;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<UserDetail> filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();

            // An empty constraint shows every user in the snapshot.
            if (constraint.length() == 0) {
                filteredList.addAll(originalList);

            } else {
                boolean foundResult = false;
                // Matching is a case-insensitive substring test against the trimmed pattern: "an"
                // matches Anna and Dan. Users with a null name never match.
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (final UserDetail user: originalList) {
                    if (user.getName() != null && user.getName().toLowerCase().contains(filterPattern)) {
						filteredList.add(user);
						foundResult = true;
                    }
                }
				// When nothing matches, the full snapshot is returned instead of an empty list.
				if(!foundResult){
					filteredList.addAll(originalList);
				}
            }
            results.values = filteredList;
            results.count = filteredList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is replaced in place; allUsers is a separate copy, so clearing this
            // leaves it intact.
            adapter.list.clear();
            adapter.list.addAll((List<UserDetail>) results.values);
            // An empty batch adds nothing and rebuilds the letters for the new contents.
            adapter.addLists(new ArrayList<UserDetail>());
            // Redraws every row, since any position and its letter header may have changed.
            adapter.notifyDataSetChanged();
        }
    }
}
