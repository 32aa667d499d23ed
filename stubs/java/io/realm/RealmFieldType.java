/*
 * Stands in for Realm (io.realm 1.x API), in-memory: the column types of a table.
 */
package io.realm;

public enum RealmFieldType {
    INTEGER,
    BOOLEAN,
    STRING
}
