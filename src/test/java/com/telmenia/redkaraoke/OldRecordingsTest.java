/*
 * Robolectric tests drive the older Recordings tab and a recording's page
 * (FichaRecordingActivity). setUp signs in before each test and settle runs after each one.
 * gallery builds the tab, taps one of its buttons, opens the GalleryRecordingActivity it starts
 * and waits until the grid has cells; page builds a recording's page by recID and waits for its
 * title. Values are checked on views and alerts and read back through a fresh ApiClient. One test
 * changes a server row taken from serverRow and puts it back in a finally block.
 */
package com.telmenia.redkaraoke;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.OldAppTesting.*;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.serverRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import com.telmenia.api.CommentItem;
import com.telmenia.api.Recording;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The older version's Recordings tab (started by explicit intent, as its tab host would) and a recording's page
 * (FichaRecordingActivity): latest, popular, popular duets, search by user; play, like, follow, comment, share.
 */
@RunWith(RobolectricTestRunner.class)
public class OldRecordingsTest {

    /**
     * Runs after each test, even one that failed, before the next test signs in again.
     */
    @After
    public void settle() {
        OldAppTesting.settled();
    }

    /**
     * Every test begins signed in. The guest test logs out only after loading its page.
     */
    @Before
    public void setUp() throws Exception {
        signedIn("carla", "carla123");
    }

    /**
     * The tab is built fresh on each call, so each gallery comes from a new tap on the given
     * button. The poll waits for the grid's adapter to fill.
     */
    private static GridView gallery(int button) throws Exception {
        Activity tab = Robolectric.buildActivity(RecordingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecordingsActivity.class)).setup().get();
        tap(tab.findViewById(button));
        Activity gallery = open(nextScreen(), GalleryRecordingActivity.class);
        final GridView grid = gallery.findViewById(R.id.gridview);
        until(() -> grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** The recording of the given id's page, once loaded. */
    private static Activity page(String id) throws Exception {
        final Activity page = Robolectric.buildActivity(FichaRecordingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FichaRecordingActivity.class).putExtra("recID", id)).setup().get();
        // The title label is empty until the recording's data arrives, so a non-empty title means
        // the page has loaded.
        until(() -> ((TextView) page.findViewById(R.id.lblKaraokeName)).length() > 0);
        return page;
    }

    @Test
    public void latestRecordingOpensItsPageThatPlaysIt() throws Exception {
        GridView grid = gallery(R.id.btnShowLatestRecordings);
        // The first cell's Recording gives the expected id, title and singer for the page it
        // opens.
        Recording first = (Recording) grid.getAdapter().getItem(0);
        View cell = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(cell, 0, 0);
        Intent intent = nextScreen();
        assertEquals(first.id, intent.getStringExtra("recID"));
        final Activity page = open(intent, FichaRecordingActivity.class);
        until(() -> first.title.equals(((TextView) page.findViewById(R.id.lblKaraokeName)).getText().toString()));
        // The artist label can read "singer & partner", so only the part before " & " is compared
        // with the singer.
        assertEquals(first.userName, ((TextView) page.findViewById(R.id.lblRecordingArtist)).getText().toString().split(" & ")[0]);

        tap(page.findViewById(R.id.reprorecord));
        Intent play = nextScreen();
        assertStarted(VideoPlayer.class, play);
        // The play intent's file URL is built from the recording id with a ".mp4" ending.
        assertEquals("http://img.redkaraoke.com/media/rec/" + first.id + ".mp4", play.getStringExtra("RecordingFile"));
    }

    /** Popular recordings by plays; popular duets hold only duets; the search box finds a user's recordings, an empty one says so. */
    @Test
    public void popularDuetsAndSearchByUser() throws Exception {
        GridView grid = gallery(R.id.btnShowRankingRecordings);
        assertEquals(text(R.string.grabacionespopulares), ((TextView) ((Activity) grid.getContext()).findViewById(R.id.textrecs)).getText().toString());
        // Each pair of neighbours must have plays that do not go up, which checks the order from
        // index 1 onward.
        for (int i = 1; i < grid.getAdapter().getCount(); i++)
            assertTrue(((Recording) grid.getAdapter().getItem(i - 1)).plays >= ((Recording) grid.getAdapter().getItem(i)).plays);

        grid = gallery(R.id.btnShowDuo);
        java.util.List<String> duets = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) duets.add(((Recording) grid.getAdapter().getItem(i)).id);
        // The duet gallery must hold 5003 and leave out 5001 and 5004.
        assertTrue(duets.contains("5003") && !duets.contains("5001") && !duets.contains("5004"));

