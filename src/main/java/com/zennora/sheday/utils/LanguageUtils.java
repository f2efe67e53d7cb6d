package com.zennora.sheday.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zennora.sheday.R;

import java.util.Locale;

/**
 * The languages the app has strings for: codes ("lang" or "lang_COUNTRY") with their display
 * names in parallel, and applying one to the app's resources.
 */
public class LanguageUtils {

    public static String defaultLanguage = "en";

    public static String[] getLanguageEntries(Context context) {
        return context.getResources().getStringArray(R.array.language_entries);
    }

    public static String[] getLanguageValues(Context context) {
        return context.getResources().getStringArray(R.array.language_values);
    }

    public static void setLanguage(Context context, String code) {
        // Splits "lang_COUNTRY" at the underscore. "pt_BR" gives language "pt" and country "BR"; a
        // code without an underscore gives a language-only locale.
        String[] parts = code.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        // The application context's resources are changed rather than the caller's, so every
        // context reading them gets the new locale.
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
