/*
 * Shows an auto-advancing carousel of six text slides, with a row of dots below it in which the
 * dot for the current page is drawn white. onCreateView builds the pager and adapter, fills the
 * dots string with one '.' per page, and starts a Timer whose task hops to the UI thread every 5
 * seconds to advance the pager, wrapping from the last page back to the first. Manual swipes
 * update currentPage through the page change listener, so the timer continues from the page the
 * user left. onDestroy cancels the timer, and onResume moves the highlight back to the first dot.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils.slider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;

import java.util.Timer;
import java.util.TimerTask;

public class SliderFragment extends Fragment {
	private ViewPager viewPager;
	private SliderPagerAdapter adapter;
	private TextView pointsText;
	private LinearLayout sliderLayout;

	private Timer timer;
	private TimerTask timerTask;
	private SpannableString spannableText;
	private int currentPage = 0;
	/**
	 * Holds one '.' per adapter page, and each dot's index equals its page index, so a span over
	 * [page, page + 1) colors exactly that page's dot.
	 */
	private String dots = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.slider_fragment, container, false);

		viewPager = (ViewPager) view.findViewById(R.id.vpSlider);
		if (viewPager != null) {
			// Keeps up to three pages on each side of the current one attached, so once the
			// carousel reaches the middle pages all six stay created.
			viewPager.setOffscreenPageLimit(3);
		}
		pointsText = (TextView) view.findViewById(R.id.tvPoints);
		sliderLayout = (LinearLayout) view.findViewById(R.id.lySlider);

		adapter = new SliderPagerAdapter(getChildFragmentManager());

		// dots
		for (int i = 0; i < adapter.getCount(); i++) {
			dots += ".";
		}
		viewPager.setAdapter(adapter);

		viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.d("SCROLL", "PageScrolled");
			}

			@Override
			public void onPageSelected(final int selectedItem) {
				try {
					// Syncing currentPage here lets the timer's next tick advance from the page
					// the user swiped to, not from where the timer last left it.
					currentPage = selectedItem;
					spannableText = new SpannableString(dots);
					// For example, selecting page 2 with dots "......" colors only the third
					// character white.
					spannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), currentPage, (currentPage + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					pointsText.setText(spannableText);
				} catch (Exception e) {
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d("SCROLL", "PageScrollStateChanged");
			}
		});

		try {
			timer = new Timer();

			timerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						// The timer thread runs apart from the fragment lifecycle, so a tick that
						// fires after the fragment has left its activity returns without touching
						// views.
						if (getActivity() == null || isDetached()) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									// Colors the dot of the page still showing; setCurrentItem
									// below then fires onPageSelected, which moves the highlight
									// to the new page.
									spannableText = new SpannableString(dots);
									spannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), currentPage, (currentPage + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									pointsText.setText(spannableText);
									// The wrap check reads the pager's own position: at item 5,
									// since 5 >= 6 - 1, currentPage becomes 0; at item 3 it
									// becomes currentPage + 1.
									if (viewPager.getCurrentItem() >= adapter.getCount() - 1) {
										currentPage = 0;
									} else {
										currentPage += 1;
									}
									viewPager.setCurrentItem(currentPage, true);
								} catch (Exception e) {
								}
							}
						});

					} catch (Exception te) {
					}
				}
			};
			// The first tick comes 5000 ms after creation and then every 5000 ms at a fixed rate.
			timer.scheduleAtFixedRate(timerTask, 5000, 5000);

			spannableText = new SpannableString(dots);
			// The starting highlight is dot 0, matching the initial currentPage of 0.
			spannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, 0 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			pointsText.setText(spannableText);
		} catch (Exception e) {
		}
		viewPager.setCurrentItem(currentPage, true);

		return view;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel stops any further ticks, and purge removes cancelled tasks from the timer's
		// queue.
		timer.cancel();
		timer.purge();
		timerTask.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			spannableText = new SpannableString(dots);
			// Only the highlight resets to the first dot; currentPage and the pager position are
			// left unchanged.
			spannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, 0 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			pointsText.setText(spannableText);
		} catch (Exception e) {
		}
	}
}
