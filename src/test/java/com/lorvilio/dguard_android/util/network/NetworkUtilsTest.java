package com.lorvilio.dguard_android.util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;

public class NetworkUtilsTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private Servidor servidor(int porta, String senha) {
        // Created with new rather than in a Realm, so its setters need no transaction.
        Servidor s = new Servidor();
        s.setEnderecoIp("127.0.0.1");
        s.setPorta(porta);
        s.setLogin("admin");
        s.setSenha(senha);
        return s;
    }

    private String error(Servidor servidor, String cgi) {
        try {
            NetworkUtils.executeRequest(servidor, app, cgi);
        } catch (NetworkException e) {
            return e.getMessage();
        }
        fail(cgi);
        // Never reached, because fail throws, but the method must still return a value.
        return null;
    }

    // URL rules: a redirector on its host alone, other servers on address and port, values encoded.
    @Test
    public void url() {
        Servidor s = servidor(8081, "admin");
        s.setHost("redir.example");
        // Without the redirector flag the host is ignored, and values are encoded: a space becomes
        // %20, & becomes %26 and = becomes %3D.
        assertEquals("http://127.0.0.1:8081/camera.cgi?camera=a%20b%26c%3D",
                NetworkUtils.getUrl(s, "/camera.cgi", Collections.singletonMap("camera", "a b&c=")));
        s.setRedirecionador(true);
        // With the flag set, address and port are ignored, and null parameters add no query
        // string.
        assertEquals("http://redir.example/camera.cgi", NetworkUtils.getUrl(s, "/camera.cgi", null));
    }

    // Replies: key=value pairs (in the server's charset), an empty reply, the cookie and the time left kept.
    @Test
    public void replies() throws Exception {
        Servidor s = servidor(server.port(), "admin");
        HashMap<String, String> layouts = NetworkUtils.executeRequestMap(s, app, "layoutslist.cgi", null);
        // The accented value decodes correctly only if the reply is read in the server's charset.
        assertEquals("Área externa", layouts.get("{7C1E}"));
        assertEquals(2, layouts.size());
        String cookie = SessionManager.getInstance().getSession();
        // Only the cookie's name=value pair is kept, with no attributes after it.
        assertTrue(cookie, cookie.matches("DGSESSIONID=[^;]+"));
        // An empty reply gives an empty map and leaves the stored cookie unchanged.
        assertTrue(NetworkUtils.executeRequestMap(s, app, "getpresetsnames.cgi", Collections.singletonMap("camera", "2")).isEmpty());
        assertEquals(cookie, SessionManager.getInstance().getSession());
        assertTrue(SessionTimeOutUtil.getTimeLeft() > 590);
    }

    // Error messages: refused connection, HTTP error, denied access.
    @Test
    public void errors() throws Exception {
        // The wrong password "errada" gives the access-denied message.
        assertEquals(app.getString(R.string.error_server_access_denied), error(servidor(server.port(), "errada"), "camerasnomes.cgi"));
        // A CGI the server does not have gives the communication-error message.
        assertEquals(app.getString(R.string.error_server_communication_crash), error(servidor(server.port(), "admin"), "naoexiste.cgi"));
        // Binding a free port and closing it leaves nothing listening there, so connecting is
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals(app.getString(R.string.error_server_connection_unavailable), error(servidor(closed.getLocalPort(), "admin"), "camerasnomes.cgi"));
    }
}
