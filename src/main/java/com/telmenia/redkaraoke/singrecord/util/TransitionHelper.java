package com.telmenia.redkaraoke.singrecord.util;

import android.app.Activity;
import android.os.Build;
import android.transition.Fade;
import android.view.Window;

/**
 * Window transitions between screens, where the device and the window support them.
 */
public final class TransitionHelper {
    public static boolean supportsTransitions(Activity activity) {
        // Short-circuit: the window feature is checked only on Lollipop or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && activity.getWindow().hasFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
    }

    /** The screen fades out when the next one starts. */
    public static void applyTransition(Activity activity) {
        if (supportsTransitions(activity)) {
            // Below Lollipop, or without the feature, the exit transition is left unchanged.
            activity.getWindow().setExitTransition(new Fade());
        }
    }
}
