/*
 * Touch handler put on a row's follow button right after that user is unfollowed, so touching it
 * follows again. With a logged-in session, it shows a loading dialog, sets the row icon to the
 * glyph the adapter shows for users in favoriteIds, starts a FollowTask on a new thread, and swaps
 * in a FollowClickListener. With no session, it shows the not-logged-in overlay, whose OK and
 * login buttons use DismissListener and LoginClickListener.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

final class UnfollowClickListener extends TouchClickListener {
	final UserListAdapter adapter;
	final String username;
	final String userId;
	final View view;

	UnfollowClickListener(final UserListAdapter adapter,
	final String username, final String userId, final View row) {
		this.adapter = adapter;
		this.username = username;
		this.userId = userId;
		view = row;
	}

	//The performer is not favorite, and we set follow on arrow button click
	@Override public void onTouch(final View v) {
		// The session is checked first because FollowTask reads the session profile's ID without a
		// null check.
		if (UserSession.getInstance().getUserProfile() != null) {
			adapter.progressDialog = new LoadingDialog(adapter.activity, R.string.loading);
			if (!adapter.activity.isFinishing()) {
				adapter.progressDialog.show();
			}
			//Set new favorite status to the list item
			TextView txtFavorite = (TextView) view.findViewById(R.id.icFollow);
			txtFavorite.setText("\uF109");
			Thread taskThread = new Thread(new FollowTask(adapter, userId, username));
			taskThread.start();
			// Set unfollow listener for arrow button
			final View btnFollow = view.findViewById(R.id.btnFollow);
			btnFollow.setOnTouchListener(new FollowClickListener(adapter, username, userId, view));
		} else {
			// Built with no title and a transparent window background, so only the overlay layout
			// shows; the row and its listener stay unchanged.
			Dialog dialog = new Dialog(adapter.activity.getLayoutInflater().getContext());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.notlogged_overlay);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
			btnOk.setOnClickListener(new DismissListener(adapter, dialog));
			TextView btnLogin = (TextView) dialog.findViewById(R.id.btnLogin);
			btnLogin.setOnClickListener(new LoginClickListener(adapter, dialog));
			dialog.show();
		}
	}
}
