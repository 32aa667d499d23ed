package com.zaltalix.bowerchat.adapter;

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

import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.ShareUserListActivity;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.fragments.MessageInfoFragment;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.services.DownloadFileService;
import com.zaltalix.bowerchat.services.DownloadImageService;
import com.zaltalix.bowerchat.services.DownloadSoundService;
import com.zaltalix.bowerchat.services.DownloadVideoService;
import com.zaltalix.bowerchat.services.UploadImageService;
import com.zaltalix.bowerchat.services.UploadSoundService;
import com.zaltalix.bowerchat.services.UploadVideoService;

import io.realm.Realm;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChatAdapterRecyclerBaseNew extends RecyclerView.Adapter<ChatAdapterRecyclerBaseNew.ViewHolder> {


    private final List<Message> messages;
    private final ArrayList<String> days;
    private final ArrayList<String> times;

    private String TAG = ChatAdapterRecyclerBaseNew.class.getSimpleName();


    private final UserDetail myDetail;
    private UserDetail friendDetail;


    private List<Message> selectedMessages = new ArrayList<>();


    private Menu menu2;

    private ActionMode mActionMode;


    private ViewHolder globalholder;

    private ChatActivity chatActivity;
    private FavouritesActivity favouritesActivity;
    private ChatBroadcastActivity chatBroadcastActivity;


    /**
     * Inserts the message into currentItems at position, then appends one day string and one time
     * string, parsed from its time, to days and times.
     */
    public void add(Message item, int position, List<Message> currentItems) {
        currentItems.add(position, item);
        String[] arrayDayTime = new String[2];
        String time = currentItems.get(position).getTime();
        String[] arrayTime = time.split(" ");
        // More than three space-separated tokens means a textual date. For example "Mon Jan 05
        // 14:30:00 GMT 2015" yields "14:30:00" from token 3, and dateConvert builds the day. If
        // dateConvert throws, neither days nor times gets an entry.
        if (arrayTime.length > 3) {
            try {

                String tempDate = dateConvert(arrayTime);
                this.times.add(arrayTime[3]);
                this.days.add(tempDate);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {


            // Otherwise token 0 is read as epoch milliseconds. For example 0 gives "01/01/1970" in
            // a UTC zone. parseLong fails before anything is added, so the catch below adds
            // exactly one day and one time.
            try {
                long millisecond = Long.parseLong(arrayTime[0]);
                String dateString = DateFormat.format("dd/MM/yyyy", new Date(millisecond)).toString();
                this.days.add(dateString);

                // Parsing has already happened above, so this branch formats the same millisecond
                // value again. The time uses "kk", whose hours run 1-24, so midnight shows as
                // "24:..", not "00:..".
                if (arrayTime[0] == null) {
                    this.times.add("");
                } else {
                    millisecond = Long.parseLong(arrayTime[0]);
                    String tmpD = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date(millisecond)).toString();
                    String[] tmpB = tmpD.split(" ");

                    if (tmpB.length > 1)
                        this.times.add(tmpB[1]);
                    else
                        this.times.add("");

                }


            } catch (Exception e) {
                // Falls back to a "day time" string. The first token is the day and the second is
                // the time; with fewer tokens both become empty strings.
                arrayDayTime = time.split(" ");
                if (arrayDayTime.length > 1) {
                    this.days.add(arrayDayTime[0]);
                    this.times.add(arrayDayTime[1]);
                } else {
                    this.times.add("");
                    this.days.add("");
                }
                e.printStackTrace();
            }


        }


        // Inserting at 0 gives the old first row a predecessor, which changes what
        // setTailAndPicture decides for it, so every row is rebound. Other inserts only notify the
        // new row.
        if (position == 0) {
            AppLog.Log(TAG, "add", "notified position 0 from add");
            notifyDataSetChanged();
        } else {
            AppLog.Log(TAG, "add", "notified item inserted from add - position:" + position);
            notifyItemInserted(position);
        }

    }


    /**
     * Shows the tail and picture only on the first message of a run from one sender: it hides them
     * when the previous row has the same user id. Row 0 always shows them. If getAdapterPosition()
     * is NO_POSITION (-1), messages.get(-2) throws and the catch hides them.
     */
    private void setTailAndPicture(ViewHolder viewHolder, View viewTailAndPicture, int senderID) {

        try {

            if (viewHolder.getAdapterPosition() != 0)
                if (messages.get(viewHolder.getAdapterPosition() - 1).getUser_id() == senderID)
                    viewTailAndPicture.setVisibility(View.INVISIBLE);
                else
                    viewTailAndPicture.setVisibility(View.VISIBLE);
            else
                viewTailAndPicture.setVisibility(View.VISIBLE);


        } catch (Exception e) {
            viewTailAndPicture.setVisibility(View.INVISIBLE);
            AppLog.LogE(TAG, "setTailAndPicture", "Mine Profile picture exception:: " + e);
        }


    }

    /**
     * Only the first non-null activity is consulted, in the order chat, broadcast, favourites.
     * With none set it returns false.
     */
    public boolean ControlContainsKey(int temp_msg_id) {
        if (chatActivity != null)
            return chatActivity.progresses1.containsKey(temp_msg_id);

        else if (chatBroadcastActivity != null)
            return chatBroadcastActivity.progresses1.containsKey(temp_msg_id);
        else if (favouritesActivity != null)
            return favouritesActivity.progresses1.containsKey(temp_msg_id);
        else
            return false;
    }

    /**
     * Uses the same activity order as ControlContainsKey. With no activity set it returns 0.
     */
    public int getProgressValue(int temp_msg_id) {
        if (chatActivity != null)
            return chatActivity.progresses1.get(temp_msg_id);

        else if (chatBroadcastActivity != null)
            return chatBroadcastActivity.progresses1.get(temp_msg_id);
        else if (favouritesActivity != null)
            return favouritesActivity.progresses1.get(temp_msg_id);
        else
            return 0;
    }


    private void showNoActivityError() {

        new MaterialDialog.Builder(getActivity())
                .content(getActivity().getResources().getString(R.string.error_no_activity_for_file))
                .positiveText(getActivity().getResources().getString(R.string.btn_ok))
                .show();
    }

    /**
     * The Realm download status is updated before the service starts. holderPosition is the
     * adapter position at the moment the intent is built. All services are started from the
     * application context.
     */
    private void startDownloadFileService(ViewHolder viewHolder, Message tmpMessage, int msgId, int
            tempMsgId, Realm realm) {

        RealmAdapter.updateMessageDownloadStatus(msgId, 1, realm);

        Intent DownloadFileService = new Intent(getActivity().getApplicationContext(), DownloadFileService.class);
        DownloadFileService.putExtra("url", tmpMessage.getMessage());
        DownloadFileService.putExtra("holderPosition", viewHolder.getAdapterPosition());
        DownloadFileService.putExtra("msg_id", msgId);
        DownloadFileService.putExtra("temp_msg_id", tempMsgId);
        getActivity().getApplicationContext().startService(DownloadFileService);

    }

    /**
     * The progress bar is shown at 1 right away, before the service reports anything.
     */
    private void startDownloadImageServiceOnClick(ViewHolder viewHolder, Message tmpMessage, int msgId, int
            tempMsgId, Realm realm) {
        RealmAdapter.updateMessageDownloadStatus(msgId, 1, realm);

        viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
        viewHolder.cpbFriendImageProgress.setProgress(1);
        Intent intent = new Intent(getActivity().getApplicationContext(), DownloadImageService.class);


        intent.putExtra("url", tmpMessage.getMessage());
        intent.putExtra("holderPosition", viewHolder.getAdapterPosition());
        intent.putExtra("msg_id", msgId);
        intent.putExtra("temp_msg_id", tempMsgId);
        getActivity().getApplicationContext().startService(intent);
    }

    private void startDownloadImageService(ViewHolder viewHolder, Message tmpMessage, int msgId, int
            tempMsgId, Realm realm) {


        RealmAdapter.updateMessageDownloadStatus(msgId, 1, realm);

        viewHolder.rlFriendImageProgress.setVisibility(View.VISIBLE);
        viewHolder.cpbFriendImageProgress.setProgress(1);


        Intent intentSrv = new Intent(getActivity().getApplicationContext(), DownloadImageService.class);
        intentSrv.putExtra("msg_id", msgId);
        intentSrv.putExtra("temp_msg_id", tempMsgId);
        intentSrv.putExtra("holderPosition", viewHolder.getAdapterPosition());
        intentSrv.putExtra("url", tmpMessage.getMessage());
        getActivity().getApplicationContext().startService(intentSrv);

    }

    private void startDownloadVideoService(ViewHolder viewHolder, Message tmpMessage, int msgId, int
            tempMsgId, Realm realm) {
        RealmAdapter.updateMessageDownloadStatus(msgId, 1, realm);

        Intent intent = new Intent(getActivity().getApplicationContext(), DownloadVideoService.class);
        intent.putExtra("url", tmpMessage.getMessage());
        intent.putExtra("holderPosition", viewHolder.getAdapterPosition());
        intent.putExtra("msg_id", msgId);
        intent.putExtra("temp_msg_id", tempMsgId);
        getActivity().getApplicationContext().startService(intent);
    }


    private void startDownloadSoundService(ViewHolder viewHolder, Message tmpMessage, int msgId, int
            tempMsgId, Realm realm) {


        RealmAdapter.updateMessageDownloadStatus(msgId, 1, realm);

        Intent intent = new Intent(getActivity().getApplicationContext(), DownloadSoundService.class);
        intent.putExtra("url", tmpMessage.getMessage());
        intent.putExtra("holderPosition", viewHolder.getAdapterPosition());
        intent.putExtra("msg_id", msgId);
        intent.putExtra("temp_msg_id", tempMsgId);
        getActivity().getApplicationContext().startService(intent);
    }


    /**
     * The message id is updated in Realm before the service is started with the model.
     */
    private void startUploadVideoService(ViewHolder viewHolder, MessageModel model) {
        RealmAdapter.updateMessageId(model, RealmControl());

        AppLog.Log(TAG, "startUploadVideoService", "Video UploadVideoService starting for holderPosition(" + viewHolder.getAdapterPosition() + ") :: " + model.getMessageStatus());

        Intent UploadVideoServiceIntent = new Intent(getActivity().getApplicationContext(), UploadVideoService.class);
        UploadVideoServiceIntent.putExtra("friend_detail", friendDetail);
        UploadVideoServiceIntent.putExtra("data", model);
        UploadVideoServiceIntent.putExtra("holderPosition", viewHolder.getAdapterPosition());
        getActivity().getApplicationContext().startService(UploadVideoServiceIntent);
    }


    /**
     * The progress bar is set on the calling thread, because views may be touched only on the UI
     * thread. The intent is built and the service started on a new thread.
     */
    private void startUploadImageService(ViewHolder viewHolder, MessageModel model) {
        viewHolder.cpbMineImageProgress.setProgress(1);


        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent UploadImageServiceIntent = new Intent(getActivity().getApplicationContext(), UploadImageService.class);

                AppLog.Log(TAG, "prepareMineImageMessage", "Image UploadImageService starting for holderPosition(" + viewHolder.getAdapterPosition() + ") :: " + (int) 99);

                UploadImageServiceIntent.putExtra("friend_detail", friendDetail);

                UploadImageServiceIntent.putExtra("data", model);
                UploadImageServiceIntent.putExtra("holderPosition", viewHolder.getAdapterPosition());
                getActivity().getApplicationContext().startService(UploadImageServiceIntent);

            }
        }).start();
    }


    /**
     * Unlike the other services, the position is sent under "viewHolderPosition", not
     * "holderPosition".
     */
    private void startUploadSoundService(ViewHolder viewHolder, MessageModel model) {

        viewHolder.cpbMineSoundProgress.setProgress(1);


        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent uploadSoundIntent = new Intent(getActivity().getApplicationContext(), UploadSoundService.class);

                AppLog.Log(TAG, "prepareMineSoundMessage", "Sound UploadVideoService starting for viewHolderPosition(" + viewHolder.getAdapterPosition() + ") :: " + model.getMessageStatus());

                uploadSoundIntent.putExtra("friend_detail", friendDetail);
                uploadSoundIntent.putExtra("data", model);
                uploadSoundIntent.putExtra("viewHolderPosition", viewHolder.getAdapterPosition());
                getActivity().getApplicationContext().startService(uploadSoundIntent);

            }
        }).start();
    }


    /**
     * The static map is 250x250 at zoom 15 with a large red marker. Latitude and longitude are
     * inserted into the URL as given.
     */
    private String getImageUrlFromLatLon(String latitude, String longitude) {

        String getMapURL = "http://maps.googleapis.com/maps/api/staticmap?zoom=15&size=250x250&markers=size:large|color:red|" + latitude + "," + longitude + "&sensor=false";

        AppLog.Log(TAG, "getImageUrlFromLatLon", "google map url:" + getMapURL);

        return getMapURL;
    }

    /**
     * Example: a 3725000 ms video gives 3725 s, so 1 h, 2 min, 5 s, shown as "1:02:05"; 65000 ms
     * gives "01:05". Hours are not padded and appear only when nonzero. Any failure, such as a
     * missing duration, returns "0".
     */
    private String getVideoDuration(String localPath) {
        String temp = "0";
        try {
            String s = "";
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(localPath);
            String timeMedia = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            long durationMedia = Long.parseLong(timeMedia) / 1000;

            long hoursMedia = durationMedia / 3600;
            long minutesMedia = (durationMedia - hoursMedia * 3600) / 60;
            long seconds = durationMedia - (hoursMedia * 3600 + minutesMedia * 60);

            if (hoursMedia == 0) {
                s = "";
            } else {
                s = String.valueOf(hoursMedia) + ":";
            }


            if (String.valueOf(minutesMedia).length() == 1) {
                s += "0" + String.valueOf(minutesMedia) + ":";
            } else if (String.valueOf(minutesMedia).length() > 1) {
                s += String.valueOf(minutesMedia) + ":";
            }


            if (String.valueOf(seconds).length() == 1) {
                s += "0" + String.valueOf(seconds);
            } else if (String.valueOf(seconds).length() > 1) {
                s += String.valueOf(seconds);
            }


            return s;
        } catch (Exception e) {
            AppLog.LogE(TAG, "getVideoDuration", String.valueOf(e));


            e.printStackTrace();
        }

        return temp;
    }


    /**
     * Returns false without selecting anything while an action mode is already open. Type -99
     * cannot be selected and shows a toast instead. Otherwise it starts the action mode, selects
     * the message and consumes the click.
     */
    private boolean performLongClick(View v, Message tmpMessage) {
        AppLog.Log(TAG, "performLongClick", "Long click detected - perform long click");

        if (mActionMode != null) {
            AppLog.Log(TAG, "performLongClick", "mActionMode not null return");
            return false;
        }


        if (tmpMessage.getMessage_type() != -99) {

            mActionMode = getActivity().startSupportActionMode(mActionModeCallback);
            selectedMessages.add(tmpMessage);
            // The title is the count of selected messages.
            mActionMode.setTitle("" + selectedMessages.size());
            if (!tmpMessage.isSelected()) {
                AppLog.Log(TAG, "performLongClick", "Long click detected - message set selected");
                tmpMessage.setSelected(true);
                v.setSelected(true);
            }

            organizeMenu();
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.error_choose), Toast.LENGTH_SHORT).show();
        }
        AppLog.Log(TAG, "performLongClick", "Long click detected - finish");
        return true;
    }

    /**
     * menu2 must already be set. An empty selection ends the action mode. One message gets
     * per-type items, and several messages hide nearly all items.
     */
    private void organizeMenu() {

        if (selectedMessages.size() == 0) {
            mActionMode.finish();
        } else if (selectedMessages.size() == 1) {

            menu2.findItem(R.id.action_copy).setVisible(true);
            menu2.findItem(R.id.action_delete).setVisible(true);

            // Reverse is offered only for the user's own message and only outside the favourites
            // and broadcast screens.
            if (selectedMessages.get(0).getUser_id() == myDetail.getUserId()) {
                //reverse
                if (favouritesActivity == null && chatBroadcastActivity == null)
                    menu2.findItem(R.id.action_reverse_message).setVisible(true);
            } else {

                if (favouritesActivity == null && chatBroadcastActivity == null)
                    menu2.findItem(R.id.action_reverse_message).setVisible(false);
            }

            if (!selectedMessages.get(0).isFavourite()) {
                //add favourite
                if (favouritesActivity == null)
                    menu2.findItem(R.id.action_add_favourite).setVisible(true);
                menu2.findItem(R.id.action_delete_favourite).setVisible(false);
            } else {
                //delete favourite
                menu2.findItem(R.id.action_delete_favourite).setVisible(true);

                if (favouritesActivity == null)
                    menu2.findItem(R.id.action_add_favourite).setVisible(false);
            }


            // Share is hidden for message types 6 and 4, and copy is shown only for types 1 and
            // -1.
            if (selectedMessages.get(0).getMessage_type() == 6 || selectedMessages.get(0).getMessage_type() == 4) {
                menu2.findItem(R.id.action_share).setVisible(false);

            } else
                menu2.findItem(R.id.action_share).setVisible(true);

            boolean isCopyMenuWillBeShowed = false;

            if (selectedMessages.get(0).getMessage_type() == 1 || selectedMessages.get(0).getMessage_type() == -1) {
                isCopyMenuWillBeShowed = true;
            }

            if (isCopyMenuWillBeShowed)
                menu2.findItem(R.id.action_copy).setVisible(true);
            else
                menu2.findItem(R.id.action_copy).setVisible(false);

            if (selectedMessages.get(0).getUser_id() != myDetail.getUserId())
                menu2.findItem(R.id.action_information).setVisible(false);


        } else if (selectedMessages.size() > 1) {

            menu2.findItem(R.id.action_copy).setVisible(false);
            menu2.findItem(R.id.action_information).setVisible(false);
            if (chatActivity != null)
                menu2.findItem(R.id.action_reverse_message).setVisible(false);
            menu2.findItem(R.id.action_delete).setVisible(false);

            if (favouritesActivity == null)
                menu2.findItem(R.id.action_add_favourite).setVisible(false);
            menu2.findItem(R.id.action_delete_favourite).setVisible(false);
            menu2.findItem(R.id.action_share).setVisible(false);

        }
    }


    /**
     * A null quick forwards every selected message. A non-null one forwards only that message.
     */
    private void forwardMessage(Message quick) {

        ArrayList<MessageModel> messages = new ArrayList<>();
        if (quick == null) {
            //normal forward

            Collections.sort(messages, new Utils.localMsgIdComparator());

            int selectedMesssageSize = selectedMessages.size();
            for (int i = 0; i < selectedMesssageSize; i++) {
                messages.add(Utils.realmToMessageModelForForwardMessages(selectedMessages.get(i)));
            }

        } else//quick message
            messages.add(Utils.realmToMessageModelForForwardMessages(quick));


        Intent i = new Intent(getActivity(), ShareUserListActivity.class);
        i.setAction("forward");
        i.putParcelableArrayListExtra("messages", messages);
        // The request code is 98 when any of the three activities is set, otherwise 0.
        getActivity().startActivityForResult(i, getForwardMessages());
    }

    private int getForwardMessages() {
        if (chatActivity != null || chatBroadcastActivity != null || favouritesActivity != null)
            return 98;
        else
            return 0;
    }


    /**
     * Uses the first selected message. The fragment is added to the back stack, so Back returns to
     * the chat frame.
     */
    private void messageInfo() {

        Fragment fragment = new MessageInfoFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("msg_id", selectedMessages.get(0).getMessage_id());
        bundle.putInt("temp_msg_id", selectedMessages.get(0).getTemp_message_id());
        fragment.setArguments(bundle);

        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.lv_chat_frame, fragment)
                .addToBackStack(getActivity().getResources().getString(R.string.message_info))
                .commit();
    }

    private void copyMessage() {

        // Copies only the first selected message's text as plain text.
        ClipboardManager clipboard2 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip2 = ClipData.newPlainText("text", selectedMessages.get(0).getMessage());

        clipboard2.setPrimaryClip(myClip2);

        Toast.makeText(getActivity(), getActivity().getString(R.string.text_message_copied), Toast.LENGTH_SHORT).show();
    }


    /**
     * Acts only on the first selected message. The holder position is looked up before the message
     * leaves the list, so the broadcast still carries its old position.
     */
    private void deleteMessage() {

        RealmAdapter.deleteMessageId(selectedMessages.get(0).getId(), RealmControl());
        int temp_msg_id;
        int msg_id;
        temp_msg_id = selectedMessages.get(0).getTemp_message_id();
        msg_id = selectedMessages.get(0).getId();

        Intent intent = new Intent("message_delete");
        intent.putExtra("temp_msg_id", temp_msg_id);
        intent.putExtra("msg_id", msg_id);
        intent.putExtra("holderPosition", findHolderPosition(temp_msg_id, msg_id));

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);


        // The favourites screen keeps its rows here; the other screens drop the row and animate
        // its removal at globalholder's position.
        if (favouritesActivity == null) {

            messages.remove(selectedMessages.get(0));
            AppLog.Log(TAG, "deleteMessage", "notified notifyDataSetChanged   from deleteMessage");
            notifyItemRemoved(globalholder.getAdapterPosition());

            // Sets the newest remaining message as the last message for this friend or group. When
            // the list is now empty, get(-1) throws, the catch logs it and the update is skipped.
            try {
                Message tmpMessage = messages.get(messages.size() - 1);

                AppLog.Log(TAG, "deleteMessage", "tmpMessage :" + tmpMessage.getId());

                RealmAdapter.updateLastMessageId(tmpMessage.getId(), friendDetail.getUserId(), friendDetail.isGroup(), RealmControl());
            } catch (Exception e) {
                AppLog.LogE(TAG, "deleteMessage()", "Son mesaj id güncellenirken hata oluştu düzeltilecek: " + e);
            }
        }

    }

    /**
     * Unlike deleteMessage, this sends no holderPosition and calls no notify method, so the list
     * change is not announced to the RecyclerView here.
     */
    private void deleteMessageForReverse(Message message) {
        try {

            RealmAdapter.deleteMessageId(message.getId(), RealmControl());
            Intent intent = new Intent("message_delete");
            intent.putExtra("temp_msg_id", message.getTemp_message_id());
            intent.putExtra("msg_id", message.getId());

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);


            if (favouritesActivity == null) {

                messages.remove(message);
                AppLog.Log(TAG, "deleteMessage", "notified notifyDataSetChanged   from deleteMessage");

            }
        } catch (ArrayIndexOutOfBoundsException aioobe) {

            AppLog.LogE(TAG, "deleteMessageForReverse", String.valueOf(aioobe));
        }

    }

    /**
     * Marks every list entry whose id matches the first selected message, on both objects, and
     * stores the flag in Realm. The row is refreshed once after the loop, and any failure is only
     * logged.
     */
    private void addFavourite() {
        try {

            int messagesSize = messages.size();
            for (int i = 0; i < messagesSize; i++) {

                if (selectedMessages.get(0).getId() == messages.get(i).getId()) {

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
}
