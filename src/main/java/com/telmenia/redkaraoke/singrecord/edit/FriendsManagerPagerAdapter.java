/*
 * Feeds the ViewPager three FriendManagerFragment pages, created once in the constructor with
 * their position index and the shared select listener, and reuses those instances for the
 * adapter's lifetime. instantiateItem and destroyItem queue add, attach, remove and detach steps
 * in one pending transaction, which finishUpdate commits and runs at once. setPrimaryItem tracks
 * the shown page so only it has its menu and user-visible hint on. No pager state is saved or
 * restored.
 */
package com.telmenia.redkaraoke.singrecord.edit;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.redkaraoke.R;

import java.util.ArrayList;

/**
 * Implementation of {@link android.support.v4.view.PagerAdapter} that
 * shows the followers, followings and recommended users fragments.
 *
 */
public class FriendsManagerPagerAdapter extends PagerAdapter {

    /**
     * Added to the position to form fragment tags, so page 0 gets id 100 and the tag
     * "android:switcher:" plus the pager id plus ":100".
     */
    private long itemIdBase = 100;
    /**
     * One pending transaction shared by all calls before finishUpdate; null when nothing is
     * queued.
     */
    private FragmentTransaction transaction = null;
    private Fragment currentFragment = null;
    ArrayList<FriendManagerFragment> fragments;
    private final FriendSelectListener listener;
    private static String buildFragmentTag(int viewPagerId, long id) {
        return "android:switcher:" + viewPagerId + ":" + id;
    }

    ArrayList<String> titles;

    private FragmentManager fragmentManager;

    public FriendsManagerPagerAdapter(Activity activity, FragmentManager fm, FriendSelectListener listener) {
        super();
        this.fragmentManager = fm;
        this.listener = listener;
        titles = new ArrayList<String>();
        fragments = new ArrayList<>();
        titles.add("Followers");
        titles.add("Followings");
        titles.add(activity.getResources().getString(R.string.recommendedusers));
        fragments.add(FriendManagerFragment.newInstance(0, listener));
        fragments.add(FriendManagerFragment.newInstance(1, listener));
        fragments.add(FriendManagerFragment.newInstance(2, listener));
    }
    public void refreshFragments(){
        for (FriendManagerFragment f: fragments){
            f.refresh();
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object item) {
        // POSITION_NONE makes the pager treat every page as changed whenever this adapter is
        // notified.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        final long itemId = position + itemIdBase;
        final String fragmentTag = buildFragmentTag(container.getId(), itemId);
        Fragment findFragmentByTag = fragmentManager.findFragmentByTag(fragmentTag);
        // A different fragment already holding this tag is removed so the held instance can take
        // its place.
        if (findFragmentByTag != null && findFragmentByTag != fragments.get(position)){
            transaction.remove(findFragmentByTag);
        }

        FriendManagerFragment fragment = fragments.get(position);
        // A page detached by destroyItem is reattached instead of added again.
        if (fragment.isDetached()) {
            transaction.attach(fragment);
            return fragment;
        }

        // Any exception from add is ignored and the held fragment is still returned.
        try{
            transaction.add(container.getId(), fragment, buildFragmentTag(container.getId(), itemId));
            // A newly added page starts with menu and visibility hint off unless it is already the
            // primary page.
            if (fragment != currentFragment) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
        }catch (Exception ignored){}

        return fragment;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the FragmentManager, so instantiateItem can reattach the
        // same instance later.
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // On a page change the old page loses its menu and visibility hint and the new page gains
        // them.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss allows the commit even after state was saved;
            // executePendingTransactions then runs it at once, and any exception from that is
            // ignored.
            transaction.commitAllowingStateLoss();
            transaction = null;
            try {
                fragmentManager.executePendingTransactions();
            } catch (Exception ignored) {}
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view belongs to the fragment whose root view it is.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }
}
