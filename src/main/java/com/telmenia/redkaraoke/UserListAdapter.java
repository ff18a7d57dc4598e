/*
 * Builds one row per user from the item list. The unfollow button calls the server on a background
 * thread, and only a RESPONSE_OK answer removes the user from the list and redraws it.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.api.UserItem;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.rkinterface.RedKaraokeInterface;

import java.util.Vector;

/**
 * User rows: name, recordings, comments and fans. On the user's own list of followed singers each
 * row has a button that stops following that singer.
 */
public class UserListAdapter extends ItemsAdapter<UserItem> {
	/**
	 * Both flags must be true for the unfollow button to appear. They are read in getView, so a
	 * change takes effect when rows are next drawn.
	 */
	public boolean isCurrentUser, showUnfollow;

	public UserListAdapter(Activity activity, Vector<UserItem> items) {
		super(activity, items);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final UserItem u = items.get(position);
		// An item whose id is LOADMORE is a placeholder, not a user, and gets the load-more
		// layout.
		if (u.id.equals("LOADMORE"))
			return marker(R.layout.rowloadmorelayout, R.string.loadmore);
		View row = inflate(R.layout.rowuserlayout);
		text(row, R.id.lblUserName, u.username);
		text(row, R.id.lblNumRecordings, activity.getString(R.string.numrecordings) + " " + u.recordings);
		text(row, R.id.lblNumComments, activity.getString(R.string.numcomments) + " " + u.comments);
		text(row, R.id.lblNumFans, activity.getString(R.string.numfans) + " " + u.fans);
		View unfollow = row.findViewById(R.id.btnFavorite);
		// The click listener is attached even when the button is hidden.
		unfollow.setVisibility(isCurrentUser && showUnfollow ? View.VISIBLE : View.GONE);
		unfollow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						// Any answer other than RESPONSE_OK leaves the row in place and shows
						// nothing to the user.
						if (new RedKaraokeInterface().removeFavoritePerformer(AppConfig.userId, u.id) == RedKaraokeInterface.RESPONSE_OK)
							activity.runOnUiThread(new Runnable() {
								public void run() {
									// Removal and the refresh both run on the UI thread, so the
									// adapter's list is changed only there.
									items.remove(u);
									notifyDataSetChanged();
								}
							});
					}
				}).start();
			}
		});
		return row;
	}
}
