/*
 * Wraps the app's default SharedPreferences. It reads and writes the two last-seen privacy flags,
 * stores or loads the signed-in user's details field by field, and reports which registration
 * steps are marked done.
 */
package com.zaltalix.bowerchat.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltalix.bowerchat.models.UserDetail;

public class MyPreference {
    private SharedPreferences preferences;

    public MyPreference(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setHideLastSeen(boolean hide){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(Constant.LastSeenPref.HIDE_LAST_SEEN,hide);
        // commit() writes synchronously, so the value is on disk before the method returns.
        edit.commit();
    }

    public void setHideOnlineStatus(boolean hide){
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(Constant.LastSeenPref.HIDE_ONLINE_STATUS,hide);
        edit.commit();
    }

    public boolean getHideLastSeen(){
        return preferences.getBoolean(Constant.LastSeenPref.HIDE_LAST_SEEN,false);
    }

    public boolean getHideOnlineStatus(){
        return preferences.getBoolean(Constant.LastSeenPref.HIDE_ONLINE_STATUS,false);
    }

    /**
     * Writes every field, so null strings from the detail are stored as well and become the values
     * getDetail returns.
     */
    public void saveDetail(UserDetail detail) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(Constant.Pref.USER_ID , detail.getUserId());
        editor.putString(Constant.Pref.USER_NAME, detail.getName());
        editor.putString(Constant.Pref.USER_IMAGE, detail.getImage());
        editor.putString(Constant.Pref.USER_PHONE_NO, detail.getPhoneNo());
        editor.putString(Constant.Pref.USER_PHONE_CODE, detail.getPhoneCode());
        editor.putString(Constant.Pref.USER_STATUS, detail.getStatus());
        editor.putString(Constant.Pref.USER_EMAIL, detail.getEmail());
        editor.putString(Constant.Pref.USER_CODE, detail.getCode());
        editor.commit();
    }

    /**
     * Always returns a new object. Fields that were never saved come back as null, and the user ID
     * comes back as -1.
     */
    public UserDetail getDetail() {
        UserDetail detail = new UserDetail();
        detail.setUserId(preferences.getInt(Constant.Pref.USER_ID, -1));
        detail.setName(preferences.getString(Constant.Pref.USER_NAME, null));
        detail.setImage(preferences.getString(Constant.Pref.USER_IMAGE, null));
        detail.setStatus(preferences.getString(Constant.Pref.USER_STATUS, null));
        detail.setEmail(preferences.getString(Constant.Pref.USER_EMAIL, null));
        detail.setPhoneNo(preferences.getString(Constant.Pref.USER_PHONE_NO, null));
        detail.setPhoneCode(preferences.getString(Constant.Pref.USER_PHONE_CODE, null));
        detail.setCode(preferences.getString(Constant.Pref.USER_CODE, null));
        return detail;
    }

    /**
     * Each step flag is false until something stores true under its key.
     */
    public boolean isRegisterStepZeroClear(){
        return preferences.getBoolean(Constant.Pref.REGISTER_STEP_ZERO, false);
    }
    public boolean isRegisterStepOneClear(){
        return preferences.getBoolean(Constant.Pref.REGISTER_STEP_ONE, false);
    }
    public boolean isRegisterStepTwoClear(){
        return preferences.getBoolean(Constant.Pref.REGISTER_STEP_TWO, false);
    }
    public boolean isRegisterStepThreeClear(){
        return preferences.getBoolean(Constant.Pref.REGISTER_STEP_THREE, false);
    }
}
