/*
 * Stands in for Realm (io.realm 1.x API), in-memory: the classes of the table-level API, one table
 * named "class_" + class name each.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    private final ImplicitTransaction transaction;

    RealmSchema(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * null when the class has no table.
     */
    public RealmObjectSchema get(String className) {
        String tableName = "class_" + className;
        return transaction.hasTable(tableName) ? new RealmObjectSchema(className, transaction.getTable(tableName)) : null;
    }

    public RealmObjectSchema create(String className) {
        String tableName = "class_" + className;
        if (transaction.hasTable(tableName)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        return new RealmObjectSchema(className, transaction.getTable(tableName));
    }

    /**
     * The column index of each field in the class's table, by field name.
     */
    ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        final Table table = transaction.getTable("class_" + clazz.getSimpleName());
        final Map<String, Long> indicesMap = new HashMap<String, Long>();
        for (long i = 0; i < table.getColumnCount(); i++) {
            indicesMap.put(table.getColumnName(i), i);
        }
        return new ColumnInfo() {
            {
                setIndicesMap(indicesMap);
            }
        };
    }
}
