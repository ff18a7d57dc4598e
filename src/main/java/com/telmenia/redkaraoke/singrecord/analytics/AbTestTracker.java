/*
 * Sends a login A/B test event to Google Analytics, with the action chosen from the test group
 * stored in shared preferences. trackAbLogin reads the group and passes an action to sendAbEvent,
 * which fixes the event category and hands both to sendEvent. sendEvent sends through one Tracker,
 * created on first use and kept in a static field.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;

public final class AbTestTracker {

    private static Tracker tracker;

    /**
     * Only the "login" type sends anything, and a null eventType throws NullPointerException from
     * the string switch.
     */
    public static void trackAbLogin(Activity activity, final String eventType) {
        switch(eventType) {
            case "login":
                PreferencesWrapper preferencesWrapper = new PreferencesWrapper(activity, activity.getSharedPreferences("SFTBLT.CFG", 0));

                // Group 1, which is also used when the key is absent, reports VideoRecording; any
                // other value, such as 2, reports Karaoke.
                int abTest = preferencesWrapper.getInt("rk_test_ab", 1);

                Bundle bundle = new Bundle();

                if (abTest == 1) {
                    sendAbEvent("VideoRecording", activity);
                } else {
                    sendAbEvent("Karaoke", activity);
                }
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls still build only one Tracker.
     */
    private synchronized static Tracker getTracker(Context ctx) {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);

            // Build flavour check: the "tcms" flavour reports to its own tracker
            String trackerName = "rk".equalsIgnoreCase(
                    "tcms"
            ) ? "YOUR_TCMS_TRACKER_ID" : "YOUR_TRACKER_ID";

            tracker = analytics.newTracker(trackerName);
        }
        return tracker;
    }

    private synchronized static void sendAbEvent(String action, Context ctx) {
        sendEvent("TestAB_Login_KaraokeVsVideoRecording", action, ctx);
    }

    private synchronized static void sendEvent (String category, String action, Context ctx) {
        getTracker(ctx).send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }
}
