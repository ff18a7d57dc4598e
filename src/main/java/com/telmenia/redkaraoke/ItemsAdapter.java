package com.telmenia.redkaraoke;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * Base of the rows of the list screens: the items are the screen's own Vector, and a marker item
 * (id LOADMORE) shows as the "load more" row.
 */
abstract class ItemsAdapter<T> extends BaseAdapter {
	public Vector<T> items;
	final Activity activity;

	ItemsAdapter(Activity activity, Vector<T> items) {
		this.activity = activity;
		// The Vector is the screen's own, so changes to it show after notifyDataSetChanged.
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they shift when an item is removed.
		return position;
	}

	final View inflate(int layout) {
		// Inflated with no parent, so the row root's own layout parameters are not applied.
		return activity.getLayoutInflater().inflate(layout, null);
	}

	/** The marker row of the given layout with the given label. */
	final View marker(int layout, int label) {
		// The layout must hold a TextView with id lblLoadMoreTitle.
		View row = inflate(layout);
		((TextView) row.findViewById(R.id.lblLoadMoreTitle)).setText(label);
		return row;
	}

	static void text(View row, int id, CharSequence text) {
		((TextView) row.findViewById(id)).setText(text);
	}
}
