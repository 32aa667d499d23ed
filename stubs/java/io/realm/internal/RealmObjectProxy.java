/*
 * Stands in for Realm (io.realm 1.x API), in-memory: a model object bound to a table row, as the
 * generated proxies are.
 */
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

public interface RealmObjectProxy {

    ProxyState realmGet$proxyState();

    /**
     * A detached copy made at some depth of an object graph, as the copy caches hold it.
     */
    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
