package com.lorvilio.dguard_android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;

import me.alexrs.prefs.lib.Prefs;

/**
 * Splash screen shown on every start; after a fixed delay it records acceptance of the terms and
 * opens the server list.
 */
public class SplashScreen extends AppCompatActivity {

    private int count = 0;
    static Boolean accepted;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                // False when the acceptance flag was never saved, as on a first run.
                accepted = Prefs.with(this)
                        .getBoolean(getString(R.string.prefs_key_acceptance), false);
        String text = getResources().getString(R.string.lgpd_terms_and_licence);

        setContentView(R.layout.activity_splash);

        // After 3000 ms the flag is saved as true. finish() drops the splash so back from the
        // server list does not return here.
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

}
