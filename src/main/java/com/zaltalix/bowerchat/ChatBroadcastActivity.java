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

/**
 * Chat screen whose list is kept in step with the message database by the receivers below. Each
 * receiver either patches one row or falls back to a full reload.
 */
public class ChatBroadcastActivity extends AppCompatActivity implements View.OnClickListener, LocationHelper.MyLocationListener {

    /**
     * Request codes must stay distinct, or results reach the wrong branch. A FragmentActivity also
     * rejects codes above 0xFFFF, so even 6464 still fits.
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
    private static final int REQUEST_TO_ADD_CONTACT = 6464;
    private static final int REQUEST_TO_PICK_LOCATION = 111;


    private ProgressDialog pd;
    private Dialog dialog;
    LinearLayoutManager layoutManager;
    private final String TAG = ChatBroadcastActivity.class.getSimpleName();
    public UserDetail myDetail;
    public UserDetail friendDetail;
    private RecyclerView lvChat;
    private ChatAdapterBroadcastRecycler mChatAdapter;
    List<Message> messages;
    List<Message> tempMessages;
    private TextView tvSubTitle;
    private ImageButton ivSendPhoto;
    private Timer timer;
    private Thread mLastSeenThread;
    private static final int LAST_SEEN_UPDATE = 7000;
    private static final int LAST_SEEN_MINUPDATE = 5000;
    private ImageView ivBackground;
    ImageView ivScrollToBottom;
    public int offset = 0;
    XMPPConnection connection;
    public Bitmap bitmapContact;
    public String contactImageNameContact;
    public MessageModel modelContact;
    private LocationHelper mLocationHelper;
    private TextView tvUnreadMessages;
    public Realm realm;
    private ImageButton btnSend;
    private EditText etMessage;
    private ImageView emojiButton;
    DialogPlus dialogAttachment;
    int id = 1;
    private int lastVisibleItem, totalItemCount;

    private boolean loading;
    public HashMap<Integer, Integer> progresses1 = new HashMap<>();
    XmppManager xmppManager;
    List<Message> addMessages;

    int localMsgId;

    MyApplication myApp;
    private AudioRecorder audioRecorder;
    private Button btnPauseF, btnPause;
    private Button btnPlayF, btnPlay;
    MediaPlayer myPlayer;
    private LinearLayout ll_chat_panel;
    /**
     * Static and null until a recording sets it, so playback reads whatever file the last
     * recording stored.
     */
    private static String mFileName = null;
    private SharedPreferences prefs;
    private NotificationManager mNotifyManager;

    private ImageButton ivSendVoiceRecord;
    TextView tvSoundRecording;
    ImageButton btnSendRecord, btnCancelRecord, btnPlayPuase;
    ImageButton btnStopRecord;
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    int REQUEST_AUDIO_PERMISSION = 18;
    private View slideText;
    private View recordPanel;
    private TextView recordTimeText;

    private TextView tvStateDownload;

    Bitmap photoBitmap;
    Uri imageUri;

    /**
     * This is static, so a change here affects every instance of this screen, not just the current
     * one.
     */
    public static int limit = 20;


    VideoRequestHandler videoRequestHandler;

    String extensionLastMessage = "broadcast_";



    /**
     * Stops only a player that is actually playing, then swaps the button back to the play
     * listener. A click while idle does nothing.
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
     * Builds a new MediaPlayer on every click and does not release the previous one. The play and
     * pause listeners take turns on the same button.
     */
    View.OnClickListener mPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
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

    int REQUEST_PERMISSION = 10;

    int scrollTo = -1;
    int fakeOffset = -1;

