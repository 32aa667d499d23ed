package com.zaltalix.bowerchat;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.zaltalix.bowerchat.fragments.AgreementFragment;
import com.zaltalix.bowerchat.fragments.RegisterFragment;
import com.zaltalix.bowerchat.fragments.RegisterStepThree;
import com.zaltalix.bowerchat.fragments.VerifyFragment;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.Constant;
import com.zaltalix.bowerchat.helper.MyPreference;

/**
 * Hosts the registration steps: agreement, phone number, SMS code and the last step. The first
 * fragment follows the step flags the fragments store, so an interrupted registration goes on
 * where it stopped.
 */
public class RegisterActivity extends AppCompatActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * The push registration id SplashActivity stored ("" while it is not known yet). The
     * fragments send it with the register and verify requests.
     */
    public String regid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        regid = PreferenceManager.getDefaultSharedPreferences(this).getString(Constant.Pref.GCM_ID, "");
        AppLog.Log(TAG, "onCreate", "regid :: " + regid);

        // Each step sets its flag before the next fragment is added: 0 agreement, 1 register,
        // 2 verify. The last step sets 3 and leaves for the chat list.
        MyPreference preference = new MyPreference(this);
        Fragment fragment;
        if (preference.isRegisterStepTwoClear()) {
            fragment = new RegisterStepThree();
        } else if (preference.isRegisterStepOneClear()) {
            fragment = new VerifyFragment();
        } else if (preference.isRegisterStepZeroClear()) {
            fragment = new RegisterFragment();
        } else {
            fragment = new AgreementFragment();
        }
        addFragment(fragment, false);
    }

    public void addFragment(Fragment fragment, boolean addToBackStack) {
        AppLog.Log(TAG, "addFragment", fragment.getClass().getSimpleName() + " backStack: " + addToBackStack);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.register_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
