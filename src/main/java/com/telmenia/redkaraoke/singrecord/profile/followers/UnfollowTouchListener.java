/*
 * Handles a tap on a row's follow button while the row shows the user as followed. It shows a
 * loading dialog and switches the icon and colour to the not-followed state. It then starts
 * UnfollowRunnable on a new thread and installs FollowTouchListener, so the next tap follows
 * again. Unlike the follow handler, it does not check whether a user profile exists.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import android.view.View;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.profile.followers.FollowersAdapter.FollowerViewHolder;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;

final class UnfollowTouchListener extends TouchClickListener {
   private final FollowersAdapter adapter;
   private final String username;
   private final String userId;
   private final FollowerViewHolder holder;

   UnfollowTouchListener(FollowersAdapter adapter, String username, String userId, FollowerViewHolder holder) {
      this.adapter = adapter;
      this.username = username;
      this.userId = userId;
      this.holder = holder;
   }

   public final void onTouchClick(View v) {
      this.adapter.loadingDialog = new LoadingDialog(this.adapter.activity, R.string.loading);
      // The dialog is stored in the shared adapter field even when it is not shown, so the
      // runnable can still dismiss it.
      if(!this.adapter.activity.isFinishing()) {
         this.adapter.loadingDialog.show();
      }

      this.holder.followIcon.setText("\uf10f");
      Thread thread = new Thread(new UnfollowRunnable(this.adapter, this.userId, this.username));
      thread.start();
      this.holder.followIcon.setTextColor(this.adapter.activity.getResources().getColor(R.color.buttonOff));
      // Passes the same username, userId and holder along, so the toggle keeps targeting this
      // row's user.
      this.holder.followLayout.setOnTouchListener(new FollowTouchListener(this.adapter, this.username, this.userId, this.holder));
   }
}
