/*
 * Click handler for the header row's clear icon; it empties the SendViewHolder's comment input,
 * sends nothing and does not call the adapter's listener.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.view.View;

final class ClearCommentClickListener implements View.OnClickListener {
    final CommentsAdapter outer;
    final CommentsAdapter.SendViewHolder holder;

    ClearCommentClickListener(CommentsAdapter s, CommentsAdapter.SendViewHolder v) {
        this.outer = s;
        this.holder = v;
    }

    public final void onClick(View v) {
        this.holder.commentInput.setText("");
    }
}
