/*
 * UI-thread step of a reply avatar load, posted by ReplyAvatarLoader; it sets the image from the
 * URL and styles it as a circle with a one-pixel white border.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.net.Uri;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.telmenia.redkaraoke.R;

final class ReplyAvatarApplier implements Runnable {
    final ReplyAvatarLoader outer;
    final String avatarUrl;

    ReplyAvatarApplier(ReplyAvatarLoader i, String pictureUrl) {
        this.outer = i;
        this.avatarUrl = pictureUrl;
    }

    public final void run() {
        try {
            // A null or empty URL, or a missing view, is skipped; Uri.parse turns the string into
            // the Uri that the view loads.
            if (this.avatarUrl != null && !this.avatarUrl.equals("") && this.outer.userPhoto != null) {
                this.outer.userPhoto.setImageURI(Uri.parse(this.avatarUrl));
                int color = this.outer.outer.activity.getResources().getColor(R.color.white);
                RoundingParams rounding = RoundingParams.fromCornersRadius(5.0f);
                rounding.setBorder(color, 1.0f);
                rounding.setRoundAsCircle(true);
                ((GenericDraweeHierarchy) this.outer.userPhoto.getHierarchy()).setRoundingParams(rounding);
            }
        } catch (Exception e) {
            // Exceptions are printed and dropped, so the posted Runnable does not fail on the UI
            // thread.
            e.printStackTrace();
        }

    }
}
