/*
 * Fills a Bundle of Facebook feed parameters and posts it through a feed dialog when the button is
 * clicked. Intent extras are copied at once. Without extras, a background thread asks the server
 * for sharing information and writes link, picture, name, description and source into the same
 * Bundle. The click opens or reuses an active session and shows the dialog only once the session
 * is open.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.telmenia.rkinterface.RedKaraokeInterface;
import com.telmenia.rkinterface.SocialEntry;

/**
 * Shares on Facebook: a recording (extras link, picture, name, description, source) or, without
 * extras (the Share tab), the app with the texts the server gives.
 */
public class SocialShare extends Activity {
	final Bundle params = new Bundle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button button = new Button(this);
		button.setText(R.string.facebook);
		setContentView(button);
		if (getIntent().getExtras() != null)
			params.putAll(getIntent().getExtras());
		else
			new Thread(new Runnable() {
				public void run() {
					RedKaraokeInterface server = new RedKaraokeInterface();
					// Nothing is added when the request fails or returns no entry, so params stays
					// empty.
					if (server.getSharingInformation() && server.pSocialEntry != null) {
						SocialEntry e = server.pSocialEntry;
						params.putString("link", e.strSocialURL);
						params.putString("picture", e.strSocialImage);
						params.putString("name", e.strSocialTitle);
						params.putString("description", e.strSocialDescription);
						params.putString("source", e.strSocialVideoSrc);
					}
				}
			}).start();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Session.openActiveSession(SocialShare.this, true, new Session.StatusCallback() {
					public void call(Session session, SessionState state, Exception exception) {
						if (session.isOpened())
							new WebDialog.FeedDialogBuilder(SocialShare.this, session, params).build().show();
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the active session so a login started by openActiveSession
		// can complete.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
}
