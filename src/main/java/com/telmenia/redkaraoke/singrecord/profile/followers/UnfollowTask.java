/*
 * Background job that unfollows a user. It calls removePerformer with the session profile's ID and
 * the target ID, removes the username from AppConfig.favoriteIds, decrements the Followings count
 * on the UI thread, and dismisses the adapter's loading dialog.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import com.telmenia.redkaraoke.singrecord.profile.ProfileCounts;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

final class UnfollowTask implements Runnable {
	final UserListAdapter adapter;
	final String username;
	final String userId;

	UnfollowTask(final UserListAdapter userListAdapter, final String userId, final String username) {
		adapter = userListAdapter;
		this.userId = userId;
		this.username = username;
	}

	@Override
	public void run() {
		//Make unfollow webservice call to unfollow this user and remove from favorite ids list
		RedKaraokeWebService service = new RedKaraokeWebService();
		service.removePerformer(UserSession.getInstance().getUserProfile().strUserProfileID, userId);
		// i follows the loop position so the match can be removed by index. Breaking right after
		// the removal stops the loop from moving on over the changed list. An absent username
		// removes nothing.
		int i = 0;
		for (String favorite : AppConfig.favoriteIds) {
			if (favorite.equals(username)) {
				AppConfig.favoriteIds.remove(i);
				break;
			}
			i++;
		}

		//Update the followings counter from main thread
		adapter.activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				ProfileCounts.getInstance().decrement("Followings");
			}
		});

		if(adapter.progressDialog != null){
			adapter.progressDialog.dismissDialog();
		}
	}
}
