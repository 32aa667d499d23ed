/*
 * Stands in for Realm (io.realm 1.x API), in-memory: the marker every stored model class carries.
 */
package io.realm;

public interface RealmModel {
}
