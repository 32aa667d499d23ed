/*
 * Stands in for Realm (io.realm 1.x API), in-memory: what every Realm instance has, its store, its
 * thread and whether it is closed.
 */
package io.realm;

public abstract class BaseRealm {

    final long threadId;
    final RealmConfiguration configuration;
    final RealmStore store;
    private boolean closed;

    BaseRealm(RealmConfiguration configuration) {
        this.threadId = Thread.currentThread().getId();
        this.configuration = configuration;
        this.store = RealmStore.get(configuration);
    }

    public String getPath() {
        return configuration.getPath();
    }

    /**
     * Closing an instance that is inside a write transaction cancels the transaction, so other
     * instances can write again. The store and the other instances stay open.
     */
    public void close() {
        if (!closed && store.isWriter(this)) {
            store.cancelTransaction();
        }
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
