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
 * While a chat is open the chat screen runs UpdateLastSeenService, which tells the backend the user
 * is online; the friend's phone reads it from last_seen_get.php.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateLastSeenServiceTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void openChatPostsOnline() {
        UserDetail me = Host.registerUser("Ayla");
        UserDetail friend = Host.registerUser("Deniz Kaya");
        Host.signIn(me);
        assertEquals("", Host.lastSeen(me));

        Host.launch(ChatActivity.class, new Intent(Host.app(), ChatActivity.class).putExtra("friend_detail", friend));
        Host.waitFor("online", () -> Host.lastSeen(me).equals("online"));
    }
}
