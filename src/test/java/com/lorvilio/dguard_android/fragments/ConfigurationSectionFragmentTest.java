/*
 * Exercises the settings section of the main activity: version and account details, the external
 * links, and the dark theme and language restarts. It also covers the keep-proportion switch kept
 * per server, the session countdown and its expiry, and the change-password card shown by server
 * version. section opens a drawer entry by its one-based number and drains the main looper so the
 * fragment is in place before views are read; layouts opens section 2 and waits for its two
 * entries. The main field is replaced whenever a test rebuilds the activity.
 */
package com.lorvilio.dguard_android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.WindowUtil;
import com.lorvilio.dguard_android.util.database.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import io.realm.Realm;
import standin.StandInServer;

public class ConfigurationSectionFragmentTest extends AppTestCase {

    private DGuardMainActivity main;

    /**
     * Drawer positions are zero-based, so section n clicks item n - 1. Idling the main looper runs
     * the posted fragment change before any view lookup.
     */
    private void section(int n) {
        shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(n - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView layouts() throws Exception {
        section(2);
        waitFor(() -> main.findViewById(R.id.layoutsListView) != null && ((ListView) main.findViewById(R.id.layoutsListView)).getCount() == 2);
        return main.findViewById(R.id.layoutsListView);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test // settings: version, change-password card, links, keep proportion per server (thumbnails), time left, dark theme
    public void settings() throws Exception {
        addServer("Central", "admin", "admin");
        main = connect();
        section(6);
        assertEquals("1.0.1", text(R.id.version));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_change_password).getVisibility());
        assertEquals("admin", text(R.id.text_user_name));
        assertEquals("127.0.0.1:" + server.port(), text(R.id.text_address_name));
        main.findViewById(R.id.tems_software_licence).performClick();
        // Each link is checked only by a path fragment in the started intent's data.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("/terms/"));
        main.findViewById(R.id.terms_privacy_policy).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("/policy/"));
        // Switching the theme destroys the activity, so a new one is built from the same intent.
        // Its thumbnail colour attribute must then resolve to the dark colour.
        main.findViewById(R.id.dark_theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isDestroyed());
        main = Robolectric.buildActivity(DGuardMainActivity.class, main.getIntent()).setup().get();
        assertEquals(main.getColor(R.color.thumbnail_dark), WindowUtil.getColorFromAttrThumbnail(main));
        section(6);

        // Keep proportion is turned on, then a layout is opened so its single thumbnail can be
        // checked for FIT_CENTER scaling.
        main.findViewById(R.id.keep_proportion).performClick();
        shadowOf(layouts()).performItemClick(0);
        waitFor(() -> main.findViewById(R.id.recycler_view) != null && ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount() == 1);
        ImageView thumb = ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.video_view);
        assertEquals(ImageView.ScaleType.FIT_CENTER, thumb.getScaleType());
        section(6);
        assertTrue(((Switch) main.findViewById(R.id.keep_proportion)).isChecked());
        String antes = text(R.id.text_timeleft);
        // Advancing the looper clock two seconds must lower the countdown, which starts under ten
        // minutes. A string comparison orders it correctly because the text is fixed-width,
        // zero-padded hh:mm:ss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(antes + " " + text(R.id.text_timeleft), antes.startsWith("00:09:") && text(R.id.text_timeleft).compareTo(antes) < 0);
        // Making another server current must show the switch off, so the setting is stored per
        // server.
        ServidorBusiness.setCurrentInstance(addServer("Outro", "admin", "admin").getId());
        section(6);
        assertFalse(((Switch) main.findViewById(R.id.keep_proportion)).isChecked());
    }

    @Test // settings: choosing a language restarts the screen in it
    public void language() throws Exception {
        addServer("Central", "admin", "admin");
        main = connect();
        section(6);
        main.findViewById(R.id.radio_spanish).performClick();
        assertTrue(main.isFinishing());
        Intent reinicio = shadowOf(main).getNextStartedActivity();
        DGuardMainActivity es = Robolectric.buildActivity(DGuardMainActivity.class, reinicio).setup().get();
        assertEquals("Cámaras", es.getTitle().toString());
    }

    @Test // settings: when the time left ends, a request finds the session expired and returns to the list
    public void sessionExpiry() throws Exception {
        // The server is restarted with different start arguments before connecting. The deadline
        // fim is taken 6000 ms after the connect; the test sleeps until then and advances the
        // looper past it, so a later request meets the expired session.
        server.stop();
        server = StandInServer.start(0, 6);
        addServer("Central", "admin", "admin");
        main = connect();
        long fim = System.currentTimeMillis() + 6000;
        layouts();
        section(6);
        Thread.sleep(Math.max(0, fim - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent lista = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerListActivity_.class.getName(), lista.getComponent().getClassName());
        // The list activity must be started with the SHOW_POPUP extra set.
        assertTrue(lista.getBooleanExtra(SessionTimeOutUtil.SHOW_POPUP, false));
    }

    @Test // settings rule: the change-password card from server version 7.1.1.9, compared part by part as numbers
    public void changePasswordCardByVersion() throws Exception {
        Servidor servidor = addServer("Central", "admin", "admin");
        main = connect();
        Realm realm = new DatabaseManager(RuntimeEnvironment.getApplication()).getRealm();
        String[] versoes = {"7.1.1.8", "7.1.1.9", "7.1.1.10"};
        int[] visivel = {View.GONE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < versoes.length; i++) {
            realm.beginTransaction();
            // The server is fetched by id inside the transaction, so the change lands on the
            // stored record the settings fragment reads.
            realm.where(Servidor.class).equalTo("id", servidor.getId()).findFirst().setSistemaOem("Central " + versoes[i]);
            realm.commitTransaction();
            section(6);
            assertEquals(versoes[i], visivel[i], main.findViewById(R.id.cv_change_password).getVisibility());
        }
    }
}
