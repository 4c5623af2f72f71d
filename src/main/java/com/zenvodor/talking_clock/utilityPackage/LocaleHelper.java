/*
 * Builds a context whose resources resolve in one chosen language, starting from a copy of the
 * current configuration so that all its other settings stay as they were.
 */
package com.zenvodor.talking_clock.utilityPackage;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Returns a context whose configuration uses the given language.
     */
    public static Context setLocale(Context context, String language) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }
}
