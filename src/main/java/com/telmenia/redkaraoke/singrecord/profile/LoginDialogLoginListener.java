/*
 * Starts LoginActivity in a new task from the not-logged-in overlay after closing the left
 * navigation drawer, then hides the overlay.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.LoginActivity;

final class LoginDialogLoginListener implements View.OnClickListener {
    final ListProfileActivity activity;

    LoginDialogLoginListener(ListProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The drawer is closed before the activity starts. If that lookup or cast throws, the
        // exception is swallowed, login doesn't start and the overlay stays shown.
        try {
            Intent intent = new Intent(activity.activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((DrawerLayout) activity.findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
            activity.activity.startActivity(intent);
            activity.loginDialog.hide();
        } catch (Exception e) {
        }
    }
}
