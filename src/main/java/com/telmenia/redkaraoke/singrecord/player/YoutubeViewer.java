package com.telmenia.redkaraoke.singrecord.player;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Web view that plays a YouTube clip through the embedded player page of the legacy players and
 * passes the page's events ("Android" bridge) to a VideoEventListener: ready, then paused at 0 s
 * ("stateCounter"), playing after resumeVideo() and ended.
 */
public class YoutubeViewer extends WebView {
    private VideoEventListener listener;

    public YoutubeViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String karaokeId, String youtubeId, VideoEventListener listener) {
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The page calls back through the object named "Android". Its callbacks use only the
        // @JavascriptInterface methods below.
        addJavascriptInterface(this, "Android");
        // The base URL gives the inline page a youtube.com origin.
        loadDataWithBaseURL("https://www.youtube.com", PlayerActivity.buildYoutubeHtml(youtubeId), "text/html", "utf-8", null);
    }

    public void stop() {
        loadUrl("javascript:stopVideo();");
    }

    @JavascriptInterface
    public void onPlayerReady(String state) {
        listener.onVideoLoaded();
    }

    @JavascriptInterface
    public void onPlayerStateChangePlus(String state) {
        // Matching ignores case, and any other state name is dropped.
        if (state.equalsIgnoreCase("stateCounter")) {
            listener.onVideoReady();
        } else if (state.equalsIgnoreCase("statePlaying")) {
            listener.onVideoStarted();
        } else if (state.equalsIgnoreCase("ended")) {
            listener.onVideoEnded();
        }
    }
}
