/*
 * Stand-in for Realm's io.realm.RealmFieldType (the 0.8x line is not served): the column types the
 * model classes use.
 */
package io.realm;

public enum RealmFieldType {
    INTEGER,
    BOOLEAN,
    STRING,
    LIST
}
