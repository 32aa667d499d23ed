/*
 * Robolectric tests drive the group detail screen against the backend that Host reaches. Each test
 * has the backend create a group and delivers its pushes so the group lands in Realm. It then
 * opens GroupDetailActivity with that group and checks the views, the screens and pickers the
 * activity starts, Realm, and the backend's member list. setUp registers three users and signs in
 * as one of them before each test. tearDown closes the test's Realm before Host ends the screens
 * and sessions. groupOnPhone and open are also used by the member-list tests.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.models.UserDetail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailActivityTest {

    private UserDetail me;
    private UserDetail ayse;
    private UserDetail bora;
    private Realm realm;

    @Before
    public void setUp() {
        Host.setUp();
        me = Host.registerUser("Me");
        ayse = Host.registerUser("Ayse");
        bora = Host.registerUser("Bora");
        // Saves me in the app's preferences with every registration step done, so the screens act
        // as this user; groupOnPhone reads that user back.
        Host.signIn(me);
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        realm.close();
        Host.tearDown();
    }

    @Test
    public void showsTheGroup() {
        // Me is admin and the first flag is 1, which the screen shows as the admin-only sending
        // type, together with the settings block.
        UserDetail group = groupOnPhone(me, "1", "0", ayse, bora);
        GroupDetailActivity detail = open(group);
        assertEquals("Team", detail.getSupportActionBar().getTitle());
        assertEquals("Team", text(detail, R.id.tv_group_name_group_detail));
        assertEquals(detail.getString(R.string.group_just_admin_can_send_message), text(detail, R.id.tv_group_type));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_group_settings).getVisibility());
        // Tapping the group photo starts the full-screen viewer, whose URL extra is the media path
        // plus the stored image name; waitFor keeps the looper running until the image is drawn.
        detail.findViewById(R.id.iv_group_pic_group_detail).performClick();
        FullScreenImage_picasso photo = Host.launchNext(FullScreenImage_picasso.class);
        assertEquals("https://media.example/images/" + group.getImage(), photo.getIntent().getStringExtra("image_url"));
        Host.waitFor("photo shown", () -> ((ImageView) photo.findViewById(R.id.iv_full_screen_image)).getDrawable() != null);
    }

    @Test
    public void memberSeesNoSettings() {
        // Ayse is admin, me is only a member and the second flag is 1, so this phone must get no
        // settings block.
        UserDetail group = groupOnPhone(ayse, "0", "1", me);
        GroupDetailActivity detail = open(group);
        assertEquals(detail.getString(R.string.group_messages_will_be_send_to_just_admin), text(detail, R.id.tv_group_type));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_group_settings).getVisibility());
    }

    @Test
    public void muteTheGroup() {
        UserDetail group = groupOnPhone(me, "0", "0", ayse);
        GroupDetailActivity detail = open(group);
        assertEquals(detail.getString(R.string.group_normal_group_type), text(detail, R.id.tv_group_type));
        SwitchCompat mute = detail.findViewById(R.id.sc_mute_unmute_user);
        assertFalse(mute.isChecked());
        // One click turns muting on and writes it to Realm; a second detail screen for the same
        // group then shows the switch checked, so the state is read back from Realm and not kept
        // only in the view.
        mute.performClick();
        assertTrue(RealmAdapter.isChatMuted(2, group.getUserId(), realm));
        assertTrue(((SwitchCompat) open(group).findViewById(R.id.sc_mute_unmute_user)).isChecked());
    }

    @Test
    public void setTheGroupSound() {
        UserDetail group = groupOnPhone(me, "0", "0", ayse);
        GroupDetailActivity detail = open(group);
        // The sound row starts the system ringtone picker; its default uri points at the app's raw
        // sound, whose resource id is the uri's last segment.
        detail.findViewById(R.id.tv_user_detail_set_notifi_sound).performClick();
        Intent picker = Host.startedIntent(RingtoneManager.ACTION_RINGTONE_PICKER);
        Uri appSound = picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI);
        assertEquals(R.raw.notification_pop_ring, Integer.parseInt(appSound.getLastPathSegment()));
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Hands the picked tone back as the picker would, with RESULT_OK; the screen toasts
        // success and stores the tone's string for this group, and a second opening preselects it.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(detail.getString(R.string.text_success), ShadowToast.getTextOfLatestToast());
        assertEquals(tone.toString(), RealmAdapter.getCustomRingTone(2, group.getUserId(), realm));
        detail.findViewById(R.id.tv_user_detail_set_notifi_sound).performClick();
        Intent again = Host.startedIntent(RingtoneManager.ACTION_RINGTONE_PICKER);
        assertEquals(tone, again.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }

    @Test
    public void seeTheGroupMedia() throws Exception {
        UserDetail group = groupOnPhone(me, "0", "0", ayse);
        // a photo this phone sent in the group, where the chat screen keeps it
        File sent = new File(Environment.getExternalStorageDirectory(), "BowerChat/bower_images_out/" + group.getUserId() + "_1700000000000.jpg");
        // A 300 by 200 photo in the folder for sent chat images, its name starting with the
        // group's id; the gallery opened below must list exactly this one item.
        Host.photo(sent, 300, 200);
        GroupDetailActivity detail = open(group);
        detail.findViewById(R.id.ll_user_detail_gallery_media).performClick();
        UserDetailGalleryActivity gallery = Host.launchNext(UserDetailGalleryActivity.class);
        RecyclerView photos = gallery.findViewById(R.id.list);
        assertEquals(1, photos.getAdapter().getItemCount());
    }

    @Test
    public void editTheGroup() throws Exception {
        UserDetail group = groupOnPhone(me, "1", "0", ayse);
        GroupDetailActivity detail = open(group);
        // The form opens prefilled with the name and leads to the settings screen with the radio
        // for the current flags; picking the other option and pressing next sends the edit.
        detail.findViewById(R.id.tv_change_group_setting).performClick();
        CreateNewGroupActivity edit = Host.launchNext(CreateNewGroupActivity.class);
        EditText name = edit.findViewById(R.id.et_group_name);
        assertEquals("Team", name.getText().toString());
        name.setText("Team two");
        edit.findViewById(R.id.btnGroupNext).performClick();
        SelectGroupSettings settings = Host.launchNext(SelectGroupSettings.class);
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_just_admin_can_send_message)).isChecked());
        settings.findViewById(R.id.rb_messages_will_be_send_to_just_admin).performClick();
        settings.findViewById(R.id.btnGroupNext).performClick();
        Host.waitFor("group edited", settings::isFinishing);
        assertEquals(settings.getString(R.string.group_settings_changed), ShadowToast.getTextOfLatestToast());
        // Results go back in reverse order of the starts, first settings to the form and then the
        // form to the detail screen; returnResult throws if the sender has not finished, so the
        // form must close on the result it gets.
        Host.returnResult(settings, edit);
        Host.returnResult(edit, detail);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // The backend now has the flags swapped to 0 and 1, and Realm holds the new name and flag.
        JSONObject members = Host.post("group_member.php", "id", String.valueOf(group.getUserId()));
        assertEquals(0, members.getInt("cannot_send_msg"));
        assertEquals(1, members.getInt("can_send_to_admin"));
        UserDetail edited = RealmAdapter.getGroupDetail(group.getUserId(), realm);
        assertEquals("Team two", edited.getName());
        assertEquals(1, edited.getCanSendToAdmin());
    }

    @Test
    public void deleteAndExitTheGroup() throws Exception {
        // Ayse is admin with me and Bora as members, so the backend starts with three members and
        // keeps two once this phone leaves.
        UserDetail group = groupOnPhone(ayse, "0", "0", me, bora);
        GroupDetailActivity detail = open(group);
        detail.findViewById(R.id.btn_delete_and_exit_group).performClick();
        Host.waitFor("left the group", detail::isFinishing);
        assertNull(RealmAdapter.getGroupDetail(group.getUserId(), realm));
        assertTrue(RealmAdapter.getGroupMembers(group.getUserId(), realm).isEmpty());
        // Masking the flags checks the CLEAR_TOP bit alone, whatever other flags the chat list
        // intent carries.
        Intent chats = Host.startedIntent(ChatlistActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, chats.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(2, Host.post("group_member.php", "id", String.valueOf(group.getUserId())).getJSONArray("details").length());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * A group "Team" with a photo the admin made on the backend with these members and this phone's
     * user, received on this phone as every member receives it: the who=4 push, then group_member.php.
     */
    static UserDetail groupOnPhone(UserDetail admin, String cannotSendMsg, String canSendToAdmin, UserDetail... members) {
        // Joins member ids with commas and no leading comma, so ids 5 and 6 give 5,6.
        StringBuilder ids = new StringBuilder();
        for (UserDetail member : members) {
            ids.append(ids.length() == 0 ? "" : ",").append(member.getUserId());
        }
        try {
            // The admin creates the group on the backend with a 300 by 200 noise JPEG sent as
            // Base64 without line breaks; the reply's details.id is the new group's id.
            int groupId = Host.post("create_group.php", "id", String.valueOf(admin.getUserId()), "name", "Team",
                    "image", Base64.encodeToString(Host.jpeg(300, 200), Base64.NO_WRAP), "membe_ids", ids.toString(),
                    "cannot_send_msg", cannotSendMsg, "can_send_to_admin", canSendToAdmin).getJSONObject("details").getInt("id");
            int me = new com.zaltalix.bowerchat.helper.MyPreference(Host.app()).getDetail().getUserId();
            Host.deliverPushes(me);
            Realm realm = Realm.getDefaultInstance();
            try {
                // Waits until Realm holds the listed members plus the admin, three for an admin
                // with Ayse and Bora, and only then reads the group detail.
                Host.waitFor("group members", () -> RealmAdapter.getGroupMembers(groupId, realm).size() == members.length + 1);
                return RealmAdapter.getGroupDetail(groupId, realm);
            } finally {
                realm.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The group's detail screen, started as the chat screen starts it. */
    static GroupDetailActivity open(UserDetail group) {
        // The group travels in the friend_detail extra; Host.launch takes the screen through
        // create, start and resume and runs the looper.
        Intent intent = new Intent(Host.app(), GroupDetailActivity.class);
        intent.putExtra("friend_detail", group);
        return Host.launch(GroupDetailActivity.class, intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
