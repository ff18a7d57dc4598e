package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

/**
 * View that plays a YouTube clip in a YouTube player fragment placed inside it, and passes the
 * player's events to a VideoEventListener. A clip that fails to play is reported (sf.php).
 */
public class YoutubeViewerApi extends FrameLayout implements YouTubePlayer.OnInitializedListener {
    private YouTubePlayer player;
    private String karaokeId;
    private String youtubeId;
    private VideoEventListener listener;

    public YoutubeViewerApi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Activity activity, String karaokeId, String youtubeId, VideoEventListener listener) {
        this.karaokeId = karaokeId;
        this.youtubeId = youtubeId;
        this.listener = listener;
        YouTubePlayerFragment fragment = new YouTubePlayerFragment();
        // The fragment is placed into the container that has this view's id, so the view needs an
        // id in the layout.
        activity.getFragmentManager().beginTransaction().replace(getId(), fragment).commit();
        fragment.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    /**
     * Before initialization succeeds, or after stop(), play, pause and getPosition do nothing or
     * return 0.
     */
    public void play() {
        if (player != null) {
            player.play();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            // Clearing the field also ends any position thread, because its loop runs only while
            // player == youTubePlayer.
            player.release();
            player = null;
        }
    }

    public long getPosition() {
        return player != null ? player.getCurrentTimeMillis() : 0;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer, boolean wasRestored) {
        player = youTubePlayer;
        youTubePlayer.setShowFullscreenButton(false);
        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            public void onLoading() {
            }

            public void onLoaded(String videoId) {
                // The listener's onVideoReady comes from onLoaded. The listener's onVideoLoaded is
                // sent once initialization finishes.
                listener.onVideoReady();
            }

            public void onAdStarted() {
            }

            public void onVideoStarted() {
                listener.onVideoStarted();
            }

            public void onVideoEnded() {
                listener.onVideoEnded();
            }

            public void onError(YouTubePlayer.ErrorReason reason) {
                // The report runs on its own thread so that this callback does not wait on it.
                new Thread(new Runnable() {
                    public void run() {
                        RedKaraokeWebService.addPerformerFromUser(karaokeId);
                    }
                }).start();
            }
        });
        youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            public void onPlaying() {
                listener.onVideoResumed();
                // Each onPlaying starts a new poller. It stops once the player is stopped,
                // replaced or no longer playing, and any exception ends it silently.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            while (player == youTubePlayer && youTubePlayer.isPlaying()) {
                                listener.onVideoPosition(youTubePlayer.getCurrentTimeMillis(), youTubePlayer.getDurationMillis());
                                Thread.sleep(500);
                            }
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }

            public void onPaused() {
                listener.onVideoPaused();
            }

            public void onStopped() {
                listener.onVideoStopped();
            }

            public void onBuffering(boolean isBuffering) {
                listener.onVideoBuffering();
            }

            public void onSeekTo(int newPositionMillis) {
            }
        });
        // A restored player keeps its own video. cueVideo loads the clip without starting
        // playback.
        if (!wasRestored) {
            youTubePlayer.cueVideo(youtubeId);
        }
        // This is sent on every successful initialization, whether restored or not.
        listener.onVideoLoaded();
    }
}
