/*
 * Compose screen that, in reply mode, posts a reply to a recording comment and then opens that
 * recording's comments screen. The reply target comes from the intent extras "userid", "recid",
 * "commentid" and "site". Those extras are read only when "isReply" is true. The send icon runs
 * the request on a background thread. The UI step that follows dismisses the loading dialog,
 * starts the comments screen and finishes this one.
 */
package com.telmenia.redkaraoke.singrecord.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivity;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

public class NewMessageActivity extends Activity {
	
	NewMessageActivity activity;
	String userId;
	String recId;
	String commentId;
	String site;
	LoadingDialog loadingDialog;
	
	/**
	 * Taken from the "isReply" extra, which defaults to false.
	 */
	private boolean isReply;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_message_activity);
		activity = this;
		
		/* RECEIVE EXTRAS */
		Intent intent = getIntent();
		isReply = intent.getBooleanExtra("isReply", false);
		// The target ids are only read in reply mode, so they remain null otherwise.
		if (isReply) {
			userId = intent.getStringExtra("userid");
			recId = intent.getStringExtra("recid");
			commentId = intent.getStringExtra("commentid");
			site = intent.getStringExtra("site");
			
			TextView TextTitle = (TextView) findViewById(R.id.TextTitle);
			TextTitle.setText(getString(R.string.reply));
		}
		
		TextView icnLeft = (TextView) findViewById(R.id.icLeft);
		icnLeft.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		icnLeft.setText("\uf1e1");
		icnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final TextView TextTitle = (TextView) findViewById(R.id.TextTitle);
		// This runs after the reply branch above, so the title shows this text in both modes.
		TextTitle.setText(getString(R.string.new_message));
		
		TextView icnRight = (TextView) findViewById(R.id.icRight);
		icnRight.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		icnRight.setText("\uf3d7");
		icnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The send icon acts only in reply mode.
				if (isReply) {
					final String text = ((EditText) findViewById(R.id.editText)).getText().toString();
					
					// Empty text shows an error toast and sends nothing.
					if (text.isEmpty()) {
						Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
					} else {
						loadingDialog = new LoadingDialog(activity, R.string.loading);
						if(!activity.isFinishing()) {loadingDialog.show();}
						
						final RedKaraokeWebService webService = new RedKaraokeWebService();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Once this call returns, the UI thread dismisses the loading
								// dialog and opens the comments screen.
								webService.addRecordingCommentWithTid(userId, recId, commentId, text, site);
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (loadingDialog != null && !isFinishing()) {
											loadingDialog.dismissDialog();
										}
										// Opens the comments for the same recording as a non-local
										// one on the same site, then finishes so Back does not
										// return to the composer.
										Intent intent = new Intent(activity, CommentsActivity.class);
										intent.putExtra("recid", recId);
										intent.putExtra("isLocal", false);
										intent.putExtra("site", site);
										activity.startActivity(intent);
										finish();
									}
								});
							}
						}).start();
					}
				}
			}
		});
		
		TextView icnUp = (TextView) findViewById(R.id.icArrowUp);
		icnUp.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		icnUp.setText("");
		TextView icnDown = (TextView) findViewById(R.id.icArrowDown);
		icnDown.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		icnDown.setText("");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Keeps the loading dialog from staying on screen once the activity is paused.
		if (loadingDialog != null && !isFinishing()) {loadingDialog.dismissDialog();}
	}
}
