/*
 * Pages a ViewPager through one HomeFragment per recording category from a TabXmlParser, plus an
 * extra "following" page when the parent is the video screen. Page titles are the keys of the
 * parser's recordings-by-tab map, in that map's iteration order. instantiateItem and destroyItem
 * gather fragment removals, adds and detaches into a single transaction, which finishUpdate then
 * commits and runs. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged rebuilds
 * all pages, and instantiateItem always replaces any fragment already tagged for a slot with a
 * freshly built one.
 */
package com.telmenia.redkaraoke.singrecord.home;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.audioRecording.AudioRecordingFragment;
import com.telmenia.redkaraoke.singrecord.home.duetRecording.DuetRecordingFragment;
import com.telmenia.redkaraoke.singrecord.home.videoRecording.VideoRecordingFragment;
import com.telmenia.redkaraoke.singrecord.util.api.TabXmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SampleFragmentPagerAdapter extends PagerAdapter {
	private ArrayList<String> pageTitles = new ArrayList<>();
	private Context context;

	/**
	 * Items for each category title; the pages receive these lists through setItems.
	 */
	private Map<String, List<SongItem>> sections;
	private TabXmlParser dataProvider;
	/**
	 * Set to video, audio or duet from the parent's class, and left null for any other parent, so
	 * the constructor's equals call needs one of those three parents.
	 */
	private String tabType;

	//Constructor
	public SampleFragmentPagerAdapter(FragmentManager fm, Context context, TabXmlParser dataProvider, Fragment parent) {
		this.context = context;
		fragmentManager = fm;
		this.dataProvider = dataProvider;
		sections = dataProvider.getRecordingsByTab();
		pageTitles = new ArrayList<>(sections.keySet());
		parentFragment = parent;

		if (parent instanceof VideoRecordingFragment) {
			tabType = "video";
		} else if (parent instanceof AudioRecordingFragment) {
			tabType = "audio";
		} else if (parent instanceof DuetRecordingFragment) {
			tabType = "duet";
		}

		// The following page comes after all category keys, so its position equals the number of
		// keys.
		if (tabType.equals("video")) {
			pageTitles.add(context.getString(R.string.following));
		}
	}

	/**
	 * Builds a tag in the same format as the support library's FragmentPagerAdapter; for example,
	 * container 7 and item 2 give "android:switcher:7:2".
	 */
	private static String makeFragmentTag(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}

	@Override
	public int getCount() {
		return pageTitles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pageTitles.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Added to each position to form the item id; it stays 0 in the shown code, so ids equal
	 * positions.
	 */
	private long itemIdOffset = 0;
	private FragmentManager fragmentManager;
	private FragmentTransaction currentTransaction = null;
	private Fragment currentPrimary = null;
	private Fragment parentFragment;

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.beginTransaction();
		}

		Fragment actualFragment = null;

		final long itemId = position + itemIdOffset;
		final String tag = makeFragmentTag(container.getId(), itemId);
		// A fragment already tagged for this slot is removed, so the slot always gets a new
		// fragment built from the current data instead of a reattached old one.
		Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
		if (existingFragment != null) {
			currentTransaction.remove(existingFragment);
		}

		// The following page is recognised by its title string, so a category key equal to that
		// string would also get a following page.
		if (pageTitles.get(position).equals(context.getString(R.string.following))) {
			HomeFragment homeFragment = HomeFragment.newInstance(this.parentFragment, position, tabType, "following");
			homeFragment.setCategory("");
			homeFragment.setItems(new ArrayList<SongItem>());

			actualFragment = homeFragment;

		} else {
			List<String> keys = new ArrayList<>(sections.keySet());

			if (position < keys.size()) {
				HomeFragment homeFragment = HomeFragment.newInstance(this.parentFragment, position, tabType, dataProvider.getOptionByTab(keys.get(position)));
				// The tab's count becomes the page number that the fragment sends with its later
				// fetches.
				homeFragment.setPageNumber(dataProvider.getCountByTab(keys.get(position)));
				homeFragment.setCategory(dataProvider.getStatusByTab(keys.get(position)));
				homeFragment.setItems((ArrayList<SongItem>) sections.get(keys.get(position)));

				actualFragment = homeFragment;

			} else {
				// A blank fragment fills any position past the category keys that is not the
				// following page.
				actualFragment = new Fragment();
			}
		}

		currentTransaction.add(container.getId(), actualFragment, makeFragmentTag(container.getId(), itemId));
		// New fragments that are not the primary page start with their menu and visibility hint
		// off; setPrimaryItem turns them on.
		if (actualFragment != currentPrimary) {
			actualFragment.setMenuVisibility(false);
			actualFragment.setUserVisibleHint(false);
		}

		return actualFragment;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.beginTransaction();
		}
		// The fragment is detached rather than removed, so it stays registered under its tag until
		// instantiateItem finds that tag and removes it.
		currentTransaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentPrimary) {
			if (currentPrimary != null) {
				currentPrimary.setMenuVisibility(false);
				currentPrimary.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentPrimary = fragment;
		}
	}
	
	@Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss does not throw after the state has been saved, but the
            // change may be lost on restore; executePendingTransactions runs the batch immediately
            // so the pages' views exist for isViewFromObject, and its exceptions are ignored.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            try {
				fragmentManager.executePendingTransactions();
			} catch (Exception e) {}
        }
    }
 
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a view when that view is the root view of the page's fragment.
        return ((Fragment)object).getView() == view;
    }
 
 
    @Override
    public Parcelable saveState() {
        return null;
    }
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}
}
