package com.zaltalix.bowerchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.fragments.GalleryFragment;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.photoselector.photoselector.ui.PhotoPreviewActivity;
import com.zaltalix.bowerchat.photoselector.photoselector.ui.PhotoSelectorActivity;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.services.ChatService;
import com.zaltalix.bowerchat.xmpp.XmppManager;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import io.realm.Realm;

/**
 * The media jobs of the chat screen (ChatActivity with a registered friend, whose phone is a second
 * XMPP client here): sending and receiving images, voice messages and files, the full-screen
 * viewer and the chat's gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityMediaTest {

    private UserDetail me;
    private UserDetail friend;
    private XMPPTCPConnection friendClient;
    private final List<DefaultExtensionElement> friendReceived = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // one external storage for the whole run, as on a phone: the app keeps its folders in statics
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.rootPath).getParentFile().toPath());
        Host.setUp();
        MediaProvider.rows.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
        me = Host.registerUser("Ayla");
        friend = Host.registerUser("Berk");
        Host.signIn(me);
        xmppAccount(me);
        xmppAccount(friend);
        // the friend is one of my contacts, as the contacts sync leaves it
        Realm realm = Realm.getDefaultInstance();
        RealmAdapter.insertOrUpdateUser(friend, realm);
        realm.close();
    }

    @After
    public void tearDown() {
        if (friendClient != null) {
            friendClient.disconnect();
        }
        Host.tearDown();
    }

    @Test
    public void sendsPhotosFromTheGallery() throws Exception {
        photo("DCIM/Camera/first.jpg");
        photo("DCIM/Camera/second.jpg");
        friendOnline();
        ChatActivity chat = openChat();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(chat).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra("progressCount", -1));
            }
        }, new IntentFilter("message_progress"));

        PhotoSelectorActivity selector = attach(chat, R.id.tv_gellary_chat_menu, PhotoSelectorActivity.class);
        GridView grid = selector.findViewById(R.id.gv_photos_selector);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        selector.findViewById(R.id.tv_next_selector).performClick();
        PhotoPreviewActivity preview = Host.launchNext(PhotoPreviewActivity.class);
        ((EditText) preview.findViewById(R.id.et_photo_preview_header)).setText("sunset");
        preview.findViewById(R.id.iv_send_icon).performClick();
        idleFor(700);
        returnResult(preview, selector);
        returnResult(selector, chat);
        idleFor(500);

        Host.waitFor("both images sent", () -> mine(2).size() == 2 && mine(2).stream().allMatch(m -> m.getStatus() == 1));
        Host.waitFor("the friend gets both", () -> toFriend("2").size() == 2);
        List<String> texts = toFriend("2");
        assertTrue(texts.get(0).endsWith("?--sunset") || texts.get(1).endsWith("?--sunset"));
        for (String text : texts) {
            String name = text.split("\\?--")[0];
            assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "BowerChat/bower_images_out/" + name).toPath()), download(name));
        }
        assertTrue(progress.contains(100));
        assertTrue(progress.stream().anyMatch(p -> p > 0 && p < 100));
        assertEquals(R.drawable.ic_check_grey600_18dp, statusIcon(chat, 0, R.id.iv_mine_image_send_status));
    }

    @Test
    public void sendsPhotoFromTheCamera() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        friendOnline();
        ChatActivity chat = openChat();

        chat.findViewById(R.id.iv_send_photo).performClick();
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        writePhoto(new File(dataOf(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))));
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        Host.waitFor("the preview", () -> Host.started(PhotoPreviewActivity.class));
        PhotoPreviewActivity preview = Host.launchNext(PhotoPreviewActivity.class);
        preview.findViewById(R.id.rl_photo_prev_btn_send).performClick();
        idleFor(700);
        returnResult(preview, chat);
        idleFor(500);

        Host.waitFor("the photo sent", () -> mine(2).size() == 1 && mine(2).get(0).getStatus() == 1);
        Host.waitFor("the friend gets it", () -> toFriend("2").size() == 1);
        assertTrue(download(toFriend("2").get(0).split("\\?--")[0]).length > 0);
    }

    @Test
    public void retriesFailedUpload() throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "BowerChat/bower_images_out/" + friend.getUserId() + "_1.jpg");
        writePhoto(image);
        stored(image.getPath() + "?--", 2, 99);
        friendOnline();
        ChatActivity chat = openChat();
        assertEquals(R.drawable.error, statusIcon(chat, 0, R.id.iv_mine_image_send_status));

        row(chat, 0).findViewById(R.id.cpb_mine_image_progress).performClick();
        Host.waitFor("the upload done", () -> mine(2).get(0).getStatus() == 1);
        Host.waitFor("the friend gets it", () -> toFriend("2").size() == 1);
        assertArrayEquals(Files.readAllBytes(image.toPath()), download(image.getName()));
    }

    @Test
    public void receivedImageIsDownloaded() throws Exception {
        friendOnline();
        appOnline();
        ChatActivity chat = openChat();
        byte[] photo = Files.readAllBytes(writePhoto(new File(Host.app().getCacheDir(), "p.jpg")).toPath());
        String name = friendSends(2, me.getUserId() + "_" + System.currentTimeMillis() + ".jpg", photo, "?--hello");

        File local = new File(Environment.getExternalStorageDirectory(), "BowerChat/bower_images_in/" + name);
        Host.waitFor("the image downloaded", () -> theirs(2).size() == 1 && theirs(2).get(0).getDownload_status() == 2);
        assertArrayEquals(photo, Files.readAllBytes(local.toPath()));
        assertTrue(Host.visibleTexts(row(chat, 0)).contains("hello"));
    }

    @Test
    public void receivedImageWaitsForTapOnMobileWhenWifiOnly() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("prefs_data_photos", "1").commit();
        friendOnline();
        appOnline();
        ChatActivity chat = openChat();
        String name = friendSends(2, me.getUserId() + "_" + System.currentTimeMillis() + ".jpg",
                Files.readAllBytes(writePhoto(new File(Host.app().getCacheDir(), "p.jpg")).toPath()), "");
        Host.waitFor("the image row", () -> theirs(2).size() == 1 && row(chat, 0) != null);
        Host.idleFor(300);
        assertEquals(0, theirs(2).get(0).getDownload_status());

        row(chat, 0).findViewById(R.id.cpb_friend_image_progress).performClick();
        Host.waitFor("the image downloaded", () -> theirs(2).get(0).getDownload_status() == 2);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BowerChat/bower_images_in/" + name).exists());
    }

    @Test
    public void downloadsOffInSettingsAskToEnableThem() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("prefs_data_photos", "0").commit();
        friendOnline();
        appOnline();
        ChatActivity chat = openChat();
        friendSends(2, me.getUserId() + "_" + System.currentTimeMillis() + ".jpg",
                Files.readAllBytes(writePhoto(new File(Host.app().getCacheDir(), "p.jpg")).toPath()), "");
        Host.waitFor("the image row", () -> theirs(2).size() == 1 && row(chat, 0) != null);

        row(chat, 0).findViewById(R.id.cpb_friend_image_progress).performClick();
        Host.idleFor(300);
        assertEquals(chat.getString(R.string.text_open_download_settings), ShadowToast.getTextOfLatestToast());
        assertEquals(0, theirs(2).get(0).getDownload_status());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void recordsAndSendsVoiceMessage() throws Exception {
        friendOnline();
        ChatActivity chat = openChat();

        chat.findViewById(R.id.iv_send_voice_record).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_record_panel).getVisibility());
        chat.findViewById(R.id.btn_stop_record).performClick();
        chat.findViewById(R.id.btn_send_record).performClick();

        Host.waitFor("the voice message sent", () -> mine(7).size() == 1 && mine(7).get(0).getStatus() == 1);
        Host.waitFor("the friend gets it", () -> toFriend("7").size() == 1);
        File recording = new File(mine(7).get(0).getMessage());
        assertArrayEquals(Files.readAllBytes(recording.toPath()), download(toFriend("7").get(0)));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void recordsVoiceMessageOnItsOwnScreen() throws Exception {
        friendOnline();
        ChatActivity chat = openChat();

        SoundActivity recorder = attach(chat, R.id.tv_sound_chat_menu, SoundActivity.class);
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_stop).performClick();
        recorder.findViewById(R.id.btn_send).performClick();
        returnResult(recorder, chat);

        Host.waitFor("the voice message sent", () -> mine(7).size() == 1 && mine(7).get(0).getStatus() == 1);
        Host.waitFor("the friend gets it", () -> toFriend("7").size() == 1);
        assertTrue(download(toFriend("7").get(0)).length > 0);
    }

    @Test
    public void receivesAndPlaysVoiceMessage() throws Exception {
        friendOnline();
        appOnline();
        ChatActivity chat = openChat();
        byte[] voice = audio();
        String name = friendSends(7, me.getUserId() + "_" + System.currentTimeMillis() + ".wav", voice, "");

        Host.waitFor("the voice message downloaded", () -> theirs(7).size() == 1 && theirs(7).get(0).getDownload_status() == 2);
        assertArrayEquals(voice, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "BowerChat/bower_sound/" + name).toPath()));
        Host.waitFor("the row redrawn", () -> Host.visibleTexts(row(chat, 0)).contains("00:01"));
        row(chat, 0).findViewById(R.id.btn_friend_sound_play).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.btn_friend_sound_pause).getVisibility());
        idleFor(1000);
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.btn_friend_sound_play).getVisibility());
    }

    @Test
    public void sendsFile() throws Exception {
        File report = new File(Environment.getExternalStorageDirectory(), "Download/report.pdf");
        byte[] content = "%PDF-1.4 quarterly report".getBytes("UTF-8");
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), content);
        friendOnline();
        ChatActivity chat = openChat();

        pickFile(chat, report);

        Host.waitFor("the file sent", () -> mine(8).size() == 1 && mine(8).get(0).getStatus() == 1);
        Host.waitFor("the friend gets it", () -> toFriend("8").size() == 1);
        String name = toFriend("8").get(0);
        assertTrue(name, name.endsWith("report.pdf"));
        assertArrayEquals(content, download(name));
    }

    @Test
    public void refusesUnsupportedAndTooLargeFiles() throws Exception {
        File archive = new File(Environment.getExternalStorageDirectory(), "Download/photos.zip");
        archive.getParentFile().mkdirs();
        Files.write(archive.toPath(), new byte[]{1, 2, 3});
        File big = new File(Environment.getExternalStorageDirectory(), "Download/big.pdf");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(31L * 1024 * 1024);
        }
        ChatActivity chat = openChat();

        int toasts = ShadowToast.shownToastCount();
        pickFile(chat, archive);
        // the chooser's hint, then the refusal
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(chat.getString(R.string.text_suppoted_files), ShadowToast.getTextOfLatestToast());
        assertEquals(0, mine(8).size());

        pickFile(chat, big);
        Host.waitFor("the too large file refused", () -> chat.getString(R.string.upload_file_limit).equals(ShadowToast.getTextOfLatestToast()));
        Host.waitFor("its message removed", () -> mine(8).isEmpty() && ((RecyclerView) chat.findViewById(R.id.lv_chat)).getAdapter().getItemCount() == 0);
        for (File copy : new File(Environment.getExternalStorageDirectory(), "BowerChat/bower_files_out").listFiles((dir, name) -> name.endsWith("-big.pdf"))) {
            copy.delete();
        }
    }

    @Test
    public void receivesAndOpensFile() throws Exception {
        friendOnline();
        appOnline();
        ChatActivity chat = openChat();
        byte[] content = "%PDF-1.4 minutes".getBytes("UTF-8");
        String name = friendSends(8, me.getUserId() + "_" + System.currentTimeMillis() + "-minutes.pdf", content, "");

        Host.waitFor("the file downloaded", () -> theirs(8).size() == 1 && theirs(8).get(0).getDownload_status() == 2);
        File local = new File(Environment.getExternalStorageDirectory(), "BowerChat/bower_files_in/" + name);
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
        Host.waitFor("the row redrawn", () -> Host.visibleTexts(row(chat, 0)).stream().anyMatch(t -> t.startsWith("minutes.pd...")));
        row(chat, 0).findViewById(R.id.ll_friend_file).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void opensImagesFullScreenAndSwipes() throws Exception {
        List<File> images = new ArrayList<>();
        for (String name : new String[]{"_1.jpg", "_2.jpg"}) {
            images.add(writePhoto(new File(Environment.getExternalStorageDirectory(), "BowerChat/bower_images_out/" + friend.getUserId() + name)));
            stored(images.get(images.size() - 1).getPath() + "?--", 2, 1);
        }
        ChatActivity chat = openChat();

        row(chat, 1).findViewById(R.id.iv_mine_image).performClick();
        FullScreenView viewer = Host.launchNext(FullScreenView.class);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        Host.idle();
        View first = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Host.visibleTexts(pager.getChildAt(i)).contains("1/2")) {
                first = pager.getChildAt(i);
            }
        }
        first.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(images.get(0)), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void showsChatGalleryTabs() throws Exception {
        String prefix = friend.getUserId() + "_";
        writePhoto(new File(Environment.getExternalStorageDirectory(), "BowerChat/bower_images_out/" + prefix + "1.jpg"));
        File sound = new File(Environment.getExternalStorageDirectory(), "BowerChat/bower_sound/" + prefix + "2.wav");
        Files.write(sound.toPath(), audio());
        File file = new File(Environment.getExternalStorageDirectory(), "BowerChat/bower_files_out/" + prefix + "3-notes.pdf");
        Files.write(file.toPath(), new byte[]{1});
        File video = new File(Environment.getExternalStorageDirectory(), "BowerChat/bower_video_out/" + prefix + "4.mp4");
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:duration=1", "-pix_fmt", "yuv420p", video.getPath());
        ChatActivity chat = openChat();

        shadowOf(chat).clickMenuItem(R.id.action_person_gallery);
        UserDetailGalleryActivity gallery = Host.launchNext(UserDetailGalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.pager);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList(gallery.getString(R.string.photos), gallery.getString(R.string.videos),
                gallery.getString(R.string.sounds), gallery.getString(R.string.files)), tabs);
        int[] expected = {1, 1, 1, 1};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            Host.idle();
            GalleryFragment tab = (GalleryFragment) pager.getAdapter().instantiateItem(pager, i);
            RecyclerView list = tab.getView().findViewById(R.id.list);
            assertEquals(tabs.get(i), expected[i], list.getAdapter().getItemCount());
        }
    }

    // ---------------------------------------------------------------- helpers

    private ChatActivity openChat() {
        Intent intent = new Intent(Host.app(), ChatActivity.class);
        intent.putExtra("friend_detail", friend);
        ChatActivity chat = Host.launch(ChatActivity.class, intent);
        Host.idle();
        return chat;
    }

    /** Opens the chat's attachment menu, taps the item and brings up the screen it starts. */
    private <T extends Activity> T attach(ChatActivity chat, int item, Class<T> next) {
        shadowOf(chat).clickMenuItem(R.id.actions_attachments);
        chat.findViewById(item).performClick();
        idleFor(1000);
        return Host.launchNext(next);
    }

    /** Picks a file in the chooser the chat opens from its attachment menu. */
    private static void pickFile(ChatActivity chat, File file) {
        shadowOf(chat).clickMenuItem(R.id.actions_attachments);
        chat.findViewById(R.id.tv_file_chat_menu).performClick();
        idleFor(1000);
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Host.idle();
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    private static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.idle();
    }

    /** The chat row at this position, as shown. */
    private static View row(ChatActivity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.lv_chat);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The drawable resource a view of a chat row shows. */
    private static int statusIcon(ChatActivity chat, int position, int id) {
        RecyclerView list = chat.findViewById(R.id.lv_chat);
        ImageView icon = list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The messages of this type I sent, as the app stores them. */
    private List<Message> mine(int type) {
        Realm realm = Realm.getDefaultInstance();
        try {
            List<Message> sent = new ArrayList<>();
            for (Message m : realm.where(Message.class).findAll()) {
                if (m.getMessage_type() == type && m.getUser_id() == me.getUserId()) {
                    sent.add(m);
                }
            }
            return sent;
        } finally {
            realm.close();
        }
    }

    /** The messages of this type the friend sent me, as the app stores them. */
    private List<Message> theirs(int type) {
        Realm realm = Realm.getDefaultInstance();
        try {
            List<Message> received = new ArrayList<>();
            for (Message m : realm.where(Message.class).findAll()) {
                if (m.getMessage_type() == type && m.getUser_id() == friend.getUserId()) {
                    received.add(m);
                }
            }
            return received;
        } finally {
            realm.close();
        }
    }

    /** A message I sent earlier, as the app stores it (status 1 sent, 99 upload failed). */
    private void stored(String text, int type, int status) {
        MessageModel model = new MessageModel();
        model.setMessage(text);
        model.setMessageType(type);
        model.setFriendId(friend.getUserId());
        model.setUserID(me.getUserId());
        model.setWho(1);
        model.setMessageStatus(status);
        model.setTempMsgID(1000000 + new Random().nextInt(1000000));
        model.setTime(String.valueOf(System.currentTimeMillis()));
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmAdapter.updateLastMessageId(RealmAdapter.insertMessage(model, realm), friend.getUserId(), false, realm);
        } finally {
            realm.close();
        }
    }

    /**
     * The user's XMPP account, as registration leaves it. Numbers come round again in later runs,
     * so an account an earlier run left under this number is removed first (the server's user
     * REST call, as MyApplication makes it).
     */
    private static void xmppAccount(UserDetail user) throws Exception {
        HttpURLConnection delete = (HttpURLConnection) new URL("http://xmpp.example:9090/plugins/restapi/v1/users/" + user.getPhoneNo()).openConnection();
        delete.setRequestMethod("DELETE");
        delete.setRequestProperty("Authorization", "secretkey");
        delete.getResponseCode();
        XMPPTCPConnection connection = xmppConnection();
        AccountManager.getInstance(connection).createAccount(user.getPhoneNo(), user.getCode());
        connection.disconnect();
    }

    private static XMPPTCPConnection xmppConnection() throws Exception {
        AccountManager.sensitiveOperationOverInsecureConnectionDefault(true);
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("xmpp.example").setHost("xmpp.example").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        connection.connect();
        return connection;
    }

    /** The friend's phone: its own XMPP session, collecting what reaches it. */
    private void friendOnline() throws Exception {
        friendClient = xmppConnection();
        friendClient.login(friend.getPhoneNo(), friend.getCode());
        friendClient.addAsyncStanzaListener(stanza -> {
            DefaultExtensionElement ext = stanza.getExtension("bower", "urn:bowerchat:message");
            if (ext != null) {
                friendReceived.add(ext);
            }
        }, stanza -> stanza instanceof org.jivesoftware.smack.packet.Message);
    }

    /** The texts of the messages of this type that reached the friend's phone. */
    private List<String> toFriend(String type) {
        List<String> texts = new ArrayList<>();
        for (DefaultExtensionElement e : friendReceived) {
            if ("message".equals(e.getValue("route")) && type.equals(e.getValue("str_type"))) {
                try {
                    texts.add(URLDecoder.decode(e.getValue("message"), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
        return texts;
    }

    /** The file the backend serves under /images/. */
    private static byte[] download(String name) throws Exception {
        try (InputStream in = new URL(Host.BACKEND + "images/" + URLEncoder.encode(name, "UTF-8")).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * What the friend's app does to send me a file: upload it, post the message (server id) and
     * send it over XMPP in the stanza format of XmppManager. Returns the file name.
     */
    private String friendSends(int type, String name, byte[] bytes, String header) throws Exception {
        Host.post("upload_fil.php", "content", Base64.getEncoder().encodeToString(bytes), "name", name);
        int tempId = 1000000 + new Random().nextInt(1000000);
        JSONObject sent = Host.post("message.php", "id", String.valueOf(friend.getUserId()), "friend_id", String.valueOf(me.getUserId()),
                "message", name + header, "type", String.valueOf(type), "temp_msg_id", String.valueOf(tempId));
        DefaultExtensionElement ext = new DefaultExtensionElement("bower", "urn:bowerchat:message");
        ext.setValue("route", "message");
        ext.setValue("fromID", String.valueOf(friend.getUserId()));
        ext.setValue("who", "1");
        ext.setValue("friend_id", String.valueOf(me.getUserId()));
        ext.setValue("temp_msg_id", String.valueOf(tempId));
        ext.setValue("status", "1");
        ext.setValue("time", String.valueOf(System.currentTimeMillis()));
        ext.setValue("msg_id", sent.getJSONObject("details").getString("id"));
        ext.setValue("message", URLEncoder.encode(name + header, "UTF-8"));
        ext.setValue("str_type", String.valueOf(type));
        ext.setValue("phone", friend.getPhoneNo());
        ext.setValue("phone_code", friend.getPhoneCode());
        ext.setValue("image", friend.getImage());
        ext.setValue("name", URLEncoder.encode(friend.getName(), "UTF-8"));
        org.jivesoftware.smack.packet.Message message =
                new org.jivesoftware.smack.packet.Message(me.getPhoneNo() + "@xmpp.example", org.jivesoftware.smack.packet.Message.Type.chat);
        message.addExtension(ext);
        friendClient.sendStanza(message);
        return name;
    }

    /** The app's own XMPP session up and listening, as ChatlistActivity leaves it (ChatService). */
    private void appOnline() {
        Host.app().startService(new Intent(Host.app(), ChatService.class));
        Host.waitFor("the app listening on XMPP", () -> {
            try {
                Field field = MyApplication.class.getDeclaredField("xmppManager");
                field.setAccessible(true);
                XmppManager manager = (XmppManager) field.get(null);
                XMPPConnection connection = manager == null ? null : manager.returnConnection();
                if (connection == null || !connection.isAuthenticated()) {
                    return false;
                }
                Field listeners = AbstractXMPPConnection.class.getDeclaredField("syncRecvListeners");
                listeners.setAccessible(true);
                for (Object listener : ((Map<?, ?>) listeners.get(connection)).keySet()) {
                    if (listener.getClass().getName().startsWith(ChatService.class.getName())) {
                        return true;
                    }
                }
                return false;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** A photo on the phone's storage, listed by the media provider as the camera app leaves it. */
    private static File photo(String path) throws Exception {
        File file = writePhoto(new File(Environment.getExternalStorageDirectory(), path));
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.SIZE, file.length());
        row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + MediaProvider.rows.size());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        MediaProvider.add(row);
        return file;
    }

    /** A 640x480 JPEG photo, as a camera writes it. */
    private static File writePhoto(File file) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(file.getName().hashCode());
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The file behind a media provider entry. */
    private static String dataOf(Uri uri) {
        try (Cursor cursor = Host.app().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * The phone's media provider ("media"), as far as the app uses it: the images it lists
     * (MediaStore.Images) and the entry the camera writes its photo to.
     */
    public static class MediaProvider extends ContentProvider {
        static final List<Map<String, Object>> rows = new ArrayList<>();

        static Uri add(Map<String, Object> row) {
            long id = rows.size() + 1;
            row.put(MediaStore.Images.Media._ID, id);
            rows.add(row);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows) {
                boolean one = !uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (one && ContentUris.parseId(uri) != (Long) row.get(MediaStore.Images.Media._ID)) {
                    continue;
                }
                if (selection != null && !selectionArgs[0].equals(row.get(selection.split(" ")[0]))) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Map<String, Object> row = new HashMap<>();
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_" + (rows.size() + 1) + ".jpg");
            row.put(MediaStore.Images.Media.DATA, file.getPath());
            return add(row);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** A second of sound as the phone's recorder writes it (AAC in MPEG-4). */
    private static byte[] audio() throws Exception {
        File file = File.createTempFile("voice", ".m4a");
        try {
            record(file.getPath());
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }

    private static void record(String path) {
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=1", "-c:a", "aac", "-f", "mp4", path);
    }

    private static void ffmpeg(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        command.addAll(Arrays.asList(args));
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new IllegalStateException(out);
            }
        } catch (java.io.IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The phone's microphone: what MediaRecorder records ends up in its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            record(getOutputPath());
        }
    }
}
