/*
 * Stands in for Realm (io.realm 1.x API), in-memory: one object of the table-level API, read and
 * written by field name.
 */
package io.realm;

import io.realm.internal.Row;

public class DynamicRealmObject {

    private final Row row;

    DynamicRealmObject(Row row) {
        this.row = row;
    }

    public String getString(String fieldName) {
        return row.getString(columnIndex(fieldName));
    }

    public void setString(String fieldName, String value) {
        if (value == null) {
            row.setNull(columnIndex(fieldName));
        } else {
            row.setString(columnIndex(fieldName), value);
        }
    }

    private long columnIndex(String fieldName) {
        long columnIndex = row.getTable().getColumnIndex(fieldName);
        if (columnIndex == -1) {
            throw new IllegalArgumentException("Illegal Argument: Field not found: " + fieldName);
        }
        return columnIndex;
    }
}
