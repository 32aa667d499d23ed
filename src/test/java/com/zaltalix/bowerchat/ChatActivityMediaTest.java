/*
 * Exercises ChatActivity's media flows under Robolectric: each test puts files on storage or lets
 * the friend's phone send, opens the chat with the friend's UserDetail, drives views, menus and
 * returned activity results, and then checks the stored Realm rows, the stanzas the friend's phone
 * receives and the bytes the backend serves. setUp registers and signs in the same two users for
 * every test. Wherever a test reads or sends through the friend's phone, that client is made
 * before the chat opens. Message types 2, 7 and 8 are the image, voice and file kinds these tests
 * send, and a message text is a file name, optionally followed by "?--" and a header. Microphone
 * turns a recorded MediaRecorder session into a real one-second sound file through ffmpeg.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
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

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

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
    /**
     * Set in each test that needs it, after any media is put on storage and before the chat opens;
     * toFriend reads the stanzas it receives and friendSends sends through it.
     */
    private Host.Phone friendPhone;

    @Before
    public void setUp() {
        Host.setUp();
        me = Host.registerUser("Ayla");
        friend = Host.registerUser("Berk");
        Host.signIn(me);
        // the app has been used before: its chat server account exists
        Host.xmppAccount(me.getPhoneNo(), me.getCode());
        // Makes the friend one of my contacts before any test opens the chat with him.
        Host.syncContacts(friend);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void sendsPhotosFromTheGallery() throws Exception {
        Host.addMedia(photo("DCIM/Camera/first.jpg"));
        Host.addMedia(photo("DCIM/Camera/second.jpg"));
        friendPhone = Host.phone(friend);
        ChatActivity chat = openChat();
        // A copy-on-write list lets the receiver append while the wait conditions below stream
        // over it, without a ConcurrentModificationException.
        List<Integer> progress = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(chat).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without progressCount is recorded as -1, so it can pass neither as a
                // value between 0 and 100 nor as 100.
                progress.add(intent.getIntExtra("progressCount", -1));
            }
        }, new IntentFilter("message_progress"));

        PhotoSelectorActivity selector = attach(chat, R.id.tv_gellary_chat_menu, PhotoSelectorActivity.class);
        GridView grid = selector.findViewById(R.id.gv_photos_selector);
        // Exactly the two photos put on storage above are offered.
        assertEquals(2, grid.getAdapter().getCount());
        // No item view is passed; the selection goes by position and id, first item, then second.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        selector.findViewById(R.id.tv_next_selector).performClick();
        // The selector's next button starts the preview, which launchNext brings up.
        PhotoPreviewActivity preview = Host.launchNext(PhotoPreviewActivity.class);
        ((EditText) preview.findViewById(R.id.et_photo_preview_header)).setText("sunset");
        preview.findViewById(R.id.iv_send_icon).performClick();
        // The preview must have finished before its result is handed back; results go back one
        // screen at a time, preview to selector, then selector to chat.
        Host.waitFor("the preview closed", preview::isFinishing);
        Host.returnResult(preview, selector);
        Host.returnResult(selector, chat);

        // Status 1 is the sent state that stored also uses; both rows must reach it, not merely
        // exist.
        Host.waitFor("both images sent", () -> mine(2).size() == 2 && mine(2).stream().allMatch(m -> m.getStatus() == 1));
        // Each image reaches the friend as its own type 2 stanza; their order is not fixed, so the
        // header check accepts either one.
        List<String> texts = Arrays.asList(toFriend("2"), toFriend("2"));
        // The header typed in the preview follows "?--" on at least one of the two texts.
        assertTrue(texts.get(0).endsWith("?--sunset") || texts.get(1).endsWith("?--sunset"));
        for (String text : texts) {
            // The part before "?--" is the uploaded name: "x.jpg?--sunset" gives "x.jpg", and the
            // copy under imagelocalPathOut must equal the bytes served under that name.
            String name = text.split("\\?--")[0];
            assertArrayEquals(Files.readAllBytes(new File(Constant.imagelocalPathOut, name).toPath()), Host.served(name));
        }
        // Progress must reach 100 and also report a value strictly between 0 and 100, so a single
        // final broadcast does not pass.
        Host.waitFor("the progress shown to the end", () -> progress.contains(100));
        assertTrue(progress.stream().anyMatch(p -> p > 0 && p < 100));
        // The status icon of row 0 turns into the grey check once the upload has finished.
        Host.waitFor("the sent tick", () -> statusIcon(chat, 0, R.id.iv_mine_image_send_status) == R.drawable.ic_check_grey600_18dp);
    }

    @Test
    public void sendsPhotoFromTheCamera() throws Exception {
        friendPhone = Host.phone(friend);
        ChatActivity chat = openChat();

        chat.findViewById(R.id.iv_send_photo).performClick();
        // The capture intent carries the output Uri in EXTRA_OUTPUT; a 640x480 JPEG is written
        // there, and RESULT_OK comes back with no data, as with a camera app that writes to that
        // Uri.
        Intent capture = Host.startedIntent(MediaStore.ACTION_IMAGE_CAPTURE);
        Host.photo(Host.mediaFile(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 640, 480);
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        PhotoPreviewActivity preview = Host.launchNext(PhotoPreviewActivity.class);
        // This preview sends with rl_photo_prev_btn_send, not the iv_send_icon used after the
        // gallery.
        preview.findViewById(R.id.rl_photo_prev_btn_send).performClick();
        Host.waitFor("the preview closed", preview::isFinishing);
        Host.returnResult(preview, chat);

        Host.waitFor("the photo sent", () -> mine(2).size() == 1 && mine(2).get(0).getStatus() == 1);
        // Any non-empty file served under the name before "?--" counts as the upload.
        assertTrue(Host.served(toFriend("2").split("\\?--")[0]).length > 0);
    }

    @Test
    public void retriesFailedUpload() throws Exception {
        // The image lies where outgoing images are kept, named after the friend's id, and its
        // stored row, with an empty header after "?--", has status 99, so the chat opens on a
        // failed upload.
        File image = photo("BowerChat/bower_images_out/" + friend.getUserId() + "_1.jpg");
        stored(image.getPath() + "?--", 2, 99);
        friendPhone = Host.phone(friend);
        ChatActivity chat = openChat();
        // Status 99 shows the error icon on that row.
        assertEquals(R.drawable.error, statusIcon(chat, 0, R.id.iv_mine_image_send_status));

        // Tapping the failed row's progress circle starts the upload again.
        row(chat, 0).findViewById(R.id.cpb_mine_image_progress).performClick();
        Host.waitFor("the upload done", () -> mine(2).get(0).getStatus() == 1);
        // The retried image is also sent to the friend as a type 2 stanza; only its arrival and
        // type are checked here.
        toFriend("2");
        assertArrayEquals(Files.readAllBytes(image.toPath()), Host.served(image.getName()));
    }

    @Test
    public void receivedImageIsDownloaded() throws Exception {
        friendPhone = Host.phone(friend);
        // Stanzas from the friend's phone are handled once the chat service runs, so every test in
        // which the friend sends starts it first.
        Host.startChatService();
        ChatActivity chat = openChat();
        byte[] photo = Host.jpeg(640, 480);
        // The name begins with my user id and a timestamp; "?--hello" adds the header after it.
        String name = friendSends(2, me.getUserId() + "_" + System.currentTimeMillis() + ".jpg", photo, "?--hello");

        File local = new File(Constant.imagelocalPath, name);
        // Download status 2 is the finished state; the local file is compared only after the row
        // reaches it.
        Host.waitFor("the image downloaded", () -> theirs(2).size() == 1 && theirs(2).get(0).getDownload_status() == 2);
        assertArrayEquals(photo, Files.readAllBytes(local.toPath()));
        // The row shows the header without the "?--" in front of it.
        Host.waitFor("the header shown", () -> Host.visibleTexts(row(chat, 0)).contains("hello"));
    }

    @Test
    public void receivedImageWaitsForTapOnMobileWhenWifiOnly() throws Exception {
        // With prefs_data_photos at "1", a received photo is not downloaded by itself; the row
        // stays at download status 0 until it is tapped.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("prefs_data_photos", "1").commit();
        friendPhone = Host.phone(friend);
        Host.startChatService();
        ChatActivity chat = openChat();
        String name = friendSends(2, me.getUserId() + "_" + System.currentTimeMillis() + ".jpg", Host.jpeg(640, 480), "");
        Host.waitFor("the image row", () -> theirs(2).size() == 1 && row(chat, 0) != null);
        // Gives a download 300 ms to start on its own, so status 0 afterwards means none began.
        Host.idleFor(300);
        assertEquals(0, theirs(2).get(0).getDownload_status());

        // A tap on the friend image's progress circle starts the download by hand.
        row(chat, 0).findViewById(R.id.cpb_friend_image_progress).performClick();
        Host.waitFor("the image downloaded", () -> theirs(2).get(0).getDownload_status() == 2);
        assertTrue(new File(Constant.imagelocalPath, name).exists());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void recordsAndSendsVoiceMessage() throws Exception {
        friendPhone = Host.phone(friend);
        ChatActivity chat = openChat();

        // The voice icon opens a record panel inside the chat, not a new screen.
        chat.findViewById(R.id.iv_send_voice_record).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_record_panel).getVisibility());
        // Stop comes before send: Microphone writes the recording on stop, so send has a file to
        // upload.
        chat.findViewById(R.id.btn_stop_record).performClick();
        chat.findViewById(R.id.btn_send_record).performClick();

        Host.waitFor("the voice message sent", () -> mine(7).size() == 1 && mine(7).get(0).getStatus() == 1);
        // A sent voice row stores the local path of its recording as its text.
        File recording = new File(mine(7).get(0).getMessage());
        // The voice stanza's text is just the served name, with no "?--" part, so it goes to
        // served as it is.
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Host.served(toFriend("7")));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void recordsVoiceMessageOnItsOwnScreen() throws Exception {
        friendPhone = Host.phone(friend);
        ChatActivity chat = openChat();

        // The sound entry opens SoundActivity; after record, stop and send, its result is handed
        // back to the chat, which then sends the voice message.
        SoundActivity recorder = attach(chat, R.id.tv_sound_chat_menu, SoundActivity.class);
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_stop).performClick();
        recorder.findViewById(R.id.btn_send).performClick();
        Host.returnResult(recorder, chat);

        Host.waitFor("the voice message sent", () -> mine(7).size() == 1 && mine(7).get(0).getStatus() == 1);
        assertTrue(Host.served(toFriend("7")).length > 0);
    }

    @Test
    public void receivesAndPlaysVoiceMessage() throws Exception {
        friendPhone = Host.phone(friend);
        Host.startChatService();
        ChatActivity chat = openChat();
        // Real AAC bytes, so the player can read the clip's one-second length.
        byte[] voice = audio();
        String name = friendSends(7, me.getUserId() + "_" + System.currentTimeMillis() + ".wav", voice, "");

        Host.waitFor("the voice message downloaded", () -> theirs(7).size() == 1 && theirs(7).get(0).getDownload_status() == 2);
        assertArrayEquals(voice, Files.readAllBytes(new File(Constant.soundlocalPath, name).toPath()));
        // After the download, the row is redrawn with the clip's length: 00:01 for one second.
        Host.waitFor("the row redrawn", () -> Host.visibleTexts(row(chat, 0)).contains("00:01"));
        row(chat, 0).findViewById(R.id.btn_friend_sound_play).performClick();
        Host.idle();
        // While the clip plays, the pause button takes the place of play.
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.btn_friend_sound_pause).getVisibility());
        // When the one-second clip ends, the play button shows again.
        Host.waitFor("played to the end", () -> row(chat, 0).findViewById(R.id.btn_friend_sound_play).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sendsFile() throws Exception {
        File report = new File(Environment.getExternalStorageDirectory(), "Download/report.pdf");
        // The content starts like a PDF, in a file with the .pdf extension the chat accepts.
        byte[] content = "%PDF-1.4 quarterly report".getBytes("UTF-8");
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), content);
        friendPhone = Host.phone(friend);
        ChatActivity chat = openChat();

        pickFile(chat, report);

        Host.waitFor("the file sent", () -> mine(8).size() == 1 && mine(8).get(0).getStatus() == 1);
        String name = toFriend("8");
        // The sent name ends with the original file name; the app may put something before it.
        assertTrue(name, name.endsWith("report.pdf"));
        assertArrayEquals(content, Host.served(name));
    }

    @Test
    public void refusesUnsupportedAndTooLargeFiles() throws Exception {
        File archive = new File(Environment.getExternalStorageDirectory(), "Download/photos.zip");
        archive.getParentFile().mkdirs();
        Files.write(archive.toPath(), new byte[]{1, 2, 3});
        File big = new File(Environment.getExternalStorageDirectory(), "Download/big.pdf");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // setLength makes a 31 MiB file without writing its content; this is over the limit
            // the chat applies below.
            file.setLength(31L * 1024 * 1024);
        }
        // No friend's phone here: nothing is meant to reach him.
        ChatActivity chat = openChat();

        int toasts = ShadowToast.shownToastCount();
        // A .zip is refused at once: two toasts and no stored row.
        pickFile(chat, archive);
        // the chooser's hint, then the refusal
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(chat.getString(R.string.text_suppoted_files), ShadowToast.getTextOfLatestToast());
        assertEquals(0, mine(8).size());

        // The large PDF is refused later than the .zip, so the waits allow for a row that appears
        // first and is then removed.
        pickFile(chat, big);
        Host.waitFor("the too large file refused", () -> chat.getString(R.string.upload_file_limit).equals(ShadowToast.getTextOfLatestToast()));
        Host.waitFor("its message removed", () -> mine(8).isEmpty() && ((RecyclerView) chat.findViewById(R.id.lv_chat)).getAdapter().getItemCount() == 0);
        // Copies of the refused file end in "-big.pdf" in filelocalOutPath; they and the source
        // are deleted so the 31 MiB files do not stay on storage.
        for (File copy : new File(Constant.filelocalOutPath).listFiles((dir, name) -> name.endsWith("-big.pdf"))) {
            copy.delete();
        }
        big.delete();
    }

    @Test
    public void receivesAndOpensFile() throws Exception {
        friendPhone = Host.phone(friend);
        Host.startChatService();
        ChatActivity chat = openChat();
        byte[] content = "%PDF-1.4 minutes".getBytes("UTF-8");
        // With the "-minutes.pdf" ending, the row shows a shortened name starting "minutes.pd...".
        String name = friendSends(8, me.getUserId() + "_" + System.currentTimeMillis() + "-minutes.pdf", content, "");

        Host.waitFor("the file downloaded", () -> theirs(8).size() == 1 && theirs(8).get(0).getDownload_status() == 2);
        File local = new File(Constant.filelocalPath, name);
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
        Host.waitFor("the row redrawn", () -> Host.visibleTexts(row(chat, 0)).stream().anyMatch(t -> t.startsWith("minutes.pd...")));
        // Tapping the file part opens the local copy with ACTION_VIEW and the PDF MIME type.
        row(chat, 0).findViewById(R.id.ll_friend_file).performClick();
        Intent view = Host.startedIntent(Intent.ACTION_VIEW);
        assertEquals(Uri.fromFile(local), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void opensImagesFullScreenAndSwipes() throws Exception {
        List<File> images = new ArrayList<>();
        // Two sent images are stored one after the other, each with status 1, so row 1 is the
        // second.
        for (String name : new String[]{"_1.jpg", "_2.jpg"}) {
            images.add(photo("BowerChat/bower_images_out/" + friend.getUserId() + name));
            stored(images.get(images.size() - 1).getPath() + "?--", 2, 1);
        }
        ChatActivity chat = openChat();

        // The viewer opens on the tapped image, which is page 1 of the chat's two images.
        row(chat, 1).findViewById(R.id.iv_mine_image).performClick();
        FullScreenView viewer = Host.launchNext(FullScreenView.class);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        Host.idle();
        // The pager also keeps the neighbouring page as a child, so the first image's page is
        // picked by its "1/2" label, not by child index.
        View first = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Host.visibleTexts(pager.getChildAt(i)).contains("1/2")) {
                first = pager.getChildAt(i);
            }
        }
        first.findViewById(R.id.btnShare).performClick();
        // The share button wraps its intent in a chooser; the inner intent streams the first
        // image's file.
        Intent share = Host.startedIntent(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(images.get(0)), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void showsChatGalleryTabs() throws Exception {
        String prefix = friend.getUserId() + "_";
        // One file of each kind under the friend's id prefix, so each gallery tab should list
        // exactly one.
        photo("BowerChat/bower_images_out/" + prefix + "1.jpg");
        Files.write(new File(Constant.soundlocalPath, prefix + "2.wav").toPath(), audio());
        Files.write(new File(Constant.filelocalOutPath, prefix + "3-notes.pdf").toPath(), new byte[]{1});
        // ffmpeg writes a one-second 160x120 test video, giving the video tab a real file.
        Host.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:duration=1", "-pix_fmt", "yuv420p",
                new File(Constant.videolocalPathOut, prefix + "4.mp4").getPath());
        ChatActivity chat = openChat();

        shadowOf(chat).clickMenuItem(R.id.action_person_gallery);
        // The gallery is built through a controller from the intent the chat started, so it can be
        // recreated later.
        ActivityController<UserDetailGalleryActivity> screen = Host.controller(UserDetailGalleryActivity.class,
                Host.startedIntent(UserDetailGalleryActivity.class));
        UserDetailGalleryActivity gallery = screen.get();
        ViewPager pager = gallery.findViewById(R.id.pager);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(pager.getAdapter().getPageTitle(i).toString());
        }
        // The tabs are in this order: photos, videos, sounds, files.
        assertEquals(Arrays.asList(gallery.getString(R.string.photos), gallery.getString(R.string.videos),
                gallery.getString(R.string.sounds), gallery.getString(R.string.files)), tabs);
        List<List<String>> shown = galleryTabs(gallery);
        // rebuilt by the system, as on a rotation, every tab still shows its own kind
        screen.recreate();
        Host.idle();
        assertEquals(shown, galleryTabs(screen.get()));
    }

    /** The texts of each gallery tab, each tab holding its one file. */
    private static List<List<String>> galleryTabs(UserDetailGalleryActivity gallery) {
        ViewPager pager = gallery.findViewById(R.id.pager);
        List<List<String>> texts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Each page is brought into view and the looper idled, so its fragment has created its
            // view.
            pager.setCurrentItem(i);
            Host.idle();
            // For a page already added, instantiateItem returns the fragment the adapter holds
            // rather than a new one.
            GalleryFragment tab = (GalleryFragment) pager.getAdapter().instantiateItem(pager, i);
            RecyclerView list = tab.getView().findViewById(R.id.list);
            // The assertion message names the tab, so a failure shows which kind went wrong.
            assertEquals(pager.getAdapter().getPageTitle(i).toString(), 1, list.getAdapter().getItemCount());
            texts.add(Host.visibleTexts(list));
        }
        return texts;
    }

    // ---------------------------------------------------------------- helpers

    private ChatActivity openChat() {
        // The friend's UserDetail under "friend_detail" tells the chat whom it talks to.
        return Host.launch(ChatActivity.class, new Intent(Host.app(), ChatActivity.class).putExtra("friend_detail", friend));
    }

    /** Opens the chat's attachment menu, taps the item and brings up the screen it starts. */
    private static <T extends Activity> T attach(ChatActivity chat, int item, Class<T> next) {
        shadowOf(chat).clickMenuItem(R.id.actions_attachments);
        chat.findViewById(item).performClick();
        return Host.launchNext(next);
    }

    /** Picks a file in the chooser the chat opens from its attachment menu (a second after the tap). */
    private static void pickFile(ChatActivity chat, File file) {
        shadowOf(chat).clickMenuItem(R.id.actions_attachments);
        chat.findViewById(R.id.tv_file_chat_menu).performClick();
        // The chooser starts a second after the tap, so the clock moves 1000 ms before it is
        // looked up.
        Host.idleFor(1000);
        Intent chooser = Host.startedIntent(Intent.ACTION_CHOOSER);
        // Removing this chooser keeps a later pickFile in the same test from finding the old one.
        Host.startedActivities().remove(chooser);
        // The chat gets the file back as a file Uri in the result's data.
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Host.idle();
    }

    /** The chat row at this position, as shown. */
    private static View row(ChatActivity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.lv_chat);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null while the position has no laid-out row; the wait in
        // receivedImageWaitsForTapOnMobileWhenWifiOnly checks for that.
        return holder == null ? null : holder.itemView;
    }

    /** The drawable resource a view of a chat row shows. */
    private static int statusIcon(ChatActivity chat, int position, int id) {
        ImageView icon = row(chat, position).findViewById(id);
        // getCreatedFromResId gives the drawable resource the icon was set from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The messages of this type I sent, as the app stores them. */
    private List<Message> mine(int type) {
        return messages(type, me);
    }

    /** The messages of this type the friend sent me, as the app stores them. */
    private List<Message> theirs(int type) {
        return messages(type, friend);
    }

    private static List<Message> messages(int type, UserDetail from) {
        Realm realm = Realm.getDefaultInstance();
        try {
            List<Message> found = new ArrayList<>();
            // Every stored message is scanned, and one is kept when its type matches and its
            // user_id is the sender's id.
            for (Message m : realm.where(Message.class).findAll()) {
                if (m.getMessage_type() == type && m.getUser_id() == from.getUserId()) {
                    found.add(m);
                }
            }
            return found;
        } finally {
            // The Realm is closed even when the scan throws.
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
        // who 1, from me to the friend, with the type the caller gives.
        model.setWho(1);
        model.setMessageStatus(status);
        // A random temp id from 1000000 to 1999999, so the rows of a test are unlikely to share
        // one.
        model.setTempMsgID(1000000 + new Random().nextInt(1000000));
        model.setTime(String.valueOf(System.currentTimeMillis()));
        Realm realm = Realm.getDefaultInstance();
        try {
            // The inserted row is passed to updateLastMessageId for the friend's chat, in the same
            // Realm.
            RealmAdapter.updateLastMessageId(RealmAdapter.insertMessage(model, realm), friend.getUserId(), false, realm);
        } finally {
            realm.close();
        }
    }

    /** The text of the next message that reaches the friend's phone, which is of this type. */
    private String toFriend(String type) throws Exception {
        // Takes the next "message" stanza from the friend's phone and fails if its str_type is not
        // the expected one.
        DefaultExtensionElement message = friendPhone.next("message");
        assertEquals(type, message.getValue("str_type"));
        // The text is URL-encoded on the wire; decoding gives back the stored form, such as
        // "x.jpg?--sunset".
        return URLDecoder.decode(message.getValue("message"), "UTF-8");
    }

    /**
     * What the friend's app does to send me a file: upload it, post the message (server id) and
     * send it over XMPP. Returns the file name.
     */
    private String friendSends(int type, String name, byte[] bytes, String header) throws Exception {
        // The bytes go up base64-encoded under the file's name, as the friend's app would upload
        // them.
        Host.post("upload_fil.php", "content", Base64.getEncoder().encodeToString(bytes), "name", name);
        int tempId = 1000000 + new Random().nextInt(1000000);
        // The posted message returns the server id in details.id, and that id goes into the XMPP
        // message along with the temp id.
        JSONObject sent = Host.post("message.php", "id", String.valueOf(friend.getUserId()), "friend_id", String.valueOf(me.getUserId()),
                "message", name + header, "type", String.valueOf(type), "temp_msg_id", String.valueOf(tempId));
        friendPhone.sendMessage(me, type, name + header, tempId, sent.getJSONObject("details").getInt("id"));
        return name;
    }

    /** A 640x480 photo on the phone's storage. */
    private static File photo(String path) {
        // 640x480, the same size the camera test writes.
        return Host.photo(new File(Environment.getExternalStorageDirectory(), path), 640, 480);
    }

    /** A second of sound as the phone's recorder writes it (AAC in MPEG-4). */
    private static byte[] audio() throws Exception {
        File file = File.createTempFile("voice", ".m4a");
        try {
            record(file.getPath());
            return Files.readAllBytes(file.toPath());
        } finally {
            // The temporary file is deleted whether or not recording or reading succeeds.
            file.delete();
        }
    }

    private static void record(String path) {
        // A 440 Hz sine lasting one second, encoded as AAC in an MPEG-4 container.
        Host.ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=1", "-c:a", "aac", "-f", "mp4", path);
    }

    /** The phone's microphone: what MediaRecorder records ends up in its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // After the shadow's own stop, a real one-second tone is written to the output path,
            // so the file the app uploads holds sound.
            record(getOutputPath());
        }
    }
}
