/*
 * Startup gate that routes the user to the home or login screen. Without network it shows an alert
 * that finishes the activity. Otherwise it tries stored credentials in a fixed order and falls
 * back to LoginActivity. The shared loginCallback reacts to the login result: on success it
 * refreshes push registration when needed and opens HomeActivity in a cleared task; on failure it
 * opens LoginActivity.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.AppPreferences;
import com.telmenia.redkaraoke.singrecord.util.LoadService;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import io.fabric.sdk.android.Fabric;

public class LoadingScreenActivity extends Activity {

	/**
	 * Holds the no-internet alert so onPause can dismiss it; stays null when the network is
	 * available.
	 */
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.loading_screen);

		boolean hasInternet = false;
		hasInternet = new NetworkUtils().isNetworkAvailable(LoadingScreenActivity.this);

		if (!hasInternet) {
			progressDialog = RecordDialogs.showAlertOkFinish(LoadingScreenActivity.this, R.string.internetaccess, R.string.nointernet2);
		} else {

			String username = AppPreferences.getUsername();
			String password = AppPreferences.getPassword();
			String faceID = AppPreferences.getFacebookId();
			String googleID = AppPreferences.getGoogleEmail();
			String instagramID = AppPreferences.getInstagramId();

			// Credentials are tried in order: password, then Facebook (type 1), Google (2) and
			// Instagram (3). The social routes also need a stored username and are skipped while
			// AppConfig.isMuted is set. Each check calls length(), so these getters must not
			// return null.
			if(username.length() > 0 && password.length() > 0){
				UserSession.getInstance().login(this, username, password, loginCallback);
			}
			else if(username.length() > 0 && faceID.length() > 0 && !AppConfig.isMuted){
				UserSession.getInstance().loginByType(this, faceID, 1, loginCallback);
			}
			else if(username.length() > 0 && googleID.length() > 0 && !AppConfig.isMuted){
				UserSession.getInstance().loginByType(this, googleID, 2, loginCallback);
			}
			else if(username.length() > 0 && instagramID.length() > 0 && !AppConfig.isMuted){
				UserSession.getInstance().loginByType(this, instagramID, 3, loginCallback);
			} else {
				Intent intent = new Intent(LoadingScreenActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}

			// Started whenever the network is available, including after the login-screen branch
			// has already called finish.
			startService(new Intent(this, LoadService.class));
		}

		// Tracked on every launch, with or without network.
		AnalyticsTracker.trackScreen("[PFX]start_app[SFX]", this);
	}



	/**
	 * Callback event and actions to do when end of login attempt.
	 */
	private UserSession.ResultCallback loginCallback = new UserSession.ResultCallback() {

		@Override
		public void onResult(final boolean success) {
			// The result is applied on the UI thread because it starts activities and the callback
			// may arrive on another thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(success) {
						String regId = AppPreferences.getC2dmRegistrationId();
						float regVersion = AppPreferences.getC2dmRegistrationVersion();
						// Re-registers for push when no id is stored or the stored version is
						// below 3.0: version 2.0 triggers it, 3.0 does not. The version is written
						// first, so a later launch skips this even if starting the service fails.
						if(regId.equals("") || 3.0F > regVersion) {
							try {
								SharedPreferences prefGCM = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", MODE_PRIVATE) ;
								PreferencesWrapper mPrefsEdit = new PreferencesWrapper(App.getCurrentActivity(), prefGCM);
								mPrefsEdit.edit().putFloat("c2dm_registrationVersion", 3.0F).commit();
							}catch(Exception e){}

							try{
								Intent intent2 = new Intent(LoadingScreenActivity.this, RegistrationIntentService.class);
								startService(intent2);
							} catch(Exception e){}
						}
						// Copies the stored non-VIP recording count into the static
						// AppConfig.scoreTotal before home opens.
						AppConfig.scoreTotal = AppPreferences.getNumRecordingsNovip();
						
						Intent intent = new Intent(LoadingScreenActivity.this, HomeActivity.class);
						// Clearing the task leaves HomeActivity as the only screen, so back does
						// not return to loading or login.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
						
					} else {
						Intent intent = new Intent(LoadingScreenActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the no-internet alert if one exists and the activity is not already finishing.
		if(progressDialog != null && !isFinishing()){
			progressDialog.dismiss();
		}
	}
}
