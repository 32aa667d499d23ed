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

public class ChatAdapterRecyclerBase extends RecyclerView.Adapter<ChatAdapterRecyclerBase.ViewHolder> {
    private static final String TAG = ChatAdapterRecyclerBase.class.getSimpleName();

    /**
     * These paths are fixed when the class loads, from the external storage directory at that
     * moment.
     */
    private static final String STICKERPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BowerChat"
            + File.separator + "bower_sticker" + File.separator;

    private static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile()
            + File.separator + "BowerChat" + File.separator + "bower_video_in";
    private static final String FILE_PATH_IN = Environment.getExternalStorageDirectory().getAbsoluteFile()
            + File.separator + "BowerChat" + File.separator + "bower_files_in" + File.separator;
    private final ArrayList<String> days;
    private final ArrayList<String> times;
    private final HashMap<Integer, Integer> holderPositionsTempMsgIDHash = new HashMap<>();
    private final Picasso picasso;
    private final List<Message> messages;
    private final UserDetail myDetail;
    private final MyApplication mApp;
    private final Picasso picassoBuilder;
    private final AQuery aQuery;
    private final String photo_pref;
    private final String video_pref;
    private final String sound_pref;
    private final String file_pref;
    private final HashMap<Integer, Integer> holderPositionsMsgIDHash = new HashMap<>();
    private UserDetail friendDetail;
    private Activity mainActivity;
    private ChatActivity chatActivity;
    private ChatBroadcastActivity bchatActivity;
    private XmppManager xmppManager;
    private XMPPConnection connection;
    private FavouritesActivity favouriteActivity;
    private MediaPlayer myPlayer;
    private ViewHolder pholder;
    private List<Message> selectedMessages = new ArrayList<>();
    private ActionMode mActionMode;
    private Menu menu2;
    /**
     * The contextual menu depends on the host activity. Chat screens get the chat item menu and
     * the favourites screen gets the favourites menu. Any other host gets an empty menu.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            if (chatActivity != null || bchatActivity != null) {
                inflater.inflate(R.menu.chat_item_context_menu, menu);
            } else if (favouriteActivity != null) {
                inflater.inflate(R.menu.favourite_activity_menu, menu);
            }
            // Keeps a reference so the inflated menu can be reached outside the callback.
            menu2 = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share: {
                    shareMessage();
                    // Every handled item finishes the mode, and onDestroyActionMode then clears
                    // the selection.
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
                    ArrayList<MessageModel> messages = new ArrayList<>();
                    Collections.sort(messages, new Utils.localMsgIdComparator());
                    for (int i = 0; i < selectedMessages.size(); i++) {
                        messages.add(Utils.realmToMessageModelForForwardMessages(selectedMessages.get(i)));
                    }
                    Intent i = new Intent(mainActivity, ShareUserListActivity.class);
                    i.setAction("forward");
                    i.putParcelableArrayListExtra("messages", messages);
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
                    // Acts on the first selected message only, so the selection must not be empty.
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
            // Unmarks each selected message and refreshes its row so the highlight disappears.
            // Then a fresh list replaces the selection, so the next action mode starts empty.
            mActionMode = null;
            for (Message msg : selectedMessages) {
                msg.setSelected(false);
                notifyChatIItem(msg.getTemp_message_id(), msg.getMessage_id());
            }
            selectedMessages = new ArrayList<>();
        }
    };

    /**
     * Records which of the three activity types hosts the adapter. At most one of chatActivity,
     * bchatActivity and favouriteActivity is non-null, and all three stay null for any other
     * Activity.
     */
    public ChatAdapterRecyclerBase(Activity context, Cursor c, List<Message> messages, UserDetail myDetail,
                                   UserDetail friendDetail, Application mApp, VideoRequestHandler videoRequestHandler) {
        this.messages = messages;
        // Stable ids let RecyclerView keep row identity across notify calls. getItemId must
        // therefore return the same id for the same message.
        setHasStableIds(true);
        mainActivity = context;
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
        // A separate Picasso instance carries the video request handler, so video thumbnails load
        // through it. The shared instance stays unchanged.
        picassoBuilder = new Picasso.Builder(getActivity().getApplicationContext()).addRequestHandler(videoRequestHandler).build();
        this.myDetail = myDetail;
        this.mApp = (MyApplication) mApp;
        this.friendDetail = friendDetail;
        aQuery = new AQuery(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Download preferences are read once here and default to MOBILE. Changes made later take
        // effect only when a new adapter is built.
        photo_pref = prefs.getString(DownloadFileEnums.IMAGES, DownloadFileEnums.MOBILE);
        video_pref = prefs.getString(DownloadFileEnums.VIDEOS, DownloadFileEnums.MOBILE);
        sound_pref = prefs.getString(DownloadFileEnums.SOUNDS, DownloadFileEnums.MOBILE);
        file_pref = prefs.getString(DownloadFileEnums.FILES, DownloadFileEnums.MOBILE);
        int count = messages.size();
        days = new ArrayList<String>();
        times = new ArrayList<String>();
        int i = 0;
        // A message time is either a Date.toString() text or epoch milliseconds
        try {
            // Each pass must add exactly one entry to both days and times, because add(i, …) needs
            // each list to hold i entries already. A pass that adds nothing makes the next add
            // throw.
            for (; i < count; i++) {
                String time = messages.get(i).getTime();
                String[] parts = time.split(" ");
                String[] parts2;
                // More than three tokens means Date.toString() text: parts[1] is the month name,
                // parts[2] the day, parts[3] the time and parts[5] the year.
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
                        // A non-numeric first token throws here, and the catch below treats the
                        // text as "day time".
                        long millisecond = Long.parseLong(parts[0]);
                        String date = DateFormat.format("dd/MM/yyyy", new Date(millisecond)).toString();
                        days.add(i, date);
                        if (parts[0] == null) {
                            times.add(i, "");
                        } else {
                            millisecond = Long.parseLong(parts[0]);
                            // Formats in the device's default time zone, so the same stored
                            // millisecond value can show a different day or time on another
                            // device.
                            parts2 = (DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date(millisecond))
                                    .toString()).split(" ");
                            if (parts2.length > 1)
                                times.add(i, parts2[1]);
                            else
                                times.add(i, "");
                        }
                    } catch (Exception e) {
                        // Fallback split: the first token becomes the day and the second the time.
                        // A single token gives empty strings for both, so the lists stay aligned.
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

    /**
     * Shares only the first selected message. Messages sent by this user store a full path.
     * Received ones store a file name that is resolved against the per-type local folder. Message
     * types not listed here do nothing.
     */
    private void shareMessage() {
        Message msg = selectedMessages.get(0);
        final int type = msg.getMessage_type();
        File file;
        Uri uri;
        Intent sendIntent;
        switch (type) {
            case 2: {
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

    public MediaPlayer getMyPlayer() {
        return myPlayer;
    }

    /**
     * Builds a Google Static Maps URL for a 250x250 image at zoom 15 with a large red marker at
     * the given coordinates.
     */
    private String getImageUrlFromLatLon(String latitude, String longitude) {
        String getMapURL = "http://maps.googleapis.com/maps/api/staticmap?" + "zoom=15&size=250x250&"
                + "markers=size:large|color:red|" + latitude + "," + longitude + "&sensor=false";
        AppLog.Log(TAG, "getMyPlayer", "google map url:" + getMapURL);
        return getMapURL;
    }

    /**
     * Turns Date.toString() tokens into "dd/MM/yyyy". With fewer than six tokens, parts[5] throws
     * ArrayIndexOutOfBoundsException, which the constructor catches. A month name outside Jan–Dec
     * leaves month null, and the result then holds the text "null".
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
     * Opens any app that handles geo: URIs, centred on the point at zoom 16 and labelled with the
     * given text. If no such app exists, a toast appears instead of a crash.
     */
    private void openMap(String label, String latitude, String longitude) {
        try {
            String uriBegin = "geo:" + latitude + "," + longitude;
            String query = latitude + "," + longitude + "(" + label + ")";
            // The label may contain spaces or parentheses, so the q parameter is URI-encoded
            // before parsing.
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
}
