/*
 * Stands in for Realm (io.realm 1.x API), in-memory: the sort orders of findAllSorted and sort.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
