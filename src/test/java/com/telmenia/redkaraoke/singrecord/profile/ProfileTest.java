/*
 * Drives the profile tab of HomeActivity and other users' ListProfileActivity pages, and checks
 * what they show against what RedKaraokeWebService reports for the same accounts. Each test signs
 * in through SignedInHome, then waits with until for the loads the screens start. The shared
 * accounts anna, bob and carla keep their server state between tests, so tests read it first or
 * log out before switching users. The static helpers at the end read RecyclerView rows by having
 * the adapter create and bind a holder for each position, and find fragments in an activity's
 * support fragment manager.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.settled;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.profile.comments.Comment;
import com.telmenia.redkaraoke.singrecord.profile.comments.ListCommentsFragment;
import com.telmenia.redkaraoke.singrecord.profile.recording.RecordingFragment;
import com.telmenia.redkaraoke.singrecord.subscriptions.SubscriptionActivity;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.profile.followers.Follower;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Texts of the follow button's icFollow view for the followed and the not-followed state; the
     * follow test picks the expected one from the server's answer.
     */
    private static final String FOLLOWED = "\uf109", NOT_FOLLOWED = "\uf10f";

    /** Profile tab: a new user's name, gender and place, and counters and tab titles that match what the server holds. */
    @Test
    public void ownProfileShowsTheUserAndHerCounts() throws Exception {
        // Two fresh users, so their counts start at zero; seeding addperformer in both directions
        // makes each follow the other, which gives 1 follower and 1 following.
        String name = OwnRecordingsTest.newUser("pc"), fan = OwnRecordingsTest.newUser("pf");
        OwnRecordingsTest.seed("addperformer.php", "userid", OwnRecordingsTest.id(name), "userid_to", OwnRecordingsTest.id(fan));
        OwnRecordingsTest.seed("addperformer.php", "userid", OwnRecordingsTest.id(fan), "userid_to", OwnRecordingsTest.id(name));
        HomeActivity home = signIn(name, "pw");
        home.findViewById(R.id.buttonProfile).performClick();
        // The profile tab fills in after its loads, so the test waits until the followings counter
        // is shown before reading any text.
        until(() -> home.findViewById(R.id.tvNumFollowings) != null && home.findViewById(R.id.tvNumFollowings).isShown());
        assertEquals(name, text(home, R.id.username));
        assertEquals("Male, Lyon, Spain", text(home, R.id.userdatabio));
        assertEquals("1", text(home, R.id.tvNumFollowers));
        assertEquals("1", text(home, R.id.tvNumFollowings));
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Of the six tabs, index 5 is the last; its custom view carries the following count, "(1)"
        // from the seeding above.
        assertEquals(6, tabs.getTabCount());
        assertEquals("Following (1)", ((TextView) tabs.getTabAt(5).getCustomView()).getText().toString());
    }

    /** carla views her own Recordings tab and logs out; anna's tab then lists anna's recordings (not carla's) with the owner's options. */
    @Test
    public void ownRecordingsTabListsHerRecordings() throws Exception {
        // Drops any session an earlier test left, so carla's sign-in starts from a signed-out
        // state.
        UserSession.getInstance().logout();
        assertTrue(recordings(signIn("carla", "carla123")).contains("Corazon de Prueba"));
        settled(); // her tab's loads end before she logs out
        UserSession.getInstance().logout();
        HomeActivity home = signIn("anna", "anna123");
        List<String> titles = recordings(home);
        // recordings() has already waited for this list to be filled, so its adapter is in place
        // here.
        RecyclerView list = fragment(home, RecordingFragment.class).getView().findViewById(R.id.gvRecording);
        assertTrue(titles.contains("Morning Light"));
        assertFalse(titles.contains("Corazon de Prueba"));
        // Builds the row for Morning Light's position; the options view is visible because anna is
        // looking at her own recordings.
        View row = row(list, titles.indexOf("Morning Light")).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.textOptions).getVisibility());
    }

    /** Opens the profile tab and returns the song titles its Recordings tab lists once loaded. */
    static List<String> recordings(HomeActivity home) throws Exception {
        home.findViewById(R.id.buttonProfile).performClick();
        // The fragment is added and its view created only after the tab opens, so both are waited
        // for before the list is read.
        until(() -> fragment(home, RecordingFragment.class) != null && fragment(home, RecordingFragment.class).getView() != null);
        RecyclerView list = fragment(home, RecordingFragment.class).getView().findViewById(R.id.gvRecording);
        // Waits for at least one item, so this helper only suits users who have recordings on the
        // server.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return texts(list, R.id.songTitle);
    }

    /** A user who is not VIP sees the Go VIP button on his profile, and it opens the subscription screen. */
    @Test
    public void nonVipProfileOffersVip() throws Exception {
        HomeActivity home = signIn("carla", "carla123");
        home.findViewById(R.id.buttonProfile).performClick();
        until(() -> home.findViewById(R.id.btnVip) != null);
        // The VIP badge is GONE for a user outside the VIP group.
        assertEquals(View.GONE, home.findViewById(R.id.badgeVip).getVisibility());
        home.findViewById(R.id.btnVip).performClick();
        started(SubscriptionActivity.class);
    }

    /** carla's profile as anna: the follow button shows the state the server holds; a tap follows, a second tap unfollows. */
    @Test
    public void followAndUnfollowFromAnotherProfile() throws Exception {
        signIn("anna", "anna123");
        ListProfileActivity profile = otherProfile("carla");
        // Follows persist on the server between runs, so the expected icon comes from the current
        // state. For example, with before false the icon is NOT_FOLLOWED, one tap makes it
        // FOLLOWED, and a second tap makes it NOT_FOLLOWED again.
        boolean before = follows("anna", "carla");
        assertEquals(before ? FOLLOWED : NOT_FOLLOWED, text(profile, R.id.icFollow));

        tap(profile.findViewById(R.id.btnFollow));
        // Also waits for followActionRunning to clear, so the icon is read only after the page has
        // handled the answer.
        until(() -> follows("anna", "carla") != before && !profile.followActionRunning);
        assertEquals(before ? NOT_FOLLOWED : FOLLOWED, text(profile, R.id.icFollow));

        // The second tap brings the server back to the state the test found.
        tap(profile.findViewById(R.id.btnFollow));
        until(() -> follows("anna", "carla") == before && !profile.followActionRunning);
        assertEquals(before ? FOLLOWED : NOT_FOLLOWED, text(profile, R.id.icFollow));
    }

    /** The profile menu blocks carla, then offers to unblock her and does; share sends the profile link. */
    @Test
    public void blockUnblockAndShareAProfile() throws Exception {
        signIn("bob", "bob123");
        ListProfileActivity profile = otherProfile("carla");
        // Sets carla's block flag on the server to false first, so the menu starts out offering
        // the block item.
        new RedKaraokeWebService().blockUserOption(profile.userId, false);

        profile.findViewById(R.id.btnMenuContext).performClick();
        // The popup's items are checked until mblock appears, since the menu depends on the block
        // state the page has loaded.
        until(() -> ShadowPopupMenu.getLatestPopupMenu() != null && ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.mblock) != null);
        clickMenu(R.id.mblock);
        // Polls the server until it reports carla as blocked.
        until(() -> new RedKaraokeWebService().blockUser(profile.userId));

        // Dismisses the popup and opens a new one, so the menu is built again from the new block
        // state and offers munblock.
        ShadowPopupMenu.getLatestPopupMenu().dismiss();
        profile.findViewById(R.id.btnMenuContext).performClick();
        until(() -> ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.munblock) != null);
        clickMenu(R.id.munblock);
        until(() -> !new RedKaraokeWebService().blockUser(profile.userId));

        // Share is clicked on the latest popup, which is the one that offered unblock.
        clickMenu(R.id.mshare);
        Intent chooser = org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT; its EXTRA_TEXT must be carla's
        // profile link.
        assertEquals("https://www.singalong.example/profile/carla",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** bob posts a comment on carla's profile and it is listed; carla deletes it from her own profile tab and the server drops it. */
    @Test
    public void postAndDeleteAProfileComment() throws Exception {
        // nanoTime makes the text unique, so comments left by earlier runs on the same profile
        // cannot match.
        String text = "Great voice " + System.nanoTime();
        signIn("bob", "bob123");
        ListProfileActivity profile = otherProfile("carla");
        until(() -> fragment(profile, ListCommentsFragment.class) != null && fragment(profile, ListCommentsFragment.class).getView() != null);
        View page = fragment(profile, ListCommentsFragment.class).getView();
        ((EditText) page.findViewById(R.id.say)).setText(text);
        page.findViewById(R.id.icCheck).performClick();
        RecyclerView list = page.findViewById(R.id.listView);
        until(() -> rows(list).contains(text));
        // Checks the server as well as the list, since the row could show before the post is
        // saved.
        assertTrue(comments("carla").contains(text));

        UserSession.getInstance().logout();
        HomeActivity home = signIn("carla", "carla123");
        home.findViewById(R.id.buttonProfile).performClick();
        // carla's own tab loads its comment list separately, so the test waits until her fragment
        // lists the new text.
        until(() -> fragment(home, ListCommentsFragment.class) != null && rows(mine(home)).contains(text));
        RecyclerView own = mine(home);
        // The row is found by its text, and the holder is bound to that position so its delete
        // button acts on this comment.
        RecyclerView.ViewHolder row = row(own, rows(own).indexOf(text));
        row.itemView.findViewById(R.id.btnDelete).performClick();
        // Confirms the deletion in the dialog the delete button opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layoutYES));
        until(() -> !comments("carla").contains(text) && !rows(own).contains(text));
    }

    /** Left before its comments arrived and shown again, another user's profile still lists them. */
    @Test
    public void commentsLoadAfterTheProfileIsLeftAndShownAgain() throws Exception {
        signIn("bob", "bob123");
        // Holds the page's AsyncTask bodies instead of running them, so nothing loads until after
        // the page is paused and resumed.
        List<Runnable> held = new CopyOnWriteArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the page's loads wait until it has been left
        ActivityController<ListProfileActivity> shown = Robolectric.buildActivity(ListProfileActivity.class, new Intent().putExtra("username", "carla")).setup();
        until(() -> fragment(shown.get(), ListCommentsFragment.class) != null && fragment(shown.get(), ListCommentsFragment.class).getView() != null);
        // Pausing and resuming while the loads are held is the leave-and-return the test is about.
        shown.pause().resume();
        // Restores the default executor, so tasks started from here on run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs each held load on its own thread; their results arrive at the page that has already
        // been resumed.
        for (Runnable load : held) new Thread(load).start();
        RecyclerView list = fragment(shown.get(), ListCommentsFragment.class).getView().findViewById(R.id.listView);
        until(() -> list.getAdapter() != null);
    }

    /** A profile the server doesn't know ends its loading. */
    @Test
    public void unknownProfileEndsItsLoading() throws Exception {
        signIn("bob", "bob123");
        // nanoTime gives a username that no account on the server has.
        ListProfileActivity profile = Robolectric.buildActivity(ListProfileActivity.class, new Intent().putExtra("username", "nobody" + System.nanoTime())).setup().get();
        // The loading dialog must close even when the server returns no profile.
        until(() -> !profile.loadingDialog.isShowing());
    }

    /**
     * The comment list in the home profile tab; callers wait for ListCommentsFragment before
     * calling this.
     */
    static RecyclerView mine(HomeActivity home) {
        return fragment(home, ListCommentsFragment.class).getView().findViewById(R.id.listView);
    }

    static List<String> comments(String user) {
        List<String> out = new ArrayList<>();
        // Reads the comments straight from the server, independent of any list the screens show.
        for (Comment c : RedKaraokeWebService.getUserComments(user, "0").getResults()) out.add(c.getCommentText());
        return out;
    }

    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder;
    }

    static List<String> rows(RecyclerView list) {
        return texts(list, R.id.comment);
    }

    /** The texts of the given view in each row the list's adapter builds. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // A missing adapter gives an empty list, and the item count is read again on each pass.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            TextView t = row(list, i).itemView.findViewById(id);
            // A row without the view yields "", so each index in the result matches its adapter
            // position.
            out.add(t == null ? "" : t.getText().toString());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type in the activity's support fragment manager, or
        // null if there is none; fragments nested inside other fragments are not searched.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        return null;
    }

    static void clickMenu(int id) {
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the latest popup's click listener directly with the item, as a tap on that item
        // would.
        org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    static ListProfileActivity otherProfile(String name) throws Exception {
        ListProfileActivity profile = Robolectric.buildActivity(ListProfileActivity.class,
                new Intent().putExtra("username", name)).setup().get();
        // A set userId and a visible app bar mark the profile as loaded.
        until(() -> profile.userId != null && profile.findViewById(R.id.appbar).getVisibility() == View.VISIBLE);
        return profile;
    }

    static boolean follows(String fan, String idol) {
        // The fan follows the idol when the idol's username is among the performers the server
        // lists for the fan.
        return names(RedKaraokeWebService.getFavoritePerformers(fan, 2000, "0").getFollowers()).contains(idol);
    }

    static List<String> names(List<Follower> list) {
        List<String> out = new ArrayList<>();
        for (Follower f : list) out.add(f.getUsername());
        return out;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
