/*
 * Robolectric tests for the camera full-screen activity. Each test registers a server and cameras
 * through the inherited helpers, then opens the activity in one of two ways: through the main
 * screen's list and expand button, or from a built intent that sets RTSP on. Tests then drive the
 * pager pages and check the views and the requests the inherited test server recorded. The fields
 * main and expand are set by zoom() and read later to hand the result back or to rebuild the
 * screen. RTSP tests listen on a local ServerSocket and treat each accepted connection as a sign
 * that the activity started streaming.
 */
package com.lorvilio.dguard_android.activitys.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.model.Camera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;


public class CameraZoomActivityTest extends AppTestCase {

    /**
     * Main activity from the last open(); zoom() pauses it, and pagerLiveSwipeAndExit later passes
     * the zoom screen's result back to it.
     */
    private DGuardMainActivity main;
    /**
     * Intent the main screen started from its expand button, kept so a test can rebuild the zoom
     * screen with the same extras or match the result to it.
     */
    private Intent expand;

    /**
     * Adds the server "Central" with admin credentials, selects the given camera entries on it,
     * then connects the main screen; returns the selected cameras so callers can pass them as
     * LIST_CAMERA.
     */
    private ArrayList<Camera> open(String... cams) throws Exception {
        ArrayList<Camera> list = select(addServer("Central", "admin", "admin"), cams);
        main = connect();
        return list;
    }

    /**
     * Opens full screen the way a user would: selects the list item at position, presses expand,
     * then builds the zoom activity from the intent the main screen started.
     */
    private CameraZoomActivity zoom(int position, String... cams) throws Exception {
        open(cams);
        View v = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        RecyclerView list = v.findViewById(R.id.recycler_view);
        // The recycler fills asynchronously after connect, so getChildAt(position) would be null
        // without this wait.
        waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        v.findViewById(R.id.bt_expand).performClick();
        // Pauses main the way leaving it for the new screen would, before the started intent is
        // taken.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // peek leaves the intent queued; it is stored in expand for later reuse.
        expand = shadowOf(main).peekNextStartedActivity();
        return Robolectric.buildActivity(CameraZoomActivity.class, expand).setup().get();
    }

    /** Full screen on camera 1 of the cameras given, for a server whose RTSP port is rtsp's. */
    private ActivityController<CameraZoomActivity> rtspZoom(ServerSocket rtsp, String... cams) throws Exception {
        server.setPortaRtsp(rtsp.getLocalPort());
        // Bypasses the main screen: the camera list, camera "1" and the RTSP flag go straight into
        // the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraZoomActivity.class).putExtra(CameraZoomActivity.LIST_CAMERA, open(cams))
                .putExtra(CameraZoomActivity.SELECTED_CAMERA, "1").putExtra(CameraZoomActivity.IS_RTSP, true);
        // The controller is returned rather than the activity so rtspAfterRecreate can recreate
        // it.
        return Robolectric.buildActivity(CameraZoomActivity.class, intent).setup();
    }

