package com.zaltalix.bowerchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zaltalix.bowerchat.database.RealmAdapter;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.Foreground;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.services.ChatService;
import com.zaltalix.bowerchat.services.ContactUpdateServices;
import com.zaltalix.bowerchat.xmpp.XmppManager;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import io.realm.Realm;

/**
 * The host's part around the app in tests and runs, as Android, the phone and the networks would
 * do it: the servers, runtime permissions, the phone's storage, providers and camera app, starting
 * the activities and services the app asks for and handing results back, the clock, SMS and push
 * delivery, other users' phones, and the media information players and retrievers read.
 */
public final class Host {

    /** Address of the backend stand-in (any of the app's host names reaches it). */
    private static final String BACKEND = "https://api.example/";

    private static final AtomicInteger numbers = new AtomicInteger(new Random().nextInt(9000000));

    /** Content the contacts provider answers with, by the uri the app queries. */
    public static final Map<String, List<Map<String, Object>>> contacts = new HashMap<>();

    /** The media provider's entries: columns by name, and each entry's own uri under "uri". */
    private static final List<Map<String, Object>> media = new ArrayList<>();

    private static final Map<String, Service> services = new HashMap<>();
    /** The activities the app asked for and the host has not brought up, oldest first. */
    private static final List<Intent> startedActivities = new ArrayList<>();
    /** The screens brought up in this test, closed after it. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private static final List<Phone> phones = new ArrayList<>();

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
        // One storage for the whole run, as on a phone: the app fixes its folders in statics when
        // its classes load, so the storage stays where Constant was built.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.rootPath).getParentFile().toPath());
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
        // Foreground counts the activities of the application it was first given; each test has its own
        try {
            Field instance = Foreground.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        Foreground.init(app());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        contacts.clear();
        media.clear();
        services.clear();
        startedActivities.clear();
        screens.clear();
        phones.clear();
        for (String authority : new String[]{ContactsContract.AUTHORITY, MediaStore.AUTHORITY}) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            Robolectric.buildContentProvider(Provider.class).create(info);
        }
        // the phone's camera app, for pictures and videos
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.android.camera";
            camera.activityInfo.name = "com.android.camera.Camera";
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
    }

    /** Ends what a test left behind that outlives it: its screens, services, phones and the XMPP session. */
    public static void tearDown() {
        for (ActivityController<?> screen : screens) {
            try {
                if (!screen.get().isDestroyed()) {
                    screen.close();
                }
            } catch (RuntimeException ignored) {
            }
        }
        screens.clear();
        for (Service service : services.values()) {
            try {
                service.onDestroy();
            } catch (RuntimeException ignored) {
            }
        }
        services.clear();
        for (Phone phone : phones) {
            ((AbstractXMPPConnection) phone.xmpp.returnConnection()).disconnect();
        }
        phones.clear();
        try {
            Field field = MyApplication.class.getDeclaredField("xmppManager");
            field.setAccessible(true);
            XmppManager manager = (XmppManager) field.get(null);
            if (manager != null && manager.returnConnection() != null) {
                ((AbstractXMPPConnection) manager.returnConnection()).disconnect();
            }
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // ---------------------------------------------------------------- time

    /**
     * Runs the main looper and the services the app started until the condition holds. Time goes
     * on meanwhile, on the phone's clock too: the app's delayed work comes due as on a device.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        long last = System.currentTimeMillis();
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            last = tick(last);
        }
    }

    /** Lets this much time go on, the app working meanwhile (waitFor for a condition that never holds). */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            idle();
            last = tick(last);
        }
        idle();
    }

    /** Sleeps a little, then moves the phone's clock on by the time that passed since last. */
    private static long tick(long last) {
        sleep(20);
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
        return now;
    }

