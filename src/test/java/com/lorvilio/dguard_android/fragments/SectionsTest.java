/*
 * Walks the main activity's drawer sections (layouts, actions, automation, alarm) against the test
 * server. It checks listed content, the requests a tap sends, the error dialogs after the server
 * is stopped, and that requests leave the main thread. open connects on first use and reuses the
 * same activity later, clicking the drawer entry for any section above 1. texts and dialog flatten
 * a view tree or the latest dialog into newline-separated text so waits can look for a message,
 * and row finds the row holding a given label. Most checks wait for asynchronous work instead of
 * asserting at once.
 */
package com.lorvilio.dguard_android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.ActionsBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public class SectionsTest extends AppTestCase {

    private DGuardMainActivity main;

    /**
     * The first call adds a server and connects, landing on section 1. Later calls keep main, so a
     * test can stop the server between calls and reopen a section on the same activity.
     */
    private DGuardMainActivity open(int section) throws Exception {
        if (main == null) {
            addServer("Central", "admin", "admin");
            main = connect();
        }
        if (section > 1) {
            shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(section - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    /**
     * Depth-first, each TextView's text followed by a newline, in view-tree order. A dialog title
     * and message therefore appear as "title\nmessage", which the automation test relies on.
     */
    public static String texts(View v) {
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * Gives an empty string when no dialog has been shown, so waits can call contains before one
     * appears.
     */
    public static String dialog() {
        return ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search for the first TextView whose text equals the label; it returns that
     * view's parent, the row in which tests then find the status text or switch. Null while no
     * such label is in the tree.
     */
    private static View row(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (View) v.getParent();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = row(((ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /**
     * Waits until the list exists and holds exactly count items, then returns it.
     */
    private ListView list(int id, int count) throws Exception {
        waitFor(() -> main.findViewById(id) != null && ((ListView) main.findViewById(id)).getCount() == count);
        return main.findViewById(id);
    }

    @Test // layouts sorted by name, a tap opens its cameras with its title
    public void layouts() throws Exception {
        open(2);
        ListView list = list(R.id.layoutsListView, 2);
        // The expected order puts Recepção before Área externa, the order a comparison by
        // character code gives for R and Á.
        assertEquals("Recepção", list.getItemAtPosition(0).toString());
        assertEquals("Área externa", list.getItemAtPosition(1).toString());
        shadowOf(list).performItemClick(1);
        waitFor(() -> main.findViewById(R.id.recycler_view) != null && ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter() != null);
        assertEquals("Área externa", main.getTitle().toString());
        // The tapped layout's name becomes the screen title, and its three cameras fill the grid.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test // no layouts (server unreachable) gives the error dialog, not left under the progress
    public void layoutsError() throws Exception {
        // Section 1 is opened first so the connect succeeds; only then is the server stopped,
        // making the layouts request fail.
        open(1);
        server.stop();
        open(2);
        waitFor(() -> dialog().contains(main.getString(R.string.error_server_connection_unavailable)));
    }

    @Test // actions: the custom events listed, a tap triggers one and the dialog says it ran
    public void actions() throws Exception {
        open(3);
        ListView list = list(R.id.listView, 2);
        assertEquals("Acender luzes", list.getItemAtPosition(1).toString());
        shadowOf(list).performItemClick(1);
        waitFor(() -> dialog().contains(main.getString(R.string.msg_actions_running_description)));
        // The tap on position 1 must reach the trigger endpoint with that event's guid.
        assertEquals("E5B2", server.lastParams("customevents/triggercustomevent.cgi").get("guid"));
    }

    @Test // actions: an unreachable server gives the error dialog over the actions
    public void actionsError() throws Exception {
        open(1);
        server.stop();
        open(3);
        // This check looks for the raw connection failure text, not a string resource.
        waitFor(() -> dialog().contains("Failed to connect"));
    }

    @Test // loading the actions writes no login or password to the device log
    public void actionsNotLogged() throws Exception {
        open(3);
        list(R.id.listView, 2);
        // Any log message containing Authorization fails the test, with the message itself as the
        // failure text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("Authorization"));
        }
    }

    @Test // ActionsBusiness: an unknown event and an unreachable server give their error dialogs
    public void actionErrors() throws Exception {
        open(1);
        // ActionsBusiness is called directly with the current server. An unknown guid must give
        // the not-found dialog, and after the server stops, the connection error dialog.
        new ActionsBusiness(ServidorBusiness.getCurrentInstance(main).getServidor()).invokeAction("{E5B9}", main);
        waitFor(() -> dialog().contains(main.getString(R.string.error_actions_running_notfound)));
        server.stop();
        new ActionsBusiness(ServidorBusiness.getCurrentInstance(main).getServidor()).invokeAction("{E5B1}", main);
        waitFor(() -> dialog().contains(main.getString(R.string.error_server_connection_unavailable)));
    }

    @Test // automation: sensors read only, outputs as switches; a switch changes the device; 5 s refresh; errors dialog, the switch turned back
    public void automation() throws Exception {
        open(4);
        View root = main.getWindow().getDecorView();
        // The automation rows arrive asynchronously, so the test waits for an output row before
        // reading any.
        waitFor(() -> row(root, "Luz da garagem") != null);
        ViewPager pager = main.findViewById(R.id.vpPager);
        assertEquals(main.getString(R.string.lbl_sensors), pager.getAdapter().getPageTitle(0));
        assertEquals(main.getString(R.string.lbl_outputs), pager.getAdapter().getPageTitle(1));
        // Sensor rows show on/off text and hide their switch; output rows show a switch matching
        // the device state.
        assertEquals(main.getString(R.string.lbl_sensors_on), ((TextView) row(root, "Janela da sala").findViewById(R.id.textView_status)).getText());
        assertEquals(main.getString(R.string.lbl_sensors_off), ((TextView) row(root, "Porta da frente").findViewById(R.id.textView_status)).getText());
        assertEquals(View.GONE, row(root, "Porta da frente").findViewById(R.id.switch_status).getVisibility());
        Switch luz = row(root, "Luz da garagem").findViewById(R.id.switch_status);
        assertFalse(luz.isChecked());
        assertTrue(((Switch) row(root, "Portão eletrônico").findViewById(R.id.switch_status)).isChecked());
        luz.performClick();
        // The tap must change the device's state on the server to ON.
        waitFor(() -> "ON".equals(server.deviceState("D03")));

        // Each refresh installs a new pager adapter, so waiting for a different adapter proves the
        // periodic reload ran before the server is stopped.
        PagerAdapter first = pager.getAdapter();
        waitFor(() -> pager.getAdapter() != first);
        server.stop();
        // The row is looked up again after the reload, not reused from before it.
        waitFor(() -> row(root, "Portão eletrônico") != null);
        row(root, "Portão eletrônico").findViewById(R.id.switch_status).performClick();
        waitFor(() -> dialog().contains("Portão eletrônico\n" + main.getString(R.string.error_server_connection_unavailable)));
        // After the failed request, the switch must return to checked, its state before the tap.
        waitFor(() -> ((Switch) row(root, "Portão eletrônico").findViewById(R.id.switch_status)).isChecked());
        open(6);
    }

    @Test // alarm: the switch shows the armed state and a tap changes it on the server, a failed one turns back
    public void alarm() throws Exception {
        open(5);
        waitFor(() -> main.findViewById(R.id.alarm_switch) != null);
        main.findViewById(R.id.alarm_switch).performClick();
        // Polls the server until the tap arms the alarm. Reopening section 5 must then show the
        // switch checked from the server's state.
        waitFor(server::isAlarmArmed);
        open(5);
        waitFor(() -> main.findViewById(R.id.alarm_switch) != null && ((Switch) main.findViewById(R.id.alarm_switch)).isChecked());
        main.findViewById(R.id.alarm_switch).performClick();
        waitFor(() -> !server.isAlarmArmed());
        // With the server stopped, a tap must show the connection error and leave the switch
        // unchecked, its state before the tap.
        server.stop();
        main.findViewById(R.id.alarm_switch).performClick();
        waitFor(() -> dialog().contains(main.getString(R.string.error_server_connection_unavailable)));
        assertFalse(((Switch) main.findViewById(R.id.alarm_switch)).isChecked());
    }

    @Test // the layouts and the alarm tap reach the server off the main thread, as a device requires
    public void requestsOffMainThread() throws Exception {
        open(1);
        final ProxySelector padrao = ProxySelector.getDefault();
        // The replaced default selector throws NetworkOnMainThreadException when asked on the main
        // looper's thread, so a request that consults it there fails as it would on a device.
        // Other threads get the original selector's answer.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new NetworkOnMainThreadException();
                }
                return padrao.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            open(2);
            list(R.id.layoutsListView, 2);
            open(5);
            waitFor(() -> main.findViewById(R.id.alarm_switch) != null);
            main.findViewById(R.id.alarm_switch).performClick();
            waitFor(server::isAlarmArmed);
        } finally {
            // The original selector is restored even when a wait fails, so later tests see the
            // normal default.
            ProxySelector.setDefault(padrao);
        }
    }
}
