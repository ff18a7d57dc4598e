/*
 * Started on its own thread for each reply row; it reads the reply's avatar URL and posts a
 * ReplyAvatarApplier with that URL to the UI thread, doing nothing for a null reply.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import com.facebook.drawee.view.SimpleDraweeView;

final class ReplyAvatarLoader implements Runnable {
    final CommentsAdapter outer;
    final VideoComment comment;
    final SimpleDraweeView userPhoto;

    ReplyAvatarLoader(CommentsAdapter settings, VideoComment videoComment, SimpleDraweeView holder) {
        this.outer = settings;
        this.comment = videoComment;
        this.userPhoto = holder;
    }

    public final void run() {
        String pictureUrl;
        if (this.comment != null) {
            pictureUrl = this.comment.getAvatarUrl();
            outer.activity.runOnUiThread(new ReplyAvatarApplier(this, pictureUrl));
        }
    }
}
