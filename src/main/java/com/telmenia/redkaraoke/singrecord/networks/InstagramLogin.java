package com.telmenia.redkaraoke.singrecord.networks;

import android.app.Activity;

import com.telmenia.redkaraoke.singrecord.networks.instagram.NetworkAccount;
import com.telmenia.redkaraoke.singrecord.networks.instagram.NetworkManager;

/**
 * Instagram sign-in of the login screens: the Instagram user id logs in (type 3), or registers a
 * new user with the Instagram name and picture first.
 */
public final class InstagramLogin {
	public static void start(final Activity activity) {
		final NetworkManager manager = new NetworkManager(activity, "YOUR_INSTAGRAM_CLIENT_ID", "YOUR_INSTAGRAM_CLIENT_SECRET", "YOUR_INSTAGRAM_REDIRECT_URI");
		manager.start(new NetworkManager.NetworkManagerListener() {
			@Override
			public void onSuccess() {
				NetworkAccount account = manager.getSession().load();
				// The Instagram user id is both the login data and the stored Instagram id; the
				// e-mail stays empty.
				GoogleSignInHelper.login(activity, account.userId, 3, account.username, "", account.userId, account.profilePicture);
			}

			// Failure and error end the flow with nothing shown.
			@Override
			public void onFailure() {
			}

			@Override
			public void onError() {
			}
		});
	}
}
