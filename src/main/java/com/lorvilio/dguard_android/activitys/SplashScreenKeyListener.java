/*
 * Handles keys while the terms dialog is open: a completed Back press counts as a decline, saving
 * acceptance as false and exiting the process; other keys return false for normal handling.
 */
package com.lorvilio.dguard_android.activitys;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lorvilio.dguard_android.R;

import me.alexrs.prefs.lib.Prefs;

class SplashScreenKeyListener implements DialogInterface.OnKeyListener {

    final SplashScreen splashScreen;

    SplashScreenKeyListener(final SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Only ACTION_UP that was not canceled, so one press acts once and an aborted press does
        // nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
            Prefs.with(splashScreen.getApplicationContext())
                    .save(splashScreen.getString(R.string.prefs_key_acceptance), false);
            System.exit(0);
            return true;
        }

        return false;
    }
}
