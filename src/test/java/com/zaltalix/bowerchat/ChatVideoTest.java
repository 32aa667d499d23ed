/*
 * Exercises the chat screen's video flows end to end under Robolectric, with Host driving the
 * backend, the friend's phone and device services such as the camera, the media store and ffmpeg
 * probing. Outgoing tests walk the chat through VideoPreviewActivity, VideoEditorActivity or
 * VideoConvertActivity, handing each screen's result back to the one below it with
 * Host.returnResult. They then check the message the friend's phone receives and the file the
 * backend serves. Incoming tests post an upload and a message as the friend, deliver the pushes,
 * and wait for the chat's progresses1 map, keyed by temp message id, to reach 100. Each test runs
 * between Host.setUp and Host.tearDown, with Ayla signed in and Berk as the friend.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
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

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

/** The video jobs of the chat screen: record or pick, trim, convert, send, receive and play. */
@RunWith(RobolectricTestRunner.class)
public class ChatVideoTest {

    private UserDetail me;
    private UserDetail friend;
    /**
     * The friend's side of the conversation: waitForSent takes from it the next "message"
     * extension it receives.
     */
    private Host.Phone friendPhone;

    @Before
    public void setUp() {
        // Host.setUp runs first so that the two users are registered and Ayla is signed in before
        // any test chats as her with Berk.
        Host.setUp();
        me = Host.registerUser("Ayla");
        friend = Host.registerUser("Berk");
        Host.signIn(me);
        friendPhone = Host.phone(friend);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void recordedVideoIsSentWithProgress() throws Exception {
        ChatActivity chat = openChat();
        chooseVideoSource(chat, 0);
        VideoPreviewActivity preview = Host.launchNext(VideoPreviewActivity.class);
        // The preview screen asked for a capture, and the test plays the camera by writing into
        // that intent's EXTRA_OUTPUT uri.
        Intent recording = Host.startedIntent(MediaStore.ACTION_VIDEO_CAPTURE);
        // the camera records for two seconds into the uri it was handed (closing the descriptor
        // itself is left out: Robolectric's ParcelFileDescriptor.close needs java.io opened to it)
        File clip = Host.video(storage("recorded.mp4"), 2, "320x240");
        Host.idleFor(2000);
        // Opened in "w" mode through the app's own content resolver, so the bytes land where the
        // app will read them back.
        ParcelFileDescriptor fd = Host.app().getContentResolver().openFileDescriptor(recording.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "w");
        try (OutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            Files.copy(clip.toPath(), out);
        }
        // The result carries no data intent, so the preview has to find the recording through the
        // output uri it handed to the camera.
        shadowOf(preview).receiveResult(recording, Activity.RESULT_OK, null);
        // played() gives the editor's VideoView the clip's probed duration and fires its prepared
        // callback, as a real player would after opening the file.
        VideoEditorActivity editor = played(Host.launchNext(VideoEditorActivity.class));
        editor.findViewById(R.id.btn_trimmer_save).performClick();
        // The editor finishes once its converted file is ready, and its result is then handed down
        // to the preview.
        Host.waitFor("converted video", editor::isFinishing);
        Host.returnResult(editor, preview);
        // the edited video is sent as it is, without converting it again
        File sent = new File(shadowOf(preview).getResultIntent().getStringExtra("video_path"));
        Host.returnResult(preview, chat);

        DefaultExtensionElement received = waitForSent(chat);
        assertEquals("3", received.getValue("str_type"));
        assertEquals(sent.getName(), received.getValue("message"));
        // The file the preview returned and the file the backend serves have equal bytes, so the
        // chat uploaded it unchanged.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Host.served(sent.getName()));
        // The progress entry is looked up by the first message's temp id, and the test waits for
        // it to reach 100.
        Host.waitFor("the progress at its end", () -> Integer.valueOf(100).equals(chat.progresses1.get(chat.messages.get(0).getTemp_message_id())));
    }

    @Test
    public void trimmedVideoIsSent() throws Exception {
        File picked = Host.video(storage("DCIM/holiday.mp4"), 3, "320x240");
        ChatActivity chat = openChat();
        chooseVideoSource(chat, 1);
        VideoPreviewActivity preview = Host.launchNext(VideoPreviewActivity.class);
        Intent pick = Host.startedIntent(Intent.ACTION_PICK);
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Host.addMedia(picked)));
        VideoEditorActivity editor = played(Host.launchNext(VideoEditorActivity.class));
        SeekBar start = editor.findViewById(R.id.sb_trimmer_start);
        // Puts the start handle at 1000 ms of the 3000 ms clip. The listener is then called by
        // hand with fromUser true, as a finger drag would report it.
        start.setProgress(1000);
        shadowOf(start).getOnSeekBarChangeListener().onProgressChanged(start, 1000, true);
        // From 1000 ms to the clip's 3000 ms end reads as "00:01 - 00:03".
        assertEquals("00:01 - 00:03", editor.getSupportActionBar().getSubtitle().toString());
        editor.findViewById(R.id.btn_trimmer_save).performClick();
        Host.waitFor("trimmed video", editor::isFinishing);
        Host.returnResult(editor, preview);
        Host.returnResult(preview, chat);

