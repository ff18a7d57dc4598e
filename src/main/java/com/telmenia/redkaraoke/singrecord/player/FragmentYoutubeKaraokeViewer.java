/*
 * Shows a karaoke song's YouTube clip in a YoutubeViewerApi view and turns the view's events into
 * PlayerListener calls. prepare loads the clip with a callback, or finishes the host activity when
 * the view is missing. The ready event pauses the listener once until release, and setSource plays
 * the clip. started turns true only on a resume after setSource, and stop acts only while it is
 * true. The clip is paused when the fragment saves state and when it stops.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;

public class FragmentYoutubeKaraokeViewer extends Fragment implements KaraokePlayer2 {
    private ViewGroup container;
    private YoutubeViewerApi viewer;
    private RelativeLayout karaokeLayout;

    private boolean isDuet;
    private PlayerListener listener;
    private VideoView videoView;

    /**
     * Set by the first ready event. isPlaying returns it, and release clears it so the next ready
     * event pauses the listener again.
     */
    private boolean videoEnded = false;
    /**
     * Set by setSource; only after this does a resume count as the start.
     */
    private boolean songReady;
    private boolean started;
    private boolean recordingReady = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(
                R.layout.fragment_youtube_karaoke_viewer, container, false);

        viewer = (YoutubeViewerApi) this.container.findViewById(R.id.wvYoutube);
        karaokeLayout = (RelativeLayout) this.container.findViewById(R.id.lyKaraoke);

        setRetainInstance(true);
        // listener is used without a check, so setPlayerListener must run before the view is
        // created.
        listener.onStart();

        return this.container;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pauses the clip before state is saved; onStop does the same, and neither resumes it.
        if (viewer!=null)
            viewer.pause();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        if (viewer!=null)
            viewer.pause();
        super.onStop();
    }

    @Override
    public void prepare(KaraokeInfo karaoke, VideoView video) {

        // Without the view, the host activity is finished instead of loading the clip.
        if ((viewer!=null)) {
            viewer.load(getActivity(), karaoke.getKaraokeId(), karaoke.getYoutubeId(), new VideoEventListener() {
                @Override
                public void onVideoLoaded() {
                    Log.d("Sincro", "onReady: ");
                }

                @Override
                public void onVideoStarted() {
                    // Each start event tells the listener to resume. The logs record the player
                    // position and the wall-clock time.
                    listener.onResume();
                    Log.d("Sincro","started: " + viewer.getPosition());
                    Log.d("Sincro","Play Start: " + System.currentTimeMillis());
                }

                @Override
                public void onVideoResumed() {
                    // started only turns true when the clip resumes after setSource, which makes
                    // stop() take effect.
                    if (!started && songReady) {
                            started = true;
                    }
                }

                @Override
                public void onVideoPaused() {
                    recordingReady = true;
                }

                @Override
                public void onVideoStopped() {
                    // Hiding the view and stop run on the UI thread, and are skipped if the
                    // fragment has been detached.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewer.setVisibility(View.GONE);
                                stop();

                            }
                        });
                    }
                }

                @Override
                public void onVideoReady() {
                    try {
                        // The first ready event pauses the listener. Later ones do nothing until
                        // release resets videoEnded.
                        if (!videoEnded) {

                            videoEnded = true;
                            listener.onPause();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                }

                @Override
                public void onVideoEnded() {
                }

                @Override
                public void onVideoBuffering() {
                }

                @Override
                public void onVideoPosition(double playerPosition, double playerDuration) {
                    // Positions are passed on as the view gives them, as doubles.
                    listener.onPosition(playerPosition, playerDuration);
                }
            });

            isDuet = karaoke.isDueto();
            videoView = video;
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void setSource(String videoFile) {
        songReady = true;
        viewer.play();
    }

    @Override
    public void stop() {
        // Acts once per start: it clears started, stops the view and tells the listener.
        if (started) {
            started = false;
            viewer.stop();
            listener.onStop();
        }
    }

    @Override
    public boolean isPlaying() {
        // True after the first ready event, until release.
        return videoEnded;
    }

    @Override
    public boolean isReady() {
        // True from the resume after setSource until stop.
        return started;
    }

    @Override
    public void release() {
        videoEnded = false;
    }

    @Override
    public long getPosition() {
        return viewer.getPosition();
    }



    @Override
    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }
}
