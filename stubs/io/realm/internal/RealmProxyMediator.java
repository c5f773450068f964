/*
 * Stand-in for Realm's io.realm.internal.RealmProxyMediator (the 0.8x line is not served): what
 * Realm asks of the generated DefaultRealmModuleMediator to create, check and hand out the
 * proxies of the model classes.
 */
package io.realm.internal;

import io.realm.RealmObject;

import java.util.Set;

public abstract class RealmProxyMediator {

    public abstract Table createTable(Class<? extends RealmObject> clazz, ImplicitTransaction transaction);

    public abstract ColumnInfo validateTable(Class<? extends RealmObject> clazz, ImplicitTransaction transaction);

    public abstract String getTableName(Class<? extends RealmObject> clazz);

    public abstract <E extends RealmObject> E newInstance(Class<E> clazz, ColumnInfo columnInfo);

    public abstract Set<Class<? extends RealmObject>> getModelClasses();

    protected static IllegalArgumentException getMissingProxyClassException(Class<? extends RealmObject> clazz) {
        return new IllegalArgumentException(clazz + " is not part of the schema for this Realm.");
    }
}
