/*
 * Posted to the UI thread for a guest viewer; it fills the header with the single session user,
 * always passing false for the group flag, then registers scroll view 0.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import com.telmenia.redkaraoke.singrecord.util.api.GroupMember;

import java.util.ArrayList;

final class ShowUsersRunnable implements Runnable {
    final CommentsAdapter outer;
    final CommentsAdapter.SendViewHolder holder;
    final ArrayList<GroupMember> users;

    ShowUsersRunnable(CommentsAdapter s, CommentsAdapter.SendViewHolder v, ArrayList<GroupMember> users) {
        this.outer = s;
        this.holder = v;
        this.users = users;
    }

    public final void run() {
        this.holder.userHeader.setUsers(this.users, false);
        this.holder.userHeader.registerScrollView(0);
    }
}
