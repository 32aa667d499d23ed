/*
 * Stands in for Realm (io.realm 1.x API), in-memory: an unrecoverable Realm failure. It is an Error,
 * so the app catches it next to Exception.
 */
package io.realm.exceptions;

public class RealmError extends Error {
}
