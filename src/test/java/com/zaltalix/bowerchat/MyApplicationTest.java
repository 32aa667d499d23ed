package com.zaltalix.bowerchat;

import static org.junit.Assert.assertTrue;

import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.xmpp.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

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
    public void newUserGetsXmppAccountAndLogsIn() throws Exception {
        UserDetail me = Host.registerUser("Ece");
        deleteXmppAccount(me.getPhoneNo());
        Host.signIn(me);
        Robolectric.buildActivity(ChatlistActivity.class).setup();
        assertLoggedIn(me);
    }

    @Test
    public void accountWithAnotherPasswordIsMadeAgain() throws Exception {
        UserDetail me = Host.registerUser("Fatma");
        createXmppAccount(me.getPhoneNo(), "another-password");
        Host.signIn(me);
        Robolectric.buildActivity(ChatlistActivity.class).setup();
        assertLoggedIn(me);
    }

    /** getXmppManager is synchronized: this waits for the chat list's own call to finish. */
    private static void assertLoggedIn(UserDetail me) {
        XmppManager manager = ((MyApplication) Host.app()).getXmppManager();
        XMPPConnection connection = manager.returnConnection();
        assertTrue(connection.isAuthenticated());
        assertTrue(connection.getUser(), connection.getUser().startsWith(me.getPhoneNo() + "@xmpp.example"));
    }

    /** The XMPP server keeps its accounts between runs: one left under this number goes first. */
    private static void deleteXmppAccount(String user) throws Exception {
        HttpURLConnection delete = (HttpURLConnection) new URL("http://xmpp.example:9090/plugins/restapi/v1/users/" + user).openConnection();
        delete.setRequestMethod("DELETE");
        delete.getResponseCode();
    }

    /** Someone else's client made this account on the XMPP server. */
    private static void createXmppAccount(String user, String password) throws Exception {
        deleteXmppAccount(user);
        AccountManager.sensitiveOperationOverInsecureConnectionDefault(true);
        XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("xmpp.example").setHost("xmpp.example").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        other.connect();
        try {
            AccountManager.getInstance(other).createAccount(user, password);
        } finally {
            other.disconnect();
        }
    }
}