    /**
     * Finds the pager child whose camera label equals camera; returns null when no current child
     * shows that name.
     */
    private static View page(CameraZoomActivity zoom, String camera) {
        ViewGroup pager = zoom.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.tvCamera)).getText().equals(camera)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Intrinsic width of the shown frame, or 0 before any frame arrives; the tests tell
     * resolutions apart by 320 versus 640.
     */
    private static int width(View page) {
        ImageView photo = page.findViewById(R.id.iv_photo);
        return photo.getDrawable() == null ? 0 : photo.getDrawable().getIntrinsicWidth();
    }

    /**
     * Seconds the shown time lags the clock, or -1 until tv_hour reads like "word, HH:mm:ss".
     */
    private static long behind(View page) throws Exception {
        String shown = ((TextView) page.findViewById(R.id.tv_hour)).getText().toString();
        if (!shown.matches("\\w+, \\d\\d:\\d\\d:\\d\\d")) {
            return -1;
        }
        SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");
        // Formatting and reparsing with HH:mm:ss drops the date, so both values are times of day
        // on the same base day.
        long now = hora.parse(hora.format(new Date())).getTime();
        // Adding a day and taking the remainder handles midnight: now 00:00:05 and shown 23:59:58
        // give (5 - 86398 + 86400) % 86400 = 7.
        return ((now - hora.parse(shown.substring(shown.length() - 8)).getTime()) / 1000 + 86400) % 86400;
    }

    /**
     * Passes once a valid time is shown and the text then changes to one at most 2 seconds behind,
     * meaning fresh live frames keep arriving.
     */
    private static void advances(View page) throws Exception {
        TextView hour = page.findViewById(R.id.tv_hour);
        until(() -> behind(page) >= 0);
        String first = hour.getText().toString();
        until(() -> !hour.getText().toString().equals(first) && behind(page) <= 2);
    }

    /**
     * Advances the main looper's clock by ms, running the tasks that fall due in that span.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sends a down and an up 50 ms apart at (10, 10), then idles 500 ms so work the view posts in
     * that span runs before the test checks.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(500);
    }

    /**
     * Waits 10 ms for one client connection; true when one arrived, which is closed at once; false
     * on timeout. Each call consumes at most one pending connection.
     */
    private static boolean accepted(ServerSocket rtsp) throws Exception {
        rtsp.setSoTimeout(10);
        try {
            rtsp.accept().close();
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        }
    }

    /**
     * Seconds between now and the moment in a getimagem request, read from its "data" (dd-MM-yyyy)
     * and "hora" (HH-mm-ss) parameters.
     */
    private static long ago(Map<String, String> getimagem) throws Exception {
        Date hora = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss").parse(getimagem.get("data") + " " + getimagem.get("hora"));
        return (System.currentTimeMillis() - hora.getTime()) / 1000;
    }

    // Full screen: pager from the chosen camera, live frames with their time, swipe, exit returns the position.
    @Test
    public void pagerLiveSwipeAndExit() throws Exception {
        // Item 1 of the list is Garagem, so the pager must open on index 1.
        CameraZoomActivity zoom = zoom(1, "1=Entrada", "2=Garagem", "3=Quintal");
        ViewPager pager = zoom.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        advances(page(zoom, "Garagem"));
        assertEquals(320, width(page(zoom, "Garagem")));

        // A smooth scroll only settles when the looper clock advances and computeScroll runs, so
        // 30 steps of 50 ms give it 1.5 s.
        pager.setCurrentItem(2, true);
        for (int i = 0; i < 30; i++) {
            idle(50);
            pager.computeScroll();
        }
        advances(page(zoom, "Quintal"));

        page(zoom, "Quintal").findViewById(R.id.button_exit).performClick();
        assertTrue(zoom.isFinishing());
        // The result extra carries the pager index of the page exited from, here 2 for Quintal.
        assertEquals(2, shadowOf(zoom).getResultIntent().getIntExtra("result", -1));
        // Delivers the result as the framework would; after resume, the camera screen must show
        // the title of the camera left in full screen.
        shadowOf(main).receiveResult(expand, shadowOf(zoom).getResultCode(), shadowOf(zoom).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle(100);
        View cameras = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("Quintal", ((TextView) cameras.findViewById(R.id.tv_title_camera)).getText());
    }

    // Full screen: opened on the first camera after another screen was left on a later one, exit returns 0.
    @Test
    public void exitFromFirstCameraAfterLaterOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraZoomActivity.class)
                .putExtra(CameraZoomActivity.LIST_CAMERA, open("1=Entrada", "2=Garagem", "3=Quintal"));
        // Opened on camera "3", the screen returns index 2 on back.
        CameraZoomActivity left = Robolectric.buildActivity(CameraZoomActivity.class, intent.putExtra(CameraZoomActivity.SELECTED_CAMERA, "3")).setup().get();
        left.onBackPressed();
        assertEquals(2, shadowOf(left).getResultIntent().getIntExtra("result", -1));
        // putExtra replaces SELECTED_CAMERA in the shared intent; the 0 returned afterwards shows
        // the earlier screen's position does not carry over.
        CameraZoomActivity zoom = Robolectric.buildActivity(CameraZoomActivity.class, intent.putExtra(CameraZoomActivity.SELECTED_CAMERA, "1")).setup().get();
        zoom.onBackPressed();
        assertEquals(0, shadowOf(zoom).getResultIntent().getIntExtra("result", -1));
    }

    // Full screen and the resolution rule: tap toggles the bars, transparency and resolution kept, the dialog's label stays out of requests.
    @Test
    public void barsTransparencyAndResolution() throws Exception {
        CameraZoomActivity zoom = zoom(0, "1=Entrada");
        View page = page(zoom, "Entrada");
        // Waits for the first frame so the taps reach a page that is showing a frame.
        until(() -> width(page) == 320);
        tap(page.findViewById(R.id.iv_photo));
        assertFalse(page.findViewById(R.id.topbar).isShown());
        assertFalse(page.findViewById(R.id.bottombar).isShown());
        tap(page.findViewById(R.id.iv_photo));
        assertTrue(page.findViewById(R.id.topbar).isShown());

        SeekBar transparency = page.findViewById(R.id.seek_bar_transparency);
        // 70 is the transparency shown before the user changes it.
        assertEquals(70, transparency.getProgress());
        transparency.setProgress(20);
        // setProgress alone does not call onStopTrackingTouch, so the test calls the listener as a
        // drag ending would.
        shadowOf(transparency).getOnSeekBarChangeListener().onStopTrackingTouch(transparency);
        // Progress 20 must give the seek bar frame an alpha of 0.44.
        assertEquals(0.44f, page.findViewById(R.id.fl_seek_bar).getAlpha(), 0.001f);

        page.findViewById(R.id.linear_resolution).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.listView_choice_resolution);
        // The choice at index 1 starts out checked; index 3 holds the label string.
        assertEquals(1, choices.getCheckedItemPosition());
        assertEquals(zoom.getString(R.string.lbl_cams_resolution_mode), choices.getAdapter().getItem(3));
        shadowOf(choices).performItemClick(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After index 3 is picked, frames become 640 wide and camera.cgi gets resolucao=original
        // rather than the label text.
        until(() -> width(page) == 640 && server.lastParams("camera.cgi").get("resolucao").equals("original"));

        // A second instance built from the same intent must come back with transparency 20 and the
        // original resolution.
        View again = page(Robolectric.buildActivity(CameraZoomActivity.class, expand).setup().get(), "Entrada");
        assertEquals(20, ((SeekBar) again.findViewById(R.id.seek_bar_transparency)).getProgress());
        assertEquals(0.44f, again.findViewById(R.id.fl_seek_bar).getAlpha(), 0.001f);
        until(() -> width(again) == 640);
    }

    // Playback: without RTSP, -5 min and a set time show recorded frames (getimagem, then getproxima); live returns.
    @Test
    public void playbackRecordedFramesAndLive() throws Exception {
        View page = page(zoom(0, "1=Entrada"), "Entrada");
        // Buttons shown and a valid live time are required before the delay button is pressed.
        until(() -> page.findViewById(R.id.ll_buttons).isShown() && behind(page) >= 0);
        page.findViewById(R.id.delay_5m).performClick();
        // getproxima is waited for; by then getimagem has been requested for the recorded start.
        until(() -> server.lastParams("player/getproxima.cgi") != null);
        Map<String, String> recorded = server.lastParams("player/getimagem.cgi");
        assertEquals("1", recorded.get("camera"));
        // The requested moment must be 300 s back, give or take 3.
        assertEquals(300, ago(recorded), 3);
        // The same moment, reformatted as yyyyMMddTHHmmssZ with a literal Z, must appear as
        // starttime in the RTSP recording request, even with RTSP off.
        assertEquals(new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'").format(new SimpleDateFormat("dd-MM-yyyy HH-mm-ss")
                .parse(recorded.get("data") + " " + recorded.get("hora"))),
                server.lastParams("remoterecordings/getrtspedgerecording.cgi").get("starttime"));
        // Over 200 s behind shows that recorded frames, not live ones, are on screen.
        until(() -> behind(page) > 200);

        page.findViewById(R.id.set_time).performClick();
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Child 0 of the dialog's layout is the date picker and child 1 the time picker.
        ViewGroup dateAndTime = picker.findViewById(R.id.singledatetime);
        Calendar chosen = Calendar.getInstance();
        chosen.add(Calendar.MINUTE, -30);
        ((DatePicker) dateAndTime.getChildAt(0)).updateDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dateAndTime.getChildAt(1)).setCurrentHour(chosen.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) dateAndTime.getChildAt(1)).setCurrentMinute(chosen.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The requested hour must match the chosen minute with seconds fixed at 00.
        until(() -> new SimpleDateFormat("HH-mm-00").format(chosen.getTime()).equals(server.lastParams("player/getimagem.cgi").get("hora")));
        // About 1800 s behind is expected; 1500 leaves margin.
        until(() -> behind(page) > 1500);

        page.findViewById(R.id.live).performClick();
        advances(page);
        // For 20 steps of looper and real time, the shown time must stay live, so no late recorded
        // frame replaces it.
        for (int i = 0; i < 20; i++) {
            idle(50);
            Thread.sleep(10);
            assertTrue(behind(page) <= 2);
        }
    }

    // Playback: with RTSP, -30 min asks the server for the recording and plays its RTSP address.
    @Test
    public void playbackRtspRecording() throws Exception {
        // Port 0 takes a free port; try-with-resources closes the socket when the test ends.
        try (ServerSocket rtsp = new ServerSocket(0)) {
            View page = page(rtspZoom(rtsp, "1=Entrada").get(), "Entrada");
            until(() -> page.findViewById(R.id.ll_buttons).isShown() && accepted(rtsp));
            assertEquals("RTSP", ((TextView) page.findViewById(R.id.tv_stream_mode)).getText());
            // Wait 2.1 s, then drain every connection that kept arriving, so the next accept can
            // only come from the recording request.
            Thread.sleep(2100);
            while (accepted(rtsp)) {
                idle(50);
            }
            page.findViewById(R.id.delay_30m).performClick();
            until(() -> accepted(rtsp));
            Map<String, String> asked = server.lastParams("remoterecordings/getrtspedgerecording.cgi");
            assertEquals("1", asked.get("camera"));
            long ago = (System.currentTimeMillis() - new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'").parse(asked.get("starttime")).getTime()) / 1000;
            // starttime must be 1800 s back, within 5.
            assertEquals(1800, ago, 5);
            // With RTSP, no recorded still images are requested.
            assertNull(server.lastParams("player/getimagem.cgi"));
            assertEquals("RTSP", ((TextView) page.findViewById(R.id.tv_stream_mode)).getText());
        }
    }

    // Playback: with RTSP, a delay on the next camera asks for its own recording; live stops the recording's clock.
    @Test
    public void playbackRtspNextCameraAndLive() throws Exception {
        try (ServerSocket rtsp = new ServerSocket(0)) {
            CameraZoomActivity zoom = rtspZoom(rtsp, "1=Entrada", "2=Garagem").get();
            // Waits until the pager has built the Garagem page and the Entrada controls are shown.
            waitFor(() -> page(zoom, "Garagem") != null && page(zoom, "Entrada").findViewById(R.id.ll_buttons).isShown());
            page(zoom, "Entrada").findViewById(R.id.delay_30m).performClick();
            waitFor(() -> behind(page(zoom, "Entrada")) >= 0);
            ((ViewPager) zoom.findViewById(R.id.view_pager)).setCurrentItem(1);
            View garagem = page(zoom, "Garagem");
            garagem.findViewById(R.id.delay_5m).performClick();
            // The recording request must now name camera 2, and Garagem must show a time.
            waitFor(() -> "2".equals(server.lastParams("remoterecordings/getrtspedgerecording.cgi").get("camera")) && behind(garagem) >= 0);

            garagem.findViewById(R.id.live).performClick();
            Thread.sleep(100);
            idle(50);
            String shown = ((TextView) garagem.findViewById(R.id.tv_hour)).getText().toString();
            // Across 2.1 s of real time and a looper step, the text must not change, so the
            // recording's clock stopped after live.
            Thread.sleep(2100);
            idle(50);
            assertEquals(shown, ((TextView) garagem.findViewById(R.id.tv_hour)).getText().toString());
        }
    }

    // Snapshot with RTSP: the photo view holds no frame, so a save ends in the error snackbar.
    @Test
    public void snapshotWhileRtspFails() throws Exception {
        try (ServerSocket rtsp = new ServerSocket(0)) {
            CameraZoomActivity zoom = rtspZoom(rtsp, "1=Entrada").get();
            until(() -> accepted(rtsp));
            // Granted up front so the save skips the permission request.
            shadowOf(zoom.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            page(zoom, "Entrada").findViewById(R.id.button_save_image).performClick();
            idle(100);
            assertEquals(zoom.getString(R.string.error_cams_image_download), ((TextView) zoom.findViewById(R.id.snackbar_text)).getText().toString());
        }
    }

    // Full screen with RTSP: recreated, as on a rotation, the screen streams again.
    @Test
    public void rtspAfterRecreate() throws Exception {
        try (ServerSocket rtsp = new ServerSocket(0)) {
            ActivityController<CameraZoomActivity> zoom = rtspZoom(rtsp, "1=Entrada");
            until(() -> accepted(rtsp));
            // recreate destroys the activity and builds a new one from the same intent, as a
            // rotation does.
            zoom.recreate();
            // A fresh connection proves the new instance streams again.
            until(() -> accepted(rtsp));
            assertEquals("RTSP", ((TextView) page(zoom.get(), "Entrada").findViewById(R.id.tv_stream_mode)).getText());
        }
    }

    // Snapshot: once the storage permission is granted, the shown frame saved as Pictures/<app_client_name>/<camera>-<millis>.jpg, snackbar with share.
    @Test
    public void snapshotSavedWithShare() throws Exception {
        CameraZoomActivity zoom = zoom(0, "1=Entrada");
        View page = page(zoom, "Entrada");
        until(() -> width(page) == 320);
        long before = System.currentTimeMillis();
        page.findViewById(R.id.button_save_image).performClick();
        // Before the permission is granted nothing may be written.
        assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/"
                + zoom.getString(R.string.app_client_name)).listFiles().length);
        ShadowActivity.PermissionsRequest asked = shadowOf(zoom).getLastRequestedPermission();
        shadowOf(zoom.getApplication()).grantPermissions(asked.requestedPermissions);
        // Reports both entries as granted, which is what triggers the pending save.
        zoom.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/"
                + zoom.getString(R.string.app_client_name)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Entrada-\\d+\\.jpg") && saved[0].length() > 0);
        // Removing non-digits from the name leaves the millis, which must fall between the click
        // and now.
        long millis = Long.parseLong(saved[0].getName().replaceAll("\\D", ""));
        assertTrue(millis >= before && millis <= System.currentTimeMillis());

        idle(100);
        assertEquals(zoom.getString(R.string.msg_tip_cams_download_success),
                ((TextView) zoom.findViewById(R.id.snackbar_text)).getText().toString());
        zoom.findViewById(R.id.snackbar_action).performClick();
        // The snackbar action starts a chooser; the wrapped EXTRA_INTENT is the send intent for
        // the saved file.
        Intent share = shadowOf(zoom).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(Uri.fromFile(saved[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
