/*
 * Checks the favourites screen with two messages from one friend seeded into Realm before each
 * test, only one of them starred. Only the starred message is listed. Tapping it opens the
 * friend's chat at that message. Removing the star through the long-press action mode empties both
 * the list and Realm's favourites. received builds the stored messages, and shown lays the list
 * out at a fixed 480x800 so rows exist to click.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import com.zaltalix.bowerchat.adapter.ChatAdapterRecyclerBaseNew;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FavouritesActivityTest {

    private UserDetail me;
    private UserDetail friend;
    /**
     * The local id of the starred message, which the opened chat must receive as localMsgId.
     */
    private int starred;

    @Before
    public void setUp() {
        Host.setUp();
        me = Host.registerUser("Deniz");
        Host.signIn(me);
        friend = Host.registerUser("Selin");
        Realm realm = Realm.getDefaultInstance();
        RealmAdapter.insertOrUpdateUser(friend, realm);
        received(friend, me, 1, "see you at eight", realm);
        starred = received(friend, me, 1, "the ferry leaves at nine", realm);
        // Only the second message is starred, so the screen should list exactly one item.
        RealmAdapter.updateMessageFavouriteStatus(starred, true, realm);
        realm.close();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void starredMessageOpensItsChat() {
        FavouritesActivity favourites = Host.launch(FavouritesActivity.class);
        RecyclerView list = shown(favourites);
        assertEquals(1, list.getAdapter().getItemCount());
        // startsWith lets the row text carry more after the message itself.
        assertTrue(Host.visibleTexts(list).stream().anyMatch(t -> t.startsWith("the ferry leaves at nine")));
        list.getChildAt(0).performClick();
        Intent chat = Host.startedIntent(ChatActivity.class);
        assertEquals(friend.getUserId(), ((UserDetail) chat.getParcelableExtra("friend_detail")).getUserId());
        // With -1 as the default, a missing extra fails the assertion instead of matching.
        assertEquals(starred, chat.getIntExtra("localMsgId", -1));
    }

    @Test
    public void removedStarLeavesTheList() throws Exception {
        FavouritesActivity favourites = Host.launch(FavouritesActivity.class);
        RecyclerView list = shown(favourites);
        list.getChildAt(0).performLongClick();
        Host.idle();
        // the item of the action bar the long press brought up
        Field field = ChatAdapterRecyclerBaseNew.class.getDeclaredField("mActionMode");
        field.setAccessible(true);
        Menu menu = ((ActionMode) field.get(list.getAdapter())).getMenu();
        assertTrue(menu.findItem(R.id.action_delete_favourite).isVisible());
        menu.performIdentifierAction(R.id.action_delete_favourite, 0);
        Host.idle();
        // Both the adapter and Realm must drop the message.
        assertEquals(0, list.getAdapter().getItemCount());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, RealmAdapter.getFavouriteMessages(realm).size());
        realm.close();
    }

    /** A message from this friend, stored as the push and XMPP handlers store it; its local id. */
    static int received(UserDetail from, UserDetail to, int type, String text, Realm realm) {
        MessageModel message = new MessageModel();
        message.setUserID(from.getUserId());
        message.setFriendId(to.getUserId());
        message.setWho(1);
        message.setMessageType(type);
        message.setMessage(text);
        // Both ids come from separate System.nanoTime readings modulo 1000000, so they lie between
        // -999999 and 999999, since nanoTime may be negative, and they differ between calls only
        // as far as time has moved.
        message.setMessageId((int) (System.nanoTime() % 1000000));
        message.setTempMsgID((int) (System.nanoTime() % 1000000) + 1);
        message.setTime(String.valueOf(System.currentTimeMillis()));
        message.setMessageStatus(3);
        message.setDisplayNane(from.getName());
        // Returns the local id that insertMessage assigns, which the favourite flag and the chat
        // intent both use.
        return RealmAdapter.insertMessage(message, realm);
    }

    /** The list as the screen lays it out. */
    static RecyclerView shown(FavouritesActivity favourites) {
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.rv_favourites);
        // Without this explicit measure and layout the RecyclerView would have no laid-out rows,
        // and getChildAt(0) in the tests would find nothing to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        Host.idle();
        return list;
    }
}
