/*
 * Stand-in for Realm's io.realm.RealmMigration (the 0.8x line is not served): run by Realm when a
 * file of an older schema version is opened.
 */
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
