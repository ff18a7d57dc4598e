/*
 * Builds list rows for recordings showing title and artist, singer and play count, plus a
 * load-more marker row. The static row method also serves the recording grid.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.api.Recording;

import java.util.Vector;

/** Recording rows: song, singer and plays. */
public class RecordingListAdapter extends ItemsAdapter<Recording> {

	public RecordingListAdapter(Activity activity, Vector<Recording> items) {
		super(activity, items);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Recording r = items.get(position);
		// A recording whose id is "LOADMORE" becomes the load-more marker. id must be non-null, or
		// equals throws.
		return r.id.equals("LOADMORE") ? marker(R.layout.rowloadmorelayout, R.string.loadmore) : row(activity, r);
	}

	/** A recording's row (also the cell of the recording grids). */
	public static View row(Activity activity, Recording r) {
		View row = activity.getLayoutInflater().inflate(R.layout.rowrecordinglayout, null);
		text(row, R.id.lblRecordingTitle, r.title + " - " + r.artist);
		text(row, R.id.lblRecordingUser, r.userName);
		// The play count is followed by the times string from resources.
		text(row, R.id.lblTimesPlayed, r.plays + " " + activity.getString(R.string.times));
		// The upload and delete buttons of the shared layout are hidden for these rows.
		row.findViewById(R.id.btnUpload).setVisibility(View.GONE);
		row.findViewById(R.id.btnDelete).setVisibility(View.GONE);
		return row;
	}
}