    private final BroadcastReceiver mHandleUnreadMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setUnreadMessages();
        }
    };
    /**
     * If both ids are 0 or the friend id is 0, the broadcast cannot identify one row, so the whole
     * list is reloaded. Any exception, such as missing extras, also ends in a full reload.
     */
    private final BroadcastReceiver mHandleMessageInsert = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                int msg_id = intent.getExtras().getInt("msg_id", 0);
                int temp_msg_id = intent.getExtras().getInt("temp_msg_id", 0);
                int friend_id = intent.getExtras().getInt("friend_id", 0);

                if ((msg_id == 0 && temp_msg_id == 0) || friend_id == 0) {
                    loadAndSetChatData(realm);
                } else {
                    // Inserts for other conversations are ignored, so they never show up in this
                    // list.
                    if (friend_id == friendDetail.getUserId()) {
                        Message msg = Utils.realmMessagestoMessage(RealmAdapter.getMessageModel(msg_id, temp_msg_id, 2, realm));
                        if (messages == null) {
                            messages = new ArrayList<Message>();
                        }
                        // Inserting at messages.size() appends at the end, so the last index is
                        // then the new row.
                        mChatAdapter.add(msg, messages.size(), messages);
                        lvChat.scrollToPosition(messages.size() - 1);
                    }
                }

            } catch (Exception e) {
                loadAndSetChatData(realm);
            }

        }
    };

    private long writingTime = 0;
    /**
     * Sets the "writing" subtitle. The error, progress and delivery receivers restore oldSubTitle
     * when it is not empty.
     */
    private final BroadcastReceiver mHandleMessageWriting = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extra = intent.getExtras();
                int friend_id = extra.getInt("writing_friend_id");
                int user_id = extra.getInt("writing_user_id");

                // The sender's target must be this user and the sender must be the open friend.
                // Anything else leaves the subtitle alone.
                if (friend_id == myDetail.getUserId() && user_id == friendDetail.getUserId()) {
                    tvSubTitle.setText(getResources().getString(R.string.writing));

                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };
    private final BroadcastReceiver mHandleMessageDelete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int msg_id = intent.getExtras().getInt("msg_id", 0);
                int temp_msg_id = intent.getExtras().getInt("temp_msg_id", 0);
                // -1 only means the position extra was absent. The row actually removed is found
                // again from the two ids, not from this position.
                int holderPosition = intent.getExtras().getInt("holderPosition", -1);

                // Without a usable id or position, the list is rebuilt rather than guessing which
                // row to drop.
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
     * Updates the subtitle to "online" only for presence of the open friend toward this user.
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
                    // Only status 1 changes the subtitle. Other statuses leave the current text as
                    // it is.
                    if (status == 1) {

                        tvSubTitle.setText(getResources().getString(R.string.online));

                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    private String oldSubTitle = "";
    /**
     * Errors restore the subtitle first and then redraw the row at the position carried in the
     * broadcast.
     */
    private final BroadcastReceiver mHandleMessageError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.Log(TAG, "mHandleMessageError", "LocaBroadCast Received::MESSAGE_ERROR");
            // An empty oldSubTitle means nothing was saved, so the current subtitle is kept.
            if (!oldSubTitle.equals(""))
                tvSubTitle.setText(Utils.fromHtml(oldSubTitle));

            // If the position cannot be read, the handler returns before the second block, which
            // only logs.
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
     * Stores upload or download progress per temp id in progresses1, then asks the adapter to
     * redraw that row.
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
                // A reported 0 is stored as 1, so this path never puts 0 into progresses1. For
                // example, a 0 from the sender is shown as 1.
                if (progressCount == 0) {
                    progressCount = 1;
                }
                // Both branches read the same extras and store the count the same way.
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
     * Replaces every list entry whose temp id matches with a fresh copy from the database, then
     * notifies the adapter.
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
                    // A non-zero msg_id means the server id is known. The final notifyItemChanged
                    // covers the case where no row matched by temp id.
                    if (msg_id != 0) {
                        temp_msg_id = intent.getExtras().getInt("temp_msg_id", 0);
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).getTemp_message_id() == temp_msg_id) {

                                // Passes 2 for group chats and 1 otherwise when loading the stored
                                // message.
                                messages.set(i, Utils.realmMessagestoMessage(RealmAdapter.getMessageModel(msg_id, temp_msg_id, friendDetail.isGroup() ? 2 : 1, realm)));

                                if (mChatAdapter.notifyChatIItem(temp_msg_id, msg_id)) {
                                    AppLog.Log(TAG, "mHandleMessageDelivery", "notified item from if");
                                }
                            }

                        }

                        mChatAdapter.notifyItemChanged(mChatAdapter.findHolderPosition(temp_msg_id, msg_id));
                    } else {
                        AppLog.Log(TAG, "mHandleMessageDelivery", "5");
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

                    temp_msg_id = intent.getExtras().getInt("temp_msg_id", 0);
                    if (mChatAdapter.notifyChatIItem(temp_msg_id, 0)) {
                        AppLog.LogE(TAG, "mHandleMessageDelivery", "notified item from catch");
                    }
                }

            } catch (Exception ex2) {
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

    private long startTime = 0;

}
