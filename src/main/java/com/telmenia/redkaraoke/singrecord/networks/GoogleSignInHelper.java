package com.telmenia.redkaraoke.singrecord.networks;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.util.AppPreferences;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

/**
 * Google sign-in of the login screens: the account's e-mail logs in (type 2), or registers a new
 * user first when none has it. The result comes back to the activity under request code 2.
 */
public final class GoogleSignInHelper {
	/**
	 * Set by start(); getInstance() returns null until the first start.
	 */
	private static GoogleSignInHelper instance;
	private Activity activity;

	public static GoogleSignInHelper getInstance() {
		return instance;
	}

	public static void start(Activity activity) {
		instance = new GoogleSignInHelper();
		instance.activity = activity;
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
		// The sign-in result comes back to this activity under request code 2.
		activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(new GoogleApiClient.Builder(activity).addApi(Auth.GOOGLE_SIGN_IN_API, options).build()), 2);
	}

	public void onActivityResult(int requestCode, Intent data) {
		// requestCode is not checked here. A cancelled or failed sign-in gives a null account and
		// does nothing. Otherwise the e-mail's part before "@" becomes the name for registration.
		GoogleSignInAccount account = Auth.GoogleSignInApi.getSignInResultFromIntent(data).getSignInAccount();
		if (account != null)
			login(activity, account.getEmail(), 2, account.getEmail().split("@")[0], account.getEmail(), "", "");
	}

	/**
	 * Logs in by type; if that fails, registers name with the given e-mail, Instagram id and image
	 * and logs in again. Success opens HomeActivity as the new task root.
	 */
	static void login(final Activity activity, String data, final int type, final String name, final String email, final String instagramId, final String image) {
		// Shared by the login and registration paths, so success from either ends the same way.
		final UserSession.ResultCallback toHome = new UserSession.ResultCallback() {
			@Override
			public void onResult(boolean success) {
				if (success) {
					Intent i = new Intent(activity, HomeActivity.class);
					// Clears the task so Back does not return to the login screens.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					activity.startActivity(i);
					activity.finish();
				}
			}
		};
		UserSession.getInstance().loginByType(activity, data, type, new UserSession.ResultCallback() {
			@Override
			public void onResult(boolean success) {
				// A failed login falls back to registration with the same type; type 2 sets the
				// Google flag.
				if (success)
					toHome.onResult(true);
				else
					UserSession.getInstance().loginWithProfileData(activity, name, email, "", "", "", "", "", "0", "", AppPreferences.getLanguage(), type == 2, instagramId, image, type, toHome);
			}
		});
	}
}
