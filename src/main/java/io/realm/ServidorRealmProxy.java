/*
 * Maps the Servidor model onto a Realm table named class_Servidor, keeping each value in a stored
 * row instead of in Java fields. Accessors read and write the bound row through column indices
 * that ServidorColumnInfo resolves once per table. Static helpers create the table, check an
 * existing table against the model, build managed rows from a JSONObject or a JsonReader stream,
 * copy unmanaged objects into a Realm, and make detached standalone copies. validateTable must
 * succeed first, because the column info it returns is what the constructor needs. Proxy identity,
 * used by equals and hashCode, is the Realm path, table name and row index, not the field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed form of Servidor: every overridden accessor goes to the inherited row and realm fields
 * without calling the model's own implementation, so values written here land in the Realm table.
 */
public class ServidorRealmProxy extends com.lorvilio.dguard_android.model.Servidor
    implements RealmObjectProxy {

    /**
     * Holds the resolved column index of each of the 11 fields for one table; validateTable builds
     * it and the constructor receives it.
     */
    static final class ServidorColumnInfo extends ColumnInfo {

        /**
         * Column positions in the class_Servidor table, fixed at construction; accessors pass them
         * straight to the row getters and setters.
         */
        public final long cod_servidorIndex;
        public final long idIndex;
        public final long enderecoIpIndex;
        public final long loginIndex;
        public final long nomeIndex;
        public final long senhaIndex;
        public final long sistemaOemIndex;
        public final long hostIndex;
        public final long portaIndex;
        public final long redirecionadorIndex;
        public final long porta_rtspIndex;

        ServidorColumnInfo(String path, Table table) {
            // Capacity 11 matches the field count; each typed index below is stored under the same
            // field name, so the typed fields and the map agree.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(11);
            this.cod_servidorIndex = getValidColumnIndex(path, table, "Servidor", "cod_servidor");
            indicesMap.put("cod_servidor", this.cod_servidorIndex);
            this.idIndex = getValidColumnIndex(path, table, "Servidor", "id");
            indicesMap.put("id", this.idIndex);
            this.enderecoIpIndex = getValidColumnIndex(path, table, "Servidor", "enderecoIp");
            indicesMap.put("enderecoIp", this.enderecoIpIndex);
            this.loginIndex = getValidColumnIndex(path, table, "Servidor", "login");
            indicesMap.put("login", this.loginIndex);
            this.nomeIndex = getValidColumnIndex(path, table, "Servidor", "nome");
            indicesMap.put("nome", this.nomeIndex);
            this.senhaIndex = getValidColumnIndex(path, table, "Servidor", "senha");
            indicesMap.put("senha", this.senhaIndex);
            this.sistemaOemIndex = getValidColumnIndex(path, table, "Servidor", "sistemaOem");
            indicesMap.put("sistemaOem", this.sistemaOemIndex);
            this.hostIndex = getValidColumnIndex(path, table, "Servidor", "host");
            indicesMap.put("host", this.hostIndex);
            this.portaIndex = getValidColumnIndex(path, table, "Servidor", "porta");
            indicesMap.put("porta", this.portaIndex);
            this.redirecionadorIndex = getValidColumnIndex(path, table, "Servidor", "redirecionador");
            indicesMap.put("redirecionador", this.redirecionadorIndex);
            this.porta_rtspIndex = getValidColumnIndex(path, table, "Servidor", "porta_rtsp");
            indicesMap.put("porta_rtsp", this.porta_rtspIndex);

            // Registered only after all 11 entries are present, so lookups by name see the
            // complete set.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Cast once in the constructor so each accessor uses the typed index fields without a cast per
     * call.
     */
    private final ServidorColumnInfo columnInfo;
    /**
     * Field names in the same order as the columns initTable adds; wrapped as unmodifiable so
     * callers of getFieldNames cannot change the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("cod_servidor");
        fieldNames.add("id");
        fieldNames.add("enderecoIp");
        fieldNames.add("login");
        fieldNames.add("nome");
        fieldNames.add("senha");
        fieldNames.add("sistemaOem");
        fieldNames.add("host");
        fieldNames.add("porta");
        fieldNames.add("redirecionador");
        fieldNames.add("porta_rtsp");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The argument must be the ServidorColumnInfo that validateTable produced for this table; any
     * other ColumnInfo subtype makes this cast throw ClassCastException, and indices from a
     * different table would point at the wrong columns.
     */
    ServidorRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ServidorColumnInfo) columnInfo;
    }

    /**
     * checkIfValid runs before the row is touched, so a realm in an invalid state is reported
     * before any read; all getters here follow this order.
     */
    @SuppressWarnings("cast")
    public String getCod_servidor() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.cod_servidorIndex);
    }

    /**
     * Null is refused before writing because initTable creates every string column as
     * non-nullable; the eight string setters all follow this pattern, and the JSON and copy
     * helpers rely on it to reject nulls.
     */
    public void setCod_servidor(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field cod_servidor to null.");
        }
        row.setString(columnInfo.cod_servidorIndex, value);
    }

    /**
     * Same pattern as getCod_servidor, reading the id column.
     */
    @SuppressWarnings("cast")
    public String getId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.idIndex);
    }

    /**
     * Rejects null like every string setter, so id can never be stored empty of a value.
     */
    public void setId(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field id to null.");
        }
        row.setString(columnInfo.idIndex, value);
    }

    @SuppressWarnings("cast")
    public String getEnderecoIp() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.enderecoIpIndex);
    }

    public void setEnderecoIp(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field enderecoIp to null.");
        }
        row.setString(columnInfo.enderecoIpIndex, value);
    }

    @SuppressWarnings("cast")
    public String getLogin() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.loginIndex);
    }

    public void setLogin(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field login to null.");
        }
        row.setString(columnInfo.loginIndex, value);
    }

    /**
     * Reads the nome column; the result is the stored string, never null, since the column is
     * non-nullable.
     */
    @SuppressWarnings("cast")
    public String getNome() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.nomeIndex);
    }

    public void setNome(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field nome to null.");
        }
        row.setString(columnInfo.nomeIndex, value);
    }

    /**
     * Returns the stored senha string as is; toString also prints it.
     */
    @SuppressWarnings("cast")
    public String getSenha() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.senhaIndex);
    }

    public void setSenha(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field senha to null.");
        }
        row.setString(columnInfo.senhaIndex, value);
    }

    @SuppressWarnings("cast")
    public String getSistemaOem() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.sistemaOemIndex);
    }

    public void setSistemaOem(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field sistemaOem to null.");
        }
        row.setString(columnInfo.sistemaOemIndex, value);
    }

    @SuppressWarnings("cast")
    public String getHost() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.hostIndex);
    }

    public void setHost(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field host to null.");
        }
        row.setString(columnInfo.hostIndex, value);
    }

    /**
     * The INTEGER column is read as a long and narrowed to int, which keeps the low 32 bits; a
     * value written by setPorta round-trips, e.g. 8080 becomes 8080L and back to 8080.
     */
    @SuppressWarnings("cast")
    public int getPorta() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.portaIndex);
    }

    /**
     * Widening int to long is lossless, and a primitive cannot be null, so no null check is needed
     * here.
     */
    public void setPorta(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.portaIndex, (long) value);
    }

    /**
     * Reads the BOOLEAN column; the field is primitive, so the column is non-nullable and always
     * holds a value.
     */
    @SuppressWarnings("cast")
    public boolean isRedirecionador() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.redirecionadorIndex);
    }

    /**
     * No null check: a primitive boolean cannot be null, matching the non-nullable column.
     */
    public void setRedirecionador(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.redirecionadorIndex, (boolean) value);
    }

    /**
     * Same narrowing as getPorta: the long from the INTEGER column is cut to int.
     */
    @SuppressWarnings("cast")
    public int getPorta_rtsp() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.porta_rtspIndex);
    }

    /**
     * Stored as a long in the INTEGER column; setPorta_rtsp(554) writes 554L.
     */
    public void setPorta_rtsp(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.porta_rtspIndex, (long) value);
    }

    /**
     * Adds all 11 columns, in FIELD_NAMES order and all non-nullable, only when the table is
     * missing; an existing table is returned as it is with no check of its columns, which is what
     * validateTable is for.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Servidor")) {
            Table table = transaction.getTable("class_Servidor");
            table.addColumn(RealmFieldType.STRING, "cod_servidor", false);
            table.addColumn(RealmFieldType.STRING, "id", false);
            table.addColumn(RealmFieldType.STRING, "enderecoIp", false);
            table.addColumn(RealmFieldType.STRING, "login", false);
            table.addColumn(RealmFieldType.STRING, "nome", false);
            table.addColumn(RealmFieldType.STRING, "senha", false);
            table.addColumn(RealmFieldType.STRING, "sistemaOem", false);
            table.addColumn(RealmFieldType.STRING, "host", false);
            table.addColumn(RealmFieldType.INTEGER, "porta", false);
            table.addColumn(RealmFieldType.BOOLEAN, "redirecionador", false);
            table.addColumn(RealmFieldType.INTEGER, "porta_rtsp", false);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_Servidor");
    }

    /**
     * Compares an existing table with the model before any proxy is built and throws
     * RealmMigrationNeededException, carrying the Realm path, on the first mismatch. Checks run in
     * order: table present, exactly 11 columns, then for each field its presence, its type and
     * that it is not nullable. On success it returns the column info the constructor takes.
     */
    public static ServidorColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Servidor")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Servidor class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Servidor");
        // The count must be exact, so an extra column fails too: a table with 12 columns throws
        // here even if all 11 expected ones exist.
        if (table.getColumnCount() != 11) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 11 but was " + table.getColumnCount());
        }
        // Builds a name-to-type map by column position 0 to 10; looping to 11 is valid only
        // because the count was just checked.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < 11; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability checks below need the resolved
        // column indices.
        final ServidorColumnInfo columnInfo = new ServidorColumnInfo(transaction.getPath(), table);

        // Each field passes three checks in a fixed order: present, then the right type, then not
        // nullable; the first failure decides the message.
        if (!columnTypes.containsKey("cod_servidor")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cod_servidor' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // A column that exists under this name with another type, e.g. INTEGER, fails here rather
        // than at the nullability step.
        if (columnTypes.get("cod_servidor") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'cod_servidor' in existing Realm file.");
        }
        // The model field maps to a non-nullable string, so a nullable column is refused even when
        // its type is correct.
        if (table.isColumnNullable(columnInfo.cod_servidorIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cod_servidor' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'cod_servidor' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'id' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'id' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("enderecoIp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'enderecoIp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("enderecoIp") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'enderecoIp' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.enderecoIpIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'enderecoIp' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'enderecoIp' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("login")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'login' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("login") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'login' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.loginIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'login' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'login' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("nome")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nome' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nome") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nome' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.nomeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nome' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'nome' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("senha")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'senha' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("senha") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'senha' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.senhaIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'senha' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'senha' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("sistemaOem")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sistemaOem' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sistemaOem") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sistemaOem' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.sistemaOemIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'sistemaOem' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'sistemaOem' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("host")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'host' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("host") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'host' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.hostIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'host' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'host' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        // Numeric fields must be INTEGER columns; the int field maps to both porta columns.
        if (!columnTypes.containsKey("porta")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'porta' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("porta") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'porta' in existing Realm file.");
        }
        // For primitive fields the message suggests a boxed type instead of removing @Required,
        // since an int cannot hold null.
        if (table.isColumnNullable(columnInfo.portaIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'porta' does support null values in the existing Realm file. Use corresponding boxed type for field 'porta' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("redirecionador")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'redirecionador' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // The boolean field needs a BOOLEAN column; an INTEGER column holding 0 or 1 still fails.
        if (columnTypes.get("redirecionador") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'redirecionador' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.redirecionadorIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'redirecionador' does support null values in the existing Realm file. Use corresponding boxed type for field 'redirecionador' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        if (!columnTypes.containsKey("porta_rtsp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'porta_rtsp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("porta_rtsp") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'porta_rtsp' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.porta_rtspIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'porta_rtsp' does support null values in the existing Realm file. Use corresponding boxed type for field 'porta_rtsp' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }

        // Reached only when all 11 fields passed presence, type and nullability.
        return columnInfo;
    }

    /**
     * The same table name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_Servidor";
    }

    /**
     * Returns the shared unmodifiable list, not a copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a new managed row first, so it must run inside a write transaction as createObject
     * requires; then only keys present in json are written, and absent keys keep the new row's
     * default values. Each call adds one row.
     */
    public static com.lorvilio.dguard_android.model.Servidor createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        com.lorvilio.dguard_android.model.Servidor obj = realm.createObject(com.lorvilio.dguard_android.model.Servidor.class);
        if (json.has("cod_servidor")) {
            // A JSON null is passed to the setter, which throws IllegalArgumentException because
            // the field is non-nullable; the row created above is not removed here.
            if (json.isNull("cod_servidor")) {
                obj.setCod_servidor(null);
            } else {
                // getString turns non-string values into text, e.g. a JSON number 42 is stored as
                // "42".
                obj.setCod_servidor((String) json.getString("cod_servidor"));
            }
        }
        if (json.has("id")) {
            if (json.isNull("id")) {
                obj.setId(null);
            } else {
                obj.setId((String) json.getString("id"));
            }
        }
        if (json.has("enderecoIp")) {
            if (json.isNull("enderecoIp")) {
                obj.setEnderecoIp(null);
            } else {
                obj.setEnderecoIp((String) json.getString("enderecoIp"));
            }
        }
        if (json.has("login")) {
            if (json.isNull("login")) {
                obj.setLogin(null);
            } else {
                obj.setLogin((String) json.getString("login"));
            }
        }
        if (json.has("nome")) {
            if (json.isNull("nome")) {
                obj.setNome(null);
            } else {
                obj.setNome((String) json.getString("nome"));
            }
        }
        if (json.has("senha")) {
            if (json.isNull("senha")) {
                obj.setSenha(null);
            } else {
                obj.setSenha((String) json.getString("senha"));
            }
        }
        if (json.has("sistemaOem")) {
            if (json.isNull("sistemaOem")) {
                obj.setSistemaOem(null);
            } else {
                obj.setSistemaOem((String) json.getString("sistemaOem"));
            }
        }
        if (json.has("host")) {
            if (json.isNull("host")) {
                obj.setHost(null);
            } else {
                obj.setHost((String) json.getString("host"));
            }
        }
        // Numeric and boolean nulls throw here directly, since a primitive setter cannot receive
        // null.
        if (json.has("porta")) {
            if (json.isNull("porta")) {
                throw new IllegalArgumentException("Trying to set non-nullable field porta to null.");
            } else {
                // getInt accepts numbers or numeric strings and truncates fractions, e.g. 8080.9
                // stores 8080; a non-numeric value throws JSONException.
                obj.setPorta((int) json.getInt("porta"));
            }
        }
        if (json.has("redirecionador")) {
            if (json.isNull("redirecionador")) {
                throw new IllegalArgumentException("Trying to set non-nullable field redirecionador to null.");
            } else {
                // getBoolean accepts true or false, or the strings "true" and "false" in any case;
                // anything else throws JSONException.
                obj.setRedirecionador((boolean) json.getBoolean("redirecionador"));
            }
        }
        if (json.has("porta_rtsp")) {
            if (json.isNull("porta_rtsp")) {
                throw new IllegalArgumentException("Trying to set non-nullable field porta_rtsp to null.");
            } else {
                // Same conversion as porta: a JSON value of "554" or 554 both store 554.
                obj.setPorta_rtsp((int) json.getInt("porta_rtsp"));
            }
        }
        return obj;
    }

    /**
     * Streaming form: the reader must be positioned at the start of one JSON object, which it
     * consumes fully. Keys are applied in the order they arrive, so a repeated key leaves the last
     * value; unknown keys are skipped. Like the JSONObject form it creates a new row first and
     * needs a write transaction.
     */
    public static com.lorvilio.dguard_android.model.Servidor createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        com.lorvilio.dguard_android.model.Servidor obj = realm.createObject(com.lorvilio.dguard_android.model.Servidor.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("cod_servidor")) {
                // The null token is consumed with skipValue before the setter runs; without that,
                // the next nextName call would find a value where a name is expected.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setCod_servidor(null);
                } else {
                    // nextString also accepts a number token and returns its text, e.g. 42 becomes
                    // "42".
                    obj.setCod_servidor((String) reader.nextString());
                }
            } else if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setId(null);
                } else {
                    obj.setId((String) reader.nextString());
                }
            } else if (name.equals("enderecoIp")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setEnderecoIp(null);
                } else {
                    obj.setEnderecoIp((String) reader.nextString());
                }
            } else if (name.equals("login")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setLogin(null);
                } else {
                    obj.setLogin((String) reader.nextString());
                }
            } else if (name.equals("nome")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setNome(null);
                } else {
                    obj.setNome((String) reader.nextString());
                }
            } else if (name.equals("senha")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSenha(null);
                } else {
                    obj.setSenha((String) reader.nextString());
                }
            } else if (name.equals("sistemaOem")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSistemaOem(null);
                } else {
                    obj.setSistemaOem((String) reader.nextString());
                }
            } else if (name.equals("host")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setHost(null);
                } else {
                    obj.setHost((String) reader.nextString());
                }
            } else if (name.equals("porta")) {
                // The null is consumed before throwing, since a primitive field cannot store it.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field porta to null.");
                } else {
                    // nextInt accepts an int-valued number or numeric string; a value like 1.5
                    // throws NumberFormatException.
                    obj.setPorta((int) reader.nextInt());
                }
            } else if (name.equals("redirecionador")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field redirecionador to null.");
                } else {
                    // nextBoolean takes only a boolean token; a string "true" throws
                    // IllegalStateException.
                    obj.setRedirecionador((boolean) reader.nextBoolean());
                }
            } else if (name.equals("porta_rtsp")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field porta_rtsp to null.");
                } else {
                    obj.setPorta_rtsp((int) reader.nextInt());
                }
            } else {
                // Skips the whole value of an unknown key, nested objects and arrays included, so
                // the reader stays aligned on the next name.
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving the caller's reader just past this object.
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a Realm with the same file path is returned unchanged; an
     * unmanaged object, whose realm is null, or one from another file is copied into a new row.
     */
    public static com.lorvilio.dguard_android.model.Servidor copyOrUpdate(Realm realm, com.lorvilio.dguard_android.model.Servidor object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Always creates a new row and fills it from the source's getters. The source-to-copy entry
     * goes into the cache before fields are copied, so a caller sharing the cache can map the same
     * source object to this row. A null string on the source makes the setter throw after the row
     * was created.
     */
    public static com.lorvilio.dguard_android.model.Servidor copy(Realm realm, com.lorvilio.dguard_android.model.Servidor newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        com.lorvilio.dguard_android.model.Servidor realmObject = realm.createObject(com.lorvilio.dguard_android.model.Servidor.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setCod_servidor(newObject.getCod_servidor());
        realmObject.setId(newObject.getId());
        realmObject.setEnderecoIp(newObject.getEnderecoIp());
        realmObject.setLogin(newObject.getLogin());
        realmObject.setNome(newObject.getNome());
        realmObject.setSenha(newObject.getSenha());
        realmObject.setSistemaOem(newObject.getSistemaOem());
        realmObject.setHost(newObject.getHost());
        realmObject.setPorta(newObject.getPorta());
        realmObject.setRedirecionador(newObject.isRedirecionador());
        realmObject.setPorta_rtsp(newObject.getPorta_rtsp());
        return realmObject;
    }

    /**
     * Builds an unmanaged Servidor holding every field of a managed one. Returns null for null
     * input or once currentDepth exceeds maxDepth, e.g. depth 3 with maxDepth 2. The cache maps
     * each source to its copy and the shallowest depth at which it was copied.
     */
    public static com.lorvilio.dguard_android.model.Servidor createDetachedCopy(com.lorvilio.dguard_android.model.Servidor realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<com.lorvilio.dguard_android.model.Servidor> cachedObject = (RealmObjectProxy.CacheData) cache.get(realmObject);
        com.lorvilio.dguard_android.model.Servidor standaloneObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Already copied at this depth or shallower, e.g. minDepth 1 and currentDepth 2:
                // that copy is returned unchanged.
                return cachedObject.object;
            } else {
                // Seen before only deeper, e.g. minDepth 3 and currentDepth 1: the same instance
                // is reused, minDepth drops to 1, and its fields are filled again below.
                standaloneObject = cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // A plain model instance, not a proxy, so it is tied to no realm; it is cached with
            // the current depth before its fields are set.
            standaloneObject = new com.lorvilio.dguard_android.model.Servidor();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, (RealmObject) standaloneObject));
        }
        // Values are read through the managed object's accessors, so each read runs its realm
        // check first.
        standaloneObject.setCod_servidor(realmObject.getCod_servidor());
        standaloneObject.setId(realmObject.getId());
        standaloneObject.setEnderecoIp(realmObject.getEnderecoIp());
        standaloneObject.setLogin(realmObject.getLogin());
        standaloneObject.setNome(realmObject.getNome());
        standaloneObject.setSenha(realmObject.getSenha());
        standaloneObject.setSistemaOem(realmObject.getSistemaOem());
        standaloneObject.setHost(realmObject.getHost());
        standaloneObject.setPorta(realmObject.getPorta());
        standaloneObject.setRedirecionador(realmObject.isRedirecionador());
        standaloneObject.setPorta_rtsp(realmObject.getPorta_rtsp());
        return standaloneObject;
    }

    @Override
    public String toString() {
        // An invalid object returns fixed text without touching the row, which the getters below
        // would refuse to read.
        if (!isValid()) {
            return "Invalid object";
        }
        // Produces text like Servidor = [{cod_servidor:A},{id:B},...,{porta_rtsp:554}], fields in
        // declaration order and separated by commas, all values included.
        StringBuilder stringBuilder = new StringBuilder("Servidor = [");
        stringBuilder.append("{cod_servidor:");
        stringBuilder.append(getCod_servidor());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{enderecoIp:");
        stringBuilder.append(getEnderecoIp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{login:");
        stringBuilder.append(getLogin());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nome:");
        stringBuilder.append(getNome());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{senha:");
        stringBuilder.append(getSenha());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sistemaOem:");
        stringBuilder.append(getSistemaOem());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{host:");
        stringBuilder.append(getHost());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{porta:");
        stringBuilder.append(getPorta());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{redirecionador:");
        stringBuilder.append(isRedirecionador());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{porta_rtsp:");
        stringBuilder.append(getPorta_rtsp());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash is built from where the row is stored, not from its values, so two proxies for
        // the same row of the same file hash alike, matching equals.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        // Standard 17 and 31 folding; a null path or table name adds 0 instead of throwing.
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XOR of its high and low halves, e.g. index 5
        // gives 5 and index 2^32 gives 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a plain Servidor never equals a proxy even with
        // identical values.
        if (o == null || getClass() != o.getClass()) return false;

        ServidorRealmProxy aServidor = (ServidorRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aServidor.realm.getPath();
        // Null-tolerant comparison: two null paths count as equal, one null and one non-null do
        // not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aServidor.row.getTable().getName();
        // Same null-tolerant rule for table names.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Within the same file and table, equal row indices mean the same stored row.
        if (row.getIndex() != aServidor.row.getIndex()) return false;

        return true;
    }

}
