/*
 * Shows a list of users in a RecyclerView, grouped under letter headers, where rows with a nonzero
 * user id get chat, detail and delete actions and rows with id 0 get an SMS invite.
 * `addLists(List)` sets both the shown list and `originalList`. The filter reads `originalList`
 * and hands its matches back through `addLists(List, boolean)`, which appends to the shown list.
 * Both overloads rebuild `firstLetters`, one entry per row, and `onBindViewHolder` compares
 * neighbouring entries to place headers. So every change to the shown list must go through one of
 * them, or through the delete path that calls one.
 */
package com.zaltalix.bowerchat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.GroupDetailActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.UserDetailActivity;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.utils.SendNumbersToService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.ViewHolder> implements Filterable {

    /**
     * Rows being displayed. Filtering, refresh and delete clear or replace it, and its index `i`
     * is also the index into `firstLetters`.
     */
    private List<UserDetail> list;
    /**
     * Unfiltered rows and the source for every filter pass and for refresh. It is only ever
     * replaced by a new list, never edited in place.
     */
    private List<UserDetail> originalList;
    private int rowLayout;
    private Activity lAct;
    /**
     * Stays null when `Glide.with` throws, and then both branches of `onBindViewHolder` skip image
     * loading.
     */
    RequestManager glide;
    /**
     * First letter of each row of the last list given to `addLists`, or "#" for a null, empty or
     * unusable name. Headers and the divider check read it by row index, so it must be rebuilt
     * after every change to `list`.
     */
    private String[] firstLetters;
    Realm realm;
    /**
     * Long-press labels. Their order is tied to the `which` checks in `onBindViewHolder`: 0 opens
     * chat, 1 opens details, 2 deletes.
     */
    List<String> menu;

    public FavoriteListAdapter(List<UserDetail> list, int rowLayout, Activity lAct, Context con, Realm realm) {
        this.list = list;
        this.rowLayout = rowLayout;
        this.lAct = lAct;
        originalList = new ArrayList<UserDetail>();
        // If this throws, `glide` stays null and no row images are loaded.
        try {
            glide = Glide.with(con);
        } catch (Exception ex) {
        }
        this.realm = realm;

        // Added in the order the long-press callback expects for `which` values 0, 1 and 2.
        menu = new ArrayList<>();
        menu.add(lAct.getString(R.string.popup_open_chat));
        menu.add(lAct.getString(R.string.popup_user_detail));
        menu.add(lAct.getString(R.string.popup_delete_user));
    }

    /**
     * The shown list becomes a copy of `originalList`, so the next filter, which clears the shown
     * list, leaves `originalList` whole.
     */
    public void refresh() {
        // Emptying first matters, because the overload below appends and builds `firstLetters`
        // from the passed list only. Starting from an empty list keeps both aligned.
        list = new ArrayList<UserDetail>();
        addLists(new ArrayList<UserDetail>(originalList), true);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new filter is made on each call. It reads `adapter.originalList` at the moment
        // filtering runs, so a delete made after this call is still respected.
        return new UserFilter(this, originalList);
    }

    /**
     * `performFiltering` builds a fresh result list from `originalList`. `publishResults` then
     * replaces the contents of the shown list with that result.
     */
    private static class UserFilter extends Filter {

        private final FavoriteListAdapter adapter;

        private UserFilter(FavoriteListAdapter adapter, List<UserDetail> listIn) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<UserDetail> filteredList = new ArrayList<UserDetail>();
            FilterResults results = new FilterResults();

            // An empty query brings back every row of `originalList`, in its stored order.
            if (constraint.length() == 0) {
                filteredList.addAll(adapter.originalList);
            } else {
                // The match is a case-insensitive substring test on the trimmed query. For
                // example, " Al" becomes "al" and matches "Hali". Users with a null name only
                // appear when the query is empty.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (UserDetail user : adapter.originalList) {
                    if (user.getName() != null && user.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(user);
                    }
                }
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is cleared before appending, so row i of `list` and entry i of
            // `firstLetters` describe the same user.
            adapter.list.clear();
            adapter.addLists((List<UserDetail>) results.values, true);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Appends `list` to the shown rows, but builds `firstLetters` from the passed list alone. The
     * indexes only line up when the shown list was empty beforehand, and every caller in this
     * class empties or replaces it first. An empty input leaves the previous `firstLetters` array
     * in place, which is never read because `getItemCount` is then 0.
     */
    public void addLists(List<UserDetail> list, boolean indicator) {
        this.list.addAll(list);
        notifyItemRangeInserted(0, list.size() - 1);
        if (list.size() != 0) {
            firstLetters = new String[list.size()];

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName() != null) {
                    if (list.get(i).getName().length() > 0) {
                        try {
                            // The name is trimmed before taking its first character, so "  bob"
                            // gives "B". A name made only of spaces trims to "", so `charAt(0)`
                            // throws and the catch stores "#".
                            firstLetters[i] = String.valueOf(list.get(i).getName().trim().charAt(0)).toUpperCase();
                        } catch (Exception ex) {
                            ex.printStackTrace();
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

    /**
     * The shown list and `originalList` both become this list, so a second call (the contacts
     * tab hands its refilled list to the same adapter) leaves no rows of the first batch behind.
     */
    public void addLists(List<UserDetail> list) {
        // A new list is used rather than the caller's, so the later `clear()` in `publishResults`
        // never empties the list the caller passed in.
        this.list = new ArrayList<UserDetail>();
        this.list.addAll(list);
        // This is a separate copy, so filtering and deletes, which change `list`, leave the
        // unfiltered rows intact.
        this.originalList = new ArrayList<UserDetail>(list);
        notifyDataSetChanged();
        if (list.size() != 0) {
            firstLetters = new String[list.size()];

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName() != null) {
                    if (list.get(i).getName().length() > 0) {
                        try {
                            // Same letter rule as the other overload: trimmed first character,
                            // upper-cased, and "#" when the trim leaves nothing.
                            firstLetters[i] = String.valueOf(list.get(i).getName().trim().charAt(0)).toUpperCase();
                        } catch (Exception ex) {
                            ex.printStackTrace();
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
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // Every visibility and listener below is set in both branches, because a recycled holder
        // may still carry the settings of the other kind of row.
        final UserDetail userDetail = list.get(i);
        viewHolder.tvName.setText(userDetail.getName());
        // A null status hides the line completely, while an empty status still shows an empty
        // line.
        if (userDetail.getStatus() != null) {
            viewHolder.tv_user_status.setVisibility(View.VISIBLE);
            viewHolder.tv_user_status.setText(userDetail.getStatus());
        } else {
            viewHolder.tv_user_status.setVisibility(View.GONE);
        }

        // A nonzero user id marks a registered user who can be chatted with. Id 0 marks a plain
        // contact who can only be invited.
        if (userDetail.getUserId() != 0) {
            viewHolder.tvInvite.setVisibility(View.GONE);
            viewHolder.ivBowerLogo.setVisibility(View.VISIBLE);
            viewHolder.ivChat.setVisibility(View.VISIBLE);
            viewHolder.tvFirstLetter.setVisibility(View.GONE);

            if (glide != null) {
                // The local profile file is tried first, at the profiles folder plus the name
                // `Utils.getImageName` derives from the image field. Only when that fails does the
                // listener fetch the round image from the server, at the same 56dp square size.
                glide.load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(userDetail.getImage())))
                        .placeholder(R.drawable.profile_circle)
                        .error(R.drawable.profile)
                        .listener(new RequestListener<File, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {

                                // No local copy: load the round image from the server instead
                                glide.load("https://images.example/circle.php?imagesrc=" + userDetail.getImage())
                                        .placeholder(R.drawable.profile_circle)
                                        .error(R.drawable.profile)
                                        .dontAnimate()
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .override(Utils.dpToPx(56), Utils.dpToPx(56))
                                        .into(viewHolder.ivImage);

                                // Returning false tells Glide the failure was not handled here, so
                                // it still applies its own error drawable.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Returning false lets Glide put the loaded image into the view as
                                // usual.
                                return false;
                            }

                        })
                        .dontAnimate()
                        .centerCrop()
                        .override(Utils.dpToPx(56), Utils.dpToPx(56))
                        .into(viewHolder.ivImage);
            }
            // A tap goes straight to the chat screen, the same as menu item 0.
            viewHolder.cvUserItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateActivity(userDetail, viewHolder.ivImage);
                }
            });

            viewHolder.cvUserItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new MaterialDialog.Builder(lAct).items(menu)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    if (which == 0) {
                                        animateActivity(userDetail, viewHolder.ivImage);
                                    } else if (which == 1) {
                                        // Groups open the group detail screen and single users the
                                        // user detail screen. Both receive the user under the
                                        // "friend_detail" extra.
                                        Intent intent = null;
                                        if (userDetail.isGroup()) {
                                            intent = new Intent(lAct, GroupDetailActivity.class);
                                        } else {
                                            intent = new Intent(lAct, UserDetailActivity.class);
                                        }

                                        intent.putExtra("friend_detail", userDetail);
                                        lAct.startActivity(intent);
                                    } else if (which == 2) {
                                        // The row leaves the shown and original lists before the
                                        // database delete, and `firstLetters` is rebuilt here.
                                        list.remove(userDetail);
                                        // `remove` drops the first element equal to `userDetail`.
                                        // The result becomes the new `originalList`, so later
                                        // filters and refreshes no longer bring the row back.
                                        List<UserDetail> remaining = new ArrayList<UserDetail>(originalList);
                                        remaining.remove(userDetail);
                                        originalList = remaining;
                                        // The remaining rows go back through `addLists` into a
                                        // fresh list, so `firstLetters` shifts with them. Deleting
                                        // B from rows A, B, C leaves letters for A and C at
                                        // indexes 0 and 1.
                                        List<UserDetail> shown = list;
                                        list = new ArrayList<UserDetail>();
                                        addLists(shown, true);
                                        notifyDataSetChanged();
                                        if (userDetail.isGroup()) {
                                            // Groups are deleted together with their members.
                                            // Single users are deleted by the same id.
                                            RealmAdapter.deleteGroupAndMembers(userDetail.getUserId(), realm);
                                        } else {
                                            RealmAdapter.deleteUser(userDetail.getUserId(), realm);
                                        }
                                    }
                                }
                            }).show();
                    return true;
                }
            });
        } else {

            // For a contact, the invite label and the initials replace the logo and chat icon.
            viewHolder.tvInvite.setVisibility(View.VISIBLE);
            viewHolder.ivBowerLogo.setVisibility(View.GONE);
            viewHolder.ivChat.setVisibility(View.GONE);

            if (glide != null) {
                // A plain circle is drawn behind the initials in `tvFirstLetter`.
                glide.load(R.drawable.ic_circle).error(R.drawable.ic_circle).dontAnimate().into(viewHolder.ivImage);
            }

            viewHolder.tvFirstLetter.setVisibility(View.VISIBLE);
            // One word gives one letter. Two or more words give the first letters of the first two
            // words, so "ali veli can" gives "AV". The split is on single spaces, so "ali  veli"
            // yields an empty second token; `charAt` then throws and "#" is shown. A null, empty
            // or all-space name also shows "#".
            String[] name = userDetail.getName() != null ? userDetail.getName().trim().split(" ") : new String[]{""};
            if (name.length == 1)
                viewHolder.tvFirstLetter.setText(name[0].length() > 0 ? String.valueOf(name[0].charAt(0)).toUpperCase() : "#");
            else if (name.length > 1) {
                if (userDetail.getName() != null) {
                    try {
                        if (userDetail.getName().trim().length() > 0) {
                            if (name.length > 1) {
                                // The first letter comes from the trimmed full name, which is the
                                // same as the first character of `name[0]`.
                                String firstLetter = String.valueOf(userDetail.getName().trim().charAt(0)).toUpperCase();
                                String secondLetter = String.valueOf(name[1].trim().charAt(0)).toUpperCase();
                                String letters = firstLetter + secondLetter;
                                viewHolder.tvFirstLetter.setText(letters);
                            }
                        } else {
                            viewHolder.tvFirstLetter.setText("#");
                        }
                    } catch (StringIndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                        viewHolder.tvFirstLetter.setText("#");
                    }
                } else {
                    viewHolder.tvFirstLetter.setText("#");
                }

            }
            // A tap opens an invite dialog. Its text is `sms_is_sending`, then the user's own name
            // from `MyPreference`, then `sms_message`.
            viewHolder.cvUserItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyPreference myPref = new MyPreference(lAct);


                    new MaterialDialog.Builder(lAct)
                            .icon(ContextCompat.getDrawable(lAct, R.mipmap.ic_launcher))
                            .title(R.string.invite_to_bower)
                            .titleColorRes(R.color.primary)
                            .content(lAct.getResources().getString(R.string.sms_is_sending) + myPref.getDetail().getName() + " " + lAct.getResources().getString(R.string.sms_message))
                            .positiveText(R.string.send)
                            .positiveColorRes(R.color.bower_new_green)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The SMS service takes a list, so the single contact is
                                    // wrapped in a one-element list.
                                    List<UserDetail> sendToThisUser = new ArrayList<UserDetail>();
                                    sendToThisUser.add(userDetail);

                                    SendNumbersToService.sendNumbersToSmsService(sendToThisUser, lAct);
                                }
                            })
                            .negativeText(lAct.getResources().getString(R.string.btn_cancel))
                            .negativeColorRes(R.color.primary)
                            .show();

                }
            });

            // Returning false leaves the long press unconsumed, and no menu appears for contacts.
            // Setting it here also replaces the delete menu a recycled holder may still carry from
            // a registered row.
            viewHolder.cvUserItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }

        // A header shows whenever a row's letter differs from the row before it. With letters A,
        // A, B, rows 0 and 2 show a header and row 1 hides it. At `i` 0, `lastLetter` stays null,
        // so the else branch shows the header.
        String lastLetter = null;
        if (i > 0)
            lastLetter = firstLetters[i - 1];

        // Every entry of `firstLetters` is assigned while it is built, so for `i` above 0
        // `lastLetter` is never null and the `equals` call is reached.
        if (lastLetter != null && firstLetters[i].equals(firstLetters[i - 1])) {

            viewHolder.rlLetterUp.setVisibility(View.GONE);

        } else {
            viewHolder.rlLetterUp.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(firstLetters[i]);
        }

        if (i == 0) {

            viewHolder.rlLetterUp.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(firstLetters[i]);
        }

        if (i == list.size() - 1)
            viewHolder.viewChatItemDivider.setVisibility(View.GONE);
        else
            viewHolder.viewChatItemDivider.setVisibility(View.GONE);

        // On the last index there is no next letter to compare, so that case is handled before
        // `firstLetters[i + 1]` is read.
        if (i == firstLetters.length - 1) {

        } else if (!firstLetters[i].equals(firstLetters[i + 1])) {
            viewHolder.viewChatItemDivider.setVisibility(View.GONE);

        }

        // The count appears on the last registered user before the first unregistered one. `i + 1`
        // counts the rows up to here, so it equals the number of registered users only when they
        // are sorted first: three registered users, then contacts, make row 2 show "3". On the
        // last row, `rlInfo` is hidden.
        if (list.size() != i + 1) {
            // Reading `list.get(i + 1)` is within range, because the check above rules out the
            // last row.
            if (list.get(i).getUserId() != 0 && list.get(i + 1).getUserId() == 0) {
                viewHolder.tvBowerUserCount.setText(String.valueOf(i + 1) + " " + lAct.getResources().getString(R.string.text_person));
                viewHolder.rlInfo.setVisibility(View.VISIBLE);
            } else
                viewHolder.rlInfo.setVisibility(View.GONE);
        } else {
            viewHolder.rlInfo.setVisibility(View.GONE);
        }
        // This uses the holder's adapter position rather than `i`. `free_sms` is hidden on the
        // last row and shown on other rows.
        if (viewHolder.getAdapterPosition() == list.size() - 1) {
            viewHolder.free_sms.setVisibility(View.GONE);
        } else {
            viewHolder.free_sms.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind is attempted.
        return list == null ? 0 : list.size();
    }

    @SuppressLint("NewApi")
    public void animateActivity(UserDetail userDetail, View appIcon) {
        Intent intent = new Intent(lAct, ChatActivity.class);
        intent.putExtra("friend_detail", userDetail);
        lAct.startActivity(intent);
    }

    /**
     * Looks up each row view once, by id, in the layout passed as `rowLayout`. Any id missing from
     * that layout leaves its field null and makes binding fail on it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvInvite, tvLetter, tvFirstLetter,tvBowerUserCount,tv_user_status;
        public ImageView ivImage, ivBowerLogo, ivChat;
        public RelativeLayout rlLetterUp,rlInfo,free_sms;
        public View viewChatItemDivider;
        public CardView cvUserItem;

        public ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_user_name);
            ivImage = (ImageView) view.findViewById(R.id.iv_user_image);
            rlLetterUp = (RelativeLayout) view.findViewById(R.id.letterUp);
            tvLetter = (TextView) view.findViewById(R.id.tvLetter);
            cvUserItem = (CardView) view.findViewById(R.id.cv_user_item);
            tvInvite = (TextView) view.findViewById(R.id.tv_invite);
            ivBowerLogo = (ImageView) view.findViewById(R.id.iv_bower_logo);
            ivChat = (ImageView) view.findViewById(R.id.iv_chat_user);
            tvFirstLetter = (TextView) view.findViewById(R.id.tv_first_letter);
            viewChatItemDivider = view.findViewById(R.id.viewChatItemDivider);
            rlInfo = (RelativeLayout) view.findViewById(R.id.rl_info);
            tvBowerUserCount = (TextView) view.findViewById(R.id.tv_bower_user_count);
            tv_user_status=(TextView)view.findViewById(R.id.tv_user_status);
            free_sms=(RelativeLayout)view.findViewById(R.id.free_sms);

        }
    }
}
