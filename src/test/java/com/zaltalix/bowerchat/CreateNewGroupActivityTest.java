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
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.models.UserDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CreateNewGroupActivityTest {

    private UserDetail me;
    private UserDetail ayse;
    private UserDetail bora;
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

    /** Real pixels: uCrop crops the photo and the screens encode it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createGroupWithNameImageAndMembers() throws Exception {
        CreateNewGroupActivity create = openCreate(chatListWith(ayse, bora));
        create.findViewById(R.id.iv_image_group_image).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent gallery = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        UCropActivity crop = Host.launchNext(UCropActivity.class);
        UCropView cropView = crop.findViewById(com.yalantis.ucrop.R.id.ucrop);
        Host.waitFor("photo to crop", () -> cropView.getCropImageView().getDrawable() != null);
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        Host.waitFor("cropped", crop::isFinishing);
        returnResult(crop, create);

        SelectGroupUserList users = settingsAndMembers(create, "Team", R.id.rb_just_admin_can_send_message);
        ListView list = users.findViewById(R.id.lv_all_user_group);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 0);
        users.findViewById(R.id.btnGroupNext).performClick();
        Host.waitFor("group created", users::isFinishing);
        returnResult(users, settings);
        returnResult(settings, create);
        assertTrue(create.isFinishing());

        JSONObject group = lastGroupOnServer();
        assertEquals("Team", group.getString("name"));
        assertNotEquals("users/default.jpg", group.getString("image"));
        assertEquals(1, group.getInt("cannot_send_msg"));
        assertEquals(0, group.getInt("can_send_to_admin"));
        assertEquals(3, Host.post("group_member.php", "id", group.getString("id")).getJSONArray("details").length());
        UserDetail stored = RealmAdapter.getGroupDetail(group.getInt("id"), realm);
        assertEquals("Team", stored.getName());
        assertEquals(me.getUserId(), stored.getAdminID());
        assertEquals(1, stored.getCannotSendMessage());
    }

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

    @Test
    public void emptyNameOrNoMemberIsRefused() throws Exception {
        CreateNewGroupActivity create = openCreate(chatListWith(ayse));
        ((EditText) create.findViewById(R.id.et_group_name)).setText("   ");
        create.findViewById(R.id.btnGroupNext).performClick();
        assertEquals(create.getString(R.string.please_enter_group_name), ShadowToast.getTextOfLatestToast());
        assertFalse(Host.started(SelectGroupSettings.class));

        SelectGroupUserList users = settingsAndMembers(create, "Team", R.id.rb_anyone_can_send_message);
        users.findViewById(R.id.btnGroupNext).performClick();
        assertEquals(users.getString(R.string.error_zero_user_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(users.isFinishing());
        assertEquals(0, Host.post("grouplist.php", "id", String.valueOf(me.getUserId())).getJSONArray("details").length());
    }

    @Test
    public void memberReceivesTheGroup() throws Exception {
        JSONObject created = Host.post("create_group.php", "id", String.valueOf(ayse.getUserId()), "name", "Trip",
                "image", "", "membe_ids", me.getUserId() + "," + bora.getUserId()).getJSONObject("details");
        int groupId = created.getInt("id");
        assertEquals(1, Host.deliverPushes(me.getUserId()));
        // GcmIntentService handles a push two seconds after it arrives
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.waitFor("members stored", () -> RealmAdapter.getGroupMembers(groupId, realm).size() == 3);
        UserDetail group = RealmAdapter.getGroupDetail(groupId, realm);
        assertEquals("Trip", group.getName());
        assertEquals(ayse.getUserId(), group.getAdminID());
    }

    // ---------------------------------------------------------------- helpers

    /** The chat list, with these users in the phone's contacts, synced as the chat list syncs them. */
    private ChatlistActivity chatListWith(UserDetail... contacts) {
        for (UserDetail contact : contacts) {
            Host.addContact(contact.getName(), contact.getPhoneCode() + contact.getPhoneNo());
        }
        ChatlistActivity chats = Robolectric.buildActivity(ChatlistActivity.class).setup().get();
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
        settings = Host.launchNext(SelectGroupSettings.class);
        settings.findViewById(mode).performClick();
        settings.findViewById(R.id.btnGroupNext).performClick();
        SelectGroupUserList users = Host.launchNext(SelectGroupUserList.class);
        shadowOf((ListView) users.findViewById(R.id.lv_all_user_group)).populateItems();
        return users;
    }

    /** A whole creation from the chat list with the first contact as member, the screens closing as they return. */
    private void createWithFirstContact(ChatlistActivity chats, String name, int mode) {
        CreateNewGroupActivity create = openCreate(chats);
        SelectGroupUserList users = settingsAndMembers(create, name, mode);
        ListView list = users.findViewById(R.id.lv_all_user_group);
        list.performItemClick(list.getChildAt(0), 0, 0);
        users.findViewById(R.id.btnGroupNext).performClick();
        Host.waitFor("group created", users::isFinishing);
    }

    /** A photo in the phone's gallery. */
    private static File photo() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/group.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(GroupDetailActivityTest.jpeg());
        }
        return file;
    }

    /** Hands a finished screen's result to the screen that started it for a result, as the system does. */
    private static void returnResult(Activity finished, Activity caller) {
        GroupDetailActivityTest.returnResult(finished, caller);
    }

    /** The newest group of this phone's user on the backend. */
    private JSONObject lastGroupOnServer() throws Exception {
        JSONArray groups = Host.post("grouplist.php", "id", String.valueOf(me.getUserId())).getJSONArray("details");
        return groups.getJSONObject(groups.length() - 1);
    }
}
