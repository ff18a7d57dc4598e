/*
 * Handles a tap on a row's follow button while that row shows the user as not followed. With a
 * logged-in profile, it shows a loading dialog and switches the icon to the followed state. It
 * then starts FollowRunnable on a new thread and installs UnfollowTouchListener, so successive
 * taps alternate between following and unfollowing. Without a profile, it shows a not-logged-in
 * dialog instead and leaves the row unchanged.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import android.view.Window;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.profile.followers.FollowersAdapter.FollowerViewHolder;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

final class FollowTouchListener extends TouchClickListener {
   private final FollowersAdapter adapter;
   private final String username;
   private final String userId;
   private final FollowerViewHolder holder;

   FollowTouchListener(FollowersAdapter adapter, String username, String userId, FollowerViewHolder holder) {
      this.adapter = adapter;
      this.username = username;
      this.userId = userId;
      this.holder = holder;
   }

   public final void onTouchClick(View v) {
      if(UserSession.getInstance().getUserProfile() != null) {
         this.adapter.loadingDialog = new LoadingDialog(this.adapter.activity, R.string.loading);
         // The dialog is not shown for an activity that is closing, but it is still stored so the
         // runnable can dismiss it.
         if(!this.adapter.activity.isFinishing()) {
            this.adapter.loadingDialog.show();
         }

         // The icon changes at once and does not wait for the background request to finish.
         this.holder.followIcon.setText("\uf109");
         Thread thread = new Thread(new FollowRunnable(this.adapter, this.userId, this.username));
         thread.start();
         this.holder.followIcon.setTextColor(this.adapter.activity.getResources().getColor(R.color.buttonOn));
         this.holder.followLayout.setOnTouchListener(new UnfollowTouchListener(this.adapter, this.username, this.userId, this.holder));
      } else {
         // The overlay's OK button only hides the dialog, and its login button opens the login
         // screen.
         Dialog dialog = new Dialog(this.adapter.activity.getLayoutInflater().getContext());
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.setContentView(R.layout.notlogged_overlay);
         dialog.getWindow().setBackgroundDrawableResource(17170445);
         ((TextView)dialog.findViewById(R.id.btnOk)).setOnClickListener(new HideDialogListener(this.adapter, dialog));
         ((TextView)dialog.findViewById(R.id.btnLogin)).setOnClickListener(new LoginDialogListener(this.adapter, dialog));
         dialog.show();
      }

   }
}
