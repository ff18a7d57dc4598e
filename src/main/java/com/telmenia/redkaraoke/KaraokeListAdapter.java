/*
 * Shows the screen's Vector of karaoke items, turning the two marker ids into the load-more and
 * show-more rows. When editable is set, each row's remove button asks the server to drop the song
 * from the user's favourites. Once the server answers OK, the item is removed from the list here.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmenia.api.KaraokeItem;
import com.telmenia.rkinterface.RedKaraokeInterface;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;

import java.util.Vector;

/**
 * Karaoke rows: title, artist and a free or VIP icon. In an editable list (the user's own
 * favourites) each row has a button that removes the song from the favourites.
 */
public class KaraokeListAdapter extends ItemsAdapter<KaraokeItem> {
	public boolean editable, recommended;

	public KaraokeListAdapter(Activity activity, Vector<KaraokeItem> items) {
		super(activity, items);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final KaraokeItem k = items.get(position);
		if (k.id.equals("LOADMORE"))
			return marker(R.layout.rowloadmorelayout, recommended ? R.string.titlerecomendadas : R.string.loadmore);
		if (k.id.equals("SHOWMOREKARAOKES"))
			return marker(R.layout.rowshowmorelayout, R.string.showmorekaraokes);
		View row = inflate(R.layout.rowkaraokelayout);
		text(row, R.id.lblKaraokeTitle, k.title);
		text(row, R.id.lblKaraokeOptions, k.artist);
		((ImageView) row.findViewById(R.id.iconKaraokeList))
				.setImageResource(k.access.equalsIgnoreCase("VIP") ? R.drawable.iconvip : R.drawable.iconfree);
		View remove = row.findViewById(R.id.btnFavorite);
		remove.setVisibility(editable ? View.VISIBLE : View.GONE);
		remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						// The network call runs on its own thread, and the list is changed back on
						// the UI thread, as an adapter's data must be. The item is removed only
						// when the answer is RESPONSE_OK, so a failure leaves the row in place.
						if (new RedKaraokeInterface().removeFavoriteSong(AppConfig.userId, k.id) == RedKaraokeInterface.RESPONSE_OK)
							activity.runOnUiThread(new Runnable() {
								public void run() {
									items.remove(k);
									notifyDataSetChanged();
								}
							});
					}
				}).start();
			}
		});
		return row;
	}
}
