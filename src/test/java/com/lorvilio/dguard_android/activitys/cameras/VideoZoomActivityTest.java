/*
 * Robolectric tests for the cloud video full-screen activity. open() builds the activity with a
 * camera id, name, digest and local HLS address, then hands it a surface texture itself. The
 * inherited test server records each request; tests tell a new request from an old one by
 * comparing the returned parameter maps by reference. play() ties a button press to the recordings
 * request and the HLS playlist named by its timestamp.
 */
package com.lorvilio.dguard_android.activitys.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.support.design.R.id;
import android.support.v7.app.AlertDialog;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class VideoZoomActivityTest extends AppTestCase {

    /**
     * The digest decides whether the test server finds recordings: tests pass "a3f9c2" for a
     * camera with recordings and "stale" for one without.
     */
    private VideoZoomActivity open(String digest) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoZoomActivity.class)
                .putExtra("cameraId", "301").putExtra("cameraName", "Sala").putExtra("cameraDigest", digest)
                .putExtra("cameraUrl", "http://127.0.0.1:18089/hls/301/live.m3u8");
        VideoZoomActivity a = Robolectric.buildActivity(VideoZoomActivity.class, intent).setup().get();
        // The test sets a texture and calls onSurfaceTextureAvailable itself at 480x270, so the
        // activity proceeds as if a surface had appeared.
        SurfaceTexture st = new SurfaceTexture(0);
        ((TextureView) a.findViewById(R.id.zoom)).setSurfaceTexture(st);
        a.onSurfaceTextureAvailable(st, 480, 270);
        return a;
    }

    /**
     * Runs choose, waits for a new recordings request and checks its digest and its timeStamp in
     * ms against expected, then waits for the playlist named by that timestamp.
     */
    private void play(Runnable choose, long expected) throws Exception {
        final Map<String, String> before = server.lastParams("/camera/301/recordings");
        choose.run();
        // Reference inequality: only a request made after choose replaces the map captured before
        // it.
        waitFor(() -> server.lastParams("/camera/301/recordings") != before);
        Map<String, String> p = server.lastParams("/camera/301/recordings");
        final long ts = Long.parseLong(p.get("timeStamp"));
        assertEquals("a3f9c2", p.get("digest"));
        // Tolerance of 61 s; for -5 min, expected is now - 300000 and timeStamp must lie within
        // 61000 of it. The message shows both values on failure.
        assertTrue(ts + " " + expected, Math.abs(expected - ts) < 61000);
        waitFor(() -> server.lastParams("/hls/301/" + ts + ".m3u8") != null);
    }

    // Cloud video: live, -5 min and set time play the recording, live returns, transparency kept, snapshot, exit.
    @Test
    public void cloudVideo() throws Exception {
        final VideoZoomActivity a = open("a3f9c2");
        assertEquals("Sala", ((TextView) a.findViewById(R.id.tv_camera)).getText().toString());
        waitFor(() -> server.lastParams("/hls/301/live.m3u8") != null);
        play(() -> a.findViewById(R.id.btn_previous_5min).performClick(), System.currentTimeMillis() - 300000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_hour).getVisibility());
        play(() -> {
            a.findViewById(R.id.btn_set_time).performClick();
            DatePicker date = (DatePicker) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.singledatetime)).getChildAt(0);
            // One day earlier, so the expected timestamp is now minus 86400000 ms.
            date.updateDate(date.getYear(), date.getMonth(), date.getDayOfMonth() - 1);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }, System.currentTimeMillis() - 86400000);
        // Captured so the wait below sees the live playlist requested again after the live button.
        final Map<String, String> live = server.lastParams("/hls/301/live.m3u8");
        a.findViewById(R.id.btn_live).performClick();
        waitFor(() -> server.lastParams("/hls/301/live.m3u8") != live);

        SeekBar alpha = a.findViewById(R.id.seekBar);
        alpha.setProgress(20);
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        // A new instance must read back transparency 20 and apply alpha 0.44 to the controls.
        VideoZoomActivity again = open("a3f9c2");
        assertEquals(20, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
        assertEquals(0.44f, again.findViewById(R.id.llControllers).getAlpha(), 0.001f);

        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.btn_download).performClick();
        // The snackbar view, found through the design library's ids, exists only once the save has
        // finished.
        waitFor(() -> a.findViewById(id.snackbar_text) != null);
        assertEquals(a.getString(R.string.msg_tip_cams_download_success), ((TextView) a.findViewById(id.snackbar_text)).getText().toString());
        String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + a.getString(R.string.app_client_name)).list();
        // The saved picture is named after the camera and a number.
        assertTrue(saved[0].matches("Sala-\\d+\\.jpg"));
        a.findViewById(R.id.btn_exit).performClick();
        assertTrue(a.isFinishing());
    }

    // Cloud video: back from the background, the stream plays again.
    @Test
    public void playsAgainAfterBackground() throws Exception {
        VideoZoomActivity a = open("a3f9c2");
        waitFor(() -> server.lastParams("/hls/301/live.m3u8") != null);
        final Map<String, String> before = server.lastParams("/hls/301/live.m3u8");
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        app.callActivityOnPause(a);
        app.callActivityOnStop(a);
        app.callActivityOnRestart(a);
        app.callActivityOnStart(a);
        app.callActivityOnResume(a);
        waitFor(() -> server.lastParams("/hls/301/live.m3u8") != before);
    }

    // Cloud video: no recording for the camera's digest gives the snackbar whose action asks again.
    @Test
    public void noRecording() throws Exception {
        // With this digest the server has no recording, so the 1 h button leads to the
        // empty-images snackbar.
        final VideoZoomActivity a = open("stale");
        a.findViewById(R.id.btn_previous_1h).performClick();
        waitFor(() -> a.findViewById(id.snackbar_action) != null);
        final Map<String, String> first = server.lastParams("/camera/301/recordings");
        assertEquals(a.getString(R.string.error_cams_images_empty), ((TextView) a.findViewById(id.snackbar_text)).getText().toString());
        a.findViewById(id.snackbar_action).performClick();
        // The action must send a new recordings request.
        waitFor(() -> server.lastParams("/camera/301/recordings") != first);
    }
}
