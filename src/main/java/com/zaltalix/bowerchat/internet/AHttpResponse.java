package com.zaltalix.bowerchat.internet;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.ModelUtil;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.UserDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A backend reply. The root object holds "success" and "message"; user, group and message replies
 * carry their data in "details". Text that is not JSON leaves an empty root object, so
 * getRootJsonObject() is never null and isSuccess is false.
 */
public class AHttpResponse {

    private static final String TAG = AHttpResponse.class.getSimpleName();

    public boolean isSuccess;
    public String messgae;
    private JSONObject rootJsonObject = new JSONObject();

    /**
     * @param response the reply text
     * @param isJson   whether the reply is parsed as a JSON object
     */
    public AHttpResponse(String response, boolean isJson) {
        if (isJson && response != null) {
            try {
                rootJsonObject = new JSONObject(response);
            } catch (JSONException e) {
                AppLog.LogE(TAG, "AHttpResponse", e.getMessage());
            }
        }
        isSuccess = rootJsonObject.optBoolean("success");
        messgae = rootJsonObject.optString("message");
    }

    public JSONObject getRootJsonObject() {
        return rootJsonObject;
    }

    public MessageModel getSendMessage() {
        return ModelUtil.getSendMessage(rootJsonObject);
    }

    /**
     * The user of a verified registration: details{id,name,image,status,phone,phone_code,email}.
     */
    public UserDetail verifyDetail() {
        return getUserDetail();
    }

    /**
     * The whole user after a profile edit, in the same layout as verifyDetail().
     */
    public UserDetail editProfile() {
        return getUserDetail();
    }

    /**
     * The user's groups: details[]{id,name,image,admin_id,cannot_send_msg,can_send_to_admin}.
     */
    public List<UserDetail> getGroupsDetail() {
        List<UserDetail> groups = new ArrayList<>();
        JSONArray details = rootJsonObject.optJSONArray("details");
        if (details != null) {
            for (int i = 0; i < details.length(); i++) {
                JSONObject group = details.optJSONObject(i);
                if (group != null) {
                    groups.add(getGroup(group));
                }
            }
        }
        return groups;
    }

    /**
     * The group of a "group created/joined" push (who 4): details{id,name,image,admin_id,
     * cannot_send_msg,can_send_to_admin}, the id being the group's.
     */
    public UserDetail getJoinGroupDetail() {
        JSONObject details = rootJsonObject.optJSONObject("details");
        if (details == null) {
            return null;
        }
        return getGroup(details);
    }

    /**
     * Null when the reply has no "details" object.
     */
    private UserDetail getUserDetail() {
        JSONObject details = rootJsonObject.optJSONObject("details");
        if (details == null) {
            return null;
        }
        UserDetail detail = new UserDetail();
        detail.setUserId(details.optInt("id"));
        detail.setName(getText(details, "name"));
        detail.setImage(getText(details, "image"));
        detail.setStatus(getText(details, "status"));
        detail.setPhoneNo(getText(details, "phone"));
        detail.setPhoneCode(getText(details, "phone_code"));
        detail.setEmail(getText(details, "email"));
        return detail;
    }

    private UserDetail getGroup(JSONObject group) {
        UserDetail detail = new UserDetail();
        detail.setUserId(group.optInt("id"));
        detail.setName(getText(group, "name"));
        detail.setImage(getText(group, "image"));
        detail.setAdminId(group.optInt("admin_id"));
        detail.setCannotSendMessage(group.optInt("cannot_send_msg"));
        detail.setCanSendToAdmin(group.optInt("can_send_to_admin"));
        detail.setIsGroup(true);
        return detail;
    }

    /**
     * A missing or null value reads as "".
     */
    private static String getText(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key);
    }
}
