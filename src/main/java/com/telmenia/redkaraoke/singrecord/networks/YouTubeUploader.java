/*
 * Uploads a recording to YouTube through the server in two steps. startSignIn stores the SongItem
 * and RecordingInfo2 and launches Google Sign-In, requesting the YouTube upload scope and a server
 * auth code. upload then sends those details plus the given token to the server as a GET on a
 * worker thread. When the call returns, it dismisses the dialog and shows a success toast on the
 * UI thread. upload must follow startSignIn on the same instance, since it reads recording and
 * profile.
 */
package com.telmenia.redkaraoke.singrecord.networks;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RecordingInfo2;

import java.net.URLEncoder;

public final class YouTubeUploader {
	private RecordingInfo2 profile;
	private GoogleApiClient apiClient;
	private SongItem recording;
	private Thread uploadThread;

	public final void startSignIn(Activity paramActivity, SongItem paramSongItem, RecordingInfo2 paramRecordingInfo2) {
		this.profile = paramRecordingInfo2;
		this.recording = paramSongItem;
		GoogleSignInOptions localGoogleSignInOptions =
		    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(new Scope("https://www.googleapis.com/auth/youtube.upload")).requestServerAuthCode(
					"YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", false).build();
		this.apiClient = new GoogleApiClient.Builder(paramActivity).addApi(Auth.GOOGLE_SIGN_IN_API, localGoogleSignInOptions).build();
		// 333 is the request code, so the sign-in result reaches the activity's onActivityResult
		// with that code.
		paramActivity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.apiClient), 333);
	}

	public final void upload(final Activity paramActivity, String paramString, final LoadingDialog paramLoadingDialog) {
		final String umm = "https://www.songapp.example/yt_upload2.php?recording_id=" + this.recording.getSongId() + "&text_to_share=" +
		    URLEncoder.encode(this.profile.socialTitle) + "&social_url=" + URLEncoder.encode(this.profile.url) + "&file=" +
		    URLEncoder.encode(this.recording.getMediaPath().replace("http://", "https://")) + "&artist=" +
		    URLEncoder.encode(paramActivity.getString(R.string.styleof) + " " + this.recording.getAlbum()) + "&song_name=" +
		    URLEncoder.encode(this.recording.getArtist()) + "&user_name=" + URLEncoder.encode(UserSession.getInstance().getUserProfile().strUserProfileName) +
		    "&is_duet=" + this.profile.isDuet + "&partner=" + URLEncoder.encode(this.profile.partner) + "&language=" + AppConfig.songTitle + "&token=" +
		    URLEncoder.encode(paramString);
		// uploadThread is never cleared, so only the first upload on an instance sends a request.
		// Later calls return without sending and without touching their dialog.
		if (this.uploadThread == null) {
			this.uploadThread = new Thread(new Runnable() {
				public final void run() {
					// The return value of httpGet is not checked, so the toast follows whatever it
					// returned.
					HttpHelper.httpGet(umm);
					// Dismissing the dialog and showing the toast are UI calls, so they run
					// through runOnUiThread.
					paramActivity.runOnUiThread(new Runnable() {
						public final void run() {
							paramLoadingDialog.dismiss();
							Toast.makeText(paramActivity, paramActivity.getResources().getString(R.string.uploadsuccessful), Toast.LENGTH_LONG).show();
						}
					});
				}
			});
			this.uploadThread.start();
		}
	}
}
