/*
 * Realm schema migration that upgrades stored data step by step. Version 0 gains required String
 * fields url and digest on Camera. Version 1 gains an optional String field stream_rtsp on Camera
 * and an int field porta_rtsp on Servidor. The first step bumps oldVersion, so a version-0
 * database runs both steps in one pass.
 */
package com.lorvilio.dguard_android.model.migrations;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class DatabaseMigrations implements RealmMigration {
    private static final String FIELD_CAMERA_DIGEST = "digest";
    private static final String FIELD_CAMERA_URL = "url";
    private static final String FIELD_CAMERA_STREAM_RTSP = "stream_rtsp";
    private static final String FIELD_SERVER_PORT_RTSP = "porta_rtsp";

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();

        if (oldVersion == 0) {
            // The hasField check skips the step when the field already exists, so adding a
            // duplicate field cannot fail.
            if(!schema.get("Camera").hasField(FIELD_CAMERA_URL)){
                schema.get("Camera")
                        .addField(FIELD_CAMERA_URL, String.class)
                        .setRequired(FIELD_CAMERA_URL, true)
                        .addField(FIELD_CAMERA_DIGEST, String.class)
                        .setRequired(FIELD_CAMERA_DIGEST, true);
            }
            oldVersion++;
        }
        if (oldVersion == 1) {
            if(!schema.get("Camera").hasField(FIELD_CAMERA_STREAM_RTSP)){
                schema.get("Camera")
                        .addField(FIELD_CAMERA_STREAM_RTSP, String.class);
                // The Servidor field is added only when Camera lacked stream_rtsp, so the two
                // changes are applied together or not at all.
                schema.get("Servidor")
                        .addField(FIELD_SERVER_PORT_RTSP, int.class);
            }
        }
    }
    @Override
    public int hashCode() {
        return DatabaseMigrations.class.hashCode();
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        return obj instanceof DatabaseMigrations;
    }
}
