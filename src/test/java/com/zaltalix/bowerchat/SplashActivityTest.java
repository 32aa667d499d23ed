/*
 * Starts the splash screen in four situations and checks where it leads. A new user goes to
 * registration, with the agreement page first, and a signed-in user goes to the chat list. A
 * higher server version shows the update dialog and opens the store link. A denied contacts
 * permission ends the splash. Host.started and Host.launchNext follow the activity the splash
 * started.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.zaltalix.bowerchat.fragments.AgreementFragment;
import com.zaltalix.bowerchat.models.UserDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        // Sets the version the stub reports back to 123 after each test, so the 124 set by the
        // update test is not left behind.
        Host.get("stub/version?version_code=123");
        Host.tearDown();
    }

    @Test
    public void newUserReachesRegistration() {
        SplashActivity splash = Host.launch(SplashActivity.class);
        Host.waitFor("registration", () -> Host.started(RegisterActivity.class));
        assertTrue(splash.isFinishing());
        RegisterActivity register = Host.launchNext(RegisterActivity.class);
        // The first fragment of registration must be the agreement page.
        assertTrue(register.getSupportFragmentManager().getFragments().get(0) instanceof AgreementFragment);
    }

    @Test
    public void registeredUserReachesChatList() {
        UserDetail me = Host.registerUser("Ayla");
        Host.signIn(me);
        Host.launch(SplashActivity.class);
        Host.waitFor("chat list", () -> Host.started(ChatlistActivity.class));
        ChatlistActivity chats = Host.launchNext(ChatlistActivity.class);
        assertFalse(chats.isFinishing());
    }

    @Test
    public void newerServerVersionShowsUpdateDialog() {
        // The server now reports 124, one above the 123 set in tearDown, which is what brings up
        // the dialog.
        Host.get("stub/version?version_code=124");
        Host.signIn(Host.registerUser("Berk"));
        SplashActivity splash = Host.launch(SplashActivity.class);
        Host.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.new_version_alert), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The positive button starts the store intent, and the chat list must not have been
        // started as well.
        Intent store = Host.startedActivities().get(0);
        assertEquals(splash.getString(R.string.playurl), store.getDataString());
        assertFalse(Host.started(ChatlistActivity.class));
    }

    @Test
    public void deniedPermissionFinishesSplash() {
        shadowOf(Host.app()).denyPermissions(android.Manifest.permission.READ_CONTACTS);
        SplashActivity splash = Host.launch(SplashActivity.class);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // One result per asked permission, in the same order: -1 (denied) for contacts and 0
        // (granted) for the rest. For example, asked [A, READ_CONTACTS] gives [0, -1].
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = android.Manifest.permission.READ_CONTACTS.equals(asked[i]) ? -1 : 0;
        }
        splash.onRequestPermissionsResult(10, asked, results);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(splash.getString(R.string.permission_text), shadowOf(dialog).getMessage().toString());
        // The negative button on the permission dialog finishes the splash without going on to
        // registration.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(splash.isFinishing());
        assertFalse(Host.started(RegisterActivity.class));
    }
}
