package com.zaltalix.bowerchat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.MyApplication;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyMediaScannerConnectionClient;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.services.DownloadFileService;
import com.zaltalix.bowerchat.services.DownloadImageService;
import com.zaltalix.bowerchat.services.DownloadSoundService;
import com.zaltalix.bowerchat.services.DownloadVideoService;
import com.zaltalix.bowerchat.xmpp.XmppManager;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Adapter for a chat screen's message list. It also sends message deletions over XMPP and HTTP and
 * starts the media download services.
 */
public class ChatAdapterRecyclerBase extends RecyclerView.Adapter<ChatAdapterRecyclerBase.ViewHolder> {

    private static final String TAG = ChatAdapterRecyclerBase.class.getSimpleName();

    private FavouritesActivity favouriteActivity;
    private Activity mainActivity;
    private final UserDetail myDetail;
    private UserDetail friendDetail;
    private final MyApplication mApp;

    private final List<Message> messages;
    private XmppManager xmppManager;
    private XMPPConnection connection;

    private final ArrayList<String> days;
    private final ArrayList<String> times;

    /*
	 hashmaps for available items on recyclerview
	 */
    private final HashMap<Integer, Integer> holderPositionsTempMsgIDHash = new HashMap<>();
    /**
     * Both maps run from a message id to a holder position. A temp id is looked up in the first
     * map and a server id in the second.
     */
    private final HashMap<Integer, Integer> holderPositionsMsgIDHash = new HashMap<>();

