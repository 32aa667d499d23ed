package com.zaltalix.bowerchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.VideoView;

import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.video.activities.VideoEditorActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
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

/** The video jobs of the chat screen: record or pick, trim, convert, send, receive and play. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatVideoTest.ProbingRetriever.class)
public class ChatVideoTest {

    private UserDetail me;
    private UserDetail friend;
    private XMPPTCPConnection friendPhone;
    private final List<Message> friendReceived = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The phone's storage stays where the app's folders were fixed when Constant loaded.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.rootPath).getParentFile().toPath());
        Host.setUp();
        mediaProvider();
        me = Host.registerUser("Ayla");
        friend = Host.registerUser("Berk");
        Host.signIn(me);
        friendPhone = xmppClient(friend);
        friendPhone.addAsyncStanzaListener(packet -> friendReceived.add((Message) packet), StanzaTypeFilter.MESSAGE);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        friendPhone.disconnect();
        Host.tearDown();
    }

    @Test
    public void recordedVideoIsSentWithProgress() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.VideoCamera";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        ChatActivity chat = openChat();
        Intent previewRequest = chooseVideoSource(chat, 0);
        VideoPreviewActivity preview = Host.launchNext(VideoPreviewActivity.class);
        Intent recording = shadowOf(preview).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recording.getAction());
        // the camera records for two seconds into the uri it was handed (closing the descriptor
        // itself is left out: Robolectric's ParcelFileDescriptor.close needs java.io opened to it)
        File clip = video("recorded.mp4", 2, "320x240");
        Host.idleFor(2000);
        ParcelFileDescriptor fd = Host.app().getContentResolver().openFileDescriptor(recording.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "w");
        try (OutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            Files.copy(clip.toPath(), out);
        }
        shadowOf(preview).receiveResult(recording, Activity.RESULT_OK, null);
        VideoEditorActivity editor = played(editorOf(preview));
        editor.findViewById(R.id.btn_trimmer_save).performClick();
        Host.waitFor("converted video", editor::isFinishing);
        returnResult(editor, preview);
        // the edited video is sent as it is, without converting it again
        File sent = new File(shadowOf(preview).getResultIntent().getStringExtra("video_path"));
        returnResult(preview, chat, previewRequest);

        DefaultExtensionElement received = waitForSent(chat);
        assertEquals("3", received.getValue("str_type"));
        assertEquals(sent.getName(), received.getValue("message"));
        assertArrayEquals(Files.readAllBytes(sent.toPath()), served(sent.getName()));
        assertEquals(Integer.valueOf(100), chat.progresses1.get(chat.messages.get(0).getTemp_message_id()));
    }

    @Test
    public void trimmedVideoIsSent() throws Exception {
        File picked = video("DCIM/holiday.mp4", 3, "320x240");
        ChatActivity chat = openChat();
        Intent previewRequest = chooseVideoSource(chat, 1);
        VideoPreviewActivity preview = Host.launchNext(VideoPreviewActivity.class);
        Intent pick = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(inGallery(picked)));
        VideoEditorActivity editor = played(editorOf(preview));
        SeekBar start = editor.findViewById(R.id.sb_trimmer_start);
        start.setProgress(1000);
        shadowOf(start).getOnSeekBarChangeListener().onProgressChanged(start, 1000, true);
        assertEquals("00:01 - 00:03", editor.getSupportActionBar().getSubtitle().toString());
        editor.findViewById(R.id.btn_trimmer_save).performClick();
        Host.waitFor("trimmed video", editor::isFinishing);
        returnResult(editor, preview);
        returnResult(preview, chat, previewRequest);

        DefaultExtensionElement received = waitForSent(chat);
        File served = new File(Host.app().getCacheDir(), received.getValue("message"));
        Files.write(served.toPath(), served(served.getName()));
        int duration = Integer.parseInt(probe(served).get(0));
        assertTrue("duration " + duration, duration >= 1900 && duration <= 2200);
    }

    @Test
    public void sharedVideoIsConvertedWatchedAndSent() throws Exception {
        File shared = video("DCIM/large.mp4", 2, "640x480");
        ChatActivity chat = openChat(shared.getAbsolutePath());
        Intent convertRequest = Host.startedIntent(VideoConvertActivity.class);
        VideoConvertActivity convert = Host.launchNext(VideoConvertActivity.class);
        ((Spinner) convert.findViewById(R.id.sp_convert_type)).setSelection(1);
        convert.findViewById(R.id.btn_video_convert).performClick();
        Host.waitFor("conversion", () -> convert.findViewById(R.id.btn_video_send).getVisibility() == View.VISIBLE);

        convert.findViewById(R.id.tv_watch_converted_video).performClick();
        String converted = watch(shadowOf(convert).getNextStartedActivity());
        assertEquals(Arrays.asList("320", "240"), probe(new File(converted)).subList(1, 3));

        convert.findViewById(R.id.btn_video_send).performClick();
        returnResult(convert, chat, convertRequest);
        DefaultExtensionElement received = waitForSent(chat);
        File served = new File(Host.app().getCacheDir(), received.getValue("message"));
        Files.write(served.toPath(), served(served.getName()));
        assertEquals(Arrays.asList("320", "240"), probe(served).subList(1, 3));
    }

    @Test
    public void receivedVideoIsDownloadedAndPlayed() throws Exception {
        // the friend's phone has uploaded a video and sent it; the backend pushes it to this phone
        File clip = video("friend.mp4", 2, "320x240");
        String name = me.getUserId() + "_" + System.currentTimeMillis() + ".mp4";
        Host.post("upload_fil.php", "name", name, "content", Base64.getEncoder().encodeToString(Files.readAllBytes(clip.toPath())));
        int tempId = 1000000 + new Random().nextInt(1000000);
        Host.post("message.php", "id", String.valueOf(friend.getUserId()), "friend_id", String.valueOf(me.getUserId()),
                "message", name, "type", "3", "temp_msg_id", String.valueOf(tempId));
        ChatActivity chat = openChat();
        assertEquals(1, Host.deliverPushes(me.getUserId()));
        // the push is handled two seconds later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.waitFor("downloaded video", () -> Integer.valueOf(100).equals(chat.progresses1.get(tempId)));
        File downloaded = new File(Constant.rootPath + "bower_video_in", name);
        assertEquals(2000, Integer.parseInt(probe(downloaded).get(0)), 100);

        RecyclerView list = chat.findViewById(R.id.lv_chat);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_friend_video_thumbnail).performClick();
        assertEquals(downloaded.getAbsolutePath(), watch(Host.startedIntent(FullScreenVideoPlayerActivity.class)));
    }

    @Test
    public void tooLargeVideoStaysInEditor() throws Exception {
        // raw frames the phone's player can't play, 32 MB
        File picked = new File(new File(Constant.rootPath).getParentFile(), "DCIM/raw.avi");
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=20:size=320x240:rate=15", "-c:v", "rawvideo", "-pix_fmt", "yuv420p", picked.getAbsolutePath());
        ChatActivity chat = openChat();
        chooseVideoSource(chat, 1);
        VideoPreviewActivity preview = Host.launchNext(VideoPreviewActivity.class);
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(inGallery(picked)));
        VideoEditorActivity editor = editorOf(preview);
        VideoView player = editor.findViewById(R.id.vv_trimmer_video);
        shadowOf(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        Host.idle();
        assertEquals(editor.getString(R.string.upload_file_limit_video) + "32 MB", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void convertWithoutQualityAsksForOne() throws Exception {
        File shared = video("DCIM/clip.mp4", 1, "320x240");
        openChat(shared.getAbsolutePath());
        VideoConvertActivity convert = Host.launchNext(VideoConvertActivity.class);
        convert.findViewById(R.id.btn_video_convert).performClick();
        Host.idle();
        assertEquals(convert.getString(R.string.text_select_level), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, convert.findViewById(R.id.pb_video_convert).getVisibility());
        assertTrue(convert.findViewById(R.id.btn_video_convert).isEnabled());
    }

    // ---------------------------------------------------------------- steps

    /** The chat with the friend, opened from the chat list, or from the share list with shared video paths. */
    private ChatActivity openChat(String... sharedVideos) {
        Intent intent = new Intent(Host.app(), ChatActivity.class).putExtra("friend_detail", friend);
        if (sharedVideos.length > 0) {
            intent.putStringArrayListExtra("share_paths", new ArrayList<>(Arrays.asList(sharedVideos)));
            intent.putExtra("message_type_share", 3);
        }
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        opened.add(chat);
        return chat.get();
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Attachments, Video, then camera (0) or gallery (1); returns the request the chat made. */
    private static Intent chooseVideoSource(ChatActivity chat, int source) {
        shadowOf(chat).clickMenuItem(R.id.actions_attachments);
        chat.dialogAttachment.findViewById(R.id.tv_vodeo_chat_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        return Host.startedIntent(VideoPreviewActivity.class);
    }

    /** The editor the preview opens. */
    private VideoEditorActivity editorOf(VideoPreviewActivity preview) {
        Host.waitFor("editor", () -> shadowOf(preview).peekNextStartedActivity() != null);
        editorRequest = shadowOf(preview).getNextStartedActivity();
        return Robolectric.buildActivity(VideoEditorActivity.class, editorRequest).setup().get();
    }

    /** The editor's player opened the video, as the phone's player does. */
    private static VideoEditorActivity played(VideoEditorActivity editor) {
        ShadowVideoView player = shadowOf((VideoView) editor.findViewById(R.id.vv_trimmer_video));
        player.setDuration(Integer.parseInt(probe(new File(player.getVideoURIString())).get(0)));
        player.getOnPreparedListener().onPrepared(null);
        return editor;
    }

    private Intent editorRequest;

    private void returnResult(VideoEditorActivity editor, VideoPreviewActivity preview) {
        returnResult(editor, preview, editorRequest);
    }

    /** The finished activity's result reaches the one that started it, as the system hands it on. */
    private static void returnResult(Activity finished, Activity caller, Intent request) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Host.idle();
    }

    /** Waits until the chat's video message is sent, and returns it as the friend's phone got it. */
    private DefaultExtensionElement waitForSent(ChatActivity chat) {
        Host.waitFor("video message sent", () -> friendMessage() != null && chat.messages.size() == 1
                && chat.messages.get(0).getStatus() == 1);
        assertTrue(chat.messages.get(0).getMessage_id() > 0);
        return friendMessage();
    }

    /** Opens the player the app asked for; returns the path it plays. */
    private static String watch(Intent player) {
        assertEquals(FullScreenVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        FullScreenVideoPlayerActivity activity = Robolectric.buildActivity(FullScreenVideoPlayerActivity.class, player).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.vv_full_screen_video));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        return video.getVideoPath();
    }

    private DefaultExtensionElement friendMessage() {
        for (Message m : friendReceived) {
            DefaultExtensionElement ext = m.getExtension("bower", "urn:bowerchat:message");
            if (ext != null && "message".equals(ext.getValue("route"))) {
                return ext;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- host

    /** A small video with sound, made with ffmpeg on the phone's storage. */
    private static File video(String path, int seconds, String size) {
        File file = new File(new File(Constant.rootPath).getParentFile(), path);
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=15",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p", file.getAbsolutePath());
        return file;
    }

    private static void ffmpeg(String... args) {
        try {
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
            command.addAll(Arrays.asList(args));
            new File(command.get(command.size() - 1)).getParentFile().mkdirs();
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            assertEquals(out, 0, p.waitFor());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Duration (ms), width and height of a video, as ffprobe reads them. */
    private static List<String> probe(File file) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "format=duration:stream=width,height", "-of", "default=noprint_wrappers=1", file.getAbsolutePath())
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            p.waitFor();
            Map<String, String> values = new HashMap<>();
            for (String line : out.split("\n")) {
                String[] kv = line.trim().split("=");
                if (kv.length == 2) {
                    values.put(kv[0], kv[1]);
                }
            }
            String duration = values.containsKey("duration") ? String.valueOf((long) (Double.parseDouble(values.get("duration")) * 1000)) : null;
            return Arrays.asList(duration, values.get("width"), values.get("height"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The file as the backend serves it to the friend. */
    private static byte[] served(String name) throws Exception {
        try (InputStream in = new URL(Host.BACKEND + "images/" + name).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The friend's phone: a second XMPP client, registered and logged in as the app does it. */
    private static XMPPTCPConnection xmppClient(UserDetail user) throws Exception {
        AccountManager.sensitiveOperationOverInsecureConnectionDefault(true);
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("xmpp.example").setHost("xmpp.example").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        connection.connect();
        AccountManager.getInstance(connection).createAccount(user.getPhoneNo(), user.getCode());
        connection.login(user.getPhoneNo(), user.getCode());
        return connection;
    }

    /** The gallery's uri for a video on the phone, as the picker returns it. */
    private static Uri inGallery(File video) {
        Uri uri = Uri.parse("content://media/external/video/media/" + (gallery.size() + 1));
        gallery.put(uri.toString(), video.getAbsolutePath());
        return uri;
    }

    private static final Map<String, String> gallery = new HashMap<>();

    /** The system's media provider: the gallery's videos by uri, and a scanner that indexes nothing. */
    private static void mediaProvider() {
        gallery.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
    }

    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (gallery.containsKey(uri.toString())) {
                cursor.addRow(new Object[]{gallery.get(uri.toString())});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /** A metadata retriever that reads a video's duration and size when the app opens it, as the phone's does. */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbingRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri) {
            describe(new File(uri.getPath()), DataSource.toDataSource(context, uri));
            super.setDataSource(context, uri);
        }

        @Implementation
        @Override
        protected void setDataSource(String path) {
            describe(new File(path), DataSource.toDataSource(path));
            super.setDataSource(path);
        }

        private static void describe(File file, DataSource source) {
            if (file.isFile()) {
                List<String> info = probe(file);
                addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, info.get(0));
                addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info.get(1));
                addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info.get(2));
            }
        }
    }
}
