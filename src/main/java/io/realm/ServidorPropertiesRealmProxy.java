/*
 * Proxy that backs ServidorProperties objects with rows of a Realm table. Its getters and setters
 * read and write the inherited row through column indices held in ServidorPropertiesColumnInfo,
 * which validateTable builds after checking the stored schema. initTable creates the table, and
 * the Camera table it links to, when they are absent. Static helpers create managed objects from
 * JSON objects or streams, copy objects into a Realm using a cache so shared objects are copied
 * once, and build detached copies down to a depth limit. Equality and hashing use the Realm path,
 * the table name and the row index, not field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.ServidorProperties;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorPropertiesRealmProxy extends ServidorProperties
    implements RealmObjectProxy {

    /**
     * Resolves each field's column index by name rather than by position, keeps it in a public
     * field for the accessors, and also registers it in the map handed to setIndicesMap.
     */
    static final class ServidorPropertiesColumnInfo extends ColumnInfo {
        public final long serverIdIndex;
        public final long amountOfCamerasIndex;
        public final long selectedCamerasIndex;

        ServidorPropertiesColumnInfo(String path, Table table) {
            // Capacity 3 matches the three persisted fields registered below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);
            this.serverIdIndex = getValidColumnIndex(path, table, "ServidorProperties", "serverId");
            indicesMap.put("serverId", this.serverIdIndex);
            this.amountOfCamerasIndex = getValidColumnIndex(path, table, "ServidorProperties", "amountOfCameras");
            indicesMap.put("amountOfCameras", this.amountOfCamerasIndex);
            this.selectedCamerasIndex = getValidColumnIndex(path, table, "ServidorProperties", "selectedCameras");
            indicesMap.put("selectedCameras", this.selectedCamerasIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * The constructor casts its argument to this type, so passing any other ColumnInfo subclass
     * fails with ClassCastException.
     */
    private final ServidorPropertiesColumnInfo columnInfo;
    /**
     * Created lazily by getSelectedCameras and then reused for the lifetime of this proxy.
     */
    private RealmList<Camera> selectedCamerasRealmList;

    ServidorPropertiesRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ServidorPropertiesColumnInfo) columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public String getServerId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.serverIdIndex);
    }

    @Override
    public void setServerId(String value) {
        realm.checkIfValid();
        // Null is rejected before any write, matching the non-nullable serverId column that
        // initTable creates and validateTable requires.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field serverId to null.");
        }
        row.setString(columnInfo.serverIdIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public int getAmountOfCameras() {
        realm.checkIfValid();
        // The stored long is narrowed to int, which keeps only the low 32 bits; a stored
        // 4294967297 would read back as 1.
        return (int) row.getLong(columnInfo.amountOfCamerasIndex);
    }

    @Override
    public void setAmountOfCameras(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.amountOfCamerasIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public RealmList<Camera> getSelectedCameras() {
        realm.checkIfValid();
        // The first call wraps the row's link list, and later calls return that same RealmList,
        // which stays bound to the row's links.
        if (selectedCamerasRealmList != null) {
            return selectedCamerasRealmList;
        } else {
            LinkView linkView = row.getLinkList(columnInfo.selectedCamerasIndex);
            selectedCamerasRealmList = new RealmList<Camera>(Camera.class, linkView, realm);
            return selectedCamerasRealmList;
        }
    }

    @Override
    public void setSelectedCameras(RealmList<Camera> value) {
        realm.checkIfValid();
        // The existing links are cleared before anything else, so the new list replaces the old
        // one, and a null value leaves the list empty rather than unchanged.
        LinkView links = row.getLinkList(columnInfo.selectedCamerasIndex);
        links.clear();
        if (value == null) {
            return;
        }
        // Each element must be a valid managed object of this same Realm. If a check fails
        // partway, the list stays cleared and holds only the elements added before the failing
        // one.
        for (RealmObject linkedObject : value) {
            if (!linkedObject.isValid()) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (linkedObject.realm != realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Only the target's row index is stored, so the list links to the existing Camera rows
            // instead of copying them.
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * Creates the table only when it is absent, with columns in the order serverId,
     * amountOfCameras, selectedCameras. The Camera table is created first if needed because the
     * link column requires its target table.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ServidorProperties")) {
            Table table = transaction.getTable("class_ServidorProperties");
            table.addColumn(RealmFieldType.STRING, "serverId", false);
            table.addColumn(RealmFieldType.INTEGER, "amountOfCameras", false);
            if (!transaction.hasTable("class_Camera")) {
                CameraRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "selectedCameras", transaction.getTable("class_Camera"));
            table.setPrimaryKey("");
            return table;
        }
        // An existing table is returned without any column checks; validateTable is where the
        // schema is compared.
        return transaction.getTable("class_ServidorProperties");
    }

    /**
     * Checks, in order, that the table exists, that it has exactly three columns, and then each
     * field's presence, type and nullability, followed by the link target. The first mismatch
     * throws RealmMigrationNeededException carrying the Realm path, and a full match returns the
     * resolved column indices.
     */
    public static ServidorPropertiesColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ServidorProperties")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ServidorProperties class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ServidorProperties");
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Reading columns 0 to 2 by position is only reached after the count check has confirmed
        // exactly three columns.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The indices resolved here are used by the nullability and link-target checks below.
        final ServidorPropertiesColumnInfo columnInfo = new ServidorPropertiesColumnInfo(transaction.getPath(), table);

        // Check all errors
        if (!columnTypes.containsKey("serverId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'serverId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("serverId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'serverId' in existing Realm file.");
        }
        // Both scalar fields must be stored as non-nullable, because the setters reject null
        // values.
        if (table.isColumnNullable(columnInfo.serverIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'serverId' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'serverId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("amountOfCameras")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'amountOfCameras' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("amountOfCameras") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'amountOfCameras' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.amountOfCamerasIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'amountOfCameras' does support null values in the existing Realm file. Use corresponding boxed type for field 'amountOfCameras' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("selectedCameras")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'selectedCameras'");
        }
        if (columnTypes.get("selectedCameras") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Camera' for field 'selectedCameras'");
        }
        // The list must link to a table whose schema matches the Camera table, not merely to some
        // table.
        if (!transaction.hasTable("class_Camera")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_Camera' for field 'selectedCameras'");
        }
        Table table_2 = transaction.getTable("class_Camera");
        if (!table.getLinkTarget(columnInfo.selectedCamerasIndex).hasSameSchema(table_2)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'selectedCameras': '" + table.getLinkTarget(columnInfo.selectedCamerasIndex).getName() + "' expected - was '" + table_2.getName() + "'");
        }

        return columnInfo;
    }

    /**
     * Wrapped as unmodifiable so that callers of getFieldNames cannot change the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("serverId");
        fieldNames.add("amountOfCameras");
        fieldNames.add("selectedCameras");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new row. The update flag is only forwarded to the Camera conversions, and
     * keys absent from the JSON leave the new object's default values.
     */
    @SuppressWarnings("cast")
    public static ServidorProperties createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        ServidorProperties obj = realm.createObject(ServidorProperties.class);
        if (json.has("serverId")) {
            // A JSON null for serverId is passed on to setServerId, which throws
            // IllegalArgumentException after the object has already been created.
            if (json.isNull("serverId")) {
                obj.setServerId(null);
            } else {
                obj.setServerId((String) json.getString("serverId"));
            }
        }
        if (json.has("amountOfCameras")) {
            if (json.isNull("amountOfCameras")) {
                throw new IllegalArgumentException("Trying to set non-nullable field amountOfCameras to null.");
            } else {
                obj.setAmountOfCameras((int) json.getInt("amountOfCameras"));
            }
        }
        if (json.has("selectedCameras")) {
            if (json.isNull("selectedCameras")) {
                obj.setSelectedCameras(null);
            } else {
                // Any existing links are cleared, then each array element becomes a Camera through
                // CameraRealmProxy and is appended in array order; an array of two objects yields
                // two links.
                obj.getSelectedCameras().clear();
                JSONArray array = json.getJSONArray("selectedCameras");
                for (int i = 0; i < array.length(); i++) {
                    Camera item = CameraRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    obj.getSelectedCameras().add(item);
                }
            }
        }
        return obj;
    }

    /**
     * Streaming counterpart of the JSON-object reader that processes keys in document order and
     * skips unknown names. It has no update flag, and every nested Camera is built with
     * createUsingJsonStream.
     */
    @SuppressWarnings("cast")
    public static ServidorProperties createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        ServidorProperties obj = realm.createObject(ServidorProperties.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("serverId")) {
                // skipValue consumes the null token so the reader is positioned at the next name
                // before the setter runs or the error is thrown.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setServerId(null);
                } else {
                    obj.setServerId((String) reader.nextString());
                }
            } else if (name.equals("amountOfCameras")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field amountOfCameras to null.");
                } else {
                    obj.setAmountOfCameras((int) reader.nextInt());
                }
            } else if (name.equals("selectedCameras")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSelectedCameras(null);
                } else {
                    // The list is not cleared first; it starts empty because obj is new, so a
                    // repeated selectedCameras key appends more items.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Camera item = CameraRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getSelectedCameras().add(item);
                    }
                    reader.endArray();
                }
            } else {
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving the reader positioned after this object for any
        // caller that continues reading.
        reader.endObject();
        return obj;
    }

    /**
     * An object already held by a Realm with the same path is returned as is. Objects with no
     * Realm, or from a Realm with a different path, are copied.
     */
    public static ServidorProperties copyOrUpdate(Realm realm, ServidorProperties object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static ServidorProperties copy(Realm realm, ServidorProperties newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        ServidorProperties realmObject = realm.createObject(ServidorProperties.class);
        // The source is cached before its links are copied, so any reference back to it while
        // copying cameras resolves to this new object instead of starting another copy.
        cache.put(newObject, (RealmObjectProxy) realmObject);

        realmObject.setServerId(newObject.getServerId());
        realmObject.setAmountOfCameras(newObject.getAmountOfCameras());

        RealmList<Camera> selectedCamerasList = newObject.getSelectedCameras();
        if (selectedCamerasList != null) {
            RealmList<Camera> selectedCamerasRealmList = realmObject.getSelectedCameras();
            for (int i = 0; i < selectedCamerasList.size(); i++) {
                // The lookup is keyed by the source Camera, so a camera that appears in several
                // lists during one copy operation is copied once and then linked again.
                Camera _cameraItem = (Camera) cache.get(selectedCamerasList.get(i));
                if (_cameraItem != null) {
                    selectedCamerasRealmList.add(_cameraItem);
                } else {
                    selectedCamerasRealmList.add(CameraRealmProxy.copyOrUpdate(realm, selectedCamerasList.get(i), update, cache));
                }
            }
        }
        return realmObject;
    }

    /**
     * Builds an unmanaged ServidorProperties from a managed one, following links no deeper than
     * maxDepth. The cache maps each managed source to its copy and the smallest depth at which it
     * was reached.
     */
    public static ServidorProperties createDetachedCopy(ServidorProperties realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        ServidorProperties standaloneObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (ServidorProperties)cachedObject.object;
            } else {
                standaloneObject = (ServidorProperties)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            standaloneObject = new ServidorProperties();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }

        standaloneObject.setServerId(realmObject.getServerId());
        standaloneObject.setAmountOfCameras(realmObject.getAmountOfCameras());
        // Deep copy of selectedCameras
        if (currentDepth == maxDepth) {
            standaloneObject.setSelectedCameras(null);
        } else {
            RealmList<Camera> managedselectedCamerasList = realmObject.getSelectedCameras();
            RealmList<Camera> standaloneselectedCamerasList = new RealmList<Camera>();
            standaloneObject.setSelectedCameras(standaloneselectedCamerasList);
            // Each Camera is copied at one level deeper than this object, and the shared cache is
            // passed along so repeated cameras are reused.
            int nextDepth = currentDepth + 1;
            int size = managedselectedCamerasList.size();
            for (int i = 0; i < size; i++) {
                Camera item = CameraRealmProxy.createDetachedCopy(managedselectedCamerasList.get(i), nextDepth, maxDepth, cache);
                standaloneselectedCamerasList.add(item);
            }
        }
        return standaloneObject;
    }


    @Override
    public String toString() {
        // Guarding on validity avoids the getters below, which call realm.checkIfValid and would
        // otherwise fail on an invalid object.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ServidorProperties = [");
        stringBuilder.append("{serverId:");
        stringBuilder.append(getServerId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{amountOfCameras:");
        stringBuilder.append(getAmountOfCameras());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{selectedCameras:");
        // Only the list size is printed, not the linked Camera contents.
        stringBuilder.append("RealmList<Camera>[").append(getSelectedCameras().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash is built from the same three values that equals compares, so two proxies for
        // the same row in the same Realm file hash alike.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR-ing its high and low halves.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a plain ServidorProperties instance never equals a
        // proxy.
        if (o == null || getClass() != o.getClass()) return false;

        ServidorPropertiesRealmProxy aServidorProperties = (ServidorPropertiesRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aServidorProperties.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aServidorProperties.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Proxies with the same path and table are equal only when they point at the same row
        // index.
        if (row.getIndex() != aServidorProperties.row.getIndex()) return false;

        return true;
    }

    /**
     * Returns the same internal name that initTable and validateTable use for this class's table.
     */
    public static String getTableName() {
        return "class_ServidorProperties";
    }
}
