/*
 * Stands in for Realm (io.realm 1.x API), in-memory: the objects a query matched when it ran. They
 * are the stored objects, so changing them inside a transaction changes the store.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> objects;

    RealmResults(Realm realm, Class<E> clazz, List<E> objects) {
        this.realm = realm;
        this.clazz = clazz;
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /**
     * Removes these objects from the store; the results are empty afterwards. Only inside a
     * transaction.
     */
    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        realm.checkInTransaction();
        boolean deleted = !objects.isEmpty();
        realm.store.delete(objects);
        objects.clear();
        return deleted;
    }

    /**
     * New results ordered by the field (strings ignoring case, null first; equal values keep their
     * order). These results keep their own order.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        final Field field = RealmStore.field(clazz, fieldName);
        Comparator<E> comparator = new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Object x = RealmStore.get(field, a);
                Object y = RealmStore.get(field, b);
                if (x == null || y == null) {
                    return x == y ? 0 : (x == null ? -1 : 1);
                }
                if (x instanceof String) {
                    return String.CASE_INSENSITIVE_ORDER.compare((String) x, (String) y);
                }
                return ((Comparable<Object>) x).compareTo(y);
            }
        };
        List<E> sorted = new ArrayList<E>(objects);
        Collections.sort(sorted, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        return new RealmResults<E>(realm, clazz, sorted);
    }
}
