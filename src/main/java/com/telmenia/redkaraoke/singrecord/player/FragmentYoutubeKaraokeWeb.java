/*
 * Shows a karaoke song's YouTube clip in a YoutubeViewer web view and turns its events into
 * PlayerListener calls, with no separate recording player. prepare loads the clip, or finishes the
 * host activity when the view is missing. setSource resumes the clip through the page's
 * resumeVideo script. A buffering event counts as playback starting, and the end event pauses the
 * listener. The stopped event hides the view and calls stop.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.telmenia.redkaraoke.R;

public class FragmentYoutubeKaraokeWeb extends Fragment implements KaraokePlayer2 {
    private ViewGroup container;
    private YoutubeViewer webView;
    private RelativeLayout karaokeLayout;

    private PlayerListener listener;

    private boolean videoEnded = false;
    private boolean songReady = false;
    private boolean started;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(
                R.layout.fragment_youtube_karaoke, container, false);

        webView = (YoutubeViewer) this.container.findViewById(R.id.wvYoutube);
        karaokeLayout = (RelativeLayout) this.container.findViewById(R.id.lyKaraoke);

        setRetainInstance(true);
        // listener is used without a check, so setPlayerListener must run before the view is
        // created.
        listener.onStart();

        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void prepare(KaraokeInfo karaoke, VideoView video) {
        if (webView!=null) {
            webView.load(karaoke.getKaraokeId(), karaoke.getYoutubeId(), new VideoEventListener() {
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
                    // Hiding the view and stop are posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.GONE);
                            stop();

                        }
                    });
                }

                @Override
                public void onVideoReady() {
                }

                @Override
                public void onVideoEnded() {
                    // Each time the clip ends, the end is recorded for isPlaying and the listener
                    // is paused.
                    videoEnded = true;
                    listener.onPause();
                }

                @Override
                public void onVideoBuffering() {
                    // Every buffering event marks the clip started and resumes the listener, so
                    // isReady turns true at the first one.
                    started = true;
                    listener.onResume();
                }

                @Override
                public void onVideoPosition(double playerPosition, double playerDuration) {
                    listener.onPosition(playerPosition, playerDuration);
                }
            });
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void setSource(String videoFile) {
        songReady = true;
        // Resumes the clip by calling the page's resumeVideo JavaScript function.
        webView.loadUrl("javascript:resumeVideo();");

    }

    @Override
    public void stop() {
        // No flag guards this, so each call stops the view and calls onStop.
        webView.stop();
        listener.onStop();
    }

    @Override
    public boolean isPlaying() {
        return videoEnded;
    }

    @Override
    public boolean isReady() {
        return started;
    }

    @Override
    public void release() {

    }

    @Override
    public long getPosition() {
        // Always 0: this player reports progress only through onPosition.
        return 0;
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }
}
