/*
 * Stands in for Realm (io.realm 1.x API), in-memory: the Realm and row a generated proxy reads and
 * writes.
 */
package io.realm;

import io.realm.internal.Row;

public final class ProxyState<E extends RealmModel> {

    private BaseRealm realm;
    private Row row;

    /**
     * The proxy's class and object are not needed to reach its row, so they are not kept.
     */
    public ProxyState(Class<? extends RealmModel> clazzName, E model) {
    }

    public BaseRealm getRealm$realm() {
        return realm;
    }

    public void setRealm$realm(BaseRealm realm) {
        this.realm = realm;
    }

    public Row getRow$realm() {
        return row;
    }

    public void setRow$realm(Row row) {
        this.row = row;
    }
}
