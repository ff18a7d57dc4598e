// Stand-in for the Flurry ads SDK, which can't be had here: no ad is ever ready; a fetch reports failure to the listener.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public final class FlurryAds {
    private static FlurryAdListener listener;

    public static void setAdListener(FlurryAdListener adListener) {
        listener = adListener;
    }

    public static boolean isAdReady(String adSpace) {
        return false;
    }

    public static void fetchAd(Context context, final String adSpace, ViewGroup container, FlurryAdSize size) {
        // Always fails; the Flurry SDK fetches and may call spaceDidReceiveAd.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) listener.spaceDidFailToReceiveAd(adSpace);
            }
        });
    }

    public static void displayAd(Context context, String adSpace, ViewGroup container) {
    }

    public static void removeAd(Context context, String adSpace, ViewGroup container) {
    }
}
