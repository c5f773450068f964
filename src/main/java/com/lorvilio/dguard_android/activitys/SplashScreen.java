/*
 * Reads the saved acceptance flag at launch and either builds the terms dialog or shows the splash
 * layout and schedules the move to the server list. The dialog's buttons, its Back key and its two
 * link spans are small classes that each hold this activity and call back into it; accepting goes
 * through AcceptTermsClickListener and DelayedStartRunnable to the same save, start and finish
 * steps the accepted path runs inline.
 */
package com.lorvilio.dguard_android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;

import me.alexrs.prefs.lib.Prefs;

/**
 * Splash screen shown on every start. While the terms are not accepted it shows them in a dialog
 * first; once accepted, after a fixed delay, it opens the server list.
 */
public class SplashScreen extends AppCompatActivity {

    private int count = 0;
    /**
     * Static, so it holds the flag read by the latest onCreate for the whole class; a key never
     * saved reads as false.
     */
    static Boolean accepted;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                accepted = Prefs.with(this)
                        .getBoolean(getString(R.string.prefs_key_acceptance), false);
        String text = getResources().getString(R.string.lgpd_terms_and_licence);

        // This path returns before setContentView, so the dialog stands over an empty window until
        // AcceptTermsClickListener sets the splash layout.
        if (!accepted) {
            showTermsDialog(text);
            return;
        }

        setContentView(R.layout.activity_splash);

        // Same steps as DelayedStartRunnable: save true, open the server list, then finish so
        // going back from that list does not return to the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Prefs.with(getApplicationContext())
                        .save(getString(R.string.prefs_key_acceptance), true);

                Intent intent = new Intent(SplashScreen.this, ServerListActivity_.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    /**
     * The two link labels follow the terms text, each under its span. Not cancelable, so only the
     * buttons or back (the key listener) leave it.
     */
    private void showTermsDialog(String text) {
        View view = getLayoutInflater().inflate(R.layout.dialog_terms, null);
        String terms = getString(R.string.lbl_terms_link);
        String policy = getString(R.string.lbl_policy_link);

        SpannableString spannable = new SpannableString(text + "\n\n" + terms + "\n" + policy);
        // The + 2 skips the two newlines. With a 100-char text, a 5-char terms label and a 6-char
        // policy label, terms spans 102 to 107, the + 1 skips one newline, and policy spans 108 to
        // 114.
        int start = text.length() + 2;
        spannable.setSpan(new LgpdTermsSpan(this), start, start + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start += terms.length() + 1;
        spannable.setSpan(new PrivacyPolicySpan(this), start, start + policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textTerms = (TextView) view.findViewById(R.id.text_terms);
        textTerms.setText(spannable);
        // Without this movement method the TextView does not pass taps on to the ClickableSpans.
        textTerms.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.title_terms)
                .setView(view)
                .setCancelable(false)
                .create();
        dialog.setOnKeyListener(new SplashScreenKeyListener(this));
        view.findViewById(R.id.button_accept).setOnClickListener(new AcceptTermsClickListener(this, dialog));
        view.findViewById(R.id.button_decline).setOnClickListener(new DeclineClickListener(this));
        dialog.show();
    }
}
