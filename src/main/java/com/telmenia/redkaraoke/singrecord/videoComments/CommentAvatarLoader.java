/*
 * Background step of the comment avatar load: onBindViewHolder starts it on a new Thread, it reads
 * the comment's avatar URL, and it hands that URL to a CommentAvatarApplier posted to the UI
 * thread.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

final class CommentAvatarLoader implements Runnable {
    final CommentsAdapter outer;
    final int position;
    final VideoComment comment;
    final CommentsAdapter.ItemViewHolder holder;

    CommentAvatarLoader(CommentsAdapter settings, int pos,
                        VideoComment videoComment, CommentsAdapter.ItemViewHolder itemViewHolder) {
        this.outer = settings;
        this.position = pos;
        this.comment = videoComment;
        this.holder = itemViewHolder;
    }

    public final void run() {
        // Does nothing if the list now has position or fewer entries; for example, position 5 with
        // size 5 posts nothing.
        if (this.outer.comments != null && this.outer.comments.size() > this.position) {
            final String imageUrl = this.comment.getAvatarUrl();

            if (this.outer.activity != null) {
                this.outer.activity.runOnUiThread(new CommentAvatarApplier(this, imageUrl));
            }
        }
    }
}
