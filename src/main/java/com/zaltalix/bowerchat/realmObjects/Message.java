/*
 * Stores one chat message as a Realm row: its ids, text and type, who sent it and to which chat,
 * its delivery and read state, and flags the message list uses. Every field is private and reached
 * through a getter or setter, because values on a managed instance go through those accessors. The
 * times are kept as strings and nothing here parses or orders them.
 */
package com.zaltalix.bowerchat.realmObjects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One chat message. Id is the local key; message_id is the server's id and temp_message_id the
 * sender's. who_id is 1 for a one-to-one chat and 2 for a group or broadcast.
 */
public class Message extends RealmObject {

    /**
     * The local key. Realm keeps only one row for each Id, so the code that creates messages must
     * choose an unused Id; writing a Message with an existing Id through an update call replaces
     * the row.
     */
    @PrimaryKey
    private int Id;
    /**
     * The server's id and the sender's temporary id are plain ints with no uniqueness rule here.
     * Several rows may therefore carry the same message_id, for example 0 before the server has
     * answered.
     */
    private int message_id;
    private int temp_message_id;
    private String message;
    private int message_type;
    private int user_id;
    private int friend_id;
    private int who_id;
    private int group_id;
    /**
     * Held as a String although user_id and friend_id are ints, so comparing it with those ids
     * needs a conversion.
     */
    private String sender_user_id;
    private String display_name;
    /**
     * Kept as text exactly as given. Sorting a Realm query on these fields sorts them as strings,
     * not as times.
     */
    private String time;
    private int status;
    private String delivery_time;
    private String delivered_time;
    private String seen_time;
    private String header_date;
    /**
     * Two separate read fields, an int and a boolean. Neither setter changes the other, so each
     * has to be written by itself.
     */
    private int message_read;
    private boolean message_read_2;
    private int download_status;
    /**
     * The stored field keeps the "is" prefix while its accessors drop it, so a Realm query must
     * use the name "isBroadcastMessage". The same holds for isSelected and isFavourite.
     */
    private boolean isBroadcastMessage;
    /**
     * The selection state is stored in the database. Toggling it on a managed message is therefore
     * a write and needs a Realm transaction like any other change.
     */
    private boolean isSelected;
    private boolean isFavourite;
    private boolean forwarding;
    private boolean supported_video;

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public int getTemp_message_id() {
        return temp_message_id;
    }

    public void setTemp_message_id(int temp_message_id) {
        this.temp_message_id = temp_message_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(int friend_id) {
        this.friend_id = friend_id;
    }

    public int getWho_id() {
        return who_id;
    }

    public void setWho_id(int who_id) {
        this.who_id = who_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getSender_user_id() {
        return sender_user_id;
    }

    public void setSender_user_id(String sender_user_id) {
        this.sender_user_id = sender_user_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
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

    public String getHeader_date() {
        return header_date;
    }

    public void setHeader_date(String header_date) {
        this.header_date = header_date;
    }

    public int getMessage_read() {
        return message_read;
    }

    public void setMessage_read(int message_read) {
        this.message_read = message_read;
    }

    public boolean isMessage_read_2() {
        return message_read_2;
    }

    public void setMessage_read_2(boolean message_read_2) {
        this.message_read_2 = message_read_2;
    }

    public int getDownload_status() {
        return download_status;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }

    public boolean isBroadcastMessage() {
        return isBroadcastMessage;
    }

    public void setBroadcastMessage(boolean isBroadcastMessage) {
        this.isBroadcastMessage = isBroadcastMessage;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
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
}
