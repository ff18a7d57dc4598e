/*
 * Feeds a ViewPager with one RecordingFragment per tab taken from the TabListParser. The
 * constructor picks the mode from the type of the host fragment. Outside open duet mode it also
 * inserts genre and language picker pages before the first "fav" tab, and it copies that tab's
 * items into AppConfig's shared song lists. instantiateItem and destroyItem queue their work on
 * one pending FragmentTransaction, and finishUpdate commits it. Each created fragment is also
 * stored by position in a static map that getCachedFragment reads, while setPrimaryItem moves menu
 * visibility and the user-visible hint to the page being shown.
 */
package com.telmenia.redkaraoke.singrecord.recordingStudio;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.recordingStudio.karaokes.ListKaraokesFragment;
import com.telmenia.redkaraoke.singrecord.recordingStudio.singAlongs.SingAlongFragment;
import com.telmenia.redkaraoke.singrecord.util.api.TabListParser;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KaraokesPagerAdapter extends PagerAdapter {
    /**
     * Static, so it is shared by every adapter instance; the constructor empties it so positions
     * from an earlier adapter do not linger.
     */
    private static HashMap<Integer, Fragment> THIS_PAGERS_FRAGMENTS = new HashMap();
    /**
     * The page last passed to setPrimaryItem; newly built pages other than this one start hidden.
     */
    private Fragment currentFragment = null;
    /**
     * Set once the picker pages have been inserted, so the loop does not insert them a second time
     * when it reaches the fav tab again at its shifted index.
     */
    private boolean favInserted = false;
    private TabListParser dataSource;

    private boolean genreSelected = false;
    private Fragment fragment;
    private Activity activity;
    private String mode = "openduet";
    private FragmentManager fragmentManager;
    /**
     * Opened lazily by instantiateItem or destroyItem and shared by both until finishUpdate
     * commits it and sets it back to null.
     */
    private FragmentTransaction transaction = null;
    private List<RecordingCategory> pages;
    private boolean languageSelected = false;

    /**
     * Offset added to a position to build the fragment tag, e.g. position 3 gives item id 103.
     */
    private long itemIdBase = 100L;

    /**
     * A ListKaraokesFragment or SingAlongFragment host gives mode "karaoke" or "singalong"; any
     * other host (the open duets list) keeps "openduet".
     */
    public KaraokesPagerAdapter(Activity activity, Fragment fragment, FragmentManager fragmentManager, TabListParser dataSource) {
        // Runs before any page is built, so entries from a previous adapter are dropped before
        // positions are reused.
        THIS_PAGERS_FRAGMENTS.clear();
        this.fragmentManager = fragmentManager;
        this.pages = dataSource.getTabs();
        this.fragment = fragment;
        if ((this.fragment instanceof ListKaraokesFragment)) {
            this.mode = "karaoke";
        } else if ((this.fragment instanceof SingAlongFragment)) {
            this.mode = "singalong";
        }
        // Open duet tabs get no genre and language pages.
        if ((!this.mode.equals("openduet")) && (!("rk".equals("tcms")))) {
            for (int i = 0; i < this.pages.size(); i++) {
                // Trace with tabs [A, fav, B]: at i=1 genre goes in at 1 and lang at 2, giving [A,
                // genre, lang, fav, B]. The fav tab is then reached again at i=3.
                if ((!this.favInserted) && (this.pages.get(i).getType().equalsIgnoreCase("fav"))) {
                    RecordingCategory pickerPage = new RecordingCategory(activity.getString(R.string.generoslista), "genre", "", null, "");
                    // contains relies on RecordingCategory.equals, which compares title and type,
                    // so a picker page that is already in the list is not added twice.
                    if (!this.pages.contains(pickerPage))
                        this.pages.add(i, pickerPage);
                    pickerPage = new RecordingCategory(activity.getString(R.string.languages), "lang", "", null, "");
                    if (!this.pages.contains(pickerPage))
                        this.pages.add(i + 1, pickerPage);
                    this.favInserted = true;
                }
                // After an insertion this index holds the genre page, so the fav tab's items are
                // copied on the later pass that reaches its new index.
                if (this.pages.get(i).getType().equalsIgnoreCase("fav")) {
                    if (this.mode.equals("karaoke")) {
                        AppConfig.recentSongs.clear();
                        AppConfig.recentSongs.addAll(this.pages.get(i).getItems());
                    } else if (this.mode.equals("singalong")) {
                        AppConfig.popularSongs.clear();
                        AppConfig.popularSongs.addAll(this.pages.get(i).getItems());
                        // Singalong fav items go to popularSongs, while karaoke fav items go to
                        // recentSongs; RecordingFragment.onResume reads the same lists back for
                        // fav tabs.
                        AppConfig.isFirstRun = true;
                    }
                }
            }
        }
        this.activity = activity;
        this.dataSource = dataSource;
    }

    public static Fragment getCachedFragment(int position) {
        return THIS_PAGERS_FRAGMENTS.get(Integer.valueOf(position));
    }

    // Same tag format that FragmentPagerAdapter uses for its pages
    private static String makeFragmentName(int viewId, long itemId) {
        return "android:switcher:" + viewId + ":" + itemId;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        if (this.transaction == null)
            this.transaction = this.fragmentManager.beginTransaction();
        // Detaches rather than removes; instantiateItem removes any fragment still holding the
        // same tag before it adds a new one.
        this.transaction.detach((Fragment) object);
    }

    public void finishUpdate(ViewGroup container) {
        if (this.transaction != null) {
            // Commits every add, remove and detach queued since the last update, then runs them at
            // once. An exception from executing them is ignored.
            this.transaction.commitAllowingStateLoss();
            this.transaction = null;
            try {
                this.fragmentManager.executePendingTransactions();
                return;
            } catch (Exception e) {
            }
        }
    }

    public int getCount() {
        return this.pages.size();
    }

    public CharSequence getPageTitle(int position) {
        return this.pages.get(position).getTitle();
    }

    // POSITION_NONE: pages are always recreated on notifyDataSetChanged
    public int getItemPosition(Object object) {
        return -2;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        if (this.transaction == null)
            this.transaction = this.fragmentManager.beginTransaction();
        long itemId = position + this.itemIdBase;
        String fragmentName = makeFragmentName(container.getId(), itemId);
        // Combined with POSITION_NONE, a page is rebuilt each time; the previous fragment with
        // this tag is removed so only one fragment per tag stays attached.
        Fragment oldFragment = this.fragmentManager.findFragmentByTag(fragmentName);
        if (oldFragment != null)
            this.transaction.remove(oldFragment);
        RecordingFragment fragment;
        // A picker page must match both the type and the localized title; it starts with an empty
        // query and item list, and sourceType 1 makes the fragment list genres.
        if ((!this.mode.equals("openduet")) && (this.pages.get(position).getType().equalsIgnoreCase("genre")) && (this.pages.get(position).getTitle().equals(this.activity.getString(R.string.generoslista)))) {
            fragment = new RecordingFragment();
            fragment.setSource(this.mode, this.pages.get(position));
            fragment.setQuery("");
            fragment.setSourceType(1);
            fragment.setItems(new ArrayList());
            this.genreSelected = true;
            THIS_PAGERS_FRAGMENTS.put(Integer.valueOf(position), fragment);
        } else if ((!this.mode.equals("openduet")) && (this.pages.get(position).getType().equalsIgnoreCase("lang")) && (this.pages.get(position).getTitle().equals(this.activity.getString(R.string.languages)))) {
            fragment = new RecordingFragment();
            fragment.setSource(this.mode, this.pages.get(position));
            fragment.setQuery("");
            // sourceType 2 makes the fragment list languages instead of genres.
            fragment.setSourceType(2);
            this.languageSelected = true;
            fragment.setItems(new ArrayList());
            THIS_PAGERS_FRAGMENTS.put(Integer.valueOf(position), fragment);
        } else {
            fragment = new RecordingFragment();
            // Open recordings tabs load as open duets even when the adapter is in karaoke or
            // singalong mode.
            if (this.pages.get(position).getType().equalsIgnoreCase("openrecs"))
                fragment.setSource("openduet", this.pages.get(position));
            else
                fragment.setSource(this.mode, this.pages.get(position));
            fragment.setQuery(this.pages.get(position).getExtra());
            fragment.setItems(this.pages.get(position).getItems());
            // The sort order is the count that the data source reports for this tab's type.
            fragment.setSortOrder(this.dataSource.getTabCount(this.dataSource.getTabs().get(position).getType()));
            THIS_PAGERS_FRAGMENTS.put(Integer.valueOf(position), fragment);
        }
        this.transaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
        // Hidden until setPrimaryItem selects it, so menus of off-screen pages do not show.
        if (fragment != this.currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    public Parcelable saveState() {
        // Nothing is saved, and restoreState ignores its input, so pages are rebuilt from the tab
        // list.
        return null;
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment primaryFragment = (Fragment) object;
        // Runs only when the primary page changes: the old page is hidden and the new one shown,
        // either of which may be null.
        if (primaryFragment != this.currentFragment) {
            if (this.currentFragment != null) {
                this.currentFragment.setMenuVisibility(false);
                this.currentFragment.setUserVisibleHint(false);
            }
            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(true);
                primaryFragment.setUserVisibleHint(true);
            }
            this.currentFragment = primaryFragment;
        }
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public void startUpdate(ViewGroup container) {
    }
}
