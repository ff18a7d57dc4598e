/*
 * Tests the own profile's Local and published recordings, and holds helpers that other test
 * classes import statically. seed loads the server class through the system class loader and calls
 * its handle method directly. newUser and upload are built on seed and pull an id out of the
 * server's reply. IDS remembers the id of each name made by newUser, so id answers only for those
 * names. serverRow edits the server's own maps in place.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.alertText;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.fragment;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.recordings;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.edit.PublishRecordingActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingPaths;
import com.telmenia.redkaraoke.singrecord.player.ChooseSingRecord;
import com.telmenia.redkaraoke.singrecord.profile.recording.RecordingFragment;
import com.telmenia.redkaraoke.singrecord.util.LocalRecordingManager;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The own profile's recordings: the Local tab (LocalFragment) and the published ones (RecordingFragment) with their options. */
@RunWith(RobolectricTestRunner.class)
public class OwnRecordingsTest {

    /** A recording kept on the device is listed in the Local tab; publish opens the publish screen with its file; delete removes it. */
    @Test
    public void localRecordingIsPublishedOrDeleted() throws Exception {
        // The session singleton may still hold another test's user, so it is cleared before
        // signing in.
        UserSession.getInstance().logout();
        HomeActivity home = signIn("anna", "anna123");
        // nanoTime makes the title unique, so the row found below can only be this recording.
        String title = "Local take " + System.nanoTime();
        File tmp = new File(RecordingPaths.getTempFilePath());
        tmp.getParentFile().mkdirs();
        // Writes a 4-byte file at the temp path that saveRecording saves from.
        Files.write(tmp.toPath(), new byte[]{0, 0, 0, 24});
        // The returned path is what the publish intent must carry and what must be gone after the
        // delete.
        String path = new LocalRecordingManager(home).saveRecording(true, "1002", title, "Stand In Band", 1);
        ProfileCache.getInstance().setDuets(null); // as the publish screen does after keeping a recording on the device
        home.findViewById(R.id.buttonProfile).performClick();
        // The Local tab loads its grid after the profile opens, so the test waits for the adapter.
        until(() -> fragment(home, LocalFragment.class) != null && fragment(home, LocalFragment.class).gvDuets.getAdapter() != null);
        GridView grid = fragment(home, LocalFragment.class).gvDuets;
        int at = -1;
        // Scans every row for the title; at stays -1 if no row matches, which the next assertion
        // rejects.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) if (title.equals(text(grid.getAdapter().getView(i, null, grid), R.id.songTitle))) at = i;
        assertTrue(at >= 0);
        View row = grid.getAdapter().getView(at, null, grid);
        assertEquals(View.GONE, row.findViewById(R.id.lyOptionDownload).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.lyOptionAddVoices).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.lyOptionPublish).getVisibility());

        tap(row.findViewById(R.id.lyOptionPublish));
        Intent publish = started(PublishRecordingActivity.class);
        assertEquals(path, publish.getStringExtra("fileUploading"));
        assertEquals(4, publish.getIntExtra("iTypeUploading", 0));
        assertTrue(publish.getBooleanExtra("isVideoRecording", false));

        // The count before deleting is kept, so the test can check that exactly one row went away.
        int count = grid.getAdapter().getCount();
        row.findViewById(R.id.textOptions).performClick();
        // Confirms the delete dialog through its YES layout.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layoutYES));
        assertEquals(home.getString(R.string.localfiledeleted), alertText(ShadowDialog.getLatestDialog()));
        assertEquals(count - 1, grid.getAdapter().getCount());
        for (SongItem s : new LocalRecordingManager(home).listRecordings()) assertFalse(title.equals(s.getArtist()));
        // Deleting also removes the saved file from storage.
        assertFalse(new File(path).exists());
    }

    /** A published recording: download saves its file on the device, sing over opens the singing choice, delete removes it from the server. */
    @Test
    public void publishedRecordingIsDownloadedSungOverAndDeleted() throws Exception {
        // A new user, so that the only published recording is the one uploaded next.
        String name = newUser("hj34r");
        // Type "3" uploads it as a video recording; the id returned here names the downloaded
        // file.
        String recid = upload(id(name), "1002", "3", "mine");
        UserSession.getInstance().logout();
        HomeActivity home = signIn(name, "pw");
        // The list shows song 1002's title, not the comment given at upload.
        assertEquals("[Thunder Road Trip]", recordings(home).toString());
        RecyclerView list = fragment(home, RecordingFragment.class).getView().findViewById(R.id.gvRecording);
        View row = row(list, 0).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.lyOptionPublish).getVisibility());

        // The download lands under rkmedia as RedKaraoke_<id>.mp4. It is deleted first so a file
        // left from an earlier run cannot satisfy the wait.
        File download = new File(Environment.getExternalStorageDirectory(), "rkmedia/RedKaraoke_" + recid + ".mp4");
        download.delete();
        tap(row.findViewById(R.id.lyOptionDownload));
        until(() -> download.length() > 44);

        tap(row.findViewById(R.id.lyOptionAddVoices));
        started(ChooseSingRecord.class);
        // The karaoke type saved for the singing choice is the uploaded recording's type, 3.
        assertEquals(3, App.getInstance().loadKaraokeInfo().getKaraokeType());

        row.findViewById(R.id.textOptions).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layoutYES));
        until(() -> list.getAdapter().getItemCount() == 0);
        // The server's search for the exact user name finds no recording once it is deleted.
        assertEquals(0, RedKaraokeWebService.searchRecordings(name + "&exact=1", "en").size());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Hands a request straight to the stand-in server's state (a test's own user and upload), returning its answer. */
    public static String seed(String endpoint, String... pairs) throws Exception {
        // start is invoked with a null target, so it is a static method; the object it returns is
        // the one whose handle method takes the requests.
        Object store = ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("start").invoke(null);
        Map<String, String> q = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count makes pairs[i + 1] run past the
        // end, for example index 3 of 3 arguments.
        for (int i = 0; i < pairs.length; i += 2) q.put(pairs[i], pairs[i + 1]);
        Map<String, byte[]> up = new HashMap<>();
        // Every request carries a 1000-byte upload under "f", which becomes the stored file of any
        // upload made this way.
        up.put("f", new byte[1000]);
        java.lang.reflect.Method handle = store.getClass().getDeclaredMethod("handle", String.class, Map.class, Map.class, String.class);
        handle.setAccessible(true);
        // The endpoint is given the "/api/" prefix, along with the query map, the upload map and
        // an empty final argument.
        Object reply = handle.invoke(store, "/api/" + endpoint, q, up, "");
        java.lang.reflect.Field body = reply.getClass().getDeclaredField("body");
        body.setAccessible(true);
        // The reply's body bytes are decoded as UTF-8 into the returned text.
        return new String((byte[]) body.get(reply), "UTF-8");
    }

    /**
     * Static, so names made by newUser stay known across every test run in the same JVM.
     */
    private static final Map<String, String> IDS = new HashMap<>();

    /** A new user on the stand-in server (password "pw"), with the city and biography her profile page reads. */
    /** A recording of the song (type "1" audio, "3" video) uploaded for the user id straight to the stand-in server: its id. */
    public static String upload(String userId, String song, String type, String comment) throws Exception {
        // The regex keeps the digits after <recordingId>, so a reply holding
        // <recordingId>57</recordingId> gives "57". (?s) lets .* span line breaks, and a reply
        // with no match comes back whole.
        return seed("up_from_iphone4.php", "ss", userId, "s", song, "t", type, "c", comment).replaceAll("(?s).*<recordingId>(\\d+)<.*", "$1");
    }

    /**
     * Registers a new user, stores the id the server returns, and hands back the user name that
     * sign-in uses.
     */
    public static String newUser(String prefix) throws Exception {
        // The suffix is nanoTime mod 10^9: a nanoTime of 123456789012345 with prefix "vid" gives
        // "vid789012345".
        String name = prefix + System.nanoTime() % 1000000000L;
        // The id is cut from the <userid> element of the register reply, in the same way upload
        // cuts <recordingId>.
        String id = seed("register.php", "username", name, "pass", "pw", "email", name + "@mail.example", "sexo", "1", "country", "Spain",
                "language", "en", "year", "1990", "month", "1", "day", "2").replaceAll("(?s).*<userid>(\\d+)<.*", "$1");
        // The row is changed in the server's own map, so the profile page reads the new values.
        serverRow("users", id).put("city", "Lyon");
        serverRow("users", id).put("biography", "Singing.");
        IDS.put(name, id);
        return name;
    }

    /**
     * Returns null for any name that newUser did not create.
     */
    public static String id(String name) {
        return IDS.get(name);
    }

    /** The stand-in server's own record (table "users", "recs", ...) of the given id, for a test's own user or upload. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> serverRow(String table, String id) throws Exception {
        // Gives null when the table has no row for the id.
        return ((Map<String, Map<String, String>>) com.telmenia.redkaraoke.singrecord.SignedInHome.server(table)).get(id);
    }
}
