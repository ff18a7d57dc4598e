/*
 * Describes one played recording and, at construction, turns the numeric-string recording type
 * into a readable label for RecordingPlayedHandler to send.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

public class RecordingEvent implements Event {

    private String username;
    private String recordingId;
    private String songTitle;
    private String songArtist;
    /**
     * The only derived field; getRecType returns this label, not the code passed in.
     */
    private String recTypeLabel;

    /**
     * recType "3" or "4" gives Video, while "1", "2" and every other value give Audio, and isDuet
     * adds a "Duet " prefix. For example, ("3", true) yields "Duet Video" and ("7", false) yields
     * "Audio"; a null recType throws NullPointerException from the string switch.
     */
    public RecordingEvent(String username, String recordingId, String songTitle, String songArtist, String recType, boolean isDuet) {
        this.username = username;
        this.recordingId = recordingId;
        this.songTitle = songTitle;
        this.songArtist = songArtist;

        switch (recType) {
            case "1":
                if (isDuet) {
                    recTypeLabel = "Duet Audio";
                } else {
                    recTypeLabel = "Audio";
                }
                break;
            case "2":
                if (isDuet) {
                    recTypeLabel = "Duet Audio";
                } else {
                    recTypeLabel = "Audio";
                }
                break;
            case "3":
                if (isDuet) {
                    recTypeLabel = "Duet Video";
                } else {
                    recTypeLabel = "Video";
                }
                break;
            case "4":
                if (isDuet) {
                    recTypeLabel = "Duet Video";
                } else {
                    recTypeLabel = "Video";
                }
                break;
            default:
                if (isDuet) {
                    recTypeLabel = "Duet Audio";
                } else {
                    recTypeLabel = "Audio";
                }
        }
    }

    public final String getUsername() {
        return username;
    }

    public final String getSongTitle() {
        return songTitle;
    }

    public final String getSongArtist() {
        return songArtist;
    }

    public final String getRecType() {
        return recTypeLabel;
    }
}
