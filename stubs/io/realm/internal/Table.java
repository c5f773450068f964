/*
 * Stand-in for Realm's io.realm.internal.Table (native core, not served for the 0.8x line): one
 * class table kept in memory with typed columns and rows, saved with its ImplicitTransaction.
 */
package io.realm.internal;

import io.realm.RealmFieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Table implements Serializable {

    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<RealmFieldType> columnTypes = new ArrayList<RealmFieldType>();
    private final List<Boolean> columnNullable = new ArrayList<Boolean>();
    private final List<Table> linkTargets = new ArrayList<Table>();
    /**
     * One list of cells per row, in column order. Integers are kept as Long and a link list as the
     * list of its target row indexes.
     */
    private final List<List<Object>> rows = new ArrayList<List<Object>>();

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        return addColumn(type, name, isNullable, null);
    }

    public long addColumnLink(RealmFieldType type, String name, Table table) {
        return addColumn(type, name, false, table);
    }

    private long addColumn(RealmFieldType type, String name, boolean isNullable, Table target) {
        columnNames.add(name);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        linkTargets.add(target);
        // Rows already stored get the column's default, as the core does for a new column.
        for (List<Object> row : rows) {
            row.add(defaultValue(columnNames.size() - 1));
        }
        return columnNames.size() - 1;
    }

    public void removeColumn(long columnIndex) {
        int i = (int) columnIndex;
        columnNames.remove(i);
        columnTypes.remove(i);
        columnNullable.remove(i);
        linkTargets.remove(i);
        for (List<Object> row : rows) {
            row.remove(i);
        }
    }

    /**
     * A column made required gets the default value in every row that held null.
     */
    public void setColumnNullable(long columnIndex, boolean isNullable) {
        int i = (int) columnIndex;
        columnNullable.set(i, isNullable);
        if (!isNullable) {
            for (List<Object> row : rows) {
                if (row.get(i) == null) {
                    row.set(i, defaultValue(i));
                }
            }
        }
    }

    private Object defaultValue(int columnIndex) {
        if (columnNullable.get(columnIndex)) {
            return null;
        }
        switch (columnTypes.get(columnIndex)) {
            case STRING:
                return "";
            case INTEGER:
                return 0L;
            case BOOLEAN:
                return false;
            default:
                return new ArrayList<Long>();
        }
    }

    /**
     * Only the empty name, meaning no primary key, is ever passed here.
     */
    public void setPrimaryKey(String columnName) {
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    /**
     * Returns -1 when the table has no column of that name.
     */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    public Table getLinkTarget(long columnIndex) {
        return linkTargets.get((int) columnIndex);
    }

    public boolean hasSameSchema(Table table) {
        return columnNames.equals(table.columnNames) && columnTypes.equals(table.columnTypes);
    }

    public long size() {
        return rows.size();
    }

    public long addEmptyRow() {
        List<Object> row = new ArrayList<Object>();
        rows.add(row);
        for (int i = 0; i < columnNames.size(); i++) {
            row.add(defaultValue(i));
        }
        return rows.size() - 1;
    }

    public Row getUncheckedRow(long index) {
        return new Row(this, index);
    }

    public Object getValue(long columnIndex, long rowIndex) {
        return rows.get((int) rowIndex).get((int) columnIndex);
    }

    void setValue(long columnIndex, long rowIndex, Object value) {
        rows.get((int) rowIndex).set((int) columnIndex, value);
    }
}
