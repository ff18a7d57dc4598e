/*
 * Opens CommentsActivity the way the app's adapters do, with recid, isLocal and iRandomImage
 * extras, after logging in through LoadingScreenActivity with stored credentials. Each test drives
 * the page's header and comment rows by view-id names. It then reads back through the web service
 * to confirm that comments, replies, likes and follows changed on the server, not only on screen.
 * The page loads asynchronously, so checks poll through waitFor, which idles the main looper
 * between tries. row() also forces a layout pass so the RecyclerView binds its rows. Views are
 * found through id(), so a wrong name finds no view.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.LoadingScreenActivity;
import com.telmenia.redkaraoke.singrecord.LoginActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingPaths;
import com.telmenia.redkaraoke.singrecord.profile.followers.Follower;
import com.telmenia.redkaraoke.singrecord.util.LocalRecordingManager;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** A recording's page (CommentsActivity), opened as the feed and profile adapters open it, after a real login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CommentsActivityTest {

    /** Watch: the page shows the recording the server holds and, on a tap of play, plays its video file. */
    @Test
    public void watchRecording() throws Exception {
        // open has already waited for a non-empty title, so these texts are the server's values.
        CommentsActivity page = open("5002");
        assertEquals("Thunder Road Trip", text(page, "title"));
        assertEquals("Stand In Band", text(page, "artist"));
        assertEquals(View.VISIBLE, page.findViewById(id(page, "icPlay")).getVisibility());
        // Clicking play sets the video URI; the prepared callback is then called by hand, since
        // the shadow never calls it itself.
        page.findViewById(id(page, "icPlay")).performClick();
        ShadowVideoView video = shadowOf((VideoView) page.findViewById(id(page, "videoView")));
        // A remote recording plays from the media host's rec path, named by the recording id, here
        // 5002.mp4.
        assertEquals("http://img.redkaraoke.com/media/rec/5002.mp4", video.getVideoURIString());
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Once prepared, the video is started and the play icon is hidden.
        assertEquals(View.GONE, page.findViewById(id(page, "icPlay")).getVisibility());
    }

    /** Watch a local recording: the file saved on the device plays, with no comments or social counts. */
    @Test
    public void watchLocalRecording() throws Exception {
        login("anna", "anna123");
        Application app = RuntimeEnvironment.getApplication();
        File tmp = new File(RecordingPaths.getTempFilePath());
        tmp.getParentFile().mkdirs();
        // saveRecording takes the temp recording file as its source, so a four-byte file is
        // written there first; the call returns the saved path.
        Files.write(tmp.toPath(), new byte[]{0, 0, 0, 24});
        String path = new LocalRecordingManager(app).saveRecording(true, "1002", "Thunder Road Trip", "Stand In Band", 1);
        List<SongItem> mine = new LocalRecordingManager(app).listRecordings();
        SongItem saved = null;
        // The listed item is matched by media path to learn the song id that the page is opened
        // with.
        for (SongItem s : mine) if (path.equals(s.getMediaPath())) saved = s;
        assertNotNull(saved);
        Intent intent = new Intent(app, CommentsActivity.class).putExtra("recid", saved.getSongId()).putExtra("isLocal", true);
        final CommentsActivity page = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // For a local recording, the comments layout turns INVISIBLE, and the wait takes that as
        // the page being ready.
        assertNotNull(waitFor(() -> page.findViewById(id(page, "layoutComments")).getVisibility() == View.INVISIBLE ? page : null));
        assertEquals(View.GONE, page.findViewById(id(page, "num_likes")).getVisibility());
        page.findViewById(id(page, "icPlay")).performClick();
        // Local playback uses the saved file's path itself as the video URI.
        assertEquals(path, shadowOf((VideoView) page.findViewById(id(page, "videoView"))).getVideoURIString());
    }

    /** Post a comment: it goes to the server and comes back at the top of the list, the count goes up. */
    @Test
    public void postComment() throws Exception {
        CommentsActivity page = open("5004");
        // The count shown before posting; afterwards it must be exactly one more.
        int before = Integer.parseInt(text(page, "num_comments"));
        // The text mixes non-ASCII letters, punctuation and a surrogate pair, and nanoTime keeps
        // it unique, so its row can be found even after earlier runs.
        String words = "¡Olé, Carla! \uD83C\uDFA4 " + System.nanoTime();
        // Child 0 of the list is the header row, which holds the new-comment box and the social
        // buttons.
        View header = page.commentsList.getChildAt(0);
        ((EditText) header.findViewById(id(page, "newComment"))).setText(words);
        header.findViewById(id(page, "icSend")).performClick();
        // Polls until the shown count is before + 1: for example, 7 must become 8.
        assertNotNull(waitFor(() -> text(page, "num_comments").equals(String.valueOf(before + 1)) ? page : null));
        // The new row is found by its text and must carry the signed-in user's name; the sent
        // toast must also be the latest.
        assertEquals("anna", ((TextView) row(page, words).findViewById(id(page, "userName"))).getText().toString());
        assertEquals(page.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
    }

    /** Rules of posting: an empty comment is refused with a message and nothing reaches the server. */
    @Test
    public void emptyCommentRefused() throws Exception {
        CommentsActivity page = open("5004");
        // Three baselines are taken: the adapter's item count, the shown count and the server's
        // list of up to 100 comments.
        int items = page.mAdapter.getItemCount();
        String count = text(page, "num_comments");
        int onServer = RedKaraokeWebService.getRecordingFeedbacks("5004", "100", "0", "en").getComments().size();
        page.commentsList.getChildAt(0).findViewById(id(page, "icSend")).performClick();
        assertEquals(page.getString(R.string.commentempty), ShadowToast.getTextOfLatestToast());
        // The sleep and the idle give any stray request time to land before all three are compared
        // again.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(items, page.mAdapter.getItemCount());
        assertEquals(count, text(page, "num_comments"));
        assertEquals(onServer, RedKaraokeWebService.getRecordingFeedbacks("5004", "100", "0", "en").getComments().size());
    }

    /** Paging: scrolling to the end loads the next 20 comments, and every comment shows exactly once. */
    @Test
    public void commentsPage() throws Exception {
        login("anna", "anna123");
        RedKaraokeWebService ws = new RedKaraokeWebService();
        // Comments are added until the server holds at least 25, more than one page of 20, so a
        // second page must be fetched; nanoTime keeps each text distinct.
        while (RedKaraokeWebService.getRecordingFeedbacks("5006", "100", "0", "en").getComments().size() < 25)
            ws.addRecordingComment("2", "5006", "page+" + System.nanoTime(), "en");
        int total = RedKaraokeWebService.getRecordingFeedbacks("5006", "100", "0", "en").getComments().size();
        CommentsActivity page = open("5006");
        // 21 items are the header plus the first page of 20 comments.
        assertEquals(21, page.mAdapter.getItemCount());
        // scrollToPosition only sets the target; the layout pass that follows is what reaches the
        // list's end and must start the next page.
        page.commentsList.scrollToPosition(20);
        layout(page);
        assertNotNull(waitFor(() -> page.mAdapter.getItemCount() > 21 ? page : null));
        Set<String> ids = new HashSet<>();
        // Item 0 is the header, so values are collected from item 1 on. The set's size equals the
        // row count only if no value repeats.
        for (VideoComment c : page.mAdapter.comments.subList(1, page.mAdapter.getItemCount())) ids.add(c.getAuthor());
        // Two pages cap the list at 40 comments. With 25 on the server, the adapter ends at 26
        // items, 25 of them comments.
        assertEquals(Math.min(total, 40), page.mAdapter.getItemCount() - 1);
        assertEquals(page.mAdapter.getItemCount() - 1, ids.size());
    }

    /** Reply to a comment: the reply box opens, the reply is sent under that comment and shows below it; cancel hides the box. */
    @Test
    public void replyToComment() throws Exception {
        login("anna", "anna123");
        String parent = "reply to me " + System.nanoTime();
        // The parent comment is posted directly, with spaces sent as '+' as in a form-encoded
        // value, so the page shows it with spaces when it opens.
        new RedKaraokeWebService().addRecordingComment("3", "5004", parent.replace(' ', '+'), "en");
        CommentsActivity page = open("5004");
        View row = row(page, parent);
        // box is the row's leave_response view: btnReply shows it, and icDelete hides it again.
        View box = row.findViewById(id(page, "leave_response"));
        row.findViewById(id(page, "btnReply")).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        row.findViewById(id(page, "icDelete")).performClick();
        assertEquals(View.GONE, box.getVisibility());
        row.findViewById(id(page, "btnReply")).performClick();
        String reply = "thanks " + System.nanoTime();
        ((EditText) row.findViewById(id(page, "newComment"))).setText(reply);
        row.findViewById(id(page, "icSend")).performClick();
        // Sending closes the box, and the wait takes that as the reply having gone through.
        assertNotNull(waitFor(() -> box.getVisibility() == View.GONE ? page : null));
        // The row is looked up again after the list reloads, and its last reply child must show
        // the new text.
        LinearLayout replies = row(page, parent).findViewById(id(page, "layoutPadre"));
        assertEquals(reply, ((TextView) replies.getChildAt(replies.getChildCount() - 1).findViewById(id(page, "comment"))).getText().toString());
        // The newest comment comes first from the server, here the parent. getVideoUrl holds a
        // comment's text, and the parent's last reply must be the one just sent.
        VideoComment onServer = RedKaraokeWebService.getRecordingFeedbacks("5004", "20", "0", "en").getComments().get(0);
        assertEquals(parent, onServer.getVideoUrl());
        assertEquals(reply, onServer.getReplies().get(onServer.getReplies().size() - 1).getVideoUrl());
    }

    /** Like and unlike: each tap on the heart flips the vote on the server and the shown count. */
    @Test
    public void likeAndUnlike() throws Exception {
        CommentsActivity page = open("5002");
        TextView heart = page.commentsList.getChildAt(0).findViewById(id(page, "icLike2"));
        for (int i = 0; i < 2; i++) {
            // Whether the likers string contains "1" before the tap decides which way this tap
            // must move the vote.
            boolean liked = likers("5002").contains("1");
            int shown = Integer.parseInt(text(page, "num_likes"));
            heart.performClick();
            // Polls until the server's answer flips relative to the state read before the tap.
            assertNotNull(waitFor(() -> likers("5002").contains("1") != liked ? page : null));
            // The expected count is one less but never below 0 when already liked, and one more
            // otherwise: 4 unliked becomes 5, while 0 liked stays 0.
            assertEquals(liked ? Math.max(0, shown - 1) : shown + 1, Integer.parseInt(text(page, "num_likes")));
        }
    }

    /** Share: the share button opens the share sheet with the recording's title and its link. */
    @Test
    public void shareRecording() throws Exception {
        CommentsActivity page = open("5002");
        Application app = RuntimeEnvironment.getApplication();
        tap(page.commentsList.getChildAt(0).findViewById(id(page, "btnShare")));
        // The share sheet is the next started activity; waitFor keeps idling until one is
        // recorded.
        Intent chooser = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("no share sheet", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT; its text is title, " - ",
        // artist, then the recording's link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Thunder Road Trip - Stand In Band https://www.redkaraoke.com/recording/5002", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Follow the singer from the page: the button follows, then unfollows, on the server. */
    @Test
    public void followSinger() throws Exception {
        CommentsActivity page = open("5004");
        View header = page.commentsList.getChildAt(0);
        for (int i = 0; i < 2; i++) {
            // The icon's text before the tap; every tap must change it.
            String icon = ((TextView) header.findViewById(id(page, "icFollow"))).getText().toString();
            tap(header.findViewById(id(page, "btnFollow")));
            TextView now = page.findViewById(id(page, "icFollow"));
            assertTrue(!icon.equals(now.getText().toString()));
            // Comparing the icon with that one glyph string decides which server state to wait
            // for: listed among the favourite performers, or not.
            boolean following = now.getText().toString().equals("\uf109");
            assertNotNull(waitFor(() -> follows("anna", "carla") == following ? page : null));
        }
    }

    /** Not logged in: commenting, liking or following on the page asks to log in, and the dialog leads to the login screen. */
    @Test
    public void guestIsAskedToLogIn() throws Exception {
        // Logging out first opens the page as a guest; no login runs in this test.
        UserSession.getInstance().logout();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CommentsActivity.class).putExtra("recid", "5002").putExtra("isLocal", false).putExtra("iRandomImage", 0);
        final CommentsActivity page = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // Unlike open(), no title check is made: the page counts as ready once the adapter exists
        // and the list has a child.
        assertNotNull(waitFor(() -> page.mAdapter != null && page.commentsList.getChildCount() > 0 ? page : null));
        View header = page.commentsList.getChildAt(0);
        ((EditText) header.findViewById(id(page, "newComment"))).setText("hello");
        header.findViewById(id(page, "icSend")).performClick();
        // Sending as a guest shows a dialog instead of posting, and its btnLogin must start
        // LoginActivity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id(page, "btnLogin")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // No comment with the text "hello" may have reached the server.
        assertEquals(0, RedKaraokeWebService.getRecordingFeedbacks("5002", "100", "0", "en").getComments().stream().filter(c -> c.getVideoUrl().equals("hello")).count());
    }

    // ---- helpers ----

    static String text(Activity a, String id) {
        // Returns the text of the view with that id name; an unknown name finds no view, so
        // getText throws NullPointerException.
        return ((TextView) a.findViewById(id(a, id))).getText().toString();
    }

    static void layout(Activity a) {
        // Measures and lays out the whole window at exactly 720×1280 px, then idles, so the
        // RecyclerView creates and binds its rows.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The comment row that shows the given text (laid out first, so the list's rows are bound). */
    static View row(Activity a, String comment) throws Exception {
        // Every attempt lays the page out again, so rows bound after new data arrives are seen.
        View row = waitFor(() -> {
            layout(a);
            RecyclerView list = a.findViewById(id(a, "listView"));
            // Starts at child 1, skipping the header, and searches only the rows currently
            // attached.
            for (int i = 1; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(id(a, "comment"));
                // Returns the first attached row whose comment text is equal to the given text.
                if (t != null && comment.equals(t.getText().toString())) return list.getChildAt(i);
            }
            return null;
        });
        assertNotNull("no row shows " + comment, row);
        return row;
    }

    static String likers(String recid) {
        // The recording's liker ids, framed by commas on both ends.
        return "," + RedKaraokeWebService.getPlayRecording(recid, "en").getRecording().getUserIds() + ",";
    }

    static boolean follows(String fan, String idol) {
        // Reads up to 100 favourite performers of fan; idol counts as followed when its username
        // is among them.
        for (Follower f : RedKaraokeWebService.getFavoritePerformers(fan, 100, "0").getFollowers()) if (f.getUsername().equals(idol)) return true;
        return false;
    }

    static void login(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stores the credentials under the keys the loading screen reads, so it logs in on its
        // own. commit writes them synchronously, before the activity is built.
        app.getSharedPreferences("SFTBLT.CFG", 0).edit().putString("rk_username", user).putString("rk_password", password).commit();
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        // Success means HomeActivity was started. Each poll consumes one recorded start, so other
        // activities started on the way are skipped.
        Intent next = waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(HomeActivity.class.getName()) ? i : null;
        });
        assertNotNull("login did not reach HomeActivity", next);
    }

    /** Logs in as anna and opens the page with the extras HomeFeedAdapter puts on its intent. */
    static CommentsActivity open(String recid) throws Exception {
        login("anna", "anna123");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CommentsActivity.class);
        intent.putExtra("recid", recid);
        intent.putExtra("isLocal", false);
        intent.putExtra("iRandomImage", 0);
        final CommentsActivity page = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // The page is ready once the adapter exists, the title is filled and the list shows at
        // least one row.
        assertNotNull("the page never showed its recording and comments list", waitFor(() -> page.mAdapter != null
                && !text(page, "title").isEmpty() && page.commentsList.getChildCount() > 0 ? page : null));
        return page;
    }

    /**
     * Makes up to 200 tries about 100 ms apart, roughly 20 s in all. Each try idles the main
     * looper, then calls check. The first non-null result is returned; otherwise the result is
     * null, which callers turn into a failed assertNotNull.
     */
    static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = check.call();
            if (t != null) return t;
            Thread.sleep(100);
        }
        return null;
    }

    static int id(Activity activity, String name) {
        // getIdentifier returns 0 when the package has no id of that name.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static void tap(View view) {
        // Sends a down and, 50 ms later, an up at (1,1), then idles so handlers posted by the tap
        // run before the test reads the result.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
