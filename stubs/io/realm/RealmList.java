/*
 * Stand-in for Realm's io.realm.RealmList (the 0.8x line is not served): made with new it is a
 * plain list; handed out by a proxy it reads and writes the row's link list.
 */
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E extends RealmObject> extends AbstractList<E> {

    private final List<E> nonManagedList;
    private final Class<E> clazz;
    private final LinkView view;
    private final Realm realm;

    public RealmList() {
        nonManagedList = new ArrayList<E>();
        clazz = null;
        view = null;
        realm = null;
    }

    RealmList(Class<E> clazz, LinkView view, Realm realm) {
        nonManagedList = null;
        this.clazz = clazz;
        this.view = view;
        this.realm = realm;
    }

    @Override
    public E get(int location) {
        if (view == null) {
            return nonManagedList.get(location);
        }
        return realm.get(clazz, view.getTargetRowIndex(location));
    }

    @Override
    public int size() {
        if (view == null) {
            return nonManagedList.size();
        }
        return (int) view.size();
    }

    /**
     * A managed list links the object's row, so the object must be managed by the same Realm.
     */
    @Override
    public boolean add(E object) {
        if (view == null) {
            return nonManagedList.add(object);
        }
        view.add(object.row.getIndex());
        return true;
    }

    @Override
    public void clear() {
        if (view == null) {
            nonManagedList.clear();
        } else {
            view.clear();
        }
    }
}
