/*
 * Posted to the UI thread for a signed-in viewer; it fills the header's UsernameHeader with the
 * owner, the duet partner or the group members, passes the recording's isGroup flag, then
 * registers scroll view 0.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import com.telmenia.redkaraoke.singrecord.util.api.GroupMember;

import java.util.ArrayList;

final class ShowGroupUsersRunnable implements Runnable {
    final CommentsAdapter outer;
    final CommentsAdapter.SendViewHolder holder;
    final ArrayList<GroupMember> users;

    ShowGroupUsersRunnable(CommentsAdapter s, CommentsAdapter.SendViewHolder v, ArrayList<GroupMember> users) {
        this.outer = s;
        this.holder = v;
        this.users = users;
    }

    public final void run() {
        this.holder.userHeader.setUsers(this.users, this.outer.videoInfo.isGroup());
        this.holder.userHeader.registerScrollView(0);
    }
}
