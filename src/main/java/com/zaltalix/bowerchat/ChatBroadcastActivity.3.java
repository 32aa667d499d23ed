package com.zaltalix.bowerchat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.adapter.ChatAdapterBroadcastRecycler;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.LocationHelper;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.utils.AudioRecorder;
import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import io.realm.Realm;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * This is chat broadcast activity
 */
public class ChatBroadcastActivity extends AppCompatActivity implements View.OnClickListener, LocationHelper.MyLocationListener {

    /**
     * Request code for the microphone permission; a permission result must be matched against this
     * same value.
     */
    int REQUEST_AUDIO_PERMISSION=18;
    //region private widgets
    private final String TAG = ChatBroadcastActivity.class.getSimpleName();
    private RecyclerView lvChat;
    private ImageButton btnSend;
    private ImageButton ivSendPhoto;
    private ImageButton ivSendVoiceRecord;
    private ImageView ivBackground;
    private EditText etMessage;
    private ImageView emojiButton;
    private LinearLayout ll_chat_panel;
    private TextView tvSubTitle;
    private View recordPanel;
    private TextView recordTimeText;
    LinearLayoutManager layoutManager;
    ImageView ivScrollToBottom;
    /**
     * Once this is true, scrolling to the top no longer triggers loading of older messages.
     */
    private boolean loadingFinished = false;
    private boolean loading;
    private int lastVisibleItem, totalItemCount;
    /**
     * Offset of the next page to load. loadMore advances it by limit before each load, so it goes
     * 0, 20, 40.
     */
    public int offset = 0;
    /**
     * Page size. It is static, so every instance of this activity shares it.
     */
    public static int limit = 20;
    private ChatAdapterBroadcastRecycler mChatAdapter;
    private Dialog dialog;
    private TextView tvUnreadMessages;
    List<Message> messages;
    //endregion
    int id = 1;
    private static String mFileName = null;
    private AudioRecorder audioRecorder;
    private Timer timer;
    private long startTime = 0L;
    public UserDetail friendDetail ;
    public Realm realm;
    /**
     * Preferences key under which the unsent draft of this chat is stored. It is read back into
     * the message field when the views are built.
     */
    String extensionLastMessage = "broadcast_";

