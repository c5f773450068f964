/*
 * Handles the Accept button of the terms dialog: it closes the dialog, shows the splash layout,
 * and after 3000 ms runs DelayedStartRunnable, which reaches the activity through this listener's
 * splashScreen field.
 */
package com.lorvilio.dguard_android.activitys;

import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lorvilio.dguard_android.R;

class AcceptTermsClickListener implements View.OnClickListener {

    final SplashScreen splashScreen;
    final AlertDialog termsAndPolicyDialog;

    AcceptTermsClickListener(final SplashScreen splashScreen, final AlertDialog termsAndPolicyDialog) {
        this.splashScreen = splashScreen;
        this.termsAndPolicyDialog = termsAndPolicyDialog;
    }

    @Override
    public void onClick(View view) {
        this.termsAndPolicyDialog.dismiss();
        splashScreen.setContentView(R.layout.activity_splash);
        new Handler().postDelayed(new DelayedStartRunnable(this), 3000);
    }
}
