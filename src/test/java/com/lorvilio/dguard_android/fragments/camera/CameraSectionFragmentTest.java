/*
 * Tests the cameras section: the thumbnail list and its refreshing times, and the JPEG and RTSP
 * players with the fallback when RTSP cannot play. It also covers expanding to full screen, grid
 * and resolution choices, search, and the switch to the camera list. open selects cameras given as
 * id=name pairs on a new server, connects, and waits for one thumbnail row per camera; view, text,
 * frameWidth and menu read the fragment's views and toolbar. Several tests replace the test server
 * with a raw socket to see which requests the app makes and when. That socket either records
 * request lines and answers 404, or is an RTSP port that only accepts.
 */
package com.lorvilio.dguard_android.fragments.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.cameras.CameraZoomActivity;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.ConfigurationSectionFragment;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.ui.RtspPlayer;
import com.lorvilio.dguard_android.util.ui.TaskLoadStreamRtsp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;


public class CameraSectionFragmentTest extends AppTestCase {

    /**
     * Waits until the recycler shows exactly one row per selected camera, so rows exist before
     * tests read them.
     */
    private DGuardMainActivity open(String... cams) throws Exception {
        select(addServer("Central", "admin", "admin"), cams);
        DGuardMainActivity main = connect();
        until(() -> ((RecyclerView) view(main).findViewById(R.id.recycler_view)).getChildCount() == cams.length);
        return main;
    }

    private static View view(DGuardMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The shown frame's intrinsic width, or 0 while the JPEG player is hidden or has no image.
     * Tests compare it with the chosen resolution's width, for example 320 for 320x240.
     */
    private static int frameWidth(View v) {
        ImageView player = v.findViewById(R.id.image_view_fragment);
        return player.isShown() && player.getDrawable() != null ? player.getDrawable().getIntrinsicWidth() : 0;
    }

    private static Menu menu(DGuardMainActivity main) {
        return ((Toolbar) main.findViewById(R.id.screen_default_toolbar)).getMenu();
    }

    // Cameras: thumbnails refreshing with their time, the JPEG player on the tapped camera, expand to full screen.
    @Test
    public void thumbnailsPlayerAndExpand() throws Exception {
        DGuardMainActivity main = open("1=Entrada", "2=Garagem");
        View v = view(main);
        RecyclerView list = v.findViewById(R.id.recycler_view);
        assertEquals("Entrada", text(list.getChildAt(0), R.id.info_text));
        assertEquals("Garagem", text(list.getChildAt(1), R.id.info_text));
        // The date text must first fill in and then change, showing the thumbnails are reloaded
        // over time.
        until(() -> !text(list.getChildAt(1), R.id.date_text).isEmpty());
        String time = text(list.getChildAt(1), R.id.date_text);
        until(() -> !text(list.getChildAt(1), R.id.date_text).equals(time));

        assertEquals("Entrada", text(v, R.id.tv_title_camera));
        assertEquals("JPG", text(v, R.id.tv_stream_mode));
        // Before any tap, the first camera plays in the JPEG player at 320 pixels wide.
        until(() -> frameWidth(v) == 320);
        list.getChildAt(1).performClick();
        assertEquals("Garagem", text(v, R.id.tv_title_camera));
        // After the tap, frame requests must switch to camera 2 at 320x240.
        until(() -> server.lastParams("camera.cgi").get("camera").equals("2")
                && server.lastParams("camera.cgi").get("resolucao").equals("320x240"));

        // Expand must start the zoom activity on the shown camera, with the whole list and is_rtsp
        // false, since no RTSP port was set in this test.
        v.findViewById(R.id.bt_expand).performClick();
        Intent zoom = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals("2", zoom.getStringExtra(CameraZoomActivity.SELECTED_CAMERA));
        assertEquals(2, ((List<?>) zoom.getSerializableExtra(CameraZoomActivity.LIST_CAMERA)).size());
        assertFalse(zoom.getBooleanExtra(CameraZoomActivity.IS_RTSP, true));
    }

    // Cameras left for Settings before their list arrives: the late list changes nothing and does not crash.
    @Test
    public void lateListAfterLeavingIsIgnored() throws Exception {
        DGuardMainActivity main = open("1=Entrada", "2=Garagem");
        // The fragment is kept before moving to settings (drawer position 5). Its doInUiThread is
        // then fed a camera list the way a late reply would be, and the container must still hold
        // settings.
        CameraSectionFragment_ left = (CameraSectionFragment_) main.getSupportFragmentManager().findFragmentById(R.id.container);
        shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(5);
        shadowOf(Looper.getMainLooper()).idle();
        left.doInUiThread(new ArrayList<>(Arrays.asList(new Camera("1", "Entrada", "", ""))));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConfigurationSectionFragment);
    }

