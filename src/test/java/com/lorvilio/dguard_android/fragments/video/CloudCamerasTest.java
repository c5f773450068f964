/*
 * Checks the video grid for a cloud server from start to finish. It first points the server's
 * address and host at the cloud host from resources. Then it adds cameras through the add-cameras
 * button, checks all of them and saves on the selection screen, and waits for the player cells to
 * request HLS playlists from the test server. It then filters the grid by name, double-taps a cell
 * to open the zoom activity with that camera's id, digest and stream URL, and clears the search to
 * see the first cell play again.
 */
package com.lorvilio.dguard_android.fragments.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.cameras.VideoZoomActivity;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.database.DatabaseManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import im.ene.toro.ToroPlayer;
import io.realm.Realm;

public class CloudCamerasTest extends AppTestCase {

    // Cloud cameras: a cloud server's selected cameras play as video cells; search filters; double tap opens the camera, and its cell plays again after.
    @Test
    public void cloudCameras() throws Exception {
        Servidor cloud = addServer("Nuvem", "nuvem", "nuvem");
        String host = RuntimeEnvironment.getApplication().getString(R.string.monuv_host);
        Realm realm = new DatabaseManager(RuntimeEnvironment.getApplication()).getRealm();
        // The server returned by addServer is changed inside a Realm transaction, as managed Realm
        // objects require.
        realm.beginTransaction();
        cloud.setEnderecoIp(host);
        cloud.setHost(host);
        cloud.setPorta(0);
        realm.commitTransaction();
        final DGuardMainActivity main = connect();
        waitFor(() -> main.findViewById(R.id.btn_add_cams) != null && main.findViewById(R.id.btn_add_cams).isShown());
        main.findViewById(R.id.btn_add_cams).performClick();
        waitFor(() -> ((ListView) main.findViewById(R.id.mListView)).getAdapter() != null);
        // The cloud server offers two cameras for selection.
        assertEquals(2, ((ListView) main.findViewById(R.id.mListView)).getAdapter().getCount());
        shadowOf(main).clickMenuItem(R.id.check_all_view);
        shadowOf(main).clickMenuItem(R.id.save_camera_view);

        waitFor(() -> main.findViewById(R.id.player_container) != null);
        final RecyclerView cells = main.findViewById(R.id.player_container);
        // A request for camera 301's playlist shows that a cell has started streaming.
        waitFor(() -> server.lastParams("/hls/301/live.m3u8") != null);
        assertEquals(2, cells.getChildCount());
        Toolbar toolbar = main.findViewById(R.id.screen_default_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("coz", false);
        waitFor(() -> cells.getChildCount() == 1);
        View cell = cells.getChildAt(0);
        assertEquals("Cozinha", ((TextView) cell.findViewById(R.id.tvCamera)).getText().toString());

        View tap = cell.findViewById(R.id.imgGridItem);
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the same point, each an up 50 ms after its down, so the view
        // receives them as a double tap.
        for (long d : new long[]{0, 100}) {
            tap.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d, MotionEvent.ACTION_DOWN, 10, 10, 0));
            tap.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // getNextStartedActivity returns the intent the double tap started and removes it from the
        // queue.
        Intent zoom = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals("302", zoom.getStringExtra("cameraId"));
        assertEquals("b71e04", zoom.getStringExtra("cameraDigest"));
        // The stream URL is the cloud host followed directly by the HLS path for camera 302.
        assertEquals(host + "hls/302/live.m3u8", zoom.getStringExtra("cameraUrl"));

        // Back from the camera, the search cleared: the first cell, shown by the tapped one's holder, plays.
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("", false);
        // The cell's view holder is cast to ToroPlayer to ask whether its player is running.
        waitFor(() -> cells.getChildCount() == 2 && ((ToroPlayer) cells.getChildViewHolder(cells.getChildAt(0))).isPlaying());
    }
}
