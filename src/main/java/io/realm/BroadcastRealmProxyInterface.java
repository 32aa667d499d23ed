/*
 * Declares Realm proxy accessors: each field has a realmGet$ method and a realmSet$ method of the
 * same type, so that reads and writes of that field can be routed through Realm.
 */
package io.realm;

public interface BroadcastRealmProxyInterface {
    int realmGet$admin_id();

    int realmGet$archive();

    int realmGet$can_send_to_admin();

    int realmGet$cannot_send_message();

    String realmGet$created_time();

    int realmGet$group_id();

    String realmGet$group_image();

    String realmGet$group_name();

    int realmGet$last_message();

    String realmGet$status();

    /**
     * The setters follow the getters' field order, and each takes the type its getter returns.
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

    void realmSet$status(String value);
}
