/*
 * Shows one broadcast list's conversation and sends new messages to the list's members. Rows are
 * read from Realm through RealmAdapter in windows of limit+offset rows and shown by the adapter
 * from newChatAdapter, which works on the same messages list as this class. Local broadcasts are
 * registered in onResume and removed in onPause; they patch that list as uploads progress, server
 * ids arrive, or rows are inserted and deleted elsewhere. The prepare methods store one broadcast
 * row with who() and personal copies for the members, then move the chats' last message ids. Text,
 * location and contact messages then go to sendMessage, which posts per member over HTTP and XMPP.
 * The realm field is opened in onCreate and closed in onDestroy, and code off the UI thread opens
 * its own Realm.
 */
package com.zaltalix.bowerchat;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltalix.bowerchat.adapter.ChatAdapterBroadcastRecycler;
import com.zaltalix.bowerchat.adapter.ChatAdapterRecyclerBaseNew;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.LocationHelper;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.utils.AudioRecorder;
import com.zaltalix.bowerchat.utils.VideoRequestHandler;
import com.zaltalix.bowerchat.xmpp.XmppManager;
import com.orhanobut.dialogplus.DialogPlus;

import io.realm.Realm;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import org.jivesoftware.smack.XMPPConnection;
import android.Manifest;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.Toast;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.photoselector.photoselector.model.PhotoModel;
import java.io.File;
import java.util.Calendar;
import org.jivesoftware.smack.XMPPException;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;
import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.TwoIntValue;
import com.orhanobut.dialogplus.ViewHolder;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import com.zaltalix.bowerchat.photoselector.photoselector.ui.PhotoSelectorActivity;
import java.util.Random;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import com.zaltalix.bowerchat.helper.WallpaperPreview;
import com.zaltalix.bowerchat.photoselector.photoselector.ui.PhotoPreviewActivity;
import com.zaltalix.bowerchat.photoselector.photoselector.util.CommonUtils;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import com.zaltalix.bowerchat.fragments.ContactFragment;
import com.zaltalix.bowerchat.internet.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import android.location.Location;
import android.os.PersistableBundle;
import android.os.Vibrator;
import com.zaltalix.bowerchat.helper.Foreground;
import com.zaltalix.bowerchat.helper.ModelUtil;
import com.zaltalix.bowerchat.helper.PrintActivity;
import com.zaltalix.bowerchat.services.UpdateLastSeenService;
import com.zaltalix.bowerchat.services.GcmIntentService;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

public class ChatBroadcastActivity extends AppCompatActivity implements View.OnClickListener, LocationHelper.MyLocationListener {

    /**
     * Request code whose OK result makes onActivityResult finish this screen; unlike the other
     * request codes it is public.
     */
    public static final int FORWARD_MESSAGES = 98;
    private static final int SET_WALLPAPER = 105;
    private static final int CAMERA_REQUEST_CODE = 104;
    private static final int SELECT_PICTURE = 101;
    private static final int CONTACT_PICKER = 102;
    private static final int CHANGE_GROUP_SETTINGS = 106;
    private static final int ACTIVITY_RECORD_SOUND = 107;
    private static final int SELECT_FILE = 108;
    private static final int REQUEST_TO_CONVERT_VIDEO = 110;
    /**
     * When a result with this code arrives it is only logged; no message is built from it.
     */
    private static final int REQUEST_TO_ADD_CONTACT = 6464;
    private static final int REQUEST_TO_PICK_LOCATION = 111;


    private ProgressDialog pd;
    private Dialog dialog;
    LinearLayoutManager layoutManager;
    private final String TAG = ChatBroadcastActivity.class.getSimpleName();
    /**
     * The signed-in user, read from MyPreference in onCreate. Its id marks own rows and is the
     * sender of every stored message, and its phone number is compared with each member's so this
     * user is left out when sending.
     */
    public UserDetail myDetail;
    /**
     * The broadcast list passed in as the friend_detail extra. Several prepare methods call
     * setIsGroup(who() == 2) on it, so once one of them has run its group flag stays true for the
     * rest of this screen.
     */
    public UserDetail friendDetail ;
    private RecyclerView lvChat;
    private ChatAdapterRecyclerBaseNew mChatAdapter;
    /**
     * Rows shown on screen. The adapter is built over this list and every add call passes it with
     * the insert index, so this class and the adapter must see the same instance;
     * loadAndSetChatData replaces it and builds a new adapter to match.
     */
    List<Message> messages;
    /**
     * Last non-empty result of loadAndSetChatData; when a read comes back empty the screen falls
     * back to it and keeps showing the rows it already had.
     */
    List<Message> tempMessages;
    private TextView tvSubTitle;
    private ImageButton ivSendPhoto;
    /**
     * Drives MyTimerTask for the recording clock; a new Timer is made on every recording start and
     * cancelled in stopRecording.
     */
    private Timer timer;
    /**
     * Sleeping thread that triggers the next last-seen request; a new one is made after each reply
     * and onDestroy interrupts it if it is still alive.
     */
    private Thread mLastSeenThread;
    /**
     * Wait in milliseconds before the next last-seen request. If the subtitle shows the writing
     * text when it wakes, it sleeps LAST_SEEN_MINUPDATE more, 12000 ms in all.
     */
    private static final int LAST_SEEN_UPDATE = 7000;
    private static final int LAST_SEEN_MINUPDATE = 5000;
    private ImageView ivBackground;
    ImageView ivScrollToBottom;
    /**
     * Rows loaded beyond limit: every query asks for limit+offset rows. After two loadMore calls
     * offset is 40 and the query limit is "60". onResume resets it to 0 when it reloads.
     */
    public int offset = 0;
    XMPPConnection connection;
    public Bitmap bitmapContact;
    public String contactImageNameContact;
    public MessageModel modelContact;
    private LocationHelper mLocationHelper;
    private TextView tvUnreadMessages;
    /**
     * Realm for the UI thread, opened in onCreate and closed in onDestroy. Background tasks open
     * and close their own instance, since a Realm instance belongs to the thread that opened it.
     */
    public Realm realm;
    private ImageButton btnSend;
    private EditText etMessage;
    private ImageView emojiButton;
    DialogPlus dialogAttachment;
    int id = 1;
    /**
     * lastVisibleItem is filled from findFirstVisibleItemPosition; paging starts when it is 0,
     * that is when the oldest loaded row is on screen.
     */
    private int lastVisibleItem, totalItemCount;

    /**
     * Guard around loadMore so that a scroll event during a load cannot start a second load.
     */
    private boolean loading;
    /**
     * Upload percent per temp message id, filled by the progress receiver just before it asks the
     * adapter to redraw that row.
     */
    public HashMap<Integer, Integer> progresses1 = new HashMap<>();
    XmppManager xmppManager;
    List<Message> addMessages;

    /**
     * Local id of a message to open at, from the localMsgId extra; -1 opens at the newest row.
     * onResume reloads the window only when it is -1.
     */
    int localMsgId;

    MyApplication myApp;
    private AudioRecorder audioRecorder;
    private Button btnPauseF, btnPause;
    private Button btnPlayF, btnPlay;
    MediaPlayer myPlayer;
    private LinearLayout ll_chat_panel;
    /**
     * Path of the latest voice recording. startRecording sets it and the play, send and discard
     * buttons read it; being static, it is shared by all instances of this screen.
     */
    private static String mFileName = null;
    private SharedPreferences prefs;
    private NotificationManager mNotifyManager;

    private ImageButton ivSendVoiceRecord;
    TextView tvSoundRecording;
    ImageButton btnSendRecord, btnCancelRecord, btnPlayPuase;
    ImageButton btnStopRecord;
    /**
     * Recording clock parts: updatedTime = timeSwapBuff + timeInMilliseconds, where
     * timeInMilliseconds is the uptime since startTime.
     */
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * Request code for the microphone permission; the answer is handled in
     * onRequestPermissionsResult.
     */
    int REQUEST_AUDIO_PERMISSION = 18;
    private View slideText;
    private View recordPanel;
    private TextView recordTimeText;

    private TextView tvStateDownload;

    /**
     * Bitmap worked on by resizeBitmap; its background thread compresses this field, not a local
     * copy.
     */
    Bitmap photoBitmap;
    /**
     * Content URI the camera writes to. It is also kept in the imageUri preference and in the
     * saved "image" state, so it can be found again after a recreate.
     */
    Uri imageUri;

    /**
     * Page size: the first load asks for 20 rows and each loadMore adds 20 to offset.
     */
    public static int limit = 20;


    /**
     * Handed to every adapter built by newChatAdapter.
     */
    VideoRequestHandler videoRequestHandler;
    // Whether the video of the last result 110 was already converted, so the upload need not
    // convert it again.
    boolean videoSupported;

    /**
     * One Volley queue shared by every instance of this screen, created lazily by
     * getSendRequestQueue.
     */
    private static RequestQueue sendRequestQueue;

    /**
     * Preference key of the unsent draft. onPause stores the field text under it and initViews
     * puts it back; the key is a constant, so every broadcast list shares one draft.
     */
    String extensionLastMessage = "broadcast_";



