package com.telmenia.redkaraoke;

import android.app.Activity;
import android.widget.AbsListView;

import com.telmenia.api.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Rows that load themselves from the server a page at a time: the first page at once, the next
 * one when the list is scrolled to its end.
 */
abstract class PagedAdapter<T> extends ItemsAdapter<T> implements AbsListView.OnScrollListener {
	private boolean loading, closed;
	/**
	 * A reset bumps generation, so results from loads started earlier are dropped.
	 */
	private int generation;
	int total = -1;

	PagedAdapter(Activity activity) {
		super(activity, new Vector<T>());
	}

	/** Loads the page starting at from into ApiClient's cache; returns the list's total. */
	abstract int loadPage(ApiClient api, int from);

	/** Called on the UI thread after each page. */
	void loaded() {
	}

	/** Starts again from the first page. */
	public void reset() {
		generation++;
		loading = false;
		closed = false;
		items.clear();
		total = -1;
		notifyDataSetChanged();
		load();
	}

	/** Stops loading pages. */
	public void close() {
		closed = true;
	}

	@SuppressWarnings("unchecked")
	final void load() {
		// Only one load runs at a time; loading stops once items reach the known total, where -1
		// means unknown.
		if (loading || closed || (total >= 0 && items.size() >= total))
			return;
		loading = true;
		final int from = items.size();
		final int gen = generation;
		new Thread(new Runnable() {
			public void run() {
				final int count = loadPage(new ApiClient(), from);
				final List<T> page = new ArrayList<T>();
				for (Object o : ApiClient.karaokeCache())
					if (o != null)
						page.add((T) o);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (gen != generation)
							return;
						// loading is cleared before the closed check, so a closed adapter is not
						// left marked busy.
						loading = false;
						if (closed)
							return;
						items.addAll(page);
						// An empty page ends paging by fixing total at the current size; otherwise
						// the server's total is used.
						total = page.isEmpty() ? items.size() : count;
						notifyDataSetChanged();
						loaded();
					}
				});
			}
		}).start();
	}

	public void onScroll(AbsListView view, int first, int visible, int count) {
		// count > 0 keeps an empty list from loading on every scroll event.
		if (count > 0 && first + visible >= count)
			load();
	}

	public void onScrollStateChanged(AbsListView view, int state) {
	}
}
