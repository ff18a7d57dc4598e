/*
 * Touch handler put on a row's follow button right after that user is followed, so touching it
 * unfollows. It shows a loading dialog, switches the row icon to the glyph the adapter shows for
 * users outside favoriteIds, starts an UnfollowTask on a new thread, and replaces itself with an
 * UnfollowClickListener so the next touch follows again.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import android.view.View;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;

final class FollowClickListener extends TouchClickListener {
	final UserListAdapter adapter;
	final String username;
	final String userId;
	final View view;

	FollowClickListener(final UserListAdapter adapter,
	final String username, final String userId, final View row) {
		this.adapter = adapter;
		this.username = username;
		this.userId = userId;
		view = row;
	}

	@Override
	public void onTouch(View v) {
		// The dialog is stored on the adapter so the UnfollowTask thread can dismiss it when the
		// web call returns.
		adapter.progressDialog = new LoadingDialog(adapter.activity, R.string.loading);
		if (!adapter.activity.isFinishing()) {
			adapter.progressDialog.show();
		}
		//Set new favorite status to the list item
		TextView txtFavorite = (TextView) view.findViewById(R.id.icFollow);
		txtFavorite.setText("\uF10F");
		Thread taskThread = new Thread(new UnfollowTask(adapter, userId, username));
		taskThread.start();
		// Set follow listener for arrow button
		final View btnFollow = view.findViewById(R.id.btnFollow);
		btnFollow.setOnTouchListener(new UnfollowClickListener(adapter, username, userId, view));
	}
}
