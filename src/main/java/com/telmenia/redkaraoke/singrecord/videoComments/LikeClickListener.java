/*
 * Click handler for the like icon in its unliked state; it delegates to markLiked, which recolors
 * the icon and swaps this listener for one that unlikes.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.view.View;

final class LikeClickListener implements View.OnClickListener {
    final CommentsAdapter outer;
    final CommentsAdapter.SendViewHolder holder;

    LikeClickListener(CommentsAdapter s, CommentsAdapter.SendViewHolder v) {
        this.outer = s;
        this.holder = v;
    }

    public final void onClick(View v) {
        this.outer.markLiked(this.holder.likeIcon);
    }
}
