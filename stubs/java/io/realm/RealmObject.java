/*
 * Stands in for Realm (io.realm 1.x API), in-memory: the base class of the model classes.
 */
package io.realm;

import io.realm.internal.RealmObjectProxy;

public abstract class RealmObject implements RealmModel {

    /**
     * A plain model object is always valid. A proxy is valid while it is bound to a row of a Realm
     * that is still open.
     */
    public static <E extends RealmModel> boolean isValid(E object) {
        if (object instanceof RealmObjectProxy) {
            ProxyState proxyState = ((RealmObjectProxy) object).realmGet$proxyState();
            return proxyState.getRow$realm() != null && proxyState.getRealm$realm() != null
                    && !proxyState.getRealm$realm().isClosed();
        }
        return true;
    }
}
