package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Own recordings: asks whether to list the published ones or those kept on the device, and opens
 * that list (ListItemsActivity type 6) for the user of extra Username.
 */
public class MyRecordingsSelection extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dismissing the dialog, whether by choosing or cancelling, finishes this activity, so it
		// never stays open without the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.recordings)
				.setItems(new CharSequence[] { getString(R.string.recordingsonline), getString(R.string.recordingslocal) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(MyRecordingsSelection.this, ListItemsActivity.class);
								intent.putExtra("ListType", 6);
								// which is the item index: 0 for online, 1 for local.
								intent.putExtra("isLocalRecordings", which);
								// Username and localization are passed through unchanged.
								intent.putExtra("Username", getIntent().getStringExtra("Username"));
								intent.putExtra("localization", getIntent().getStringExtra("localization"));
								startActivity(intent);
							}
						})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
}
