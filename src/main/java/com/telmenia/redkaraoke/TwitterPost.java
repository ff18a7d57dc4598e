package com.telmenia.redkaraoke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Posts the text of extra twit_txt: hands it to the app the user picks to send it, then closes. */
public class TwitterPost extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("twit_txt"));
		// The chooser is its own activity; this one has no layout and finishes right after
		// starting it.
		startActivity(Intent.createChooser(send, getString(R.string.share)));
		finish();
	}
}
