/*
 * Drives SongsUploader end to end. Tests register fresh accounts, sign in through
 * UserSession.login and enqueue UploadItems built from temporary .mp4 files. They then pump the
 * main looper until the uploader deletes each file, which is what marks an upload as finished.
 * Results are read back through the web service's search and open-duet lists, or from the server's
 * map of stored files. A per-run suffix on every username keeps repeated runs from meeting
 * accounts already on the server. One test instead creates the upload badge service directly and
 * follows its floating view through the window manager.
 */
package com.telmenia.redkaraoke.singrecord.util.songsUploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.SignedInHome;
import com.telmenia.redkaraoke.singrecord.edit.FriendItem;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.profile.followers.Follower;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.songsUploader.UploadItem.UploadType;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * SongsUploader/RecordingUploadTask: each upload type goes to its own endpoint of the stand-in server, which
 * files it as a recording, an open duet or group, or a voice joined to one; a refused upload asks to retry.
 */
@RunWith(RobolectricTestRunner.class)
public class SongsUploaderTest {

    private Activity activity;
    /**
     * A base-36 suffix taken from the clock. It stays below 100,000,000, so it is at most six
     * characters: for example 12345678 becomes "7clzi", giving usernames such as hf6a7clzi.
     */
    private final String tag = Long.toString(System.nanoTime() % 100000000L, 36);

    @Before
    public void setUp() {
        // Each test gets its own activity, made current in App, because enqueue, register and
        // login are all handed this activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.getInstance().setCurrentActivity(activity);
    }

    /** The upload badge service (declared; nothing in the app starts it, so the test does): its badge floats over the app's windows while the app is in front, hides while it is in the background, and is taken down after 30 s. */
    @Test
    public void uploadBadgeServiceFloatsItsBadgeForThirtySeconds() throws Exception {
        // Only create() is run, and that alone must leave the badge view added to the window
        // manager.
        Robolectric.buildService(com.telmenia.redkaraoke.singrecord.uploadSongManager.UploadBadgeService.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getApplication().getSystemService(Context.WINDOW_SERVICE));
        View badge = null;
        // The badge is whichever attached window holds lyUploadingProgress; if several did, the
        // last one found would win.
        for (View v : windows.getViews()) if (v.findViewById(R.id.lyUploadingProgress) != null) badge = v;
        assertNotNull(badge);
        final View shown = badge;
        assertEquals(View.VISIBLE, shown.getVisibility());
        // The activity manager is made to report a single process for the app's package, marked
        // IMPORTANCE_CACHED. The test expects the service to read this as background and hide the
        // badge.
        android.app.ActivityManager.RunningAppProcessInfo away = new android.app.ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, new String[] {activity.getPackageName()});
        away.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED; // the app goes to the background
        shadowOf((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(away));
        com.telmenia.redkaraoke.singrecord.SignedInHome.until(() -> shown.getVisibility() == View.GONE);
        // The clock jumps by the badge's 30-second lifetime, after which the view must be removed
        // from the window manager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        com.telmenia.redkaraoke.singrecord.SignedInHome.until(() -> !windows.getViews().contains(shown));
    }

    @Test
    public void eachTypeLandsAsItsOwnKindOfRecording() throws Exception {
        // register returns server user ids. The first id is needed because getLastOpenDuets is
        // asked by id; the second fills the Follower entry for the group invite.
        String anna = register("hf6a" + tag), bob = register("hf6b" + tag);
        SongsUploader uploader = new SongsUploader();

        login("hf6a" + tag);
        // A standard upload of song 1001 must yield exactly one searchable recording for the
        // account.
        upload(uploader, item("1001", "0", UploadType.STANDAR, null));
        List<SongItem> solo = RedKaraokeWebService.searchRecordings("hf6a" + tag, "en");
        assertEquals(1, solo.size());

        // Open duets and groups go to the open list, not to search, which is why the search count
        // still reads 1 after both.
        upload(uploader, item("1002", "0", UploadType.OPEN_DUET, null));
        ArrayList<Follower> friends = new ArrayList<>();
        friends.add(new Follower(bob, "hf6b" + tag, "", "", "", "0", "0", ""));
        upload(uploader, item("1003", "0", UploadType.OPEN_GROUP, FriendItem.fromFollowerUsers(friends)));
        List<SongItem> open = RedKaraokeWebService.getLastOpenDuets(anna, "0").getDuets();
        assertEquals(2, open.size());
        // The open list returns the later upload first: index 0 is the group, uploaded second, and
        // index 1 is the duet.
        String groupId = open.get(0).getSongId(), duetId = open.get(1).getSongId();
        assertEquals(1, RedKaraokeWebService.searchRecordings("hf6a" + tag, "en").size());

        login("hf6b" + tag);
        // The second user closes each open one: the duet by its id with song 1002, and the group
        // with its id passed as both ids.
        upload(uploader, item(duetId, "1002", UploadType.CLOSE_DUET, null));
        upload(uploader, item(groupId, groupId, UploadType.CLOSE_GROUP, null));
        // The duet is listed under both singers, the group recording under its opener.
        assertEquals(1, RedKaraokeWebService.searchRecordings("hf6b" + tag, "en").size());
        // The opener's 3 is the solo, the closed duet and the closed group; the joiner's 1 is the
        // duet alone.
        assertEquals(3, RedKaraokeWebService.searchRecordings("hf6a" + tag, "en").size());
    }

