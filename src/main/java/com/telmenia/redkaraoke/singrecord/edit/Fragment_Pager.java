/*
 * Pages through a list of bitmaps with one FragmentImage per position, building a new fragment
 * each time a page is instantiated instead of reattaching the old one. instantiateItem and
 * destroyItem queue work on one shared transaction, opened on first use, and finishUpdate commits
 * and runs it. This relies on ViewPager calling startUpdate, then the item calls and
 * setPrimaryItem, then finishUpdate. Because getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged rebuilds every page.
 */
package com.telmenia.redkaraoke.singrecord.edit;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class Fragment_Pager extends FragmentPagerAdapter {
    /**
     * Held as passed, not copied; after changing the list, call notifyDataSetChanged.
     */
    ArrayList<Bitmap> bitmaps;
    private FragmentManager fragmentManager;
    private long idBase = 100;
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimary;

    public Fragment_Pager(FragmentManager fragmentManager, ArrayList<Bitmap> bitmaps) {
        super(fragmentManager);
        this.currentPrimary = null;
        this.fragmentManager = fragmentManager;
        this.bitmaps = bitmaps;
    }
    @Override
    public Fragment getItem(int position) {
        FragmentImage fragment_image = new FragmentImage();
        fragment_image.bitmap = bitmaps.get(position);
        return fragment_image;
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }
    private static String makeTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // Example: position 2 gives id 102, which instantiateItem turns into the tag
        // android:switcher:<container id>:102.
        return this.idBase + (long)position;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (this.currentTransaction == null) {
            this.currentTransaction = fragmentManager.beginTransaction();
        }

        long itemId = this.getItemId(position);
        String tag = makeTag(container.getId(), itemId);
        // A fragment already under this tag, such as one detached by destroyItem, is removed in
        // the same transaction before its replacement is added.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            this.currentTransaction.remove(fragment);
        }

        fragment = this.getItem(position);

        try {
            // A fresh fragment never equals currentPrimary, so each added page starts with its
            // menu and user-visible hint off until setPrimaryItem. Any exception from these calls
            // is dropped and the fragment is still returned.
            this.currentTransaction.add(container.getId(), fragment, makeTag(((ViewGroup)container).getId(), itemId));

            if (fragment != this.currentPrimary) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
        } catch (Exception e) {
        }

        return fragment;
    }
    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (this.currentTransaction == null) {
            this.currentTransaction = fragmentManager.beginTransaction();
        }

        // Detached fragments stay in the manager under their tag until instantiateItem for that
        // position removes them.
        this.currentTransaction.detach((Fragment)object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != this.currentPrimary) {
            if (this.currentPrimary != null) {
                this.currentPrimary.setMenuVisibility(false);
                this.currentPrimary.setUserVisibleHint(false);
            }

            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            this.currentPrimary = fragment;
        }

    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.currentTransaction != null) {
            // Allowing state loss avoids the exception that commit throws after the activity state
            // is saved. executePendingTransactions then applies the queued adds and removals at
            // once, and any exception it throws is ignored.
            this.currentTransaction.commitAllowingStateLoss();
            this.currentTransaction = null;

            try {
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
            }
        }

    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    /**
     * No adapter state is saved, and restoreState ignores what it is given.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