    private void initViews(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // A custom wallpaper (.jpg path) is stored under bgPathInfo; otherwise the default background is shown.
        String bgpathInfo = prefs.getString("bgPathInfo","");
        // Only a stored value containing ".jpg" counts as a custom wallpaper. The "default
        // wallpaper" choice stores a drawable's toString(), which fails this test, so the default
        // background comes back on the next start.
        if (!bgpathInfo.contains(".jpg")) {
            ivBackground = (ImageView) findViewById(R.id.iv_wallpaper);
            if (ivBackground != null ) {
                ivBackground.setImageResource(R.drawable.chatScreenBackground);
            }
        } else {

            // A stored path whose file no longer exists falls through to the default background.
            final File bgImg = new File(bgpathInfo);
            if(bgImg.exists()){
                ivBackground = (ImageView) findViewById(R.id.iv_wallpaper);
                if (ivBackground != null) {
                    // The image view is hidden because the wallpaper is drawn as the window
                    // background instead.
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

        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }


        layoutManager = new LinearLayoutManager(this);
        // Items fill from the bottom, so a short conversation sits just above the input panel
        // rather than at the top.
        layoutManager.setStackFromEnd(true);

        int rghtMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams lpRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpRight.setMargins(0, 0, 0, rghtMargin);

        lvChat.setLayoutManager(layoutManager);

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

                // The jump button shows only when at least two items lie below the last visible
                // one. With 30 items and position 27 last visible, 28 > 27 and the button shows;
                // with 28 last visible, it hides.
                if(mChatAdapter.getItemCount()-2 > layoutManager.findLastVisibleItemPosition() ){

                    ivScrollToBottom.setVisibility(View.VISIBLE);

                }else{

                    ivScrollToBottom.setVisibility(View.GONE);
                }

                // Load older messages when the top of the list is reached
                if (!loadingFinished ) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager
                            .findFirstVisibleItemPosition();


                    // Older messages load only when the first item is visible and the loaded list
                    // holds at least a full page. Fewer than limit messages means there is nothing
                    // older to fetch.
                    if (!loading
                            && lastVisibleItem == 0
                            && messages.size() >= limit) {
                        // The flag is cleared as soon as loadMore returns, so it only blocks
                        // re-entry from scroll callbacks raised during that call.
                        loading = true;

                        loadMore();

                        loading = false;

                    }
                }

            }
        });


        // Disable item animations
        lvChat.setItemAnimator(null);

        ProgressBar loadingFriendDetail = (ProgressBar) findViewById(R.id.pb_loading_f);
        ProgressDialog dialog = new ProgressDialog(ChatBroadcastActivity.this);

        ivSendPhoto = (ImageButton) findViewById(R.id.iv_send_photo);
        ivSendPhoto.setEnabled(true);
        ivSendPhoto.setOnClickListener(this);

        ivSendVoiceRecord = (ImageButton) findViewById(R.id.iv_send_voice_record);
        ivSendVoiceRecord.setEnabled(true);
        ll_chat_panel = (LinearLayout) findViewById(R.id.ll_chat_panel);

        recordPanel = findViewById(R.id.ll_record_panel);
        recordTimeText = (TextView) findViewById( R.id.recording_time_text);

        ivSendVoiceRecord.setOnClickListener(onClickRecord);





        // The layout must declare this view as an EmojiconEditText, or this cast throws.
        etMessage = (EmojiconEditText) findViewById(R.id.et_message);

        etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Hides the soft keyboard when the message field loses focus.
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
                // same click handling. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    btnSend.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        etMessage.setText(prefs.getString(extensionLastMessage, ""));


        final View rootView = findViewById(R.id.root_view);
        emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        emojiButton.setEnabled(true);
        // Give the topmost view of your activity layout hierarchy. This will be used to measure soft keyboard height
// Create a general purpose popup for emoticon keyboard


        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        // The popup measures the soft keyboard height from the root view. Its size is set before
        // any show, so it can take the keyboard's place.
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
                // Action 0 is ACTION_DOWN. A single KEYCODE_DEL down event removes one character
                // before the cursor, like the keyboard's own backspace key.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                etMessage.dispatchKeyEvent(event);
            }
        });

