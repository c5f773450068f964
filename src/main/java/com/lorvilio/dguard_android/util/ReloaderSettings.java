/*
 * Language is applied before the theme. A null context makes reload do nothing.
 */
package com.lorvilio.dguard_android.util;

import android.content.Context;

import com.lorvilio.dguard_android.R;

import java.util.Locale;

import me.alexrs.prefs.lib.Prefs;

// Reapplies the saved language and theme settings
public class ReloaderSettings {

    public static void reload(Context context) {
        if (context != null) {
            reloadLanguage(context);
            reloadStyle(context);
        }
    }

    private static void reloadStyle(Context context) {
        int style;
        // Dark theme only when the theme_dark preference is true; a missing preference means
        // light. The style is set on both the application context and the given context.
        boolean isDarken = Prefs.with(context).getBoolean(context.getString(R.string.prefs_key_theme_dark), false);
        if(isDarken)
            style = R.style.AppTheme_Dark;
        else
            style = R.style.AppTheme_Light;
        context.getApplicationContext().setTheme(style);
        context.setTheme(style);
    }

    private static void reloadLanguage(Context context) {
        String language = Prefs.with(context.getApplicationContext()).getString("language", null);
        // Nothing is applied when no language has been saved.
        if (language != null) {
            ContextWrapper.wrap(context, new Locale(language));
        }
    }
}