    /** Runs what is due on the main looper, and the services the app started (the clock stands still). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts each service the app asked for, as the system would. */
    private static void runStartedServices() {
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

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- screens

    /** The intents of the activities the app asked for and the host has not brought up, oldest first. */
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

    /** The newest intent the app asked for this activity with, or null. */
    public static Intent startedIntent(Class<? extends Activity> cls) {
        List<Intent> started = startedActivities();
        for (int i = started.size() - 1; i >= 0; i--) {
            Intent intent = started.get(i);
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The newest intent with this action the app started an activity with (another app's, such as a picker), or null. */
    public static Intent startedIntent(String action) {
        List<Intent> started = startedActivities();
        for (int i = started.size() - 1; i >= 0; i--) {
            if (action.equals(started.get(i).getAction())) {
                return started.get(i);
            }
        }
        return null;
    }

    /** The activity the app asks for (waited for), brought up as the system would. */
    public static <T extends Activity> T launchNext(Class<T> cls) {
        waitFor("the app to start " + cls.getSimpleName(), () -> started(cls));
        Intent intent = startedIntent(cls);
        startedActivities.remove(intent);
        return launch(cls, intent);
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return controller(cls, intent).get();
    }

    /** Brings a screen up (created, started, resumed), for a test that takes it through its lifecycle itself. */
    public static <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        idle();
        return controller;
    }

    /** Hands the result of a finished screen to the screen that started it for a result, as the system does. */
    public static void returnResult(Activity finished, Activity caller) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " has not finished");
        }
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * uCrop's screen doing its job as the library would (its native code can't run here): cuts the
     * square the app asked for from the middle of the picture, writes it where the app asked and
     * hands it back to the screen that started the crop.
     */
    public static void crop(Activity caller) {
        waitFor("the crop screen", () -> started(UCropActivity.class));
        Intent request = startedIntent(UCropActivity.class);
        startedActivities.remove(request);
        Uri input = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            BufferedImage source = ImageIO.read(new File(input.getPath()));
            int size = Math.min(source.getWidth(), source.getHeight());
            BufferedImage square = source.getSubimage((source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            ImageIO.write(square, "jpg", new File(output.getPath()));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        idle();
    }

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

    /** The text of the newest notification the app shows, or null. */
    public static String lastNotificationText() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    // ---------------------------------------------------------------- backend and users

    public static String get(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BACKEND + path).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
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

    /** The file the backend serves under /images/. */
    public static byte[] served(String name) {
        try (InputStream in = new URL(BACKEND + "images/" + URLEncoder.encode(name, "UTF-8")).openStream()) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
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

    /** What the backend tells other users about this user's last seen. */
    public static String lastSeen(UserDetail user) {
        return post("last_seen_get.php", "id", String.valueOf(user.getUserId())).optString("last_seen");
    }

    /** The highest status the backend pushed to this user for this message (who 3 pushes), 0 for none. */
    public static int statusPushed(UserDetail user, int messageId) {
        try {
            JSONArray pushes = new JSONObject(get("stub/pushes?keep=1&user_id=" + user.getUserId())).getJSONArray("pushes");
            int status = 0;
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject details = pushes.getJSONObject(i).getJSONObject("details");
                if (details.getInt("who") == 3 && details.getInt("id") == messageId) {
                    status = Math.max(status, details.getInt("status"));
                }
            }
            return status;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The message this phone stored under this temporary id, or null. */
    public static Message stored(int tempId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(Message.class).equalTo("temp_message_id", tempId).findFirst();
        } finally {
            realm.close();
        }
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

    // ---------------------------------------------------------------- XMPP

    /** Starts ChatService as the chat list does after the login, and waits until it listens. */
    public static void startChatService() {
        app().startService(new Intent(app(), ChatService.class));
        waitFor("ChatService listening", Host::chatServiceListening);
    }

    /** True once ChatService's listener is on the app's logged-in XMPP connection. */
    public static boolean chatServiceListening() {
        try {
            Field field = MyApplication.class.getDeclaredField("xmppManager");
            field.setAccessible(true);
            XmppManager manager = (XmppManager) field.get(null);
            XMPPConnection connection = manager == null ? null : manager.returnConnection();
            if (connection == null || !connection.isAuthenticated()) {
                return false;
            }
            Field listeners = AbstractXMPPConnection.class.getDeclaredField("syncRecvListeners");
            listeners.setAccessible(true);
            Map<?, ?> map = (Map<?, ?>) listeners.get(connection);
            synchronized (map) {
                for (Object listener : map.keySet()) {
                    if (listener.getClass().getName().startsWith(ChatService.class.getName())) {
                        return true;
                    }
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Makes this account on the XMPP server with this password, as a phone registering it would. */
    public static void xmppAccount(String user, String password) {
        XmppManager xmpp = xmppConnection();
        try {
            createAccount(xmpp.returnConnection(), user, password);
        } finally {
            ((AbstractXMPPConnection) xmpp.returnConnection()).disconnect();
        }
    }

    /** A connection to the XMPP server, opened as the app's XmppManager opens it, not logged in. */
    public static XmppManager xmppConnection() {
        XmppManager xmpp = new XmppManager(app().getString(R.string.xmpp_server), app().getResources().getInteger(R.integer.xmpp_port), app());
        if (!xmpp.init()) {
            throw new AssertionError("no XMPP server");
        }
        return xmpp;
    }

    /** An account an earlier run left under this number goes first, by the server's user REST call, as MyApplication does it. */
    private static void createAccount(XMPPConnection connection, String user, String password) {
        AccountManager accounts = AccountManager.getInstance(connection);
        try {
            try {
                accounts.createAccount(user, password);
            } catch (XMPPException.XMPPErrorException e) {
                HttpURLConnection delete = (HttpURLConnection) new URL("https://" + app().getString(R.string.xmpp_server)
                        + ":9091/plugins/restapi/v1/users/" + user).openConnection();
                delete.setRequestMethod("DELETE");
                delete.setRequestProperty("Authorization", "secretkey");
                if (delete.getResponseCode() != 200) {
                    throw new AssertionError("the XMPP account " + user + " was not deleted");
                }
                accounts.createAccount(user, password);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** This user's phone, logged in to the XMPP server; closed after the test. */
    public static Phone phone(UserDetail user) {
        Phone phone = new Phone(user);
        phones.add(phone);
        return phone;
    }

    /**
     * Another user's phone: its own XMPP session, opened as the app's XmppManager opens one, with
     * the account made as registration makes it; it keeps the app's stanzas that reach it.
     */
    public static final class Phone {
        public final UserDetail user;
        public final XmppManager xmpp;
        public final List<DefaultExtensionElement> inbox = new CopyOnWriteArrayList<>();

        Phone(UserDetail user) {
            this.user = user;
            xmpp = xmppConnection();
            createAccount(xmpp.returnConnection(), user.getPhoneNo(), user.getCode());
            if (!xmpp.performLogin(user.getPhoneNo(), user.getCode())) {
                throw new AssertionError(user.getName() + "'s phone is not logged in");
            }
            xmpp.returnConnection().addAsyncStanzaListener(stanza -> {
                ExtensionElement ext = stanza.getExtension("bower", "urn:bowerchat:message");
                if (ext instanceof DefaultExtensionElement) {
                    inbox.add((DefaultExtensionElement) ext);
                }
            }, StanzaTypeFilter.MESSAGE);
        }

        /** The next stanza of this route the phone receives (waited for, taken from the inbox). */
        public DefaultExtensionElement next(String route) {
            DefaultExtensionElement[] found = new DefaultExtensionElement[1];
            waitFor(route + " at " + user.getName() + "'s phone", () -> {
                for (DefaultExtensionElement ext : inbox) {
                    if (route.equals(ext.getValue("route"))) {
                        inbox.remove(ext);
                        found[0] = ext;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        /** Sends key/value pairs in one of the app's stanzas to this user's phone. */
        public void send(UserDetail to, String... pairs) {
            DefaultExtensionElement ext = new DefaultExtensionElement("bower", "urn:bowerchat:message");
            for (int i = 0; i < pairs.length; i += 2) {
                ext.setValue(pairs[i], pairs[i + 1]);
            }
            org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(
                    to.getPhoneNo() + "@" + app().getString(R.string.xmpp_server), org.jivesoftware.smack.packet.Message.Type.chat);
            message.addExtension(ext);
            try {
                xmpp.returnConnection().sendStanza(message);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /** A personal message of this type (its server id, 0 for none yet), as the user's app sends it. */
        public void sendMessage(UserDetail to, int type, String text, int tempId, int serverId) {
            send(to, "route", "message", "fromID", String.valueOf(user.getUserId()), "who", "1",
                    "friend_id", String.valueOf(to.getUserId()), "temp_msg_id", String.valueOf(tempId), "status", "0",
                    "time", String.valueOf(System.currentTimeMillis()), "msg_id", String.valueOf(serverId),
                    "message", encode(text), "str_type", String.valueOf(type), "phone", user.getPhoneNo(),
                    "phone_code", user.getPhoneCode(), "image", user.getImage(), "name", encode(user.getName()));
        }
    }

    /** URL-encoded as the app encodes message texts and names (spaces as %20). */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replaceAll("\\+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------- the phone's contacts and media

    /** Adds a phone contact to the phone's address book. */
    public static void addContact(String name, String number) {
        Map<String, Object> row = new HashMap<>();
        row.put(ContactsContract.Contacts._ID, (long) (contacts.size() + 1));
        row.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        contacts.computeIfAbsent(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString(), k -> new ArrayList<>()).add(row);
    }

    /** These users are in the phone's contacts, and the app's contact sync (ContactUpdateServices) has stored them. */
    public static void syncContacts(UserDetail... users) {
        for (UserDetail user : users) {
            addContact(user.getName(), user.getPhoneCode() + user.getPhoneNo());
        }
        app().startService(new Intent(app(), ContactUpdateServices.class));
        waitFor("contacts synced", () -> {
            Realm realm = Realm.getDefaultInstance();
            try {
                for (UserDetail user : users) {
                    if (RealmAdapter.getUserDetail(user.getUserId(), realm) == null) {
                        return false;
                    }
                }
                return true;
            } finally {
                realm.close();
            }
        });
    }

    /** A picture or video on the phone's storage, listed by the media provider as the camera app leaves it; its uri. */
    public static Uri addMedia(File file) {
        boolean video = String.valueOf(URLConnection.guessContentTypeFromName(file.getName())).startsWith("video");
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000 + media.size());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        return addMedia(row, video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private static Uri addMedia(Map<String, Object> row, Uri collection) {
        synchronized (media) {
            long id = media.size() + 1;
            Uri uri = Uri.withAppendedPath(collection, String.valueOf(id));
            row.put(MediaStore.MediaColumns._ID, id);
            row.put("uri", uri.toString());
            media.add(row);
            return uri;
        }
    }

    /** The file behind an entry of the media provider (where the camera app writes). */
    public static File mediaFile(Uri uri) {
        synchronized (media) {
            for (Map<String, Object> row : media) {
                if (uri.toString().equals(row.get("uri"))) {
                    return new File((String) row.get(MediaStore.MediaColumns.DATA));
                }
            }
        }
        throw new AssertionError("no media " + uri);
    }

    /** The phone's contacts provider (reads) and media provider (its entries, and new ones for the camera). */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<Map<String, Object>> rows = new ArrayList<>();
            if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                synchronized (media) {
                    for (Map<String, Object> row : media) {
                        String entry = (String) row.get("uri");
                        boolean one = uri.getLastPathSegment().matches("\\d+");
                        if ((one ? entry.equals(uri.toString()) : entry.startsWith(uri + "/"))
                                && (selection == null || selectionArgs[0].equals(row.get(selection.split(" ")[0])))) {
                            rows.add(row);
                        }
                    }
                }
            } else {
                rows = contacts.getOrDefault(uri.toString(), rows);
            }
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
        public Uri insert(Uri uri, ContentValues values) {
            Map<String, Object> row = new HashMap<>();
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_" + System.nanoTime() + ".jpg");
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
            return addMedia(row, uri);
        }

        @Override
        public String getType(Uri uri) {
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

    // ---------------------------------------------------------------- pictures, sound and video

    /** A JPEG photo's bytes, as a camera takes it (noise, so it has the size of a real one). */
    public static byte[] jpeg(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A JPEG photo written to this file. */
    public static File photo(File file, int width, int height) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), jpeg(width, height));
            return file;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A small video with sound, made with ffmpeg. */
    public static File video(File file, int seconds, String size) {
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=15",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p", file.getAbsolutePath());
        return file;
    }

    /** Runs ffmpeg with these arguments; the last one, the output file, gets its folder. */
    public static void ffmpeg(String... args) {
        try {
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
            command.addAll(Arrays.asList(args));
            new File(args[args.length - 1]).getAbsoluteFile().getParentFile().mkdirs();
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new AssertionError(out);
            }
        } catch (java.io.IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Duration (ms), width and height of a media file, as ffprobe reads them (null where it has none). */
    public static List<String> probe(File file) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "format=duration:stream=width,height", "-of", "default=noprint_wrappers=1", file.getAbsolutePath())
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            p.waitFor();
            Map<String, String> values = new HashMap<>();
            for (String line : out.split("\n")) {
                String[] kv = line.trim().split("=");
                if (kv.length == 2 && !kv[1].equals("N/A")) {
                    values.put(kv[0], kv[1]);
                }
            }
            String duration = values.containsKey("duration") ? String.valueOf((long) (Double.parseDouble(values.get("duration")) * 1000)) : null;
            return Arrays.asList(duration, values.get("width"), values.get("height"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The phone's metadata retriever (registered in robolectric.properties): it reads a file's
     * duration and size when the app opens it, by path or by file:// uri.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class MediaRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri) {
            describe(new File(uri.getPath()), DataSource.toDataSource(context, uri));
            super.setDataSource(context, uri);
        }

        @Implementation
        @Override
        protected void setDataSource(String path) {
            describe(new File(path), DataSource.toDataSource(path));
            super.setDataSource(path);
        }

        private static void describe(File file, DataSource source) {
            if (file.isFile()) {
                List<String> info = probe(file);
                addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, info.get(0));
                addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info.get(1));
                addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info.get(2));
            }
        }
    }
}
