/*
 * Stand-in for Realm's io.realm.RealmObject (the 0.8x line is not served): the base of the model
 * classes. A managed object is a generated proxy whose row and realm are set by the Realm that
 * handed it out; an object made with new has neither.
 */
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Row row;
    protected Realm realm;

    /**
     * False for an object made with new, and for a managed object once its Realm is closed.
     */
    public boolean isValid() {
        return row != null && realm.referenceCount > 0;
    }
}
