/*
 * Opens the inline reply box of one comment row: it shows the box, styles its icons and input,
 * focuses the input and raises the soft keyboard, then wires the cancel and send icons. It keeps
 * the holder, icon typeface, bound position and comment so that HideResponseClickListener,
 * SendResponseClickListener and the posting Runnables can reach them through outer.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;

final class ReplyClickListener implements View.OnClickListener {
    final CommentsAdapter outer;
    final CommentsAdapter.ItemViewHolder holder;
    final Typeface typeface;
    final int position;
    final VideoComment comment;

    ReplyClickListener(CommentsAdapter s, CommentsAdapter.ItemViewHolder v, Typeface tf, int pos, VideoComment videoComment) {
        this.outer = s;
        this.holder = v;
        this.typeface = tf;
        this.position = pos;
        this.comment = videoComment;
    }

    public final void onClick(View v) {
        this.holder.responseLayout.setVisibility(View.VISIBLE);
        this.holder.sendIcon.setTypeface(this.typeface);
        this.holder.sendIcon.setText("\uf1ca");
        this.holder.responseInput.setTypeface(FontManager.getInstance().getTypeface(this.outer.activity, 2));
        this.holder.responseInput.requestFocus();
        ((InputMethodManager) this.outer.activity.getSystemService("input_method")).toggleSoftInputFromWindow(this.holder.responseInput.getApplicationWindowToken(), 2, 0);
        this.outer.activity.getWindow().setSoftInputMode(4);
        this.holder.deleteIcon.setTypeface(this.typeface);
        this.holder.deleteIcon.setText("\uf1e1");
        // Both icon listeners are replaced on every tap, so an open box always acts on this
        // listener's position and comment.
        this.holder.deleteIcon.setOnClickListener(new HideResponseClickListener(this));
        this.holder.sendIcon.setOnClickListener(new SendResponseClickListener(this));
    }
}
