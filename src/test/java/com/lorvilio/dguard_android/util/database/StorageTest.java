/*
 * Checks that Realm-backed storage outlives a simulated restart and that stores with older schemas
 * migrate. restart clears Realm's private static map of open files by reflection, so that later
 * opens no longer find those files recorded as open. survivesRestart saves data, restarts and
 * reconnects. migratesOldStores writes stores at schema versions 0 and 1, strips the fields those
 * versions lacked, and reopens them through DatabaseManager.
 */
package com.lorvilio.dguard_android.util.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.internal.ImplicitTransaction;

public class StorageTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void restart() throws Exception {
        // The field is private and static, hence setAccessible and get(null).
        Field openFiles = ImplicitTransaction.class.getDeclaredField("openFiles");
        openFiles.setAccessible(true);
        ((Map<?, ?>) openFiles.get(null)).clear();
    }

    // Storage: the server, its selection (replaced on save, defaults first) and its keep-proportion key survive a restart.
    @Test
    public void survivesRestart() throws Exception {
        Servidor servidor = addServer("Central", "admin", "admin");
        select(servidor, "1=Entrada", "2=Garagem");
        // The second save replaces the first, so Quintal is the only camera left selected.
        select(servidor, "3=Quintal");
        // Created before the restart and read after it, so the check below reads what was stored.
        ServidorBusiness business = new ServidorBusiness(app);
        connect();
        // The key is built from the server before the restart, to be compared with the one built
        // after it.
        String key = "KP" + ServidorBusiness.getCurrentInstance(app).getServidor();
        restart();
        final DGuardMainActivity main = connect();
        // The camera title showing Quintal confirms the stored selection was loaded after the
        // restart.
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_title_camera)).getText().toString().equals("Quintal"));
        assertEquals(1, business.getProperties().getSelectedCameras().size());
        assertEquals(key, "KP" + ServidorBusiness.getCurrentInstance(app).getServidor());
    }

    // Storage: a store written at schema version 0 or 1 opens at version 2 through DatabaseMigrations.
    @Test
    public void migratesOldStores() throws Exception {
        // Runs once at schema version 0 and once at version 1.
        for (int version = 0; version < 2; version++) {
            restart();
            // Deleting the file gives each version a fresh store.
            new File(app.getFilesDir(), "default.realm").delete();
            RealmConfiguration old = new RealmConfiguration.Builder(app).schemaVersion(version).build();
            Realm realm = Realm.getInstance(old);
            realm.beginTransaction();
            realm.createObject(Servidor.class).setNome("Antigo");
            Camera camera = realm.createObject(Camera.class);
            camera.setName("Entrada");
            camera.setUrl("u");
            camera.setDigest("d");
            realm.commitTransaction();
            realm.close();
            // DynamicRealm edits the schema without the model classes. Version 0 loses url and
            // digest, and both versions lose stream_rtsp and porta_rtsp.
            DynamicRealm dynamic = DynamicRealm.getInstance(old);
            dynamic.beginTransaction();
            if (version == 0) {
                dynamic.getSchema().get("Camera").removeField("url").removeField("digest");
            }
            dynamic.getSchema().get("Camera").removeField("stream_rtsp");
            dynamic.getSchema().get("Servidor").removeField("porta_rtsp");
            dynamic.commitTransaction();
            dynamic.close();

            restart();
            // DatabaseManager opens the old file and runs the migration.
            Realm migrated = new DatabaseManager(app).getRealm();
            assertEquals("Antigo", migrated.where(Servidor.class).findFirst().getNome());
            assertEquals(0, migrated.where(Servidor.class).findFirst().getPorta_rtsp());
            camera = migrated.where(Camera.class).findFirst();
            assertEquals("Entrada", camera.getName());
            // Fields added by the migration come back as "", while a version 1 store keeps its
            // stored "u" and "d".
            assertEquals(version == 0 ? "" : "u", camera.getUrl());
            assertEquals(version == 0 ? "" : "d", camera.getDigest());
            // A migrated porta_rtsp reads 0, and stream_rtsp reads null.
            assertEquals(null, camera.getStream_rtsp());
            restart();
            // A plain version-2 configuration with no migration opens only if the file already
            // holds the version-2 schema.
            Realm.getInstance(new RealmConfiguration.Builder(app).schemaVersion(2).build()).close();
        }
    }
}
