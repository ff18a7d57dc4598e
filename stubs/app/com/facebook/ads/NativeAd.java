// Stand-in for the Facebook Audience Network SDK: the ad network is not reachable here, so loadAd reports an AdError on the main looper and the ad never loads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AdListener listener;

    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.onError(NativeAd.this, new AdError(1000, "Network Error"));
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getAdTitle() { return null; }

    public String getAdBody() { return null; }

    public String getAdCallToAction() { return null; }

    public String getAdSocialContext() { return null; }

    public Image getAdIcon() { return null; }

    public Image getAdCoverImage() { return null; }

    /**
     * Does nothing here, whereas the SDK makes these views clickable and logs impressions for a
     * loaded ad.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    // No ad loads, so there is never an image to show.
    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }
}
