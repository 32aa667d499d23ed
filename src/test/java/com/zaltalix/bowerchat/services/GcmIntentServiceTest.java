/*
 * Tests GcmIntentService through the pushes the backend makes when a phone calls its endpoints.
 * Each test posts as the friend (or as me), hands the queued pushes to this phone with
 * Host.deliverPushes, and waits for the stored rows, the notification, the chat subtitle or the
 * status the backend relays back. The count deliverPushes returns is checked against the number of
 * pushes the posts should have produced. setUp registers two users and signs in as the first.
 */
package com.zaltalix.bowerchat.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.Host;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

/**
 * Pushes as GCM hands them to GcmBroadcastReceiver, made by the backend from what the friend's phone
 * posts: a message (who 1), a group message (2), a delivery or read report (3), a new group (4),
 * typing (99).
 */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private UserDetail me;
    private UserDetail friend;

    @Before
    public void setUp() {
        Host.setUp();
        me = Host.registerUser("Ayla");
        friend = Host.registerUser("Deniz Kaya");
        Host.signIn(me);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void messagePushIsStoredNotifiedAndReportedDelivered() throws Exception {
        // Posted as the friend to me with temp id 6001; the server id comes back in details.id.
        int messageId = Host.post("message.php", "id", id(friend), "friend_id", id(me), "type", "1",
                "message", "Merhaba", "temp_msg_id", "6001").getJSONObject("details").getInt("id");
        // Exactly one push is queued for me.
        assertEquals(1, Host.deliverPushes(me.getUserId()));

        Host.waitFor("message stored", () -> Host.stored(6001) != null);
        Message row = Host.stored(6001);
        assertEquals("Merhaba", row.getMessage());
        // The stored row carries the server id as well as the temp id.
        assertEquals(messageId, row.getMessage_id());
        assertEquals(friend.getUserId(), row.getUser_id());
        // Push notifications have no space after the colon, unlike the XMPP path.
        assertEquals("Deniz Kaya:Merhaba", Host.lastNotificationText());
        // Storing the message makes this phone report it delivered, so the backend pushes status 2
        // for it to the friend.
        Host.waitFor("delivery reported", () -> Host.statusPushed(friend, messageId) == 2);
    }

    @Test
    public void notificationOpensTheChatOfTheLatestSender() throws Exception {
        UserDetail other = Host.registerUser("Ece");
        Host.post("message.php", "id", id(friend), "friend_id", id(me), "type", "1", "message", "a", "temp_msg_id", "6101");
        Host.deliverPushes(me.getUserId());
        // Each wait makes sure one push is handled before the next sender posts.
        Host.waitFor("the first notification", () -> "Deniz Kaya:a".equals(Host.lastNotificationText()));
        Host.post("message.php", "id", id(other), "friend_id", id(me), "type", "1", "message", "b", "temp_msg_id", "6102");
        Host.deliverPushes(me.getUserId());
        Host.waitFor("the second notification", () -> "Ece:b".equals(Host.lastNotificationText()));

        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification under NOTIFICATION_ID must now open the later sender's chat, given as
        // friend_detail in its content intent.
        Notification shown = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
        UserDetail opened = shadowOf(shown.contentIntent).getSavedIntent().getParcelableExtra("friend_detail");
        assertEquals(other.getUserId(), opened.getUserId());
    }

    @Test
    public void groupMessagePushIsStoredNotifiedAndReportedDelivered() throws Exception {
        int groupId = newGroup();
        int messageId = Host.post("message_group.php", "id", id(friend), "friend_id", String.valueOf(groupId), "type", "1",
                "message", "Selam", "temp_msg_id", "6002").getJSONObject("details").getInt("id");
        // Two pushes: the group's creation and the message; groupPushStoresGroupWithItsMembers
        // shows that the creation alone gives one.
        assertEquals(2, Host.deliverPushes(me.getUserId()));

        Host.waitFor("message stored", () -> Host.stored(6002) != null);
        Message row = Host.stored(6002);
        assertEquals(2, row.getWho_id());
        assertEquals(groupId, row.getFriend_id());
        // A group row keeps the sender's name and id apart from the group id.
        assertEquals("Deniz Kaya", row.getDisplay_name());
        assertEquals(String.valueOf(friend.getUserId()), row.getSender_user_id());
        // Group pushes read sender@group:text.
        assertEquals("Deniz Kaya@Takım:Selam", Host.lastNotificationText());
        Host.waitFor("delivery reported", () -> Host.statusPushed(friend, messageId) == 2);
    }

    @Test
    public void deliveryAndReadPushesUpdateMyMessage() throws Exception {
        // my message, as the chat screen sends and stores it
        int messageId = Host.post("message.php", "id", id(me), "friend_id", id(friend), "type", "1",
                "message", "Naber", "temp_msg_id", "6003").getJSONObject("details").getInt("id");
        // Stored at status 1 with the server id and the temp id 6003 that the reports below name.
        MessageModel mine = new MessageModel();
        mine.setMessage("Naber");
        mine.setMessageType(1);
        mine.setMessageId(messageId);
        mine.setTempMsgID(6003);
        mine.setUserID(me.getUserId());
        mine.setFriendId(friend.getUserId());
        mine.setWho(1);
        mine.setMessageStatus(1);
        mine.setTime(Utils.getCurrentTimeInFormate());
        Realm realm = Realm.getDefaultInstance();
        RealmAdapter.insertMessage(mine, realm);
        realm.close();

        // the friend's phone reports it delivered, then read
        Host.post("message_delivery.php", "message_id", String.valueOf(messageId));
        // A report carrying only the message id marks the message delivered (status 2).
        assertEquals(1, Host.deliverPushes(me.getUserId()));
        Host.waitFor("delivered", () -> Host.stored(6003).getStatus() == 2);
        // With delivery_type 1, the friend's id and the temp id, the report marks it read (status
        // 3).
        Host.post("message_delivery.php", "message_id", String.valueOf(messageId), "delivery_type", "1",
                "user_id", id(friend), "temp_msg_id", "6003");
        assertEquals(1, Host.deliverPushes(me.getUserId()));
        Host.waitFor("read", () -> Host.stored(6003).getStatus() == 3);
    }

    @Test
    public void unsendPushReplacesMessage() throws Exception {
        int messageId = Host.post("message.php", "id", id(friend), "friend_id", id(me), "type", "1",
                "message", "Merhaba", "temp_msg_id", "6005").getJSONObject("details").getInt("id");
        Host.deliverPushes(me.getUserId());
        Host.waitFor("message stored", () -> Host.stored(6005) != null);

        // the friend unsends it: the server id goes as the text
        Host.post("message.php", "id", id(friend), "friend_id", id(me), "type", "-99",
                "message", String.valueOf(messageId), "temp_msg_id", "6005");
        // Type -99 under the same temp id turns the stored row into an unsent one: type -99, and
        // text set to the reversed-message string with a leading space.
        assertEquals(1, Host.deliverPushes(me.getUserId()));
        Host.waitFor("unsent", () -> Host.stored(6005).getMessage_type() == -99);
        assertEquals(" " + Host.app().getString(R.string.user_reversed_message3), Host.stored(6005).getMessage());
    }

    @Test
    public void groupPushStoresGroupWithItsMembers() throws Exception {
        int groupId = newGroup();
        // Creating the group alone yields one push.
        assertEquals(1, Host.deliverPushes(me.getUserId()));

        // Waits until two members of the group are stored.
        Host.waitFor("members stored", () -> members(groupId) == 2);
        Realm realm = Realm.getDefaultInstance();
        UserDetail group = RealmAdapter.getGroupDetail(groupId, realm);
        realm.close();
        assertNotNull(group);
        assertEquals("Takım", group.getName());
        // The friend who created the group is stored as its admin.
        assertEquals(friend.getUserId(), group.getAdminID());
        // The notification is the group-created string followed by the group name.
        assertEquals(Host.app().getString(R.string.text_group_created) + " Takım", Host.lastNotificationText());
    }

    @Test
    public void typingPushShowsInOpenChat() throws Exception {
        // Gives the friend a last seen so the chat has a subtitle; the wait makes sure it is
        // showing before the typing push arrives.
        Host.post("last_seen_set.php", "id", id(friend), "status", "0");
        ChatActivity chat = Host.launch(ChatActivity.class, new Intent(Host.app(), ChatActivity.class).putExtra("friend_detail", friend));
        TextView subtitle = chat.findViewById(R.id.tv_sub_title_actionbar);
        Host.waitFor("last seen", () -> subtitle.length() > 0);

        // The friend's typing call; its push must change the subtitle to the writing string.
        Host.post("message_writing.php", "id", id(friend), "friend_id", id(me));
        assertEquals(1, Host.deliverPushes(me.getUserId()));
        Host.waitFor("typing", () -> subtitle.getText().toString().equals(chat.getString(R.string.writing)));
    }

    // ---------------------------------------------------------------- helpers

    private static String id(UserDetail user) {
        return String.valueOf(user.getUserId());
    }

    /** A group the friend made with me in it, as the friend's phone creates it. */
    private int newGroup() throws Exception {
        return Host.post("create_group.php", "id", id(friend), "name", "Takım", "membe_ids", id(me))
                .getJSONObject("details").getInt("id");
    }

    /**
     * Called inside waitFor, so it opens and closes its own Realm on each call.
     */
    private static int members(int groupId) {
        Realm realm = Realm.getDefaultInstance();
        int count = RealmAdapter.getGroupMembers(groupId, realm).size();
        realm.close();
        return count;
    }
}
