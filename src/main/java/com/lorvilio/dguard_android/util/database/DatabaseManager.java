/*
 * Opens a Realm database at schema version 2, passing older files through DatabaseMigrations, and
 * hands out that one Realm until close is called.
 */
package com.lorvilio.dguard_android.util.database;

import android.content.Context;

import com.lorvilio.dguard_android.model.migrations.DatabaseMigrations;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class DatabaseManager {
    private Realm realm;

    public DatabaseManager(Context ctx) {
        RealmConfiguration config = new RealmConfiguration.Builder(ctx)
                .schemaVersion(2)
                .migration(new DatabaseMigrations())
                .build();
        // A Realm instance belongs to the thread that opened it, so getRealm's result is meant for
        // the constructing thread.
        realm = Realm.getInstance(config);
    }

    public Realm getRealm() {
        return realm;
    }

    public void close() {
        realm.close();
    }
}
