package com.zaltalix.bowerchat;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.adapter.ChatAdapterBroadcastRecycler;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.LocationHelper;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.photoselector.photoselector.model.PhotoModel;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.utils.VideoRequestHandler;
import com.zaltalix.bowerchat.xmpp.XmppManager;

import io.realm.Realm;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class ChatBroadcastActivity extends AppCompatActivity implements
        View.OnClickListener, LocationHelper.MyLocationListener {

    private final String TAG = ChatBroadcastActivity.class.getSimpleName();

    /**
     * Static, so every instance of this activity shares the same recording path.
     */
    private static String mFileName = null;

    private EditText etMessage;
    private ImageButton btnSend;
    private ImageButton ivSendPhoto;
    private RecyclerView lvChat;
    private ChatAdapterBroadcastRecycler mChatAdapter;

    private TextView tvUnreadMessages;

    MyApplication myApp;
    private LinearLayout ll_chat_panel;
    XMPPConnection connection;
    XmppManager xmppManager;

    private ImageButton ivSendVoiceRecord;

    public Realm realm;


    public UserDetail myDetail, friendDetail;

    Uri imageUri;
    List<Message> messages;
    MediaPlayer myPlayer;

    private View recordPanel;
    private TextView recordTimeText;
    TextView tvSoundRecording;
    ImageButton btnCancelRecord;
    ImageButton btnPlayPuase;
    ImageButton btnSendRecord;
    ImageButton btnStopRecord;

    int id = 1;
    private long writingTime = 0L;

    private int visibleThreshold = 2;



    /**
     * Page size for loaded messages, also used to decide whether older pages remain.
     */
    public static int limit = 20;

    private boolean loadingFinished = false;
    private boolean loading;


    int localMsgId;


    VideoRequestHandler videoRequestHandler;

    /**
     * Recording starts only when the microphone permission is already granted; otherwise this tap
     * only requests it, and the user must tap again after granting.
     */
    View.OnClickListener onClickRecord = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(ChatBroadcastActivity.this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestMicPermission();
            } else {
                try {
                    // Recording starts before any panel is switched. If it throws, the rest of
                    // this block is skipped and the normal chat panel stays visible.
                    startRecording();
                    ll_chat_panel.setVisibility(View.GONE);
                    recordPanel.setVisibility(View.VISIBLE);
                    tvSoundRecording = (TextView) findViewById(R.id.tv_sound_recording);
                    tvSoundRecording.setVisibility(View.VISIBLE);
                    btnSendRecord = (ImageButton) findViewById(R.id.btn_send_record);
                    btnSendRecord.setVisibility(View.GONE);
                    btnCancelRecord = (ImageButton) findViewById(R.id.btn_cancel_record);
                    btnCancelRecord.setVisibility(View.GONE);
                    btnPlayPuase = (ImageButton) findViewById(R.id.btn_play_pause_record);
                    btnStopRecord = (ImageButton) findViewById(R.id.btn_stop_record);
                    btnStopRecord.setVisibility(View.VISIBLE);
                    // The play, send and cancel controls get their listeners only after recording
                    // stops, so none of them can act on a file that is still being written.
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
                                    // The shared static file name is the path just recorded.
                                    // Sending resets the panel and timer text to the idle state,
                                    // as cancel does.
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
                                    // Playback of the recording is stopped before its file is
                                    // deleted.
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
     * Realm instances are confined to the thread that opened them, so this background thread opens
     * its own rather than using the activity's.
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
                // The badge shows the sum of both unread counts, for example 3 group plus 4 chat
                // gives 7.
                count = groupBadgeCount + chatBadgeCount;
                final int FINAL_BADGE_COUNT = count;

                // Views may only be touched on the UI thread, so the count is posted back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A zero count hides the badge and resets its text to "0".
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restores the pending image URI saved under "image". A missing or unparsable value is
        // caught, and imageUri stays null.
        if (savedInstanceState != null) {
            try {
                imageUri = Uri.parse(savedInstanceState.getString("image"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A window feature must be requested before setContentView, or the framework throws.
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
        // -1 is the default meaning no target message, so the chat loads normally.
        if (localMsgId == -1) {
            loadAndSetChatData(realm);
        }
        //otherwise load the chat and scroll to the given message
        else {

            // The loading flag stays true while the target message is located and the chat around
            // it is loaded, then is cleared.
            loading = true;
            findMessageLoadChatDataAndScroll(realm, localMsgId);
            loadAndSetChatDataForScroll(realm);
            loading = false;
        }

        try {
            // Fewer messages than one page means there is nothing older to page in. With limit 20
            // and 12 loaded messages, loadingFinished becomes true. If messages is still null, the
            // exception is only logged.
            if (messages.size() < limit) {
                loadingFinished = true;
            }
        } catch (Exception e) {
            AppLog.LogE(TAG, "onCreate", String.valueOf(e));
        }

        // If the action bar cannot be set up, the user sees a general error and the activity
        // finishes.
        try {
            setUpActionBar();
        } catch (Exception e) {
            Toast.makeText(ChatBroadcastActivity.this, getString(R.string.error_general), Toast.LENGTH_SHORT).show();
            finish();
        }

        // The send button starts hidden and appears only while the text field is non-empty. The
        // photo and voice buttons take its place when the field is empty.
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
                    // When the field becomes empty in a one-to-one chat, an "onOff" message with
                    // status 1 goes to the friend's JID on the configured XMPP server. Group chats
                    // never get this or typing notices.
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
                        // Typing notices are throttled to one per 2500 ms. With writingTime at 0
                        // the first keystroke sends at once. After a send at t=10000, keystrokes
                        // at 11000 and 12400 send nothing, and one at 12600 sends again.
                        if (timeDiff > 2500) {
                            // The timestamp moves even when the connection is down, so a dropped
                            // notice still starts a new 2500 ms wait.
                            writingTime = Calendar.getInstance().getTimeInMillis();
                            if (etMessage.getText().length() != 0&&!friendDetail.isGroup()) {
                                // The manager and connection are fetched again on every throttled
                                // send rather than reused from the fields.
                                myApp = (MyApplication) ChatBroadcastActivity.this.getApplication();
                                xmppManager = myApp.getXmppManager();
                                connection = xmppManager.returnConnection();
                                String buddyJID = friendDetail.getPhoneNo() + "@" + getResources().getString(R.string.xmpp_server);
                                MessageModel sendWriting = new MessageModel();
                                sendWriting.setFriendId(friendDetail.getUserId());
                                sendWriting.setRoute("isWriting");
                                // A typing notice is sent only while connected; otherwise it is
                                // dropped without retry.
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


        getUserLastSeen();
        clearNotifications();
        // Shared content is handled by message_type. 2 starts one upload task per image, 3 opens
        // one video preview per path with request code 110, 1 puts text in the field, 7 sends
        // sounds and 8 sends files. Any other type is ignored.
        if( getIntent().getStringArrayListExtra("share_paths")!=null){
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
                    Intent in=new Intent(ChatBroadcastActivity.this, VideoPreviewActivity.class);
                    in.putExtra("image",paths.get(i));
                    in.putExtra("friend_detail",friendDetail);
                    startActivityForResult(in,110);
                }
            }else if(message_type==1){ // text
                // Each path overwrites the field, so only the last shared text remains.
                for(int i=0;i<paths.size();i++){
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

        if(getIntent().getParcelableArrayListExtra("messages")!=null){
            ArrayList<MessageModel> messages=   getIntent().getParcelableArrayListExtra("messages");
            handleForwardedMessages(messages);
        }
        // The unread badge is refreshed last, after any shared or forwarded content has been
        // queued.
        setUnreadMessages();


    }

    /**
     * Text (-1 and 1), location (4) and contact (6) messages are prepared and sent at once. Sound
     * (7), file (8), video (3) and image (2) are marked as forwarding and only added to the chat
     * list here. Any other type is skipped.
     */
    private void handleForwardedMessages(ArrayList<MessageModel> mesajlar) {
        for (MessageModel msg : mesajlar) {
            switch (msg.getMessageType()) {
                case -1: {
                    final MessageModel msgThatWillBeSent = prepareTextMessage(msg.getMessage(), realm);
                    sendMessage(msgThatWillBeSent, msgThatWillBeSent.getTempMsgID());
                    break;
                }
                case 1: {
                    final MessageModel msgThatWillBeSent = prepareTextMessage(msg.getMessage(), realm);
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
                            // The list can still be null if no chat data was loaded, so an empty
                            // one is created before appending.
                            if (messages == null)
                                messages = new ArrayList<Message>();
                            // Inserting at index messages.size() appends to the end, and the view
                            // then scrolls to the new last item.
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
                    prepareAndSendContactMessage(msg.getMessage());
                    break;

                default:
                    break;
            }
        }
    }



}
