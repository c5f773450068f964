/*
 * Tests SplashScreen against the acceptance flag that Prefs stores under prefs_key_acceptance.
 * With the flag set, no terms dialog appears and ServerListActivity_ starts after the splash
 * delay. Without it, a terms dialog with two links opens, and accepting it saves the flag.
 * Declining or pressing Back calls System.exit(0), which a temporary SecurityManager turns into an
 * exception, and saves false.
 */
package com.lorvilio.dguard_android.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

import me.alexrs.prefs.lib.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Resolved once per test instance; Robolectric gives each test fresh preferences, so tests
     * that do not save start without the flag.
     */
    private final String key = RuntimeEnvironment.getApplication().getString(R.string.prefs_key_acceptance);

    private Prefs prefs() {
        return Prefs.with(RuntimeEnvironment.getApplication());
    }

    /**
     * One child in the content view is the splash layout; nothing starts by 2900 ms, but something
     * has started by 3000 ms, pinning the delay to (2900, 3000] ms.
     */
    private void assertListAfterSplash(SplashScreen splash) {
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ServerListActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test // start
    public void startShowsSplashThenServerList() {
        // Saving true before the build skips the terms, which the null dialog check below
        // confirms.
        prefs().save(key, true);
        assertListAfterSplash(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test // terms: accept
    public void acceptSavesFlagAndLaterStartSkipsTerms() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        TextView text = terms.findViewById(R.id.text_terms);
        Spanned spanned = (Spanned) text.getText();
        // Expects two links in order, terms then policy, each covering exactly its label text.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertTrue(spanned.toString().startsWith(splash.getString(R.string.lgpd_terms_and_licence)));
        assertEquals(splash.getString(R.string.lbl_terms_link), spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        assertEquals(splash.getString(R.string.lbl_policy_link), spanned.subSequence(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])).toString());
        // getNextStartedActivity consumes each recorded intent, so the second pass reads the
        // second link's ACTION_VIEW intent.
        for (ClickableSpan link : links) {
            link.onClick(text);
            assertEquals(Intent.ACTION_VIEW, shadowOf(splash).getNextStartedActivity().getAction());
        }

        // Accepting closes the dialog; the same splash instance then goes through the usual timing
        // check.
        terms.findViewById(R.id.button_accept).performClick();
        assertFalse(terms.isShowing());
        assertListAfterSplash(splash);
        assertTrue(prefs().getBoolean(key, false));

        // Clearing the recorded dialog makes the null check below refer only to the second start.
        ShadowDialog.reset();
        assertListAfterSplash(Robolectric.buildActivity(SplashScreen.class).setup().get());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test // terms: decline and Back save the refusal and exit
    public void declineAndBackSaveRefusalAndExit() {
        // Kept so the finally block can restore it whatever happens.
        SecurityManager previous = System.getSecurityManager();
        // checkExit turns System.exit into a SecurityException carrying the status, so the JVM
        // keeps running; the empty checkPermission allows everything else, including restoring the
        // old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Robolectric.buildActivity(SplashScreen.class).setup();
            Dialog terms = ShadowDialog.getLatestDialog();
            try {
                terms.findViewById(R.id.button_decline).performClick();
                fail("no exit");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
            // The default of true means a false result proves false was written, not that the flag
            // is missing.
            assertFalse(prefs().getBoolean(key, true));

            // Set to true again, so the next check proves that Back itself writes false.
            prefs().save(key, true);
            // The key-down is dispatched outside the try, so an exit on key-down would fail the
            // test; the exit must come on key-up.
            terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            try {
                terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                fail("no exit");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
            assertFalse(prefs().getBoolean(key, true));
        } finally {
            // Restores the previous manager even if an assertion failed.
            System.setSecurityManager(previous);
        }
    }
}
