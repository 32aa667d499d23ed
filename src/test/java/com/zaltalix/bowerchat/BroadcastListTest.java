/*
 * Robolectric tests that drive the real screens one after another, with Host starting the next
 * launched activity and running pending work. setUp registers three users, signs in as Ayla and
 * syncs Cem and Dora as contacts; tearDown closes the shared setup after each test. Each test
 * checks its result on three sides: the screens, this phone's Realm store through RealmAdapter,
 * and what the members receive, both as XMPP extension elements on their phones and as pushes the
 * backend holds. The helpers below are grouped by those sides: the user's steps, this phone's
 * store, and the members' side.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.models.UserDetail;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/**
 * Broadcast lists, from the chat list as a registered user: create one, open it, send to it, see and
 * edit its detail, delete it. The members are other registered users among the phone's contacts,
 * each with a phone of their own (Host.phone).
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastListTest {

    /**
     * The signed-in user; cem and dora are the contacts offered as members.
     */
    private UserDetail me;
    private UserDetail cem;
    private UserDetail dora;
    private Host.Phone cemPhone;
    private Host.Phone doraPhone;

    @Before
    public void setUp() {
        Host.setUp();
        me = Host.registerUser("Ayla");
        cem = Host.registerUser("Cem");
        dora = Host.registerUser("Dora");
        Host.signIn(me);
        // Only synced contacts are offered on the selection screen, which is why tick finds Cem
        // and Dora.
        Host.syncContacts(cem, dora);
        cemPhone = Host.phone(cem);
        doraPhone = Host.phone(dora);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void createsListFromChatList() {
        // The chat list's button is one way in; listNeedsTwoMembers uses the menu item.
        ChatlistActivity chats = openChatList();
        ChatBroadcastActivity chat = createList(chats, "Cem", "Dora");

        UserDetail list = chat.getIntent().getParcelableExtra("friend_detail");
        // The list is named by its members in the order they were ticked, joined with a comma and
        // no space.
        assertEquals("Cem,Dora", list.getName());
        // The stored member order follows the tick order too.
        assertEquals(Arrays.asList(cem.getUserId(), dora.getUserId()), memberIds(list));
        assertTrue(Host.visibleTexts(chat.getWindow().getDecorView()).contains("Cem,Dora"));
        assertNotNull(chatRow(chats, "Cem,Dora"));
    }

    @Test
    public void listNeedsTwoMembers() {
        ChatlistActivity chats = openChatList();
        // The action bar's menu item opens the same selection screen as the button.
        shadowOf(chats).clickMenuItem(R.id.action_new_broadcast);
        SelectBroadcastUserList select = Host.launchNext(SelectBroadcastUserList.class);
        // With nobody ticked Next only shows the toast; one member is still too few.
        select.findViewById(R.id.btnGroupNext).performClick();
        assertEquals(select.getString(R.string.at_least_two_user), ShadowToast.getTextOfLatestToast());
        tick(select, "Cem");
        select.findViewById(R.id.btnGroupNext).performClick();
        Host.idle();

        // One toast per failed tap; the screen stays open and no list is stored.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(select.isFinishing());
        assertFalse(Host.started(ChatBroadcastActivity.class));
        Realm realm = Realm.getDefaultInstance();
        assertTrue(RealmAdapter.getBroadcastChats(realm, Host.app()).isEmpty());
        realm.close();
    }

    @Test
    public void opensListFromChatList() {
        ChatlistActivity chats = openChatList();
        createList(chats, "Cem", "Dora");
        chatRow(chats, "Cem,Dora").findViewById(R.id.cv_chat_item).performClick();

        ChatBroadcastActivity chat = Host.launchNext(ChatBroadcastActivity.class);
        assertTrue(Host.visibleTexts(chat.getWindow().getDecorView()).contains("Cem,Dora"));
        // A new list's chat shows no messages.
        assertEquals(0, list(chat).getAdapter().getItemCount());
    }

    @Test
    public void textGoesToEveryMember() throws Exception {
        ChatlistActivity chats = openChatList();
        ChatBroadcastActivity chat = createList(chats, "Cem", "Dora");
        EditText text = (EditText) chat.findViewById(R.id.et_message);
        text.setText("Yarin toplanti var");
        // Runs the pending main-looper work before the send tap.
        Host.idle();
        chat.findViewById(R.id.iv_send_message).performClick();

        for (Host.Phone phone : Arrays.asList(cemPhone, doraPhone)) {
            // Each member gets its own copy as a one-to-one message: who is 1, not the group value
            // 2.
            DefaultExtensionElement received = phone.next("message");
            // The text travels URL-encoded, with spaces as %20.
            assertEquals("Yarin%20toplanti%20var", received.getValue("message"));
            assertEquals(String.valueOf(me.getUserId()), received.getValue("fromID"));
            assertEquals("1", received.getValue("who"));
            // friend_id is the member receiving this copy.
            assertEquals(String.valueOf(phone.user.getUserId()), received.getValue("friend_id"));
        }
        // the backend got one message.php per member: each has the push of one personal message
        for (UserDetail member : Arrays.asList(cem, dora)) {
            // The pushes arrive asynchronously; keep=1 in pushes leaves them with the backend, so
            // the next line reads the same one again.
            Host.waitFor("message.php for " + member.getName(), () -> pushes(member).length() == 1);
            JSONObject details = pushes(member).getJSONObject(0).getJSONObject("details");
            assertEquals("Yarin toplanti var", URLDecoder.decode(details.getString("message"), "UTF-8"));
            assertEquals(me.getUserId(), details.getInt("user_id"));
        }
        // The list's own screen shows the message once, not once per member, and the input is
        // cleared.
        assertEquals(1, list(chat).getAdapter().getItemCount());
        assertEquals("", text.getText().toString());
        assertNotNull(chatRow(chats, "Cem,Dora"));
    }

    @Test
    public void contactGoesToEveryMember() {
        ChatlistActivity chats = openChatList();
        ChatBroadcastActivity chat = createList(chats, "Cem", "Dora");
        shadowOf(chat).clickMenuItem(R.id.actions_attachments);
        Host.idle();
        chat.findViewById(R.id.tv_contact_chat_menu).performClick();
        // Lets delayed work run before the pick intent is looked up.
        Host.idleFor(1000);
        Intent asked = Host.startedIntent(Intent.ACTION_PICK);
        assertNotNull(asked);

        Uri picked = Uri.parse("content://com.android.contacts/data/7");
        Map<String, Object> row = new HashMap<>();
        row.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Deniz");
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+905551112233");
        // Host.contacts gives the app's contacts query this row for the picked uri.
        Host.contacts.put(picked.toString(), Collections.singletonList(row));
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
        // The contact card appears only after the picked row has been read.
        Host.waitFor("the contact card", () -> chat.findViewById(R.id.btn_send_contact) != null);
        chat.findViewById(R.id.btn_send_contact).performClick();

        for (Host.Phone phone : Arrays.asList(cemPhone, doraPhone)) {
            DefaultExtensionElement received = phone.next("message");
            assertEquals("6", received.getValue("str_type"));
            // Only the leading name and number are checked: the comma is sent as %2C and the plus
            // as %2B.
            assertTrue(received.getValue("message").startsWith("Deniz%2C%2B905551112233%2C"));
        }
        Host.waitFor("the contact row", () -> list(chat).getAdapter().getItemCount() == 1);
    }

    @Test
    public void detailShowsAndEditsMembers() {
        // Eda is synced only here, so she is the one contact who is not yet a member.
        Host.syncContacts(Host.registerUser("Eda"));
        ChatlistActivity chats = openChatList();
        // A second list with the same members; the edits below must leave it alone.
        UserDetail other = createList(chats, "Dora", "Cem").getIntent().getParcelableExtra("friend_detail");
        ChatBroadcastActivity chat = createList(chats, "Cem", "Dora");
        shadowOf(chat).clickMenuItem(R.id.action_person_detail);
        Host.waitFor("the detail", () -> Host.started(BroadcastDetailActivity.class));
        Intent asked = Host.startedIntent(BroadcastDetailActivity.class);
        // The intent is taken off the started list and the screen built through a controller, so
        // the test can pause and resume it.
        Host.startedActivities().remove(asked);
        ActivityController<BroadcastDetailActivity> detailScreen = Host.controller(BroadcastDetailActivity.class, asked);
        BroadcastDetailActivity detail = detailScreen.get();
        // The title is the member count followed by the text_receiver string.
        assertEquals("2 " + detail.getString(R.string.text_receiver), detail.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Cem", "Dora"), members(detail));

        // add a member: the selection screen offers only the others
        detail.findViewById(R.id.tv_add_new_members).performClick();
        SelectBroadcastUserList select = Host.launchNext(SelectBroadcastUserList.class);
        // Members already in the list are not offered again.
        assertEquals(Arrays.asList("Eda"), offered(select));
        tick(select, "Eda");
        select.findViewById(R.id.btnGroupNext).performClick();
        Host.idle();
        assertTrue(select.isFinishing());
        // Pausing and resuming makes the detail screen show the stored members again.
        detailScreen.pause().resume();
        assertEquals(Arrays.asList("Cem", "Dora", "Eda"), members(detail));
        assertEquals("3 " + detail.getString(R.string.text_receiver), detail.getSupportActionBar().getTitle().toString());
        // The edited list is renamed after its members; listNames sorts, so creation order does
        // not matter.
        assertEquals(Arrays.asList("Cem,Dora,Eda", "Dora,Cem"), listNames());

        // remove a member: only from this list
        ((ListView) detail.findViewById(R.id.lv_group_members)).performItemClick(null, 0, 0);
        // The first dialog item removes the tapped row, here Cem at position 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.idle();
        assertEquals(Arrays.asList("Dora", "Eda"), members(detail));
        assertEquals("2 " + detail.getString(R.string.text_receiver), detail.getSupportActionBar().getTitle().toString());
        detailScreen.pause().resume();
        assertEquals(Arrays.asList("Dora,Cem", "Dora,Eda"), listNames());
        // The other list keeps both members in their order.
        assertEquals(Arrays.asList(dora.getUserId(), cem.getUserId()), memberIds(other));
    }

    @Test
    public void deletesListFromChatList() {
        ChatlistActivity chats = openChatList();
        ChatBroadcastActivity kept = createList(chats, "Cem", "Dora");
        ((EditText) kept.findViewById(R.id.et_message)).setText("Kalsin");
        Host.idle();
        kept.findViewById(R.id.iv_send_message).performClick();
        // Takes the sent text off Cem's phone before the second list is created.
        cemPhone.next("message");
        createList(chats, "Dora", "Cem");
        chatRow(chats, "Dora,Cem").findViewById(R.id.cv_chat_item).performLongClick();
        // The second item of the long-click dialog deletes the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.idle();

        assertNull(chatRow(chats, "Dora,Cem"));
        assertEquals(Arrays.asList("Cem,Dora"), listNames());
        // the other list keeps its messages
        chatRow(chats, "Cem,Dora").findViewById(R.id.cv_chat_item).performClick();
        // The kept list still shows its one message.
        assertEquals(1, list(Host.launchNext(ChatBroadcastActivity.class)).getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- steps

    /** The chat list, once the XMPP session it starts is up and ChatService listens on it. */
    private static ChatlistActivity openChatList() {
        ChatlistActivity chats = Host.launch(ChatlistActivity.class);
        // Steps before the session is up could send nothing, so every test waits here.
        Host.waitFor("XMPP login", Host::chatServiceListening);
        return chats;
    }

    /** A list of these members, made from the chat list's button; returns its chat screen. */
    private static ChatBroadcastActivity createList(ChatlistActivity chats, String... members) {
        chats.findViewById(R.id.btn_broadcast_chat).performClick();
        SelectBroadcastUserList select = Host.launchNext(SelectBroadcastUserList.class);
        for (String member : members) {
            tick(select, member);
        }
        select.findViewById(R.id.btnGroupNext).performClick();
        Host.idle();
        // The chat screen that Next opened.
        return Host.launchNext(ChatBroadcastActivity.class);
    }

    /** The user taps the row with this name in the selection list. */
    private static void tick(SelectBroadcastUserList select, String name) {
        ListView lv = (ListView) select.findViewById(R.id.lv_all_user_group);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((UserDetail) lv.getAdapter().getItem(i)).getName())) {
                // The item click gets a real row view, as the list's click listener would get from
                // a tap.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
                return;
            }
        }
        // Fails the test when the name is not in the selection list.
        throw new AssertionError(name + " not offered");
    }

    private static List<String> offered(SelectBroadcastUserList select) {
        ListView lv = (ListView) select.findViewById(R.id.lv_all_user_group);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((UserDetail) lv.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static List<String> members(BroadcastDetailActivity detail) {
        ListView lv = (ListView) detail.findViewById(R.id.lv_group_members);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Builds each row to read the name as the screen shows it, not from the model.
            View row = lv.getAdapter().getView(i, null, lv);
            names.add(((TextView) row.findViewById(R.id.tv_user_name_group_member)).getText().toString());
        }
        return names;
    }

    private static RecyclerView list(ChatBroadcastActivity chat) {
        return (RecyclerView) chat.findViewById(R.id.lv_chat);
    }

    /** The chat list's row with this name, or null. */
    private static View chatRow(ChatlistActivity chats, String name) {
        // The chat list is taken as the first fragment; the RecyclerView is measured and laid out
        // by hand at 1080x4000 so its rows exist as children to search.
        RecyclerView list = chats.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_user_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- this phone's store

    private static List<Integer> memberIds(UserDetail list) {
        // Each helper opens its own Realm instance and closes it before returning.
        Realm realm = Realm.getDefaultInstance();
        List<Integer> ids = new ArrayList<>();
        for (UserDetail member : RealmAdapter.getBroadcastMembers(list.getUserId(), realm)) {
            ids.add(member.getUserId());
        }
        realm.close();
        return ids;
    }

    /** The names of this phone's broadcast lists, in order. */
    private static List<String> listNames() {
        Realm realm = Realm.getDefaultInstance();
        List<String> names = new ArrayList<>();
        for (UserDetail list : RealmAdapter.getBroadcastChats(realm, Host.app())) {
            names.add(list.getName());
        }
        realm.close();
        Collections.sort(names);
        return names;
    }

    // ---------------------------------------------------------------- the members' side

    /** The pushes the backend holds for this user (left for a later look). */
    private static JSONArray pushes(UserDetail user) {
        try {
            // Checked exceptions are wrapped so this can be called inside waitFor's lambda.
            return new JSONObject(Host.get("stub/pushes?keep=1&user_id=" + user.getUserId())).getJSONArray("pushes");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
