package com.telmenia.redkaraoke.singrecord.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up of the player screens; call before setContentView.
 */
public final class UiHelper {
    /** Removes the title bar and, when fullScreen is set, the status bar. */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        // Must run before setContentView; requesting a feature afterwards throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (fullScreen) {
            // The mask limits the change to the fullscreen bit.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
