/*
 * Drives the app headlessly under Robolectric: it builds the splash activity and advances the
 * paused main looper's clock. It then reads which activity the splash started and builds that one.
 * The resulting window is rendered offscreen at a fixed 480x800 size, and its visible texts are
 * printed by a recursive walk.
 */
package com.lorvilio.dguard_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilio.dguard_android.activitys.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): launches SplashScreen as a user starts the app, accepts the terms on
 * a first start, lets the 3 s splash pass, then writes the screen reached to target/screen.png and
 * prints its texts. Run by name only; not part of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestCase {

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, so the splash's own start logic, including any
        // terms dialog, has run by the next line.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // getLatestDialog is null when no dialog was shown, as when the terms were accepted
        // before, hence the null check.
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing()) {
            terms.findViewById(R.id.button_accept).performClick();
        }
        // Moves the main looper's clock forward 3000 ms and runs the tasks due by then, such as
        // the splash's delayed start of the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // The recorded Intent names the next activity only by class name, so Class.forName plus
        // asSubclass turn it into a class Robolectric can build.
        Activity screen = Robolectric.buildActivity(Class.forName(
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName())
                .asSubclass(Activity.class)).setup().get();

        View root = screen.getWindow().getDecorView();
        // EXACTLY specs force the 480x800 size with no real display; layout then places the tree
        // in that box, matching the bitmap drawn into below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file; the target directory must already exist or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality 100 argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (target/screen.png)");
        printTexts(root);
    }

    /**
     * Pre-order walk: a view that is INVISIBLE or GONE is skipped with its whole subtree, and
     * buttons print too since Button extends TextView.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
