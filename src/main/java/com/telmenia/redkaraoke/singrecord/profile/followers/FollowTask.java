/*
 * Background job that follows a user. It calls addPerformer with the session profile's ID and the
 * target ID, adds the username to AppConfig.favoriteIds, increments the Followings count on the UI
 * thread, and dismisses the adapter's loading dialog.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import com.telmenia.redkaraoke.singrecord.profile.ProfileCounts;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

final class FollowTask implements Runnable {
	final UserListAdapter adapter;
	final String userId;
	final String username;

	FollowTask(final UserListAdapter listAdapter, final String userId, final String username) {
		adapter = listAdapter;
		this.userId = userId;
		this.username = username;
	}

	@Override
	public void run() {
		//Make follow webservice call to follow this user and add to favorite ids list
		RedKaraokeWebService service = new RedKaraokeWebService();
		// Needs a logged-in session, because the profile is dereferenced here without a check;
		// both callers test getUserProfile() before they start this task.
		service.addPerformer(UserSession.getInstance().getUserProfile().strUserProfileID, userId);

		AppConfig.favoriteIds.add(username);

		//Update the followings counter from main thread
		adapter.activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				ProfileCounts.getInstance().increment("Followings");
			}
		});

		if(adapter.progressDialog != null){
			adapter.progressDialog.dismissDialog();
		}
	}
}
