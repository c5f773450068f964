/*
 * Maps Camera onto the "class_Camera" table. validateTable checks the schema of an existing file
 * and builds the column indices that every getter and setter then uses; initTable creates the
 * table with those five columns when it is absent. The JSON readers and copy first create a row
 * with realm.createObject and then fill it through the same setters, so the null rules apply to
 * them too. createDetachedCopy goes the other way and fills plain Camera objects from managed
 * ones.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.lorvilio.dguard_android.model.Camera;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed Camera backed by one table row. Every accessor reads or writes the row directly.
 */
public class CameraRealmProxy extends Camera
    implements RealmObjectProxy {

    /**
     * Looks each column up by field name once, so the accessors can use a fixed index whatever
     * order the columns have in the file.
     */
    static final class CameraColumnInfo extends ColumnInfo {

        public final long idIndex;
        public final long nameIndex;
        public final long urlIndex;
        public final long digestIndex;
        public final long stream_rtspIndex;

        CameraColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(5);
            this.idIndex = getValidColumnIndex(path, table, "Camera", "id");
            indicesMap.put("id", this.idIndex);
            this.nameIndex = getValidColumnIndex(path, table, "Camera", "name");
            indicesMap.put("name", this.nameIndex);
            this.urlIndex = getValidColumnIndex(path, table, "Camera", "url");
            indicesMap.put("url", this.urlIndex);
            this.digestIndex = getValidColumnIndex(path, table, "Camera", "digest");
            indicesMap.put("digest", this.digestIndex);
            this.stream_rtspIndex = getValidColumnIndex(path, table, "Camera", "stream_rtsp");
            indicesMap.put("stream_rtsp", this.stream_rtspIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Built by validateTable; the constructor casts, so the ColumnInfo it is given must be a
     * CameraColumnInfo.
     */
    private final CameraColumnInfo columnInfo;

    CameraRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (CameraColumnInfo) columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public String getId() {
        // Each accessor calls realm.checkIfValid first and only then touches the row.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.idIndex);
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        // id was added as a non-nullable column, so a JSON null for id ends in this exception too.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field id to null.");
        }
        row.setString(columnInfo.idIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.nameIndex);
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field name to null.");
        }
        row.setString(columnInfo.nameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getUrl() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.urlIndex);
    }

    @Override
    public void setUrl(String value) {
        realm.checkIfValid();
        // url and digest were made required by the migration to version 1.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field url to null.");
        }
        row.setString(columnInfo.urlIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getDigest() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.digestIndex);
    }

    @Override
    public void setDigest(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field digest to null.");
        }
        row.setString(columnInfo.digestIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getStream_rtsp() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.stream_rtspIndex);
    }

    @Override
    public void setStream_rtsp(String value) {
        realm.checkIfValid();
        // The only nullable field: null clears the stored address.
        if (value == null) {
            row.setNull(columnInfo.stream_rtspIndex);
            return;
        }
        row.setString(columnInfo.stream_rtspIndex, value);
    }

    /**
     * Columns are added only when the table does not exist yet, in the order the schema versions
     * added them.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // An existing table is returned as it is, with no column added or checked; validateTable
        // does the checking.
        if (!transaction.hasTable("class_Camera")) {
            Table table = transaction.getTable("class_Camera");
            // The third argument is the nullable flag: only stream_rtsp gets true, which is
            // exactly what validateTable later requires.
            table.addColumn(RealmFieldType.STRING, "id", false);
            table.addColumn(RealmFieldType.STRING, "name", false);
            table.addColumn(RealmFieldType.STRING, "url", false);
            table.addColumn(RealmFieldType.STRING, "digest", false);
            table.addColumn(RealmFieldType.STRING, "stream_rtsp", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_Camera");
    }

    public static CameraColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Camera")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Camera class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Camera");
        // The count must be exactly 5, so an extra column fails here as well as a missing one.
        if (table.getColumnCount() != 5) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 5 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Reading indices 0 to 4 is in range only because the count check above passed.
        for (long i = 0; i < 5; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        final CameraColumnInfo columnInfo = new CameraColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id' in existing Realm file.");
        }
        // The nullable flag of the file must match the setters: the four required fields refuse
        // null and stream_rtsp accepts it.
        if (table.isColumnNullable(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'id' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'id' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'name' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'name' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("url")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'url' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("url") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'url' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.urlIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'url' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'url' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("digest")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'digest' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("digest") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'digest' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.digestIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'digest' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'digest' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("stream_rtsp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'stream_rtsp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("stream_rtsp") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'stream_rtsp' in existing Realm file.");
        }
        // stream_rtsp was added without @Required, so here a column that refuses null needs a
        // migration.
        if (!table.isColumnNullable(columnInfo.stream_rtspIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'stream_rtsp' is required. Either set @Required to field 'stream_rtsp' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        return columnInfo;
    }

    /**
     * The same "class_Camera" string is written out in initTable and validateTable, so all three
     * have to change together.
     */
    public static String getTableName() {
        return "class_Camera";
    }

    @SuppressWarnings("cast")
    public static Camera createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The row exists before any field is set; an absent key leaves its column untouched, while
        // an explicit null for id, name, url or digest throws after the row was already created.
        Camera obj = realm.createObject(Camera.class);
        if (json.has("id")) {
            if (json.isNull("id")) {
                obj.setId(null);
            } else {
                obj.setId((String) json.getString("id"));
            }
        }
        if (json.has("name")) {
            if (json.isNull("name")) {
                obj.setName(null);
            } else {
                obj.setName((String) json.getString("name"));
            }
        }
        if (json.has("url")) {
            if (json.isNull("url")) {
                obj.setUrl(null);
            } else {
                obj.setUrl((String) json.getString("url"));
            }
        }
        if (json.has("digest")) {
            if (json.isNull("digest")) {
                obj.setDigest(null);
            } else {
                obj.setDigest((String) json.getString("digest"));
            }
        }
        if (json.has("stream_rtsp")) {
            if (json.isNull("stream_rtsp")) {
                obj.setStream_rtsp(null);
            } else {
                obj.setStream_rtsp((String) json.getString("stream_rtsp"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static Camera createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // As with the JSONObject reader, the row is created first and each known key goes through
        // its setter.
        Camera obj = realm.createObject(Camera.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // A null token must be consumed with skipValue, or the reader would still sit on
                // it when nextName is called next.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setId(null);
                } else {
                    obj.setId((String) reader.nextString());
                }
            } else if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setName(null);
                } else {
                    obj.setName((String) reader.nextString());
                }
            } else if (name.equals("url")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setUrl(null);
                } else {
                    obj.setUrl((String) reader.nextString());
                }
            } else if (name.equals("digest")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setDigest(null);
                } else {
                    obj.setDigest((String) reader.nextString());
                }
            } else if (name.equals("stream_rtsp")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setStream_rtsp(null);
                } else {
                    obj.setStream_rtsp((String) reader.nextString());
                }
            } else {
                // Unknown keys are skipped with their whole value, so nested objects or arrays
                // under them do not upset the loop.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static Camera copyOrUpdate(Realm realm, Camera object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object already managed by a Realm with the same path is returned as is; any other
        // object, including one from a Realm at another path, gets a new row.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static Camera copy(Realm realm, Camera newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        Camera realmObject = realm.createObject(Camera.class);
        // The source is mapped to its new row before the fields are copied.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // A source with a null id, name, url or digest makes the setter throw, leaving the new row
        // partly filled.
        realmObject.setId(newObject.getId());
        realmObject.setName(newObject.getName());
        realmObject.setUrl(newObject.getUrl());
        realmObject.setDigest(newObject.getDigest());
        realmObject.setStream_rtsp(newObject.getStream_rtsp());
        return realmObject;
    }

    public static Camera createDetachedCopy(Camera realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        // Past maxDepth, or for a null object, no copy is made and null is returned.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<Camera> cachedObject = (RealmObjectProxy.CacheData) cache.get(realmObject);
        Camera standaloneObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return cachedObject.object;
            } else {
                standaloneObject = cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // The cache keeps the depth of the first visit, which the branch above compares
            // against.
            standaloneObject = new Camera();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, (RealmObject) standaloneObject));
        }
        // Each field is read from the row through the proxy getters and set on the plain object.
        standaloneObject.setId(realmObject.getId());
        standaloneObject.setName(realmObject.getName());
        standaloneObject.setUrl(realmObject.getUrl());
        standaloneObject.setDigest(realmObject.getDigest());
        standaloneObject.setStream_rtsp(realmObject.getStream_rtsp());
        return standaloneObject;
    }

    @Override
    public String toString() {
        // An invalid object is never read, so no accessor runs on it.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Camera = [");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(getName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{url:");
        stringBuilder.append(getUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{digest:");
        stringBuilder.append(getDigest());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{stream_rtsp:");
        // Only stream_rtsp can be null, so only it is checked before appending.
        stringBuilder.append(getStream_rtsp() != null ? getStream_rtsp() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Identity is the Realm path, the table name and the row index, as in equals.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long row index is folded into an int by XOR-ing its high half into its low half; for
        // row 5 the high half is 0, so the term is 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means a plain Camera never equals a proxy, even with the same field
        // values.
        if (o == null || getClass() != o.getClass()) return false;

        CameraRealmProxy aCamera = (CameraRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCamera.realm.getPath();
        // The paths are compared with a null check on either side before the table names.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCamera.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two distinct proxy objects on the same path, table and row index are equal, matching
        // hashCode.
        if (row.getIndex() != aCamera.row.getIndex()) return false;

        return true;
    }

}
