/*
 * Stands in for Realm (io.realm 1.x API), in-memory: a stored table does not match its model class.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}
