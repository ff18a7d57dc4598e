/*
 * Supplies the carousel's six pages, creating each one as a SliderTextFragment for its index; as a
 * state pager adapter it may destroy pages far from view and keep their saved state.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils.slider;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

final class SliderPagerAdapter extends FragmentStatePagerAdapter {

	public SliderPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		return SliderTextFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		// This count must stay in step with the six SliderItem entries in SliderTextFragment and
		// with the dots string that SliderFragment builds from it.
		return 6;
	}
}
