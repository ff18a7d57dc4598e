/*
 * Holds the details of one karaoke session, mostly as strings, read by KaraokePlayedHandler when
 * the object is dispatched as an event. Several fields start with placeholder values such as
 * "Unknown", "False", "None" and "0", so an unset field still reports readable text; fields
 * without an initializer stay null. Only some fields have setters, and markPlayed is one-way:
 * nothing here clears the played flag.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

public class KaraokeInfo2 implements Event {

    private String userId;
    private String username;
    private String karaokeTitle;
    private String karaokeArtist;
    private String privacy = "Unknown";
    /**
     * Yes/no values such as this and useHeadphones are kept as strings, not booleans, and are sent
     * to analytics as text.
     */
    private String uploadSuccess = "False";
    private String percentSung;
    private String viewMode;
    private String recType;
    private String vip;
    /**
     * An int, so it goes out as a numeric attribute, unlike the string fields.
     */
    private int gap = 0;
    private String useHeadphones = "False";
    private boolean played = false;

    /**
     * Kept as a string; the default is the text "0", not a number.
     */
    private String volume = "0";
    /**
     * Compared with 30000 by KaraokePlayedHandler; the default of 0 is below that threshold.
     */
    private int duration = 0;

    private String videoEffect = "None";
    private String audioEffect = "None";

    public final String getUserId() {
        return userId;
    }

    public final String getUsername() {
        return username;
    }

    public final String getKaraokeTitle() {
        return karaokeTitle;
    }

    public final String getKaraokeArtist() {
        return karaokeArtist;
    }

    public final String getPrivacy() {
        return privacy;
    }

    public final void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public final String getUploadSuccess() {
        return uploadSuccess;
    }

    public final void setUploadSuccess(String uploadSuccess) {
        this.uploadSuccess = uploadSuccess;
    }

    public final String getVideoEffect() {
        return videoEffect;
    }

    public final String getAudioEffect() {
        return audioEffect;
    }

    public final void setAudioEffect(String audioEffect) { this.audioEffect = audioEffect; }

    public final String getPercentSung() {
        return percentSung;
    }

    public final void setPercentSung(String percentSung) {
        this.percentSung = percentSung;
    }

    public final String getViewMode() {
        return viewMode;
    }

    public final String getRecType() {
        return recType;
    }

    public final String getVip() {
        return vip;
    }

    public final int getGap() {
        return gap;
    }

    public final void setGap(int gap) {
        this.gap = gap;
    }

    public final String getUseHeadphones() {
        return useHeadphones;
    }

    public final void setUseHeadphones(String useHeadphones) { this.useHeadphones = useHeadphones; }

    public final boolean  isPlayed() {
        return played;
    }

    public final void markPlayed() {
        played = true;
    }

    public final String getVolume() {
        return volume;
    }

    public final void setVolume(String volume) {
        this.volume = volume;
    }

    public final int getDuration() {
        return duration;
    }
}
