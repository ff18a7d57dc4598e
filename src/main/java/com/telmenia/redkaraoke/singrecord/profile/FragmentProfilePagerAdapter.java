/*
 * Builds the pages of a profile ViewPager as fragments, one kind per position. All page changes go
 * through a single FragmentTransaction: instantiateItem and destroyItem open it on demand, and
 * finishUpdate commits and clears it. Each page's fragment is tagged from the container id and its
 * position, so a rebuild can find and remove the fragment left there before. setPrimaryItem tracks
 * the shown page to switch menu visibility and the user-visible hint. Because getItemPosition
 * reports every item as gone and no state is saved, pages are built anew rather than restored.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.redkaraoke.singrecord.profile.comments.ListCommentsFragment;
import com.telmenia.redkaraoke.singrecord.profile.followers.FollowerFragment;
import com.telmenia.redkaraoke.singrecord.profile.followers.FollowingFragment;
import com.telmenia.redkaraoke.singrecord.profile.recording.RecordingFragment;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import java.util.ArrayList;

public class FragmentProfilePagerAdapter extends PagerAdapter
{
    private FragmentManager fragmentManager;
    /**
     * Open transaction shared by instantiateItem, destroyItem and finishUpdate; it is null between
     * update passes.
     */
    private FragmentTransaction curTransaction = null;
    /**
     * Fragment last marked as the visible page, compared by identity in setPrimaryItem and
     * instantiateItem.
     */
    private Fragment currentPrimary=null;
    /**
     * Added to the position to form the id in each tag, so position 2 becomes id 102.
     */
    private long itemIdBase = 100;
    ArrayList<String> pageTitles;
    private String userId;
    private String userSite;
    private String userName;
    private boolean isOwnProfile;

    /**
     * Joins the container's view id and the item id, so container id 7 and item id 102 give
     * android:switcher:7:102.
     */
    private static String makeFragmentTag(int viewId, long id)
    {
        return "android:switcher"+":"+viewId+":"+id;
    }

    /**
     * The title list sets the page count, so the pager builds no position at or beyond its size;
     * the other values are handed to the page fragments.
     */
    public FragmentProfilePagerAdapter(FragmentManager fragMan,String i_userId,String i_username,String i_usersite,boolean i_isOwnProfile,ArrayList<String> i_pageTiles)
    {
        fragmentManager = fragMan;
        userId = i_userId;
        userSite = i_usersite;
        userName = i_username;
        isOwnProfile = i_isOwnProfile;
        pageTitles = i_pageTiles;
    }

    public int getCount() {
        return pageTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Reporting every item as gone makes the ViewPager destroy and re-instantiate all pages
        // whenever notifyDataSetChanged is called.
        return POSITION_NONE;
    }

    @Override
    public void startUpdate (ViewGroup container){}

    @Override
    public boolean isViewFromObject(View view, Object key){
        // Matches by identity against the fragment's own view, which exists only once the
        // transaction committed in finishUpdate has run.
        return ((Fragment) key).getView() == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Fragment fragment = null;

        // Reuses the pass's transaction so that all page changes commit together in finishUpdate.
        if(curTransaction == null){
            curTransaction = fragmentManager.beginTransaction();
        }
        final long itemId = position + itemIdBase ;

        String tag = makeFragmentTag(container.getId(), itemId);
        // A fragment with this tag can remain from an earlier pass because destroyItem only
        // detaches; it is removed in the same transaction before its replacement is added.
        Fragment findFrag = fragmentManager.findFragmentByTag(tag);

        if(findFrag != null){
            curTransaction.remove(findFrag);
        }

        // The position picks the page: comments, recordings, local recordings or open duets, open
        // duets, followers, following, scoring. On the own profile the recordings and local pages
        // get the signed-in user's profile site from UserSession instead of the given name.
        switch(position)
        {

            case 0:
                fragment =  ListCommentsFragment.newInstance(userSite, userId);
                break;
            case 1:
                if(isOwnProfile){
                    fragment = RecordingFragment.newInstance(userId, UserSession.getInstance().getUserProfile().strUserProfileSite);
                }else{
                    fragment = RecordingFragment.newInstance(userId, userName);
                }
                break;
            case 2:
                if(isOwnProfile){
                    fragment =  LocalFragment.newInstance(UserSession.getInstance().getUserProfile().strUserProfileSite);
                    break;
                }
                // on another user's profile this page shows the open duets
            case 3:
                fragment = OpenDuetFragment.newInstance(userSite,userId);
                break;
            case 4:
                fragment = FollowerFragment.newInstance(userId);
                break;
            case 5:
                fragment = FollowingFragment.newInstance(userId);
                break;
            case 6:
                fragment = ProfileScoringFragment.newInstance(userSite);
                break;
            default:
                break;
        }

        try{
            // The new fragment is added under the same tag so the next pass can find it; a page
            // other than the current primary starts with its menu and visible hint off until
            // setPrimaryItem turns them on.
            curTransaction.add(container.getId(), fragment,makeFragmentTag(container.getId(), itemId));
            if (fragment != currentPrimary) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
        }catch(Exception ex){

        }
        return fragment;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        if(curTransaction == null){
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detaching rather than removing keeps the fragment in the manager under its tag;
        // instantiateItem removes it when that position is rebuilt.
        curTransaction.detach((Fragment)object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        Fragment fragment = (Fragment)object;
        // Only a change of page touches the fragments: the old primary is hidden and the new one
        // shown, and either may be null.
        if(fragment != currentPrimary){
            if(currentPrimary != null){
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            if(fragment != null){
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container){
        if(curTransaction != null){
            // Commits the whole pass even after state has been saved, then clears the field so the
            // next pass opens a fresh transaction.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;

            try{
                // Runs the commit now so the added fragments have views before the pager calls
                // isViewFromObject; any failure here is ignored.
                fragmentManager.executePendingTransactions();
            }catch(Exception ex){

            }
        }
    }

    @Override public Parcelable saveState() {
        // No pager state is kept, so after a restore every page comes from instantiateItem again.
        return null;
    }

    @Override public void restoreState(Parcelable state, ClassLoader loader) { }
}
