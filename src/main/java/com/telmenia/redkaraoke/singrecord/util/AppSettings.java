package com.telmenia.redkaraoke.singrecord.util;

import android.graphics.Typeface;

/**
 * Shared state of the player screens: fonts, ad counters and the state of the song being sung.
 */
public final class AppSettings {
    public static Typeface iconFont, iconTypeface, tcmsFont, altLyricsTypeface, lyricsFont, lyricsTypeface;
    public static Typeface boldTypeface, BOOK_TYPEFACE, MEDIUM_TYPEFACE, customTypeface;
    /**
     * adInterval starts at 1; the other counters start at 0.
     */
    public static int adInterval = 1, playerOpenCount, cameraRotation, playPosition;
    public static String userType = "", duetId = "";
    public static boolean isProcessing, copyInProgress, downloading, headsetAudioActive, useHeadphones;
    public static boolean isSingAlong, isDuet, cameraActive, recordingSaved;
    /**
     * Held as Object: readers must cast to the type the writer stored.
     */
    public static Object currentKaraoke, currentKaraokeInfo, recordingFile;
}
