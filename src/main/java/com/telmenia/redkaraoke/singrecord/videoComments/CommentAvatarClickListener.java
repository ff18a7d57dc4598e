/*
 * Opens ListProfileActivity when a top-level comment's avatar is tapped, with the same "username"
 * extra and getText() value as a tap on the name, so both lead to one profile.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.content.Intent;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;

final class CommentAvatarClickListener implements View.OnClickListener {
    final CommentsAdapter outer;
    final VideoComment comment;

    CommentAvatarClickListener(CommentsAdapter settings, VideoComment video) {
        this.outer = settings;
        this.comment = video;
    }

    public final void onClick(View v) {
        Intent profileIntent = new Intent(this.outer.activity, ListProfileActivity.class);
        profileIntent.putExtra("username", this.comment.getText());
        this.outer.activity.startActivity(profileIntent);
    }
}