        Activity tab = Robolectric.buildActivity(RecordingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecordingsActivity.class)).setup().get();
        AutoCompleteTextView box = tab.findViewById(R.id.txtSearch);
        // An empty box shows errblanksearch and starts nothing, so the next started activity must
        // be null.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(text(R.string.errblanksearch), alertMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        box.setText("bob");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent intent = nextScreen();
        // iListType 3 marks a search by user.
        assertEquals(3, intent.getIntExtra("iListType", 0));
        Activity found = open(intent, GalleryRecordingActivity.class);
        final GridView results = found.findViewById(R.id.gridview);
        until(() -> results.getAdapter().getCount() > 0);
        // Each result is loaded again and must have the searched user as either singer or partner.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            Recording r = (Recording) results.getAdapter().getItem(i);
            com.telmenia.api.ApiClient api = new com.telmenia.api.ApiClient();
            assertTrue(api.loadRecording(r.id));
            assertTrue(r.id, "bob".equals(api.recording.userName) || "bob".equals(api.recording.partnerName));
        }
    }

    /** A like is sent and undone by the second tap; following the singer twice says it is already followed. */
    @Test
    public void likeTogglesAndFollowingTwiceSaysAlready() throws Exception {
        final Activity page = page("5002");
        final TextView likes = page.findViewById(R.id.numlikes);
        // The starting like state depends on earlier runs, so the expected count comes from it.
        // With 10 likes and liked false, one tap gives 11; with liked true it gives 9.
        final int before = Integer.parseInt(likes.getText().toString());
        final FichaRecordingActivity ficha = (FichaRecordingActivity) page;
        final boolean liked = ficha.liked;
        tap(page.findViewById(R.id.like));
        until(() -> ficha.liked != liked);
        assertEquals(before + (liked ? -1 : 1), Integer.parseInt(likes.getText().toString()));
        // A second page built from the server shows the new count, so the like was stored on the
        // server and not only shown.
        assertEquals(before + (liked ? -1 : 1), Integer.parseInt(((TextView) page("5002").findViewById(R.id.numlikes)).getText().toString()));
        tap(page.findViewById(R.id.like));
        until(() -> ficha.liked == liked);
        assertEquals(before, Integer.parseInt(likes.getText().toString()));

        // The first follow may say added or already followed, depending on earlier runs. The
        // second must say already followed.
        tap(page.findViewById(R.id.imgfollow));
        until(() -> text(R.string.favoriteartistadded).equals(alertMessage()) || text(R.string.favoriteartistalreadyinfavorites).equals(alertMessage()));
        tap(page.findViewById(R.id.imgfollow));
        until(() -> text(R.string.favoriteartistalreadyinfavorites).equals(alertMessage()));
    }

    /** A comment is posted and shows in the page's comment list; an empty one is refused. */
    @Test
    public void commentIsPostedAndListed() throws Exception {
        final Activity page = page("5004");
        // The comment button opens the comment panel. Sending with no text must be refused with
        // nochangestosend.
        tap(page.findViewById(R.id.butcomment));
        assertEquals(View.VISIBLE, page.findViewById(R.id.commentlayout).getVisibility());
        tap(page.findViewById(R.id.btnComment));
        assertEquals(text(R.string.nochangestosend), alertMessage());

        // nanoTime makes the text unique, so the check below cannot match a comment left by an
        // earlier run.
        final String words = "Old page comment " + System.nanoTime();
        ((TextView) page.findViewById(R.id.txtComment)).setText(words);
        tap(page.findViewById(R.id.btnComment));
        assertEquals(text(R.string.feedbackthankyou), alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the thank-you alert closes the panel.
        until(() -> page.findViewById(R.id.commentlayout).getVisibility() == View.GONE);

        tap(page.findViewById(R.id.comment));
        final ListView list = page.findViewById(R.id.listcomments);
        until(() -> list.getAdapter().getCount() > 0);
        // The new comment is expected first in the list, at index 0.
        assertEquals(words, ((CommentItem) list.getAdapter().getItem(0)).text);
    }

    /** The comments list of a recording (as the ranking opens it): its header opens the comment editor, whose comment is then listed. */
    @Test
    public void commentEditorPostsToTheCommentsList() throws Exception {
        // ListType 13 with a recID opens a recording's comments list. Its row 0 is a header
        // showing the title and a comment button.
        Intent comments = new Intent(RuntimeEnvironment.getApplication(), ListItemsActivity.class).putExtra("ListType", 13).putExtra("recID", "5006");
        ListActivity list = Robolectric.buildActivity(ListItemsActivity.class, comments).setup().get();
        until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
        View header = list.getListAdapter().getView(0, null, list.getListView());
        assertEquals("Morning Light", ((TextView) header.findViewById(R.id.lblRecordingTitle)).getText().toString());
        header.findViewById(R.id.btnComment).performClick();
        Intent intent = nextScreen();
        assertEquals("5006", intent.getStringExtra("recID"));
        Activity editor = open(intent, CommentRecording.class);
        tap(editor.findViewById(R.id.btnComment));
        assertEquals(text(R.string.nochangestosend), alertMessage());
        String words = "Editor comment " + System.nanoTime();
        ((TextView) editor.findViewById(R.id.txtComment)).setText(words);
        tap(editor.findViewById(R.id.btnComment));
        until(() -> text(R.string.feedbackthankyou).equals(alertMessage())); // posted on a worker thread

        // The list is built again to reload from the server. Row 0 is the header, so the new
        // comment is expected at index 1.
        final ListActivity again = Robolectric.buildActivity(ListItemsActivity.class, comments).setup().get();
        until(() -> again.getListAdapter() != null && again.getListAdapter().getCount() > 1);
        assertEquals(words, ((CommentItem) again.getListAdapter().getItem(1)).text);
    }

    /** Mail and Twitter shares carry the recording's title, singer and link. */
    @Test
    public void shareByMailAndTwitterCarryTheLink() throws Exception {
        Activity page = page("5001");
        tap(page.findViewById(R.id.share));
        // The share button opens the sharing panel, and each service starts from a button inside
        // it.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutSharing).getVisibility());
        tap(page.findViewById(R.id.sharemail));
        Intent mail = nextScreen();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent is ACTION_SEND. The recording link goes in the text and the title goes
        // in the subject.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.redkaraoke.com/recording/5001"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Morning Light"));

        tap(page.findViewById(R.id.sharetwi));
        Intent tweet = nextScreen();
        // The second share starts TwitterPost, whose "twit_txt" extra carries the link.
        assertStarted(TwitterPost.class, tweet);
        assertTrue(tweet.getStringExtra("twit_txt").contains("https://www.redkaraoke.com/recording/5001"));
    }

    /** A dollar sign in the title is shared as written. */
    @Test
    public void shareKeepsADollarSignInTheTitle() throws Exception {
        // serverRow gives the live row for song 1001, and the page's title comes from that row. If
        // the title went through a regex replacement such as String.replaceAll, "$1" would be
        // taken as a group reference; the assertion needs it shown as written.
        Map<String, String> song = serverRow("songs", "1001");
        song.put("title", "Morning $1 Light");
        try {
            Activity page = page("5001");
            tap(page.findViewById(R.id.share));
            tap(page.findViewById(R.id.sharetwi));
            assertTrue(nextScreen().getStringExtra("twit_txt").contains("Morning $1 Light"));
        } finally {
            // The original title is put back even if the test fails, so later tests see "Morning
            // Light".
            song.put("title", "Morning Light");
        }
    }

    /** A guest may read the page but liking, following and commenting ask for a login, whose OK opens the login form. */
    @Test
    public void guestIsAskedToLogIn() throws Exception {
        // The page loads while signed in, and then the session ends. The page stays readable, but
        // each action must ask for a login.
        Activity page = page("5001");
        loggedOut();
        for (int id : new int[]{R.id.like, R.id.imgfollow, R.id.butcomment}) {
            tap(page.findViewById(id));
            assertEquals(text(R.string.loginfirst), alertMessage());
            // Each alert is dismissed so that the next tap's alert is the latest one checked.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        assertEquals(View.GONE, page.findViewById(R.id.commentlayout).getVisibility());
        // The latest alert is still the last login prompt, and its OK must start InitAppActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStarted(InitAppActivity.class, nextScreen());
    }
}
