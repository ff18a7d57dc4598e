/*
 * Runs on the UI thread after a successful reply post: it bumps the comment count, shows a sent
 * toast, appends the new reply to the parent comment, closes the reply box and rebinds the list.
 * Its outer chain leads back through PostResponseRunnable and SendResponseClickListener to the
 * ReplyClickListener that holds the row's holder and comment, and from there to the adapter.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCounts;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.UserProfile;

import java.util.ArrayList;
import java.util.List;

final class PostSuccessRunnable implements Runnable {
    final PostResponseRunnable outer;

    PostSuccessRunnable(PostResponseRunnable slf) {
        this.outer = slf;
    }

    public final void run() {
        UserProfile profile = UserSession.getInstance().getUserProfile();
        ProfileCounts.getInstance().increment("Comments");
        Toast.makeText(this.outer.outer.outer.outer.activity.getApplicationContext(), this.outer.outer.outer.outer.activity.getString(R.string.message_sent), 1).show();
        List<VideoComment> replies = new ArrayList();
        replies = this.outer.outer.outer.comment.getReplies();
        // The reply text is read here, before responseInput is cleared; the new reply reuses the
        // parent's id and author and takes the poster's ID, name and picture URL from the session
        // profile.
        replies.add(new VideoComment(this.outer.outer.outer.comment.getId(), this.outer.outer.outer.comment.getAuthor(), UserSession.getInstance().getUserProfile().strUserProfileID, profile.strUserProfileName, "", this.outer.outer.outer.holder.responseInput.getText().toString(), UserSession.getInstance().getUserProfile().strUserProfilePictureURL, null));
        this.outer.outer.outer.comment.setReplies(replies);
        this.outer.outer.outer.holder.responseInput.setText("");
        this.outer.outer.outer.holder.responseInput.clearFocus();
        this.outer.outer.outer.holder.responseLayout.setVisibility(View.GONE);
        ((InputMethodManager) this.outer.outer.outer.outer.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.outer.outer.outer.holder.responseInput.getWindowToken(), 0);
        // Rebinding redraws the rows, and onBindViewHolder rebuilds responsesLayout from the
        // updated replies, so the new reply appears.
        this.outer.outer.outer.outer.notifyDataSetChanged();
    }
}
