package com.telmenia.redkaraoke;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.api.ListItem;

import java.util.Vector;

/** VIP product rows: name, description and price. */
public class PurchaseListAdapter extends ItemsAdapter<ListItem> {

	/**
	 * Rows come from the given vector, which getView reads by position.
	 */
	public PurchaseListAdapter(Activity activity, Vector<ListItem> items) {
		super(activity, items);
	}

	/**
	 * Inflates a new row on every call and ignores convertView. The price cell joins price and
	 * currency with a space, so 4.99 and USD show as "4.99 USD".
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem l = items.get(position);
		View row = inflate(R.layout.rowsubscriptionlayout);
		text(row, R.id.lblKaraokeTitle, l.title);
		text(row, R.id.lblKaraokeOptions, l.description);
		text(row, R.id.txtPrice, l.price + " " + l.currency);
		return row;
	}
}
