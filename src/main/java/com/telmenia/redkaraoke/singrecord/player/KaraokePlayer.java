package com.telmenia.redkaraoke.singrecord.player;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;

/**
 * The backing-track player the karaoke fragments share: plays a file or URL, or for a video duet
 * the partner's video in its VideoView, from the moment it is ready, and reports the start, the
 * position (every 250 ms) and the end to a PlaybackCallback.
 */
public final class KaraokePlayer {
    private static KaraokePlayer instance;

    private MediaPlayer mediaPlayer;
    private VideoView videoView;
    private PlaybackCallback callback;
    private boolean playing;
    private boolean failed;

    public static KaraokePlayer create() {
        instance = new KaraokePlayer();
        return instance;
    }

    public static KaraokePlayer getInstance() {
        return instance != null ? instance : create();
    }

    /**
     * Prepares on the calling thread.
     */
    public void setSource(String path) {
        reset();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    onPlaybackEnd();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            onPlaybackStart();
        } catch (Exception e) {
            Crashlytics.logException(e);
            failed = true;
            onPlaybackEnd();
        }
    }

    /**
     * The view is driven on its own (UI) thread.
     */
    public void setSource(final String path, final VideoView view) {
        reset();
        videoView = view;
        view.post(new Runnable() {
            public void run() {
                view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        view.start();
                        onPlaybackStart();
                    }
                });
                view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        onPlaybackEnd();
                    }
                });
                view.setVideoPath(path);
            }
        });
    }

    /**
     * A callback set after playback has started is told of the start at once.
     */
    public void setPlaybackCallback(PlaybackCallback callback) {
        this.callback = callback;
        if (playing) {
            callback.onPrepared();
        } else if (failed) {
            callback.onFinished();
        }
    }

    private void onPlaybackStart() {
        playing = true;
        if (callback != null) {
            callback.onPrepared();
        }
        new Thread(new Runnable() {
            public void run() {
                while (playing) {
                    PlaybackCallback current = callback;
                    if (current != null) {
                        current.onProgress(getPosition(), getDuration());
                    }
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    private void onPlaybackEnd() {
        playing = false;
        if (callback != null) {
            callback.onFinished();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getPosition() {
        try {
            return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : videoView != null ? videoView.getCurrentPosition() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public long getCurrentPosition() {
        return getPosition();
    }

    private long getDuration() {
        try {
            return mediaPlayer != null ? mediaPlayer.getDuration() : videoView != null ? videoView.getDuration() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Stops without telling the callback.
     */
    public void stop() {
        playing = false;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void release() {
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        videoView = null;
    }

    public void reset() {
        release();
        callback = null;
        failed = false;
    }
}
