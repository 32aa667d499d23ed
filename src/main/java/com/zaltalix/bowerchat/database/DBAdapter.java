/*
 * Keeps the chat app's local data in one SQLite database: app users and non-app contacts,
 * one-to-one and group messages, groups and their members, stickers, and two lists of saved status
 * and sentence texts. A caller builds the adapter, calls openForRead or openForWrite to fill the
 * shared db handle, runs the query and update methods, and then calls close. Every data method
 * works through that handle. Chat lists are built from the user and group tables, and then
 * setUserMessgae looks up each entry's last_message value as a row _id in the message table.
 * Stored messages are found by local _id, by server message_id or by message_temp_id. The status
 * updates in updateMessageStatus, updateMessageStatusXmpp and updateMessageId only apply when the
 * stored status is lower, or, in updateMessageId, when it equals 5.
 */
package com.zaltalix.bowerchat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.StickerItem;
import com.zaltalix.bowerchat.models.UserDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance holds one SQLiteDatabase handle in db, and no data method opens it on demand.
 * Calling a query before openForRead or openForWrite therefore finds db null and throws a
 * NullPointerException.
 */
public class DBAdapter {

    /**
     * Column names of table_sticker. IMAGE and KEY_IMAGE both name the column image, so either
     * constant reaches the same column in the user, group member and sticker tables.
     */
    public static final String IMAGE = "image";
    public static final String EXT = "ext";
    public static final String CATEGORY = "category";
    public static final String TIMESTAMP = "timestamp";
    /**
     * Set only when a group row is first inserted, from System.currentTimeMillis, and stored in a
     * text column.
     */
    public static final String CREATED_TIME = "created_time";
    /**
     * Name of the sticker table. The user, message and group tables use the TABLE_ constants below
     * instead.
     */
    public static final String TABLE_NAME = "table_sticker";
    private static final String DATABASE_NAME = "BowerV11Database";
    private static final String TAG = DBAdapter.class.getSimpleName();
    /**
     * Holds one row per member of a group. The schema does not make a (group_id, user_id) pair
     * unique, so insertUpdateGroupMember calls isUserPresent first to choose between update and
     * insert.
     */
    public static final String CREATE_GROUP_USER = "CREATE TABLE IF NOT EXISTS group_user ( _id INTEGER PRIMARY KEY,group_id INTEGER NOT NULL,user_id INTEGER NOT NULL ,display_name TEXT NOT NULL ,phone_no text NOT NULL,phone_code text NOT NULL,image TEXT NOT NULL ,status TEXT NOT NULL  );";

    public static final String KEY_PHONE_NO = "phone_no";
    public static final String KEY_PHONE_CODE = "phone_code";
    /**
     * KEY_NAME and KEY_DISPLAY_NAME both resolve to display_name, so they are interchangeable in
     * every table that has that column.
     */
    public static final String KEY_NAME = "display_name";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_EMAIL = "key_email";
    public static final String KEY_ID = "_id";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_GROUP_NAME = "group_name";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MESSAGE_ID = "message_id";
    /**
     * A second key for a message row besides message_id. insertMessage, the status updates and
     * reverseMessage find a stored message by either key.
     */
    public static final String KEY_MESSAGE_TEMP_ID = "message_temp_id";
    public static final String KEY_GROUP_IMAGE = "group_image";
    public static final String KEY_GROUP_ADMIN_ID = "admin_id";
    public static final String KEY_GROUP_CAN_SEND_TO_ADMIN = "can_send_to_admin";
    public static final String KEY_GROUP_CANNOT_SEND_MSG = "cannot_send_msg";
    public static final String KEY_LAST_MESSAGE = "last_message";
    /**
     * Archive flag on i_user rows. A value of 1 moves a user out of getPersonalChats and
     * getPastChats and into getArchiveChats, and 0 moves it back.
     */
    public static final String KEY_ARCHIVE = "archive";
    public static final String KEY_MESSAGE_TYPE = "message_type";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_STATUS = "status";
    public static final String KEY_FRIEND_ID = "friend_id";
    /**
     * Value 2 selects the group form of the query in getMessages, the count methods, deleteChat
     * and deleteGroupAndMembers. updateAllMessagesRead is the exception: it branches on 1 instead.
     */
    public static final String KEY_WHO_ID = "who";
    public static final String KEY_TIME = "time";
    /**
     * The constant begins with KEY_MESSAGE_, but the column it names in the message table is
     * key_status.
     */
    public static final String KEY_MESSAGE_STATUS = "key_status";
    public static final String KEY_MESSAGE_READ = "message_read";
    public static final String KEY_DOWNLOAD_STATUS = "download_status";
    public static final String KEY_MESSAGE_HEADER_DATE = "message_date";
    public static final String KEY_FROM_USER_ID = "from_user_id";
    public static final String KEY_TO_USER_ID = "to_user_id";
    public static final String KEY_DELIVERY_TIME = "delivery_time";
    public static final String TABLE_NAME_USER = "i_user";
    public static final String TABLE_NAME_GROUP_MEMBER = "group_member";
    /**
     * TABLE_NAME_MESSAGE and TABLE_MESSAGE_MASTER both name the message table. Methods use them
     * interchangeably.
     */
    public static final String TABLE_NAME_MESSAGE = "message";
    public static final String TABLE_MESSAGE_MASTER = "message";
    /**
     * group_id is the primary key, and groups take it from the id the caller supplies.
     * last_message holds the _id of a message row, which getGroupChats and getPastChats sort by
     * and setUserMessgae resolves.
     */
    public static final String CREATE_TABLE_GROUP_MASTER = "CREATE TABLE IF NOT EXISTS group_master ( group_id INTEGER PRIMARY KEY,group_name text not null , group_image text not null , admin_id INTEGER NOT NULL,can_send_to_admin INTEGER DEFAULT 0,cannot_send_msg INTEGER DEFAULT 0,created_time text NOT NULL,status text not null , last_message INTEGER DEFAULT 0 , archive INTEGER DEFAULT 0);";
    public static final String KEY_IS_FROM_GROUP = "is_from_group";
    /**
     * Because status_text is UNIQUE, inserting a duplicate text fails, and insertStatus then
     * returns -1 instead of a row id.
     */
    private static final String CREATE_STATUS_TABLE = "CREATE TABLE IF NOT EXISTS status_table (_id INTEGER PRIMARY KEY ,status_text TEXT UNIQUE);";
    public static final String TABLE_GROUP_MASTER = "group_master";
    public static final String TABLE_GROUP_USER_LIST = "group_user";
    private static final String TABLE_STATUS = "status_table";
    private static final String KEY_STATUS_TEXT = "status_text";
    /**
     * The caller supplies _id through insertInTable. getAllDetails reads columns by position, so
     * it depends on this column order.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS table_sticker(_id INTEGER PRIMARY KEY, image TEXT, ext TEXT, category TEXT, timestamp Text  )";
    /**
     * message_temp_id, message_read and download_status default to 0. getDownloadStatus and
     * getMessageReadStatus also return 0 when no row matches, so those two cases look the same to
     * callers.
     */
    public static final String CREATE_TABLE_MESSAGE_MASTER = "CREATE TABLE IF NOT EXISTS message ( _id INTEGER PRIMARY KEY,message_id INTEGER ,message_temp_id INTEGER DEFAULT 0 ,message text not null , message_type INTEGER NOT NULL ,user_id INTEGER NOT NULL ,friend_id INTEGER NOT NULL ,who INTEGER NOT NULL ,time TEXT NOT NULL ,key_status INTEGER NOT NULL ,delivery_time text not null ,message_read INTEGER DEFAULT 0 ,download_status INTEGER DEFAULT 0 ,display_name text  ,message_date text );\t";
    /**
     * _id is NOT NULL but not a key, so several rows can share a value. Non-app contacts are all
     * stored with _id 0, and insertOrUpdateUser tells those rows apart by phone_no.
     */
    public static final String CREATE_USER_MASTER = "CREATE TABLE IF NOT EXISTS i_user ( _id INTEGER NOT NULL,display_name text not null , image text not null , phone_no text not null,phone_code text not null,key_email text ,status text not null , last_message INTEGER , archive INTEGER DEFAULT 0);";
    /**
     * The sentence list follows the same pattern as status_table: sentence_text is UNIQUE, so a
     * duplicate insert returns -1.
     */
    private static final String CREATE_SENTENCE_TABLE = "CREATE TABLE IF NOT EXISTS sentence_table (_id INTEGER PRIMARY KEY ,sentence_text TEXT UNIQUE);";
    private static final String TABLE_SENTENCE = "sentence_table";
    private static final String KEY_SENTENCE_TEXT = "sentence_text";
    /**
     * SQLiteOpenHelper calls onUpgrade when this value rises above the version stored in the
     * database file.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * The open handle shared by every data method. It is set by the two open methods and released
     * by close.
     */
    private DatabaseHelper DBhelper;
    /**
     * Used only by setUserMessgae, to read a string resource.
     */
    private Context context;
    private SQLiteDatabase db;

