package com.zaltalix.bowerchat.xmpp;

import android.content.Context;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

/**
 * One XMPP session: the connection to the chat server, the login of the user and the messages
 * sent to other users. Every message carries its data in one extension element whose children
 * are plain key/value pairs; ChatService reads them back with DefaultExtensionElement.getValue.
 */
public class XmppManager {

    private static final String TAG = XmppManager.class.getSimpleName();
    private static final String ELEMENT = "bower";
    private static final String NAMESPACE = "urn:bowerchat:message";

    private String server;
    private int port;
    private XMPPTCPConnection connection;

    public XmppManager(String server, int port, Context context) {
        this.server = server;
        this.port = port;
    }

    /**
     * Connects to the server. The host name is also the service name (the domain of every JID).
     *
     * @return true when connected
     */
    public boolean init() {
        AppLog.Log(TAG, "init", "connecting to " + server + ":" + port);
        // The server is reached without TLS, so in-band registration (MyApplication) must be
        // allowed on a plain connection.
        AccountManager.sensitiveOperationOverInsecureConnectionDefault(true);
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setServiceName(server)
                .setHost(server)
                .setPort(port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build();
        connection = new XMPPTCPConnection(config);
        try {
            connection.connect();
        } catch (Exception e) {
            AppLog.LogE(TAG, "init", "connect failed: " + e.getMessage());
            return false;
        }
        return connection.isConnected();
    }

    public XMPPConnection returnConnection() {
        return connection;
    }

    /**
     * Logs in as username (the phone number) with password (the user code).
     *
     * @return true when the user is logged in
     */
    public boolean performLogin(String username, String password) {
        try {
            connection.login(username, password);
            AppLog.Log(TAG, "performLogin", "logged in as " + username);
            return true;
        } catch (Exception e) {
            AppLog.LogE(TAG, "performLogin", "login failed for " + username + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Logs the user out: the session is closed and a new, not yet logged-in stream is opened so
     * that a later performLogin can run on the same connection.
     *
     * @return true when a logged-in user was logged out
     */
    public boolean logoutUser(String username, String password) {
        boolean loggedIn = connection.isAuthenticated();
        // The reader of the closed stream may still take the server's closing element and then
        // close the connection again, so the new stream waits until that reader has ended.
        String reader = "Smack Packet Reader (" + connection.getConnectionCounter() + ")";
        try {
            connection.disconnect();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals(reader)) {
                    thread.join(5000);
                }
            }
            connection.connect();
        } catch (Exception e) {
            AppLog.LogE(TAG, "logoutUser", "reconnect failed: " + e.getMessage());
            return false;
        }
        AppLog.Log(TAG, "logoutUser", username + " logged in before: " + loggedIn);
        return loggedIn;
    }

    /**
     * Sends model to jid. The route (message, isWriting, updateStatus, deleteMessage, onOff) tells
     * the receiver what to do; fromID is always the sender. Group messages (who 2) carry the
     * group's name and the sender's name; friendDetail is only read for them.
     */
    public void sendMessage(MessageModel model, UserDetail myDetail, int tempMsgId, String jid, UserDetail friendDetail) throws XMPPException {
        if (connection == null || !connection.isAuthenticated()) {
            AppLog.LogE(TAG, "sendMessage", "not logged in, " + model.getRoute() + " to " + jid + " not sent");
            return;
        }
        DefaultExtensionElement ext = new DefaultExtensionElement(ELEMENT, NAMESPACE);
        ext.setValue("route", model.getRoute());
        ext.setValue("fromID", String.valueOf(myDetail.getUserId()));
        ext.setValue("who", String.valueOf(model.getWho()));
        ext.setValue("friend_id", String.valueOf(model.getFriendId()));
        ext.setValue("temp_msg_id", String.valueOf(tempMsgId));
        ext.setValue("status", String.valueOf(model.getMessageStatus()));
        ext.setValue("time", value(model.getTime()));
        if (model.getRoute().equals("deleteMessage")) {
            // The callers put the server id of the message to delete (the temp id when it has
            // none yet) in the message text.
            ext.setValue("msg_id", model.getMessage());
        } else {
            ext.setValue("msg_id", String.valueOf(model.getMessageId()));
        }
        if (model.getRoute().equals("message")) {
            // The text is already URL-encoded by the callers; names are encoded here, the
            // receiver decodes both.
            ext.setValue("message", value(model.getMessage()));
            ext.setValue("str_type", String.valueOf(model.getMessageType()));
            ext.setValue("phone", value(myDetail.getPhoneNo()));
            ext.setValue("phone_code", value(myDetail.getPhoneCode()));
            ext.setValue("image", value(myDetail.getImage()));
            if (model.getWho() == 2) {
                ext.setValue("name", encode(friendDetail.getName()));
                ext.setValue("senderName", encode(myDetail.getName()));
                ext.setValue("senderUserId", String.valueOf(myDetail.getUserId()));
            } else {
                ext.setValue("name", encode(myDetail.getName()));
            }
        }

        Message message = new Message(jid, Message.Type.chat);
        message.addExtension(ext);
        try {
            connection.sendStanza(message);
            AppLog.Log(TAG, "sendMessage", model.getRoute() + " sent to " + jid);
        } catch (SmackException.NotConnectedException e) {
            AppLog.LogE(TAG, "sendMessage", "not connected, " + model.getRoute() + " to " + jid + " not sent");
        }
    }

    // An element's text can't be null, so a missing value goes as an empty text.
    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(value(s), "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value(s);
        }
    }
}
