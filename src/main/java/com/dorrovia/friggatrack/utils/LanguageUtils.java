/*
 * Maps the language code held by Storage to a Locale and to a fixed integer per language, and
 * applies that Locale through MultiLanguages.
 */
package com.dorrovia.friggatrack.utils;

import android.content.Context;

import com.dorrovia.friggatrack.model.Config;
import com.hjq.language.MultiLanguages;

import java.util.Locale;

public final class LanguageUtils {

    /**
     * Returns whatever MultiLanguages.setAppLanguage reports for the locale that getLocale
     * chooses.
     */
    public static boolean updateLocale(Context context) {
        return MultiLanguages.setAppLanguage(context, getLocale());
    }

    /**
     * "zh" maps to simplified Chinese, the ten listed codes to a language-only Locale such as new
     * Locale("ko"), and anything else, "en" included, to English. A null stored language makes the
     * String switch throw NullPointerException.
     */
    public static Locale getLocale() {
        String language = Storage.getLanguage();
        switch (language) {
            case "zh":
                return Locale.SIMPLIFIED_CHINESE;
            case "ko":
            case "pt":
            case "ja":
            case "ru":
            case "es":
            case "de":
            case "it":
            case "fr":
            case "tr":
            case "th":
                return new Locale(language);
            default:
                return Locale.ENGLISH;
        }
    }

    /**
     * Each supported code has a fixed number, e.g. "ko" gives 8. An unlisted code follows Config's
     * default language instead, giving 2 for "zh" and 1 otherwise, whereas getLocale always falls
     * back to English.
     */
    public static int getLanCheckVersion() {
        switch (Storage.getLanguage()) {
            case "zh":
                return 2;
            case "ko":
                return 8;
            case "pt":
                return 9;
            case "ja":
                return 10;
            case "ru":
                return 4;
            case "es":
                return 5;
            case "de":
                return 6;
            case "it":
                return 12;
            case "fr":
                return 7;
            case "tr":
                return 3;
            case "th":
                return 11;
            case "en":
                return 1;
            default:
                if ("zh".equals(Config.getDefaultLanguage())){
                    return 2;
                }
                return 1;
        }

    }
}
