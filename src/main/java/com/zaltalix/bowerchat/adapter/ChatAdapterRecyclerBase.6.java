package com.zaltalix.bowerchat.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;
import com.zaltalix.bowerchat.EditProfileActivity;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.GroupDetailActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.UserDetailActivity;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.fragments.MessageInfoFragment;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAdapterRecyclerBase extends RecyclerView.Adapter<ChatAdapterRecyclerBase.ViewHolder> {
    private static final String TAG = ChatAdapterRecyclerBase.class.getSimpleName();
    private final List<Message> messages;
    private final UserDetail myDetail;
    private final ArrayList<String> days;
    private final ArrayList<String> times;
    private List<Message> selectedMessages = new ArrayList<>();
    private ActionMode mActionMode;
    private ViewHolder pholder;
    private Menu menu2;
    private Activity mainActivity;
    private FavouritesActivity favouriteActivity;

    public void addMore(List<Message> list) {
        AppLog.Log(TAG, "addMore", "list size :: " + list.size());
        int insertedItem = 0;
        // Walking the batch backwards while inserting at index 0 keeps its order at the top, e.g.
        // [a, b, c] is added as c, b, a and ends up as [a, b, c, old...].
        for (int i = list.size() - 1; i >= 0; i--) {

            insertedItem++;
            Message msg = list.get(i);
            messages.add(0, msg);
            // The day and clock strings are inserted at index 0 next to each message so that
            // positions in days and times correspond to positions in messages.
            String time = msg.getTime();
            String[] parts = time.split(" ");

            // More than three space-separated tokens are read as a textual date, with the fourth
            // token taken as the clock time; otherwise the first token is parsed as epoch
            // milliseconds.
            if (parts.length > 3) {
                try {
                    String date = dateConvert(parts);
                    times.add(0, parts[3]);
                    days.add(0, date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    long millisecond = Long.parseLong(parts[0]);
                    String date = DateFormat.format("dd/MM/yyyy", new Date(millisecond)).toString();
                    days.add(0, date);

                    if (parts[0] == null) {
                        times.add(0, "");
                    } else {
                        millisecond = Long.parseLong(parts[0]);
                        String dateString = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date(millisecond)).toString();
                        String[] parts2 = dateString.split(" ");

                        if (parts2.length > 1)
                            times.add(0, parts2[1]);
                        else
                            times.add(0, "");
                    }
                } catch (Exception e) {
                    // Reached when the first token is not numeric: the first two tokens become day
                    // and time, and with fewer tokens both get an empty string so each list still
                    // grows by one.
                    String[] parts2 = time.split(" ");
                    if (parts2.length > 1) {
                        days.add(0, parts2[0]);
                        times.add(0, parts2[1]);
                    } else {
                        times.add(0, "");
                        days.add(0, "");
                    }


                    e.printStackTrace();
                }


            }

        }
        // Requires a bound holder in pholder; its date header is hidden after prepending.
        pholder.rlDate.setVisibility(View.GONE);
        AppLog.Log(TAG, "addMore", "notified notifyItemRangeInserted  " + 0 + " to " + insertedItem + " from addmore");
        // insertedItem equals list.size(), so an empty batch announces a zero-count insert at
        // position 0.
        notifyItemRangeInserted(0, insertedItem);
        notifyItemRangeChanged(getLimitStart(), getLimitEnd());
        AppLog.Log(TAG, "addMore", "notified notifyItemRangeChanged  " + getLimitStart() + " to " + getLimitEnd() + " from addmore");
    }

    public void remove(int position) {
        messages.remove(position);
        AppLog.Log(TAG, "addMore", "notified notifyDataSetChanged   from remove");
        notifyDataSetChanged();
    }

    private void organizeMenu() {
        if (selectedMessages.size() == 0) {
            // An empty selection ends the action mode.
            mActionMode.finish();
        } else if (selectedMessages.size() == 1) {
            menu2.findItem(R.id.action_copy).setVisible(true);
            menu2.findItem(R.id.action_delete).setVisible(true);
            // Items guarded by favouriteActivity == null are only touched when the adapter is not
            // on the favourites screen.
            if (selectedMessages.get(0).getUser_id() == myDetail.getUserId()) {
                if (favouriteActivity == null)
                    menu2.findItem(R.id.action_reverse_message).setVisible(true);
            } else {
                if (favouriteActivity == null)
                    menu2.findItem(R.id.action_reverse_message).setVisible(false);
            }

            if (!selectedMessages.get(0).isFavourite()) {
                if (favouriteActivity == null)
                    menu2.findItem(R.id.action_add_favourite).setVisible(true);
                menu2.findItem(R.id.action_delete_favourite).setVisible(false);
            } else {
                menu2.findItem(R.id.action_delete_favourite).setVisible(true);
                if (favouriteActivity == null)
                    menu2.findItem(R.id.action_add_favourite).setVisible(false);
            }
            // Sharing is hidden for message types 6 and 4.
            if (selectedMessages.get(0).getMessage_type() != 6 && selectedMessages.get(0).getMessage_type() != 4) {
                menu2.findItem(R.id.action_share).setVisible(true);
            } else {
                menu2.findItem(R.id.action_share).setVisible(false);
            }
            boolean isCopyMenuWillBeShowed = false;

            // Copying is offered only for message types 1 and -1.
            if (selectedMessages.get(0).getMessage_type() == 1 || selectedMessages.get(0).getMessage_type() == -1)
                isCopyMenuWillBeShowed = true;
            if (isCopyMenuWillBeShowed)
                menu2.findItem(R.id.action_copy).setVisible(true);
            else
                menu2.findItem(R.id.action_copy).setVisible(false);
            // Information is hidden for other users' messages; nothing here makes it visible
            // again.
            if (selectedMessages.get(0).getUser_id() != myDetail.getUserId())
                menu2.findItem(R.id.action_information).setVisible(false);
        } else if (selectedMessages.size() > 1) {
            menu2.findItem(R.id.action_copy).setVisible(false);
            menu2.findItem(R.id.action_information).setVisible(false);
            if (favouriteActivity == null)
                menu2.findItem(R.id.action_reverse_message).setVisible(false);
            menu2.findItem(R.id.action_delete).setVisible(false);
            if (favouriteActivity == null)
                menu2.findItem(R.id.action_add_favourite).setVisible(false);
            menu2.findItem(R.id.action_delete_favourite).setVisible(false);
            menu2.findItem(R.id.action_share).setVisible(false);
        }


    }

    private void messageInfo() {
        Fragment f1 = new MessageInfoFragment();
        Bundle b1 = new Bundle();

        // The info fragment receives both the server id and the temporary id.
        b1.putInt("msg_id", selectedMessages.get(0).getMessage_id());
        b1.putInt("temp_msg_id", selectedMessages.get(0).getTemp_message_id());
        f1.setArguments(b1);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.lv_chat_frame, f1).addToBackStack(mainActivity.getResources().getString(R.string.message_info))
                .commit();
    }

    private void copyMessage() {
        ClipboardManager clipboard2 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip2;
        myClip2 = ClipData.newPlainText("text", selectedMessages.get(0).getMessage());
        clipboard2.setPrimaryClip(myClip2);

        Toast.makeText(getActivity(), getActivity().getString(R.string.text_message_copied), Toast.LENGTH_SHORT).show();
    }

    private void deleteMessage() {
        // The row is deleted by getId(); the broadcast's msg_id also carries getId(), while
        // messageInfo passes getMessage_id().
        RealmAdapter.deleteMessageId(selectedMessages.get(0).getId(), RealmControl());
        Intent intent = new Intent("message_delete");
        intent.putExtra("temp_msg_id", selectedMessages.get(0).getTemp_message_id());
        intent.putExtra("msg_id", selectedMessages.get(0).getId());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        // Only the favourites screen removes the row locally; elsewhere the list is updated only
        // through the broadcast.
        if (favouriteActivity != null) {
            messages.remove(selectedMessages.get(0));
            AppLog.Log(TAG, "deleteMessage", "notified notifyDataSetChanged   from deleteMessage");
            notifyItemRemoved(pholder.getAdapterPosition());
            notifyDataSetChanged();
        }
    }

    private void addFavourite() {
        try {
            // Every row with a matching getMessage_id() is flagged, and the stored status is
            // updated through getId().
            for (int i = 0; i < messages.size(); i++) {
                if (selectedMessages.get(0).getMessage_id() == messages.get(i).getMessage_id()) {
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

    private void removeFavourite() {
        try {
            for (int i = 0; i < messages.size(); i++) {
                if (selectedMessages.get(0).getMessage_id() == messages.get(i).getMessage_id()) {
                    selectedMessages.get(0).setFavourite(false);
                    messages.get(i).setFavourite(false);
                    RealmAdapter.updateMessageFavouriteStatus(selectedMessages.get(0).getId(), false, RealmControl());
                }
            }

            // On the favourites screen, unfavouriting removes the row from this list.
            if (favouriteActivity == null)
                notifyChatIItem(selectedMessages.get(0).getTemp_message_id(), selectedMessages.get(0).getId());
            else {
                messages.remove(selectedMessages.get(0));
                AppLog.Log(TAG, "removeFavourite", "notified notifyDataSetChanged   from removeFavourite");
                notifyItemRemoved(pholder.getAdapterPosition());
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppLog.Log(TAG, "removeFavourite", String.valueOf(e));
        }
    }

    private boolean performLongClick(View v, int holderPosition) {
        boolean returnValue = false;
        AppLog.Log(TAG, "performLongClick", "Long click detected - perform long click -------- ");
        // While a contextual action mode is open, further long presses return false and change
        // nothing.
        if (mActionMode != null) {
            returnValue = false;
            AppLog.Log(TAG, "performLongClick", "Long click detected - mActionMode not null return -------- ");
        } else {
            returnValue = true;
            // Messages of type -99 cannot be selected; the press is still consumed and only a
            // toast is shown.
            if (messages.get(holderPosition).getMessage_type() != -99) {
                // Start the contextual action bar with the selection callback
                mActionMode = getActivity().startSupportActionMode(mActionModeCallback);
                selectedMessages.add(messages.get(holderPosition));
                mActionMode.setTitle("" + selectedMessages.size());
                // The selected flag is set on both the model and the view.
                if (!messages.get(holderPosition).isSelected()) {
                    AppLog.Log(TAG, "performLongClick", "Long click detected - message set selected -------- ");
                    messages.get(holderPosition).setSelected(true);
                    v.setSelected(true);
                }
                organizeMenu();
            } else {
                Toast.makeText(mainActivity, mainActivity.getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
            }
            AppLog.Log(TAG, "performLongClick", "Long click detected - finish -------- ");
        }
        return returnValue;
    }

    // Builds a run of non-breaking space entities, padded further for each optional flag
    private String prepareBlanks(int number, boolean isTextRegular, boolean isHasTail) {
        // Each flag adds four entities, e.g. number 2 with both flags gives 10 copies of "&#160;",
        // a 60-character string.
        if (isTextRegular == true) {
            number += 4;
        }
        if (isHasTail == true) {
            number += 4;
        }
        String chars = "&#160;";
        String returnStr = "";
        for (int i = 0; i < number; i++) {
            returnStr = returnStr + chars;
        }
        return returnStr;
    }

    private void openProfile(boolean myMessage, Activity activity, UserDetail friendDetail) {

        Intent intentDetail = null;
        // Own messages open the profile editor; otherwise friendDetail must be non-null, because
        // isGroup() picks the user or group screen.
        if (myMessage)
            intentDetail = new Intent(activity, EditProfileActivity.class);
        else {
            if (!friendDetail.isGroup())
                intentDetail = new Intent(activity, UserDetailActivity.class);
            else
                intentDetail = new Intent(activity, GroupDetailActivity.class);
        }
        // friendDetail is passed in both cases, even to the profile editor.
        intentDetail.putExtra("friend_detail", friendDetail);
        activity.startActivity(intentDetail);
    }

    public String getVideoDuration(String path) {
        String durationStr = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);

            long hours = 0, minutes = 0, seconds = 0;
            String timeMedia = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationMedia = Long.parseLong(timeMedia);
            // Milliseconds are truncated to whole seconds, e.g. 3725000 ms gives 3725 s, which is
            // 1 h, 2 min, 5 s and formats as "1:02:05"; 65000 ms gives "01:05".
            durationMedia = durationMedia / 1000;
            hours = durationMedia / 3600;
            minutes = (durationMedia - (3600 * hours)) / 60;
            seconds = durationMedia - ((3600 * hours) + (60 * minutes));
            // Hours are shown only when non-zero and are not zero-padded.
            durationStr = String.valueOf(hours == 0 ? "" : String.valueOf(hours) + ":");

            // Minutes and seconds are below 60 here, so they have one or two digits and are padded
            // to two.
            if (String.valueOf(minutes).length() == 1)
                durationStr += "0" + String.valueOf(minutes) + ":";
            else if (String.valueOf(minutes).length() == 2)
                durationStr += String.valueOf(minutes) + ":";
            if (String.valueOf(seconds).length() == 1)
                durationStr += "0" + String.valueOf(seconds);
            else if (String.valueOf(seconds).length() == 2)
                durationStr += String.valueOf(seconds);

        } catch (Exception e) {
            // Any failure, including missing duration metadata, yields "0".
            durationStr = "0";
        }
        return durationStr;
    }

    public void notifyAdapterDataSetChanged(String method) {
        AppLog.Log(TAG, "notifyAdapterDataSetChanged", "notified notifyAdapterDataSetChanged from:" + method);
        notifyDataSetChanged();
    }

    public void notifyAdapterItemChanged(int position, String method) {
        AppLog.Log(TAG, "notifyAdapterItemChanged", "notified notifyItemChanged from:" + method);
        notifyItemChanged(position);
    }

}
