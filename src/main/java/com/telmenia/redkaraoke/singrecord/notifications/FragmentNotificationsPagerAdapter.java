/*
 * Supplies a fixed two-page ViewPager whose pages are NotificationFragments, one built from each
 * parser, each titled with a string resource followed by an unread count in parentheses. The pager
 * calls it in its usual order: startUpdate, then instantiateItem and destroyItem, which queue work
 * on one shared FragmentTransaction, then setPrimaryItem to mark the visible page, then
 * finishUpdate to commit that transaction and run it at once. getItemPosition returns
 * POSITION_NONE and instantiateItem removes any fragment already under a page's tag, so each
 * rebuild creates fresh fragments from the parsers held since construction.
 */
package com.telmenia.redkaraoke.singrecord.notifications;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.api.NotificationsParser;

public class FragmentNotificationsPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Pending transaction shared by instantiateItem and destroyItem; opened lazily by whichever
     * runs first and reset to null in finishUpdate after the commit.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * Page last marked visible by setPrimaryItem; newly built pages that are not this one start
     * with menu and visibility hint off.
     */
    private Fragment currentPrimaryItem = null;
    private NotificationsParser myNotifications;
    private NotificationsParser followingNotifications;
    private String[] pageTitles;

    public FragmentNotificationsPagerAdapter(Context context, FragmentManager fm, NotificationsParser myNotifications, NotificationsParser followingNotifications) {
        fragmentManager = fm;
        this.myNotifications = myNotifications;
        this.followingNotifications = followingNotifications;
        // Sized by getCount, so it holds two titles; getCount must stay in step with the two
        // assignments below.
        pageTitles = new String[getCount()];
        // Counts stay "0" when a parser, its list or its first item is null or the list is empty;
        // only the first item's unread count is read.
        String artistUnreadCount = "0";
        String songsUnreadCount = "0";
        if (myNotifications != null && myNotifications.getNotifications() != null && myNotifications.getNotifications().size() > 0 && myNotifications.getNotifications().get(0) != null) {
            artistUnreadCount = myNotifications.getNotifications().get(0).getUnreadCount();
        }
        if (followingNotifications != null && followingNotifications.getNotifications() != null && followingNotifications.getNotifications().size() > 0 && followingNotifications.getNotifications().get(0) != null) {
            songsUnreadCount = followingNotifications.getNotifications().get(0).getUnreadCount();
        }
        pageTitles[0] = context.getResources().getString(R.string.my_notifications) + " (" + artistUnreadCount + ")";

        pageTitles[1] = context.getResources().getString(R.string.following) + " (" + songsUnreadCount + ")";
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    /**
     * Added to the position to build each page's tag, so page 0 in a container is tagged
     * "android:switcher:<containerId>:100".
     */
    private long itemIdOffset = 100;

    private static String makeFragmentTag(int viewId, long pos) {
        return "android:switcher:" + viewId + ":" + pos;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so after notifyDataSetChanged the pager destroys and
        // recreates all of them.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Do we already have this fragment?
        long itemId = position + itemIdOffset;
        String name = makeFragmentTag(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // A fragment left under the same tag, for example one detached by destroyItem, is
            // removed in this same transaction before the new one is added, so two fragments never
            // share a tag.
            currentTransaction.remove(fragment);
        }

        switch (position) {
            case 0:
                NotificationFragment artistsFragment = new NotificationFragment();
                // setType and setItems must run before the fragment creates its view, because
                // onCreateView reads both.
                artistsFragment.setType("1");
                artistsFragment.setItems(myNotifications.getNotifications());
                fragment = artistsFragment;
                break;
            case 1:
                NotificationFragment songsFragment = new NotificationFragment();
                songsFragment.setType("2");
                songsFragment.setItems(followingNotifications.getNotifications());
                fragment = songsFragment;
                break;
            default:
                fragment = null;
                break;
        }
        currentTransaction.add(container.getId(), fragment,
                makeFragmentTag(container.getId(), itemId));
        // A new page starts with menu and visibility hint off unless it is already the primary
        // item; setPrimaryItem turns them on when it becomes visible.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detached rather than removed, so the fragment stays in the manager under its tag until
        // the next instantiateItem for that position removes it.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss lets the commit go through even after the activity saved its
            // state; executePendingTransactions then applies it at once so page views exist, and
            // any exception it throws is ignored.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            try {
                fragmentManager.executePendingTransactions();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a child view when that view is the fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved and restoreState ignores its input, so pages are always rebuilt from
        // the parsers.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        return pageTitles[pos];
    }
}
