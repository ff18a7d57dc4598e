/*
 * Plays a karaoke song's YouTube clip through the YouTube Android Player API fragment and drives a
 * PlayerListener from the player's events. prepare stores the clip and karaoke ids and starts
 * initialization, and onInitializationSuccess cues the clip and installs a state listener and a
 * playback listener. Before setSource, the first end of buffering rewinds the clip, and seeks
 * pause it, so the listener is told onPause. setSource sets started and plays the clip. onPlaying
 * then reports onResume and starts a thread that forwards the position every half second. stop
 * pauses and releases the player and reports onStop, and any player error sends the karaoke id to
 * the web service.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

public class FragmentYoutubeKaraoke extends YouTubePlayerFragment implements YouTubePlayer.OnInitializedListener, KaraokePlayer2 {

    /**
     * Set in onInitializationSuccess and nulled by stop. getPosition, getDuration, getCurrentTime
     * and seekToStart call it without a check.
     */
    private YouTubePlayer player;

    private String videoId;
    /**
     * Set by onPlaybackStarted. isReady returns it, and stop acts only while it is true.
     */
    private boolean playing;
    /**
     * Set by the first onPrepared or onAdStarted, so the rewind step runs once. isPlaying returns
     * it, and release clears it.
     */
    private boolean ready = false;
    private int playerPosition;
    /**
     * Position last sent to the listener. The poller skips a read equal to it, so if two reads
     * half a second apart both give 30500 ms, only the first is sent.
     */
    private int lastPosition;
    private PlayerListener listener;
    /**
     * Set by setSource. It decides whether the end of buffering counts as preparation, whether a
     * seek pauses the clip or marks it ready for recording, and whether onPlaying reports
     * playback.
     */
    private boolean started;

    private boolean pendingStart = false;
    /**
     * Set when an ad starts. After that, onVideoStarted reports playback, and onPlaying does so
     * only together with pendingStart.
     */
    private boolean videoStarted = false;
    /**
     * Set by a seek made after setSource, and cleared by setSource when the player exists.
     * seekToStart keeps retrying every 100 ms while it is false.
     */
    private boolean preparedForRecording = false;
    String karaokeId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        // listener is used without a check, so setPlayerListener must run before the view is
        // created.
        listener.onStart();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases the player unless stop already released and nulled it.
        if (player!=null) {
            player.release();
        }
    }

    @Override
    public void prepare(KaraokeInfo karaoke, VideoView video) {
        videoId = karaoke.getYoutubeId();
        karaokeId = karaoke.getKaraokeId();
        // The result comes back through this fragment's onInitializationSuccess or
        // onInitializationFailure, and player stays null until success.
        initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void setSource(String videoFile) {
        // Before initialization only the flag is set, and playback starts from onLoaded, which
        // calls play2.
        started = true;
        if (player!=null) {
            started = true;
            // Cleared so a pending seekToStart retry keeps rewinding until a seek made after this
            // point sets it again.
            preparedForRecording = false;
            play2();
        }

    }

    public void play2() {
        if (player!=null) {
            player.play();
        }
    }

    @Override
    public void stop() {
        // Does nothing until playback has been reported started, so an earlier call neither
        // releases the player nor calls onStop. Exceptions from the player are ignored.
        if (playing) {
            playing = false;
            try {
                if (player != null) {
                    player.pause();
                    player.release();
                    player = null;
                }
            } catch (Exception ex) {

            }
            listener.onStop();
        }

    }

    @Override
    public boolean isPlaying() {
        // Returns ready, which is true after the clip has been rewound once for preparation.
        return ready;
    }

    @Override
    public boolean isReady() {
        // Returns playing, which is true from the first reported playback start until stop.
        return playing;
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Rewinds to 0 ms. Once setSource has run, it checks again 100 ms later and seeks again until
     * onSeekTo sets preparedForRecording. new Handler() binds to the calling thread's Looper, so
     * this must run on a thread that has one, such as the UI thread.
     */
    public void seekToStart() {
        player.seekToMillis(0);
        if (started) {

            Handler seekHandler = new Handler();
            seekHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    Log.d("Sincro", "try Seek ReCalled, prepared for recording: " + preparedForRecording);
                    if (!preparedForRecording) {
                        seekToStart();
                        Log.d("Sincro", "Seek ReCalled ");
                    }
                }
            }, 100);
        }
        Log.d("Sincro", "Seek Called ");
    }

    public double getDuration() {
        // Milliseconds are converted to seconds keeping the fraction: 12345 ms becomes 12.345 seconds.
        return (player.getDurationMillis() / 1000.0);
    }

    /**
     * The same seconds conversion for the current time: 61500 ms gives 61.5.
     */
    public double getCurrentTime() {
        return (player.getCurrentTimeMillis() / 1000.0);
    }

    @Override
    public long getPosition() {
        // Milliseconds straight from the player, so initialization must have succeeded and stop
        // must not have released the player.
        return player.getCurrentTimeMillis();
    }

    /**
     * On failure player stays null, so setSource only sets started and nothing plays.
     */
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer, boolean wasRestored) {

        this.player = youTubePlayer;
        youTubePlayer.setShowFullscreenButton(false);
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);


        // A restored player keeps its clip, so the clip is cued only on a fresh initialization.
        if (!wasRestored) {
            youTubePlayer.cueVideo(videoId);
        }

        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

            @Override
            public void onLoading() {
                Log.d("Sincro", "onLoading");
            }

            @Override
            public void onLoaded(String s) {
                // cueVideo loads the clip without playing it. This starts it as soon as it has
                // loaded, even before setSource.
                play2();
                Log.d("Sincro", "onLoaded");
            }

            @Override
            public void onAdStarted() {
                Log.d("Sincro", "onAdStarted");
                videoStarted = true;
                // An ad is taken as the start. The first time it happens, the clip is paused and
                // rewound as in onPrepared, but the listener is not told.
                if (!ready) {
                    pause();
                    seekToStart();
                    ready = true;
                }
                videoStarted = true;
            }

            @Override
            public void onVideoStarted() {
                // After an ad, playback is reported from this event instead of from onPlaying.
                if (videoStarted) {
                    onPlaybackStarted();
                }
                Log.d("Sincro", "onVideoStarted");
            }

            @Override
            public void onVideoEnded() {
                // stop is posted to the UI thread and skipped if the fragment has been detached.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    });
                }
                Log.d("Sincro", "onVideoEnded");
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
                // Any error sends the karaoke id to the web service on a new thread. The error
                // reason is not used.
                Thread add = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RedKaraokeWebService ws = new RedKaraokeWebService();
                        ws.addPerformerFromUser(karaokeId);
                    }
                });
                add.start();
            }
        });

        youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {
                Log.d("Sincro", "onPlaying preparedForRecording: "+preparedForRecording);
                // Reports playback after setSource when no ad has started. After an ad, it does so
                // only when pendingStart is also true.
                if ((!videoStarted)&& started) {
                    Log.d("Sincro", "onPlaying started");
                    youTubePlayer.getCurrentTimeMillis();
                    onPlaybackStarted();
                }

                if (videoStarted&& started & pendingStart) {
                    Log.d("Sincro", "onPlaying started");
                    youTubePlayer.getCurrentTimeMillis();
                    onPlaybackStarted();
                }

                if (preparedForRecording) {
                    Log.d("Sincro", "onStartRecording");
                }

                // Each onPlaying starts a poller that reads the position every 500 ms while the
                // player reports playing, and sends it only when it has changed. The poller ends
                // when playback stops or on any exception.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (youTubePlayer != null && youTubePlayer.isPlaying()) {
                                playerPosition = youTubePlayer.getCurrentTimeMillis();
                                if (lastPosition != playerPosition) {
                                    // Arguments go as current time then duration, in
                                    // milliseconds, as the other players send them.
                                    listener.onPosition(playerPosition, youTubePlayer.getDurationMillis());
                                    lastPosition = playerPosition;
                                }
                                Thread.sleep(500);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }).start();
            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onBuffering(boolean b) {
                Log.d("Sincro", "buffering: " + b + " started: " + started);
                // The first end of buffering before setSource counts as the clip being ready.
                if ((!b) && (!started)) {
                    onPrepared();
                    Log.d("Sincro", "onPrepared ");
                }
            }

            @Override
            public void onSeekTo(int i) {
                Log.d("Sincro", "onSeekTo: " + i);
                // After setSource, a seek marks the clip ready for recording and ends
                // seekToStart's retries. Before setSource, each seek pauses the clip so it waits
                // at the start.
                if (started) {
                    preparedForRecording = true;
                } else {
                    pause();
                }

            }
        });

    }

    /**
     * Lets stop and isReady see playback, and tells the listener to resume.
     */
    public void onPlaybackStarted() {
        playing = true;
        listener.onResume();
        Log.d("Sincro", "started: " + player.getCurrentTimeMillis());
        Log.d("Sincro", "Play Start: " + System.currentTimeMillis());
    }

    public void onPrepared() {
        try {


            // ready makes this run once, even if buffering ends again before setSource. ready is
            // set before onPause, so it stays true if the listener throws, and the exception is
            // logged to Crashlytics.
            if (!ready) {
                seekToStart();
                ready = true;
                listener.onPause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }

    }

    @Override
    public void release() {
        // Only clears ready; the player itself is released by stop or onDestroy.
        ready = false;

    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }
}
