/*
 * Applies a comment author's avatar on the UI thread once CommentAvatarLoader has read its URL,
 * then styles the image as a circle with a one-pixel white border.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import com.facebook.drawee.generic.RoundingParams;
import com.telmenia.redkaraoke.R;

final class CommentAvatarApplier implements Runnable {
    final CommentAvatarLoader outer;
    final String comment;

    CommentAvatarApplier(CommentAvatarLoader i, String videoComment) {
        this.outer = i;
        this.comment = videoComment;
    }

    public final void run() {
        try {
            // A null or empty URL, or a missing photo view, skips both the load and the styling,
            // so the view keeps whatever image it already had.
            if (this.comment != null && !this.comment.equals("") && this.outer.holder.userPhoto != null) {
                this.outer.holder.userPhoto.setImageURI(this.comment);
                int color = this.outer.outer.activity.getResources().getColor(R.color.white);
                RoundingParams rounding = RoundingParams.fromCornersRadius(5.0f);
                rounding.setBorder(color, 1.0f);
                rounding.setRoundAsCircle(true);
                this.outer.holder.userPhoto.getHierarchy().setRoundingParams(rounding);
            }
        } catch (Exception e) {
            // Exceptions from loading or styling are printed and dropped, so they do not escape
            // this UI-thread Runnable.
            e.printStackTrace();
        }

    }
}
