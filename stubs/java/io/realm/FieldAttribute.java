/*
 * Stands in for Realm (io.realm 1.x API), in-memory: attributes of a field added by a migration.
 */
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY,
    REQUIRED
}
