/*
 * Checks RealmAdapter against the default Realm, which is opened after Host.setUp and closed
 * before Host.tearDown, and the same instance is passed to every RealmAdapter call in between. The
 * helpers build MessageModel and UserDetail objects, write them through RealmAdapter's insert
 * methods and read them back through its queries. Each test covers one part of the store: paging
 * through a chat, a group's images, users and groups keyed by id, unread counts, broadcast lists
 * with their members, and key counters that carry on after the application's onCreate runs again.
 */
package com.zaltalix.bowerchat.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltalix.bowerchat.Host;
import com.zaltalix.bowerchat.MyApplication;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** The app's storage, through RealmAdapter as the screens and services call it. */
@RunWith(RobolectricTestRunner.class)
public class RealmAdapterTest {

    /**
     * ME, FRIEND and OTHER serve as user ids and GROUP as a group id; chats between users use who
     * 1, group chats who 2.
     */
    private static final int ME = 1, FRIEND = 2, OTHER = 3, GROUP = 50;
    private Realm realm;

    @Before
    public void setUp() {
        Host.setUp();
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        realm.close();
        Host.tearDown();
    }

    /**
     * Inserts a text message (type 1) stamped with the current time in milliseconds, and returns
     * the key insertMessage gave it, which keyCountersContinueAfterARestart compares.
     */
    private int message(int from, int to, int who, String text) {
        MessageModel model = new MessageModel();
        model.setUserID(from);
        model.setFriendId(to);
        model.setWho(who);
        model.setMessage(text);
        model.setMessageType(1);
        model.setTime(String.valueOf(System.currentTimeMillis()));
        return RealmAdapter.insertMessage(model, realm);
    }

    /**
     * Builds a user whose phone number ends in its id, so different ids get different numbers; the
     * same helper also builds groups and broadcast lists.
     */
    private static UserDetail user(int id, String name) {
        UserDetail user = new UserDetail();
        user.setUserId(id);
        user.setName(name);
        user.setPhoneNo("555000" + id);
        user.setPhoneCode("+90");
        return user;
    }

    /**
     * Keeps only the texts, in the order the query returned them, so whole pages can be compared
     * as lists.
     */
    private static List<String> texts(List<Message> messages) {
        List<String> texts = new ArrayList<>();
        for (Message m : messages) {
            texts.add(m.getMessage());
        }
        return texts;
    }

    @Test
    public void messagesOfAChatComeInPagesOfLimit() {
        // Odd i goes from ME to FRIEND and even i from FRIEND to ME, so both directions land in
        // one chat of 25 messages, m1 being the oldest.
        for (int i = 1; i <= 25; i++) {
            message(i % 2 == 0 ? FRIEND : ME, i % 2 == 0 ? ME : FRIEND, 1, "m" + i);
        }
        // A chat with OTHER and a group message from OTHER, neither of which may appear in the ME
        // and FRIEND chat.
        message(ME, OTHER, 1, "to another friend");
        message(OTHER, GROUP, 2, "in a group");

        // With "20" the query returns the newest 20 of the 25, oldest first: m6 up to m25.
        List<String> newest = texts(RealmAdapter.getMessages(ME, FRIEND, 1, String.valueOf(20), realm));
        assertEquals(20, newest.size());
        assertEquals("m6", newest.get(0));
        assertEquals("m25", newest.get(19));
        // the next page ends at the oldest message: only what is left of it
        assertEquals(List.of("m1", "m2", "m3", "m4", "m5"), texts(RealmAdapter.getMessages(ME, FRIEND, 1, "40", realm)));
        // Asked for ME's chat with GROUP as who 2, the query returns OTHER's message, so group
        // messages are found by the group id whoever sent them.
        assertEquals(List.of("in a group"), texts(RealmAdapter.getMessages(ME, GROUP, 2, "20", realm)));
    }

