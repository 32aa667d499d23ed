package com.zaltalix.bowerchat.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.Host;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import io.realm.Realm;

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
    public void openingChatPostsReadReport() throws Exception {
        UserDetail me = Host.registerUser("Ayla");
        UserDetail friend = Host.registerUser("Deniz Kaya");
        Host.signIn(me);
        int messageId = Host.post("message.php", "id", String.valueOf(friend.getUserId()), "friend_id", String.valueOf(me.getUserId()),
                "type", "1", "message", "Merhaba", "temp_msg_id", "7001").getJSONObject("details").getInt("id");
        Host.deliverPushes(me.getUserId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.waitFor("message stored", () -> stored(7001) != null);
        assertEquals(0, stored(7001).getMessage_read());

        Host.launch(ChatActivity.class, new Intent(Host.app(), ChatActivity.class).putExtra("friend_detail", friend));
        Host.waitFor("read report", () -> statusPushed(friend, messageId) == 3);
        assertEquals(1, stored(7001).getMessage_read());
    }

    /** The highest status the backend reported to this user for this message (who 3 pushes), 0 for none. */
    private static int statusPushed(UserDetail user, int messageId) {
        try {
            JSONArray pushes = new JSONObject(Host.get("stub/pushes?keep=1&user_id=" + user.getUserId())).getJSONArray("pushes");
            int status = 0;
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject details = pushes.getJSONObject(i).getJSONObject("details");
                if (details.getInt("who") == 3 && details.getInt("id") == messageId) {
                    status = Math.max(status, details.getInt("status"));
                }
            }
            return status;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Message stored(int tempId) {
        Realm realm = Realm.getDefaultInstance();
        Message row = realm.where(Message.class).equalTo("temp_message_id", tempId).findFirst();
        realm.close();
        return row;
    }
}