    /**
     * Stops the voice preview and turns the button back into a play button wired to mPlayListener.
     */
    View.OnClickListener mPauseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (myPlayer != null && myPlayer.isPlaying()) {
                myPlayer.stop();
                btnPlayPuase.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                        R.drawable.ic_play_circle_grey600_36dp));
                btnPlayPuase.setVisibility(View.VISIBLE);
                btnPlayPuase.setOnClickListener(mPlayListener);
            }

        }
    };

    /**
     * Plays the recording at mFileName in a fresh MediaPlayer; a previous player is released first
     * so only one player holds the audio. The prepared and completion listeners switch the button
     * between the pause and play icons.
     */
    View.OnClickListener mPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (myPlayer != null) {
                    myPlayer.release();
                }
                myPlayer = new MediaPlayer();

                AppLog.Log(TAG, "mPlayListener", "****************recorder file:" + mFileName);
                myPlayer.setDataSource(mFileName);
                myPlayer.prepare();
                myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        myPlayer.start();
                        btnPlayPuase.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                                R.drawable.ic_pause_circle_grey600_36dp));
                        btnPlayPuase.setOnClickListener(mPauseListener);
                    }
                });
                myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        btnPlayPuase.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                                R.drawable.ic_play_circle_grey600_36dp));
                        btnPlayPuase.setVisibility(View.VISIBLE);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Request code for the location permission asked by checkLocationPermission.
     */
    int REQUEST_PERMISSION = 10;

    /**
     * Position to open at, from findMessagePositionInChat; -1 means open at the bottom.
     */
    int scrollTo = -1;
    int fakeOffset = -1;

    /**
     * Recounts the unread badge whenever an unread_message broadcast arrives.
     */
    private final BroadcastReceiver mHandleUnreadMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setUnreadMessages();
        }
    };
    /**
     * Adds a row that was inserted elsewhere. With an id and this list's friend_id it reads that
     * single row with who() and appends it at the end; inserts for other chats are ignored. Any
     * exception falls back to a full reload of the window.
     */
    private final BroadcastReceiver mHandleMessageInsert = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                int msg_id = intent.getExtras().getInt("msg_id", 0);
                int temp_msg_id = intent.getExtras().getInt("temp_msg_id", 0);
                int friend_id = intent.getExtras().getInt("friend_id", 0);

                // Example: msg_id 0 with temp_msg_id 0 reloads the whole window, and so does
                // friend_id 0 whatever the ids are.
                if ((msg_id == 0 && temp_msg_id == 0) || friend_id == 0) {
                    loadAndSetChatData(realm);
                } else {
                    if (friend_id == friendDetail.getUserId()) {
                        Message msg = Utils.realmMessagestoMessage(RealmAdapter.getMessageModel(msg_id, temp_msg_id, who(), realm));
                        if (messages == null) {
                            messages = new ArrayList<Message>();
                        }
                        mChatAdapter.add(msg, messages.size(), messages);
                        lvChat.scrollToPosition(messages.size() - 1);
                    }
                }

            } catch (Exception e) {
                loadAndSetChatData(realm);
            }

        }
    };
    /**
     * Time of the last isWriting message sent. It starts at 0, so the first keystroke always
     * passes the 2500 ms check.
     */
    private long writingTime = 0L;
    /**
     * Shows the writing text only when this user is the target and this chat's friend is the
     * writer; any other pair is ignored.
     */
    private final BroadcastReceiver mHandleMessageWriting = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extra = intent.getExtras();
                int friend_id = extra.getInt("writing_friend_id");
                int user_id = extra.getInt("writing_user_id");

                if (friend_id == myDetail.getUserId() && user_id == friendDetail.getUserId()) {
                    tvSubTitle.setText(getResources().getString(R.string.writing));

                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Removes a deleted row. It needs an id and a holderPosition, but the row removed is the one
     * found again by its ids, not the given position. Missing data or any error reloads the
     * window.
     */
    private final BroadcastReceiver mHandleMessageDelete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int msg_id = intent.getExtras().getInt("msg_id", 0);
                int temp_msg_id = intent.getExtras().getInt("temp_msg_id", 0);
                int holderPosition = intent.getExtras().getInt("holderPosition", -1);

                if ((msg_id == 0 && temp_msg_id == 0) || holderPosition == -1) {
                    loadAndSetChatData(realm);
                } else {
                    mChatAdapter.remove(mChatAdapter.findHolderPosition(temp_msg_id, msg_id));
                }

            } catch (Exception ex2) {
                AppLog.LogE(TAG, "mHandleMessageDelete", "loadAndSetChatData " + ex2.getMessage());
                AppLog.LogE(TAG, "mHandleMessageDelete", "loadAndSetChatData executed on MESSAGE_INSERT broadcast");
                loadAndSetChatData(realm);
            }
        }
    };

    /**
     * Shows the online text when this chat's friend reports status 1 to this user; any other
     * status leaves the subtitle as it is.
     */
    private final BroadcastReceiver mHandleXmppLastSeen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extra = intent.getExtras();
                int friend_id = extra.getInt("last_seen_friend_id");
                int user_id = extra.getInt("last_seen_user_id");
                int status = extra.getInt("status");

                if (friend_id == myDetail.getUserId() && user_id == friendDetail.getUserId()) {
                    AppLog.Log(TAG, "mHandleXmppLastSeen", "LocaBroadCast Received::XMPP_LAST_SEEN");
                    if (status == 1) {

                        tvSubTitle.setText(getResources().getString(R.string.online));

                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Latest last-seen text. The error, progress and delivery receivers put it back so a writing
     * or online text does not stay on screen; it stays empty until the first last-seen reply.
     */
    private String oldSubTitle = "";
    /**
     * Redraws the row at holderPosition after a send error. Without that extra it logs and
     * returns; the data extra is read only to log its status.
     */
    private final BroadcastReceiver mHandleMessageError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.Log(TAG, "mHandleMessageError", "LocaBroadCast Received::MESSAGE_ERROR");
            if (!oldSubTitle.equals(""))
                tvSubTitle.setText(Utils.fromHtml(oldSubTitle));

            try {
                int holderPosition = intent.getExtras().getInt("holderPosition");
                AppLog.Log(TAG, "mHandleMessageError", "LocaBroadCast Received::MESSAGE_ERROR holderPosition found:" + holderPosition);
                mChatAdapter.notifyItemChanged(holderPosition);
            } catch (Exception ex) {
                AppLog.LogE(TAG, "mHandleMessageError", "LocaBroadCast Received :: MESSAGE_ERROR holderPosition not found!!!");
                return;
            }


            try {
                MessageModel model = intent.getParcelableExtra("data");
                AppLog.Log(TAG, "mHandleMessageError", "LocaBroadCast Received :: MESSAGE_ERROR holderPosition model status:" + model.getMessageStatus());
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Records upload progress for the row with temp_msg_id, then redraws that row through
     * notifyChatIItem.
     */
    private final BroadcastReceiver mHandleMessageProgess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progressCount;

            AppLog.Log(TAG, "mHandleMessageProgess", "BROADCAST >>>> mHandleMessageProgess");

            int holderPosition = 0;
            int msg_id = 0;
            int temp_msg_id = 0;
            AppLog.Log(TAG, "mHandleMessageProgess", "LocalBroadcast Received:: MESSAGE_PROGRESS");
            if (!oldSubTitle.equals(""))
                tvSubTitle.setText(Utils.fromHtml(oldSubTitle));
            try {
                progressCount = intent.getExtras().getInt("progressCount");

                AppLog.Log(TAG, "mHandleMessageProgess", "*********** progressCount :: " + String.valueOf(progressCount));
                // A reported 0 is kept as 1, so a row that has started uploading never has 0
                // stored.
                if (progressCount == 0) {
                    progressCount = 1;
                }
                // 100 and every other value are handled alike: both branches read the ids and
                // store the count.
                if (progressCount != 100) {
                    holderPosition = intent.getExtras().getInt("holderPosition");

                    temp_msg_id = intent.getExtras().getInt("temp_msg_id");

                    msg_id = intent.getExtras().getInt("msg_id");

                    AppLog.Log(TAG, "mHandleMessageProgess", "temp_msg_id inserted value = " + progressCount);
                    progresses1.put(temp_msg_id, progressCount);
                } else {
                    holderPosition = intent.getExtras().getInt("holderPosition");

                    temp_msg_id = intent.getExtras().getInt("temp_msg_id");


                    msg_id = intent.getExtras().getInt("msg_id");


                    AppLog.Log(TAG, "mHandleMessageProgess", "temp_msg_id inserted value = " + progressCount);
                    progresses1.put(temp_msg_id, progressCount);
                }
                mChatAdapter.notifyChatIItem(temp_msg_id, msg_id);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Applies a server id or delivery update. Rows whose temp id matches are replaced by a fresh
     * read from Realm and then redrawn.
     */
    private final BroadcastReceiver mHandleMessageDelivery = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.Log(TAG, "mHandleMessageDelivery", "LocalBroadcast Received::MESSAGE_UPDATE");

            if (!oldSubTitle.equals(""))
                tvSubTitle.setText(Utils.fromHtml(oldSubTitle));
            try {
                int msg_id = 0;
                int temp_msg_id = 0;
                try {


                    msg_id = intent.getExtras().getInt("msg_id", 0);
                    // With a server id, every row matching temp_msg_id is replaced and notified,
                    // and afterwards the holder found by both ids is redrawn once more.
                    if (msg_id != 0) {
                        temp_msg_id = intent.getExtras().getInt("temp_msg_id", 0);
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).getTemp_message_id() == temp_msg_id) {

                                messages.set(i, Utils.realmMessagestoMessage(RealmAdapter.getMessageModel(msg_id, temp_msg_id, friendDetail.isGroup() ? 2 : 1, realm)));

                                if (mChatAdapter.notifyChatIItem(temp_msg_id, msg_id)) {
                                    AppLog.Log(TAG, "mHandleMessageDelivery", "notified item from if");
                                }
                            }

                        }

                        mChatAdapter.notifyItemChanged(mChatAdapter.findHolderPosition(temp_msg_id, msg_id));
                    } else {
                        AppLog.Log(TAG, "mHandleMessageDelivery", "5");
                        // Without a server id only temp_msg_id is used; when it is 0 as well,
                        // nothing in the list changes.
                        temp_msg_id = intent.getExtras().getInt("temp_msg_id", 0);
                        if (temp_msg_id != 0) {
                            msg_id = intent.getExtras().getInt("msg_id", 0);
                            AppLog.Log(TAG, "mHandleMessageDelivery", "6");
                            for (int i = 0; i < messages.size(); i++) {
                                AppLog.Log(TAG, "mHandleMessageDelivery", "7");
                                if (messages.get(i).getTemp_message_id() == temp_msg_id) {
                                    AppLog.Log(TAG, "mHandleMessageDelivery", "8");
                                    messages.set(i, Utils.realmMessagestoMessage(RealmAdapter.getMessageModel(msg_id, temp_msg_id, friendDetail.isGroup() ? 2 : 1, realm)));


                                    if (mChatAdapter.notifyChatIItem(temp_msg_id, msg_id)) {
                                        AppLog.Log(TAG, "mHandleMessageDelivery", "9");
                                        AppLog.Log(TAG, "mHandleMessageDelivery", "notified item from if else if");
                                    }


                                }
                            }
                        }


                    }
                } catch (Exception ex) {

                    // If reading or replacing fails, the row is only redrawn, looked up by temp id
                    // alone.
                    temp_msg_id = intent.getExtras().getInt("temp_msg_id", 0);
                    if (mChatAdapter.notifyChatIItem(temp_msg_id, 0)) {
                        AppLog.LogE(TAG, "mHandleMessageDelivery", "notified item from catch");
                    }
                }

            } catch (Exception ex2) {
                // A missing extras bundle ends here, since the inner catch reads the extras again;
                // only the log runs.
                AppLog.LogE(TAG, "mHandleMessageDelivery", "LocalBroadcast Received::MESSAGE_UPDATE holderPosition not found refresh all views");

            }
        }
    };


    int firstVisiblesItemPos = -99;

    private int countAllMessages = 0;

    // Refreshes the friend's last seen state when a message is posted
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            getUserLastSeen();
        }
    };

    private float startedDraggingX = -1.0F;
    /**
     * Uptime in milliseconds when recording started; the clock counts from this value.
     */
    private long startTime = 0L;

    private int visibleThreshold = 2;

    /**
     * Set when a load holds fewer than limit rows or a further page comes back empty, and it stops
     * the scroll listener from paging. onResume clears it before reloading.
     */
    private boolean loadingFinished = false;

    /**
     * Mic button. Without the permission it only asks for it, and the user taps again once it is
     * granted. With it, recording starts and the record panel replaces the input panel; the stop
     * button then shows play, send and discard.
     */
    View.OnClickListener onClickRecord = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(ChatBroadcastActivity.this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestMicPermission();
            } else {
                try {
                    startRecording();
                    ll_chat_panel.setVisibility(View.GONE);
                    recordPanel.setVisibility(View.VISIBLE);
                    // The record panel's views are looked up on each start; send and discard stay
                    // hidden until recording is stopped.
                    tvSoundRecording = (TextView) findViewById(R.id.tv_sound_recording);
                    tvSoundRecording.setVisibility(View.VISIBLE);
                    btnSendRecord = (ImageButton) findViewById(R.id.btn_send_record);
                    btnSendRecord.setVisibility(View.GONE);
                    btnCancelRecord = (ImageButton) findViewById(R.id.btn_cancel_record);
                    btnCancelRecord.setVisibility(View.GONE);
                    btnPlayPuase = (ImageButton) findViewById(R.id.btn_play_pause_record);
                    btnStopRecord = (ImageButton) findViewById(R.id.btn_stop_record);
                    btnStopRecord.setVisibility(View.VISIBLE);
                    btnStopRecord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopRecording();
                            tvSoundRecording.setVisibility(View.INVISIBLE);
                            btnStopRecord.setVisibility(View.GONE);
                            btnPlayPuase.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                                    R.drawable.ic_play_circle_grey600_36dp));
                            btnPlayPuase.setVisibility(View.VISIBLE);
                            btnPlayPuase.setOnClickListener(mPlayListener);
                            btnSendRecord.setVisibility(View.VISIBLE);
                            btnSendRecord.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sends the recording as a voice message, then brings back the
                                    // input panel with the clock reset to 00:00.
                                    manageSound(mFileName);
                                    recordPanel.setVisibility(View.GONE);
                                    ll_chat_panel.setVisibility(View.VISIBLE);
                                    btnPlayPuase.setVisibility(View.GONE);
                                    recordTimeText.setText("00:00");
                                }
                            });
                            btnCancelRecord.setVisibility(View.VISIBLE);
                            btnCancelRecord.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Playback is stopped before the file is deleted.
                                    if (myPlayer != null && myPlayer.isPlaying()) {
                                        myPlayer.stop();
                                    }
                                    // discard the recorded file
                                    File file = new File(mFileName);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    recordPanel.setVisibility(View.GONE);
                                    ll_chat_panel.setVisibility(View.VISIBLE);
                                    btnPlayPuase.setVisibility(View.GONE);
                                    recordTimeText.setText("00:00");
                                }
                            });
                        }
                    });
                } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                    // recording could not be started
                }
            }
        }
    };


    /**
     * Counts unread messages for group chats (who 2) and personal chats (who 1) on a worker thread
     * with its own Realm, then shows the sum on the badge or hides it at 0. Example: 3 group and 4
     * personal unread rows show 7.
     */
    private void setUnreadMessages() {
        final Thread tabTh = new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                int count = 0;
                int groupBadgeCount = RealmAdapter.getUnreadMessagesCountForTabBadges(myDetail.getUserId(), 2, realm);
                AppLog.Log(TAG,"setTabBadges","Group Badge Count" +String.valueOf(groupBadgeCount));
                int chatBadgeCount = RealmAdapter.getUnreadMessagesCountForTabBadges(myDetail.getUserId(), 1, realm);
                AppLog.Log(TAG,"setTabBadges","Chat Badge Count" +String.valueOf(chatBadgeCount));
                // The worker's Realm is closed before the UI thread takes over; the UI step only
                // needs the final count.
                realm.close();
                count = groupBadgeCount + chatBadgeCount;
                final int FINAL_BADGE_COUNT = count;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (FINAL_BADGE_COUNT != 0) {
                            tvUnreadMessages.setVisibility(View.VISIBLE);
                            tvUnreadMessages.setText(String.valueOf(FINAL_BADGE_COUNT));
                        } else {
                            tvUnreadMessages.setVisibility(View.GONE);
                            tvUnreadMessages.setText("0");
                        }
                    }
                });
            }
        });
        tabTh.start();
    }

    /**
     * Builds the screen in a fixed order: window feature, layout, Realm, users, views, first load,
     * action bar, input listeners, then shared or forwarded content. initViews must come before
     * the first load, because the load sets the adapter on lvChat.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restores the camera URI from a previous instance; a missing key makes Uri.parse throw,
        // which is only logged.
        if (savedInstanceState != null) {
            try {
                imageUri = Uri.parse(savedInstanceState.getString("image"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Window features have to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_chat_custom);

        videoRequestHandler = new VideoRequestHandler(this);

        realm = Realm.getDefaultInstance();


        AppLog.Log(TAG, "onCreate", "********************STARTING CHATACTIVITY ***********************");


        myDetail = new MyPreference(this).getDetail();

        friendDetail = getIntent().getParcelableExtra("friend_detail");

        initViews();


        //if localMsgId is -1, there is no message to scroll to
        localMsgId = getIntent().getIntExtra("localMsgId", -1);
        // Example: localMsgId 345 loads the window that holds that message and opens near it
        // instead of at the newest row.
        if (localMsgId == -1) {
            loadAndSetChatData(realm);
        }
        //otherwise load the chat and scroll to the given message
        else {

            loading = true;
            findMessageLoadChatDataAndScroll(realm, localMsgId);
            loadAndSetChatDataForScroll(realm);
            loading = false;
        }

        try {
            // Fewer rows than one page means there is nothing older to load, so paging is switched
            // off; a null list is only logged.
            if (messages.size() < limit) {
                loadingFinished = true;
            }
        } catch (Exception e) {
            AppLog.LogE(TAG, "onCreate", String.valueOf(e));
        }

        try {
            setUpActionBar();
        } catch (Exception e) {
            Toast.makeText(ChatBroadcastActivity.this, getString(R.string.error_general), Toast.LENGTH_SHORT).show();
            finish();
        }

        // The send button shows only while there is text; otherwise the photo and voice buttons
        // take its place.
        btnSend.setVisibility(View.GONE);
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (etMessage.getText().toString().equals("")) {
                        btnSend.setVisibility(View.GONE);
                        ivSendPhoto.setVisibility(View.VISIBLE);
                        ivSendVoiceRecord.setVisibility(View.VISIBLE);
                    } else {
                        btnSend.setVisibility(View.VISIBLE);

                        ivSendPhoto.setVisibility(View.GONE);
                        ivSendVoiceRecord.setVisibility(View.GONE);
                    }
                    // In a chat with one person, an empty field sends an onOff presence message
                    // over XMPP; groups and broadcast lists skip this.
                    if (etMessage.getText().toString().equals("")&&!friendDetail.isGroup()) {


                        MessageModel onOffMessage = new MessageModel();
                        onOffMessage.setMessageStatus(1);
                        onOffMessage.setRoute("onOff");
                        onOffMessage.setFriendId(friendDetail.getUserId());
                        onOffMessage.setUserID(myDetail.getUserId());
                        xmppManager.sendMessage(onOffMessage, myDetail, 0, friendDetail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);

                        if (btnSend.getVisibility() != View.GONE) {}
                        btnSend.setVisibility(View.GONE);
                        ivSendPhoto.setVisibility(View.VISIBLE);
                        ivSendVoiceRecord.setVisibility(View.VISIBLE);
                    } else {if(!friendDetail.isGroup()) {
                        if (ivSendPhoto.getVisibility() != View.GONE) {}
                        btnSend.setVisibility(View.VISIBLE);
                        ivSendPhoto.setVisibility(View.GONE);
                        ivSendVoiceRecord.setVisibility(View.GONE);

                        // on Writing
                        Long timeDiff = Calendar.getInstance().getTimeInMillis() - writingTime;
                        // isWriting goes out at most once per 2500 ms, and only while connected.
                        // Keystrokes 1000 ms and 3000 ms after a send: only the second one sends.
                        if (timeDiff > 2500) {
                            writingTime = Calendar.getInstance().getTimeInMillis();
                            if (etMessage.getText().length() != 0&&!friendDetail.isGroup()) {
                                // Manager and connection are fetched again on each throttled send,
                                // which also fills the fields that later sends reuse.
                                myApp = (MyApplication) ChatBroadcastActivity.this.getApplication();
                                xmppManager = myApp.getXmppManager();
                                connection = xmppManager.returnConnection();
                                String buddyJID = friendDetail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server);
                                MessageModel sendWriting = new MessageModel();
                                sendWriting.setFriendId(friendDetail.getUserId());
                                sendWriting.setRoute("isWriting");
                                if (connection.isConnected()) {
                                    try {
                                        xmppManager.sendMessage(sendWriting, myDetail, 0, buddyJID,friendDetail);
                                    } catch (XMPPException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    }}

                } catch (Exception e) {
                    e.getMessage();
                }
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void afterTextChanged(Editable s) {

            }
        });


        // Starts the last-seen polling loop and clears this app's chat notification.
        getUserLastSeen();
        clearNotifications();
        // Shared content is handled by message_type. 2 starts one upload task per image, 3 opens
        // the video conversion screen per path with request code 110, 1 puts text in the field, 7
        // sends sounds and 8 sends files. Any other type is ignored.
        if( getIntent().getStringArrayListExtra("share_paths")!=null){
         // Each image path gets its own single-photo MyAsyncTask.
         ArrayList<String> paths=   getIntent().getStringArrayListExtra("share_paths");

            AppLog.Log(TAG,"onCreate",String.valueOf( paths.size()));
            int message_type=getIntent().getIntExtra("message_type_share",0);
            if(message_type==2){ // image
                for(int i=0;i<paths.size();i++){
                    PhotoModel model = new PhotoModel();
                    model.setPhotoHeader("");
                    model.setOriginalPath(paths.get(i));
                    List<PhotoModel> photos=new ArrayList<PhotoModel>();
                    photos.add(model);
                    MyAsyncTask task=new MyAsyncTask(photos);
                    task.execute();
                }
            }else if(message_type==3){ // video
                for(int i=0;i<paths.size();i++){
                    Intent in=new Intent(ChatBroadcastActivity.this, VideoConvertActivity.class);
                    in.putExtra("image",paths.get(i));
                    in.putExtra("friend_detail",friendDetail);
                    // One conversion screen is started per video; each OK result comes back
                    // separately as REQUEST_TO_CONVERT_VIDEO.
                    startActivityForResult(in,REQUEST_TO_CONVERT_VIDEO);
                }
            }else if(message_type==1){ // text
                for(int i=0;i<paths.size();i++){
                   // Each path overwrites the field, so only the last text stays.
                   etMessage.setText(paths.get(i));
                }
            }else if(message_type==7){ // sound
                for(int i=0;i<paths.size();i++){
                   manageSound(paths.get(i));
                }
            }else if(message_type==8){ // file
                for(int i=0;i<paths.size();i++){
                    manageFile(paths.get(i),false);
                }
            }

        }

        // Forwarded messages arrive as a messages extra of MessageModel items.
        if(getIntent().getParcelableArrayListExtra("messages")!=null){
            ArrayList<MessageModel> messages=   getIntent().getParcelableArrayListExtra("messages");
            handleForwardedMessages(messages);
        }
        setUnreadMessages();


    }

    /**
     * Text (-1 and 1), location (4) and contact (6) messages are prepared, shown and sent at
     * once. Sound (7), file (8), video (3) and image (2) are marked as forwarding and only added
     * to the chat list here. Any other type is skipped.
     */
    private void handleForwardedMessages(ArrayList<MessageModel> mesajlar) {
        // Messages are handled in order on the calling thread. The Runnables passed to
        // runOnUiThread run at once when the caller is already on the UI thread, as it is from
        // onCreate.
        for (MessageModel msg : mesajlar) {
            switch (msg.getMessageType()) {
                // -1 and 1 both go through prepareTextMessage, which stores the broadcast row and
                // the member copies before the send.
                case -1: {
                    final MessageModel msgThatWillBeSent = prepareTextMessage(msg.getMessage(), realm);
                    mChatAdapter.add(Utils.realmMessagestoMessage(msgThatWillBeSent), messages.size(), messages);
                    sendMessage(msgThatWillBeSent, msgThatWillBeSent.getTempMsgID());
                    break;
                }
                case 1: {
                    final MessageModel msgThatWillBeSent = prepareTextMessage(msg.getMessage(), realm);
                    mChatAdapter.add(Utils.realmMessagestoMessage(msgThatWillBeSent), messages.size(), messages);
                    sendMessage(msgThatWillBeSent, msgThatWillBeSent.getTempMsgID());
                    break;
                }
                case 7: {
                    final MessageModel msgThatWillBeSent = prepareSoundFile(msg.getMessage());
                    msgThatWillBeSent.setForwarding(true);
                    final Message mesaj3 = Utils.realmMessagestoMessage(msgThatWillBeSent);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (messages == null)
                                messages = new ArrayList<Message>();
                            mChatAdapter.add(mesaj3, messages.size(), messages);
                            lvChat.scrollToPosition(messages.size() - 1);
                        }
                    });
                    break;
                }
                case 8: {
                    final MessageModel msgThatWillBeSent = prepareFileModel(msg.getMessage(), false);
                    msgThatWillBeSent.setForwarding(true);
                    final Message mesaj2 = Utils.realmMessagestoMessage(msgThatWillBeSent);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (messages == null)
                                messages = new ArrayList<Message>();
                            mChatAdapter.add(mesaj2, messages.size(), messages);
                            lvChat.scrollToPosition(messages.size() - 1);
                        }
                    });

                    break;
                }
                case 3: {
                    MessageModel  msgThatWillBeSent = prepareVideoMessage(msg.getMessage());
                    msgThatWillBeSent.setForwarding(true);
                    final Message mesaj4 = Utils.realmMessagestoMessage(msgThatWillBeSent);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (messages == null)
                                messages = new ArrayList<Message>();
                            mChatAdapter.add(mesaj4, messages.size(), messages);
                            lvChat.scrollToPosition(messages.size() - 1);
                        }
                    });

                    break;
                }
                case 4: {
                    // prepareMessageModelForLocation already appends the row to the list, so only
                    // the send is left here.
                    final MessageModel msgThatWillBeSent = prepareMessageModelForLocation(msg.getMessage());
                    sendMessage(msgThatWillBeSent, msgThatWillBeSent.getTempMsgID());
                    break;
                }
                case 2: {
                    final MessageModel msgThatWillBeSent = prepareImageMessage(msg.getMessage(), realm);
                    msgThatWillBeSent.setForwarding(true);
                    final Message mesaj = Utils.realmMessagestoMessage(msgThatWillBeSent);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (messages == null)
                                messages = new ArrayList<Message>();
                            mChatAdapter.add(mesaj, messages.size(), messages);
                            lvChat.scrollToPosition(messages.size() - 1);
                        }
                    });
                    break;
                }
                case 6:
                    // Stores, appends and sends the contact in one call; the stored contact text
                    // is passed on unchanged.
                    prepareAndSendContactMessage(msg.getMessage());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sets up the wallpaper, the list and its scrolling, the input field with its draft, and the
     * emoji popup. It must run before any load, since loads call lvChat.setAdapter and the scroll
     * listener reads layoutManager.
     */
    private void initViews(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A custom wallpaper (.jpg path) is stored under bgPathInfo; otherwise the default background is shown.
        String bgpathInfo = prefs.getString("bgPathInfo","");
        // Example: a stored path ending in .jpg whose file still exists becomes the window
        // background and the wallpaper view is hidden; a deleted file or any other value shows the
        // built-in background.
        if (!bgpathInfo.contains(".jpg")) {
            ivBackground = (ImageView) findViewById(R.id.iv_wallpaper);
            if (ivBackground != null ) {
                ivBackground.setImageResource(R.drawable.chatScreenBackground);
            }
        } else {

            final File bgImg = new File(bgpathInfo);
            if(bgImg.exists()){
                ivBackground = (ImageView) findViewById(R.id.iv_wallpaper);
                if (ivBackground != null) {
                    ivBackground.setVisibility(View.GONE);
                }
                getWindow().setBackgroundDrawable(Drawable.createFromPath(bgImg.getPath()));
            }else{

                ivBackground = (ImageView) findViewById(R.id.iv_wallpaper);
                if (ivBackground != null) {
                    ivBackground.setImageResource(R.drawable.chatScreenBackground);
                }


            }
        }

        ivScrollToBottom = (ImageView)findViewById(R.id.iv_scroll_to_bottom);

        btnSend = (ImageButton) findViewById(R.id.iv_send_message);
        btnSend.setOnClickListener(this);
        lvChat = (RecyclerView) findViewById(R.id.lv_chat);

        // Keep up to 50 recycled views of view type 0
        lvChat.getRecycledViewPool().setMaxRecycledViews(0, 50);


        RecyclerView.ItemAnimator itemAnimator = lvChat.getItemAnimator();

        // With change animations off, notifyItemChanged redraws a row in place without a
        // cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }


        layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short chat at the bottom, next to the input field.
        layoutManager.setStackFromEnd(true);

        int rghtMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams lpRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpRight.setMargins(0, 0, 0, rghtMargin);

        lvChat.setLayoutManager(layoutManager);

        // Jumps to the newest row.
        ivScrollToBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lvChat.scrollToPosition(mChatAdapter.getItemCount() - 1 );

            }
        });

        lvChat.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                AppLog.Log(TAG, "initViews", "layoutManager.findLastVisibleItemPosition() :: " + layoutManager.findLastVisibleItemPosition());

                // The arrow shows while more than two rows lie below the last visible one. With 30
                // rows it shows when the last visible position is 27 or less, and hides at 28 or
                // 29.
                if(mChatAdapter.getItemCount()-2 > layoutManager.findLastVisibleItemPosition() ){

                    ivScrollToBottom.setVisibility(View.VISIBLE);

                }else{

                    ivScrollToBottom.setVisibility(View.GONE);
                }

                // Load older messages when the top of the list is reached
                if (!loadingFinished ) {
                    // Paging starts when the first row is on screen, no load is running and at
                    // least a full page is held.
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager
                            .findFirstVisibleItemPosition();


                    if (!loading
                            && lastVisibleItem == 0
                            && messages.size() >= limit) {
                        loading = true;

                        // loadMore runs synchronously on this thread, so the flag covers the whole
                        // load.
                        loadMore();

                        loading = false;

                    }
                }

            }
        });


        // Disable item animations
        lvChat.setItemAnimator(null);

        ProgressDialog dialog = new ProgressDialog(ChatBroadcastActivity.this);

        ivSendPhoto = (ImageButton) findViewById(R.id.iv_send_photo);
        ivSendPhoto.setEnabled(true);
        ivSendPhoto.setOnClickListener(this);

        ivSendVoiceRecord = (ImageButton) findViewById(R.id.iv_send_voice_record);
        ivSendVoiceRecord.setEnabled(true);
        ll_chat_panel = (LinearLayout) findViewById(R.id.ll_chat_panel);

        recordPanel = findViewById(R.id.ll_record_panel);
        recordTimeText = (TextView) findViewById( R.id.recording_time_text);

        // The voice button uses onClickRecord, not this activity's onClick.
        ivSendVoiceRecord.setOnClickListener(onClickRecord);





        etMessage = (EmojiconEditText) findViewById(R.id.et_message);

        // Losing focus hides the soft keyboard.
        etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            }
        });

        etMessage.setEnabled(true);

        etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's send action goes through the send button, so both paths run the
                // same click handling; like the button, it sends only while the field is not
                // empty (a restored draft too). Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND && !etMessage.getText().toString().equals("")) {
                    btnSend.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        // Restores the draft saved in onPause. This runs before onCreate adds the text watcher, so
        // the watcher does not see this text.
        etMessage.setText(prefs.getString(extensionLastMessage, ""));


        final View rootView = findViewById(R.id.root_view);
        emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        emojiButton.setEnabled(true);
        // Give the topmost view of your activity layout hierarchy. This will be used to measure soft keyboard height
