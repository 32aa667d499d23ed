/*
 * Binds a List<Message> to rows of one layout holding own-side and friend-side bubbles, showing
 * the part that fits each message type. onBindViewHolder reads status, download state and type
 * through RealmAdapter, runs the Prepare* helpers in order, then a per-type switch that loads
 * media, starts upload or download services and sets listeners. The days and times lists must stay
 * index-aligned with messages. A long press opens an action mode whose selection drives the menu
 * actions. The host activity supplies the Realm and a progress map, and id-to-position maps filled
 * while binding let notifyChatIItem refresh one row.
 */
package com.zaltalix.bowerchat.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatBroadcastActivity;
import com.zaltalix.bowerchat.FavouritesActivity;
import com.zaltalix.bowerchat.MyApplication;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.ShareUserListActivity;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.utils.DownloadFileEnums;
import com.zaltalix.bowerchat.utils.VideoRequestHandler;
import com.zaltalix.bowerchat.xmpp.XmppManager;
import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import android.view.View;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.services.DeliveryService;
import org.jivesoftware.smack.XMPPException;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import com.bumptech.glide.Glide;
import io.realm.Realm;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import com.zaltalix.bowerchat.FullScreenVideoPlayerActivity;
import com.zaltalix.bowerchat.FullScreenView;
import com.zaltalix.bowerchat.fragments.ContactFragment;
import com.zaltalix.bowerchat.services.DownloadSoundService;
import com.zaltalix.bowerchat.services.UploadFileService;
import com.zaltalix.bowerchat.services.UploadImageService;
import com.zaltalix.bowerchat.services.UploadSoundService;
import com.zaltalix.bowerchat.services.UploadVideoService;
import com.zaltalix.bowerchat.utils.Connectivity;
import com.squareup.picasso.NetworkPolicy;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import com.zaltalix.bowerchat.helper.MyMediaScannerConnectionClient;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.services.DownloadFileService;
import com.zaltalix.bowerchat.services.DownloadImageService;
import com.zaltalix.bowerchat.services.DownloadVideoService;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.media.MediaMetadataRetriever;
import com.zaltalix.bowerchat.EditProfileActivity;
import com.zaltalix.bowerchat.GroupDetailActivity;
import com.zaltalix.bowerchat.UserDetailActivity;
import com.zaltalix.bowerchat.fragments.MessageInfoFragment;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dd.CircularProgressButton;

/**
 * Serves exactly one host activity. The constructor keeps the one matching reference among
 * chatActivity, bchatActivity and favouriteActivity and nulls the others. Helpers such as
 * RealmControl, getActivity and ControlContainsKey branch on whichever is non-null, checked in
 * that order.
 */
public class ChatAdapterRecyclerBase extends RecyclerView.Adapter<ChatAdapterRecyclerBase.ViewHolder> {
    private static final String TAG = ChatAdapterRecyclerBase.class.getSimpleName();

    /**
     * Sticker directory on external storage, already ending in a separator. Sticker messages (type
     * 5) name a file that resolveInDirectory places inside it before AQuery loads it.
     */
    private static final String STICKERPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BowerChat"
            + File.separator + "bower_sticker" + File.separator;

