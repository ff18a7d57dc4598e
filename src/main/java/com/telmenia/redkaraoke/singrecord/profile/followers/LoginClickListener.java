/*
 * Click handler for the login button of the not-logged-in overlay. It closes the left navigation
 * drawer, starts LoginActivity in a new task and hides the overlay dialog.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.LoginActivity;

final class LoginClickListener implements View.OnClickListener {
	final Dialog dialog;
	final UserListAdapter adapter;

	LoginClickListener(final UserListAdapter userListAdapter, final Dialog logInDialog) {
		adapter = userListAdapter;
		dialog = logInDialog;
	}

	@Override public void onClick(final View v) {
		Intent intent = new Intent(adapter.activity, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Requires the activity layout to hold a left_drawer view whose parent is a DrawerLayout;
		// otherwise the null lookup or the cast throws before the login screen opens.
		DrawerLayout parent = (DrawerLayout) adapter.activity.findViewById(R.id.left_drawer).getParent();
		parent.closeDrawer(Gravity.LEFT);
		adapter.activity.startActivity(intent);
		dialog.hide();
	}
}
