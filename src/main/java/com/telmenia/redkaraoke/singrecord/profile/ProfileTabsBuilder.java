/*
 * Fills the profile pager and tab strip on the UI thread with the fragments loadTabs created, then
 * dismisses the loading dialog shown in onCreate. Own-profile tabs take their counts from the
 * session profile, another user's tabs from profileData. The order differs: comments come first on
 * the own profile, recordings first for others. A scoring tab is added in either branch only when
 * App.isTcms() is true.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.FragmentAdapter;
import com.telmenia.redkaraoke.singrecord.profile.comments.ListCommentsFragment;
import com.telmenia.redkaraoke.singrecord.profile.followers.FollowerFragment;
import com.telmenia.redkaraoke.singrecord.profile.followers.FollowingFragment;
import com.telmenia.redkaraoke.singrecord.profile.recording.RecordingFragment;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.LocalRecordingManager;

final class ProfileTabsBuilder implements Runnable {
    final ListProfileActivity activity;
    final ListCommentsFragment commentsFragment;
    final OpenDuetFragment openDuetFragment;
    final FollowerFragment followerFragment;
    final FollowingFragment followingFragment;
    final ProfileScoringFragment scoringFragment;

    ProfileTabsBuilder(ListProfileActivity activity, ListCommentsFragment commentsFragment, OpenDuetFragment openDuetFragment, FollowerFragment followerFragment, FollowingFragment followingFragment, ProfileScoringFragment scoringFragment) {
        this.activity = activity;
        this.commentsFragment = commentsFragment;
        this.openDuetFragment = openDuetFragment;
        this.followerFragment = followerFragment;
        this.followingFragment = followingFragment;
        this.scoringFragment = scoringFragment;
    }

    @Override
    public final void run() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        if (pager != null) {
            // Keeps up to three pages on each side of the current one alive, so switching between
            // nearby tabs doesn't rebuild their fragments.
            pager.setOffscreenPageLimit(3);
        }

        FragmentAdapter adapter = new FragmentAdapter(activity.getSupportFragmentManager());
        // Own-profile tabs, in order: comments, recordings, private local recordings, open duets,
        // followers, following, then scoring if enabled. Each label gets its count in parentheses,
        // for example "Comments (12)".
        if (activity.isOwnProfile && UserSession.getInstance().getUserProfile() != null) {
            adapter.addFragment(commentsFragment, activity.getString(R.string.comments) + " (" + (UserSession.getInstance().getUserProfile() == null ? 0 : UserSession.getInstance().getUserProfile().iNumComments) + ")");
            adapter.addFragment(RecordingFragment.newInstance(activity.username, activity.profileToken), activity.getString(R.string.recordings) + " (" + (UserSession.getInstance().getUserProfile() == null ? 0 : UserSession.getInstance().getUserProfile().iUserNumRecordings) + ")");

            // The private count comes from a fresh LocalRecordingManager. profileToken is null on
            // the own profile, because only ProfileLoader sets it.
            adapter.addFragment(LocalFragment.newInstance(activity.profileToken), activity.getString(R.string.privado) + " (" + new LocalRecordingManager(activity).getRecordingCount() + ")");
            adapter.addFragment(openDuetFragment, activity.getString(R.string.open_duets) + " (" + (UserSession.getInstance().getUserProfile() == null ? 0 : UserSession.getInstance().getUserProfile().iUserNumOpenDuets) + ")");
            adapter.addFragment(followerFragment, activity.getString(R.string.followers) + " (" + (UserSession.getInstance().getUserProfile() == null ? 0 : UserSession.getInstance().getUserProfile().iUserNumFollowers) + ")");
            adapter.addFragment(followingFragment, activity.getString(R.string.following) + " (" + (UserSession.getInstance().getUserProfile() == null ? 0 : UserSession.getInstance().getUserProfile().iUserNumFollowing) + ")");
            if(App.isTcms()) {
                adapter.addFragment(scoringFragment, activity.getString(R.string.scoring));
            }
        } else {
            // Another user's tabs, in order: recordings, comments, open duets, followers,
            // following, then scoring if enabled. When profileData is null the adapter stays
            // empty.
            RecordingFragment recordingFragment = RecordingFragment.newInstance(activity.username, activity.profileToken);
            if(activity.profileData != null) {
                adapter.addFragment(recordingFragment, activity.getString(R.string.recordings) + " (" + activity.profileData.getUser().getNumRecordings() + ")");
                adapter.addFragment(commentsFragment, activity.getString(R.string.comments) + " (" + activity.profileData.getUser().getNumComments() + ")");
                adapter.addFragment(openDuetFragment, activity.getString(R.string.open_duets) + " (" + activity.profileData.getUser().getNumOpenDuets() + ")");
                adapter.addFragment(followerFragment, activity.getString(R.string.followers) + " (" + activity.profileData.getUser().getNumFollowers() + ")");
                adapter.addFragment(followingFragment, activity.getString(R.string.following) + " (" + activity.profileData.getUser().getNumFollowing() + ")");
                if(App.isTcms()) {
                    adapter.addFragment(scoringFragment, activity.getString(R.string.scoring));
                }
            }
        }
        pager.setAdapter(adapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        // The tab indicator height is taken from the size5dp dimension, converted to whole pixels.
        tabs.setIndicatorHeight((int)activity.getResources().getDimension(R.dimen.size5dp));
        // This dismissal closes the dialog onCreate opened on every successful load, own profile
        // or not.
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismissDialog();
        }
    }
}
