/*
 * Declares Realm proxy accessors for seven fields, each a realmGet$ and realmSet$ pair of one
 * type; its members are identical to BroadcastUserRealmProxyInterface.
 */
package io.realm;

public interface GroupUserRealmProxyInterface {
    String realmGet$Image();

    int realmGet$group_id();

    String realmGet$name();

    String realmGet$phone_code();

    String realmGet$phone_no();

    String realmGet$status();

    int realmGet$user_id();

    void realmSet$Image(String value);

    void realmSet$group_id(int value);

    void realmSet$name(String value);

    void realmSet$phone_code(String value);

    void realmSet$phone_no(String value);

    void realmSet$status(String value);

    void realmSet$user_id(int value);
}
