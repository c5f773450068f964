/*
 * Checks the PTZ controls on the camera zoom screen. A server is connected and the zoom activity
 * opened on three cameras; then the test waits until each camera's page shows the controls the
 * server reports for it. Buttons are touched and a preset is chosen, and each step is checked
 * against the parameters the test server last received on controleptz.cgi. page finds a camera's
 * page by its title text, and touch sends one motion event and waits for the matching request.
 */
package com.lorvilio.dguard_android.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.cameras.CameraZoomActivity;
import com.lorvilio.dguard_android.model.Camera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Map;

public class PtzTest extends AppTestCase {

    /**
     * Only the pager's current children are searched, so it returns null for a page not yet
     * created; callers wait until all three pages are present.
     */
    private View page(ViewPager pager, String nome) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (p.findViewById(R.id.tvCamera) != null && nome.equals(((TextView) p.findViewById(R.id.tvCamera)).getText().toString())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Dispatches one event at 0,0, then blocks until the last controleptz.cgi request carries
     * key=value for camera 1, the id of the Entrada page touched here.
     */
    private void touch(View v, int action, String key, String value) throws Exception {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        waitFor(() -> {
            Map<String, String> p = server.lastParams("controleptz.cgi");
            return p != null && value.equals(p.get(key)) && "1".equals(p.get("camera"));
        });
    }

    @Test // PTZ buttons as reported, press moves, release or a cancelled touch stops, go to a preset (sorted numerically)
    public void ptz() throws Exception {
        addServer("Central", "admin", "admin");
        connect();
        ArrayList<Camera> cameras = new ArrayList<>();
        cameras.add(new Camera("1", "Entrada", "", ""));
        cameras.add(new Camera("3", "Quintal", "", ""));
        cameras.add(new Camera("4", "Portão", "", ""));
        // Camera 3 is the selected one; the list travels as a serializable extra with is_rtsp
        // false.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CameraZoomActivity.class)
                .putExtra("selected_camera", "3").putExtra("list_cameras", cameras).putExtra("is_rtsp", false);
        CameraZoomActivity zoom = Robolectric.buildActivity(CameraZoomActivity.class, it).setup().get();
        ViewPager pager = zoom.findViewById(R.id.view_pager);
        // The controls only become visible once the server's reply has been applied to each page,
        // so the test waits for all three pages before asserting.
        waitFor(() -> page(pager, "Entrada") != null && page(pager, "Quintal") != null && page(pager, "Portão") != null
                && page(pager, "Entrada").findViewById(R.id.linear_preset).getVisibility() == View.VISIBLE
                && page(pager, "Quintal").findViewById(R.id.button_plus).getVisibility() == View.VISIBLE
                && page(pager, "Portão").findViewById(R.id.button_left).getVisibility() == View.VISIBLE);
        View entrada = page(pager, "Entrada");
        View quintal = page(pager, "Quintal");
        View portao = page(pager, "Portão");
        // Entrada reports every movement and zoom. Quintal lacks up, left and presets. Portão has
        // right but no presets.
        for (int id : new int[]{R.id.button_up, R.id.button_down, R.id.button_left, R.id.button_right, R.id.button_plus, R.id.button_minus}) {
            assertEquals(View.VISIBLE, entrada.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.button_up, R.id.button_left, R.id.linear_preset}) {
            assertEquals(View.GONE, quintal.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, portao.findViewById(R.id.button_right).getVisibility());
        assertEquals(View.GONE, portao.findViewById(R.id.linear_preset).getVisibility());

        // A press sends the movement. Either a release or a cancelled gesture sends parar=sim, so
        // a touch taken over by the system still stops the camera.
        touch(entrada.findViewById(R.id.button_left), MotionEvent.ACTION_DOWN, "pan", "esquerda");
        touch(entrada.findViewById(R.id.button_left), MotionEvent.ACTION_UP, "parar", "sim");
        touch(entrada.findViewById(R.id.button_minus), MotionEvent.ACTION_DOWN, "zoom", "menos");
        touch(entrada.findViewById(R.id.button_minus), MotionEvent.ACTION_CANCEL, "parar", "sim");

        entrada.findViewById(R.id.button_preset).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView presets = dialog.findViewById(R.id.listView_choice_resolution);
        String nomes = "";
        for (int i = 0; i < presets.getCount(); i++) {
            nomes += presets.getItemAtPosition(i) + ";";
        }
        // The expected order is the presets sorted by their numbers, with names joined by
        // semicolons.
        assertEquals("Porta;Rua;Estacionamento;", nomes);
        // Checking the third item and confirming must send that preset's number, 11, as the preset
        // parameter.
        presets.setItemChecked(2, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "11".equals(server.lastParams("controleptz.cgi").get("preset")));
    }
}