    /**
     * Only builds the helper. No database file is opened until openForRead or openForWrite runs.
     */
    public DBAdapter(Context ctx) {
        DBhelper = new DatabaseHelper(ctx);
        this.context = ctx;
    }

    /**
     * Both open methods request a writable handle, so any method works after either one. On
     * SQLiteException it waits one second and calls itself again, repeating until an open
     * succeeds. If the sleep is interrupted, db keeps whatever value it had before. It returns
     * this so calls can chain, as in new DBAdapter(ctx).openForRead().getAllUsers().
     */
    public DBAdapter openForRead() {
        try {
            db = DBhelper.getWritableDatabase();
        } catch (SQLiteException sql) {
            sql.printStackTrace();
            AppLog.Log(TAG, "openForRead", "getWritableDatabase couldn't taken");
            try {
                // Blocks the calling thread for a second before each retry, so a call on the main
                // thread can stall for as long as the database stays unavailable.
                Thread.sleep(1000);
                this.openForRead();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Behaves like openForRead, except that its retry path calls openForRead, which opens the same
     * writable handle.
     */
    public DBAdapter openForWrite() {
        try {
            db = DBhelper.getWritableDatabase();
        } catch (SQLiteException sql) {
            sql.printStackTrace();
            AppLog.Log(TAG, "openForWrite", "getWritableDatabase couldn't taken");
            try {
                Thread.sleep(1000);
                this.openForRead();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * isCreated and isOpen apply the same test: true only when a handle exists and SQLite reports
     * it open.
     */
    public boolean isCreated() {
        if (db != null) {
            return db.isOpen();
        }
        return false;
    }

    public boolean isOpen() {
        if (db != null) {
            return db.isOpen();
        }
        return false;
    }

    /**
     * Closes the helper and then the handle it gave out. After this call the adapter must be
     * reopened before any data method is used.
     */
    public void close() {
        if (DBhelper != null)
            DBhelper.close();

        if (db != null) {
            db.close();
        }
    }

    /**
     * Adds or updates a group row, keyed by the id returned from details.getUserId(). The status
     * text is always reset to a fixed prompt. It returns the new row id from insert (-1 on
     * failure) or the number of rows updated.
     */
    public int insertOrUpdateGroup(UserDetail details) {
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_GROUP_NAME, details.getName());
        cVal.put(KEY_GROUP_IMAGE, details.getImage());
        cVal.put(KEY_GROUP_ADMIN_ID, details.getAdminID());
        // When both flags arrive as 1, both are stored as 0. For example, (can_send_to_admin,
        // cannot_send_msg) = (1,1) is saved as (0,0), while (1,0) or (0,1) is saved unchanged.
        if (details.getCanSendToAdmin() == 1 && details.getCannotSendMessage() == 1) {
            cVal.put(KEY_GROUP_CAN_SEND_TO_ADMIN, 0);
            cVal.put(KEY_GROUP_CANNOT_SEND_MSG, 0);
        } else {
            cVal.put(KEY_GROUP_CAN_SEND_TO_ADMIN, details.getCanSendToAdmin());
            cVal.put(KEY_GROUP_CANNOT_SEND_MSG, details.getCannotSendMessage());
        }
        cVal.put(KEY_STATUS, "tap to get group detail");

        int key_id = 0;
        // getGroupDetail returns null when no row exists, which selects the insert path.
        UserDetail chk = getGroupDetail(details.getUserId());
        if (chk == null) {
            cVal.put(KEY_GROUP_ID, details.getUserId());
            // The group id and created_time are written only on insert. An update therefore keeps
            // the original creation time.
            cVal.put(CREATED_TIME, System.currentTimeMillis());
            key_id = (int) db.insert(TABLE_GROUP_MASTER, null, cVal);
        } else {
            key_id = db.update(TABLE_GROUP_MASTER, cVal, KEY_GROUP_ID + "=" + details.getUserId(), null);
        }

        return key_id;
    }

    /**
     * Returns null when no group row matches, unlike getUserDetail, which returns an empty object.
     * The getInt and getString indexes follow the projection order, so cannot_send_msg is read at
     * 4 and can_send_to_admin at 5.
     */
    public UserDetail getGroupDetail(int groupID) {
        Cursor cursor = db.query(TABLE_GROUP_MASTER, new String[]{KEY_GROUP_ID, KEY_GROUP_NAME, KEY_GROUP_IMAGE, KEY_GROUP_ADMIN_ID, KEY_GROUP_CANNOT_SEND_MSG, KEY_GROUP_CAN_SEND_TO_ADMIN}, KEY_GROUP_ID + "=" + groupID, null, null, null, null);

        UserDetail details = null;
        if (cursor != null && cursor.moveToFirst()) {
            details = new UserDetail();

            details.setUserId(cursor.getInt(0));
            details.setName(cursor.getString(1));
            details.setImage(cursor.getString(2));
            details.setAdminId(cursor.getInt(3));
            details.setCannotSendMessage(cursor.getInt(4));
            details.setCanSendToAdmin(cursor.getInt(5));
            details.setIsGroup(true);
            cursor.close();
        } else {
            cursor.close();
        }

        return details;
    }

    /**
     * Appends every group to the caller's list without clearing it first. The query gives no sort
     * order.
     */
    public void addAllGroups(List<UserDetail> list) {
        Cursor cursor = db.query(TABLE_GROUP_MASTER, new String[]{KEY_GROUP_ID, KEY_GROUP_NAME, KEY_GROUP_IMAGE, KEY_GROUP_ADMIN_ID, KEY_LAST_MESSAGE}, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                UserDetail details = new UserDetail();

                details.setUserId(cursor.getInt(0));
                details.setName(cursor.getString(1));
                details.setImage(cursor.getString(2));
                details.setAdminId(cursor.getInt(3));
                details.setMessageId(cursor.getInt(4));
                details.setIsGroup(true);
                // last_message defaults to 0, so groups that have no recorded last message skip
                // the message lookup.
                if (details.getMessageId() != 0) {
                    setUserMessgae(details);
                }
                list.add(details);
            } while (cursor.moveToNext());
            cursor.close();
        }
        // Closes the cursor when the query returned no rows. On the non-empty path it was already
        // closed above.
        if (cursor != null) cursor.close();
    }

    /**
     * Lists the members of one group, each marked as not a group. group_id at index 0 is selected,
     * but the reads start at index 1.
     */
    public ArrayList<UserDetail> getGroupMembers(int groupId) {
        ArrayList<UserDetail> userslist = new ArrayList<>();

        Cursor cur_contacts = db.query(TABLE_GROUP_USER_LIST, new String[]{KEY_GROUP_ID, KEY_USER_ID, KEY_NAME, KEY_PHONE_NO, KEY_PHONE_CODE, KEY_IMAGE, KEY_STATUS}, KEY_GROUP_ID + "=" + groupId, null, null, null, null);

        if (cur_contacts != null && cur_contacts.moveToFirst()) {
            AppLog.Log(TAG, "getGroupMembers", "Total Members are Inserted :: " + cur_contacts.getCount());

            do {
                UserDetail details = new UserDetail();
                details.setIsGroup(false);

                details.setUserId(cur_contacts.getInt(1));
                details.setName(cur_contacts.getString(2));
                details.setPhoneNo(cur_contacts.getString(3));
                details.setPhoneCode(cur_contacts.getString(4));
                details.setImage(cur_contacts.getString(5));
                details.setStatus(cur_contacts.getString(6));

                userslist.add(details);
            } while (cur_contacts.moveToNext());
            cur_contacts.close();
        } else {
            cur_contacts.close();
        }

        return userslist;
    }

    /**
     * Removes one membership row, matched by both group_id and user_id, and logs how many rows
     * were removed.
     */
    public void deleteUerFromGropup(int userID, int groupID) {
        int key_id = db.delete(TABLE_GROUP_USER_LIST, KEY_GROUP_ID + "=" + groupID + " and " + KEY_USER_ID + "=" + userID, null);
        AppLog.Log(TAG, "deleteUerFromGropup", key_id + " User deleted from " + groupID);
    }

    /* Deletes all members of the given group from the group_user table. */
    public void deleteAllGroupUsers(int groupID) {
        int key_id = db.delete(TABLE_GROUP_USER_LIST, KEY_GROUP_ID + "=" + groupID, null);
        AppLog.Log(TAG, "deleteAllGroupUsers", key_id + " User deleted from " + groupID);
    }

    /**
     * Deletes the group row, then all of its members, then its messages: rows with who 2 whose
     * friend_id or user_id equals the group id. Only the message count is logged, because key_id
     * is overwritten.
     */
    public void deleteGroupAndMembers(int groupID) {
        int key_id = db.delete(TABLE_GROUP_MASTER, KEY_GROUP_ID + "=" + groupID, null);
        deleteAllGroupUsers(groupID);
        key_id = db.delete(TABLE_MESSAGE_MASTER, "((" + KEY_FRIEND_ID + "=" + groupID + ") OR (" + KEY_USER_ID + "=" + groupID + ")) AND " + KEY_WHO_ID + "=" + 2, null);
        AppLog.Log(TAG, "deleteGroupAndMembers", "Message Deleted :: " + key_id);
    }

    /**
     * Upserts a member keyed by the (user_id, group_id) pair. It returns the update count, or the
     * new row id from insert, which is -1 on failure.
     */
    public int insertUpdateGroupMember(UserDetail details) {
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_GROUP_ID, details.getGroupID());
        cVal.put(KEY_USER_ID, details.getUserId());
        cVal.put(KEY_NAME, details.getName());
        cVal.put(KEY_PHONE_NO, details.getPhoneNo());
        cVal.put(KEY_PHONE_CODE, details.getPhoneCode());
        cVal.put(KEY_IMAGE, details.getImage());
        cVal.put(KEY_STATUS, details.getStatus());

        int key_id = 0;
        if (isUserPresent(details)) {
            key_id = db.update(TABLE_GROUP_USER_LIST, cVal, KEY_USER_ID + "=" + details.getUserId() + " and " + KEY_GROUP_ID + "=" + details.getGroupID(), null);

            if (key_id == 1) AppLog.Log(TAG, "insertUpdateGroupMember", "Update Success");
            else AppLog.Log(TAG, "insertUpdateGroupMember", "Update Failed");
        } else {
            key_id = (int) db.insert(TABLE_GROUP_USER_LIST, null, cVal);
            if (key_id == 1) AppLog.Log(TAG, "insertUpdateGroupMember", "(Insertion Success");
            else AppLog.Log(TAG, "insertUpdateGroupMember", "Insertion failed");
        }

        return key_id;
    }

    /**
     * True when at least one group_user row has this user in this group.
     */
    public boolean isUserPresent(UserDetail details) {

        Cursor cursor = db.query(TABLE_GROUP_USER_LIST, new String[]{KEY_ID}, KEY_USER_ID + "=" + details.getUserId() + " and " + KEY_GROUP_ID + "=" + details.getGroupID(), null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Aliases the group columns so they line up with the user-list layout: id, name, image,
     * phone_no, phone_code, status, last_message, admin and the two send flags. This lets the
     * reader below use the same indexes 0–9 as getPersonalChats and getPastChats. Phone fields
     * come back as empty strings, and rows are sorted by last_message, highest first.
     */
    public List<UserDetail> getGroupChats() {
        List<UserDetail> userslist = new ArrayList<>();
        String MY_QUERY = "select " + KEY_GROUP_ID + " as " + KEY_ID + "," + KEY_GROUP_NAME + " as " + KEY_NAME + ", " + KEY_GROUP_IMAGE
                + " as " + KEY_IMAGE + ", '' as " + KEY_PHONE_NO + "," + "'' as " + KEY_PHONE_CODE + "," + KEY_STATUS + "," + KEY_LAST_MESSAGE + "," + KEY_GROUP_ADMIN_ID + "," + KEY_GROUP_CANNOT_SEND_MSG + "," + KEY_GROUP_CAN_SEND_TO_ADMIN + " from " + TABLE_GROUP_MASTER;

        MY_QUERY += "\t  order by " + KEY_LAST_MESSAGE + " DESC";

        Cursor cursor = db.rawQuery(MY_QUERY, new String[]{});
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getCount();

            // Walks exactly getCount rows, reading the current row before moving. The break stops
            // the loop when moveToNext reports no further row.
            for (int j = 0; j < count; j++) {
                UserDetail details = new UserDetail();

                details.setUserId(cursor.getInt(0));
                details.setName(cursor.getString(1));
                details.setImage(cursor.getString(2));
                details.setPhoneNo(cursor.getString(3));
                details.setPhoneCode(cursor.getString(4));
                details.setStatus(cursor.getString(5));

                details.setMessageId(cursor.getInt(6));
                int adminId = cursor.getInt(7);
                // A positive admin id marks the row as a group and is the only case where the two
                // send flags are read. For example, admin_id 17 sets isGroup and copies columns 8
                // and 9, while a personal row's literal 0 leaves both flags unset.
                if (adminId > 0) {
                    details.setIsGroup(true);
                    details.setCannotSendMessage(cursor.getInt(8));
                    details.setCanSendToAdmin(cursor.getInt(9));
                }

                details.setAdminId(adminId);
                // Called for every row, including rows whose last_message is 0. setUserMessgae
                // only fills the text and time when a message row has that _id.
                setUserMessgae(details);

                userslist.add(details);
                if (!cursor.moveToNext())
                    break;
            }

            cursor.close();
        }
        if (cursor != null) cursor.close();

        return userslist;
    }

    /**
     * Lists users who are not archived and have a real id, so non-app contacts stored with _id 0
     * are excluded. The constant zeros in the three group columns keep the same ten-column layout,
     * so the shared reader never marks these rows as groups.
     */
    public List<UserDetail> getPersonalChats() {
        List<UserDetail> userslist = new ArrayList<>();
        String MY_QUERY = "" +
                "SELECT _id,display_name,image,phone_no,phone_code,status,last_message, 0 as admin_id, 0 as cannot_send_msg, 0 as can_send_to_admin FROM i_user a " +
                "where archive=0 and _id != 0";

        MY_QUERY += "\t  order by " + KEY_LAST_MESSAGE + " DESC";

        Cursor cursor = db.rawQuery(MY_QUERY, new String[]{});
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getCount();

            for (int j = 0; j < count; j++) {
                UserDetail details = new UserDetail();

                details.setUserId(cursor.getInt(0));
                details.setName(cursor.getString(1));
                details.setImage(cursor.getString(2));
                details.setPhoneNo(cursor.getString(3));
                details.setPhoneCode(cursor.getString(4));
                details.setStatus(cursor.getString(5));

                details.setMessageId(cursor.getInt(6));
                int adminId = cursor.getInt(7);
                if (adminId > 0) {
                    details.setIsGroup(true);
                    details.setCannotSendMessage(cursor.getInt(8));
                    details.setCanSendToAdmin(cursor.getInt(9));
                }

                details.setAdminId(adminId);
                setUserMessgae(details);

                userslist.add(details);
                if (!cursor.moveToNext())
                    break;
            }

            cursor.close();
        }
        if (cursor != null) cursor.close();

        return userslist;
    }

    /**
     * Combines non-archived users and all groups into one list. UNION drops rows that are
     * identical in every column. The ORDER BY applies to the combined result, so user and group
     * chats interleave by their last_message row id.
     */
    public List<UserDetail> getPastChats() {
        List<UserDetail> userslist = new ArrayList<>();
        String MY_QUERY = "" +
                "SELECT * from (SELECT a._id,a.display_name,a.image,a.phone_no,a.phone_code,a.status,a.last_message, 0 as admin_id, 0 as cannot_send_msg, 0 as can_send_to_admin FROM i_user a " +
                "where archive=0 and _id != 0 ) AA ";

        MY_QUERY += " UNION select b." + KEY_GROUP_ID + " as " + KEY_ID + ",b." + KEY_GROUP_NAME + " as " + KEY_NAME + ", b." + KEY_GROUP_IMAGE
                + " as " + KEY_IMAGE + ", '' as " + KEY_PHONE_NO + "," + "'' as " + KEY_PHONE_CODE + ",b." + KEY_STATUS + ",b." + KEY_LAST_MESSAGE + ",b." + KEY_GROUP_ADMIN_ID + ",b." + KEY_GROUP_CANNOT_SEND_MSG + ",b." + KEY_GROUP_CAN_SEND_TO_ADMIN + " from " + TABLE_GROUP_MASTER + " b ";

        MY_QUERY += "\t  order by " + KEY_LAST_MESSAGE + " DESC";

        Cursor cursor = db.rawQuery(MY_QUERY, new String[]{});
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getCount();

            for (int j = 0; j < count; j++) {
                UserDetail details = new UserDetail();

                details.setUserId(cursor.getInt(0));
                details.setName(cursor.getString(1));
                details.setImage(cursor.getString(2));
                details.setPhoneNo(cursor.getString(3));
                details.setPhoneCode(cursor.getString(4));
                details.setStatus(cursor.getString(5));

                details.setMessageId(cursor.getInt(6));
                int adminId = cursor.getInt(7);
                // Group rows carry their real admin id from group_master, and user rows carry the
                // constant 0. This test is what separates the two kinds in the merged list.
                if (adminId > 0) {
                    details.setIsGroup(true);
                    details.setCannotSendMessage(cursor.getInt(8));
                    details.setCanSendToAdmin(cursor.getInt(9));
                }

                details.setAdminId(adminId);
                setUserMessgae(details);

                userslist.add(details);
                if (!cursor.moveToNext())
                    break;
            }

            cursor.close();
        }
        if (cursor != null) cursor.close();

        return userslist;
    }

    /**
     * Lists only archived users. Groups never appear because only i_user is read. The LEFT JOIN
     * fetches each user's last message so rows can be sorted by its time text. Users without a
     * matching message row get a NULL time, which SQLite places after all other values in a DESC
     * sort.
     */
    public List<UserDetail> getArchiveChats() {
        List<UserDetail> userslist = new ArrayList<>();
        String MY_QUERY = "SELECT a._id,a.display_name,a.image,a.phone_no,a.phone_code,a.status,a.last_message FROM i_user a LEFT JOIN message b ON a.last_message=b._id where archive=1 order by b." + KEY_TIME + " DESC";
        Cursor cursor = db.rawQuery(MY_QUERY, new String[]{});
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getCount();

            for (int j = 0; j < count; j++) {
                UserDetail details = new UserDetail();

                details.setUserId(cursor.getInt(0));
                details.setName(cursor.getString(1));
                details.setImage(cursor.getString(2));
                details.setPhoneNo(cursor.getString(3));
                details.setPhoneCode(cursor.getString(4));
                details.setStatus(cursor.getString(5));
                details.setMessageId(cursor.getInt(6));
                setUserMessgae(details);

                userslist.add(details);
                if (!cursor.moveToNext())
                    break;
            }

            cursor.close();
        }
        if (cursor != null) cursor.close();
        return userslist;
    }

    /**
     * Loads the message row whose _id equals details.getMessageId() and copies a last-message text
     * and the message time into details. When no such row exists, details is left unchanged.
     */
    private void setUserMessgae(UserDetail details) {
        Cursor cursor = db.query(TABLE_NAME_MESSAGE, new String[]{KEY_MESSAGE, KEY_TIME, KEY_USER_ID, KEY_MESSAGE_TYPE, KEY_FRIEND_ID}, KEY_ID + "=" + details.getMessageId(), null, null, null, null);
        AppLog.Log(TAG, "setUserMessgae", "KEY_ID: " + String.valueOf(details.getMessageId()));
        if (cursor != null && cursor.moveToFirst()) {
            int type = cursor.getInt(3);
            AppLog.Log(TAG, "setUserMessgae", "Message Type :: " + type);
            // Text messages show their content, other types a short label
            switch (type) {
                case 1:
                    details.setLastMessage(cursor.getString(0));
                    break;
                case 2:
                    details.setLastMessage("image");
                    break;
                case 3:
                    details.setLastMessage("video");
                    break;
                case 4:
                    details.setLastMessage("Location");
                    break;
                case 5:
                    details.setLastMessage("sticker");
                    break;
                case 6:
                    details.setLastMessage("contact");
                    break;
                case 7:
                    details.setLastMessage("sound");
                    break;
                // Type -99 takes its text from a string resource through the stored context. Types
                // not listed here leave the last-message text unset, but the time below is still
                // copied.
                case -99:
                    details.setLastMessage(context.getResources().getString(R.string.user_reversed_message));
                    break;
            }

            details.setMessageTime(cursor.getString(1));
            cursor.close();
        }
        if (cursor != null) cursor.close();
    }

    /* Returns all app users from the user table. */
    public List<UserDetail> getAllUsers() {
        List<UserDetail> userslist = new ArrayList<>();

        // _id != 0 leaves out the non-app contacts. COLLATE NOCASE sorts without regard to case,
        // so "alice" comes before "Bob" rather than after it.
        Cursor cursor = db.query(TABLE_NAME_USER, new String[]{KEY_ID, KEY_NAME, KEY_IMAGE, KEY_PHONE_NO, KEY_PHONE_CODE, KEY_STATUS, KEY_LAST_MESSAGE}, KEY_ID + " != 0", null, null, null, "display_name COLLATE NOCASE");

        if (cursor != null && cursor.moveToFirst()) {

            do {
                UserDetail details = new UserDetail();
                details.setUserId(cursor.getInt(0));
                details.setName(cursor.getString(1));
                details.setImage(cursor.getString(2));
                details.setPhoneNo(cursor.getString(3));
                details.setPhoneCode(cursor.getString(4));
                details.setStatus(cursor.getString(5));
                details.setMessageId(cursor.getInt(6));

                userslist.add(details);
            } while (cursor.moveToNext());

            cursor.close();
        }
        if (cursor != null) cursor.close();

        return userslist;
    }

    /* Returns the non app contacts (stored with _id 0) from the user table. */
    public List<UserDetail> getAllNotUsers() {

        List<UserDetail> userslist = new ArrayList<>();

        // These rows have no real id, so only name and phone fields are read back.
        Cursor cursor = db.query(TABLE_NAME_USER, new String[]{KEY_NAME, KEY_PHONE_NO, KEY_PHONE_CODE}, KEY_ID + " = 0", null, null, null, "display_name COLLATE NOCASE");

        if (cursor != null && cursor.moveToFirst()) {

            do {
                UserDetail details = new UserDetail();
                details.setName(cursor.getString(0));
                details.setPhoneNo(cursor.getString(1));
                details.setPhoneCode(cursor.getString(2));

                userslist.add(details);
            } while (cursor.moveToNext());

            cursor.close();
        }
        if (cursor != null) cursor.close();

        return userslist;
    }

    /**
     * Always returns an object. When no user matches, it is a fresh UserDetail with nothing set,
     * so callers must check its fields instead of checking for null.
     */
    public UserDetail getUserDetail(int userId) {
        Cursor cursor = db.query(TABLE_NAME_USER, new String[]{KEY_ID, KEY_NAME, KEY_IMAGE, KEY_PHONE_NO, KEY_PHONE_CODE, KEY_STATUS, KEY_LAST_MESSAGE}, KEY_ID + " = " + userId, null, null, null, null);
        UserDetail details = new UserDetail();
        if (cursor != null && cursor.moveToFirst()) {
            details.setUserId(cursor.getInt(0));
            details.setName(cursor.getString(1));
            details.setImage(cursor.getString(2));
            details.setPhoneNo(cursor.getString(3));
            details.setPhoneCode(cursor.getString(4));
            details.setStatus(cursor.getString(5));
            details.setMessageId(cursor.getInt(6));
        }
        cursor.close();

        return details;
    }

    /**
     * Like getUserDetail, but reads only the id and the last_message id.
     */
    public UserDetail getUserLastMessage(int userId) {
        Cursor cursor = db.query(TABLE_NAME_USER, new String[]{KEY_ID, KEY_LAST_MESSAGE}, KEY_ID + " = " + userId, null, null, null, null);
        UserDetail details = new UserDetail();
        if (cursor != null && cursor.moveToFirst()) {
            details.setUserId(cursor.getInt(0));
            details.setMessageId(cursor.getInt(1));
        }
        cursor.close();

        return details;
    }

    /**
     * Returns an open cursor that the caller must close. The limit string is appended right after
     * the sort, so it must start with a space and hold the whole clause, such as " LIMIT 20"; an
     * empty string returns every row. The inner query takes the newest rows by _id and the outer
     * query puts them back in ascending order. For example, with messages 1–50 and " LIMIT 20",
     * rows 31–50 come back oldest first.
     */
    public Cursor getMessages(int userID, int friendId, int who, String limit) {
        AppLog.Log(TAG, "getMessages", "userID :: " + userID + " friendId :: " + friendId + " who :: " + who);
        String sortlist = " _id DESC";
        String sortlist2 = " _id ASC";
        String MY_QUERY = "";
        Cursor cursor = null;
        // For groups, userID is ignored: every who-2 row whose friend_id or user_id equals the
        // group id belongs to the chat. For personal chats, both directions between the two users
        // match.
        if (who == 2) {
            MY_QUERY = "SELECT * FROM (SELECT * FROM " + TABLE_MESSAGE_MASTER + " where ((" + KEY_FRIEND_ID + "=" + friendId + ") OR (" + KEY_USER_ID + "=" + friendId + ")) " + "AND " + KEY_WHO_ID + "=" + who + " ORDER BY " + sortlist + limit + ") ORDER BY " + sortlist2;
            cursor = db.rawQuery(MY_QUERY, new String[]{});
        } else {
            MY_QUERY = "SELECT * FROM (SELECT * FROM " + TABLE_MESSAGE_MASTER + " where ((" + KEY_USER_ID + "=" + userID + " AND " + KEY_FRIEND_ID + "=" + friendId + ") OR (" + KEY_USER_ID + "=" + friendId + " AND " + KEY_FRIEND_ID + "=" + userID + ")) " + "AND " + KEY_WHO_ID + "=" + who + " ORDER BY" + sortlist + limit + ") ORDER BY " + sortlist2;
            cursor = db.rawQuery(MY_QUERY, new String[]{});
        }

        AppLog.Log(TAG, "getMessages", "Getting Total No OF Messages ::" + cursor.getCount());
        return cursor;
    }

    /**
     * Uses the same matching rules as getMessages, without a limit. count(*) yields a single row,
     * so the loop reads one value. It returns 0 if the query or column lookup throws.
     */
    public int getMessagesCount(int userID, int friendId, int who) {
        AppLog.Log(TAG, "getMessagesCount", "userID :: " + userID + " friendId :: " + friendId + " who :: " + who);
        String MY_QUERY = "";
        Cursor cursor = null;
        if (who == 2) {
            MY_QUERY = "SELECT count(*) as countx FROM " + TABLE_MESSAGE_MASTER + " where ((" + KEY_FRIEND_ID + "=" + friendId + ") OR (" + KEY_USER_ID + "=" + friendId + ")) " + "AND " + KEY_WHO_ID + "=" + who;
            cursor = db.rawQuery(MY_QUERY, new String[]{});
        } else {
            MY_QUERY = "SELECT count(*) as countx FROM " + TABLE_MESSAGE_MASTER + " where ((" + KEY_USER_ID + "=" + userID + " AND " + KEY_FRIEND_ID + "=" + friendId + ") OR (" + KEY_USER_ID + "=" + friendId + " AND " + KEY_FRIEND_ID + "=" + userID + ")) " + "AND " + KEY_WHO_ID + "=" + who;
            cursor = db.rawQuery(MY_QUERY, new String[]{});
        }
        AppLog.Log(TAG, "getMessagesCount", "Getting Total No OF COUNTTTT Messages ::" + cursor.getCount());
        int count = 0;
        try {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                int xcount = cursor.getInt(cursor.getColumnIndex("countx"));
                count = xcount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cursor.close();
        return count;
    }

    /**
     * Counts unread messages of one kind (who) that userID did not send, across all chats. The
     * aggregate returns a single row, so the trailing LIMIT 99 applies to result rows and leaves
     * the count value itself uncapped.
     */
    public int getUnreadMessagesCountForTabBadges(int userID, int who) {
        AppLog.Log(TAG, "getUnreadMessagesCountForTabBadges", "TabBadgesCount" + " who :: " + who);
        String MY_QUERY = "";
        Cursor cursor = null;
        if (who == 2) {
            MY_QUERY = "SELECT count(*) as countx FROM " + TABLE_MESSAGE_MASTER + " where " + KEY_MESSAGE_READ + "=" + 0 + " AND " + KEY_USER_ID + "!=" + userID + " AND " + KEY_WHO_ID + "=" + who + " limit 99";
            AppLog.Log(TAG, "getMessagesCount", "Tab Badge Group count query ::" + MY_QUERY);
            cursor = db.rawQuery(MY_QUERY, new String[]{});
        } else {
            MY_QUERY = "SELECT count(*) as countx FROM " + TABLE_MESSAGE_MASTER + " where " + KEY_MESSAGE_READ + "=" + 0 + " AND " + KEY_USER_ID + "!=" + userID + " AND " + KEY_WHO_ID + "=" + who + "  limit 99";
            cursor = db.rawQuery(MY_QUERY, new String[]{});
        }

        AppLog.Log(TAG, "getUnreadMessagesCountForTabBadges", "Getting Total Tab Badge UnRead COUNTTTT Messages ::" + cursor.getCount());
        int count = 0;
        try {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                int xcount = cursor.getInt(cursor.getColumnIndex("countx"));
                count = xcount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cursor.close();
        return count;
    }

    /**
     * Groups count unread rows in that group sent by anyone except userID. Personal chats count
     * unread rows sent by friendId to userID, so the user's own outgoing messages never add to the
     * badge.
     */
    public int getUnreadMessagesCount(int userID, int friendId, int who) {
        AppLog.Log(TAG, "getUnreadMessagesCount", "userID :: " + userID + " friendId :: " + friendId + " who :: " + who);
        String MY_QUERY = "";
        Cursor cursor = null;
        if (who == 2) {
            MY_QUERY = "SELECT count(*) as countx FROM " + TABLE_MESSAGE_MASTER + " where " + KEY_MESSAGE_READ + "=" + 0 + " AND " + KEY_USER_ID + "!=" + userID + " AND " + KEY_FRIEND_ID + "=" + friendId + " AND " + KEY_WHO_ID + "=" + who + " limit 30";
            AppLog.Log(TAG, "getUnreadMessagesCount", "Group count query ::" + MY_QUERY);
            cursor = db.rawQuery(MY_QUERY, new String[]{});
        } else {
            MY_QUERY = "SELECT count(*) as countx FROM " + TABLE_MESSAGE_MASTER + " where " + KEY_MESSAGE_READ + "=" + 0
                    + " AND " + KEY_USER_ID + "=" + friendId + " AND " + KEY_FRIEND_ID + "=" + userID
                    + " AND " + KEY_WHO_ID + "=" + who + "  limit 30";
            cursor = db.rawQuery(MY_QUERY, new String[]{});
        }

        AppLog.Log(TAG, "getUnreadMessagesCount", "Getting Total UnRead COUNTTTT Messages ::" + cursor.getCount());
        int count = 0;
        try {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                int xcount = cursor.getInt(cursor.getColumnIndex("countx"));
                count = xcount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cursor.close();
        return count;
    }

    /*
     * Inserts the message when it has no local id yet, otherwise updates the row
     * matching its local id or its temp id.
     * */
    public int insertOrUpdateMessage(MessageModel details) {
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_MESSAGE, details.getMessage());
        cVal.put(KEY_MESSAGE_ID, details.getMessageId());
        cVal.put(KEY_MESSAGE_TYPE, details.getMessageType());
        cVal.put(KEY_USER_ID, details.getUserID());
        cVal.put(KEY_FRIEND_ID, details.getFriendId());
        cVal.put(KEY_TIME, details.getTime());
        cVal.put(KEY_MESSAGE_STATUS, details.getMessageStatus());
        // delivery_time starts as the message time, and updateMessageStatus later overwrites it.
        // display_name is not written here, unlike in insertMessage.
        cVal.put(KEY_DELIVERY_TIME, details.getTime());
        cVal.put(KEY_WHO_ID, details.getWho());
        cVal.put(KEY_MESSAGE_TEMP_ID, details.getTempMsgID());

        AppLog.Log(TAG, "insertOrUpdateMessage", "insertOrUpdateMessage :: " + details);
        int key_id = 0;
        // A local id of 0 means the message has no row yet. The method returns the new row id, or
        // the number of rows updated.
        if (details.getId() == 0) {
            key_id = (int) db.insert(TABLE_NAME_MESSAGE, null, cVal);
        } else {
            key_id = db.update(TABLE_NAME_MESSAGE, cVal, KEY_ID + "=" + details.getId() + " OR " + KEY_MESSAGE_TEMP_ID + "=" + details.getTempMsgID(), null);
        }
        return key_id;
    }

    /**
     * Finds the message by temp id only and raises its status only when the stored value is lower.
     * For example, stored 1 with incoming 3 updates the row, but stored 3 with incoming 2 updates
     * nothing. It returns the count from this first update only.
     */
    public int updateMessageStatusXmpp(MessageModel details) {
        ContentValues cVal = new ContentValues();

        cVal.put(KEY_MESSAGE_STATUS, details.getMessageStatus());
        AppLog.Log(TAG, "updateMessageStatusXmpp", "updateMessageStatus :: " + details);

        int key_id = db.update(TABLE_NAME_MESSAGE, cVal, KEY_MESSAGE_TEMP_ID + "=" + details.getTempMsgID() + " AND " + KEY_MESSAGE_STATUS + "<" + details.getMessageStatus(), null);
        AppLog.Log(TAG, "updateMessageStatusXmpp", "updateId :: " + details.getId() + ";tempmsgid=" + details.getTempMsgID() + "status=" + details.getMessageStatus() + ";db update status=" + key_id);

        // At status 3, every row of this user_id/friend_id pair still at status 2 is raised to 3.
        // Unlike updateMessageStatus, this has no message-id bound.
        if (details.getMessageStatus() == 3) {
            int chgupdate = db.update(TABLE_NAME_MESSAGE, cVal, KEY_MESSAGE_STATUS + "=" + (details.getMessageStatus() - 1) + " AND " + KEY_USER_ID + "=" + details.getUserID() + " AND " + KEY_FRIEND_ID + "=" + details.getFriendId(), null);
            AppLog.Log(TAG, "updateMessageStatusXmpp", "updateId zzzzzzz:: " + details.getId() + ";tempmsgid<" + details.getTempMsgID() + "status=" + details.getMessageStatus() + ";db update status=" + chgupdate);

        }

        return key_id;
    }

    /*
     * Raises the status of the message matching the message id or temp id.
     * On status 3 the older messages of this chat still at status 2 are raised as well.
     * */
    public int updateMessageStatus(MessageModel details) {
        ContentValues cVal = new ContentValues();

        cVal.put(KEY_MESSAGE_STATUS, details.getMessageStatus());
        // Each status change also overwrites delivery_time with the time carried in details.
        cVal.put(KEY_DELIVERY_TIME, details.getTime());

        AppLog.Log(TAG, "updateMessageStatusXmpp", "updateMessageStatus :: " + details);

        int key_id = db.update(TABLE_NAME_MESSAGE, cVal, "(" + KEY_MESSAGE_ID + "="
                + details.getMessageId() + " OR " + KEY_MESSAGE_TEMP_ID + "=" + details.getTempMsgID() + ")"
                + " AND " + KEY_MESSAGE_STATUS + "<" + details.getMessageStatus(), null);

        AppLog.Log(TAG, "updateMessageStatusXmpp", "updateId :: " + details.getId() + ";msgid=" + details.getMessageId() + "status=" + details.getMessageStatus() + ";db update status=" + key_id);

        if (details.getMessageStatus() == 3) {
            // Only older messages in the same direction are raised. For example, with message_id
            // 120 at status 3, rows with message_id below 120, status 2 and the same sender and
            // receiver become status 3 and get the new delivery time.
            int chgupdate = db.update(TABLE_NAME_MESSAGE, cVal, KEY_MESSAGE_ID + "<" + details.getMessageId() + " AND " + KEY_MESSAGE_STATUS + "=" + (details.getMessageStatus() - 1) + " AND " + KEY_USER_ID + "=" + details.getUserID() + " AND " + KEY_FRIEND_ID + "=" + details.getFriendId(), null);
            AppLog.Log(TAG, "updateMessageStatusXmpp", "updateId zzzzzzz:: " + details.getId() + ";msgid<" + details.getMessageId() + "status=" + details.getMessageStatus() + ";db update status=" + chgupdate);

        }

        return key_id;
    }

    /**
     * Sets the download status by local _id, without comparing against the stored value. It
     * returns the number of rows changed.
     */
    public int updateMessageDownloadStatus(int msg_id, int status) {
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_DOWNLOAD_STATUS, status);
        int i = db.update(TABLE_NAME_MESSAGE, cVal, KEY_ID + "=" + msg_id, null);
        AppLog.Log(TAG, "updateMessageDownloadStatus", "updateMessageDownloadStatus :: " + msg_id + ";status:" + status + ";i:" + i);
        return i;
    }

    /**
     * Replaces the message column of the row with this local _id and returns the number of rows
     * changed.
     */
    public int updateMessageFile(int msg_id, String message) {
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_MESSAGE, message);
        int j = db.update(TABLE_NAME_MESSAGE, cVal, KEY_ID + "=" + msg_id, null);
        AppLog.Log(TAG, "updateMessageFile", "updateMessageFile :: " + msg_id + ";message:" + message + ";i:" + j);
        return j;
    }

    /**
     * Returns 0 when no row has this _id or when the query throws, which looks the same as a
     * stored status of 0.
     */
    public int getDownloadStatus(int msg_id) {
        int status = 0;
        try {
            String MY_QUERY = "SELECT download_status  FROM " + TABLE_MESSAGE_MASTER + " where _id=" + msg_id;
            Cursor cursor = db.rawQuery(MY_QUERY, new String[]{});
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                status = cursor.getInt(cursor.getColumnIndex("download_status"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public int getMessageReadStatus(int msg_id) {
        int status = 0;
        try {
            String MY_QUERY = "SELECT message_read  FROM " + TABLE_MESSAGE_MASTER + " where _id=" + msg_id;
            Cursor cursor = db.rawQuery(MY_QUERY, new String[]{});
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                status = cursor.getInt(cursor.getColumnIndex("message_read"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Reads key_status by local _id. A missing row or an exception yields 0.
     */
    public int getMessageStatus(int msg_id) {
        int status = 0;
        try {
            String MY_QUERY = "SELECT key_status  FROM " + TABLE_MESSAGE_MASTER + " where _id=" + msg_id;
            Cursor cursor = db.rawQuery(MY_QUERY, new String[]{});
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                status = cursor.getInt(cursor.getColumnIndex("key_status"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Matches on server message id or temp id. It returns null when nothing matches. When several
     * rows match, the loop rereads the first row, so that row's text is returned.
     */
    public String getMessage(int msg_id, int tempmsg_id) {
        String message = null;
        try {
            String MY_QUERY = "SELECT message  FROM " + TABLE_MESSAGE_MASTER + " where " + KEY_MESSAGE_ID + "=" + msg_id + " OR " + KEY_MESSAGE_TEMP_ID + "=" + tempmsg_id;
            Cursor cursor = db.rawQuery(MY_QUERY, new String[]{});
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                message = cursor.getString(cursor.getColumnIndex("message"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    public int updateMessagesRead_old(MessageModel details) {
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_MESSAGE_READ, 1);

        AppLog.Log(TAG, "updateMessagesRead_old", "updateMessageStatus :: " + details);

        // The local _id is compared with details.getMessageId(), not with details.getId().
        int key_id = db.update(TABLE_NAME_MESSAGE, cVal, KEY_ID + "=" + details.getMessageId(), null);

        return key_id;
    }

    /**
     * Sets the given read value on every row with this temp id, without checking the stored value.
     */
    public int updateMessagesReadXmpp(int tmp_msg_id, int read_status) {
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_MESSAGE_READ, read_status);
        int i = db.update(TABLE_NAME_MESSAGE, cVal, KEY_MESSAGE_TEMP_ID + "=" + tmp_msg_id, null);
        AppLog.Log(TAG, "updateMessagesReadXmpp", "updateMessageReadStatus :: " + tmp_msg_id + ";KEY_MESSAGE_READ:" + read_status + ":result" + i);
        return i;
    }

    /**
     * With who 1, messages in both directions between the two users are marked read. Any other who
     * value marks every row whose friend_id equals friend_id, whoever sent it. It returns the
     * number of rows changed.
     */
    public int updateAllMessagesRead(int user_id, int friend_id, int who) {
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_MESSAGE_READ, 1);

        int key_id = 0;
        if (who == 1) {
            key_id = db.update(TABLE_NAME_MESSAGE, cVal, "( " + KEY_USER_ID + "=" + friend_id + " AND " + KEY_FRIEND_ID + "=" + user_id + " ) OR ( " + KEY_USER_ID + "=" + user_id + " AND " + KEY_FRIEND_ID + "=" + friend_id + ")", null);
        } else {
            key_id = db.update(TABLE_NAME_MESSAGE, cVal, KEY_FRIEND_ID + "=" + friend_id, null);
        }
        AppLog.Log(TAG, "updateAllMessagesRead", "updateAllMessageReadStatus :: " + 1);

        return key_id;
    }

    public int updateMessagesRead(int msg_id, int read_status) {
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_MESSAGE_READ, read_status);
        // Rows already at 1 are skipped, so the method returns 0 when the message was already
        // marked read.
        int i = db.update(TABLE_NAME_MESSAGE, cVal, KEY_ID + "=" + msg_id + " AND " + KEY_MESSAGE_READ + " != 1", null);
        AppLog.Log(TAG, "updateMessagesRead", "updateMessageReadStatus :: " + msg_id + ";KEY_MESSAGE_READ:" + read_status + ":result" + i);

        return i;
    }


    /**
     * Writes the server id and status by local _id, but only when the stored status is lower or
     * equal to 5. For example, stored 5 with incoming 2 is applied, while stored 3 with incoming 2
     * is not.
     */
    public int updateMessageId(MessageModel details) {
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_MESSAGE_ID, details.getMessageId());
        cVal.put(KEY_MESSAGE_STATUS, details.getMessageStatus());

        int key_id = db.update(TABLE_NAME_MESSAGE, cVal, KEY_ID + "=" + details.getId() + " AND ( " + KEY_MESSAGE_STATUS + " < " + details.getMessageStatus() + " OR " + KEY_MESSAGE_STATUS + " = 5 )", null);
        AppLog.Log(TAG, "updateMessageId", "updateId :: " + details.getId() + ";msgid=" + details.getMessageId() + "status=" + details.getMessageStatus() + ";db update status=" + key_id);

        return key_id;
    }

    /**
     * The server id is written unconditionally. The status is written only when the stored status
     * is still 0. The returned count comes from the first update.
     */
    public int updateServerMessageId(MessageModel details) {
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_MESSAGE_ID, details.getMessageId());

        int key_id = db.update(TABLE_NAME_MESSAGE, cVal, KEY_ID + "=" + details.getId(), null);

        ContentValues cVal1 = new ContentValues();
        cVal1.put(KEY_MESSAGE_STATUS, details.getMessageStatus());

        db.update(TABLE_NAME_MESSAGE, cVal1, KEY_ID + "=" + details.getId() + " AND " + KEY_MESSAGE_STATUS + " = 0", null);

        AppLog.Log(TAG, "updateServerMessageId", "updateId :: " + details.getId() + ";msgid=" + details.getMessageId() + ";db update status=" + key_id);

        return key_id;
    }

    /**
     * Overwrites content, server id, status, type and temp id of a stored message. It matches by
     * message_id when xmpp_push is 0 and by temp id otherwise. The method returns a row count in
     * most cases, and a local _id in one case (below).
     */
    public int updateMessageIdXmpp(MessageModel details, int xmpp_push) {
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_MESSAGE, details.getMessage());
        cVal.put(KEY_MESSAGE_ID, details.getMessageId());
        cVal.put(KEY_MESSAGE_STATUS, details.getMessageStatus());
        cVal.put(KEY_MESSAGE_TYPE, details.getMessageType());
        cVal.put(KEY_MESSAGE_TEMP_ID, details.getTempMsgID());

        int key_id = 0;
        if (xmpp_push == 0) {
            key_id = db.update(TABLE_NAME_MESSAGE, cVal, KEY_MESSAGE_ID + "=" + details.getMessageId(), null);
        } else {
            key_id = db.update(TABLE_NAME_MESSAGE, cVal, KEY_MESSAGE_TEMP_ID + "=" + details.getTempMsgID(), null);
        }

        // When exactly one row changed, the row's local _id is looked up by temp id and returned
        // instead of the count. For example, one update of a row with _id 42 returns 42. If that
        // lookup finds nothing, 0 is returned, and insertMessage then inserts a new row.
        if (key_id == 1) {
            int keyid = 0;
            Cursor cursor = db.query(TABLE_NAME_MESSAGE, new String[]{KEY_ID}, KEY_MESSAGE_TEMP_ID + "=" + details.getTempMsgID(), null, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                try {
                    cursor.moveToFirst();
                    keyid = cursor.getColumnIndex(KEY_ID);
                    keyid = cursor.getInt(keyid);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            cursor.close();
            key_id = keyid;
        }

        AppLog.Log(TAG, "updateMessageIdXmpp", "updateId :: " + details.getId() + ";msgid=" + details.getMessageId() + "status=" + details.getMessageStatus() + ";db update status=" + key_id);

        return key_id;

    }


    public int deleteMessageId(int id) {
        AppLog.Log(TAG, "deleteMessageId", " Message delete requested " + id);

        int key_id = db.delete(TABLE_NAME_MESSAGE, KEY_ID + "=" + id, null);

        AppLog.Log(TAG, "deleteMessageId", key_id + " Message deleted from chat  " + id);

        return key_id;
    }

    public int reverseMessage(MessageModel details) {
        int count = 0;
        // Runs only when the local id or the temp id is non-zero, although the query and update
        // match on temp id or server message_id. Matching rows get an empty text and the type from
        // details. setUserMessgae shows type -99 as a string resource.
        if (details.getId() != 0 || details.getTempMsgID() != 0) {
            Cursor cursor = db.query(TABLE_NAME_MESSAGE, new String[]{KEY_MESSAGE_ID}, KEY_MESSAGE_TEMP_ID + "=" + details.getTempMsgID() + " OR " + KEY_MESSAGE_ID + "=" + details.getMessageId(), null, null, null, null);
            if (cursor.getCount() > 0) {
                ContentValues cVal = new ContentValues();
                cVal.put(KEY_MESSAGE, "");
                cVal.put(KEY_MESSAGE_TYPE, details.getMessageType());
                count = db.update(TABLE_NAME_MESSAGE, cVal, KEY_MESSAGE_TEMP_ID + "=" + details.getTempMsgID() + " OR " + KEY_MESSAGE_ID + "=" + details.getMessageId(), null);
            }
            cursor.close();
        }
        return count;
    }

    // Updates an already stored message found by message id or temp id, otherwise inserts it.
    public int insertMessage(MessageModel details) {

        // Tries three steps in order: update by server message_id, then update by temp id, then
        // insert. For example, server id 0 with a stored temp id 7 is handled in step two, while a
        // message with neither id stored is inserted. Any non-zero result from
        // updateMessageIdXmpp, either a count or an _id, skips the insert.
        int count = 0;
        if (details.getMessageId() != 0) {
            Cursor cursor = db.query(TABLE_NAME_MESSAGE, new String[]{KEY_MESSAGE_ID}, KEY_MESSAGE_ID + "=" + details.getMessageId(), null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.close();
                count = updateMessageIdXmpp(details, 0);
            } else {
                cursor.close();
            }
        }

        if (count == 0 && details.getTempMsgID() != 0) {
            Cursor cursor = db.query(TABLE_NAME_MESSAGE, new String[]{KEY_MESSAGE_ID}, KEY_MESSAGE_TEMP_ID + "=" + details.getTempMsgID(), null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.close();
                count = updateMessageIdXmpp(details, 1);
            } else {
                cursor.close();
            }
        }

        if (count == 0) {
            ContentValues cVal = new ContentValues();
            cVal.put(KEY_MESSAGE, details.getMessage());
            cVal.put(KEY_MESSAGE_ID, details.getMessageId());
            cVal.put(KEY_MESSAGE_TYPE, details.getMessageType());
            cVal.put(KEY_USER_ID, details.getUserID());
            cVal.put(KEY_FRIEND_ID, details.getFriendId());
            cVal.put(KEY_TIME, details.getTime());
            cVal.put(KEY_MESSAGE_STATUS, details.getMessageStatus());
            cVal.put(KEY_DELIVERY_TIME, details.getTime());
            cVal.put(KEY_WHO_ID, details.getWho());
            // display_name is written only on this insert path, so an update through
            // updateMessageIdXmpp keeps the stored name.
            cVal.put(KEY_DISPLAY_NAME, details.getDisplayName());
            cVal.put(KEY_MESSAGE_TEMP_ID, details.getTempMsgID());

            AppLog.Log(TAG, "insertMessage", "Message :: " + details);
            // Returns the new row id, or -1 if the insert fails.
            count = (int) db.insert(TABLE_NAME_MESSAGE, null, cVal);
        }
        return count;
    }

    /**
     * Stores a message row id as the chat's last message. When isGroupOrUser is false it targets
     * i_user by _id; when true it targets group_master by group_id. It returns the number of rows
     * changed.
     */
    public int updateLastMessageId(int messageID, int userID, boolean isGroupOrUser) {
        AppLog.Log(TAG, "updateLastMessageId", "Getting message id  :: " + messageID + " and USer ID :: " + userID);

        ContentValues cVal = new ContentValues();
        cVal.put(KEY_LAST_MESSAGE, messageID);

        int key_id = 0;

        if (isGroupOrUser == false) {
            key_id = db.update(TABLE_NAME_USER, cVal, KEY_ID + "=" + userID, null);
        } else {
            key_id = db.update(TABLE_GROUP_MASTER, cVal, KEY_GROUP_ID + "=" + userID, null);
        }
        return key_id;
    }

    /**
     * Deletes every i_user row with this _id. Called with 0, it removes all non-app contacts, just
     * as deleteNotUsers does.
     */
    public int deleteUser(int userid) {
        AppLog.Log(TAG, "deleteUser", "User delete requested " + userid);

        int key_id = db.delete(TABLE_NAME_USER, KEY_ID + "=" + userid, null);

        AppLog.Log(TAG, "deleteUser", key_id + " User deleted from chat list " + userid);

        return key_id;
    }

    /**
     * Uses the same matching as getMessages: for groups, all who-2 rows tied to the group id; for
     * personal chats, both directions between the two users.
     */
    public int deleteChat(int userID, int friendId, int who) {
        AppLog.Log(TAG, "deleteChat", "Chat delete requested " + userID);

        int key_id = 0;
        if (who == 2) {
            key_id = db.delete(TABLE_MESSAGE_MASTER, "((" + KEY_FRIEND_ID + "=" + friendId + ") OR (" + KEY_USER_ID + "=" + friendId + ")) AND " + KEY_WHO_ID + "=" + who, null);
        } else {
            key_id = db.delete(TABLE_MESSAGE_MASTER, "((" + KEY_USER_ID + "=" + userID + " AND " + KEY_FRIEND_ID + "=" + friendId + ") OR (" + KEY_USER_ID + "=" + friendId + " AND " + KEY_FRIEND_ID + "=" + userID + ")) AND " + KEY_WHO_ID + "=" + who, null);
        }

        AppLog.Log(TAG, "deleteChat", key_id + " User messages from chat list deleted, userid" + userID + ",friend:" + friendId);

        return key_id;
    }

    /**
     * Sets archive to 1 on the user row, and restoreArchiveChat sets it back to 0. Group rows have
     * an archive column, but these two methods never touch it.
     */
    public int archiveChat(int key_id) {
        AppLog.Log(TAG, "archiveChat", "User archive requested " + key_id);
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_ARCHIVE, 1);
        int result = db.update(TABLE_NAME_USER, cVal, KEY_ID + "=" + key_id, null);

        AppLog.Log(TAG, "archiveChat", result + " User deleted from chat list with key id " + key_id);

        return result;
    }

    public int restoreArchiveChat(int key_id) {
        AppLog.Log(TAG, "restoreArchiveChat", "User archive requested " + key_id);

        ContentValues cVal = new ContentValues();
        cVal.put(KEY_ARCHIVE, 0);
        int result = db.update(TABLE_NAME_USER, cVal, KEY_ID + "=" + key_id, null);

        AppLog.Log(TAG, "restoreArchiveChat", result + " User deleted from chat list with key id " + key_id);

        return result;
    }

    /**
     * Removes every message row but keeps users and groups. Their last_message ids then point to
     * no row, so setUserMessgae leaves the last-message text unset.
     */
    public int deleteAllChats() {
        int result = db.delete(TABLE_MESSAGE_MASTER, null, null);
        AppLog.Log(TAG, "deleteAllChats", "*************** All Chats Deleted");
        return result;
    }

    public int deleteNotUsers() {
        int deletedNums = db.delete(TABLE_NAME_USER, KEY_ID + "=0", null);

        AppLog.Log(TAG, "deleteNotUsers", deletedNums + "Not users deleted count: " + String.valueOf(deletedNums));

        return deletedNums;
    }

    /**
     * Non-app contacts (id 0) are matched by phone number among the _id 0 rows. Other users are
     * matched by _id. Either way it updates first and inserts when nothing matched, and returns
     * the update count or the new row id (-1 on failure).
     */
    public int insertOrUpdateUser(UserDetail details) {
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_ID, details.getUserId());
        cVal.put(KEY_NAME, details.getName());
        cVal.put(KEY_IMAGE, details.getImage());
        cVal.put(KEY_PHONE_NO, details.getPhoneNo());
        cVal.put(KEY_PHONE_CODE, details.getPhoneCode());
        cVal.put(KEY_EMAIL, details.getEmail());
        cVal.put(KEY_STATUS, details.getStatus());
        // Every save resets archive to 0, so saving an archived user moves it back to the active
        // lists.
        cVal.put(KEY_ARCHIVE, 0);
        int key_id = 0;
        if (details.getUserId() == 0) {
            // The phone number is bound as an argument. String.valueOf turns a null phone number
            // into the text "null" before it is compared.
            key_id = db.update(TABLE_NAME_USER, cVal, KEY_PHONE_NO + " = ? AND " + KEY_ID + " =  0", new String[]{String.valueOf(details.getPhoneNo())});
            if (key_id == 0) {
                key_id = (int) db.insert(TABLE_NAME_USER, null, cVal);
            }
        } else {
            key_id = db.update(TABLE_NAME_USER, cVal, KEY_ID + "=" + details.getUserId(), null);
            if (key_id == 0) {
                key_id = (int) db.insert(TABLE_NAME_USER, null, cVal);
                AppLog.Log(TAG, "insertOrUpdateUser", "User Inserted Success");
            } else {
                AppLog.Log(TAG, "insertOrUpdateUser", "User Updated Success");
            }
        }

        return key_id;
    }

    /**
     * Returns the new row id, or -1 when status_text already holds the same text.
     */
    public int insertStatus(String status) {
        int x = 0;
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_STATUS_TEXT, status);

        try {
            x = (int) db.insert(TABLE_STATUS, null, cVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Deletes the row whose text matches exactly, using a bound argument, and returns the number
     * removed. An exception yields 0.
     */
    public int deleteStatus(String status) {
        int x = 0;
        try {
            x = db.delete(TABLE_STATUS, KEY_STATUS_TEXT + "=?", new String[]{String.valueOf(status)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

    public ArrayList<String> getStatusList() {
        ArrayList<String> statuslist = new ArrayList<String>();
        try {
            // Sorted by _id. An exception leaves the list empty or partly filled.
            Cursor cursor = db.query(TABLE_STATUS, new String[]{KEY_STATUS_TEXT}, null, null, null, null, "_id");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    statuslist.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statuslist;
    }

    /**
     * An empty projection array makes the query select every column. Columns are therefore read by
     * their position in CREATE_TABLE: _id, image, ext, category, timestamp. The timestamp column
     * is TEXT, so the DESC sort compares text.
     */
    public List<StickerItem> getAllDetails() {
        List<StickerItem> detailList = new ArrayList<StickerItem>();

        Cursor cursor = db.query(TABLE_NAME, new String[]{}, null, null,
                null, null, TIMESTAMP + " DESC ");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                StickerItem obj = new StickerItem();
                obj.setId(cursor.getString(0));
                obj.setImage(cursor.getString(1));
                obj.setExtension(cursor.getString(2));
                obj.setCategory(cursor.getString(3));
                obj.setTime(cursor.getString(4));
                detailList.add(obj);
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        return detailList;
    }

    /**
     * Inserts with the caller's _id. A duplicate _id makes the insert fail instead of replacing
     * the row, so isImagePresent can be used to check first.
     */
    public void insertInTable(StickerItem mStickerItem) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, mStickerItem.getId());
        values.put(IMAGE, mStickerItem.getImage());
        values.put(EXT, mStickerItem.getExtension());
        values.put(CATEGORY, mStickerItem.getCategory());
        values.put(TIMESTAMP, mStickerItem.getTime());
        if (values != null) {
            try {
                db.insert(TABLE_NAME, null, values);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    public StickerItem getStickerDetail(String imageId) {
        AppLog.Log(TAG, "getStickerDetail", "id::" + imageId);
        // Only the part before the first dot is matched against image. For example, "smile.png"
        // looks up "smile", and a name without a dot is used whole. Category and timestamp are
        // selected but not copied into the result.
        Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_ID, IMAGE, EXT, CATEGORY, TIMESTAMP}, IMAGE + "=?", new String[]{imageId.split("\\.")[0]}, null, null, null);

        StickerItem details = null;
        if (cursor != null && cursor.moveToFirst()) {
            details = new StickerItem();
            details.setId(cursor.getInt(0) + "");
            details.setImage(cursor.getString(1));
            details.setExtension(cursor.getString(2));
            cursor.close();
        } else {
            cursor.close();
        }

        return details;
    }

    /**
     * Despite the name, it looks up table_sticker by _id, bound as a parameter. It returns true
     * when any row has that id.
     */
    public boolean isImagePresent(String id) {

        String selectQuery = "SELECT " + KEY_ID + " FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{id});

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /******************************************************
     * DB QUERIES FOR SENTENCES
     ********************************************************/


    public int insertSentence(String status) {
        // Returns the new row id, or -1 when the same sentence is already stored.
        int x = 0;
        ContentValues cVal = new ContentValues();
        cVal.put(KEY_SENTENCE_TEXT, status);

        try {
            x = (int) db.insert(TABLE_SENTENCE, null, cVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

    public int deleteSentence(String status) {
        int x = 0;
        try {
            // Deletes by exact text match and returns the count, or 0 on an exception.
            x = db.delete(TABLE_SENTENCE, KEY_SENTENCE_TEXT + "=?", new String[]{String.valueOf(status)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

    public ArrayList<String> getSentenceList() {
        ArrayList<String> sentencelist = new ArrayList<String>();
        try {
            // Returns the sentences ordered by _id.
            Cursor cursor = db.query(TABLE_SENTENCE, new String[]{KEY_SENTENCE_TEXT}, null, null, null, null, "_id");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    sentencelist.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sentencelist;
    }

    /**
     * Deletes every message sent by friendId, then every message sent by userId, across all chats,
     * not just the chat between them. Only the second delete's count is returned.
     */
    public int deleteMessages(int friendId, int userId) {
        int x = 0;
        try {
            x = db.delete(TABLE_NAME_MESSAGE, KEY_USER_ID + "=" + friendId, null);
            x = db.delete(TABLE_NAME_MESSAGE, KEY_USER_ID + "=" + userId, null);
        } catch (Exception e) {
            AppLog.LogE(TAG, "deleteMessages", e.toString());
        }
        return x;
    }


    /**
     * Creates the schema on first open and is called on version changes. The adapter reaches it
     * only through getWritableDatabase and close.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            AppLog.Log(TAG, "onCreate", "TABLE_NAME_USER ::" + CREATE_USER_MASTER);
            AppLog.Log(TAG, "onCreate", "TABLE_MESSAGE_MASTER :: " + CREATE_TABLE_MESSAGE_MASTER);
            AppLog.Log(TAG, "onCreate", "TABLE_GROUP_MASTER :: " + CREATE_TABLE_GROUP_MASTER);
            AppLog.Log(TAG, "onCreate", "TABLE_GROUP_MASTER ::" + CREATE_GROUP_USER);
            AppLog.Log(TAG, "onCreate", "CREATE_STATUS_TABLE :: " + CREATE_STATUS_TABLE);
            AppLog.Log(TAG, "onCreate", "CREATE_SENTENCE_TABLE :: " + CREATE_SENTENCE_TABLE);

            // Each statement uses IF NOT EXISTS, so running onCreate again over an existing
            // database keeps the tables and data already there.
            db.execSQL(CREATE_STATUS_TABLE);
            db.execSQL(CREATE_USER_MASTER);
            db.execSQL(CREATE_TABLE_MESSAGE_MASTER);
            db.execSQL(CREATE_TABLE_GROUP_MASTER);
            db.execSQL(CREATE_GROUP_USER);
            db.execSQL(CREATE_TABLE);
            db.execSQL(CREATE_SENTENCE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppLog.Log(TAG, "onUpgrade", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

            // Drops only a table named titles and then reruns onCreate. Because of IF NOT EXISTS,
            // existing tables keep their old schema and data, and only missing tables are created.
            db.execSQL("DROP TABLE IF EXISTS titles");
            onCreate(db);
        }
    }
}
