/*
 * Signs "bob" in and opens another user's freshly created profile, then inspects the comment rows
 * of its ListCommentsFragment. One test seeds a comment by bob on the server first and checks that
 * his row offers no delete button. The other starts from a profile with no comments, posts one
 * through the fragment's input and checks that the list replaces the empty-state text. Both log
 * out of the process-wide UserSession before signing in, so bob, not whoever was signed in before,
 * is the viewer.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.newUser;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.seed;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.fragment;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.otherProfile;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.row;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.rows;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.profile.comments.ListCommentsFragment;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rule of profile comments: only the profile's owner may delete them, not even their author on another's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCommentRulesTest {

    @Test
    public void onlyTheProfileOwnerIsOfferedDelete() throws Exception {
        String owner = newUser("hj34o"), text = "hello from bob " + System.nanoTime();
        seed("addrecordingfeedback.php", "userid", "bob", "userid_to", owner, "comment", text);
        UserSession.getInstance().logout();
        signIn("bob", "bob123");
        ListProfileActivity profile = otherProfile(owner);
        // Java evaluates the whole lambda again on each check, so the fragment, its view and the
        // row titles are looked up afresh each time instead of being captured before they exist.
        until(() -> fragment(profile, ListCommentsFragment.class) != null && fragment(profile, ListCommentsFragment.class).getView() != null
                && rows((RecyclerView) fragment(profile, ListCommentsFragment.class).getView().findViewById(R.id.listView)).contains(text));
        RecyclerView list = fragment(profile, ListCommentsFragment.class).getView().findViewById(R.id.listView);
        // The row is found by the position of the seeded text, which its nanoTime suffix makes
        // unique, not by a fixed index.
        View row = row(list, rows(list).indexOf(text)).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.btnDelete).getVisibility());
    }

    /** The first comment on a profile that has none is listed, and the "No content" text goes. */
    @Test
    public void firstCommentOnAnEmptyProfileShows() throws Exception {
        // The nanoTime suffix keeps this text distinct from comments left by earlier runs, so
        // contains() cannot match an old one.
        String owner = newUser("pc3o"), text = "first " + System.nanoTime();
        UserSession.getInstance().logout();
        signIn("bob", "bob123");
        ListProfileActivity profile = otherProfile(owner);
        // Waiting until tvNoContent is visible makes sure the empty profile has loaded before
        // anything is typed; without it, the final check that the text is gone could pass before
        // the page had loaded at all.
        until(() -> fragment(profile, ListCommentsFragment.class) != null && fragment(profile, ListCommentsFragment.class).getView() != null
                && fragment(profile, ListCommentsFragment.class).getView().findViewById(R.id.tvNoContent).getVisibility() == View.VISIBLE);
        View page = fragment(profile, ListCommentsFragment.class).getView();
        ((EditText) page.findViewById(R.id.say)).setText(text);
        // icCheck sends the text that was just typed into the say field.
        page.findViewById(R.id.icCheck).performClick();
        RecyclerView list = page.findViewById(R.id.listView);
        until(() -> rows(list).contains(text));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tvNoContent).getVisibility());
    }
}
