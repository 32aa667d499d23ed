/*
 * Stands in for Realm (io.realm 1.x API), in-memory: the migration a configuration is given.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
