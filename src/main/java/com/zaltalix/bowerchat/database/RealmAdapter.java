/*
 * Static data-access layer over a Realm database for a chat app. Each method takes a Realm from
 * its caller and works on the Broadcast, BroadcastUser, Group, GroupUser, Message, NotUser, Status
 * and User objects. Readers copy rows into UserDetail, MessageModel or detached Message values for
 * screens; writers open their own begin/commit transaction around the change. Most failures are
 * printed and turned into a default return (0, false, null or an empty list) instead of being
 * thrown. Local message, broadcast and status ids come from counters on MyApplication, while
 * message_id and temp_message_id are matched against the ids in the model passed in. Most
 * conversation readers choose between two query shapes based on the who argument.
 */
package com.zaltalix.bowerchat.database;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import com.zaltalix.bowerchat.ChatActivity;
import com.zaltalix.bowerchat.MyApplication;
import com.zaltalix.bowerchat.R;
import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.models.MessageModel;
import com.zaltalix.bowerchat.models.TwoIntValue;
import com.zaltalix.bowerchat.models.UserDetail;
import com.zaltalix.bowerchat.realmObjects.Broadcast;
import com.zaltalix.bowerchat.realmObjects.BroadcastUser;
import com.zaltalix.bowerchat.realmObjects.Group;
import com.zaltalix.bowerchat.realmObjects.GroupUser;
import com.zaltalix.bowerchat.realmObjects.Message;
import com.zaltalix.bowerchat.realmObjects.NotUser;
import com.zaltalix.bowerchat.realmObjects.Status;
import com.zaltalix.bowerchat.realmObjects.User;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RealmAdapter {

    /**
     * Tag passed to AppLog by every logging call in this class.
     */
    private static final String TAG = RealmAdapter.class.getSimpleName();

    /**
     * Takes the next broadcast id from the counter on MyApplication through incrementAndGet; the
     * Realm argument is not read. If the increment throws, the error is printed and 0 is returned,
     * so a 0 result means no id was taken.
     */
    public static int getNextBroadcastID(Realm newRealm) {
        int id = 0;

        try {

            id = MyApplication.priKeyBroadcast.incrementAndGet();
        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Creates or refreshes the Broadcast row whose group_id equals detail's user id, using
     * getBroadcastDetail as the existence check. Admin, send flags, name, image and a fixed status
     * text are staged on an unmanaged object first. That object is inserted only when no row
     * exists; otherwise the existing rows are edited directly and the staged object is discarded.
     */
    public static void insertOrUpdateBroadcast(UserDetail detail, Realm realm) {

        try {
            Broadcast either;
            either = new Broadcast();
            either.setAdmin_id(detail.getAdminID());
            either.setCan_send_to_admin(detail.getCanSendToAdmin());
            either.setCannot_send_message(detail.getCannotSendMessage());
            either.setGroup_name(detail.getName());
            either.setGroup_image(detail.getImage());
            either.setStatus("tap to get group detail");

            // getBroadcastDetail returns null both when no row matches and when its own query
            // throws, so a failed lookup also sends the call down the insert path.
            if (getBroadcastDetail(detail.getUserId(), realm) == null) {

                either.setGroup_id(detail.getUserId());
                // created_time is written only on insert, as the decimal string of
                // System.currentTimeMillis(); an existing broadcast keeps its original value and
                // its status text.
                either.setCreated_time(String.valueOf(System.currentTimeMillis()));

                realm.beginTransaction();
                // copyToRealm copies the unmanaged object into the database inside its own
                // transaction; the local object stays unmanaged afterwards.
                realm.copyToRealm(either);
                realm.commitTransaction();
            } else {
                // The rows are queried again as live, managed results because getBroadcastDetail
                // hands back a detached UserDetail that cannot be written back.
                RealmResults<Broadcast> result = realm.where(Broadcast.class).equalTo("group_id", detail.getUserId()).findAll();
                if (result.size() != 0) {
                    // One transaction covers every row that shares the group_id, so on a failure
                    // cancelTransaction discards the edits to all of them together.
                    realm.beginTransaction();
                    for (int j = 0; j < result.size(); j++) {

                        result.get(j).setCannot_send_message(detail.getCannotSendMessage());
                        result.get(j).setCan_send_to_admin(detail.getCanSendToAdmin());
                        result.get(j).setAdmin_id(detail.getAdminID());
                        result.get(j).setGroup_image(detail.getImage());
                        result.get(j).setGroup_name(detail.getName());
                        // Re-setting group_id writes the value the rows were matched on, so their
                        // key stays the same.
                        result.get(j).setGroup_id(detail.getUserId());
                    }

                    realm.commitTransaction();
                }
            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
            // Rolls back whichever of the two transactions was open when the exception occurred.
            realm.cancelTransaction();
        }
    }

    /**
     * Group counterpart of insertOrUpdateBroadcast, with getGroupDetail as the existence check. An
     * existing group gets new admin, flags, name and image. Its archive, mute, last_message,
     * created_time and status fields are not written here.
     */
    public static void insertOrUpdateGroup(UserDetail detail, Realm realm) {

        try {
            Group either;
            either = new Group();
            either.setAdmin_id(detail.getAdminID());
            either.setCan_send_to_admin(detail.getCanSendToAdmin());
            either.setCannot_send_message(detail.getCannotSendMessage());
            either.setGroup_name(detail.getName());
            either.setGroup_image(detail.getImage());
            either.setStatus("tap to get group detail");

            if (getGroupDetail(detail.getUserId(), realm) == null) {

                either.setGroup_id(detail.getUserId());
                // Set only for a new group; the value is the epoch milliseconds as a decimal
                // string.
                either.setCreated_time(String.valueOf(System.currentTimeMillis()));

                realm.beginTransaction();
                realm.copyToRealm(either);
                realm.commitTransaction();
            } else {
                // Fetched as live results so the setters below write to the stored rows rather
                // than to a detached copy.
                RealmResults<Group> result = realm.where(Group.class).equalTo("group_id", detail.getUserId()).findAll();
                if (result.size() != 0) {
                    // All matching groups are edited in a single transaction and committed
                    // together.
                    realm.beginTransaction();
                    for (int j = 0; j < result.size(); j++) {

                        result.get(j).setCannot_send_message(detail.getCannotSendMessage());
                        result.get(j).setCan_send_to_admin(detail.getCanSendToAdmin());
                        result.get(j).setAdmin_id(detail.getAdminID());
                        result.get(j).setGroup_image(detail.getImage());
                        result.get(j).setGroup_name(detail.getName());
                        result.get(j).setGroup_id(detail.getUserId());
                    }

                    realm.commitTransaction();
                }
            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
        }


    }

    /**
     * Lists every Group, archived or not, sorted by group_name ascending, as UserDetail values
     * flagged as groups. Both groupId and userId carry the group_id, and messageId carries
     * last_message. The last-message text is not filled here. If the query or a copy throws, the
     * list holds whatever entries were added before the failure.
     */
    public static List<UserDetail> getAllGroups(Realm newRealm) {

        List<UserDetail> items = new ArrayList<>();

        try {

            // Sorting happens in the database, so callers receive names already in ascending
            // order.
            RealmResults<Group> result = newRealm.where(Group.class).findAllSorted("group_name", Sort.ASCENDING);

            for (int i = 0; i < result.size(); i++) {

                UserDetail detail = new UserDetail();
                Group group = result.get(i);
                detail.setGroupId(group.getGroup_id());
                detail.setIsGroup(true);
                detail.setMessageId(group.getLast_message());
                detail.setAdminId(group.getAdmin_id());
                detail.setCannotSendMessage(group.getCannot_send_message());
                detail.setCanSendToAdmin(group.getCan_send_to_admin());
                detail.setImage(group.getGroup_image());
                detail.setName(group.getGroup_name());
                detail.setUserId(group.getGroup_id());

                items.add(detail);

            }


        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Returns the first Group whose group_id equals userId, copied into a detached UserDetail with
     * isGroup true. It returns null when nothing matches or the query throws. insertOrUpdateGroup
     * relies on that null to choose between insert and update.
     */
    public static UserDetail getGroupDetail(int userId, Realm newRealm) {

        UserDetail group = new UserDetail();

        try {

            RealmResults<Group> result = newRealm.where(Group.class).equalTo("group_id", userId).findAll();

            if (result.size() == 0) {

                // Null rather than an empty detail lets callers test for existence with a single
                // comparison.
                group = null;
            } else {
                group.setUserId(result.get(0).getGroup_id());
                group.setName(result.get(0).getGroup_name());
                group.setImage(result.get(0).getGroup_image());
                group.setAdminId(result.get(0).getAdmin_id());
                group.setCannotSendMessage(result.get(0).getCannot_send_message());
                group.setCanSendToAdmin(result.get(0).getCan_send_to_admin());
                group.setIsGroup(true);
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            group = null;
        }

        return group;
    }

    /**
     * Broadcast twin of getGroupDetail, returning null when nothing matches or the query fails.
     * The result also has isGroup set to true, so that flag alone does not separate a broadcast
     * from a group.
     */
    public static UserDetail getBroadcastDetail(int userId, Realm newRealm) {

        UserDetail group = new UserDetail();

        try {

            RealmResults<Broadcast> result = newRealm.where(Broadcast.class).equalTo("group_id", userId).findAll();

            if (result.size() == 0) {

                group = null;
            } else {
                group.setUserId(result.get(0).getGroup_id());
                group.setName(result.get(0).getGroup_name());
                group.setImage(result.get(0).getGroup_image());
                group.setAdminId(result.get(0).getAdmin_id());
                group.setCannotSendMessage(result.get(0).getCannot_send_message());
                group.setCanSendToAdmin(result.get(0).getCan_send_to_admin());
                group.setIsGroup(true);
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            group = null;
        }

        return group;
    }

    public static void addAllGroups(List<UserDetail> groups) {
    }

    /**
     * Renames every Broadcast row with group_id userId in one transaction. When nothing matches,
     * no transaction is opened and the call has no effect.
     */
    public static void updateBroadcastName(String name, int userId, Realm realm) {

        try {
            RealmResults<Broadcast> either = realm.where(Broadcast.class).equalTo("group_id", userId).findAll();

            if (either.size() > 0) {
                realm.beginTransaction();

                for (int i = 0; i < either.size(); i++) {
                    either.get(i).setGroup_name(name);
                }

                realm.commitTransaction();

            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
        }
    }

    /**
     * Copies the BroadcastUser rows whose group_id is userId into detached UserDetail values with
     * isGroup false. The argument is the broadcast's id, while each entry's userId is the member's
     * own user_id. The query is unsorted, so the order is the one findAll yields.
     */
    public static ArrayList<UserDetail> getBroadcastMembers(int userId, Realm newRealm) {

        ArrayList<UserDetail> usersList = new ArrayList<>();

        try {

            RealmResults<BroadcastUser> results = newRealm.where(BroadcastUser.class).equalTo("group_id", userId).findAll();

            for (int i = 0; i < results.size(); i++) {
                UserDetail detail = new UserDetail();
                detail.setIsGroup(false);
                detail.setUserId(results.get(i).getUser_id());
                detail.setName(results.get(i).getName());
                detail.setPhoneNo(results.get(i).getPhone_no());
                detail.setPhoneCode(results.get(i).getPhone_code());
                detail.setImage(results.get(i).getImage());
                detail.setStatus(results.get(i).getStatus());

                usersList.add(detail);
            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }
        return usersList;
    }

    /**
     * GroupUser version of getBroadcastMembers. It lists one group's members with name, phone,
     * image and status, in unsorted order.
     */
    public static ArrayList<UserDetail> getGroupMembers(int userId, Realm newRealm) {

        ArrayList<UserDetail> usersList = new ArrayList<>();

        try {

            RealmResults<GroupUser> results = newRealm.where(GroupUser.class).equalTo("group_id", userId).findAll();

            for (int i = 0; i < results.size(); i++) {
                UserDetail detail = new UserDetail();
                detail.setIsGroup(false);
                detail.setUserId(results.get(i).getUser_id());
                detail.setName(results.get(i).getName());
                detail.setPhoneNo(results.get(i).getPhone_no());
                detail.setPhoneCode(results.get(i).getPhone_code());
                detail.setImage(results.get(i).getImage());
                detail.setStatus(results.get(i).getStatus());

                usersList.add(detail);
            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }
        return usersList;
    }

    /**
     * Removes the membership rows that pair this user with this group, so the user leaves this
     * group only. The Group row, other memberships and messages stay. The transaction is opened
     * even when nothing matches, and deleting an empty result then changes nothing.
     */
    public static void deleteUserFromGropup(int user_id, int group_id, Realm realm) {

        try {
            RealmResults<GroupUser> either = realm.where(GroupUser.class)
                    .beginGroup()
                    .equalTo("group_id", group_id)
                    .equalTo("user_id", user_id)
                    .endGroup()
                    .findAll();

            realm.beginTransaction();
            either.deleteAllFromRealm();
            realm.commitTransaction();

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
        }
    }

    /**
     * Deletes every GroupUser row of the group in one transaction but keeps the Group row itself.
     * deleteGroupAndMembers calls this after it has removed the group.
     */
    public static void deleteAllGroupUsers(int group_id, Realm realm) {

        try {
            RealmResults<GroupUser> either = realm.where(GroupUser.class)
                    .equalTo("group_id", group_id)
                    .findAll();

            realm.beginTransaction();
            either.deleteAllFromRealm();
            realm.commitTransaction();
            AppLog.Log(TAG, "deleteAllGroupUsers", "All users deleted from " + group_id);
        } catch (RealmError | Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
        }
    }

    /**
     * BroadcastUser counterpart of deleteAllGroupUsers, called by deleteBroadcastAndMembers; its
     * log line reuses the deleteAllGroupUsers label.
     */
    public static void deleteAllBroadcastUsers(int group_id, Realm realm) {

        try {
            RealmResults<BroadcastUser> either = realm.where(BroadcastUser.class)
                    .equalTo("group_id", group_id)
                    .findAll();

            realm.beginTransaction();
            either.deleteAllFromRealm();
            realm.commitTransaction();
            AppLog.Log(TAG, "deleteAllGroupUsers", "All users deleted from " + group_id);
        } catch (RealmError | Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
        }
    }

    /**
     * Deletes a group in three steps, each committed on its own: the Group rows, then its members
     * through deleteAllGroupUsers, then its messages. If a later step fails, the earlier deletions
     * have already been committed and are not restored.
     */
    public static void deleteGroupAndMembers(int groupId, Realm realm) {

        try {

            RealmResults<Group> results = realm.where(Group.class).equalTo("group_id", groupId).findAll();

            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
            AppLog.Log(TAG, "deleteGroupAndMembers", "Group deleted :: group_id" + groupId);
            // deleteAllGroupUsers opens, commits or cancels its own transaction and only prints
            // its errors, so a failure there does not stop the message deletion below.
            deleteAllGroupUsers(groupId, realm);

            // Messages match when friend_id or user_id equals the group id and who_id is 2. This
            // is the same shape getMessages and deleteChat use when who is 2.
            RealmResults<Message> msgs = realm.where(Message.class)
                    .beginGroup()
                    .equalTo("friend_id", groupId)
                    .or()
                    .equalTo("user_id", groupId)
                    .endGroup()
                    .equalTo("who_id", 2)
                    .findAll();

            realm.beginTransaction();
            msgs.deleteAllFromRealm();
            realm.commitTransaction();

            AppLog.Log(TAG, "deleteGroupAndMembers", "Group messages deleted :: group_id" + groupId);
        } catch (RealmError | Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
            AppLog.Log(TAG, "deleteGroupAndMembers", "Group couldn't deleted :: group_id" + groupId);
        }
    }

    /**
     * Broadcast version of deleteGroupAndMembers. For messages it removes only those with
     * friend_id groupId, user_id my_id and who_id 2, so it needs the caller's own id where the
     * group version matches on either id.
     */
    public static void deleteBroadcastAndMembers(int groupId, int my_id, Realm realm) {

        try {

            RealmResults<Broadcast> results = realm.where(Broadcast.class).equalTo("group_id", groupId).findAll();

            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
            AppLog.Log(TAG, "deleteBroadcastAndMembers", "Broadcast deleted :: group_id" + groupId);
            deleteAllBroadcastUsers(groupId, realm);

            RealmResults<Message> msgs = realm.where(Message.class)
                    .beginGroup()
                    .equalTo("friend_id", groupId)
                    .equalTo("user_id", my_id)
                    .endGroup()
                    .equalTo("who_id", 2)
                    .findAll();

            realm.beginTransaction();
            msgs.deleteAllFromRealm();
            realm.commitTransaction();

            AppLog.Log(TAG, "deleteBroadcastAndMembers", "Broadcast messages deleted :: group_id" + groupId);
        } catch (RealmError e) {
            e.printStackTrace();
            realm.cancelTransaction();

        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
            AppLog.Log(TAG, "deleteBroadcastAndMembers", "Group couldn't deleted :: group_id" + groupId);
        }
    }

    /**
     * Builds the archive list. First come every User with archive 1, then every Group with archive
     * 1, and neither query is sorted. Each entry goes through setUserMessage, so lastMessage and
     * messageTime come from the message whose local Id equals the stored last-message id.
     * Broadcasts are not part of this list.
     */
    public static List<UserDetail> getArchiveChats(Realm newRealm, Context context) {
        List<UserDetail> items = new ArrayList<>();

        try {

            RealmResults<User> results = newRealm.where(User.class).equalTo("archive",1).findAll();

            for (int i = 0; i < results.size(); i++) {
                UserDetail detail = new UserDetail();

                detail.setUserId(results.get(i).getId());
                detail.setName(results.get(i).getName());
                detail.setImage(results.get(i).getImage());
                detail.setPhoneNo(results.get(i).getPhone_no());
                detail.setPhoneCode(results.get(i).getPhone_code());
                detail.setStatus(results.get(i).getStatus());
                detail.setMessageId(results.get(i).getLast_message_id());
                detail.setLast_seen(results.get(i).getLast_seen());

                // setUserMessage fills the same object and returns it, so the reassignment keeps
                // the reference unchanged.
                detail = setUserMessage(detail, newRealm, context);

                items.add(detail);
            }

            // Group entries get isGroup true and no phone numbers, which tells them apart from the
            // user entries added above.
            RealmResults<Group> groups = newRealm.where(Group.class).equalTo("archive",1).findAll();

            for (int i = 0; i < groups.size(); i++) {
                UserDetail detail = new UserDetail();

                detail.setUserId(groups.get(i).getGroup_id());
                detail.setIsGroup(true);
                detail.setName(groups.get(i).getGroup_name());
                detail.setImage(groups.get(i).getGroup_image());
                detail.setStatus(groups.get(i).getStatus());
                detail.setMessageId(groups.get(i).getLast_message());

                detail = setUserMessage(detail, newRealm, context);

                items.add(detail);
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Removes the user only from the broadcast list detail's group id names; other lists keep them.
     */
    public static void deleteBroadcastMember(UserDetail detail, Realm realm) {

        try {
            RealmResults<BroadcastUser> either = realm.where(BroadcastUser.class)
                    .equalTo("user_id", detail.getUserId())
                    .equalTo("group_id", detail.getGroupID())
                    .findAll();

            realm.beginTransaction();
            either.deleteAllFromRealm();
            realm.commitTransaction();

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
        }
    }


    /**
     * Writes one BroadcastUser built from detail. copyToRealmOrUpdate is used when
     * isBroadcastUserPresent finds the same user_id and group_id pair, and copyToRealm is used
     * otherwise. copyToRealmOrUpdate needs the class to declare a primary key, so the update
     * branch depends on BroadcastUser's schema. The return value is 0 on every path.
     */
    public static int insertUpdateBroadcastMember(UserDetail detail, Realm realm) {
        BroadcastUser user = new BroadcastUser();

        user.setGroup_id(detail.getGroupID());
        user.setUser_id(detail.getUserId());
        user.setName(detail.getName());
        user.setPhone_no(detail.getPhoneNo());
        user.setPhone_code(detail.getPhoneCode());
        user.setImage(detail.getImage());
        user.setStatus(detail.getStatus());

        // A failed presence check reports false, so the insert branch is taken in that case too.
        if (isBroadcastUserPresent(detail, realm)) {
            try {

                realm.beginTransaction();
                realm.copyToRealmOrUpdate(user);
                realm.commitTransaction();

            } catch (RealmError | Exception e) {
                e.printStackTrace();
                realm.cancelTransaction();
            }
        } else {
            try {

                realm.beginTransaction();
                realm.copyToRealm(user);
                realm.commitTransaction();

            } catch (RealmError | Exception e) {
                e.printStackTrace();
                realm.cancelTransaction();
            }
        }

        return 0;
    }

    /**
     * Inserts a GroupUser built from detail with copyToRealm on every call; no existing membership
     * is looked up first. isUserPresent runs the matching pair query. The method returns 0 on
     * every path.
     */
    public static int insertUpdateGroupMember(UserDetail detail, Realm realm) {
        GroupUser user = new GroupUser();

        user.setGroup_id(detail.getGroupID());
        user.setUser_id(detail.getUserId());
        user.setName(detail.getName());
        user.setPhone_no(detail.getPhoneNo());
        user.setPhone_code(detail.getPhoneCode());
        user.setImage(detail.getImage());
        user.setStatus(detail.getStatus());

        try {

            realm.beginTransaction();
            realm.copyToRealm(user);
            realm.commitTransaction();

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
        }

        return 0;
    }

    /**
     * True when at least one BroadcastUser row has both detail's user id and detail's group id. A
     * query error is printed and reported as false.
     */
    public static boolean isBroadcastUserPresent(UserDetail detail, Realm realm) {

        boolean isPresent = false;

        try {

            RealmResults<BroadcastUser> result = realm.where(BroadcastUser.class)
                    .beginGroup()
                    .equalTo("user_id", detail.getUserId())
                    .equalTo("group_id", detail.getGroupID())
                    .endGroup()
                    .findAll();

            if (result.size() > 0) {
                isPresent = true;
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return isPresent;
    }

    /**
     * Looks for the user in any group at all and returns only the name and image of the first
     * membership row found. All other fields of the returned UserDetail stay at their defaults.
     * Null means the user is in no group or the query threw.
     */
    public static UserDetail getGroupUserForStatus(int user_id, Realm realm) {

        UserDetail detail = new UserDetail();
        try {

            RealmResults<GroupUser> result = realm.where(GroupUser.class)
                    .beginGroup()
                    .equalTo("user_id", user_id)
                    .endGroup()
                    .findAll();

            if (result.size() > 0) {
                detail.setName(result.get(0).getName());
                detail.setImage(result.get(0).getImage());
            } else {
                detail = null;
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            detail = null;
        }

        return detail;
    }

    /**
     * GroupUser counterpart of isBroadcastUserPresent: true when detail's user already has a row
     * for detail's group. Returns false when there is no match or on error.
     */
    public static boolean isUserPresent(UserDetail detail, Realm realm) {

        boolean isPresent = false;

        try {

            RealmResults<GroupUser> result = realm.where(GroupUser.class)
                    .beginGroup()
                    .equalTo("user_id", detail.getUserId())
                    .equalTo("group_id", detail.getGroupID())
                    .endGroup()
                    .findAll();

            if (result.size() > 0) {
                isPresent = true;
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return isPresent;
    }

    /**
     * Lists every Broadcast with the highest last_message id first, with empty phone fields.
     * messageTime starts as the broadcast's created_time, and setUserMessage replaces it with the
     * time of the last message when that message exists. lastMessage is filled the same way.
     */
    public static List<UserDetail> getBroadcastChats(Realm newRealm, Context context) {

        List<UserDetail> items = new ArrayList<>();

        try {

            RealmResults<Broadcast> groups = newRealm.where(Broadcast.class).findAllSorted("last_message", Sort.DESCENDING);

            for (int i = 0; i < groups.size(); i++) {
                UserDetail detail = new UserDetail();

                detail.setUserId(groups.get(i).getGroup_id());
                detail.setName(groups.get(i).getGroup_name());
                detail.setImage(groups.get(i).getGroup_image());
                detail.setPhoneNo("");
                detail.setPhoneCode("");
                detail.setStatus(groups.get(i).getStatus());
                detail.setMessageId(groups.get(i).getLast_message());
                detail.setMessageTime(groups.get(i).getCreated_time());

                // admin_id decides how the entry is flagged; its value is stored on the detail
                // whatever it is.
                int adminId = groups.get(i).getAdmin_id();

                // Example: admin_id 0 leaves isGroup and both send flags at UserDetail's defaults.
                // admin_id 12 sets isGroup true and copies cannot_send_message and
                // can_send_to_admin.
                if (adminId > 0) {
                    detail.setIsGroup(true);
                    detail.setCannotSendMessage(groups.get(i).getCannot_send_message());
                    detail.setCanSendToAdmin(groups.get(i).getCan_send_to_admin());
                }

                detail.setAdminId(adminId);
                detail = setUserMessage(detail, newRealm, context);

                items.add(detail);
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Same mapping as getBroadcastChats, applied to Group rows whose archive is 0 and sorted by
     * last_message descending. Groups with archive 1 appear in getArchiveChats instead.
     */
    public static List<UserDetail> getGroupChats(Realm newRealm, Context context) {

        List<UserDetail> items = new ArrayList<>();

        try {

            RealmResults<Group> groups = newRealm.where(Group.class)
                    .beginGroup().equalTo("archive",0).endGroup()
                    .findAllSorted("last_message", Sort.DESCENDING);

            for (int i = 0; i < groups.size(); i++) {

                UserDetail detail = new UserDetail();

                detail.setUserId(groups.get(i).getGroup_id());
                detail.setName(groups.get(i).getGroup_name());
                detail.setImage(groups.get(i).getGroup_image());
                detail.setPhoneNo("");
                detail.setPhoneCode("");
                detail.setStatus(groups.get(i).getStatus());
                detail.setMessageId(groups.get(i).getLast_message());
                detail.setMessageTime(groups.get(i).getCreated_time());

                int adminId = groups.get(i).getAdmin_id();

                // Only groups with an admin above 0 are flagged as groups and given the send
                // permissions.
                if (adminId > 0) {
                    detail.setIsGroup(true);
                    detail.setCannotSendMessage(groups.get(i).getCannot_send_message());
                    detail.setCanSendToAdmin(groups.get(i).getCan_send_to_admin());
                }

                detail.setAdminId(adminId);
                detail = setUserMessage(detail, newRealm, context);

                items.add(detail);
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Fills detail's lastMessage and messageTime from the Message whose local Id equals detail's
     * messageId. Type 1 shows the message text. Types -99 and 2 to 8 show a fixed string resource
     * instead of the stored content. Any other type leaves lastMessage as it was but still sets
     * messageTime. When no message matches, detail comes back untouched. The same object is both
     * changed and returned.
     */
    public static UserDetail setUserMessage(UserDetail detail, Realm realm, Context context) {


        try {

            RealmResults<Message> messages = realm.where(Message.class).equalTo("Id", detail.getMessageId()).findAll();

            for (int j = 0; j < messages.size(); j++) {

                // Example: a type 3 message yields the last_message_video string and its stored
                // text is ignored, while a type 1 message with text "hi" yields "hi".
                switch (messages.get(j).getMessage_type()) {

                    case -99:
                        detail.setLastMessage(context.getResources().getString(R.string.user_reversed_message));
                        break;

                    case 1:
                        detail.setLastMessage(messages.get(j).getMessage());
                        break;

                    case 2:
                        detail.setLastMessage(context.getResources().getString(R.string.last_message_image));
                        break;

                    case 3:
                        detail.setLastMessage(context.getResources().getString(R.string.last_message_video));
                        break;

                    case 4:
                        detail.setLastMessage(context.getResources().getString(R.string.last_message_location));
                        break;

                    case 5:
                        detail.setLastMessage(context.getResources().getString(R.string.last_message_sticker));
                        break;

                    case 6:
                        detail.setLastMessage(context.getResources().getString(R.string.last_message_contact));
                        break;

                    case 7:
                        detail.setLastMessage(context.getResources().getString(R.string.last_message_sound));
                        break;

                    case 8:
                        detail.setLastMessage(context.getResources().getString(R.string.file));
                        break;
                }
                // messageTime is set for every matched message, including types the switch does
                // not handle.
                detail.setMessageTime(messages.get(j).getTime());
            }



        } catch (RealmError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Non-Realm failures, such as a null context, are logged with the message id being
            // looked up.
            AppLog.Log(TAG, "setUserMessgae", "setUserMessage failed msg_id = " + detail.getMessageId());
        }

        return detail;
    }

    /**
     * Same mapping as setUserMessage with the switch cases in a different order. For every type
     * the resulting lastMessage and messageTime are the same, and its failure log line also
     * carries the setUserMessage label.
     */
    public static UserDetail setGroupMessage(UserDetail detail, Realm realm, Context context) {

        try {

            RealmResults<Message> messages = realm.where(Message.class).equalTo("Id", detail.getMessageId()).findAll();


            for (int j = 0; j < messages.size(); j++) {


                switch (messages.get(j).getMessage_type()) {

                    case -99:
                        detail.setLastMessage(context.getResources().getString(R.string.user_reversed_message));
                        break;
                    case 5:
                        detail.setLastMessage(context.getResources().getString(R.string.last_message_sticker));

                        break;
                    case 4:
                        detail.setLastMessage(context.getResources().getString(R.string.last_message_location));

                        break;
                    case 3:
                        detail.setLastMessage(context.getResources().getString(R.string.last_message_video));

                        break;
                    case 7:
                        detail.setLastMessage(context.getResources().getString(R.string.last_message_sound));
                        break;
                    case 2:
                        detail.setLastMessage(context.getResources().getString(R.string.last_message_image));

                        break;
                    case 8:
                        detail.setLastMessage(context.getResources().getString(R.string.file));

                        break;
                    case 1:
                        detail.setLastMessage(messages.get(j).getMessage());
                        break;

                    case 6:
                        detail.setLastMessage(context.getResources().getString(R.string.last_message_contact));

                        break;
                }
                detail.setMessageTime(messages.get(j).getTime());
            }
        } catch (RealmError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.Log(TAG, "setUserMessgae", "setUserMessage failed msg_id = " + detail.getMessageId());
        }

        return detail;
    }

    /**
     * Lists personal chats: every User with archive 0 and a non-zero Id, highest last_message_id
     * first, each passed through setUserMessage. Rows with Id 0 are left out here, as in
     * getAllUsers.
     */
    public static List<UserDetail> getPersonalChats(Realm newRealm, Context context) {

        List<UserDetail> items = new ArrayList<>();

        try {

            // The archive and Id conditions are grouped and joined by AND, so a row must meet
            // both.
            RealmResults<User> result = newRealm.where(User.class)
                    .beginGroup().equalTo("archive",0)
                    .notEqualTo("Id", 0).endGroup()
                    .findAllSorted("last_message_id", Sort.DESCENDING);

            for (int i = 0; i < result.size(); i++) {

                UserDetail detail = new UserDetail();
                detail.setUserId(result.get(i).getId());
                detail.setName(result.get(i).getName());
                detail.setImage(result.get(i).getImage());
                detail.setPhoneNo(result.get(i).getPhone_no());
                detail.setPhoneCode(result.get(i).getPhone_code());
                detail.setStatus(result.get(i).getStatus());
                detail.setMessageId(result.get(i).getLast_message_id());
                detail.setLast_seen(result.get(i).getLast_seen());


                detail = setUserMessage(detail, newRealm, context);


                items.add(detail);
            }


        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Every User with a non-zero Id, archived or not, sorted by name ascending. Only
     * last_message_id is copied into messageId, and lastMessage is not filled.
     */
    public static List<UserDetail> getAllUsers(Realm newRealm) {

        List<UserDetail> items = new ArrayList<>();

        try {

            RealmResults<User> result = newRealm.where(User.class)
                    .notEqualTo("Id", 0).findAllSorted("name", Sort.ASCENDING);

            for (int i = 0; i < result.size(); i++) {

                UserDetail detail = new UserDetail();
                detail.setUserId(result.get(i).getId());
                detail.setName(result.get(i).getName());
                detail.setImage(result.get(i).getImage());
                detail.setPhoneNo(result.get(i).getPhone_no());
                detail.setPhoneCode(result.get(i).getPhone_code());
                detail.setStatus(result.get(i).getStatus());
                detail.setMessageId(result.get(i).getLast_message_id());
                detail.setLast_seen(result.get(i).getLast_seen());

                items.add(detail);
            }


        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Lists NotUser rows with Id 0, sorted by name, keeping only name, phone number and phone
     * code. insertOrUpdateUser creates such rows for contacts whose user id is 0.
     */
    public static List<UserDetail> getAllNotUsers(Realm newRealm) {

        List<UserDetail> items = new ArrayList<>();

        try {

            RealmResults<NotUser> result = newRealm.where(NotUser.class)
                    .equalTo("Id", 0).findAllSorted("name", Sort.ASCENDING);

            for (int i = 0; i < result.size(); i++) {

                UserDetail detail = new UserDetail();

                detail.setName(result.get(i).getName());
                detail.setPhoneNo(result.get(i).getPhone_no());
                detail.setPhoneCode(result.get(i).getPhone_code());

                items.add(detail);
            }


        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Returns a detached copy of the User with this Id, or null when no row exists or the query
     * throws. A row whose Id is 0 is found but produces an empty UserDetail rather than null,
     * because the copying below is skipped.
     */
    public static UserDetail getUserDetail(int user_id, Realm realm) {

        UserDetail detail = new UserDetail();

        try {

            // findFirst returns null when no row matches, which the next line turns into a null
            // result.
            User result = realm.where(User.class).equalTo("Id", user_id).findFirst();
            if (result == null)
                return null;
            if (result.getId() != 0) {
                detail.setUserId(result.getId());
                detail.setName(result.getName());
                detail.setImage(result.getImage());
                detail.setPhoneNo(result.getPhone_no());
                detail.setPhoneCode(result.getPhone_code());
                detail.setStatus(result.getStatus());
                detail.setLast_seen(result.getLast_seen());
            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
            detail = null;
        }
        return detail;
    }

    /**
     * Variant that uses myDetail as the fallback. When a User with this non-zero Id exists, its
     * copy is returned; otherwise, or on error, myDetail itself comes back.
     */
    public static UserDetail getUserDetail(int user_id, Realm realm, UserDetail myDetail) {

        UserDetail detail = new UserDetail();

        try {

            User result = realm.where(User.class).equalTo("Id", user_id).findFirst();
            if (result != null && result.getId() != 0) {
                detail.setUserId(result.getId());
                detail.setName(result.getName());
                detail.setImage(result.getImage());
                detail.setPhoneNo(result.getPhone_no());
                detail.setPhoneCode(result.getPhone_code());
                detail.setStatus(result.getStatus());
                detail.setLast_seen(result.getLast_seen());
                // Assigning to the parameter only changes the local variable; the caller's object
                // is not modified, and the new copy reaches the caller only through the return
                // value.
                myDetail = detail;
            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }
        return myDetail;
    }

    /**
     * Reports whether a message with temp_message_id temp_msg_id already exists in the
     * conversation where friendID is either the friend_id or the user_id. A query error is printed
     * and reported as false.
     */
    public static boolean isMessageInsertedBefore(int userID, int friendID, int temp_msg_id, int msg_id, boolean isXmpp, Realm newRealm) {

        boolean isInserted = false;
        AppLog.Log(TAG, "isMessageInsertedBefore", "userID :: " + userID + " friendId :: " + friendID + " temp_message_id :: " + temp_msg_id);

        RealmResults<Message> result = null;
        try {
            if (isXmpp) {
                // Matches friendID on either side of the message, combined with the temp id by
                // AND.
                result = newRealm.where(Message.class).beginGroup().equalTo("friend_id", friendID)
                        .or().equalTo("user_id", friendID)
                        .endGroup()
                        .beginGroup()
                        .equalTo("temp_message_id", temp_msg_id)
                        .endGroup()
                        .findAll();
            } else {
                result = newRealm.where(Message.class).beginGroup().equalTo("friend_id", friendID)
                        .or().equalTo("user_id", friendID)
                        .endGroup()
                        .beginGroup()
                        .equalTo("temp_message_id", temp_msg_id)
                        .endGroup()
                        .findAll();
            }


            if (result.size() > 0) {
                isInserted = true;
            }
        } catch (RealmError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return isInserted;
    }

    /**
     * Duplicate check driven by the model's ids. A non-zero temp id is matched against
     * temp_message_id; failing that, a non-zero message id is matched against message_id. When
     * both ids are 0 the method returns false without querying. The conversation is not part of
     * the match.
     */
    public static boolean isMessageInsertedBefore(MessageModel model, Realm newRealm) {

        boolean isInserted = false;
        RealmResults<Message> result = null;

        try {

            // The temp id takes priority. Example: temp id 0 and message id 57 checks message_id
            // 57 only, while temp id 9 checks only temp_message_id 9 even if a message id is also
            // set.
            if (model.getTempMsgID() != 0) {
                result = newRealm.where(Message.class).beginGroup()
                        .equalTo("temp_message_id", model.getTempMsgID())
                        .endGroup()
                        .findAll();
            } else if (model.getMessageId() != 0) {
                result = newRealm.where(Message.class).beginGroup()
                        .equalTo("message_id", model.getMessageId())
                        .endGroup()
                        .findAll();
            } else {
                return isInserted;
            }


            if (result.size() > 0) {
                isInserted = true;
            }
        } catch (RealmError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInserted;
    }


    /**
     * Returns detached copies of the image messages (type 2) of one conversation, built field by
     * field. The query sorts newest first by local Id. limitnew "" takes all of them, while a
     * number takes that many of the newest. The loop runs backwards, so the list comes out oldest
     * first.
     */
    public static List<Message> getImageMessages(int userID, int friendID, int who, String limitnew, Realm newRealm) {

        RealmResults<Message> result = null;
        List<Message> messagelist = new ArrayList<>();
        AppLog.Log(TAG, "getImageMessages", "userID :: " + userID + " friendId :: " + friendID + " who :: " + who);

        try {
            // For who 2, messages whose friend_id or user_id equals friendID count, with who_id 2
            // and any group_id.
            if (who == 2) {
                result = newRealm.where(Message.class).beginGroup().equalTo("friend_id", friendID)
                        .or().equalTo("user_id", friendID)
                        .endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .endGroup()
                        .beginGroup()
                        .equalTo("message_type", 2)
                        .endGroup()
                        .findAllSorted("Id", Sort.DESCENDING);

            } else {

                // For other who values, either direction between userID and friendID is accepted,
                // and group_id must be 0 so rows that carry a group id stay out of a personal
                // chat.
                result = newRealm.where(Message.class).beginGroup()
                        .beginGroup()
                        .equalTo("friend_id", friendID)
                        .equalTo("user_id", userID)
                        .endGroup()
                        .or()
                        .beginGroup()
                        .equalTo("user_id", friendID)
                        .equalTo("friend_id", userID)
                        .endGroup()
                        .endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .equalTo("group_id", 0)
                        .endGroup()
                        .beginGroup()
                        .equalTo("message_type", 2)
                        .endGroup()
                        .findAllSorted("Id", Sort.DESCENDING);

            }

            int limit;
            if (limitnew.equals("")) {
                limit = result.size();

            } else {
                // A non-numeric limitnew makes Integer.valueOf throw NumberFormatException; the
                // catch then returns the list as it is, here empty.
                limit = Integer.valueOf(limitnew);
            }

            // Caps the request at the stored count, so a limit larger than the chat simply returns
            // everything.
            if (limit > result.size()) {

                limit = result.size();
            }

            AppLog.Log(TAG, "getImageMessages", "Getting Total No OF Messages ::" + result.size());
            // Example: with 30 image messages and limitnew "10", indexes 9 down to 0 are read.
            // These are the ten newest, appended from the tenth newest to the newest.
            for (int i = limit - 1; i >= 0; i--) {
                Message msgModel = new Message();
                msgModel.setId(result.get(i).getId());
                msgModel.setMessage(result.get(i).getMessage());
                msgModel.setMessage_read(result.get(i).getMessage_read());
                msgModel.setTemp_message_id(result.get(i).getTemp_message_id());
                msgModel.setDisplay_name(result.get(i).getDisplay_name());
                msgModel.setSender_user_id(result.get(i).getSender_user_id());
                msgModel.setDelivery_time(result.get(i).getDelivery_time());
                msgModel.setDownload_status(result.get(i).getDownload_status());
                msgModel.setFriend_id(result.get(i).getFriend_id());
                msgModel.setHeader_date(result.get(i).getHeader_date());
                msgModel.setMessage_id(result.get(i).getMessage_id());
                msgModel.setMessage_type(result.get(i).getMessage_type());
                msgModel.setStatus(result.get(i).getStatus());
                msgModel.setTime(result.get(i).getTime());
                msgModel.setUser_id(result.get(i).getUser_id());
                msgModel.setWho_id(result.get(i).getWho_id());
                msgModel.setBroadcastMessage(result.get(i).isBroadcastMessage());

                messagelist.add(msgModel);

            }

        } catch (RealmError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messagelist;
    }


    /**
     * Finds the message with local Id localMessageId in a conversation and returns a TwoIntValue
     * of page offset and scroll position. Pages are ChatActivity.limit messages long and are
     * counted from the newest, like the windows getMessages cuts. offset stays -1 and scrollto 0
     * when the message is not found or the query fails.
     */
    public static TwoIntValue findMessagePositionInChat(int userID, int friendID, int who, Realm newRealm, int localMessageId) {

        RealmResults<Message> result = null;
        int offset = -1;
        int scrollto = 0;
        try {
            // Uses the same two query shapes as getMessages, so positions line up with the pages
            // that method returns.
            if (who == 2) {
                result = newRealm.where(Message.class).beginGroup().equalTo("friend_id", friendID)
                        .or().equalTo("user_id", friendID)
                        .endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .endGroup()
                        .findAllSorted("Id", Sort.DESCENDING);

            } else {

                result = newRealm.where(Message.class).beginGroup()
                        .beginGroup()
                        .equalTo("friend_id", friendID)
                        .equalTo("user_id", userID)
                        .endGroup()
                        .or()
                        .beginGroup()
                        .equalTo("user_id", friendID)
                        .equalTo("friend_id", userID)
                        .endGroup()
                        .endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .equalTo("group_id", 0)
                        .endGroup()
                        .findAllSorted("Id", Sort.DESCENDING);

            }

            // The rows are copied out and reversed to oldest first; walking that list from its end
            // makes counter the message's 1-based position counted back from the newest.
            List<Message> messagelist = newRealm.copyFromRealm(result.subList(0, result.size()));
            Collections.reverse(messagelist);
            int counter = 0;

            for (int i = (messagelist.size() - 1); i >= 0; i--) {

                counter++;

                // The loop goes on after a hit; because local Ids come from an incrementing
                // counter, at most one row is expected to match.
                if (messagelist.get(i).getId() == localMessageId) {
                    // Example with limit 20, 50 messages and the target as the 25th newest: offset
                    // = 25 / 20 = 1 and scrollto = (1 * 20 + 20) - 25 = 15. Since 50 > 40,
                    // scrollto stays 15. With only 30 messages, 30 <= 40, so scrollto becomes 30 -
                    // 25 = 5.
                    offset = counter / ChatActivity.limit;
                    scrollto = (((counter / ChatActivity.limit) * ChatActivity.limit) + ChatActivity.limit) - counter;
                    if (messagelist.size() <= ((((counter / ChatActivity.limit) * ChatActivity.limit) + ChatActivity.limit))) {
                        scrollto = messagelist.size() - counter;
                    }
                }
            }
        } catch (RealmError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new TwoIntValue(offset, scrollto);
    }

    /**
     * Returns one page of a conversation as detached copies, oldest first. limitnew is the number
     * of newest messages covered so far. "" loads the whole conversation, while a number N takes
     * the page of ChatActivity.limit messages that ends at the N-th newest. Query errors leave the
     * list empty.
     */
    public static List<Message> getMessages(int userID, int friendID, int who, String limitnew, Realm newRealm) {

        RealmResults<Message> result = null;
        List<Message> messagelist = new ArrayList<>();
        AppLog.Log(TAG, "getMessages", "userID :: " + userID + " friendId :: " + friendID + " who :: " + who);

        try {
            // For who 2, messages where friendID is friend_id or user_id and who_id is 2 make up
            // the conversation, whatever their group_id.
            if (who == 2) {
                result = newRealm.where(Message.class).beginGroup().equalTo("friend_id", friendID)
                        .or().equalTo("user_id", friendID)
                        .endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .endGroup()
                        .findAllSorted("Id", Sort.DESCENDING);

            } else {

                // For other who values, both directions between userID and friendID count, with
                // group_id 0 and who_id equal to who.
                result = newRealm.where(Message.class).beginGroup()
                        .beginGroup()
                        .equalTo("friend_id", friendID)
                        .equalTo("user_id", userID)
                        .endGroup()
                        .or()
                        .beginGroup()
                        .equalTo("user_id", friendID)
                        .equalTo("friend_id", userID)
                        .endGroup()
                        .endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .equalTo("group_id", 0)
                        .endGroup()
                        .findAllSorted("Id", Sort.DESCENDING);

            }

            // limit is computed first but is only used on the two branches below the whole-history
            // case.
            int limit;
            if (limitnew.equals("")) {
                limit = result.size();

            } else {
                limit = Integer.valueOf(limitnew);
            }

            // A chat shorter than one page, or the whole history (""), is returned whole.
            if (result.size() < ChatActivity.limit || limitnew.equals("")) {
                messagelist = newRealm.copyFromRealm(result.subList(0, result.size()));
            } else if (limit > result.size()) {
                messagelist = newRealm.copyFromRealm(result.subList(limit - ChatActivity.limit, result.size()));

            } else {
                // result is newest first, so with limit 20, 100 messages and limitnew "40" this
                // takes the 21st to 40th newest. A limitnew below ChatActivity.limit makes the
                // start negative, subList throws, and the catch leaves the list empty.
                messagelist = newRealm.copyFromRealm(result.subList(limit - ChatActivity.limit, limit));
            }
            // The slice is taken newest first; reversing it gives display order with the oldest
            // message at index 0.
            Collections.reverse(messagelist);
            AppLog.Log(TAG, "getMessages", "Getting Total Number of Messages ::" + result.size());
        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return messagelist;
    }


    /**
     * Cumulative version of getMessages used for scrolling. It returns all of the newest N
     * messages oldest first, or the whole conversation when N is at least the count, limitnew is
     * "", or the chat is shorter than a page.
     */
    public static List<Message> getMessagesForScroll(int userID, int friendID, int who, String limitnew, Realm newRealm) {

        RealmResults<Message> result = null;
        List<Message> messagelist = new ArrayList<>();
        AppLog.Log(TAG, "getMessagesForScroll", "userID :: " + userID + " friendId :: " + friendID + " who :: " + who);

        try {
            if (who == 2) {
                result = newRealm.where(Message.class).beginGroup().equalTo("friend_id", friendID)
                        .or().equalTo("user_id", friendID)
                        .endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .endGroup()
                        .findAllSorted("Id", Sort.DESCENDING);

            } else {

                result = newRealm.where(Message.class).beginGroup()
                        .beginGroup()
                        .equalTo("friend_id", friendID)
                        .equalTo("user_id", userID)
                        .endGroup()
                        .or()
                        .beginGroup()
                        .equalTo("user_id", friendID)
                        .equalTo("friend_id", userID)
                        .endGroup()
                        .endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .equalTo("group_id", 0)
                        .endGroup()
                        .findAllSorted("Id", Sort.DESCENDING);

            }

            int limit;
            if (limitnew.equals("")) {
                limit = result.size();

            } else {
                limit = Integer.valueOf(limitnew);
            }

            // Example with limit 20 and 50 messages: limitnew "40" gives subList(0, 40), the forty
            // newest, and "60" gives all fifty.
            if (result.size() < ChatActivity.limit) {
                messagelist = newRealm.copyFromRealm(result.subList(0, result.size()));
            } else if (limit > result.size()) {
                messagelist = newRealm.copyFromRealm(result.subList(0, result.size()));

            } else {
                messagelist = newRealm.copyFromRealm(result.subList(0, limit));
            }
            Collections.reverse(messagelist);
            AppLog.Log(TAG, "getMessagesForScroll", "Getting Total Number of Messages ::" + result.size());
        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return messagelist;
    }


    /**
     * Counts a conversation's messages without loading them. For who 2 only friend_id equal to
     * friendID and who_id 2 are matched. For other values both directions between userID and
     * friendID count, whatever their group_id. A query error returns 0.
     */
    public static int getMessagesCount(int userID, int friendID, int who, Realm newRealm) {

        int count = 0;

        try {
            if (who == 2) {
                RealmResults<Message> result = newRealm.where(Message.class)
                        .beginGroup().equalTo("friend_id", friendID).endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .endGroup()
                        .findAll();
                count = result.size();
            } else {
                RealmResults<Message> result = newRealm.where(Message.class).beginGroup()
                        .beginGroup()
                        .equalTo("friend_id", friendID)
                        .equalTo("user_id", userID)
                        .endGroup()
                        .or()
                        .beginGroup()
                        .equalTo("user_id", friendID)
                        .equalTo("friend_id", userID)
                        .endGroup()
                        .endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .endGroup()
                        .findAll();
                count = result.size();
            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Returns the live, managed results of a conversation's messages whose message_read_2 flag is
     * false, oldest Id first, or null when the query throws. The results are not copied, so they
     * belong to newRealm's thread and change as the flag is updated.
     */
    public static List<Message> getUnreadMessages(int userID, int friendID, int who, Realm newRealm) {

        RealmResults<Message> result = null;

        try {
            // The who 2 branch matches friend_id only, with who_id 2.
            if (who == 2) {
                result = newRealm.where(Message.class)
                        .beginGroup().equalTo("friend_id", friendID)
                        .endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .endGroup()
                        .beginGroup()
                        .equalTo("message_read_2", false)
                        .endGroup()
                        .findAllSorted("Id", Sort.ASCENDING);

            } else {
                result = newRealm.where(Message.class).beginGroup()
                        .beginGroup()
                        .equalTo("friend_id", friendID)
                        .equalTo("user_id", userID)
                        .endGroup()
                        .or()
                        .beginGroup()
                        .equalTo("user_id", friendID)
                        .equalTo("friend_id", userID)
                        .endGroup()
                        .endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .endGroup()
                        .beginGroup()
                        .equalTo("message_read_2", false)
                        .endGroup()
                        .findAllSorted("Id", Sort.ASCENDING);
            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Runs the same query as getUnreadMessages and sets message_read_2 to true on every match in
     * one transaction. No transaction is opened when nothing is unread. This flag is separate from
     * message_read, which the badge counters and updateAllMessagesRead use.
     */
    public static void updateUnreadMessagestoReadedMessages(int userID, int friendID, int who, Realm newRealm) {
        RealmResults<Message> result = null;

        try {
            if (who == 2) {
                result = newRealm.where(Message.class).beginGroup()
                        .equalTo("friend_id", friendID)
                        .endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .endGroup()
                        .beginGroup()
                        .equalTo("message_read_2", false)
                        .endGroup()
                        .findAllSorted("Id", Sort.ASCENDING);

            } else {
                result = newRealm.where(Message.class).beginGroup()
                        .beginGroup()
                        .equalTo("friend_id", friendID)
                        .equalTo("user_id", userID)
                        .endGroup()
                        .or()
                        .beginGroup()
                        .equalTo("user_id", friendID)
                        .equalTo("friend_id", userID)
                        .endGroup()
                        .endGroup()
                        .beginGroup()
                        .equalTo("who_id", who)
                        .endGroup()
                        .beginGroup()
                        .equalTo("message_read_2", false)
                        .endGroup()
                        .findAllSorted("Id", Sort.ASCENDING);
            }
            if (result.size() > 0) {
                newRealm.beginTransaction();
                for (int j = 0; j < result.size(); j++) {
                    result.get(j).setMessage_read_2(true);
                }
                newRealm.commitTransaction();

            }
        } catch (RealmError | Exception e) {

            e.printStackTrace();
            newRealm.cancelTransaction();

        }

    }

    /**
     * Counts messages with message_read 0 and who_id equal to who that were not sent by userID,
     * across all conversations. The count is capped at 99 for display, so 140 unread gives 99.
     */
    public static int getUnreadMessagesCountForTabBadges(int userID, int who, Realm newRealm) {
        int count = 0;
        AppLog.Log(TAG, "getUnreadMessagesCountForTabBadges", "TabBadgesCount who :: " + who);


        try {
            if (who == 2) {

                RealmResults<Message> result = newRealm.where(Message.class)
                        .equalTo("message_read", 0)
                        .notEqualTo("user_id", userID)
                        .equalTo("who_id", who)
                        .findAll();
                if (result.size() > 99) {
                    count = 99;
                } else {

                    count = result.size();

                }


            } else {
                RealmResults<Message> result = newRealm.where(Message.class)
                        .equalTo("message_read", 0)
                        .notEqualTo("user_id", userID)
                        .equalTo("who_id", who)
                        .findAll();
                if (result.size() > 99) {
                    count = 99;
                } else {

                    count = result.size();

                }

            }
        } catch (RealmError e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }


    /**
     * Unread count for one conversation, based on message_read 0 and capped at 99. For who 2 it
     * counts messages to friendID whose sender is not userID. For other values it counts only
     * messages from friendID to userID. Errors return 0.
     */
    public static int getUnreadMessagesCount(int userID, int friendID, int who, Realm newRealm) {

        int count = 0;
        AppLog.Log(TAG, "getUnreadMessagesCount", "userID :: " + userID + " friendId :: " + friendID + " who :: " + who);

        try {
            if (who == 2) {
                RealmResults<Message> result = newRealm.where(Message.class)
                        .equalTo("message_read", 0)
                        .notEqualTo("user_id", userID)
                        .equalTo("friend_id", friendID)
                        .equalTo("who_id", who)
                        .findAll();
                if (result.size() > 99) {
                    count = 99;
                } else {

                    count = result.size();
                }


            } else {
                RealmResults<Message> result = newRealm.where(Message.class)
                        .equalTo("message_read", 0)
                        .equalTo("user_id", friendID)
                        .equalTo("friend_id", userID)
                        .equalTo("who_id", who)
                        .findAll();
                if (result.size() > 99) {
                    count = 99;
                } else {

                    count = result.size();
                }

            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Advances the status of messages with the model's temp id and friend id, but only where the
     * stored status is lower, so this update never lowers a status. Status 2 also records the
     * model's delivered_time, and 3 its seen_time. Returns 1 when both steps commit and 0 after a
     * caught error.
     */
    public static int updateMessageStatusXmpp(MessageModel model, Realm newRealm) {

        int updated = 0;
        try {

            // The lessThan guard makes a repeated or out-of-order receipt a no-op for rows already
            // at or past that status.
            RealmResults<Message> result = newRealm.where(Message.class)
                    .beginGroup()
                    .equalTo("temp_message_id", model.getTempMsgID())
                    .lessThan("status", model.getMessageStatus())
                    .equalTo("friend_id", model.getFriendId())
                    .endGroup()
                    .findAll();

            newRealm.beginTransaction();
            for (int j = 0; j < result.size(); j++) {

                Message msgModel = result.get(j);
                msgModel.setStatus(model.getMessageStatus());
                if (model.getMessageStatus() == 2) {
                    msgModel.setDelivered_time(model.getDelivered_time());
                } else if (model.getMessageStatus() == 3) {
                    msgModel.setSeen_time(model.getSeen_time());
                }
            }

            newRealm.commitTransaction();

            // A status-3 update also lifts to 3 every other message from the model's user to that
            // friend still below 3. Example: a seen receipt for one message turns the others in
            // that direction at 1 or 2 into 3.
            if (model.getMessageStatus() == 3) {
                result = newRealm.where(Message.class)
                        .beginGroup()
                        .equalTo("user_id", model.getUserID())
                        .equalTo("friend_id", model.getFriendId())
                        .endGroup()
                        .beginGroup()
                        .lessThan("status", 3)
                        .endGroup()
                        .findAll();

                newRealm.beginTransaction();
                for (int j = 0; j < result.size(); j++) {

                    Message msgModel = result.get(j);
                    msgModel.setStatus(3);

                    // The seen_time for these rows is the device's current time formatted as
                    // yyyy-MM-dd HH:mm:ss in the default time zone, not the model's seen_time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String datetime = sdf.format(new Date());

                    msgModel.setSeen_time(datetime);

                }

                newRealm.commitTransaction();
            }

            updated = 1;
        } catch (RealmError er) {
            // A RealmError is cancelled here without being printed.
            newRealm.cancelTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
        }

        return updated;
    }

    /**
     * Sets the model's status on messages matching its message_id or temp id whose current status
     * is exactly 99. Rows in any other status are left alone, and no delivered or seen time is
     * written.
     */
    public static void updateMessageStatusSend(MessageModel model, Realm realm) {

        try {

            RealmResults<Message> result = realm.where(Message.class)
                    .beginGroup()
                    .equalTo("message_id", model.getMessageId())
                    .or()
                    .equalTo("temp_message_id", model.getTempMsgID())
                    .endGroup()
                    .beginGroup()
                    .equalTo("status", 99)
                    .endGroup()
                    .findAll();


            realm.beginTransaction();
            for (int j = 0; j < result.size(); j++) {

                result.get(j).setStatus(model.getMessageStatus());

            }
            realm.commitTransaction();


        } catch (RealmError | Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();

        }

    }

    /**
     * Like updateMessageStatusXmpp, but it matches message_id or temp id and requires friend_id
     * and user_id to equal the model's. The stored status must also be lower, and the same
     * delivered or seen time rule then applies. Returns 1 on success and 0 on a caught error.
     */
    public static int updateMessageStatus(MessageModel model, Realm newRealm) {

        int updated = 0;
        try {

            RealmResults<Message> result = newRealm.where(Message.class)
                    .beginGroup()
                    .equalTo("message_id", model.getMessageId())
                    .or()
                    .equalTo("temp_message_id", model.getTempMsgID())
                    .endGroup()
                    .beginGroup()
                    .lessThan("status", model.getMessageStatus())
                    .equalTo("friend_id", model.getFriendId())
                    .equalTo("user_id", model.getUserID())
                    .endGroup()
                    .findAll();

            newRealm.beginTransaction();
            for (int j = 0; j < result.size(); j++) {

                Message msgModel = result.get(j);
                msgModel.setStatus(model.getMessageStatus());
                // Only statuses 2 and 3 carry a timestamp from the model; other statuses change
                // just the status field.
                if (model.getMessageStatus() == 2) {
                    msgModel.setDelivered_time(model.getDelivered_time());
                } else if (model.getMessageStatus() == 3) {
                    msgModel.setSeen_time(model.getSeen_time());
                }
            }

            newRealm.commitTransaction();

            if (model.getMessageStatus() == 3) {
                // For a seen receipt, every message with the model's user_id and friend_id still
                // below status 3 is lifted to 3. The inner OR only repeats conditions the outer
                // group already requires.
                result = newRealm.where(Message.class)
                        .beginGroup()
                        .equalTo("user_id", model.getUserID())
                        .equalTo("friend_id", model.getFriendId())
                        .endGroup()
                        .beginGroup()
                        .beginGroup()
                        .lessThan("status", model.getMessageStatus())
                        .equalTo("friend_id", model.getFriendId())
                        .endGroup()
                        .or()
                        .beginGroup()
                        .lessThan("status", model.getMessageStatus())
                        .equalTo("user_id", model.getUserID())
                        .endGroup()
                        .endGroup()
                        .findAll();

                newRealm.beginTransaction();
                for (int j = 0; j < result.size(); j++) {

                    Message msgModel = result.get(j);
                    msgModel.setStatus(3);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String datetime = sdf.format(new Date());
                    msgModel.setSeen_time(datetime);

                }

                newRealm.commitTransaction();
            }

            updated = 1;
        } catch (RealmError | Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();

        }

        return updated;
    }

    /**
     * Stores status as download_status on the message with this local Id. Returns 1 once the
     * transaction commits, even when no row matched, and 0 after a caught error.
     */
    public static int updateMessageDownloadStatus(int msg_id, int status, Realm newRealm) {

        int updated = 0;
        try {
            RealmResults<Message> result = newRealm.where(Message.class).beginGroup().equalTo("Id", msg_id).endGroup().findAll();

            newRealm.beginTransaction();
            for (int j = 0; j < result.size(); j++) {

                result.get(j).setDownload_status(status);

            }

            newRealm.commitTransaction();
            updated = 1;

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
        }

        return updated;
    }

    /**
     * Sets or clears the favourite flag on the message with this local Id. Returns 1 once
     * committed, whether or not a row matched.
     */
    public static int updateMessageFavouriteStatus(int msg_id, boolean status, Realm newRealm) {

        int updated = 0;
        try {
            RealmResults<Message> result = newRealm.where(Message.class).beginGroup().equalTo("Id", msg_id).endGroup().findAll();

            newRealm.beginTransaction();
            for (int j = 0; j < result.size(); j++) {

                result.get(j).setFavourite(status);

            }

            newRealm.commitTransaction();
            updated = 1;

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
        }

        return updated;
    }

    /**
     * Returns detached copies of every favourite message except type -99, newest local Id first,
     * and logs each message text. On error the list comes back empty.
     */
    public static List<Message> getFavouriteMessages(Realm newRealm) {

        List<Message> messagelist = new ArrayList<>();

        try {

            RealmResults<Message> result = newRealm.where(Message.class).beginGroup().equalTo("isFavourite", true).notEqualTo("message_type", -99).endGroup().findAllSorted("Id", Sort.DESCENDING);

            // copyFromRealm detaches the rows so the list can outlive the Realm instance; the
            // logging loop below still reads the managed results.
            messagelist = newRealm.copyFromRealm(result);

            for (Message msg : result) {

                AppLog.Log(TAG, "getFavouriteMessages", msg.getMessage());

            }

            AppLog.Log(TAG, "getFavouriteMessages", "Getting Total Number of Messages ::" + result.size());


        } catch (RealmError | Exception e) {

            e.printStackTrace();
        }

        return messagelist;
    }

    /**
     * Reads download_status of the message with local Id msg_id. The loop keeps the value of the
     * last match. With no match or on error the result is 0, which looks the same as a stored 0.
     */
    public static int getDownloadStatus(int msg_id, Realm newRealm) {

        int status = 0;

        try {

            RealmResults<Message> result = newRealm.where(Message.class).equalTo("Id", msg_id).findAll();

            for (int i = 0; i < result.size(); i++) {
                status = result.get(i).getDownload_status();
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Reads message_read of the message with this local Id, returning 0 when the message is absent
     * or the query fails.
     */
    public static int getMessageReadStatus(int msg_id, Realm newRealm) {

        int status = 0;

        try {

            RealmResults<Message> result = newRealm.where(Message.class).equalTo("Id", msg_id).findAll();

            for (int i = 0; i < result.size(); i++) {
                status = result.get(i).getMessage_read();
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Collects the per-recipient delivery details of one sent message, identified by its temp id,
     * as MessageModels holding status, friend id and times. A toUser whose image contains
     * "broadcast" selects every broadcast copy with a non-zero user_id. A non-group toUser selects
     * the copy to that friend. A group selects the sender's who_id 1 copies for that group. A null
     * toUser, or an error such as a null image, leaves the list empty.
     */
    public static List<MessageModel> getStatusesForMessageDetail(int temp_message_id, UserDetail toUser, UserDetail myUser, Realm newRealm) {


        List<MessageModel> models = new ArrayList<>();

        if (toUser == null) {

        } else {
            try {

                RealmResults<Message> result;

                if (toUser.getImage().contains("broadcast")) {
                    // A broadcast copy is any row with this temp id whose message_id is -98 or
                    // whose broadcast flag is set; each copy gives exactly one entry.
                    result = newRealm.where(Message.class)
                            .equalTo("temp_message_id", temp_message_id)
                            .notEqualTo("user_id", 0)
                            .beginGroup()
                            .equalTo("message_id", -98)
                            .or()
                            .equalTo("isBroadcastMessage", true)
                            .endGroup()
                            .findAll();

                    for (int j = 0; j < result.size(); j++) {

                        Message current = result.get(j);
                        MessageModel model = new MessageModel();
                        model.setMessageStatus(current.getStatus());
                        model.setFriendId(current.getFriend_id());
                        model.setTime(current.getTime());
                        model.setDelivered_time(current.getDelivered_time());
                        model.setSeen_time(current.getSeen_time());
                        models.add(model);
                    }


                } else if (!toUser.isGroup()) {

                    // In a personal chat only the row addressed to toUser matches, so normally one
                    // entry, plus a second one when it was seen.
                    result = newRealm.where(Message.class)
                            .equalTo("temp_message_id", temp_message_id)
                            .equalTo("friend_id", toUser.getUserId())
                            .findAll();

                    for (int j = 0; j < result.size(); j++) {

                        Message current = result.get(j);
                        MessageModel model = new MessageModel();
                        model.setMessageStatus(current.getStatus());
                        model.setFriendId(current.getFriend_id());
                        model.setTime(current.getTime());
                        model.setDelivered_time(current.getDelivered_time());
                        model.setSeen_time(current.getSeen_time());
                        models.add(model);

                        // a seen message is also listed as delivered
                        if (model.getMessageStatus() == 3) {
                            model = new MessageModel();
                            model.setMessageStatus(2);
                            model.setFriendId(current.getFriend_id());
                            model.setTime(current.getTime());
                            model.setDelivered_time(current.getDelivered_time());
                            model.setSeen_time(current.getSeen_time());
                            models.add(model);

                        }

                    }
                } else if (toUser.isGroup()) {

                    // In a group, the sender's own copies (user_id myUser, who_id 1) for this
                    // group_id give one entry per member row.
                    result = newRealm.where(Message.class)
                            .equalTo("temp_message_id", temp_message_id)
                            .equalTo("user_id", myUser.getUserId())
                            .equalTo("group_id", toUser.getUserId())
                            .equalTo("who_id", 1)
                            .notEqualTo("user_id", 0)
                            .findAll();

                    for (int j = 0; j < result.size(); j++) {

                        Message current = result.get(j);
                        MessageModel model = new MessageModel();
                        model.setMessageStatus(current.getStatus());
                        model.setFriendId(current.getFriend_id());
                        model.setTime(current.getTime());
                        model.setDelivered_time(current.getDelivered_time());
                        model.setSeen_time(current.getSeen_time());
                        models.add(model);

                        // As in the personal case, a seen copy gets an extra entry with status 2.
                        if (model.getMessageStatus() == 3) {
                            model = new MessageModel();
                            model.setMessageStatus(2);
                            model.setFriendId(current.getFriend_id());
                            model.setTime(current.getTime());
                            model.setDelivered_time(current.getDelivered_time());
                            model.setSeen_time(current.getSeen_time());
                            models.add(model);

                        }

                    }


                }


            } catch (RealmError | Exception e) {
                e.printStackTrace();
            }
        }

        return models;
    }

    /**
     * Returns the lowest status among this message's copies with who_id 2 in group_id sent by
     * user_id, or 1 when there are none or the query fails.
     */
    public static int getMessageStatusesForGroup(int temp_message_id, int group_id, int user_id, boolean flag_chat, Realm newRealm) {

        int status = 1;

        try {

            RealmResults<Message> result = newRealm.where(Message.class)
                    .equalTo("temp_message_id", temp_message_id)

                    .equalTo("who_id", 2)
                    .equalTo("group_id", group_id)
                    .equalTo("user_id", user_id)
                    .findAll();

            if (result.size() == 0) {
                return status;
            } else {

                // lowest status among the copies
                status = result.get(0).getStatus();

                // Example: copies at statuses 3, 2 and 3 give 2, so the message shows as seen only
                // when every copy is at 3.
                for (int j = 1; j < result.size(); j++) {

                    if (status == result.get(j).getStatus()) {
                        status = result.get(j).getStatus();
                    } else if (status > result.get(j).getStatus()) {
                        status = result.get(j).getStatus();
                    }

                }
                return status;

            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
            return status;
        }

    }

    /**
     * Same minimum over the copies with who_id 1; getMessageModel uses this overload for group
     * chats. Returns 1 when no copy exists or on error.
     */
    public static int getMessageStatusesForGroup(int temp_message_id, int group_id, int user_id, Realm newRealm) {

        int status = 1;

        try {
            RealmResults<Message> result = newRealm.where(Message.class)
                    .equalTo("temp_message_id", temp_message_id)
                    .equalTo("who_id", 1)
                    .equalTo("group_id", group_id)
                    .equalTo("user_id", user_id)
                    .findAll();

            if (result.size() == 0) {
                return status;
            } else {

                status = result.get(0).getStatus();

                // The result is the minimum over all copies; a single copy returns its own status.
                for (int j = 1; j < result.size(); j++) {

                    if (status == result.get(j).getStatus()) {
                        status = result.get(j).getStatus();
                    } else if (status > result.get(j).getStatus()) {
                        status = result.get(j).getStatus();
                    }

                }
                return status;

            }
        } catch (RealmError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;

    }

    /**
     * Lowest status over every broadcast copy of the temp id, where a copy has message_id -98 or
     * the broadcast flag set. Sender and group are not part of the match. Returns 1 when no copy
     * exists.
     */
    public static int getMessageStatusesForBroadcast(int temp_message_id, Realm realm) {
        int status = 1;

        try {

            RealmResults<Message> result = realm.where(Message.class)
                    .equalTo("temp_message_id", temp_message_id)
                    .beginGroup()
                    .equalTo("message_id", -98)
                    .or()
                    .equalTo("isBroadcastMessage", true)
                    .endGroup()
                    .findAll();

            if (result.size() == 0) {

                return status;
            } else {

                status = result.get(0).getStatus();

                for (int j = 1; j < result.size(); j++) {

                    if (status == result.get(j).getStatus()) {
                        status = result.get(j).getStatus();
                    } else if (status > result.get(j).getStatus()) {
                        status = result.get(j).getStatus();
                    }

                }
                return status;
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            return status;
        }
    }

    /**
     * Status of the message with this local Id, or 0 when it is missing or the query throws.
     */
    public static int getMessageStatus(int msg_id, Realm newRealm) {

        int status = 0;

        try {

            RealmResults<Message> result = newRealm.where(Message.class).equalTo("Id", msg_id).findAll();

            for (int i = 0; i < result.size(); i++) {
                status = result.get(i).getStatus();
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Writes txt into every message whose message_id equals msg_id or whose temp id equals
     * temp_msg_id, all in one transaction. With msg_id 0 the OR condition also matches every
     * message whose message_id is 0.
     */
    public static String setMessageTxt(int msg_id, int temp_msg_id, String txt, Realm newRealm) {

        String msg = null;
        try {

            RealmResults<Message> result = newRealm.where(Message.class)
                    .beginGroup()
                    .equalTo("message_id", msg_id)
                    .or()
                    .equalTo("temp_message_id", temp_msg_id)
                    .endGroup()
                    .findAll();

            newRealm.beginTransaction();
            for (int i = 0; i < result.size(); i++) {
                result.get(i).setMessage(txt);
            }
            newRealm.commitTransaction();


        } catch (RealmError | Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
        }

        return msg;
    }

    /**
     * Returns the text of the last row matching either id, or null when nothing matches. A zero id
     * widens the match in the same way as in setMessageTxt.
     */
    public static String getMessage(int msg_id, int temp_msg_id, Realm newRealm) {

        String msg = null;
        try {

            RealmResults<Message> result = newRealm.where(Message.class)
                    .beginGroup()
                    .equalTo("message_id", msg_id)
                    .or()
                    .equalTo("temp_message_id", temp_msg_id)
                    .endGroup()
                    .findAll();

            for (int i = 0; i < result.size(); i++) {
                msg = result.get(i).getMessage();
            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Builds a MessageModel from the message with this local Id, or returns an empty model when
     * none exists. The status depends on toUser: a non-group chat uses the row's own status, a
     * group toUser whose image contains "broadcast" uses the lowest status over the broadcast
     * copies, and any other group uses the lowest over the sender's group copies. isFavourite is
     * not copied in this overload.
     */
    public static MessageModel getMessageModel(int local_msg_id, UserDetail toUser, UserDetail myUser, Realm newRealm) {

        MessageModel model = new MessageModel();

        try {

            RealmResults<Message> msgList = newRealm.where(Message.class)
                    .equalTo("Id", local_msg_id)
                    .findAll();

            if (msgList.size() > 0) {

                int i = 0;
                Message msg = msgList.get(i);
                model.setSenderUserId(msg.getSender_user_id());
                model.setDelivered_time(msg.getDelivered_time());
                model.setDisplayNane(msg.getDisplay_name());
                model.setFriendId(msg.getFriend_id());
                model.setGroup_id(msg.getGroup_id());
                model.setId(msg.getId());
                // The broadcast flag is stored as the text "true" or "false";
                // updateServerMessageId compares against "false".
                model.setIsBroadcastMessage(msg.isBroadcastMessage() ? "true" : "false");
                model.setMessage(msg.getMessage());
                model.setMessageId(msg.getMessage_id());

                if (!toUser.isGroup()) {
                    model.setMessageStatus(msg.getStatus());
                } else if (toUser.getImage().contains("broadcast")) {
                    int result = getMessageStatusesForBroadcast(msg.getTemp_message_id(), newRealm);
                    model.setMessageStatus(result);
                } else {
                    // toUser's id is passed as the group_id and myUser's id as the sender user_id.
                    int result = getMessageStatusesForGroup(msg.getTemp_message_id(), toUser.getUserId(), myUser.getUserId(), newRealm);
                    model.setMessageStatus(result);
                }


                model.setMessageType(msg.getMessage_type());
                model.setSeen_time(msg.getSeen_time());
                model.setTempMsgID(msg.getTemp_message_id());
                model.setTime(msg.getTime());
                model.setUserID(msg.getUser_id());
                model.setWho(msg.getWho_id());
            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Looks up a message within one conversation and sender type. It matches by temp id when that
     * is non-zero, else by message_id when that is non-zero, else by either. Rows with local Id 0
     * are excluded.
     */
    public static MessageModel getMessageModel(int msg_id, int temp_msg_id, int friend_id, int who, Realm newRealm) {

        MessageModel model = new MessageModel();

        try {
            RealmResults<Message> msgList = null;
            if (temp_msg_id != 0) {

                msgList = newRealm.where(Message.class)
                        .equalTo("temp_message_id", temp_msg_id)
                        .notEqualTo("Id", 0)
                        .equalTo("friend_id", friend_id)
                        .equalTo("who_id", who)
                        .findAll();

            } else if (msg_id != 0) {

                msgList = newRealm.where(Message.class)
                        .equalTo("message_id", msg_id)
                        .notEqualTo("Id", 0)
                        .equalTo("friend_id", friend_id)
                        .equalTo("who_id", who)
                        .findAll();

            } else {

                // With both ids 0, the OR condition matches rows whose message_id or temp id is 0
                // in that conversation.
                msgList = newRealm.where(Message.class)
                        .beginGroup()
                        .equalTo("message_id", msg_id)
                        .or()
                        .equalTo("temp_message_id", temp_msg_id)
                        .endGroup()
                        .notEqualTo("Id", 0)
                        .equalTo("friend_id", friend_id)
                        .equalTo("who_id", who)
                        .findAll();

            }


            if (msgList.size() > 0) {
                // When several rows match, the last one in result order is used.
                Message msg = msgList.get(msgList.size() - 1);
                model.setSenderUserId(msg.getSender_user_id());
                model.setDelivered_time(msg.getDelivered_time());
                model.setDisplayNane(msg.getDisplay_name());
                model.setFriendId(msg.getFriend_id());
                model.setGroup_id(msg.getGroup_id());
                model.setId(msg.getId());
                model.setIsBroadcastMessage(msg.isBroadcastMessage() ? "true" : "false");
                model.setMessage(msg.getMessage());
                model.setMessageId(msg.getMessage_id());
                model.setMessageStatus(msg.getStatus());
                model.setMessageType(msg.getMessage_type());
                model.setSeen_time(msg.getSeen_time());
                model.setTempMsgID(msg.getTemp_message_id());
                model.setTime(msg.getTime());
                model.setUserID(msg.getUser_id());
                model.setWho(msg.getWho_id());
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Same lookup without the friend filter. message_id 0 selects by temp id, temp id 0 selects by
     * message_id, and both non-zero select by either. This overload also copies isFavourite. An
     * empty model is returned when nothing matches.
     */
    public static MessageModel getMessageModel(int msg_id, int temp_msg_id, int who, Realm newRealm) {

        MessageModel model = new MessageModel();

        try {
            RealmResults<Message> msgList = null;

            // who == -1 matches any sender
            if (msg_id == 0) {
                if (who == -1)

                {
                    msgList = newRealm.where(Message.class)
                            .beginGroup()
                            .equalTo("temp_message_id", temp_msg_id)
                            .endGroup()
                            .notEqualTo("Id", 0)
                            .findAll();

                } else {

                    msgList = newRealm.where(Message.class)
                            .beginGroup()
                            .equalTo("temp_message_id", temp_msg_id)
                            .endGroup()
                            .notEqualTo("Id", 0)
                            .equalTo("who_id", who)
                            .findAll();
                }
            } else if (temp_msg_id == 0) {
                if (who == -1)

                {
                    msgList = newRealm.where(Message.class)
                            .beginGroup()
                            .equalTo("message_id", msg_id)
                            .endGroup()
                            .notEqualTo("Id", 0)
                            .findAll();


                } else {

                    msgList = newRealm.where(Message.class)
                            .beginGroup()
                            .equalTo("message_id", msg_id)
                            .endGroup()
                            .notEqualTo("Id", 0)
                            .equalTo("who_id", who)
                            .findAll();
                }


            } else {
                if (who == -1)

                {
                    msgList = newRealm.where(Message.class)
                            .beginGroup()
                            .equalTo("message_id", msg_id)
                            .or()
                            .equalTo("temp_message_id", temp_msg_id)
                            .endGroup()
                            .notEqualTo("Id", 0)
                            .findAll();
                } else {

                    msgList = newRealm.where(Message.class)
                            .beginGroup()
                            .equalTo("message_id", msg_id)
                            .or()
                            .equalTo("temp_message_id", temp_msg_id)
                            .endGroup()
                            .notEqualTo("Id", 0)
                            .equalTo("who_id", who)
                            .findAll();
                }

            }


            // With several matches, for example per-recipient copies sharing a temp id, the last
            // row returned by findAll is used.
            if (msgList.size() > 0) {
                Message msg = msgList.get(msgList.size() - 1);
                model.setSenderUserId(msg.getSender_user_id());
                model.setDelivered_time(msg.getDelivered_time());
                model.setDisplayNane(msg.getDisplay_name());
                model.setFriendId(msg.getFriend_id());
                model.setGroup_id(msg.getGroup_id());
                model.setId(msg.getId());
                model.setIsBroadcastMessage(msg.isBroadcastMessage() ? "true" : "false");
                model.setMessage(msg.getMessage());
                model.setMessageId(msg.getMessage_id());
                model.setMessageStatus(msg.getStatus());
                model.setMessageType(msg.getMessage_type());
                model.setSeen_time(msg.getSeen_time());
                model.setTempMsgID(msg.getTemp_message_id());
                model.setTime(msg.getTime());
                model.setUserID(msg.getUser_id());
                model.setWho(msg.getWho_id());
                model.setFavourite(msg.isFavourite());
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Sets message_read to 1 and returns the number of rows the query returned, including rows
     * that were already read. For who 1 it covers both directions between userID and friendID,
     * with no who_id or group_id condition. For other who values it covers every message with
     * friend_id friendID, whoever sent it.
     */
    public static int updateAllMessagesRead(int userID, int friendID, int who, Realm newRealm) {


        int updatedMessages = 0;

        if (who == 1) {
            try {
                RealmResults<Message> result = newRealm.where(Message.class)
                        .beginGroup()
                        .equalTo("user_id", friendID)
                        .equalTo("friend_id", userID)
                        .endGroup()
                        .or()
                        .beginGroup()
                        .equalTo("user_id", userID)
                        .equalTo("friend_id", friendID)
                        .endGroup()
                        .findAll();

                // The query has no message_read condition, so the count at 2409 equals the number
                // of rows matched.
                newRealm.beginTransaction();

                for (int j = 0; j < result.size(); j++) {

                    result.get(j).setMessage_read(1);

                }

                newRealm.commitTransaction();
                updatedMessages = result.size();


            } catch (RealmError e) {
                e.printStackTrace();

                newRealm.cancelTransaction();

            } catch (Exception e) {
                e.printStackTrace();
                newRealm.cancelTransaction();

            }

        } else {
            try {
                // Here the transaction is opened before the query; a failure in the query is still
                // rolled back by the catch.
                newRealm.beginTransaction();

                RealmResults<Message> result = newRealm.where(Message.class).equalTo("friend_id", friendID).findAll();

                for (int j = 0; j < result.size(); j++) {

                    result.get(j).setMessage_read(1);

                }

                newRealm.commitTransaction();
                updatedMessages = result.size();

            } catch (RealmError e) {
                e.printStackTrace();

                newRealm.cancelTransaction();

            } catch (Exception e) {
                e.printStackTrace();
                newRealm.cancelTransaction();

            }

        }

        return updatedMessages;
    }


    /**
     * Sets message_read to status on the message with this local Id unless it is already 1. A
     * message that has been read keeps 1 whatever status a later call passes.
     */
    public static int updateMessagesRead(int msg_id, int status, Realm newRealm) {

        int updatedMessages = 0;

        try {
            RealmResults<Message> result = newRealm.where(Message.class)
                    .equalTo("Id", msg_id)
                    .notEqualTo("message_read", 1)
                    .findAll();

            newRealm.beginTransaction();

            for (int j = 0; j < result.size(); j++) {

                result.get(j).setMessage_read(status);

            }

            newRealm.commitTransaction();
            updatedMessages = result.size();

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
        }

        return updatedMessages;
    }

    /**
     * Attaches the server message_id and the model's status to the message with the model's local
     * Id. This happens only while the stored status is lower than the new one or equal to 5.
     */
    public static int updateMessageId(MessageModel model, Realm newRealm) {
        int updated = 0;
        try {
            // Example: a stored 5 is overwritten by any new status, even 1, while a stored 2
            // accepts 3 but not 1.
            RealmResults<Message> result = newRealm.where(Message.class)
                    .equalTo("Id", model.getId())
                    .beginGroup()
                    .lessThan("status", model.getMessageStatus())
                    .or()
                    .equalTo("status", 5)
                    .endGroup()
                    .findAll();

            newRealm.beginTransaction();

            for (int j = 0; j < result.size(); j++) {

                result.get(j).setMessage_id(model.getMessageId());
                result.get(j).setStatus(model.getMessageStatus());

            }

            newRealm.commitTransaction();
            updated = result.size();

        } catch (RealmError er) {
            newRealm.cancelTransaction();
            er.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
        }
        return updated;
    }

    /**
     * Stores the server message_id on the message with the model's local Id, then advances its
     * status. First, when the model's status is 1 and its broadcast text is "false", the raw sound
     * resource giden_mesaj is played. Returns the number of rows that received the message_id.
     */
    public static int updateServerMessageId(MessageModel model, Realm newRealm, Context context) {
        int updated = 0;

        if (model.getMessageStatus() == 1 && model.getIsBroadcastMessage().equals("false")) {

            // The completion listener stops and releases the player when the sound ends, so no
            // reference has to be kept.
            MediaPlayer mp = MediaPlayer.create(context, R.raw.giden_mesaj);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    mp.stop();
                    mp.release();
                }
            });
            mp.start();
        }

        try {
            RealmResults<Message> result = newRealm.where(Message.class)
                    .equalTo("Id", model.getId())
                    .findAll();

            newRealm.beginTransaction();

            for (int j = 0; j < result.size(); j++) {
                Message message = result.get(j);
                message.setMessage_id(model.getMessageId());
            }

            newRealm.commitTransaction();

            // For who 2, the status goes to this row while it is 5 or 0, and also to every who_id
            // 1 copy with the same temp id from the model's user. This way the sender's per-member
            // copies follow the same status.
            if (model.getWho() == 2) {

                RealmResults<Message> result1 = newRealm.where(Message.class)
                        .beginGroup()
                        .equalTo("Id", model.getId())
                        .beginGroup()
                        .equalTo("status", 5)
                        .or()
                        .equalTo("status", 0)
                        .endGroup()
                        .endGroup()
                        .or()
                        .beginGroup()
                        .equalTo("temp_message_id", model.getTempMsgID())
                        .equalTo("who_id", 1)
                        .equalTo("user_id", model.getUserID())
                        .endGroup()
                        .findAll();

                newRealm.beginTransaction();
                for (int k = result1.size() - 1; k >= 0; k--) {

                    Message message = result1.get(k);
                    // Rows already at 2 or 3 keep their status, so a server acknowledgement does
                    // not override the delivered or seen states.
                    if (message.getStatus() != 2 && message.getStatus() != 3) {

                        message.setStatus(model.getMessageStatus());

                    }
                }
                newRealm.commitTransaction();


            } else {

                // For other who values only this row is updated, and only while its status is 5, 0
                // or 99.
                RealmResults<Message> result1 = newRealm.where(Message.class)
                        .equalTo("Id", model.getId())
                        .beginGroup()
                        .equalTo("status", 5)
                        .or()
                        .equalTo("status", 0)
                        .or()
                        .equalTo("status", 99)
                        .endGroup()
                        .findAll();

                newRealm.beginTransaction();

                for (int k = result1.size() - 1; k >= 0; k--) {

                    Message message = result1.get(k);

                    if (message.getStatus() != 2 && message.getStatus() != 3) {

                        message.setStatus(model.getMessageStatus());

                    }

                }

                newRealm.commitTransaction();

            }

            updated = result.size();

        } catch (RealmError | Exception e) {
            e.printStackTrace();

            // The nested catch stops an IllegalStateException from cancelTransaction from
            // escaping, so the method still returns.
            try {
                newRealm.cancelTransaction();

            } catch (IllegalStateException es) {
                es.printStackTrace();
            }
        }
        return updated;
    }


    /**
     * Overwrites existing rows with the model's text, message_id, type and temp id, raising their
     * status only when the model's status is higher. which 0 matches by message_id; any other
     * value matches by temp id and also copies sender_user_id. Returns the local Id of the first
     * match, or 0 when nothing matched.
     */
    public static int updateMessageIdXmpp(MessageModel model, int which, Realm newRealm) {
        RealmResults<Message> result;
        int id = 0;

        try {

            if (which == 0) {
                result = newRealm.where(Message.class)
                        .equalTo("message_id", model.getMessageId())
                        .findAll();

                newRealm.beginTransaction();

                for (int j = 0; j < result.size(); j++) {
                    result.get(j).setMessage(model.getMessage());
                    result.get(j).setMessage_id(model.getMessageId());
                    // The status is only raised, so a stale copy of a message cannot move a row
                    // back from a later state.
                    if (result.get(j).getStatus() < model.getMessageStatus()) {
                        result.get(j).setStatus(model.getMessageStatus());
                    }
                    result.get(j).setMessage_type(model.getMessageType());
                    result.get(j).setTemp_message_id(model.getTempMsgID());

                }

                newRealm.commitTransaction();


                if (result.size() > 0) {

                    // Read after commit. The rows still match, because their message_id was set to
                    // the value they were matched on.
                    id = result.get(0).getId();

                }
            } else {

                // Matching by temp id updates every copy sharing it, for example per-recipient
                // rows of one sent message.
                result = newRealm.where(Message.class)
                        .equalTo("temp_message_id", model.getTempMsgID())
                        .findAll();

                newRealm.beginTransaction();

                for (int j = 0; j < result.size(); j++) {
                    result.get(j).setMessage(model.getMessage());
                    result.get(j).setMessage_id(model.getMessageId());
                    if (result.get(j).getStatus() < model.getMessageStatus()) {
                        result.get(j).setStatus(model.getMessageStatus());
                    }
                    result.get(j).setSender_user_id(model.getSenderUserId());
                    result.get(j).setMessage_type(model.getMessageType());
                    result.get(j).setTemp_message_id(model.getTempMsgID());
                }

                newRealm.commitTransaction();

                if (result.size() > 0) {
                    id = result.get(0).getId();
                }
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();

            newRealm.cancelTransaction();
        }
        return id;
    }

    /**
     * Deletes the message with this local Id. Returns 1 once the transaction commits, even when no
     * row matched, and 0 after an error.
     */
    public static int deleteMessageId(int id, Realm newRealm) {
        int deleted = 0;
        try {
            RealmResults<Message> result = newRealm.where(Message.class).equalTo("Id", id).findAll();
            newRealm.beginTransaction();
            result.deleteAllFromRealm();
            newRealm.commitTransaction();
            deleted = 1;
        } catch (RealmError er) {
            er.printStackTrace();
            newRealm.cancelTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
            deleted = 0;
        }
        return deleted;
    }

    /**
     * Replaces the text of every message sharing temp_msg_id, including each per-recipient copy,
     * whatever conversation it is in.
     */
    public static void updateMessageText(int temp_msg_id, int message_id, String message, Realm newRealm) {
        try {
            RealmResults<Message> result = newRealm.where(Message.class)
                    .equalTo("temp_message_id", temp_msg_id)
                    .findAll();
            newRealm.beginTransaction();
            for (int i = 0; i < result.size(); i++) {
                result.get(i).setMessage(message);
            }
            newRealm.commitTransaction();
        } catch (RealmError | Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
        }
    }

    /**
     * Applies the model's message type and clears the stored text. For type -99, setUserMessage
     * then shows the reversed-message string. Nothing happens when the model's local Id and temp
     * id are both 0. Returns the number of rows changed, or 0.
     */
    public static int reverseMessage(MessageModel model, Realm newRealm, boolean broadcast) {
        RealmResults<Message> result = null;
        int updated = 0;
        if (model.getId() != 0 || model.getTempMsgID() != 0) {
            if (broadcast) {
                try {
                    // For broadcasts, every row with the temp id changes, as does every row with
                    // the model's message_id; notEqualTo 0 stops a zero message_id from matching
                    // every message that has no server id yet.
                    result = newRealm.where(Message.class)
                            .equalTo("temp_message_id", model.getTempMsgID())
                            .or()
                            .beginGroup()
                            .equalTo("message_id", model.getMessageId())
                            .notEqualTo("message_id", 0)
                            .endGroup()
                            .findAll();
                    if (result.size() > 0) {


                        newRealm.beginTransaction();

                        for (int i = 0; i < result.size(); i++) {
                            result.get(i).setMessage_type(model.getMessageType());
                            result.get(i).setMessage("");

                        }
                        newRealm.commitTransaction();
                        updated = result.size();
                    } else {
                        updated = 0;
                    }
                } catch (RealmError | Exception e) {
                    e.printStackTrace();
                    newRealm.cancelTransaction();
                }
            } else {
                try {
                    // For a normal chat, the query is limited to the model's friend and only the
                    // first match is changed; other matching rows keep their text.
                    result = newRealm.where(Message.class)
                            .beginGroup()
                            .equalTo("temp_message_id", model.getTempMsgID())
                            .or()
                            .equalTo("message_id", model.getMessageId())
                            .endGroup()
                            .equalTo("friend_id", model.getFriendId())
                            .findAll();

                    if (result.size() > 0) {
                        newRealm.beginTransaction();

                        result.get(0).setMessage_type(model.getMessageType());
                        result.get(0).setMessage("");
                        newRealm.commitTransaction();
                        updated = result.size();
                    } else {
                        updated = 0;

                    }

                } catch (RealmError | Exception e) {
                    e.printStackTrace();
                    newRealm.cancelTransaction();
                }
            }
        }
        return updated;
    }

    /**
     * Inserts a new Message under the next local Id from MyApplication's counter and copies every
     * model field, including group_id and the broadcast flag. The Id is taken before the
     * transaction, so it is returned even when the insert fails. A primary key clash is cancelled
     * without printing.
     */
    public static int insertBroadcastPersonalMessage(MessageModel model, Realm newRealm) {

        Message message = new Message();
        int nextID = MyApplication.priKeyMessage.incrementAndGet();
        message.setId(nextID);
        message.setMessage(model.getMessage());
        message.setMessage_id(model.getMessageId());
        message.setMessage_type(model.getMessageType());
        message.setUser_id(model.getUserID());
        message.setFriend_id(model.getFriendId());
        message.setTime(model.getTime());
        message.setStatus(model.getMessageStatus());
        message.setDelivery_time(model.getTime());
        message.setWho_id(model.getWho());
        message.setDisplay_name(model.getDisplayName());
        message.setSender_user_id(model.getSenderUserId());
        message.setTemp_message_id(model.getTempMsgID());
        message.setGroup_id(model.getGroup_id());
        // Boolean.valueOf gives true only for "true" in any letter case; any other text, or null,
        // gives false.
        message.setBroadcastMessage(Boolean.valueOf(model.getIsBroadcastMessage()));

        try {
            newRealm.beginTransaction();
            newRealm.copyToRealm(message);
            newRealm.commitTransaction();
        } catch (RealmPrimaryKeyConstraintException e) {
            newRealm.cancelTransaction();
        } catch (RealmError | Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
        }
        return nextID;
    }

    /**
     * Upserts a message in three steps. If a row already has the model's non-zero message_id other
     * than -98, updateMessageIdXmpp updates it by message_id. Failing that, a row with the same
     * non-zero temp id is updated by temp id. Only when neither step returns an Id is a new row
     * inserted. Returns the local Id of the updated or inserted row, or 0.
     */
    public static int insertMessage(MessageModel model, Realm newRealm) {

        int nextID = 0;

        try {

            // -98 is skipped in this step; it is the same value the broadcast-status queries
            // match.
            if (model.getMessageId() != 0 && model.getMessageId() != -98) {

                RealmResults<Message> results = newRealm.where(Message.class)
                        .equalTo("message_id", model.getMessageId())
                        .findAll();

                if (results.size() > 0) {
                    nextID = updateMessageIdXmpp(model, 0, newRealm);
                }


            }

            // Runs only when the first step was skipped or returned 0, which covers both no match
            // and a failed update.
            if (nextID == 0) {
                if (model.getTempMsgID() != 0) {


                    RealmResults<Message> results = newRealm.where(Message.class)
                            .equalTo("temp_message_id", model.getTempMsgID())

                            .findAll();

                    if (results.size() > 0) {
                        nextID = updateMessageIdXmpp(model, 1, newRealm);
                    }

                }

            }

            if (nextID == 0) {

                Message message = new Message();
                // The counter moves forward even if the insert below fails, so local Ids can have
                // gaps.
                int localMessagetId = MyApplication.priKeyMessage.incrementAndGet();
                message.setId(localMessagetId);
                message.setMessage(model.getMessage());
                message.setMessage_id(model.getMessageId());
                message.setMessage_type(model.getMessageType());
                message.setUser_id(model.getUserID());
                message.setFriend_id(model.getFriendId());
                message.setTime(model.getTime());
                message.setStatus(model.getMessageStatus());
                message.setDelivery_time(model.getTime());
                message.setWho_id(model.getWho());
                message.setDisplay_name(model.getDisplayName());
                message.setTemp_message_id(model.getTempMsgID());

                // sender_user_id is stored only for who 2; group_id and the broadcast flag are not
                // set on rows created here.
                if (model.getWho() == 2) {
                    message.setSender_user_id(model.getSenderUserId());
                }

                try {
                    newRealm.beginTransaction();
                    newRealm.copyToRealm(message);
                    newRealm.commitTransaction();
                    // nextID is set only after the commit, so a failed insert returns 0.
                    nextID = localMessagetId;
                } catch (RealmPrimaryKeyConstraintException | RealmError pkce) {
                    pkce.printStackTrace();
                    newRealm.cancelTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                    newRealm.cancelTransaction();
                    nextID = 0;
                }
            }

        } catch (RealmError | Exception e) {

            return nextID;
        }
        return nextID;
    }

    /**
     * Stores last_seen on the User with this Id. For an unknown user, results.get(0) throws inside
     * the open transaction and the catch cancels it.
     */
    public static void updateLastSeen(int user_id, String last_seen, Realm newRealm) {

        try {
            RealmResults<User> results = newRealm.where(User.class).equalTo("Id", user_id).findAll();

            newRealm.beginTransaction();

            User user = results.get(0);

            user.setLast_seen(last_seen);

            newRealm.commitTransaction();

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
        }
    }

    /**
     * Points a chat at its latest message by storing the local message Id on the User row, or on
     * the Group row when isGroup is set. getPersonalChats and getGroupChats sort on these fields
     * and pass them to setUserMessage. Returns 1 once committed, even if no row matched.
     */
    public static int updateLastMessageId(int last_message_id, int friend_id, boolean isGroup, Realm newRealm) {

        int updated = 0;
        try {

            if (!isGroup) {
                RealmResults<User> results = newRealm.where(User.class).equalTo("Id", friend_id).findAll();

                newRealm.beginTransaction();
                for (int i = 0; i < results.size(); i++) {
                    User current = results.get(i);
                    current.setLast_message_id(last_message_id);
                }

                newRealm.commitTransaction();
                updated = 1;

            } else {

                RealmResults<Group> results = newRealm.where(Group.class).equalTo("group_id", friend_id).findAll();

                newRealm.beginTransaction();
                for (int i = 0; i < results.size(); i++) {
                    Group current = results.get(i);
                    current.setLast_message(last_message_id);
                }

                newRealm.commitTransaction();
                updated = 1;
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
        }
        return updated;
    }

    /**
     * Broadcast version of updateLastMessageId: when isGroup is set, the Broadcast row is updated
     * instead of a Group. The giden_mesaj sound is played on every call, before any database work.
     */
    public static int updateLastMessageIdForBroadcast(int last_message_id, int friend_id, boolean isGroup, Realm newRealm, Activity context) {


        MediaPlayer mp = MediaPlayer.create(context, R.raw.giden_mesaj);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                mp.release();
            }
        });
        mp.start();


        int updated = 0;
        try {

            if (!isGroup) {
                RealmResults<User> results = newRealm.where(User.class).equalTo("Id", friend_id).findAll();

                newRealm.beginTransaction();
                for (int i = 0; i < results.size(); i++) {
                    User current = results.get(i);
                    current.setLast_message_id(last_message_id);
                }

                newRealm.commitTransaction();
                updated = 1;

            } else {

                RealmResults<Broadcast> results = newRealm.where(Broadcast.class).equalTo("group_id", friend_id).findAll();

                newRealm.beginTransaction();
                for (int i = 0; i < results.size(); i++) {
                    Broadcast current = results.get(i);
                    current.setLast_message(last_message_id);
                }

                newRealm.commitTransaction();
                updated = 1;
            }

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
        }
        return updated;
    }

    /**
     * Deletes only the User row with this Id; its messages stay until deleteChat or deleteMessages
     * removes them. Returns 1 once committed, even when no row matched.
     */
    public static int deleteUser(int keyID, Realm newRealm) {

        int deleted = 0;
        AppLog.Log(TAG, "deleteUser", " User delete requested " + keyID);

        try {

            RealmResults<User> results = newRealm.where(User.class).equalTo("Id", keyID).findAll();

            newRealm.beginTransaction();
            results.deleteAllFromRealm();
            newRealm.commitTransaction();
            deleted = 1;


        } catch (RealmError | Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
        }

        AppLog.Log(TAG, "deleteUser", deleted + " User deleted from chat list " + keyID);
        return deleted;
    }

    /**
     * Deletes a conversation's messages and returns 1 once the transaction commits, or 0 after an
     * error.
     */
    public static int deleteChat(int userID, int friendID, int who, Realm newRealm) {

        int deleted = 0;
        AppLog.Log(TAG, "deleteChat", "Chat delete requested " + userID);

        try {
            if (who == 2) {
                // For who 2, rows where friendID is friend_id or user_id and who_id is 2 are
                // removed, the same set getMessages shows for that case.
                RealmResults<Message> results = newRealm.where(Message.class)
                        .beginGroup()
                        .equalTo("friend_id", friendID)
                        .or()
                        .equalTo("user_id", friendID)
                        .endGroup()
                        .equalTo("who_id", who)
                        .findAll();

                newRealm.beginTransaction();
                results.deleteAllFromRealm();
                newRealm.commitTransaction();
                deleted = 1;
            } else {
                // For other values, messages in either direction between userID and friendID are
                // selected, followed by the who_id condition.
                RealmResults<Message> results = newRealm.where(Message.class)
                        .beginGroup()
                        .equalTo("friend_id", friendID)
                        .equalTo("user_id", userID)
                        .endGroup()
                        .or()
                        .beginGroup()
                        .equalTo("friend_id", userID)
                        .equalTo("user_id", friendID)
                        .endGroup()
                        .equalTo("who_id", who)
                        .findAll();

                newRealm.beginTransaction();
                results.deleteAllFromRealm();
                newRealm.commitTransaction();
                deleted = 1;
            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();

            newRealm.cancelTransaction();
        }

        AppLog.Log(TAG, "deleteChat", deleted + " User messages from chat list deleted, userid" + userID + ",friend:" + friendID);
        return deleted;
    }

    /**
     * Sets archive to 1 on the User or the Group with this key. That moves the chat out of
     * getPersonalChats or getGroupChats and into getArchiveChats. Returns 1 once committed.
     */
    public static int archiveChat(int keyID, boolean isGroup, Realm newRealm) {

        int archived = 0;
        AppLog.Log(TAG, "archiveChat", "User archive requested " + keyID);

        try {
            if (!isGroup) {
                RealmResults<User> results = newRealm.where(User.class).equalTo("Id", keyID).findAll();

                newRealm.beginTransaction();
                for (int i = 0; i < results.size(); i++) {
                    results.get(i).setArchive(1);
                }
                newRealm.commitTransaction();
                archived = 1;
            } else {
                RealmResults<Group> results = newRealm.where(Group.class).equalTo("group_id", keyID).findAll();

                newRealm.beginTransaction();
                for (int i = 0; i < results.size(); i++) {
                    results.get(i).setArchive(1);
                }
                newRealm.commitTransaction();
                archived = 1;
            }


        } catch (RealmError | Exception e) {
            e.printStackTrace();

            newRealm.cancelTransaction();
        }

        AppLog.Log(TAG, "archiveChat", archived + " User deleted from chat list with key id " + keyID);
        return archived;
    }

    /**
     * Sets archive back to 0 on the User with this Id, returning it to getPersonalChats. Group
     * rows are not matched by this query.
     */
    public static int restoreArchiveChat(int keyID, Realm newRealm) {

        int deleted = 0;
        AppLog.Log(TAG, "restoreArchiveChat", " User archive requested " + keyID);

        try {

            RealmResults<User> results = newRealm.where(User.class).equalTo("Id", keyID).findAll();

            newRealm.beginTransaction();
            for (int i = 0; i < results.size(); i++) {
                results.get(i).setArchive(0);
            }
            newRealm.commitTransaction();
            deleted = 1;


        } catch (RealmError | Exception e) {
            e.printStackTrace();

            newRealm.cancelTransaction();
        }

        AppLog.Log(TAG, "restoreArchiveChat", deleted + " User deleted from chat list with key id " + keyID);
        return deleted;
    }

    /**
     * Deletes every Message row in one transaction. Users, groups and their stored last-message
     * ids stay, so setUserMessage then finds no message and leaves lastMessage as it was.
     */
    public static int deleteAllChats(Realm newRealm) {

        int deleted = 0;
        try {

            RealmResults<Message> results = newRealm.where(Message.class).findAll();
            newRealm.beginTransaction();
            results.deleteAllFromRealm();
            newRealm.commitTransaction();
            deleted = 1;
            AppLog.Log(TAG, "deleteAllChats", "All Chats Deleted");

        } catch (RealmError | Exception e) {
            e.printStackTrace();
            newRealm.cancelTransaction();
        }
        return deleted;

    }

    /**
     * Deletes User rows whose Id is 0; NotUser rows, which getAllNotUsers reads, belong to another
     * class and are not affected.
     */
    public static int deleteNotUsers(Realm realm) {

        int deleted = 0;
        try {

            RealmResults<User> results = realm.where(User.class).equalTo("Id", 0).findAll();
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
            deleted = 1;
            AppLog.Log(TAG, "deleteNotUsers", "All Not users Deleted");

        } catch (RealmError | Exception e) {

            // The inner try keeps a failure of cancelTransaction from leaving the method, so 0 is
            // still returned.
            try {
                e.printStackTrace();
                realm.cancelTransaction();

            } catch (Exception | RealmError ea) {

            }
        }
        return deleted;

    }

    /**
     * URL-decodes the name, then upserts the contact. A user id of 0 goes to NotUser, looked up by
     * phone number; any other id goes to User, looked up by Id. Returns 1 on success and 0 on a
     * caught error.
     */
    public static int insertOrUpdateUser(UserDetail user, Realm newRealm) {

        int done = 0;

        try {
            // URLDecoder turns + into a space and %xx sequences into UTF-8 characters, so "a%20b"
            // and "a+b" both become "a b". The decoded name is written back into the caller's
            // UserDetail.
            user.setName(URLDecoder.decode(user.getName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (user.getUserId() == 0) {

            NotUser notUser = new NotUser();
            notUser.setId(user.getUserId());
            notUser.setName(user.getName());
            notUser.setImage(user.getImage());
            notUser.setPhone_code(user.getPhoneCode());
            notUser.setPhone_no(user.getPhoneNo());
            notUser.setEmail(user.getEmail());
            notUser.setStatus(user.getStatus());
            notUser.setArchive(0);

            // A missing phone number is stored as "" on the new NotUser.
            if (notUser.getPhone_no() == null) {
                notUser.setPhone_no("");
            }
            try {

                // Rows are found by phone number among NotUser rows with Id 0.
                RealmResults<NotUser> result = newRealm.where(NotUser.class).equalTo("phone_no", user.getPhoneNo()).equalTo("Id", 0).findAll();

                if (result.size() != 0) {
                    newRealm.beginTransaction();
                    for (int j = 0; j < result.size(); j++) {

                        // The same notUser object is written once per matching row through
                        // copyToRealmOrUpdate, which replaces an existing object with the same
                        // primary key.
                        newRealm.copyToRealmOrUpdate(notUser);

                        done = 1;
                    }

                    newRealm.commitTransaction();

                }

                // done still being 0 means no NotUser with that phone exists, so a new one is
                // inserted.
                if (done == 0) {

                    newRealm.beginTransaction();
                    newRealm.copyToRealm(notUser);
                    newRealm.commitTransaction();
                    done = 1;

                }
            } catch (RealmError ex) {
                ex.printStackTrace();
                newRealm.cancelTransaction();
                done = 0;
            } catch (Exception e) {
                e.printStackTrace();
                newRealm.cancelTransaction();
                done = 0;
            }

        } else {
            try {

                // Registered users are matched by their server Id.
                RealmResults<User> result = newRealm.where(User.class).equalTo("Id", user.getUserId()).findAll();

                if (result.size() != 0) {
                    newRealm.beginTransaction();
                    for (int j = 0; j < result.size(); j++) {

                        // Only profile fields are refreshed; archive, blocked, mute, ringtone,
                        // last_seen and last_message_id of an existing user are not written here.
                        result.get(j).setId(user.getUserId());
                        result.get(j).setName(user.getName());
                        result.get(j).setImage(user.getImage());
                        result.get(j).setPhone_code(user.getPhoneCode());
                        result.get(j).setPhone_no(user.getPhoneNo());
                        result.get(j).setEmail(user.getEmail());
                        result.get(j).setStatus(user.getStatus());
                        done = 1;
                    }

                    newRealm.commitTransaction();
                }

                // A new User starts unarchived; the local variable name notUser does not change
                // its type, which is User.
                if (done == 0) {
                    User notUser = new User();
                    notUser.setId(user.getUserId());
                    notUser.setName(user.getName());
                    notUser.setImage(user.getImage());
                    notUser.setPhone_code(user.getPhoneCode());
                    notUser.setPhone_no(user.getPhoneNo());
                    notUser.setEmail(user.getEmail());
                    notUser.setStatus(user.getStatus());
                    notUser.setArchive(0);

                    newRealm.beginTransaction();
                    newRealm.copyToRealm(notUser);
                    newRealm.commitTransaction();

                    done = 1;

                }

            } catch (RealmError | Exception e) {

                done = 0;

                e.printStackTrace();

                newRealm.cancelTransaction();
            }
        }

        return done;
    }

    /**
     * Stores a status text under the next id from MyApplication's status counter; getStatusList
     * returns these texts in id order. Returns 1 after commit and 0 on a caught error.
     */
    public static int insertStatus(String status, Realm realm) {

        int done = 0;

        try {
            Status statusRealm = new Status();

            int nextID = MyApplication.priKeyStatus.incrementAndGet();
            statusRealm.setId(nextID);

            statusRealm.setStatus_text(status);
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(statusRealm);
            realm.commitTransaction();
            done = 1;
        } catch (RealmPrimaryKeyConstraintException pkce) {

            done = 0;
        } catch (RealmError | Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
            done = 0;
        }

        return done;
    }

    /**
     * Returns the text of every Status row ordered by Id ascending, which is the order
     * insertStatus handed out ids. On error the list holds what was read so far.
     */
    public static ArrayList<String> getStatusList(Realm realm) {

        ArrayList<String> status = new ArrayList<>();

        try {

            RealmResults<Status> results = realm.where(Status.class).findAll();

            // sort returns a new sorted RealmResults rather than sorting in place, which is why
            // the result is reassigned.
            results = results.sort("Id", Sort.ASCENDING);

            for (int i = 0; i < results.size(); i++) {
                status.add(results.get(i).getStatus_text());
            }
        } catch (RealmError | Exception e) {
            e.printStackTrace();
        }

        return status;

    }

    /**
     * Two separate transactions: every message friendID sent to userId, then every one userId sent
     * to friendID; messages of other conversations stay.
     */
    public static int deleteMessages(int friendID, int userId, Realm newRealm) {
        int deleted = 0;

        try {
            // The first step deletes friendID's messages to userId and commits; if the second step
            // then fails, those deletions stay.
            RealmResults<Message> result = newRealm.where(Message.class).equalTo("user_id", friendID).equalTo("friend_id", userId).findAll();
            newRealm.beginTransaction();
            result.deleteAllFromRealm();
            newRealm.commitTransaction();

            RealmResults<Message> result1 = newRealm.where(Message.class).equalTo("user_id", userId).equalTo("friend_id", friendID).findAll();
            newRealm.beginTransaction();
            result1.deleteAllFromRealm();
            newRealm.commitTransaction();
            deleted = 1;
        } catch (RealmError er) {
            newRealm.cancelTransaction();
            er.printStackTrace();
        } catch (Exception e) {
            newRealm.cancelTransaction();
            AppLog.Log(TAG, "deleteMessages", "deleteMessagesFunction:::: Error " + e.toString());
        }

        return deleted;
    }

    /**
     * Sets the mute flag on the Group (who_id 2) or on the User with this id. The branch opens the
     * transaction and the shared commit closes it. For an unknown id findFirst returns null, the
     * setter throws inside the open transaction, the catch cancels it and false is returned.
     */
    public static boolean muteOrUnMuteChat(int who_id, int id, boolean value, Realm realm) {
        boolean b = false;

        try {
            if (who_id == 2) {
                Group group = realm.where(Group.class).equalTo("group_id", id).findFirst();
                realm.beginTransaction();
                group.setMuteUser(value);
            } else {
                User user = realm.where(User.class).equalTo("Id", id).findFirst();
                realm.beginTransaction();
                user.setMuteUser(value);
            }

            realm.commitTransaction();

            b = true;
        } catch (RealmError er) {
            er.printStackTrace();
            realm.cancelTransaction();

        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
        }


        return b;
    }

    /**
     * Reads the mute flag of a group (who_id 2) or user. For an unknown id findFirst returns null,
     * the call throws, and the default false is returned.
     */
    public static boolean isChatMuted(int who_id, int id, Realm realm) {
        boolean b = false;


        try {
            if (who_id == 2) {
                Group group = realm.where(Group.class).equalTo("group_id", id).findFirst();

                b = group.isMuteUser();
            } else {
                User user = realm.where(User.class).equalTo("Id", id).findFirst();

                b = user.isMuteUser();
            }


        } catch (RealmError er) {
            er.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return b;
    }

    /**
     * Stores a notification sound URI on the Group (who 2) or the User with this id. It opens and
     * commits the transaction in the same way as muteOrUnMuteChat, and returns false when the chat
     * is unknown or the write fails.
     */
    public static boolean setCustomRingtone(int who, int id, String uri, Realm realm) {
        boolean b = false;

        try {
            if (who == 2) {
                Group group = realm.where(Group.class).equalTo("group_id", id).findFirst();
                realm.beginTransaction();

                group.setNotificationSound(uri);
            } else {
                User user = realm.where(User.class).equalTo("Id", id).findFirst();
                realm.beginTransaction();

                user.setNotificationSound(uri);
            }

            realm.commitTransaction();

            b = true;
        } catch (RealmError er) {
            er.printStackTrace();
            realm.cancelTransaction();

        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
        }


        return b;
    }

    /**
     * Returns the stored notification sound for a group (who 2) or user. For an unknown chat, or
     * on any error, the initial "" is returned.
     */
    public static String getCustomRingTone(int who, int id, Realm realm) {
        String uri = "";

        try {
            if (who == 2) {
                Group group = realm.where(Group.class).equalTo("group_id", id).findFirst();

                uri = group.getNotificationSound();
            } else {
                User user = realm.where(User.class).equalTo("Id", id).findFirst();

                uri = user.getNotificationSound();
            }


        } catch (RealmError er) {
            er.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return uri;
    }

    /**
     * Returns the blocked flag of the User with this Id, or false when no such user exists or the
     * query fails.
     */
    public static boolean isUserBlocked(int userId, Realm realm) {

        boolean b = false;


        try {

            RealmResults<User> result = realm.where(User.class).equalTo("Id", userId).findAll();

            if (result.size() > 0) {

                b = result.get(0).isBlocked();
            }

        } catch (RealmError er) {
            er.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return b;
    }

    /**
     * Sets blocked on every User with this Id in one transaction. Returns true whenever no error
     * occurred, including when no row matched and nothing was written.
     */
    public static boolean blockUnblockUser(int userid, boolean value, Realm realm) {

        boolean b = false;

        try {

            RealmResults<User> result = realm.where(User.class).equalTo("Id", userid).findAll();

            // With no matching user no transaction is opened, so the catch only runs for failures
            // of the query or the write.
            if (result.size() > 0) {
                realm.beginTransaction();

                for (int i = 0; i < result.size(); i++) {

                    result.get(i).setBlocked(value);
                }
                realm.commitTransaction();
            }
            b = true;

        } catch (RealmError er) {
            er.printStackTrace();
            realm.cancelTransaction();

        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
        }


        return b;
    }


}
