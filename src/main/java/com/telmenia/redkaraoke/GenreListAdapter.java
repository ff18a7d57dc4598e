/*
 * Shows genre or language items from the screen's Vector as rows with their name, or as the
 * load-more row for an item whose id is LOADMORE.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.api.GenreItem;

import java.util.Vector;

/** Genre or language rows: the name. */
public class GenreListAdapter extends ItemsAdapter<GenreItem> {

	public GenreListAdapter(Activity activity, Vector<GenreItem> items) {
		super(activity, items);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GenreItem g = items.get(position);
		if (g.id.equals("LOADMORE"))
			return marker(R.layout.rowloadmorelayout, R.string.loadmore);
		View row = inflate(R.layout.languageitem);
		text(row, R.id.title, g.name);
		return row;
	}
}
