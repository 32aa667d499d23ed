/*
 * Drives the settings screen for a signed-in user and checks that each choice reaches the place
 * that uses it: the backend's last-seen answer, the stored preferences, the download rule for chat
 * photos, the local message store and the about dialog. Each test starts from a freshly registered
 * and signed-in user. It opens the screen through open(), taps preferences by key through click(),
 * then checks the result. Where the effect goes to the server in the background, it waits on
 * Host.waitFor. Host.tearDown runs after every test.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.models.UserDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private UserDetail me;
    /**
     * Set by open(). A test that opens the screen twice replaces both this and the fragment, so
     * later checks read the new screen.
     */
    private SettingsActivity settings;
    private PreferenceFragment fragment;

    @Before
    public void setUp() {
        Host.setUp();
        me = Host.registerUser("Deniz");
        Host.signIn(me);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    private void open() {
        settings = Host.launch(SettingsActivity.class);
        // The preference fragment is found in the activity's content container, and click() and
        // findPreference both depend on it being there.
        fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void hiddenLastSeenIsNotGivenToOthers() {
        // Status 0 makes the backend report a last-seen time instead of online, so the test starts
        // from a "today at" answer.
        Host.post("last_seen_set.php", "id", String.valueOf(me.getUserId()), "status", "0");
        assertTrue(Host.lastSeen(me).startsWith("today at"));
        open();
        click("cb_hide_last_seen");
        // The hide flag reaches the server in the background, hence the wait. The second click
        // turns it off again, and the time must come back.
        Host.waitFor("last seen hidden", () -> Host.lastSeen(me).isEmpty());
        assertTrue(new MyPreference(settings).getHideLastSeen());
        click("cb_hide_last_seen");
        Host.waitFor("last seen shown", () -> Host.lastSeen(me).startsWith("today at"));
        assertFalse(new MyPreference(settings).getHideLastSeen());
    }

    @Test
    public void hiddenOnlineStatusIsNotGivenToOthers() {
        Host.post("last_seen_set.php", "id", String.valueOf(me.getUserId()), "status", "1");
        assertEquals("online", Host.lastSeen(me));
        open();
        click("cb_hide_online_status");
        Host.waitFor("online status hidden", () -> !Host.lastSeen(me).equals("online"));
        assertTrue(new MyPreference(settings).getHideOnlineStatus());
        // the screen shows the choice when opened again
        open();
        assertTrue(((android.preference.CheckBoxPreference) fragment.findPreference("cb_hide_online_status")).isChecked());
    }

    @Test
    public void photosSetToNeverAreNotDownloaded() {
        UserDetail friend = Host.registerUser("Selin");
        Realm realm = Realm.getDefaultInstance();
        RealmAdapter.insertOrUpdateUser(friend, realm);
        // The photo message is marked favourite so it appears on the favourites list, which is
        // where the download tap is tried.
        int image = FavouritesActivityTest.received(friend, me, 2, "1797000000000_" + friend.getUserId() + ".jpg", realm);
        RealmAdapter.updateMessageFavouriteStatus(image, true, realm);
        realm.close();
        open();
        click("prefs_data_photos");
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Never", choices.getListView().getAdapter().getItem(0));
        // Row 0 is checked to read Never before it is picked, so a change in the order of choices
        // makes the test fail here rather than later.
        shadowOf(choices.getListView()).performItemClick(0);
        Host.idle();
        // a chat row with a photo not downloaded yet: it stays so until tapped, and the tap says why
        FavouritesActivity favourites = Host.launch(FavouritesActivity.class);
        RecyclerView list = FavouritesActivityTest.shown(favourites);
        list.getChildAt(0).findViewById(R.id.cpb_friend_image_progress).performClick();
        Host.idle();
        assertEquals(settings.getString(R.string.text_open_download_settings), ShadowToast.getTextOfLatestToast());
        // Download status 0 shows the tap did not start a download.
        assertEquals(0, RealmAdapter.getDownloadStatus(image, favourites.realm));
    }

    @Test
    public void notificationChoicesAreKeptForTheServices() {
        open();
        click("notifications_ringtone");
        Intent picker = Host.startedIntent(RingtoneManager.ACTION_RINGTONE_PICKER);
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The picker never runs. Its result is handed straight back to the activity, as if this
        // tone had been chosen.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals(tone.toString(), prefs.getString("notifications_ringtone", "none"));
        click("notifications");
        // The default of true means this passes only if false was actually stored by the click.
        assertFalse(prefs.getBoolean("notifications", true));
        // With notifications off, the ringtone choice is disabled on the screen.
        assertFalse(fragment.findPreference("notifications_ringtone").isEnabled());
    }

    @Test
    public void deletedChatsLeaveNoMessages() {
        UserDetail friend = Host.registerUser("Selin");
        Realm realm = Realm.getDefaultInstance();
        RealmAdapter.insertOrUpdateUser(friend, realm);
        FavouritesActivityTest.received(friend, me, 1, "see you at eight", realm);
        assertEquals(1, RealmAdapter.getMessages(me.getUserId(), friend.getUserId(), 1, "20", realm).size());
        open();
        click("delete_all_chats");
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.do_you_want_to_remove_all_chats), confirm.getContentView().getText().toString());
        // Only the positive button deletes. The content text is checked first, to be sure the
        // right dialog is open.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
        // The same query runs before and after the confirm, so the drop from 1 to 0 shows the
        // message was deleted.
        assertEquals(0, RealmAdapter.getMessages(me.getUserId(), friend.getUserId(), 1, "20", realm).size());
        realm.close();
    }

    @Test
    public void aboutShowsTheAboutTextAndBackCloses() throws Exception {
        open();
        click("about_us");
        Dialog about = ShadowDialog.getLatestDialog();
        WebView page = (WebView) about.findViewById(R.id.dialogView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/about_us.html", url);
        // The loaded url is cut down to its asset path, about_us.html, so the very file the dialog
        // shows is read and checked for its heading.
        try (InputStream in = settings.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("About BowerChat"));
        }
        about.dismiss();
        // The action bar's home item is what closes the screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    /** Taps the preference with this key in the settings list. */
    private void click(String key) {
        // Searches the list's adapter because performItemClick needs the row's position in the
        // list as shown, which the adapter gives. After the click it idles so dialogs and saves
        // are done before the caller checks them. If no row has the key, the test fails with the
        // key in the message.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                Host.idle();
                return;
            }
        }
        fail("no preference " + key);
    }
}
