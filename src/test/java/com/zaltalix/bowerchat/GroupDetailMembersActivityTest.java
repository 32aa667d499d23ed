/*
 * Robolectric tests of the group member list, opened through the detail screen's members menu
 * item. They build groups with GroupDetailActivityTest.groupOnPhone and check the listed rows and
 * the admin badge, and the list being hidden in admin-only groups. They also remove a member
 * through a row's dialog and add a contact through the user picker, checking each change against
 * Realm and the backend's member list.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.models.UserDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailMembersActivityTest {

    private UserDetail me;
    private UserDetail ayse;
    private UserDetail bora;
    private Realm realm;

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
    public void seeTheMembers() {
        // Me admins Ayse and Bora in a normal group, so the list shows all three and the add
        // button.
        UserDetail group = GroupDetailActivityTest.groupOnPhone(me, "0", "0", ayse, bora);
        GroupDetailMembersActivity members = openMembers(group);
        assertEquals("Team", members.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, members.findViewById(R.id.tv_add_new_members).getVisibility());
        ListView list = members.findViewById(R.id.lv_group_members);
        // Robolectric builds no ListView rows until populateItems, so getChildCount would be 0
        // without it.
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.tv_user_name_group_member)).getText());
            // Each row adds its name, plus (admin) only where the badge is visible; the expected
            // string puts the admin first, then Ayse and Bora.
            rows.append(row.findViewById(R.id.tv_admin_group_text).getVisibility() == View.VISIBLE ? "(admin) " : " ");
        }
        assertEquals("Me(admin) Ayse Bora ", rows.toString());
    }

    @Test
    public void onlyTheAdminSeesMembersOfAnAdminOnlyGroup() {
        // Ayse admins an admin-only group with me as a member, so this phone sees the only-admin
        // notice in place of the list, and no add button.
        UserDetail group = GroupDetailActivityTest.groupOnPhone(ayse, "0", "1", me, bora);
        GroupDetailMembersActivity members = openMembers(group);
        assertEquals(View.GONE, members.findViewById(R.id.lv_group_members).getVisibility());
        assertEquals(View.VISIBLE, members.findViewById(R.id.tv_only_admin_can_see).getVisibility());
        assertEquals(View.GONE, members.findViewById(R.id.tv_add_new_members).getVisibility());
    }

    @Test
    public void removeAMember() throws Exception {
        UserDetail group = GroupDetailActivityTest.groupOnPhone(me, "0", "0", ayse, bora);
        GroupDetailMembersActivity members = openMembers(group);
        ListView list = members.findViewById(R.id.lv_group_members);
        shadowOf(list).populateItems();
        // Row 1 is Ayse, second in the order shown above; the first item of her dialog removes
        // her.
        list.performItemClick(list.getChildAt(1), 1, 0);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(members.getString(R.string.group_remove) + " Ayse", choices.getListView().getAdapter().getItem(0));
        shadowOf(choices).clickOnItem(0);
        // The screen finishes once the removal is done; the group then has two members in Realm
        // and on the backend, and the chat list is started.
        Host.waitFor("member removed", members::isFinishing);
        assertEquals("Members removed.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, RealmAdapter.getGroupMembers(group.getUserId(), realm).size());
        assertEquals(2, Host.post("group_member.php", "id", String.valueOf(group.getUserId())).getJSONArray("details").length());
        assertTrue(Host.started(ChatlistActivity.class));
    }

    @Test
    public void addAMember() throws Exception {
        UserDetail cem = Host.registerUser("Cem");
        // Ayse, Bora and Cem become synced contacts, but only Cem is outside the group, so the
        // picker must list just him.
        Host.syncContacts(ayse, bora, cem);
        UserDetail group = GroupDetailActivityTest.groupOnPhone(me, "0", "0", ayse, bora);
        GroupDetailMembersActivity members = openMembers(group);
        members.findViewById(R.id.tv_add_new_members).performClick();
        SelectGroupUserList select = Host.launchNext(SelectGroupUserList.class);
        ListView list = select.findViewById(R.id.lv_all_user_group);
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("Cem", ((TextView) list.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        select.findViewById(R.id.btnGroupNext).performClick();
        // After Cem is selected and next pressed, the picker finishes and the backend holds four
        // members.
        Host.waitFor("member added", select::isFinishing);
        assertTrue(Host.started(ChatlistActivity.class));
        assertEquals(4, Host.post("group_member.php", "id", String.valueOf(group.getUserId())).getJSONArray("details").length());
        // the members learn of it as of a new group
        Host.deliverPushes(me.getUserId());
        // waitFor runs the app until the delivered pushes put the fourth member in Realm.
        Host.waitFor("new member stored", () -> RealmAdapter.getGroupMembers(group.getUserId(), realm).size() == 4);
    }

    // ---------------------------------------------------------------- helpers

    /** The group's member list, opened from its detail screen. */
    private static GroupDetailMembersActivity openMembers(UserDetail group) {
        // Opens the detail screen, picks the members menu item and brings up the member list the
        // app starts.
        GroupDetailActivity detail = GroupDetailActivityTest.open(group);
        shadowOf(detail).clickMenuItem(R.id.action_group_members);
        return Host.launchNext(GroupDetailMembersActivity.class);
    }
}
