package com.telmenia.config;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.telmenia.api.ApiClient;
import com.telmenia.api.Recording;
import com.telmenia.redkaraoke.FichaRecordingActivity;
import com.telmenia.redkaraoke.RecordingListAdapter;

/**
 * A row of recordings put into a layout: type 4 the latest recordings, type 23 the recordings of
 * one karaoke. Tapping one opens its page.
 */
public class GalleryView {
	final Activity activity;
	final LinearLayout layout;
	final int type;
	final String karaokeId;

	public GalleryView(Activity activity, LinearLayout layout, int type, String karaokeId) {
		this.activity = activity;
		this.layout = layout;
		this.type = type;
		this.karaokeId = karaokeId;
	}

	/** Loads the recordings (off the UI thread) and shows them. */
	public void load() {
		ApiClient api = new ApiClient();
		if (type == 4)
			api.loadLastRecordings(0);
		else
			api.loadRecordingList("option=latest&songid=" + karaokeId, 0);
		final Object[] found = ApiClient.karaokeCache().clone();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				for (Object o : found) {
					if (o == null)
						continue;
					final Recording r = (Recording) o;
					View cell = RecordingListAdapter.row(activity, r);
					cell.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(activity, FichaRecordingActivity.class);
							intent.putExtra("recID", r.id);
							activity.startActivityForResult(intent, 0);
						}
					});
					layout.addView(cell);
				}
			}
		});
	}
}
