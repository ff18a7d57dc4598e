/*
 * Loads the icon typeface from the app's assets and logs any failure to Crashlytics.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.crashlytics.android.Crashlytics;

public final class IconFontLoader {
    public static Typeface loadIconTypeface(final AssetManager assets) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(assets, "fonts/materialdesignicons-webfont.ttf");
        } catch (final Exception ex) {
            Crashlytics.logException(ex);
        }
        return typeface;
    }
}
