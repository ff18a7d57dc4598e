/*
 * A click on one of three buttons opens that network's dialog with this activity as both
 * callbacks; when the login completes, ContactsStore looks up the friends, and the loaded users
 * replace the list's adapter.
 */
package com.telmenia.redkaraoke.singrecord.networks;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telmenia.redkaraoke.R;

import java.util.ArrayList;

/**
 * Find friends: takes the contacts of Facebook, Hotmail or the phone, asks the server which of them
 * sing here, and lists them to follow, or to invite when they don't.
 */
public class SocialNetworkActivity extends AppCompatActivity implements View.OnClickListener, LoginCallback, FriendsListCallback {
	private RecyclerView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_network);
		list = (RecyclerView) findViewById(R.id.rvFriends);
		list.setLayoutManager(new LinearLayoutManager(this));
		findViewById(R.id.btnFacebook).setOnClickListener(this);
		findViewById(R.id.btnHotmail).setOnClickListener(this);
		findViewById(R.id.btnContacts).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click that is neither Facebook nor Hotmail, so the contacts button, goes to
		// FolderNetwork.
		if (v.getId() == R.id.btnFacebook)
			FacebookNetwork.showDialog(this, this);
		else if (v.getId() == R.id.btnHotmail)
			HotmailNetwork.showDialog(this, this);
		else
			FolderNetwork.showDialog(this, this);
	}

	@Override
	public void onComplete() {
		// Lookup starts only after a network's dialog reports completion.
		ContactsStore.findFriends(this);
	}

	@Override
	public void onFriendsLoaded(final ArrayList<SocialUser> users) {
		// runOnUiThread lets this be called from any thread while the adapter is set only on the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each result replaces the adapter, so the list shows only the latest search.
				list.setAdapter(new FriendsAdapter(users, SocialNetworkActivity.this, false));
			}
		});
	}
}
