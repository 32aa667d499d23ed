/*
 * Holds one chat group's settings as a Realm row. Each value is a private field behind a getter
 * and setter, and a managed instance must be read and written through these accessors so that
 * Realm stores the values. The ints can_send_to_admin, cannot_send_message and last_message are
 * stored as they are given; no rule about their values is kept here.
 */
package com.zaltalix.bowerchat.realmObjects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A chat group, keyed by the server's group_id. archive is 1 while the chat is archived.
 */
public class Group extends RealmObject {

    /**
     * Realm allows only one row for each group_id. Inserting a second Group with the same id
     * fails, while copyToRealmOrUpdate or insertOrUpdate overwrite the existing row.
     */
    @PrimaryKey
    private int group_id;
    private String group_name;
    private String group_image;
    private int admin_id;
    private int can_send_to_admin;
    private int cannot_send_message;
    private String created_time;
    private String status;
    private int last_message;
    /**
     * Only written through setArchive; the class gives it no getter, so other code can read it
     * only through a query on the field name "archive".
     */
    private int archive;
    /**
     * Defaults to false, so a newly stored group is not muted until setMuteUser(true) is written.
     */
    private boolean muteUser;
    /**
     * Starts as "" rather than null, so a group that was never given a sound reads back as an
     * empty string, and callers can test for length 0 without a null check.
     */
    private String notificationSound = "";

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_image() {
        return group_image;
    }

    public void setGroup_image(String group_image) {
        this.group_image = group_image;
    }

    public int getAdmin_id() {
        return admin_id;
    }

    public void setAdmin_id(int admin_id) {
        this.admin_id = admin_id;
    }

    public int getCan_send_to_admin() {
        return can_send_to_admin;
    }

    public void setCan_send_to_admin(int can_send_to_admin) {
        this.can_send_to_admin = can_send_to_admin;
    }

    public int getCannot_send_message() {
        return cannot_send_message;
    }

    public void setCannot_send_message(int cannot_send_message) {
        this.cannot_send_message = cannot_send_message;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getLast_message() {
        return last_message;
    }

    public void setLast_message(int last_message) {
        this.last_message = last_message;
    }

    public void setArchive(int archive) {
        this.archive = archive;
    }

    public boolean isMuteUser() {
        return muteUser;
    }

    public void setMuteUser(boolean muteUser) {
        this.muteUser = muteUser;
    }

    public String getNotificationSound() {
        return notificationSound;
    }

    public void setNotificationSound(String notificationSound) {
        this.notificationSound = notificationSound;
    }
}
