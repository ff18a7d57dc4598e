/*
 * Fragment that lists the users followed by the username in its arguments, with the same scroll
 * paging as the fans list but fed by getFavoritePerformers. onCreateView inflates the layout, sets
 * the search icon glyph and wires the social button. onViewCreated then starts one
 * FollowersLoadTask, whose callback posts adapter creation and the paging scroll listener to the
 * UI thread. The loading and canLoadMore flags keep one page request in flight and stop paging
 * after an empty page.
 */
package com.telmenia.redkaraoke.singrecord.profile.followers;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.networks.SocialNetworkActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.List;

public class FollowingFragment extends Fragment {

	private LinearLayout emptyLayout;
	private String username;
	private TextView searchIcon;
	private LinearLayout socialButton;
	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private FollowersAdapter adapter;
	private boolean loading;
	private boolean canLoadMore;

	/**
	 * The username is kept in the arguments bundle. onCreateView copies it into the username field
	 * before onViewCreated hands it to the load task.
	 */
	public static FollowingFragment newInstance(String username) {
		Bundle args = new Bundle();
		args.putString("username", username);

		FollowingFragment fragment = new FollowingFragment();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Loaded once per view creation, unlike the fans list, which reloads on every resume.
		FollowersLoadTask task = new FollowersLoadTask(getActivity(), 1, new FollowListCallback() {
			@Override
			public void onLoaded(final List<Follower> result) {
				if (getActivity() != null) {
					// Adapter and listener setup runs on the UI thread and is skipped entirely
					// once the fragment has no activity.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (adapter == null || getActivity() != null) {
								adapter = new FollowersAdapter(getActivity(), result, FollowersAdapter.FollowListType.FOLLOWINGS, username);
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

										// The multiple-of-20 test and the request offset use
										// getUserCount(), while the empty and last-row checks use
										// getItemCount(). For example, 40 users with rows 30 to 39
										// visible and 40 items passes, and the next request starts
										// at 40.
										if (getActivity() != null && adapter.getItemCount() != 0 &&
												visibleItemCount + pastVisiblesItems >= totalItemCount && canLoadMore &&
												adapter.getUserCount() % 20 == 0) {
											loading = true;

											if (getActivity() instanceof HomeActivity) {((HomeActivity)getActivity()).showLoading();}

											Runnable runnable = new Runnable() {
												@Override
												public void run() {
													RedKaraokeWebService service = new RedKaraokeWebService();
													// Offset is the user count, so with 40 users loaded
													// this asks for 20 more starting at 40.
													final List<Follower> pageResults = service.getFavoritePerformers(getArguments().getString("username"), 20, String.valueOf(adapter.getUserCount())).getFollowers();
													final int previousItemCount = adapter.getItemCount();
													if (getActivity() != null) {
														getActivity().runOnUiThread(new Runnable() {
															@Override
															public void run() {
																adapter.addItems(pageResults);
																// A page that adds nothing turns paging off until
																// onCreateView sets canLoadMore again.
																if (previousItemCount == adapter.getItemCount()) {
																	canLoadMore = false;
																}
																adapter.notifyDataSetChanged();

																if (getActivity() instanceof HomeActivity) {
																	((HomeActivity)getActivity()).hideLoading();
																}

																// Cleared only here, after the items are added, so
																// scrolling cannot start a second request for the
																// same offset.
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
						}
					});
				}
				// This check runs directly in the callback, outside the posted block. A null or
				// empty first result hides the list and shows the empty layout.
				if (result == null || result.size() == 0) {
					recyclerView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		task.execute(username);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loading = false;
		canLoadMore = true;
		username = getArguments().getString("username");

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.followings_fragment, container, false);

		socialButton = (LinearLayout) view.findViewById(R.id.btSocial2);
		// Touching the social button starts SocialNetworkActivity.
		socialButton.setOnTouchListener(new TouchClickListener() {
			@Override
			public void onTouch(View v) {
				Intent intent = new Intent(getActivity(), SocialNetworkActivity.class);
				startActivity(intent);
			}
		});

		this.searchIcon = (TextView) view.findViewById(R.id.icSearchEmpty);
		// The search icon is a glyph in the icon font, so that typeface is applied to the TextView
		// that shows it.
		Typeface iconFont = IconFontLoader.loadIconTypeface(getActivity().getAssets());
		searchIcon.setTypeface(iconFont);
		searchIcon.setText("\uF349");

		recyclerView = (RecyclerView) view.findViewById(R.id.gridView);
		this.emptyLayout = (LinearLayout) view.findViewById(R.id.lyEmptyFollowers);

		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		if (Build.VERSION.SDK_INT >= 21) {
			recyclerView.setNestedScrollingEnabled(true);
		}
		// The layout manager is kept in a field because the scroll listener reads its child count
		// and first visible position.
		layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		if (Build.VERSION.SDK_INT >= 21) {
			recyclerView.setNestedScrollingEnabled(true);
		}

		canLoadMore = true;

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides any loading indicator a page request has shown, so it does not outlive the
		// fragment's visible state.
		if (getActivity() != null & getActivity() instanceof HomeActivity) {((HomeActivity)getActivity()).hideLoading();}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null & getActivity() instanceof HomeActivity) {((HomeActivity)getActivity()).hideLoading();}
	}

}
