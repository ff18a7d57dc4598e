/*
 * Opens ListProfileActivity when a reply's author name is tapped, passing the reply's getText()
 * value, which the reply row shows as the name, as the "username" extra.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.content.Intent;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;

final class ReplyAuthorClickListener implements View.OnClickListener {
    final CommentsAdapter outer;
    final VideoComment comment;

    ReplyAuthorClickListener(CommentsAdapter settings, VideoComment video) {
        this.outer = settings;
        this.comment = video;
    }

    public final void onClick(View v) {
        Intent profileIntent = new Intent(this.outer.activity, ListProfileActivity.class);
        profileIntent.putExtra("username", this.comment.getText());
        this.outer.activity.startActivity(profileIntent);
    }
}
