/*
 * Touch-click handler that DeleteTouchRunnable puts on the header's follow button; it calls the
 * adapter listener's onDelete when a listener exists.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.view.View;

import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;

final class DeleteTouchListener extends TouchClickListener {
    final DeleteTouchRunnable outer;

    DeleteTouchListener(DeleteTouchRunnable slf) {
        super();
        this.outer = slf;
    }

    @Override
    public final void onTouchClick(View v) {
        if (this.outer.outer.listener != null) {
            this.outer.outer.listener.onDelete();
        }
    }
}
