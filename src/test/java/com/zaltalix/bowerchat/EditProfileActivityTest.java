package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.yalantis.ucrop.UCrop;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.models.UserDetail;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileActivityTest {

    private UserDetail me;

    @Before
    public void setUp() {
        Host.setUp();
        me = Host.registerUser("Deniz");
        Host.signIn(me);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void newNameIsShownAndSaved() {
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        List<String> texts = Host.visibleTexts(profile.getWindow().getDecorView());
        assertTrue(texts.contains("Deniz"));
        assertTrue(texts.contains("+90" + me.getPhoneNo()));
        EditText name = (EditText) profile.findViewById(R.id.et_display_name);
        assertEquals("Deniz", name.getText().toString());
        name.setText("Deniz Kaya");
        profile.findViewById(R.id.btn_save).performClick();
        Host.waitFor("profile saved", profile::isFinishing);
        assertEquals("Deniz Kaya", serverProfile(me).optString("name"));
        assertEquals("Deniz Kaya", new MyPreference(profile).getDetail().getName());
    }

    @Test
    public void emptyNameKeepsTheOldName() {
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.et_display_name)).setText("   ");
        profile.findViewById(R.id.btn_save).performClick();
        Host.waitFor("profile saved", profile::isFinishing);
        assertEquals("Deniz", serverProfile(me).optString("name"));
        assertEquals("Deniz", new MyPreference(profile).getDetail().getName());
    }

    @Test
    public void photoFromGalleryIsCroppedAndSaved() throws Exception {
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.jpg");
        writeJpeg(picked, 120, 80);
        Uri content = MediaStoreProvider.add(picked);
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        String before = serverProfile(me).optString("image");
        choosePhotoSource(profile, 1);
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(content));
        cropAndSave(profile);
        String image = serverProfile(me).optString("image");
        assertNotEquals(before, image);
        BufferedImage stored = serverImage(image);
        assertEquals(80, stored.getWidth());
        assertEquals(80, stored.getHeight());
        assertEquals(image, new MyPreference(profile).getDetail().getImage());
        // the profile shows the new photo from the server
        ImageView photo = (ImageView) Robolectric.buildActivity(EditProfileActivity.class).setup().get()
                .findViewById(R.id.iv_user_picture);
        waitWithClock("photo shown", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 80);
    }

    @Test
    public void photoFromCameraIsCroppedAndSaved() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        choosePhotoSource(profile, 0);
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes its picture where the app asked
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(MediaStoreProvider.path(output)), 60, 90);
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        cropAndSave(profile);
        BufferedImage stored = serverImage(serverProfile(me).optString("image"));
        assertEquals(60, stored.getWidth());
        assertEquals(60, stored.getHeight());
    }

    @Test
    public void deletedAccountIsGoneAndTheAppStartsOver() throws Exception {
        ((MyApplication) Host.app()).getXmppManager();
        assertTrue(xmppLogin(me));
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_delete_account).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.delete_account_sure), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("start over", () -> Host.started(SplashActivity.class));
        assertTrue(profile.isFinishing());
        assertEquals(0, serverUsers(me).length());
        assertFalse(xmppLogin(me));
        assertEquals(0, new MyPreference(profile).getDetail().getUserId());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(profile).getBoolean("register_zero", true));
    }

    private static void choosePhotoSource(EditProfileActivity profile, int which) {
        profile.findViewById(R.id.iv_user_picture).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(which == 0 ? R.string.camera : R.string.gallery),
                sources.getListView().getAdapter().getItem(which));
        shadowOf(sources.getListView()).performItemClick(which);
        Host.idle();
    }

    /** uCrop's screen, as the library would do it: cut the square asked for, hand back its file. */
    private static void cropAndSave(EditProfileActivity profile) throws Exception {
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        Uri input = crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        BufferedImage source = ImageIO.read(new File(input.getPath()));
        int size = Math.min(source.getWidth(), source.getHeight());
        BufferedImage square = source.getSubimage((source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        ImageIO.write(square, "jpg", new File(output.getPath()));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        Host.idle();
        profile.findViewById(R.id.btn_save).performClick();
        Host.waitFor("profile saved", profile::isFinishing);
    }

    /** Host.waitFor, with the phone's clock going on meanwhile (delayed messages, as Picasso's batches). */
    private static void waitWithClock(String what, BooleanSupplier condition) {
        Host.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 2) << 16 | (y * 2) << 8 | 0x40);
            }
        }
        ImageIO.write(image, "jpg", file);
    }

    /** The numbers the backend finds among the users (what other users' contact sync sees). */
    private static JSONArray serverUsers(UserDetail user) {
        try {
            return Host.post("friendalllist.php", "id", "0", "numbers", user.getPhoneNo()).getJSONArray("details");
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject serverProfile(UserDetail user) {
        return serverUsers(user).optJSONObject(0);
    }

    private static BufferedImage serverImage(String name) throws Exception {
        try (InputStream in = new URL("http://media.example/images/" + name).openStream()) {
            return ImageIO.read(in);
        }
    }

    /** Whether the XMPP server takes this user's login (number and code, as XmppManager logs in). */
    private static boolean xmppLogin(UserDetail user) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("xmpp.example").setServiceName("xmpp.example").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        connection.connect();
        try {
            connection.login(user.getPhoneNo(), user.getCode(), "check");
            return true;
        } catch (org.jivesoftware.smack.sasl.SASLErrorException e) {
            return false;
        } finally {
            connection.disconnect();
        }
    }

    /** The phone's media store: pictures by id, each with the file behind it. */
    public static class MediaStoreProvider extends ContentProvider {

        private static final List<String> files = new ArrayList<>();

        static Uri add(File file) {
            synchronized (files) {
                files.add(file.getAbsolutePath());
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
            }
        }

        static String path(Uri uri) {
            synchronized (files) {
                return files.get((int) ContentUris.parseId(uri) - 1);
            }
        }

        @Override
        public boolean onCreate() {
            files.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return add(new File(dir, "IMG_" + System.nanoTime() + ".jpg"));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path(uri)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
