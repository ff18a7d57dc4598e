/*
 * Shows one page of song items in a grid whose column count follows the device type and
 * orientation, and fetches more items from the web service when the user scrolls to the end.
 * SampleFragmentPagerAdapter creates it through newInstance and calls setItems, setCategory and
 * setPageNumber before the view is built. onCreateView reads the tab and type arguments, chooses
 * an adapter class from HomeActivity's current fragment, and wires a scroll listener that fetches
 * the next batch on a background thread and appends it on the UI thread. The fragment registers
 * itself with HomeActivity as a HomeSongMarker when its view is created and unregisters in
 * onDestroy.
 */
package com.telmenia.redkaraoke.singrecord.home;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.audioRecording.AudioRecordingAdapter;
import com.telmenia.redkaraoke.singrecord.home.audioRecording.AudioRecordingFragment;
import com.telmenia.redkaraoke.singrecord.home.videoRecording.HomeItemAdapter;
import com.telmenia.redkaraoke.singrecord.home.videoRecording.VideoRecordingFragment;
import com.telmenia.redkaraoke.singrecord.uiUtils.UsernameScrollController;
import com.telmenia.redkaraoke.singrecord.util.api.RecordingListParser;
import com.telmenia.redkaraoke.singrecord.util.api.TabXmlParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;

/**
 * Fragment that shows the list of videos, audios, etc for a certain tab (based on selected tab)
 */
public class HomeFragment extends Fragment implements HomeSongMarker {

	
	private ProgressBar progressBar;
	/**
	 * Native ad loader; its only effect here is a redraw of the list when ads arrive.
	 */
	private NativeAdsManager adsManager;
	
	/**
	 * A HomeItemAdapter or an AudioRecordingAdapter depending on the current screen, or null, in
	 * which case the grid has no adapter and neither fetch path runs.
	 */
	private HomeFeedAdapter adapter;
	/**
	 * Feed type taken from the TYPE argument; null turns paging off.
	 */
	private String type;
	private String tab;
	private String category; 
	/**
	 * Sent unchanged with every fetch; the pager sets it from the tab's count.
	 */
	private int pageNumber;
	
	/**
	 * Static, so each newInstance call replaces it for every instance.
	 */
	private static Fragment parentFragment;
	
	private GridLayoutManager layoutManager;
	/**
	 * Blocks overlapping fetches: it is set before a fetch thread starts and cleared on the UI
	 * thread once that fetch's items have been added.
	 */
	private boolean loadingMore = false;
	/**
	 * Cleared when a fetch adds nothing, which stops further scroll-triggered fetches.
	 */
	private boolean hasMore = false;
	
	/**
	 * onCreateView hands this list to the new adapter, so setItems has to be called before the
	 * view is built.
	 */
	private ArrayList<SongItem> items = new ArrayList<SongItem>();
	
	protected RecyclerView gridView;
	
	
	// Creates a new instance for the given tab
	public static HomeFragment newInstance(Fragment parent, int sectionNumber, String tab, String type) {
		// Arguments go in a Bundle so the system can restore them when it recreates the fragment.
		Bundle args = new Bundle();
		args.putInt("POSITION", sectionNumber);
		args.putString("TAB", tab);
		args.putString("TYPE", type);
		HomeFragment.parentFragment = parent;
		
		HomeFragment fragment = new HomeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.home_fragment, container, false);

		type = getArguments().getString("TYPE");
		tab = getArguments().getString("TAB");
		
		loadingMore = false;
		
		// Any non-null type allows paging, and a null type disables it.
		if (type != null) {
			hasMore = true;
		} else {
			hasMore = false;
		}

		if (getActivity() != null && getActivity() instanceof HomeActivity) {
			((HomeActivity)getActivity()).addListener((HomeSongMarker) this);
		}

		try {
			progressBar = (ProgressBar) rootView.findViewById(R.id.pdHome);

			gridView = (RecyclerView) rootView.findViewById(R.id.gridView);
			gridView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

			if (Build.VERSION.SDK_INT >= 21) {
				gridView.setNestedScrollingEnabled(true);
			}

			if (getActivity() instanceof HomeActivity) {

				// Requests up to 5 native ads.
				adsManager = new NativeAdsManager(getActivity(), "YOUR_PLACEMENT_ID", 5);

				adsManager.setListener(new NativeAdsManager.Listener() {

					@Override
					public void onAdsLoaded() {

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onAdError(AdError adError) {
						Log.e("HomeFragment", "AdError:" + adError.getErrorMessage());
					}
				});

				// Create a RecyclerView adapter for the current section
				if (getActivity() != null && getActivity() instanceof HomeActivity) {
					// The adapter class follows the screen HomeActivity currently shows, not this
					// fragment's own arguments: a video screen gets HomeItemAdapter, an audio
					// screen gets AudioRecordingAdapter, and any other screen gets null.
					Fragment currentFragment = (Fragment) ((HomeActivity) getActivity()).getCurrentFragment();
					HomeSessionCache.getInstance();

					if (currentFragment instanceof VideoRecordingFragment) {
						adapter = new HomeItemAdapter(currentFragment.getActivity(), items);
					} else if (currentFragment instanceof AudioRecordingFragment) {
						adapter = new AudioRecordingAdapter(currentFragment.getActivity(), items);
					} else {
						adapter = null;
					}
				}

				// Use a Gridlayout Manager
				if (getResources().getBoolean(R.bool.isTablet)) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						layoutManager = new GridLayoutManager(getContext(), 3);
					} else {
						layoutManager = new GridLayoutManager(getContext(), 2);
					}

				} else {				 
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						layoutManager = new GridLayoutManager(getContext(), 2);
					} else {
						layoutManager = new GridLayoutManager(getContext(), 1);
					}
				}

