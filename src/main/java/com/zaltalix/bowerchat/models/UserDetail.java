/*
 * Holds one contact, group or broadcast row for lists and profile screens, and carries it between
 * screens as a Parcelable. The Parcel constructor and writeToParcel share one fixed field order,
 * with booleans written as single bytes. Changing either list without the other corrupts every
 * field after the change. Apart from parcelling, the class is plain getters and setters, with no
 * checks on null, range or duplicates.
 */
package com.zaltalix.bowerchat.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact, group or broadcast as the screens show it. A group or broadcast carries its id in
 * userId (groupId is only set on member rows) and isGroup; a broadcast also has "broadcast" in its
 * image. messageId is the local Id of the chat's latest Message.
 */
public class UserDetail implements Parcelable {

    private int userId;
    private String name;
    private String image;
    private String phoneNo;
    private String phoneCode;
    private String email;
    private String status;
    private String code;
    private boolean isGroup;
    private int groupId;
    private int adminId;
    private boolean isAdmin;
    /**
     * Kept as an int rather than a boolean and parcelled with writeInt. The code puts no limit on
     * its range.
     */
    private int canSendToAdmin;
    /**
     * Like canSendToAdmin, an int with no range enforced here; any value set is parcelled as is.
     */
    private int cannotSendMessage;
    /**
     * Selection state for lists. It is parcelled too, so a row passed to another screen keeps its
     * selection.
     */
    private boolean isSelected;
    private int messageId;
    private String lastMessage;
    private String messageTime;
    private String last_seen;

    /**
     * Leaves every int at 0, every boolean false and every String null, so an id that was never
     * set reads as 0.
     */
    public UserDetail() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reading a String where an int was written
     * would misread every later field.
     */
    protected UserDetail(Parcel in) {
        userId = in.readInt();
        name = in.readString();
        image = in.readString();
        phoneNo = in.readString();
        phoneCode = in.readString();
        email = in.readString();
        status = in.readString();
        code = in.readString();
        // A non-zero byte reads as true, matching the 1 or 0 written for isGroup, isAdmin and
        // isSelected.
        isGroup = in.readByte() != 0;
        groupId = in.readInt();
        adminId = in.readInt();
        isAdmin = in.readByte() != 0;
        canSendToAdmin = in.readInt();
        cannotSendMessage = in.readInt();
        isSelected = in.readByte() != 0;
        messageId = in.readInt();
        lastMessage = in.readString();
        messageTime = in.readString();
        last_seen = in.readString();
    }

    /**
     * Used by the framework to rebuild rows from a Parcel. newArray returns an array of null slots
     * for the caller to fill.
     */
    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel in) {
            return new UserDetail(in);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // userId goes first and the Parcel constructor reads it first. Every later write must keep
        // the same position as its read.
        dest.writeInt(userId);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(phoneNo);
        dest.writeString(phoneCode);
        dest.writeString(email);
        dest.writeString(status);
        dest.writeString(code);
        // The three booleans are written as bytes at the 9th, 12th and 15th positions, matching
        // their readByte calls.
        dest.writeByte((byte) (isGroup ? 1 : 0));
        dest.writeInt(groupId);
        dest.writeInt(adminId);
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeInt(canSendToAdmin);
        dest.writeInt(cannotSendMessage);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(messageId);
        dest.writeString(lastMessage);
        dest.writeString(messageTime);
        // last_seen is the final field written and read. New fields belong after it in both
        // methods.
        dest.writeString(last_seen);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public int getGroupID() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getAdminID() {
        return adminId;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getCanSendToAdmin() {
        return canSendToAdmin;
    }

    public void setCanSendToAdmin(int canSendToAdmin) {
        this.canSendToAdmin = canSendToAdmin;
    }

    public int getCannotSendMessage() {
        return cannotSendMessage;
    }

    public void setCannotSendMessage(int cannotSendMessage) {
        this.cannotSendMessage = cannotSendMessage;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only sets the flag. Nothing here notifies a list or adapter, so a change shows only once the
     * caller redraws.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public String getLast_seen() {
        return last_seen;
    }

    public void setLast_seen(String last_seen) {
        this.last_seen = last_seen;
    }
}
