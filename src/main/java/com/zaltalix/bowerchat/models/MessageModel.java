/*
 * Carries one chat message between screens and services as a Parcelable, with plain getters and
 * setters and no checks on any value. The Parcel constructor and writeToParcel read and write the
 * same fields in one fixed order, with booleans as single bytes, and that order is the whole
 * format. A field added to one must be added at the same position in the other. CREATOR rebuilds
 * instances from a Parcel and makes arrays for the framework.
 */
package com.zaltalix.bowerchat.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message as the screens, services and XMPP use it. id is the local Message Id, messageId the
 * server's and tempMsgID the sender's. who is 1 for a one-to-one chat and 2 for a group or
 * broadcast. isBroadcastMessage is the text "true" or "false". route names what an XMPP packet
 * carries ("message", "onOff", "isWriting", "updateStatus", "deleteMessage").
 */
public class MessageModel implements Parcelable {

    /**
     * The only public field. It is parcelled first, as a byte.
     */
    public boolean isPersonalMessage;

    private int id;
    private int messageId;
    private int tempMsgID;
    private String message;
    private int messageType;
    private int messageStatus;
    private int userID;
    private int friendId;
    private int who;
    private int group_id;
    private String senderUserId;
    private String displayName;
    private String time;
    private String delivered_time;
    private String seen_time;
    /**
     * The default text "false" marks a message built with the no-argument constructor as not a
     * broadcast. The Parcel constructor overwrites it with whatever string was written, including
     * null.
     */
    private String isBroadcastMessage = "false";
    private boolean forwarding;
    private boolean supported_video;
    private boolean favourite;
    private String route;

    /**
     * Every int starts at 0, every boolean at false and every String at null, except
     * isBroadcastMessage.
     */
    public MessageModel() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. A mismatch shifts every later field
     * without any error; for example, swapping two readInt calls swaps their values silently.
     */
    protected MessageModel(Parcel in) {
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        isPersonalMessage = in.readByte() != 0;
        id = in.readInt();
        messageId = in.readInt();
        tempMsgID = in.readInt();
        message = in.readString();
        messageType = in.readInt();
        messageStatus = in.readInt();
        userID = in.readInt();
        friendId = in.readInt();
        who = in.readInt();
        group_id = in.readInt();
        senderUserId = in.readString();
        displayName = in.readString();
        time = in.readString();
        delivered_time = in.readString();
        seen_time = in.readString();
        isBroadcastMessage = in.readString();
        forwarding = in.readByte() != 0;
        supported_video = in.readByte() != 0;
        favourite = in.readByte() != 0;
        route = in.readString();
    }

    /**
     * The framework uses this to rebuild messages from a Parcel. newArray only allocates, so every
     * slot starts as null.
     */
    public static final Creator<MessageModel> CREATOR = new Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel in) {
            return new MessageModel(in);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as one byte each, 1 or 0, and read back with readByte.
        dest.writeByte((byte) (isPersonalMessage ? 1 : 0));
        dest.writeInt(id);
        dest.writeInt(messageId);
        dest.writeInt(tempMsgID);
        dest.writeString(message);
        dest.writeInt(messageType);
        dest.writeInt(messageStatus);
        dest.writeInt(userID);
        dest.writeInt(friendId);
        dest.writeInt(who);
        dest.writeInt(group_id);
        dest.writeString(senderUserId);
        dest.writeString(displayName);
        dest.writeString(time);
        dest.writeString(delivered_time);
        dest.writeString(seen_time);
        // Written with writeString, not as a byte like the booleans, because the field is text;
        // the constructor reads it back with readString at the same position.
        dest.writeString(isBroadcastMessage);
        dest.writeByte((byte) (forwarding ? 1 : 0));
        dest.writeByte((byte) (supported_video ? 1 : 0));
        dest.writeByte((byte) (favourite ? 1 : 0));
        // route is the last field written and the last one read. New fields go after it in both
        // methods.
        dest.writeString(route);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getTempMsgID() {
        return tempMsgID;
    }

    public void setTempMsgID(int tempMsgID) {
        this.tempMsgID = tempMsgID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getFriendId() {
        return friendId;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    public int getWho() {
        return who;
    }

    public void setWho(int who) {
        this.who = who;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayNane(String displayName) {
        this.displayName = displayName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDelivered_time() {
        return delivered_time;
    }

    public void setDelivered_time(String delivered_time) {
        this.delivered_time = delivered_time;
    }

    public String getSeen_time() {
        return seen_time;
    }

    public void setSeen_time(String seen_time) {
        this.seen_time = seen_time;
    }

    public String getIsBroadcastMessage() {
        return isBroadcastMessage;
    }

    public void setIsBroadcastMessage(String isBroadcastMessage) {
        this.isBroadcastMessage = isBroadcastMessage;
    }

    public boolean isForwarding() {
        return forwarding;
    }

    public void setForwarding(boolean forwarding) {
        this.forwarding = forwarding;
    }

    public boolean isSupported_video() {
        return supported_video;
    }

    public void setSupported_video(boolean supported_video) {
        this.supported_video = supported_video;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }
}