        // Entry 0 of Host.probe is read as a duration in milliseconds. The kept part is 3000 −
        // 1000 = 2000 ms, and the check accepts anything from 1900 to 2200 ms.
        int duration = Integer.parseInt(Host.probe(served(waitForSent(chat))).get(0));
        assertTrue("duration " + duration, duration >= 1900 && duration <= 2200);
    }

    @Test
    public void sharedVideoIsConvertedWatchedAndSent() throws Exception {
        File shared = Host.video(storage("DCIM/large.mp4"), 2, "640x480");
        // Passing a path makes openChat add share_paths, which takes the chat to
        // VideoConvertActivity instead of the attachment menu.
        ChatActivity chat = openChat(shared.getAbsolutePath());
        VideoConvertActivity convert = Host.launchNext(VideoConvertActivity.class);
        ((Spinner) convert.findViewById(R.id.sp_convert_type)).setSelection(1);
        convert.findViewById(R.id.btn_video_convert).performClick();
        // The send button becomes visible once conversion is done, so the test waits on that
        // rather than on a fixed time.
        Host.waitFor("conversion", () -> convert.findViewById(R.id.btn_video_send).getVisibility() == View.VISIBLE);

        convert.findViewById(R.id.tv_watch_converted_video).performClick();
        String converted = watch(Host.startedIntent(FullScreenVideoPlayerActivity.class));
        // Entries 1 and 2 of the probe are compared with width and height, here for the file the
        // player was opened on.
        assertEquals(Arrays.asList("320", "240"), Host.probe(new File(converted)).subList(1, 3));

        convert.findViewById(R.id.btn_video_send).performClick();
        Host.returnResult(convert, chat);
        // The served file has the same size, so the converted video was uploaded, not the 640x480
        // original.
        assertEquals(Arrays.asList("320", "240"), Host.probe(served(waitForSent(chat))).subList(1, 3));
    }

    @Test
    public void receivedVideoIsDownloadedAndPlayed() throws Exception {
        // the friend's phone has uploaded a video and sent it; the backend pushes it to this phone
        File clip = Host.video(new File(Host.app().getCacheDir(), "friend.mp4"), 2, "320x240");
        // The name starts with the receiving user's id and takes the current time to tell uploads
        // apart.
        String name = me.getUserId() + "_" + System.currentTimeMillis() + ".mp4";
        int tempId = friendSendsVideo(clip, name);
        ChatActivity chat = openChat();
        // Exactly one push, the friend's message, is expected for Ayla.
        assertEquals(1, Host.deliverPushes(me.getUserId()));
        // The chat tracks the download under the friend's temp id, so progresses1 is read with the
        // id that friendSendsVideo returned.
        Host.waitFor("downloaded video", () -> Integer.valueOf(100).equals(chat.progresses1.get(tempId)));
        File downloaded = new File(Constant.videolocalPath, name);
        // 2000 ms is expected for the two-second clip, within a 100 ms delta.
        assertEquals(2000, Integer.parseInt(Host.probe(downloaded).get(0)), 100);

        RecyclerView list = chat.findViewById(R.id.lv_chat);
        // Row 0 is the received video. Tapping its thumbnail has to start the full-screen player
        // on the downloaded file.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_friend_video_thumbnail).performClick();
        assertEquals(downloaded.getAbsolutePath(), watch(Host.startedIntent(FullScreenVideoPlayerActivity.class)));
    }

    @Test
    public void twoReceivedVideosAreBothDownloaded() throws Exception {
        File clip = Host.video(new File(Host.app().getCacheDir(), "friend.mp4"), 2, "320x240");
        // The _1_ and _2_ parts keep the two upload names distinct even within one millisecond, so
        // the second upload does not replace the first.
        int first = friendSendsVideo(clip, me.getUserId() + "_1_" + System.currentTimeMillis() + ".mp4");
        int second = friendSendsVideo(clip, me.getUserId() + "_2_" + System.currentTimeMillis() + ".mp4");
        ChatActivity chat = openChat();
        // Both messages are pushed before the chat opens, and each has to be delivered and then
        // downloaded under its own temp id.
        assertEquals(2, Host.deliverPushes(me.getUserId()));
        Host.waitFor("both videos", () -> Integer.valueOf(100).equals(chat.progresses1.get(first))
                && Integer.valueOf(100).equals(chat.progresses1.get(second)));
    }

    /** The friend's phone has uploaded the video and sent it; the backend pushes it to this phone. */
    private int friendSendsVideo(File clip, String name) throws Exception {
        // The clip goes up as Base64 text in the "content" field under the message's name.
        // message.php then sends that name as the text of a type "3" message.
        Host.post("upload_fil.php", "name", name, "content", Base64.getEncoder().encodeToString(Files.readAllBytes(clip.toPath())));
        // Temp ids fall between 1,000,000 and 1,999,999.
        int tempId = 1000000 + new Random().nextInt(1000000);
        Host.post("message.php", "id", String.valueOf(friend.getUserId()), "friend_id", String.valueOf(me.getUserId()),
                "message", name, "type", "3", "temp_msg_id", String.valueOf(tempId));
        return tempId;
    }

    @Test
    public void tooLargeVideoStaysInEditor() throws Exception {
        // raw frames the phone's player can't play, 32 MB
        File picked = storage("DCIM/raw.avi");
        // Raw 320x240 yuv420p frames take 320 × 240 × 1.5 = 115,200 bytes each. Twenty seconds at
        // 15 fps is 300 frames, about 34.6 million bytes, which the expected toast gives as 32 MB.
        Host.ffmpeg("-f", "lavfi", "-i", "testsrc=duration=20:size=320x240:rate=15", "-c:v", "rawvideo", "-pix_fmt", "yuv420p", picked.getAbsolutePath());
        ChatActivity chat = openChat();
        chooseVideoSource(chat, 1);
        VideoPreviewActivity preview = Host.launchNext(VideoPreviewActivity.class);
        shadowOf(preview).receiveResult(Host.startedIntent(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Host.addMedia(picked)));
        // This editor is not passed through played(): its player reports an error instead of
        // preparing.
        VideoEditorActivity editor = Host.launchNext(VideoEditorActivity.class);
        VideoView player = editor.findViewById(R.id.vv_trimmer_video);
        // The error callback with MEDIA_ERROR_UNSUPPORTED mimics the phone's player rejecting the
        // file, and the editor has to answer with the size limit.
        shadowOf(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        Host.idle();
        assertEquals(editor.getString(R.string.upload_file_limit_video) + "32 MB", ShadowToast.getTextOfLatestToast());
        // The editor stays open instead of finishing with a result.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void convertWithoutQualityAsksForOne() throws Exception {
        File shared = Host.video(storage("DCIM/clip.mp4"), 1, "320x240");
        openChat(shared.getAbsolutePath());
        VideoConvertActivity convert = Host.launchNext(VideoConvertActivity.class);
        // No quality was chosen on the spinner before the click.
        convert.findViewById(R.id.btn_video_convert).performClick();
        Host.idle();
        assertEquals(convert.getString(R.string.text_select_level), ShadowToast.getTextOfLatestToast());
        // A refused conversion has to leave neither a running progress bar nor a disabled button
        // behind.
        assertEquals(View.GONE, convert.findViewById(R.id.pb_video_convert).getVisibility());
        assertTrue(convert.findViewById(R.id.btn_video_convert).isEnabled());
    }

    // ---------------------------------------------------------------- steps

    /** The chat with the friend, opened from the chat list, or from the share list with shared video paths. */
    private ChatActivity openChat(String... sharedVideos) {
        Intent intent = new Intent(Host.app(), ChatActivity.class).putExtra("friend_detail", friend);
        // With no arguments the chat opens as it would from the chat list. Otherwise the paths go
        // in share_paths with message_type_share 3, the same type value the friend's video
        // messages are posted with.
        if (sharedVideos.length > 0) {
            intent.putStringArrayListExtra("share_paths", new ArrayList<>(Arrays.asList(sharedVideos)));
            intent.putExtra("message_type_share", 3);
        }
        return Host.launch(ChatActivity.class, intent);
    }

    /** Attachments, Video (the chat acts a second later), then camera (0) or gallery (1). */
    private static void chooseVideoSource(ChatActivity chat, int source) {
        shadowOf(chat).clickMenuItem(R.id.actions_attachments);
        chat.dialogAttachment.findViewById(R.id.tv_vodeo_chat_menu).performClick();
        // The menu entry acts only after a second, so the clock is moved past that before the
        // source dialog is looked up.
        Host.idleFor(1000);
        // Item 0 is the camera and item 1 the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
    }

    /** The editor's player opened the video, as the phone's player does. */
    private static VideoEditorActivity played(VideoEditorActivity editor) {
        ShadowVideoView player = shadowOf((VideoView) editor.findViewById(R.id.vv_trimmer_video));
        // The VideoView's URI string is probed as a file path, and the probed duration is set as
        // the player's, with a null MediaPlayer passed to the prepared callback.
        player.setDuration(Integer.parseInt(Host.probe(new File(player.getVideoURIString())).get(0)));
        player.getOnPreparedListener().onPrepared(null);
        return editor;
    }

    /** Waits until the chat's video message is sent, and returns it as the friend's phone got it. */
    private DefaultExtensionElement waitForSent(ChatActivity chat) {
        // The friend's copy is taken first, and the chat's own record is checked after it.
        DefaultExtensionElement received = friendPhone.next("message");
        // Status 1 on the single message counts as sent, and a positive message id shows that the
        // backend assigned one.
        Host.waitFor("video message sent", () -> chat.messages.size() == 1 && chat.messages.get(0).getStatus() == 1);
        assertTrue(chat.messages.get(0).getMessage_id() > 0);
        return received;
    }

    /** Opens the player the app asked for; returns the path it plays. */
    private static String watch(Intent player) {
        assertEquals(FullScreenVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        FullScreenVideoPlayerActivity activity = Host.launch(FullScreenVideoPlayerActivity.class, player);
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.vv_full_screen_video));
        // The player has to have started playback by itself, not merely loaded the path.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        return video.getVideoPath();
    }

    /** The video of a received message, as the backend serves it to the friend. */
    private static File served(DefaultExtensionElement received) throws Exception {
        // The served bytes are saved in the cache dir under the message's text, which is the
        // uploaded file's name, so that they can be probed as a file.
        File served = new File(Host.app().getCacheDir(), received.getValue("message"));
        Files.write(served.toPath(), Host.served(served.getName()));
        return served;
    }

    private static File storage(String path) {
        // Paths are relative to Robolectric's external storage directory.
        return new File(Environment.getExternalStorageDirectory(), path);
    }
}
