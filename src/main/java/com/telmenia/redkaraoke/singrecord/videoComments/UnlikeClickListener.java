/*
 * Click handler for the like icon in its liked state; it delegates to markUnliked, which recolors
 * the icon and swaps in a listener that likes again.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.view.View;

final class UnlikeClickListener implements View.OnClickListener {
    final CommentsAdapter outer;
    final CommentsAdapter.SendViewHolder holder;

    UnlikeClickListener(CommentsAdapter s, CommentsAdapter.SendViewHolder v) {
        this.outer = s;
        this.holder = v;
    }

    public final void onClick(View v) {
        this.outer.markUnliked(this.holder.likeIcon);
    }
}
