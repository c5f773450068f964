/*
 * Drives the server list screen under Robolectric. Servers are stored first, then the list
 * activity is built; its rows are rendered straight from the adapter, and taps on them are
 * simulated to see where a connection attempt leads. The `list` field is read by both row and tap,
 * so every test builds the activity before calling either helper. A successful tap must start the
 * main activity and make that server current, while a wrong login starts nothing. The RTSP
 * preference and port must follow what the server reports.
 */
package com.lorvilio.dguard_android.activitys.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.database.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import me.alexrs.prefs.lib.Prefs;

public class ServerListActivityTest extends AppTestCase {

    private ServerListActivity_ list;

    /**
     * Stores the server like any other, then sets its address and host from the app's cloud host
     * string inside a Realm write transaction. That address is what makes the row show the cloud
     * label and icon in listShowsServers.
     */
    private Servidor addCloud() {
        Servidor s = addServer("Nuvem", "nuvem", "nuvem");
        Realm realm = new DatabaseManager(RuntimeEnvironment.getApplication()).getRealm();
        realm.beginTransaction();
        s.setEnderecoIp(RuntimeEnvironment.getApplication().getString(R.string.monuv_host));
        s.setHost(s.getEnderecoIp());
        realm.commitTransaction();
        return s;
    }

    private String row(int position) {
        ListView lv = list.findViewById(R.id.serverListView);
        View v = lv.getAdapter().getView(position, null, lv);
        ImageView icon = v.findViewById(R.id.icon_thumbnail);
        return ((TextView) v.findViewById(R.id.labelModelIP)).getText() + "|" + ((TextView) v.findViewById(R.id.labelAddress)).getText()
                + "|" + (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.server_list_thumbnail_cloud);
    }

    /**
     * Clears the dialog holder first so the wait can tell a new dialog from an old one. It waits
     * for either a started activity or a dialog, then returns the started intent, which is null
     * when only a dialog came up.
     */
    private Intent tap(int position) throws Exception {
        MiscUtil.mMaterialDialog = null;
        shadowOf((ListView) list.findViewById(R.id.serverListView)).performItemClick(position);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null || MiscUtil.mMaterialDialog != null);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test // server list
    public void listShowsServers() {
        addServer("Casa", "admin", "admin");
        addCloud();
        list = Robolectric.buildActivity(ServerListActivity_.class).setup().get();
        assertEquals("Casa (admin)|127.0.0.1:" + server.port() + "|false", row(0));
        assertEquals("Nuvem (nuvem)|" + list.getString(R.string.lbl_server_cloud) + "|true", row(1));
    }

    @Test // connect
    public void connectOpensCameras() throws Exception {
        Servidor s = addServer("Casa", "admin", "admin");
        // The RTSP port is set before the tap, so the connect flow must store 8554 on the server
        // and turn the support_rtsp preference on.
        server.setPortaRtsp(8554);
        list = Robolectric.buildActivity(ServerListActivity_.class).setup().get();
        Intent intent = tap(0);
        assertEquals(DGuardMainActivity.class.getName(), intent.getComponent().getClassName());
        Servidor current = ServidorBusiness.getCurrentInstance(list).getServidor();
        assertEquals(s.getId(), current.getId());
        assertEquals(s.getId(), SessionTimeOutUtil.getServer().getId());
        assertEquals("Central 7.1.2.0|8554", current.getSistemaOem() + "|" + current.getPorta_rtsp());
        assertTrue(Prefs.with(list).getBoolean("support_rtsp", false));
        // The main activity is built from the very intent the tap started, so its title and first
        // fragment reflect what the connect flow sent.
        DGuardMainActivity main = Robolectric.buildActivity(DGuardMainActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.lbl_cams), main.getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraSectionFragment);
    }

    @Test // connect rules: wrong login, no RTSP, version compare, cloud server
    public void connectRules() throws Exception {
        Servidor errado = addServer("Errado", "admin", "errada");
        Servidor s = addServer("Casa", "admin", "admin");
        Servidor nuvem = addCloud();
        list = Robolectric.buildActivity(ServerListActivity_.class).setup().get();
        // The first row has the wrong password: the tap starts no activity and the list stays
        // open.
        assertNull(tap(0));
        assertFalse(list.isFinishing());
        assertEquals("DGuardCenter", errado.getSistemaOem());

        // The preference is turned on beforehand, so the checks below show that connecting to a
        // server without an RTSP port leaves the port at 0 and turns the preference off.
        Prefs.with(list).save("support_rtsp", true);
        assertNotNull(tap(1));
        assertEquals(0, s.getPorta_rtsp());
        assertFalse(Prefs.with(list).getBoolean("support_rtsp", true));
        ServidorBusiness business = ServidorBusiness.getCurrentInstance(list);
        assertEquals(1, business.compareVersions("7.1.1.9"));
        assertEquals(0, business.compareVersions("7.1.2"));
        assertEquals(-1, business.compareVersions("7.1.10"));

        // The cloud row opens the main activity and becomes the current server.
        assertEquals(DGuardMainActivity.class.getName(), tap(2).getComponent().getClassName());
        assertEquals(nuvem.getId(), ServidorBusiness.getCurrentInstance(list).getServidor().getId());
        assertEquals("DGuardCenter", nuvem.getSistemaOem());
    }
}
