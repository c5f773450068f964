/*
 * Drives the camera-selection screen of the main activity and checks the per-server selection it
 * stores. Each test adds a server with addServer, seeds its saved selection with select, and calls
 * connect to get the main activity. Menu actions are fired through the toolbar menu, and results
 * are read back with the helpers below. rows reads what the list shows after draining the main
 * looper, shown finds the fragment in the container, and saved reads one server's stored selection
 * as "id=name" strings, so every assertion compares plain strings.
 */
package com.lorvilio.dguard_android.fragments.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.MiscUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;


public class ListCameraFragmentTest extends AppTestCase {

    private static String saved(Servidor servidor) {
        // Makes this server current before reading, so the properties read belong to it and not to
        // whichever server was current last. The change stays in place after the call returns.
        ServidorBusiness.setCurrentInstance(servidor.getId());
        List<String> cams = new ArrayList<>();
        for (Camera c : ServidorBusiness.getCurrentInstance(RuntimeEnvironment.getApplication()).getProperties().getSelectedCameras()) {
            // Keeps storage order: a selection of cameras 1 and 3 gives "[1=Entrada, 3=Quintal]".
            cams.add(c.getId() + "=" + c.getName());
        }
        return cams.toString();
    }

    private static Fragment shown(DGuardMainActivity main) {
        // Null when the container is empty; instanceof is then false, so a waitFor built on it
        // keeps polling.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Menu menu(DGuardMainActivity main) {
        // Read afresh on each call, because the fragment on screen changes which items this menu
        // holds.
        return ((Toolbar) main.findViewById(R.id.screen_default_toolbar)).getMenu();
    }

    private static String rows(ListView list, boolean onlyChecked) {
        // Idles the main looper so changes from a click, search or check-all are laid out before
        // the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        // Reads only the child views the list has laid out, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) list.getChildAt(i);
            if (row.isChecked() || !onlyChecked) {
                rows.add(row.getText().toString());
            }
        }
        return rows.toString();
    }

    // Camera selection: saved cameras checked, tap toggles, check-all, search, save keeps them for this server and returns.
    @Test
    public void checkSearchAndSave() throws Exception {
        Servidor servidor = addServer("Central", "admin", "admin");
        // The saved selection starts as camera 2 alone, so the list must open with only Garagem
        // checked.
        select(servidor, "2=Garagem");
        DGuardMainActivity main = connect();
        // The config item appears only after the connection has finished, so the test waits before
        // firing it.
        waitFor(() -> menu(main).findItem(R.id.list_server_config) != null);
        menu(main).performIdentifierAction(R.id.list_server_config, 0);
        // Four children means the camera names from the server have loaded into the list.
        waitFor(() -> shown(main) instanceof ListCameraFragment && ((ListView) shown(main).getView()).getChildCount() == 4);
        ListView list = (ListView) shown(main).getView();
        assertEquals(main.getString(R.string.lbl_cams), main.getTitle());
        assertEquals("[Entrada, Garagem, Quintal, Portão]", rows(list, false));
        assertEquals("[Garagem]", rows(list, true));

        // Check-all toggles: the first press checks all four rows and the second press clears
        // them.
        menu(main).performIdentifierAction(R.id.check_all_view, 0);
        assertEquals("[Entrada, Garagem, Quintal, Portão]", rows(list, true));
        menu(main).performIdentifierAction(R.id.check_all_view, 0);
        assertEquals("[]", rows(list, true));
        // Starting from no checks, rows 0, 1, 1, 2 turn Entrada on, turn Garagem on and then off,
        // and turn Quintal on, which leaves Entrada and Quintal.
        for (int row : new int[]{0, 1, 1, 2}) {
            shadowOf(list).performItemClick(row);
        }
        assertEquals("[Entrada, Quintal]", rows(list, true));

        SearchView search = (SearchView) menu(main).findItem(R.id.search_camera_name).getActionView();
        // "QUIN" matches only Quintal, so the filter ignores case, and the row keeps its check
        // while filtered.
        search.setQuery("QUIN", false);
        assertEquals("[Quintal]", rows(list, false));
        assertEquals("[Quintal]", rows(list, true));
        // Clearing the query brings every row back with the earlier checks intact.
        search.setQuery("", false);
        assertEquals("[Entrada, Quintal]", rows(list, true));

        menu(main).performIdentifierAction(R.id.save_camera_view, 0);
        // Idling lets the fragment change from the save finish before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof CameraSectionFragment);
        RecyclerView cameras = shown(main).getView().findViewById(R.id.recycler_view);
        waitFor(() -> cameras.getChildCount() == 2);
        // Two cells in stored order, with Quintal second after Entrada.
        assertEquals("Quintal", ((TextView) cameras.getChildAt(1).findViewById(R.id.info_text)).getText());
        assertEquals("[1=Entrada, 3=Quintal]", saved(servidor));
    }

    // Camera selection and cameras with the server unreachable: search, check-all and save on the unloaded list, then the cameras; the selection stays.
    @Test
    public void unreachableServerKeepsSelection() throws Exception {
        Servidor servidor = addServer("Central", "admin", "admin");
        select(servidor, "1=Entrada", "2=Garagem");
        DGuardMainActivity main = connect();
        waitFor(() -> menu(main).findItem(R.id.list_server_config) != null);
        // Stopping the server after the menu is ready makes the camera list fail to load; the test
        // waits for the resulting dialog.
        server.stop();
        menu(main).performIdentifierAction(R.id.list_server_config, 0);
        waitFor(() -> shown(main) instanceof ListCameraFragment && MiscUtil.mMaterialDialog != null);
        ((SearchView) menu(main).findItem(R.id.search_camera_name).getActionView()).setQuery("QUIN", false);
        // Search, check-all and save here act on a list that never loaded.
        menu(main).performIdentifierAction(R.id.check_all_view, 0);
        menu(main).performIdentifierAction(R.id.save_camera_view, 0);
        waitFor(() -> shown(main) instanceof CameraSectionFragment
                && ((RecyclerView) shown(main).getView().findViewById(R.id.recycler_view)).getChildCount() == 2);
        // The earlier selection is left unchanged by a save made on the unloaded list.
        assertEquals("[1=Entrada, 2=Garagem]", saved(servidor));
    }

    // Selection rule: each server keeps its own list, a save replaces it, and cameras the server no longer has are dropped.
    @Test
    public void selectionPerServer() throws Exception {
        Servidor first = addServer("Central", "admin", "admin");
        Servidor other = addServer("Outro", "admin", "admin");
        select(first, "1=Entrada");
        select(other, "2=Garagem");
        // A second save for the same server replaces its list entirely and keeps the given order,
        // including camera 9.
        select(first, "3=Quintal", "9=Removida", "1=Entrada");
        assertEquals("[3=Quintal, 9=Removida, 1=Entrada]", saved(first));
        assertEquals("[2=Garagem]", saved(other));

        DGuardMainActivity main = connect();
        // The camera grid is built from this server's selection once the connection is made.
        RecyclerView cameras = shown(main).getView().findViewById(R.id.recycler_view);
        // Only two cells, because camera 9 is not among the server's cameras.
        waitFor(() -> cameras.getChildCount() == 2);
        assertEquals("Quintal", ((TextView) cameras.getChildAt(0).findViewById(R.id.info_text)).getText());
        // After connecting, camera 9 is gone from the stored list, and the other server's list is
        // untouched.
        assertEquals("[3=Quintal, 1=Entrada]", saved(first));
        assertEquals("[2=Garagem]", saved(other));
    }
}
