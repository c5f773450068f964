/*
 * Checks session handling against the test server. The session cookie is reused across image
 * refreshes, a 401 on an image reloads the session, a failed reload clears the reloading flag, and
 * an expired session sends the user back to the server list with a timeout dialog. restart
 * replaces the inherited server with one whose sessions last the given number of seconds.
 * waitTimed advances the main looper by 50 ms on each poll so delayed image refreshes can run.
 * shows searches a view tree for a TextView with exactly the given text.
 */
package com.lorvilio.dguard_android.util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.AppTestCase;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.util.WindowUtil;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

public class SessionTest extends AppTestCase {

    private void restart(int sessionSeconds) throws Exception {
        server.stop();
        // Assigned to the inherited field, so later uses in the test and in AppTestCase see the
        // new server.
        server = StandInServer.start(0, sessionSeconds);
    }

    private static void waitTimed(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each poll moves the looper clock 50 ms ahead, running the posts that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // The instanceof check comes before the cast, so the loop body never runs for a view that
        // is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    // Session: the cookie is kept and sent; a 401 "Access Denied" on the images reloads the session and they resume.
    @Test
    public void imagesReloadSession() throws Exception {
        // Ten-second sessions, so the session expires while images are still refreshing.
        restart(10);
        select(addServer("Central", "admin", "admin"), "1=Entrada");
        final long start = System.currentTimeMillis();
        DGuardMainActivity main = connect();
        final String first = SessionManager.getInstance().getSession();
        final ImageView player = main.findViewById(R.id.image_view_fragment);
        waitTimed(() -> player.getDrawable() != null);
        final Drawable shown = player.getDrawable();
        // A new drawable shows that an image refresh has happened.
        waitTimed(() -> player.getDrawable() != shown);
        // The refresh reused the first cookie instead of logging in again.
        assertEquals(first, SessionManager.getInstance().getSession());
        // After more than 9000 ms the ten-second session is at its end, and image requests start
        // getting 401.
        waitTimed(() -> System.currentTimeMillis() - start > 9000);
        // Waits until a different, non-empty cookie shows the session was reloaded.
        waitTimed(() -> !SessionManager.isEmpty() && !first.equals(SessionManager.getInstance().getSession()));
        final Drawable before = player.getDrawable();
        waitTimed(() -> player.getDrawable() != before);
        // No activity was started, so the reload kept the user on this screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    // A session reload that fails (server unreachable) lets a later 401 start another one.
    @Test
    public void failedReloadAllowsAnother() throws Exception {
        select(addServer("Central", "admin", "admin"), "1=Entrada");
        server.stop();
        // Sets the reloading flag, then runs a reload that cannot reach the stopped server; the
        // test waits until that failure clears the flag.
        PabloPicasso.setReloading();
        SessionManager.reloadSessionToken(Robolectric.buildActivity(Activity.class).setup().get());
        waitFor(() -> !PabloPicasso.isReloading());
    }

    // Session: a request after the session expired returns to the server list with its dialog.
    @Test
    public void expiredSession() throws Exception {
        // One-second sessions, so the next request after the wait below finds the session expired.
        restart(1);
        addServer("Central", "admin", "admin");
        DGuardMainActivity main = connect();
        final long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - start > 1000);
        // Clicking drawer item 1 sends a request with the expired session.
        shadowOf((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(1);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerListActivity_.class.getName(), intent.getComponent().getClassName());
        // The stored session is cleared once it has expired.
        assertTrue(SessionManager.isEmpty());
        // Opening the server list with the intent it received shows the timeout dialog, whose
        // message is built from 0 seconds formatted as HH:MM.
        Activity list = Robolectric.buildActivity(ServerListActivity_.class, intent).setup().get();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                list.getString(R.string.msg_session_timeout, WindowUtil.convertSecondToHHMMString(0))));
    }
}
