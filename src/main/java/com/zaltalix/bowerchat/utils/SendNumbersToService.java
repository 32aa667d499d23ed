/*
 * Sends an SMS invitation request for a list of selected users. It joins the phone code and number
 * of every user whose number has at least 10 characters into one comma-separated string. If that
 * string is non-empty, it sends it with the current user's id and a message that starts with their
 * name. When the request completes, a toast shows either the server's "message" field or a general
 * error.
 */
package com.zaltalix.bowerchat.utils;

import android.app.Activity;
import android.widget.Toast;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.MyPreference;
import com.zaltalix.bowerchat.internet.AHttpRequest;
import com.zaltalix.bowerchat.internet.AHttpResponse;
import com.zaltalix.bowerchat.internet.RequestCallback;
import com.zaltalix.bowerchat.models.UserDetail;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendNumbersToService {

    private static final String TAG = SendNumbersToService.class.getSimpleName();

    public static void sendNumbersToSmsService(List<UserDetail> selectedUser, final Activity act) {
        MyPreference myPref = new MyPreference(act);
        // The stored profile supplies the sender id and the name used at the start of the SMS
        // text.
        final UserDetail myDetail = myPref.getDetail();


        // Example: users A and C qualify and B does not, giving "codeAnumA,codeCnumC", with no
        // separator inside a single entry.
        String numbers = "";
        for (int i = 0; i < selectedUser.size(); i++) {
            // A comma follows every kept entry except the one at the last index; a comma left over
            // by a skipped last user is removed after the loop.
            if (i != selectedUser.size() - 1) {
                // Numbers shorter than 10 characters are dropped without any notice to the user.
                if (selectedUser.get(i).getPhoneNo().length() >= 10) {
                    numbers += selectedUser.get(i).getPhoneCode() + selectedUser.get(i).getPhoneNo() + ",";
                }
            } else {
                if (selectedUser.get(i).getPhoneNo().length() >= 10) {
                    numbers += selectedUser.get(i).getPhoneCode() + selectedUser.get(i).getPhoneNo();
                }
            }
        }
        if (numbers.endsWith(",")) {
            numbers = numbers.substring(0, numbers.length() - 1);
        }

        AHttpRequest request = new AHttpRequest(act, new RequestCallback() {

            @Override
            public void onReqestError() {}

            @Override
            public void onReqestComplete(AHttpResponse response) {

                if(response.isSuccess){
                    JSONObject rootJsonObject = response.getRootJsonObject();
                    try {
                        // A reply that is a success but has no "message" field lands in the
                        // JSONException branch and shows the general error.
                        String message = rootJsonObject.getString("message");
                        Toast.makeText(act, "" + message + " " + act.getResources().getString(R.string.count_sms_sent), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        Toast.makeText(act, act.getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }else {
                    Toast.makeText(act, act.getResources().getString(R.string.error_general), Toast.LENGTH_LONG).show();
                }

            }
        });
        // With an empty list, or with no number that qualifies, nothing is sent and no toast
        // appears, even though the request object has already been built.
        if (!numbers.equals("")) {
            request.sendSmsToFriends(String.valueOf(myDetail.getUserId()), numbers, myDetail.getName() + " " + act.getResources().getString(R.string.sms_message));
        }
    }
}
