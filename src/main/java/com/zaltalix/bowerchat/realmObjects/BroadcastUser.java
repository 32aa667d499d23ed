/*
 * Stores one membership row of a broadcast list in Realm: the list's group_id, the member's
 * user_id, and a copy of the member's name, image, phone and status taken when the row is written.
 * With no primary key, Realm does not stop the same list and user pair from being stored twice.
 */
package com.zaltalix.bowerchat.realmObjects;

import io.realm.RealmObject;

/**
 * One member of one broadcast list. There is no key: a user may be a member of many.
 */
public class BroadcastUser extends RealmObject {

    /**
     * Links the row to a Broadcast by its group_id. Nothing in this class checks that such a
     * Broadcast exists.
     */
    private int group_id;
    private int user_id;
    private String name;
    private String Image;
    private String phone_no;
    private String phone_code;
    /**
     * A copy taken when the row is written. Nothing here refreshes it when the member's own status
     * changes.
     */
    private String status;

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
