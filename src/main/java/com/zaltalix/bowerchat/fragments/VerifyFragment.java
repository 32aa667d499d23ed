/*
 * Drives the phone-verification step of registration. It shows the number built from the base
 * fragment's phone code and number, and lets the user submit the typed code, ask for a new one, or
 * restart registration with another number. A code that arrives as a local SMS_RECEIVED broadcast
 * is written into the input and submitted through the same click path as the continue button. Both
 * network calls go through AHttpRequest with this fragment as the callback, and the mResending
 * flag tells the shared completion handler which request it is answering. A successful
 * verification marks step 2 complete, stores the code in the saved user detail and adds
 * RegisterStepThree.
 */
package com.zaltalix.bowerchat.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.RegisterActivity;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.UserDetail;

import java.util.TimeZone;

public class VerifyFragment extends BaseRegisterFragment implements RequestCallback {

    private static final String TAG = TabStudioFragment.class.getSimpleName();

    Button btn_continue;
    private ProgressDialog pd;
    private EditText et_ver_code;
    TextView tv_resend_code;
    /**
     * Holds the old_email value from the last verify response. If a response has no such key, the
     * failed read leaves the previous value in place, so the comparison with getEmail() uses
     * whatever was stored before.
     */
    private String emailControl = "control_email";
    private SmsBroadcastReceiver mSmsReceiver;
    /**
     * Set only by onResend and cleared by both callbacks. It decides whether the next completion
     * is treated as a resend result or as a verify result.
     */
    private boolean mResending;

