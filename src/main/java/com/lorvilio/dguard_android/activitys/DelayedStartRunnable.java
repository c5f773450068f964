/*
 * Runs 3000 ms after the terms are accepted: it stores acceptance as true, opens the server list
 * with CLEAR_TOP and finishes the splash screen. On this path the flag is written when the delay
 * ends, not at the tap.
 */
package com.lorvilio.dguard_android.activitys;

import android.content.Intent;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;

import me.alexrs.prefs.lib.Prefs;

class DelayedStartRunnable implements Runnable {

    final AcceptTermsClickListener clickListener;

    DelayedStartRunnable(final AcceptTermsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        Prefs.with(clickListener.splashScreen.getApplicationContext())
                .save(clickListener.splashScreen.getString(R.string.prefs_key_acceptance), true);

        Intent intent = new Intent(clickListener.splashScreen, ServerListActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        clickListener.splashScreen.startActivity(intent);
        clickListener.splashScreen.finish();
    }
}
