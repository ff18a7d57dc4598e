/*
 * Holds one PlayerController reference, building and showing a new controller in showPlayer and
 * dismissing it in hidePlayer.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.app.Activity;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.player.PlayerController;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;

public final class PlayerPopupManager {
    private PlayerController player;

    public void showPlayer(View anchor, Activity activity, TouchClickListener listener) {
        // A new controller is built only when none exists or the last one has closed. Calling
        // again while it shows keeps the old listener and anchor.
        if (player == null || !player.isShowing()) {
            player = PlayerController.with(activity)
                    .init()
                    .applyStyle()
                    .setDuration(PlayerController.PlayerDuration.INDEFINITE)
                    .applyLayout()
                    .attachTo(anchor, activity)
                    .setListener(listener);
            player.show();
        }
    }

    public void hidePlayer() {
        if (player != null && player.isShowing()) {
            player.dismiss();
        }
    }

    public boolean isShowing() {
        return player != null ? player.isShowing() : false;
    }
}
