/*
 * Contract for a karaoke playback fragment that prepares from karaoke info and a video view,
 * reports to a PlayerListener and exposes its state.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.widget.VideoView;

public interface KaraokePlayer2 {
    void prepare(KaraokeInfo karaokeInfo, VideoView videoView);
    void stop();
    void setSource(String path);
    boolean isReady();
    void release();
    void setPlayerListener(PlayerListener listener);
    boolean isPlaying();
    long getPosition();
}
