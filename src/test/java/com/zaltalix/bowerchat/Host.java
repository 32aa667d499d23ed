package com.zaltalix.bowerchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.models.UserDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host's part around the app in tests and runs, as Android and the phone network would do it:
 * the servers, runtime permissions, starting the activities and services the app asks for, SMS and
 * push delivery, the contacts provider and the media information that players read.
 */
public final class Host {

    /** Address of the backend stand-in (any of the app's host names reaches it). */
    public static final String BACKEND = "http://api.example/";

    private static final AtomicInteger numbers = new AtomicInteger(new java.util.Random().nextInt(9000000));

    /** Content the contacts provider answers with, by the uri the app queries. */
    public static final Map<String, List<Map<String, Object>>> contacts = new HashMap<>();

    private static final Map<String, Service> services = new HashMap<>();

    private Host() {
    }

    /** What every test and run starts with. */
    public static void setUp() {
        backend.Servers.ensureStarted();
        shadowOf(app()).grantPermissions(
                android.Manifest.permission.READ_SMS, android.Manifest.permission.RECEIVE_SMS,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CALL_PHONE);
        // the app's folders are fixed when Constant loads; they have to exist on this test's storage
        for (Field f : Constant.class.getFields()) {
            try {
                Object value = f.get(null);
                if (value instanceof String && ((String) value).startsWith(File.separator)) {
                    new File((String) value).mkdirs();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        new File(Constant.rootPath, Constant.FOLDER_IMAGE_PROFILES).mkdirs();
        // players and retrievers read durations and sizes from the files themselves
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        contacts.clear();
        services.clear();
        startedActivities.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(ContactsProvider.class).create(info);
    }

    /** Ends what a test left behind that outlives it: the XMPP session and started services. */
    public static void tearDown() {
        for (Service service : services.values()) {
            try {
                service.onDestroy();
            } catch (RuntimeException ignored) {
            }
        }
        services.clear();
        try {
            Field field = MyApplication.class.getDeclaredField("xmppManager");
            field.setAccessible(true);
            Object manager = field.get(null);
            if (manager != null) {
                Object connection = manager.getClass().getMethod("returnConnection").invoke(manager);
                if (connection != null) {
                    connection.getClass().getMethod("disconnect").invoke(connection);
                }
            }
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper and the services the app started, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Lets background work go on for a while, running the main looper meanwhile. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            sleep(20);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts each service the app asked for, as the system would. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
                } else {
                    Service service = services.get(cls.getName());
                    if (service == null) {
                        service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().get();
                        services.put(cls.getName(), service);
                    }
                    service.onStartCommand(intent, 0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The activities the app asked for and the host has not brought up yet. */
    private static final List<Intent> startedActivities = new ArrayList<>();

    /** The intents of the activities the app asked for so far, oldest first. */
    public static List<Intent> startedActivities() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            startedActivities.add(intent);
        }
        return startedActivities;
    }

    /** True once the app asked for this activity. */
    public static boolean started(Class<? extends Activity> cls) {
        return startedIntent(cls) != null;
    }

    public static Intent startedIntent(Class<? extends Activity> cls) {
        for (Intent intent : startedActivities()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The activity the app asked for, brought up as the system would. */
    public static <T extends Activity> T launchNext(Class<T> cls) {
        Intent intent = startedIntent(cls);
        if (intent == null) {
            throw new AssertionError("the app did not start " + cls.getSimpleName());
        }
        startedActivities.remove(intent);
        return launch(cls, intent);
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    // ---------------------------------------------------------------- backend and users

    public static String get(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BACKEND + path).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString("UTF-8");
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static JSONObject post(String endpoint, String... pairs) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(BACKEND + endpoint).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A phone number nobody has used in this run. */
    public static String newPhoneNo() {
        return "555" + String.format("%07d", numbers.incrementAndGet() % 10000000);
    }

    /** The last SMS the network holds for this number. */
    public static String lastSms(String phoneNo) {
        try {
            JSONArray messages = new JSONObject(get("stub/sms?mobile=" + phoneNo)).getJSONArray("messages");
            return messages.length() == 0 ? null : messages.getJSONObject(messages.length() - 1).getString("text");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A user registered with the backend as the app does it (number, SMS code, name). */
    public static UserDetail registerUser(String name) {
        try {
            String phoneNo = newPhoneNo();
            post("userregister.php", "code", "+90", "mobile", phoneNo, "regid", "host-" + phoneNo,
                    "time_zone", "Europe/Istanbul", "device_type", "0");
            String code = lastSms(phoneNo).split(":")[1].trim();
            JSONObject details = post("veryfiedcode.php", "code", "+90", "mobile", phoneNo,
                    "promo_code", code, "regid", "host-" + phoneNo).getJSONObject("details");
            post("edit_profile.php", "id", details.getString("id"), "name", name);
            UserDetail user = new UserDetail();
            user.setUserId(details.getInt("id"));
            user.setName(name);
            user.setImage(details.getString("image"));
            user.setStatus(details.getString("status"));
            user.setPhoneNo(phoneNo);
            user.setPhoneCode("+90");
            user.setCode(code);
            return user;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** This phone's app holds the user as registered, all steps done and the policy accepted. */
    public static void signIn(UserDetail user) {
        new MyPreference(app()).saveDetail(user);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("register_zero", true).putBoolean("register_one", true)
                .putBoolean("register_two", true).putBoolean("register_three", true)
                .putString("privacy_policy_version", app().getString(R.string.privacy_policy_version))
                .putString("gcm_id", "host-" + user.getPhoneNo())
                .commit();
    }

    /** Delivers the pushes the backend holds for this user, as GCM would. */
    public static int deliverPushes(int userId) {
        try {
            JSONArray pushes = new JSONObject(get("stub/pushes?user_id=" + userId)).getJSONArray("pushes");
            for (int i = 0; i < pushes.length(); i++) {
                Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
                intent.addCategory(app().getPackageName());
                intent.putExtra("message", pushes.get(i).toString());
                app().sendBroadcast(intent);
                idle();
            }
            return pushes.length();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Delivers an SMS to this phone, as the network would. */
    public static void deliverSms(String from, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[]{smsDeliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        app().sendBroadcast(intent);
        idle();
    }

    /** A GSM SMS-DELIVER PDU with a 7-bit text (3GPP TS 23.040). */
    static byte[] smsDeliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                       // no SMSC address
        pdu.write(0x04);                       // SMS-DELIVER
        String digits = from.replace("+", "");
        pdu.write(digits.length());
        pdu.write(0x91);                       // international number
        for (int i = 0; i < digits.length(); i += 2) {
            int lo = digits.charAt(i) - '0';
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write((hi << 4) | lo);
        }
        pdu.write(0x00);                       // protocol identifier
        pdu.write(0x00);                       // GSM 7-bit
        for (int i = 0; i < 7; i++) {
            pdu.write(0x00);                   // time stamp
        }
        pdu.write(text.length());
        int bits = 0;
        int acc = 0;
        for (int i = 0; i < text.length(); i++) {
            acc |= (text.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xFF);
                acc >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(acc & 0xFF);
        }
        return pdu.toByteArray();
    }

    /** Adds a phone contact to the phone's address book. */
    public static void addContact(String name, String number) {
        Map<String, Object> row = new HashMap<>();
        row.put(ContactsContract.Contacts._ID, (long) (contacts.size() + 1));
        row.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        contacts.computeIfAbsent(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString(), k -> new ArrayList<>()).add(row);
    }

    /** The phone's contacts, as the system's contacts provider would answer (only reads). */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<Map<String, Object>> rows = contacts.getOrDefault(uri.toString(), new ArrayList<>());
            String[] columns = projection;
            if (columns == null) {
                columns = rows.isEmpty() ? new String[]{ContactsContract.Contacts._ID} : rows.get(0).keySet().toArray(new String[0]);
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Map<String, Object> row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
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

    // ---------------------------------------------------------------- media

    /** Tells players and retrievers what ffprobe reads from this file: duration (ms), width, height. */
    public static void describeMedia(File file) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=width,height",
                    "-of", "default=noprint_wrappers=1", file.getAbsolutePath()).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            p.waitFor();
            String path = file.getAbsolutePath();
            for (String line : out.split("\n")) {
                String[] kv = line.trim().split("=");
                if (kv.length != 2 || kv[1].equals("N/A")) {
                    continue;
                }
                switch (kv[0]) {
                    case "duration":
                        String ms = String.valueOf((long) (Double.parseDouble(kv[1]) * 1000));
                        ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
                        break;
                    case "width":
                        ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, kv[1]);
                        break;
                    case "height":
                        ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, kv[1]);
                        break;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------- screens

    /** The texts a user sees on this screen, top to bottom. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void savePng(View root, File file) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
