/*
 * Clickable span over the policy label in the terms dialog: a tap opens a fixed web address with
 * ACTION_VIEW from the splash screen, and updateDrawState keeps the link colour while removing the
 * underline.
 */
package com.lorvilio.dguard_android.activitys;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class PrivacyPolicySpan extends ClickableSpan {

    final SplashScreen splashScreen;

    PrivacyPolicySpan(final SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    public void onClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://lgpd.company.example/app/dguard/policy/pt-br"));
        splashScreen.startActivity(browserIntent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
