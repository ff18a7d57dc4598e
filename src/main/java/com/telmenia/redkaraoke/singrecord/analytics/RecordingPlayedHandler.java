/*
 * Sends a "Recording Played" custom event to Crashlytics Answers with the username, song title,
 * song artist and type label of a RecordingEvent.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public final class RecordingPlayedHandler implements EventHandler {

    @Override
    public final void handle(Event ev) {
        // Fails with ClassCastException for any other event; the dispatcher maps only
        // RecordingEvent to this handler.
        RecordingEvent event = (RecordingEvent) ev;
        Answers.getInstance().logCustom(new CustomEvent("Recording Played")
                .putCustomAttribute("Username", event.getUsername())
                .putCustomAttribute("Song Title", event.getSongTitle())
                .putCustomAttribute("Song Artist", event.getSongArtist())
                .putCustomAttribute("Rec Type", event.getRecType())
        );
    }
}
