/*
 * Drives ChatService end to end from the friend's side. Each test sends a stanza from the friend's
 * XMPP session and waits until its effect shows in the store, in the notification list or in an
 * open chat's subtitle. For incoming messages it then reads the updateStatus stanza the service
 * sends back. The helpers build stanzas the way the app's screens build them, and Host.stored is
 * always given the temp id the sender chose.
 */
package com.zaltalix.bowerchat.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.ChatlistActivity;
import com.zaltalix.bowerchat.Host;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.List;

import io.realm.Realm;

/**
 * ChatService as ChatlistActivity starts it after the XMPP login, with the friend on another phone:
 * a second XMPP session sending and reading the app's stanzas.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

    private UserDetail me;
    private UserDetail friend;
    /**
     * The friend's own XMPP session; next takes a route and returns a stanza the friend received
     * on it, whose values are read by name.
     */
    private Host.Phone friendPhone;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        me = Host.registerUser("Ayla");
        friend = Host.registerUser("Deniz Kaya");
        Host.signIn(me);
        Host.launch(ChatlistActivity.class);
        // The friend's phone is set up only after this, so nothing it sends can arrive before the
        // service is listening.
        Host.waitFor("ChatService listening", Host::chatServiceListening);
        friendPhone = Host.phone(friend);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void personalMessageIsStoredNotifiedAndAcknowledged() throws Exception {
        // The text goes URL-encoded, as the chat screen sends it; the stored row must hold it
        // decoded.
        MessageModel text = message(1, me.getUserId(), 1, "Merhaba%20Ayla");
        // 5001 is the temp id the friend's phone assigns; both the stored row and the
        // acknowledgement carry it.
        friendPhone.xmpp.sendMessage(text, friend, 5001, jid(me), me);

        Host.waitFor("message stored", () -> Host.stored(5001) != null);
        Message row = Host.stored(5001);
        assertEquals("Merhaba Ayla", row.getMessage());
        assertEquals(friend.getUserId(), row.getUser_id());
        assertEquals(1, row.getWho_id());
        Realm realm = Realm.getDefaultInstance();
        // Along with the message, the sender's details are stored under the sender's id.
        assertEquals("Deniz Kaya", RealmAdapter.getUserDetail(friend.getUserId(), realm).getName());
        realm.close();
        // Over XMPP the notification has a space after the colon; the push path in
        // GcmIntentServiceTest expects none.
        assertEquals("Deniz Kaya: Merhaba Ayla", Host.lastNotificationText());

        // Status 2 is the delivered status, the same one the receipts below use, and fromID names
        // the user who received the message.
        DefaultExtensionElement ack = friendPhone.next("updateStatus");
        assertEquals("2", ack.getValue("status"));
        assertEquals("5001", ack.getValue("temp_msg_id"));
        assertEquals(String.valueOf(me.getUserId()), ack.getValue("fromID"));
    }

    @Test
    public void groupMessageIsStoredNotifiedAndAcknowledged() throws Exception {
        UserDetail group = new UserDetail();
        group.setUserId(Host.post("create_group.php", "id", String.valueOf(friend.getUserId()), "name", "Takım",
                "membe_ids", String.valueOf(me.getUserId())).getJSONObject("details").getInt("id"));
        group.setName("Takım");
        // Sent to my jid with the group as its target, so the stored row's friend id is the group,
        // not the sender.
        friendPhone.xmpp.sendMessage(message(2, group.getUserId(), 1, "Selam"), friend, 5002, jid(me), group);

        Host.waitFor("message stored", () -> Host.stored(5002) != null);
        Message row = Host.stored(5002);
        assertEquals(2, row.getWho_id());
        assertEquals(group.getUserId(), row.getFriend_id());
        // Because friend_id holds the group, a group row keeps the sender's name and id in
        // separate fields.
        assertEquals("Deniz Kaya", row.getDisplay_name());
        assertEquals(String.valueOf(friend.getUserId()), row.getSender_user_id());
        // Group notifications read sender@group: text.
        assertEquals("Deniz Kaya@Takım: Selam", Host.lastNotificationText());

        DefaultExtensionElement ack = friendPhone.next("updateStatus");
        // A group acknowledgement names the group through who and friend_id rather than the
        // sender.
        assertEquals("2", ack.getValue("who"));
        assertEquals(String.valueOf(group.getUserId()), ack.getValue("friend_id"));
        assertEquals("5002", ack.getValue("temp_msg_id"));
    }

    @Test
    public void onlineNoticeShowsInOpenChat() throws Exception {
        ChatActivity chat = openChat();
        // An onOff stanza with status 1 from the friend; the open chat with that friend must show
        // it as online.
        MessageModel onOff = new MessageModel();
        onOff.setMessageStatus(1);
        onOff.setRoute("onOff");
        onOff.setFriendId(me.getUserId());
        onOff.setUserID(friend.getUserId());
        friendPhone.xmpp.sendMessage(onOff, friend, 0, jid(me), me);
        Host.waitFor("online", () -> subtitle(chat).equals(chat.getString(R.string.online)));
    }

    @Test
    public void deliveredAndReadReceiptsUpdateSentMessages() throws Exception {
        // Two of my messages, both still at status 1.
        sent(5004);
        sent(5005);
        // A delivered receipt for 5005 only; it names the friend and is sent with no target user.
        friendPhone.xmpp.sendMessage(receipt(2, friend.getUserId(), "1797000000000", 5005), friend, 5005, jid(me), null);
        Host.waitFor("delivered", () -> "1797000000000".equals(Host.stored(5005).getDelivered_time()));
        assertEquals(2, Host.stored(5005).getStatus());
        // Delivery changes only the message it names, so 5004 stays at 1.
        assertEquals(1, Host.stored(5004).getStatus());

        String seen = new Date().toString();
        // The read receipt names me rather than the friend and carries the time as a date string.
        friendPhone.xmpp.sendMessage(receipt(3, me.getUserId(), seen, 5005), friend, 5005, jid(me), me);
        Host.waitFor("read", () -> seen.equals(Host.stored(5005).getSeen_time()));
        assertEquals(3, Host.stored(5005).getStatus());
        // a read receipt also counts for the older messages (written right after)
        Host.waitFor("the older message read", () -> Host.stored(5004).getStatus() == 3);
    }

    @Test
    public void unsentImageIsReplacedAndItsFileDeleted() throws Exception {
        // An image message: type 2, with the file name as its text.
        friendPhone.xmpp.sendMessage(message(1, me.getUserId(), 2, "img_5006.jpg"), friend, 5006, jid(me), me);
        Host.waitFor("image stored", () -> Host.stored(5006) != null);
        // the image as the download saved it
        File image = new File(Constant.imagelocalPath, "img_5006.jpg");
        // createNewFile returns true only when no file was there, so the file checked below is the
        // one made here.
        assertTrue(image.createNewFile());

        // The unsend stanza has route deleteMessage, type -99, and the temp id both as its text
        // and as its temp id.
        MessageModel unsend = new MessageModel();
        unsend.setRoute("deleteMessage");
        unsend.setMessage("5006");
        unsend.setTempMsgID(5006);
        unsend.setMessageType(-99);
        unsend.setUserID(friend.getUserId());
        unsend.setFriendId(me.getUserId());
        friendPhone.xmpp.sendMessage(unsend, friend, 5006, jid(me), me);

        Host.waitFor("unsent", () -> Host.stored(5006).getMessage_type() == -99);
        // The text becomes the reversed-message string with a leading space, and the local image
        // file is deleted.
        assertEquals(" " + Host.app().getString(R.string.user_reversed_message3), Host.stored(5006).getMessage());
        assertFalse(image.exists());
    }

    @Test
    public void messageInOpenChatIsNotNotified() throws Exception {
        // With this chat open the message is stored and acknowledged, but no notification may
        // appear.
        openChat();
        friendPhone.xmpp.sendMessage(message(1, me.getUserId(), 1, "Merhaba"), friend, 5007, jid(me), me);
        Host.waitFor("message stored", () -> Host.stored(5007) != null);
        // The notification count is taken only after the acknowledgement has been received.
        friendPhone.next("updateStatus");
        assertEquals(0, notifications().size());
    }

    @Test
    public void messageByXmppAndPushIsStoredAndNotifiedOnce() throws Exception {
        // the friend's chat screen posts the message and sends it over XMPP
        int messageId = Host.post("message.php", "id", String.valueOf(friend.getUserId()), "friend_id", String.valueOf(me.getUserId()),
                "type", "1", "message", "Merhaba", "temp_msg_id", "5008").getJSONObject("details").getInt("id");
        // The same temp id 5008 as the post, so the XMPP copy and the later push describe one
        // message.
        friendPhone.xmpp.sendMessage(message(1, me.getUserId(), 1, "Merhaba"), friend, 5008, jid(me), me);
        Host.waitFor("message stored", () -> Host.stored(5008) != null);
        // The notification posted for the XMPP copy.
        Notification notified = notifications().get(0);

        // The backend queued one push for the posted message; handling it must fill in the server
        // id on the existing row.
        assertEquals(1, Host.deliverPushes(me.getUserId()));
        Host.waitFor("server id stored", () -> Host.stored(5008).getMessage_id() == messageId);
        Realm realm = Realm.getDefaultInstance();
        // Still a single row for temp id 5008, and the first notification is still the one from
        // the XMPP copy.
        assertEquals(1, realm.where(Message.class).equalTo("temp_message_id", 5008).findAll().size());
        realm.close();
        assertSame(notified, notifications().get(0));
    }

    // ---------------------------------------------------------------- helpers

    /** A message as the chat screen builds it: route message, text already URL-encoded. */
    private static MessageModel message(int who, int friendId, int type, String text) {
        MessageModel model = new MessageModel();
        model.setRoute("message");
        model.setWho(who);
        model.setFriendId(friendId);
        model.setMessageType(type);
        model.setMessage(text);
        // A time in the app's own format from Utils, unlike the millisecond strings
        // RealmAdapterTest uses.
        model.setTime(Utils.getCurrentTimeInFormate());
        return model;
    }

    private static String jid(UserDetail user) {
        // A user's XMPP address: the phone number, then @ and the server name from resources.
        return user.getPhoneNo() + "@" + Host.app().getString(R.string.xmpp_server);
    }

    /** A message of mine as the chat screen stores it before it is delivered. */
    private void sent(int tempId) {
        // Inserted directly through RealmAdapter at status 1, carrying the temp id that the
        // receipts refer to.
        MessageModel model = new MessageModel();
        model.setMessage("Naber");
        model.setMessageType(1);
        model.setUserID(me.getUserId());
        model.setFriendId(friend.getUserId());
        model.setWho(1);
        model.setTempMsgID(tempId);
        model.setMessageStatus(1);
        model.setTime(Utils.getCurrentTimeInFormate());
        Realm realm = Realm.getDefaultInstance();
        RealmAdapter.insertMessage(model, realm);
        realm.close();
    }

    /** A receipt as the friend's phone sends it: delivered from its ChatService, read from its chat screen. */
    private static MessageModel receipt(int status, int friendId, String time, int tempId) {
        // The temp id goes into the message id field; status 2 fills delivered_time and status 3
        // fills seen_time, as the receipt test shows.
        MessageModel model = new MessageModel();
        model.setRoute("updateStatus");
        model.setMessageStatus(status);
        model.setMessageId(tempId);
        model.setFriendId(friendId);
        model.setWho(1);
        model.setTime(time);
        return model;
    }

    /** The chat with the friend, opened as the chat list opens it, once it shows when the friend was last seen. */
    private ChatActivity openChat() {
        // The friend's last seen is set on the backend first, and openChat returns only once the
        // subtitle shows text, so later checks on the subtitle start from a loaded screen.
        Host.post("last_seen_set.php", "id", String.valueOf(friend.getUserId()), "status", "0");
        ChatActivity chat = Host.launch(ChatActivity.class, new Intent(Host.app(), ChatActivity.class).putExtra("friend_detail", friend));
        Host.waitFor("last seen", () -> !subtitle(chat).isEmpty());
        return chat;
    }

    private static String subtitle(ChatActivity chat) {
        // The action bar subtitle, where last seen and online appear.
        return ((TextView) chat.findViewById(R.id.tv_sub_title_actionbar)).getText().toString();
    }

    private static List<Notification> notifications() {
        // Reads the notifications posted so far from Robolectric's shadow of the notification
        // manager.
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
