// Stand-in for MultiLanguages (com.hjq.language, not served by any registry here): keeps the app's chosen Locale in
// SharedPreferences and gives contexts whose configuration uses it.
package com.hjq.language;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class MultiLanguages {
    private static final String PREFS = "language_setting";
    private static final String KEY_LOCALE = "key_language";
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    /** A context over base whose configuration carries the chosen language (the system's until one is set). */
    public static Context attach(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(getAppLanguage(base));
        return base.createConfigurationContext(config);
    }

    /** Stores and applies the language; returns whether it differs from the one in use before. */
    public static boolean setAppLanguage(Context context, Locale locale) {
        if (locale.equals(getAppLanguage(context))) return false;
        prefs(context).edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        if (application != null && application.getResources() != context.getResources()) {
            apply(application.getResources(), locale);
        }
        return true;
    }

    private static Locale getAppLanguage(Context context) {
        String tag = prefs(context).getString(KEY_LOCALE, null);
        return tag != null ? Locale.forLanguageTag(tag) : context.getResources().getConfiguration().getLocales().get(0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
