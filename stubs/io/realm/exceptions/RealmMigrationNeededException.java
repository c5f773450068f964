/*
 * Stand-in for Realm's io.realm.exceptions.RealmMigrationNeededException (the 0.8x line is not
 * served): thrown when a Realm file does not match the schema of the model classes.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
    }
}