    private void showNoActivityError() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mainActivity.getResources().getString(R.string.error_no_activity_for_file))
                .setPositiveButton(mainActivity.getResources().getString(R.string.btn_ok), dialogClickListener).show();
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    /**
     * The temp id wins: when temp_msg_id > 0, msg_id is never consulted, even if the temp id is
     * not in its map. Returns -1 when nothing matches or both ids are 0 or below.
     */
    public int findHolderPosition(int temp_msg_id, int msg_id) {
        int pos = -1;
        if (temp_msg_id > 0) {
            if (this.holderPositionsTempMsgIDHash.containsKey(temp_msg_id)) {
                pos = this.holderPositionsTempMsgIDHash.get(temp_msg_id);
            }
        } else {
            if (msg_id > 0) {
                if (this.holderPositionsMsgIDHash.containsKey(msg_id)) {
                    pos = this.holderPositionsMsgIDHash.get(msg_id);
                }
            }
        }
        return pos;
    }

    /**
     * Always returns false, whatever was notified. Only ids that are both exactly 0 fall back to a
     * full refresh. A 0 paired with a negative id notifies nothing.
     */
    public boolean notifyChatIItem(int temp_msg_id, int msg_id) {
        if (temp_msg_id > 0) {
            if (holderPositionsTempMsgIDHash.containsKey(temp_msg_id)) {
                notifyItemChanged(holderPositionsTempMsgIDHash.get(temp_msg_id));
                // Also refreshes the 20 rows before the item: for position 25 this covers
                // positions 5 through 24.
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
                // Same 20-row refresh as the temp id branch, for example position 40 covers 20
                // through 39.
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

    /**
     * Deletes a message for both sides. It sends a "deleteMessage" over XMPP when connected,
     * always posts an HTTP request, and then removes the local file. The HTTP request is sent even
     * without an XMPP connection.
     */
    private void reverseMessageContextualMenu(final Message message, final Realm realm, final Context context) {
        final MessageModel fMessage = new MessageModel();
        // The message text carries the server message id as a string, not the content.
        fMessage.setMessage(String.valueOf(message.getMessage_id()));
        fMessage.setTempMsgID(message.getTemp_message_id());
        fMessage.setId(message.getId());
        fMessage.setUserID(message.getUser_id());
        fMessage.setFriendId(message.getFriend_id());
        // Marker type -99 goes out in both the XMPP message and the HTTP request.
        fMessage.setMessageType(-99);
        fMessage.setGroup_id(message.getGroup_id());

        // Read before anything else, because the stored message text is the local file path used
        // for deletion below.
        String filePath = message.getMessage();
        // A server id of 0 means none has been assigned yet, so the temp id identifies the message
        // instead.
        if (fMessage.getMessage().equals("0")) {
            fMessage.setMessage(String.valueOf(fMessage.getTempMsgID()));
        }
        xmppManager = mApp.getXmppManager();
        if (xmppManager != null) {
            connection = xmppManager.returnConnection();
        }
        if (connection != null) {
            // On the favourites screen, findFriend(message) runs before friendDetail is read
            // below.
            if (favouriteActivity != null) {
                findFriend(message);
            }
            if (!friendDetail.isGroup()) {
                String buddyJID = friendDetail.getPhoneNo() + "@" + mainActivity.getResources().getString(R.string.xmpp_server);
                if (connection.isConnected() && connection.isAuthenticated()) {
                    try {

                        fMessage.setRoute("deleteMessage");
                        xmppManager.sendMessage(fMessage, myDetail, fMessage.getTempMsgID(), buddyJID, friendDetail);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                List<UserDetail> groupMembers = RealmAdapter.getGroupMembers(friendDetail.getUserId(), realm);
                for (UserDetail member : groupMembers) {
                    // The sender is skipped, so only the other members get the deletion.
                    if (!myDetail.getPhoneNo().equals(member.getPhoneNo())) {
                        // In a group where members may only write to the admin, the admin sends to
                        // every member. Anyone else sends only to the admin.
                        if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1) {
                            if (friendDetail.getAdminID() == myDetail.getUserId()) {
                                fMessage.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());
                                try {
                                    if (connection.isConnected() && connection.isAuthenticated()) {
                                        fMessage.setRoute("deleteMessage");
                                        xmppManager.sendMessage(fMessage, myDetail, fMessage.getTempMsgID(), member.getPhoneNo() + "@" + mainActivity.getResources().getString(R.string.xmpp_server), friendDetail);
                                    }
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                }
                            } else if (friendDetail.getAdminID() == member.getUserId()) {
                                fMessage.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());

                                try {
                                    if (connection.isConnected() && connection.isAuthenticated()) {
                                        fMessage.setRoute("deleteMessage");
                                        xmppManager.sendMessage(fMessage, myDetail, fMessage.getTempMsgID(), member.getPhoneNo() + "@" + mainActivity.getResources().getString(R.string.xmpp_server), friendDetail);
                                    }
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // In an unrestricted group the deletion goes to every other member.
                            fMessage.setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());

                            try {
                                if (connection.isConnected() && connection.isAuthenticated()) {
                                    fMessage.setRoute("deleteMessage");
                                    xmppManager.sendMessage(fMessage, myDetail, fMessage.getTempMsgID(), member.getPhoneNo() + "@" + mainActivity.getResources().getString(R.string.xmpp_server), friendDetail);
                                }
                            } catch (XMPPException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        AHttpRequest ahttpreq = new AHttpRequest(getActivity(), new RequestCallback() {
            @Override
            public void onReqestComplete(AHttpResponse response) {
                // Opens a separate Realm inside the callback, because Realm instances are confined
                // to the thread that opened them. It is closed before the broadcast and toast.
                Realm bgRealm = Realm.getDefaultInstance();
                MessageModel message = response.getSendMessage();
                // Restores the local row id from the request so reverseMessage updates the right
                // row.
                message.setId(fMessage.getId());
                int updateId = RealmAdapter.reverseMessage(message, bgRealm, false);

                if (bgRealm != null && !bgRealm.isClosed())
                    bgRealm.close();

                // A positive id means the row was updated. Listeners on "message_update" then get
                // both ids to locate the row.
                if (updateId > 0) {
                    AppLog.Log(TAG, "reverseMessageContextualMenu", "Message Real Id Update Success, Status 1");
                    Intent intent = new Intent("message_update");
                    try {
                        intent.putExtra("temp_msg_id", message.getTempMsgID());
                        intent.putExtra("msg_id", message.getMessageId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    AppLog.Log(TAG, "reverseMessageContextualMenu", "******************Message Real Id  Update UnSucess");
                    Toast.makeText(context, getActivity().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onReqestError() {
                Toast.makeText(context, getActivity().getString(R.string.error_general), Toast.LENGTH_LONG).show();
            }
        });
        ahttpreq.sendMessage("" + fMessage.getUserID(), (friendDetail.isGroup() ?
                        "" + fMessage.getFriendId() :
                        "" + fMessage.getFriendId()),
                fMessage.getMessage(),
                "" + fMessage.getMessageType(),
                friendDetail.isGroup(),
                fMessage.getTempMsgID());


        // The path may carry a suffix after "?--", so only the first segment is the file. A path
        // without the separator is used whole.
        String[] dosyaAdresleri = filePath.split("\\?--");
        filePath = dosyaAdresleri[0];
        File dosya = new File(filePath);

        if (dosya.exists()) {
            dosya.delete();
            // Rescans only when a file was actually deleted, so the gallery stops listing it.
            scanGallery(dosya);
        }
    }

    /**
     * Marks the download as started (status 1) before the service starts. A progress of 1 makes
     * the bar show at once. holderPosition is passed so the service can report back to this row.
     */
    private void startDownloadImageServiceOnClick(final ViewHolder holder, int holderPosition, Realm realm, String message, Context context) {
        int msg_id = messages.get(holderPosition).getId();
        int temp_msg_id = messages.get(holderPosition).getTemp_message_id();
        RealmAdapter.updateMessageDownloadStatus(msg_id, 1, realm);
        holder.itemProgressF.setVisibility(View.VISIBLE);
        holder.itemProgressF.setProgress(1);
        Intent intent = new Intent(context, DownloadImageService.class);
        intent.putExtra("url", message);
        intent.putExtra("holderPosition", holderPosition);
        intent.putExtra("msg_id", msg_id);
        intent.putExtra("temp_msg_id", temp_msg_id);
        context.startService(intent);
    }

    /**
     * cursorPosition indexes the message list, while holderPosition is the row handed to the
     * service. The two can differ.
     */
    private void startDownloadImageService(Context context, int cursorPosition, int holderPosition, String message, ViewHolder fholder, Realm realm) {
        int msg_id = messages.get(cursorPosition).getId();
        int temp_msg_id = messages.get(cursorPosition).getTemp_message_id();
        RealmAdapter.updateMessageDownloadStatus(msg_id, 1, realm);
        fholder.pBarF.setVisibility(View.GONE);
        fholder.itemProgressF.setVisibility(View.VISIBLE);
        fholder.itemProgressF.setProgress(1);
        fholder.iv_download_f.setVisibility(View.GONE);
        Intent intentSrv = new Intent(context, DownloadImageService.class);
        intentSrv.putExtra("msg_id", msg_id);
        intentSrv.putExtra("temp_msg_id", temp_msg_id);
        intentSrv.putExtra("holderPosition", holderPosition);
        intentSrv.putExtra("url", message);
        context.startService(intentSrv);
    }


    /**
     * Unlike the click variant, this leaves the row's views untouched and only records the status
     * and starts the service.
     */
    private void startDownloadSoundService(Context context, int cursorPosition, int holderPosition, String message, Realm realm) {
        int msg_id = messages.get(cursorPosition).getId();
        int temp_msg_id = messages.get(cursorPosition).getTemp_message_id();
        RealmAdapter.updateMessageDownloadStatus(msg_id, 1, realm);
        Intent intent = new Intent(context, DownloadSoundService.class);
        intent.putExtra("url", message);
        intent.putExtra("holderPosition", holderPosition);
        intent.putExtra("msg_id", msg_id);
        intent.putExtra("temp_msg_id", temp_msg_id);
        context.startService(intent);
    }

    /**
     * Click variant: it shows progress on the given holder as well as recording status 1.
     */
    void startDownloadSoundServiceOnClick(final ViewHolder holder, int holderPosition, Realm realm, String message, Context context) {
        holder.itemProgressF.setVisibility(View.VISIBLE);
        int msg_id = messages.get(holderPosition).getId();
        int temp_msg_id = messages.get(holderPosition).getTemp_message_id();
        RealmAdapter.updateMessageDownloadStatus(msg_id, 1, realm);
        holder.itemProgressF.setVisibility(View.VISIBLE);
        holder.itemProgressF.setProgress(1);
        Intent intent = new Intent(context, DownloadSoundService.class);
        intent.putExtra("url", message);
        intent.putExtra("holderPosition", holderPosition);
        intent.putExtra("msg_id", msg_id);
        intent.putExtra("temp_msg_id", temp_msg_id);
        context.startService(intent);
    }

    /**
     * The messages parameter hides the field of the same name, so ids come from the list passed
     * in.
     */
    private void startDownloadVideoService(ViewHolder holder, List<Message> messages, int holderPosition, String message, Context context, Realm realm) {
        int msg_id = messages.get(holderPosition).getId();
        int temp_msg_id = messages.get(holderPosition).getTemp_message_id();
        RealmAdapter.updateMessageDownloadStatus(msg_id, 1, realm);
        Intent intent = new Intent(context, DownloadVideoService.class);
        intent.putExtra("url", message);
        intent.putExtra("holderPosition", holderPosition);
        intent.putExtra("msg_id", msg_id);
        intent.putExtra("temp_msg_id", temp_msg_id);
        holder.itemProgressF.setVisibility(View.VISIBLE);
        holder.itemProgressF.setProgress(1);
        context.startService(intent);
    }

    /**
     * Records status 1 and starts the service without touching any row views.
     */
    private void startDownloadFileService(ViewHolder holder, List<Message> messages, int holderPosition, String message, Context context, Realm realm) {
        int msg_id = messages.get(holderPosition).getId();
        int temp_msg_id = messages.get(holderPosition).getTemp_message_id();
        RealmAdapter.updateMessageDownloadStatus(msg_id, 1, realm);
        Intent intent = new Intent(context, DownloadFileService.class);
        intent.putExtra("url", message);
        intent.putExtra("holderPosition", holderPosition);
        intent.putExtra("msg_id", msg_id);
        intent.putExtra("temp_msg_id", temp_msg_id);
        context.startService(intent);
    }

    /**
     * Connects one media scanner per app folder, for outgoing and incoming video, images and
     * files. It then broadcasts a single-file scan for the deleted file. Any failure is ignored,
     * so deletion never fails on a scan error.
     */
    private void scanGallery(File dosya) {
        try {
            MyMediaScannerConnectionClient client = new MyMediaScannerConnectionClient(
                    new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_out/")
            );
            MediaScannerConnection scanner = new MediaScannerConnection(getActivity(), client);
            client.setScanner(scanner);
            scanner.connect();

            client = new MyMediaScannerConnectionClient(
                    new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_out/")
            );
            scanner = new MediaScannerConnection(getActivity(), client);
            client.setScanner(scanner);
            scanner.connect();

            client = new MyMediaScannerConnectionClient(
                    new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_in/")
            );
            scanner = new MediaScannerConnection(getActivity(), client);
            client.setScanner(scanner);
            scanner.connect();

            client = new MyMediaScannerConnectionClient(
                    new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_video_in/")
            );
            scanner = new MediaScannerConnection(getActivity(), client);
            client.setScanner(scanner);
            scanner.connect();

            client = new MyMediaScannerConnectionClient(
                    new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_files_in/")
            );
            scanner = new MediaScannerConnection(getActivity(), client);
            client.setScanner(scanner);
            scanner.connect();

            client = new MyMediaScannerConnectionClient(
                    new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_files_out/")
            );
            scanner = new MediaScannerConnection(getActivity(), client);
            client.setScanner(scanner);
            scanner.connect();

            try {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(dosya));
                getActivity().sendBroadcast(scanIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Toast asking the user to turn on downloads in settings.
     */
    private void showEnableDownloadSettingToast(Context context) {
        String m = context.getString(R.string.text_open_download_settings);
        Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inserts into the list passed in, which may not be this.messages. It also appends one entry
     * each to days and times, so both lists grow in step for every call.
     */
    public void add(Message item, int position, List<Message> list) {

        list.add(position, item);

        String time = list.get(position).getTime();
        String[] parts = time.split(" ");
        // With more than three space-separated parts, the fourth part is the clock time and
        // dateConvert builds the day from the parts.
        if (parts.length > 3) {
            try {
                String date = dateConvert(parts);
                times.add(parts[3]);
                days.add(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Otherwise the first part is read as epoch milliseconds. The day becomes
                // "dd/MM/yyyy" and the time is the 24-hour part after the space, such as
                // "13:05:09".
                long millisecond = Long.parseLong(parts[0]);
                String date = DateFormat.format("dd/MM/yyyy", new Date(millisecond)).toString();
                days.add(date);
                if (parts[0] == null) {
                    times.add("");
                } else {
                    millisecond = Long.parseLong(parts[0]);
                    String timeS = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date(millisecond)).toString();
                    String[] timeParts = timeS.split(" ");
                    if (timeParts.length > 1)
                        times.add(timeParts[1]);
                    else
                        times.add("");
                }
            } catch (Exception e) {
                // When the first part is not a number, the text is taken as "day time". With a
                // single part, both lists get "" so they stay the same length.
                String[] timeParts = time.split(" ");
                if (timeParts.length > 1) {
                    days.add(timeParts[0]);
                    times.add(timeParts[1]);
                } else {
                    times.add("");
                    days.add("");
                }
                e.printStackTrace();
            }
        }
        // Inserting at the top triggers a full refresh instead of notifyItemInserted.
        if (position == 0) {
            AppLog.Log(TAG, "add", "notified position 0 from add");
            notifyDataSetChanged();
        } else {
            AppLog.Log(TAG, "add", "notified item inserted from add - position:" + position);
            notifyItemInserted(position);
        }

    }
}