    @Test
    public void groupImagesAreOnlyThoseOfThatGroup() {
        // my photos in this group and in another one, and the friend's photo in this group
        int[][] images = {{ME, GROUP}, {ME, GROUP + 1}, {FRIEND, GROUP}};
        // Each pair is a sender and a group; who 2 with type 2 marks an image sent in a group
        // chat.
        for (int[] image : images) {
            MessageModel model = new MessageModel();
            model.setUserID(image[0]);
            model.setFriendId(image[1]);
            model.setWho(2);
            model.setMessage(image[0] + "_to_" + image[1] + ".jpg");
            model.setMessageType(2);
            model.setTime(String.valueOf(System.currentTimeMillis()));
            RealmAdapter.insertMessage(model, realm);
        }
        // A text in the same group, which getImageMessages must leave out.
        message(FRIEND, GROUP, 2, "not a photo");

        // Expected in insert order; the image sent to GROUP + 1 is left out while the friend's
        // image in GROUP is kept.
        assertEquals(List.of(ME + "_to_" + GROUP + ".jpg", FRIEND + "_to_" + GROUP + ".jpg"),
                texts(RealmAdapter.getImageMessages(ME, GROUP, 2, "", realm)));
    }

    @Test
    public void usersAndGroupsAreUpdatedByTheirKey() {
        // Inserting the same id twice leaves one row with the later data, and the %20 in the name
        // is expected back as a space.
        RealmAdapter.insertOrUpdateUser(user(FRIEND, "Can"), realm);
        RealmAdapter.insertOrUpdateUser(user(FRIEND, "Can%20Demir"), realm);
        assertEquals(1, RealmAdapter.getAllUsers(realm).size());
        assertEquals("Can Demir", RealmAdapter.getUserDetail(FRIEND, realm).getName());

        // Groups have their own insert and lookup; the second insert under the same id replaces
        // the name, and the stored record reports itself as a group.
        UserDetail group = user(GROUP, "Team");
        group.setAdminId(FRIEND);
        RealmAdapter.insertOrUpdateGroup(group, realm);
        group.setName("Team 2");
        RealmAdapter.insertOrUpdateGroup(group, realm);
        assertEquals(1, RealmAdapter.getAllGroups(realm).size());
        UserDetail stored = RealmAdapter.getGroupDetail(GROUP, realm);
        assertEquals("Team 2", stored.getName());
        assertTrue(stored.isGroup());
    }

    @Test
    public void unreadCountsOnlyTheFriendsUnreadMessages() {
        // The two messages from FRIEND count; my own message to FRIEND and OTHER's message to me
        // do not.
        message(FRIEND, ME, 1, "hi");
        message(FRIEND, ME, 1, "there");
        message(ME, FRIEND, 1, "mine");
        message(OTHER, ME, 1, "someone else");
        assertEquals(2, RealmAdapter.getUnreadMessagesCount(ME, FRIEND, 1, realm));
        // Marking read is per chat: FRIEND's count drops to 0 while OTHER's one unread message
        // still counts.
        RealmAdapter.updateAllMessagesRead(ME, FRIEND, 1, realm);
        assertEquals(0, RealmAdapter.getUnreadMessagesCount(ME, FRIEND, 1, realm));
        assertEquals(1, RealmAdapter.getUnreadMessagesCount(ME, OTHER, 1, realm));
    }

    @Test
    public void broadcastsKeepTheirMembers() {
        // The list's id comes from getNextBroadcastID, and each member points back to it through
        // its group id.
        UserDetail list = user(RealmAdapter.getNextBroadcastID(realm), "Family");
        RealmAdapter.insertOrUpdateBroadcast(list, realm);
        for (int id : new int[]{FRIEND, OTHER}) {
            UserDetail member = user(id, "member" + id);
            member.setGroupId(list.getUserId());
            RealmAdapter.insertUpdateBroadcastMember(member, realm);
        }
        assertEquals("Family", RealmAdapter.getBroadcastDetail(list.getUserId(), realm).getName());
        assertEquals(2, RealmAdapter.getBroadcastMembers(list.getUserId(), realm).size());

        // Deleting the list, with ME as the second argument, also removes its members.
        RealmAdapter.deleteBroadcastAndMembers(list.getUserId(), ME, realm);
        assertTrue(RealmAdapter.getBroadcastMembers(list.getUserId(), realm).isEmpty());
    }

    @Test
    public void keyCountersContinueAfterARestart() {
        message(ME, FRIEND, 1, "one");
        int last = message(ME, FRIEND, 1, "two");
        // the app starts again on the same store: its counters start from the stored keys
        ((MyApplication) Host.app()).onCreate();
        int next = message(ME, FRIEND, 1, "three");
        // For example, if the second insert got key 8, the insert after onCreate must get 9.
        assertEquals(last + 1, next);
        assertEquals(3, RealmAdapter.getMessagesCount(ME, FRIEND, 1, realm));
        assertFalse(RealmAdapter.getMessages(ME, FRIEND, 1, "20", realm).isEmpty());
    }
}
