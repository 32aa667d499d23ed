/*
 * Stands in for Realm (io.realm 1.x API), in-memory. Every instance of one configuration works on
 * the same RealmStore. Objects handed out by queries and copyToRealm are the stored objects
 * themselves (managed): setting their fields inside a transaction changes the store, and
 * cancelTransaction puts the old values back. copyToRealm stores a copy of the object given, and
 * copyFromRealm returns detached copies. As in Realm 1.x, a nested beginTransaction, and a commit
 * or cancel outside a transaction, throw IllegalStateException.
 */
package io.realm;

import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class Realm extends BaseRealm {

    private static RealmConfiguration defaultConfiguration;

    final RealmSchema schema;

    private Realm(RealmConfiguration configuration) {
        super(configuration);
        this.schema = new RealmSchema(store.transaction);
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return getInstance(defaultConfiguration);
    }

    /**
     * A new instance on the store of this configuration. Closing it leaves the other instances
     * open.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    public void beginTransaction() {
        checkIfValid();
        store.beginTransaction(this);
    }

    public void commitTransaction() {
        checkIfValid();
        store.commitTransaction();
    }

    public void cancelTransaction() {
        checkIfValid();
        store.cancelTransaction();
    }

    /**
     * Stores a copy of the object and returns the stored copy. The object given stays unmanaged.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkIfValid();
        checkInTransaction();
        if (store.contains(object)) {
            return object;
        }
        E copy = RealmStore.copy(object);
        store.add(copy);
        return copy;
    }

    /**
     * Writes the object's values into the stored object with the same primary key, or stores a
     * copy when there is none. Returns the stored object.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        checkInTransaction();
        Field primaryKey = RealmStore.primaryKey(object.getClass());
        if (primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        if (store.contains(object)) {
            return object;
        }
        E stored = (E) store.findByPrimaryKey(object.getClass(), RealmStore.get(primaryKey, object));
        if (stored == null) {
            return copyToRealm(object);
        }
        RealmStore.setValues(stored, RealmStore.values(object));
        return stored;
    }

    /**
     * Detached copies: changing them does not change the store.
     */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkIfValid();
        List<E> copies = new ArrayList<E>();
        for (E object : realmObjects) {
            copies.add(RealmStore.copy(object));
        }
        return copies;
    }

    /**
     * Stores a new object of the class holding its default values.
     */
    <E extends RealmModel> E createObject(Class<E> clazz) {
        checkIfValid();
        checkInTransaction();
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            store.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Stores a new object of the class with the given primary key value.
     */
    <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        checkInTransaction();
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            RealmStore.primaryKey(clazz).set(object, primaryKeyValue);
            store.add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The table of the class in the table-level API, which the model objects do not use.
     */
    Table getTable(Class<? extends RealmModel> clazz) {
        checkIfValid();
        return store.transaction.getTable("class_" + clazz.getSimpleName());
    }

    void checkInTransaction() {
        store.checkInTransaction("Changing Realm data can only be done from inside a transaction.");
    }
}
