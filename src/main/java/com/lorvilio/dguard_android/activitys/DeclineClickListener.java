/*
 * Handles the Decline button: it saves acceptance as false so the next launch shows the terms
 * again, then ends the whole process with System.exit.
 */
package com.lorvilio.dguard_android.activitys;

import android.view.View;

import com.lorvilio.dguard_android.R;

import me.alexrs.prefs.lib.Prefs;

class DeclineClickListener implements View.OnClickListener {

    final SplashScreen splashScreen;

    DeclineClickListener(final SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    public void onClick(View view) {
        Prefs.with(splashScreen.getApplicationContext())
                .save(splashScreen.getString(R.string.prefs_key_acceptance), false);
        System.exit(0);
    }
}
