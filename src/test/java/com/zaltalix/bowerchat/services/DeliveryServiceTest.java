/*
 * Checks the read report end to end. A message the friend posted reaches this phone as a push and
 * is stored unread. Opening the chat with the friend must then mark it read and make the backend
 * report status 3 for it to the friend.
 */
package com.zaltalix.bowerchat.services;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.Host;
import com.zaltalix.bowerchat.models.UserDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The read report: the chat screen shows a message it had not shown before and queues it with
 * DeliveryService, which posts it to message_delivery.php; the backend tells the sender.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryServiceTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void openingChatPostsReadReport() {
        UserDetail me = Host.registerUser("Ayla");
        UserDetail friend = Host.registerUser("Deniz Kaya");
        Host.signIn(me);
        // The friend's message with temp id 7001; the read report must name its server id.
        int messageId = Host.post("message.php", "id", String.valueOf(friend.getUserId()), "friend_id", String.valueOf(me.getUserId()),
                "type", "1", "message", "Merhaba", "temp_msg_id", "7001").optJSONObject("details").optInt("id");
        Host.deliverPushes(me.getUserId());
        Host.waitFor("message stored", () -> Host.stored(7001) != null);
        // After the push alone the row is still unread.
        assertEquals(0, Host.stored(7001).getMessage_read());

        Host.launch(ChatActivity.class, new Intent(Host.app(), ChatActivity.class).putExtra("friend_detail", friend));
        Host.waitFor("read report", () -> Host.statusPushed(friend, messageId) == 3);
        assertEquals(1, Host.stored(7001).getMessage_read());
    }
}
