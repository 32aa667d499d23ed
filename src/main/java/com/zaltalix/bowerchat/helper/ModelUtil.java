/*
 * Builds a MessageModel from a server JSON reply whose message fields sit under a details object.
 * The temporary ID comes from the root and can be overridden from details. The delivery time is
 * stored as a seen or delivered time depending on status. A JSONException stops parsing and
 * returns the partly filled model.
 */
package com.zaltalix.bowerchat.helper;

import com.zaltalix.bowerchat.models.MessageModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelUtil {

    public static MessageModel getSendMessage(JSONObject rootObject) {

        MessageModel msg = new MessageModel();

        try {
            // The root's temp_msg_id sets both the id and the temporary ID. A temp_msg_id inside
            // details then replaces only the temporary ID.
            if (rootObject.has("temp_msg_id")) {
                msg.setId(rootObject.getInt("temp_msg_id"));
                msg.setTempMsgID(rootObject.getInt("temp_msg_id"));
            }
            JSONObject object = rootObject.getJSONObject("details");
            if (object.has("temp_msg_id")) {
                msg.setTempMsgID(object.getInt("temp_msg_id"));
            }
            msg.setMessageId(object.getInt("id"));

            String timestr = object.getString("time");

            // Status 3 stores delivery_time as the seen time and status 2 as the delivered time.
            // Any other status stores neither.
            if (object.has("delivery_time") && object.has("status")) {
                int status = object.getInt("status");
                if (status == 3) {
                    msg.setSeen_time(object.getString("delivery_time"));
                } else if (status == 2) {
                    msg.setDelivered_time(object.getString("delivery_time"));
                }
            }

            msg.setTime(Utils.convertDateIntoMilli(timestr));
            msg.setMessageType(object.getInt("type"));
            msg.setUserID(object.getInt("user_id"));
            msg.setFriendId(object.getInt("friend_id"));
            msg.setWho(object.getInt("who"));
            if (object.has("name")) {
                msg.setDisplayNane(object.getString("name"));

                if (object.has("group_name")) {
                    // Only applied when name is present. For example, name N with group_name G
                    // gives N@G.
                    msg.setDisplayNane(msg.getDisplayName() + "@" + object.getString("group_name"));
                }
            }
            if (object.has("status")) {
                msg.setMessageStatus(object.getInt("status"));
            }

            msg.setMessage(object.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }
}
