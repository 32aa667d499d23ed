/*
 * Stores a phone contact that has no account as a Realm row: a name, picture, phone number with
 * code, and archive and last-message values. Most fields have only setters here, so they are
 * written through this class and read by queries.
 */
package com.zaltalix.bowerchat.realmObjects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A phone contact without an account (Id 0), keyed by phone number ("" when it has none).
 */
public class NotUser extends RealmObject {

    private int Id;
    private String name;
    private String Image;
    /**
     * The phone number is the key, so Realm keeps one row for each number. Two contacts with the
     * same number end up as one row, and every contact without a number shares the single "" row.
     */
    @PrimaryKey
    private String phone_no;
    private String phone_code;
    private String email;
    private String status;
    private int archive;
    /**
     * Has neither a getter nor a setter in this class, so it keeps its default 0 unless Realm sets
     * it some other way.
     */
    private int last_message_id;

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setStatus(String status) {
        this.status = status;
    }

    public void setArchive(int archive) {
        this.archive = archive;
    }
}
