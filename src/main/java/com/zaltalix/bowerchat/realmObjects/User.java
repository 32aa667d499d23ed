/*
 * Stores one contact that has an account as a Realm row. It holds the profile fields, the archive
 * flag and the chat's latest message id, together with the per-contact settings for notification
 * sound, mute, block and last-seen text. Realm's managed instances are read and written through
 * the accessors.
 */
package com.zaltalix.bowerchat.realmObjects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A contact with an account, keyed by the server's user id. last_message_id is the local Id of
 * the chat's latest Message; archive is 1 while the chat is archived.
 */
public class User extends RealmObject {

    /**
     * Realm keeps one row for each Id. ContactUpdateServices hands users with their server id to
     * RealmAdapter.insertOrUpdateUser, so a contact sync overwrites the stored row for the same
     * id.
     */
    @PrimaryKey
    private int Id;
    private String name;
    private String Image;
    private String phone_no;
    private String phone_code;
    private String email;
    private String status;
    private int archive;
    /**
     * Holds a Message's local Id, not its message_id, so looking up the latest message has to
     * query Message on "Id".
     */
    private int last_message_id;
    /**
     * Starts as "", so a contact without a chosen sound reads back as an empty string and not
     * null.
     */
    private String notificationSound = "";
    private boolean muteUser;
    /**
     * The stored field name is "isBlocked" while the accessors are isBlocked/setBlocked, so a
     * Realm query has to use "isBlocked".
     */
    private boolean isBlocked;
    /**
     * Free text with no parsing here; whatever string was last set is returned unchanged.
     */
    private String last_seen;

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String Image) {
        this.Image = Image;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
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

    public void setArchive(int archive) {
        this.archive = archive;
    }

    public int getLast_message_id() {
        return last_message_id;
    }

    public void setLast_message_id(int last_message_id) {
        this.last_message_id = last_message_id;
    }

    public String getNotificationSound() {
        return notificationSound;
    }

    public void setNotificationSound(String notificationSound) {
        this.notificationSound = notificationSound;
    }

    public boolean isMuteUser() {
        return muteUser;
    }

    public void setMuteUser(boolean muteUser) {
        this.muteUser = muteUser;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getLast_seen() {
        return last_seen;
    }

    public void setLast_seen(String last_seen) {
        this.last_seen = last_seen;
    }
}
