/*
 * Maps the Broadcast model onto a Realm table named "class_Broadcast" with ten columns: an integer
 * primary key group_id, six other integer fields and four nullable string fields. A proxy instance
 * is bound through its ProxyState to one Realm and one row, and each realmGet$/realmSet$ accessor
 * reads or writes that row through the column indices held in BroadcastColumnInfo. Static helpers
 * build or check the table schema, fill rows from an org.json JSONObject or an Android JsonReader
 * stream, and bring unmanaged objects in by creating a row or updating the one with the same
 * group_id. Others write rows directly through native table calls or copy managed rows back out to
 * plain Broadcast objects. Callers pass identity maps as caches, so one source object maps to one
 * row or one copy within a single operation.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zaltalix.bowerchat.realmObjects.Broadcast;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed subclass of Broadcast whose field values live in a table row rather than in Java fields.
 * Every accessor goes through proxyState, so an instance is usable only after its Realm and row
 * have been set on that state.
 */
public class BroadcastRealmProxy extends Broadcast
        implements RealmObjectProxy, BroadcastRealmProxyInterface {

    /**
     * Resolves the table column index of each of the ten fields once per table, so the accessors
     * index the row directly instead of looking columns up by name on every call.
     */
    static final class BroadcastColumnInfo extends ColumnInfo {

        /**
         * One column index per model field, each found by field name, so the accessors keep
         * working whatever physical column order the table has.
         */
        public final long group_idIndex;
        public final long group_nameIndex;
        public final long group_imageIndex;
        public final long admin_idIndex;
        public final long can_send_to_adminIndex;
        public final long cannot_send_messageIndex;
        public final long created_timeIndex;
        public final long statusIndex;
        public final long last_messageIndex;
        public final long archiveIndex;

        BroadcastColumnInfo(String path, Table table) {
            // Name-to-index map handed to the base class; the initial capacity of 10 matches the
            // number of fields.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(10);
            // Each index is resolved against class "Broadcast" with the realm path for error
            // reporting, then recorded under the same field name in the map; the ten pairs follow
            // one pattern.
            this.group_idIndex = getValidColumnIndex(path, table, "Broadcast", "group_id");
            indicesMap.put("group_id", this.group_idIndex);
            this.group_nameIndex = getValidColumnIndex(path, table, "Broadcast", "group_name");
            indicesMap.put("group_name", this.group_nameIndex);
            this.group_imageIndex = getValidColumnIndex(path, table, "Broadcast", "group_image");
            indicesMap.put("group_image", this.group_imageIndex);
            this.admin_idIndex = getValidColumnIndex(path, table, "Broadcast", "admin_id");
            indicesMap.put("admin_id", this.admin_idIndex);
            this.can_send_to_adminIndex = getValidColumnIndex(path, table, "Broadcast", "can_send_to_admin");
            indicesMap.put("can_send_to_admin", this.can_send_to_adminIndex);
            this.cannot_send_messageIndex = getValidColumnIndex(path, table, "Broadcast", "cannot_send_message");
            indicesMap.put("cannot_send_message", this.cannot_send_messageIndex);
            this.created_timeIndex = getValidColumnIndex(path, table, "Broadcast", "created_time");
            indicesMap.put("created_time", this.created_timeIndex);
            this.statusIndex = getValidColumnIndex(path, table, "Broadcast", "status");
            indicesMap.put("status", this.statusIndex);
            this.last_messageIndex = getValidColumnIndex(path, table, "Broadcast", "last_message");
            indicesMap.put("last_message", this.last_messageIndex);
            this.archiveIndex = getValidColumnIndex(path, table, "Broadcast", "archive");
            indicesMap.put("archive", this.archiveIndex);

            // Registers the map with ColumnInfo so the same indices can also be reached by field
            // name and not only through the typed fields.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column indices for this class, cast from the ColumnInfo given to the constructor and shared
     * by all accessors of this proxy.
     */
    private final BroadcastColumnInfo columnInfo;
    /**
     * Holds the Realm and row this proxy is bound to; declared with the raw type but created
     * parameterized for Broadcast in the constructor.
     */
    private final ProxyState proxyState;
    /**
     * Field names in the same order as the columns initTable adds, exposed through getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("group_id");
        fieldNames.add("group_name");
        fieldNames.add("group_image");
        fieldNames.add("admin_id");
        fieldNames.add("can_send_to_admin");
        fieldNames.add("cannot_send_message");
        fieldNames.add("created_time");
        fieldNames.add("status");
        fieldNames.add("last_message");
        fieldNames.add("archive");
        // Wrapped unmodifiable so callers of getFieldNames cannot change the shared list.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Creates an unbound proxy: the Realm and row in proxyState stay unset until a caller sets
     * them, as createOrUpdateUsingJsonObject and copyOrUpdate do right after construction.
     */
    BroadcastRealmProxy(ColumnInfo columnInfo) {
        // The cast throws ClassCastException if the ColumnInfo passed in belongs to a different
        // class.
        this.columnInfo = (BroadcastColumnInfo) columnInfo;
        this.proxyState = new ProxyState<Broadcast>(Broadcast.class, this);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$group_id() {
        // Checks the owning Realm first, so an invalid instance is reported before the row is
        // touched; every accessor below starts the same way.
        proxyState.getRealm$realm().checkIfValid();
        // Columns store 64-bit integers; the cast to int keeps only the low 32 bits, so a stored
        // 4294967303 (2^32 + 7) would read back as 7.
        return (int) proxyState.getRow$realm().getLong(columnInfo.group_idIndex);
    }

    @Override
    public void realmSet$group_id(int value) {
        proxyState.getRealm$realm().checkIfValid();
        // The int widens to long without loss, so any int value written here reads back unchanged
        // through the getter.
        proxyState.getRow$realm().setLong(columnInfo.group_idIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$group_name() {
        proxyState.getRealm$realm().checkIfValid();
        // Can return null, because initTable creates this string column as nullable.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.group_nameIndex);
    }

    @Override
    public void realmSet$group_name(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // Null is stored as an explicit null cell through setNull instead of being passed to
        // setString; the early return skips the string write.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.group_nameIndex);
            return;
        }
        // Only reached for a non-null value.
        proxyState.getRow$realm().setString(columnInfo.group_nameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$group_image() {
        proxyState.getRealm$realm().checkIfValid();
        // Same nullable string read as group_name, against the group_image column.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.group_imageIndex);
    }

    @Override
    public void realmSet$group_image(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // Null handling matches realmSet$group_name: an explicit null cell, then return.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.group_imageIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.group_imageIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$admin_id() {
        proxyState.getRealm$realm().checkIfValid();
        // Same 32-bit narrowing as group_id applies to admin_id.
        return (int) proxyState.getRow$realm().getLong(columnInfo.admin_idIndex);
    }

    @Override
    public void realmSet$admin_id(int value) {
        proxyState.getRealm$realm().checkIfValid();
        // admin_id is a plain non-null integer column, so the setter has no null branch.
        proxyState.getRow$realm().setLong(columnInfo.admin_idIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$can_send_to_admin() {
        proxyState.getRealm$realm().checkIfValid();
        // Stored as an integer, not a boolean, so any int value round-trips, not only 0 and 1.
        return (int) proxyState.getRow$realm().getLong(columnInfo.can_send_to_adminIndex);
    }

    @Override
    public void realmSet$can_send_to_admin(int value) {
        proxyState.getRealm$realm().checkIfValid();
        // Written like the other int fields, widened to long.
        proxyState.getRow$realm().setLong(columnInfo.can_send_to_adminIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$cannot_send_message() {
        proxyState.getRealm$realm().checkIfValid();
        // Integer read narrowed to int, like the other int getters.
        return (int) proxyState.getRow$realm().getLong(columnInfo.cannot_send_messageIndex);
    }

    @Override
    public void realmSet$cannot_send_message(int value) {
        proxyState.getRealm$realm().checkIfValid();
        // No range check: any int is accepted and stored.
        proxyState.getRow$realm().setLong(columnInfo.cannot_send_messageIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$created_time() {
        proxyState.getRealm$realm().checkIfValid();
        // created_time is held as a string; the getter returns it as stored, without parsing.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.created_timeIndex);
    }

    @Override
    public void realmSet$created_time(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // A null created_time is stored as a null cell, matching the nullable column made by
        // initTable.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.created_timeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.created_timeIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$status() {
        proxyState.getRealm$realm().checkIfValid();
        // Nullable string read, like the other string getters.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.statusIndex);
    }

    @Override
    public void realmSet$status(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // Null handling follows the same pattern as the other string setters.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.statusIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.statusIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$last_message() {
        proxyState.getRealm$realm().checkIfValid();
        // Integer read narrowed to int.
        return (int) proxyState.getRow$realm().getLong(columnInfo.last_messageIndex);
    }

    @Override
    public void realmSet$last_message(int value) {
        proxyState.getRealm$realm().checkIfValid();
        // Any int value is accepted and widened to long.
        proxyState.getRow$realm().setLong(columnInfo.last_messageIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$archive() {
        proxyState.getRealm$realm().checkIfValid();
        // archive is an int field, so the value comes back narrowed from the 64-bit column like
        // the others.
        return (int) proxyState.getRow$realm().getLong(columnInfo.archiveIndex);
    }

    @Override
    public void realmSet$archive(int value) {
        proxyState.getRealm$realm().checkIfValid();
        // Written like the other int fields.
        proxyState.getRow$realm().setLong(columnInfo.archiveIndex, value);
    }

    /**
     * Creates the Broadcast table with its ten columns when the transaction lacks it, or returns
     * the existing table untouched; an existing table's layout is checked separately by
     * validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Broadcast")) {
            Table table = transaction.getTable("class_Broadcast");
            // The third argument is nullability: every integer column is created non-null and
            // every string column nullable, matching the int and String fields of the model.
            table.addColumn(RealmFieldType.INTEGER, "group_id", false);
            table.addColumn(RealmFieldType.STRING, "group_name", true);
            table.addColumn(RealmFieldType.STRING, "group_image", true);
            table.addColumn(RealmFieldType.INTEGER, "admin_id", false);
            table.addColumn(RealmFieldType.INTEGER, "can_send_to_admin", false);
            table.addColumn(RealmFieldType.INTEGER, "cannot_send_message", false);
            table.addColumn(RealmFieldType.STRING, "created_time", true);
            table.addColumn(RealmFieldType.STRING, "status", true);
            table.addColumn(RealmFieldType.INTEGER, "last_message", false);
            table.addColumn(RealmFieldType.INTEGER, "archive", false);
            // group_id gets a search index and is then made the primary key; validateTable later
            // requires both on an existing table.
            table.addSearchIndex(table.getColumnIndex("group_id"));
            table.setPrimaryKey("group_id");
            return table;
        }
        // An existing table is returned without any column check here.
        return transaction.getTable("class_Broadcast");
    }

    /**
     * Checks that an existing table matches the model and returns its column indices; a mismatch
     * throws RealmMigrationNeededException carrying the realm path, except a nullable primary key
     * column that holds nulls, which throws IllegalStateException.
     */
    public static BroadcastColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Broadcast")) {
            // A missing table fails before any column is examined.
            throw new RealmMigrationNeededException(transaction.getPath(), "The Broadcast class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Broadcast");
        // Exactly ten columns are required, so an extra column fails just as a missing one does.
        if (table.getColumnCount() != 10) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 10 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Collects name-to-type pairs for columns 0 to 9; the count check above guarantees those
        // indices exist.
        for (long i = 0; i < 10; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        // Column indices are resolved before the per-field checks because the nullability tests
        // below need them.
        final BroadcastColumnInfo columnInfo = new BroadcastColumnInfo(transaction.getPath(), table);

        // Each field is then checked in turn for presence, then type, then nullability.
        if (!columnTypes.containsKey("group_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'group_id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("group_id") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'group_id' in existing Realm file.");
        }
        // A nullable group_id column passes only when no row holds a null; findFirstNull returns
        // -1 when none is found.
        if (table.isColumnNullable(columnInfo.group_idIndex) && table.findFirstNull(columnInfo.group_idIndex) != -1L) {
            throw new IllegalStateException("Cannot migrate an object with null value in field 'group_id'. Either maintain the same type for primary key field 'group_id', or remove the object with null value before migration.");
        }
        // The primary key must be the group_id column itself, compared by column index.
        if (table.getPrimaryKey() != table.getColumnIndex("group_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'group_id' in existing Realm file. Add @PrimaryKey.");
        }
        // The primary key column must also carry a search index, matching what initTable sets up.
        if (!table.hasSearchIndex(table.getColumnIndex("group_id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'group_id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("group_name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'group_name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("group_name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'group_name' in existing Realm file.");
        }
        // String fields must be nullable here, since the model's String fields accept null.
        if (!table.isColumnNullable(columnInfo.group_nameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'group_name' is required. Either set @Required to field 'group_name' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("group_image")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'group_image' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("group_image") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'group_image' in existing Realm file.");
        }
        // Same nullable requirement for group_image.
        if (!table.isColumnNullable(columnInfo.group_imageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'group_image' is required. Either set @Required to field 'group_image' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("admin_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'admin_id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("admin_id") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'admin_id' in existing Realm file.");
        }
        // Integer fields must be non-nullable, because an int field cannot hold null.
        if (table.isColumnNullable(columnInfo.admin_idIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'admin_id' does support null values in the existing Realm file. Use corresponding boxed type for field 'admin_id' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("can_send_to_admin")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'can_send_to_admin' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("can_send_to_admin") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'can_send_to_admin' in existing Realm file.");
        }
        // Same non-nullable rule for can_send_to_admin.
        if (table.isColumnNullable(columnInfo.can_send_to_adminIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'can_send_to_admin' does support null values in the existing Realm file. Use corresponding boxed type for field 'can_send_to_admin' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("cannot_send_message")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cannot_send_message' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cannot_send_message") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'cannot_send_message' in existing Realm file.");
        }
        // Same non-nullable rule for cannot_send_message.
        if (table.isColumnNullable(columnInfo.cannot_send_messageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cannot_send_message' does support null values in the existing Realm file. Use corresponding boxed type for field 'cannot_send_message' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("created_time")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'created_time' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("created_time") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'created_time' in existing Realm file.");
        }
        // created_time, a String field, must be nullable like the other string columns.
        if (!table.isColumnNullable(columnInfo.created_timeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'created_time' is required. Either set @Required to field 'created_time' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("status")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'status' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("status") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'status' in existing Realm file.");
        }
        // status follows the same nullable string rule.
        if (!table.isColumnNullable(columnInfo.statusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'status' is required. Either set @Required to field 'status' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("last_message")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'last_message' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("last_message") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'last_message' in existing Realm file.");
        }
        // last_message must be non-nullable like the other int columns.
        if (table.isColumnNullable(columnInfo.last_messageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'last_message' does support null values in the existing Realm file. Use corresponding boxed type for field 'last_message' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("archive")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'archive' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("archive") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'archive' in existing Realm file.");
        }
        // archive is the last field checked, with the same non-nullable rule.
        if (table.isColumnNullable(columnInfo.archiveIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'archive' does support null values in the existing Realm file. Use corresponding boxed type for field 'archive' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reaching here means all ten fields passed the presence, type and nullability checks.
        return columnInfo;
    }

    /**
     * Table name used by initTable and validateTable: the class name with a "class_" prefix.
     */
    public static String getTableName() {
        return "class_Broadcast";
    }

    /**
     * Returns the shared unmodifiable list, not a copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Builds or updates one Broadcast from a JSONObject. With update set it first reuses the row
     * whose group_id matches; otherwise it creates a new object. It then copies only the keys
     * present in the JSON, so absent keys keep their current or default values.
     */
    @SuppressWarnings("cast")
    public static Broadcast createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Broadcast obj = null;
        // Without update the lookup is skipped and a new object is always created below.
        if (update) {
            Table table = realm.getTable(Broadcast.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = -1L;
            // A missing or null group_id leaves rowIndex at -1, so no existing row is reused.
            if (!json.isNull("group_id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("group_id"));
            }
            // A match binds a fresh proxy to the existing row by setting its Realm and row on the
            // proxy state directly.
            if (rowIndex != -1L) {
                obj = new BroadcastRealmProxy(realm.schema.getColumnInfo(Broadcast.class));
                ((RealmObjectProxy)obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy)obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        // Reached when update is off or no row matched.
        if (obj == null) {
            if (json.has("group_id")) {
                if (json.isNull("group_id")) {
                    // An explicit JSON null for group_id is passed to createObject as a null key.
                    obj = (BroadcastRealmProxy) realm.createObject(Broadcast.class, null);
                } else {
                    // With a value, the new row is created under that group_id.
                    obj = (BroadcastRealmProxy) realm.createObject(Broadcast.class, json.getInt("group_id"));
                }
            } else {
                // Without a group_id key, the object is created with no key value given.
                obj = (BroadcastRealmProxy) realm.createObject(Broadcast.class);
            }
        }
        // group_id is written again through the setter; for a reused row it is the same value that
        // matched.
        if (json.has("group_id")) {
            if (json.isNull("group_id")) {
                // An explicit null for the int primary key is rejected with
                // IllegalArgumentException.
                throw new IllegalArgumentException("Trying to set non-nullable field group_id to null.");
            } else {
                ((BroadcastRealmProxyInterface) obj).realmSet$group_id((int) json.getInt("group_id"));
            }
        }
        if (json.has("group_name")) {
            // String fields accept JSON null and store a null cell through the setter.
            if (json.isNull("group_name")) {
                ((BroadcastRealmProxyInterface) obj).realmSet$group_name(null);
            } else {
                ((BroadcastRealmProxyInterface) obj).realmSet$group_name((String) json.getString("group_name"));
            }
        }
        // Same present-or-null handling as group_name.
        if (json.has("group_image")) {
            if (json.isNull("group_image")) {
                ((BroadcastRealmProxyInterface) obj).realmSet$group_image(null);
            } else {
                ((BroadcastRealmProxyInterface) obj).realmSet$group_image((String) json.getString("group_image"));
            }
        }
        // int fields reject explicit JSON null; fields copied before this point have already been
        // written to the object when this throws.
        if (json.has("admin_id")) {
            if (json.isNull("admin_id")) {
                throw new IllegalArgumentException("Trying to set non-nullable field admin_id to null.");
            } else {
                ((BroadcastRealmProxyInterface) obj).realmSet$admin_id((int) json.getInt("admin_id"));
            }
        }
        // Same null rejection for can_send_to_admin.
        if (json.has("can_send_to_admin")) {
            if (json.isNull("can_send_to_admin")) {
                throw new IllegalArgumentException("Trying to set non-nullable field can_send_to_admin to null.");
            } else {
                ((BroadcastRealmProxyInterface) obj).realmSet$can_send_to_admin((int) json.getInt("can_send_to_admin"));
            }
        }
        // Same null rejection for cannot_send_message.
        if (json.has("cannot_send_message")) {
            if (json.isNull("cannot_send_message")) {
                throw new IllegalArgumentException("Trying to set non-nullable field cannot_send_message to null.");
            } else {
                ((BroadcastRealmProxyInterface) obj).realmSet$cannot_send_message((int) json.getInt("cannot_send_message"));
            }
        }
        // Nullable string, handled like group_name.
        if (json.has("created_time")) {
            if (json.isNull("created_time")) {
                ((BroadcastRealmProxyInterface) obj).realmSet$created_time(null);
            } else {
                ((BroadcastRealmProxyInterface) obj).realmSet$created_time((String) json.getString("created_time"));
            }
        }
        // Nullable string, handled like group_name.
        if (json.has("status")) {
            if (json.isNull("status")) {
                ((BroadcastRealmProxyInterface) obj).realmSet$status(null);
            } else {
                ((BroadcastRealmProxyInterface) obj).realmSet$status((String) json.getString("status"));
            }
        }
        // Same null rejection for last_message.
        if (json.has("last_message")) {
            if (json.isNull("last_message")) {
                throw new IllegalArgumentException("Trying to set non-nullable field last_message to null.");
            } else {
                ((BroadcastRealmProxyInterface) obj).realmSet$last_message((int) json.getInt("last_message"));
            }
        }
        // archive is the last key read; an explicit null for it is rejected like the other int
        // fields.
        if (json.has("archive")) {
            if (json.isNull("archive")) {
                throw new IllegalArgumentException("Trying to set non-nullable field archive to null.");
            } else {
                ((BroadcastRealmProxyInterface) obj).realmSet$archive((int) json.getInt("archive"));
            }
        }
        // Returns the reused or new managed object.
        return obj;
    }

    /**
     * Creates a new object and fills it from one JSON object read token by token; unlike the
     * JSONObject path there is no update lookup, and the object is created before group_id is
     * read.
     */
    @SuppressWarnings("cast")
    public static Broadcast createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Created with no key value; a group_id in the stream is applied later through the setter.
        Broadcast obj = realm.createObject(Broadcast.class);
        // Consumes the opening brace, so the reader must be positioned at an object.
        reader.beginObject();
        // Keys are handled in whatever order the stream gives them.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("group_id")) {
                // peek detects a null without consuming it; skipValue then consumes the null token
                // before the exception is thrown.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field group_id to null.");
                } else {
                    ((BroadcastRealmProxyInterface) obj).realmSet$group_id((int) reader.nextInt());
                }
            } else if (name.equals("group_name")) {
                // For string fields the null token is consumed and a null cell stored.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((BroadcastRealmProxyInterface) obj).realmSet$group_name(null);
                } else {
                    ((BroadcastRealmProxyInterface) obj).realmSet$group_name((String) reader.nextString());
                }
            } else if (name.equals("group_image")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((BroadcastRealmProxyInterface) obj).realmSet$group_image(null);
                } else {
                    ((BroadcastRealmProxyInterface) obj).realmSet$group_image((String) reader.nextString());
                }
            } else if (name.equals("admin_id")) {
                // Same null rejection as group_id, here for admin_id.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field admin_id to null.");
                } else {
                    ((BroadcastRealmProxyInterface) obj).realmSet$admin_id((int) reader.nextInt());
                }
            } else if (name.equals("can_send_to_admin")) {
                // Same null rejection for can_send_to_admin.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field can_send_to_admin to null.");
                } else {
                    ((BroadcastRealmProxyInterface) obj).realmSet$can_send_to_admin((int) reader.nextInt());
                }
            } else if (name.equals("cannot_send_message")) {
                // Same null rejection for cannot_send_message.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field cannot_send_message to null.");
                } else {
                    ((BroadcastRealmProxyInterface) obj).realmSet$cannot_send_message((int) reader.nextInt());
                }
            } else if (name.equals("created_time")) {
                // Nullable string handled like group_name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((BroadcastRealmProxyInterface) obj).realmSet$created_time(null);
                } else {
                    ((BroadcastRealmProxyInterface) obj).realmSet$created_time((String) reader.nextString());
                }
            } else if (name.equals("status")) {
                // Nullable string handled like group_name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((BroadcastRealmProxyInterface) obj).realmSet$status(null);
                } else {
                    ((BroadcastRealmProxyInterface) obj).realmSet$status((String) reader.nextString());
                }
            } else if (name.equals("last_message")) {
                // Same null rejection for last_message.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field last_message to null.");
                } else {
                    ((BroadcastRealmProxyInterface) obj).realmSet$last_message((int) reader.nextInt());
                }
            } else if (name.equals("archive")) {
                // Same null rejection for archive.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field archive to null.");
                } else {
                    ((BroadcastRealmProxyInterface) obj).realmSet$archive((int) reader.nextInt());
                }
            } else {
                // Unknown names have their values skipped, so extra JSON keys are ignored instead
                // of failing.
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving the reader just after this object.
        reader.endObject();
        return obj;
    }

    /**
     * Brings an object into this Realm. It rejects objects managed on another thread and returns
     * objects already in this Realm file unchanged. It returns the cached result if the object was
     * already handled; otherwise it updates the row with the same group_id or creates a new one.
     */
    public static Broadcast copyOrUpdate(Realm realm, Broadcast object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Compares thread ids: an object managed by another thread's Realm instance cannot be
        // copied into this one.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Same path means the object is already managed by this Realm file, so it is returned as
        // is and nothing is copied.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        // The cache maps source objects to managed counterparts, so an object met twice in one
        // call tree yields one row.
        final RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Broadcast) cachedRealmObject;
        }
        Broadcast realmObject = null;
        // Local copy of update that turns false when no matching row exists.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Broadcast.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Looks up the row by the source object's group_id; -1 means no row has that key.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((BroadcastRealmProxyInterface) object).realmGet$group_id());
            if (rowIndex != -1L) {
                // Binds a new proxy to the found row, the same way createOrUpdateUsingJsonObject
                // does.
                realmObject = new BroadcastRealmProxy(realm.schema.getColumnInfo(Broadcast.class));
                ((RealmObjectProxy)realmObject).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy)realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                // Caching before update keeps later lookups of the same source object pointed at
                // this row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No matching row turns the update into a plain copy.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            // Overwrites the found row's non-key fields from the source object.
            return update(realm, realmObject, object, cache);
        } else {
            // Creates a new row from the source object.
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a row keyed by the source's group_id and copies all ten fields into it, or returns
     * the cached copy if the source was already copied in this operation.
     */
    public static Broadcast copy(Realm realm, Broadcast newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        final RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Broadcast) cachedRealmObject;
        } else {
            // The key is given at creation so the new row is created under the source's group_id.
            Broadcast realmObject = realm.createObject(Broadcast.class, ((BroadcastRealmProxyInterface) newObject).realmGet$group_id());
            // The new object is cached before the fields are copied.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            ((BroadcastRealmProxyInterface) realmObject).realmSet$group_id(((BroadcastRealmProxyInterface) newObject).realmGet$group_id());
            ((BroadcastRealmProxyInterface) realmObject).realmSet$group_name(((BroadcastRealmProxyInterface) newObject).realmGet$group_name());
            ((BroadcastRealmProxyInterface) realmObject).realmSet$group_image(((BroadcastRealmProxyInterface) newObject).realmGet$group_image());
            ((BroadcastRealmProxyInterface) realmObject).realmSet$admin_id(((BroadcastRealmProxyInterface) newObject).realmGet$admin_id());
            ((BroadcastRealmProxyInterface) realmObject).realmSet$can_send_to_admin(((BroadcastRealmProxyInterface) newObject).realmGet$can_send_to_admin());
            ((BroadcastRealmProxyInterface) realmObject).realmSet$cannot_send_message(((BroadcastRealmProxyInterface) newObject).realmGet$cannot_send_message());
            ((BroadcastRealmProxyInterface) realmObject).realmSet$created_time(((BroadcastRealmProxyInterface) newObject).realmGet$created_time());
            ((BroadcastRealmProxyInterface) realmObject).realmSet$status(((BroadcastRealmProxyInterface) newObject).realmGet$status());
            ((BroadcastRealmProxyInterface) realmObject).realmSet$last_message(((BroadcastRealmProxyInterface) newObject).realmGet$last_message());
            ((BroadcastRealmProxyInterface) realmObject).realmSet$archive(((BroadcastRealmProxyInterface) newObject).realmGet$archive());
            // Returns the managed copy; the source object is not rebound.
            return realmObject;
        }
    }

    /**
     * Writes one object straight into a new row through native table calls without creating a
     * proxy, and returns the new row index.
     */
    public static long insert(Realm realm, Broadcast object, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(Broadcast.class);
        long tableNativePtr = table.getNativeTablePointer();
        // Column indices come from the Realm's schema, not from a proxy instance.
        BroadcastColumnInfo columnInfo = (BroadcastColumnInfo) realm.schema.getColumnInfo(Broadcast.class);
        // Adds one empty row and gets its index; the row is recorded in the cache before its cells
        // are written.
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        cache.put(object, rowIndex);
        // The primary key value is written like any other integer cell, with no lookup for an
        // existing row.
        Table.nativeSetLong(tableNativePtr, columnInfo.group_idIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$group_id());
        String realmGet$group_name = ((BroadcastRealmProxyInterface) object).realmGet$group_name();
        // Null strings are skipped rather than written, leaving the new row's cell at its initial
        // value.
        if (realmGet$group_name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.group_nameIndex, rowIndex, realmGet$group_name);
        }
        String realmGet$group_image = ((BroadcastRealmProxyInterface) object).realmGet$group_image();
        if (realmGet$group_image != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.group_imageIndex, rowIndex, realmGet$group_image);
        }
        // Integer fields are always written, since an int always has a value.
        Table.nativeSetLong(tableNativePtr, columnInfo.admin_idIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$admin_id());
        Table.nativeSetLong(tableNativePtr, columnInfo.can_send_to_adminIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$can_send_to_admin());
        Table.nativeSetLong(tableNativePtr, columnInfo.cannot_send_messageIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$cannot_send_message());
        String realmGet$created_time = ((BroadcastRealmProxyInterface) object).realmGet$created_time();
        if (realmGet$created_time != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.created_timeIndex, rowIndex, realmGet$created_time);
        }
        String realmGet$status = ((BroadcastRealmProxyInterface) object).realmGet$status();
        if (realmGet$status != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.last_messageIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$last_message());
        Table.nativeSetLong(tableNativePtr, columnInfo.archiveIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$archive());
        // The row index is also what the cache holds for this object.
        return rowIndex;
    }

    /**
     * Bulk form of insert: the table, native pointer and column indices are fetched once, then
     * each object not already in the cache gets its own new row.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(Broadcast.class);
        long tableNativePtr = table.getNativeTablePointer();
        BroadcastColumnInfo columnInfo = (BroadcastColumnInfo) realm.schema.getColumnInfo(Broadcast.class);
        Broadcast object = null;
        while (objects.hasNext()) {
            // Every element is cast to Broadcast, so the iterator must yield only Broadcast
            // objects.
            object = (Broadcast) objects.next();
            // Objects already cached are skipped, so an object that appears twice in the iterator
            // is written only once.
            if(!cache.containsKey(object)) {
                // Each new object gets one new row, written with the same steps as the
                // single-object insert.
                long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.group_idIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$group_id());
                String realmGet$group_name = ((BroadcastRealmProxyInterface) object).realmGet$group_name();
                if (realmGet$group_name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.group_nameIndex, rowIndex, realmGet$group_name);
                }
                String realmGet$group_image = ((BroadcastRealmProxyInterface) object).realmGet$group_image();
                if (realmGet$group_image != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.group_imageIndex, rowIndex, realmGet$group_image);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.admin_idIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$admin_id());
                Table.nativeSetLong(tableNativePtr, columnInfo.can_send_to_adminIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$can_send_to_admin());
                Table.nativeSetLong(tableNativePtr, columnInfo.cannot_send_messageIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$cannot_send_message());
                String realmGet$created_time = ((BroadcastRealmProxyInterface) object).realmGet$created_time();
                if (realmGet$created_time != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.created_timeIndex, rowIndex, realmGet$created_time);
                }
                String realmGet$status = ((BroadcastRealmProxyInterface) object).realmGet$status();
                if (realmGet$status != null) {
                     Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.last_messageIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$last_message());
                Table.nativeSetLong(tableNativePtr, columnInfo.archiveIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$archive());
            }
        }
    }

    /**
     * Writes one object into the row that has its group_id, or into a new row when none matches,
     * and returns that row index.
     */
    public static long insertOrUpdate(Realm realm, Broadcast object, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(Broadcast.class);
        long tableNativePtr = table.getNativeTablePointer();
        BroadcastColumnInfo columnInfo = (BroadcastColumnInfo) realm.schema.getColumnInfo(Broadcast.class);
        // The primary key column index is used for both the lookup and the key write on a new row.
        long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = -1L;
        // The int key is boxed into an Object before the null check.
        Object primaryKeyValue = ((BroadcastRealmProxyInterface) object).realmGet$group_id();
        if (primaryKeyValue != null) {
            // findFirstLong returns -1 when no row has this key.
            rowIndex = table.findFirstLong(pkColumnIndex, ((BroadcastRealmProxyInterface) object).realmGet$group_id());
        }
        // When no row matches, a new row is added and its primary key cell set right away, before
        // the other cells.
        if (rowIndex == -1L) {
            rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
            if (primaryKeyValue != null) {
                Table.nativeSetLong(tableNativePtr, pkColumnIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$group_id());
            }
        }
        // The cache records the found or new row for this object.
        cache.put(object, rowIndex);
        // group_id is written to the row whether it was found or newly added.
        Table.nativeSetLong(tableNativePtr, columnInfo.group_idIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$group_id());
        String realmGet$group_name = ((BroadcastRealmProxyInterface) object).realmGet$group_name();
        if (realmGet$group_name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.group_nameIndex, rowIndex, realmGet$group_name);
        } else {
            // Unlike insert, null strings are written as explicit nulls, because an existing row
            // may still hold an old value that has to be cleared.
            Table.nativeSetNull(tableNativePtr, columnInfo.group_nameIndex, rowIndex);
        }
        String realmGet$group_image = ((BroadcastRealmProxyInterface) object).realmGet$group_image();
        if (realmGet$group_image != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.group_imageIndex, rowIndex, realmGet$group_image);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.group_imageIndex, rowIndex);
        }
        // Integer fields are overwritten unconditionally.
        Table.nativeSetLong(tableNativePtr, columnInfo.admin_idIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$admin_id());
        Table.nativeSetLong(tableNativePtr, columnInfo.can_send_to_adminIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$can_send_to_admin());
        Table.nativeSetLong(tableNativePtr, columnInfo.cannot_send_messageIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$cannot_send_message());
        String realmGet$created_time = ((BroadcastRealmProxyInterface) object).realmGet$created_time();
        if (realmGet$created_time != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.created_timeIndex, rowIndex, realmGet$created_time);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.created_timeIndex, rowIndex);
        }
        String realmGet$status = ((BroadcastRealmProxyInterface) object).realmGet$status();
        if (realmGet$status != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.statusIndex, rowIndex);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.last_messageIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$last_message());
        Table.nativeSetLong(tableNativePtr, columnInfo.archiveIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$archive());
        // Returns the found or new row index.
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate: the same per-object lookup-or-add and the same explicit nulls,
     * with the table state fetched once for all objects.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(Broadcast.class);
        long tableNativePtr = table.getNativeTablePointer();
        BroadcastColumnInfo columnInfo = (BroadcastColumnInfo) realm.schema.getColumnInfo(Broadcast.class);
        long pkColumnIndex = table.getPrimaryKey();
        Broadcast object = null;
        while (objects.hasNext()) {
            object = (Broadcast) objects.next();
            // Objects already in the cache are skipped, so repeats in the iterator are written
            // once.
            if(!cache.containsKey(object)) {
                long rowIndex = -1L;
                Object primaryKeyValue = ((BroadcastRealmProxyInterface) object).realmGet$group_id();
                if (primaryKeyValue != null) {
                    rowIndex = table.findFirstLong(pkColumnIndex, ((BroadcastRealmProxyInterface) object).realmGet$group_id());
                }
                if (rowIndex == -1L) {
                    // A new row is added only when no row has this group_id.
                    rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
                    if (primaryKeyValue != null) {
                        Table.nativeSetLong(tableNativePtr, pkColumnIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$group_id());
                    }
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.group_idIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$group_id());
                String realmGet$group_name = ((BroadcastRealmProxyInterface) object).realmGet$group_name();
                if (realmGet$group_name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.group_nameIndex, rowIndex, realmGet$group_name);
                } else {
                    // A null string clears any earlier value in a found row.
                    Table.nativeSetNull(tableNativePtr, columnInfo.group_nameIndex, rowIndex);
                }
                String realmGet$group_image = ((BroadcastRealmProxyInterface) object).realmGet$group_image();
                if (realmGet$group_image != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.group_imageIndex, rowIndex, realmGet$group_image);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.group_imageIndex, rowIndex);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.admin_idIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$admin_id());
                Table.nativeSetLong(tableNativePtr, columnInfo.can_send_to_adminIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$can_send_to_admin());
                Table.nativeSetLong(tableNativePtr, columnInfo.cannot_send_messageIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$cannot_send_message());
                String realmGet$created_time = ((BroadcastRealmProxyInterface) object).realmGet$created_time();
                if (realmGet$created_time != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.created_timeIndex, rowIndex, realmGet$created_time);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.created_timeIndex, rowIndex);
                }
                String realmGet$status = ((BroadcastRealmProxyInterface) object).realmGet$status();
                if (realmGet$status != null) {
                     Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.statusIndex, rowIndex);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.last_messageIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$last_message());
                Table.nativeSetLong(tableNativePtr, columnInfo.archiveIndex, rowIndex, ((BroadcastRealmProxyInterface) object).realmGet$archive());
            }
        }
    }

    /**
     * Copies a managed object into a plain Broadcast that is not bound to any Realm; the depth
     * limit and the cache bound the copy of an object graph.
     */
    public static Broadcast createDetachedCopy(Broadcast realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Beyond maxDepth, or for null input, the result is null; with maxDepth 0, a call at depth
        // 0 copies and a call at depth 1 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache maps each managed object to its copy and the smallest depth at which it was
        // reached.
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        Broadcast unmanagedObject;
        if (cachedObject != null) {
            // Reuse the cached object, or refill it when it is now reached at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // For example, an entry cached at minDepth 2 is returned unchanged when reached
                // again at depth 3.
                return (Broadcast)cachedObject.object;
            } else {
                // The same entry reached at depth 1 keeps its object, and its fields are copied
                // again below.
                unmanagedObject = (Broadcast)cachedObject.object;
                // Reset the object for further object graph traversal
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // A new plain object is cached with the current depth before its fields are copied.
            unmanagedObject = new Broadcast();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((BroadcastRealmProxyInterface) unmanagedObject).realmSet$group_id(((BroadcastRealmProxyInterface) realmObject).realmGet$group_id());
        ((BroadcastRealmProxyInterface) unmanagedObject).realmSet$group_name(((BroadcastRealmProxyInterface) realmObject).realmGet$group_name());
        ((BroadcastRealmProxyInterface) unmanagedObject).realmSet$group_image(((BroadcastRealmProxyInterface) realmObject).realmGet$group_image());
        ((BroadcastRealmProxyInterface) unmanagedObject).realmSet$admin_id(((BroadcastRealmProxyInterface) realmObject).realmGet$admin_id());
        ((BroadcastRealmProxyInterface) unmanagedObject).realmSet$can_send_to_admin(((BroadcastRealmProxyInterface) realmObject).realmGet$can_send_to_admin());
        ((BroadcastRealmProxyInterface) unmanagedObject).realmSet$cannot_send_message(((BroadcastRealmProxyInterface) realmObject).realmGet$cannot_send_message());
        ((BroadcastRealmProxyInterface) unmanagedObject).realmSet$created_time(((BroadcastRealmProxyInterface) realmObject).realmGet$created_time());
        ((BroadcastRealmProxyInterface) unmanagedObject).realmSet$status(((BroadcastRealmProxyInterface) realmObject).realmGet$status());
        ((BroadcastRealmProxyInterface) unmanagedObject).realmSet$last_message(((BroadcastRealmProxyInterface) realmObject).realmGet$last_message());
        ((BroadcastRealmProxyInterface) unmanagedObject).realmSet$archive(((BroadcastRealmProxyInterface) realmObject).realmGet$archive());
        // All ten fields are copied by value, so later changes to the managed row do not reach
        // this copy.
        return unmanagedObject;
    }

    /**
     * Copies every field except group_id from newObject onto the managed realmObject; group_id is
     * left alone because the row was found by that value.
     */
    static Broadcast update(Realm realm, Broadcast realmObject, Broadcast newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((BroadcastRealmProxyInterface) realmObject).realmSet$group_name(((BroadcastRealmProxyInterface) newObject).realmGet$group_name());
        ((BroadcastRealmProxyInterface) realmObject).realmSet$group_image(((BroadcastRealmProxyInterface) newObject).realmGet$group_image());
        ((BroadcastRealmProxyInterface) realmObject).realmSet$admin_id(((BroadcastRealmProxyInterface) newObject).realmGet$admin_id());
        ((BroadcastRealmProxyInterface) realmObject).realmSet$can_send_to_admin(((BroadcastRealmProxyInterface) newObject).realmGet$can_send_to_admin());
        ((BroadcastRealmProxyInterface) realmObject).realmSet$cannot_send_message(((BroadcastRealmProxyInterface) newObject).realmGet$cannot_send_message());
        ((BroadcastRealmProxyInterface) realmObject).realmSet$created_time(((BroadcastRealmProxyInterface) newObject).realmGet$created_time());
        ((BroadcastRealmProxyInterface) realmObject).realmSet$status(((BroadcastRealmProxyInterface) newObject).realmGet$status());
        ((BroadcastRealmProxyInterface) realmObject).realmSet$last_message(((BroadcastRealmProxyInterface) newObject).realmGet$last_message());
        ((BroadcastRealmProxyInterface) realmObject).realmSet$archive(((BroadcastRealmProxyInterface) newObject).realmGet$archive());
        // Returns the same managed object it was given, now holding the new values.
        return realmObject;
    }

    /**
     * Renders the ten fields as "{name:value}" pairs joined by commas in column order, or "Invalid
     * object" when the proxy is no longer valid.
     */
    @Override
    public String toString() {
        // Checked first so the getters, which check the Realm, are not called on an invalid
        // object.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // For example, the result begins "Broadcast = [{group_id:5},{group_name:..." and ends with
        // "]".
        StringBuilder stringBuilder = new StringBuilder("Broadcast = [");
        stringBuilder.append("{group_id:");
        stringBuilder.append(realmGet$group_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{group_name:");
        // Null strings print as the text "null".
        stringBuilder.append(realmGet$group_name() != null ? realmGet$group_name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{group_image:");
        stringBuilder.append(realmGet$group_image() != null ? realmGet$group_image() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{admin_id:");
        stringBuilder.append(realmGet$admin_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{can_send_to_admin:");
        stringBuilder.append(realmGet$can_send_to_admin());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cannot_send_message:");
        stringBuilder.append(realmGet$cannot_send_message());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{created_time:");
        stringBuilder.append(realmGet$created_time() != null ? realmGet$created_time() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{status:");
        stringBuilder.append(realmGet$status() != null ? realmGet$status() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{last_message:");
        stringBuilder.append(realmGet$last_message());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{archive:");
        stringBuilder.append(realmGet$archive());
        stringBuilder.append("}");
        // Closes the list after the last field with no trailing comma.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Gives the framework access to this proxy's Realm and row binding.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * The hash is built from the Realm path, table name and row index, so two proxies on the same
     * row hash alike whatever their field values.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Combines with the usual 17 and 31 factors; null names contribute 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The row index is folded to 32 bits by XOR of its halves, so 4294967299 (2^32 + 3) gives
        // 3 ^ 1 = 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are of the same class and point at the same row index of the
     * same-named table in the same Realm path; field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a plain Broadcast never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        BroadcastRealmProxy aBroadcast = (BroadcastRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aBroadcast.proxyState.getRealm$realm().getPath();
        // Comparison that tolerates null: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aBroadcast.proxyState.getRow$realm().getTable().getName();
        // Table names are compared the same way as paths.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Finally the row positions must match.
        if (proxyState.getRow$realm().getIndex() != aBroadcast.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
