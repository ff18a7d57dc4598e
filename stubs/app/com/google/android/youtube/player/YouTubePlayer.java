// Stand-in for the YouTube Android Player API: the player and its callbacks (the only player made here loads no video, see YouTubePlayerFragment).
package com.google.android.youtube.player;

public interface YouTubePlayer {
    /**
     * Only DEFAULT here; the YouTube API also has MINIMAL and CHROMELESS.
     */
    enum PlayerStyle { DEFAULT }

    /**
     * Only NETWORK_ERROR here; the real enum lists many more reasons.
     */
    enum ErrorReason { NETWORK_ERROR }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();
        void onLoaded(String videoId);
        void onAdStarted();
        void onVideoStarted();
        void onVideoEnded();
        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();
        void onPaused();
        void onStopped();
        void onBuffering(boolean isBuffering);
        void onSeekTo(int newPositionMillis);
    }

    void cueVideo(String videoId);
    void play();
    void pause();
    void release();
    void seekToMillis(int millis);
    int getCurrentTimeMillis();
    int getDurationMillis();
    boolean isPlaying();
    void setShowFullscreenButton(boolean show);
    void setPlayerStyle(PlayerStyle style);
    void setPlayerStateChangeListener(PlayerStateChangeListener listener);
    void setPlaybackEventListener(PlaybackEventListener listener);
}