    // Cameras with frames and thumbnails failing: after a search and a tap on another camera, nothing asks for the one before.
    @Test
    public void failingLoopsFollowTheShownCamera() throws Exception {
        DGuardMainActivity main = open("1=Entrada", "2=Garagem");
        View v = view(main);
        RecyclerView list = v.findViewById(R.id.recycler_view);
        // Waits for both a frame and a thumbnail time, so both loops are running before the server
        // goes away.
        until(() -> frameWidth(v) == 320 && !text(list.getChildAt(0), R.id.date_text).isEmpty());
        int port = server.port();
        // The server is stopped and failing takes its port, so the app's next requests reach a
        // listener that records each request line and answers 404.
        server.stop();
        List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        try (ServerSocket failing = failing(port, asked)) {
            // Here 128x72 requests are counted as thumbnails and 320x240 requests as player
            // frames.
            until(() -> asks(asked, "camera=1", "128x72") > 0);
            deliver();
            ((SearchView) menu(main).findItem(R.id.search).getActionView()).setQuery("GAR", false);
            until(() -> list.getChildCount() == 1);
            // After the search the player still shows Entrada, so its frame requests must keep
            // rising.
            int frames = asks(asked, "camera=1", "320x240");
            until(() -> asks(asked, "camera=1", "320x240") > frames);
            deliver();
            // The record is cleared before the tap, so only requests made after it are checked.
            // The final assertion allows no camera 1 request among them at any resolution.
            asked.clear();
            list.getChildAt(0).performClick();
            assertEquals("Garagem", text(v, R.id.tv_title_camera));
            until(() -> asks(asked, "camera=2", "128x72") > 0 && asks(asked, "camera=2", "320x240") > 2);
            deliver();
            assertEquals(asked.toString(), 0, asks(asked, "camera=1", ""));
        }
    }

