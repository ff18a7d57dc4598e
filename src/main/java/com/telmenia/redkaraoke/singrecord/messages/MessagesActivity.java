/*
 * Shows the signed-in user's list of private conversations, with the navigation drawer and a title
 * bar. In `onCreate` a loading dialog is shown and the list is fetched on a background thread. The
 * result is copied into the `messages` list that backs the adapter, and this update runs on the UI
 * thread. The dialog is dismissed once the fetch returns, or in `onPause` if the screen is paused
 * first.
 */
package com.telmenia.redkaraoke.singrecord.messages;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.DrawerMenuBuilder;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

public class MessagesActivity extends Activity {
	private MessagesActivity activity;
	private LoadingDialog loadingDialog;
	private MessageAdapter adapter = null;
	/**
	 * Backing list handed to the adapter; it is refilled in place, never replaced.
	 */
	private List<MessageItem> messages = new ArrayList<MessageItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages_activity);
		activity = this;
		/* NAVIGATION DRAWER */
		Typeface iconFont = FontManager.getInstance().getTypeface(this, 0);
		View mDrawerLayout = (View)findViewById(R.id.left_drawer);
		// Sets up the contents of the left drawer view for this activity.
		DrawerMenuBuilder menuBuilder = new DrawerMenuBuilder(mDrawerLayout, this);
		
		TextView icnLeft = (TextView) findViewById(R.id.icLeft);
		icnLeft.setTypeface(iconFont);
		icnLeft.setText("\uf324");
		// The left icon opens the drawer from the left edge.
		icnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		TextView icnUp = (TextView) findViewById(R.id.icArrowUp);
		icnUp.setTypeface(iconFont);
		icnUp.setText("");
		TextView icnDown = (TextView) findViewById(R.id.icArrowDown);
		icnDown.setTypeface(iconFont);
		icnDown.setText("");
		TextView icnRight = (TextView) findViewById(R.id.icRight);
		icnRight.setTypeface(iconFont);
		icnRight.setText("");
		TextView title = (TextView) findViewById(R.id.TextTitle);
		title.setText(getString (R.string.messages));
		// FIN NAVIGATION DRAWER
		
		final RedKaraokeWebService webService = new RedKaraokeWebService();
		
		loadingDialog = new LoadingDialog(activity, R.string.loading);
		if (!activity.isFinishing()) {loadingDialog.show(); }
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Fetches the conversation list for the signed-in profile id.
				final List<MessageItem> result = RedKaraokeWebService.getPrivateMessages(UserSession.getInstance().getUserProfile().strUserProfileID).getMessages();
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Refilled in place, on the UI thread that the list reads it on, because
						// the adapter is built over this same list.
						messages.clear();
						messages.addAll(result);
						adapter.notifyDataSetChanged();
					}
				});
				
				if (loadingDialog != null && !isFinishing()) {loadingDialog.dismissDialog();}
			}
		}).start();
		// The adapter is created after the thread starts. The list update is posted back to the UI
		// thread, so it runs after `onCreate` has finished.
		adapter = new MessageAdapter(this, messages);
		
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Keeps the loading dialog from staying on screen once the activity is paused.
		if (loadingDialog != null && !isFinishing()) {loadingDialog.dismissDialog();}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
