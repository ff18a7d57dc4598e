/*
 * Click handler that only hides the dialog passed to its constructor; it serves as the OK button
 * of the not-logged-in overlay.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import android.app.Dialog;
import android.view.View;

final class DismissListener implements View.OnClickListener {
	final Dialog dialog;
	final UserListAdapter adapter;

	DismissListener(final UserListAdapter userListAdapter, final Dialog logInDialog) {
		adapter = userListAdapter;
		dialog = logInDialog;
	}

	@Override public void onClick(final View v) {
		dialog.hide();
	}
}