    /** Takes the stopped stand-in's port (once the system lets it go), notes each request line and answers 404. */
    private static ServerSocket failing(int port, List<String> asked) throws Exception {
        // Retries the bind every 50 ms, up to 100 retries (about 5 s), because the stopped
        // server's port may not be free at once; the 101st failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                ServerSocket failing = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
                // The accept loop runs on its own thread and ends when closing the socket makes
                // accept throw.
                new Thread(() -> {
                    try {
                        while (true) {
                            try (Socket s = failing.accept()) {
                                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                                // Only the request line is kept; the headers are read up to the
                                // blank line before the 404 is written.
                                asked.add(in.readLine());
                                for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                                    // the headers
                                }
                                s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
                            }
                        }
                    } catch (IOException e) {
                        // closed at the end of the test
                    }
                }).start();
                return failing;
            } catch (BindException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    /** Lets the requests on their way fail and Picasso deliver the failures (it holds them 200 ms), short of each loop's next turn. */
    private static void deliver() throws Exception {
        // Forty rounds of a 50 ms sleep and a looper drain, about 2 s in all. After the twentieth
        // round the looper clock moves once by the hold time, so failures held back by then are
        // delivered, and the remaining rounds let later ones return from their threads.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 19) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
        }
    }

    private static int asks(List<String> asked, String camera, String resolution) {
        int n = 0;
        synchronized (asked) {
            for (String line : asked) {
                // Matches camera as a whole parameter: preceded by ? or & and followed by & or the
                // space before the HTTP version. So "camera=1" does not match "camera=12", and an
                // empty resolution matches every line.
                n += line != null && line.matches(".*[?&]" + camera + "[& ].*") && line.contains(resolution) ? 1 : 0;
            }
        }
        return n;
    }

    // Cameras: with an RTSP port the player plays the camera's RTSP stream there.
    @Test
    public void rtspPlaysOnTheServersPort() throws Exception {
        // A bare server socket takes the RTSP port the test server will report; accepting one
        // connection proves the player dialled it.
        try (ServerSocket rtsp = new ServerSocket(0)) {
            server.setPortaRtsp(rtsp.getLocalPort());
            View v = view(open("1=Entrada"));
            // Waits for RTSP mode with the loading overlay gone before expecting the connection.
            until(() -> text(v, R.id.tv_stream_mode).equals("RTSP") && !v.findViewById(R.id.rl_loading).isShown());
            rtsp.setSoTimeout(5000);
            // accept throws SocketTimeoutException if nothing connects within 5 s, failing the
            // test.
            rtsp.accept().close();
            assertEquals("1", server.lastParams("camerartsp.cgi").get("camera"));
            assertTrue(v.findViewById(R.id.surface_view_fragment).isShown());
        }
    }

    // Cameras: an RTSP stream that cannot play falls back to the JPEG loop.
    @Test
    public void rtspErrorFallsBackToJpeg() throws Exception {
        // The port is found free and released before the app uses it, so nothing listens there
        // when the player tries to connect.
        ServerSocket closed = new ServerSocket(0);
        server.setPortaRtsp(closed.getLocalPort());
        closed.close();
        View v = view(open("1=Entrada"));
        until(() -> text(v, R.id.tv_stream_mode).equals("JPG") && frameWidth(v) == 320);
        assertEquals("1", server.lastParams("camerartsp.cgi").get("camera"));
        assertFalse(v.findViewById(R.id.surface_view_fragment).isShown());
    }

    // Cameras: an RTSP address lookup that fails (server unreachable) is told once, on the main thread, and no address follows.
    @Test
    public void rtspLookupFailureToldOnMainThread() throws Exception {
        // The server is stopped before the task runs, so the RTSP address lookup cannot reach it.
        select(addServer("Central", "admin", "admin"), "1=Entrada");
        server.stop();
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        new TaskLoadStreamRtsp(Robolectric.buildActivity(Activity.class).setup().get(), new TaskLoadStreamRtsp.StatusResponse() {
            public void requestCompleted(String url) {
                calls.add("completed " + url);
            }

            public void requestFailed(String message) {
                // Records which thread the failure arrived on, so the assertion can tell a
                // main-thread callback from a background one.
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "failed" : "failed off the main thread");
            }
        }).execute(new Camera("1", "Entrada", "", ""));
        // Idling after the first call lets any other posted callback arrive, so the list must hold
        // exactly one "failed" and no completed URL.
        waitFor(() -> !calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed"), calls);
    }

    // Cameras: a player released (full screen opened) while its RTSP address is looked up does not start playing afterwards.
    @Test
    public void rtspReleasedDuringLookupStaysStopped() throws Exception {
        try (ServerSocket rtsp = new ServerSocket(0)) {
            server.setPortaRtsp(rtsp.getLocalPort());
            select(addServer("Central", "admin", "admin"), "1=Entrada");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The socket's port is saved on the current server, so the player has this port to
            // connect to if it ever starts.
            ServidorBusiness.getCurrentInstance(activity).savePortRtsp(activity, rtsp.getLocalPort());
            RtspPlayer player = new RtspPlayer(activity, 320, 240, new RtspPlayer.RtspListener() {
                public void onPlaying() { }
                public void onLoadingRate(float rate) { }
                public void onErrorLoading(String message) { }
                public void onStartLoading() { }
                public void onFinishLoading() { }
            });
            player.setupInstance(new SurfaceView(activity), new Camera("1", "Entrada", "", ""), null);
            // Released right after setup, while the address lookup is still underway.
            player.releasePlayer();
            // Thirty accept attempts of 100 ms each (about 3 s), each after draining the main
            // looper, give any late start time to connect; a connection fails the test.
            rtsp.setSoTimeout(100);
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    rtsp.accept().close();
                    fail("the released player connected to the RTSP stream");
                } catch (SocketTimeoutException e) {
                    // nothing connected yet
                }
            }
        }
    }

    // Cameras and the filter rule: grid toggle and resolution kept, search (any case) and a tap on the filtered camera, selection item.
    @Test
    public void gridResolutionSearchAndSelectionItem() throws Exception {
        DGuardMainActivity main = open("1=Entrada", "2=Garagem");
        View v = view(main);
        // Grid mode must switch the recycler to a GridLayoutManager and show the description
        // button.
        v.findViewById(R.id.btn_select_grid).performClick();
        assertTrue(((RecyclerView) v.findViewById(R.id.recycler_view)).getLayoutManager() instanceof GridLayoutManager);
        assertTrue(v.findViewById(R.id.btn_select_description).isShown());

        menu(main).performIdentifierAction(R.id.view_settings, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.listView_choice_resolution);
        // The resolution dialog opens on the second choice, the current one. Picking the first and
        // confirming must bring the player down to 160 pixels wide.
        assertEquals(1, choices.getCheckedItemPosition());
        shadowOf(choices).performItemClick(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> frameWidth(v) == 160);

        RecyclerView list = v.findViewById(R.id.recycler_view);
        ((SearchView) menu(main).findItem(R.id.search).getActionView()).setQuery("GAR", false);
        // Searching "GAR" in upper case must still keep only Garagem, and tapping it moves the
        // player there.
        until(() -> list.getChildCount() == 1);
        assertEquals("Garagem", text(list.getChildAt(0), R.id.info_text));
        list.getChildAt(0).performClick();
        assertEquals("Garagem", text(v, R.id.tv_title_camera));

        // Returning to cameras through drawer position 0 builds a new fragment view, which must
        // keep the grid and the 160 resolution, so both choices were stored.
        shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(0);
        until(() -> view(main) != v && ((RecyclerView) view(main).findViewById(R.id.recycler_view)).getChildCount() == 2);
        assertTrue(((RecyclerView) view(main).findViewById(R.id.recycler_view)).getLayoutManager() instanceof GridLayoutManager);
        until(() -> frameWidth(view(main)) == 160);

        // The list_server_config item must replace the container with ListCameraFragment.
        assertTrue(menu(main).findItem(R.id.list_server_config).isVisible());
        menu(main).performIdentifierAction(R.id.list_server_config, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ListCameraFragment);
    }
}
