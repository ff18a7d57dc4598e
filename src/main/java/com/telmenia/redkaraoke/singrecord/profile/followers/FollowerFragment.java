/*
 * Fragment that lists the fans of the username in its arguments and loads more pages as the list
 * is scrolled. Each onResume runs a FollowersLoadTask. Its callback builds a FollowersAdapter,
 * attaches it, and installs a scroll listener. That listener fetches pages of 20 from getFans on a
 * worker thread and appends them on the UI thread, with loading and canLoadMore limiting requests.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.List;

public class FollowerFragment extends Fragment {

	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private boolean loading;
	private TextView emptyText;
	private String username;
	private FollowersAdapter adapter;
	private boolean canLoadMore;

	/**
	 * The username goes into the arguments bundle, which Android restores when the fragment is
	 * re-created; onCreateView and the page requests both read it from there.
	 */
	public static FollowerFragment newInstance(String username){
		Bundle args = new Bundle();
		args.putString("username", username);

		FollowerFragment fragment = new FollowerFragment();
		fragment.setArguments(args);

		return  fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Reset for each new view, so a re-created view starts with no request in flight and
		// paging enabled.
		loading = false;
		canLoadMore = true;
		username = getArguments().getString("username");

		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.home_fragment, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		emptyText = (TextView) view.findViewById(R.id.tvNoContent);
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		if (Build.VERSION.SDK_INT >= 21) {
			recyclerView.setNestedScrollingEnabled(true);
		}
		canLoadMore = true;

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the activity's loading indicator, which the scroll listener may have shown, so it
		// does not stay on screen after the fragment goes away.
		if (getActivity() != null & getActivity() instanceof HomeActivity) { ((HomeActivity)getActivity()).hideLoading(); }
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null & getActivity() instanceof HomeActivity) { ((HomeActivity)getActivity()).hideLoading(); }
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so returning to the fragment reloads the first page and,
		// while attached, builds a fresh adapter.
		FollowersLoadTask task = new FollowersLoadTask(getActivity(), 0, new FollowListCallback() {
			@Override
			public void onLoaded(final List<Follower> result) {
				if (adapter == null || getActivity() != null) {
					adapter = new FollowersAdapter(getActivity(), result, FollowersAdapter.FollowListType.FOLLOWERS, username);
				}
				recyclerView.setAdapter(adapter);
				recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);

						if (!loading) {
							int visibleItemCount = layoutManager.getChildCount();
							int totalItemCount = layoutManager.getItemCount();
							int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

							// Requests the next page only when the list is non-empty, the last row
							// is reached, paging is on and the count is a multiple of 20. For
							// example, 10 visible rows from position 30 with 40 items gives 10 +
							// 30 >= 40, so it loads; with 37 items, the short last page stops
							// further requests.
							if (getActivity() != null && adapter.getItemCount() != 0 &&
									visibleItemCount + pastVisiblesItems >= totalItemCount &&
									canLoadMore && adapter.getItemCount() % 20 == 0) {
								loading = true;

								if (getActivity() instanceof HomeActivity) {((HomeActivity)getActivity()).showLoading();}

								Runnable runnable = new Runnable() {
									@Override
									public void run() {
										RedKaraokeWebService service = new RedKaraokeWebService();
										// The current item count is the offset, so with 40 items
										// this asks for 20 entries starting at 40.
										final List<Follower> pageResults = service.getFans(getArguments().getString("username"), 20, String.valueOf(adapter.getItemCount())).getFollowers();
										final int previousItemCount = adapter.getItemCount();
										if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													adapter.addItems(pageResults);
													// An empty page leaves the count unchanged, which
													// turns paging off until onCreateView runs again.
													if (previousItemCount == adapter.getItemCount()) {
														canLoadMore = false;
													}
													adapter.notifyDataSetChanged();

													if (getActivity() instanceof HomeActivity) {
														((HomeActivity)getActivity()).hideLoading();
													}

													// Cleared only after the items are added, so scroll
													// events in between cannot request the same offset
													// twice.
													loading = false;
												}
											});
										}
									}
								};
								new Thread(runnable).start();
							}
						}
					}
				});
				// A null or empty first load hides the list and shows the no-content text instead.
				if (result == null || result.size() == 0) {
					recyclerView.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				}
			}
		});
		task.execute(getArguments().getString("username"));
	}
}
