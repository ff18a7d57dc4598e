/*
 * Drives the older version's duet screens under Robolectric against the test web service. Before
 * each test it signs in the same seeded non-VIP user, and after each test it closes leftover
 * dialogs. Each test either builds a screen directly or follows the Intent a tap started:
 * nextScreen takes that Intent, and open checks its class and builds the screen. Because these
 * screens load over their own web threads, every check polls with until. Duet 7001 is the seed
 * duet each test relies on, and the closing test reads its published recording back through
 * ApiClient.
 */
package com.telmenia.redkaraoke;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.OldAppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmenia.api.ApiClient;
import com.telmenia.api.CommentItem;
import com.telmenia.api.DuetItem;
import com.telmenia.api.Recording;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Open duets of the older version: the featured list (ListItemsActivity 16, from the free screen's duets button), a
 * duet's page (FichaDuetoActivity): comment, follow, join (VIP only), and closing a duet with one's voice (CloseDueto).
 */
@RunWith(RobolectricTestRunner.class)
public class OldDuetsTest {

    /**
     * Runs after every test, so a dialog that a late worker thread dismisses can't reach the next
     * test's main looper.
     */
    @After
    public void settle() {
        OldAppTesting.settled();
    }

    /**
     * signedIn first clears stored state and drains the queue of started screens, so a later
     * nextScreen only sees screens this test opened.
     */
    @Before
    public void setUp() throws Exception {
        signedIn("carla", "carla123");
    }

    /**
     * Builds the duet page straight from a recID extra, without going through the list. It returns
     * only once the page's title label has text, which means the page's web load has filled it in
     * and its buttons can be tapped.
     */
    private static Activity duetPage(String id) throws Exception {
        final Activity page = Robolectric.buildActivity(FichaDuetoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FichaDuetoActivity.class).putExtra("recID", id)).setup().get();
        until(() -> ((TextView) page.findViewById(R.id.lblKaraokeName)).length() > 0);
        return page;
    }

    @Test
    public void featuredDuetOpensItsPageAndJoiningNeedsVip() throws Exception {
        // The free screen's duets button must start the featured list. If the ListType extra is
        // missing, getIntExtra yields the default 0, and the assertion below fails.
        Activity free = Robolectric.buildActivity(FreeScreenActivity.class, new Intent(RuntimeEnvironment.getApplication(), FreeScreenActivity.class)).setup().get();
        free.findViewById(R.id.btnduetos).performClick();
        Intent featured = nextScreen();
        assertEquals(16, featured.getIntExtra("ListType", 0));
        final ListActivity list = open(featured, ListItemsActivity.class);
        // The adapter is set from a web thread, so the wait checks both that it exists and that it
        // has at least one row.
        until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
        // The seed duet's row is found by id rather than by position, so the list's order doesn't
        // matter; at stays -1 when the duet is absent.
        int at = -1;
        for (int i = 0; i < list.getListAdapter().getCount(); i++)
            if ("7001".equals(((DuetItem) list.getListAdapter().getItem(i)).id)) at = i;
        assertTrue("the seed duet 7001 is listed", at >= 0);
        ListView view = list.getListView();
        // performItemClick with the adapter's view for that row fires the list's item listener as
        // a tap would; the row position is also passed as the item id.
        view.performItemClick(list.getListAdapter().getView(at, null, view), at, at);
        Intent intent = nextScreen();
        assertEquals("7001", intent.getStringExtra("recID"));
        final Activity page = open(intent, FichaDuetoActivity.class);
        // Waits until the async load has set the seed duet's song title before the singer label is
        // read.
        until(() -> "Two Hearts One Song".equals(((TextView) page.findViewById(R.id.lblKaraokeName)).getText().toString()));
        assertEquals("bob", ((TextView) page.findViewById(R.id.lblRecordingArtist)).getText().toString());

        // The sing button is the join action. For this non-VIP user it must show the VIP-needed
        // alert, and the empty started-activity queue proves that no screen opened.
        tap(page.findViewById(R.id.butsing));
        assertEquals(text(R.string.needvipduet), alertMessage());
        assertNull("a non-VIP user can't join", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A singer's page lists the duets that singer opened, and only those. */
    @Test
    public void profileListsTheSingersOpenDuets() throws Exception {
        // The singer's page is chosen by the Username extra, so it shows another user than the
        // signed-in one.
        Activity bob = Robolectric.buildActivity(MyKaraokeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyKaraokeActivity.class).putExtra("Username", "bob")).setup().get();
        tap(bob.findViewById(R.id.btnMyDuets));
        Intent intent = nextScreen();
        assertEquals(17, intent.getIntExtra("ListType", 0));
        final ListActivity list = open(intent, ListItemsActivity.class);
        until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
        boolean seed = false;
        // Every row must belong to that singer, and the seed duet must be one of the rows.
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            DuetItem d = (DuetItem) list.getListAdapter().getItem(i);
            assertEquals("bob", d.username);
            seed |= d.id.equals("7001");
        }
        assertTrue(seed);
    }

    /** A comment on the duet is posted and then listed on the duet's page; following its singer is confirmed. */
    @Test
    public void commentOnADuetIsListedOnItsPage() throws Exception {
        Activity page = duetPage("7001");
        // The comment button reveals the input field; the text is typed into it and sent with
        // btnComment.
        tap(page.findViewById(R.id.butcomment));
        // nanoTime makes the text unique, so the check below can't match a comment left by an
        // earlier run.
        final String words = "Duet comment " + System.nanoTime();
        ((TextView) page.findViewById(R.id.txtComment)).setText(words);
        tap(page.findViewById(R.id.btnComment));
        assertEquals(text(R.string.feedbackthankyou), alertMessage());

        // The page is reopened so that its comment list comes from a fresh load; the new comment
        // is expected at position 0.
        page = duetPage("7001");
        tap(page.findViewById(R.id.comment));
        final ListView comments = page.findViewById(R.id.listcomments);
        until(() -> comments.getAdapter().getCount() > 0);
        assertEquals(words, ((CommentItem) comments.getAdapter().getItem(0)).text);

        // The singer may already be followed from an earlier run, so either confirmation message
        // passes.
        tap(page.findViewById(R.id.imgfollow));
        until(() -> text(R.string.favoriteartistadded).equals(alertMessage()) || text(R.string.favoriteartistalreadyinfavorites).equals(alertMessage()));
    }

    /** Closing a duet uploads the second voice: the duet's singer and the user now share a recording; an unknown duet fails. */
    @Test
    public void closingADuetPublishesTheDuetRecording() throws Exception {
        // A 2048-byte zero-filled file in the cache directory serves as the recorded take; its
        // content is never checked.
        File take = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.m4a");
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(new byte[2048]);
        }
        // The server doesn't know duet 7999, so this upload must fail, and the take file must stay
        // in place for a retry.
        Activity close = closeDueto(take, "7999");
        tap(close.findViewById(R.id.btnUpload));
        until(() -> text(R.string.uploadfailed).equals(alertMessage()));
        assertTrue("a failed upload keeps the take", take.exists());

        // The same file is then sent against the seed duet with a comment; a successful upload
        // deletes the take.
        close = closeDueto(take, "7001");
        ((TextView) close.findViewById(R.id.txtComments)).setText("Closing");
        tap(close.findViewById(R.id.btnUpload));
        until(() -> text(R.string.uploadsuccessful).equals(alertMessage()));
        assertTrue(!take.exists());

        // Checks the result on the server: it lists the user's recordings by exact name, then
        // loads each one by id. It looks for a recording whose owner is the duet's singer, whose
        // partner is the user and whose comment is the text typed above.
        ApiClient api = new ApiClient();
        api.loadRecordings("carla&exact=1", 0);
        boolean found = false;
        for (Object o : ApiClient.karaokeCache()) {
            // Null cache slots and recordings that fail to load are skipped rather than failing
            // the test.
            if (o == null || !api.loadRecording(((Recording) o).id)) continue;
            found |= "bob".equals(api.recording.userName) && "carla".equals(api.recording.partnerName) && "Closing".equals(api.recording.comment);
        }
        assertTrue("the duet recording of bob and carla", found);
    }

    /**
     * Builds the close-duet screen with the extras it reads: the song id, the take's path, the
     * title, RecordingType 2 and the duet id.
     */
    private static Activity closeDueto(File take, String duetId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloseDueto.class).putExtra("SongID", "1003")
                .putExtra("RecordingFile", take.getPath()).putExtra("SongTitle", "Two Hearts One Song").putExtra("RecordingType", 2)
                .putExtra("IdDueto", duetId);
        return Robolectric.buildActivity(CloseDueto.class, intent).setup().get();
    }
}
