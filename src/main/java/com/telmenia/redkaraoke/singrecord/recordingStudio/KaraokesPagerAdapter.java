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

/**
 * Pager adapter that builds one RecordingFragment per category tab and manages their add and
 * detach through a single batched FragmentTransaction.
 */
public class KaraokesPagerAdapter extends PagerAdapter {
    /**
     * Static, so it is shared by every adapter instance; each constructor clears it, leaving only
     * the newest adapter's fragments reachable through getCachedFragment.
     */
    private static HashMap<Integer, Fragment> THIS_PAGERS_FRAGMENTS = new HashMap();
    private Fragment currentFragment = null;
    private boolean favInserted = false;
    private TabListParser dataSource;

    private boolean genreSelected = false;
    private Fragment fragment;
    private Activity activity;
    private String mode = "openduet";
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction = null;
    private List<RecordingCategory> pages;
    private boolean languageSelected = false;

    /**
     * Added to the page position to form the fragment tag id, so page 0 is tagged with id 100.
     */
    private long itemIdBase = 100L;

    /**
     * A ListKaraokesFragment or SingAlongFragment host gives mode "karaoke" or "singalong"; any
     * other host (the open duets list) keeps "openduet".
     */
    public KaraokesPagerAdapter(Activity paramActivity, Fragment paramFragment, FragmentManager paramFragmentManager, TabListParser paramTabListParser) {
        // Cleared before anything else so cached fragments from an earlier adapter can't be
        // returned for these positions.
        THIS_PAGERS_FRAGMENTS.clear();
        this.fragmentManager = paramFragmentManager;
        // The tab list is kept by reference, so the genre and language pages added below also show
        // up in the parser's own list.
        this.pages = paramTabListParser.getTabs();
        this.fragment = paramFragment;
        if ((this.fragment instanceof ListKaraokesFragment)) {
            this.mode = "karaoke";
        } else if ((this.fragment instanceof SingAlongFragment)) {
            this.mode = "singalong";
        }
        // Open duet tabs get no genre and language pages.
        if ((!this.mode.equals("openduet")) && (!("rk".equals("tcms")))) {
            for (int i = 0; i < this.pages.size(); i++) {
                // At the first "fav" tab, the genre and language pages go in just before it,
                // leaving "fav" two places further on; favInserted stops this from happening again
                // when the loop reaches it.
                if ((!this.favInserted) && (((RecordingCategory) this.pages.get(i)).getType().equalsIgnoreCase("fav"))) {
                    RecordingCategory localRecordingCategory = new RecordingCategory(paramActivity.getString(R.string.generoslista), "genre", "", null, "");
                    // contains relies on RecordingCategory.equals, which compares only title and
                    // type, so a tab that already exists with the same title and type is not added
                    // a second time.
                    if (!this.pages.contains(localRecordingCategory))
                        this.pages.add(i, localRecordingCategory);
                    localRecordingCategory = new RecordingCategory(paramActivity.getString(R.string.languages), "lang", "", null, "");
                    if (!this.pages.contains(localRecordingCategory))
                        this.pages.add(i + 1, localRecordingCategory);
                    this.favInserted = true;
                }
                // Runs for each "fav" tab, including the one that was shifted by the insert, and
                // replaces the shared song lists with that tab's items.
                if (((RecordingCategory) this.pages.get(i)).getType().equalsIgnoreCase("fav")) {
                    if (this.mode.equals("karaoke")) {
                        AppConfig.recentSongs.clear();
                        AppConfig.recentSongs.addAll(((RecordingCategory) this.pages.get(i)).getItems());
                    } else if (this.mode.equals("singalong")) {
                        AppConfig.popularSongs.clear();
                        AppConfig.popularSongs.addAll(((RecordingCategory) this.pages.get(i)).getItems());
                        AppConfig.isFirstRun = true;
                    }
                }
            }
        }
        this.activity = paramActivity;
        this.dataSource = paramTabListParser;
    }

    /**
     * Returns null for a position that has not been instantiated since the last adapter was built.
     */
    public static Fragment getCachedFragment(int paramInt) {
        return (Fragment) THIS_PAGERS_FRAGMENTS.get(Integer.valueOf(paramInt));
    }

    // Same tag format that FragmentPagerAdapter uses for its pages
    private static String makeFragmentName(int paramInt, long paramLong) {
        return "android:switcher:" + paramInt + ":" + paramLong;
    }

