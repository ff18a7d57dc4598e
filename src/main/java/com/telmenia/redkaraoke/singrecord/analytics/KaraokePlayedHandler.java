/*
 * Sends a "Karaoke Played" custom event to Crashlytics Answers with the fields of a KaraokeInfo2,
 * but only for sessions that reach a minimum duration.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public final class KaraokePlayedHandler implements EventHandler {

    @Override
    public final void handle(Event ev) {
        // Any other Event type throws ClassCastException here, which AnalyticsDispatcher catches
        // and reports to Crashlytics.
        KaraokeInfo2 event = (KaraokeInfo2) ev;

        // The bound is inclusive: a duration of 30000 is logged, while 29999 sends nothing at all.
        if (event.getDuration() >= 30000) {
            // GAP is the only numeric attribute; every other value, including the yes/no fields,
            // goes out as a string.
            Answers.getInstance().logCustom(new CustomEvent("Karaoke Played")
                    .putCustomAttribute("User ID", event.getUserId())
                    .putCustomAttribute("Username", event.getUsername())
                    .putCustomAttribute("Karaoke Title", event.getKaraokeTitle())
                    .putCustomAttribute("Karaoke Artist", event.getKaraokeArtist())
                    .putCustomAttribute("Privacy", event.getPrivacy())
                    .putCustomAttribute("Upload Success", event.getUploadSuccess())
                    .putCustomAttribute("Video Effect Selected", event.getVideoEffect())
                    .putCustomAttribute("Audio Effect Selected", event.getAudioEffect())
                    .putCustomAttribute("Percent Sung", event.getPercentSung())
                    .putCustomAttribute("View Mode", event.getViewMode())
                    .putCustomAttribute("Rec Type", event.getRecType())
                    .putCustomAttribute("GAP", event.getGap())
                    .putCustomAttribute("Use HeadPhones", event.getUseHeadphones())
                    .putCustomAttribute("Volume", event.getVolume())
                    .putCustomAttribute("User VIP", event.getVip()));
        }
    }
}
