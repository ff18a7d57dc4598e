/*
 * Robolectric tests of direct messages: the conversation list in home's Messages tab and on
 * MessagesActivity, the thread screen DirectMessageActivity, and the comment-reply screen
 * NewMessageActivity. Each test signs in through SignedInHome.signIn, which swaps the process-wide
 * session, then builds screens from hand-made or captured intents and polls with until, because
 * lists fill only after asynchronous server calls. Sent texts carry System.nanoTime so messages
 * left on the server by earlier runs cannot satisfy a check. AppConfig.isMuted is the one static
 * flag the tests change, and it is cleared after each test.
 */
package com.telmenia.redkaraoke.singrecord.messages;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.alertText;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.rows;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.NavigationActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivity;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @After
    public void unmute() {
        AppConfig.isMuted = false;
    }

    /** Messages tab: the conversation with bob is listed; tapping it opens the thread with bob's messages. */
    @Test
    public void conversationListOpensTheThread() throws Exception {
        HomeActivity home = signIn("anna", "anna123");
        home.findViewById(R.id.buttonMessage).performClick();
        ListView list = home.findViewById(R.id.listView);
        // The adapter is set only after the conversations load, so the test waits until it is a
        // MessageAdapter whose rows include bob.
        until(() -> list.getAdapter() instanceof MessageAdapter && rows(list.getAdapter(), R.id.username).contains("bob"));

        // A fresh row is built with getView at bob's index and clicked, so the adapter's click
        // listener runs without the list being laid out.
        list.getAdapter().getView(rows(list.getAdapter(), R.id.username).indexOf("bob"), null, list).performClick();
        // Robolectric only records started activities, so the captured intent is replayed into a
        // built DirectMessageActivity; "2" is bob's id, as the thread helper calls below also use.
        Intent intent = started(DirectMessageActivity.class);
        assertEquals("2", intent.getStringExtra("userFromId"));
        DirectMessageActivity thread = Robolectric.buildActivity(DirectMessageActivity.class, intent).setup().get();
        assertEquals("bob", ((android.widget.TextView) thread.findViewById(R.id.TextTitle)).getText().toString());
        until(() -> summaries(thread).contains("Hi Anna, shall we sing another duet?"));
    }

    /** MessagesActivity, reached only from NavigationActivity (which nothing in the app starts), lists the user's conversations. */
    @Test
    public void messagesScreenListsConversations() throws Exception {
        signIn("anna", "anna123");
        Activity navigation = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        navigation.findViewById(R.id.btnMessages).performClick();
        // The intent NavigationActivity fired is used to build the messages screen.
        MessagesActivity screen = Robolectric.buildActivity(MessagesActivity.class, started(MessagesActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        until(() -> rows(list.getAdapter(), R.id.username).contains("bob"));
        assertEquals(screen.getString(R.string.messages), ((android.widget.TextView) screen.findViewById(R.id.TextTitle)).getText().toString());
    }

    /** bob sends carla a message (it shows in his thread); carla picks it in her thread, deletes it, and it is gone. */
    @Test
    public void sentMessageArrivesAndRecipientDeletesIt() throws Exception {
        String text = "Duet tonight " + System.nanoTime();
        signIn("bob", "bob123");
        DirectMessageActivity bobs = thread("3", "carla");
        // The send waits for the first load to finish, so the later summaries check reads the list
        // after the send.
        until(() -> !loading(bobs));
        ((EditText) bobs.findViewById(R.id.say)).setText(text);
        bobs.findViewById(R.id.icCheck).performClick();
        until(() -> summaries(bobs).contains(text));

        // bob's thread stays open while the session now belongs to carla.
        signIn("carla", "carla123");
        DirectMessageActivity carlas = thread("2", "bob");
        until(() -> summaries(carlas).contains(text));
        // indexOf cannot be -1 here, as the wait above ensured the text is listed.
        deleteRow(carlas, summaries(carlas).indexOf(text));
        // The OK alert marks the delete as done; a fresh thread is opened afterwards so the check
        // covers what the server returns, not only the local list.
        until(() -> carlas.getString(R.string.OK).equals(alertText(ShadowDialog.getLatestDialog())));
        assertFalse(summaries(carlas).contains(text));
        DirectMessageActivity again = thread("2", "bob");
        until(() -> !loading(again));
        assertFalse(summaries(again).contains(text));
    }

    /** An empty message is refused with a toast and nothing is sent, in the thread and in a comment reply. */
    @Test
    public void emptyMessageIsRefused() throws Exception {
        signIn("anna", "anna123");
        DirectMessageActivity thread = thread("2", "bob");
        until(() -> !loading(thread));
        // Nothing was typed, so the send is refused with a toast and no loading dialog appears.
        thread.findViewById(R.id.icCheck).performClick();
        assertEquals(thread.getString(R.string.commentempty), ShadowToast.getTextOfLatestToast());
        assertFalse(loading(thread));

        NewMessageActivity reply = reply("2", "5001", "9001");
        // With an empty reply the screen shows the error toast and stays open instead of
        // finishing.
        reply.findViewById(R.id.icRight).performClick();
        assertEquals(reply.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
    }

    /** Replying to a comment sends the reply under that comment and opens the recording's comments. */
    @Test
    public void replyToCommentIsPostedAndCommentsOpen() throws Exception {
        String text = "Thanks" + System.nanoTime();
        signIn("anna", "anna123");
        NewMessageActivity reply = reply("2", "5001", "9001");
        ((EditText) reply.findViewById(R.id.editText)).setText(text);
        reply.findViewById(R.id.icRight).performClick();
        // Posting the reply opens the comments of recording 5001.
        assertEquals("5001", started(CommentsActivity.class).getStringExtra("recid"));
        // The feedback list for 5001 must contain the reply as a text element.
        assertTrue(feedbacks("5001").contains("<text>" + text + "</text>"));
    }

    /** While AppConfig.isMuted a delete is not sent (error shown, message kept) and a reply is not posted. */
    @Test
    public void mutedSkipsDeleteAndReply() throws Exception {
        signIn("anna", "anna123");
        DirectMessageActivity thread = thread("2", "bob");
        until(() -> summaries(thread).contains("Hi Anna, shall we sing another duet?"));
        // Set only after the thread has loaded, so just the delete and the reply below run muted.
        AppConfig.isMuted = true;
        deleteRow(thread, summaries(thread).indexOf("Hi Anna, shall we sing another duet?"));
        // A muted delete ends in the error alert rather than OK, and the row stays.
        until(() -> thread.getString(R.string.error).equals(alertText(ShadowDialog.getLatestDialog())));
        assertTrue(summaries(thread).contains("Hi Anna, shall we sing another duet?"));

        String text = "Muted" + System.nanoTime();
        NewMessageActivity reply = reply("2", "5001", "9001");
        ((EditText) reply.findViewById(R.id.editText)).setText(text);
        reply.findViewById(R.id.icRight).performClick();
        // The muted reply still opens the comments screen; its intent is taken here.
        started(CommentsActivity.class);
        // Unmuted before the checks, so the feedback lookup and the new thread's load are not run
        // under the flag.
        AppConfig.isMuted = false;
        assertFalse(feedbacks("5001").contains(text));
        DirectMessageActivity again = thread("2", "bob");
        until(() -> summaries(again).contains("Hi Anna, shall we sing another duet?"));
    }

    /**
     * setup runs create, start and resume, so the thread starts loading as soon as it is built.
     */
    private static DirectMessageActivity thread(String userId, String name) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DirectMessageActivity.class);
        intent.putExtra("userFromId", userId);
        intent.putExtra("userFromName", name);
        return Robolectric.buildActivity(DirectMessageActivity.class, intent).setup().get();
    }

    /**
     * isReply puts the screen in reply mode; recid and commentid name the recording and comment,
     * and site "es" matches the language of the feedbacks query.
     */
    private static NewMessageActivity reply(String userId, String recId, String commentId) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewMessageActivity.class);
        intent.putExtra("isReply", true).putExtra("userid", userId).putExtra("recid", recId).putExtra("commentid", commentId).putExtra("site", "es");
        return Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();
    }

    /**
     * Collects the summary text of each adapter row of the thread's list.
     */
    private static java.util.List<String> summaries(Activity thread) {
        return rows(((ListView) thread.findViewById(R.id.listView)).getAdapter(), R.id.summary);
    }

    /** Whether a loading dialog of this screen is still showing. */
    private static boolean loading(Activity screen) {
        // ShadowDialog keeps dialogs from every screen in the test, so only a showing
        // LoadingDialog owned by this screen counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LoadingDialog && d.getOwnerActivity() == screen && d.isShowing()) return true;
        return false;
    }

    /** Long-presses the row, taps the delete icon and confirms with YES. */
    private static void deleteRow(DirectMessageActivity thread, int position) {
        ListView list = thread.findViewById(R.id.listView);
        // The long-click listener is called directly with position as both position and id, using
        // a row from getView since the list is not laid out; this selects the row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        // With a row selected, icRight is the delete action, which opens the confirmation dialog.
        thread.findViewById(R.id.icRight).performClick();
        // Confirms in the newest dialog, the one the delete just opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layoutYES));
    }

    private static String feedbacks(String recId) {
        // The true flag and a results limit of 100 make the returned text the recording's feedback
        // list, checked by the callers with contains.
        return RedKaraokeWebService.buildUrl("https://www.redkaraoke.com/api/recordingfeedbacks.php?recid=" + recId + "&language=es&next=0&results=100", true);
    }
}
