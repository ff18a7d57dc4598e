/*
 * Click handler for the header's send icon; it hands the typed comment to the adapter listener's
 * onCommentPosted.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.view.View;

final class SendCommentClickListener implements View.OnClickListener {
    final CommentsAdapter outer;
    final CommentsAdapter.SendViewHolder holder;

    SendCommentClickListener(CommentsAdapter s, CommentsAdapter.SendViewHolder v) {
        this.outer = s;
        this.holder = v;
    }

    public final void onClick(View v) {
        if (this.outer.listener != null) {
            this.outer.listener.onCommentPosted(this.holder.commentInput.getText().toString());
            // The box is cleared only after the text is handed off, and only when a listener
            // exists; without one the text stays in the box.
            this.holder.commentInput.setText("");
        }
    }
}
