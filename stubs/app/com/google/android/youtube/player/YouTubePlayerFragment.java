// Stand-in for the YouTube Android Player API: there is no YouTube service here, so initialize() gives (on the main looper) a player that can load
// no video: each cued video fails with a network error, and it never plays.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerFragment.this, new YouTubePlayer() {
                    private PlayerStateChangeListener states;

                    public void cueVideo(String videoId) {
                        main.post(new Runnable() {
                            public void run() {
                                if (states != null) states.onError(ErrorReason.NETWORK_ERROR);
                            }
                        });
                    }
                    public void play() {}
                    public void pause() {}
                    public void release() {}
                    public void seekToMillis(int millis) {}
                    public int getCurrentTimeMillis() { return 0; }
                    public int getDurationMillis() { return 0; }
                    public boolean isPlaying() { return false; }
                    public void setShowFullscreenButton(boolean show) {}
                    public void setPlayerStyle(PlayerStyle style) {}
                    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) { states = listener; }
                    // The playback listener is dropped, so no playback event arrives; the real
                    // player reports them.
                    public void setPlaybackEventListener(PlaybackEventListener listener) {}
                }, false);
            }
        });
    }
}
