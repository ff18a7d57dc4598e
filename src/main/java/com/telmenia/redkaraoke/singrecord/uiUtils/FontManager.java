/*
 * Maps integer style constants to typefaces loaded from the app's font assets. Each loaded
 * typeface is kept in a field, so a later request for the same style on the same instance reuses
 * it. getInstance hands out a new FontManager on every call, so that reuse lasts only while the
 * caller keeps the returned object.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.content.Context;
import android.graphics.Typeface;

public final class FontManager {
    /**
     * Style keys passed to getTypeface: ICONS selects the icon font, and the others select weights
     * of the text font.
     */
    public static final int MEDIUM = 2;
    public static final int BOLD = 1;
    public static final int BOOK = 3;
    public static final int ICONS = 0;
    public static final int LIGHT = 4;
    private static FontManager instance = null;
    public Typeface boldFont;
    public Typeface bookFont;
    public Typeface lightFont;
    public Typeface materialFont;
    public Typeface mediumFont;

    public static FontManager getInstance() {
        // Both branches assign a new FontManager, so no cached typeface carries over from one
        // getInstance call to the next.
        if (instance == null) {
            instance = new FontManager();
        } else {
            instance = new FontManager();
        }
        return instance;
    }

    public Typeface getTypeface(final Context c, final int style) {
        Typeface tp = null;
        if (c == null) {
            tp = Typeface.createFromAsset(c.getAssets(), "fonts/Gotham-Rounded-Book.ttf");
        } else {
            switch (style) {
                case ICONS:
                    if (materialFont == null) {
                        materialFont = Typeface.createFromAsset(c.getAssets(), "fonts/material.ttf");
                    }
                    tp = materialFont;
                    break;
                case MEDIUM:
                    if (mediumFont == null) {
                        mediumFont = Typeface.createFromAsset(c.getAssets(), "fonts/GothamRnd-Medium.otf");
                    }
                    tp = mediumFont;
                    break;

                case BOLD:
                    if (boldFont == null) {
                        boldFont = Typeface.createFromAsset(c.getAssets(), "fonts/GothamRnd-Bold.otf");
                    }
                    tp = boldFont;
                    break;

                case BOOK:
                    if (bookFont == null) {
                        bookFont = Typeface.createFromAsset(c.getAssets(), "fonts/Gotham-Rounded-Book.ttf");
                    }
                    tp = bookFont;
                    break;
                case LIGHT:
                    if (lightFont == null) {
                        lightFont = Typeface.createFromAsset(c.getAssets(), "fonts/gothamrnd-light.ttf");
                    }
                    tp = lightFont;
                    break;

                // An unknown style value loads the book font afresh on every call instead of using
                // the bookFont field.
                default:
                    tp = Typeface.createFromAsset(c.getAssets(), "fonts/Gotham-Rounded-Book.ttf");

            }
        }
        return tp;
    }
}
