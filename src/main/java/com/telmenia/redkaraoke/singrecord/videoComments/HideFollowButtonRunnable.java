/*
 * Posted to the UI thread when the viewer owns the recording; it sets the header's follow button
 * to GONE, removing it from the layout.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.view.View;

final class HideFollowButtonRunnable implements Runnable {
    final CommentsAdapter outer;
    final CommentsAdapter.SendViewHolder holder;

    HideFollowButtonRunnable(CommentsAdapter s, CommentsAdapter.SendViewHolder v) {
        this.outer = s;
        this.holder = v;
    }

    public final void run() {
        this.holder.followButton.setVisibility(View.GONE);
    }
}
