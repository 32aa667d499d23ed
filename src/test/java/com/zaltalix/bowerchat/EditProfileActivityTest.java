/*
 * Checks the profile editor end to end: the name and number it shows, saving a new or blank name,
 * replacing the photo from the gallery or the camera, and deleting the account. Each test
 * registers and signs in one user. Every backend check goes through serverUsers, which asks
 * friendalllist.php for that user's number. Photos all follow one path: the source dialog starts a
 * pick or capture intent, the test answers it with a generated picture, Host.crop does the crop
 * step and Save uploads. The stored file is then read back with ImageIO to check its size.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.models.UserDetail;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    private UserDetail me;

    @Before
    public void setUp() {
        Host.setUp();
        me = Host.registerUser("Deniz");
        Host.signIn(me);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * The screen must show both the registered name and the number with +90 before it, and must
     * fill the name field with that name.
     */
    @Test
    public void newNameIsShownAndSaved() {
        EditProfileActivity profile = Host.launch(EditProfileActivity.class);
        List<String> texts = Host.visibleTexts(profile.getWindow().getDecorView());
        assertTrue(texts.contains("Deniz"));
        assertTrue(texts.contains("+90" + me.getPhoneNo()));
        EditText name = (EditText) profile.findViewById(R.id.et_display_name);
        assertEquals("Deniz", name.getText().toString());
        name.setText("Deniz Kaya");
        profile.findViewById(R.id.btn_save).performClick();
        // Saving closes the screen, so waiting on isFinishing marks when the backend and the
        // preferences can be read.
        Host.waitFor("profile saved", profile::isFinishing);
        assertEquals("Deniz Kaya", serverProfile(me).optString("name"));
        // The new name must reach both the backend and the detail stored through MyPreference.
        assertEquals("Deniz Kaya", new MyPreference(profile).getDetail().getName());
    }

    @Test
    public void emptyNameKeepsTheOldName() {
        EditProfileActivity profile = Host.launch(EditProfileActivity.class);
        ((EditText) profile.findViewById(R.id.et_display_name)).setText("   ");
        // A name of only spaces is not saved: the screen still closes, but both copies keep the
        // registered name.
        profile.findViewById(R.id.btn_save).performClick();
        Host.waitFor("profile saved", profile::isFinishing);
        assertEquals("Deniz", serverProfile(me).optString("name"));
        assertEquals("Deniz", new MyPreference(profile).getDetail().getName());
    }

    @Test
    public void photoFromGalleryIsCroppedAndSaved() throws Exception {
        // The 120x80 picture exists before the screen launches, and the old image name is read
        // before the change so the two can be compared.
        Uri content = Host.addMedia(Host.photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.jpg"), 120, 80));
        EditProfileActivity profile = Host.launch(EditProfileActivity.class);
        String before = serverProfile(me).optString("image");
        // Index 1 is the gallery entry; choosePhotoSource asserts the label at that index before
        // clicking it.
        choosePhotoSource(profile, 1);
        Intent gallery = Host.startedIntent(Intent.ACTION_PICK);
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(content));
        cropAndSave(profile);
        String image = serverProfile(me).optString("image");
        assertNotEquals(before, image);
        // The expected crop is a square of the shorter side: 120x80 becomes 80x80.
        BufferedImage stored = serverImage(image);
        assertEquals(80, stored.getWidth());
        assertEquals(80, stored.getHeight());
        assertEquals(image, new MyPreference(profile).getDetail().getImage());
        // the profile shows the new photo from the server
        ImageView photo = (ImageView) Host.launch(EditProfileActivity.class)
                .findViewById(R.id.iv_user_picture);
        // A newly launched screen loads the photo from the server, so the wait looks for a bitmap
        // 80 pixels wide, the cropped upload, rather than for any drawable.
        Host.waitFor("photo shown", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 80);
    }

    @Test
    public void photoFromCameraIsCroppedAndSaved() throws Exception {
        EditProfileActivity profile = Host.launch(EditProfileActivity.class);
        choosePhotoSource(profile, 0);
        Intent capture = Host.startedIntent(MediaStore.ACTION_IMAGE_CAPTURE);
        // the camera writes its picture where the app asked
        Host.photo(Host.mediaFile(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 60, 90);
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        cropAndSave(profile);
        BufferedImage stored = serverImage(serverProfile(me).optString("image"));
        // The 60x90 picture is expected as 60x60, the shorter side squared.
        assertEquals(60, stored.getWidth());
        assertEquals(60, stored.getHeight());
    }

    /**
     * Deletion is checked on every side: the screen closes and SplashActivity starts, the backend
     * no longer lists the number, XMPP refuses the login, the stored user id is 0 and
     * register_zero reads false.
     */
    @Test
    public void deletedAccountIsGoneAndTheAppStartsOver() throws Exception {
        ((MyApplication) Host.app()).getXmppManager();
        // The login is proven to work before deletion, so the refused login at the end comes from
        // the deletion and not from an account that never existed.
        assertTrue(xmppLogin(me));
        EditProfileActivity profile = Host.launch(EditProfileActivity.class);
        profile.findViewById(R.id.btn_delete_account).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.delete_account_sure), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the account goes on the request's own thread, which then starts the app over
        Host.waitFor("start over", profile::isFinishing);
        assertTrue(Host.started(SplashActivity.class));
        assertEquals(0, serverUsers(me).length());
        assertFalse(xmppLogin(me));
        assertEquals(0, new MyPreference(profile).getDetail().getUserId());
        // Because the default is true, the assertion passes only if false was actually written for
        // register_zero.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(profile).getBoolean("register_zero", true));
    }

    /**
     * The argument which is the list index, and the adapter must show camera at index 0 or gallery
     * at index 1 before the click; idling afterwards lets the chosen action run before the test
     * looks for its intent.
     */
    private static void choosePhotoSource(EditProfileActivity profile, int which) {
        profile.findViewById(R.id.iv_user_picture).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(which == 0 ? R.string.camera : R.string.gallery),
                sources.getListView().getAdapter().getItem(which));
        shadowOf(sources.getListView()).performItemClick(which);
        Host.idle();
    }

    /** The photo cropped (the host does uCrop's part) and the profile saved. */
    private static void cropAndSave(EditProfileActivity profile) {
        Host.crop(profile);
        profile.findViewById(R.id.btn_save).performClick();
        Host.waitFor("profile saved", profile::isFinishing);
    }

    /** The numbers the backend finds among the users (what other users' contact sync sees). */
    private static JSONArray serverUsers(UserDetail user) {
        try {
            // Posted with id 0 and the user's number as numbers; the checked JSONException is
            // rethrown unchecked so callers need no throws clause.
            return Host.post("friendalllist.php", "id", "0", "numbers", user.getPhoneNo()).getJSONArray("details");
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject serverProfile(UserDetail user) {
        // optJSONObject returns null when the number is not listed, so after deletion this gives
        // null rather than throwing.
        return serverUsers(user).optJSONObject(0);
    }

    private static BufferedImage serverImage(String name) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(Host.served(name)));
    }

    /** Whether the XMPP server takes this user's login (number and code, as XmppManager logs in). */
    private static boolean xmppLogin(UserDetail user) throws Exception {
        // Uses a connection from Host and logs in with the number, the code and the resource
        // "check". A SASL refusal maps to false and any other failure propagates. The connection
        // is disconnected in every case.
        AbstractXMPPConnection connection = (AbstractXMPPConnection) Host.xmppConnection().returnConnection();
        try {
            connection.login(user.getPhoneNo(), user.getCode(), "check");
            return true;
        } catch (SASLErrorException e) {
            return false;
        } finally {
            connection.disconnect();
        }
    }
}
