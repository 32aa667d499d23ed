/*
 * Upgrades an on-disk Realm schema one version at a time, from any stored version up to 16. Each
 * block matches one version, applies its changes and increments oldVersion, so a database at
 * version 0 falls through every later block in order. Some versions change nothing and only step
 * the counter. Later blocks assume the classes and fields that earlier blocks created.
 */
package com.zaltalix.bowerchat.database;

import com.zaltalix.bowerchat.helper.AppLog;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class Migration implements RealmMigration{
    private static final String TAG = Migration.class.getSimpleName();
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        AppLog.Log(TAG,"migrate","Realm Migration oldVersion is" + String.valueOf(oldVersion));
        // Version 0 to 1 adds notification and mute fields to User and Group. It also creates the
        // Broadcast and BroadcastUser classes.
        if (oldVersion == 0) {
            AppLog.Log(TAG,"migrate","Realm Migration oldVersion was" + String.valueOf(oldVersion));
            AppLog.Log(TAG,"migrate","Realm Migration Migration schema versiyon 0 -> 1");

            RealmObjectSchema person = schema.get("User");
            person.addField("notificationSound", String.class)
                    .addField("muteUser", boolean.class);

            RealmObjectSchema group = schema.get("Group");
            group.addField("notificationSound", String.class)
                    .addField("muteUser", boolean.class);

            // group_id is the primary key, so each Broadcast row has a distinct group_id.
            schema.create("Broadcast")
                    .addField("group_id", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("group_name", String.class)
                    .addField("group_image", String.class)
                    .addField("admin_id", int.class)
                    .addField("can_send_to_admin", int.class)
                    .addField("cannot_send_message", int.class)
                    .addField("created_time", String.class)
                    .addField("status", String.class)
                    .addField("last_message", int.class);

            // BroadcastUser has no primary key; status is marked REQUIRED, so it cannot hold null.
            schema.create("BroadcastUser")
                    .addField("group_id", int.class)
                    .addField("user_id", int.class)
                    .addField("name", String.class)
                    .addField("Image", String.class)
                    .addField("phone_no", String.class)
                    .addField("phone_code", String.class)
                    .addField("status", String.class, FieldAttribute.REQUIRED);

            oldVersion++;
        }

        // Versions 1, 5, 6 and 12 make no schema change and only advance the counter, so the chain
        // reaches the next real step.
        if (oldVersion == 1) {
             oldVersion++;
        }
        if (oldVersion == 2) {
            RealmObjectSchema person = schema.get("User");
            person.addField("isBlocked", boolean.class);

            RealmObjectSchema message = schema.get("Message");
            message.addField("isBroadcastMessage", boolean.class);

            oldVersion++;
        }

        // Adds delivery and seen timestamps and a group reference to Message.
        if (oldVersion == 3) {
            RealmObjectSchema message = schema.get("Message");
            message.addField("delivered_time", String.class)
                    .addField("seen_time", String.class)
                    .addField("group_id", int.class);

            oldVersion++;
        }

        if (oldVersion == 4) {
            RealmObjectSchema message = schema.get("Message");
            message.addField("sender_user_id", String.class);
            oldVersion++;
        }

        if (oldVersion == 5) {
            oldVersion++;
        }

        if (oldVersion == 6) {
            oldVersion++;
        }

        // If transform throws, the failure is logged and the version still steps up, so that
        // steps 8 to 15 run.
        if (oldVersion == 7) {
            try {
                // Rewrites phone_no on every NotUser row: a null value becomes "" and any other
                // value is written back unchanged.
                RealmObjectSchema notUser = schema.get("NotUser");
                    notUser.transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject obj) {
                                String oldUid = obj.getString("phone_no");
                                if (oldUid == null)
                                    obj.setString("phone_no","");
                                else
                                    obj.setString("phone_no", oldUid);
                                }
                        });
                AppLog.Log(TAG,"migrate","migration to version 7: success");
            } catch(Exception e){
                e.printStackTrace();
                AppLog.Log(TAG,"migrate","migration to version 7: failed");

            }
            oldVersion++;
        }
        if (oldVersion == 8) {
            RealmObjectSchema user = schema.get("User");
            user.addField("last_seen", String.class);
            oldVersion++;
        }
        if (oldVersion == 9) {
            // The variable is named user but holds the Message schema; the new flag goes on
            // Message.
            RealmObjectSchema user = schema.get("Message");
            user.addField("isSelected", boolean.class);
            oldVersion++;
        }
        if (oldVersion == 10) {
            RealmObjectSchema user = schema.get("Message");
            user.addField("isFavourite", boolean.class);
            oldVersion++;
        }
        if (oldVersion == 11) {
            RealmObjectSchema message = schema.get("Message");
            message.addField("forwarding", boolean.class);
            oldVersion++;
        }
        if (oldVersion == 12) {
            oldVersion++;
        }
        if (oldVersion == 13) {
            // Broadcast must already exist here; it was created in the version 0 step.
            RealmObjectSchema Group = schema.get("Group");
            Group.addField("archive", int.class);
            RealmObjectSchema Broadcast = schema.get("Broadcast");
            Broadcast.addField("archive", int.class);
            oldVersion++;
        }
        if (oldVersion == 14) {
            RealmObjectSchema Message = schema.get("Message");
            Message.addField("supported_video", boolean.class);
            oldVersion++;
        }

        // After this step oldVersion is 16.
        if (oldVersion == 15) {
            RealmObjectSchema Message = schema.get("Message");
            Message.addField("message_read_2", boolean.class);
            oldVersion++;
        }
    }
}
