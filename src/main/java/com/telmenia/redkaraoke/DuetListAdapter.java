/*
 * Shows the screen's Vector of open duets as rows with song and artist, the opening singer and the
 * days left. An item whose id is LOADMORE becomes the load-more row. The upload and delete buttons
 * of the shared layout are hidden.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.api.DuetItem;

import java.util.Vector;

/** Open duet rows: song, the singer who opened it and the days it stays open. */
public class DuetListAdapter extends ItemsAdapter<DuetItem> {

	public DuetListAdapter(Activity activity, Vector<DuetItem> items) {
		super(activity, items);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DuetItem d = items.get(position);
		if (d.id.equals("LOADMORE"))
			return marker(R.layout.rowloadmorelayout, R.string.loadmore);
		View row = inflate(R.layout.rowrecordinglayout);
		text(row, R.id.lblRecordingTitle, d.title + " - " + d.artist);
		text(row, R.id.lblRecordingUser, d.username);
		// The {number} placeholder in the daysleft string is replaced by d.days as it stands.
		text(row, R.id.lblTimesPlayed, activity.getString(R.string.daysleft).replace("{number}", d.days));
		row.findViewById(R.id.btnUpload).setVisibility(View.GONE);
		row.findViewById(R.id.btnDelete).setVisibility(View.GONE);
		return row;
	}
}
