package com.telmenia.redkaraoke.singrecord.util;

import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * Plays the backing track of the player screens: an audio file, or the sound of a duet video
 * already loaded in a VideoView. The file is prepared at once and plays from play().
 */
public final class AudioPlayer {
    private MediaPlayer mediaPlayer;
    private VideoView videoView;
    private byte tone;
    private boolean prepared;

    /**
     * prepare() blocks the calling thread; on failure the error is logged and prepared stays
     * false, so play() does nothing.
     */
    public AudioPlayer(String path) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            prepared = true;
        } catch (Exception e) {
            AppLog.error("AudioPlayer", path, e);
        }
    }

    /** tone: pitch shift in semitones, applied when playing. */
    public AudioPlayer(String path, byte tone) {
        // tone 0 means no pitch shift.
        this(path);
        this.tone = tone;
    }

    /**
     * mediaPlayer stays null here; every method checks videoView first.
     */
    public AudioPlayer(VideoView videoView) {
        this.videoView = videoView;
    }

    public void play() {
        if (videoView != null) {
            videoView.start();
            return;
        }
        if (!prepared) {
            return;
        }
        mediaPlayer.start();
        if (tone != 0) {
            // Factor 2^(tone/12): tone 12 gives 2.0, an octave up; tone -12 gives 0.5.
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setPitch((float) Math.pow(2, tone / 12.0)));
        }
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        } else {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (videoView != null) {
            videoView.stopPlayback();
        } else {
            // stop() only on a prepared player; release always runs, after which this object
            // cannot play again.
            if (prepared)
                mediaPlayer.stop();
            mediaPlayer.release();
            prepared = false;
        }
    }

    public boolean isPlaying() {
        // False while unprepared, without touching the player.
        return videoView != null ? videoView.isPlaying() : prepared && mediaPlayer.isPlaying();
    }

    public int getPosition() {
        return videoView != null ? videoView.getCurrentPosition() : prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getCurrentPosition() {
        return getPosition();
    }
}
