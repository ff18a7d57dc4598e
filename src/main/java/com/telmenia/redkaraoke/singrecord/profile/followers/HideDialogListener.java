/*
 * Closes the not-logged-in overlay when its OK button is tapped.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import android.app.Dialog;
import android.view.View;

final class HideDialogListener implements View.OnClickListener {
   final FollowersAdapter adapter;
   final Dialog dialog;

   HideDialogListener(FollowersAdapter adapter, Dialog dialog) {
      this.adapter = adapter;
      this.dialog = dialog;
   }

   public final void onClick(View v) {
      // Only hides the window and does not dismiss it.
      this.dialog.hide();
   }
}