    /**
     * The detach is queued on the shared transaction and only takes effect in finishUpdate.
     */
    public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
        if (this.transaction == null)
            this.transaction = this.fragmentManager.beginTransaction();
        this.transaction.detach((Fragment) paramObject);
    }

    /**
     * Commits all adds and detaches from this pass at once. It allows state loss so it can run
     * after the activity has saved its state, and any exception from running them right away is
     * swallowed.
     */
    public void finishUpdate(ViewGroup paramViewGroup) {
        if (this.transaction != null) {
            this.transaction.commitAllowingStateLoss();
            this.transaction = null;
            try {
                this.fragmentManager.executePendingTransactions();
                return;
            } catch (Exception localException) {
            }
        }
    }

    public int getCount() {
        return this.pages.size();
    }

    public CharSequence getPageTitle(int paramInt) {
        return ((RecordingCategory) this.pages.get(paramInt)).getTitle();
    }

    // POSITION_NONE: pages are always recreated on notifyDataSetChanged
    public int getItemPosition(Object paramObject) {
        return -2;
    }

    /**
     * An existing fragment under the same tag is removed and a new one is always built, so a page
     * never keeps its earlier fragment or list state.
     */
    public Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
        if (this.transaction == null)
            this.transaction = this.fragmentManager.beginTransaction();
        long itemId = paramInt + this.itemIdBase;
        String fragmentName = makeFragmentName(paramViewGroup.getId(), itemId);
        Fragment localFragment = this.fragmentManager.findFragmentByTag(fragmentName);
        if (localFragment != null)
            this.transaction.remove(localFragment);
        RecordingFragment localObject2;
        // The title must match as well as the type, so only the genre page added in the
        // constructor gets the genre picker with an empty list.
        if ((!this.mode.equals("openduet")) && (((RecordingCategory) this.pages.get(paramInt)).getType().equalsIgnoreCase("genre")) && (((RecordingCategory) this.pages.get(paramInt)).getTitle().equals(this.activity.getString(R.string.generoslista)))) {
            localObject2 = new RecordingFragment();
            localObject2.setSource(this.mode, (RecordingCategory) this.pages.get(paramInt));
            localObject2.setQuery("");
            localObject2.setSourceType(1);
            localObject2.setItems(new ArrayList());
            this.genreSelected = true;
            THIS_PAGERS_FRAGMENTS.put(Integer.valueOf(paramInt), localObject2);
        } else if ((!this.mode.equals("openduet")) && (((RecordingCategory) this.pages.get(paramInt)).getType().equalsIgnoreCase("lang")) && (((RecordingCategory) this.pages.get(paramInt)).getTitle().equals(this.activity.getString(R.string.languages)))) {
            localObject2 = new RecordingFragment();
            localObject2.setSource(this.mode, (RecordingCategory) this.pages.get(paramInt));
            localObject2.setQuery("");
            localObject2.setSourceType(2);
            this.languageSelected = true;
            localObject2.setItems(new ArrayList());
            THIS_PAGERS_FRAGMENTS.put(Integer.valueOf(paramInt), localObject2);
        } else {
            localObject2 = new RecordingFragment();
            if (((RecordingCategory) this.pages.get(paramInt)).getType().equalsIgnoreCase("openrecs"))
                localObject2.setSource("openduet", (RecordingCategory) this.pages.get(paramInt));
            else
                localObject2.setSource(this.mode, (RecordingCategory) this.pages.get(paramInt));
            localObject2.setQuery(((RecordingCategory) this.pages.get(paramInt)).getExtra());
            localObject2.setItems(((RecordingCategory) this.pages.get(paramInt)).getItems());
            // The sort order is read through dataSource.getTabs() by position. That is the same
            // list as pages, so it includes the inserted genre and language pages.
            localObject2.setSortOrder(this.dataSource.getTabCount(((RecordingCategory) this.dataSource.getTabs().get(paramInt)).getType()));
            THIS_PAGERS_FRAGMENTS.put(Integer.valueOf(paramInt), localObject2);
        }
        // Uses the same tag that was looked up above, so the next instantiate at this position
        // finds this fragment and replaces it.
        this.transaction.add(paramViewGroup.getId(), localObject2, makeFragmentName(paramViewGroup.getId(), itemId));
        // Pages that are not the current one start with their menu and user-visible hint hidden;
        // setPrimaryItem turns them on for the page being shown.
        if (localObject2 != this.currentFragment) {
            localObject2.setMenuVisibility(false);
            localObject2.setUserVisibleHint(false);
        }
        return localObject2;
    }

    public boolean isViewFromObject(View paramView, Object paramObject) {
        return ((Fragment) paramObject).getView() == paramView;
    }

    public Parcelable saveState() {
        return null;
    }

    public void setPrimaryItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
        Fragment localFragment = (Fragment) paramObject;
        if (localFragment != this.currentFragment) {
            if (this.currentFragment != null) {
                this.currentFragment.setMenuVisibility(false);
                this.currentFragment.setUserVisibleHint(false);
            }
            if (localFragment != null) {
                localFragment.setMenuVisibility(true);
                localFragment.setUserVisibleHint(true);
            }
            this.currentFragment = localFragment;
        }
    }

    public void restoreState(Parcelable paramParcelable, ClassLoader paramClassLoader) {
    }

    public void startUpdate(ViewGroup paramViewGroup) {
    }
}
