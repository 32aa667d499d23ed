/*
 * Stands in for Realm (io.realm 1.x API), in-memory: a query over the stored objects of one class,
 * by Java field name. Conditions in a row are ANDed; or() starts another alternative of the current
 * group, so AND binds tighter than OR; beginGroup/endGroup bracket a group. The results are the
 * objects matching when findAll, findAllSorted or findFirst runs.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean matches(Object object);
    }

    /**
     * Alternatives (ORed), each a list of conditions (ANDed).
     */
    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<List<Condition>>();

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        void add(Condition condition) {
            alternatives.get(alternatives.size() - 1).add(condition);
        }

        @Override
        public boolean matches(Object object) {
            for (List<Condition> alternative : alternatives) {
                boolean all = true;
                for (Condition condition : alternative) {
                    if (!condition.matches(object)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<Group>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return compare(fieldName, Integer.class, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return compare(fieldName, Boolean.class, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return compare(fieldName, String.class, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return compare(fieldName, Integer.class, value, false);
    }

    public RealmQuery<E> lessThan(String fieldName, final int value) {
        final Field field = field(fieldName, Integer.class);
        groups.peek().add(new Condition() {
            @Override
            public boolean matches(Object object) {
                return ((Number) RealmStore.get(field, object)).longValue() < value;
            }
        });
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) {
            throw new UnsupportedOperationException("endGroup() without a matching beginGroup().");
        }
        Group group = groups.pop();
        groups.peek().add(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmResults<E> findAll() {
        // Unlike Realm, whose RealmResults are live and follow later writes, these results keep
        // the objects that matched at this call, and objects stored or changed afterwards are not
        // added or dropped.
        return new RealmResults<E>(realm, clazz, matching());
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<E>(realm, clazz, matching()).sort(fieldName, sortOrder);
    }

    /**
     * null when nothing matches.
     */
    public E findFirst() {
        List<E> matching = matching();
        return matching.isEmpty() ? null : matching.get(0);
    }

    /**
     * The largest value of the field among the matching objects, or null when none match.
     */
    public Number max(String fieldName) {
        Field field = field(fieldName, Integer.class);
        Long max = null;
        for (E object : matching()) {
            long value = ((Number) RealmStore.get(field, object)).longValue();
            if (max == null || value > max) {
                max = value;
            }
        }
        return max;
    }

    private RealmQuery<E> compare(String fieldName, Class<?> kind, final Object value, final boolean equal) {
        final Field field = field(fieldName, kind);
        groups.peek().add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object stored = RealmStore.get(field, object);
                boolean same;
                if (stored == null || value == null) {
                    same = stored == value;
                } else if (stored instanceof Number) {
                    same = ((Number) stored).longValue() == ((Number) value).longValue();
                } else {
                    same = stored.equals(value);
                }
                return same == equal;
            }
        });
        return this;
    }

    /**
     * The field with this Java name, which must hold the kind of value the condition compares.
     */
    private Field field(String fieldName, Class<?> kind) {
        // A field name with a dot, which Realm reads as a path through a linked object, is looked
        // up here as a single Java field name, so it is reported as a field that does not exist.
        Field field = RealmStore.field(clazz, fieldName);
        Class<?> type = field.getType();
        boolean fits = kind == Integer.class ? type == int.class
                : kind == Boolean.class ? type == boolean.class : type == String.class;
        if (!fits) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + kind.getSimpleName() + ", expected " + type.getSimpleName() + ".");
        }
        return field;
    }

    private List<E> matching() {
        realm.checkIfValid();
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("beginGroup() without a matching endGroup().");
        }
        Group root = groups.peek();
        List<E> matching = new ArrayList<E>();
        for (E object : realm.store.all(clazz)) {
            if (root.matches(object)) {
                matching.add(object);
            }
        }
        return matching;
    }
}
