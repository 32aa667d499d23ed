/*
 * Gives registration fragments a shared store in the default SharedPreferences for the email,
 * resend phone code and phone number, plus flags marking which registration steps are done.
 * Setters write synchronously with commit and do nothing when the fragment has no activity.
 * Getters return null for a key that was never stored.
 */
package com.zaltalix.bowerchat.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Subclasses must handle clicks, since this type declares View.OnClickListener without
 * implementing onClick.
 */
public abstract class BaseRegisterFragment extends BaseFragment implements View.OnClickListener {

    private final static String PREF_EMAIL = "email";
    private final static String PREF_PHONE_CODE_RESEND = "phone_code_resend";
    private final static String PREF_PHONE_NUMBER_RESEND = "phone_number_resend";

    protected void storeEmail(String email) {
        // When detached, the value is dropped silently rather than stored.
        if (getActivity() != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(PREF_EMAIL, email);
            edit.commit();
        }
    }

    protected String getEmail() {
        // Unlike the setters, this reads without checking for an attached activity.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(PREF_EMAIL, null);
    }

    protected void storePhoneCode(String phoneCode) {
        if (getActivity() != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(PREF_PHONE_CODE_RESEND, phoneCode);
            edit.commit();
        }
    }

    protected String getPhoneCode() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(PREF_PHONE_CODE_RESEND, null);
    }

    protected void storePhoneNumber(String phoneNumber) {
        if (getActivity() != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(PREF_PHONE_NUMBER_RESEND, phoneNumber);
            edit.commit();
        }
    }

    protected String getPhoneNumber() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(PREF_PHONE_NUMBER_RESEND, null);
    }

    /**
     * Steps 0 to 3 set register_zero to register_three to true. Any other step commits with no
     * change.
     */
    protected void setStepComplete(int step) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preference.edit();

        switch (step) {
            case 0:
                editor.putBoolean("register_zero", true);

                break;

            case 1:
                editor.putBoolean("register_one", true);

                break;

            case 2:
                editor.putBoolean("register_two", true);

                break;

            case 3:
                editor.putBoolean("register_three", true);

                break;

            default:
                break;
        }

        // commit writes synchronously, so a caller reading the flag right after sees it.
        editor.commit();
    }
}