    /**
     * Received-video directory with no trailing separator. resolveInDirectory adds one when
     * joining a name, so a message of "v.mp4" resolves to .../bower_video_in/v.mp4.
     */
    private static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile()
            + File.separator + "BowerChat" + File.separator + "bower_video_in";
    /**
     * Received-file directory, ending in a separator. Friend file messages are resolved here both
     * to test for the downloaded file and to open it on tap.
     */
    private static final String FILE_PATH_IN = Environment.getExternalStorageDirectory().getAbsoluteFile()
            + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator;
    /**
     * Date text per message, index-aligned with messages. PrepareVisibility compares entry i with
     * entry i-1 to decide whether row i shows a date header, so every insert into or removal from
     * messages must be mirrored here and in times.
     */
    private final ArrayList<String> days;
    /**
     * Time-of-day text per message, with the same indexing as days. PrepareVisibility shows its
     * first five characters, so "14:22:10" becomes "14:22".
     */
    private final ArrayList<String> times;
    /**
     * Maps a temp message id to the adapter position it had when last bound. Entries are
     * overwritten on each bind and never removed; findHolderPosition and notifyChatIItem read it
     * to target a row.
     */
    private final HashMap<Integer, Integer> holderPositionsTempMsgIDHash = new HashMap<>();
    /**
     * Default Picasso instance for profile avatars and photo files. Loads are tagged with the
     * context.
     */
    private final Picasso picasso;
    /**
     * The list given by the host. add, addMore, remove and removeMessageEntry change it in place,
     * so the host and the adapter see the same contents.
     */
    private final List<Message> messages;
    private final UserDetail myDetail;
    private final MyApplication mApp;
    /**
     * Separate Picasso built with the given VideoRequestHandler. It is used only to turn a video
     * path into a preview image in the video case of onBindViewHolder.
     */
    private final Picasso picassoBuilder;
    private final AQuery aQuery;
    /**
     * Download preferences for photos, videos, sounds and files, read once in the constructor with
     * MOBILE as the default. A changed setting takes effect only when a new adapter is built. Each
     * value is compared with DownloadFileEnums.NONE and WIFI before an automatic download starts.
     */
    private final String photo_pref;
    private final String video_pref;
    private final String sound_pref;
    private final String file_pref;
    /**
     * Maps a server message id to the adapter position at the last bind. It is consulted only when
     * a caller has no positive temp id. When several messages share one message id, the last
     * position bound wins.
     */
    private final HashMap<Integer, Integer> holderPositionsMsgIDHash = new HashMap<>();
    /**
     * Conversation partner used for names, JIDs and group checks. In the favourites host,
     * findFriend reassigns it for each message as it is bound or acted on.
     */
    private UserDetail friendDetail;
    private Activity mainActivity;
    private ChatActivity chatActivity;
    private ChatBroadcastActivity bchatActivity;
    private XmppManager xmppManager;
    private XMPPConnection connection;
    private FavouritesActivity favouriteActivity;
    /**
     * One player for the whole list. Every play tap builds a new MediaPlayer and stores it here,
     * and the pause handlers stop and release whatever this field holds.
     */
    private MediaPlayer myPlayer;
    /**
     * Most recently bound holder. addMore hides its date header and the favourites delete paths
     * read its adapter position, so those calls need at least one bind to have happened.
     */
    private ViewHolder pholder;
    /**
     * Messages picked in the current action mode, in the order they were tapped. Menu actions that
     * act on a single message use element 0.
     */
    private List<Message> selectedMessages = new ArrayList<>();
    /**
     * Non-null only while the contextual action bar is shown. While set, doItemClick toggles
     * selection instead of opening a chat or hiding the keyboard, and performLongClick refuses to
     * start a second mode.
     */
    private ActionMode mActionMode;
    /**
     * Menu captured in onCreateActionMode so organizeMenu can show or hide items as the selection
     * changes.
     */
    private Menu menu2;
    /**
     * Callbacks for the contextual action bar started in performLongClick. Each handled item runs
     * its action and then finishes the mode, which clears the selection in onDestroyActionMode.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            // Chat and broadcast hosts get the full chat item menu and the favourites host gets
            // its own menu. With none of them the menu stays empty.
            if (chatActivity != null || bchatActivity != null) {
                inflater.inflate(R.menu.chat_item_context_menu, menu);
            } else if (favouriteActivity != null) {
                inflater.inflate(R.menu.favourite_activity_menu, menu);
            }
            menu2 = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports no menu change here. Item visibility is changed directly
            // through menu2 in organizeMenu.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Every handled item ends the mode after acting. An unknown id returns false, so the
            // bar stays open.
            switch (item.getItemId()) {
                case R.id.action_share: {
                    shareMessage();
                    mode.finish();
                    return true;
                }
                case R.id.action_information: {
                    messageInfo();
                    mode.finish();
                    return true;
                }
                case R.id.action_copy: {
                    copyMessage();
                    mode.finish();
                    return true;
                }
                case R.id.action_add_favourite: {
                    addFavourite();
                    mode.finish();
                    return true;
                }
                case R.id.action_delete_favourite:
                    removeFavourite();
                    mode.finish();
                    return true;
                case R.id.action_forward: {
                    // Forwarding converts each selected Realm message with
                    // Utils.realmToMessageModelForForwardMessages and sorts the result with
                    // Utils.localMsgIdComparator. The forwarded order therefore follows that
                    // comparator, not the order of the taps.
                    ArrayList<MessageModel> messages = new ArrayList<>();
                    for (int i = 0; i < selectedMessages.size(); i++) {
                        messages.add(Utils.realmToMessageModelForForwardMessages(selectedMessages.get(i)));
                    }
                    Collections.sort(messages, new Utils.localMsgIdComparator());
                    // ShareUserListActivity is opened with the action "forward" and the sorted
                    // models under the extra "messages".
                    Intent i = new Intent(mainActivity, ShareUserListActivity.class);
                    i.setAction("forward");
                    i.putParcelableArrayListExtra("messages", messages);
                    // The request code comes from getForwardMessages, which is
                    // ChatBroadcastActivity.FORWARD_MESSAGES for every host, so the host receives
                    // the share list's result under that code.
                    mainActivity.startActivityForResult(i, getForwardMessages());
                    mode.finish();
                    return true;
                }
                case R.id.action_delete: {
                    deleteMessage();
                    mode.finish();
                    return true;
                }
                case R.id.action_reverse_message: {
                    // Reverse acts on the first selected message only. organizeMenu offers it only
                    // when exactly one own message is selected outside the favourites host.
                    reverseMessageContextualMenu(selectedMessages.get(0), RealmControl(), mainActivity);
                    mode.finish();
                    return true;
                }
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // mActionMode is cleared first so later taps go through the normal click path. Each
            // previously selected message is unflagged and its row refreshed through
            // notifyChatIItem, which removes the highlight.
            mActionMode = null;
            for (Message msg : selectedMessages) {
                msg.setSelected(false);
                notifyChatIItem(msg.getTemp_message_id(), msg.getMessage_id());
            }
            // A new list replaces the old one instead of clearing it, so a list obtained earlier
            // from this field is left untouched.
            selectedMessages = new ArrayList<>();
        }
    };

    /**
     * Requires the context to be a ChatActivity, ChatBroadcastActivity or FavouritesActivity,
     * because picassoBuilder is built from getActivity(), which returns null for any other
     * Activity. Also parses every message time into days and times before the first bind.
     */
    public ChatAdapterRecyclerBase(Activity context, Cursor c, List<Message> messages, UserDetail myDetail,
                                   UserDetail friendDetail, Application mApp, VideoRequestHandler videoRequestHandler) {
        this.messages = messages;
        // Stable ids come from getItemId, which returns each message's local id, so those ids must
        // be unique across the list.
        setHasStableIds(true);
        mainActivity = context;
        // Exactly one of the three host references is kept and the other two are set to null. Any
        // other Activity leaves all three null.
        if (context instanceof ChatActivity) {
            chatActivity = (ChatActivity) context;
            bchatActivity = null;
            favouriteActivity = null;
        } else if (context instanceof ChatBroadcastActivity) {
            bchatActivity = (ChatBroadcastActivity) context;
            chatActivity = null;
            favouriteActivity = null;
        } else if (context instanceof FavouritesActivity) {
            favouriteActivity = (FavouritesActivity) context;
            chatActivity = null;
            bchatActivity = null;
        } else {
            chatActivity = null;
            bchatActivity = null;
            favouriteActivity = null;
        }
        picasso = Picasso.with(context);
        // Must follow the host assignments above, since getActivity() reads those fields.
        picassoBuilder = new Picasso.Builder(getActivity().getApplicationContext()).addRequestHandler(videoRequestHandler).build();
        this.myDetail = myDetail;
        this.mApp = (MyApplication) mApp;
        this.friendDetail = friendDetail;
        aQuery = new AQuery(context);
        // Preferences are read from the context's default shared preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        photo_pref = prefs.getString(DownloadFileEnums.IMAGES, DownloadFileEnums.MOBILE);
        video_pref = prefs.getString(DownloadFileEnums.VIDEOS, DownloadFileEnums.MOBILE);
        sound_pref = prefs.getString(DownloadFileEnums.SOUNDS, DownloadFileEnums.MOBILE);
        file_pref = prefs.getString(DownloadFileEnums.FILES, DownloadFileEnums.MOBILE);
        // Builds days and times at the same index i as the message, choosing the parser by the
        // shape of the time text.
        int count = messages.size();
        days = new ArrayList<String>();
        times = new ArrayList<String>();
        int i = 0;
        // A message time is either a Date.toString() text or epoch milliseconds
        try {
            for (; i < count; i++) {
                String time = messages.get(i).getTime();
                String[] parts = time.split(" ");
                String[] parts2;
                // More than three space-separated parts means Date.toString() text. For example,
                // "Tue Mar 05 14:22:10 GMT 2019" gives the day "05/03/2019" through dateConvert
                // and the time "14:22:10" from parts[3].
                if (parts.length > 3) {
                    String date = null;
                    try {
                        date = dateConvert(parts);
                        times.add(i, parts[3]);
                        days.add(i, date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Otherwise parts[0] is read as epoch milliseconds. The day comes from the
                        // pattern dd/MM/yyyy and the time from the second token of dd/MM/yyyy
                        // kk:mm:ss, both formatted in the device's default time zone.
                        long millisecond = Long.parseLong(parts[0]);
                        String date = DateFormat.format("dd/MM/yyyy", new Date(millisecond)).toString();
                        days.add(i, date);
                        if (parts[0] == null) {
                            times.add(i, "");
                        } else {
                            millisecond = Long.parseLong(parts[0]);
                            parts2 = (DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date(millisecond))
                                    .toString()).split(" ");
                            if (parts2.length > 1)
                                times.add(i, parts2[1]);
                            else
                                times.add(i, "");
                        }
                    } catch (Exception e) {
                        // When parts[0] is not a number, the first space-separated token becomes
                        // the day and the second the time. For example, "05/03/2019 14:22" gives
                        // "05/03/2019" and "14:22". A single token leaves both entries empty.
                        parts2 = time.split(" ");

                        if (parts2.length > 1) {
                            days.add(i, parts2[0]);
                            times.add(i, parts2[1]);
                        } else {
                            times.add(i, "");
                            days.add(i, "");
                        }
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageOptions imageOptions = new ImageOptions();
        imageOptions.fileCache = true;
        imageOptions.memCache = true;

    }

    private void shareMessage() {
        // Only the first selected message is shared. organizeMenu hides Share when more than one
        // message is selected.
        Message msg = selectedMessages.get(0);
        final int type = msg.getMessage_type();
        File file;
        Uri uri;
        Intent sendIntent;
        switch (type) {
            case 2: {
                // Own media messages hold a full path, while received ones hold a name that is
                // joined to the matching Constant local directory, such as Constant.imagelocalPath
                // plus the name.
                if (msg.getUser_id() == myDetail.getUserId()) {
                    file = new File(msg.getMessage());
                } else {
                    file = new File(Constant.imagelocalPath + msg.getMessage());
                }
                uri = Uri.fromFile(file);
                sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.setType("image/*");
                mainActivity.startActivity(Intent.createChooser(sendIntent, mainActivity.getResources().getString(R.string.share)));
            }
            break;
            case 3: {
                if (msg.getUser_id() == myDetail.getUserId()) {
                    file = new File(msg.getMessage());
                } else {
                    file = new File(Constant.videolocalPath + msg.getMessage());
                }
                uri = Uri.fromFile(file);
                sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.setType("video/*");
                mainActivity.startActivity(Intent.createChooser(sendIntent, mainActivity.getResources().getString(R.string.share)));
            }
            break;
            // Text types share the message string itself as EXTRA_TEXT.
            case -1:
            case 1: {
                sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg.getMessage());
                mainActivity.startActivity(Intent.createChooser(sendIntent, mainActivity.getResources().getString(R.string.share)));
            }
            break;
            case 8: {
                if (msg.getUser_id() == myDetail.getUserId()) {
                    file = new File(msg.getMessage());
                } else {
                    file = new File(Constant.filelocalPath + msg.getMessage());
                }
                uri = Uri.fromFile(file);
                sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.setType("*/*");
                mainActivity.startActivity(Intent.createChooser(sendIntent, mainActivity.getResources().getString(R.string.share)));
            }
            break;
            case 7: {
                if (msg.getUser_id() == myDetail.getUserId()) {
                    file = new File(msg.getMessage());
                } else {
                    file = new File(Constant.soundlocalPath + msg.getMessage());
                }
                uri = Uri.fromFile(file);
                sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.setType("audio/*");
                mainActivity.startActivity(Intent.createChooser(sendIntent, mainActivity.getResources().getString(R.string.share)));
            }
            break;
        }
    }

    /**
     * Exposes the shared player, which may be null before any playback or already released after a
     * pause or completion.
     */
    public MediaPlayer getMyPlayer() {
        return myPlayer;
    }

    /**
     * Builds a static map image URL for a 250x250 picture at zoom 15 with a large red marker at
     * latitude,longitude. PrepareLocation loads it into the bubble with Glide.
     */
    private String getImageUrlFromLatLon(String latitude, String longitude) {
        String getMapURL = "https://maps.googleapis.com/maps/api/staticmap?" + "zoom=15&size=250x250&"
                + "markers=size:large|color:red|" + latitude + "," + longitude + "&sensor=false";
        AppLog.Log(TAG, "getMyPlayer", "google map url:" + getMapURL);
        return getMapURL;
    }

    /**
     * Turns Date.toString() tokens into dd/MM/yyyy: parts[1] is the month abbreviation, parts[2]
     * the day and parts[5] the year. For example, Tue, Mar, 5, 14:22:10, GMT, 2019 gives
     * "05/03/2019". An unknown month leaves "null" in the middle, and fewer than six tokens throw
     * ArrayIndexOutOfBoundsException, which every caller catches.
     */
    private String dateConvert(String[] parts) {
        String day, month = null, year;
        day = parts[2];
        year = parts[5];
        switch (parts[1]) {
            case "Jan":
                month = "01";
                break;
            case "Feb":
                month = "02";
                break;
            case "Mar":
                month = "03";
                break;
            case "Apr":
                month = "04";
                break;
            case "May":
                month = "05";
                break;
            case "Jun":
                month = "06";
                break;
            case "Jul":
                month = "07";
                break;
            case "Aug":
                month = "08";
                break;
            case "Sep":
                month = "09";
                break;
            case "Oct":
                month = "10";
                break;
            case "Nov":
                month = "11";
                break;
            case "Dec":
                month = "12";
                break;
        }
        // Pads a one-digit day, so "5" becomes "05".
        if (day.length() == 1) {
            day = "0" + day;
        }
        String date = day + "/" + month + "/" + year;
        return date;
    }

    /**
     * Opens a geo: URI with the coordinates, a labelled query and zoom 16. For example, label
     * "Location of A" with 41.0 and 29.0 gives
     * geo:41.0,29.0?q=41.0%2C29.0(Location%20of%20A)&z=16.
     */
    private void openMap(String label, String latitude, String longitude) {
        try {
            String uriBegin = "geo:" + latitude + "," + longitude;
            String query = latitude + "," + longitude + "(" + label + ")";
            String encodedQuery = Uri.encode(query);
            String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            mainActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.text_error_map_app_not_found),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Resets the shared parts of a recycled row, then applies sender and receiver names, favourite
     * and broadcast markers, send time, the date header and the status icon. It reads the message
     * at the holder's current adapter position, so it must run while the holder has a valid
     * position.
     */
    public void PrepareVisibility(ViewHolder holder, int senderID, int messageType, int message_status) {
        int holderPosition = holder.getAdapterPosition();
        messages.get(holderPosition).getId();
        int message_id = messages.get(holderPosition).getMessage_id();
        // temp_msg_id stays 0 when its getter throws, which makes the broadcast marker test below
        // false.
        int temp_msg_id = 0;
        try {
            temp_msg_id = messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Holders are reused, so every section starts hidden. Only the parts this message needs
        // are shown again, here or in later Prepare* steps.
        holder.rlMine.setVisibility(View.GONE);
        holder.rlFriend.setVisibility(View.GONE);
        holder.rlDate.setVisibility(View.GONE);
        holder.rlMessageReversed.setVisibility(View.GONE);
        holder.rlLoadMore.setVisibility(View.GONE);
        holder.llSenderReceiverLayout.setVisibility(View.GONE);
        holder.llPlayDownloadLayout.setVisibility(View.GONE);
        holder.llPlayDownloadLayoutF.setVisibility(View.GONE);
        // Own messages read from me to the partner; friend messages read from the partner to me.
        if (!isFriendsMessage(senderID)) {
            holder.tvSender.setText(myDetail.getName());
            holder.tvReceiver.setText(friendDetail.getName());
        } else {
            holder.tvSender.setText(friendDetail.getName());
            holder.tvReceiver.setText(myDetail.getName());
        }
        // All ten star icons are hidden first. For a favourite, the five on the sender's side are
        // then shown; a non-favourite leaves all ten hidden.
        if (messages.get(holderPosition).isFavourite()) {
            holder.ivFavourite.setVisibility(View.GONE);
            holder.ivFavouriteimg.setVisibility(View.GONE);
            holder.ivFavouriteSound.setVisibility(View.GONE);
            holder.ivFavouriteContact.setVisibility(View.GONE);
            holder.ivFavouriteFile.setVisibility(View.GONE);
            holder.ivFavouriteF.setVisibility(View.GONE);
            holder.ivFavouriteimgF.setVisibility(View.GONE);
            holder.ivFavouriteSoundF.setVisibility(View.GONE);
            holder.ivFavouriteContactF.setVisibility(View.GONE);
            holder.ivFavouriteFileF.setVisibility(View.GONE);
            if (!isFriendsMessage(senderID)) {
                holder.ivFavourite.setVisibility(View.VISIBLE);
                holder.ivFavouriteimg.setVisibility(View.VISIBLE);
                holder.ivFavouriteSound.setVisibility(View.VISIBLE);
                holder.ivFavouriteContact.setVisibility(View.VISIBLE);
                holder.ivFavouriteFile.setVisibility(View.VISIBLE);
            } else {
                holder.ivFavouriteF.setVisibility(View.VISIBLE);
                holder.ivFavouriteimgF.setVisibility(View.VISIBLE);
                holder.ivFavouriteSoundF.setVisibility(View.VISIBLE);
                holder.ivFavouriteContactF.setVisibility(View.VISIBLE);
                holder.ivFavouriteFileF.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ivFavourite.setVisibility(View.GONE);
            holder.ivFavouriteimg.setVisibility(View.GONE);
            holder.ivFavouriteSound.setVisibility(View.GONE);
            holder.ivFavouriteContact.setVisibility(View.GONE);
            holder.ivFavouriteFile.setVisibility(View.GONE);
            holder.ivFavouriteF.setVisibility(View.GONE);
            holder.ivFavouriteimgF.setVisibility(View.GONE);
            holder.ivFavouriteSoundF.setVisibility(View.GONE);
            holder.ivFavouriteContactF.setVisibility(View.GONE);
            holder.ivFavouriteFileF.setVisibility(View.GONE);
        }
        if (!isFriendsMessage(senderID)) {
            // broadcast copies carry message id -98 and a temp id
            if (message_id == -98 && temp_msg_id != 0) {
                // Types 2, 3 and 4 share the image marker, 7 uses the sound marker, 6 the contact
                // marker, 8 the file marker, and every other type the text marker.
                if (messageType == 4 || messageType == 2 || messageType == 3) {
                    holder.ivBroadcastImage.setVisibility(View.VISIBLE);
                } else if (messageType == 7) {
                    holder.ivBroadcastSound.setVisibility(View.VISIBLE);
                } else if (messageType == 6) {
                    holder.ivBroadcastContact.setVisibility(View.VISIBLE);
                } else if (messageType == 8) {
                    holder.ivBroadcastFile.setVisibility(View.VISIBLE);
                } else {
                    holder.ivBroadcastTextMessage.setVisibility(View.VISIBLE);
                }
            } else {
                // A message that is not a broadcast copy hides all five markers, since the row may
                // have been bound to a broadcast copy before.
                holder.ivBroadcastImage.setVisibility(View.GONE);
                holder.ivBroadcastTextMessage.setVisibility(View.GONE);
                holder.ivBroadcastSound.setVisibility(View.GONE);
                holder.ivBroadcastContact.setVisibility(View.GONE);
                holder.ivBroadcastFile.setVisibility(View.GONE);
            }
        }

        if (!isFriendsMessage(senderID)) {

            try {
                // substring(0, 5) keeps hours and minutes, so "09:07:33" shows "09:07". An empty
                // time or a missing entry throws an IndexOutOfBoundsException subclass, which is
                // caught here and leaves the remaining time views with their previous text.
                holder.tvTime.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeImage.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeSound.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeContact.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeFile.setText(times.get(holderPosition).substring(0, 5));
            } catch (IndexOutOfBoundsException ignored) {
            }

        } else {
            try {
                holder.tvTimeImageF.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeF.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeContactF.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeSoundF.setText(times.get(holderPosition).substring(0, 5));
                holder.tvTimeFileF.setText(times.get(holderPosition).substring(0, 5));
            } catch (IndexOutOfBoundsException ignored) {
            }

        }

        // A date header appears when this row's day differs from the row above, or when the row is
        // first. For example, days 04/03, 05/03, 05/03 put headers on rows 0 and 1 only. days must
        // have an entry at this position or the get throws.
        String beforeDate = null;
        String thisDate = days.get(holderPosition);
        if (holderPosition > 0) {
            beforeDate = days.get(holderPosition - 1);
        }
        if (beforeDate != null && beforeDate.equals(thisDate)) {
            holder.rlDate.setVisibility(View.GONE); // same Day
        } else {
            holder.rlDate.setVisibility(View.VISIBLE);
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setText(String.valueOf(thisDate));
        }
        if (holderPosition == 0) {
            holder.rlDate.setVisibility(View.VISIBLE);
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setText(String.valueOf(thisDate));
        }

        // Progress views start hidden and status icons start visible. The status branch below then
        // picks the icon or hides the icons.
        holder.tvProgress.setVisibility(View.GONE);
        holder.tvProgressF.setVisibility(View.GONE);
        holder.pBarStatus.setVisibility(View.GONE);
        holder.pBarStatusSound.setVisibility(View.GONE);
        holder.itemProgress.setVisibility(View.GONE);
        holder.ivMessageStatus.setVisibility(View.VISIBLE);
        holder.ivMessageStatusImage.setVisibility(View.VISIBLE);
        holder.ivMessageStatusSound.setVisibility(View.VISIBLE);
        holder.ivMessageStatusContact.setVisibility(View.VISIBLE);
        holder.ivMessageStatusFile.setVisibility(View.VISIBLE);
        // Statuses 1, 2 and 3 pick three different check drawables and 99 picks the error
        // drawable. Each is set on all five status views, so whichever bubble is visible shows it.
        if (message_status == 1) {
            holder.ivMessageStatus.setImageResource(R.drawable.ic_check_grey600_18dp);
            holder.ivMessageStatusImage.setImageResource(R.drawable.ic_check_grey600_18dp);
            holder.ivMessageStatusSound.setImageResource(R.drawable.ic_check_grey600_18dp);
            holder.ivMessageStatusContact.setImageResource(R.drawable.ic_check_grey600_18dp);
            holder.ivMessageStatusFile.setImageResource(R.drawable.ic_check_grey600_18dp);
        } else if (message_status == 2) {
            holder.ivMessageStatus.setImageResource(R.drawable.ic_check_all_grey600_18dp);
            holder.ivMessageStatusImage.setImageResource(R.drawable.ic_check_all_grey600_18dp);
            holder.ivMessageStatusSound.setImageResource(R.drawable.ic_check_all_grey600_18dp);
            holder.ivMessageStatusContact.setImageResource(R.drawable.ic_check_all_grey600_18dp);
            holder.ivMessageStatusFile.setImageResource(R.drawable.ic_check_all_grey600_18dp);
        } else if (message_status == 3) {
            holder.ivMessageStatus.setImageResource(R.drawable.check_all);
            holder.ivMessageStatusImage.setImageResource(R.drawable.check_all);
            holder.ivMessageStatusSound.setImageResource(R.drawable.check_all);
            holder.ivMessageStatusContact.setImageResource(R.drawable.check_all);
            holder.ivMessageStatusFile.setImageResource(R.drawable.check_all);
        } else if (message_status == 99) {
            holder.ivMessageStatus.setImageResource(R.drawable.error);
            holder.ivMessageStatusImage.setImageResource(R.drawable.error);
            holder.ivMessageStatusSound.setImageResource(R.drawable.error);
            holder.ivMessageStatusContact.setImageResource(R.drawable.error);
            holder.ivMessageStatusFile.setImageResource(R.drawable.error);
        } else {
            // Any other status hides the icons. Text messages (type 1) stop there, while every
            // other type also shows itemProgress, the circular control on the own side.
            if (messageType == 1) {
                holder.ivMessageStatus.setVisibility(View.GONE);
                holder.ivMessageStatusImage.setVisibility(View.GONE);
                holder.ivMessageStatusSound.setVisibility(View.GONE);
                holder.ivMessageStatusContact.setVisibility(View.GONE);
                holder.ivMessageStatusFile.setVisibility(View.GONE);
                holder.pBarStatus.setVisibility(View.GONE);
                holder.pBarStatusSound.setVisibility(View.GONE);
            } else {
                holder.ivMessageStatus.setVisibility(View.GONE);
                holder.ivMessageStatusImage.setVisibility(View.GONE);
                holder.ivMessageStatusSound.setVisibility(View.GONE);
                holder.ivMessageStatusContact.setVisibility(View.GONE);
                holder.ivMessageStatusFile.setVisibility(View.GONE);
                holder.pBarStatus.setVisibility(View.GONE);
                holder.pBarStatusSound.setVisibility(View.GONE);
                holder.itemProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any sender other than the own user id counts as a friend, so in groups every other member's
     * message takes the friend side.
     */
    public boolean isFriendsMessage(int senderID) {
        return senderID != myDetail.getUserId();
    }

    /**
     * Loads avatars from local profile files, sets their click targets and picks bubble
     * backgrounds. A message whose sender matches the previous row gets the tail-less bubble and
     * an INVISIBLE avatar that keeps its space; otherwise it gets the tailed bubble and a visible
     * avatar.
     */
    public void PrepareProfileImages(ViewHolder holder, int senderID, int messageType) {

        int holderPosition = holder.getAdapterPosition();
        messages.get(holderPosition).getId();
        messages.get(holderPosition).getMessage_id();
        try {
            messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isFriendsMessage(senderID)) {
            // The avatar file is Utils.getImageName of the profile image under
            // Constant.ENVIRONMENT_IMAGE_PROFILES, resized to 48dp, with the profile drawable
            // shown on error. The same image goes into the sound bubble's avatar.
            picasso.load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(myDetail.getImage())))
                    .error(R.drawable.profile)
                    .centerCrop()
                    .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                    .tag(mainActivity)
                    .into(holder.ivUserImage);
            picasso.load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(myDetail.getImage())))
                    .error(R.drawable.profile)
                    .centerCrop()
                    .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                    .tag(mainActivity)
                    .into(holder.ivSoundUser);
            // Tapping one's own avatar opens the profile editor through openProfile(true, ...).
            holder.ivUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfile(true, mainActivity, myDetail);
                }
            });

            try {
                // Backgrounds are cleared before the choice below, so a reused holder does not
                // keep the previous message's bubble.
                holder.llChat.setBackgroundResource(0);
                holder.llChatMessage.setBackgroundResource(0);
                holder.ivUserImage.setVisibility(View.GONE);
                // Compares with the previous row's sender. When that lookup throws
                // ArrayIndexOutOfBoundsException, the catch block gives the tailed bubble and a
                // visible avatar.
                if (messages.get(holder.getAdapterPosition() - 1).getUser_id() == senderID) {
                    holder.llChat.setBackgroundResource(R.drawable.new_chat_green_b_none_tail);
                    holder.llChatMessage.setBackgroundResource(R.drawable.new_chat_green_b_none_tail);
                    holder.ivUserImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.llChat.setBackgroundResource(R.drawable.new_chat_green_b);
                    holder.llChatMessage.setBackgroundResource(R.drawable.new_chat_green_b);
                    holder.ivUserImage.setVisibility(View.VISIBLE);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                holder.llChat.setBackgroundResource(R.drawable.new_chat_green_b);
                holder.llChatMessage.setBackgroundResource(R.drawable.new_chat_green_b);
                holder.ivUserImage.setVisibility(View.VISIBLE);
            }
        } else {
            // Friend messages use the member named by sender_user_id when it is set; it must be a
            // numeric string for Integer.valueOf. They fall back to friendDetail when Realm has no
            // such user.
            String user_id = messages.get(holderPosition).getSender_user_id();
            UserDetail senderUser = null;
            if (user_id != null) {
                senderUser = RealmAdapter.getUserDetail(Integer.valueOf(user_id), RealmControl());
            }
            if (senderUser == null) {
                senderUser = friendDetail;
            }
            if (senderUser != null) {
                picasso.load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(senderUser.getImage())))
                        .error(R.drawable.profile)
                        .centerCrop()
                        .tag(mainActivity)
                        .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                        .into(holder.ivUserImageF);

                picasso.load(new File(Constant.ENVIRONMENT_IMAGE_PROFILES + Utils.getImageName(senderUser.getImage())))
                        .error(R.drawable.profile)
                        .centerCrop()
                        .tag(mainActivity)
                        .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                        .into(holder.ivSoundUserF);
                // A final copy lets the click listener open the profile of the user found at bind
                // time.
                final UserDetail finalSenderUser = senderUser;
                holder.ivUserImageF.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(false, mainActivity, finalSenderUser);
                    }
                });
            } else {
                // Reached only when both the Realm lookup and friendDetail are null. The default
                // profile drawable is shown and the click still targets friendDetail.
                AppLog.Log(TAG, "PrepareProfileImages", "*********************************   senderUser for Profile Image  NULL ********************************");
                picasso.load(R.drawable.profile)
                        .error(R.drawable.profile)
                        .centerCrop()
                        .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                        .into(holder.ivUserImageF);

                picasso.load(R.drawable.profile)
                        .error(R.drawable.profile)
                        .centerCrop()
                        .resize(Utils.dpToPx(48), Utils.dpToPx(48))
                        .into(holder.ivSoundUserF);
                holder.ivUserImageF.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(false, mainActivity, friendDetail);
                    }
                });
            }
            try {
                holder.llChatF.setBackgroundResource(0);
                holder.llChatMessageF.setBackgroundResource(0);
                holder.ivUserImageF.setVisibility(View.GONE);
                // Here the current row's own user_id is compared, not senderID, to group
                // consecutive messages into one bubble run.
                if (messages.get(holder.getAdapterPosition() - 1).getUser_id() == messages.get(holder.getAdapterPosition()).getUser_id()) {
                    holder.llChatF.setBackgroundResource(R.drawable.new_chat_grey_none_tail);
                    holder.llChatMessageF.setBackgroundResource(R.drawable.new_chat_grey_none_tail);
                    holder.ivUserImageF.setVisibility(View.INVISIBLE);
                } else {
                    holder.llChatF.setBackgroundResource(R.drawable.new_chat_grey);
                    holder.llChatMessageF.setBackgroundResource(R.drawable.new_chat_grey);
                    holder.ivUserImageF.setVisibility(View.VISIBLE);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                holder.llChatF.setBackgroundResource(R.drawable.new_chat_grey);
                holder.llChatMessageF.setBackgroundResource(R.drawable.new_chat_grey);
                holder.ivUserImageF.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * In a group conversation each friend message shows the member's display name; one-to-one
     * friend messages hide it. Own messages leave tvDisplayName as the holder last had it.
     */
    public void PrepareForGroup(ViewHolder holder, int senderID, int messageType) {
        int holderPosition = holder.getAdapterPosition();
        messages.get(holderPosition).getId();
        messages.get(holderPosition).getMessage_id();
        try {
            messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isFriendsMessage(senderID)) {
            if (friendDetail.isGroup()) {
                holder.tvDisplayName.setVisibility(View.VISIBLE);
                holder.tvDisplayName.setText(messages.get(holderPosition).getDisplay_name());
            } else {
                holder.tvDisplayName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the message's read status from Realm. An unread friend message (status 0) triggers a
     * read receipt: an updateStatus message with status 3 goes out over XMPP, all messages of the
     * conversation are marked read, DeliveryService is started, and 1 is returned without reading
     * Realm again.
     */
    public int PrepareReadStatus(ViewHolder holder, int senderID, int messageType) {
        int holderPosition = holder.getAdapterPosition();
        int msg_id = messages.get(holderPosition).getId();
        int message_id = messages.get(holderPosition).getMessage_id();
        int temp_msg_id = 0;
        try {
            temp_msg_id = messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int readStatus = RealmAdapter.getMessageReadStatus(msg_id, RealmControl());
        if (isFriendsMessage(senderID)) {
            if (readStatus == 0) {
                AppLog.Log(TAG, "PrepareReadStatus", "**** Delivery Service starting for *****" + ";msg_id=" + msg_id + ";messageid:" + message_id);

                // The XMPP manager is fetched from the application on each call. Without one, no
                // receipt goes out, but the Realm update and service start below still happen.
                xmppManager = mApp.getXmppManager();
                if (xmppManager != null) {
                    connection = xmppManager.returnConnection();
                    // Receipts go to phone@server, using the xmpp_server string resource. In a
                    // group, the sender member's phone replaces the group's when Realm knows that
                    // member.
                    String buddyJID = friendDetail.getPhoneNo() + "@" + mainActivity.getResources().getString(R.string.xmpp_server);

                    MessageModel sendMessageReceived = new MessageModel();
                    // The receipt carries the message's temp id, and the same id is passed to
                    // sendMessage.
                    sendMessageReceived.setMessageId(temp_msg_id);
                    // Groups mark the receipt as who 2 and set the group id as friend only when
                    // the sender id is known. One-to-one receipts use who 1.
                    if (friendDetail.isGroup()) {
                        sendMessageReceived.setWho(2);
                        if (messages.get(holderPosition).getSender_user_id() != null) {
                            UserDetail sender = RealmAdapter.getUserDetail(Integer.valueOf(messages.get(holderPosition).getSender_user_id()), RealmControl());
                            if (sender != null) {
                                buddyJID = sender.getPhoneNo() + "@" + mainActivity.getResources().getString(R.string.xmpp_server);
                            }
                            sendMessageReceived.setFriendId(friendDetail.getUserId());
                        }
                    } else {
                        sendMessageReceived.setWho(1);
                        sendMessageReceived.setFriendId(friendDetail.getUserId());
                    }
                    // Uses Date.toString() text, the shape the constructor's parser recognises by
                    // its having more than three parts.
                    sendMessageReceived.setTime(new Date().toString());
                    sendMessageReceived.setMessageStatus(3);
                    sendMessageReceived.setRoute("updateStatus");
                    // Sends only while connected. An XMPPException is printed and does not stop
                    // the local updates.
                    if (connection.isConnected()) {
                        try {

                            xmppManager.sendMessage(sendMessageReceived, myDetail, temp_msg_id, buddyJID, friendDetail);

                        } catch (XMPPException e) {
                            e.printStackTrace();
                        }
                    }
                }


                // Set to 1 whatever happened with the send.
                readStatus = 1;
                // Conversation kind for RealmAdapter: 2 for a group, 1 otherwise.
                int type = friendDetail.isGroup() ? 2 : 1;
                RealmAdapter.updateAllMessagesRead(myDetail.getUserId(), friendDetail.getUserId(), type, RealmControl());
                // DeliveryService receives the local id, server id, temp id, own user id and row
                // position.
                Intent intentSrv = new Intent(mainActivity, DeliveryService.class);
                intentSrv.putExtra("msg_id", msg_id);
                intentSrv.putExtra("message_id", message_id);
                intentSrv.putExtra("temp_msg_id", temp_msg_id);
                intentSrv.putExtra("user_id", myDetail.getUserId());
                intentSrv.putExtra("holderPosition", holderPosition);
                mainActivity.startService(intentSrv);
            }

        }
        return readStatus;
    }

    /**
     * Wires taps and long presses for a row. Several child views get their own listeners so
     * presses on text or images reach the same handling as the row itself. The per-type switch in
     * onBindViewHolder may later replace the itemView click listener.
     */
    public void PrepareItemClick(final ViewHolder holder,  final int senderID, final int messageType) {
        // Long-click listeners below read the adapter position when the press happens, and click
        // listeners go through doItemClick, which also reads the adapter position again when the
        // click happens.
        final int holderPosition = holder.getAdapterPosition();
        int localMsgId = messages.get(holderPosition).getId();
        int msgId = messages.get(holderPosition).getMessage_id();
        long tempMsgId = 0;
        try {
            tempMsgId = messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {e.printStackTrace();}

        // Row taps go to doItemClick, which opens the conversation, hides the keyboard or toggles
        // selection.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               doItemClick(v, holder, senderID, messageType);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick(v, holder.getAdapterPosition());
            }
        });

        // This listener passes llChatF itself as the view, so performLongClick sets the selected
        // state on llChatF rather than on the row.
        holder.llChatF.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick(v, holder.getAdapterPosition());
            }
        });

        // Image long presses pass holder.itemView so the selected highlight is set on the whole
        // row.
        holder.iv_message_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick(holder.itemView, holder.getAdapterPosition());
            }
        });

        holder.iv_message_imageF.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick(holder.itemView, holder.getAdapterPosition());
            }
        });

        holder.tvMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongClick(holder.itemView, holder.getAdapterPosition());
            }
        });

        // Taps on the message text are routed with holder.itemView, so doItemClick reads and sets
        // the row's selected state.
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
                return performLongClick(holder.itemView, holder.getAdapterPosition());
            }
        });
    }

    /**
     * Resolves the group, broadcast or user detail of the message's conversation partner.
     * Requires the adapter to have been created from the favourites activity.
     */
    public void findFriend(Message message) {
        UserDetail friendDetail;

        // who_id 2 marks a group or broadcast conversation: the group table is tried first and the
        // broadcast table when no group matches. Only the broadcast and one-to-one paths store the
        // result in favouriteActivity.friendDetailGlobal.
        if (message.getWho_id() == 2) {
            friendDetail = RealmAdapter.getGroupDetail(message.getFriend_id(), RealmControl());

            if (friendDetail == null) {
                friendDetail = RealmAdapter.getBroadcastDetail(message.getFriend_id(), RealmControl());
                favouriteActivity.friendDetailGlobal = friendDetail;
            }
        } else {
            // For one-to-one messages the partner is friend_id when the message is one's own, and
            // the sender user_id otherwise.
            if (message.getUser_id() == myDetail.getUserId()) {
                friendDetail = RealmAdapter.getUserDetail(message.getFriend_id(), RealmControl(), myDetail);
                favouriteActivity.friendDetailGlobal = friendDetail;
            } else {
                friendDetail = RealmAdapter.getUserDetail(message.getUser_id(), RealmControl(), myDetail);
                favouriteActivity.friendDetailGlobal = friendDetail;
            }
        }

        // Overwrites the adapter's partner, so later actions in the favourites host use the last
        // message looked up.
        this.friendDetail = friendDetail;
    }

    /**
     * Handles a row tap. Outside action mode, the favourites host opens the message's conversation
     * and other hosts hide the soft keyboard. Inside action mode, the tap toggles the message in
     * the selection and refreshes the menu.
     */
    public void doItemClick(View v, ViewHolder holder, int senderID, int messageType) {
        final int holderPosition = holder.getAdapterPosition();
        final int localMsgId = messages.get(holderPosition).getId();
        final int msgId = messages.get(holderPosition).getMessage_id();
        long tempMsgId = 0;
        try {
            tempMsgId = messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {e.printStackTrace();}


        if (mActionMode == null) {
            final int cursorPosition = holder.cursorPosition;
            if (favouriteActivity != null) {
                findFriend(messages.get(holderPosition));
                Intent intent;
                // A partner whose image path contains "broadcast" opens the broadcast chat; any
                // other opens the normal chat. getImage must not be null.
                if (friendDetail.getImage().contains("broadcast")) {
                    intent = new Intent(getActivity(), ChatBroadcastActivity.class);
                } else {
                    intent = new Intent(getActivity(), ChatActivity.class);
                }

                // The chat opens with the partner and the tapped message's local id under
                // "localMsgId".
                intent.putExtra("friend_detail", friendDetail);
                intent.putExtra("localMsgId", messages.get(holderPosition).getId());
                AppLog.Log(TAG,"doItemClick", "**********FRIEND DETAIL :: friend_detail");
                getActivity().startActivity(intent);
            } else {
                // Hides the keyboard from this row's window. HIDE_NOT_ALWAYS keeps it open if it
                // was shown with SHOW_FORCED.
                InputMethodManager inputManager =
                        (InputMethodManager) mainActivity.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(holder.itemView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                int type = messages.get(cursorPosition).getMessage_type();
                String message = messages.get(cursorPosition).getMessage();
            }
        } else {
            // Reversed messages (type -99) cannot be selected; a toast says so instead.
            if (messages.get(holderPosition).getMessage_type() != -99) {
                // Toggle the selection state
                if (!v.isSelected()) {
                    // The view's selected flag decides whether to add or remove. The message flag
                    // is changed only when it disagrees, keeping both in step, and the action bar
                    // title shows the new count, such as "3".
                    selectedMessages.add(messages.get(holderPosition));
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

    /**
     * Hides every own-side content container, shows view1, then shows llChatMessage for text types
     * 1 and -1 and llChat for the rest. For example, type 7 with rLayoutSound leaves rLayoutSound
     * and llChat visible.
     */
    public void setVisibleMine(ViewHolder holder, View view1, int messagetype) {

        holder.rlContactPart.setVisibility(View.GONE);
        holder.rlFilePart.setVisibility(View.GONE);
        holder.rLayoutSound.setVisibility(View.GONE);
        holder.rLayout.setVisibility(View.GONE);
        holder.llChatMessage.setVisibility(View.GONE);
        holder.llChat.setVisibility(View.GONE);

        view1.setVisibility(View.VISIBLE);

        if (messagetype == 1 || messagetype == -1) {
            holder.llChat.setVisibility(View.GONE);
            holder.llChatMessage.setVisibility(View.VISIBLE);
        } else {
            holder.llChat.setVisibility(View.VISIBLE);
            holder.llChatMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Friend-side counterpart of setVisibleMine. llChatF is not hidden up front, but both branches
     * set its visibility.
     */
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

    /**
     * Shows the sender's side and, through setVisibleMine or setVisibleFriend, the container for
     * the type: text in the message bubble, types 2, 3 and 4 in the image part, 6 in the contact
     * part, 7 in the sound part and 8 in the file part. Other types, including 5 and -99, make no
     * container visible here; onBindViewHolder handles them itself.
     */
    public void PrepareMessageTypeVisibility(ViewHolder holder,  int senderID, int messageType, int message_status) {

        // Adapter Position Informations
        final int holderPosition = holder.getAdapterPosition();
        int localMsgId = messages.get(holderPosition).getId();
        int msgId = messages.get(holderPosition).getMessage_id();
        long tempMsgId = 0;
        try {
            tempMsgId = messages.get(holderPosition).getTemp_message_id();
        } catch (Exception e) {e.printStackTrace();}

        // Friend messages show rlFriend and hide rlMine; own messages do the reverse.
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

    /**
     * Shows a location message as a static map with an optional name and address. The message is
     * either "lat?--lon?--name?--address" with backslashes removed, or "lat,lon". A tap on the map
     * opens it in a map app through openMap.
     */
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

        holder.tvHeader.setVisibility(View.GONE);
        holder.tvHeaderF.setVisibility(View.GONE);

        AppLog.Log(TAG, "PrepareLocation", "LOCATION :: " + message);
        String lat, lon, placeName, placeAddress;

        // Both map views get the same tap handling; only the one on the sender's side is visible.
        holder.iv_message_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String lat;
                String lon;
                // For example, "41.01?--28.97" gives 41.01 and 28.97, and the comma form
                // "41.01,28.97" gives the same. A message with neither separator that contains
                // "false" shows the no-location toast; anything else does nothing on tap.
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

        // Cleared when the description contains a degree sign, which hides the text view below.
        boolean visibility = true;

        // The header on the sender's side is shown before parsing; the parse may hide both headers
        // again.
        if (!isFriendsMessage(senderID)) {
            holder.tvHeader.setVisibility(View.VISIBLE);
            holder.tvHeaderF.setVisibility(View.GONE);
        } else {
            holder.tvHeader.setVisibility(View.GONE);
            holder.tvHeaderF.setVisibility(View.VISIBLE);
        }

        try {
            // The full form fills lat, lon, the map URL and the bold-name description. When the
            // message has fewer than four "?--" parts, an index error drops to the comma form, and
            // if that also fails, a fixed coordinate is used for both lat and lon.
            lat = message.split("\\?--")[0].replace("\\","");
            lon = message.split("\\?--")[1].replace("\\","");
            image_url = getImageUrlFromLatLon(lat, lon);

            placeName = message.split("\\?--")[2].replace("\\","");
            placeAddress = message.split("\\?--")[3].replace("\\","");
            desc = "<b>"+placeName+"</b><br/>" + placeAddress;
            AppLog.Log(TAG, "PrepareLocation", desc);

            // The description is HTML with the place name in bold and the address on the next
            // line.
            holder.tvHeader.setText(Html.fromHtml(desc));
            holder.tvHeaderF.setText(Html.fromHtml(desc));

            // Headers are hidden when the parsed header text comes out empty, or when tvHeaderF
            // reads exactly "msg".
            if (holder.tvHeader.getText().toString().equals("") || holder.tvHeaderF.getText().toString().equals("msg")) {
                holder.tvHeader.setVisibility(View.GONE);
                holder.tvHeaderF.setVisibility(View.GONE);
            }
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

        // desc stays null unless all four parts parsed, and then both text views hide. The map
        // loads with Glide into the image view on the sender's side, framed with frame2 for
        // friends and frame for own messages.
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
     * Returns the host's realm field, or null when there is no known host. RealmAdapter calls
     * outside the HTTP callback in reverseMessageContextualMenu get their Realm from here, so they
     * use the host's instance.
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

    /**
     * Returns the host as an AppCompatActivity, checked in the order chat, broadcast, favourites;
     * null for any other host.
     */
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

    /**
     * True when the host's progresses1 map has an entry for this temp id, meaning a progress value
     * is stored for it.
     */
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
     * Unboxes the stored value, so it must only be called after ControlContainsKey returns true;
     * for a missing key get returns null and unboxing throws NullPointerException. Callers treat
     * 100 as complete and hide the number.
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
     * Every host yields ChatBroadcastActivity.FORWARD_MESSAGES; the result is 0 only when there is
     * no host.
     */
    public int getForwardMessages() {
        int value = 0;

        if (chatActivity != null || bchatActivity != null || favouriteActivity != null) {
            value = ChatBroadcastActivity.FORWARD_MESSAGES;
        }

        return value;
    }

    /**
     * The host's static limit minus 3, so limit 20 gives 17. addMore uses it as the start of a
     * changed range.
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
     * The host's static limit plus 3, so limit 20 gives 23. addMore passes it as the item count,
     * so with limit 20 positions 17 to 39 are marked changed.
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

    /**
     * Every row inflates the same list_item_chat layout, which holds both sides and every content
     * kind; binding decides what shows.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = View.inflate(mainActivity, R.layout.list_item_chat, null);
        return new ViewHolder(view);
    }

    /**
     * Returns the local id as the stable id, logging each call.
     */
    @Override
    public long getItemId(int position) {
        long itemId = messages.get(position).getId();
        AppLog.Log(TAG, "getItemId", " getItemId position:: "+position +"; itemId:"+itemId);
        return itemId;
    }

    /**
     * Joins name onto directory and keeps the result when its canonical path stays below the
     * directory's canonical path. Otherwise, or when canonicalisation throws, only the last name
     * component is kept. For example, "a.mp3" gives dir/a.mp3, "sub/a.mp3" stays dir/sub/a.mp3,
     * and "../x/a.mp3" becomes dir/a.mp3.
     */
    private static String resolveInDirectory(String directory, String name) {
        String prefix = directory.endsWith(File.separator) ? directory : directory + File.separator;
        // A null name is concatenated as the text "null", giving dir/null, which callers then test
        // for existence like any other path.
        if (name == null) {
            return prefix + name;
        }
        try {
            String dirPath = new File(directory).getCanonicalPath();
            String filePath = new File(prefix + name).getCanonicalPath();
            if (filePath.startsWith(dirPath + File.separator)) {
                return prefix + name;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return prefix + new File(name).getName();
    }

	/**
	 * Binds one row: looks up ids, status, download state and type, then runs PrepareVisibility,
	 * PrepareProfileImages, PrepareForGroup, PrepareReadStatus, PrepareItemClick and
	 * PrepareMessageTypeVisibility in that order. The order matters: PrepareVisibility hides both
	 * sides before PrepareMessageTypeVisibility shows one, and the type switch afterwards may
	 * replace click listeners that PrepareItemClick set.
	 */
	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// Remembered for addMore and for the favourites delete and unfavourite paths.
		pholder = holder;
        final Context context = mainActivity;
        // Uses the holder's adapter position rather than the position argument; the Prepare*
        // helpers read the same value.
        int holderPosition = holder.getAdapterPosition();
		final int msg_id = messages.get(holderPosition).getId();
		int message_id = messages.get(holderPosition).getMessage_id();
		int temp_msg_id = 0;

		try {
			temp_msg_id = messages.get(holderPosition).getTemp_message_id();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        AppLog.Log(TAG, "onBindViewHolder", "onBindViewHolder() >>>> holderPosition: "+holderPosition);

        final int senderID = messages.get(holderPosition).getUser_id();

		// The favourites list mixes conversations, so the partner is resolved per message before
		// fFriendDetail copies it.
		if (favouriteActivity != null) {
			findFriend(messages.get(holderPosition));
		}

		// Final copy captured by listeners, since friendDetail can change with later binds.
		final UserDetail fFriendDetail = friendDetail;

		// Own status by local id; for own group messages it is replaced below.
		int message_status = RealmAdapter.getMessageStatus(msg_id,RealmControl());
        // for my own group messages use the combined status of the group members
		if (fFriendDetail.isGroup() && !isFriendsMessage(senderID)) {
		    message_status = RealmAdapter.getMessageStatusesForGroup(temp_msg_id, fFriendDetail.getUserId(), myDetail.getUserId(), true, RealmControl());
		}
		// Download state of a received attachment. The media cases branch on 0, 1, 2 and 99, and
		// only 2 together with an existing file shows the local copy.
		int download_status = RealmAdapter.getDownloadStatus(msg_id, RealmControl());
		AppLog.Log(TAG, "onBindViewHolder", " temp_msg_id: "+temp_msg_id+" msg_id: " +msg_id+ " message_status: " +message_status+" download_status: "+download_status);

		RealmAdapter.getMessageReadStatus(msg_id,RealmControl());
        // Restores the highlight from the message flag, since the holder may carry another
        // message's state.
        holder.itemView.setSelected(messages.get(holderPosition).isSelected());
        final int f_temp_msg_id = temp_msg_id;
        
		// Records where this message sits so notifyChatIItem can refresh it by temp id or server
		// id. Messages without a temp id all share key 0.
		holderPositionsTempMsgIDHash.put(temp_msg_id, holder.getAdapterPosition());
		holderPositionsMsgIDHash.put(message_id, holder.getAdapterPosition());

        int messageType;
		// The type comes from RealmAdapter.getMessageModel, not from the Message object. Groups
		// are keyed by the group id with kind 2. One-to-one messages are keyed by the other party
		// (the partner for own messages, oneself for received ones) with kind 1.
		if (fFriendDetail.isGroup()) {
			 messageType =  RealmAdapter.getMessageModel(msg_id, temp_msg_id, fFriendDetail.getUserId(), fFriendDetail.isGroup()?2:1, RealmControl()).getMessageType();
		} else {
			 messageType =  RealmAdapter.getMessageModel(msg_id,temp_msg_id,senderID==myDetail.getUserId()?fFriendDetail.getUserId():myDetail.getUserId(),fFriendDetail.isGroup()?2:1, RealmControl()).getMessageType();
		}
        
        // Raw message text. Depending on type it holds text, a path or name with an optional "?--"
        // caption, coordinates, or comma-separated contact fields.
        final String message = messages.get(holderPosition).getMessage();
        
		PrepareVisibility(holder,senderID, messageType, message_status);

		PrepareProfileImages(holder,senderID,messageType);

		PrepareForGroup(holder,senderID,messageType);

		int read_status_R = PrepareReadStatus(holder,senderID,messageType);

		PrepareItemClick(holder,senderID,messageType);

		PrepareMessageTypeVisibility(holder,senderID,messageType,message_status);

        Intent intent2;
        String localPath;
		switch (messageType) {
			// A reversed message hides both bubbles and shows a notice. For friends it is the
			// partner's or member's name plus user_reversed_message3; for oneself it is
			// user_reversed_message.
			case -99:
				holder.rlMine.setVisibility(View.GONE);
				holder.rlFriend.setVisibility(View.GONE);
                
				if (isFriendsMessage(senderID)) {
					holder.rlMessageReversed.setVisibility(View.VISIBLE);
					if (!fFriendDetail.isGroup()) {
						holder.tvMessageReversed.setText(fFriendDetail.getName() + " " + mainActivity.getResources().getString(R.string.user_reversed_message3));
					} else {
						holder.tvMessageReversed.setText(messages.get(holderPosition).getDisplay_name()+ " " +mainActivity.getResources().getString(R.string.user_reversed_message3));
					}
                    
				} else {
					holder.rlMessageReversed.setVisibility(View.VISIBLE);
					holder.tvMessageReversed.setText(mainActivity.getResources().getString(R.string.user_reversed_message));
				}

			break;
			case -1:
				if (isFriendsMessage(senderID)) {
					// Text is rendered as HTML followed by non-breaking spaces from prepareBlanks.
					// Friends get 10, plus 4 with a visible star; own messages get 12, plus 4 for
					// a star and 4 for the broadcast marker, so 20 with both.
					holder.tvMessageF.setText(Html.fromHtml(message + prepareBlanks(10, holder.ivFavouriteimgF.getVisibility() == View.VISIBLE, false)));
					holder.tvMessageF.setVisibility(View.VISIBLE);
					// Links are black in friend bubbles and white in own bubbles.
					holder.tvMessageF.setLinkTextColor(Color.BLACK);
                } else {
					holder.tvMessage.setText(Html.fromHtml(message + prepareBlanks(12, holder.ivFavouriteimg.getVisibility() == View.VISIBLE, holder.ivBroadcastTextMessage.getVisibility() == View.VISIBLE)));
					holder.tvMessage.setVisibility(View.VISIBLE);
					holder.tvMessage.setLinkTextColor(Color.WHITE);
				}
			break;
			case 1:
				if (isFriendsMessage(senderID)) {
					holder.tvMessageF.setText(Html.fromHtml(message + prepareBlanks(10, holder.ivFavouriteimgF.getVisibility() == View.VISIBLE, false)));
					holder.tvMessageF.setVisibility(View.VISIBLE);
					holder.tvMessageF.setLinkTextColor(Color.BLACK);
                } else {
					holder.tvMessage.setText(Html.fromHtml(message + prepareBlanks(12, holder.ivFavouriteimg.getVisibility() == View.VISIBLE, holder.ivBroadcastTextMessage.getVisibility() == View.VISIBLE)));
					holder.tvMessage.setVisibility(View.VISIBLE);
					holder.tvMessage.setLinkTextColor(Color.WHITE);
				}
			break;
			case 2:
                ImageView photo ;
                if (isFriendsMessage(senderID)) {
                    photo = holder.iv_message_imageF;
                } else {
                    photo = holder.iv_message_image;
                }
				holder.tvHeader.setVisibility(View.GONE);
				holder.tvHeaderF.setVisibility(View.GONE);
				// Sets the placeholder first, since the reused image view may still show another
				// message's picture.
				photo.setImageResource(R.drawable.place_holder_image);
				if (isFriendsMessage(senderID)) {
					// While the host tracks a progress value for this temp id, the friend side
					// shows the circle with that percent and drops the number at 100.
					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "case(MESSAGE_TYPE_IMAGE) >>>> temp_msg_id found");
					 holder.itemProgressF.setVisibility(View.VISIBLE);
					int value = getProgressValue(temp_msg_id);
					holder.itemProgressF.setProgress(value);
					holder.tvProgressF.setText(String.valueOf(value));
					if (value == 100) {
						holder.tvProgressF.setVisibility(View.GONE);
					} else {
						holder.tvProgressF.setVisibility(View.VISIBLE);
					}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvProgressF.setVisibility(View.GONE);
						holder.itemProgressF.setVisibility(View.GONE);
					}
				} else {
					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "case(MESSAGE_TYPE_IMAGE) >>>> temp_msg_id found");
						holder.itemProgress.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						AppLog.Log(TAG, "onBindViewHolder", "case(MESSAGE_TYPE_IMAGE) >>>> 1. video upload value :: "+value);
						holder.itemProgress.setProgress(value);
						holder.tvProgress.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvProgress.setVisibility(View.GONE);
						} else {
							holder.tvProgress.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvProgress.setVisibility(View.GONE);
						holder.itemProgress.setVisibility(View.GONE);
					}
				}

                if(isFriendsMessage(senderID)) {
                    // The message holds the image path, optionally followed by "?--" and a caption
                    String[] headerWithImagePath = message.split("\\?--");
                    if (headerWithImagePath.length == 1) {
                        holder.tvHeaderF.setVisibility(View.GONE);
                    } else if (headerWithImagePath[1] != null) {
                        holder.tvHeaderF.setVisibility(View.VISIBLE);
                        holder.tvHeaderF.setText(headerWithImagePath[1]);
                    }
                    // A received image is looked up by name in bower_images_in. It is shown only
                    // if the file exists and download_status is 2.
                    final String localImagePath = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_in", headerWithImagePath[0]);
                    final File file = new File(localImagePath);
                    if (file.exists() && download_status == 2) {
                        holder.pBarF.setVisibility(View.GONE);
                        holder.itemProgressF.setVisibility(View.GONE);
                        holder.tvProgressF.setVisibility(View.GONE);
                        // Tells progress listeners this transfer is at 100, but only when the host
                        // still holds a value below 100 for the temp id, so a finished file clears
                        // any leftover progress.
                        intent2 = new Intent("message_progress");
                        intent2.putExtra("progressCount", 100);
                        intent2.putExtra("holderPosition", holderPosition);
                        intent2.putExtra("temp_msg_id", temp_msg_id);
                        intent2.putExtra("msg_id", msg_id);

                        if (ControlContainsKey(temp_msg_id)) {
                            int value = getProgressValue(temp_msg_id);
                            if (value != 100) {
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
                            }
                        }

                        // NetworkPolicy.OFFLINE keeps Picasso off the network; the file is drawn
                        // centre-cropped at 200dp.
                        picasso	.load(file)
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .placeholder(R.drawable.place_holder_image)
                                .error(R.drawable.place_holder_image)
                                .centerCrop()
                                .tag(context)
                                .resize(Utils.dpToPx(200), Utils.dpToPx(200))
                                .into(holder.iv_message_imageF);

                        // Tapping opens FullScreenView in "inchatgallery" mode with the local path
                        // and the partner's id.
                        photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, FullScreenView.class);
                                intent.putExtra("which", "inchatgallery");
                                intent.putExtra("friend_detail", fFriendDetail);
                                intent.putExtra("path", localImagePath);
                                if (!fFriendDetail.isGroup()) {
                                    intent.putExtra("friend_id", fFriendDetail.getUserId());
                                } else {
                                    intent.putExtra("friend_id", fFriendDetail.getUserId());
                                }
                                context.startActivity(intent);
                            }
                        });

                    } else {
                        // With no usable local copy, the caption container hides, the circular
                        // control appears, and the download state decides what it does.
                        holder.tv_message_chat_item_outer.setVisibility(View.GONE);
                        holder.itemProgressF.setVisibility(View.VISIBLE);
                        if (isFriendsMessage(senderID)) { AppLog.Log(TAG,"onBindViewHolder", "**** Status Report For Friend Image*****;msg_id="+msg_id+";message_status:"+message_status+";downloadStatus:"+download_status+";;readStatus:"+read_status_R); }
                        else { AppLog.Log(TAG,"onBindViewHolder", "**** Status Report For Me Image *****;msg_id="+msg_id+";message_status:"+message_status+";downloadStatus:"+download_status+";;readStatus:"+read_status_R); }
                        AppLog.Log(TAG,"onBindViewHolder", "**** Required to downlod image*******");

                        // download_status 0: with preference NONE, a tap only asks the user to
                        // enable downloads; with WIFI while on mobile data, a tap starts the
                        // download; otherwise the download starts during bind.
                        // startDownloadImageService first asks RealmAdapter for download status 1,
                        // so a later bind that reads 1 takes the in-progress branch instead of
                        // starting again.
                        if (download_status == 0) {
                            if (photo_pref.equals(DownloadFileEnums.NONE)) {
                                holder.itemProgressF.setVisibility(View.VISIBLE);
                                holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showEnableDownloadSettingToast(mainActivity);
                                    }
                                });
                            } else if (photo_pref.equals(DownloadFileEnums.WIFI) && Connectivity.isConnectedMobile(mainActivity)) {
                                holder.itemProgressF.setVisibility(View.VISIBLE);
                                holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startDownloadImageService(context, holderPosition, holderPosition, message, holder, RealmControl());
                                    }
                                });
                            } else {
                                startDownloadImageService(context, holderPosition, holderPosition,message, holder, RealmControl());
                            }
                        } else if (download_status == 99) {

                            holder.pBarF.setVisibility(View.GONE);
                            holder.itemProgressF.setVisibility(View.VISIBLE);
                            holder.iv_download_f.setVisibility(View.GONE);
                            holder.iv_download_f.setImageResource(R.drawable.error);
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDownloadImageService(context,holderPosition,holderPosition,message, holder, RealmControl());
                                }
                            });
                            holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDownloadImageServiceOnClick(holder, holderPosition, RealmControl(), message, context);
                                }
                            });
                        }
                        else if (download_status == 1) {
                            if (holder.itemProgressF.getProgress() == 0) {
                                holder.itemProgressF.setVisibility(View.VISIBLE);
                                holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startDownloadImageServiceOnClick(holder, holderPosition, RealmControl(), message, context);
                                    }
                                });
                            }
                        } else {
                            holder.pBarF.setVisibility(View.GONE);
                            holder.itemProgressF.setVisibility(View.GONE);
                            intent2 = new Intent("message_progress");
                            intent2.putExtra("progressCount", 100);
                            intent2.putExtra("holderPosition", holderPosition);
                            intent2.putExtra("temp_msg_id", temp_msg_id);
                            intent2.putExtra("msg_id", msg_id);

                            if (ControlContainsKey(temp_msg_id)) {
                                int value = getProgressValue(temp_msg_id);
                                if (value != 100) {
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
                                }
                            }
                        }
                    }

                } else {
                    // The message holds the image path, optionally followed by "?--" and a caption
                    final String[] headerWithImagePath = message.split("\\?--");

                    if (headerWithImagePath.length == 1) {
                        holder.tvHeader.setVisibility(View.GONE);
                    } else if (headerWithImagePath[1] != null) {
                        holder.tvHeader.setVisibility(View.VISIBLE);
                        holder.tvHeader.setText(headerWithImagePath[1]);
                    }

                    // Own images hold their full path before the caption, so Picasso loads that
                    // file directly.
                    picasso	.load(new File(headerWithImagePath[0]))
                            .placeholder(R.drawable.place_holder_image)
                            .error(R.drawable.place_holder_image)
                            .centerCrop()
                            .tag(context)
                            .resize(Utils.dpToPx(200), Utils.dpToPx(200))
                            .into(holder.iv_message_image);



                    photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, FullScreenView.class);
                            intent.putExtra("friend_detail", fFriendDetail);
                            intent.putExtra("which", "inchatgallery");
                            intent.putExtra("path", headerWithImagePath[0]);
                            intent.putExtra("friend_id", fFriendDetail.getUserId());
                            context.startActivity(intent);
                        }
                    });

                    // Image Sending Process

                    message_status = RealmAdapter.getMessageStatus(msg_id, RealmControl());
                    // Upload payload built from the message row. who is 2 for groups and 1
                    // otherwise, and status 5 is set before the status check.
                    MessageModel model  = new MessageModel();
                    model.setMessage(message);
                    model.setForwarding(messages.get(holderPosition).isForwarding());
                    model.setMessageId(messages.get(holderPosition).getMessage_id());
                    model.setId(messages.get(holderPosition).getId());
                    model.setUserID(messages.get(holderPosition).getUser_id());
                    model.setMessageType(2);
                    model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
                    model.setFriendId(messages.get(holderPosition).getFriend_id());
                    if (fFriendDetail.isGroup()) {
                        model.setWho(2);
                    } else {
                        model.setWho(1);
                    }
                    // Captured so the retry listener for status 99 can resend the same payload.
                    final MessageModel fmodel = model;



                    model.setMessageStatus(5);


                    AppLog.Log(TAG,"onBindViewHolder","Image message_status for holderPosition("+holderPosition+") :: msg_id"+msg_id+";status:"+message_status);


                    // Status 0 starts UploadImageService after RealmAdapter.updateMessageId.
                    // Status 5 does nothing, 99 arms a retry on the circle, and anything else is
                    // treated as finished.
                    if (message_status == 0) {

                        // The model goes into RealmAdapter.updateMessageId before the service
                        // starts; the returned row count is not acted on.
                        int row = RealmAdapter.updateMessageId(model, RealmControl());
                        if (row > 0) {
                        }
                        model.setMessageStatus(5);
                        // UploadImageService gets the partner as friend_detail, the model as data
                        // and the row position.
                        Intent inte = new Intent(mainActivity, UploadImageService.class);
                        AppLog.Log(TAG, "onBindViewHolder", "Image UploadImageService starting for holderPosition("+holderPosition+") :: "+model.getMessageStatus());

                        inte.putExtra("friend_detail", fFriendDetail);
                        inte.putExtra("data", model);
                        inte.putExtra("holderPosition", holderPosition);
                        mainActivity.startService(inte);
                    }
                    else if (message_status == 5) {

                    } else if (message_status == 99) {
                        // The retry shows progress 1 at once so the circle no longer reads idle,
                        // then starts the upload with fmodel.
                        holder.itemProgress.setVisibility(View.VISIBLE);
                        holder.itemProgress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.itemProgress.setProgress(1);
                                Intent inte = new Intent(mainActivity, UploadImageService.class);
                                AppLog.Log(TAG, "onBindViewHolder", "Image UploadImageService starting for holderPosition(" +holderPosition+") :: 99");
                                inte.putExtra("friend_detail", fFriendDetail);
                                inte.putExtra("data", fmodel);
                                inte.putExtra("holderPosition", holderPosition);
                                mainActivity.startService(inte);
                            }
                        });
                    } else {
                        holder.itemProgress.setVisibility(View.GONE);
                        holder.tvProgress.setVisibility(View.GONE);
                        intent2 = new Intent("message_progress");
                        intent2.putExtra("progressCount", 100);
                        intent2.putExtra("holderPosition", holderPosition);
                        intent2.putExtra("temp_msg_id", temp_msg_id);
                        intent2.putExtra("msg_id", msg_id);

                        if (ControlContainsKey(temp_msg_id)) {
                            int value = getProgressValue(temp_msg_id);
                            if (value != 100) {
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
                            }
                        }
                    }

                }
			break;
			case 4:
				// Location messages are handled entirely by PrepareLocation.
				PrepareLocation(holder,senderID,messageType,message_status,message);
			break;
			// Video: own messages may start an upload, as images do, while friend videos follow
			// message_status for download. Both then try to show a preview from the local file.
			case 3:
                ImageView imageView;
                if (isFriendsMessage(senderID)) {
                    imageView = holder.iv_message_imageF;
                } else {
                    imageView = holder.iv_message_image;
                }
				holder.tvHeader.setVisibility(View.GONE);
				holder.tvHeaderF.setVisibility(View.GONE);

				if (!isFriendsMessage(senderID)) {
                    
					// The message holds the video path, optionally followed by "?--" and a caption
					String[] headerWithImagePathVideo = message.split("\\?--");
                    // For example, "/x/v.mp4?--Trip" uses "/x/v.mp4" as the path and shows "Trip".
                    // Without a caption, the whole message is the path.
                    if(headerWithImagePathVideo.length != 1)
                    {
                        localPath	= headerWithImagePathVideo[0];
                        holder.tvHeader.setVisibility(View.VISIBLE);
                        holder.tvHeader.setText(headerWithImagePathVideo[1]);
                    } else {
                        localPath	= messages.get(holderPosition).getMessage();

                        AppLog.Log(TAG,"onBindViewHolder","video local path" +localPath);
                    }

					message_status = RealmAdapter.getMessageStatus(msg_id, RealmControl());

					AppLog.Log(TAG,"onBindViewHolder","Video message_status for holderPosition("+holderPosition+") :: msg_id"+msg_id+";status:"+message_status);


					// The model is built before the status check but sent only when status is 0;
					// the 99 retry builds its own copy on tap.
					MessageModel model  = new MessageModel();
					model.setMessage(message);
					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id found");
						holder.itemProgress.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						AppLog.Log(TAG,"onBindViewHolder","************* 2. video upload value :: "+value + " temp_msg_id :: "+temp_msg_id);
						holder.itemProgress.setProgress(value);
						holder.tvProgress.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvProgress.setVisibility(View.GONE);
						} else {
							holder.tvProgress.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvProgress.setVisibility(View.GONE);
						holder.itemProgress.setVisibility(View.GONE);
					}
					model.setMessageId(messages.get(holderPosition).getMessage_id());
					model.setId(messages.get(holderPosition).getId());
					model.setUserID(messages.get(holderPosition).getUser_id());
					model.setMessageType(3);
                    model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
                    model.setFriendId(messages.get(holderPosition).getFriend_id());
                    model.setForwarding(messages.get(holderPosition).isForwarding());
					if (fFriendDetail.isGroup()) {
						model.setWho(2);
					} else {
						model.setWho(1);
					}
					model.setMessageStatus(5);


					// Status 0 starts UploadVideoService, 5 hides the play overlays while sending,
					// 99 arms a retry, and any other status clears progress and shows the play
					// overlay.
					if (message_status == 0) {
                        
						RealmAdapter.updateMessageId(model,RealmControl());
                        
						AppLog.Log(TAG, "onBindViewHolder", "Video UploadVideoService starting for holderPosition(" +holderPosition+") :: "+model.getMessageStatus());
                        
						Intent inte = new Intent(mainActivity,	UploadVideoService.class);
						inte.putExtra("friend_detail", fFriendDetail);
						inte.putExtra("data", model);
						inte.putExtra("holderPosition", holderPosition);
						mainActivity.startService(inte);
					} else if (message_status == 5) {
						holder.llPlayDownloadLayout.setVisibility(View.GONE);
						holder.llPlayDownloadLayoutF.setVisibility(View.GONE);

					} else if (message_status == 99) {
						holder.itemProgress.setVisibility(View.VISIBLE);
						holder.itemProgress.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Rebuilt on tap from the message at the captured position, so the
								// retry sends the message data as it is then.
								MessageModel model  = new MessageModel();
								model.setMessage(message);
								model.setMessageId(messages.get(holderPosition).getMessage_id());
								model.setId(messages.get(holderPosition).getId());
								model.setUserID(messages.get(holderPosition).getUser_id());
								model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
								model.setMessageType(3);
                                model.setFriendId(messages.get(holderPosition).getFriend_id());
                                model.setForwarding(messages.get(holderPosition).isForwarding());
								if (fFriendDetail.isGroup()) {
									model.setWho(2);
								} else {
									model.setWho(1);
								}
								model.setMessageStatus(5);
								RealmAdapter.updateMessageId(model,RealmControl());
								model.setMessageStatus(5);
								Intent i = new Intent(mainActivity,	UploadVideoService.class);
								holder.itemProgress.setVisibility(View.VISIBLE);
								holder.itemProgress.setProgress(1);
								AppLog.Log(TAG, "onBindViewHolder", "Video UploadVideoService starting for holderPosition(" +holderPosition+") :: "+model.getMessageStatus());
								i.putExtra("friend_detail", fFriendDetail);
								i.putExtra("data", model);
								i.putExtra("holderPosition", holderPosition);
								mainActivity.startService(i);
							}
						});
					} else {
						holder.itemProgress.setVisibility(View.GONE);
						holder.tvProgress.setVisibility(View.GONE);
						intent2 = new Intent("message_progress");
						intent2.putExtra("progressCount", 100);
						intent2.putExtra("holderPosition", holderPosition);
						intent2.putExtra("temp_msg_id", temp_msg_id);
						intent2.putExtra("msg_id", msg_id);

						if (ControlContainsKey(temp_msg_id)) {
							int value = getProgressValue(temp_msg_id);
							if (value != 100) {
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
							}
						}
						// A finished upload shows the play overlay, the download icons and the
						// duration view.
						holder.iv_download.setVisibility(View.VISIBLE);
						holder.iv_download_f.setVisibility(View.VISIBLE);
						holder.tvVideoDuration.setVisibility(View.VISIBLE);
						holder.tvVideoDuration.setVisibility(View.VISIBLE);
						holder.llPlayDownloadLayout.setVisibility(View.VISIBLE);
						holder.llPlayDownloadLayoutF.setVisibility(View.VISIBLE);
					}
                    
				} else {
					// Friend video messages may carry "?--" and a caption; the caption shows only
					// when present.
					try {
						// The message holds the video name, optionally followed by "?--" and a caption
						String[] headerWithImagePathVideo = message.split("\\?--");
						if(headerWithImagePathVideo.length != 1)
						{
							holder.tvHeaderF.setVisibility(View.VISIBLE);
							holder.tvHeaderF.setText(headerWithImagePathVideo[1]);
						}
					} catch (Exception e) {
						holder.tvHeaderF.setVisibility(View.GONE);
					}

					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id found");
						holder.itemProgressF.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						holder.itemProgressF.setProgress(value);
						holder.tvProgressF.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvProgressF.setVisibility(View.GONE);
						} else {
							holder.tvProgressF.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvProgressF.setVisibility(View.GONE);
						holder.itemProgressF.setVisibility(View.GONE);
					}

                    // bower_video_in is created if missing, then the path is resolved there by
                    // name.
                    final String roots = Environment.getExternalStorageDirectory().toString();
                    final File myDir = new File(roots + File.separatorChar + "BowerChat" + File.separatorChar + "bower_video_in");
                    myDir.mkdirs();
                    localPath = resolveInDirectory(VIDEO_PATH, message);
				}

				AppLog.Log(TAG, "onBindViewHolder", "Local Path :: "+localPath);

				try {
					imageView.setImageResource(0);
					// A path that does not exist is retried under bower_video_out with the same
					// text appended, so "v.mp4" becomes .../bower_video_out/v.mp4.
					File file		= new File(localPath);
					String localPathF	= localPath;
					if(!file.exists()) {
                        localPathF	= Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_video_out" + File.separator + localPath;
                        file		= new File(localPathF);
					}
                    // getVideoDuration returns "0" when the file cannot be read, and that value
                    // hides the duration badge.
                    String videoDuration = getVideoDuration(localPathF);

					// The preview and play action are used when the file exists and either the
					// message is one's own or message_status is 2.
					if (file.exists() && (message_status == 2 || !isFriendsMessage(senderID))) {
						holder.tvProgressF.setVisibility(View.GONE);
						holder.iv_download.setImageResource(R.drawable.ic_play_white_48dp);
						holder.iv_download_f.setImageResource(R.drawable.ic_play_white_48dp);
                        // A readable duration shows on both badges; "0" hides them.
                        if(!videoDuration.equals("0")) {
                            holder.rlVideoDuration.setVisibility(View.VISIBLE);
                            holder.rlVideoDurationF.setVisibility(View.VISIBLE);
                            holder.tvVideoDuration.setVisibility(View.VISIBLE);
                            holder.tvVideoDurationF.setVisibility(View.VISIBLE);
                            holder.tvVideoDuration.setText(videoDuration);
                            holder.tvVideoDurationF.setText(videoDuration);
                        } else {
                            holder.rlVideoDuration.setVisibility(View.GONE);
                            holder.rlVideoDurationF.setVisibility(View.GONE);
                        }
						holder.pBarF.setVisibility(View.GONE);
						holder.itemProgressF.setVisibility(View.GONE);
						/** Show video preview (without video player) **/
						AppLog.Log(TAG, "onBindViewHolder", "localPathF :: "+localPathF);

						// picassoBuilder, which has the VideoRequestHandler registered, loads the
						// path as the preview without a player.
						picassoBuilder.load(localPathF)
								.placeholder(R.drawable.place_holder_image)
								.into(imageView);

						final String s = localPathF;
						// Tapping the preview starts FullScreenVideoPlayerActivity with the path
						// under "local_image_path".
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, FullScreenVideoPlayerActivity.class);
								intent.putExtra("local_image_path",s);
								context.startActivity(intent);
							}
						});
						holder.llPlayDownloadLayout.setVisibility(View.VISIBLE);
						holder.llPlayDownloadLayoutF.setVisibility(View.VISIBLE);
						holder.iv_download.setVisibility(View.VISIBLE);
						holder.iv_download_f.setVisibility(View.VISIBLE);
						holder.tvVideoDuration.setVisibility(View.VISIBLE);
						holder.tvVideoDuration.setVisibility(View.VISIBLE);

					} else {
						if (isFriendsMessage(senderID)) {
							AppLog.Log(TAG, "onBindViewHolder", "**** Video from friend status *******:" + download_status);
							// Same preference rules as images, but this branch keys off
							// message_status 0, and startDownloadVideoService asks for download
							// status 1 before the service starts.
							if (message_status == 0) {
								if (video_pref.equals(DownloadFileEnums.NONE)) {
									holder.itemProgressF.setVisibility(View.VISIBLE);
									holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											showEnableDownloadSettingToast(getActivity());
										}
									});
								} else if (video_pref.equals(DownloadFileEnums.WIFI) && Connectivity.isConnectedMobile(getActivity())) {
									holder.itemProgressF.setVisibility(View.VISIBLE);
									holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											startDownloadVideoService(holder, messages, holderPosition, message, getActivity(), RealmControl());
										}
									});
								} else {
									startDownloadVideoService(holder, messages, holderPosition, message, getActivity(), RealmControl());
								}

							} else if (message_status == 99) {

								// Failed download: the error image is set on a hidden download
								// icon, and taps on the row or the circle retry through
								// startDownloadVideoService.
								holder.pBarF.setVisibility(View.GONE);
								holder.itemProgressF.setVisibility(View.VISIBLE);
								holder.iv_download_f.setVisibility(View.GONE);
								holder.iv_download_f.setImageResource(R.drawable.error);
								holder.itemView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startDownloadVideoService(holder,messages,holderPosition,message,getActivity(), RealmControl());
									}
								});
								holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startDownloadVideoService(holder, messages, holderPosition, message, getActivity(), RealmControl());
									}
								});

							} else {
								// For other statuses, download_status 1 with a progress of 0 gets
								// a retry tap. Any other download status shows the play overlay
								// and sends the 100 broadcast while a lower value is tracked.
								holder.pBarF.setVisibility(View.GONE);
								holder.iv_download_f.setVisibility(View.GONE);
								if (download_status != 1) {
									holder.itemProgressF.setVisibility(View.GONE);
									intent2 = new Intent("message_progress");
									intent2.putExtra("progressCount", 100);
									intent2.putExtra("holderPosition", holderPosition);
									intent2.putExtra("temp_msg_id", temp_msg_id);
									intent2.putExtra("msg_id", msg_id);

									if (ControlContainsKey(temp_msg_id)) {
										int value = getProgressValue(temp_msg_id);
										if (value != 100) {
											LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
										}
									}
									holder.llPlayDownloadLayout.setVisibility(View.VISIBLE);
									holder.llPlayDownloadLayoutF.setVisibility(View.VISIBLE);
									holder.iv_download.setVisibility(View.VISIBLE);
									holder.iv_download_f.setVisibility(View.VISIBLE);
									holder.tvVideoDuration.setVisibility(View.VISIBLE);
									holder.tvVideoDuration.setVisibility(View.VISIBLE);
								} else if (holder.itemProgressF.getProgress() == 0) {
									holder.itemProgressF.setVisibility(View.VISIBLE);
									holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											startDownloadVideoService(holder,messages,holderPosition,message,getActivity(), RealmControl());
										}
									});
								}
							}
						} else {
							// An own video whose file is gone is only logged; the film icon below
							// is all that shows.
							AppLog.Log(TAG, "onBindViewHolder", "**** MY VIDEO DELETED*******");
						}

						imageView.setImageResource(R.drawable.film_icon);
					}
				} catch (Exception e) {
					e.printStackTrace();
					imageView.setImageResource(R.drawable.film_icon);
				}
			break;
			case 5:
				// Sticker: file parts are hidden and AQuery loads the sticker image from
				// STICKERPATH, showing the matching pb_loading progress view while it loads.
				holder.rlFilePart.setVisibility(View.GONE);
				holder.rlFilePartF.setVisibility(View.GONE);
				if (isFriendsMessage(senderID)) {
					holder.tvMessageF.setVisibility(View.GONE);
					holder.iv_message_imageF.setVisibility(View.VISIBLE);
					holder.rLayoutF.setVisibility(View.VISIBLE);
					AppLog.Log(TAG, "onBindViewHolder", "Sticker Image Path :: " + STICKERPATH + message);
					aQuery.id(holder.iv_message_imageF).image(resolveInDirectory(STICKERPATH, message)).progress(R.id.pb_loading_f);
                } else {
					holder.tvMessage.setVisibility(View.GONE);
					holder.iv_message_image.setVisibility(View.VISIBLE);
					holder.rLayout.setVisibility(View.VISIBLE);
					AppLog.Log(TAG, "onBindViewHolder", "Sticker Image Path :: " + STICKERPATH + message);
					aQuery.id(holder.iv_message_image).image(resolveInDirectory(STICKERPATH, message)).progress(R.id.pb_loading);
				}

			break;
			case 6:
				// Contact text is comma-separated: name, phone, then optional email and image. For
				// example, "Name,123,mail" gives email "mail" and leaves image null. Fewer than
				// two fields throw ArrayIndexOutOfBoundsException out of the bind.
				final String[] temp = message.split(",");
				final String name = message.split(",")[0];
				final String phone = message.split(",")[1];
				String emailstr = "";
				if (temp.length > 2) {
					emailstr = temp[2];
				}
				final String email = emailstr;
				String image = null;
				if (temp.length > 3) {
					image = temp[3];
				}
				final String fimage = image;
				if (isFriendsMessage(senderID)){
					holder.tvContactNameF.setText(Html.fromHtml(name + "<br>" + phone));
					// A tap on a friend's contact card replaces lv_chat_frame with a
					// ContactFragment holding the four fields and adds it to the back stack.
					holder.rlContactPartF.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (senderID != myDetail.getUserId()) {
								Fragment f = new ContactFragment();
								Bundle b = new Bundle();
								b.putString("name", name);
								b.putString("phone", phone);
								b.putString("email", email);
								b.putString("image", fimage);
								f.setArguments(b);
								getActivity()
										.getSupportFragmentManager()
										.beginTransaction()
										.replace(R.id.lv_chat_frame, f)
										.addToBackStack(
												mainActivity.getResources().getString(R.string.accept_agreement)).commit();
							}
						}
					});
                } else {
					holder.tvContactName.setText(Html.fromHtml(name + "<br>" + phone));
				}
			break;
			case 7:
				// Sound controls are reset because the holder may have been showing another
				// message's playback state.
				holder.btnPause.setVisibility(View.GONE);
				holder.btnPlay.setVisibility(View.GONE);
				holder.btnPlayF.setVisibility(View.VISIBLE);
				holder.btnPauseF.setVisibility(View.GONE);
				holder.btnPlay.setVisibility(View.VISIBLE);
				holder.btnPause.setVisibility(View.GONE);
				// The friend-side image shows the music icon for every sound row.
				holder.iv_message_imageF.setImageResource(R.drawable.ic_file_music_grey600_24dp);
				if (isFriendsMessage(senderID)) {
					// Friend sound progress uses itemProgressF and own sound progress uses pbSound
					// and tvSoundPb, each read from the host's progress map.
					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id found");
						holder.itemProgressF.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						holder.itemProgressF.setProgress(value);
						holder.tvProgressF.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvProgressF.setVisibility(View.GONE);
						} else {
							holder.tvProgressF.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvProgressF.setVisibility(View.GONE);
						holder.itemProgressF.setVisibility(View.GONE);
					}
				}
				if (!isFriendsMessage(senderID)) {
					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id found");
						holder.pbSound.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						holder.pbSound.setProgress(value);
						holder.tvSoundPb.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvSoundPb.setVisibility(View.GONE);
						} else {
							holder.tvSoundPb.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvSoundPb.setVisibility(View.GONE);
						holder.pbSound.setVisibility(View.GONE);
					}

					// Own sound: play and pause show, the image and download views hide, and
					// pbSound stays visible.
					holder.btnPause.setVisibility(View.VISIBLE);
					holder.btnPlay.setVisibility(View.VISIBLE);
					holder.pBar.setVisibility(View.GONE);
					holder.iv_message_image.setVisibility(View.GONE);
					holder.iv_download.setVisibility(View.GONE);

					holder.itemProgress.setVisibility(View.GONE);
					holder.pbSound.setVisibility(View.VISIBLE);
					AppLog.Log(TAG, "onBindViewHolder", "Sound Message:: " + message);
					AppLog.Log(TAG, "onBindViewHolder", "SOUND PATH:: " + VIDEO_PATH);
					// Own sound messages hold the recorded file's full path.
					localPath = message;
					message_status = RealmAdapter.getMessageStatus(msg_id,RealmControl());
					
					AppLog.Log(TAG,"onBindViewHolder","Sound message_status for holderPosition("+holderPosition+") :: msg_id"+msg_id+";status:"+message_status);

					// Status 0 starts UploadSoundService after RealmAdapter.updateMessageId with
					// status 5, showing progress 1 straight away. Status 5 does nothing, 99 arms a
					// retry on pbSound, and any other status hides the sound progress.
					if (message_status == 0) {
						MessageModel model  = new MessageModel();
						model.setMessage(message);
						model.setMessageId(messages.get(holderPosition).getMessage_id());
						model.setId(messages.get(holderPosition).getId());
						model.setUserID(messages.get(holderPosition).getUser_id());
						model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
						model.setMessageType(7);
                        model.setFriendId(messages.get(holderPosition).getFriend_id());
                        model.setForwarding(messages.get(holderPosition).isForwarding());
						if (fFriendDetail.isGroup()) {
							model.setWho(2);
						} else {
							model.setWho(1);
						}
						model.setMessageStatus(5);
						holder.pbSound.setVisibility(View.VISIBLE);
						holder.pbSound.setProgress(1);
						holder.pbSound.setVisibility(View.VISIBLE);
						int row = RealmAdapter.updateMessageId(model,RealmControl());
						if (row > 0) {
						}
						model.setMessageStatus(5);
						Intent inte = new Intent(mainActivity, UploadSoundService.class);
						AppLog.Log(TAG, "onBindViewHolder", "Sound UploadSoundService starting for holderPosition("+holderPosition+") :: "+model.getMessageStatus());
						inte.putExtra("friend_detail", fFriendDetail);
						inte.putExtra("data", model);
						inte.putExtra("holderPosition", holderPosition);
						mainActivity.startService(inte);
					}
					else if (message_status == 5) {
					} else if (message_status == 99) {
						holder.pbSound.setVisibility(View.GONE);
						holder.pbSound.setVisibility(View.VISIBLE);

						holder.pbSound.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MessageModel model  = new MessageModel();
								model.setMessage(message);
								model.setMessageId(messages.get(holderPosition).getMessage_id());
								model.setId(messages.get(holderPosition).getId());
								model.setUserID(messages.get(holderPosition).getUser_id());
								model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
								model.setMessageType(7);
                                model.setFriendId(messages.get(holderPosition).getFriend_id());
                                model.setForwarding(messages.get(holderPosition).isForwarding());
								if (fFriendDetail.isGroup()) {
									model.setWho(2);
								} else {
									model.setWho(1);
								}
								model.setMessageStatus(5);
								holder.pbSound.setVisibility(View.VISIBLE);
								holder.pbSound.setProgress(1);
								RealmAdapter.updateMessageId(model,RealmControl());
								model.setMessageStatus(5);
								Intent i = new Intent(mainActivity,	UploadSoundService.class);
								AppLog.Log(TAG, "onBindViewHolder", "Sound UploadVideoService starting for holderPosition(" +holderPosition+") :: "+model.getMessageStatus());
								i.putExtra("friend_detail", fFriendDetail);
								i.putExtra("data", model);
								i.putExtra("holderPosition", holderPosition);
								mainActivity.startService(i);
							}
						});
					} else {
						holder.pbSound.setVisibility(View.GONE);
						holder.tvSoundPb.setVisibility(View.GONE);
					}

				} else {
					AppLog.Log(TAG, "onBindViewHolder", "Friend Sound Message:: " + message);
					// Received sounds are resolved by name in bower_sound. With that file present
					// and download_status 2 the play controls show; otherwise the download rules
					// below apply.
					localPath = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound", message);
					if (new File(localPath).exists() && download_status == 2) {
					    AppLog.Log(TAG, "onBindViewHolder", "************  Sound File Exists");
                        holder.btnPauseF.setVisibility(View.VISIBLE);
                        holder.btnPlayF.setVisibility(View.VISIBLE);
                        holder.pBarF.setVisibility(View.GONE);
                        holder.itemProgressF.setVisibility(View.GONE);
                        holder.iv_download_f.setVisibility(View.GONE);
                    } else {
                        holder.pBarF.setVisibility(View.GONE);
                        holder.itemProgressF.setVisibility(View.VISIBLE);

	        			// Same preference rules as images. startDownloadSoundService asks for
	        			// download status 1 but, unlike the image starter, leaves the views
	        			// unchanged.
	        			if (download_status == 0) {
		        			if (sound_pref.equals(DownloadFileEnums.NONE)) {
		        				holder.itemProgressF.setVisibility(View.VISIBLE);
		        				holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showEnableDownloadSettingToast(mainActivity);
									}
								});
							} else if (sound_pref.equals(DownloadFileEnums.WIFI) && Connectivity.isConnectedMobile(mainActivity)) {
								holder.itemProgressF.setVisibility(View.VISIBLE);
								holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startDownloadSoundService(context,holderPosition,holderPosition,message, RealmControl());
									}
								});
							} else {
								startDownloadSoundService(context,holderPosition,holderPosition,message, RealmControl());
							}
						} else if (download_status == 99) {
							// Failed download: taps on the row or the circle retry through
							// startDownloadSoundService.
							holder.pBarF.setVisibility(View.GONE);
							holder.iv_download_f.setVisibility(View.GONE);
							holder.itemProgressF.setVisibility(View.VISIBLE);
							holder.iv_download_f.setImageResource(R.drawable.error);
							holder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startDownloadSoundService(context,holderPosition,holderPosition,message, RealmControl());
								}
							});
							holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startDownloadSoundService(context,holderPosition,holderPosition,message, RealmControl());
								}
							});

						} else if (download_status == 1) {
	        				// Download under way: the circle shows, and a retry listener is added
	        				// only while it reads 0.
	        				holder.itemProgressF.setVisibility(View.VISIBLE);

		        			if (holder.itemProgressF.getProgress() == 0) {
		        				holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startDownloadSoundService(context,holderPosition,holderPosition,message, RealmControl());
									}
								});
							}
						} else {
			        		// Other download states hide the circle and send the 100 broadcast
			        		// while a lower value is tracked.
			        		holder.itemProgressF.setVisibility(View.GONE);
			        		intent2 = new Intent("message_progress");
							intent2.putExtra("progressCount", 100);
							intent2.putExtra("holderPosition", holderPosition);
							intent2.putExtra("temp_msg_id", temp_msg_id);
							intent2.putExtra("msg_id", msg_id);

		                    if (ControlContainsKey(temp_msg_id)) {
			        			int value = getProgressValue(temp_msg_id);
			        			if (value != 100) {
			        				LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(intent2);
			        			}
			        		}
			        	}
                    }
				}

				AppLog.Log(TAG, "onBindViewHolder", "Local Path :: "+localPath);

				try {

					// Reads the total length by preparing a throwaway MediaPlayer on the file. For
					// example, 125400 ms gives 125 s, dakika 2 and saniye 5, shown as "02:05". On
					// failure the player is released and the exception rethrown to the catches at
					// the end of this case.
					if (isFriendsMessage(senderID)) {
                        holder.btnPauseF.setVisibility(View.GONE);
                        holder.btnPlayF.setVisibility(View.VISIBLE);

                        String message2 = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound", message);
                        MediaPlayer mp = new MediaPlayer();
                        FileInputStream fis = null;
                        int length;
                        try {
                            // Friend sounds are measured at their resolved bower_sound path, own
                            // sounds at the path in the message.
                            fis = new FileInputStream(new File(message2));
                            FileDescriptor fd = fis.getFD();
                            mp.setDataSource(fd);
                            mp.prepare();
                            length = mp.getDuration();
                        } catch (IOException | RuntimeException e) {
                            mp.release();
                            throw e;
                        } finally {
                            if (fis != null) {
                                fis.close();
                            }
                        }
                        int second = length / 1000;
                        int dakika = second / 60;
                        int saniye = second % 60;

                        String sdakika ="";
                        if (dakika < 10) {
                            sdakika = "0" + String.valueOf(dakika);
                        } else {
                            sdakika = String.valueOf(dakika);
                        }
                        String ssaniye="";
                        if (saniye < 10) {
                            ssaniye = "0" + String.valueOf(saniye);
                        } else {
                            ssaniye = String.valueOf(saniye);
                        }

                        holder.tvSoundTotalF.setText(sdakika+":"+ssaniye);
                        // The measuring player is released at once; playback uses a separate
                        // player.
                        mp.reset();
                        mp.release();
                    } else {


                        MediaPlayer mp = new MediaPlayer();
                        FileInputStream fis = null;
                        int length;
                        try {
                            fis = new FileInputStream(new File(message));
                            FileDescriptor fd = fis.getFD();
                            mp.setDataSource(fd);
                            mp.prepare();
                            length = mp.getDuration();
                        } catch (IOException | RuntimeException e) {
                            mp.release();
                            throw e;
                        } finally {
                            if (fis != null) {
                                fis.close();
                            }
                        }
                        int second = length / 1000;
                        int dakika = second / 60;
                        int saniye = second % 60;

                        String sdakika ="";
                        if (dakika < 10) {
                            sdakika = "0" + String.valueOf(dakika);
                        } else {
                            sdakika = String.valueOf(dakika);
                        }
                        String ssaniye="";
                        if (saniye < 10) {
                            ssaniye = "0" + String.valueOf(saniye);
                        } else {
                            ssaniye = String.valueOf(saniye);
                        }

                        holder.tvSoundTotal.setText(sdakika+":"+ssaniye);
                        mp.reset();
                        mp.release();
                    }

					// Once the durations are set, the play buttons show and the pause buttons hide
					// on both sides.
					holder.btnPlayF.setVisibility(View.VISIBLE);
					holder.btnPauseF.setVisibility(View.GONE);
					holder.btnPause.setVisibility(View.GONE);
					holder.btnPlay.setVisibility(View.VISIBLE);
					// Own play button: a new shared player for the message path, prepared
					// synchronously. In the friend branch inside, the bower_sound copy is played
					// at once without progress updates, or a toast appears when it is missing.
					holder.btnPlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								holder.btnPlay.setVisibility(View.GONE);
								holder.btnPause.setVisibility(View.VISIBLE);

								if (!isFriendsMessage(senderID)) {
									AppLog.Log(TAG, "onBindViewHolder", "Ready for play my friend");
									File file = new File(message);
									myPlayer = new MediaPlayer();
									AppLog.Log(TAG, "onBindViewHolder","****************recorder file:" + message);
									myPlayer.setDataSource(message);
									myPlayer.prepare();

									// Message 0 resets the own progress bar and current time to
									// zero; it is sent on completion.
									final Handler mHandler = new Handler() {
										@Override
										public void handleMessage(android.os.Message msg) {
											switch (msg.what) {
												case 0:
													removeMessages(0);
													holder.pbSoundProgress.setProgress(0);
													holder.tvSoundCurrent.setText("00:00");
													break;

												default:
													super.handleMessage(msg);
											}
										}
									};

									// The prepared listener starts playback, sizes the bar to the
									// duration and begins the once-a-second update.
									myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) {
											myPlayer.start();
											holder.pbSoundProgress.setMax(myPlayer.getDuration());
											// Updates the current time and the bar, and while
											// playing reposts itself through mHandler every 1000
											// ms. For example, position 75000 ms gives 75 s, shown
											// as "01:15".
											getActivity().runOnUiThread(new Runnable() {
												public void run() {
													if (myPlayer != null) {
														try {
															int mCurrentPosition = myPlayer.getCurrentPosition() / 1000;
															holder.tvSoundCurrent.setText(String.valueOf(mCurrentPosition));
															holder.pbSoundProgress.setProgress(myPlayer.getCurrentPosition());

															int dakika = mCurrentPosition / 60;
															int saniye = mCurrentPosition % 60;

															String ssaniye = "";
															if (saniye < 10) {
																ssaniye = "0" + String.valueOf(saniye);
															} else {
																ssaniye = String.valueOf(saniye);
															}

															String sdakika="";
															if (dakika < 10) {
																sdakika = "0" + String.valueOf(dakika);
															} else {
																sdakika = String.valueOf(dakika);
															}

															holder.tvSoundCurrent.setText(sdakika + ":" + ssaniye);

															if(holder.tvSoundCurrent.equals(holder.tvSoundTotal)) {
																holder.pbSoundProgress.setProgress(0);
															}

														} catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
														}
													}

													try {
														if (myPlayer != null && myPlayer.isPlaying()) {
															mHandler.postDelayed(this, 1000);
														}
													} catch (IllegalStateException e) {
													}
												}
											});

											holder.btnPause.setEnabled(true);
											holder.btnPause.setVisibility(View.VISIBLE);
										}
									});

									AppLog.Log(TAG,"onBindViewHolder","after start: " + message);

									myPlayer
											.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
												@Override
												public void onCompletion(MediaPlayer mp) {
													holder.btnPlay.setVisibility(View.VISIBLE);
													holder.btnPause.setVisibility(View.GONE);
													holder.pbSoundProgress.setProgress(0);

													mHandler.sendEmptyMessage(0);
													try {
														myPlayer.reset();
														myPlayer.release();
													} catch (IllegalStateException ise) {
														AppLog.Log(TAG, "onBindViewHolder", String.valueOf(ise));
													}
												}
											});

								} else {

                                    String localPath = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound", message);

                                    File file = new File(localPath);
                                    if (file.exists()) {
                                        myPlayer = new MediaPlayer();
                                        AppLog.Log(TAG, "onBindViewHolder", "recorder file: " + localPath);
                                        myPlayer.setDataSource(localPath);
                                        myPlayer.prepare();
                                        myPlayer.start();
                                        AppLog.Log(TAG, "onBindViewHolder", "after start: " + localPath);

                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.start_play_recording_error), Toast.LENGTH_SHORT).show();
                                    }
                                }

							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context, context.getResources().getString(R.string.start_play_recording_error), Toast.LENGTH_SHORT).show();
							}
						}
					});

					// Pause stops, resets and releases the shared player only while it reports
					// playing, then resets the own time display. The field keeps the released
					// player, and isPlaying on a released player throws IllegalStateException,
					// which the outer catch absorbs.
					holder.btnPause.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							AppLog.Log(TAG, "onBindViewHolder", "************  Sound File Stop Click");

							try {
								if (myPlayer != null && myPlayer.isPlaying()) {
									holder.btnPlay.setEnabled(true);
									holder.btnPlay.setVisibility(View.VISIBLE);
									holder.btnPause.setEnabled(false);
									holder.btnPause.setVisibility(View.GONE);
									try {

										myPlayer.stop();
										try {
											myPlayer.reset();
											myPlayer.release();
										} catch (IllegalStateException ise) {
											AppLog.Log(TAG, "onBindViewHolder", String.valueOf(ise));
										}
										holder.pbSoundProgress.setProgress(0);
										holder.tvSoundCurrent.setText("00:00");
										AppLog.Log(TAG, "onBindViewHolder", "Sound File paused");

									} catch (Exception e) { e.printStackTrace(); }

								}
							} catch (IllegalArgumentException | IllegalStateException | SecurityException e) { }

						}
					});

					holder.btnPauseF.setVisibility(View.GONE);
					// Friend play button: plays the bower_sound copy with progress updates when it
					// exists; otherwise it streams the sound and starts DownloadSoundService.
					holder.btnPlayF.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								holder.btnPauseF.setVisibility(View.VISIBLE);
								holder.btnPlayF.setVisibility(View.GONE);

								AppLog.Log(TAG, "onBindViewHolder", message);
								String localPath = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_sound", message);

								File file = new File(localPath);
								if (file.exists()) {
									myPlayer = new MediaPlayer();
									AppLog.Log(TAG, "onBindViewHolder", "recorder file: " + localPath);
									myPlayer.setDataSource(localPath);
									myPlayer.prepare();

									final Handler mHandler = new Handler() {
										@Override
										public void handleMessage(android.os.Message msg) {
											switch (msg.what) {
												case 0:
													removeMessages(0);
													holder.pbSoundProgressF.setProgress(0);
													holder.tvSoundCurrentF.setText("00:00");
													break;

												default:
													super.handleMessage(msg);
											}
										}
									};

									// The buttons swap, playback starts and the bar gets the
									// duration as its maximum, then the same once-a-second update
									// runs for the friend-side views.
									myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) {
											holder.btnPauseF.setVisibility(View.VISIBLE);
											holder.btnPlayF.setVisibility(View.GONE);
											myPlayer.start();
											holder.pbSoundProgressF.setMax(myPlayer.getDuration());
											getActivity().runOnUiThread(new Runnable() {
												public void run() {
													if (myPlayer != null) {
														try {
															int mCurrentPosition = myPlayer.getCurrentPosition() / 1000;
															holder.tvSoundCurrentF.setText(String.valueOf(mCurrentPosition));
															holder.pbSoundProgressF.setProgress(myPlayer.getCurrentPosition());

															int dakika = mCurrentPosition / 60;
															int saniye = mCurrentPosition % 60;

															String ssaniye = "";
															if (saniye < 10) {
																ssaniye = "0" + String.valueOf(saniye);
															} else {
																ssaniye = String.valueOf(saniye);
															}

															String sdakika = "";
															if (dakika < 10) {
																sdakika = "0" + String.valueOf(dakika);
															} else {
																sdakika = String.valueOf(dakika);
															}

															holder.tvSoundCurrentF.setText(sdakika + ":" + ssaniye);

															if (holder.tvSoundCurrentF.equals(holder.tvSoundTotalF)) {
																holder.pbSoundProgressF.setProgress(0);
															}

														} catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
														}
													}

													try {
														if (myPlayer != null && myPlayer.isPlaying()) {
															mHandler.postDelayed(this, 1000);
														}
													} catch (IllegalStateException e) {
													}

												}
											});
										}
									});

									// On completion the friend buttons swap back, the handler
									// resets the friend time and bar, and the player is reset and
									// released.
									myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											holder.btnPlayF.setVisibility(View.VISIBLE);
											holder.btnPauseF.setVisibility(View.GONE);
											holder.pbSoundProgress.setProgress(0);
											mHandler.sendEmptyMessage(0);
											try {
												myPlayer.reset();
												myPlayer.release();
											} catch (IllegalStateException ise) {
												AppLog.Log(TAG, "onBindViewHolder", String.valueOf(ise));
											}
										}
									});
									AppLog.Log(TAG, "onBindViewHolder", "after start: " + localPath);

								} else {

									// Not downloaded yet: stream it and start the download
									MessageModel model  = new MessageModel();
									model.setMessage(message);
									model.setMessageId(messages.get(holderPosition).getMessage_id());
									model.setUserID(messages.get(holderPosition).getUser_id());
									model.setFriendId(messages.get(holderPosition).getFriend_id());
									holder.btnPlayF.setVisibility(View.GONE);
									holder.btnPauseF.setVisibility(View.GONE);
									// The stream player is stored in myPlayer, so the friend pause
									// button can stop it.
									myPlayer = new MediaPlayer();
									myPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
									// The stream address is a fixed base with the message name
									// appended. prepareAsync prepares it in the background, and
									// onPrepared starts playback.
									String soundLink = "https://chat-media.example/images/" + message;
									AppLog.Log(TAG, "onBindViewHolder", "Link of mp3 file: " + soundLink);
									try {
										myPlayer.setDataSource(soundLink);
										myPlayer.prepareAsync();
									} catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
									} catch (IOException e) {
										e.printStackTrace();
									}
									myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) {
											myPlayer.start();
											holder.btnPauseF.setVisibility(View.VISIBLE);
											holder.btnPlayF.setVisibility(View.GONE);
										}
									});
									myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											holder.btnPlayF.setVisibility(View.VISIBLE);
											holder.btnPauseF.setVisibility(View.GONE);
										}
									});
									// DownloadSoundService is started alongside, with the row
									// position, local id and bind-time temp id, and a toast asks
									// the user to wait.
									AppLog.Log(TAG, "onBindViewHolder", "Required to downlod");
									Intent intent = new Intent(context, DownloadSoundService.class);
									intent.putExtra("url", message);
									intent.putExtra("holderPosition", holderPosition);
									intent.putExtra("msg_id", msg_id);
									intent.putExtra("temp_msg_id", f_temp_msg_id);
									context.startService(intent);
									Toast.makeText(context, context.getResources().getString(R.string.wait_until_playing), Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context, context.getResources().getString(R.string.start_play_recording_error), Toast.LENGTH_SHORT).show();
							}
						}
					});

					// Friend pause mirrors the own pause on the friend-side controls.
					holder.btnPauseF.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppLog.Log(TAG, "onBindViewHolder", "Sound File Stop Click");
							try {
								if (myPlayer != null && myPlayer.isPlaying()) {
									holder.btnPlayF.setVisibility(View.VISIBLE);
									holder.btnPauseF.setVisibility(View.GONE);

									try {

										myPlayer.stop();
										try {
											myPlayer.reset();
											myPlayer.release();
										} catch (IllegalStateException ise) {
											AppLog.Log(TAG, "onBindViewHolder", String.valueOf(ise));
										}
										holder.pbSoundProgressF.setProgress(0);
										holder.tvSoundCurrentF.setText("00:00");
										AppLog.Log(TAG, "onBindViewHolder", "Sound File paused");

									} catch (Exception e) { e.printStackTrace(); }

								}
							} catch (IllegalArgumentException | IllegalStateException | SecurityException e) { }

						}
					});
				} catch (FileNotFoundException e) {
					holder.btnPause.setVisibility(View.GONE);
					holder.btnPlay.setVisibility(View.VISIBLE);
					holder.btnPlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(context, context.getResources().getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
						}
					});
					holder.tvSoundCurrent.setText("00:00");
					holder.tvSoundTotal.setText("00:00");

				} catch (Exception e) {
					e.printStackTrace();
				}

			break;
			case 8:
				String fileName;
                // Own file: the label is the part of the file name after the first "-", cut to 10
                // characters plus "...", followed by the size on a new line. For example,
                // "1551-budget2019.xlsx" gives "budget2019..." and its size. A name with no "-"
                // falls back to the whole name.
                if (!isFriendsMessage(senderID)) {
					try
					{
							File f = new File(message);
							fileName = f.getName().split("-")[1];
							if (fileName.length() > 10) {
								fileName = fileName.substring(0, 10)+"...";
							}
							// Utils.fileSize formats the byte length of the file on disk.
							String fsize = Utils.fileSize(f.length());
							fileName += "\n"+fsize;
							holder.tvFileName.setText(fileName);
					}
					catch (Exception e)
					{
						try
						{
							fileName = new File(message).getName();
							holder.tvFileName.setText(fileName);
						}
						catch (Exception e1)
						{
							holder.tvFileName.setVisibility(View.GONE);
						}
					}
					// The icon follows the message's ending: pdf, doc/docx, ppt/pptx and xls/xlsx
					// get their own drawable, and anything else gets the pdf one.
					if (message.endsWith("pdf"))
						holder.ivFileType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_pdf));
					else if (message.endsWith("doc") || message.endsWith("docx"))
						holder.ivFileType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_document));
					else if (message.endsWith("ppt") || message.endsWith("pptx"))
						holder.ivFileType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_powerpoint));
					else if (message.endsWith("xls") || message.endsWith("xlsx"))
						holder.ivFileType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_excel));
					else
						holder.ivFileType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_pdf));
                    // Own files use the normal time row; the image and sound time rows hide.
                    holder.llNormalTime.setVisibility(View.VISIBLE);
                    holder.llImageTime.setVisibility(View.GONE);
                    holder.llNormalTimeSound.setVisibility(View.GONE);
					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id found");
						holder.itemFileProgress.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						holder.itemFileProgress.setProgress(value);
						holder.tvFileProgress.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvFileProgress.setVisibility(View.GONE);
						} else {
							holder.tvFileProgress.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvFileProgress.setVisibility(View.GONE);
						holder.itemFileProgress.setVisibility(View.GONE);
					}
					message_status = RealmAdapter.getMessageStatus(msg_id,RealmControl());
					
					AppLog.Log(TAG,"onBindViewHolder","File message_status for holderPosition("+holderPosition+") :: msg_id"+msg_id+";status:"+message_status);

					// Status 0 uploads through UploadFileService, taking who from the message's
					// who_id rather than the group flag. Status 5 does nothing, 99 arms a retry on
					// itemFileProgress, and any other status counts as finished.
					if (message_status == 0) {
						MessageModel model  = new MessageModel();
						model.setMessage(message);
						model.setMessageId(messages.get(holderPosition).getMessage_id());
						model.setId(messages.get(holderPosition).getId());
						model.setUserID(messages.get(holderPosition).getUser_id());
						model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
						model.setMessageType(8);
                        model.setFriendId(messages.get(holderPosition).getFriend_id());
                        model.setWho(messages.get(holderPosition).getWho_id());
                        model.setForwarding(messages.get(holderPosition).isForwarding());
						model.setMessageStatus(5);
						RealmAdapter.updateMessageId(model,RealmControl());
						model.setMessageStatus(5);
						Intent inte = new Intent(mainActivity, UploadFileService.class);
						AppLog.Log(TAG, "onBindViewHolder", "UploadFileService starting for holderPosition(" +holderPosition+") :: "+model.getMessageStatus());
						inte.putExtra("friend_detail", fFriendDetail);
						inte.putExtra("data", model);
						inte.putExtra("holderPosition", holderPosition);
						mainActivity.startService(inte);
					}
					else if (message_status == 5) {
					} else if (message_status == 99) {
						holder.itemFileProgress.setVisibility(View.VISIBLE);

						holder.itemFileProgress.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MessageModel model  = new MessageModel();
								model.setMessage(message);
								model.setMessageId(messages.get(holderPosition).getMessage_id());
								model.setId(messages.get(holderPosition).getId());
								model.setUserID(messages.get(holderPosition).getUser_id());
								model.setTempMsgID(messages.get(holderPosition).getTemp_message_id());
								model.setMessageType(8);
								model.setFriendId(messages.get(holderPosition).getFriend_id());
								model.setWho(messages.get(holderPosition).getWho_id());

								model.setMessageStatus(5);
								model.setForwarding(messages.get(holderPosition).isForwarding());
								RealmAdapter.updateMessageId(model,RealmControl());
								model.setMessageStatus(5);
								Intent inte = new Intent(getActivity(), UploadFileService.class);
								AppLog.Log(TAG, "onBindViewHolder", "UploadFileService starting for holderPosition("+holderPosition+") :: "+model.getMessageStatus());
								inte.putExtra("friend_detail", fFriendDetail);
								inte.putExtra("data", model);
								inte.putExtra("holderPosition", holderPosition);
								mainActivity.startService(inte);
							}
						});
					} else {
						// Finished upload: progress hides, the 100 broadcast may go out, and both
						// file areas open the file on tap.
						holder.itemFileProgress.setVisibility(View.GONE);
						holder.tvFileProgress.setVisibility(View.GONE);
						intent2 = new Intent("message_progress");
						intent2.putExtra("progressCount", 100);
						intent2.putExtra("holderPosition", holderPosition);
						intent2.putExtra("temp_msg_id", temp_msg_id);
						intent2.putExtra("msg_id", msg_id);
						if (ControlContainsKey(temp_msg_id)) {
							int value = getProgressValue(temp_msg_id);
							if (value != 100) {
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
							}
						}
                        // A finished own file opens with ACTION_VIEW and the MIME type from its
                        // extension, so a.pdf maps to application/pdf. A missing file shows
                        // error_general, and a missing handler shows the dialog from
                        // showNoActivityError.
                        holder.ll_file_area.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File f = new File(message);
                                if (f.exists()) {
                                    if (f.exists()) {
                                        try {
                                            try {
                                                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
                                                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                                myIntent.setDataAndType(Uri.fromFile(f), mimetype);
                                                mainActivity.startActivity(myIntent);
                                            } catch (Exception e) {
                                                e.getMessage();
                                                showNoActivityError();
                                            }
                                        } catch (ActivityNotFoundException e) {
                                            showNoActivityError();
                                        }
                                    }
                                } else {
                                    Toast.makeText(context,mainActivity.getResources().getString(R.string.error_general),Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        // The friend-side file area gets the same handler, also opening the path
                        // held in the message.
                        holder.ll_file_area_f.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File f = new File(message);
                                if (f.exists()) {
                                    if (f.exists()) {
                                        try {
                                            try {
                                                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
                                                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                                myIntent.setDataAndType(Uri.fromFile(f), mimetype);
                                                mainActivity.startActivity(myIntent);
                                            } catch (Exception e) {
                                                e.getMessage();
                                                showNoActivityError();
                                            }
                                        } catch (ActivityNotFoundException e) {
                                            showNoActivityError();
                                        }
                                    }
                                } else {
                                    Toast.makeText(context,mainActivity.getResources().getString(R.string.error_general),Toast.LENGTH_LONG).show();
                                }
                            }
                        });
					}
				} else {
					// Show File icon, Get file path and download area progress
                    if (message.endsWith("pdf"))
                        holder.ivFileTypeF.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_pdf));
                    else if (message.endsWith("doc") || message.endsWith("docx"))
                        holder.ivFileTypeF.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_document));
                    else if (message.endsWith("ppt") || message.endsWith("pptx"))
                        holder.ivFileTypeF.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_powerpoint));
                    else if (message.endsWith("xls") || message.endsWith("xlsx"))
                        holder.ivFileTypeF.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_excel));
                    else
                        holder.ivFileTypeF.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file_pdf));

					// Friend file progress uses itemFileProgressF, read from the host's progress
					// map.
					if (ControlContainsKey(temp_msg_id)) {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id found");
						holder.itemFileProgressF.setVisibility(View.VISIBLE);
						int value = getProgressValue(temp_msg_id);
						holder.itemFileProgressF.setProgress(value);
						holder.tvFileProgressF.setText(String.valueOf(value));
						if (value == 100) {
							holder.tvFileProgressF.setVisibility(View.GONE);
						} else {
							holder.tvFileProgressF.setVisibility(View.VISIBLE);
						}
					} else {
						AppLog.Log(TAG, "onBindViewHolder", "temp_msg_id not found");
						holder.tvFileProgressF.setVisibility(View.GONE);
						holder.itemFileProgressF.setVisibility(View.GONE);
					}
					holder.tvMessageF.setVisibility(View.GONE);
					holder.tvFileNameF.setVisibility(View.VISIBLE);
					try
					{
						// The received file's label is built like the own one, from the copy
						// resolved in bower_files_in.
						String path = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in", message);
						File f = new File(path);
						fileName = f.getName().split("-")[1];
						if (fileName.length() > 10) {
							fileName = fileName.substring(0, 10)+"...";
						}
						String fsize = Utils.fileSize(f.length());
						fileName += "\n"+fsize;
						holder.tvFileNameF.setText(fileName);
					}
					catch (Exception e)
					{
						try
						{
							String path = resolveInDirectory(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_in", message);
							fileName = new File(path).getName();
							holder.tvFileNameF.setText(fileName);

						}
						catch (Exception e1)
						{
							holder.tvFileNameF.setVisibility(View.GONE);
						}
					}
                    // Only the file time row shows on the friend side.
                    holder.llNormalTimeF.setVisibility(View.GONE);
                    holder.llImageTimeF.setVisibility(View.GONE);
                    holder.llSoundTimeF.setVisibility(View.GONE);
                    holder.llFileTimeF.setVisibility(View.VISIBLE);
					AppLog.Log(TAG, "onBindViewHolder", "Friend File Message:: " + message);
					localPath = resolveInDirectory(FILE_PATH_IN, message);
					// With the file in place and download_status 2, every download control hides
					// and the 100 broadcast may be sent. A tap on the row then opens the file,
					// replacing doItemClick for this row until it is bound again.
					if (new File(localPath).exists() && download_status == 2) {
					    AppLog.Log(TAG, "onBindViewHolder", "************  File Exists");
                        holder.btnPauseF.setVisibility(View.GONE);
                        holder.btnPlayF.setVisibility(View.GONE);
                        holder.pBarF.setVisibility(View.GONE);
                        holder.itemProgressF.setVisibility(View.GONE);
                        holder.iv_download_f.setVisibility(View.GONE);
						holder.itemFileProgressF.setVisibility(View.GONE);
						intent2 = new Intent("message_progress");
						intent2.putExtra("progressCount", 100);
						intent2.putExtra("holderPosition", holderPosition);
						intent2.putExtra("temp_msg_id", temp_msg_id);
						intent2.putExtra("msg_id", msg_id);

						if (ControlContainsKey(temp_msg_id)) {
							int value = getProgressValue(temp_msg_id);
							if (value != 100) {
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
							}
						}

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The path is resolved again at tap time, so a file removed in the
                                // meantime shows error_general.
                                File f = new File(resolveInDirectory(FILE_PATH_IN, message));
                                if (f.exists()) {
	                                    try {
	                                        try {
		                                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
		                                        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
		                                        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		                                        myIntent.setDataAndType(Uri.fromFile(f), mimetype);
	                                            mainActivity.startActivity(myIntent);
	                                        } catch (Exception e) {
	                                            e.getMessage();
	                                            showNoActivityError();
	                                        }
	                                    } catch (ActivityNotFoundException e) {
	                                    	showNoActivityError();
	                                    }
                                } else {
                                    Toast.makeText(context,mainActivity.getResources().getString(R.string.error_general),Toast.LENGTH_LONG).show();

                                }
                            }
                        });
                    } else {
        				// Same preference rules as images. startDownloadFileService asks for
        				// download status 1 and does not touch the views.
        				if (download_status == 0) {
		        			if (file_pref.equals(DownloadFileEnums.NONE)) {
		        				holder.itemProgressF.setVisibility(View.VISIBLE);
		        				holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showEnableDownloadSettingToast(mainActivity);
									}
								});
							} else if (file_pref.equals(DownloadFileEnums.WIFI) && Connectivity.isConnectedMobile(mainActivity)) {
								holder.itemProgressF.setVisibility(View.VISIBLE);
								holder.itemProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startDownloadFileService(holder,messages,holderPosition,message,context, RealmControl());
									}
								});
							} else {
		        				startDownloadFileService(holder,messages,holderPosition,message,context, RealmControl());
                            }
	        			} else if (download_status == 99) {
							// Failed download: taps on the row or on the file circle retry.
							holder.itemFileProgressF.setVisibility(View.VISIBLE);
							holder.iv_download_f.setVisibility(View.GONE);
							holder.itemProgressF.setVisibility(View.GONE);
							holder.iv_download_f.setImageResource(R.drawable.error);
							holder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startDownloadFileService(holder,messages,holderPosition,message,context, RealmControl());
								}
							});
							holder.itemFileProgressF.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startDownloadFileService(holder,messages,holderPosition,message,context, RealmControl());
								}
							});

						} else if (download_status == 1) {
		        			// Download under way: the file circle gets a retry tap only while it
		        			// reads 0.
		        			if (holder.itemFileProgressF.getProgress() == 0) {
		        				holder.itemFileProgressF.setVisibility(View.VISIBLE);
		        				holder.itemFileProgressF.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										startDownloadFileService(holder,messages,holderPosition,message,context, RealmControl());
									}
								});
							}
		        		} else {
		        			holder.itemFileProgressF.setVisibility(View.GONE);
			        		intent2 = new Intent("message_progress");
							intent2.putExtra("progressCount", 100);
							intent2.putExtra("holderPosition", holderPosition);
							intent2.putExtra("temp_msg_id", temp_msg_id);
							intent2.putExtra("msg_id", msg_id);

		                    if (ControlContainsKey(temp_msg_id)) {
			        			int value = getProgressValue(temp_msg_id);
			        			if (value != 100) {
			        				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent2);
			        			}
			        		}
			        	}
                    }
				}

			break;
		}
	}

    /**
     * Shows an OK-only dialog with error_no_activity_for_file; OK cancels it.
     */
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

    /**
     * Size of the shared messages list; days and times are expected to have the same length.
     */
    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    /**
     * Returns the position recorded at the last bind, preferring the temp id when it is positive.
     * Returns -1 when the id was never bound or both ids are not positive. For example, temp 0 and
     * msg 42 look up 42 in the message-id map.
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
     * Refreshes the row recorded for the temp id, or for the server id when the temp id is not
     * positive, plus a changed range of 20 items ending just before it; position 35 also marks 15
     * to 34. An unknown id, or two zeros, refreshes everything; other non-positive pairs change
     * nothing. Always returns false.
     */
    public boolean notifyChatIItem(int temp_msg_id, int msg_id) {
        if (temp_msg_id > 0) {
            if (holderPositionsTempMsgIDHash.containsKey(temp_msg_id)) {
                notifyItemChanged(holderPositionsTempMsgIDHash.get(temp_msg_id));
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
     * Reverses one message: notifies the partner or group members over XMPP with route
     * deleteMessage, posts the reversal over HTTP, records the reply in Realm and broadcasts
     * message_update, then deletes the local media file and rescans the BowerChat folders.
     */
    private void reverseMessageContextualMenu(final Message message, final Realm realm, final Context context) {
        final MessageModel fMessage = new MessageModel();
        // The payload text is the server message id, or the temp id when that is "0"; message_id 0
        // with temp 1700 sends "1700". Its type is -99.
        fMessage.setMessage(String.valueOf(message.getMessage_id()));
        fMessage.setTempMsgID(message.getTemp_message_id());
        fMessage.setId(message.getId());
        fMessage.setUserID(message.getUser_id());
        fMessage.setFriendId(message.getFriend_id());
        fMessage.setMessageType(-99);
        fMessage.setGroup_id(message.getGroup_id());

        String filePath = message.getMessage();
        if (fMessage.getMessage().equals("0")) {
            fMessage.setMessage(String.valueOf(fMessage.getTempMsgID()));
        }
        // connection is a field, so when no manager is available the connection from an earlier
        // call is reused.
        xmppManager = mApp.getXmppManager();
        if (xmppManager != null) {
            connection = xmppManager.returnConnection();
        }
        if (connection != null) {
            if (favouriteActivity != null) {
                findFriend(message);
            }
            // One-to-one: a single send to the partner's phone@server, only while connected and
            // authenticated.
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
                // Groups skip one's own phone. When getCannotSendMessage is 0 and
                // getCanSendToAdmin is 1, the admin sends to every member and anyone else sends
                // only to the admin; otherwise every other member is sent to. Each send carries
                // the display name group@me.
                List<UserDetail> groupMembers = RealmAdapter.getGroupMembers(friendDetail.getUserId(), realm);
                for (UserDetail member : groupMembers) {
                    if (!myDetail.getPhoneNo().equals(member.getPhoneNo())) {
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

        // The HTTP callback opens and closes its own default Realm instead of the host's. It
        // updates the reversed message under the original local id and broadcasts message_update
        // with the ids when Realm reports an update.
        AHttpRequest ahttpreq = new AHttpRequest(getActivity(), new RequestCallback() {
            @Override
            public void onReqestComplete(AHttpResponse response) {
                Realm bgRealm = Realm.getDefaultInstance();
                MessageModel message = response.getSendMessage();
                message.setId(fMessage.getId());
                int updateId = RealmAdapter.reverseMessage(message, bgRealm, false);

                if (bgRealm != null && !bgRealm.isClosed())
                    bgRealm.close();

                // A non-positive update count is treated as failure and shows error_general.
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
                // A failed request only shows error_general; the local file is deleted either way.
                Toast.makeText(context, getActivity().getString(R.string.error_general), Toast.LENGTH_LONG).show();
            }
        });
        // Posts the user id, partner or group id, payload text, type -99, group flag and temp id.
        ahttpreq.sendMessage("" + fMessage.getUserID(), (friendDetail.isGroup() ?
                        "" + fMessage.getFriendId() :
                        "" + fMessage.getFriendId()),
                fMessage.getMessage(),
                "" + fMessage.getMessageType(),
                friendDetail.isGroup(),
                fMessage.getTempMsgID());


        // The local file is deleted right after the request is sent, without waiting for the
        // reply. The part before "?--" is the path, and nothing is deleted when that path does not
        // exist.
        String[] dosyaAdresleri = filePath.split("\\?--");
        filePath = dosyaAdresleri[0];
        File dosya = new File(filePath);

        // The file is deleted only when present, and then the gallery folders are rescanned.
        if (dosya.exists()) {
            dosya.delete();
            scanGallery(dosya);
        }
    }

    /**
     * Asks RealmAdapter for download status 1, shows the circle at 1, and starts
     * DownloadImageService with the message name, position, local id and temp id.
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
     * cursorPosition picks the message whose ids are sent, and holderPosition is passed to the
     * service; callers give the same value for both.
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
     * Same as the image starter but for DownloadSoundService, with no view changes.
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
     * Package-private sound starter that also shows the friend circle at progress 1.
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
     * Uses the list passed in, which callers give as messages, and shows the friend circle at 1
     * before starting DownloadVideoService.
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
     * Asks for download status 1 and starts DownloadFileService; the holder is not touched.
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
     * Connects one MediaScannerConnection per BowerChat media folder, six in all, through
     * MyMediaScannerConnectionClient, then broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for the
     * deleted file. Any exception is swallowed.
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
     * Short toast asking the user to open the download settings.
     */
    private void showEnableDownloadSettingToast(Context context) {
        String m = context.getString(R.string.text_open_download_settings);
        Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inserts into the list passed in, which may not be this.messages. It also inserts one entry
     * each into days and times at the same position, so both lists grow in step for every call.
     */
    public void add(Message item, int position, List<Message> list) {

        // The parse below mirrors the constructor's, but inserts at position instead of appending.
        list.add(position, item);

        String time = list.get(position).getTime();
        String[] parts = time.split(" ");
        if (parts.length > 3) {
            try {
                String date = dateConvert(parts);
                times.add(position, parts[3]);
                days.add(position, date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                long millisecond = Long.parseLong(parts[0]);
                String date = DateFormat.format("dd/MM/yyyy", new Date(millisecond)).toString();
                days.add(position, date);
                if (parts[0] == null) {
                    times.add(position, "");
                } else {
                    millisecond = Long.parseLong(parts[0]);
                    String timeS = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date(millisecond)).toString();
                    String[] timeParts = timeS.split(" ");
                    if (timeParts.length > 1)
                        times.add(position, timeParts[1]);
                    else
                        times.add(position, "");
                }
            } catch (Exception e) {
                String[] timeParts = time.split(" ");
                if (timeParts.length > 1) {
                    days.add(position, timeParts[0]);
                    times.add(position, timeParts[1]);
                } else {
                    times.add(position, "");
                    days.add(position, "");
                }
                e.printStackTrace();
            }
        }
        // Inserting at 0 refreshes everything, which also rebinds the former first row, whose date
        // header now depends on a predecessor. Elsewhere a single insert notice is sent.
        if (position == 0) {
            AppLog.Log(TAG, "add", "notified position 0 from add");
            notifyDataSetChanged();
        } else {
            AppLog.Log(TAG, "add", "notified item inserted from add - position:" + position);
            notifyItemInserted(position);
        }

    }

    /**
     * Prepends an older page. Walking the list from the end and inserting each item at 0 keeps its
     * order, so [A, B, C] onto [D] gives [A, B, C, D], with days and times prepended the same way.
     */
    public void addMore(List<Message> list) {
        AppLog.Log(TAG, "addMore", "list size :: " + list.size());
        int insertedItem = 0;
        for (int i = list.size() - 1; i >= 0; i--) {

            insertedItem++;
            Message msg = list.get(i);
            messages.add(0, msg);
            String time = msg.getTime();
            String[] parts = time.split(" ");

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
        // Needs pholder from an earlier bind; its date header is hidden before the inserted rows
        // are laid out.
        pholder.rlDate.setVisibility(View.GONE);
        AppLog.Log(TAG, "addMore", "notified notifyItemRangeInserted  " + 0 + " to " + insertedItem + " from addmore");
        // Announces the inserted block at the top, then passes limit-3 as the start and limit+3 as
        // the count of changed items, so rows around the old top rebind their headers and bubbles.
        notifyItemRangeInserted(0, insertedItem);
        notifyItemRangeChanged(getLimitStart(), getLimitEnd());
        AppLog.Log(TAG, "addMore", "notified notifyItemRangeChanged  " + getLimitStart() + " to " + getLimitEnd() + " from addmore");
    }

    /**
     * Removes the same index from messages, days and times together, then refreshes everything.
     */
    public void remove(int position) {
        messages.remove(position);
        days.remove(position);
        times.remove(position);
        AppLog.Log(TAG, "addMore", "notified notifyDataSetChanged   from remove");
        notifyDataSetChanged();
    }

    /**
     * Finds the message with indexOf and removes that index from all three lists; a message not in
     * the list changes nothing.
     */
    private void removeMessageEntry(Message message) {
        int index = messages.indexOf(message);
        if (index >= 0) {
            messages.remove(index);
            days.remove(index);
            times.remove(index);
        }
    }

    /**
     * Updates the action bar menu for the selection size. None finishes the mode. One shows copy
     * and delete, offers reverse only for one's own message, toggles add or remove favourite, and
     * adjusts share, copy and info by type and sender. Several hide every single-message action.
     * Items missing from the favourites menu are only touched outside that host.
     */
    private void organizeMenu() {
        if (selectedMessages.size() == 0) {
            mActionMode.finish();
        } else if (selectedMessages.size() == 1) {
            menu2.findItem(R.id.action_copy).setVisible(true);
            menu2.findItem(R.id.action_delete).setVisible(true);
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
            // Share is hidden for contact (type 6) and location (type 4) messages and shown for
            // the rest.
            if (selectedMessages.get(0).getMessage_type() != 6 && selectedMessages.get(0).getMessage_type() != 4) {
                menu2.findItem(R.id.action_share).setVisible(true);
            } else {
                menu2.findItem(R.id.action_share).setVisible(false);
            }
            boolean isCopyMenuWillBeShowed = false;

            // Copy is offered only for text types 1 and -1.
            if (selectedMessages.get(0).getMessage_type() == 1 || selectedMessages.get(0).getMessage_type() == -1)
                isCopyMenuWillBeShowed = true;
            if (isCopyMenuWillBeShowed)
                menu2.findItem(R.id.action_copy).setVisible(true);
            else
                menu2.findItem(R.id.action_copy).setVisible(false);
            // Message info is hidden for a message someone else sent.
            if (selectedMessages.get(0).getUser_id() != myDetail.getUserId())
                menu2.findItem(R.id.action_information).setVisible(false);
        } else if (selectedMessages.size() > 1) {
            // With several selected, forward keeps the visibility it had, while every other action
            // listed here hides.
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

    /**
     * Opens MessageInfoFragment in lv_chat_frame with the first selection's server id and temp id,
     * adding it to the back stack.
     */
    private void messageInfo() {
        Fragment f1 = new MessageInfoFragment();
        Bundle b1 = new Bundle();

        b1.putInt("msg_id", selectedMessages.get(0).getMessage_id());
        b1.putInt("temp_msg_id", selectedMessages.get(0).getTemp_message_id());
        f1.setArguments(b1);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.lv_chat_frame, f1).addToBackStack(mainActivity.getResources().getString(R.string.message_info))
                .commit();
    }

    /**
     * Copies the first selected message's raw text as plain clip data and confirms with a toast.
     */
    private void copyMessage() {
        ClipboardManager clipboard2 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip2;
        myClip2 = ClipData.newPlainText("text", selectedMessages.get(0).getMessage());
        clipboard2.setPrimaryClip(myClip2);

        Toast.makeText(getActivity(), getActivity().getString(R.string.text_message_copied), Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes the first selection's Realm row by local id and broadcasts message_delete with its
     * temp id and, under msg_id, that local id. In the favourites host the adapter also drops it
     * from its lists and refreshes everything.
     */
    private void deleteMessage() {
        RealmAdapter.deleteMessageId(selectedMessages.get(0).getId(), RealmControl());
        Intent intent = new Intent("message_delete");
        intent.putExtra("temp_msg_id", selectedMessages.get(0).getTemp_message_id());
        intent.putExtra("msg_id", selectedMessages.get(0).getId());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        if (favouriteActivity != null) {
            removeMessageEntry(selectedMessages.get(0));
            AppLog.Log(TAG, "deleteMessage", "notified notifyDataSetChanged   from deleteMessage");
            notifyItemRemoved(pholder.getAdapterPosition());
            notifyDataSetChanged();
        }
    }

    /**
     * Flags as favourite every loaded message whose message_id equals the selection's, writes the
     * flag for the selection's local id, and refreshes its row. Exceptions are only logged.
     */
    private void addFavourite() {
        try {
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

    /**
     * Clears the favourite flag the same way. In the favourites host the message also leaves the
     * list; otherwise its row is refreshed.
     */
    private void removeFavourite() {
        try {
            for (int i = 0; i < messages.size(); i++) {
                if (selectedMessages.get(0).getMessage_id() == messages.get(i).getMessage_id()) {
                    selectedMessages.get(0).setFavourite(false);
                    messages.get(i).setFavourite(false);
                    RealmAdapter.updateMessageFavouriteStatus(selectedMessages.get(0).getId(), false, RealmControl());
                }
            }

            if (favouriteActivity == null)
                notifyChatIItem(selectedMessages.get(0).getTemp_message_id(), selectedMessages.get(0).getId());
            else {
                removeMessageEntry(selectedMessages.get(0));
                AppLog.Log(TAG, "removeFavourite", "notified notifyDataSetChanged   from removeFavourite");
                notifyItemRemoved(pholder.getAdapterPosition());
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppLog.Log(TAG, "removeFavourite", String.valueOf(e));
        }
    }

    /**
     * Starts selection on a long press. With a mode already open it returns false, leaving the
     * press unhandled. Otherwise it returns true and, unless the message is reversed, opens the
     * action mode, selects the message and updates the menu. startSupportActionMode runs
     * onCreateActionMode first, so menu2 is set before organizeMenu reads it.
     */
    private boolean performLongClick(View v, int holderPosition) {
        boolean returnValue = false;
        AppLog.Log(TAG, "performLongClick", "Long click detected - perform long click -------- ");
        if (mActionMode != null) {
            returnValue = false;
            AppLog.Log(TAG, "performLongClick", "Long click detected - mActionMode not null return -------- ");
        } else {
            returnValue = true;
            if (messages.get(holderPosition).getMessage_type() != -99) {
                // Start the contextual action bar with the selection callback
                mActionMode = getActivity().startSupportActionMode(mActionModeCallback);
                selectedMessages.add(messages.get(holderPosition));
                mActionMode.setTitle("" + selectedMessages.size());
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

    /**
     * Own avatars open EditProfileActivity; others open UserDetailActivity, or GroupDetailActivity
     * for a group, each with the detail as friend_detail.
     */
    private void openProfile(boolean myMessage, Activity activity, UserDetail friendDetail) {

        Intent intentDetail = null;
        if (myMessage)
            intentDetail = new Intent(activity, EditProfileActivity.class);
        else {
            if (!friendDetail.isGroup())
                intentDetail = new Intent(activity, UserDetailActivity.class);
            else
                intentDetail = new Intent(activity, GroupDetailActivity.class);
        }
        intentDetail.putExtra("friend_detail", friendDetail);
        activity.startActivity(intentDetail);
    }

    /**
     * Formats the duration metadata. For example, 3725000 ms gives 1 hour, 2 minutes and 5
     * seconds, "1:02:05", while 65000 ms gives "01:05" with no hour field. Any failure returns
     * "0", and the retriever is released in every case.
     */
    public String getVideoDuration(String path) {
        String durationStr = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);

            long hours = 0, minutes = 0, seconds = 0;
            // METADATA_KEY_DURATION is text in milliseconds; a null value makes parseLong throw,
            // which gives "0".
            String timeMedia = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationMedia = Long.parseLong(timeMedia);
            durationMedia = durationMedia / 1000;
            hours = durationMedia / 3600;
            minutes = (durationMedia - (3600 * hours)) / 60;
            seconds = durationMedia - ((3600 * hours) + (60 * minutes));
            // The hour part appears only when it is non-zero.
            durationStr = String.valueOf(hours == 0 ? "" : String.valueOf(hours) + ":");

            if (String.valueOf(minutes).length() == 1)
                durationStr += "0" + String.valueOf(minutes) + ":";
            else if (String.valueOf(minutes).length() == 2)
                durationStr += String.valueOf(minutes) + ":";
            if (String.valueOf(seconds).length() == 1)
                durationStr += "0" + String.valueOf(seconds);
            else if (String.valueOf(seconds).length() == 2)
                durationStr += String.valueOf(seconds);

        } catch (Exception e) {
            durationStr = "0";
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return durationStr;
    }

    /**
     * Full refresh that logs the label supplied by the caller.
     */
    public void notifyAdapterDataSetChanged(String method) {
        AppLog.Log(TAG, "notifyAdapterDataSetChanged", "notified notifyAdapterDataSetChanged from:" + method);
        notifyDataSetChanged();
    }

    /**
     * Single-item refresh that logs the label supplied by the caller.
     */
    public void notifyAdapterItemChanged(int position, String method) {
        AppLog.Log(TAG, "notifyAdapterItemChanged", "notified notifyItemChanged from:" + method);
        notifyItemChanged(position);
    }

    /**
     * Caches every view of list_item_chat, own and friend variants (suffix F) alike, so binding
     * only toggles visibility and content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /** The tv message. */

        final TextView tvMessage;
        /** The tv header. */
        final TextView tvHeader;

        final TextView tvHeaderF;
        /** The tv time. */
        TextView tvTime;

        /** The tv time sound. */
        final TextView tvTimeSound;
        /** The tv time contact. */
        final TextView tvTimeContact;

        final TextView tvTimeFile;


        /** The iv message status. */
        final ImageView ivMessageStatus;

        /** The iv message status. */
        final ImageView ivMessageStatusSound;
        final ImageView ivMessageStatusContact;

        final ImageView ivMessageStatusFile;


        final LinearLayout ll_file_area;
        final LinearLayout ll_file_area_f;
        final LinearLayout llChat;
        final LinearLayout llChatMessage;
        final LinearLayout llChatMessageF;


        final ImageView ivUserImage;
        final ImageView ivUserImageF;

        /** The p bar. */
        final ProgressBar pBar;

        final ProgressBar pBarStatus;
        final ProgressBar pBarStatusSound;

        final ImageView iv_message_image;

        final RelativeLayout rLayout;
        final RelativeLayout rLayoutSound;
        final RelativeLayout tv_message_chat_item_outer;

        /**
         * Circular progress controls: itemProgress and itemProgressF for images, videos and
         * sounds, itemFileProgress and itemFileProgressF for files.
         */
        final CircularProgressButton itemFileProgress,itemFileProgressF,itemProgress,itemProgressF;

        /** The tv message f. */
        final TextView tvMessageF;
        /** The tv time f. */
        final TextView tvTimeF;


        final TextView tvTimeImage;

        final TextView tvTimeImageF;

        final TextView tvTimeFileF;

        final TextView tvTimeContactF;

        final TextView tvTimeSoundF;

        final ImageView ivMessageStatusImage;


        public final LinearLayout llSenderReceiverLayout;
        final LinearLayout llPlayDownloadLayout;
        final LinearLayout llPlayDownloadLayoutF;


        final TextView tvVideoDuration;

        final TextView tvVideoDurationF;
        final RelativeLayout rlVideoDuration;
        final RelativeLayout rlVideoDurationF;


        final LinearLayout llFileTimeF;


        /** The btn play. */
        final ImageView btnPlay;
        /** The btn pause. */
        final ImageView btnPause;
        /** The btn play f. */
        final ImageView btnPlayF;
        /** The btn pause f. */
        final ImageView btnPauseF;
        /** The ll chat item f. */
        final LinearLayout llChatF;
        /** The iv message image f. */
        final ImageView iv_message_imageF;
        /** The p bar f. */
        final ProgressBar pBarF;
        /** The rl image part f. */
        final RelativeLayout rLayoutF;
        /** The rl sound part f. */
        final RelativeLayout rLayoutSoundF;
        /** The iv download. */
        final ImageView iv_download;

        final ImageView iv_download_f;
        /** The rl contact part f. */
        final RelativeLayout rlContactPartF;
        /** The tv contact name f. */
        final TextView tvContactNameF;

        /** The rl file part. */
        final RelativeLayout rlFilePart;
        /** The rl file part f. */
        final RelativeLayout rlFilePartF;
        /** The tv progress file. */
        final TextView tvFileProgress;
        /** The tv progress file f. */
        final TextView tvFileProgressF;
        /** The tv file name. */
        final TextView tvFileName;
        /** The tv file name f. */
        final TextView tvFileNameF;
        /** The iv file type. */
        final ImageView ivFileType;
        /** The iv file type f. */
        final ImageView ivFileTypeF;

        final TextView tvSoundPb;
        /** The tv progress. */
        final TextView tvProgress;
        /** The tv progress f. */
        final TextView tvProgressF;

        final ProgressBar pbSoundProgress;
        final ProgressBar pbSoundProgressF;
        final TextView tvSoundCurrent;
        final TextView tvSoundCurrentF;
        final TextView tvSoundTotal;
        final TextView tvSoundTotalF;

        /** The rl contact part. */
        final RelativeLayout rlContactPart;
        /** The tv contact name. */
        final TextView tvContactName;

        /** The iv favourite. */
        final ImageView ivFavourite;

        /** The iv favourite. */
        final ImageView ivFavouriteimg;

        /** The iv favourite. */
        final ImageView ivFavouriteSound;
        final ImageView ivFavouriteContact;

        final ImageView ivFavouriteFile;

        final ImageView ivFavouriteF;

        final ImageView ivFavouriteimgF;

        final ImageView ivFavouriteContactF;

        final ImageView ivFavouriteSoundF;

        final ImageView ivFavouriteFileF;


        /** The iv broadcast. */
        final ImageView ivBroadcastImage;
        final ImageView ivBroadcastTextMessage;
        final ImageView ivBroadcastSound;
        final ImageView ivBroadcastContact;
        final ImageView ivBroadcastFile;

        /** The tv display name. */
        final TextView tvDisplayName;

        final LinearLayout llImageTime;
        final LinearLayout llNormalTime;
        final LinearLayout llNormalTimeSound;
        final LinearLayout llImageTimeF;
        final LinearLayout llNormalTimeF;
        final LinearLayout llContactTimeF;
        final LinearLayout llSoundTimeF;
        public final TextView tvSender;
        public final TextView tvReceiver;
        final ImageView ivSoundUser;
        final ImageView ivSoundUserF;

        final RelativeLayout rlLoadMore;
        final Button btnLoadMore;

        final RelativeLayout rlMine;
        final RelativeLayout rlFriend;

        final RelativeLayout rlMessageReversed;

        final TextView tvMessageReversed;

        final RelativeLayout rlDate;

        final TextView tvDate;

        /**
         * Own-side sound progress, driven from the host's progress map and used as the retry
         * target for a failed sound upload.
         */
        final ProgressBar pbSound;

        int cursorPosition;

        /**
         * Looks up every view by id once per holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_message_chat_item);
            tvHeader = (TextView) itemView.findViewById(R.id.tv_header);
            tvHeaderF = (TextView) itemView.findViewById(R.id.tv_header_f);
            tvTime = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item);
            tvTimeSound = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_sound);
            tvTimeContact = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_contact);
            tvTimeFile = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_file);
            ivMessageStatus = (ImageView) itemView.findViewById(R.id.iv_mesage_send_status);
            ivMessageStatusSound = (ImageView) itemView.findViewById(R.id.iv_mesage_send_status_sound);
            ivMessageStatusContact = (ImageView) itemView.findViewById(R.id.iv_mesage_send_status_contact);
            ivMessageStatusFile = (ImageView) itemView.findViewById(R.id.iv_mesage_send_status_file);
            llChat = (LinearLayout) itemView.findViewById(R.id.rl_main_chat_item);

            llChatMessage = (LinearLayout) itemView.findViewById(R.id.rl_main_chat_item_message);

            llChatMessageF = (LinearLayout) itemView.findViewById(R.id.rl_main_chat_item_message_f);

            ivUserImage = (ImageView) itemView.findViewById(R.id.iv_user_image);
            ivUserImageF = (ImageView) itemView.findViewById(R.id.iv_user_image_f);
            iv_message_image = (ImageView) itemView.findViewById(R.id.iv_message_image);
            pBar = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            pBarStatus = (ProgressBar) itemView.findViewById(R.id.pBarStatus);
            pBarStatusSound = (ProgressBar) itemView.findViewById(R.id.pBarStatus_sound);
            rLayout = (RelativeLayout) itemView.findViewById(R.id.rl_image_part);
            rLayoutSound = (RelativeLayout) itemView.findViewById(R.id.rl_sound_part);
            tvMessageF = (TextView) itemView.findViewById(R.id.tv_message_chat_item_f);
            tvTime = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item);
            tvTimeF = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_f);
            btnPlay = (ImageView) itemView.findViewById(R.id.btn_play);
            btnPause = (ImageView) itemView.findViewById(R.id.btn_pause);
            btnPlayF = (ImageView) itemView.findViewById(R.id.btn_play_f);
            btnPauseF = (ImageView) itemView.findViewById(R.id.btn_pause_f);
            llChatF = (LinearLayout) itemView.findViewById(R.id.rl_main_chat_item_f);
            iv_message_imageF = (ImageView) itemView.findViewById(R.id.iv_message_image_f);
            pBarF = (ProgressBar) itemView.findViewById(R.id.pb_loading_f);
            rLayoutF = (RelativeLayout) itemView.findViewById(R.id.rl_image_part_f);
            rLayoutSoundF = (RelativeLayout) itemView.findViewById(R.id.rl_sound_part_f);
            tvDisplayName = (TextView) itemView.findViewById(R.id.tv_display_name);

            iv_download = (ImageView) itemView.findViewById(R.id.iv_download);
            iv_download_f = (ImageView) itemView.findViewById(R.id.iv_download_f);

            rlContactPart = (RelativeLayout) itemView.findViewById(R.id.rl_contact_part);
            tvContactName = (TextView) itemView.findViewById(R.id.tv_contact_name);
            rlContactPartF = (RelativeLayout) itemView.findViewById(R.id.rl_contact_part_f);
            tvContactNameF = (TextView) itemView.findViewById(R.id.tv_contact_name_f);

            pbSoundProgress = (ProgressBar) itemView.findViewById(R.id.pb_sound_progress);
            pbSoundProgressF = (ProgressBar) itemView.findViewById(R.id.pb_sound_progress_f);

            tvSoundCurrent = (TextView) itemView.findViewById(R.id.tv_sound_current_time);
            tvSoundCurrentF = (TextView) itemView.findViewById(R.id.tv_sound_current_time_f);
            tvSoundTotal = (TextView) itemView.findViewById(R.id.tv_sound_total_time);
            tvSoundTotalF = (TextView) itemView.findViewById(R.id.tv_sound_total_time_f);

            rlMine = (RelativeLayout) itemView.findViewById(R.id.rl_mine);
            rlFriend = (RelativeLayout) itemView.findViewById(R.id.rl_friend);

            llSenderReceiverLayout = (LinearLayout) itemView.findViewById(R.id.ll_sender_receiver_layout);

            llPlayDownloadLayout = (LinearLayout) itemView.findViewById(R.id.ll_play_download_layout);

            llPlayDownloadLayoutF = (LinearLayout) itemView.findViewById(R.id.ll_play_download_layout_f);

            tvSender = (TextView) itemView.findViewById(R.id.tv_sender);
            tvReceiver = (TextView) itemView.findViewById(R.id.tv_receiver);

            tvVideoDuration = (TextView) itemView.findViewById(R.id.tv_video_duration);

            tvVideoDurationF = (TextView) itemView.findViewById(R.id.tv_video_duration_f);

            rlVideoDuration = (RelativeLayout) itemView.findViewById(R.id.rl_video_duration);
            rlVideoDurationF = (RelativeLayout) itemView.findViewById(R.id.rl_video_duration_f);


            ivSoundUser = (ImageView) itemView.findViewById(R.id.iv_user_image_sound);
            ivSoundUserF = (ImageView) itemView.findViewById(R.id.iv_user_image_sound_f);

            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);

            tvFileNameF = (TextView) itemView.findViewById(R.id.tv_file_name_f);

            tvSoundPb = (TextView) itemView.findViewById(R.id.tv_sound_pb);


            rlLoadMore = (RelativeLayout) itemView.findViewById(R.id.rlLoadMore);
            btnLoadMore = (Button) itemView.findViewById(R.id.buttonLoadMore);

            ll_file_area = (LinearLayout) itemView.findViewById(R.id.ll_file_area);


            ll_file_area_f = (LinearLayout) itemView.findViewById(R.id.ll_file_area_f);

            itemProgressF = (CircularProgressButton) itemView.findViewById(R.id.item_bar_progress_f);
            itemProgress = (CircularProgressButton) itemView.findViewById(R.id.item_bar_progress);


            itemFileProgress = (CircularProgressButton) itemView.findViewById(R.id.item_bar_progress_file);
            itemFileProgressF = (CircularProgressButton) itemView.findViewById(R.id.item_bar_progress_file_f);

            rlFilePart = (RelativeLayout) itemView.findViewById(R.id.rl_file_part);
            rlFilePartF = (RelativeLayout) itemView.findViewById(R.id.rl_file_part_f);
            tvFileProgress = (TextView) itemView.findViewById(R.id.tv_progress_file);
            tvFileProgressF = (TextView) itemView.findViewById(R.id.tv_progress_file_f);
            ivFileType = (ImageView) itemView.findViewById(R.id.iv_file_type);
            ivFileTypeF = (ImageView) itemView.findViewById(R.id.iv_file_type_f);

            tvProgress = (TextView) itemView.findViewById(R.id.tv_progress);
            tvProgressF = (TextView) itemView.findViewById(R.id.tv_progress_f);

            ivFavourite = (ImageView) itemView.findViewById(R.id.iv_favourite);
            ivFavouriteimg = (ImageView) itemView.findViewById(R.id.iv_favourite_img);
            ivFavouriteSound = (ImageView) itemView.findViewById(R.id.iv_favourite_sound);
            ivFavouriteContact = (ImageView) itemView.findViewById(R.id.iv_favourite_contact);
            ivFavouriteFile = (ImageView) itemView.findViewById(R.id.iv_favourite_file);

            ivFavouriteF = (ImageView) itemView.findViewById(R.id.iv_favourite_f);
            ivFavouriteimgF = (ImageView) itemView.findViewById(R.id.iv_favourite_f_img);
            ivFavouriteContactF = (ImageView) itemView.findViewById(R.id.iv_favourite_contact_f);
            ivFavouriteSoundF = (ImageView) itemView.findViewById(R.id.iv_favourite_sound_f);
            ivFavouriteFileF = (ImageView) itemView.findViewById(R.id.iv_favourite_file_f);

            ivBroadcastImage = (ImageView) itemView.findViewById(R.id.iv_broadcast_image);
            ivBroadcastTextMessage = (ImageView) itemView.findViewById(R.id.iv_broadcast_message);
            ivBroadcastSound = (ImageView) itemView.findViewById(R.id.iv_broadcast_sound);
            ivBroadcastContact = (ImageView) itemView.findViewById(R.id.iv_broadcast_contact);
            ivBroadcastFile = (ImageView) itemView.findViewById(R.id.iv_broadcast_file);


            tvTimeImage = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_image);
            tvTimeImageF = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_image_f);
            ivMessageStatusImage = (ImageView) itemView.findViewById(R.id.iv_mesage_send_status_image);

            tvTimeFileF = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_file_f);
            llFileTimeF= (LinearLayout) itemView.findViewById(R.id.ll_normal_time_file_f);
            tvTimeContactF = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_contact_f);
            llContactTimeF= (LinearLayout) itemView.findViewById(R.id.ll_normal_time_contact_f);
            tvTimeSoundF = (TextView) itemView.findViewById(R.id.tv_send_time_chat_item_sound_f);
            llSoundTimeF= (LinearLayout) itemView.findViewById(R.id.ll_normal_time_sound_f);




            llImageTime = (LinearLayout) itemView.findViewById(R.id.ll_image_time);

            llNormalTime = (LinearLayout) itemView.findViewById(R.id.ll_normal_time);

            llNormalTimeSound = (LinearLayout) itemView.findViewById(R.id.ll_normal_time_sound);

            llImageTimeF = (LinearLayout) itemView.findViewById(R.id.ll_image_time_f);

            llNormalTimeF = (LinearLayout) itemView.findViewById(R.id.ll_normal_time_f);
            rlDate = (RelativeLayout) itemView.findViewById(R.id.rl_date);

            // The date header starts hidden; PrepareVisibility decides it per row.
            rlDate.setVisibility(View.GONE);

            tvDate = (TextView) itemView.findViewById(R.id.tv_date);


            tv_message_chat_item_outer = (RelativeLayout) itemView.findViewById(R.id.tv_message_chat_item_outer);

            rlMessageReversed = (RelativeLayout) itemView.findViewById(R.id.rl_message_reversed);

            // The reversed-message notice starts hidden; only type -99 shows it.
            rlMessageReversed.setVisibility(View.GONE);

            tvMessageReversed = (TextView) itemView.findViewById(R.id.tv_message_reversed);

            pbSound = (ProgressBar) itemView.findViewById(R.id.pb_sound);

        }
    }
}
