package com.lorvilio.dguard_android;

import android.app.Application;

import java.util.Locale;

public class DGuardApplication extends Application {

    /**
     * A null code means the device's language. Anything other than pt or es reads as en, the
     * three languages the settings offer.
     */
    public String getLanguage(String language) {
        if (language == null) {
            language = Locale.getDefault().getLanguage();
        }
        if (!language.equals("pt") && !language.equals("es")) {
            language = "en";
        }
        return language;
    }
}