// Set on dismiss listener
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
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
                // The popup occupies the keyboard's area, so it is closed when the keyboard
                // closes.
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

                if (!popup.isShowing()) {

                    // With the keyboard already open, the popup is shown over it at once.
                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    } else {
                        // Otherwise the field is focused and the keyboard opened first. The popup
                        // is queued with showAtBottomPending because it takes its size from the
                        // keyboard.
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

    void requestMicPermission(){
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                REQUEST_AUDIO_PERMISSION);

    }
    /**
     * Records to <external storage>/BowerChat/bower_sound/<userId>_yyyyMMdd_HHmmss.wav. The
     * second-level timestamp keeps file names apart between recordings.
     */
    private void startRecording() {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());

        String root = Environment.getExternalStorageDirectory()
                .toString();
        File soundFolder = new File(root + File.separatorChar + "BowerChat"
                + File.separatorChar + "bower_sound");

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



        // mFileName is static, so it holds the path of the most recent recording across instances.
        mFileName = voiceFile.getPath();

        audioRecorder =
                AudioRecorder
                        .getInstanse(mFileName, true, getApplicationContext());

        audioRecorder.startRecording();

        // uptimeMillis is used so that changes to the wall clock do not affect the elapsed
        // recording time.
        startTime = SystemClock.uptimeMillis();

        timer = new Timer();
        MyTimerTask myTimerTask = new MyTimerTask();
        // The task first runs one second after recording starts and then once every second.
        timer.schedule(myTimerTask, 1000, 1000);

        vibrate();


    }

    private void stopRecording() {
        try {
            // Any failure while stopping is reported with a toast instead of being thrown.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A group whose image name contains "broadcast" gets the broadcast menu, other groups get
        // the group menu, and single users get the person menu.
        if (friendDetail.isGroup()) {
            MenuInflater inflater = getMenuInflater();
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (friendDetail.getImage().contains("broadcast")) {
                inflater.inflate(
                        R.menu.chat_options_broadcast,
                        menu);
                // Print is hidden below API 21. Every inflated menu must contain action_print, or
                // findItem returns null here.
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

    private void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must match the one used when the chat notification was posted.
        notificationManager.cancel(101);
    }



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


            case R.id.action_group_detail:

                Intent detailIntent;

                if (!friendDetail.isGroup()) {

                    detailIntent = new Intent(this,
                            UserDetailActivity.class);
                } else {
                    // Detail screens are chosen by the same rule as the menus: single user,
                    // broadcast (image name contains "broadcast"), or group.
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
                // Only unhandled items go to the superclass; every handled item returns true to
                // consume the selection.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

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
                        // The stored value has no ".jpg" in it, which is what makes initViews pick
                        // the default background.
                        editor.putString("bgPathInfo", ContextCompat.getDrawable(getApplicationContext(), R.drawable.chatScreenBackground).toString());
                        editor.apply();
                        break;

                }

            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    private void setWalllpaper() {

        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 105 must match the result handling for the picked wallpaper image.
        startActivityForResult( i, 105);


    }


    private void friendDetail() {

        Intent intent = new Intent(this, BroadcastDetailActivity.class);
        intent.putExtra("friend_detail",friendDetail);
        startActivity(intent);
    }

    private void friendGallery() {

        Intent intent = new Intent(this, UserDetailGalleryActivity.class);
        intent.putExtra("friend_detail",friendDetail);
        startActivity(intent);
    }

    private void callFriend() {

        try {

            // ACTION_DIAL only opens the dialer with the number filled in and places no call. Any
            // failure to start it is reported as a missing SIM card.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // Country code and number are joined with no separator into one tel: URI.
            callIntent.setData(Uri.parse("tel:"+ friendDetail.getPhoneCode() + friendDetail.getPhoneNo()));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),getString(R.string.no_sim_card),Toast.LENGTH_LONG).show();
        }

    }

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
        // The profile image URL is the media base address followed by the stored image name.
        aQuery.id(ivUser).image("http://media.example/images/" + friendDetail.getImage());
        //endregion

        //region TellNo, Show Person Tell No
        TextView tvTell = (TextView)dialog.findViewById(R.id.tv_tell_no_profile);
        tvTell.setText(friendDetail.getPhoneCode() + " " + friendDetail.getPhoneNo() );
        //endregion

        dialog.show();



    }

    private void setUpActionBar() {

        try {

            // The status bar color is set only on API 21 and above. The system bar background flag
            // must be set and translucency cleared for the color to show.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryDark));

            }
        // Any failure while configuring the action bar, such as a missing action bar, is ignored,
        // and the rest of the setup still runs.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setCustomView(R.layout.new_toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().getCustomView().findViewById(R.id.iv_back).setOnClickListener(this);
        }catch (Exception e){
        }
        findViewById(R.id.ll_title_part).setOnClickListener(this);
        tvSubTitle = (TextView) findViewById(R.id.tv_sub_title_actionbar);
        TextView tvTitle = (TextView) findViewById(R.id.title_actionbar);
        // Without a usable friend detail the activity is finished, and the rest of the setup is
        // skipped.
        try {
            tvTitle.setText(friendDetail.getName());
        } catch (Exception e) {
            finish();
            return;
        }

        ImageView ivImage = (ImageView) findViewById(R.id.iv_image_logo);
        ivImage.setOnClickListener(this);

        Picasso.with(getApplicationContext())
                .load("http://media.example/images/" + friendDetail.getImage()).placeholder(R.drawable.ic_camera_black_48dp)
                .error(R.drawable.ic_camera_grey600_48dp).into(ivImage);

        tvUnreadMessages = (TextView) findViewById(R.id.tv_unread_messages);


    }

    public void loadMore() {

        // The offset moves forward a full page before loading, so the first call fetches from 20.
        offset += limit;

        loadMoreChatData(realm);

    }



}
