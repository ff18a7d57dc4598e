package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.content.Context;
import android.text.SpannableString;

/**
 * Prepares user text (bios, comments, messages) for a TextView. The platform font draws the emoji
 * the text holds, so the text is handed back as a Spannable ("" for no text).
 */
public final class EmojiSpanUtils {
    /**
     * Null text gives an empty Spannable, never null.
     */
    public static CharSequence applyEmojiSpans(String text, Context context) {
        return new SpannableString(text == null ? "" : text);
    }
}
