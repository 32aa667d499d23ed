/*
 * Stands in for Realm (io.realm 1.x API), in-memory: a table of typed columns and rows, as the
 * generated proxies and the migration schema use it. The "native pointer" is this table's number
 * in a registry of tables.
 */
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Table {

    private static final long NO_MATCH = -1L;
    private static final long NO_PRIMARY_KEY = -2L;
    private static final List<Table> TABLES = new ArrayList<Table>();

    private final String name;
    private final long nativePtr;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<RealmFieldType> columnTypes = new ArrayList<RealmFieldType>();
    private final List<Boolean> columnNullable = new ArrayList<Boolean>();
    private final Set<Long> searchIndexes = new HashSet<Long>();
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private long primaryKey = NO_PRIMARY_KEY;

    Table(String name) {
        this.name = name;
        synchronized (TABLES) {
            TABLES.add(this);
            nativePtr = TABLES.size();
        }
    }

    public String getName() {
        return name;
    }

    public long getNativeTablePointer() {
        return nativePtr;
    }

    /**
     * Adds the column to every row with its empty value: 0, false or "", or null when nullable.
     */
    public synchronized long addColumn(RealmFieldType type, String name, boolean isNullable) {
        if (columnNames.contains(name)) {
            throw new IllegalArgumentException("Column already exists: " + name);
        }
        columnNames.add(name);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        long columnIndex = columnNames.size() - 1;
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = new Object[columnNames.size()];
            System.arraycopy(rows.get(i), 0, row, 0, row.length - 1);
            row[row.length - 1] = emptyValue(columnIndex);
            rows.set(i, row);
        }
        return columnIndex;
    }

    public synchronized void addSearchIndex(long columnIndex) {
        searchIndexes.add(columnIndex);
    }

    public synchronized boolean hasSearchIndex(long columnIndex) {
        return searchIndexes.contains(columnIndex);
    }

    public synchronized void setPrimaryKey(String columnName) {
        primaryKey = columnName == null ? NO_PRIMARY_KEY : getColumnIndex(columnName);
    }

    public synchronized long getPrimaryKey() {
        return primaryKey;
    }

    public synchronized long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public synchronized long getColumnCount() {
        return columnNames.size();
    }

    public synchronized String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public synchronized RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public synchronized boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    public synchronized long findFirstLong(long columnIndex, long value) {
        for (int i = 0; i < rows.size(); i++) {
            Object cell = rows.get(i)[(int) columnIndex];
            if (cell != null && (Long) cell == value) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public synchronized long findFirstNull(long columnIndex) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[(int) columnIndex] == null) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public synchronized long size() {
        return rows.size();
    }

    public Row getUncheckedRow(long index) {
        return new Row(this, index);
    }

    synchronized Object get(long columnIndex, long rowIndex) {
        return rows.get((int) rowIndex)[(int) columnIndex];
    }

    synchronized void set(long columnIndex, long rowIndex, Object value) {
        if (value == null && !columnNullable.get((int) columnIndex)) {
            throw new IllegalArgumentException("Trying to set non-nullable field '" + columnNames.get((int) columnIndex) + "' to null.");
        }
        rows.get((int) rowIndex)[(int) columnIndex] = value;
    }

    private Object emptyValue(long columnIndex) {
        if (columnNullable.get((int) columnIndex)) {
            return null;
        }
        switch (columnTypes.get((int) columnIndex)) {
            case INTEGER:
                return 0L;
            case BOOLEAN:
                return false;
            default:
                return "";
        }
    }

    /**
     * Appends count empty rows and returns the index of the first.
     */
    public static long nativeAddEmptyRow(long nativeTablePtr, long count) {
        Table table = byPointer(nativeTablePtr);
        synchronized (table) {
            long first = table.rows.size();
            for (long i = 0; i < count; i++) {
                Object[] row = new Object[table.columnNames.size()];
                for (int c = 0; c < row.length; c++) {
                    row[c] = table.emptyValue(c);
                }
                table.rows.add(row);
            }
            return first;
        }
    }

    public static void nativeSetLong(long nativeTablePtr, long columnIndex, long rowIndex, long value) {
        byPointer(nativeTablePtr).set(columnIndex, rowIndex, value);
    }

    public static void nativeSetString(long nativeTablePtr, long columnIndex, long rowIndex, String value) {
        byPointer(nativeTablePtr).set(columnIndex, rowIndex, value);
    }

    public static void nativeSetBoolean(long nativeTablePtr, long columnIndex, long rowIndex, boolean value) {
        byPointer(nativeTablePtr).set(columnIndex, rowIndex, value);
    }

    public static void nativeSetNull(long nativeTablePtr, long columnIndex, long rowIndex) {
        byPointer(nativeTablePtr).set(columnIndex, rowIndex, null);
    }

    private static Table byPointer(long nativeTablePtr) {
        synchronized (TABLES) {
            return TABLES.get((int) nativeTablePtr - 1);
        }
    }
}
