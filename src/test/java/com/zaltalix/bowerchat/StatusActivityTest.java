/*
 * Checks the status screen and the add-status screen against the backend and the stored user
 * detail. Before sign-in the user is given the status "At the gym", so that is what the screen
 * sends when it opens. serverStatus asks the backend what other users see. The tests compare that
 * answer with the label, the saved detail and the ticked list row.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.models.UserDetail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    private UserDetail me;

    @Before
    public void setUp() {
        Host.setUp();
        me = Host.registerUser("Deniz");
        // Set before signIn, so the signed-in detail already holds it.
        me.setStatus("At the gym");
        Host.signIn(me);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void pickingAStatusSendsItAndTicksIt() {
        StatusActivity status = Host.launch(StatusActivity.class);
        // opening the screen sends the current status
        Host.waitFor("status sent on resume", () -> "At the gym".equals(serverStatus(me)));
        ListView list = (ListView) status.findViewById(R.id.lv_status_screen);
        // The list starts with exactly the default statuses from resources.
        assertEquals(status.getResources().getStringArray(R.array.DEFAULT_STATUS).length, list.getAdapter().getCount());
        // Row 1 is the one expected to read Busy.
        shadowOf(list).performItemClick(1);
        TextView current = (TextView) status.findViewById(R.id.tv_current_status);
        Host.waitFor("label", () -> "Busy".equals(current.getText().toString()));
        assertEquals("Busy", serverStatus(me));
        assertEquals("Busy", new MyPreference(status).getDetail().getStatus());
        // getView builds a fresh row for the position, so its checked state shows the adapter's
        // current choice.
        assertTrue(((Checkable) list.getAdapter().getView(1, null, list)).isChecked());
        assertFalse(((Checkable) list.getAdapter().getView(0, null, list)).isChecked());
    }

    @Test
    public void addedStatusIsListedAndSent() {
        // A controller is used instead of launch so the test can pause and resume the status
        // screen around the add screen, as happens when one activity covers another.
        ActivityController<StatusActivity> controller = Host.controller(StatusActivity.class, new Intent(Host.app(), StatusActivity.class));
        Host.waitFor("status sent on resume", () -> "At the gym".equals(serverStatus(me)));
        shadowOf(controller.get()).clickMenuItem(R.id.action_add_new_status);
        controller.pause();
        AddStatusActivity add = Host.launchNext(AddStatusActivity.class);
        EditText text = (EditText) add.findViewById(R.id.edtNewStatus);
        text.setText("Gone fishing");
        // The keyboard's GO action submits the text and closes the add screen.
        text.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(add.isFinishing());
        // Resuming sends the current status again, which is now the added one.
        controller.resume();
        Host.waitFor("new status sent", () -> "Gone fishing".equals(serverStatus(me)));
        StatusActivity status = controller.get();
        assertEquals("Gone fishing", ((TextView) status.findViewById(R.id.tv_current_status)).getText().toString());
        ListView list = (ListView) status.findViewById(R.id.lv_status_screen);
        // A new status is added at the end of the list.
        int last = list.getAdapter().getCount() - 1;
        assertEquals("Gone fishing", list.getAdapter().getItem(last));
        assertTrue(((Checkable) list.getAdapter().getView(last, null, list)).isChecked());
    }

    @Test
    public void emptyStatusIsNotAdded() {
        AddStatusActivity add = Host.launch(AddStatusActivity.class);
        EditText text = (EditText) add.findViewById(R.id.edtNewStatus);
        // Only spaces: the add button must refuse it, leaving the screen open, the saved status
        // unchanged and the stored status list empty.
        text.setText("   ");
        add.findViewById(R.id.btnAddStatus).performClick();
        assertFalse(add.isFinishing());
        assertEquals("At the gym", new MyPreference(add).getDetail().getStatus());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, RealmAdapter.getStatusList(realm).size());
        realm.close();
    }

    /** The status other users get for this user (the backend's contacts match). */
    private static String serverStatus(UserDetail user) {
        try {
            // Asks the contacts match with id 0 and this user's number, and reads the status of
            // the first matched entry. A JSON error becomes an unchecked failure.
            JSONObject answer = Host.post("friendalllist.php", "id", "0", "numbers", user.getPhoneNo());
            return answer.getJSONArray("details").getJSONObject(0).getString("status");
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
