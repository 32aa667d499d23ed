/*
 * Declares Realm proxy accessors for nine fields, each a realmGet$ paired with a realmSet$ of the
 * same type; Id, archive and last_message_id are int and the rest are String.
 */
package io.realm;

public interface NotUserRealmProxyInterface {
    int realmGet$Id();

    String realmGet$Image();

    int realmGet$archive();

    String realmGet$email();

    int realmGet$last_message_id();

    String realmGet$name();

    String realmGet$phone_code();

    String realmGet$phone_no();

    String realmGet$status();

    void realmSet$Id(int value);

    void realmSet$Image(String value);

    void realmSet$archive(int value);

    void realmSet$email(String value);

    void realmSet$last_message_id(int value);

    void realmSet$name(String value);

    void realmSet$phone_code(String value);

    void realmSet$phone_no(String value);

    void realmSet$status(String value);
}
