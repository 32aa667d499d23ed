package com.zaltalix.bowerchat;

import static org.junit.Assert.assertTrue;

import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.xmpp.XmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's account on the XMPP server, made and logged in once the chat list opens after
 * registration.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void newUserGetsXmppAccountAndLogsIn() {
        UserDetail me = Host.registerUser("Ece");
        Host.signIn(me);
        Host.launch(ChatlistActivity.class);
        assertLoggedIn(me);
    }

    @Test
    public void accountWithAnotherPasswordIsMadeAgain() {
        UserDetail me = Host.registerUser("Fatma");
        // someone else's client made this account on the XMPP server
        Host.xmppAccount(me.getPhoneNo(), "another-password");
        Host.signIn(me);
        Host.launch(ChatlistActivity.class);
        assertLoggedIn(me);
    }

    /** getXmppManager is synchronized: this waits for the chat list's own call to finish. */
    private static void assertLoggedIn(UserDetail me) {
        XmppManager manager = ((MyApplication) Host.app()).getXmppManager();
        XMPPConnection connection = manager.returnConnection();
        assertTrue(connection.isAuthenticated());
        assertTrue(connection.getUser(), connection.getUser().startsWith(me.getPhoneNo() + "@xmpp.example"));
    }
}
