// Stand-in for the Flurry analytics SDK, which can't be had here: counts the open sessions.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    public static int openSessions;

    public static synchronized void onStartSession(Context context, String apiKey) {
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) openSessions--;
    }
}
