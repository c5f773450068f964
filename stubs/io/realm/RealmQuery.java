/*
 * Stand-in for Realm's io.realm.RealmQuery (the 0.8x line is not served): equality conditions on
 * the fields of one class, all of which a row must meet.
 */
package io.realm;

import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Map<String, Long> columnIndices;
    private final List<Long> columns = new ArrayList<Long>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.columnIndices = realm.getColumnInfo(clazz).getIndicesMap();
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        columns.add(columnIndices.get(fieldName));
        values.add(value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        columns.add(columnIndices.get(fieldName));
        // Integer columns hold Long cells.
        values.add((long) value);
        return this;
    }

    /**
     * Conditions are only ever joined by AND, so a group changes nothing.
     */
    public RealmQuery<E> beginGroup() {
        return this;
    }

    public RealmQuery<E> endGroup() {
        return this;
    }

    public RealmResults<E> findAll() {
        Table table = realm.getTable(clazz);
        List<Long> rowIndices = new ArrayList<Long>();
        for (long i = 0; i < table.size(); i++) {
            if (matches(table, i)) {
                rowIndices.add(i);
            }
        }
        return new RealmResults<E>(realm, clazz, rowIndices);
    }

    /**
     * Null when no row matches.
     */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.first();
    }

    private boolean matches(Table table, long rowIndex) {
        for (int i = 0; i < columns.size(); i++) {
            Object cell = table.getValue(columns.get(i), rowIndex);
            Object value = values.get(i);
            if (cell == null ? value != null : !cell.equals(value)) {
                return false;
            }
        }
        return true;
    }
}
