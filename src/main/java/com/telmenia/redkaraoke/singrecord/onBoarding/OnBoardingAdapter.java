/*
 * Supplies the three wizard pages to the ViewPager and records each created page in a map by
 * position, so the activity can reach the current page's fragment through getFragment.
 * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for a
 * position. After recreation the map can therefore stay empty, and getFragment then returns null.
 */
package com.telmenia.redkaraoke.singrecord.onBoarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashMap;

/**
 * View pager adapter that contains all the fragments showed in the wizard (I.E Languages and Genres)
 */
public class OnBoardingAdapter extends FragmentPagerAdapter {
    /**
     * Map containing fragments assigned to each view position
     */
    private HashMap<Integer, Fragment> fragments;

    public OnBoardingAdapter(FragmentManager fm) {
        super(fm);
        fragments = new HashMap<Integer, Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
            case 0:
                fragment = CarouselFragment.newInstance("Languages");
                fragments.put(position, fragment);
                break;
            case 1:
                fragment = CarouselFragment.newInstance("Genres");
                fragments.put(position, fragment);
                break;
            case 2:
                fragment = OnBoardingFinishFragment.newInstance();
                fragments.put(position, fragment);
                break;
            default:
                // Positions outside 0 to 2 get a language carousel that is not recorded in the
                // map. Because getCount returns 3, the pager never asks for them.
                fragment = CarouselFragment.newInstance("Languages");
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    public final Fragment getFragment(int position) {
        // Returns null for a position whose fragment this adapter has not created.
        return fragments.get(position);
    }
}
