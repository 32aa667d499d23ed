/*
 * Exercises the detail screen for another user, opened the way the chat screen opens it, with that
 * user's record read from the local Realm after a contacts sync. Each test changes one thing, on
 * the screen or on the backend, and checks the result. It looks at the views, the toast, the Realm
 * record, the started intent or the backend's answer. One Realm instance, opened after sign-in, is
 * shared by the tests and helpers and is closed before Host.tearDown.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.SwitchCompat;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.models.UserDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    private UserDetail me;
    private UserDetail ayse;
    /**
     * Opened in setUp and closed in tearDown. contact() and every Realm check in the tests read
     * through it.
     */
    private Realm realm;

    @Before
    public void setUp() {
        Host.setUp();
        me = Host.registerUser("Me");
        ayse = Host.registerUser("Ayse");
        Host.signIn(me);
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        realm.close();
        Host.tearDown();
    }

    @Test
    public void seeTheUserAndLastSeen() {
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        // The clock times taken on either side of the post bracket the last-seen minute, so a
        // minute change in between is accepted. With before 09:59 and after 10:00, either value
        // passes.
        String before = clock.format(new Date());
        Host.post("last_seen_set.php", "id", String.valueOf(ayse.getUserId()), "status", "0", "user_id", "0");
        String after = clock.format(new Date());
        UserDetailActivity detail = open(contact(ayse));
        assertEquals("Ayse", text(detail, R.id.tv_name_user_detail));
        // The label shows the number with the +90 prefix and a space.
        assertEquals("+90 " + ayse.getPhoneNo(), text(detail, R.id.tv_user_mobile_no));
        Host.waitFor("last seen", () -> text(detail, R.id.header_view_sub_title).length() > 0);
        String seen = text(detail, R.id.header_view_sub_title);
        assertTrue(seen, seen.equals(detail.getString(R.string.today) + " " + before) || seen.equals(detail.getString(R.string.today) + " " + after));
        assertEquals("Ayse", text(detail, R.id.header_view_title));
        detail.findViewById(R.id.iv_user_pic_user_detail).performClick();
        // With no photo uploaded, tapping the picture only shows a toast.
        assertEquals(detail.getString(R.string.text_no_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seeTheUsersPhotoFullScreen() {
        // A 300 by 200 JPEG is uploaded as Base64 for the user, so the detail screen has a photo
        // to open.
        Host.post("edit_profile.php", "id", String.valueOf(ayse.getUserId()),
                "image", Base64.encodeToString(Host.jpeg(300, 200), Base64.NO_WRAP));
        UserDetail user = contact(ayse);
        open(user).findViewById(R.id.iv_user_pic_user_detail).performClick();
        FullScreenImage_picasso photo = Host.launchNext(FullScreenImage_picasso.class);
        // The full-screen view gets the image address built from the user's stored image name.
        assertEquals("https://chatapp.example/images/" + user.getImage(), photo.getIntent().getStringExtra("image_url"));
        Host.waitFor("photo shown", () -> ((ImageView) photo.findViewById(R.id.iv_full_screen_image)).getDrawable() != null);
    }

    @Test
    public void blockAndUnblock() throws Exception {
        // blocked from another phone: the screen takes the server's word
        Host.post("block_user.php", "id", String.valueOf(me.getUserId()), "block_user_id", String.valueOf(ayse.getUserId()), "status", "true");
        UserDetailActivity detail = open(contact(ayse));
        SwitchCompat block = detail.findViewById(R.id.switch_compat);
        // The switch is set from the server's answer, hence the wait.
        Host.waitFor("block state", block::isChecked);
        assertTrue(RealmAdapter.isUserBlocked(ayse.getUserId(), realm));

        // Each tap changes the Realm flag at once and shows a toast. The server follows in the
        // background and is polled through blockedOnServer.
        block.performClick();
        assertEquals(detail.getString(R.string.user_unblocked), ShadowToast.getTextOfLatestToast());
        assertFalse(RealmAdapter.isUserBlocked(ayse.getUserId(), realm));
        Host.waitFor("unblocked on server", () -> "0".equals(blockedOnServer()));

        block.performClick();
        assertEquals(detail.getString(R.string.user_blocked), ShadowToast.getTextOfLatestToast());
        assertTrue(RealmAdapter.isUserBlocked(ayse.getUserId(), realm));
        Host.waitFor("blocked on server", () -> "1".equals(blockedOnServer()));
    }

    @Test
    public void muteTheUser() {
        UserDetailActivity detail = open(contact(ayse));
        ((SwitchCompat) detail.findViewById(R.id.sc_mute_unmute_user)).performClick();
        // The mute is stored in Realm, and a reopened screen must read it back as on.
        assertTrue(RealmAdapter.isChatMuted(1, ayse.getUserId(), realm));
        assertTrue(((SwitchCompat) open(contact(ayse)).findViewById(R.id.sc_mute_unmute_user)).isChecked());
    }

    @Test
    public void setTheUsersSoundToSilent() {
        UserDetailActivity detail = open(contact(ayse));
        detail.findViewById(R.id.tv_user_detail_set_notifi_sound).performClick();
        Intent picker = Host.startedIntent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // The picker is started with the app's own pop sound as its default.
        assertEquals(Uri.parse("android.resource://" + detail.getPackageName() + "/" + R.raw.notification_pop_ring),
                picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI));
        // "Silent" picked: the picker hands back no uri
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals(detail.getString(R.string.text_success), ShadowToast.getTextOfLatestToast());
        // An OK result with no uri is saved as the text "silent".
        assertEquals("silent", RealmAdapter.getCustomRingTone(1, ayse.getUserId(), realm));
        detail.findViewById(R.id.tv_user_detail_set_notifi_sound).performClick();
        Intent again = Host.startedIntent(RingtoneManager.ACTION_RINGTONE_PICKER);
        assertNotSame(picker, again);
        // A saved silent choice gives the next picker no existing uri.
        assertNull(again.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }

    @Test
    public void callTheUser() {
        open(contact(ayse)).findViewById(R.id.iv_dial_number_user_detail).performClick();
        Intent dial = Host.startedIntent(Intent.ACTION_DIAL);
        // The dial intent uses +90 with no space, unlike the label.
        assertEquals("tel:+90" + ayse.getPhoneNo(), dial.getDataString());
    }

    @Test
    public void saveTheUserToContacts() {
        open(contact(ayse)).findViewById(R.id.iv_add_user).performClick();
        Intent insert = Host.startedIntent(Intent.ACTION_INSERT);
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
        // The contact insert carries the same +90 number.
        assertEquals("+90" + ayse.getPhoneNo(), insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    // ---------------------------------------------------------------- helpers

    /** The user as this phone holds it once the contacts are synced. */
    private UserDetail contact(UserDetail user) {
        // Syncs only when Realm has no record yet, so a second call in one test reuses the stored
        // record.
        if (RealmAdapter.getUserDetail(user.getUserId(), realm) == null) {
            Host.syncContacts(user);
        }
        return RealmAdapter.getUserDetail(user.getUserId(), realm);
    }

    /** The user's detail screen, started as the chat screen starts it. */
    private static UserDetailActivity open(UserDetail user) {
        Intent intent = new Intent(Host.app(), UserDetailActivity.class);
        // The user is passed in the friend_detail extra.
        intent.putExtra("friend_detail", user);
        return Host.launch(UserDetailActivity.class, intent);
    }

    private String blockedOnServer() {
        try {
            // Returns the backend's message for this pair, which the tests expect to be 1 when
            // blocked and 0 when not. Any error becomes an unchecked failure.
            return Host.post("block_control_user.php", "id", String.valueOf(me.getUserId()),
                    "block_user_id", String.valueOf(ayse.getUserId())).getString("message");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
