/*
 * Touch-click handler for the header's share button; it calls the adapter listener's onRefresh and
 * does nothing when no listener was given.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.view.View;

import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;

final class CommentRefreshTouchListener extends TouchClickListener {
    final CommentsAdapter outer;

    CommentRefreshTouchListener(CommentsAdapter slf) {
        super();
        this.outer = slf;
    }

    @Override
    public final void onTouchClick(View v) {
        if (this.outer.listener != null) {
            this.outer.listener.onRefresh();
        }
    }
}
