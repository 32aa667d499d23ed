/*
 * Declares Realm proxy accessors, a realmGet$ and a matching realmSet$ for each field; the fields
 * are those of BroadcastRealmProxyInterface plus muteUser and notificationSound.
 */
package io.realm;

public interface GroupRealmProxyInterface {
    int realmGet$admin_id();

    int realmGet$archive();

    int realmGet$can_send_to_admin();

    int realmGet$cannot_send_message();

    String realmGet$created_time();

    int realmGet$group_id();

    String realmGet$group_image();

    String realmGet$group_name();

    int realmGet$last_message();

    /**
     * This is the only boolean field here; every other accessor uses int or String.
     */
    boolean realmGet$muteUser();

    String realmGet$notificationSound();

    String realmGet$status();

    /**
     * The setters repeat the getters' field order and types.
     */
    void realmSet$admin_id(int value);

    void realmSet$archive(int value);

    void realmSet$can_send_to_admin(int value);

    void realmSet$cannot_send_message(int value);

    void realmSet$created_time(String value);

    void realmSet$group_id(int value);

    void realmSet$group_image(String value);

    void realmSet$group_name(String value);

    void realmSet$last_message(int value);

    void realmSet$muteUser(boolean value);

    void realmSet$notificationSound(String value);

    void realmSet$status(String value);
}
