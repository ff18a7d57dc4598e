package com.telmenia.redkaraoke.singrecord.player;

/**
 * Events of a YouTube clip shown by YoutubeViewer or YoutubeViewerApi.
 */
public interface VideoEventListener {
    void onVideoLoaded();
    void onVideoStarted();
    void onVideoResumed();
    void onVideoPaused();
    void onVideoStopped();
    void onVideoReady();
    void onVideoEnded();
    void onVideoBuffering();
    /**
     * Both values are in milliseconds. YoutubeViewerApi sends them about every 500 ms from a
     * worker thread.
     */
    void onVideoPosition(double position, double duration);
}
