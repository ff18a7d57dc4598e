package com.telmenia.redkaraoke.singrecord.edit;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.bound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Inviting friends to a group recording: the screen PublishRecordingActivity opens (tabs of followers, followings, recommended; user search). */
@RunWith(RobolectricTestRunner.class)
public class FriendsManagerTest {

    /** Each test signs in afresh (the session is process-wide). */
    @Before
    public void signOut() {
        UserSession.getInstance().logout();
    }

    @After
    public void clearPicks() {
        // selectedFriends is static on PublishRecordingActivity, so without this the picks of one
        // test would still be there in the next.
        PublishRecordingActivity.selectedFriends.clear();
    }

    /** anna's Followers tab lists her fans; picking one counts it, hands it to the publish screen and arms Send, which goes back. */
    @Test
    public void inviteAFollower() throws Exception {
        signIn("anna", "anna123");
        FriendsManagerActivity screen = open();
        RecyclerView followers = tab(screen, 0);
        assertTrue(names(followers).toString(), names(followers).containsAll(java.util.Arrays.asList("bob", "carla")));
        List<String> recommended = names(tab(screen, 2)); // the server's third group of friends
        assertFalse(recommended.isEmpty());
        assertFalse(recommended.contains("anna"));

        // btnAddGroup toggles a pick; the counter, the shared list and Send are all checked after
        // this single tap.
        row(followers, "carla").findViewById(R.id.btnAddGroup).performClick();
        assertEquals("1", ((TextView) screen.findViewById(R.id.tvNumInvites)).getText().toString());
        assertEquals("carla", PublishRecordingActivity.selectedFriends.get(0).getName());
        screen.findViewById(R.id.btSendInvites).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Search swaps the tabs for the users found; the signed-in user can't be picked; a second tap drops a pick and disarms Send; close brings the tabs back. */
    @Test
    public void searchPickDropAndClose() throws Exception {
        signIn("bob", "bob123");
        FriendsManagerActivity screen = open();
        RecyclerView found = search(screen, "carla");
        assertEquals(View.GONE, screen.findViewById(R.id.lyTabsFriendsManager).getVisibility());
        View carla = row(found, "carla");
        // A tap on the whole row picks too, like btnAddGroup, and a second tap drops the pick
        // again.
        carla.findViewById(R.id.lyitem).performClick();
        assertEquals(1, PublishRecordingActivity.selectedFriends.size());
        carla.findViewById(R.id.lyitem).performClick();
        assertEquals("0", ((TextView) screen.findViewById(R.id.tvNumInvites)).getText().toString());
        // Send is disarmed by removing its click listener, not by disabling the view.
        assertFalse(screen.findViewById(R.id.btSendInvites).hasOnClickListeners());

        // bob searches for himself: the add button on his own row leaves the picks empty.
        row(search(screen, "bob"), "bob").findViewById(R.id.btnAddGroup).performClick();
        assertTrue(PublishRecordingActivity.selectedFriends.isEmpty());

        screen.findViewById(R.id.btClose).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lyTabsFriendsManager).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lySearchContent).getVisibility());
    }

    /** The list of the tab at this position, once its first page is in. */
    private static RecyclerView tab(FriendsManagerActivity screen, int position) throws Exception {
        // Takes the fragment from the adapter's own list, because the ViewPager may not have
        // attached every page as a child.
        FriendManagerFragment tab = ((FriendsManagerPagerAdapter) ((ViewPager) screen.findViewById(R.id.vpFriends)).getAdapter()).fragments.get(position);
        // The view exists before its data, so the wait is for the adapter, which is only set once
        // the first page is in.
        until(() -> tab.getView() != null && ((RecyclerView) tab.getView()).getAdapter() != null);
        return (RecyclerView) tab.getView();
    }

    private static FriendsManagerActivity open() {
        return Robolectric.buildActivity(FriendsManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(), FriendsManagerActivity.class)).setup().get();
    }

    /** Types the query and presses the keyboard's search key; returns the result list once it is filled. */
    private static RecyclerView search(FriendsManagerActivity screen, String query) throws Exception {
        RecyclerView list = screen.findViewById(R.id.lstSearchFriends);
        // Kept so the wait below needs a new adapter; otherwise a second search would return the
        // previous results straight away.
        RecyclerView.Adapter before = list.getAdapter();
        EditText box = screen.findViewById(R.id.etSearchFriends);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query that finds no one never meets this condition, so only queries with results can
        // be used.
        until(() -> list.getAdapter() != before && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Goes through every adapter position, not only the children already laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(((TextView) bound(list, i).findViewById(R.id.userName)).getText().toString());
        return out;
    }

    private static View row(RecyclerView list, String name) {
        int i = names(list).indexOf(name);
        // On failure the message lists the names that were there.
        assertTrue(name + " in " + names(list), i >= 0);
        return bound(list, i);
    }
}
