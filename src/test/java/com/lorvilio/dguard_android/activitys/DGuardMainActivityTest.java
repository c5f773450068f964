/*
 * Runs one long scenario on a connected main screen. It first walks every drawer entry from last
 * to first, checking the fragment shown and the toolbar title. It then goes from the cameras'
 * empty view to the camera list and back with Back. Next it saves the dark-theme preference and
 * delivers a landscape configuration change, checking the theme and that the fragment instance
 * survives. Finally it presses Back to leave and confirms the exit dialog.
 */
package com.lorvilio.dguard_android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.fragments.ActionsSectionFragment;
import com.lorvilio.dguard_android.fragments.AlarmeSectionFragment;
import com.lorvilio.dguard_android.fragments.AutomacaoSectionFragment;
import com.lorvilio.dguard_android.fragments.ConfigurationSectionFragment;
import com.lorvilio.dguard_android.fragments.LayoutSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.ListCameraFragment;
import com.lorvilio.dguard_android.util.MiscUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import me.alexrs.prefs.lib.Prefs;

public class DGuardMainActivityTest extends AppTestCase {

    /**
     * The fragment currently in the container, or null if none is there.
     */
    private static Fragment shown(DGuardMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    // Main screen (and the cameras' empty view): drawer sections and titles, Back through the shown fragment, rotation reload, leaving.
    @Test
    public void drawerBackRotationAndLeave() throws Exception {
        addServer("Central", "admin", "admin");
        DGuardMainActivity main = connect();
        Toolbar toolbar = main.findViewById(R.id.screen_default_toolbar);
        ListView drawer = main.findViewById(R.id.navigation_drawer);
        // Listed in drawer order, so index i here is drawer item i; the count check below ties the
        // two together.
        Class<?>[] sections = {CameraSectionFragment.class, LayoutSectionFragment.class, ActionsSectionFragment.class,
                AutomacaoSectionFragment.class, AlarmeSectionFragment.class, ConfigurationSectionFragment.class};
        assertEquals(sections.length, drawer.getAdapter().getCount());
        assertEquals(main.getString(R.string.lbl_cams), toolbar.getTitle());
        // Per section, the request the test waits for on the test server after opening it; null
        // where no request is awaited.
        String[] requests = {null, "layoutslist.cgi", "customevents/getcustomevents.cgi", "getdispositivos.cgi", "getAlarmArmed.cgi", null};
        // Walking from last to first ends on the camera section at index 0, which the steps after
        // the loop start from.
        for (int i = sections.length - 1; i >= 0; i--) {
            shadowOf(drawer).performItemClick(i);
            shadowOf(Looper.getMainLooper()).idle();
            // Copied into a local so the lambda below can capture it; requests[i] cannot be
            // captured because i changes.
            String request = requests[i];
            // As a user would, the section is left once it has loaded.
            if (request != null) {
                waitFor(() -> server.lastParams(request) != null);
                // Waits for the section's progress dialog to close, so its response has been
                // applied before the checks.
                waitFor(() -> !MiscUtil.progressDialog.isShowing());
            }
            assertTrue(sections[i].isInstance(shown(main)));
            // The toolbar title must equal the drawer item's text at the same index.
            assertEquals(drawer.getAdapter().getItem(i), toolbar.getTitle());
        }

        // No cameras were selected for the new server, so the camera section shows its empty view.
        waitFor(() -> shown(main).getView().findViewById(R.id.empty_view).isShown());
        shown(main).getView().findViewById(R.id.btn_add_cams).performClick();
        // Waits until the camera list has replaced the section and shows 4 rows.
        waitFor(() -> shown(main) instanceof ListCameraFragment && ((ListView) shown(main).getView()).getCount() == 4);
        // Back pops the camera list, restoring the camera section and its title.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof CameraSectionFragment);
        assertEquals(main.getString(R.string.lbl_cams), toolbar.getTitle());

        Fragment cameras = shown(main);
        // Saved before the configuration change, so the reload applies the dark theme;
        // colorBackgroundThumbnail resolving to thumbnail_dark proves it.
        Prefs.with(main).save(main.getString(R.string.prefs_key_theme_dark), true);
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Delivered directly, as when the activity handles the change itself, so assertSame can
        // show the fragment was kept rather than recreated.
        main.onConfigurationChanged(land);
        TypedValue thumbnail = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorBackgroundThumbnail, thumbnail, true);
        assertEquals(main.getResources().getColor(R.color.thumbnail_dark), thumbnail.data);
        assertSame(cameras, shown(main));

        // Back on the camera section asks before leaving; the positive button of
        // MiscUtil.mMaterialDialog then finishes the activity.
        main.onBackPressed();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(main.getString(R.string.msg_exit_server), message.getText().toString());
        MiscUtil.mMaterialDialog.getPositiveButton().performClick();
        assertTrue(main.isFinishing());
    }
}
