/*
 * Stands in for Realm (io.realm 1.x API), in-memory: the store shared by every Realm instance of one
 * configuration (one path). It holds the stored model objects of each class in insertion order, lets
 * one thread at a time write, and puts back what a cancelled transaction changed. It also holds the
 * tables of the table-level API (generated proxies, migration schema), which the model objects do
 * not use. A new store is empty and at its configuration's schema version, so no migration runs.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.internal.ImplicitTransaction;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<String, RealmStore>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<Class<?>, List<Field>>();

    final ImplicitTransaction transaction;
    private final Map<Class<?>, List<RealmModel>> objects = new HashMap<Class<?>, List<RealmModel>>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private BaseRealm writer;
    private Map<Class<?>, List<RealmModel>> savedObjects;
    private Map<RealmModel, Object[]> savedValues;

    private RealmStore(String path) {
        this.transaction = new ImplicitTransaction(path);
    }

    static RealmStore get(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore(configuration.getPath());
                STORES.put(configuration.getPath(), store);
            }
            return store;
        }
    }

    // ---- transactions ----

    /**
     * Waits while another thread writes, then records every stored object and its values so that
     * cancelTransaction can put them back.
     */
    void beginTransaction(BaseRealm realm) {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        writeLock.lock();
        synchronized (this) {
            writer = realm;
            savedObjects = new HashMap<Class<?>, List<RealmModel>>();
            savedValues = new IdentityHashMap<RealmModel, Object[]>();
            for (Map.Entry<Class<?>, List<RealmModel>> entry : objects.entrySet()) {
                savedObjects.put(entry.getKey(), new ArrayList<RealmModel>(entry.getValue()));
                for (RealmModel object : entry.getValue()) {
                    savedValues.put(object, values(object));
                }
            }
        }
    }

    void commitTransaction() {
        checkInTransaction("Not inside a transaction.");
        synchronized (this) {
            writer = null;
            savedObjects = null;
            savedValues = null;
        }
        writeLock.unlock();
    }

    void cancelTransaction() {
        checkInTransaction("Not inside a transaction.");
        synchronized (this) {
            // Objects added during the cancelled transaction are dropped from the store but stay
            // ordinary Java objects still holding their values, unlike Realm, where such objects
            // become invalid.
            objects.clear();
            objects.putAll(savedObjects);
            for (Map.Entry<RealmModel, Object[]> entry : savedValues.entrySet()) {
                setValues(entry.getKey(), entry.getValue());
            }
            writer = null;
            savedObjects = null;
            savedValues = null;
        }
        writeLock.unlock();
    }

    synchronized boolean isWriter(BaseRealm realm) {
        return writer == realm && writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction(String message) {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException(message);
        }
    }

    // ---- stored objects ----

    /**
     * The stored objects of the class as they are now, in insertion order.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmModel> List<E> all(Class<E> clazz) {
        List<RealmModel> stored = objects.get(clazz);
        return stored == null ? new ArrayList<E>() : new ArrayList<E>((List<E>) stored);
    }

    synchronized boolean contains(RealmModel object) {
        List<RealmModel> stored = objects.get(object.getClass());
        if (stored != null) {
            for (RealmModel each : stored) {
                if (each == object) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the object itself. A primary key value that is already stored is refused.
     */
    synchronized void add(RealmModel object) {
        Field primaryKey = primaryKey(object.getClass());
        if (primaryKey != null) {
            Object value = get(primaryKey, object);
            if (findByPrimaryKey(object.getClass(), value) != null) {
                throw new RealmPrimaryKeyConstraintException("Value already exists: " + value);
            }
        }
        List<RealmModel> stored = objects.get(object.getClass());
        if (stored == null) {
            stored = new ArrayList<RealmModel>();
            objects.put(object.getClass(), stored);
        }
        stored.add(object);
    }

    synchronized RealmModel findByPrimaryKey(Class<?> clazz, Object value) {
        Field primaryKey = primaryKey(clazz);
        List<RealmModel> stored = objects.get(clazz);
        if (stored != null) {
            for (RealmModel each : stored) {
                Object eachValue = get(primaryKey, each);
                if (eachValue == null ? value == null : eachValue.equals(value)) {
                    return each;
                }
            }
        }
        return null;
    }

    /**
     * Deleted objects only leave the store's lists and keep their field values, so they can still
     * be read, unlike Realm, where a deleted object is invalid and reading its fields throws
     * IllegalStateException.
     */
    synchronized void delete(Collection<? extends RealmModel> deleted) {
        Set<RealmModel> gone = Collections.newSetFromMap(new IdentityHashMap<RealmModel, Boolean>());
        gone.addAll(deleted);
        for (List<RealmModel> stored : objects.values()) {
            stored.removeAll(gone);
        }
    }

    // ---- model fields, by reflection on the Java field names ----

    static List<Field> fields(Class<?> clazz) {
        synchronized (FIELDS) {
            List<Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new ArrayList<Field>();
                for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + clazz.getSimpleName() + ".");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object[] values(Object object) {
        List<Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = get(fields.get(i), object);
        }
        return values;
    }

    static void setValues(Object object, Object[] values) {
        List<Field> fields = fields(object.getClass());
        try {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).set(object, values[i]);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new object of the same class holding the same field values.
     */
    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            setValues(copy, values(object));
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
