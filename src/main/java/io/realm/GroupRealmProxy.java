/*
 * Maps the Group model onto a Realm table named class_Group with twelve columns, and acts as the
 * proxy through which a managed Group reads and writes its row. Each realmGet$/realmSet$ accessor
 * finds its column through the GroupColumnInfo indices and goes through the shared ProxyState,
 * which must already hold a Realm and a row. The static methods create or check the table schema,
 * build objects from a JSONObject or a streaming JsonReader, copy plain objects in, write rows
 * directly through the native table and copy rows back out as plain objects. The primary key
 * group_id drives every lookup that decides between changing an existing row and adding a new one.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zaltalix.bowerchat.realmObjects.Group;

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

public class GroupRealmProxy extends Group
    implements RealmObjectProxy, GroupRealmProxyInterface {

    /**
     * Holds the column index of each of the twelve Group fields in one table, resolved once by
     * name so the accessors can address columns by number; validateTable builds it once the column
     * count has passed.
     */
    static final class GroupColumnInfo extends ColumnInfo {

        /**
         * Each index is the table position of the column with the matching name. They are final
         * and set only in the constructor, so a table whose column layout changes needs a new
         * GroupColumnInfo.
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
        public final long muteUserIndex;
        public final long notificationSoundIndex;

        /**
         * Looks up every column by name, in the same order as FIELD_NAMES, and records each
         * name-to-index pair; path and the class name Group are passed to every lookup. The map is
         * sized for the twelve entries it receives.
         */
        GroupColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(12);
            this.group_idIndex = getValidColumnIndex(path, table, "Group", "group_id");
            indicesMap.put("group_id", this.group_idIndex);

            this.group_nameIndex = getValidColumnIndex(path, table, "Group", "group_name");
            indicesMap.put("group_name", this.group_nameIndex);

            this.group_imageIndex = getValidColumnIndex(path, table, "Group", "group_image");
            indicesMap.put("group_image", this.group_imageIndex);

            this.admin_idIndex = getValidColumnIndex(path, table, "Group", "admin_id");
            indicesMap.put("admin_id", this.admin_idIndex);

            this.can_send_to_adminIndex = getValidColumnIndex(path, table, "Group", "can_send_to_admin");
            indicesMap.put("can_send_to_admin", this.can_send_to_adminIndex);

            this.cannot_send_messageIndex = getValidColumnIndex(path, table, "Group", "cannot_send_message");
            indicesMap.put("cannot_send_message", this.cannot_send_messageIndex);

            this.created_timeIndex = getValidColumnIndex(path, table, "Group", "created_time");
            indicesMap.put("created_time", this.created_timeIndex);

            this.statusIndex = getValidColumnIndex(path, table, "Group", "status");
            indicesMap.put("status", this.statusIndex);

            this.last_messageIndex = getValidColumnIndex(path, table, "Group", "last_message");
            indicesMap.put("last_message", this.last_messageIndex);

            this.archiveIndex = getValidColumnIndex(path, table, "Group", "archive");
            indicesMap.put("archive", this.archiveIndex);

            this.muteUserIndex = getValidColumnIndex(path, table, "Group", "muteUser");
            indicesMap.put("muteUser", this.muteUserIndex);

            this.notificationSoundIndex = getValidColumnIndex(path, table, "Group", "notificationSound");
            indicesMap.put("notificationSound", this.notificationSoundIndex);

            // Reached only after all twelve lookups have returned, so if any lookup throws, the
            // superclass never receives a partial map.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column indices shared by every accessor on this proxy, cast from the ColumnInfo handed to
     * the constructor.
     */
    private final GroupColumnInfo columnInfo;
    /**
     * Carries the Realm and the row this proxy reads and writes. Every accessor, hashCode and
     * equals go through it, so both must be attached before any of them is called.
     */
    private final ProxyState proxyState;
    /**
     * Field names in the same order as the columns that initTable adds.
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
        fieldNames.add("muteUser");
        fieldNames.add("notificationSound");
        // Wrapped as unmodifiable, so callers of getFieldNames cannot add, remove or reorder names
        // in the shared list.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Throws ClassCastException if columnInfo is not a GroupColumnInfo. The new ProxyState starts
     * with no Realm and no row; callers such as createOrUpdateUsingJsonObject attach both right
     * after construction, and the proxy must not be read or written before that.
     */
    GroupRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (GroupColumnInfo) columnInfo;
        this.proxyState = new ProxyState<Group>(Group.class, this);
    }

    /**
     * Checks the Realm before touching the row, then reads the INTEGER column as a long and
     * narrows it to int. A stored value outside the int range wraps: 4294967297 becomes 1.
     */
    @SuppressWarnings("cast")
    public int realmGet$group_id() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.group_idIndex);
    }

    /**
     * Widens the int to long for the INTEGER column. copy and both JSON paths call this with the
     * key value the row already holds, so the write leaves the key unchanged.
     */
    public void realmSet$group_id(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.group_idIndex, value);
    }

    /**
     * Returns what getString gives for the column, including null, because the column is nullable;
     * the String cast changes nothing.
     */
    @SuppressWarnings("cast")
    public String realmGet$group_name() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.group_nameIndex);
    }

    /**
     * Null is routed to setNull, and setString only ever receives a real string. Every String
     * setter in this class follows the same split, and each depends on its column being nullable,
     * which validateTable enforces.
     */
    public void realmSet$group_name(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.group_nameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.group_nameIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$group_image() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads group_imageIndex, which is a separate nullable STRING column, so a null here is
        // independent of group_name.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.group_imageIndex);
    }

    public void realmSet$group_image(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.group_imageIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.group_imageIndex, value);
    }

    /**
     * Narrowed from long in the same way as group_id. The column is non-nullable, so no null case
     * exists, and a row that has never been set returns whatever the column holds.
     */
    @SuppressWarnings("cast")
    public int realmGet$admin_id() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.admin_idIndex);
    }

    /**
     * Plain int to long widening. Because the column is INTEGER rather than a link, nothing here
     * checks that the value matches any other row.
     */
    public void realmSet$admin_id(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.admin_idIndex, value);
    }

    /**
     * Kept in an INTEGER column rather than a BOOLEAN one, so any int round-trips unchanged, not
     * just 0 and 1.
     */
    @SuppressWarnings("cast")
    public int realmGet$can_send_to_admin() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.can_send_to_adminIndex);
    }

    /**
     * Any int is accepted. Only muteUser uses a BOOLEAN column, so this value is not limited to
     * two states.
     */
    public void realmSet$can_send_to_admin(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.can_send_to_adminIndex, value);
    }

    @SuppressWarnings("cast")
    public int realmGet$cannot_send_message() {
        proxyState.getRealm$realm().checkIfValid();
        // Same narrowing from long as the other int getters. Values written through the int setter
        // always fit, so wrapping only affects values written some other way.
        return (int) proxyState.getRow$realm().getLong(columnInfo.cannot_send_messageIndex);
    }

    public void realmSet$cannot_send_message(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.cannot_send_messageIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$created_time() {
        proxyState.getRealm$realm().checkIfValid();
        // The value is held as text in a nullable STRING column. Nothing here parses or checks it,
        // so whatever string was written is returned unchanged.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.created_timeIndex);
    }

    /**
     * The text is stored exactly as given. A null clears the column through setNull rather than
     * writing a string.
     */
    public void realmSet$created_time(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.created_timeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.created_timeIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$status() {
        proxyState.getRealm$realm().checkIfValid();
        // Nullable like the other String columns. A null return means the column was cleared or
        // never written with a string.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.statusIndex);
    }

    public void realmSet$status(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.statusIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.statusIndex, value);
    }

    @SuppressWarnings("cast")
    public int realmGet$last_message() {
        proxyState.getRealm$realm().checkIfValid();
        // Read from an INTEGER column and narrowed to int, so it holds a number and not message
        // text.
        return (int) proxyState.getRow$realm().getLong(columnInfo.last_messageIndex);
    }

    public void realmSet$last_message(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.last_messageIndex, value);
    }

    @SuppressWarnings("cast")
    public int realmGet$archive() {
        proxyState.getRealm$realm().checkIfValid();
        // Another INTEGER column rather than a boolean, so values other than 0 and 1 survive a
        // round trip.
        return (int) proxyState.getRow$realm().getLong(columnInfo.archiveIndex);
    }

    public void realmSet$archive(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.archiveIndex, value);
    }

    @SuppressWarnings("cast")
    public boolean realmGet$muteUser() {
        proxyState.getRealm$realm().checkIfValid();
        // The only BOOLEAN column, read with getBoolean. Like the int columns it has no null
        // state.
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.muteUserIndex);
    }

    public void realmSet$muteUser(boolean value) {
        proxyState.getRealm$realm().checkIfValid();
        // Writes a primitive boolean, so no null branch exists. A nullable column here would be
        // rejected earlier by validateTable.
        proxyState.getRow$realm().setBoolean(columnInfo.muteUserIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$notificationSound() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.notificationSoundIndex);
    }

    /**
     * Same null split as the other String setters. A null sound name clears the column and does
     * not store an empty value.
     */
    public void realmSet$notificationSound(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.notificationSoundIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.notificationSoundIndex, value);
    }

    /**
     * Creates class_Group with its twelve columns only when the table is absent. An existing table
     * is returned as it is, with no checks; checking is left to validateTable. The order of the
     * addColumn calls fixes the column positions that GroupColumnInfo later looks up by name, and
     * it matches FIELD_NAMES.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Group")) {
            Table table = transaction.getTable("class_Group");
            // The third argument is nullability: true for every STRING column and false for the
            // INTEGER and BOOLEAN ones. validateTable later requires exactly this pattern.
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
            table.addColumn(RealmFieldType.BOOLEAN, "muteUser", false);
            table.addColumn(RealmFieldType.STRING, "notificationSound", true);
            // group_id gets a search index and becomes the primary key. The findFirstLong lookups
            // in the JSON, copy and insert paths rely on this, and validateTable rejects a table
            // that lacks either.
            table.addSearchIndex(table.getColumnIndex("group_id"));
            table.setPrimaryKey("group_id");
            return table;
        }
        return transaction.getTable("class_Group");
    }

    /**
     * Checks an existing class_Group table against the shape initTable produces and returns its
     * column indices. The first mismatch throws RealmMigrationNeededException carrying the Realm
     * path; the one exception is a null primary key value, which throws IllegalStateException.
     */
    public static GroupColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Group")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Group class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Group");
        // Exactly 12 columns are required, so an extra column fails here in the same way as a
        // missing one, before any field is checked on its own.
        if (table.getColumnCount() != 12) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 12 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Maps name to type for column positions 0 to 11, which the count check has just shown are
        // all the columns. Each field below is checked for presence and type through this map.
        for (long i = 0; i < 12; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability tests need column indices, not
        // names.
        final GroupColumnInfo columnInfo = new GroupColumnInfo(transaction.getPath(), table);

        // Every field gets the same sequence of checks: present, then the right type, then
        // nullability. int and boolean fields must not be nullable; String fields must be
        // nullable.
        if (!columnTypes.containsKey("group_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'group_id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("group_id") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'group_id' in existing Realm file.");
        }
        // A nullable group_id column is accepted only if no row holds null in it; findFirstNull
        // returns -1 when none does. The primary key and index checks that follow still apply.
        if (table.isColumnNullable(columnInfo.group_idIndex)) {
            if(table.findFirstNull(columnInfo.group_idIndex) != -1L) {
        throw new IllegalStateException("Cannot migrate an object with null value in field 'group_id'. Either maintain the same type for primary key field 'group_id', or remove the object with null value before migration.");
    }
        }
        // Compares the table's primary key column with the position of group_id, so a table keyed
        // on another column, or on none, fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("group_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'group_id' in existing Realm file. Add @PrimaryKey.");
        }
        // A primary key without a search index is also rejected, so the keyed lookups elsewhere
        // always run against an indexed column.
        if (!table.hasSearchIndex(table.getColumnIndex("group_id"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'group_id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("group_name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'group_name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("group_name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'group_name' in existing Realm file.");
        }
        // String columns must allow null because the model does not mark them required. A
        // non-nullable one means the file's schema differs from this class.
        if (!table.isColumnNullable(columnInfo.group_nameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'group_name' is required. Either set @Required to field 'group_name' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("group_image")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'group_image' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("group_image") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'group_image' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.group_imageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'group_image' is required. Either set @Required to field 'group_image' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("admin_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'admin_id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("admin_id") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'admin_id' in existing Realm file.");
        }
        // A nullable INTEGER column cannot back a primitive int field, so it is rejected. The same
        // rule holds for every int column and for muteUser.
        if (table.isColumnNullable(columnInfo.admin_idIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'admin_id' does support null values in the existing Realm file. Use corresponding boxed type for field 'admin_id' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("can_send_to_admin")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'can_send_to_admin' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("can_send_to_admin") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'can_send_to_admin' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.can_send_to_adminIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'can_send_to_admin' does support null values in the existing Realm file. Use corresponding boxed type for field 'can_send_to_admin' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("cannot_send_message")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cannot_send_message' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cannot_send_message") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'cannot_send_message' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.cannot_send_messageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cannot_send_message' does support null values in the existing Realm file. Use corresponding boxed type for field 'cannot_send_message' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("created_time")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'created_time' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("created_time") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'created_time' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.created_timeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'created_time' is required. Either set @Required to field 'created_time' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("status")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'status' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("status") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'status' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.statusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'status' is required. Either set @Required to field 'status' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("last_message")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'last_message' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("last_message") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'last_message' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.last_messageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'last_message' does support null values in the existing Realm file. Use corresponding boxed type for field 'last_message' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("archive")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'archive' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("archive") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'archive' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.archiveIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'archive' does support null values in the existing Realm file. Use corresponding boxed type for field 'archive' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("muteUser")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'muteUser' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("muteUser") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'muteUser' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.muteUserIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'muteUser' does support null values in the existing Realm file. Use corresponding boxed type for field 'muteUser' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("notificationSound")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'notificationSound' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("notificationSound") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'notificationSound' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.notificationSoundIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'notificationSound' is required. Either set @Required to field 'notificationSound' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    /**
     * Gives the same table name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_Group";
    }

    /**
     * Returns the one shared unmodifiable list, so every caller gets the same instance.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Builds or updates a managed Group from a JSONObject. With update true and a group_id that
     * matches a row, that row is wrapped and changed in place; otherwise a new object is created.
     * Only keys present in the JSON are written: with {group_id:7, status:null} and row 7
     * existing, status becomes null and the other ten columns keep their values.
     */
    @SuppressWarnings("cast")
    public static Group createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Group obj = null;
        if (update) {
            Table table = realm.getTable(Group.class);
            long pkColumnIndex = table.getPrimaryKey();
            // -1 means no matching row. It is also what findFirstLong returns when nothing is
            // found, so one test covers both a null key and a miss.
            long rowIndex = -1L;
            if (!json.isNull("group_id")) {
                // The key is looked up as a long here but read with getInt when it is created and
                // set, so a key outside the int range behaves differently in the two places.
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("group_id"));
            }
            if (rowIndex != -1L) {
                // Wraps the found row in a new proxy and attaches the Realm and the row, which
                // every accessor needs.
                obj = new GroupRealmProxy(realm.schema.getColumnInfo(Group.class));
                ((RealmObjectProxy)obj).realmGet$proxyState().setRealm$realm(realm);
                ((RealmObjectProxy)obj).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
            }
        }
        // Reached when update is false, when the key is null or missing, or when no row matched.
        if (obj == null) {
            // When the key is present, the new object receives it as its primary key at creation.
            // A JSON null key goes to createObject as null, and the group_id check further down
            // throws for that null value.
            if (json.has("group_id")) {
                if (json.isNull("group_id")) {
                    obj = (GroupRealmProxy) realm.createObject(Group.class, null);
                } else {
                    obj = (GroupRealmProxy) realm.createObject(Group.class, json.getInt("group_id"));
                }
            } else {
                // No group_id key at all, so createObject is called without a key argument.
                obj = (GroupRealmProxy) realm.createObject(Group.class);
            }
        }
        // group_id is written again after creation. On the update path this is the same value that
        // found the row, and a JSON null throws because the column is non-nullable.
        if (json.has("group_id")) {
            if (json.isNull("group_id")) {
                throw new IllegalArgumentException("Trying to set non-nullable field group_id to null.");
            } else {
                ((GroupRealmProxyInterface) obj).realmSet$group_id((int) json.getInt("group_id"));
            }
        }
        // Absent keys are skipped, not cleared. Only an explicit JSON null clears a nullable
        // String column.
        if (json.has("group_name")) {
            if (json.isNull("group_name")) {
                ((GroupRealmProxyInterface) obj).realmSet$group_name(null);
            } else {
                ((GroupRealmProxyInterface) obj).realmSet$group_name((String) json.getString("group_name"));
            }
        }
        if (json.has("group_image")) {
            if (json.isNull("group_image")) {
                ((GroupRealmProxyInterface) obj).realmSet$group_image(null);
            } else {
                ((GroupRealmProxyInterface) obj).realmSet$group_image((String) json.getString("group_image"));
            }
        }
        // For int and boolean fields a JSON null throws IllegalArgumentException instead of
        // clearing, because those columns cannot hold null. Fields set before the throw keep their
        // new values.
        if (json.has("admin_id")) {
            if (json.isNull("admin_id")) {
                throw new IllegalArgumentException("Trying to set non-nullable field admin_id to null.");
            } else {
                ((GroupRealmProxyInterface) obj).realmSet$admin_id((int) json.getInt("admin_id"));
            }
        }
        if (json.has("can_send_to_admin")) {
            if (json.isNull("can_send_to_admin")) {
                throw new IllegalArgumentException("Trying to set non-nullable field can_send_to_admin to null.");
            } else {
                ((GroupRealmProxyInterface) obj).realmSet$can_send_to_admin((int) json.getInt("can_send_to_admin"));
            }
        }
        if (json.has("cannot_send_message")) {
            if (json.isNull("cannot_send_message")) {
                throw new IllegalArgumentException("Trying to set non-nullable field cannot_send_message to null.");
            } else {
                ((GroupRealmProxyInterface) obj).realmSet$cannot_send_message((int) json.getInt("cannot_send_message"));
            }
        }
        if (json.has("created_time")) {
            if (json.isNull("created_time")) {
                ((GroupRealmProxyInterface) obj).realmSet$created_time(null);
            } else {
                ((GroupRealmProxyInterface) obj).realmSet$created_time((String) json.getString("created_time"));
            }
        }
        if (json.has("status")) {
            if (json.isNull("status")) {
                ((GroupRealmProxyInterface) obj).realmSet$status(null);
            } else {
                ((GroupRealmProxyInterface) obj).realmSet$status((String) json.getString("status"));
            }
        }
        if (json.has("last_message")) {
            if (json.isNull("last_message")) {
                throw new IllegalArgumentException("Trying to set non-nullable field last_message to null.");
            } else {
                ((GroupRealmProxyInterface) obj).realmSet$last_message((int) json.getInt("last_message"));
            }
        }
        if (json.has("archive")) {
            if (json.isNull("archive")) {
                throw new IllegalArgumentException("Trying to set non-nullable field archive to null.");
            } else {
                ((GroupRealmProxyInterface) obj).realmSet$archive((int) json.getInt("archive"));
            }
        }
        if (json.has("muteUser")) {
            if (json.isNull("muteUser")) {
                throw new IllegalArgumentException("Trying to set non-nullable field muteUser to null.");
            } else {
                ((GroupRealmProxyInterface) obj).realmSet$muteUser((boolean) json.getBoolean("muteUser"));
            }
        }
        if (json.has("notificationSound")) {
            if (json.isNull("notificationSound")) {
                ((GroupRealmProxyInterface) obj).realmSet$notificationSound(null);
            } else {
                ((GroupRealmProxyInterface) obj).realmSet$notificationSound((String) json.getString("notificationSound"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream, field by field, into a new object created without a
     * key argument. group_id is set only when its name appears. No existing row is looked up, so
     * this path never updates.
     */
    @SuppressWarnings("cast")
    public static Group createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Group obj = realm.createObject(Group.class);
        reader.beginObject();
        // Each pass reads one name and then exactly one value, or skips the value, so the reader
        // stays on name/value boundaries.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("group_id")) {
                // skipValue consumes the null token before the throw, leaving the reader past the
                // offending value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field group_id to null.");
                } else {
                    ((GroupRealmProxyInterface) obj).realmSet$group_id((int) reader.nextInt());
                }
            } else if (name.equals("group_name")) {
                // The null token must be consumed with skipValue because setting null reads
                // nothing from the reader; otherwise the next nextName call would meet a value
                // instead of a name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GroupRealmProxyInterface) obj).realmSet$group_name(null);
                } else {
                    ((GroupRealmProxyInterface) obj).realmSet$group_name((String) reader.nextString());
                }
            } else if (name.equals("group_image")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GroupRealmProxyInterface) obj).realmSet$group_image(null);
                } else {
                    ((GroupRealmProxyInterface) obj).realmSet$group_image((String) reader.nextString());
                }
            } else if (name.equals("admin_id")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field admin_id to null.");
                } else {
                    ((GroupRealmProxyInterface) obj).realmSet$admin_id((int) reader.nextInt());
                }
            } else if (name.equals("can_send_to_admin")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field can_send_to_admin to null.");
                } else {
                    ((GroupRealmProxyInterface) obj).realmSet$can_send_to_admin((int) reader.nextInt());
                }
            } else if (name.equals("cannot_send_message")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field cannot_send_message to null.");
                } else {
                    ((GroupRealmProxyInterface) obj).realmSet$cannot_send_message((int) reader.nextInt());
                }
            } else if (name.equals("created_time")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GroupRealmProxyInterface) obj).realmSet$created_time(null);
                } else {
                    ((GroupRealmProxyInterface) obj).realmSet$created_time((String) reader.nextString());
                }
            } else if (name.equals("status")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GroupRealmProxyInterface) obj).realmSet$status(null);
                } else {
                    ((GroupRealmProxyInterface) obj).realmSet$status((String) reader.nextString());
                }
            } else if (name.equals("last_message")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field last_message to null.");
                } else {
                    ((GroupRealmProxyInterface) obj).realmSet$last_message((int) reader.nextInt());
                }
            } else if (name.equals("archive")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field archive to null.");
                } else {
                    ((GroupRealmProxyInterface) obj).realmSet$archive((int) reader.nextInt());
                }
            } else if (name.equals("muteUser")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field muteUser to null.");
                } else {
                    ((GroupRealmProxyInterface) obj).realmSet$muteUser((boolean) reader.nextBoolean());
                }
            } else if (name.equals("notificationSound")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GroupRealmProxyInterface) obj).realmSet$notificationSound(null);
                } else {
                    ((GroupRealmProxyInterface) obj).realmSet$notificationSound((String) reader.nextString());
                }
            } else {
                // Values of names the model does not know are skipped whole, including nested
                // objects and arrays, so the loop stays aligned.
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving the caller's reader just past this object.
        reader.endObject();
        return obj;
    }

    /**
     * Brings a Group into this Realm. An object already managed by a Realm at the same path comes
     * back unchanged, and one already handled in this call chain comes from cache. Any other
     * object is merged into the row with the same group_id when update is true and such a row
     * exists; otherwise it is copied into a new row.
     */
    public static Group copyOrUpdate(Realm realm, Group object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // Checked first, so an object from another thread's Realm fails even when that Realm has
        // the same path.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // The same path means the object already lives in this Realm file, so it is returned
        // without a copy or cache entry.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        // cache maps source objects to their managed counterparts for the whole call chain, so a
        // source seen twice is written only once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Group) cachedRealmObject;
        } else {
            Group realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(Group.class);
                long pkColumnIndex = table.getPrimaryKey();
                // Looks up the source's group_id in the primary key column; -1 means no row has
                // it.
                long rowIndex = table.findFirstLong(pkColumnIndex, ((GroupRealmProxyInterface) object).realmGet$group_id());
                if (rowIndex != -1L) {
                    realmObject = new GroupRealmProxy(realm.schema.getColumnInfo(Group.class));
                    ((RealmObjectProxy)realmObject).realmGet$proxyState().setRealm$realm(realm);
                    ((RealmObjectProxy)realmObject).realmGet$proxyState().setRow$realm(table.getUncheckedRow(rowIndex));
                    // Cached before update runs, mapping the source to the proxy of the matched
                    // row.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } else {
                    // No row has this key, so control falls through to copy, which creates a new
                    // row under it.
                    canUpdate = false;
                }
            }
            if (canUpdate) {
                return update(realm, realmObject, object, cache);
            } else {
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates a new managed row keyed by the source's group_id and copies all twelve fields into
     * it. If this source was already copied in the same chain, the cached result is returned
     * instead.
     */
    public static Group copy(Realm realm, Group newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Group) cachedRealmObject;
        } else {
            // The key is given at creation, so setting group_id again below writes the same value.
            Group realmObject = realm.createObject(Group.class, ((GroupRealmProxyInterface) newObject).realmGet$group_id());
            // Cached before the fields are filled, so the source maps to this object from the
            // moment its row exists.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            ((GroupRealmProxyInterface) realmObject).realmSet$group_id(((GroupRealmProxyInterface) newObject).realmGet$group_id());
            ((GroupRealmProxyInterface) realmObject).realmSet$group_name(((GroupRealmProxyInterface) newObject).realmGet$group_name());
            ((GroupRealmProxyInterface) realmObject).realmSet$group_image(((GroupRealmProxyInterface) newObject).realmGet$group_image());
            ((GroupRealmProxyInterface) realmObject).realmSet$admin_id(((GroupRealmProxyInterface) newObject).realmGet$admin_id());
            ((GroupRealmProxyInterface) realmObject).realmSet$can_send_to_admin(((GroupRealmProxyInterface) newObject).realmGet$can_send_to_admin());
            ((GroupRealmProxyInterface) realmObject).realmSet$cannot_send_message(((GroupRealmProxyInterface) newObject).realmGet$cannot_send_message());
            ((GroupRealmProxyInterface) realmObject).realmSet$created_time(((GroupRealmProxyInterface) newObject).realmGet$created_time());
            ((GroupRealmProxyInterface) realmObject).realmSet$status(((GroupRealmProxyInterface) newObject).realmGet$status());
            ((GroupRealmProxyInterface) realmObject).realmSet$last_message(((GroupRealmProxyInterface) newObject).realmGet$last_message());
            ((GroupRealmProxyInterface) realmObject).realmSet$archive(((GroupRealmProxyInterface) newObject).realmGet$archive());
            ((GroupRealmProxyInterface) realmObject).realmSet$muteUser(((GroupRealmProxyInterface) newObject).realmGet$muteUser());
            ((GroupRealmProxyInterface) realmObject).realmSet$notificationSound(((GroupRealmProxyInterface) newObject).realmGet$notificationSound());
            return realmObject;
        }
    }

    /**
     * Writes one object straight into the native table by row index, with no proxy in between, and
     * returns the new row's index. Null strings are skipped, so those columns keep whatever the
     * new row holds.
     */
    public static long insert(Realm realm, Group object, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Group.class);
        long tableNativePtr = table.getNativeTablePointer();
        GroupColumnInfo columnInfo = (GroupColumnInfo) realm.schema.getColumnInfo(Group.class);
        // A group_id that is already in the table is rejected rather than merged into the existing
        // row; insertOrUpdate is the path that updates a matching row.
        if (table.findFirstLong(table.getPrimaryKey(), ((GroupRealmProxyInterface)object).realmGet$group_id()) != -1L) {
            throw new IllegalArgumentException("Primary key value already exists: " + ((GroupRealmProxyInterface)object).realmGet$group_id());
        }
        // Adds exactly one row. Its index is stored in cache against the source object before any
        // column is filled.
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1L);
        cache.put(object, rowIndex);
        // Every column is written by its GroupColumnInfo index through the table pointer read at
        // the top; int values widen to long.
        Table.nativeSetLong(tableNativePtr, columnInfo.group_idIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$group_id());
        String realmGet$group_name = ((GroupRealmProxyInterface)object).realmGet$group_name();
        // Only non-null strings are written. There is no setNull branch here, unlike
        // insertOrUpdate, because this row is new.
        if (realmGet$group_name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.group_nameIndex, rowIndex, realmGet$group_name);
        }
        String realmGet$group_image = ((GroupRealmProxyInterface)object).realmGet$group_image();
        if (realmGet$group_image != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.group_imageIndex, rowIndex, realmGet$group_image);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.admin_idIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$admin_id());
        Table.nativeSetLong(tableNativePtr, columnInfo.can_send_to_adminIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$can_send_to_admin());
        Table.nativeSetLong(tableNativePtr, columnInfo.cannot_send_messageIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$cannot_send_message());
        String realmGet$created_time = ((GroupRealmProxyInterface)object).realmGet$created_time();
        if (realmGet$created_time != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.created_timeIndex, rowIndex, realmGet$created_time);
        }
        String realmGet$status = ((GroupRealmProxyInterface)object).realmGet$status();
        if (realmGet$status != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.last_messageIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$last_message());
        Table.nativeSetLong(tableNativePtr, columnInfo.archiveIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$archive());
        // The boolean is written through nativeSetBoolean because muteUser is the only non-integer
        // primitive column.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.muteUserIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$muteUser());
        String realmGet$notificationSound = ((GroupRealmProxyInterface)object).realmGet$notificationSound();
        if (realmGet$notificationSound != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.notificationSoundIndex, rowIndex, realmGet$notificationSound);
        }
        return rowIndex;
    }

    /**
     * Repeats the single-object insert over an iterator. Objects already in cache are skipped, so
     * one object that appears twice is inserted once. A duplicate group_id throws part way
     * through, after the earlier objects have already been written.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Group.class);
        long tableNativePtr = table.getNativeTablePointer();
        GroupColumnInfo columnInfo = (GroupColumnInfo) realm.schema.getColumnInfo(Group.class);
        Group object = null;
        while (objects.hasNext()) {
            object = (Group) objects.next();
            if(!cache.containsKey(object)) {
                // Rows added earlier in this loop are searched too, so two different objects with
                // the same group_id fail on the second one.
                if (table.findFirstLong(table.getPrimaryKey(), ((GroupRealmProxyInterface)object).realmGet$group_id()) != -1L) {
                    throw new IllegalArgumentException("Primary key value already exists: " + ((GroupRealmProxyInterface)object).realmGet$group_id());
                }
                long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1L);
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.group_idIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$group_id());
                String realmGet$group_name = ((GroupRealmProxyInterface)object).realmGet$group_name();
                if (realmGet$group_name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.group_nameIndex, rowIndex, realmGet$group_name);
                }
                String realmGet$group_image = ((GroupRealmProxyInterface)object).realmGet$group_image();
                if (realmGet$group_image != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.group_imageIndex, rowIndex, realmGet$group_image);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.admin_idIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$admin_id());
                Table.nativeSetLong(tableNativePtr, columnInfo.can_send_to_adminIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$can_send_to_admin());
                Table.nativeSetLong(tableNativePtr, columnInfo.cannot_send_messageIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$cannot_send_message());
                String realmGet$created_time = ((GroupRealmProxyInterface)object).realmGet$created_time();
                if (realmGet$created_time != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.created_timeIndex, rowIndex, realmGet$created_time);
                }
                String realmGet$status = ((GroupRealmProxyInterface)object).realmGet$status();
                if (realmGet$status != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.last_messageIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$last_message());
                Table.nativeSetLong(tableNativePtr, columnInfo.archiveIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$archive());
                Table.nativeSetBoolean(tableNativePtr, columnInfo.muteUserIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$muteUser());
                String realmGet$notificationSound = ((GroupRealmProxyInterface)object).realmGet$notificationSound();
                if (realmGet$notificationSound != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.notificationSoundIndex, rowIndex, realmGet$notificationSound);
                }
            }
        }
    }

    /**
     * Writes one object into the row whose group_id matches, or into a new row if none does, and
     * returns that row's index. Every column is written, nulls included, so the row ends up
     * holding exactly the source's values. Example: a source with group_id 9 and a null
     * group_name, against row 4 holding group_id 9 and a name, gives rowIndex 4 and a null name.
     */
    public static long insertOrUpdate(Realm realm, Group object, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Group.class);
        long tableNativePtr = table.getNativeTablePointer();
        GroupColumnInfo columnInfo = (GroupColumnInfo) realm.schema.getColumnInfo(Group.class);
        long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = -1L;
        // The int key is boxed into primaryKeyValue, which decides both the lookup and the key
        // write on a new row.
        Integer primaryKeyValue = ((GroupRealmProxyInterface)object).realmGet$group_id();
        if (primaryKeyValue != null) {
            rowIndex = table.findFirstLong(pkColumnIndex, ((GroupRealmProxyInterface)object).realmGet$group_id());
        }
        if (rowIndex == -1L) {
            // A new row gets its key at once through pkColumnIndex, then again through
            // group_idIndex below; both refer to the primary key column.
            rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1L);
            if (primaryKeyValue != null) {
                Table.nativeSetLong(tableNativePtr, pkColumnIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$group_id());
            }
        }
        // Cached whether the row was found or added, mapping the source to its final row.
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.group_idIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$group_id());
        String realmGet$group_name = ((GroupRealmProxyInterface)object).realmGet$group_name();
        if (realmGet$group_name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.group_nameIndex, rowIndex, realmGet$group_name);
        } else {
            // setNull matters for updates: without it an existing row would keep its old string
            // where the source has null.
            Table.nativeSetNull(tableNativePtr, columnInfo.group_nameIndex, rowIndex);
        }
        String realmGet$group_image = ((GroupRealmProxyInterface)object).realmGet$group_image();
        if (realmGet$group_image != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.group_imageIndex, rowIndex, realmGet$group_image);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.group_imageIndex, rowIndex);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.admin_idIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$admin_id());
        Table.nativeSetLong(tableNativePtr, columnInfo.can_send_to_adminIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$can_send_to_admin());
        Table.nativeSetLong(tableNativePtr, columnInfo.cannot_send_messageIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$cannot_send_message());
        String realmGet$created_time = ((GroupRealmProxyInterface)object).realmGet$created_time();
        if (realmGet$created_time != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.created_timeIndex, rowIndex, realmGet$created_time);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.created_timeIndex, rowIndex);
        }
        String realmGet$status = ((GroupRealmProxyInterface)object).realmGet$status();
        if (realmGet$status != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.statusIndex, rowIndex);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.last_messageIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$last_message());
        Table.nativeSetLong(tableNativePtr, columnInfo.archiveIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$archive());
        Table.nativeSetBoolean(tableNativePtr, columnInfo.muteUserIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$muteUser());
        String realmGet$notificationSound = ((GroupRealmProxyInterface)object).realmGet$notificationSound();
        if (realmGet$notificationSound != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.notificationSoundIndex, rowIndex, realmGet$notificationSound);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.notificationSoundIndex, rowIndex);
        }
        return rowIndex;
    }

    /**
     * Repeats the single-object upsert over an iterator, reading the primary key column once up
     * front. Objects already in cache are skipped. Two distinct objects with the same group_id end
     * up in one row, and the values of the later one win.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Group.class);
        long tableNativePtr = table.getNativeTablePointer();
        GroupColumnInfo columnInfo = (GroupColumnInfo) realm.schema.getColumnInfo(Group.class);
        long pkColumnIndex = table.getPrimaryKey();
        Group object = null;
        while (objects.hasNext()) {
            object = (Group) objects.next();
            if(!cache.containsKey(object)) {
                long rowIndex = -1L;
                Integer primaryKeyValue = ((GroupRealmProxyInterface)object).realmGet$group_id();
                if (primaryKeyValue != null) {
                    rowIndex = table.findFirstLong(pkColumnIndex, ((GroupRealmProxyInterface)object).realmGet$group_id());
                }
                // Only a miss adds a row. A hit reuses the row found, including a row that an
                // earlier object in this loop created.
                if (rowIndex == -1L) {
                    rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1L);
                    if (primaryKeyValue != null) {
                        Table.nativeSetLong(tableNativePtr, pkColumnIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$group_id());
                    }
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.group_idIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$group_id());
                String realmGet$group_name = ((GroupRealmProxyInterface)object).realmGet$group_name();
                if (realmGet$group_name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.group_nameIndex, rowIndex, realmGet$group_name);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.group_nameIndex, rowIndex);
                }
                String realmGet$group_image = ((GroupRealmProxyInterface)object).realmGet$group_image();
                if (realmGet$group_image != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.group_imageIndex, rowIndex, realmGet$group_image);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.group_imageIndex, rowIndex);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.admin_idIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$admin_id());
                Table.nativeSetLong(tableNativePtr, columnInfo.can_send_to_adminIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$can_send_to_admin());
                Table.nativeSetLong(tableNativePtr, columnInfo.cannot_send_messageIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$cannot_send_message());
                String realmGet$created_time = ((GroupRealmProxyInterface)object).realmGet$created_time();
                if (realmGet$created_time != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.created_timeIndex, rowIndex, realmGet$created_time);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.created_timeIndex, rowIndex);
                }
                String realmGet$status = ((GroupRealmProxyInterface)object).realmGet$status();
                if (realmGet$status != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.statusIndex, rowIndex, realmGet$status);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.statusIndex, rowIndex);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.last_messageIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$last_message());
                Table.nativeSetLong(tableNativePtr, columnInfo.archiveIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$archive());
                Table.nativeSetBoolean(tableNativePtr, columnInfo.muteUserIndex, rowIndex, ((GroupRealmProxyInterface)object).realmGet$muteUser());
                String realmGet$notificationSound = ((GroupRealmProxyInterface)object).realmGet$notificationSound();
                if (realmGet$notificationSound != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.notificationSoundIndex, rowIndex, realmGet$notificationSound);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.notificationSoundIndex, rowIndex);
                }
            }
        }
    }

    /**
     * Copies a managed Group into a plain Group. It returns null when realmObject is null or
     * currentDepth is above maxDepth; for example, depth 1 with maxDepth 0 gives null. cache
     * records each copy with the smallest depth it was reached at.
     */
    public static Group createDetachedCopy(Group realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        Group unmanagedObject;
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (Group)cachedObject.object;
            }
            // Reached at a shallower depth than before: the cached instance is refilled below and
            // its minDepth lowered, for example from 2 to 1.
            unmanagedObject = (Group)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new Group();
            // A new copy is cached at the current depth before its fields are filled.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((GroupRealmProxyInterface) unmanagedObject).realmSet$group_id(((GroupRealmProxyInterface) realmObject).realmGet$group_id());
        ((GroupRealmProxyInterface) unmanagedObject).realmSet$group_name(((GroupRealmProxyInterface) realmObject).realmGet$group_name());
        ((GroupRealmProxyInterface) unmanagedObject).realmSet$group_image(((GroupRealmProxyInterface) realmObject).realmGet$group_image());
        ((GroupRealmProxyInterface) unmanagedObject).realmSet$admin_id(((GroupRealmProxyInterface) realmObject).realmGet$admin_id());
        ((GroupRealmProxyInterface) unmanagedObject).realmSet$can_send_to_admin(((GroupRealmProxyInterface) realmObject).realmGet$can_send_to_admin());
        ((GroupRealmProxyInterface) unmanagedObject).realmSet$cannot_send_message(((GroupRealmProxyInterface) realmObject).realmGet$cannot_send_message());
        ((GroupRealmProxyInterface) unmanagedObject).realmSet$created_time(((GroupRealmProxyInterface) realmObject).realmGet$created_time());
        ((GroupRealmProxyInterface) unmanagedObject).realmSet$status(((GroupRealmProxyInterface) realmObject).realmGet$status());
        ((GroupRealmProxyInterface) unmanagedObject).realmSet$last_message(((GroupRealmProxyInterface) realmObject).realmGet$last_message());
        ((GroupRealmProxyInterface) unmanagedObject).realmSet$archive(((GroupRealmProxyInterface) realmObject).realmGet$archive());
        ((GroupRealmProxyInterface) unmanagedObject).realmSet$muteUser(((GroupRealmProxyInterface) realmObject).realmGet$muteUser());
        ((GroupRealmProxyInterface) unmanagedObject).realmSet$notificationSound(((GroupRealmProxyInterface) realmObject).realmGet$notificationSound());
        // Returns the cached instance when one exists, so callers that reached the same row twice
        // share one plain object.
        return unmanagedObject;
    }

    /**
     * Copies eleven fields from newObject onto the managed realmObject and returns that same
     * managed object. group_id is left out because the row was matched on that value.
     */
    static Group update(Realm realm, Group realmObject, Group newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((GroupRealmProxyInterface) realmObject).realmSet$group_name(((GroupRealmProxyInterface) newObject).realmGet$group_name());
        ((GroupRealmProxyInterface) realmObject).realmSet$group_image(((GroupRealmProxyInterface) newObject).realmGet$group_image());
        ((GroupRealmProxyInterface) realmObject).realmSet$admin_id(((GroupRealmProxyInterface) newObject).realmGet$admin_id());
        ((GroupRealmProxyInterface) realmObject).realmSet$can_send_to_admin(((GroupRealmProxyInterface) newObject).realmGet$can_send_to_admin());
        ((GroupRealmProxyInterface) realmObject).realmSet$cannot_send_message(((GroupRealmProxyInterface) newObject).realmGet$cannot_send_message());
        ((GroupRealmProxyInterface) realmObject).realmSet$created_time(((GroupRealmProxyInterface) newObject).realmGet$created_time());
        ((GroupRealmProxyInterface) realmObject).realmSet$status(((GroupRealmProxyInterface) newObject).realmGet$status());
        ((GroupRealmProxyInterface) realmObject).realmSet$last_message(((GroupRealmProxyInterface) newObject).realmGet$last_message());
        ((GroupRealmProxyInterface) realmObject).realmSet$archive(((GroupRealmProxyInterface) newObject).realmGet$archive());
        ((GroupRealmProxyInterface) realmObject).realmSet$muteUser(((GroupRealmProxyInterface) newObject).realmGet$muteUser());
        ((GroupRealmProxyInterface) realmObject).realmSet$notificationSound(((GroupRealmProxyInterface) newObject).realmGet$notificationSound());
        return realmObject;
    }

    /**
     * Gives "Invalid object" when the proxy's row is no longer valid; otherwise it lists every
     * field in column order, for example Group = [{group_id:3},{group_name:null},...]. Null
     * strings print as the word null.
     */
    @Override
    public String toString() {
        // Checked first because the accessors below would otherwise read from a row that cannot be
        // used.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Group = [");
        stringBuilder.append("{group_id:");
        stringBuilder.append(realmGet$group_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{group_name:");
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
        stringBuilder.append(",");
        stringBuilder.append("{muteUser:");
        stringBuilder.append(realmGet$muteUser());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{notificationSound:");
        stringBuilder.append(realmGet$notificationSound() != null ? realmGet$notificationSound() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the shared ProxyState so static helpers can attach a Realm and a row to a new proxy.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes where the row is, not what it holds: Realm path, table name and row index, combined
     * by the 17 and 31 multiply-add scheme. The 64-bit row index is folded by XOR of its high and
     * low halves, so index 5 contributes 5. The three inputs are the same ones equals compares.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index of the same table in the same
     * Realm file, whatever their field values. A plain Group is never equal to a proxy because the
     * classes differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupRealmProxy aGroup = (GroupRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aGroup.proxyState.getRealm$realm().getPath();
        // Null-safe comparison: two null paths count as equal, and a null path never equals a
        // non-null one.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aGroup.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is the last test, so identical indices in different files or tables do not
        // match.
        if (proxyState.getRow$realm().getIndex() != aGroup.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
