/*
 * Stand-in for Realm's io.realm.DynamicRealm (the 0.8x line is not served): a Realm file seen by
 * class name, handed to a RealmMigration to edit the schema. getInstance opens a file the same way
 * without the model classes, e.g. to give it the shape of an older schema version.
 */
package io.realm;

import io.realm.internal.ImplicitTransaction;

public class DynamicRealm {

    private final ImplicitTransaction transaction;

    DynamicRealm(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        return new DynamicRealm(ImplicitTransaction.open(configuration.getPath()));
    }

    public RealmSchema getSchema() {
        return new RealmSchema(transaction);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
        transaction.commit();
    }

    public void close() {
        transaction.close();
    }
}
