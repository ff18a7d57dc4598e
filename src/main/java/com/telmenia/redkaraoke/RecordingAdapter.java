package com.telmenia.redkaraoke;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.api.ApiClient;
import com.telmenia.api.Recording;

/**
 * The recording grid of GalleryRecordingActivity: 1 popular duets, 2 popular recordings,
 * 3 recordings found for the search terms, 4 latest recordings.
 */
public class RecordingAdapter extends PagedAdapter<Recording> {
	/**
	 * Chooses the server query in loadPage: 1, 2 and 3 as described above, and any other value
	 * gives the latest recordings.
	 */
	final int listType;
	/**
	 * Search terms come from the "SearchTerms" intent extra, are null when that extra is absent,
	 * and are replaced by filter.
	 */
	String terms;

	public RecordingAdapter(Activity activity, int listType) {
		super(activity);
		this.listType = listType;
		terms = activity.getIntent().getStringExtra("SearchTerms");
		// Loading starts in the constructor only after listType and terms are set, because
		// loadPage reads both.
		load();
	}

	int loadPage(ApiClient api, int from) {
		switch (listType) {
		case 1:
			return api.loadRecordingList("type=duet&option=popular", from);
		case 2:
			return api.loadRecordingList("option=popular", from);
		case 3:
			return api.loadRecordings(terms, from);
		default:
			return api.loadLastRecordings(from);
		}
	}

	/**
	 * Reports the total to the hosting activity, which must be a GalleryRecordingActivity or the
	 * cast throws ClassCastException.
	 */
	@Override
	void loaded() {
		((GalleryRecordingActivity) activity).setRecordingCount(total);
	}

	public Recording getRecording(int position) {
		return items.get(position);
	}

	/** Shows the recordings found for new search terms. */
	public void filter(String terms) {
		// terms is assigned before reset() so anything reset triggers reads the new terms.
		this.terms = terms;
		reset();
	}

	public void release() {
		close();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells reuse RecordingListAdapter.row, so grid cells and list rows share one layout.
		return RecordingListAdapter.row(activity, items.get(position));
	}
}
