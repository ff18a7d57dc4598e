/*
 * Plays a karaoke song's YouTube clip in a YoutubeViewer web view while a KaraokePlayer sync
 * manager plays the duet recording, and reports state and progress to a PlayerListener. The caller
 * sets the listener and lets the view be created. It then calls prepare, which creates the sync
 * manager and loads the clip, and then setSource, which hands the recording file to the sync
 * manager on a worker thread. Callbacks from the clip and the sync manager set the flags that
 * isPlaying and isReady return. stop and onDestroy shut down the sync manager and drop the views
 * and listener.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;

public class FragmentYoutubeDuetKaraoke extends Fragment implements KaraokePlayer2 {


    /**
     * Created anew by each prepare call and released and nulled in onDestroy. getPosition reads it
     * directly, so prepare must run before getPosition.
     */
    private KaraokePlayer syncManager;

    private ViewGroup container;
    private YoutubeViewer youtubeView;
    private RelativeLayout karaokeLayout;

    /**
     * Set when the clip ends, or at once in prepare when no clip is loaded. isPlaying returns it.
     */
    private boolean videoFinished = false;
    /**
     * Set after the sync manager reports it is prepared and the listener has resumed without
     * throwing. isReady returns it.
     */
    private boolean finished;
    private boolean started = false;
    /**
     * Copied from the karaoke info in prepare. setSource hands the file to the sync manager and
     * attaches the playback callback only when it is true.
     */
    private boolean isDuet = false;

    private PlayerListener listener;
    /**
     * Given to prepare. When it is non-null, setSource passes it to the sync manager together with
     * the file.
     */
    private VideoView videoView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(
                R.layout.fragment_youtube_karaoke, container, false);

        youtubeView = (YoutubeViewer) this.container.findViewById(R.id.wvYoutube);
        karaokeLayout = (RelativeLayout) this.container.findViewById(R.id.lyKaraoke);

        // Keeps this instance, with its sync manager and flags, across activity re-creation.
        setRetainInstance(true);
        // The listener hears onStart as soon as the view exists, so it must be set before this to
        // receive it.
        if(listener!=null)
            listener.onStart();
        return this.container;
    }

    public void onDestroy() {
        super.onDestroy();
        // The views and listener are nulled after the release, so callbacks that check them for
        // null do nothing after destruction.
        if (syncManager!=null) {
            syncManager.release();
            syncManager = null;
        }

        container = null;
        youtubeView = null;
        karaokeLayout = null;
        listener = null;
        videoView = null;

    }


    @Override
    public void prepare(KaraokeInfo karaoke, VideoView video) {
        // Create sync manager
        syncManager = KaraokePlayer.create();

        // The clip is loaded only when the view exists and either App.isEnabled() is true or no
        // VideoView was given. Otherwise the song counts as finished at once and the listener is
        // paused, which needs the listener set before prepare.
        if ((youtubeView!=null)&&(App.isEnabled()||video==null)) {
            youtubeView.load(karaoke.getKaraokeId(), karaoke.getYoutubeId(), new VideoEventListener() {
                @Override
                public void onVideoLoaded() {
                }

                @Override
                public void onVideoStarted() {
                }

                @Override
                public void onVideoResumed() {
                }

                @Override
                public void onVideoPaused() {
                }

                @Override
                public void onVideoStopped() {
                }

                @Override
                public void onVideoReady() {
                }

                @Override
                public void onVideoEnded() {
                    // Marks the clip over for isPlaying and pauses the listener if one is still
                    // set.
                    videoFinished = true;
                    if (listener!=null)
                        listener.onPause();

                }

                @Override
                public void onVideoBuffering() {

                }

                @Override
                public void onVideoPosition(double playerPosition, double playerDuration) {
                }
            });

        } else {
            videoFinished = true;
            listener.onPause();
        }

        // isDuet and videoView are read by setSource's worker thread, so prepare must run before
        // setSource.
        this.isDuet = karaoke.isDueto();
        videoView = video;
    }

    @Override
    public void setSource(final String videoFile) {
        started = true;

        // Run a thread to prepare sync manager
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs on the worker thread. The sync manager loads the file first, and only then
                // is anything posted to the UI thread.
                if (isDuet) {
                    if (videoView !=null)
                        syncManager.setSource(videoFile, videoView);
                    else
                        syncManager.setSource(videoFile);
                }

                // If the fragment has been detached by now, neither the playback callback nor the
                // resume script is installed.
                if (getActivity() != null) {
                    getActivity().runOnUiThread( new Runnable() {
                        @Override
                        public void run() {

                            // Set playback callback
                            if (isDuet) {
                                // onPrepared resumes the listener and sets finished. onFinished
                                // hides the clip and calls stop. onProgress forwards positions.
                                syncManager.setPlaybackCallback(new PlaybackCallback() {
                                    @Override
                                    public void onPrepared() {
                                        try {
                                            if (listener!=null) {
                                                listener.onResume();
                                            }
                                            // Set only after onResume returns. If the listener
                                            // throws, the exception is logged to Crashlytics and
                                            // finished stays false.
                                            finished = true;

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            Crashlytics.logException(ex);
                                        }


                                    }

                                    @Override
                                    public void onFinished() {
                                        if (getActivity() != null) {
                                            // Hiding the view and stop run on the UI thread, and
                                            // are skipped if the fragment has been detached.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (youtubeView != null)
                                                        youtubeView.setVisibility(View.GONE);
                                                    stop();

                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onProgress(long millisPlayed, long totalMillis) {
                                        if (listener!=null)
                                            listener.onPosition(millisPlayed,totalMillis);
                                    }
                                });
                            }

                            // Resumes the clip through the page's resumeVideo script, but only
                            // when App.isEnabled() and the view still exists.
                            if(App.isEnabled() && youtubeView!=null){
                                youtubeView.loadUrl("javascript:resumeVideo();");
                            }
                        }
                    });
                }

            }
        });

        t.start();


    }

    /**
     * Stops the clip and the sync manager and tells the listener, then drops the listener and
     * views. A second call therefore reaches neither of them, though it stops the sync manager
     * again.
     */
    @Override
    public void stop() {
        // Stop Youtube
        if(youtubeView!=null) {
            youtubeView.stop();
        }
        if (syncManager!=null)
            syncManager.stop();

        if (listener != null)
            listener.onStop();

        listener = null;
        youtubeView = null;
        karaokeLayout = null;
        videoView = null;
    }

    @Override
    public boolean isPlaying() {
        // True once the clip has ended, or from prepare when no clip was loaded.
        return videoFinished;
    }

    @Override
    public boolean isReady() {
        // True once the sync manager's onPrepared has run without the listener throwing.
        return finished;
    }

    /**
     * Does nothing here; the sync manager is released in onDestroy.
     */
    @Override
    public void release() {

    }

    @Override
    public long getPosition() {
        // The position comes from the sync manager, not from the web clip, so prepare must have
        // run.
        return syncManager.getPosition();
    }


    @Override
    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }
}
