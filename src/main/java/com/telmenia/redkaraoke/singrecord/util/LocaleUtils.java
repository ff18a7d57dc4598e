/*
 * Resolves the UI language. getLanguageCode maps the device locale to a supported code.
 * applyLocale pushes the language saved in AppPreferences into the activity's resources and copies
 * it into AppConfig.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.telmenia.redkaraoke.R;

import java.util.Locale;

/**
 * Utility class with static functions to apply language to the app
 */
public final class LocaleUtils {

    public static String getLanguageCode() {
        String lang = Locale.getDefault().getLanguage();
        // The two literals differ, so this override never applies.
        if ("rk".equalsIgnoreCase("tcms")) {
            lang = "es";
        }
        // The ten listed codes pass through unchanged; any other code, e.g. "ko", becomes "en".
        if (!(lang.equals("es") || lang.equals("ja") || lang.equals("pt") || lang.equals("fr") || lang.equals("de") || lang.equals("in") || lang.equals("zh") || lang.equals("vi") || lang.equals("it") || lang.equals("ru")))
            lang = "en";
        return lang;
    }

    public static void applyLocale(Activity activity) {

        try {
            // The offline alert only informs the user; the locale is applied either way.
            if (!new NetworkUtils().isNetworkAvailable(activity)) {
                RecordDialogs.showAlertOkDismissable(activity, R.string.internetaccess, R.string.nointernet2);
            }

            String lang = AppPreferences.getLanguage();

            android.content.res.Resources res = activity.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            conf.locale = new Locale(lang);
            // Resource lookups made after this call use the new locale; text already shown on
            // screen keeps its old language.
            res.updateConfiguration(conf, dm);
            // The language code is stored in AppConfig.songTitle and AppConfig.languageCode.
            AppConfig.songTitle = lang;
            AppConfig.languageCode = lang;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
