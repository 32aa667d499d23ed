/*
 * Stands in for Realm (io.realm 1.x API), in-memory: thrown by copyToRealm when the primary key
 * value is already stored.
 */
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {

    public RealmPrimaryKeyConstraintException(String detailMessage) {
        super(detailMessage);
    }
}
