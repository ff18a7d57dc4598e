/*
 * Handles the login button on the not-logged-in overlay. It closes the activity's left drawer,
 * opens LoginActivity in a new task, and hides the overlay.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import android.view.Gravity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.LoginActivity;

final class LoginDialogListener implements View.OnClickListener {
   final FollowersAdapter adapter;
   final Dialog dialog;

   LoginDialogListener(FollowersAdapter adapter, Dialog dialog) {
      this.adapter = adapter;
      this.dialog = dialog;
   }

   public final void onClick(View v) {
      Intent intent = new Intent(this.adapter.activity, LoginActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      ((DrawerLayout)this.adapter.activity.findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
      this.adapter.activity.startActivity(intent);
      this.dialog.hide();
   }
}
