/*
 * Robolectric tests drive the older MyKaraoke screen and the screens it starts. Each test builds
 * an activity from an intent, takes the intent that activity starts with nextScreen, and builds
 * the next screen with open. Results are checked on views and alert messages, and also read back
 * through a fresh ApiClient, so a pass means the server really holds the change. Before the code
 * under test runs, some tests write files into the "rkmedia" folder on external storage for it to
 * read. myKaraoke and names are shared by the tests, and settle runs after each one.
 */
package com.telmenia.redkaraoke;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.OldAppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telmenia.api.ApiClient;
import com.telmenia.api.UserItem;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.rkinterface.LocalRecordingEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The older version's MyKaraoke page (own and other profiles, following, followers), the profile form
 * (ChangePerfilActivity), the players (VideoPlayer, LocalAudioPlayer) and the recordings kept on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class OldProfileTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so the next test starts only
     * after OldAppTesting.settled has returned.
     */
    @After
    public void settle() {
        OldAppTesting.settled();
    }

    /**
     * setup takes the activity through create, start, resume and visible. When the username is
     * null no "Username" extra is set, and the tests use that for the signed-in user's own page; a
     * name opens that user's page instead.
     */
    private static Activity myKaraoke(String username) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyKaraokeActivity.class);
        if (username != null) intent.putExtra("Username", username);
        return Robolectric.buildActivity(MyKaraokeActivity.class, intent).setup().get();
    }

    /**
     * The list's adapter is set some time after the screen is built, so this polls until it
     * exists. It then reads each row as a UserItem, in adapter order; a row of any other type
     * would throw ClassCastException.
     */
    private static List<String> names(final ListActivity list) throws Exception {
        until(() -> list.getListAdapter() != null);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) out.add(((UserItem) list.getListAdapter().getItem(i)).username);
        return out;
    }

    /**
     * The own page shows logout and VIP, its two buttons open the following and followers lists,
     * and a followed row opens that user's page.
     */
    @Test
    public void ownProfileListsFollowingAndFollowersAndOpensAnother() throws Exception {
        signedIn("anna", "anna123");
        Activity mine = myKaraoke(null);
        assertEquals("anna", ((TextView) mine.findViewById(R.id.lblUsername)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btnLogout).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btnBecomeVIP).getVisibility());

        // A followed user must be in the following list and a follower must not, which proves the
        // two lists come from different relations.
        tap(mine.findViewById(R.id.btnMyFavoriteArtists));
        ListActivity following = open(nextScreen(), ListItemsActivity.class);
        assertTrue(names(following).contains("bob"));
        assertTrue(!names(following).contains("carla"));

        tap(mine.findViewById(R.id.btnMyFans));
        ListActivity followers = open(nextScreen(), ListItemsActivity.class);
        assertTrue(names(followers).contains("carla"));

        // performItemClick needs a row view, and getView with a null convertView builds a fresh
        // one; the position and the id are both the row's index.
        ListView rows = following.getListView();
        int at = names(following).indexOf("bob");
        rows.performItemClick(following.getListAdapter().getView(at, null, rows), at, at);
        // The row click starts a MyKaraokeActivity intent whose "Username" extra names the clicked
        // user.
        Intent other = nextScreen();
        assertEquals("bob", other.getStringExtra("Username"));
        Activity bob = open(other, MyKaraokeActivity.class);
        assertEquals("bob", ((TextView) bob.findViewById(R.id.lblUsername)).getText().toString());
        // The location label joins city and country with a hyphen, here "Manchester" and "United
        // Kingdom".
        assertEquals("Manchester-United Kingdom", ((TextView) bob.findViewById(R.id.lblLocation)).getText().toString());
        // On another user's page the owner-only buttons are INVISIBLE, not GONE, so they still
        // take up their layout space.
        assertEquals(View.INVISIBLE, bob.findViewById(R.id.btnLogout).getVisibility());
        assertEquals(View.INVISIBLE, bob.findViewById(R.id.btnEditProfile).getVisibility());
    }

    /** The form saves city, country and gender, and a new photo, for the user's page (the country by name); logging out asks for a login again. */
    @Test
    public void editProfileAndPhotoAreSaved() throws Exception {
        // nanoTime modulo 100000000 gives at most eight digits, e.g. "op12345678", so each run
        // registers a new account instead of hitting a name made by an earlier run.
        String name = "op" + System.nanoTime() % 100000000;
        loggedOut();
        // The only check on register is that it returns a non-empty string. "Spain" is the country
        // that the page later shows after the new city.
        assertTrue(new ApiClient().register(null, name, name + "@example.com", "pw1", "", "", "", "Spain", "2", "", "en", null).length() > 0);
        signedIn(name, "pw1");
        Activity mine = myKaraoke(null);
        tap(mine.findViewById(R.id.btnEditProfile));
        Activity form = open(nextScreen(), ChangePerfilActivity.class);
        ((TextView) form.findViewById(R.id.btnMyCity)).setText("Saint Malo");
        ((Spinner) form.findViewById(R.id.btnMyGenre)).setSelection(1);
        // The photo button starts an intent. The test then writes a 64×64 JPEG to
        // rkmedia/rktmpimage.jpg, the file the form should pick up, and only after that returns
        // RESULT_OK.
        tap(form.findViewById(R.id.btnPicProfile));
        Intent camera = nextScreen();
        File dir = new File(Environment.getExternalStorageDirectory(), "rkmedia");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "rktmpimage.jpg"))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // receiveResult ties the result to the captured camera intent, so it must be that exact
        // intent returned by nextScreen.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
        tap(form.findViewById(R.id.btnsave));
        // The save finishes later than the tap, so this polls until the success alert shows.
        until(() -> text(R.string.actprofilesuccessful).equals(alertMessage()));

        ApiClient api = new ApiClient();
        // A new ApiClient reloads the profile from the server. An avatar under "/img/up/" shows
        // the uploaded photo replaced the default.
        assertTrue(api.loadProfile(name));
        assertTrue(api.profile.avatarUrl.contains("/img/up/"));
        // The page is built again so that it reads the saved values and not the state it was built
        // with.
        mine = myKaraoke(null);
        assertEquals("Saint Malo-Spain", ((TextView) mine.findViewById(R.id.lblLocation)).getText().toString());
        // Spinner position 1 is expected to be shown as the R.string.woman label.
        assertEquals(text(R.string.woman), ((TextView) mine.findViewById(R.id.lblUserGenre)).getText().toString());

        // Logging out must clear AppConfig.isLoggedIn and start InitAppActivity.
        tap(mine.findViewById(R.id.btnLogout));
        assertTrue(!AppConfig.isLoggedIn);
        assertStarted(InitAppActivity.class, nextScreen());
    }

    /** A recording plays from its address; the duet panel of the player holds the join for VIP users only. */
    @Test
    public void playersPlayAndHoldTheDuetJoinForNonVip() throws Exception {
        // A user who is signed in but not VIP is used here, so the duet join must be refused.
        signedIn("carla", "carla123");
        String file = "http://img.redkaraoke.com/media/rec/5001.mp4";
        // With a URL and no duet extras, the VideoView gets the URL as its URI and the duet panel
        // is GONE.
        Activity video = Robolectric.buildActivity(VideoPlayer.class, new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
                .putExtra("RecordingFile", file).putExtra("IsAudio", true).putExtra("SongTitle", "Morning Light")).setup().get();
        assertEquals(file, String.valueOf(shadowOf((android.widget.VideoView) video.findViewById(R.id.videoViewHolder)).getVideoURIString()));
        assertEquals(View.GONE, video.findViewById(R.id.listItemRelativeLayout).getVisibility());

        // These four duet extras (UserName, IdDueto, IdKaraoke, Days) make the player show the
        // duet panel. Tapping it as a non-VIP user brings up the needvipduet alert.
        Intent duet = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("RecordingFile", "http://img.redkaraoke.com/media/duet/7001.mp4")
                .putExtra("IsAudio", true).putExtra("UserName", "bob").putExtra("IdDueto", "7001").putExtra("IdKaraoke", "1003").putExtra("Days", "12");
        video = Robolectric.buildActivity(VideoPlayer.class, duet).setup().get();
        tap(video.findViewById(R.id.listItemRelativeLayout));
        assertEquals(text(R.string.needvipduet), alertMessage());

        // new Intent(duet).setClass keeps every extra and only changes the target, so the same
        // duet data is checked on LocalAudioPlayer, whose panel id ends in 2.
        Activity audio = Robolectric.buildActivity(LocalAudioPlayer.class, new Intent(duet).setClass(RuntimeEnvironment.getApplication(), LocalAudioPlayer.class)).setup().get();
        tap(audio.findViewById(R.id.listItemRelativeLayout2));
        assertEquals(text(R.string.needvipduet), alertMessage());

        // For a path that does not exist, the player shows the deleted-file alert and hides
        // play/pause as INVISIBLE.
        Intent gone = new Intent(RuntimeEnvironment.getApplication(), LocalAudioPlayer.class).putExtra("RecordingFile", "/nowhere/take.3gp")
                .putExtra("SongTitle", "x").putExtra("Artist", "y");
        audio = Robolectric.buildActivity(LocalAudioPlayer.class, gone).setup().get();
        assertEquals(text(R.string.localfilefaileddeleted), alertMessage());
        assertEquals(View.INVISIBLE, audio.findViewById(R.id.btnPlayPause).getVisibility());
    }

    /** The video player keeps the screen on only while it is shown, and its progress timer ends with it. */
    @Test
    public void videoPlayerLetsTheScreenSleepWhenLeft() throws Exception {
        // The ActivityController is kept, not only its activity, so the test can step the
        // lifecycle back and forth.
        org.robolectric.android.controller.ActivityController<VideoPlayer> shown = Robolectric.buildActivity(VideoPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("RecordingFile", "http://img.redkaraoke.com/media/rec/5001.mp4")).setup();
        android.widget.VideoView video = shown.get().findViewById(R.id.videoViewHolder);
        // The prepared callback is fired by hand. The wake lock is checked only after the player
        // has reached its prepared state.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // getLatestWakeLock returns the lock created most recently, which here is taken to be the
        // player's.
        android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Lock checks over two stop/start cycles show the lock is taken again on every return, not
        // just the first time.
        shown.pause().stop();
        assertTrue(!lock.isHeld());
        shown.start().resume();
        assertTrue(lock.isHeld());
        shown.pause().stop().destroy();
        assertTrue(!lock.isHeld());
        // No message or callback may still be queued on myHandler after destroy, otherwise a
        // progress tick could run against a destroyed activity.
        assertTrue(!shown.get().myHandler.hasMessagesOrCallbacks());
    }

    /** A take saved on the device is listed under "my recordings" on the device, plays, is published and is deleted. */
    @Test
    public void localRecordingIsListedPlayedUploadedAndDeleted() throws Exception {
        signedIn("bob", "bob123");
        File dir = new File(Environment.getExternalStorageDirectory(), "rkmedia");
        dir.mkdirs();
        // 1024 zero bytes are enough for the take file to exist and have content.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "rktmp.mp4"))) {
            out.write(new byte[1024]);
        }
        // The extension is set to match the rktmp.mp4 written above, because saveRecording gets
        // "/rkmedia/rktmp" with no extension.
        LocalRecordings.setFileExtension(".mp4");
        // The returned path is the saved recording's location. The later row lookup and the delete
        // check both use it.
        final String path = new LocalRecordings(RuntimeEnvironment.getApplication()).saveRecording("1002", "Thunder Road Trip", "Stand In Band", 2,
                "/rkmedia/rktmp", 30, "", "");
        assertTrue(new File(path).exists());

        Activity mine = myKaraoke(null);
        tap(mine.findViewById(R.id.btnMyRecordings));
        Activity choose = open(nextScreen(), MyRecordingsSelection.class);
        // The selection screen asks with a dialog. Item 1 picks recordings on the device, which
        // sets isLocalRecordings to 1 and finishes the chooser.
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(pick).clickOnItem(1);
        Intent local = nextScreen();
        assertEquals(1, local.getIntExtra("isLocalRecordings", 0));
        assertTrue(choose.isFinishing());
        final ListActivity list = open(local, ListItemsActivity.class);
        // Other entries may exist from earlier runs, so the row is found by matching strFilename
        // to the saved path. at stays -1 if no row matches.
        until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
        int at = -1;
        for (int i = 0; i < list.getListAdapter().getCount(); i++)
            if (path.equals(((LocalRecordingEntry) list.getListAdapter().getItem(i)).strFilename)) at = i;
        assertTrue(at >= 0);
        // a row made by the adapter is not attached to a window, so its buttons are clicked directly
        View row = list.getListAdapter().getView(at, null, list.getListView());

        row.findViewById(R.id.listItemRelativeLayout).performClick();
        Intent play = nextScreen();
        assertStarted(VideoPlayer.class, play);
        assertEquals(path, play.getStringExtra("RecordingFile"));
        assertTrue(play.getBooleanExtra("IsAudio", false));

        // The upload intent carries song id "1002", which was passed to saveRecording above.
        row.findViewById(R.id.btnUpload).performClick();
        Intent upload = nextScreen();
        assertStarted(UploadRecording.class, upload);
        assertEquals("1002", upload.getStringExtra("SongID"));
        Activity form = open(upload, UploadRecording.class);
        ((TextView) form.findViewById(R.id.txtComments)).setText("From the device");
        tap(form.findViewById(R.id.btnUpload));
        until(() -> text(R.string.uploadsuccessful).equals(alertMessage()));
        ApiClient api = new ApiClient();
        // The user query carries an extra "&exact=1" parameter. The first result is taken to be
        // the upload, and its comment confirms it.
        api.loadRecordings("bob&exact=1", 0);
        assertTrue(api.loadRecording(((com.telmenia.api.Recording) ApiClient.getKaraokeAt(0)).id));
        assertEquals("From the device", api.recording.comment);

        // The delete must be confirmed. After that the list shrinks by exactly one row and the
        // file is gone from disk.
        int before = list.getListAdapter().getCount();
        row.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> text(R.string.localfiledeleted).equals(alertMessage()));
        assertEquals(before - 1, list.getListAdapter().getCount());
        assertTrue(!new File(path).exists());
        assertNotNull(list);
    }
}
