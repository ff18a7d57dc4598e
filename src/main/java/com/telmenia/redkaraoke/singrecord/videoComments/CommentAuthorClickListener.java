/*
 * Opens ListProfileActivity for the author of a top-level comment when that author's name is
 * tapped.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.content.Intent;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;

final class CommentAuthorClickListener implements View.OnClickListener {
    final CommentsAdapter outer;
    final VideoComment comment;

    CommentAuthorClickListener(CommentsAdapter settings, VideoComment video) {
        this.outer = settings;
        this.comment = video;
    }

    public final void onClick(View v) {
        Intent profileIntent = new Intent(this.outer.activity, ListProfileActivity.class);
        // The "username" extra takes getText(), the same value onBindViewHolder shows in
        // userNameText, so the profile opened matches the name on screen.
        profileIntent.putExtra("username", this.comment.getText());
        this.outer.activity.startActivity(profileIntent);
    }
}
