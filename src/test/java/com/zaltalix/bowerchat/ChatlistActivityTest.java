/*
 * Tests the chat list screen, ChatlistActivity, and the screens it leads to: the chats tab, the
 * contacts tab, the archive, deletion, search, SMS invitations, the menus and presence. Other
 * users act through Host.post calls to the backend followed by Host.deliverPushes, while
 * broadcasts are written straight into Realm because they exist only on this phone. Each test
 * opens the list through open(), which keeps the ActivityController in a field so that the test
 * can pause and resume the list. Rows are read through list(), which lays a RecyclerView out at
 * 1080 by 4000 pixels so that its rows are bound. Started screens are checked through Host's
 * record of started intents, which opened() and comesUp() clear after each look.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltalix.bowerchat.adapter.FavoriteListAdapter;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.settings.SendSmsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ChatlistActivityTest {

    private UserDetail me;
    /**
     * Controller of the list screen opened most recently. Pausing and resuming it stands for
     * leaving the list and coming back to it.
     */
    private ActivityController<ChatlistActivity> controller;

    @Before
    public void setUp() {
        // Only Ayla is registered and signed in here; every other user is registered by the test
        // that needs it.
        Host.setUp();
        me = Host.registerUser("Ayla");
        Host.signIn(me);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void chatListShowsChatsNewestFirstWithUnreadCounts() {
        UserDetail cem = Host.registerUser("Cem");
        UserDetail dora = Host.registerUser("Dora");
        // The broadcast is stored on this phone and has no message, so its row shows only its
        // name.
        createBroadcast("Cem,Dora");
        // The group message has to carry a later second than the broadcast, so that the times
        // compared for ordering differ.
        nextSecond();
        send(dora, createGroup(dora, "Hikers"), "Sunday?", true);
        ChatlistActivity chats = open();
        // Each row gives an unread count, a name and the last text, newest first. The broadcast
        // has no message and so no count.
        assertEquals(Arrays.asList("1", "Hikers", "Sunday?", "Cem,Dora"), rowTexts(chatList(chats)));

        nextSecond();
        send(cem, "" + me.getUserId(), "Hello", false);
        send(cem, "" + me.getUserId(), "There?", false);
        // Two unread messages from Cem put his chat on top with 2, and the tab badge shows 2 + 1 =
        // 3.
        assertEquals(Arrays.asList("2", "Cem", "There?", "1", "Hikers", "Sunday?", "Cem,Dora"), rowTexts(chatList(chats)));
        assertEquals(Arrays.asList("Chats", "3"), Host.visibleTexts(chats.findViewById(R.id.tabs)).subList(0, 2));
    }

    @Test
    public void tappingAChatOpensIt() {
        UserDetail cem = Host.registerUser("Cem");
        send(cem, "" + me.getUserId(), "Hello", false);
        createBroadcast("Cem,Dora");
        ChatlistActivity chats = open();

        row(chatList(chats), "Cem").findViewById(R.id.cv_chat_item).performClick();
        // The one-to-one chat starts ChatActivity with Cem as friend_detail, while the broadcast
        // row starts ChatBroadcastActivity.
        assertEquals(cem.getUserId(), friendOf(ChatActivity.class));

        row(chatList(chats), "Cem,Dora").findViewById(R.id.cv_chat_item).performClick();
        assertEquals("Cem,Dora", ((UserDetail) Host.startedIntent(ChatBroadcastActivity.class).getParcelableExtra("friend_detail")).getName());
    }

    @Test
    public void notificationOpensTheChatOverTheList() {
        UserDetail cem = Host.registerUser("Cem");
        send(cem, "" + me.getUserId(), "Hello", false);
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification; the intent saved in its contentIntent is what tapping it
        // would launch.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();

        open(intent);
        // The chat is not started at once when the list opens; the test then waits until it is.
        assertFalse(Host.started(ChatActivity.class));
        Host.waitFor("the chat", () -> Host.started(ChatActivity.class));
        assertEquals(cem.getUserId(), friendOf(ChatActivity.class));
    }

    @Test
    public void archivedChatIsListedApartAndRestored() {
        UserDetail cem = Host.registerUser("Cem");
        UserDetail dora = Host.registerUser("Dora");
        send(cem, "" + me.getUserId(), "Hello", false);
        send(dora, "" + me.getUserId(), "Hi", false);
        ChatlistActivity chats = open();

        row(chatList(chats), "Cem").findViewById(R.id.cv_chat_item).performLongClick();
        // Item 3 of the long-press menu archives the chat, as the checks that follow show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Host.idle();
        assertNull(row(chatList(chats), "Cem"));
        assertNotNull(row(chatList(chats), "Dora"));

        topSheet(chats, R.id.tv_chatlist_arsiv);
        // The list is paused as if the archive screen covered it, and it is resumed after the
        // restore so that it reloads.
        controller.pause();
        ChatlistArchiveActivity archive = Host.launchNext(ChatlistArchiveActivity.class);
        RecyclerView archived = list((RecyclerView) archive.findViewById(R.id.list));
        assertEquals(Arrays.asList("Cem", "Hello"), rowTexts(archived));

        // A real press and release past the long-press time has to bring up the menu without
        // opening the chat.
        holdAndLift(row(archived, "Cem").findViewById(R.id.cv_chat_item));
        assertFalse(Host.started(ChatActivity.class));
        // In the archive's menu, item 3 restores the chat.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Host.idle();
        assertEquals(archive.getString(R.string.archive_restore_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list((RecyclerView) archive.findViewById(R.id.list)).getChildCount());

        controller.resume();
        Host.idle();
        assertNotNull(row(chatList(chats), "Cem"));
    }

    @Test
    public void deletedChatsLeaveTheListAndTheArchive() {
        UserDetail cem = Host.registerUser("Cem");
        UserDetail dora = Host.registerUser("Dora");
        send(cem, "" + me.getUserId(), "Hello", false);
        send(dora, "" + me.getUserId(), "Hi", false);
        ChatlistActivity chats = open();

        row(chatList(chats), "Dora").findViewById(R.id.cv_chat_item).performLongClick();
        // Item 1 deletes the chat.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.idle();
        assertNull(row(chatList(chats), "Dora"));

        row(chatList(chats), "Cem").findViewById(R.id.cv_chat_item).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Host.idle();
        topSheet(chats, R.id.tv_chatlist_arsiv);
        ChatlistArchiveActivity archive = Host.launchNext(ChatlistArchiveActivity.class);
        row((RecyclerView) archive.findViewById(R.id.list), "Cem").findViewById(R.id.cv_chat_item).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.idle();
        assertEquals(0, list((RecyclerView) archive.findViewById(R.id.list)).getChildCount());
        // Pausing and resuming makes the list rebuild. With both chats gone, the empty view of the
        // first tab shows.
        controller.pause().resume();
        Host.idle();
        assertEquals(0, chatList(chats).getChildCount());
        assertEquals(View.VISIBLE, chats.getSupportFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void deleteAllChatsEmptiesTheListAndTheBadge() {
        UserDetail cem = Host.registerUser("Cem");
        send(cem, "" + me.getUserId(), "Hello", false);
        ChatlistActivity chats = open();
        // Before deleting, the tab texts include the unread count 1.
        assertTrue(Host.visibleTexts(chats.findViewById(R.id.tabs)).contains("1"));

        shadowOf(chats).clickMenuItem(R.id.action_organize);
        // Item 0 of the organize dialog, confirmed with the positive button, deletes all chats.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();

        assertEquals(0, chatList(chats).getChildCount());
        assertFalse(Host.visibleTexts(chats.findViewById(R.id.tabs)).contains("1"));
    }

    @Test
    public void searchFiltersTheChatsAndTheContacts() {
        UserDetail cem = Host.registerUser("Cem");
        UserDetail dora = Host.registerUser("Dora");
        Host.addContact("Cem", "+90" + cem.getPhoneNo());
        Host.addContact("Dora", "+90" + dora.getPhoneNo());
        send(cem, "" + me.getUserId(), "Hello", false);
        send(dora, "" + me.getUserId(), "Hi", false);
        ChatlistActivity chats = open();
        // The contact rows come from the contact sync, so the test waits for the last expected
        // one.
        Host.waitFor("contacts", () -> row(contactList(chats), "Dora") != null);

        // Background tasks still queued could rebuild the lists after the search has filtered
        // them, so they are drained first.
        settle();

        SearchView search = searchView(chats);
        // "do" matches Dora but not Cem.
        search.setQuery("do", false);
        Host.waitFor("the chats found", () -> row(chatList(chats), "Cem") == null);
        assertNotNull(row(chatList(chats), "Dora"));
        search.setQuery("", false);
        Host.waitFor("all chats", () -> row(chatList(chats), "Cem") != null);

        // Page 1 is the contacts tab, and the search box is looked up again after the switch.
        chats.pager.setCurrentItem(1);
        Host.idle();
        searchView(chats).setQuery("ce", false);
        Host.waitFor("the contacts found", () -> row(contactList(chats), "Dora") == null);
        assertNotNull(row(contactList(chats), "Cem"));
    }

    @Test
    public void closingTheContactSearchShowsAllContactsAgain() {
        UserDetail cem = Host.registerUser("Cem");
        UserDetail dora = Host.registerUser("Dora");
        Host.addContact("Cem", "+90" + cem.getPhoneNo());
        Host.addContact("Dora", "+90" + dora.getPhoneNo());
        ChatlistActivity chats = open();
        Host.waitFor("contacts", () -> row(contactList(chats), "Dora") != null);
        settle();

        chats.pager.setCurrentItem(1);
        Host.idle();
        searchView(chats).setQuery("ce", false);
        Host.waitFor("the contacts found", () -> row(contactList(chats), "Dora") == null);
        // the search is closed before the cleared search's rows come back (Robolectric filters at
        // once, so the close handler's call is made here)
        ((FavoriteListAdapter) contactList(chats).getAdapter()).refresh();
        assertNotNull(row(contactList(chats), "Cem"));
        assertNotNull(row(contactList(chats), "Dora"));
    }

    @Test
    public void contactsSyncListsUsersAndNonUsers() throws Exception {
        UserDetail cem = Host.registerUser("Cem");
        // The space after +90 checks that a formatted number still matches Cem's account.
        Host.addContact("Cem Kaya", "+90 " + cem.getPhoneNo());
        String eda = Host.newPhoneNo();
        Host.addContact("Eda Su", "+90" + eda);
        ChatlistActivity chats = open();
        Host.waitFor("contacts", () -> row(contactList(chats), "Eda Su") != null);
        // Users come first, followed by their count line. Non-users follow after that, ending in
        // an Invite entry.
        assertEquals(Arrays.asList("C", "Cem Kaya", "1 people use BowerChat", "E", "ES", "Eda Su", "Invite"), rowTexts(contactList(chats)));

        UserDetail fuat = Host.registerUser("Fuat");
        // Fuat is added after the first sync, so only a refresh can bring him in.
        Host.addContact("Fuat", "+90" + fuat.getPhoneNo());
        SwipeRefreshLayout swipe = chats.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.swipe_container);
        // The refresh is started the way a swipe would start it, through the layout's own
        // listener.
        pull(swipe);
        Host.waitFor("the new contact", () -> row(contactList(chats), "Fuat") != null);
        // Fuat joins the users under F, after C, and the count line rises to 2.
        assertEquals(Arrays.asList("C", "Cem Kaya", "F", "Fuat", "2 people use BowerChat", "E", "ES", "Eda Su", "Invite"), rowTexts(contactList(chats)));

        chats.pager.setCurrentItem(1);
        Host.idle();
        // Searching "cem" keeps Cem Kaya exactly once, without Fuat or the non-users.
        searchView(chats).setQuery("cem", false);
        Host.waitFor("the contacts found", () -> row(contactList(chats), "Eda Su") == null);
        assertEquals(Arrays.asList("C", "Cem Kaya"), rowTexts(contactList(chats)).subList(0, 2));
        assertNull(row(contactList(chats), "Fuat"));
        assertEquals(1, Collections.frequency(rowTexts(contactList(chats)), "Cem Kaya"));
    }

    @Test
    public void contactOpensChatOrDetail() {
        UserDetail cem = Host.registerUser("Cem");
        Host.addContact("Cem", "+90" + cem.getPhoneNo());
        ChatlistActivity chats = open();
        Host.waitFor("contacts", () -> row(contactList(chats), "Cem") != null);

        // A long press shows a menu instead of opening the chat.
        holdAndLift(row(contactList(chats), "Cem").findViewById(R.id.cv_user_item));
        assertFalse(Host.started(ChatActivity.class));
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Item 1 is chosen by calling the dialog's selection callback directly, and it opens
        // UserDetailActivity.
        menu.onItemSelected(menu, new View(chats), 1, menu.getItems().get(1), false);
        assertEquals(cem.getUserId(), friendOf(UserDetailActivity.class));

        // A plain tap opens the chat.
        row(contactList(chats), "Cem").findViewById(R.id.cv_user_item).performClick();
        assertEquals(cem.getUserId(), friendOf(ChatActivity.class));
    }

    @Test
    public void inviteANonUserFromTheContacts() {
        String eda = Host.newPhoneNo();
        Host.addContact("Eda", "+90" + eda);
        ChatlistActivity chats = open();
        Host.waitFor("contacts", () -> row(contactList(chats), "Eda") != null);

        // Tapping a contact who has no account asks whether to invite them, and the positive
        // button sends the SMS.
        row(contactList(chats), "Eda").findViewById(R.id.cv_user_item).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.waitFor("the invitation", () -> Host.lastSms(eda) != null);
        // The text begins with the inviting user's name and a space.
        assertEquals("Ayla " + chats.getString(R.string.sms_message), Host.lastSms(eda));
        String sent = "1 " + chats.getString(R.string.count_sms_sent);
        Host.waitFor("the toast", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void inviteSeveralNonUsersBySms() {
        String eda = Host.newPhoneNo();
        String gul = Host.newPhoneNo();
        Host.addContact("Eda", "+90" + eda);
        Host.addContact("Gul", "+90" + gul);
        ChatlistActivity chats = open();
        Host.waitFor("contacts", () -> row(contactList(chats), "Gul") != null);

        // The invite entry of the top sheet leads to ShareActivity, whose SMS choice opens
        // SendSmsActivity.
        topSheet(chats, R.id.tv_chatlist_invite);
        ShareActivity share = Host.launchNext(ShareActivity.class);
        share.findViewById(R.id.tv_share_sms).performClick();
        SendSmsActivity sms = Host.launchNext(SendSmsActivity.class);
        // Both non-users are listed under letter headers.
        assertEquals(Arrays.asList("Select all", "2", "E", "Eda", "G", "Gul"), Host.visibleTexts(sms.findViewById(android.R.id.content)));
        shadowOf(sms).clickMenuItem(R.id.action_send_sms);
        // The send menu asks for confirmation, and the positive button sends to each selected
        // number.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("the invitations", () -> Host.lastSms(eda) != null && Host.lastSms(gul) != null);
        String sent = "2 " + chats.getString(R.string.count_sms_sent);
        Host.waitFor("the toast", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sms.isFinishing());
    }

    @Test
    public void inviteWithNoNumberSelectedSendsNothing() {
        String eda = Host.newPhoneNo();
        Host.addContact("Eda", "+90" + eda);
        ChatlistActivity chats = open();
        Host.waitFor("contacts", () -> row(contactList(chats), "Eda") != null);
        topSheet(chats, R.id.tv_chatlist_invite);
        Host.launchNext(ShareActivity.class).findViewById(R.id.tv_share_sms).performClick();
        SendSmsActivity sms = Host.launchNext(SendSmsActivity.class);

        // Clicking Select all here leaves no number selected, as the toast below confirms.
        sms.findViewById(R.id.cbSelectAll).performClick();
        shadowOf(sms).clickMenuItem(R.id.action_send_sms);
        assertEquals(sms.getString(R.string.at_least_one_number), ShadowToast.getTextOfLatestToast());
        // With nothing to send, no dialog appears and the screen stays open.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(sms.isFinishing());
        assertNull(Host.lastSms(eda));
    }

    @Test
    public void newChatGroupAndBroadcastFromTheFabAndTheMenu() {
        UserDetail cem = Host.registerUser("Cem");
        Host.addContact("Cem", "+90" + cem.getPhoneNo());
        ChatlistActivity chats = open();
        Host.waitFor("contacts", () -> row(contactList(chats), "Cem") != null);

        chats.findViewById(R.id.btn_group_chat).performClick();
        // opened() requires exactly one started screen per click and clears the record, so each
        // click is checked on its own.
        assertEquals(CreateNewGroupActivity.class, opened());
        chats.findViewById(R.id.btn_broadcast_chat).performClick();
        assertEquals(SelectBroadcastUserList.class, opened());
        shadowOf(chats).clickMenuItem(R.id.action_new_group2);
        assertEquals(CreateNewGroupActivity.class, opened());
        shadowOf(chats).clickMenuItem(R.id.action_new_broadcast);
        assertEquals(SelectBroadcastUserList.class, opened());
        shadowOf(chats).clickMenuItem(R.id.action_new_message2);
        assertEquals(UserListActivity.class, opened());
        // The last FAB tap is followed into UserListActivity, where choosing Cem opens his chat.
        chats.findViewById(R.id.btn_chat).performClick();

        UserListActivity users = Host.launchNext(UserListActivity.class);
        Host.idle();
        row((RecyclerView) users.findViewById(R.id.list), "Cem").findViewById(R.id.cv_user_item).performClick();
        assertEquals(cem.getUserId(), friendOf(ChatActivity.class));
    }

    @Test
    public void menusOpenTheirScreens() {
        ChatlistActivity chats = open();
        // items and screens pair up by index, as do entries and entryScreens below.
        int[] items = {R.id.action_status, R.id.action_favorites, R.id.action_info};
        Class<?>[] screens = {StatusActivity.class, FavouritesActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(chats).clickMenuItem(items[i]);
            assertEquals(screens[i], comesUp());
        }
        int[] entries = {R.id.tv_chatlist_profile, R.id.tv_chatlist_durum, R.id.tv_chatlist_bildirimler, R.id.tv_chatlist_arsiv,
                R.id.tv_chatlist_studio, R.id.tv_chatlist_invite};
        Class<?>[] entryScreens = {EditProfileActivity.class, StatusActivity.class, SettingsActivity.class,
                ChatlistArchiveActivity.class, StudioActivity.class, ShareActivity.class};
        for (int i = 0; i < entries.length; i++) {
            topSheet(chats, entries[i]);
            assertEquals(entryScreens[i], comesUp());
        }
        topSheet(chats, R.id.tv_chatlist_delete_all);
        // The delete-all entry shows a dialog titled popup_select instead of starting a screen.
        assertEquals(chats.getString(R.string.popup_select), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        topSheet(chats, R.id.tv_chatlist_puanlama);
        // The rating entry starts a view intent on the playurl string.
        Intent store = Host.startedIntent(Intent.ACTION_VIEW);
        assertEquals(chats.getString(R.string.playurl), store.getDataString());
    }

    @Test
    public void presenceFollowsTheScreen() {
        open();
        Host.waitFor("online", () -> "online".equals(Host.lastSeen(me)));
        // Pausing turns Ayla's last seen into "today at…", and resuming sets her online again.
        controller.pause();
        Host.waitFor("last seen", () -> Host.lastSeen(me).startsWith("today at"));
        controller.resume();
        Host.waitFor("online again", () -> "online".equals(Host.lastSeen(me)));
    }

    @Test
    public void ownRoundPictureIsFetched() throws Exception {
        // A 40x30 JPEG is uploaded as Base64 through edit_profile.php, and the image name from
        // details.image in the reply is kept on Ayla.
        me.setImage(Host.post("edit_profile.php", "id", "" + me.getUserId(), "image",
                Base64.getEncoder().encodeToString(Host.jpeg(40, 30))).getJSONObject("details").getString("image"));
        // signIn is repeated with the updated user, so the app sees the new image.
        Host.signIn(me);
        File round = new File(Environment.getExternalStorageDirectory() + "/BowerChat/bower_images_profiles/" + Utils.getImageName(me.getImage()));
        // The round copy must not exist before the list opens, so its appearance shows that the
        // list fetched it.
        assertFalse(round.exists());

        open();
        // The check is a length above zero rather than exists(), so an empty file does not count.
        Host.waitFor("the round picture", () -> round.length() > 0);
    }

    private ChatlistActivity open() {
        return open(new Intent(Host.app(), ChatlistActivity.class));
    }

    private ChatlistActivity open(Intent intent) {
        // Kept in the field so that tests can pause and resume the screen this returns.
        controller = Host.controller(ChatlistActivity.class, intent);
        return controller.get();
    }

    // ---------------------------------------------------------------- the other side

    /** A message another user sends through the backend, delivered to this phone as a push. */
    private void send(UserDetail from, String to, String text, boolean group) {
        // Temp ids fall between 1,000,000 and 1,999,999 and let the test find the stored message.
        int tempId = new Random().nextInt(1000000) + 1000000;
        // Group messages go to message_group.php with the group id as friend_id; one-to-one
        // messages go to message.php with Ayla's id.
        Host.post(group ? "message_group.php" : "message.php", "id", "" + from.getUserId(), "friend_id", to,
                "message", text, "type", "1", "temp_msg_id", "" + tempId);
        Host.deliverPushes(me.getUserId());
        // Returns only once the pushed message is stored on this phone.
        Host.waitFor("the message", () -> Host.stored(tempId) != null);
    }

    /** A group another user creates with this user as member; its push reaches this phone. */
    private String createGroup(UserDetail admin, String name) {
        // The group's id is read from details.id in the reply; Ayla is passed as the only member
        // id in membe_ids.
        String id = Host.post("create_group.php", "id", "" + admin.getUserId(), "name", name, "membe_ids", "" + me.getUserId())
                .optJSONObject("details").optString("id");
        Host.deliverPushes(me.getUserId());
        // A Realm instance is opened for each check and closed in finally, so none is left open
        // however the check ends.
        Host.waitFor("the group", () -> {
            Realm realm = Realm.getDefaultInstance();
            try {
                return RealmAdapter.getGroupDetail(Integer.parseInt(id), realm) != null;
            } finally {
                realm.close();
            }
        });
        return id;
    }

    /** A broadcast list as SelectBroadcastUserList stores it on this phone (broadcasts live only here). */
    private void createBroadcast(String name) {
        Realm realm = Realm.getDefaultInstance();
        UserDetail broadcast = new UserDetail();
        // Owned by Ayla and flagged as a group. Its id comes from getNextBroadcastID, so it does
        // not clash with stored broadcasts.
        broadcast.setAdminId(me.getUserId());
        broadcast.setIsGroup(true);
        broadcast.setName(name);
        broadcast.setImage("group/default_broadcast.jpg");
        broadcast.setUserId(RealmAdapter.getNextBroadcastID(realm));
        RealmAdapter.insertOrUpdateBroadcast(broadcast, realm);
        // The instance served only this insert and is closed after it.
        realm.close();
    }

    // ---------------------------------------------------------------- host helpers

    /** The user pulls the list down to refresh it. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, so it is
        // read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) only shows the spinner, so the listener's onRefresh is called next
        // to run the refresh.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Waits until the background tasks the app queued so far (picture downloads, the contact sync)
     * have run, and delivers what they sent: each ends with a broadcast that rebuilds the lists.
     */
    private static void settle() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one after another in the order given, so this one runs only
        // after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        Host.waitFor("the background tasks", done::get);
    }

    /** Waits for the clock's next second, so that times the backend gives in seconds differ. */
    private static void nextSecond() {
        // For example, at 12.300 s the second is 12, and the wait ends once the clock reaches
        // 13.000 s.
        long second = System.currentTimeMillis() / 1000;
        Host.waitFor("the next second", () -> System.currentTimeMillis() / 1000 > second);
    }

    // ---------------------------------------------------------------- screens

    /** The one screen the app asked for since the last look. */
    private static Class<? extends android.app.Activity> opened() {
        // Exactly one started screen is required, and the record is cleared so the next call sees
        // only new ones.
        assertEquals(1, Host.startedActivities().size());
        Class<? extends android.app.Activity> screen = classOf(Host.startedActivities().get(0));
        Host.startedActivities().clear();
        return screen;
    }

    /** The one screen the app asked for, brought up. */
    private static Class<? extends android.app.Activity> comesUp() {
        // The intent is read before opened() clears the record.
        Intent intent = Host.startedActivities().get(0);
        Class<? extends android.app.Activity> screen = opened();
        // Launched with the app's own intent, the screen must not finish at once.
        assertFalse(screen.getSimpleName(), Host.launch(screen, intent).isFinishing());
        Host.startedActivities().clear();  // what the screen itself started
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> classOf(Intent intent) {
        try {
            // The component's class name is turned back into the class, and a missing class
            // surfaces as a RuntimeException.
            return (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The id of the "friend_detail" the app started this screen with. */
    private static int friendOf(Class<? extends android.app.Activity> screen) {
        return ((UserDetail) Host.startedIntent(screen).getParcelableExtra("friend_detail")).getUserId();
    }

    /** A finger held on the row past the long-press time and then lifted. */
    private static void holdAndLift(View row) {
        long down = SystemClock.uptimeMillis();
        // The touch lands at (1, 1) in the row. Down and up share one downTime, so they form a
        // single gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Half a second past the long-press timeout, so the long press fires before the finger
        // lifts.
        Host.idleFor(ViewConfiguration.getLongPressTimeout() + 500);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Host.idle();
    }

    /** Taps an entry of the top sheet the settings action opens; the entry acts a second later. */
    private static void topSheet(ChatlistActivity chats, int id) {
        // The sheet is the dialog held in dialogSettings, and its entries are found there once the
        // settings action has opened it.
        shadowOf(chats).clickMenuItem(R.id.action_popup_settings);
        chats.dialogSettings.findViewById(id).performClick();
        // A second of idle time lets the delayed entry act before the caller checks its result.
        Host.idleFor(1000);
    }

    private static SearchView searchView(ChatlistActivity chats) {
        return (SearchView) chats.toolbar.getMenu().findItem(R.id.search).getActionView();
    }

    private static RecyclerView chatList(ChatlistActivity chats) {
        // Fragment 0 holds the chats and fragment 1 the contacts.
        return list(chats.getSupportFragmentManager().getFragments().get(0));
    }

    private static RecyclerView contactList(ChatlistActivity chats) {
        return list(chats.getSupportFragmentManager().getFragments().get(1));
    }

    private static RecyclerView list(Fragment tab) {
        return list((RecyclerView) tab.getView().findViewById(R.id.list));
    }

    /** The list laid out on a phone-sized screen, so that its rows are bound. */
    private static RecyclerView list(RecyclerView list) {
        // Exact measure specs of 1080 by 4000 pixels give the list room to bind its rows without a
        // window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The texts of the rows, without the clocks (they depend on when the test runs). */
    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (String text : Host.visibleTexts(list)) {
            // Times such as 09:41 are dropped: any text of two digits, a colon and two digits is
            // left out.
            if (!text.matches("\\d\\d:\\d\\d")) {
                texts.add(text);
            }
        }
        return texts;
    }

    /** The row whose name is this. */
    private static View row(RecyclerView list, String name) {
        // The list is laid out again first, so rows added since the last look are bound.
        list = list(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without tv_user_name are skipped. The first exact name match wins, and null
            // means no such row.
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_user_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
