/*
 * Stands in for Realm (io.realm 1.x API), in-memory: one class of the table-level API, as a
 * migration changes it: fields become columns of its table.
 */
package io.realm;

import io.realm.internal.Table;

public class RealmObjectSchema {

    private final String className;
    private final Table table;

    RealmObjectSchema(String className, Table table) {
        this.className = className;
        this.table = table;
    }

    /**
     * Adds a String, int or boolean field. A String may hold null unless REQUIRED; PRIMARY_KEY
     * also indexes the field.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (table.getColumnIndex(fieldName) != -1) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        boolean required = false;
        boolean primaryKey = false;
        for (FieldAttribute attribute : attributes) {
            required |= attribute == FieldAttribute.REQUIRED;
            primaryKey |= attribute == FieldAttribute.PRIMARY_KEY;
        }
        long columnIndex;
        if (fieldType == String.class) {
            columnIndex = table.addColumn(RealmFieldType.STRING, fieldName, !required);
        } else if (fieldType == int.class) {
            columnIndex = table.addColumn(RealmFieldType.INTEGER, fieldName, false);
        } else if (fieldType == boolean.class) {
            columnIndex = table.addColumn(RealmFieldType.BOOLEAN, fieldName, false);
        } else {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType + ")");
        }
        if (primaryKey) {
            table.addSearchIndex(columnIndex);
            table.setPrimaryKey(fieldName);
        }
        return this;
    }

    /**
     * Runs the function on every object of the class.
     */
    public RealmObjectSchema transform(Function function) {
        for (long i = 0; i < table.size(); i++) {
            function.apply(new DynamicRealmObject(table.getUncheckedRow(i)));
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
