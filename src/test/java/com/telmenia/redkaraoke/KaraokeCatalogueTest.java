/*
 * Exercises the Karaokes page and the list screens it opens, each test running logged out unless
 * it signs in. A test builds the page directly, and the tap records the next intent. list() opens
 * that intent as ListItemsActivity and waits for rows, since they come from the server in the
 * background. ListType in the intent picks what the list shows: 2 for new songs, 4 for search
 * results, 5 for a user's favourites. tapRow clicks a row, and the server's state is then checked
 * through ApiClient.
 */
package com.telmenia.redkaraoke;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.OldAppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telmenia.api.GenreItem;
import com.telmenia.api.KaraokeItem;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.rkinterface.RedKaraokeInterface;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The older version's Karaokes page and its lists, started by explicit intent here (InitAppActivityTest shows it
 * in its tab of RedKaraokeActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class KaraokeCatalogueTest {

    @After
    public void settle() {
        OldAppTesting.settled();
    }

    /**
     * Every test starts logged out, so the VIP and favourite rules apply to a guest until
     * signedIn.
     */
    @Before
    public void setUp() {
        loggedOut();
    }

    /** "New": the catalogue's songs, newest first; a VIP song offers VIP to a user who isn't, a free one opens the singing screen. */
    @Test
    public void newKaraokesListTheCatalogueNewestFirst() throws Exception {
        Activity karaokes = Robolectric.buildActivity(KaraokeActivity.class, new Intent(RuntimeEnvironment.getApplication(), KaraokeActivity.class)).setup().get();
        tap(karaokes.findViewById(R.id.btnShowKaraokesNew));
        Intent intent = nextScreen();
        assertEquals(2, intent.getIntExtra("ListType", 0));
        final ListActivity list = open(intent, ListItemsActivity.class);
        // Waits for at least two rows because the test taps both row 0 and row 1.
        until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 1);
        // Newest first puts song 1006, a VIP song, at the top.
        assertEquals("1006", ((KaraokeItem) list.getListAdapter().getItem(0)).id);

        // Row 0 is VIP and the user is a guest, so the VIP offer alert shows and no screen is
        // started.
        tapRow(list, 0);
        assertEquals(text(R.string.govipinfo), alertMessage());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Row 1 is free and opens the singing screen with that row's song id.
        tapRow(list, 1);
        Intent sing = nextScreen();
        assertStarted(KaraokePlayer.class, sing);
        assertEquals(((KaraokeItem) list.getListAdapter().getItem(1)).id, sing.getStringExtra("KaraokeID"));
    }

    /**
     * Opens the intent as a list screen and waits for at least one row; a caller that needs more
     * rows waits again itself.
     */
    private static ListActivity list(Intent intent) throws Exception {
        final ListActivity list = open(intent, ListItemsActivity.class);
        until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
        return list;
    }

    /**
     * Builds the row's view with no recycled view and passes the position as the id argument too,
     * then clicks it through the ListView.
     */
    private static void tapRow(ListActivity list, int position) {
        ListAdapter rows = list.getListAdapter();
        list.getListView().performItemClick(rows.getView(position, null, list.getListView()), position, position);
    }

    /** A search from the Karaokes page is kept in the history; its results offer their genres, which list that genre only. */
    @Test
    public void searchKeepsItsTermsAndFiltersByGenre() throws Exception {
        Activity karaokes = Robolectric.buildActivity(KaraokeActivity.class, new Intent(RuntimeEnvironment.getApplication(), KaraokeActivity.class)).setup().get();
        TextView box = karaokes.findViewById(R.id.txtSearch);
        // 6 is EditorInfo.IME_ACTION_DONE; a blank search is refused with an alert.
        box.setText("");
        box.onEditorAction(6);
        assertEquals(text(R.string.errblanksearch), alertMessage());
        box.setText("Placeholders");
        // A real term is kept in AppConfig.searchHistory, and its results open as ListType 4.
        box.onEditorAction(6);
        Intent intent = nextScreen();
        assertEquals(4, intent.getIntExtra("ListType", 0));
        assertTrue(AppConfig.searchHistory.contains("Placeholders"));

        // Two songs match. Their genres fill the genre buttons once loaded, and only the first
        // button shows, since the second is GONE.
        final ListActivity found = list(intent);
        assertEquals(2, found.getListAdapter().getCount());
        until(() -> found.findViewById(R.id.genresLayout1).getVisibility() == View.VISIBLE);
        Button pop = found.findViewById(R.id.btngenre1);
        assertEquals(View.GONE, found.findViewById(R.id.btngenre2).getVisibility());
        pop.performClick();
        intent = nextScreen();
        // The genre list comes with Category -1, and every row it shows has the genre named on the
        // tapped button.
        assertEquals(-1, intent.getIntExtra("Category", 0));
        ListActivity genre = list(intent);
        for (int i = 0; i < genre.getListAdapter().getCount(); i++)
            assertEquals(pop.getText().toString(), ((KaraokeItem) genre.getListAdapter().getItem(i)).genre);
    }

    /** Categories show the server's genre images as squares and list the songs of their genre; a language from the languages list lists the songs in it. */
    @Test
    public void categoriesAndLanguagesListTheirSongs() throws Exception {
        final Activity categories = Robolectric.buildActivity(KaraokeCategories.class, new Intent(RuntimeEnvironment.getApplication(), KaraokeCategories.class)).setup().get();
        int width = categories.getResources().getDisplayMetrics().widthPixels;
        // Each genre image is scaled to a square with side (width - width / 10) / 5; e.g. a width
        // of 480 gives (480 - 48) / 5 = 86.
        final int side = (width - width / 10) / 5;
        int[] images = {R.id.btnGenero00, R.id.btnGenero01, R.id.btnGenero02, R.id.btnGenero03, R.id.btnGenero04, R.id.btnGenero05, R.id.btnGenero06, R.id.btnGenero07, R.id.btnGenero08};
        // Waits for all nine images, since each is loaded from the server on its own.
        for (final int id : images)
            until(() -> ((ImageView) categories.findViewById(id)).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) categories.findViewById(id)).getDrawable()).getBitmap().getWidth() == side);
        // The category btnGenero04 lists two songs.
        tap(categories.findViewById(R.id.btnGenero04));
        ListActivity latin = list(nextScreen());
        assertEquals(2, latin.getListAdapter().getCount());

        Activity karaokes = Robolectric.buildActivity(KaraokeActivity.class, new Intent(RuntimeEnvironment.getApplication(), KaraokeActivity.class)).setup().get();
        // The Free button opens the languages list, whose row 1 is Spanish; tapping it lists the
        // two Spanish songs.
        tap(karaokes.findViewById(R.id.btnShowKaraokesFree));
        ListActivity languages = list(nextScreen());
        assertEquals("Spanish", ((GenreItem) languages.getListAdapter().getItem(1)).name);
        tapRow(languages, 1);
        ListActivity spanish = list(nextScreen());
        assertEquals(2, spanish.getListAdapter().getCount());
        assertEquals("Los Ejemplos", ((KaraokeItem) spanish.getListAdapter().getItem(0)).artist);
    }

    /** The user's own favourites: a row's button takes the song off on the server; saving them offline is for VIP only. */
    @Test
    public void favouritesCanBeRemovedAndOfflineSavingNeedsVip() throws Exception {
        // A fresh user starts with no favourites; the two songs are added on the server directly,
        // not through the UI.
        signedIn(newUser(), "pw");
        new RedKaraokeInterface().addFavoriteSong(AppConfig.userId, "1001");
        new RedKaraokeInterface().addFavoriteSong(AppConfig.userId, "1006");
        // ListType 5 with Userid shows that user's favourites, with the favourites bar visible.
        final ListActivity favourites = list(new Intent(RuntimeEnvironment.getApplication(), ListItemsActivity.class)
                .putExtra("ListType", 5).putExtra("Userid", AppConfig.userId));
        assertEquals(2, favourites.getListAdapter().getCount());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.favoritsLayout1).getVisibility());
        // The favourite button on row 0 removes the song on the server; the list reloads to one
        // row, and ApiClient then reports 1.
        favourites.getListAdapter().getView(0, null, favourites.getListView()).findViewById(R.id.btnFavorite).performClick();
        until(() -> favourites.getListAdapter().getCount() == 1);
        assertEquals(1, new com.telmenia.api.ApiClient().loadFavorites(AppConfig.userId, 0));

        ToggleButton offline = favourites.findViewById(R.id.btnDownload);
        // For a user who isn't VIP, a tap on the offline toggle is undone, leaving it unchecked,
        // and shows the VIP-only alert.
        offline.performClick();
        assertTrue(!offline.isChecked());
        assertEquals(text(R.string.offlinevip), alertMessage());
    }

    /** A VIP saves the favourites offline: both files of each song and the song in the local store; offline, the list shows them. */
    @Test
    public void vipSavesFavouritesForOffline() throws Exception {
        String name = newUser();
        // The new user is made VIP on the server before login, so signedIn gets the VIP group.
        groupOnServer(name, "VIP");
        signedIn(name, "pw");
        new RedKaraokeInterface().addFavoriteSong(AppConfig.userId, "1006");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListItemsActivity.class).putExtra("ListType", 5).putExtra("Userid", AppConfig.userId);
        ToggleButton offline = list(intent).findViewById(R.id.btnDownload);
        offline.performClick();
        // The toggle asks first; confirming with the positive button starts the download.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.downloading_karaokes), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for the islocalsaving flag in the app's preferences before it checks the
        // files.
        until(() -> RuntimeEnvironment.getApplication().getSharedPreferences("SFTBLT.CFG", 0).getBoolean("islocalsaving", false));
        // Both files of song 1006 must exist under rkmedia in external storage, each over 1024
        // bytes.
        for (String ext : new String[] {".abm", ".abl"})
            assertTrue(new File(Environment.getExternalStorageDirectory(), "rkmedia/rktmp1006" + ext).length() > 1024);

        // With the network cut, the reloaded list sets AppConfig.loginRequired and still shows the
        // one saved song, 1006.
        com.telmenia.redkaraoke.singrecord.LoginJobsTest.noNetwork(RuntimeEnvironment.getApplication());
        ListActivity stored = list(intent);
        assertTrue(AppConfig.loginRequired);
        assertEquals(1, stored.getListAdapter().getCount());
        assertEquals("1006", ((KaraokeItem) stored.getListAdapter().getItem(0)).id);
    }
}
