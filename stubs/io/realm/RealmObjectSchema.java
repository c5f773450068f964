/*
 * Stand-in for Realm's io.realm.RealmObjectSchema (the 0.8x line is not served): the fields of one
 * class, edited on its table. Rows already stored get the new field's default value.
 */
package io.realm;

import io.realm.internal.Table;

public class RealmObjectSchema {

    private final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    public boolean hasField(String fieldName) {
        return table.getColumnIndex(fieldName) != -1;
    }

    /**
     * The migrations add String fields, nullable until setRequired, and int fields.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (fieldType == String.class) {
            table.addColumn(RealmFieldType.STRING, fieldName, true);
        } else {
            table.addColumn(RealmFieldType.INTEGER, fieldName, false);
        }
        return this;
    }

    /**
     * A field made required holds "" where it held null.
     */
    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        table.setColumnNullable(table.getColumnIndex(fieldName), !required);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        table.removeColumn(table.getColumnIndex(fieldName));
        return this;
    }
}
