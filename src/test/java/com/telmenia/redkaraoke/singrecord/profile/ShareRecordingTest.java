package com.telmenia.redkaraoke.singrecord.profile;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.fragment;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.recordings;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.support.v7.widget.RecyclerView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingPaths;
import com.telmenia.redkaraoke.singrecord.util.LocalRecordingManager;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.profile.recording.RecordingFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing one's own recording from the profile's Recordings (or Private) tab: to YouTube (Google sign-in stand-in, then the server's upload call) or through the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareRecordingTest {

    /** Each test signs in afresh (the session is process-wide). */
    @Before
    public void signOut() {
        UserSession.getInstance().logout();
    }

    /** A cancelled sign-in uploads nothing and leaves the way open for a new share; a sign-in with a server code goes on to the upload, which ends with the upload message. */
    @Test
    public void signInThenUpload() throws Exception {
        HomeActivity home = signIn("bob", "bob123");
        List<String> titles = recordings(home);
        RecyclerView list = fragment(home, RecordingFragment.class).getView().findViewById(R.id.gvRecording);
        // An adapter position; a missing title gives -1, and row() then fails.
        int video = titles.indexOf("Thunder Road Trip");

        // Returning RESULT_CANCELED with no data stands in for the user closing Google sign-in. No
        // toast may follow, meaning no upload began.
        shadowOf(home).receiveResult(askToShare(home, list, video), Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());

        // A second share after the cancel has to open sign-in again, since askToShare waits for
        // it. The auth code travels in the "serverAuthCode" extra.
        shadowOf(home).receiveResult(askToShare(home, list, video), Activity.RESULT_OK, new Intent().putExtra("serverAuthCode", "code-1"));
        until(() -> home.getString(R.string.uploadsuccessful).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row's share option offers the share sheet with the recording's title and link, as the server describes it. */
    @Test
    public void shareThroughTheShareSheet() throws Exception {
        HomeActivity home = signIn("anna", "anna123");
        List<String> titles = recordings(home);
        RecyclerView list = fragment(home, RecordingFragment.class).getView().findViewById(R.id.gvRecording);
        tap(row(list, titles.indexOf("Morning Light")).itemView.findViewById(R.id.lyOptionShare));
        Intent[] chooser = new Intent[1];
        // Each call to getNextStartedActivity consumes one recorded start, so this skips earlier
        // non-chooser starts. The array lets the lambda hand back the intent it read.
        until(() -> (chooser[0] = shadowOf(home).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The expected text is the title, a space, then the recording's link ending in its server
        // id, 5001.
        assertEquals("Morning Light https://www.redkaraoke.com/recording/5001", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Recordings kept on the phone (own profile's Private tab, from the myrecordings database): a video goes to the YouTube app or the share sheet as its own file; an audio is shared as an audio copy, with no YouTube option. */
    @Test
    public void shareRecordingsKeptOnThePhone() throws Exception {
        // A fresh user, so the Private tab holds only the two recordings saved here.
        HomeActivity home = signIn(OwnRecordingsTest.newUser("lr"), "pw");
        LocalRecordingManager saved = new LocalRecordingManager(home);
        new File(Environment.getExternalStorageDirectory(), "rkmedia").mkdirs(); // the app's media folder, as recording leaves it
        Files.write(Paths.get(RecordingPaths.getTempFilePath()), new byte[] {1, 2, 3}); // the published take, as the editor leaves it
        // The returned path is what the shared stream URI is compared with below.
        String video = saved.saveRecording(true, "1001", "Morning Light", "The Placeholders", 1);
        Thread.sleep(1100); // the saved file is named after the time it is saved
        // The second take's bytes differ from the first, so the audio copy can be checked against
        // its own source.
        Files.write(Paths.get(RecordingPaths.getTempFilePath()), new byte[] {4, 5});
        saved.saveRecording(true, "1002", "Corazon de Prueba", "The Placeholders", 2);

        home.findViewById(R.id.buttonProfile).performClick();
        until(() -> fragment(home, LocalFragment.class) != null && fragment(home, LocalFragment.class).getView() != null
                && ((GridView) fragment(home, LocalFragment.class).getView().findViewById(R.id.gvLocal)).getAdapter() != null);
        GridView grid = fragment(home, LocalFragment.class).getView().findViewById(R.id.gvLocal);
        assertEquals(2, grid.getAdapter().getCount());
        // The grid order is not assumed: the row whose media type is "3" is taken as the video,
        // and 1 - v is the audio.
        int v = "3".equals(((SongItem) grid.getAdapter().getItem(0)).getMediaType()) ? 0 : 1;

        // Each getView call builds a fresh row, so every share starts with the options closed.
        Intent youtube = chosen(home, grid.getAdapter().getView(v, null, grid), R.id.lyOptionPublishYoutube);
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals("video/*", youtube.getType());
        assertEquals(Uri.fromFile(new File(video)), youtube.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent share = chosen(home, grid.getAdapter().getView(v, null, grid), R.id.lyOptionShare);
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(new File(video)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        View audio = grid.getAdapter().getView(1 - v, null, grid);
        assertEquals(View.GONE, audio.findViewById(R.id.lyOptionPublishYoutube).getVisibility());
        share = chosen(home, audio, R.id.lyOptionShare);
        assertEquals("audio/*", share.getType());
        // Audio is shared as a copy under a fixed name whose contents must equal the second take,
        // {4, 5}.
        File copy = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("rktmpaudiosharing.mp3", copy.getName());
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(copy.toPath()));
    }

    /** Opens the row's options, touches the option and returns what the share sheet it opens is asked to send. */
    private static Intent chosen(HomeActivity home, View row, int option) throws Exception {
        // The options are opened first; the option views are touched only after that.
        row.findViewById(R.id.lyButtonOptionsSong).performClick();
        long now = SystemClock.uptimeMillis();
        row.findViewById(option).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0)); // the option acts on the touch itself
        Intent[] chooser = new Intent[1];
        until(() -> (chooser[0] = shadowOf(home).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Taps the row's "publish on YouTube" option and returns the Google sign-in the app asks for. */
    private static Intent askToShare(HomeActivity home, RecyclerView list, int position) throws Exception {
        tap(row(list, position).itemView.findViewById(R.id.lyOptionPublishYoutube));
        Intent[] asked = new Intent[1];
        // Skips other recorded starts until the Google sign-in action appears; each poll consumes
        // one.
        until(() -> (asked[0] = shadowOf(home).getNextStartedActivity()) != null && "com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(asked[0].getAction()));
        return asked[0];
    }
}
