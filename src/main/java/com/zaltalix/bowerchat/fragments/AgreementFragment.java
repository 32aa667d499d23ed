/*
 * Drives the privacy-agreement step of registration. onCreateView sets up the view and disables
 * the continue button. onActivityCreated, which runs afterward, loads a language-specific HTML
 * agreement from assets into a dialog builder. Accepting that dialog stores the policy version in
 * default preferences, ticks the checkbox and enables continue; cancelling clears the preference
 * and unticks it. Continue then asks for confirmation in a second dialog, and accepting that marks
 * step 0 complete and moves to RegisterFragment.
 */
package com.zaltalix.bowerchat.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.RegisterActivity;
import com.zaltalix.bowerchat.helper.Utils;

import java.io.InputStream;
import java.util.Locale;

public class AgreementFragment extends BaseRegisterFragment {
    private CheckBox cbAgreement;
    /**
     * Set when the label opens the dialog, so the checkbox listener does not open a second dialog
     * when OK ticks the box.
     */
    private boolean textViewClick;
    private SharedPreferences prefs;
    private Dialog dialog;
    /**
     * Created in onCreateView and used by both dialog callbacks, which can only fire after the
     * view exists.
     */
    private SharedPreferences.Editor edit;
    private MaterialDialog.Builder materialDialogBuilder;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turkish locale reads agreement.html; every other language reads agreement_en.html.
        String filename = Locale.getDefault().getLanguage().equals("tr")?"agreement.html":"agreement_en.html";
        String agreementText = "";
        try {
            InputStream is = getActivity().getAssets().open(filename);

            // available() is taken as the whole file size and read in one call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            agreementText = new String(buffer);

        } catch (Exception ex) {

        }

        materialDialogBuilder = new MaterialDialog.Builder(getActivity())
                .title(R.string.privacy_policy)
                .content(Utils.fromHtml(agreementText))
                .positiveText(getString(R.string.btn_ok))
                .positiveColorRes(R.color.bower_new_green)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The stored version is the current string resource, so a different
                        // resource value no longer matches what was saved.
                        edit.putString("privacy_policy_version", getString(R.string.privacy_policy_version));
                        edit.commit();
                        cbAgreement.setChecked(true);
                        findViewById(R.id.btn_accept_continue).setEnabled(true);
                    }
                })
                .negativeText(getString(R.string.btn_cancel))
                .negativeColorRes(R.color.black)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            try{
                                edit.remove("privacy_policy_version");
                                edit.commit();
                            }catch (Exception ignored){}
                            // Cleared before unticking, and setChecked(false) then runs the
                            // listener, which disables continue.
                            textViewClick = false;
                            cbAgreement.setChecked(false);
                        }
                    });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.agremeent, container, false);

        findViewById(R.id.btn_accept_continue).setOnClickListener(this);
        // Disabled until the agreement dialog is accepted.
        findViewById(R.id.btn_accept_continue).setEnabled(false);

        cbAgreement = (CheckBox) contentView.findViewById(R.id.cb_agreement);

        TextView tvAgreement = (TextView) contentView.findViewById(R.id.tv_accept_and_continue);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        edit = prefs.edit();

        tvAgreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                textViewClick = true;
                showPrivacyDialog();
            }
        });

        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box directly opens the dialog. When OK ticks it after the label was
                // tapped, textViewClick is still true, so no second dialog opens.
                if(isChecked && !textViewClick){
                    showPrivacyDialog();
                }

                if(!isChecked){
                    findViewById(R.id.btn_accept_continue).setEnabled(false);
                }
                // Reset after every change, so only the next programmatic tick is suppressed.
                textViewClick = false;

            }

        });
        return contentView;
    }

    private void showPrivacyDialog() {
        materialDialogBuilder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_accept_continue:
                // The enabled button is re-checked against the box, showing a toast when it is
                // unticked.
                if (cbAgreement.isChecked()) {
                    showContactDialog();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.accept_agreement), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void showContactDialog() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_contact_service);
        // width * 11 / 11 is the full screen width; for example 1080 * 11 / 11 = 1080.
        dialog.getWindow().setLayout(width * 11 / 11, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);

        RelativeLayout btnAccept = (RelativeLayout) dialog.findViewById(R.id.btn_accept);
        RelativeLayout btnCancel = (RelativeLayout) dialog.findViewById(R.id.btn_cancel);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step flag is written before navigating to RegisterFragment.
                setStepComplete(0);
                RegisterActivity activity = (RegisterActivity) getActivity();
                activity.addFragment(new RegisterFragment(), true);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
