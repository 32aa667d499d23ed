/*
 * Stands in for Realm (io.realm 1.x API), in-memory: the schema-level view of a store that a
 * RealmMigration works on. Realm 1.x runs the migration only when a stored Realm has an older
 * schema version than its configuration; an in-memory store always starts empty at the configured
 * version, so the app never needs one.
 */
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmStore store) {
        this.schema = new RealmSchema(store.transaction);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
