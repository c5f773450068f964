/*
 * Stand-in for Realm's io.realm.RealmSchema (the 0.8x line is not served): the classes of a
 * DynamicRealm, each stored in the table "class_" + its name.
 */
package io.realm;

import io.realm.internal.ImplicitTransaction;

public class RealmSchema {

    private final ImplicitTransaction transaction;

    RealmSchema(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema(transaction.getTable("class_" + className));
    }
}
