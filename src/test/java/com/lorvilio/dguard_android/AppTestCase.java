package com.lorvilio.dguard_android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.database.DatabaseManager;
import com.lorvilio.dguard_android.util.network.SessionManager;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.realm.Realm;
import io.realm.RealmList;
import standin.StandInServer;

/**
 * Hosts the app under Robolectric against the server stand-in started on loopback for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, 600);
        SessionManager.reset();
        PabloPicasso.stopReloading();
        MiscUtil.mMaterialDialog = null;
        MiscUtil.progressDialog = null;
    }

    @After
    public void stopServer() throws Exception {
        // The shared Picasso is let go while this test's app still stands.
        PabloPicasso.kill(null);
        server.stop();
    }

    /** Runs the main looper and waits (10 s at most) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    /** Runs the main looper, moving its clock 50 ms a pass, until the condition holds. */
    protected static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Saves the server's chosen cameras ("id=name") as the selection screen does. */
    protected static ArrayList<Camera> select(Servidor servidor, String... cams) {
        ServidorBusiness.setCurrentInstance(servidor.getId());
        ServidorBusiness business = ServidorBusiness.getCurrentInstance(RuntimeEnvironment.getApplication());
        business.getProperties();
        RealmList<Camera> list = new RealmList<>();
        for (String c : cams) {
            list.add(new Camera(c.split("=")[0], c.split("=")[1], "", ""));
        }
        business.saveSelectedCameras(list);
        return new ArrayList<>(list);
    }

    /** Stores a server as the add form does, pointing at the stand-in. */
    protected Servidor addServer(String nome, String login, String senha) {
        Realm realm = new DatabaseManager(RuntimeEnvironment.getApplication()).getRealm();
        realm.beginTransaction();
        Servidor servidor = realm.createObject(Servidor.class);
        servidor.setId(UUID.randomUUID().toString());
        servidor.setNome(nome);
        servidor.setEnderecoIp("127.0.0.1");
        servidor.setHost("127.0.0.1");
        servidor.setPorta(server.port());
        servidor.setLogin(login);
        servidor.setSenha(senha);
        servidor.setSistemaOem("DGuardCenter");
        realm.commitTransaction();
        return servidor;
    }

    /** Taps the first stored server on the server list and opens the main screen it starts. */
    protected DGuardMainActivity connect() throws Exception {
        final ServerListActivity_ list = Robolectric.buildActivity(ServerListActivity_.class).setup().get();
        ListView servers = list.findViewById(R.id.serverListView);
        shadowOf(servers).performItemClick(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(list).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(list).getNextStartedActivity();
        final DGuardMainActivity main = Robolectric.buildActivity(DGuardMainActivity.class, intent).setup().get();
        // As a user would, the cameras are left only once they have loaded (list or empty view).
        waitFor(() -> main.findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE
                || main.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        return main;
    }
}
