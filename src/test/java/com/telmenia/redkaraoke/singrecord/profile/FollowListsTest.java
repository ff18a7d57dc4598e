/*
 * Tests a profile's followers and following lists against the server's state. Each test creates
 * its users and follow links directly through seed and then signs in through the app. It opens a
 * profile screen and polls until the wanted fragment's RecyclerView has an adapter before reading
 * rows. layout gives the window a fixed 720 by 1280 size, so the lists can lay out rows and react
 * to scrolling.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.newUser;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.seed;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.fragment;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.otherProfile;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.profile.followers.FollowerFragment;
import com.telmenia.redkaraoke.singrecord.profile.followers.FollowingFragment;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The followers / following lists of a profile (followers/*). */
@RunWith(RobolectricTestRunner.class)
public class FollowListsTest {

    /** Another user's Followers tab shows the first 20 followers and, scrolled to the end, the rest: each follower once. */
    @Test
    public void followersTabPagesThroughAllFollowers() throws Exception {
        // newUser appends a time-based suffix, so this user and its followers are new on every
        // run.
        String idol = newUser("hj34f");
        Set<String> fans = new HashSet<>();
        // 25 followers, five more than the first page holds, so a second page is needed.
        for (int i = 0; i < 25; i++) {
            String fan = newUser("hj34a" + i + "x");
            // Each link makes the fan follow the idol.
            seed("addperformer.php", "userid", fan, "userid_to", idol);
            fans.add(fan);
        }
        // Signing in as a different user makes the idol's profile another user's profile.
        UserSession.getInstance().logout();
        signIn("anna", "anna123");
        ListProfileActivity profile = otherProfile(idol);
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(3);
        // The fragment, its view and its adapter appear at different times, so all three are
        // checked before the list is read.
        until(() -> fragment(profile, FollowerFragment.class) != null && fragment(profile, FollowerFragment.class).getView() != null
                && ((RecyclerView) fragment(profile, FollowerFragment.class).getView().findViewById(R.id.recyclerView)).getAdapter() != null);
        RecyclerView list = fragment(profile, FollowerFragment.class).getView().findViewById(R.id.recyclerView);
        // Only the first page of 20 of the 25 followers is loaded at first.
        assertEquals(20, list.getAdapter().getItemCount());
        // The list needs a size before scrolling means anything. Scrolling to position 19, the
        // last loaded row, and laying out again is what makes the second page load.
        layout(profile);
        list.scrollToPosition(19);
        layout(profile);
        // 20 from the first page plus 5 from the second.
        until(() -> list.getAdapter().getItemCount() == 25);
        // With 25 rows and a set of 25 distinct names equal to the seeded fans, every follower is
        // shown and none is shown twice.
        assertEquals(fans, new HashSet<>(texts(list, R.id.userName)));
    }

    /** The own Following tab shows the Find friends row and, after it, the one user she follows. */
    @Test
    public void ownFollowingTabShowsTheFollowedUser() throws Exception {
        // Two new users, so that the fan follows exactly one user.
        String fan = newUser("fl2a"), idol = newUser("fl2b");
        seed("addperformer.php", "userid", fan, "userid_to", idol);
        UserSession.getInstance().logout();
        // New users are registered with the password "pw".
        HomeActivity home = signIn(fan, "pw");
        home.findViewById(R.id.buttonProfile).performClick();
        // The tabs fill in after the profile opens, so the test waits for all six before selecting
        // index 5.
        until(() -> home.findViewById(R.id.tabs) != null && ((TabLayout) home.findViewById(R.id.tabs)).getTabCount() == 6);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(5).select();
        until(() -> fragment(home, FollowingFragment.class) != null && fragment(home, FollowingFragment.class).getView() != null
                && ((RecyclerView) fragment(home, FollowingFragment.class).getView().findViewById(R.id.gridView)).getAdapter() != null);
        // The leading empty name is the first row, which shows no user name; the followed user
        // comes after it.
        assertEquals("[, " + idol + "]", texts(fragment(home, FollowingFragment.class).getView().findViewById(R.id.gridView), R.id.userName).toString());
    }

    /** Rule: nobody follows herself. A profile opened with her own name is her own profile, with no follow or message button. */
    @Test
    public void ownNameOpensOwnProfileWithoutFollow() throws Exception {
        UserSession.getInstance().logout();
        signIn("bob", "bob123");
        // The profile is opened by user name only, and that name is the signed-in user's own.
        ListProfileActivity profile = Robolectric.buildActivity(ListProfileActivity.class, new Intent().putExtra("username", "bob")).setup().get();
        until(() -> profile.findViewById(R.id.appbar).getVisibility() == View.VISIBLE);
        // isOwnProfile comes from comparing the opened name with the session's user, so no follow
        // or message button is shown.
        assertTrue(profile.isOwnProfile);
        assertEquals(View.GONE, profile.findViewById(R.id.btnFollow).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btnSendMsg).getVisibility());
        // lets its open duets load now, so the list is not laid out in a later test after its logout
        until(() -> fragment(profile, OpenDuetFragment.class) != null && fragment(profile, OpenDuetFragment.class).gridView.getAdapter() != null);
    }

    /**
     * Measures and lays out the whole window at 720 by 1280 pixels, then runs what that posted on
     * the main looper.
     */
    static void layout(android.app.Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