				gridView.setLayoutManager(layoutManager);
				gridView.setAdapter(adapter);
			}

			// While a fetch is running the listener returns at once, so the scroll index is not
			// recorded either. Otherwise a fetch starts when the last visible position reaches the
			// adapter's end; for example, 4 visible rows from position 16 with 20 items gives 20
			// >= 20.
			gridView.setOnScrollListener(new RecyclerView.OnScrollListener() {

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					if (loadingMore) {
						return;
					} else {

						int visibleItemCount = layoutManager.getChildCount();
						int totalItemCount = layoutManager.getItemCount();
						int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

						UsernameScrollController.getInstance().setCurrentIndex(firstVisibleItem);

						if (getActivity() != null && adapter != null) {
							if (visibleItemCount + firstVisibleItem >= adapter.getItemCount()) {
								if (!loadingMore) {
									if (hasMore) {
										loadingMore = true;
										progressBar.setVisibility(View.VISIBLE);

										new Thread(new Runnable() {
											public void run() {
												// Items counted by countVipRecordings are left out
												// of the offset sent to the server; for example, 25
												// items of which 5 are counted gives offset "20".
												int promotedRecordings = TabXmlParser.countVipRecordings(items);
												RedKaraokeWebService s = new RedKaraokeWebService();
												final RecordingListParser parser = RedKaraokeWebService.getListRecordings(tab, type, String.valueOf(items.size()-promotedRecordings), category, pageNumber);
												// The count is taken before the add, so a batch that
												// adds nothing can be detected afterwards.
												final int countBefore = adapter.getItemCount();
												
												// If the fragment has lost its activity by now, the
												// result is dropped and loadingMore stays true, so
												// this instance starts no further fetches.
												if (getActivity() != null) {
													getActivity().runOnUiThread(new Runnable() {
														public void run() {
															adapter.addItems((ArrayList<SongItem>) parser.getRecordings());
															
															if (countBefore == adapter.getItemCount()) {
																hasMore = false;
															}
															
															adapter.notifyDataSetChanged();
															progressBar.setVisibility(View.GONE);
															loadingMore = false;
														}
													});
												}
											}
										}).start();
									}
								}
							}
						}

					}

				}

			});


		} catch (Exception ignored) {}

		//Load following users
		if ("following".equals(type)) {
			// A following page is created with an empty list, so its first batch is fetched here
			// at offset 0 instead of waiting for a scroll.
			if (items.size() == 0) {
				new Thread(new Runnable() {
					public void run() {
						loadingMore = true;
						if (adapter != null) {
							RedKaraokeWebService s = new RedKaraokeWebService();
							final RecordingListParser parser = RedKaraokeWebService.getListRecordings(tab, type, String.valueOf(items.size()), category, pageNumber);
							final int countBefore = adapter.getItemCount();
							// As in the scroll path, items are added on the UI thread, and
							// the UI is notified afterwards.
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										adapter.addItems((ArrayList<SongItem>) parser.getRecordings());
										if (countBefore == adapter.getItemCount()) {
											hasMore = false;
										}
										adapter.notifyDataSetChanged();
										progressBar.setVisibility(View.GONE);
										loadingMore = false;
									}
								});
							}
						}
					}
				}).start();
			}
		}
		
		return rootView;
	}

	public void setPageNumber(int page) {
		pageNumber = page;
	}
	
	public void setCategory(String category) {
		this.category = category;
		
	}

	/**
	 * Builds a new grid manager using the same column table; the scroll listener reads the
	 * layoutManager field each time it runs, so it picks up the new manager.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getBoolean(R.bool.isTablet)) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				layoutManager = new GridLayoutManager(getContext(), 3);
			} else {
				layoutManager = new GridLayoutManager(getContext(), 2);
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				layoutManager = new GridLayoutManager(getContext(), 2);
			} else {
				layoutManager = new GridLayoutManager(getContext(), 1);
			}
		}

		if (gridView != null) {
			gridView.setLayoutManager(layoutManager);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Swaps the list reference only; it affects the display only if it is called before
	 * onCreateView builds the adapter.
	 */
	public void setItems(ArrayList<SongItem> items) {
		this.items = items;
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener that onCreateView added, so HomeActivity stops calling back
		// into this destroyed fragment.
		if (getActivity() != null && getActivity() instanceof HomeActivity) {
			((HomeActivity)getActivity()).removeListener(this);
		}
	}
}