    /**
     * Assigned only after a successful verification, just before the stored user detail is
     * updated.
     */
    public MyPreference preference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.verify, container, false);

        // This mode only applies while the view is built. The focus block at the end of the method
        // replaces it with SOFT_INPUT_STATE_ALWAYS_VISIBLE.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView txtPhoneInfo      = (TextView) findViewById(R.id.txtPhoneInformation);

        // Plain concatenation with no separator. For example, code 44 and number 7000 give 447000.
        String phoneNumber = getPhoneCode() + getPhoneNumber();

        String text = String.format(getActivity().getString(R.string.sent_verification_code), phoneNumber);

        // append adds the number after any text the layout already gives this view, rather than
        // replacing it.
        txtPhoneInfo.append(phoneNumber);

        TextView tv_create_code_sent = (TextView) findViewById(R.id.tv_create_code_sent);

        tv_create_code_sent.setText(text);

        et_ver_code = (EditText) findViewById(R.id.et_ver_code);
        et_ver_code.setHint(R.string.hint_verification_code);

        btn_continue = (Button) findViewById(R.id.btn_continue);
        btn_continue.setText(R.string.continue_this);

        btn_continue.setOnClickListener(this);

        tv_resend_code = (TextView) findViewById(R.id.tv_resend_code);
        tv_resend_code.setOnClickListener(this);

        TextView btnChangeNumber = (TextView) findViewById(R.id.btn_change_number);
        btnChangeNumber.setOnClickListener(this);

        // Registered through LocalBroadcastManager, so only intents sent through the same
        // in-process manager reach it. onDestroyView unregisters it.
        mSmsReceiver = new SmsBroadcastReceiver();

        IntentFilter filter = new IntentFilter(Constant.MyActions.SMS_RECEIVED);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(mSmsReceiver, filter);

        // h is a field initialised with the fragment, so it already exists here. The resend link
        // becomes visible 10000 ms (10 s) after the view is created.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_resend_code.setVisibility(View.VISIBLE);
            }
        }, 10000);

        // Focuses the code field and forces the soft keyboard open so the user can type at once.
        et_ver_code.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        // The null check together with the reset below lets this run more than once without
        // unregistering twice.
        if (mSmsReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSmsReceiver);
            mSmsReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

        // All three clickable views share this listener and are told apart by view id.
        if (v.getId() == R.id.btn_continue ){
            onVerify();
        }else if (v.getId() == R.id.tv_resend_code ){
            onResend();
        }else if (v.getId() == R.id.btn_change_number ){
            onChangeNumber();
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the delayed runnable in onCreateView runs there.
     */
    Handler h = new Handler();

    /**
     * Clears steps one to three but leaves step zero untouched. It then starts RegisterActivity
     * again. commit() writes synchronously, so the cleared flags are stored before the new
     * activity starts.
     */
    private void onChangeNumber() {

        if ( getActivity() != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(Constant.Pref.REGISTER_STEP_ONE, false);
            editor.putBoolean(Constant.Pref.REGISTER_STEP_TWO, false);
            editor.putBoolean(Constant.Pref.REGISTER_STEP_THREE, false);
            editor.commit();

            Intent reStart = new Intent(getActivity(), RegisterActivity.class);
            startActivity(reStart);
        }
    }

    private void onResend() {

        // The dialog is kept in pd so that whichever callback fires can dismiss it.
        pd = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.please_wait));
        AHttpRequest request = new AHttpRequest(getActivity(), this);
        // Set before the request is sent, so the flag is already true when the callback checks it.
        mResending = true;
        // Resending repeats the registration call with the current time zone ID. The cast requires
        // the host activity to be a RegisterActivity.
        request.userRegister(getPhoneCode(), getPhoneNumber(), ((RegisterActivity) getActivity()).regid, TimeZone.getDefault().getID());
    }

    private void onVerify() {
        // A code made only of whitespace counts as empty. The code sent to the server is trimmed
        // in the same way.
        if(et_ver_code.getText().toString().trim().length()==0)
            et_ver_code.setError( getString(R.string.hint_verification_code) );
        else {

            if (!Utils.isOnline(getActivity())) {
                Utils.showNoInternetMessage(getActivity());
            } else {
                pd = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.please_wait));
                AHttpRequest request = new AHttpRequest(getActivity(), this);
                request.verifyUser(getPhoneCode(), getPhoneNumber(), et_ver_code.getText().toString().trim(), ((RegisterActivity) getActivity()).regid);
            }
        }
    }

    @Override
    public void onReqestError() {
        // Cleared immediately, so a later response is handled as a verify result.
        mResending = false;
        if (getActivity() != null) {
            // Callbacks may arrive off the main thread, so dialog and toast work is posted to the
            // UI thread. It is skipped if the fragment is detached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onReqestComplete(final AHttpResponse response) {
        // A detached fragment has no activity, so the response is dropped without any UI update.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
        // The dialog is dismissed before branching, so each path below leaves it closed.
        if (pd != null && pd.isShowing()) pd.dismiss();
                if (mResending) {
                    mResending = false;
                    if (response != null && response.isSuccess) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.sended_verify_code), Toast.LENGTH_SHORT).show();
                    } else {
                        // A null response falls back to the general error text; otherwise the
                        // server's message is shown.
                        Utils.showToast(response != null ? response.messgae : getActivity().getString(R.string.error_general), getActivity());
                    }
                    return;
                }
                if (response != null) {
                    try {
                        // Any failure here, including a missing key, is swallowed, and
                        // emailControl keeps its earlier value.
                        emailControl = response.getRootJsonObject().getString("old_email");
                    } catch (Exception e) {
                    }
                    // When old_email matches the entered email, nothing is shown and no navigation
                    // happens; only emailControl is reset to "0". For example, old_email a@b and
                    // getEmail() a@b leave the user on this screen.
                    if (emailControl.equals(getEmail())) {
                        emailControl = "0";
                    } else if (response.isSuccess) {
                        setStepComplete(2);
                        preference = new MyPreference(getActivity());
                        // Loads the stored detail, replaces only the code and saves it back, so
                        // the other fields round-trip unchanged. A missing user ID is read as -1
                        // and written back as -1.
                        UserDetail userDetail = preference.getDetail();
                        userDetail.setCode(et_ver_code.getText().toString().trim());
                        preference.saveDetail(userDetail);
                        ((RegisterActivity) getActivity()).addFragment(new RegisterStepThree(), true);
                    } else if (!response.isSuccess) {
                        Utils.showToast(response.messgae, getActivity());
                    }
                } else {
                    // A null response shows the check-code message, not the general error.
                    Utils.showToast(getActivity().getResources().getString(R.string.check_code), getActivity());
                }
            }
        });
    }

    /**
     * A non-static inner class, so it can reach the fragment's input and button directly.
     */
    public class SmsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // If the intent has no extras, the null dereference is caught below and only
                // printed.
                String verify_code = intent.getExtras().getString("verify_code");

                if (verify_code != null) {
                    et_ver_code.setText(verify_code);
                    // performClick goes through onClick to onVerify, so a received code is
                    // submitted just as a manual press would submit it, including the online
                    // check.
                    btn_continue.performClick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
