/*
 * A fragment that shows synchronized karaoke lyrics and drives the shared KaraokePlayer through
 * the KaraokePlayer2 contract. The expected order is: set the listener before the view is created,
 * which calls onStart. Next, prepare loads the lyrics, which reports onPause to the listener once
 * they are shown. Then setSource opens media on a worker thread, registers playback callbacks and
 * starts lyric sync on the UI thread. stop, which also runs on onPause and onDestroy, tears
 * everything down and clears the references. Play state and readiness are simple flags set from
 * those callbacks.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;

public class FragmenKaraokeLrc extends Fragment implements KaraokePlayer2 {

    private TextView lyricsText;
    private LyricsRenderer lyricsRenderer;

    private PlayerListener karaokeListener;
    private ViewGroup rootView;
    private RelativeLayout karaokeLayout;

    /**
     * In sp, because setTextSize(float) uses scaled pixels. It is multiplied by textScale when the
     * lyrics load.
     */
    float baseTextSize = 23;
    private KaraokePlayer karaokePlayer;
    private boolean isDuet;
    private VideoView videoView;
    private boolean playStarted = false;
    private boolean lyricsReady = false;
    /**
     * Defaults to 1.2 unless prepare finds a 1.5 or 2.0 X scale on the lyrics view.
     */
    private float textScale = 1.2f;


    @Override
    public void prepare(KaraokeInfo karaokeInfo, VideoView videoCamera) {
        if(karaokeInfo == null || karaokeInfo.getKaraokeFile() == null){
            try {
                App.getCurrentActivity().finish();
                return;
            } catch (Exception ex){}
        }
        karaokePlayer = KaraokePlayer.getInstance();
        lyricsRenderer = new LyricsRenderer(karaokeInfo);


        if (lyricsText != null) {
            // An X scale of exactly 2.0 or 1.5 on the view becomes the text scale. The X scale is
            // then reset to 1.0, so the factor works through text size rather than horizontal
            // stretching.
            if (lyricsText.getTextScaleX() == 2.0) {
                textScale = 2.0f;
                lyricsText.setTextScaleX(1.0f);
            } else if (lyricsText.getTextScaleX() == 1.5) {
                textScale = 1.5f;
                lyricsText.setTextScaleX(1.0f);
            }
        }


        // Both callbacks return early when the activity is gone or finishing, and they touch views
        // only through runOnUiThread.
        lyricsRenderer.loadLyrics(textScale, new LyricsRenderer.RenderCallback() {
            @Override
            public void onLoaded() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lyricsText != null) {
                            lyricsText.setGravity(Gravity.CENTER);



                            // Language 11 gets 8 extra units, e.g. 23 × 1.2 + 8 = 35.6.
                            if (App.getInstance().loadKaraokeInfo().getKaraokeFile() != null &&
                                    App.getInstance().loadKaraokeInfo().getKaraokeFile().languageId == 11) {
                                lyricsText.setTextSize(baseTextSize * textScale + 8);
                            } else {
                                lyricsText.setTextSize(baseTextSize * textScale);
                            }
                            // The renderer's HTML is converted to spans before it is shown.
                            Spanned spanned = Html.fromHtml(lyricsRenderer.getResultHtml());
                            lyricsText.setText(spanned, TextView.BufferType.SPANNABLE);
                            lyricsText.setTypeface(FontManager.getInstance().getTypeface(getActivity(), 2));
                            lyricsReady = true;
                            // Readiness is set before the listener is notified, so isReady is
                            // already true when onPause arrives.
                            karaokeListener.onPause();
                        }
                    }
                });
            }

            @Override
            public void onUpdate(final Spanned text) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lyricsText != null) {
                            lyricsText.setText(text, TextView.BufferType.SPANNABLE);

                        }
                    }
                });
            }
        });

        // The video view stored here decides which setSource overload the player gets.
        this.isDuet = karaokeInfo.isDueto();
        this.videoView = videoCamera;



    }





    @Override
    public void stop() {
        // Tears everything down: it stops the player, releases the renderer and drops all
        // references. It is called from onPause and onDestroy.
        playStarted = false;
        // reset runs before the isPlaying check, so stop is only called if the player still
        // reports playing after the reset.
        if (karaokePlayer != null) {
            karaokePlayer.reset();
        }

        if (karaokePlayer != null && karaokePlayer.isPlaying()) {
            karaokePlayer.stop();
        }

        if(lyricsRenderer != null) {
            lyricsRenderer.stop();
            lyricsRenderer = null;
        }

        if(karaokeListener != null) {
            karaokeListener.onStop();
        }

        // With these nulled, pending UI-thread runnables skip their work. The fragment also needs
        // prepare and a new listener before it can play again.
        lyricsText = null;
        karaokeListener = null;
        karaokePlayer = null;
        videoView = null;
    }

    @Override
    public void setSource(final String filePath) {

        // Setting the source runs off the UI thread. If the activity is gone by then, no playback
        // callback is registered and sync never starts.
        new Thread(new Runnable() {
            public void run() {

                if (karaokePlayer != null) {
                    if(videoView != null) {
                        karaokePlayer.setSource(filePath, videoView);
                    } else
                    {
                        karaokePlayer.setSource(filePath);
                    }
                }




                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (karaokePlayer != null) {

                                karaokePlayer.setPlaybackCallback(new PlaybackCallback() {
                                    @Override
                                    public void onPrepared() {
                                        // Marks playback as started, which is what isPlaying
                                        // reports.
                                        playStarted = true;
                                        Log.d("Sincro", "Play start1: " + getPosition());
                                        if (karaokeListener != null) {
                                            karaokeListener.onResume();
                                        }
                                        Log.d("Sincro", "Play start2: " + getPosition());
                                    }

                                    @Override
                                    public void onFinished() {
                                        if (karaokeListener != null) {
                                            karaokeListener.onStop();
                                        }
                                    }

                                    @Override
                                    public void onProgress(long currentPos, long duration) {
                                        if (karaokeListener != null) {
                                            karaokeListener.onPosition(currentPos, duration);
                                        }
                                    }
                                });

                            }

                            // Sync starts right after the callback is registered, without waiting
                            // for onPrepared.
                            if (lyricsRenderer != null) {
                                lyricsRenderer.startSync();
                            }

                        }
                    });
                }
            }
        }).start();


    }

    @Override
    public boolean isReady() {

        // True only after onLoaded has run on the UI thread.
        return lyricsReady;
    }

    @Override
    public boolean isPlaying() {
        return playStarted;
    }

    @Override
    public void release() {

    }

    @Override
    public long getPosition() {
        // Returns 0 after stop or before prepare, when there is no player.
        return karaokePlayer != null ? karaokePlayer.getCurrentPosition() : 0;
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        karaokeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_lrc_karaoke, container, false);


        lyricsText = (TextView) rootView.findViewById(R.id.wvLyrics);
        karaokeLayout = (RelativeLayout) rootView.findViewById(R.id.lyKaraoke);
        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);

        // The listener must already be set, because it is called here.
        karaokeListener.onStart();


        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tearing down here releases the player and renderer even if onPause was skipped.
        stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing fully stops playback, so resuming requires a new prepare and setSource.
        stop();
    }
}