    @Test
    public void aRefusedUploadAsksAndCancelMovesToTheNextItem() throws Exception {
        register("hf6c" + tag);
        login("hf6c" + tag);
        SongsUploader uploader = new SongsUploader();
        // Song id 999999 is refused by the server, so the first item fails while the second, a
        // normal upload, waits behind it.
        UploadItem refused = item("999999", "0", UploadType.STANDAR, null), good = item("1001", "0", UploadType.STANDAR, null);
        uploader.enqueue(activity, refused);
        uploader.enqueue(activity, good);
        Dialog dialog = null;
        // The refusal shows as a dialog; this polls for up to 200 idle rounds for one to appear.
        for (int i = 0; i < 200 && dialog == null; i++) {
            idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // While the retry question is open, the refused file stays on disk.
        assertTrue(new File(refused.getFilePath()).exists());
        // Tapping layoutNO declines the retry, and the uploader carries on with the queued good
        // item.
        tap(dialog.findViewById(R.id.layoutNO));
        finish(uploader, good);
        // Declining leaves the refused file in place, and only the good upload reaches the server,
        // hence one search result.
        assertTrue(new File(refused.getFilePath()).exists());
        assertEquals(1, RedKaraokeWebService.searchRecordings("hf6c" + tag, "en").size());
    }

    /** The server gets the whole file, whatever its length: the stored upload is as long as the local file. */
    @Test
    @SuppressWarnings("unchecked")
    public void theWholeFileReachesTheServer() throws Exception {
        register("hf6d" + tag);
        login("hf6d" + tag);
        SongsUploader uploader = new SongsUploader();
        // One length above and one below the 1000 bytes that item() writes, so both a grown and a
        // shrunk file are checked.
        for (int length : new int[] {1099, 50}) {
            UploadItem item = item("1001", "0", UploadType.STANDAR, null);
            // The item's file is overwritten with that many zero bytes before it is enqueued.
            java.nio.file.Files.write(new File(item.getFilePath()).toPath(), new byte[length]);
            upload(uploader, item);
            // SignedInHome.server("files") maps stored paths to their bytes. The upload is stored
            // under /media/rec/, named by the item's getExtra value after the upload, and its
            // length must equal the local file's.
            assertEquals(length, ((java.util.Map<String, byte[]>) SignedInHome.server("files")).get("/media/rec/" + item.getExtra() + ".mp4").length);
        }
    }

    private String register(String name) {
        // The email and password are derived from the name, so a later login needs only the name;
        // the password is always "pw" plus the name.
        String id = new RedKaraokeWebService().register(activity, name, name + "@mail.example", "pw" + name, "1", "1", "1990", "ES", "1", "", "en", false, "", "");
        // A blank id fails the test here, at registration, rather than later at login.
        assertFalse(id.isEmpty());
        return id;
    }

    /** Signs in as the app does (UserSession.login: login.php, then the profile). */
    private void login(String name) throws Exception {
        // null means the callback has not run yet; up to 200 idle rounds wait for it, and then it
        // must be TRUE.
        final Boolean[] ok = {null};
        UserSession.getInstance().login(activity, name, "pw" + name, success -> ok[0] = success);
        for (int i = 0; i < 200 && ok[0] == null; i++) idle();
        assertEquals(Boolean.TRUE, ok[0]);
        // A matching profile name shows that the session loaded the profile after login succeeded.
        assertEquals(name, UserSession.getInstance().getUserProfile().strUserProfileName);
    }

    /** An item as PublishRecordingActivity builds it: s = song or duet id, the second id, audio, no cover. */
    private UploadItem item(String fileId, String songId, UploadType type, ArrayList<FriendItem> friends) throws Exception {
        // Every item gets its own 1000-byte temp file, since a finished upload deletes its file
        // and finish() tracks progress by that file's existence.
        File f = File.createTempFile("hf6rec", ".mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1000]);
        }
        // The two ids go in as given, and friends stays null except for an open group.
        return new UploadItem(f.getPath(), fileId, songId, 2, "hi", false, "0", type, "Title", "Artist", false, friends);
    }

    private void upload(SongsUploader uploader, UploadItem item) throws Exception {
        // enqueue starts the upload; finish then holds the test until this item's file has been
        // deleted.
        uploader.enqueue(activity, item);
        finish(uploader, item);
    }

    /** The uploader deletes a sent file only when its 30-second finish runnable has run. */
    private void finish(SongsUploader uploader, UploadItem item) throws Exception {
        // Each round idles the looper. While an upload is running, the clock also jumps 31 s, one
        // past the 30-second finish delay, so the runnable that deletes the file can run. After
        // 200 rounds, the file must be gone.
        for (int i = 0; i < 200 && new File(item.getFilePath()).exists(); i++) {
            idle();
            if (uploader.isUploading()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        }
        assertFalse(new File(item.getFilePath()).exists());
    }

    private static void idle() throws InterruptedException {
        // Idles, then sleeps 100 ms so background threads can post their results, then idles again
        // to run what they posted.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        // A down and, 50 ms later, an up at (1,1) go through dispatchTouchEvent, so touch
        // listeners receive the gesture as well as click handling.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
