/*
 * Drives the group-creation flow through its three screens and checks what the backend and the
 * local Realm hold afterwards. The screens are the name with an optional photo, then the send
 * mode, then the members. Each test starts with a registered, signed-in user whose contacts are
 * added by chatListWith, which launches the chat list and waits until Realm holds that many users.
 * settingsAndMembers walks a flow from the name screen to the member list and stores the send-mode
 * screen in the settings field, so a test that hands results back down reads that field after its
 * own creation. Server state is read by posting to the group endpoints, and the last group listed
 * is taken as the newest.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.models.UserDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreateNewGroupActivityTest {

    /**
     * Three users are registered for every test, but only me signs in; ayse and bora matter only
     * where a test adds them as contacts.
     */
    private UserDetail me;
    private UserDetail ayse;
    private UserDetail bora;
    /**
     * Opened after sign-in and closed in tearDown ahead of Host.tearDown; the tests' Realm reads
     * and chatListWith's wait all use this one instance.
     */
    private Realm realm;
    /** The send-mode screen of the last creation. */
    private SelectGroupSettings settings;

    @Before
    public void setUp() {
        Host.setUp();
        me = Host.registerUser("Me");
        ayse = Host.registerUser("Ayse");
        bora = Host.registerUser("Bora");
        Host.signIn(me);
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        realm.close();
        Host.tearDown();
    }

    @Test
    public void createGroupWithNameImageAndMembers() throws Exception {
        // The second item (index 1) of the image-source dialog is chosen, and its ACTION_PICK is
        // answered with a 300x200 photo added to the media store before Host.crop finishes the
        // crop step.
        CreateNewGroupActivity create = openCreate(chatListWith(ayse, bora));
        create.findViewById(R.id.iv_image_group_image).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent gallery = Host.startedIntent(Intent.ACTION_PICK);
        Uri photo = Host.addMedia(Host.photo(new File(Environment.getExternalStorageDirectory(), "DCIM/group.jpg"), 300, 200));
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        Host.crop(create);

        SelectGroupUserList users = settingsAndMembers(create, "Team", R.id.rb_just_admin_can_send_message);
        ListView list = users.findViewById(R.id.lv_all_user_group);
        // Rows 0 and 1 are the two synced contacts, and together with the creator the server's
        // member list below counts 3.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 0);
        users.findViewById(R.id.btnGroupNext).performClick();
        // Creation finishes asynchronously, so the test waits for the member screen to finish
        // before passing its result to the settings screen and that screen's result to the name
        // screen, which must then be finishing too.
        Host.waitFor("group created", users::isFinishing);
        Host.returnResult(users, settings);
        Host.returnResult(settings, create);
        assertTrue(create.isFinishing());

        // Just-admin mode is stored as cannot_send_msg 1 and can_send_to_admin 0, and the image
        // check proves only that the default picture was replaced.
        JSONObject group = lastGroupOnServer();
        assertEquals("Team", group.getString("name"));
        assertNotEquals("users/default.jpg", group.getString("image"));
        assertEquals(1, group.getInt("cannot_send_msg"));
        assertEquals(0, group.getInt("can_send_to_admin"));
        assertEquals(3, Host.post("group_member.php", "id", group.getString("id")).getJSONArray("details").length());
        // The local copy is looked up by the server's id and must carry the same name, the creator
        // as admin and the same send flag.
        UserDetail stored = RealmAdapter.getGroupDetail(group.getInt("id"), realm);
        assertEquals("Team", stored.getName());
        assertEquals(me.getUserId(), stored.getAdminID());
        assertEquals(1, stored.getCannotSendMessage());
    }

    /**
     * Covers the two remaining radio buttons: anyone maps to 0 and 0, and messages-to-admin maps
     * to 0 and 1, with the second also checked in Realm; both groups come from one chat list, so
     * each read takes the group just made.
     */
    @Test
    public void createGroupInTheOtherSendModes() throws Exception {
        ChatlistActivity chats = chatListWith(ayse);
        createWithFirstContact(chats, "Anyone", R.id.rb_anyone_can_send_message);
        JSONObject anyone = lastGroupOnServer();
        assertEquals(0, anyone.getInt("cannot_send_msg"));
        assertEquals(0, anyone.getInt("can_send_to_admin"));

        createWithFirstContact(chats, "To admin", R.id.rb_messages_will_be_send_to_just_admin);
        JSONObject toAdmin = lastGroupOnServer();
        assertEquals("To admin", toAdmin.getString("name"));
        assertEquals(0, toAdmin.getInt("cannot_send_msg"));
        assertEquals(1, toAdmin.getInt("can_send_to_admin"));
        assertEquals(1, RealmAdapter.getGroupDetail(toAdmin.getInt("id"), realm).getCanSendToAdmin());
    }

    /**
     * Both refusals leave the flow in place: a blank name shows a toast and starts no settings
     * screen, and Next with no member ticked shows another toast, keeps the member screen open and
     * creates no group on the server.
     */
    @Test
    public void emptyNameOrNoMemberIsRefused() throws Exception {
        CreateNewGroupActivity create = openCreate(chatListWith(ayse));
        ((EditText) create.findViewById(R.id.et_group_name)).setText("   ");
        // A name of three spaces is expected to be refused like an empty one.
        create.findViewById(R.id.btnGroupNext).performClick();
        assertEquals(create.getString(R.string.please_enter_group_name), ShadowToast.getTextOfLatestToast());
        assertFalse(Host.started(SelectGroupSettings.class));

        SelectGroupUserList users = settingsAndMembers(create, "Team", R.id.rb_anyone_can_send_message);
        users.findViewById(R.id.btnGroupNext).performClick();
        assertEquals(users.getString(R.string.error_zero_user_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(users.isFinishing());
        assertEquals(0, Host.post("grouplist.php", "id", String.valueOf(me.getUserId())).getJSONArray("details").length());
    }

    // ---------------------------------------------------------------- helpers

    /** The chat list, with these users in the phone's contacts, synced as the chat list syncs them. */
    private ChatlistActivity chatListWith(UserDetail... contacts) {
        // Contacts are added before the chat list launches so that its sync can find them.
        for (UserDetail contact : contacts) {
            Host.addContact(contact.getName(), contact.getPhoneCode() + contact.getPhoneNo());
        }
        ChatlistActivity chats = Host.launch(ChatlistActivity.class);
        // The count must equal contacts.length exactly, so it relies on Realm holding no other
        // users; with no contacts given it returns once Realm is empty.
        Host.waitFor("contacts synced", () -> RealmAdapter.getAllUsers(realm).size() == contacts.length);
        return chats;
    }

    /** The chat list's new-group button tapped. */
    private static CreateNewGroupActivity openCreate(ChatlistActivity chats) {
        chats.findViewById(R.id.btn_group_chat).performClick();
        return Host.launchNext(CreateNewGroupActivity.class);
    }

    /** Name typed, Next; send mode picked, Next: the member list. */
    private SelectGroupUserList settingsAndMembers(CreateNewGroupActivity create, String name, int mode) {
        ((EditText) create.findViewById(R.id.et_group_name)).setText(name);
        create.findViewById(R.id.btnGroupNext).performClick();
        // Every call overwrites the settings field, so after several creations it holds only the
        // latest send-mode screen.
        settings = Host.launchNext(SelectGroupSettings.class);
        settings.findViewById(mode).performClick();
        settings.findViewById(R.id.btnGroupNext).performClick();
        SelectGroupUserList users = Host.launchNext(SelectGroupUserList.class);
        // populateItems gives the list child rows, so the getChildAt calls in the item clicks that
        // follow return views.
        shadowOf((ListView) users.findViewById(R.id.lv_all_user_group)).populateItems();
        return users;
    }

    /** A whole creation from the chat list with the first contact as member, the screens closing as they return. */
    private void createWithFirstContact(ChatlistActivity chats, String name, int mode) {
        CreateNewGroupActivity create = openCreate(chats);
        SelectGroupUserList users = settingsAndMembers(create, name, mode);
        ListView list = users.findViewById(R.id.lv_all_user_group);
        // Only row 0 is ticked here, and unlike createGroupWithNameImageAndMembers no results are
        // passed back down after the wait.
        list.performItemClick(list.getChildAt(0), 0, 0);
        users.findViewById(R.id.btnGroupNext).performClick();
        Host.waitFor("group created", users::isFinishing);
    }

    /** The newest group of this phone's user on the backend. */
    private JSONObject lastGroupOnServer() throws Exception {
        JSONArray groups = Host.post("grouplist.php", "id", String.valueOf(me.getUserId())).getJSONArray("details");
        // On an empty list the index is -1 and getJSONObject throws, so callers use this only
        // after a group was created.
        return groups.getJSONObject(groups.length() - 1);
    }
}
