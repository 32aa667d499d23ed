/*
 * Robolectric tests that drive RegisterActivity through its steps (agreement, phone number, SMS
 * code, display name) by checking which fragment sits in register_container and what lands in the
 * default shared preferences. Each test seeds the register_zero, register_one and register_two
 * flags, and for the code step registers a number with the backend, so the activity opens at the
 * step under test. Host supplies the app, launches activities, idles the main looper, waits on
 * asynchronous conditions and serves a stub SMS list as JSON keyed by mobile number.
 */
package com.zaltalix.bowerchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltalix.bowerchat.fragments.AgreementFragment;
import com.zaltalix.bowerchat.fragments.RegisterFragment;
import com.zaltalix.bowerchat.fragments.RegisterStepThree;
import com.zaltalix.bowerchat.fragments.VerifyFragment;
import com.zaltalix.bowerchat.helper.MyPreference;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Default preferences of Host.app(); the register flags seeded here decide which step a
     * launched RegisterActivity opens on.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.setUp();
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        // Written before any launch; atCodeStep posts the same "test-device" value as regid.
        prefs.edit().putString("gcm_id", "test-device").commit();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void agreementLeadsToPhoneNumber() {
        RegisterActivity register = Host.launch(RegisterActivity.class);
        View screen = step(register, AgreementFragment.class).getView();
        // Continue stays disabled until the agreement dialog is accepted.
        assertFalse(screen.findViewById(R.id.btn_accept_continue).isEnabled());

        ((CheckBox) screen.findViewById(R.id.cb_agreement)).performClick();
        // Idling lets the dialog opened by the checkbox show before ShadowDialog.getLatestDialog()
        // is read.
        Host.idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
        // Accepting stores the policy version taken from the app's own string resource.
        assertEquals(register.getString(R.string.privacy_policy_version), prefs.getString("privacy_policy_version", null));
        assertTrue(screen.findViewById(R.id.btn_accept_continue).isEnabled());

        screen.findViewById(R.id.btn_accept_continue).performClick();
        // Continue opens a second dialog whose btn_accept sets register_zero and swaps in
        // RegisterFragment.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        Host.idle();
        assertTrue(prefs.getBoolean("register_zero", false));
        step(register, RegisterFragment.class);
    }

    @Test
    public void declinedAgreementKeepsContinueDisabled() {
        RegisterActivity register = Host.launch(RegisterActivity.class);
        View screen = step(register, AgreementFragment.class).getView();

        // The text label opens the same agreement dialog as the checkbox.
        screen.findViewById(R.id.tv_accept_and_continue).performClick();
        Host.idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        Host.idle();
        // Declining stores no version and leaves the checkbox unchecked, so Continue stays off.
        assertNull(prefs.getString("privacy_policy_version", null));
        assertFalse(((CheckBox) screen.findViewById(R.id.cb_agreement)).isChecked());
        assertFalse(screen.findViewById(R.id.btn_accept_continue).isEnabled());
    }

    @Test
    public void phoneNumberWithChosenCountryCodeIsRegistered() throws Exception {
        // register_zero alone skips the agreement, so the activity opens on RegisterFragment.
        prefs.edit().putBoolean("register_zero", true).commit();
        RegisterActivity register = Host.launch(RegisterActivity.class);
        View screen = step(register, RegisterFragment.class).getView();

        screen.findViewById(R.id.et_phone_code).performClick();
        // Tapping the code field starts CountryCodesActivity, which launchNext picks up.
        CountryCodesActivity codes = Host.launchNext(CountryCodesActivity.class);
        ListView list = (ListView) codes.findViewById(R.id.lv_country_codes);
        int germany = 0;
        // Scans the entries until the first whose text ends with "(+49)".
        while (!list.getItemAtPosition(germany).toString().endsWith("(+49)")) {
            germany++;
        }
        list.performItemClick(null, germany, list.getItemIdAtPosition(germany));
        assertTrue(codes.isFinishing());
        // Hands the picker's result back to register, which writes "+49" into et_phone_code.
        Host.returnResult(codes, register);
        assertEquals("+49", ((TextView) screen.findViewById(R.id.et_phone_code)).getText().toString());

        // The SMS lookup below filters by this number.
        String phoneNo = Host.newPhoneNo();
        ((EditText) screen.findViewById(R.id.et_no_register)).setText(phoneNo);
        screen.findViewById(R.id.btn_register).performClick();
        // The confirm popup is looked up in the whole window, not in the fragment's view.
        View confirm = register.getWindow().getDecorView().findViewById(R.id.btn_register_popup);
        confirm.performClick();
        // Registering is asynchronous, so the test waits for VerifyFragment instead of idling
        // once.
        Host.waitFor("the code screen", () -> current(register) instanceof VerifyFragment);

        assertTrue(prefs.getBoolean("register_one", false));
        // No email was given, so an empty string is stored; the null default would fail here.
        assertEquals("", prefs.getString("email", null));
        JSONArray sms = new JSONObject(Host.get("stub/sms?mobile=" + phoneNo)).getJSONArray("messages");
        // The newest SMS for the number is addressed to the chosen code plus the number, "+49"
        // followed by phoneNo.
        assertEquals("+49" + phoneNo, sms.getJSONObject(sms.length() - 1).getString("to"));
    }

    @Test
    public void tooShortNumberIsRefused() {
        prefs.edit().putBoolean("register_zero", true).commit();
        RegisterActivity register = Host.launch(RegisterActivity.class);
        View screen = step(register, RegisterFragment.class).getView();

        EditText number = (EditText) screen.findViewById(R.id.et_no_register);
        // Three digits are refused on the device: the field gets an error and no confirm popup is
        // added.
        number.setText("123");
        screen.findViewById(R.id.btn_register).performClick();
        Host.idle();
        assertEquals(register.getString(R.string.error_message_no_no), number.getError().toString());
        assertNull(register.getWindow().getDecorView().findViewById(R.id.btn_register_popup));
    }

    @Test
    public void smsCodeIsFilledInAndVerified() {
        String phoneNo = atCodeStep();
        RegisterActivity register = Host.launch(RegisterActivity.class);
        View screen = step(register, VerifyFragment.class).getView();

        // The code is the text after the first colon; a message "Your code: 4821" gives "4821".
        String text = Host.lastSms(phoneNo);
        // Delivering the SMS lets the app fill et_ver_code itself; no button is tapped before the
        // wait below.
        Host.deliverSms("+905550000000", text);
        String code = text.split(":")[1].trim();
        assertEquals(code, ((EditText) screen.findViewById(R.id.et_ver_code)).getText().toString().trim());
        Host.waitFor("the last step", () -> current(register) instanceof RegisterStepThree);

        assertTrue(prefs.getBoolean("register_two", false));
        UserDetail me = new MyPreference(register).getDetail();
        assertEquals(code, me.getCode());
        assertEquals(phoneNo, me.getPhoneNo());
        // A positive id shows the backend created the user.
        assertTrue(me.getUserId() > 0);
    }

    @Test
    public void wrongCodeIsRefused() {
        atCodeStep();
        RegisterActivity register = Host.launch(RegisterActivity.class);
        View screen = step(register, VerifyFragment.class).getView();

        ((EditText) screen.findViewById(R.id.et_ver_code)).setText("0");
        screen.findViewById(R.id.btn_continue).performClick();
        // The server's answer arrives asynchronously; its toast text is checked next.
        Host.waitFor("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("register_two", false));
        assertTrue(current(register) instanceof VerifyFragment);
    }

    @Test
    public void codeIsResentAfterTenSeconds() throws Exception {
        String phoneNo = atCodeStep();
        RegisterActivity register = Host.launch(RegisterActivity.class);
        View screen = step(register, VerifyFragment.class).getView();
        View resend = screen.findViewById(R.id.tv_resend_code);
        // The resend link is hidden when the step opens.
        assertTrue(resend.getVisibility() != View.VISIBLE);

        // Advancing the main looper's clock by ten seconds makes the resend link visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, resend.getVisibility());
        // Counted before the click, so the wait below sees exactly one new message.
        int sent = smsCount(phoneNo);
        resend.performClick();
        Host.waitFor("the resend answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(register.getString(R.string.sended_verify_code), ShadowToast.getTextOfLatestToast());
        Host.waitFor("a second SMS", () -> smsCount(phoneNo) == sent + 1);

        // The newest SMS carries the resent code, which must verify like the first.
        String code = Host.lastSms(phoneNo).split(":")[1].trim();
        ((EditText) screen.findViewById(R.id.et_ver_code)).setText(code);
        screen.findViewById(R.id.btn_continue).performClick();
        Host.waitFor("the last step", () -> current(register) instanceof RegisterStepThree);
    }

    @Test
    public void changeNumberGoesBackToPhoneNumber() {
        atCodeStep();
        RegisterActivity register = Host.launch(RegisterActivity.class);
        View screen = step(register, VerifyFragment.class).getView();

        screen.findViewById(R.id.btn_change_number).performClick();
        // The default passed is true, so false proves the key was written false, not merely
        // absent.
        assertFalse(prefs.getBoolean("register_one", true));
        // Change number starts a fresh RegisterActivity that opens on RegisterFragment.
        RegisterActivity again = Host.launchNext(RegisterActivity.class);
        step(again, RegisterFragment.class);
    }

    @Test
    public void lastStepOpensChatList() {
        // A backend user saved as the detail, plus all three flags, makes the activity open on
        // RegisterStepThree.
        UserDetail me = Host.registerUser("");
        new MyPreference(Host.app()).saveDetail(me);
        prefs.edit().putBoolean("register_zero", true).putBoolean("register_one", true)
                .putBoolean("register_two", true).commit();
        RegisterActivity register = Host.launch(RegisterActivity.class);
        View screen = step(register, RegisterStepThree.class).getView();

        ((EditText) screen.findViewById(R.id.et_display_name)).setText("Deniz");
        screen.findViewById(R.id.btn_continue).performClick();
        // Host.started reports whether ChatlistActivity was started from this activity.
        Host.waitFor("the chat list", () -> Host.started(ChatlistActivity.class));

        assertTrue(prefs.getBoolean("register_three", false));
        assertTrue(register.isFinishing());
        UserDetail saved = new MyPreference(register).getDetail();
        assertEquals("Deniz", saved.getName());
        // Only the name changes; the code saved in the detail is kept.
        assertEquals(me.getCode(), saved.getCode());
    }

    // ---------------------------------------------------------------- helpers

    /** The backend sent the code to a new number and the app stands where RegisterFragment leaves it. */
    private String atCodeStep() {
        // Registers a new "+90" number with the backend, so an SMS code exists for it.
        String phoneNo = Host.newPhoneNo();
        Host.post("userregister.php", "code", "+90", "mobile", phoneNo, "regid", "test-device",
                "time_zone", "Europe/Istanbul", "device_type", "0");
        // Seeds the preferences RegisterFragment leaves behind, including the phone code and
        // number the resend step reads.
        prefs.edit().putBoolean("register_zero", true).putBoolean("register_one", true)
                .putString("email", "").putString("phone_code_resend", "+90")
                .putString("phone_number_resend", phoneNo).commit();
        return phoneNo;
    }

    private static int smsCount(String phoneNo) {
        try {
            // Counts the stub's messages for this number.
            return new JSONObject(Host.get("stub/sms?mobile=" + phoneNo)).getJSONArray("messages").length();
        } catch (Exception e) {
            // Checked exceptions are wrapped so the method can run inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    private static Fragment current(RegisterActivity register) {
        // The fragment now shown in register_container, or null if none.
        return register.getSupportFragmentManager().findFragmentById(R.id.register_container);
    }

    private static <T extends Fragment> T step(RegisterActivity register, Class<T> cls) {
        // Idling first commits pending fragment transactions; the assertion message names the
        // fragment actually shown.
        Host.idle();
        Fragment fragment = current(register);
        assertTrue("showing " + fragment, cls.isInstance(fragment));
        return cls.cast(fragment);
    }
}
