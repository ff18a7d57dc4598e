/*
 * Posted to the UI thread when the recording owner is in AppConfig.favoriteIds; it draws a
 * different glyph in the follow icon with the icon typeface and makes a touch on the follow button
 * call the listener's onReport.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.graphics.Typeface;

import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;

final class ReportIconRunnable implements Runnable {
    final CommentsAdapter outer;
    final CommentsAdapter.SendViewHolder holder;

    ReportIconRunnable(CommentsAdapter s, CommentsAdapter.SendViewHolder v) {
        this.outer = s;
        this.holder = v;
    }

    public final void run() {
        Typeface fontAwesome = FontManager.getInstance().getTypeface(this.outer.activity, 0);
        this.holder.followIcon.setTypeface(fontAwesome);
        this.holder.followIcon.setText("\uf109");
        this.holder.followButton.setOnTouchListener(new ReportTouchListener(this));
    }
}