// Create a general purpose popup for emoticon keyboard


        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        // The popup measures the keyboard height from the root view, so it can take the keyboard's
        // place.
        final EmojiconsPopup popup = new EmojiconsPopup(rootView, this);
        popup.setSizeForSoftKeyboard();
        // Set on emoticon click listener
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emoji) {

                etMessage.append(emoji.getEmoji());

            }
        });

// Set on backspace click listener
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A synthetic DEL key event makes the field delete one character, as the
                // keyboard's backspace would.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                etMessage.dispatchKeyEvent(event);
            }
        });

// Set on dismiss listener
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Closing the popup brings back the emoji icon.
                changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_emoticon_grup);
            }
        });

// set on keyboard open close listener
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(final int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                // Closing the keyboard also closes the popup.
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emoji) {


                etMessage.append(emoji.getEmoji());
            }
        });

// Set on backspace click listener
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                etMessage.dispatchKeyEvent(event);
            }
        });


        // On emoticon button click, open emoticon popup view.
        emojiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If the keyboard is up, the popup replaces it at once. Otherwise the field takes
                // focus, the popup waits for the keyboard through showAtBottomPending, and the
                // keyboard is requested. Either way the icon turns into a keyboard; a tap while
                // the popup shows closes it.
                if (!popup.isShowing()) {

                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    } else {
                        etMessage.setFocusableInTouchMode(true);
                        etMessage.requestFocus();
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(etMessage, InputMethodManager.SHOW_IMPLICIT);
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    }
                } else {
                    popup.dismiss();
                }
            }
        });

    }

    /**
     * Asks for RECORD_AUDIO; the answer goes to the audio branch of onRequestPermissionsResult,
     * which does not start recording itself.
     */
    void requestMicPermission(){
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                REQUEST_AUDIO_PERMISSION);

    }
    /**
     * Records to external storage under BowerChat/bower_sound as <list id>_<yyyyMMdd_HHmmss>.wav;
     * for list 12 the name looks like 12_<stamp>.wav. Both branches build the same path.
     */
    private void startRecording() {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());

        String root = Environment.getExternalStorageDirectory()
                .toString();
        File soundFolder = new File(root + File.separatorChar + "BowerChat"
                + File.separatorChar + "bower_sound");

        // mkdirs creates the whole folder chain; its result is not checked.
        soundFolder.mkdirs();
        File voiceFile=null;

        if (!friendDetail.isGroup()) {
            voiceFile = new File(root + File.separatorChar + "BowerChat"
                    + File.separatorChar + "bower_sound" + File.separatorChar
                    + String.valueOf(friendDetail.getUserId()) + "_"
                    + timeStamp + ".wav");
        } else {
            voiceFile = new File(root + File.separatorChar + "BowerChat"
                    + File.separatorChar + "bower_sound" + File.separatorChar
                    + String.valueOf(friendDetail.getUserId()) + "_"
                    + timeStamp + ".wav");
        }



        mFileName = voiceFile.getPath();

        audioRecorder =
                AudioRecorder
                        .getInstanse(mFileName, true, getApplicationContext());

        audioRecorder.startRecording();

        // The clock counts from here; MyTimerTask first runs one second later and then every
        // second.
        startTime = SystemClock.uptimeMillis();

        timer = new Timer();
        MyTimerTask myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 1000, 1000);

        vibrate();


    }

    /**
     * Stops the recorder and the clock, then vibrates. If the recorder throws, a toast is shown
     * and timer.cancel is not reached.
     */
    private void stopRecording() {
        try {
            audioRecorder.stopRecording();
            if (timer != null) {
                timer.cancel();
            }
            vibrate();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    getResources()
                            .getString(R.string.stop_play_recording_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * Picks the menu by chat kind: a group whose image name contains broadcast is a broadcast
     * list, any other group gets the group menu, and everything else gets the person menu. The
     * print item is hidden below API level 21.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (friendDetail.isGroup()) {
            MenuInflater inflater = getMenuInflater();
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (friendDetail.getImage().contains("broadcast")) {
                inflater.inflate(
                        R.menu.chat_options_broadcast,
                        menu);
                if(currentapiVersion<21){
                    MenuItem item = menu.findItem( R.id.action_print);
                    item.setVisible(false);
                }
            } else {
                inflater.inflate(
                        R.menu.chat_options_group,
                        menu);
                if(currentapiVersion<21){
                    MenuItem item = menu.findItem( R.id.action_print);
                    item.setVisible(false);
                }
            }

        } else {
            getMenuInflater().inflate(R.menu.chat_options_person,
                    menu);
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if(currentapiVersion<21){
                MenuItem item = menu.findItem( R.id.action_print);
                item.setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Removes the notification posted under GcmIntentService.NOTIFICATION_ID.
     */
    private void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(GcmIntentService.NOTIFICATION_ID);
    }



    /**
     * Handled items return true; unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_person_detail:

                friendDetail();
                break;

            case android.R.id.title:

                AppLog.Log(TAG,"onOptionsItemSelected","Title Click");
                showProfileDialog();
                break;

            case R.id.action_person_gallery:

                friendGallery();
                break;

            case R.id.action_call:

                callFriend();
                break;

            case R.id.action_clean_this_chat_messages:

                cleanMessages();
                break;

            case R.id.action_set_wallpaper:

                showWallpaperDialog();
                break;


            // Opens a detail screen by chat kind, the same choice the logo and title clicks make
            // in onClick.
            case R.id.action_group_detail:

                Intent detailIntent;

                if (!friendDetail.isGroup()) {

                    detailIntent = new Intent(this,
                            UserDetailActivity.class);
                } else {
                    if (friendDetail.getImage().contains("broadcast")) {

                        detailIntent = new Intent(
                                this,
                                BroadcastDetailActivity.class);
                    } else {

                        detailIntent = new Intent(this,
                                GroupDetailActivity.class);
                    }
                }
                detailIntent.putExtra("friend_detail", friendDetail);
                startActivity(detailIntent);
                break;

            case R.id.action_send_via_e_mail:

                sendChatViaEmail();
                break;

            case R.id.action_print:
                doPrint();
                break;

            case R.id.actions_attachments:
                showChatMenuDialog();
                break;

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Offers two choices: pick a new wallpaper or go back to the built-in one.
     */
    private void showWallpaperDialog() {

        CharSequence Menuitems[] = new CharSequence[]{getResources().getString(R.string.pick_a_wallpaper),getResources().getString(R.string.default_wallpaper) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(Menuitems,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:

                        setWalllpaper();

                        break;
                    case 1:
                        ivBackground = (ImageView) findViewById(R.id.iv_wallpaper);
                        ivBackground.setVisibility(ImageView.VISIBLE);
                        ivBackground.setImageResource(R.drawable.chatScreenBackground);

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplication());
                        SharedPreferences.Editor editor=prefs.edit();
                        // The stored value is the drawable's string form, which holds no .jpg, so
                        // initViews shows the built-in background next time.
                        editor.putString("bgPathInfo", ContextCompat.getDrawable(getApplicationContext(), R.drawable.chatScreenBackground).toString());
                        editor.apply();
                        break;

                }

            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Picks an image from the gallery; the result returns as SET_WALLPAPER.
     */
    private void setWalllpaper() {

        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult( i, SET_WALLPAPER);


    }


    /**
     * Opens the broadcast detail screen for this chat, whatever kind of chat it is.
     */
    protected void friendDetail() {

        Intent intent = new Intent(this, BroadcastDetailActivity.class);
        intent.putExtra("friend_detail",friendDetail);
        startActivity(intent);
    }

    /**
     * The list adapter of this screen.
     */
    protected ChatAdapterRecyclerBaseNew newChatAdapter() {
        return new ChatAdapterBroadcastRecycler(ChatBroadcastActivity.this, messages, myDetail, friendDetail, getApplication(), videoRequestHandler);
    }

    /**
     * who_id of this chat's rows. A broadcast list keeps its own rows as a group does, with 2.
     */
    protected int who() {
        return 2;
    }

    /**
     * Points the chat's last message at the given local id. For a broadcast list this is the
     * Broadcast row, and the "sent" sound plays.
     */
    protected int updateChatLastMessageId(int lastMessageId, Realm realm) {
        return RealmAdapter.updateLastMessageIdForBroadcast(lastMessageId, friendDetail.getUserId(), true, realm, this);
    }

    /**
     * Members that get a personal copy of each message sent to this list.
     */
    protected List<UserDetail> getBroadcastMembers(Realm realm) {
        return RealmAdapter.getBroadcastMembers(friendDetail.getUserId(), realm);
    }

    private void friendGallery() {

        Intent intent = new Intent(this, UserDetailGalleryActivity.class);
        intent.putExtra("friend_detail",friendDetail);
        startActivity(intent);
    }

    /**
     * ACTION_DIAL only fills in the dialer and places no call. The number is the phone code
     * followed by the number: +1 and 5550100 give tel:+15550100. Any failure shows the no-SIM
     * toast.
     */
    private void callFriend() {

        try {

            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:"+ friendDetail.getPhoneCode() + friendDetail.getPhoneNo()));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),getString(R.string.no_sim_card),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows the friend's name, status, photo and phone in a dialog. The dialog is kept in the
     * dialog field so onClick can dismiss it.
     */
    private void showProfileDialog(){

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_profile);

        //region personName, Show Person Name & Image Functions
        TextView tvUserName = (TextView)dialog.findViewById(R.id.tv_user_name_dialog);
        tvUserName.setText(friendDetail.getName());
        //endregion

        //region PersonStatus, Show Person Status
        TextView tvStatus = (TextView)dialog.findViewById(R.id.tv_user_status_dialog);
        tvStatus.setText(friendDetail.getStatus());
        //endregion

        //region showImage, Show Person Image
        final ImageView ivUser = (ImageView) dialog.findViewById(R.id.iv_user_profile_dialog_user_profile);
        AQuery aQuery = new AQuery(this);
        aQuery.id(ivUser).image("https://media.example/images/" + friendDetail.getImage());
        //endregion

        //region TellNo, Show Person Tell No
        TextView tvTell = (TextView)dialog.findViewById(R.id.tv_tell_no_profile);
        tvTell.setText(friendDetail.getPhoneCode() + " " + friendDetail.getPhoneNo() );
        //endregion

        dialog.show();



    }

    /**
     * Sets the status bar colour on API 21 and later, swaps the title for the custom toolbar view,
     * and fills title, subtitle view, logo and badge. A name that cannot be set finishes the
     * screen.
     */
    private void setUpActionBar() {

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryDark));

            }
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setCustomView(R.layout.new_toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Back arrow, title area and logo clicks all go to onClick.
        getSupportActionBar().getCustomView().findViewById(R.id.iv_back).setOnClickListener(this);
        }catch (Exception e){
        }
        findViewById(R.id.ll_title_part).setOnClickListener(this);
        tvSubTitle = (TextView) findViewById(R.id.tv_sub_title_actionbar);
        TextView tvTitle = (TextView) findViewById(R.id.title_actionbar);
        try {
            tvTitle.setText(friendDetail.getName());
        } catch (Exception e) {
            finish();
            return;
        }

        ImageView ivImage = (ImageView) findViewById(R.id.iv_image_logo);
        ivImage.setOnClickListener(this);

        // A placeholder shows while the logo loads, and another icon if the load fails.
        Picasso.with(getApplicationContext())
                .load("https://media.example/images/" + friendDetail.getImage()).placeholder(R.drawable.ic_camera_black_48dp)
                .error(R.drawable.ic_camera_grey600_48dp).into(ivImage);

        tvUnreadMessages = (TextView) findViewById(R.id.tv_unread_messages);


    }

    /**
     * Widens the window by one page and reloads it: offset 0 becomes 20 and the query asks for 40
     * rows.
     */
    public void loadMore() {

        offset += limit;

        loadMoreChatData(realm);

    }

	/**
	 * Loads the window sized by findMessageLoadChatDataAndScroll, builds a new adapter and scrolls
	 * to the target row.
	 */
	private void loadAndSetChatDataForScroll(Realm rea) {

		String limitString= String.valueOf(limit+offset);

		try {
			// A failed read leaves an empty list and shows a toast.
			messages = RealmAdapter.getMessagesForScroll(myDetail.getUserId(), friendDetail.getUserId(),friendDetail.isGroup()?2:1, limitString, rea);
		} catch (Exception e) {
			messages = new ArrayList<>();
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.error_general), Toast.LENGTH_LONG).show();
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					mChatAdapter = newChatAdapter();
					lvChat.setAdapter(mChatAdapter);
					// With a target, the list scrolls two rows past it when those rows exist, so
					// they follow it on screen. With 60 rows, target 10 scrolls to 12, while
					// target 59 stays at 59.
					if (scrollTo == -1) {
						lvChat.scrollToPosition(mChatAdapter.getItemCount() - 1);
					} else {
						try {
							if (scrollTo + 2 < mChatAdapter.getItemCount()) {
								lvChat.scrollToPosition(scrollTo + 2);
							} else {
								lvChat.scrollToPosition(scrollTo);
							}

						} catch (Exception e) {
							lvChat.scrollToPosition(mChatAdapter.getItemCount() - 1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


	}

	/**
	 * Reads the whole limit+offset window again and passes all of it to the adapter's addMore. An
	 * empty result sets loadingFinished instead, and the adapter is left alone.
	 */
	private void loadMoreChatData(Realm rea) {

		AppLog.Log(TAG,"loadMoreChatData",offset+"");

		String limitString= String.valueOf(limit+offset);
		addMessages = new ArrayList<>();
		try {
			addMessages = RealmAdapter.getMessages(myDetail.getUserId(), friendDetail.getUserId(),friendDetail.isGroup() ?2:1, limitString,rea);
		} catch (Exception e) {
			addMessages = new ArrayList<>();
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.error_general), Toast.LENGTH_LONG).show();
		}
		if(addMessages.size()==0)loadingFinished=true;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					if(!loadingFinished)
					{mChatAdapter.addMore(addMessages);
						loading = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		});
	}
	/**
	 * Undoes registerReceivers; called from onPause.
	 */
	private void unregisterReceivers() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageProgess);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageError);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageWriting);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleXmppLastSeen);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageInsert);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelete);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleUnreadMessage);
	}

	/**
	 * Maps each receiver to the action name it listens for; sendMessage, for one, fires
	 * message_update. Called from onResume, so the screen reacts to these broadcasts only while it
	 * is resumed.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter("message_update");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelivery, filter);

		IntentFilter filter1 = new IntentFilter("message_progress");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageProgess, filter1);

		IntentFilter filter2 = new IntentFilter("message_error");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageError, filter2);

		IntentFilter filter3 = new IntentFilter("message_writing");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageWriting, filter3);

		IntentFilter filter4 = new IntentFilter("xmpp_last_seen");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleXmppLastSeen, filter4);

		IntentFilter filter5 = new IntentFilter("message_insert");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageInsert, filter5);

		IntentFilter filter6 = new IntentFilter("message_delete");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageDelete, filter6);

		IntentFilter filter7 = new IntentFilter("unread_message");
		LocalBroadcastManager.getInstance(this).registerReceiver(mHandleUnreadMessage, filter7);

	}



	/**
	 * Finds where localMsgId sits and sizes the window to reach it: forOffset 2 gives offset 40,
	 * so the next load asks for 60 rows. scrollTo receives the position to open at.
	 */
	private void findMessageLoadChatDataAndScroll(Realm realm, int localMsgId) {

		TwoIntValue result = RealmAdapter.findMessagePositionInChat(myDetail.getUserId(), friendDetail.getUserId(), friendDetail.isGroup() ? 2 : 1, realm, localMsgId);

		scrollTo = result.getScrollToOriginal();
		int forOffset = result.getForFindingOffset();
		offset = limit * forOffset;
	}

	/**
	 * Reloads limit+offset rows with who() and replaces the adapter. An empty read falls back to
	 * tempMessages, and a null list becomes an empty one, so the adapter always gets a list.
	 */
	private void loadAndSetChatData(Realm rea) {
		messages = null;

		// Example: offset 0 asks for "20" rows.
		String limitString= String.valueOf(limit+offset);

		try {
			messages = RealmAdapter.getMessages(myDetail.getUserId(), friendDetail.getUserId(), who(), limitString,rea);
			if (messages.size() != 0) {
				tempMessages = messages;
			} else messages = tempMessages;
		} catch (Exception e) {

			e.printStackTrace();
			Toast.makeText(this, getString(R.string.error_general), Toast.LENGTH_LONG).show();
		}


		if (messages == null) {
			messages=new ArrayList<>();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mChatAdapter = newChatAdapter();

					lvChat.setAdapter(mChatAdapter);


					// After every reload the list shows the newest row.
					lvChat.scrollToPosition(lvChat.getAdapter().getItemCount() - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


	}

	/**
	 * Posts a prepared message to the server for each list member except this user, sends it over
	 * XMPP, and scrolls to the bottom. Every caller here runs it on the UI thread. The model is
	 * changed along the way, and its friend id ends as the last member sent to.
	 */
	private void sendMessage(final MessageModel message, final int temp_msg_id) {
		//Send Message To Server
		String emoj = message.getMessage();
		try {
			// The text is URL-encoded as UTF-8 with + turned into %20, so "hi there" becomes
			// hi%20there.
			emoj = URLEncoder.encode(emoj, "UTF-8").replaceAll("\\+","%20");


		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		AppLog.Log(TAG,"sendMessage",emoj);
		emoj = emoj.replace("'","");
		final MessageModel fMessage = message;
		AHttpRequest request = new AHttpRequest(this, new RequestCallback() {
			@Override
			public void onReqestComplete(AHttpResponse response) {
				// The reply's message gets this row's local id and the broadcast flag before its
				// server id is stored.
				final MessageModel message = response.getSendMessage();
				AppLog.Log(TAG,"onReqestComplete","chatbroadcast friend id "+message.getFriendId());
				message.setId(fMessage.getId());
				message.setIsBroadcastMessage("true");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {


						// The Realm work runs on the UI thread with its own instance, closed right
						// after.
						Realm bgRealm = Realm.getDefaultInstance();
						final int updateId = RealmAdapter.updateServerMessageId(message, bgRealm,ChatBroadcastActivity.this);
						if(bgRealm != null && !bgRealm.isClosed())
							bgRealm.close();

						// Only a stored server id fires message_update; the delivery receiver then
						// replaces the row by its temp_msg_id.
						if(updateId > 0){

							AppLog.Log(TAG,"onReqestComplete","**************Message Real Id Update Success, Status 1");
							Intent intent = new Intent("message_update");
							intent.putExtra("temp_msg_id", temp_msg_id);
							intent.putExtra("msg_id", message.getMessageId());
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						}else{

							AppLog.Log(TAG,"onReqestComplete","******************Message Real Id  Update UnSucess");
						}
					}
				});
			}

			@Override
			public void onReqestError() {
				Toast.makeText(ChatBroadcastActivity.this, getString(R.string.error_general), Toast.LENGTH_LONG).show();
			}
		});
		// A broadcast list sends one personal request per member, not as a group, and skips this
		// user by phone number. Any other chat sends one request with its own group flag.
		if (friendDetail.getImage().contains("broadcast"))
			for (UserDetail detail : RealmAdapter.getBroadcastMembers(friendDetail.getUserId(),realm)) {
				if (!(myDetail.getPhoneNo().equals(detail.getPhoneNo()))) {
					message.setFriendId(detail.getUserId());
					request.sendMessage("" + message.getUserID(), "" + message.getFriendId(), emoj, "" + message.getMessageType() ,false, temp_msg_id);
				}
			}
			else
			request.sendMessage("" + message.getUserID(), "" + message.getFriendId(), emoj, "" + message.getMessageType() , friendDetail.isGroup(), temp_msg_id);


		//Send To Server End
		if(myApp==null){
			// Manager and connection are taken from MyApplication when no earlier step has filled
			// them.
			myApp = (MyApplication) getApplication();
			xmppManager = myApp.getXmppManager();
		}

		if(xmppManager == null){
			xmppManager = myApp.getXmppManager();
			connection = xmppManager.returnConnection();
		}
		if(connection== null){connection = xmppManager.returnConnection();}
		// A chat with one friend or a group goes over XMPP through SendXMPPMessageTask, to the
		// friend's JID or to each group member.
		if (!friendDetail.getImage().contains("broadcast"))
			new SendXMPPMessageTask().execute(message);
		else if(connection.isConnected() && connection.isAuthenticated()) {

			String encoded = message.getMessage();


			try {
				encoded = URLEncoder.encode(message.getMessage(), "UTF-8").replaceAll("\\+","%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				// This changes the caller's MessageModel: its text becomes the encoded form, who 1
				// and its friend id ends as the last member sent to.
				message.setMessage(encoded);
				message.setRoute("message");
				// Each member gets a personal message from the sender, as message.php delivers
				// it; with the list's who 2 the member's app files it under a group.
				message.setWho(1);
				if (friendDetail.getImage().contains("broadcast"))
					for (UserDetail detail : RealmAdapter.getBroadcastMembers(friendDetail.getUserId(),realm)) {
						if (!(myDetail.getPhoneNo().equals(detail.getPhoneNo()))) {
							// Example with cannotSendMessage 0 and canSendToAdmin 1: if this user
							// is the admin, every member gets the message; if not, only the member
							// whose id equals the admin id gets it. Any other setting sends to
							// every member.
							if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1 && friendDetail.getAdminID() == myDetail.getUserId()) {
								message.setDisplayNane(friendDetail.getName()+"@"+myDetail.getName());
								message.setFriendId(detail.getUserId());
								xmppManager.sendMessage(message, myDetail, temp_msg_id, detail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server),friendDetail);
							} else if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1 ) {
								// only the admin receives messages from other members
								if (friendDetail.getAdminID() == detail.getUserId()) {
									message.setDisplayNane(friendDetail.getName()+"@"+myDetail.getName());
									message.setFriendId(detail.getUserId());
									xmppManager.sendMessage(message, myDetail, temp_msg_id, detail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server),friendDetail);
								}
							}else {
								message.setDisplayNane(friendDetail.getName()+"@"+myDetail.getName());
								message.setFriendId(detail.getUserId());
								xmppManager.sendMessage(message, myDetail, temp_msg_id, detail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server),friendDetail);
							}
						}
					}


			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}else{

			// Without a live, authenticated connection the manager is reset on a worker thread;
			// this call does not send the message over XMPP.
			new Thread(new Runnable() {
				@Override
				public void run() {
					myApp.setXmppManagerNull();
					xmppManager = myApp.getXmppManager();
				}
			}).start();

		}

		try {

			// A failed scroll, such as one with no adapter set, is only logged.
			lvChat.scrollToPosition(lvChat.getAdapter().getItemCount() - 1);


		}catch (Exception ex){ex.printStackTrace();}

	}


	/**
	 * Returns true only if the location permission is already held. Otherwise it asks for it and
	 * returns false, so the caller does not open the picker on this tap.
	 */
	private boolean checkLocationPermission() {
		boolean has = false;
		if (ContextCompat.checkSelfPermission(
				this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
		} else has = true;

		return has;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

			// For location, a grant starts LocationHelper updates, which onLocationUpdate ends
			// after the first update; the picker itself is not opened.
			if (requestCode == REQUEST_PERMISSION) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int grantResult = grantResults[i];
					// A denial with no rationale to show, as after the user chose not to be asked
					// again, opens a dialog whose button leads to this app's settings page.
					if (grantResult == PackageManager.PERMISSION_DENIED) {
						boolean showRationale = shouldShowRequestPermissionRationale(permission);
						if (!showRationale) {
							AlertDialog.Builder a = new AlertDialog.Builder(this);
							a.setCancelable(true);
							a.setMessage(getResources().getString(R.string.permission_location_text));
							a.setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getPackageName(), null);
									intent.setData(uri);
									startActivity(intent);
								}
							});
							AlertDialog dialog = a.create();
							dialog.show();
							Button bq = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
							bq.setTextColor(getResources().getColor(android.R.color.white));
							bq.setBackgroundColor(getResources().getColor(R.color.primary));
						}

					}else {
						mLocationHelper = new LocationHelper(this);
						mLocationHelper.startLocationUpdates(this);
					}
				}
			}else if (requestCode == REQUEST_AUDIO_PERMISSION) {
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				int grantResult = grantResults[i];
				if (grantResult == PackageManager.PERMISSION_DENIED) {
					boolean showRationale = shouldShowRequestPermissionRationale(permission);
					if (!showRationale) {
						AlertDialog.Builder a = new AlertDialog.Builder(this);
						a.setCancelable(true);
						a.setMessage(getResources().getString(R.string.permission_audio_text));
						a.setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
							}
						});
						AlertDialog dialog = a.create();
						dialog.show();
						Button bq = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
						bq.setTextColor(getResources().getColor(android.R.color.white));
						bq.setBackgroundColor(getResources().getColor(R.color.primary));
					}

				}
			}
		}
	}

	/**
	 * Hides the keyboard, then shows the attachment menu at the top of the screen, pushed down by
	 * the action bar height so the bar stays visible.
	 */
	private void showChatMenuDialog() {

		try {
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		float actionBarHeight = 0;
		try {
			TypedValue tv = new TypedValue();
			if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				// actionBarSize is a dimension attribute of the theme; the height stays 0 if it
				// cannot be resolved.
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

			}
		} catch (Exception ex) {
			ex.getMessage();
		}

		int height = Math.round(actionBarHeight);


		dialogAttachment = DialogPlus.newDialog(ChatBroadcastActivity.this)
				.setContentHolder(new ViewHolder(R.layout.dialog_chat_menu))
				.setMargin(0, height, 0, 0)
				.setGravity(Gravity.TOP)
				.setExpanded(false)
				.create();

		// Every entry routes to onClick, which closes the menu and runs the entry one second
		// later.
		dialogAttachment.findViewById(R.id.tv_camera_chat_menu).setOnClickListener(this);
		dialogAttachment.findViewById(R.id.tv_gellary_chat_menu).setOnClickListener(this);
		dialogAttachment.findViewById(R.id.tv_vodeo_chat_menu).setOnClickListener(this);
		dialogAttachment.findViewById(R.id.tv_location_chat_menu).setOnClickListener(this);
		dialogAttachment.findViewById(R.id.tv_contact_chat_menu).setOnClickListener(this);
		dialogAttachment.findViewById(R.id.tv_file_chat_menu).setOnClickListener(this);
		dialogAttachment.findViewById(R.id.tv_sound_chat_menu).setOnClickListener(this);


		dialogAttachment.show();
	}

    /**
     * Closes the attachment menu and the profile dialog, then handles the click. Menu entries run
     * in a Runnable posted one second later; toolbar and input buttons run at once.
     */
    @Override
    public void onClick(final View v) {
        if (dialogAttachment != null && dialogAttachment.isShowing()) {
            dialogAttachment.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Attachment menu actions run after the dialogs have closed
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The delayed Runnable is posted for every click; ids not listed in this switch do
                // nothing in it.
                switch (v.getId()) {

                    // Request codes used from this screen: 101 gallery, 102 contact, 104 camera
                    // photo, 107 voice recording, 108 file, 110 video, 111 location.
                    case R.id.tv_camera_chat_menu:
                        takePhotoFromCamera();
                        break;
                    case R.id.tv_gellary_chat_menu:
                        Intent iii = new Intent(getApplicationContext(), PhotoSelectorActivity.class);
                        iii.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(iii, SELECT_PICTURE);
                        break;
                    case R.id.tv_vodeo_chat_menu:
                        takeVideoFromGallery();
                        break;
                    case R.id.tv_location_chat_menu:
                        // The picker opens only if the permission is already held.
                        if (checkLocationPermission()) {
                            startActivityForResult(new Intent(ChatBroadcastActivity.this, LocationActivity.class), REQUEST_TO_PICK_LOCATION);
                        }
                        break;
                    case R.id.tv_file_chat_menu:
                        try {
                            Intent intent21 = new Intent();
                            // Any openable file type can be picked; Utils.checkFile turns away
                            // unsupported files once the result is back.
                            intent21.setType("*/*");
                            intent21.addCategory(Intent.CATEGORY_OPENABLE);
                            intent21.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent21, getResources().getString(R.string.text_select_file)), SELECT_FILE);
                            Toast.makeText(ChatBroadcastActivity.this, getResources().getString(R.string.text_suppoted_files), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(ChatBroadcastActivity.this, getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                        }

                        break;
                    case R.id.tv_contact_chat_menu:
                        readContact();
                        break;
                    case R.id.tv_sound_chat_menu:
                        startActivityForResult(new Intent(ChatBroadcastActivity.this, SoundActivity.class).putExtra("friend_detail", friendDetail), ACTIVITY_RECORD_SOUND);
                        break;
                }
            }
        };
        h.postDelayed(r, 1000);

        switch (v.getId()) {

            case R.id.iv_send_photo:
                takePhotoFromCamera();
                break;
            case R.id.iv_send_voice_record:

                ivSendVoiceRecord.performClick();
                break;
            case R.id.iv_send_message:
                // SendTextMessageTask reads the text on the UI thread, stores it on a worker, and
                // sends it back on the UI thread.
                new SendTextMessageTask().execute();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_image_logo:

                // A group whose image name contains broadcast is a broadcast list and gets
                // BroadcastDetailActivity.
                Intent intent;
                if (!friendDetail.isGroup()) {
                    intent = new Intent(this, UserDetailActivity.class);
                } else {
                    if (friendDetail.getImage().contains("broadcast")) {
                        intent = new Intent(this, BroadcastDetailActivity.class);
                    } else {
                        intent = new Intent(this, GroupDetailActivity.class);
                    }
                }
                intent.putExtra("friend_detail", friendDetail);
                startActivity(intent);
                break;

            case R.id.ll_title_part:
                Intent intent2;
                if (!friendDetail.isGroup()) {
                    intent2 = new Intent(this, UserDetailActivity.class);
                } else {
                    if (friendDetail.getImage().contains("broadcast")) {
                        intent2 = new Intent(this, BroadcastDetailActivity.class);
                    } else {
                        intent2 = new Intent(this, GroupDetailActivity.class);
                    }
                }
                intent2.putExtra("friend_detail", friendDetail);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Stores a text message for this list and returns its model with the local id. It writes one
     * broadcast row with who(), a personal copy for each member, each member chat's last message,
     * and finally this list's last message.
     */
    MessageModel prepareTextMessage(String msgTxt, Realm realm) {
        // Marks the list as a group, so the isGroup checks here and in later calls see true.
        friendDetail.setIsGroup(who() == 2);

        MessageModel message = new MessageModel();
        message.setMessageType(1);
        message.setMessage(msgTxt);
        message.setFriendId(friendDetail.getUserId());
        message.setUserID(myDetail.getUserId());
        message.setTime(Utils.getCurrentTimeInFormate());
        message.setWho(friendDetail.isGroup() ? 2 : 1);
        message.isPersonalMessage = friendDetail.isGroup();
        // Temp id in 1000000..1999999. The broadcast row and every member copy share it, and the
        // delivery and progress receivers match rows by it.
        int temp_msg_id = new Random().nextInt(1000000) + 1000000;
        message.setTempMsgID(temp_msg_id);

        // Whatever the group flag says, the row is stored as not personal with who() (2 here).
        message.isPersonalMessage = false;
        message.setWho(who());
        int sendMessageId = RealmAdapter.insertMessage(message, realm);

        // Save Individual Record
        List<UserDetail> listOfIndividual = getBroadcastMembers(realm);

        MessageModel messageForPersonal = new MessageModel();
        messageForPersonal.setMessageType(1);
        messageForPersonal.setIsBroadcastMessage("true");
        messageForPersonal.setMessage(msgTxt);
        messageForPersonal.setUserID(myDetail.getUserId());
        messageForPersonal.setTime(Utils.getCurrentTimeInFormate());
        messageForPersonal.setWho(1);
        // Member copies are personal (who 1), marked as broadcast, stored with status 1 and carry
        // message id -98.
        messageForPersonal.setMessageId(-98);
        messageForPersonal.isPersonalMessage = true;
        messageForPersonal.setTempMsgID(temp_msg_id);
        messageForPersonal.setMessageStatus(1);

        // One model is reused and only its friend id changes per member. Each copy also becomes
        // that member chat's last message, with false as the third argument.
        for (int i = 0; i < listOfIndividual.size(); i++) {
            messageForPersonal.setFriendId(listOfIndividual.get(i).getUserId());
            int id = RealmAdapter.insertBroadcastPersonalMessage(messageForPersonal, realm);
            RealmAdapter.updateLastMessageId(id, listOfIndividual.get(i).getUserId(), false, realm);
        }

        friendDetail.isGroup();
        // This list's last message is set only after all member copies are written.
        int userUpdateId = updateChatLastMessageId(sendMessageId, realm);

        if (userUpdateId > 0) {
            AppLog.Log(TAG, "prepareTextMessage", "User Update Success");
        } else {
            AppLog.Log(TAG, "prepareTextMessage", "User Update UnSucess");
        }

        // PREPARE RETURN MODEL
        AppLog.Log(TAG, "prepareTextMessage", "Send Messgae Local ID :: " + sendMessageId);
        message.setId(sendMessageId);

        return message;
    }

    /**
     * Shares the chat as HTML text through a chooser; the subject is the chat name followed by a
     * fixed suffix. With no app to take it, a toast is shown.
     */
    private void sendChatViaEmail() {
        String html = prepareHtml();

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_SUBJECT, friendDetail.getName() + "konuÅŸma geÃ§miÅŸi");
        i.putExtra(Intent.EXTRA_TEXT, Utils.fromHtml(html));
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds an HTML log of the whole chat. Each message is a small paragraph, right-aligned under
     * this user's name for own messages and left-aligned under the sender for others. A null or
     * empty read returns the general error text instead.
     */
    public String prepareHtml() {
        // The empty limit string is passed on to the query as it is.
        List<Message> messages = RealmAdapter.getMessages(myDetail.getUserId(),
                friendDetail.getUserId(), friendDetail.isGroup() ? 2 : 1, "", realm);

        String htmlDocument = "<html><body>" +
                "<meta http-equiv=Content-Type content=\"text/html; charset=UTF-8\">";

        if (messages == null) {
            htmlDocument = getResources().getString(R.string.error_general);
            return htmlDocument;
        } else if (messages.size() == 0) {
            htmlDocument = getResources().getString(R.string.error_general);
            return htmlDocument;
        }

        try {
            for (int i = 0; i < messages.size(); i++) {
                int senderID = messages.get(i).getUser_id();

                if (senderID == myDetail.getUserId()) {
                    htmlDocument = htmlDocument + "<p style=\"font-size:70%\" align=\"right\">";
                    htmlDocument = htmlDocument + "<span><b>";
                    htmlDocument = htmlDocument + myDetail.getName();
                    htmlDocument = htmlDocument + " </b>&nbsp; [";
                    // A time with more than three space-separated parts is a formatted date:
                    // dateConvert formats it and the fourth part, the clock time, is appended.
                    // Otherwise the first part is epoch milliseconds, turned into Date.toString
                    // form "weekday month day time zone year", whose fourth part is again the
                    // time.
                    String[] subDate = messages.get(i).getTime().split(" ");
                    String sendTime = "";

                    if (subDate.length > 3) {
                        sendTime = Utils.dateConvert(subDate);
                        sendTime = sendTime + " " + subDate[3];
                    } else {
                        // Time stored as epoch milliseconds
                        long yourmilliseconds = Long.parseLong(subDate[0]);

                        Date resultdate = new Date(yourmilliseconds);

                        String postDate = resultdate.toString();
                        String[] subDate2 = postDate.split(" ");

                        if (subDate2.length > 3) {
                            sendTime = Utils.dateConvert(subDate2);
                            sendTime = sendTime + " " + subDate2[3];
                        }
                    }
                    htmlDocument = htmlDocument + sendTime + "]</span></br>";


                    int message_type = messages.get(i).getMessage_type();
                    switch (message_type) {
                        default: {
                            htmlDocument = htmlDocument + messages.get(i).getMessage() + "</p>";
                            break;
                        }
                        case 2: {
                            String localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_out" + File.separator;
                            // Only the text before ?-- counts. Example:
                            // /sdcard/BowerChat/bower_images_out/12_345.jpg keeps /12_345.jpg, and
                            // the img tag uses 12_345.jpg.
                            String fileName = messages.get(i).getMessage().split("\\?--")[0];

                            // The file name is everything after the first "out".
                            fileName = fileName.split("out", 2)[1];

                            // imgstr is only logged; the HTML uses the remote image name.
                            String imgstr=localPath+fileName;

                            AppLog.Log(TAG, "prepareHtml", ">>>>>>>>>>>><html print image:"+imgstr);

                            htmlDocument = htmlDocument + "<img src=\"https://messenger.example/images/" + new File(fileName).getName() + "\" " +" width=\"100\">"   + "</p>";

                            break;
                        }
                        case 3: {
                            htmlDocument = htmlDocument + getString(R.string.text_video) + " (" + getString(R.string.does_not_show_in_send_via_email) + ")</p>";

                            break;
                        }
                        case 7: {
                            htmlDocument = htmlDocument + getString(R.string.text_audio) + " (" + getString(R.string.does_not_show_in_send_via_email) + ")</p>";

                            break;
                        }
                        case 4: {
                            String data = messages.get(i).getMessage();

                            // A location shows only the part before the first ?--.
                            String message_loc = data.split("\\?--")[0];

                            htmlDocument = htmlDocument + getString(R.string.text_location) + " (" + message_loc + ") </p>";
                            break;
                        }
                        case 6: {
                            String contact = messages.get(i).getMessage();

                            String message_contact = contact.split("\\?--")[0];

                            // Contact is stored as "name,phone"
                            try {
                                // Example: "Name,5550100" shows as "Name 5550100"; text without a
                                // comma stays as it is.
                                String name = message_contact.split(",")[0];
                                String no = message_contact.split(",")[1];
                                message_contact = name + " " + no;
                            } catch (Exception ex) {

                            }

                            htmlDocument = htmlDocument + getString(R.string.text_contact) + " (" + message_contact + ") </p>";

                            break;
                        }
                    }
                } else {

                    htmlDocument = htmlDocument + "<p style=\"font-size:70%\" align=\"left\">";
                    htmlDocument = htmlDocument + "<span><b>";
                    // In a group each message shows its own display name; in a chat with one
                    // person it shows the friend's name.
                    if (friendDetail.isGroup()) {
                        htmlDocument = htmlDocument + messages.get(i).getDisplay_name();
                    } else {
                        htmlDocument = htmlDocument + friendDetail.getName();
                    }
                    htmlDocument = htmlDocument + " </b>&nbsp; [";
                    String[] subDate = messages.get(i).getTime().split(" ");
                    String sendTime = "";

                    if (subDate.length > 3) {
                        sendTime = Utils.dateConvert(subDate);
                        sendTime = sendTime + " " + subDate[3];
                    } else {
                        long yourmilliseconds = Long.parseLong(subDate[0]);

                        Date resultdate = new Date(yourmilliseconds);

                        String postDate = resultdate.toString();
                        String[] subDate2 = postDate.split(" ");

                        if (subDate2.length > 3) {
                            sendTime = Utils.dateConvert(subDate2);
                            sendTime = sendTime + " " + subDate2[3];
                        }
                    }
                    htmlDocument = htmlDocument + sendTime + "]</span></br>";


                    int message_type = messages.get(i).getMessage_type();
                    switch (message_type) {
                        default: {
                            htmlDocument = htmlDocument + messages.get(i).getMessage() + "</p>";

                            break;
                        }
                        case 2: {
                            // Incoming images use the stored name as it is.
                            String localPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_images_in" + File.separator;
                            String fileName = messages.get(i).getMessage().split("\\?--")[0];
                            String imgstr=localPath+fileName;

                            AppLog.Log(TAG, "prepareHtml", ">>>>>>>>>>>><html print image:"+imgstr);

                            htmlDocument = htmlDocument + "<img src=\"https://messenger.example/images/" + fileName + "\" " +" width=\"100\">" + "</p>";
                            break;
                        }
                        case 3: {
                            htmlDocument = htmlDocument + getString(R.string.text_video) + " (" + getString(R.string.does_not_show_in_send_via_email) + ")</p>";

                            break;
                        }
                        case 7: {
                            htmlDocument = htmlDocument + getString(R.string.text_audio) + " (" + getString(R.string.does_not_show_in_send_via_email) + ")</p>";

                            break;
                        }
                        case 4: {
                            String data = messages.get(i).getMessage();

                            String message_loc = data.split("\\?--")[0];

                            htmlDocument = htmlDocument + getString(R.string.text_location) + " (" + message_loc + ") </p>";
                            break;
                        }
                        case 6: {
                            String contact = messages.get(i).getMessage();

                            String message_contact = contact.split("\\?--")[0];

                            try {
                                String name = message_contact.split(",")[0];
                                String no = message_contact.split(",")[1];
                                message_contact = name + " " + no;
                            } catch (Exception ex) {

                            }

                            htmlDocument = htmlDocument + getString(R.string.text_contact) + " (" + message_contact + ") </p>";

                            break;
                        }
                    }
                }
            }
            // An exception inside the loop skips the closing tags, and what was built so far is
            // returned.
            htmlDocument = htmlDocument + "</body></html>";
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return htmlDocument;
    }

    /**
     * Stores a location message much as prepareTextMessage does, but sets this list's last message
     * before writing the member copies, then appends the row to the list. It touches the adapter,
     * so it must run on the UI thread.
     */
    MessageModel prepareMessageModelForLocation(final String msgTxt) {
        MessageModel model = new MessageModel();
        model.setMessage(msgTxt);
        model.setMessageType(4);
        model.setFriendId(friendDetail.getUserId());
        model.setUserID(myDetail.getUserId());
        model.setTime(Utils.getCurrentTimeInFormate());
        if (friendDetail.isGroup())
            model.isPersonalMessage = false;
        model.setWho(friendDetail.isGroup() ? 2 : 1);
        // Temp id in 1000000..1999999, shared with the member copies below.
        int temp_msg_id = new Random().nextInt(1000000) + 1000000;
        model.setTempMsgID(temp_msg_id);

        model.isPersonalMessage = false;
        model.setWho(who());
        model.setId(RealmAdapter.insertMessage(model, realm));


        friendDetail.isGroup();

        int userUpdateId = updateChatLastMessageId(model.getId(), realm);

        if (userUpdateId > 0) {
            AppLog.Log(TAG, "prepareMessageModelForLocation", "User Update Success");
        } else {
            AppLog.Log(TAG, "prepareMessageModelForLocation", "User Update UnSucess");
        }
        AppLog.Log(TAG, "prepareMessageModelForLocation", "Location MessageId :: " + model.getId());

        // One personal copy per member, each becoming that member chat's last message.
        List<UserDetail> listOfIndividual = getBroadcastMembers(realm);

        MessageModel messageForPersonal = new MessageModel();
        messageForPersonal.setMessageType(4);
        messageForPersonal.setMessage(msgTxt);
        messageForPersonal.setIsBroadcastMessage("true");
        messageForPersonal.setUserID(myDetail.getUserId());
        messageForPersonal.setTime(Utils.getCurrentTimeInFormate());
        messageForPersonal.setWho(1);
        messageForPersonal.setMessageId(-98);
        messageForPersonal.isPersonalMessage = true;
        messageForPersonal.setTempMsgID(temp_msg_id);
        messageForPersonal.setMessageStatus(1);

        for (int i = 0; i < listOfIndividual.size(); i++) {
            messageForPersonal.setFriendId(listOfIndividual.get(i).getUserId());
            int id = RealmAdapter.insertBroadcastPersonalMessage(messageForPersonal, realm);
            RealmAdapter.updateLastMessageId(id, listOfIndividual.get(i).getUserId(), false, realm);
        }

        Message msg = Utils.realmMessagestoMessage(model);

        if (messages == null) {
            messages = new ArrayList<>();
        }
        mChatAdapter.add(msg, messages.size(), messages);
        lvChat.scrollToPosition(messages.size() - 1);

        return model;
    }

    /**
     * Offers camera or gallery. Both open VideoPreviewActivity with the camera flag and the
     * friend, and the result returns as REQUEST_TO_CONVERT_VIDEO.
     */
    private void takeVideoFromGallery() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChatBroadcastActivity.this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{getResources().getString(R.string.camera), getResources().getString(R.string.gallery)});
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent videoPreviewActivity = new Intent(ChatBroadcastActivity.this, VideoPreviewActivity.class);
                if (which == 0) {
                    videoPreviewActivity.putExtra("camera", true);
                    videoPreviewActivity.putExtra("friend_detail", friendDetail);
                    startActivityForResult(videoPreviewActivity, REQUEST_TO_CONVERT_VIDEO);
                } else if (which == 1) {
                    videoPreviewActivity.putExtra("camera", false);
                    videoPreviewActivity.putExtra("friend_detail", friendDetail);
                    startActivityForResult(videoPreviewActivity, REQUEST_TO_CONVERT_VIDEO);
                }
            }

        });
        builder.create();
        builder.show();
    }

    /**
     * Creates an empty MediaStore image for the camera to fill and stores its URI with commit, so
     * onActivityResult can read it back even if this activity was recreated meanwhile. Nothing
     * starts when no camera app resolves the intent.
     */
    private void takePhotoFromCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Bower Chat");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From Bower Chat");
        imageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        prefs = PreferenceManager
                .getDefaultSharedPreferences(ChatBroadcastActivity.this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("imageUri", imageUri.toString());
        editor.commit();
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                imageUri);
        if (takePictureIntent
                .resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
        }
    }

    /**
     * Shows a progress dialog, then picks a phone row; onActivityResult dismisses the dialog
     * whatever the result.
     */
    private void readContact() {
        pd = ProgressDialog.show(this, "", getString(R.string.fetching_Data), false);

        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        // The phone content type makes the returned URI a phone row, which has the DISPLAY_NAME,
        // NUMBER and PHOTO_URI columns that manageContact reads.
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, CONTACT_PICKER);
    }

    /**
     * Dispatches results by request code; a result that is not OK only closes the contact progress
     * dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.Log(TAG, "onActivityResult", "*********************ChatActivity resultCode:" + resultCode + "+*********requestCode:" + requestCode
        );

        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_TO_ADD_CONTACT:
                    AppLog.Log(TAG, "onActivityResult", "Contact data::" + data.getExtras());
                    break;
                case CONTACT_PICKER:
                    manageContact(data);
                    break;

                case SELECT_PICTURE:
                    if (data != null) {
                        // The photos are sent half a second later through MyAsyncTask.
                        final List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                        AppLog.Log(TAG, "onActivityResult", "resim gonderme - onactivityresult girisi");
                        if (photos != null && !photos.isEmpty()) {
                            Handler h = new Handler();
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    MyAsyncTask myAsyncTask = new MyAsyncTask(photos);
                                    myAsyncTask.execute();
                                }
                            };
                            h.postDelayed(r, 500);
                        }
                    }
                    break;

                case FORWARD_MESSAGES:
                    finish();//finishing activity
                    break;
                case CAMERA_REQUEST_CODE:
                    prefs = PreferenceManager.getDefaultSharedPreferences(ChatBroadcastActivity.this);
                    // The URI comes from preferences rather than from data, because the camera
                    // wrote to the EXTRA_OUTPUT location.
                    String imagePath = prefs.getString("imageUri", "");
                    AppLog.Log(TAG, "onActivityResult", "*************** after camera intent:" + imagePath);
                    if (!imagePath.equals("")) {
                        imageUri = Uri.parse(imagePath);
                        if (imageUri != null) {
                            String filePath = Utils.getRealPathFromURI2(imageUri.toString(), this);
                            // resizeBitmap scales and rotates the photo in place, then opens the
                            // preview, whose result returns as SELECT_PICTURE.
                            resizeBitmap(filePath);
                        }
                    }
                    break;
                case SET_WALLPAPER:
                    Uri selectedImage = data.getData();
                    String picturePath = Utils.getRealPathFromURI(selectedImage, this);
                    AppLog.Log(TAG, "onActivityResult", "Local Path ::" + picturePath);
                    // Opens the wallpaper preview with this chat and finishes this screen.
                    String wallpaperImageUri = Utils.setWallpaper(picturePath, this);
                    Intent refresh = new Intent(this, WallpaperPreview.class);
                    refresh.putExtra("wallpaper", wallpaperImageUri);
                    refresh.putExtra("friend_detail", friendDetail);
                    startActivity(refresh);
                    finish();
                    break;

                case CHANGE_GROUP_SETTINGS:
                    onBackPressed();
                    break;
                case ACTIVITY_RECORD_SOUND:
                    String path = data.getStringExtra("soundFilePath");
                    AppLog.Log(TAG, "onActivityResult", "********************* Real Sound Path:: " + path);
                    manageSound(path);
                    break;
                case SELECT_FILE:
                    // Seconds timestamp for the name of a local copy when the picked file has to
                    // be fetched first, giving a prefix like <out folder>/12_<seconds>-.
                    String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                    String localPathIfDocIsInGoogleDrive = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator + "bower_files_out" + File.separator + friendDetail.getUserId() + "_" + timestamp + "-";
                    String real_path = Utils.getPath(this, data.getData(), localPathIfDocIsInGoogleDrive);
                    // A path containing onedrive is refused with a toast.
                    if (!real_path.contains("onedrive")) {
                        boolean isFileInGoogleDrive = false;
                        boolean contains = real_path.contains("<GOOGLEDRIVE>,");
                        // A path marked "<GOOGLEDRIVE>," points to a copy already made locally.
                        // The marker is cut off, so "<GOOGLEDRIVE>,/sdcard/x.pdf" becomes
                        // /sdcard/x.pdf, and manageFile skips its own copy.
                        if (contains) {
                            isFileInGoogleDrive = true;
                            String[] realPATH = real_path.split(",");
                            real_path = "";
                            for (int i = 1; i < realPATH.length; i++) {
                                real_path = real_path + realPATH[i];
                            }
                        }
                        if (Utils.checkFile(real_path, getApplicationContext())) {
                            manageFile(real_path, isFileInGoogleDrive);
                        } else
                            Toast.makeText(this, getResources().getString(R.string.text_suppoted_files), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, getResources().getString(R.string.error_onedrive), Toast.LENGTH_LONG).show();
                    break;
                case REQUEST_TO_CONVERT_VIDEO:
                    // Tells prepareVideoMessage whether the file is already converted; the send
                    // then runs off the UI thread.
                    videoSupported = data.getBooleanExtra("video_supported", false);
                    new VideoSendTask().execute(data.getStringExtra("video_path"));
                    break;
                case REQUEST_TO_PICK_LOCATION:
                    double lat = data.getDoubleExtra("lat", 0);
                    double lon = data.getDoubleExtra("lon", 0);
                    String title = data.getStringExtra("title");
                    String address = data.getStringExtra("address");
                    String msgTxt = "";
                    // Example: with no title or address the text is "41.0,29.0"; otherwise
                    // latitude, longitude, title and address are joined into one text.
                    if (title == null && address == null) {
                        msgTxt = lat + "," + lon;
                    } else {
                        msgTxt = lat + "\\?--" + lon + "\\?--" + title + "\\?--" + address;
                    }

                    // The location is stored and shown first, then sent.
                    MessageModel model = prepareMessageModelForLocation(msgTxt);
                    if (model != null) {
                        AppLog.Log(TAG, "onActivityResult", "Location MessageId :: " + model.getId());
                        sendMessage(model, model.getTempMsgID());
                    }
                    break;
            }
        }
    }

    /**
     * Runs manageVideo off the UI thread; prepareVideoMessage opens its own Realm for this.
     */
    private class VideoSendTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... path) {
            manageVideo(path[0]);
            return null;
        }
}

    /**
     * Stores a file message (type 8, status 0) and returns it with its local id. Unlike the other
     * prepare methods it does not set the group flag itself, so member copies are written only if
     * the list is already flagged as a group.
     */
    MessageModel prepareFileModel(String path, boolean isFileInGoogleDrive) {
        AppLog.Log(TAG, "prepareFileModel", "**************manageFile started***************");
        MessageModel msgModel = new MessageModel();
        msgModel.setMessage(path);
        msgModel.setMessageType(8);
        msgModel.setFriendId(friendDetail.getUserId());
        msgModel.setUserID(myDetail.getUserId());
        if (friendDetail.isGroup()) {
            msgModel.isPersonalMessage = false;
        }

        msgModel.setWho(friendDetail.isGroup() ? 2 : 1);
        msgModel.setMessageStatus(0);
        msgModel.setTime(Utils.getCurrentTimeInFormate());

        int temp_msg_id = new Random().nextInt(1000000) + 1000000;
        msgModel.setTempMsgID(temp_msg_id);

        //insert message to DB
        msgModel.setId(RealmAdapter.insertMessage(msgModel, realm));

        //***********************update user ********************************************
        int userUpdateId = updateChatLastMessageId(msgModel.getId(), realm);

        //send for multiple users
        if (friendDetail.isGroup()) {
            List<UserDetail> broadcastMembers = getBroadcastMembers(realm);
            MessageModel msgModelBroadcastPersonal = new MessageModel();
            msgModelBroadcastPersonal.setMessageType(8);
            msgModelBroadcastPersonal.setMessage(path);
            msgModelBroadcastPersonal.setIsBroadcastMessage("true");
            msgModelBroadcastPersonal.setUserID(myDetail.getUserId());
            msgModelBroadcastPersonal.setTime(Utils.getCurrentTimeInFormate());
            msgModelBroadcastPersonal.setWho(1);
            msgModelBroadcastPersonal.setMessageId(-98);
            msgModelBroadcastPersonal.isPersonalMessage = true;
            msgModelBroadcastPersonal.setTempMsgID(temp_msg_id);
            msgModelBroadcastPersonal.setMessageStatus(1);
            for (int i = 0; i < broadcastMembers.size(); i++) {
                msgModelBroadcastPersonal.setFriendId(broadcastMembers.get(i).getUserId());
                //set message id and update lastmessage id of user
                int insertId = RealmAdapter.insertBroadcastPersonalMessage(msgModelBroadcastPersonal, realm);
                RealmAdapter.updateLastMessageId(insertId, broadcastMembers.get(i).getUserId(), false, realm);
            }

        }
        if (userUpdateId > 0) {
            AppLog.Log(TAG, "prepareFileModel", "User Update Success");
        } else
            AppLog.Log(TAG, "prepareFileModel", "User Update UnSucess");
        AppLog.Log(TAG, "prepareFileModel", "**************manageFile mDbAdapter close***************");
        return msgModel;
    }

    /**
     * Copies src into BowerChat/bower_files_out as <list id>_<millis>-<base>.<ext> and returns the
     * new path. filenameArray is the file name split on dots and needs at least two entries; its
     * second-to-last entry is replaced by the converted base name. Example: Report.pdf for list 12
     * becomes .../12_<millis>-Report.pdf.
     */
    public String copy(String src, String[] filenameArray) throws IOException {
        String mBowerChatPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator;
        String FILE_PATH_OUT = mBowerChatPath + "bower_files_out" + File.separator;
        File dir = new File(FILE_PATH_OUT);
        // mkdir creates only the last folder, so BowerChat must already exist.
        if (!dir.exists()) {
            dir.mkdir();
        }
        filenameArray[filenameArray.length - 2] = Utils.changeTurtoEng(filenameArray[filenameArray.length - 2]);
        String dst = FILE_PATH_OUT + String.valueOf(friendDetail.getUserId()) + "_" + String.valueOf(System.currentTimeMillis()) + "-" + filenameArray[filenameArray.length - 2] + "." + filenameArray[filenameArray.length - 1];
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        try {
            // Copies in 1 KB chunks until end of stream; both streams are closed even if a read or
            // write throws.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
        return dst;
    }

    /**
     * Same copy as the String overload, for a File source.
     */
    public String copy(File src, String[] filenameArray) throws IOException {
        String mBowerChatPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "BowerChat" + File.separator;
        String FILE_PATH_OUT = mBowerChatPath + "bower_files_out" + File.separator;
        File dir = new File(FILE_PATH_OUT);
        if (!dir.exists()) {
            dir.mkdir();
        }
        filenameArray[filenameArray.length - 2] = Utils.changeTurtoEng(filenameArray[filenameArray.length - 2]);
        String dst = FILE_PATH_OUT + String.valueOf(friendDetail.getUserId()) + "_" + String.valueOf(System.currentTimeMillis()) + "-" + filenameArray[filenameArray.length - 2] + "." + filenameArray[filenameArray.length - 1];
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
        return dst;
    }

    /**
     * Sends a picked file. A null path shows a fixed toast. A local file is first copied into the
     * out folder, and an IOException there returns before anything is stored. The message is then
     * stored and appended to the list.
     */
    private void manageFile(final String path, final boolean isFileInGoogleDrive) {
        if (path == null) {
            Toast.makeText(this, "Dosyaya eri\u00c5\u0178ilemedi, l\u00c3\u00bctfen 'Dosya Y\u00c3\u00b6neticisi' ni kullan\u00c4\u00b1n\u00c4\u00b1z.", Toast.LENGTH_LONG).show();
        } else {
            final Uri data = Uri.fromFile(new File(path));
            // The name is split on dots: a.b.pdf gives a, b and pdf, so the copy is named after b.
            final String[] filenameArray = data.getLastPathSegment().split("\\.");
            if (!isFileInGoogleDrive) {

                try {
                    copy(path, filenameArray);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            //make message instance
            MessageModel msgModel = prepareFileModel(path, isFileInGoogleDrive);
            if (msgModel != null) {
                Message message = Utils.realmMessagestoMessage(msgModel);
                mChatAdapter.add(message, messages.size(), messages);
                lvChat.scrollToPosition(messages.size() - 1);
            }
        }
    }

    /**
     * Scales the photo to about 500 pixels wide and applies its EXIF rotation. A worker thread
     * then writes it back over the same file as a quality-100 JPEG and opens the photo preview for
     * it with request 101.
     */
    private void resizeBitmap(final String path) {
        int photoW = 0;
        int photoH = 0;
        int scaleFactor = 1;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, bmOptions);
            photoW = bmOptions.outWidth;
            photoH = bmOptions.outHeight;
        } else {
            if (photoBitmap == null)
                return;
            photoW = photoBitmap.getWidth();
            photoH = photoBitmap.getHeight();
        }

        // Rounded width/500: 4000 gives 8, 1000 gives 2, 300 gives 1, and 200 gives 0, which
        // becomes 1.
        scaleFactor = (int) (photoW / 500.0f + 0.5f);
        if (scaleFactor == 0)
            scaleFactor = 1;

        if (path != null) {
            bmOptions.inJustDecodeBounds = false;
            // The decoder rounds inSampleSize down to a power of two, so a factor of 3 decodes at
            // half size.
            bmOptions.inSampleSize = scaleFactor;
            AppLog.Log(TAG, "resizeBitmap", "from gallery  " + scaleFactor);
            photoBitmap = BitmapFactory.decodeFile(path, bmOptions);
        } else {
            photoW = photoW / scaleFactor;
            photoH = photoH / scaleFactor;
            photoBitmap = Bitmap.createScaledBitmap(photoBitmap, photoW, photoH, true);
        }
        try {
            // A missing tag gives orientation 0, and rotateBitmap returns the bitmap unchanged for
            // it.
            ExifInterface exifReader = new ExifInterface(path);
            int static_orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            photoBitmap = rotateBitmap(photoBitmap, static_orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The worker deletes the file and writes the new bytes to a fresh one at the
                    // same path.
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    File f = new File(path);
                    if (f.exists())
                        f.delete();
                    f.createNewFile();
                    FileOutputStream fo = new FileOutputStream(f);
                    fo.write(bytes.toByteArray());
                    fo.close();

                    AppLog.Log(TAG, "resizeBitmap", "***** IMAGE PATH *****");
                    AppLog.Log(TAG, "resizeBitmap", "Path is :: " + f.getAbsolutePath());
                    AppLog.Log(TAG, "resizeBitmap", "***** IMAGE PATH *****");

                    Uri.parse(path);
                    Bundle args = new Bundle();
                    ArrayList<PhotoModel> seletedPhotos = new ArrayList<>();
                    PhotoModel trash = new PhotoModel();
                    trash.setOriginalPath(path);
                    seletedPhotos.add(trash);
                    args.putSerializable("photos", seletedPhotos);
                    // Request 101 is SELECT_PICTURE, so the preview's OK result sends the photo
                    // through MyAsyncTask.
                    CommonUtils.launchActivityForResult(ChatBroadcastActivity.this,
                            PhotoPreviewActivity.class,
                            101,
                            args);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Applies an EXIF orientation: 90, 180 and 270 rotate, the flip cases mirror, and normal or
     * unknown values return the bitmap unchanged. When a new bitmap is made the input is recycled;
     * running out of memory returns null.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        try {
            Bitmap rotatedBitmap = bitmap;
            Matrix matrix = new Matrix();
            int angleToRotate = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return rotatedBitmap;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angleToRotate = 90;
                    matrix.setRotate(angleToRotate);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angleToRotate = 180;
                    matrix.setRotate(angleToRotate);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // -90 turns the same way as 270.
                    angleToRotate = -90;
                    matrix.setRotate(angleToRotate);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    return rotatedBitmap;
            }

            try {
                Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return bmRotated;
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Stores a video message with a Realm of its own, so it can run on VideoSendTask's worker. The
     * model carries videoSupported and returns with its local id after the member copies are
     * written.
     */
    MessageModel prepareVideoMessage(String videoPath) {
        Realm bgRealm = Realm.getDefaultInstance();
        // Marks the friend as a group before anything else (who() is 2 here), so the isGroup
        // checks below are always true and the message is stored with who set to 2.
        friendDetail.setIsGroup(who() == 2);

        MessageModel msgModel = new MessageModel();
        msgModel.setMessage(videoPath);
        msgModel.setMessageType(3);
        msgModel.setSupported_video(videoSupported);
        msgModel.setFriendId(friendDetail.getUserId());
        msgModel.setUserID(myDetail.getUserId());
        if (friendDetail.isGroup()) {
            msgModel.isPersonalMessage = false;
        }

        msgModel.setWho(friendDetail.isGroup() ? 2 : 1);
        msgModel.setMessageStatus(0);

        msgModel.setTime(Utils.getCurrentTimeInFormate());
        int temp_msg_id = new Random().nextInt(1000000) + 1000000;

        msgModel.setTempMsgID(temp_msg_id);

        msgModel.isPersonalMessage = false;
        msgModel.setWho(who());

        //******* save message to device database ***********
        msgModel.setId(RealmAdapter.insertMessage(msgModel, bgRealm));

        int userUpdateId = updateChatLastMessageId(msgModel.getId(), bgRealm);
        if (userUpdateId > 0) {
            AppLog.Log(TAG, "prepareVideoMessage", "************** User Update Last Message for Video Success:" + msgModel.getId());
        } else
            AppLog.Log(TAG, "prepareVideoMessage", "************** User Update Last Message for Video  UnSucess" + msgModel.getId());

        List<UserDetail> broadcastMembers = getBroadcastMembers(bgRealm);
        MessageModel msgModelBroadcastPersonal = new MessageModel();
        msgModelBroadcastPersonal.setMessageType(3);
        msgModelBroadcastPersonal.setMessage(videoPath);
        msgModelBroadcastPersonal.setIsBroadcastMessage("true");
        msgModelBroadcastPersonal.setUserID(myDetail.getUserId());
        msgModelBroadcastPersonal.setTime(Utils.getCurrentTimeInFormate());
        msgModelBroadcastPersonal.setWho(1);
        msgModelBroadcastPersonal.setMessageId(-98);
        msgModelBroadcastPersonal.isPersonalMessage = true;
        msgModelBroadcastPersonal.setTempMsgID(temp_msg_id);
        msgModelBroadcastPersonal.setMessageStatus(1);
        for (int i = 0; i < broadcastMembers.size(); i++) {
            msgModelBroadcastPersonal.setFriendId(broadcastMembers.get(i).getUserId());
            //set message id and update lastmessage id of user
            int insertId = RealmAdapter.insertBroadcastPersonalMessage(msgModelBroadcastPersonal, bgRealm);
            RealmAdapter.updateLastMessageId(insertId, broadcastMembers.get(i).getUserId(), false, bgRealm);
        }
        bgRealm.close();
        return msgModel;
    }

    /**
     * Runs on a worker: the row is stored here and appended to the list on the UI thread.
     */
    private void manageVideo(final String videoPath) {
        //make message instance
        MessageModel msgModel = prepareVideoMessage(videoPath);
        final Message message = Utils.realmMessagestoMessage(msgModel);
        if (messages == null)
            messages = new ArrayList<>();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChatAdapter.add(message, messages.size(), messages);
                lvChat.scrollToPosition(messages.size() - 1);
            }
        });
    }

    /**
     * Stores a voice message (type 7, status 0) plus one personal copy per member, and returns it
     * with its local id.
     */
    MessageModel prepareSoundFile(String filePath) {
        // Setting the group flag first (who() is 2 here) makes every later isGroup() check true,
        // so the broadcast row always gets who 2 and isPersonalMessage false.
        friendDetail.setIsGroup(who() == 2);
        AppLog.Log(TAG, "prepareSoundFile", "**************manageSound started***************");
        MessageModel MmMessageModel = new MessageModel();
        MmMessageModel.setMessage(filePath);
        MmMessageModel.setMessageType(7);
        MmMessageModel.setFriendId(friendDetail.getUserId());
        MmMessageModel.setUserID(myDetail.getUserId());
        friendDetail.isGroup();
        if(friendDetail.isGroup()){
            MmMessageModel.isPersonalMessage=false;
        }

        MmMessageModel.setWho(friendDetail.isGroup() ? 2 : 1);
        MmMessageModel.setMessageStatus(0);
        MmMessageModel.setTime(Utils.getCurrentTimeInFormate());
        Random randomMsgID = new Random();
        int temp_msg_id = 1000000 + randomMsgID.nextInt(1000000);
        MmMessageModel.setTempMsgID(temp_msg_id);

        MmMessageModel.isPersonalMessage=false;
        MmMessageModel.setWho(who());
        int id = RealmAdapter.insertMessage(MmMessageModel, realm);
        MmMessageModel.setId(id);
        boolean isMessageFRomBroadcast;

        isMessageFRomBroadcast = true;
        // id is reused to hold the result of the last-message update.
        id = updateChatLastMessageId(MmMessageModel.getId(), realm);
        if (id > 0) {
            AppLog.Log(TAG, "prepareSoundFile", "User Update Success");
        } else {
            AppLog.Log(TAG, "prepareSoundFile", "User Update UnSucess");
        }
        AppLog.Log(TAG, "prepareSoundFile", "**************manageSound mDbAdapter close***************");

        // one personal copy per broadcast member
        List<UserDetail> userDetailslist = getBroadcastMembers(realm);
        MessageModel messageModel = new MessageModel();
        messageModel.setMessageType(7);
        messageModel.setMessage(filePath);
        messageModel.setIsBroadcastMessage("true");
        messageModel.setUserID(myDetail.getUserId());
        messageModel.setTime(Utils.getCurrentTimeInFormate());
        messageModel.setWho(1);
        messageModel.setMessageId(-98);
        messageModel.isPersonalMessage = true;
        messageModel.setTempMsgID(temp_msg_id);
        messageModel.setMessageStatus(1);
        for (int i = 0; i < userDetailslist.size(); i++) {
            messageModel.setFriendId(userDetailslist.get(i).getUserId());

            int messageId = RealmAdapter.insertBroadcastPersonalMessage(messageModel, realm);
            RealmAdapter.updateLastMessageId(messageId, userDetailslist.get(i).getUserId(), false, realm);

        }

        return MmMessageModel;

    }


    /**
     * Stores a voice message and appends it to the list; it touches the adapter, so it runs on the
     * UI thread.
     */
    private void manageSound(String filePath) {
        MessageModel model = prepareSoundFile(filePath);
        Message message = Utils.realmMessagestoMessage(model);
        if (messages == null) {
            messages = new ArrayList<Message>();
        }
        mChatAdapter.add(message, messages.size(), messages);

        lvChat.scrollToPosition(messages.size() - 1);
    }


    /**
     * Contact state filled by manageContact: the image name, the photo and the prepared model.
     */
    public String getContactImageNameContact() {
        return contactImageNameContact;
    }

    public Bitmap getBitmapContact() {
        return bitmapContact;
    }

    public MessageModel getModelContact() {
        return modelContact;
    }

    /**
     * Reads the picked contact on a worker: display name (trimmed), number and photo. The message
     * text joins name, number, the email variable and the image name with commas. The prepared
     * model then waits in modelContact.
     */
    private void manageContact(final Intent data) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Uri result = data.getData();
                Cursor phones =
                        getContentResolver().query(result,
                                null, null, null, null);
                try {
                if (phones != null && phones.moveToFirst()) {
                    String name = phones.getString(phones.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    name = name.trim();
                    final String number = phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    final String email = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    String contactImageUri = null;
                    try {
                        contactImageUri = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        AppLog.Log(TAG, "manageContact", "Activity Result: Old:" + contactImageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (contactImageUri != null) {
                        bitmap = getImageBitMap(Uri.parse(contactImageUri));
                    }
                    bitmapContact = bitmap;
                    AppLog.Log(TAG, "manageContact", name + " " + number);
                    phones.close();
                    String imageName;
                    // Without a photo the image name is users/default.jpg; otherwise it looks like
                    // 12_contact_Name_<millis>, with this user's id first.
                    if (bitmap == null) {
                        imageName = "users" + "/" + "default.jpg";
                    } else {
                        imageName = myDetail.getUserId() + "_" + "contact" + "_" + name + "_" + System.currentTimeMillis();
                    }
                    contactImageNameContact = imageName;


                    String message = name + "," + number + "," + email + "," + imageName;
                    MessageModel model = new MessageModel();
                    model.setMessage(message);

                    model.setFriendId(friendDetail.getUserId());
                    model.setUserID(myDetail.getUserId());
                    model.setMessageType(6);
                    model.setTime(Utils.getCurrentTimeInFormate());
                    model.isPersonalMessage = friendDetail.isGroup();

                    model.setWho(friendDetail.isGroup() ? 2 : 1);

                    Random randomMsgID = new Random();
                    int temp_msg_id = 1000000 + randomMsgID.nextInt(1000000);
                    model.setTempMsgID(temp_msg_id);

                    // The model is kept in modelContact and ContactFragment is shown over the
                    // list; Back pops it through onBackPressed.
                    modelContact = model;
                    Fragment f = new ContactFragment();

                    getSupportFragmentManager().beginTransaction().replace(R.id.lv_chat_frame, f).addToBackStack(getResources().getString(R.string.accept_agreement)).commit();


                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Utils.showToast(getResources().getString(R.string.selection_fail), ChatBroadcastActivity.this);
                        }
                    });
                }
                } finally {
                    // The cursor is closed whichever way the read ends.
                    if (phones != null && !phones.isClosed()) {
                        phones.close();
                    }
                }
            }
        });
        t.start();

    }

    /**
     * Stores a contact text as a broadcast row, appends it to the list, writes the member copies,
     * then sends it on the UI thread.
     */
    void prepareAndSendContactMessage(String message) {

        final MessageModel model = new MessageModel();
        model.setMessage(message);

        model.setFriendId(friendDetail.getUserId());
        model.setUserID(myDetail.getUserId());
        model.setMessageType(6);
        model.setTime(Utils.getCurrentTimeInFormate());
        model.isPersonalMessage = friendDetail.isGroup();

        model.setWho(friendDetail.isGroup() ? 2 : 1);

        Random randomMsgID = new Random();
        int temp_msg_id = 1000000 + randomMsgID.nextInt(1000000);
        model.setTempMsgID(temp_msg_id);


        // The group flag and who() are set only after the first who choice, so the row is stored
        // with who() whatever was chosen before.
        friendDetail.setIsGroup(who() == 2);
        model.isPersonalMessage=false;
        model.setWho(who());
        model.setId(RealmAdapter.insertMessage(model, realm));
        boolean isMessageFRomBroadcast = friendDetail.isGroup();
        int id = updateChatLastMessageId(model.getId(), realm);
        if (id > 0) {
            AppLog.Log(TAG, "prepareAndSendContactMessage", "User Update Success");
        } else {
            AppLog.Log(TAG, "prepareAndSendContactMessage", "User Update UnSucess");
        }


        final Message msg = Utils.realmMessagestoMessage(model);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messages == null) {
                    messages = new ArrayList<Message>();
                }

                mChatAdapter.add(msg, messages.size(), messages);

                lvChat.scrollToPosition(messages.size() - 1);
            }
        });


        List<UserDetail> userDetailslist = getBroadcastMembers(realm);
        MessageModel messageModel = new MessageModel();
        messageModel.setMessageType(6);

        messageModel.setIsBroadcastMessage("true");
        messageModel.setMessage(model.getMessage());
        messageModel.setUserID(myDetail.getUserId());
        messageModel.setTime(Utils.getCurrentTimeInFormate());
        messageModel.setWho(1);
        messageModel.setMessageId(-98);
        messageModel.isPersonalMessage = true;
        messageModel.setTempMsgID(model.getTempMsgID());
        messageModel.setMessageStatus(1);
        for (int i = 0; i < userDetailslist.size(); i++) {
            messageModel.setFriendId(userDetailslist.get(i).getUserId());

            int messageId = RealmAdapter.insertBroadcastPersonalMessage(messageModel, realm);
            RealmAdapter.updateLastMessageId(messageId, userDetailslist.get(i).getUserId(), false, realm);

        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendMessage(model, model.getTempMsgID());
            }
        });


    }

    /**
     * Works like prepareAndSendContactMessage, but on a worker with its own Realm. When a photo is
     * given it is uploaded as base64 under imageName before sendMessage runs.
     */
    public void sendContact(final MessageModel model, final Bitmap bitmap, final String imageName) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                Realm realm = Realm.getDefaultInstance();


                friendDetail.setIsGroup(who() == 2);
                model.isPersonalMessage=false;
                model.setWho(who());
                model.setId(RealmAdapter.insertMessage(model, realm));
                boolean isMessageFRomBroadcast = friendDetail.isGroup();
                int id = updateChatLastMessageId(model.getId(), realm);
                if (id > 0) {
                    AppLog.Log(TAG, "sendContact", "User Update Success");
                } else {
                    AppLog.Log(TAG, "sendContact", "User Update UnSucess");
                }


                final Message msg = Utils.realmMessagestoMessage(model);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (messages == null) {
                            messages = new ArrayList<Message>();
                        }

                        mChatAdapter.add(msg, messages.size(), messages);

                        lvChat.scrollToPosition(messages.size() - 1);
                    }
                });


                List<UserDetail> userDetailslist = getBroadcastMembers(realm);
                MessageModel messageModel = new MessageModel();
                messageModel.setMessageType(6);
                messageModel.setIsBroadcastMessage("true");
                messageModel.setMessage(model.getMessage());
                messageModel.setUserID(myDetail.getUserId());
                messageModel.setTime(Utils.getCurrentTimeInFormate());
                messageModel.setWho(1);
                messageModel.setMessageId(-98);
                messageModel.isPersonalMessage = true;
                messageModel.setTempMsgID(model.getTempMsgID());
                messageModel.setMessageStatus(1);
                for (int i = 0; i < userDetailslist.size(); i++) {
                    messageModel.setFriendId(userDetailslist.get(i).getUserId());

                    int messageId = RealmAdapter.insertBroadcastPersonalMessage(messageModel, realm);
                    RealmAdapter.updateLastMessageId(messageId, userDetailslist.get(i).getUserId(), false, realm);

                }
                // The Realm is closed before the network step.
                if (realm != null && !realm.isClosed())
                    realm.close();

                if (bitmap == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(model, model.getTempMsgID());
                        }
                    });

                } else {
                    // upload the contact photo before sending the message
                    HttpRequest httpRequest = new HttpRequest();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("content", Utils.encodeToBase64(bitmap)));
                    nameValuePairs.add(new BasicNameValuePair("name", imageName));


                    // sendMessage runs only when the device is online and postData returns without
                    // throwing. Otherwise the rows written above stay local, nothing is sent
                    // from here, and an upload failure toast is shown.
                    if (Utils.isOnline(getApplicationContext())) {
                        try {
                            httpRequest.postData("https://upload.example/upload_fil.php", nameValuePairs);
                            AppLog.Log(TAG, "sendContact", "response during application");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendMessage(model, model.getTempMsgID());
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            showUploadFailedOnUi();
                        }


                    } else {
                        showUploadFailedOnUi();
                    }
                }


            }
        });
        t.start();

    }


    /**
     * Loads the contact photo; an IOException gives null, which is treated as no photo.
     */
    private Bitmap getImageBitMap(Uri myUri) {
        Bitmap myBitmap = null;
        try {

            myBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), myUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return myBitmap;
    }


    /**
     * Stores an image message (type 2, status 0) with the given Realm, so it can run on a worker;
     * the member copies share its temp id.
     */
    MessageModel prepareImageMessage(String filePath, Realm realm) {
        friendDetail.setIsGroup(who() == 2);
        MessageModel MmMessageModel = new MessageModel();
        MmMessageModel.setMessageStatus(0);
        MmMessageModel.setMessage(filePath);
        MmMessageModel.setFriendId(friendDetail.getUserId());
        MmMessageModel.setUserID(myDetail.getUserId());
        MmMessageModel.setWho(friendDetail.isGroup() ? 2 : 1);
        MmMessageModel.isPersonalMessage = !friendDetail.isGroup();
        MmMessageModel.setMessageType(2);
        MmMessageModel.setTime(Utils.getCurrentTimeInFormate());
        Random randomMsgID = new Random();
        int temp_msg_id = 1000000 + randomMsgID.nextInt(1000000);
        MmMessageModel.setTempMsgID(temp_msg_id);

        MmMessageModel.isPersonalMessage=false;
        MmMessageModel.setWho(who());
        int messageId = RealmAdapter.insertMessage(MmMessageModel, realm);
        friendDetail.isGroup();
       int  id = updateChatLastMessageId(messageId, realm);
        if (id > 0) {
            AppLog.Log(TAG, "prepareImageMessage", "User Update Success");
        } else {
            AppLog.Log(TAG, "prepareImageMessage", "User Update UnSucess");
        }
        AppLog.Log(TAG, "prepareImageMessage", "Last Inserted Message Id :: " + messageId);
        MmMessageModel.setId(messageId);


        List<UserDetail> userDetailslist = getBroadcastMembers(realm);
        MessageModel messageModel = new MessageModel();
        messageModel.setMessageType(2);
        messageModel.setMessage(filePath);
        messageModel.setIsBroadcastMessage("true");
        messageModel.setUserID(myDetail.getUserId());
        messageModel.setTime(Utils.getCurrentTimeInFormate());
        messageModel.setWho(1);
        messageModel.setMessageId(-98);
        messageModel.isPersonalMessage = true;
        messageModel.setTempMsgID(temp_msg_id);
        messageModel.setMessageStatus(1);
        for (int i = 0; i < userDetailslist.size(); i++) {
            messageModel.setFriendId(userDetailslist.get(i).getUserId());

            int broadcastmsgId = RealmAdapter.insertBroadcastPersonalMessage(messageModel, realm);
            RealmAdapter.updateLastMessageId(broadcastmsgId, userDetailslist.get(i).getUserId(), false, realm);

        }

        return MmMessageModel;

    }

    /**
     * Stores and shows an outgoing image. The path may carry a caption after ?--; only the part
     * before it has to exist, and otherwise the upload failure toast is shown.
     */
    private void sendImage(String filePath, int messageType) {
        AppLog.Log(TAG, "sendImage", "Image path :: " + filePath);
        if (filePath == null) {
            AppLog.Log(TAG, "sendImage", "Can not load this image");
            return;
        } else {
            // the file path is the part before "?--"
            String[] fullPathName;
            try {
                fullPathName = filePath.split("\\?--");
            } catch (Exception e) {
                showUploadFailedOnUi();
                return;
            }

            File file = new File(fullPathName[0]);
            if (file != null && file.exists()) {
                // A Realm of its own, because MyAsyncTask calls this on a worker.
                final Realm realm = Realm.getDefaultInstance();


                MessageModel model = prepareImageMessage(filePath,realm);
                final Message msg = Utils.realmMessagestoMessage(model);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (messages == null) {
                            messages = new ArrayList<Message>();
                        }

                        mChatAdapter.add(msg, messages.size(), messages);

                        lvChat.scrollToPosition(messages.size() - 1);
                    }
                });
                if (realm != null && !realm.isClosed())
                    realm.close();


            } else {
                AppLog.Log(TAG, "sendImage", "No Such File is exitst");
                showUploadFailedOnUi();
                return;
            }
        }


    }


    /**
     * Shows the upload failure toast from any thread.
     */
    private void showUploadFailedOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Creates the shared queue lazily under a class-wide lock. It uses the application context,
     * which is not tied to this activity.
     */
    private RequestQueue getSendRequestQueue() {
        synchronized (ChatBroadcastActivity.class) {
            if (sendRequestQueue == null) {
                sendRequestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            return sendRequestQueue;
        }
    }

    /**
     * Removes the delivery receiver, stops the last-seen sleeper and closes the UI Realm.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
        try {
            if (mLastSeenThread != null && mLastSeenThread.isAlive()) {
                mLastSeenThread.interrupt();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (realm != null && !realm.isClosed())
            realm.close();
        super.onDestroy();
        MyApplication.activityDestroyed();
    }

    /**
     * Asks the server for the friend's last-seen text, except in groups. A reply with last_seen is
     * localised, shown and kept in oldSubTitle; a worker then sleeps and posts to handler, which
     * calls this again. The loop ends when a reply lacks last_seen, the sleep is interrupted, or
     * MyApplication.stopLastSeenUpdate is set.
     */
    private void getUserLastSeen() {
        if (!friendDetail.isGroup()) {
            AHttpRequest httpRequest = new AHttpRequest(ChatBroadcastActivity.this, new RequestCallback() {
                @Override
                public void onReqestError() {

                }

                @Override
                public void onReqestComplete(final AHttpResponse response) {
                    if (response.getRootJsonObject().has("last_seen")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String lastseen_txt = response.getRootJsonObject().getString("last_seen");
                                    // Example: "today at 10:15" becomes the localised today text
                                    // followed by 10:15.
                                    lastseen_txt = lastseen_txt.replace("today at", getString(R.string.today));
                                    lastseen_txt = lastseen_txt.replace("yesterday at", getString(R.string.yesterday));
                                    oldSubTitle = lastseen_txt;
                                    tvSubTitle.setText(Utils.fromHtml(lastseen_txt));
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }

                                // poll the last seen state again after a delay
                                mLastSeenThread =null;
                                mLastSeenThread = new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(LAST_SEEN_UPDATE);
                                            if (tvSubTitle.getText().equals(getResources().getString(R.string.writing))) {
                                                Thread.sleep(LAST_SEEN_MINUPDATE);
                                            }
                                            handler.sendEmptyMessage(0);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                mLastSeenThread.start();
                            }
                        });
                    }
                }
            });


            if (!MyApplication.stopLastSeenUpdate)
                httpRequest.getLastSeen(friendDetail.getUserId() + "");
        }
    }
    /**
     * Destroys the helper on the first location update.
     */
    @Override
    public void onLocationUpdate(Location location) {
        mLocationHelper.destroy();
    }

    /**
     * After a confirm, detaches the adapter, deletes this chat's rows and opens the chat list;
     * this screen is not finished.
     */
    private void cleanMessages() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.do_you_want_to_clean_all_messages))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        lvChat.setAdapter(null);
                        // A group's rows are everyone's messages to it (who 2, friend_id the group).
                        if (friendDetail.isGroup() && !friendDetail.getImage().contains("broadcast"))
                            RealmAdapter.deleteChat(myDetail.getUserId(), friendDetail.getUserId(), who(), realm);
                        else
                            RealmAdapter.deleteMessages(friendDetail.getUserId(), myDetail.getUserId(), realm);
                        Intent intent = new Intent(ChatBroadcastActivity.this, ChatlistActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).show();
    }

    /**
     * Start last seen update on background
     */
    protected void startLastSeenUpdate() {
        Intent intent = new Intent(this, UpdateLastSeenService.class);
        intent.putExtra("friend_detail", myDetail);
        startService(intent);
    }

    /**
     * Stop last seen update on back ground
     */
    protected void stopLastSeenUpdate() {
        Intent intent = new Intent(this, UpdateLastSeenService.class);
        stopService(intent);
    }

    /**
     * Reloads only when Foreground reports the app as in the background and not in the foreground,
     * resetting paging first. Then it registers the receivers, starts the last-seen service and
     * uses the stored broadcast name as the title when there is one.
     */
    @Override
    protected void onResume() {
        boolean foreGround = Foreground.get().isForeground();
        boolean backGround = Foreground.get().isBackground();
        if (backGround && !foreGround) {
            loadingFinished = false;
            offset = 0;
            if (localMsgId == -1) {
                loadAndSetChatData(realm);
                try {
                    if (messages.size() < limit) {
                        loadingFinished = true;
                    }
                } catch (Exception e) {
                    AppLog.Log(TAG, "onResume", String.valueOf(e));
                }
            }
        }
        registerReceivers();
        startLastSeenUpdate();
        UserDetail broadcastDetail = RealmAdapter.getBroadcastDetail(friendDetail.getUserId(), realm);
        String broadCastName = broadcastDetail == null ? null : broadcastDetail.getName();
        if (broadCastName != null) {
            getSupportActionBar().setTitle(broadCastName);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // commit writes the draft before returning.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putString(extensionLastMessage, etMessage.getText().toString()).commit();
        unregisterReceivers();
        stopLastSeenUpdate();
        try {
            // The adapter's player is stopped and released only while it is playing.
            if (mChatAdapter != null) {
                if (mChatAdapter.getMyPlayer() != null) {
                    if (mChatAdapter.getMyPlayer().isPlaying()) {
                        mChatAdapter.getMyPlayer().stop();
                        mChatAdapter.getMyPlayer().release();
                    }
                }
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putString("image", imageUri.toString());
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Starts PrintActivity for the current chat
     */
    private void doPrint() {
        Intent printIntent = new Intent(this, PrintActivity.class);
        printIntent.putExtra("friend_detail", friendDetail);
        startActivity(printIntent);
    }

    /**
     * With a fragment on the back stack, such as ContactFragment, only that fragment is popped.
     * Otherwise the delivery receiver is removed first, a message_update with no extras is
     * broadcast to other listeners, and the screen finishes.
     */
    @Override
    public void onBackPressed() {

        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageDelivery);
            Intent intent = new Intent("message_update");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            finish();
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * 200 ms vibration; a failure is only logged.
     */
    private void vibrate() {
        try {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the recording clock from the Timer thread and posts mm:ss to the UI. 75000 ms gives
     * 01:15, and minutes wrap back to 00 at 60.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;

            final String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(updatedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)), TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime)));
            long lastsec = TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime));
            System.out.println(lastsec + " hms " + hms);
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (recordTimeText != null) {
                            recordTimeText.setText(hms);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    /**
     * Sends one prepared message twice: as a per-recipient HTTP GET for each broadcast member
     * (none in a chat with one friend or a group), then over XMPP.
     */
    private class SendXMPPMessageTask extends AsyncTask<MessageModel, Void, Void> {
        /**
         * Temp id of the message being sent, used in the request URLs and in the message_update
         * broadcasts.
         */
        int temp_msg_id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final MessageModel... message) {
            // The worker's own Realm, closed at the end.
            Realm realmSendMessage = Realm.getDefaultInstance();
            temp_msg_id = message[0].getTempMsgID();
            String emoj = message[0].getMessage();
            try {
                emoj = URLEncoder.encode(emoj, "UTF-8");
                emoj = emoj.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AppLog.Log(TAG, "sendMessage", emoj);
            emoj = emoj.replace("'", "");
            final MessageModel fMessage = message[0];
            // Volley runs the requests on its own threads and delivers replies on the main thread.
            RequestQueue mreq = getSendRequestQueue();
            List<UserDetail> broadcastMembers = getBroadcastMembers(realmSendMessage);
            for (UserDetail userDetail : broadcastMembers) {
                if (!myDetail.getPhoneNo().equals(userDetail.getPhoneNo())) {
                    message[0].setFriendId(userDetail.getUserId());
                    // One GET per member except this user, with the encoded text, the type and the
                    // temp id as query parameters.
                    String url = "https://messaging.example/message.php?id=" + message[0].getUserID() + "&friend_id=" + message[0].getFriendId() + "&message=" + emoj + "&type=" + message[0].getMessageType() + "&temp_msg_id=" + temp_msg_id;
                    AppLog.Log(TAG, "sendMessage", "url: " + url);
                    JsonObjectRequest json = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Runs on the main thread: the reply's server id is stored against
                            // this message's local id, and message_update is fired if that works.
                            Realm bgRealm = Realm.getDefaultInstance();
                            MessageModel message = ModelUtil.getSendMessage(response);
                            message.setId(fMessage.getId());
                            int updateId = RealmAdapter.updateServerMessageId(message, bgRealm, ChatBroadcastActivity.this);
                            if (bgRealm != null && !bgRealm.isClosed()) {
                                bgRealm.close();
                            }
                            if (updateId > 0) {
                                AppLog.Log(TAG, "sendMessage",
                                        "Message Real Id Update Success, Status 1");
                                Intent intent = new Intent("message_update");
                                intent.putExtra("temp_msg_id", temp_msg_id);
                                intent.putExtra("msg_id", message.getMessageId());
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            } else {
                                AppLog.Log(TAG, "sendMessage",
                                        "Message Real Id  Update UnSucess");
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(ChatBroadcastActivity.this, getString(R.string.error_general),
                                    Toast.LENGTH_LONG).show();

                        }
                    });

                    mreq.add(json);
                }
            }
            if (myApp == null) {
                myApp = (MyApplication) getApplication();
                xmppManager = myApp.getXmppManager();
            }
            if (xmppManager == null) {
                xmppManager = myApp.getXmppManager();
                connection = xmppManager.returnConnection();
            }
            if (connection == null) {
                connection = xmppManager.returnConnection();
            }


            if (connection.isConnected() && connection.isAuthenticated()) {
                String encoded = message[0].getMessage();
                try {
                    encoded = URLEncoder.encode(message[0].getMessage(), "UTF-8").replaceAll("\\+", "%20");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    message[0].setMessage(encoded);
                    message[0].setRoute("message");
                    // who 1 sends to the friend's JID and follows up with an onOff message. Any
                    // other who sends to each group member of the friend id, under the same admin
                    // rules as sendMessage.
                    if (message[0].getWho() == 1) {
                        xmppManager.sendMessage(message[0], myDetail, temp_msg_id, friendDetail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                        MessageModel onOffMessage = new MessageModel();
                        onOffMessage.setMessageStatus(1);
                        onOffMessage.setRoute("onOff");
                        onOffMessage.setFriendId(friendDetail.getUserId());
                        onOffMessage.setUserID(myDetail.getUserId());
                        xmppManager.sendMessage(onOffMessage,myDetail, temp_msg_id, friendDetail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                    } else {
                        List<UserDetail> groupMembers = RealmAdapter.getGroupMembers(message[0].getFriendId(), realmSendMessage);
                        for (UserDetail member : groupMembers) {
                            if (!myDetail.getPhoneNo().equals(member.getPhoneNo())) {
                                if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1 && friendDetail.getAdminID() == myDetail.getUserId()) {
                                    message[0].setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());

                                    xmppManager.sendMessage(message[0], myDetail, temp_msg_id, member.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                } else if (friendDetail.getCannotSendMessage() == 0 && friendDetail.getCanSendToAdmin() == 1) {
                                    if (friendDetail.getAdminID() == member.getUserId()) {

                                        message[0].setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());

                                        xmppManager.sendMessage(message[0], myDetail, temp_msg_id, member.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                    }
                                } else {
                                    message[0].setDisplayNane(friendDetail.getName() + "@" + myDetail.getName());

                                    xmppManager.sendMessage(message[0], myDetail, temp_msg_id, member.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server), friendDetail);
                                }
                            }
                        }
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                }
            } else {
                // No connection: the manager is reset on another thread and this message is not
                // resent here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        myApp.setXmppManagerNull();
                        xmppManager = myApp.getXmppManager();
                    }
                }).start();
            }
            realmSendMessage.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                lvChat.scrollToPosition(lvChat.getAdapter().getItemCount() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the typed text as a message, shows it in the list, then hands it to sendMessage.
     */
    private class SendTextMessageTask extends AsyncTask<Void, Void, MessageModel> {
        String message;
        Realm realmThread;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The text is read and trimmed on the UI thread before the worker starts.
            message = etMessage.getText().toString().trim();
        }

        @Override
        protected MessageModel doInBackground(Void... aVoid) {
            realmThread = Realm.getDefaultInstance();
            // prepareTextMessage stores the rows with the worker's Realm.
            MessageModel messageModel = prepareTextMessage(message, realmThread);
            if (!realmThread.isClosed() || (realmThread != null)) {
                realmThread.close();
            }
            return messageModel;
        }

        @Override
        protected void onPostExecute(MessageModel sentMessage) {
            super.onPostExecute(sentMessage);
            Message msg = Utils.realmMessagestoMessage(sentMessage);
            if (messages == null) {
                messages = new ArrayList<>();
            }
            mChatAdapter.add(msg, messages.size(), messages);
            lvChat.scrollToPosition(messages.size() - 1);
            // Clearing the field fires the text watcher, which brings back the photo and voice
            // buttons.
            etMessage.setText("");
            // sendMessage runs on the UI thread, after the row is shown.
            sendMessage(sentMessage, sentMessage.getTempMsgID());
        }
    }


    /**
     * Saves each selected photo into bower_images_out as <list id>_<millis>.jpg and hands it to
     * sendImage with its caption after ?--. Runs on a worker.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        List<PhotoModel> list;

        public MyAsyncTask(List<PhotoModel> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... params) {
            AppLog.Log(TAG, "MyAsyncTask -> doInBackground", "resim gonderme - async task girisi");
            for (PhotoModel photoModel : list) {
                String photoHeader = photoModel.getPhotoHeader();
                // A missing caption is sent as empty text after ?--.
                if (photoHeader == null) {
                    photoHeader = "";
                }
                File path = new File(Environment.getExternalStorageDirectory() + "/BowerChat");
                if (!path.exists()) {
                    path.mkdir();
                }
                File dest = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_out");
                if (!dest.exists()) {
                    dest.mkdir();
                    // A newly made out folder gets a .nomedia file so the media scanner skips its
                    // images.
                    File nomedia = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_out/.nomedia");
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                String image_save_location;
                if (!friendDetail.isGroup()) {
                    image_save_location = Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_out/" + String.valueOf(friendDetail.getUserId()) + "_" + System.currentTimeMillis() + ".jpg";
                } else {
                    image_save_location = Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_out/" + String.valueOf(friendDetail.getUserId()) + "_" + System.currentTimeMillis() + ".jpg";
                }
                File image = new File(image_save_location);
                // An existing file with the same name is replaced.
                if (image.exists()) {
                    image.delete();
                }
                try {
                    File originalImageFile = new File(photoModel.getOriginalPath());
                    if (!originalImageFile.getName().startsWith("bower") || !originalImageFile.getName().startsWith(String.valueOf(friendDetail.getUserId()))) {
                        Utils.compressImageToLocation(photoModel.getOriginalPath(), ChatBroadcastActivity.this, image_save_location);
                    }
                    // the photo header travels appended to the path after "?--"
                    sendImage(image_save_location + "?--" + photoHeader, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
