/*
 * Shows search results for one category in a grid and pages in more from the web service as the
 * user scrolls. The caller sets category, keywords and the first page of results before the view
 * is created. onCreateView picks an adapter by category and installs a scroll listener. When the
 * end of the list comes into view, that listener fetches 20 more on a background thread, appends
 * them to the shared results list and posts notifyDataSetChanged to the UI thread. The loading
 * flag keeps a new fetch from starting while one runs, and hasMore stops paging once a page comes
 * back short or adds nothing.
 */
package com.telmenia.redkaraoke.singrecord.search;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.profile.followers.UserListAdapter;
import com.telmenia.redkaraoke.singrecord.recordingStudio.karaokes.SongListAdapter;
import com.telmenia.redkaraoke.singrecord.recordingStudio.openDuets.OpenDuetsAdapter;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.api.ResponseParser;
import com.telmenia.redkaraoke.singrecord.util.api.TabXmlParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

	/**
	 * Expected to be "song", "singalong", "rec", "user" or "openduet"; any other value leaves the
	 * grid with no adapter.
	 */
	private String category;
	private GridView gridView;
	private String keywords;
	/**
	 * Raw type because each category uses a different adapter class over the same results list.
	 */
	private ArrayAdapter adapter;
	/**
	 * Set on the UI thread in onScroll and cleared on the worker thread when a fetch ends.
	 */
	private boolean loading;
	private boolean hasMore; // used to indicate if there are more results to
								// load, so no more infinite loading

	private LoadingDialog progressDialog;

	private int userId;

	/**
	 * Shared by the adapter and the scroll listeners; each fetched page is appended to it in
	 * place.
	 */
	private List results = new ArrayList();;
	private String filter = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The value from pickAdMode is stored as userId and passed to every searchEngine call.
		userId = ActivityUtils.pickAdMode(getActivity());
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; the
	 * setters supply the state.
	 */
	public SearchFragment() {
	}

	/**
	 * Must be called before onCreateView. If category is null, the equals call throws inside the
	 * try there, and no adapter is set.
	 */
	public final void setCategory(String category) {
		this.category = category;
	}

	/**
	 * get correct view from category
	 * */
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reset on every view creation, so a recreated view starts paging afresh.
		loading = false;
		hasMore = true;

		View rootView = inflater.inflate(R.layout.home_karaoke_fragment,
				container, false);

		// rootView can be used as reference of the layout in the tab
		gridView = (GridView) rootView.findViewById(R.id.gridView);
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridView.setSelector(android.R.color.transparent);

		// Portrait keeps the column count from the layout; onConfigurationChanged handles later
		// rotations.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridView.setNumColumns(2);
		}

		// An exception anywhere in the setup skips the remaining steps, including setAdapter, but
		// rootView is still returned.
		try {

			// category is song
			if (category.equals("song")) {

				adapter = new SongListAdapter(getActivity(), results, category);

				// The first page decides whether paging is worth trying. For example, 25 results
				// of which 10 have a nonzero index give 25 - 10 = 15 < 20, so hasMore turns false.
				// An empty list leaves hasMore true, so the first scroll fetches.
				if (results.size() > 0) {
					if ((results.size() - countValidItems(results)) < 20) {
						hasMore = false;
					}
				}

				gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							final int firstVisibleItem,
							final int visibleItemCount, int totalItemCount) {
						// Fires once the row after the last visible one reaches the list end. For
						// example, firstVisibleItem 10 plus 10 visible gives 20 >= 20 results.
						if ((firstVisibleItem + visibleItemCount) >= results
								.size()) {
							if (!loading && hasMore) {
								ActivityUtils
										.showBottomProgressBar(getActivity());
								// Set on the UI thread before the worker starts, so further scroll
								// events are ignored until the fetch finishes.
								loading = true;

								// The dialog is only created here, never shown; it is dismissed
								// when the fetch ends.
								progressDialog = new LoadingDialog(
										getActivity(),
										R.string.loading);

								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {

										try {

											// The offset skips the items counted by
											// countVipRecordings. For example, 40 results with 5
											// counted request from offset "35".
											int Songs = TabXmlParser
													.countVipRecordings(results);

											RedKaraokeWebService webService = new RedKaraokeWebService();

											ResponseParser response = webService
													.searchEngine(
															keywords,
															category,
															"20",
															String.valueOf(results.size()
																	- Songs),
															userId);

											// Snapshot used below to detect a page that added
											// nothing.
											int currentSize = results.size();

											// The same short-page rule as the initial check,
											// applied to the new page alone.
											if ((response.getSongs().size() - countValidItems(response
													.getSongs())) < 20) {
												hasMore = false;
											}

											results.addAll(response.getSongs());

											// Stops paging if the server keeps returning empty
											// pages, even when the count test above did not.
											if (currentSize == results.size()) {
												hasMore = false;
											}

											// getActivity is null once the fragment is detached;
											// the UI update is then skipped.
											if (getActivity() != null) {

												getActivity().runOnUiThread(
														new Runnable() {

															public void run() {

																// Adapters must be notified on the UI thread, hence
																// the runOnUiThread hop.
																adapter.notifyDataSetChanged();
															}
														});
											}

										} catch (Exception e) {
										}

										// These steps sit after the catch, so they run whether or
										// not the request failed, letting a later scroll retry.
										if (progressDialog != null) {
											progressDialog.dismiss();
										}

										loading = false;

										ActivityUtils
												.hideBottomProgressBar(getActivity());
									}
								});
								thread.start();

							}
						}
					}
				});

				// category is singalong
			} else if (category.equals("singalong")) {

				adapter = new SongListAdapter(getActivity(), results, category);

				if (results.size() > 0) {
					if ((results.size() - countValidItems(results)) < 20) {
						hasMore = false;
					}
				}

				gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							final int firstVisibleItem,
							final int visibleItemCount, int totalItemCount) {

						if ((firstVisibleItem + visibleItemCount) >= results
								.size()) {
							if (!loading && hasMore) {
								ActivityUtils
										.showBottomProgressBar(getActivity());
								loading = true;

								progressDialog = new LoadingDialog(
										getActivity(),
										R.string.loading);

								// The offset below is firstVisibleItem + visibleItemCount. For
								// example, 12 + 8 requests from offset "20".
								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {

										try {

										RedKaraokeWebService webService = new RedKaraokeWebService();

										// Here the offset is the visible end position rather than
										// the list size.
										ResponseParser response = webService
												.searchEngine(
														keywords,
														category,
														"20",
														String.valueOf(firstVisibleItem
																+ visibleItemCount),
														userId);

										int currentSize = results.size();

										if ((response.getSingAlongSongs().size() - countValidItems(response
												.getSingAlongSongs())) < 20) {
											hasMore = false;
										}
										results.addAll(response.getSingAlongSongs());

										if (currentSize == results.size()) {
											hasMore = false;
										}

										} catch (Exception e) {
										}

										// Here the notify sits outside the try, so it also runs
										// after a failed request.
										if (getActivity() != null) {

											getActivity().runOnUiThread(
													new Runnable() {

														public void run() {

															adapter.notifyDataSetChanged();
														}
													});
										}

										if (progressDialog != null) {
											progressDialog.dismiss();
										}

										loading = false;

										ActivityUtils
												.hideBottomProgressBar(getActivity());
									}
								});
								thread.start();

							}
						}
					}
				});
			}

			// category is rec
			else if (category.equals("rec")) {

				// Recordings are shown with HomeItemAdapter.
				adapter = new HomeItemAdapter(getActivity(), results);

				if (results.size() > 0) {
					if ((results.size() - countValidItems(results)) < 20) {
						hasMore = false;
					}
				}

				gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							final int firstVisibleItem,
							final int visibleItemCount, int totalItemCount) {

						if ((firstVisibleItem + visibleItemCount) >= results
								.size()) {
							if (!loading && hasMore) {
								ActivityUtils
										.showBottomProgressBar(getActivity());
								loading = true;

								progressDialog = new LoadingDialog(
										getActivity(),
										R.string.loading);

								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {

										try {

										RedKaraokeWebService webService = new RedKaraokeWebService();

										ResponseParser response = webService
												.searchEngine(
														keywords,
														category,
														"20",
														String.valueOf(firstVisibleItem
																+ visibleItemCount),
														userId);

										int currentSize = results.size();

										if ((response.getRecordings().size() - countValidItems(response
												.getRecordings())) < 20) {
											hasMore = false;
										}

										results.addAll(response.getRecordings());

										if (currentSize == results.size()) {
											hasMore = false;
										}

										} catch (Exception e) {
										}

										if (getActivity() != null) {

											getActivity().runOnUiThread(
													new Runnable() {

														public void run() {

															adapter.notifyDataSetChanged();
														}
													});
										}

										if (progressDialog != null) {
											progressDialog.dismiss();
										}

										loading = false;

										ActivityUtils
												.hideBottomProgressBar(getActivity());
									}
								});
								thread.start();

							}
						}
					}
				});
			}

			// category is user
			else if (category.equals("user")) {

				adapter = new UserListAdapter(getActivity(), results);

				if (results.size() > 0) {
					// User results are checked by raw size, not through countValidItems, since
					// user items are not counted by index.
					if (results.size() < 20) {
						hasMore = false;
					}
				}

				gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							final int firstVisibleItem,
							final int visibleItemCount, int totalItemCount) {

						if ((firstVisibleItem + visibleItemCount) >= results
								.size()) {
							if (!loading && hasMore) {
								ActivityUtils
										.showBottomProgressBar(getActivity());
								loading = true;

							
								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {

										try {

										RedKaraokeWebService webService = new RedKaraokeWebService();

										ResponseParser response = webService
												.searchEngine(
														keywords,
														category,
														"20",
														String.valueOf(firstVisibleItem
																+ visibleItemCount),
														userId);

										int currentSize = results.size();

										if (response.getUsers().size() < 20) {
											hasMore = false;
										}

										results.addAll(response.getUsers());

										if (currentSize == results.size()) {
											hasMore = false;
										}

										} catch (Exception e) {
										}

										if (getActivity() != null) {

											getActivity().runOnUiThread(
													new Runnable() {

														public void run() {

															adapter.notifyDataSetChanged();
														}
													});
										}

										if (progressDialog != null) {
											progressDialog.dismiss();
										}

										loading = false;

										ActivityUtils
												.hideBottomProgressBar(getActivity());
									}
								});
								thread.start();

							}
						}
					}
				});
			}

			// category is openduet
			else if (category.equals("openduet")) {

				// Open duets use OpenDuetsAdapter over the same shared list.
				adapter = new OpenDuetsAdapter(getActivity(), results);

				if (results.size() > 0) {
					if ((results.size() - countValidItems(results)) < 20) {
						hasMore = false;
					}
				}

				gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							final int firstVisibleItem,
							final int visibleItemCount, int totalItemCount) {

						if ((firstVisibleItem + visibleItemCount) >= results
								.size()) {
							if (!loading && hasMore) {
								ActivityUtils
										.showBottomProgressBar(getActivity());
								loading = true;

								progressDialog = new LoadingDialog(
										getActivity(),
										R.string.loading);

								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {

										RedKaraokeWebService webService = new RedKaraokeWebService();

										ResponseParser response = webService
												.searchEngine(
														keywords,
														category,
														"20",
														String.valueOf(firstVisibleItem
																+ visibleItemCount),
														userId);

										// The loading flag is cleared after this check, so a null
										// response still lets paging retry on the next scroll.
										if (response != null
												&& response.getDuets() != null
												&& results != null) {

											// Inside this null check, the same short-page and
											// no-growth rules apply as in the other categories.
											int currentSize = results.size();

											if ((response.getDuets().size() - countValidItems(response
													.getDuets())) < 20) {
												hasMore = false;
											}

											results.addAll(response.getDuets());

											if (currentSize == results.size()) {
												hasMore = false;
											}

											if (getActivity() != null) {

												getActivity().runOnUiThread(
														new Runnable() {

															public void run() {

																adapter.notifyDataSetChanged();
															}
														});
											}

										}

										if (progressDialog != null) {
											progressDialog.dismiss();
										}

										loading = false;

										ActivityUtils
												.hideBottomProgressBar(getActivity());
									}
								});
								thread.start();

							}
						}
					}
				});
			}

			// Reached only if no branch threw; adapter is null when category matched none of the
			// five values.
			gridView.setAdapter(adapter);

		} catch (Exception e) {
		}

		return rootView;
	}

	@SuppressWarnings("unchecked")
	public final void setResults(List results) {

		this.results = results;
	}

	public final void setKeywords(String keywords) {

		this.keywords = keywords;
	}

	/**
	 * Called only when the hosting activity handles configuration changes itself; it switches
	 * between 2 columns in landscape and 1 in portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gridView.setNumColumns(2);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			gridView.setNumColumns(1);
		}
	}

	/**
	 * counts the items of the list whose index is not zero
	 * */
	public final int countValidItems(List<SongItem> results) {

		int validNumber = 0;

		try {

			for (int i = 0; i < results.size(); i++) {
				if (results.get(i).index != 0) {
					validNumber++;
				}
			}

			// in case the object to be added is not an instance of the
			// corresponding class
		} catch (Exception e) {
		}

		return validNumber;
	}
}
