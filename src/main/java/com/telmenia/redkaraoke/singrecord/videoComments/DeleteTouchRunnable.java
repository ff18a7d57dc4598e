/*
 * Posted to the UI thread by onBindViewHolder when the recording owner is not in
 * AppConfig.favoriteIds, so that touching the follow button calls onDelete.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

final class DeleteTouchRunnable implements Runnable {
    final CommentsAdapter outer;
    final CommentsAdapter.SendViewHolder holder;

    DeleteTouchRunnable(CommentsAdapter s, CommentsAdapter.SendViewHolder v) {
        this.outer = s;
        this.holder = v;
    }

    public final void run() {
        this.holder.followButton.setOnTouchListener(new DeleteTouchListener(this));
    }
}
