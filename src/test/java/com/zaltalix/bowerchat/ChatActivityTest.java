/*
 * Exercises ChatActivity under Robolectric as a signed-in user chatting with a registered friend
 * or a group: sending and receiving text, receipts, typing and last seen, drafts, attachments, the
 * options menu and the actions on chosen messages. setUp registers the same two users, signs in
 * the first and creates the friend's phone client before the contact sync, so each test can read
 * with next what the chat sends to him. Most tests seed history with store and open the chat with
 * the contact or group row Realm holds. They then act through views, menu items and the action
 * mode, and check the shown rows, the stored messages and the stanzas received. Incoming traffic
 * is built by hand with send, naming each stanza field, as delivered, seen and sendGroupMessage
 * do, and tests that expect to receive start the chat service first.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.PrintActivity;
import com.zaltalix.bowerchat.helper.WallpaperPreview;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.services.ChatService;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/**
 * The chat screen with one friend or a group, opened as its starters open it (extra
 * "friend_detail"), as a registered user; the friend is a second registered user whose phone is a
 * second XMPP client speaking the app's stanza format.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private UserDetail me;
    private UserDetail friend;
    private Host.Phone friendPhone;
    /**
     * Starts an hour in the past and moves one second per stored message, so stored rows get
     * increasing, distinct past times; being static, it keeps counting across the tests of a run.
     */
    private static long clock = System.currentTimeMillis() - 3600000;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        me = Host.registerUser("Ayla");
        friend = Host.registerUser("Berk");
        Host.signIn(me);
        // the app has been used before: its chat server account exists
        Host.xmppAccount(me.getPhoneNo(), me.getCode());
        // The friend's phone exists before the contact sync and before any chat opens, so every
        // test can read what is sent to him.
        friendPhone = Host.phone(friend);
        Host.syncContacts(friend);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    // ------------------------------------------------------------------ opening

    @Test
    public void opensChatWithFriend() {
        // One message from the friend to me, then one from me to him; they show in that order.
        store(friend, me, "Selam Ayla");
        store(me, friend, "Selam Berk");
        // Kept as a controller so the test can pause the screen.
        ActivityController<ChatActivity> screen = open(chatIntent(friendDetail()));
        ChatActivity chat = screen.get();

        assertTrue(Host.visibleTexts(chat.getWindow().getDecorView()).contains("Berk"));
        assertEquals(Arrays.asList("Selam Ayla", "Selam Berk"), rows(chat));
        // the services do not notify about the open chat
        assertEquals(friend.getUserId(), prefs().getInt("current_chat_user_id", 0));
        // Pausing sets it back to 0; the -1 default shows that the key was written, not merely
        // absent.
        screen.pause();
        assertEquals(0, prefs().getInt("current_chat_user_id", -1));
    }

    @Test
    public void opensGroupChatSendsAndReceives() throws Exception {
        UserDetail group = group("Kamp");
        Host.startChatService();
        // The group's UserDetail opens the chat as a group chat, titled with the group's name.
        ChatActivity chat = open(chatIntent(group)).get();
        assertTrue(Host.visibleTexts(chat.getWindow().getDecorView()).contains("Kamp"));

        type(chat, "Yarin 9da");
        chat.findViewById(R.id.iv_send_message).performClick();
        DefaultExtensionElement received = friendPhone.next("message");
        // who 2 marks a group message; friend_id holds the group's id, and name holds the group's
        // name.
        assertEquals("2", received.getValue("who"));
        assertEquals(String.valueOf(group.getUserId()), received.getValue("friend_id"));
        assertEquals("Kamp", received.getValue("name"));
        // message_group.php gave the row its server id
        Host.waitFor("server id", () -> lastMessage(group.getUserId(), 2).getMessage_id() != 0);

        // A member's message to the group comes in with the group as friend_id.
        sendGroupMessage(friendPhone, group, me, "Tamam");
        Host.waitFor("the member's message", () -> rows(chat).contains("Tamam"));
        // Group rows carry the sender's name, Berk here.
        assertTrue(Host.visibleTexts(list(chat)).contains("Berk"));
    }

    @Test
    public void memberWritesOnlyToAdminWhereGroupSaysSo() throws Exception {
        UserDetail other = Host.registerUser("Cem");
        Host.Phone otherPhone = Host.phone(other);
        // The friend is admin and the group allows writing only to the admin (can_send_to_admin
        // 1), with me and Cem as members.
        UserDetail group = group("Soru-cevap", friend, 1, friend, me, other);
        ChatActivity chat = open(chatIntent(group)).get();
        type(chat, "Bir sorum var");
        chat.findViewById(R.id.iv_send_message).performClick();

        // The admin gets my text, encoded as on the wire.
        assertEquals(Host.encode("Bir sorum var"), friendPhone.next("message").getValue("message"));
        // Half a second for a stray copy to reach Cem, whose inbox must stay empty.
        Host.idleFor(500);
        assertTrue(otherPhone.inbox.isEmpty());
    }

    // ------------------------------------------------------------------ sending and receiving

    @Test
    public void sendsTextWithTicksAsAcknowledgementsCome() throws Exception {
        Host.startChatService();
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        EditText text = type(chat, "Merhaba Berk");
        chat.findViewById(R.id.iv_send_message).performClick();

        DefaultExtensionElement received = friendPhone.next("message");
        // The text goes URL-encoded, with the space as %20, my id as fromID and who 1 for a
        // one-to-one chat.
        assertEquals("Merhaba%20Berk", received.getValue("message"));
        assertEquals(String.valueOf(me.getUserId()), received.getValue("fromID"));
        assertEquals("1", received.getValue("who"));
        Host.waitFor("the row", () -> rows(chat).contains("Merhaba Berk"));
        // The field is cleared once the text is sent.
        assertEquals("", text.getText().toString());
        // message.php gave the stored row its server id: one tick
        Host.waitFor("server id", () -> lastMessage(friend.getUserId(), 1).getMessage_id() != 0);
        // The tick moves one step per event: a grey check after the server id, two grey checks
        // after the delivery receipt, check_all after the read receipt.
        Host.waitFor("sent tick", () -> tick(chat) == R.drawable.ic_check_grey600_18dp);

        delivered(friendPhone, received);
        Host.waitFor("delivered ticks", () -> tick(chat) == R.drawable.ic_check_all_grey600_18dp);
        seen(friendPhone, received);
        Host.waitFor("seen ticks", () -> tick(chat) == R.drawable.check_all);
    }

    @Test
    public void receivesAndSeesMessages() throws Exception {
        UserDetail other = Host.registerUser("Cem");
        Host.Phone otherPhone = Host.phone(other);
        Host.startChatService();
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        // Cem's message, temp id 5101, belongs to another chat; the friend's, 5102, belongs to
        // this one.
        otherPhone.sendMessage(me, 1, "Baska sohbet", 5101, 0);
        friendPhone.sendMessage(me, 1, "Nasilsin?", 5102, 0);

        Host.waitFor("the friend's row", () -> rows(chat).contains("Nasilsin?"));
        // a message of another chat is stored, not shown in this one
        Host.waitFor("the other message stored", () -> messages(other.getUserId(), 1).size() == 1);
        // Only the friend's message is shown here.
        assertEquals(Collections.singletonList("Nasilsin?"), rows(chat));
        // The friend gets status 2 and then status 3 back for his message, which the open chat
        // shows at once.
        assertEquals("2", friendPhone.next("updateStatus").getValue("status"));
        assertEquals("3", friendPhone.next("updateStatus").getValue("status"));
    }

    @Test
    public void showsLastSeenAndTyping() throws Exception {
        // the friend's phone was online a moment ago
        Host.post("last_seen_set.php", "id", String.valueOf(friend.getUserId()), "status", "1", "user_id", "0");
        // Going offline leaves a last-seen time of now, which the subtitle shows as the word for
        // today followed by a time.
        Host.post("last_seen_set.php", "id", String.valueOf(friend.getUserId()), "status", "0", "user_id", "0");
        Host.startChatService();
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        TextView subtitle = (TextView) chat.findViewById(R.id.tv_sub_title_actionbar);
        Host.waitFor("last seen", () -> subtitle.getText().toString().startsWith(chat.getString(R.string.today) + " "));

        // An isWriting stanza from the friend, with the same field set as other stanzas, turns the
        // subtitle into the writing text.
        friendPhone.send(me, "route", "isWriting", "fromID", id(friend), "who", "0", "friend_id", id(me),
                "temp_msg_id", "0", "status", "0", "time", "", "msg_id", "0");
        Host.waitFor("typing", () -> subtitle.getText().toString().equals(chat.getString(R.string.writing)));

        // One typed letter sends isWriting to the friend.
        type(chat, "y");
        assertEquals(id(friend), friendPhone.next("isWriting").getValue("friend_id"));
        // Clearing the field sends onOff with status 1.
        type(chat, "");
        assertEquals("1", friendPhone.next("onOff").getValue("status"));
    }

    @Test
    public void loadsOlderMessagesWhenScrolledUp() {
        for (int i = 1; i <= 30; i++) {
            // Odd i is from the friend, even i from me: 30 rows, with Mesaj 1 the oldest.
            store(i % 2 == 0 ? me : friend, i % 2 == 0 ? friend : me, "Mesaj " + i);
        }
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        RecyclerView list = list(chat);
        // The chat opens with the latest 20, Mesaj 11 to Mesaj 30.
        assertEquals(20, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        // Reaching the top loads the remaining 10.
        Host.waitFor("older messages", () -> list.getAdapter().getItemCount() == 30);
        // The list is scrolled to the top again, because after the load position 0 is the oldest
        // message, Mesaj 1.
        list.scrollToPosition(0);
        Host.waitFor("the first message", () -> rows(chat).contains("Mesaj 1"));
    }

    @Test
    public void opensAtAStarredMessage() {
        for (int i = 1; i <= 45; i++) {
            store(friend, me, "Mesaj " + i);
        }
        // the favourites screen opens the chat at the message (its local id)
        Intent intent = chatIntent(friendDetail());
        // Index 4 is the fifth stored message, Mesaj 5, which lies outside the latest 20 (Mesaj 26
        // to 45) the chat would otherwise open with.
        intent.putExtra("localMsgId", messages(friend.getUserId(), 1).get(4).getId());
        ChatActivity chat = open(intent).get();
        Host.waitFor("the starred message", () -> rows(chat).contains("Mesaj 5"));
    }

    @Test
    public void unreadBannerStandsAboveNewMessages() {
        store(friend, me, "Eski mesaj");
        ActivityController<ChatActivity> first = open(chatIntent(friendDetail()));
        // The one unread message carries the banner, on row 0.
        assertEquals(Collections.singletonList(0), bannerRows(first.get()));
        // The screen is closed for good; the two new messages arrive while it is away.
        first.pause().stop().destroy();

        store(friend, me, "Yeni mesaj 1");
        store(friend, me, "Yeni mesaj 2");
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        // The banner stands on row 1, the first of the two new messages, and no longer on the old
        // one at row 0.
        assertEquals(Collections.singletonList(1), bannerRows(chat));
    }

    @Test
    public void keepsDraftPerChat() {
        UserDetail other = Host.registerUser("Cem");
        Host.syncContacts(other);
        ActivityController<ChatActivity> screen = open(chatIntent(friendDetail()));
        type(screen.get(), "Yarim kalan");
        // Destroying the screen keeps the typed text as this chat's draft.
        screen.pause().stop().destroy();

        // Cem's chat opens with an empty field: the draft belongs to the friend's chat only.
        assertEquals("", ((EditText) open(chatIntent(contact(other))).get().findViewById(R.id.et_message)).getText().toString());
        EditText draft = (EditText) open(chatIntent(friendDetail())).get().findViewById(R.id.et_message);
        assertEquals("Yarim kalan", draft.getText().toString());
        // the keyboard's send key sends it as it is
        draft.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The draft is sent unchanged.
        assertEquals(Host.encode("Yarim kalan"), friendPhone.next("message").getValue("message"));
    }

    @Test
    public void emptyMessageIsNotSent() {
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        EditText text = type(chat, "x");
        // The send icon shows only while the field holds text.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_send_message).getVisibility());
        type(chat, "");
        assertEquals(View.GONE, chat.findViewById(R.id.iv_send_message).getVisibility());

        // The keyboard's send key on an empty field does nothing: after 500 ms no row is shown and
        // none is stored.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Host.idleFor(500);
        assertEquals(0, list(chat).getAdapter().getItemCount());
        assertTrue(messages(friend.getUserId(), 1).isEmpty());
    }

    // ------------------------------------------------------------------ attachments

    @Test
    public void sendsLocation() {
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        // The location entry starts LocationActivity a second after the tap, and attach waits for
        // that.
        attach(chat, R.id.tv_location_chat_menu);
        Intent asked = Host.startedIntent(LocationActivity.class);
        assertNotNull(asked);

        LocationManager locations = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the picker starts; a fix at 41.0, 29.0 is then fed to
        // it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationActivity picker = Host.launchNext(LocationActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.0);
        here.setLongitude(29.0);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        Host.idle();
        picker.findViewById(R.id.btn_send_location).performClick();
        Host.returnResult(picker, chat);

        DefaultExtensionElement received = friendPhone.next("message");
        assertEquals("4", received.getValue("str_type"));
        // Type 4 carries "latitude,longitude" as its text.
        assertEquals("41.0,29.0", decode(received.getValue("message")));
        Host.waitFor("the location row", () -> shownRow(chat, R.id.ll_mine_location_part));
    }

    @Test
    public void sendsContact() {
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        attach(chat, R.id.tv_contact_chat_menu);
        Intent asked = Host.startedIntent(Intent.ACTION_PICK);

        Uri picked = Uri.parse("content://com.android.contacts/data/7");
        Map<String, Object> row = new HashMap<>();
        row.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Deniz");
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+905551112233");
        // Host.contacts answers the query for the picked Uri with this one row of name and number.
        Host.contacts.put(picked.toString(), Collections.singletonList(row));
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));

        // The chat shows a contact card before sending, and its button sends it.
        Host.waitFor("the contact card", () -> chat.findViewById(R.id.btn_send_contact) != null);
        chat.findViewById(R.id.btn_send_contact).performClick();
        DefaultExtensionElement received = friendPhone.next("message");
        assertEquals("6", received.getValue("str_type"));
        // The text starts with the name and the number, comma-separated; more fields may follow.
        assertTrue(decode(received.getValue("message")).startsWith("Deniz,+905551112233,"));
        Host.waitFor("the contact row", () -> shownRow(chat, R.id.ll_mine_contact_part));
    }

    @Test
    public void savesReceivedContact() throws Exception {
        Host.startChatService();
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        // A received contact of type 6: name, number, e-mail and image path, comma-separated.
        friendPhone.sendMessage(me, 6, "Deniz,+905551112233,deniz@example.com,users/default.jpg", 5103, 0);
        Host.waitFor("the contact row", () -> shownRow(chat, R.id.ll_friend_contact_part));

        // Tapping the contact shows the card with a save button instead of send.
        rowWith(chat, R.id.ll_friend_contact_part).findViewById(R.id.ll_friend_contact_part).performClick();
        Host.idle();
        TextView save = (TextView) chat.findViewById(R.id.btn_send_contact);
        assertEquals(chat.getString(R.string.btn_save_contact), save.getText().toString());
        save.performClick();
        // Saving opens the contacts insert screen with the name, phone and e-mail filled in.
        Intent insert = Host.startedIntent(ContactsContract.Intents.Insert.ACTION);
        assertEquals("Deniz", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+905551112233", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("deniz@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    @Test
    public void typesEmoji() {
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        EditText text = type(chat, "Harika");
        chat.findViewById(R.id.emoji_btn).performClick();
        // the soft keyboard opens: the visible part of the screen shrinks by its height
        shadowOf(chat.getWindowManager().getDefaultDisplay()).setHeight(chat.findViewById(R.id.root_view).getRootView().getHeight() / 2);
        // The root is laid out again, so the chat sees the smaller visible height and shows the
        // emoji popup.
        chat.findViewById(R.id.root_view).requestLayout();
        Host.idleFor(100);

        android.widget.PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        android.view.ViewGroup keys = (android.view.ViewGroup) popup.getContentView();
        // The popup's second child is the emoji grid; its first child deletes.
        android.widget.GridView grid = (android.widget.GridView) keys.getChildAt(1);
        // Tapping the first emoji appends it after the cursor.
        grid.performItemClick(null, 0, 0);
        assertEquals("Harika\uD83D\uDE00", text.getText().toString());
        // The delete key removes the whole emoji, both UTF-16 units, and leaves the typed word.
        keys.getChildAt(0).performClick();
        assertEquals("Harika", text.getText().toString());
    }

    // ------------------------------------------------------------------ options menu

    @Test
    public void setsWallpaper() throws Exception {
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        shadowOf(chat).clickMenuItem(R.id.action_set_wallpaper);
        // The first item of the wallpaper dialog asks for a picture with ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = Host.startedIntent(Intent.ACTION_PICK);

        File picture = Host.photo(new File(Host.app().getExternalFilesDir(null), "deniz.png"), 40, 60);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Picking a picture finishes the chat and opens WallpaperPreview.
        assertTrue(chat.isFinishing());

        WallpaperPreview preview = Host.launchNext(WallpaperPreview.class);
        preview.findViewById(R.id.btnSetWallpaper).performClick();
        // Setting the wallpaper opens the chat again.
        ChatActivity reopened = Host.launchNext(ChatActivity.class);
        assertEquals(View.GONE, reopened.findViewById(R.id.iv_wallpaper).getVisibility());
        // bgPathInfo then holds a path ending in .jpg, although a .png was picked.
        assertTrue(prefs().getString("bgPathInfo", "").endsWith(".jpg"));
    }

    @Test
    public void printsChat() {
        store(friend, me, "Yazdirilacak");
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        shadowOf(chat).clickMenuItem(R.id.action_print);
        PrintActivity print = Host.launchNext(PrintActivity.class);
        android.webkit.WebView page = (android.webkit.WebView) print.findViewById(R.id.vw_content);
        ShadowWebView web = shadowOf(page);
        // The page loaded into PrintActivity's WebView holds the chat's text.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Yazdirilacak"));
        View printButton = print.findViewById(R.id.btn_print);
        // Printing stays disabled until the page has finished loading.
        assertFalse(printButton.isEnabled());
        // the web engine has laid out the page
        web.getWebViewClient().onPageFinished(page, web.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(printButton.isEnabled());
        printButton.performClick();
    }

    @Test
    public void emailsWholeChat() {
        // 25 messages, more than the 20 the chat shows when it opens.
        for (int i = 1; i <= 25; i++) {
            store(friend, me, "Satir " + i);
        }
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        shadowOf(chat).clickMenuItem(R.id.action_send_via_e_mail);
        Intent mail = Host.startedIntent(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // the whole history, from the first message on
        assertTrue(body.matches("(?s).*Satir 1\\b.*"));
        // The \b in the match above keeps Satir 10 to Satir 19 from passing for Satir 1; Satir 25
        // is the last message.
        assertTrue(body.contains("Satir 25"));
    }

    @Test
    public void cleansOnlyThisChat() {
        UserDetail other = Host.registerUser("Cem");
        Host.syncContacts(other);
        store(friend, me, "Silinecek");
        store(me, friend, "Bu da");
        store(me, other, "Kalacak");
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        // The confirm dialog's positive button deletes the friend's messages.
        shadowOf(chat).clickMenuItem(R.id.action_clean_this_chat_messages);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();

        assertTrue(messages(friend.getUserId(), 1).isEmpty());
        // Cem's message stays, and the chat hands over to ChatlistActivity.
        assertEquals(1, messages(other.getUserId(), 1).size());
        assertTrue(Host.started(ChatlistActivity.class));
    }

    @Test
    public void callsFriend() {
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        shadowOf(chat).clickMenuItem(R.id.action_call);
        Intent dial = Host.startedIntent(Intent.ACTION_DIAL);
        // The dial Uri is tel:, then +90, then the friend's stored number.
        assertEquals("tel:+90" + friend.getPhoneNo(), dial.getDataString());
    }

    @Test
    public void opensDetails() throws Exception {
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        shadowOf(chat).clickMenuItem(R.id.action_person_detail);
        // The person detail screen gets the friend's UserDetail under the same extra name the chat
        // uses.
        assertEquals(friend.getUserId(), ((UserDetail) Host.startedIntent(UserDetailActivity.class).getParcelableExtra("friend_detail")).getUserId());

        UserDetail group = group("Kamp");
        ChatActivity groupChat = open(chatIntent(group)).get();
        // A group chat's menu offers group detail instead, with the group's UserDetail.
        shadowOf(groupChat).clickMenuItem(R.id.action_group_detail);
        assertEquals(group.getUserId(), ((UserDetail) Host.startedIntent(GroupDetailActivity.class).getParcelableExtra("friend_detail")).getUserId());
    }

    // ------------------------------------------------------------------ on a message

    @Test
    public void copiesMessage() {
        store(friend, me, "Kopyala beni");
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        onMessage(chat, "Kopyala beni", R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the message text as its first item.
        assertEquals("Kopyala beni", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void offersOnlyActionsThatFitTheMessage() {
        store(friend, me, "Onun mesaji");
        store(me, friend, "Benim mesajim");
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        // A long press on the friend's message starts the action mode with that message chosen.
        rowWithText(chat, "Onun mesaji").performLongClick();
        Menu menu = actionMode(chat).getMenu();
        assertTrue(menu.findItem(R.id.action_copy).isVisible());
        // only my own messages can be unsent or show who read them
        assertFalse(menu.findItem(R.id.action_reverse_message).isVisible());
        assertFalse(menu.findItem(R.id.action_information).isVisible());

        // with two messages chosen only forwarding is left
        rowWithText(chat, "Benim mesajim").performClick();
        // The action mode's title counts the chosen messages.
        assertEquals("2", actionMode(chat).getTitle().toString());
        for (int id : new int[]{R.id.action_copy, R.id.action_delete, R.id.action_reverse_message,
                R.id.action_information, R.id.action_add_favourite, R.id.action_share}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.action_forward).isVisible());
    }

    @Test
    public void deletesMessage() {
        store(friend, me, "Kalsin");
        store(friend, me, "Silinsin");
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        onMessage(chat, "Silinsin", R.id.action_delete);
        Host.idle();
        // Only the other message is left, both on screen and in storage.
        assertEquals(Collections.singletonList("Kalsin"), rows(chat));
        assertEquals(1, messages(friend.getUserId(), 1).size());
    }

    @Test
    public void unsendsMessage() {
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        type(chat, "Yanlislikla");
        chat.findViewById(R.id.iv_send_message).performClick();
        friendPhone.next("message");
        // Unsending needs the server id that message.php gives the stored row.
        Host.waitFor("server id", () -> lastMessage(friend.getUserId(), 1).getMessage_id() != 0);
        int serverId = lastMessage(friend.getUserId(), 1).getMessage_id();

        onMessage(chat, "Yanlislikla", R.id.action_reverse_message);
        // The friend gets deleteMessage with that server id as msg_id.
        assertEquals(String.valueOf(serverId), friendPhone.next("deleteMessage").getValue("msg_id"));
        Host.waitFor("the row gone", () -> !rows(chat).contains("Yanlislikla"));
    }

    @Test
    public void starsAndUnstarsMessage() {
        store(friend, me, "Onemli");
        store(me, friend, "Tamam");
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        // My own message is starred: its row shows the star and its stored row is marked.
        onMessage(chat, "Tamam", R.id.action_add_favourite);
        Host.idle();
        assertEquals(View.VISIBLE, rowWithText(chat, "Tamam").findViewById(R.id.iv_mine_message_favourite).getVisibility());
        assertTrue(lastMessage(friend.getUserId(), 1).isFavourite());

        // The same action mode then offers removing the star.
        onMessage(chat, "Tamam", R.id.action_delete_favourite);
        Host.idle();
        assertEquals(View.GONE, rowWithText(chat, "Tamam").findViewById(R.id.iv_mine_message_favourite).getVisibility());
        assertFalse(lastMessage(friend.getUserId(), 1).isFavourite());
    }

    @Test
    public void forwardsMessageToAnotherChat() throws Exception {
        UserDetail other = Host.registerUser("Cem");
        Host.Phone otherPhone = Host.phone(other);
        Host.syncContacts(other);
        store(friend, me, "Ilet bunu");
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        onMessage(chat, "Ilet bunu", R.id.action_forward);
        // Forwarding starts ShareUserListActivity with the action "forward".
        Intent forward = Host.startedIntent(ShareUserListActivity.class);
        assertEquals("forward", forward.getAction());

        ShareUserListActivity picker = Host.launchNext(ShareUserListActivity.class);
        tapUser(picker, "Cem");
        // Picking Cem hands the result back; the chat finishes and opens Cem's chat.
        Host.returnResult(picker, chat);
        assertTrue(chat.isFinishing());

        ChatActivity otherChat = Host.launchNext(ChatActivity.class);
        // Cem gets the forwarded text, encoded like any text.
        assertEquals("Ilet%20bunu", otherPhone.next("message").getValue("message"));
        Host.waitFor("the forwarded row", () -> rows(otherChat).contains("Ilet bunu"));
    }

    @Test
    public void forwardPickerSearchKeepsItsContactsAndLetters() {
        Host.syncContacts(Host.registerUser("Cem"));
        store(friend, me, "Ilet bunu");
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        onMessage(chat, "Ilet bunu", R.id.action_forward);
        ShareUserListActivity picker = Host.launchNext(ShareUserListActivity.class);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.list);
        Host.idle();
        ((android.widget.Filterable) list.getAdapter()).getFilter().filter("cem");
        // The filter "cem" in lower case finds Cem, leaving one row.
        Host.waitFor("the search result", () -> list.getAdapter().getItemCount() == 1);
        // The row starts with its section letter, then the name.
        assertEquals(Arrays.asList("C", "Cem"), Host.visibleTexts(list.getChildAt(0)).subList(0, 2));
        ((android.widget.Filterable) list.getAdapter()).getFilter().filter("");
        // An empty filter brings back both contacts, Berk and Cem.
        Host.waitFor("every contact again", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void forwardsMessagesInTheirChatOrderNotInTapOrder() {
        store(friend, me, "Birinci");
        store(friend, me, "Ikinci");
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        // the later message is chosen first
        rowWithText(chat, "Ikinci").performLongClick();
        Host.idle();
        // While the action mode runs, a short tap adds a row to the choice.
        rowWithText(chat, "Birinci").performClick();
        actionMode(chat).getMenu().performIdentifierAction(R.id.action_forward, 0);
        Host.idle();

        // The forwarded models come in chat order, older first, although Ikinci was chosen first.
        ArrayList<MessageModel> forwarded = Host.startedIntent(ShareUserListActivity.class).getParcelableArrayListExtra("messages");
        assertEquals(Arrays.asList("Birinci", "Ikinci"), Arrays.asList(forwarded.get(0).getMessage(), forwarded.get(1).getMessage()));
    }

    @Test
    public void sharesMessage() {
        store(friend, me, "Paylas");
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        onMessage(chat, "Paylas", R.id.action_share);
        // The chooser wraps an ACTION_SEND that carries the plain text.
        Intent share = Host.startedIntent(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Paylas", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showsMessageInfo() throws Exception {
        Host.startChatService();
        ChatActivity chat = open(chatIntent(friendDetail())).get();
        type(chat, "Okudun mu");
        chat.findViewById(R.id.iv_send_message).performClick();
        DefaultExtensionElement received = friendPhone.next("message");
        // Both receipts come back, so the message reaches check_all.
        delivered(friendPhone, received);
        seen(friendPhone, received);
        Host.waitFor("seen ticks", () -> tick(chat) == R.drawable.check_all);

        onMessage(chat, "Okudun mu", R.id.action_information);
        Host.idle();
        // The info view lists who read the message; with a read receipt, the sent list stays
        // hidden.
        View info = chat.findViewById(R.id.rv_message_info_seen);
        Host.waitFor("the reader", () -> Host.visibleTexts(info).contains("Berk"));
        assertEquals(View.GONE, chat.findViewById(R.id.rv_message_info_sent).getVisibility());
    }

    // ------------------------------------------------------------------ share in

    @Test
    public void sharesTextIntoChat() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "Bak su habere");
        // Text shared in from another app opens the picker with the ACTION_SEND intent.
        ShareUserListActivity picker = Host.launch(ShareUserListActivity.class, send);
        tapUser(picker, "Berk");

        ChatActivity chat = Host.launchNext(ChatActivity.class);
        // Picking Berk opens his chat with the shared text in the field, not yet sent.
        assertEquals("Bak su habere", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());
        chat.findViewById(R.id.iv_send_message).performClick();
        assertEquals("Bak%20su%20habere", friendPhone.next("message").getValue("message"));
    }

    @Test
    public void sharesFileIntoChat() throws Exception {
        File report = new File(android.os.Environment.getExternalStorageDirectory(), "Download/rapor.pdf");
        report.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("%PDF-1.4\n".getBytes("UTF-8"));
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/pdf");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(report));
        ShareUserListActivity picker = Host.launch(ShareUserListActivity.class, send);
        tapUser(picker, "Berk");

        ChatActivity chat = Host.launchNext(ChatActivity.class);
        Host.waitFor("the file row", () -> shownRow(chat, R.id.ll_mine_file_part));
        Message stored = lastMessage(friend.getUserId(), 1);
        // It is stored as type 8, with the file's path as its text.
        assertEquals(8, stored.getMessage_type());
        assertEquals(report.getPath(), stored.getMessage());
    }

    // ------------------------------------------------------------------ helpers

    private ActivityController<ChatActivity> open(Intent intent) {
        // Returns the controller so tests can pause, stop or destroy the screen.
        return Host.controller(ChatActivity.class, intent);
    }

    private static Intent chatIntent(UserDetail detail) {
        Intent intent = new Intent(Host.app(), ChatActivity.class);
        intent.putExtra("friend_detail", detail);
        return intent;
    }

    /** A contact as the chat list hands it to the chat. */
    private static UserDetail contact(UserDetail user) {
        Realm realm = Realm.getDefaultInstance();
        // The contact row Realm holds for the user, which is what the chat list passes to the
        // chat.
        UserDetail detail = RealmAdapter.getUserDetail(user.getUserId(), realm);
        realm.close();
        return detail;
    }

    private UserDetail friendDetail() {
        return contact(friend);
    }

    /** A group of me (admin) and the friend, created at the backend and known to this phone. */
    private UserDetail group(String name) {
        // Me as admin and the friend as member, with can_send_to_admin 0.
        return group(name, me, 0, me, friend);
    }

    /** A group created at the backend by its admin and known to this phone, as the group push leaves it. */
    private static UserDetail group(String name, UserDetail admin, int canSendToAdmin, UserDetail... members) {
        try {
            StringBuilder others = new StringBuilder();
            for (UserDetail member : members) {
                if (member != admin) {
                    // Comma-joins the non-admin members: ids 5 and 7 give "5,7".
                    others.append(others.length() == 0 ? "" : ",").append(member.getUserId());
                }
            }
            // The backend answers with the new group's id in details.id, which becomes the group's
            // user id here.
            JSONObject details = Host.post("create_group.php", "id", id(admin), "name", name, "membe_ids", others.toString(),
                    "cannot_send_msg", "0", "can_send_to_admin", String.valueOf(canSendToAdmin)).getJSONObject("details");
            UserDetail group = new UserDetail();
            group.setUserId(details.getInt("id"));
            group.setName(name);
            group.setImage(details.optString("image", ""));
            group.setAdminId(admin.getUserId());
            group.setCanSendToAdmin(canSendToAdmin);
            Realm realm = Realm.getDefaultInstance();
            RealmAdapter.insertOrUpdateGroup(group, realm);
            // Every member, the admin included, is stored as a group member row.
            for (UserDetail member : members) {
                UserDetail row = new UserDetail();
                row.setGroupId(group.getUserId());
                row.setUserId(member.getUserId());
                row.setName(member.getName());
                row.setPhoneNo(member.getPhoneNo());
                row.setPhoneCode(member.getPhoneCode());
                row.setImage(member.getImage());
                RealmAdapter.insertUpdateGroupMember(row, realm);
            }
            // The group is read back as the rest of the app sees it.
            UserDetail detail = RealmAdapter.getGroupDetail(group.getUserId(), realm);
            realm.close();
            return detail;
        } catch (Exception e) {
            // Checked exceptions become unchecked, so tests call this without declaring them.
            throw new RuntimeException(e);
        }
    }

    /** A text message this phone already holds, as ChatService stores a received or sent one. */
    private static void store(UserDetail from, UserDetail to, String text) {
        MessageModel model = new MessageModel();
        model.setMessage(text);
        // Type 1, who 1 and status 1: a one-to-one text that has already been sent.
        model.setMessageType(1);
        model.setUserID(from.getUserId());
        model.setFriendId(to.getUserId());
        model.setWho(1);
        // A random temp id from 1000000 to 1999999.
        model.setTempMsgID(1000000 + (int) (Math.random() * 1000000));
        model.setMessageStatus(1);
        // Each call moves the shared clock on by a second, so later calls get later times.
        model.setTime(String.valueOf(clock += 1000));
        Realm realm = Realm.getDefaultInstance();
        RealmAdapter.insertMessage(model, realm);
        realm.close();
    }

    private List<Message> messages(int friendId, int who) {
        Realm realm = Realm.getDefaultInstance();
        // The messages between me and friendId for that who, in the order the stored list returns
        // them.
        List<Message> messages = RealmAdapter.getMessages(me.getUserId(), friendId, who, "", realm);
        realm.close();
        return messages;
    }

    private Message lastMessage(int friendId, int who) {
        List<Message> messages = messages(friendId, who);
        return messages.get(messages.size() - 1);
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    private static String id(UserDetail user) {
        return String.valueOf(user.getUserId());
    }

    /** Types into the message field: the text is there and the cursor after it. */
    private static EditText type(ChatActivity chat, String text) {
        EditText field = (EditText) chat.findViewById(R.id.et_message);
        field.setText(text);
        // The cursor goes after the text, as after real typing.
        field.setSelection(text.length());
        // Idles so the chat reacts to the change before the caller checks.
        Host.idle();
        return field;
    }

    private static RecyclerView list(ChatActivity chat) {
        return (RecyclerView) chat.findViewById(R.id.lv_chat);
    }

    /** The texts of the chat's message rows, without the blanks the rows pad them with. */
    private static List<String> rows(ChatActivity chat) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = list(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row shows either my text view or the friend's, so both ids are tried and only
            // shown ones count.
            for (int id : new int[]{R.id.tv_mine_message, R.id.tv_friend_message}) {
                TextView text = (TextView) list.getChildAt(i).findViewById(id);
                if (text != null && text.isShown()) {
                    // Non-breaking spaces become plain ones and the padding is trimmed.
                    texts.add(text.getText().toString().replace('\u00A0', ' ').trim());
                }
            }
        }
        return texts;
    }

    private static View rowWithText(ChatActivity chat, String text) {
        RecyclerView list = list(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.tv_mine_message, R.id.tv_friend_message}) {
                TextView view = (TextView) list.getChildAt(i).findViewById(id);
                if (view != null && view.isShown() && view.getText().toString().replace('\u00A0', ' ').trim().equals(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        // When nothing matches, the error lists the shown texts.
        throw new AssertionError("no row " + text + " in " + rows(chat));
    }

    private static View rowWith(ChatActivity chat, int partId) {
        RecyclerView list = list(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first child with the part shown wins; null when none has it.
            View part = list.getChildAt(i).findViewById(partId);
            if (part != null && part.isShown()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shownRow(ChatActivity chat, int partId) {
        return rowWith(chat, partId) != null;
    }

    /** The rows that show the unread banner. */
    private static List<Integer> bannerRows(ChatActivity chat) {
        List<Integer> banners = new ArrayList<>();
        RecyclerView list = list(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.ll_unread_messages_alert).isShown()) {
                // Adapter positions, not child indexes, so the banner's place in the whole chat is
                // compared.
                banners.add(list.getChildAdapterPosition(list.getChildAt(i)));
            }
        }
        return banners;
    }

    /** The send-status tick of the last of my rows. */
    private static int tick(ChatActivity chat) {
        RecyclerView list = list(chat);
        // The last laid-out child; in the tests that call this, it is my latest message.
        View row = list.getChildAt(list.getChildCount() - 1);
        ImageView status = (ImageView) row.findViewById(R.id.iv_mine_message_send_status);
        // 0 when the icon has no drawable yet.
        return status.getDrawable() == null ? 0 : shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    /** Long-presses the row and picks the item of the action mode's menu, as the user does. */
    private static void onMessage(ChatActivity chat, String text, int itemId) {
        rowWithText(chat, text).performLongClick();
        Host.idle();
        ActionMode mode = actionMode(chat);
        Menu menu = mode.getMenu();
        // Fails before acting if the item is hidden for this message.
        assertTrue("menu item shown", menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
        Host.idle();
    }

    /** The action mode the activity shows (the host's part: its bar's overflow items are not views here). */
    private static ActionMode actionMode(ChatActivity chat) {
        try {
            Object delegate = chat.getDelegate();
            // Read by reflection from the AppCompat delegate's mActionMode field.
            Field field = delegate.getClass().getDeclaredField("mActionMode");
            field.setAccessible(true);
            return (ActionMode) field.get(delegate);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the attach menu and picks an entry; the chat acts on it a second later. */
    private static void attach(ChatActivity chat, int entryId) {
        shadowOf(chat).clickMenuItem(R.id.actions_attachments);
        Host.idle();
        chat.findViewById(entryId).performClick();
        // The chat acts on the entry a second later, so the clock moves 1000 ms.
        Host.idleFor(1000);
    }

    private static void tapUser(ShareUserListActivity picker, String name) {
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.list);
        Host.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Host.visibleTexts(row).contains(name)) {
                // The tap goes to the row's cv_user_item.
                row.findViewById(R.id.cv_user_item).performClick();
                Host.idle();
                return;
            }
        }
        throw new AssertionError(name + " not in the list");
    }

    private static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** A text to a group, as the sender's app sends it to one other member. */
    private static void sendGroupMessage(Host.Phone from, UserDetail group, UserDetail to, String text) {
        // who 2 and the group's id as friend_id; name carries the encoded group name, and
        // senderName and senderUserId the member who wrote.
        from.send(to, "route", "message", "fromID", id(from.user), "who", "2", "friend_id", id(group),
                "temp_msg_id", "5104", "status", "0", "time", String.valueOf(System.currentTimeMillis()), "msg_id", "0",
                "message", Host.encode(text), "str_type", "1", "phone", from.user.getPhoneNo(), "phone_code", from.user.getPhoneCode(),
                "image", from.user.getImage(), "name", Host.encode(group.getName()), "senderName", Host.encode(from.user.getName()),
                "senderUserId", id(from.user));
    }

    /** The delivery receipt the receiver's ChatService sends back for a message of mine. */
    private void delivered(Host.Phone from, DefaultExtensionElement received) {
        // Status 2, with who and friend_id copied from my message and its temp id as msg_id.
        from.send(me, "route", "updateStatus", "fromID", id(from.user), "who", received.getValue("who"),
                "friend_id", received.getValue("friend_id"), "temp_msg_id", received.getValue("temp_msg_id"),
                "status", "2", "time", String.valueOf(System.currentTimeMillis()), "msg_id", received.getValue("temp_msg_id"));
    }

    /** The read receipt the receiver's chat screen sends once it shows a message of mine. */
    private void seen(Host.Phone from, DefaultExtensionElement received) {
        // Status 3, with who 1 and friend_id set to the sender's fromID; the time is Date.toString
        // rather than milliseconds.
        from.send(me, "route", "updateStatus", "fromID", id(from.user), "who", "1",
                "friend_id", received.getValue("fromID"), "temp_msg_id", received.getValue("temp_msg_id"),
                "status", "3", "time", new Date().toString(), "msg_id", received.getValue("temp_msg_id"));
    }
}
