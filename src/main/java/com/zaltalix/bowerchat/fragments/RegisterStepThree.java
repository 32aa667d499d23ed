package com.zaltalix.bowerchat.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaltalix.bowerchat.ChatlistActivity;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.helper.Utils;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.UserDetail;

/**
 * Last registration step: the user gives the name other users see. It is sent with
 * edit_profile.php; on success the step flag register_three is stored and the chat list opens.
 */
public class RegisterStepThree extends BaseRegisterFragment implements RequestCallback {

    private static final String TAG = RegisterStepThree.class.getSimpleName();

    private EditText etName;
    private ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_register_step_three, container, false);

        etName = (EditText) findViewById(R.id.et_display_name);
        findViewById(R.id.btn_continue).setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue) {
            onContinue();
        }
    }

    /**
     * As in EditProfileActivity: an empty field keeps the name already stored, and with none
     * stored the field shows an error.
     */
    private void onContinue() {
        UserDetail myDetail = new MyPreference(getActivity()).getDetail();

        String name = etName.getText().toString().trim();
        if (name.length() == 0 && myDetail.getName() != null) {
            name = myDetail.getName();
        }

        if (name.length() == 0) {
            etName.setError(getString(R.string.hint_enter_display_name));
        } else if (!Utils.isOnline(getActivity())) {
            Utils.showNoInternetMessage(getActivity());
        } else {
            pd = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.please_wait));
            AHttpRequest request = new AHttpRequest(getActivity(), this);
            // The code saved by VerifyFragment is the XMPP password; editProfile stores it again
            // with the user the server returns.
            request.editProfile("" + myDetail.getUserId(), name, myDetail.getStatus(), null, myDetail.getPhoneCode(), myDetail.getPhoneNo(), myDetail.getCode());
        }
    }

    @Override
    public void onReqestComplete(AHttpResponse response) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        AppLog.Log(TAG, "onReqestComplete", "response: " + response.getRootJsonObject().toString());
        if (response.isSuccess) {
            setStepComplete(3);
            startActivity(new Intent(getActivity(), ChatlistActivity.class));
            getActivity().finish();
        } else {
            Utils.showToast(response.messgae, getActivity());
        }
    }

    @Override
    public void onReqestError() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        Utils.showToast(getActivity().getString(R.string.error_general), getActivity());
    }
}
