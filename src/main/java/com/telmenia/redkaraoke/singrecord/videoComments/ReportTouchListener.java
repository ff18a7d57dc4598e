/*
 * Touch-click handler that ReportIconRunnable puts on the follow button; it calls the adapter
 * listener's onReport when a listener exists.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.view.View;

import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;

final class ReportTouchListener extends TouchClickListener {
    final ReportIconRunnable outer;

    ReportTouchListener(ReportIconRunnable slf) {
        super();
        this.outer = slf;
    }

    @Override
    public final void onTouchClick(View v) {
        if (this.outer.outer.listener != null) {
            this.outer.outer.listener.onReport();
        }
    }
}
