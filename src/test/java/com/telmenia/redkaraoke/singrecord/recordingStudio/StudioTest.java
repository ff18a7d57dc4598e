/*
 * Tests the home screen's studio, which every test reaches through studio(): it signs in and waits
 * until the main ViewPager has a KaraokesPagerAdapter whose first cached grid holds songs.
 * singAlongs() goes on from there: it clicks the right-hand selector and waits for the pager's
 * adapter to be replaced. openSong() clicks a row found by its title, and its public overloads let
 * other tests begin from a chosen song. The checks cover page titles, song rows, the
 * ChooseSingRecord launch, favourites and reports on the server, and, under native graphics, the
 * contrast of the selector's halves with their label.
 */
package com.telmenia.redkaraoke.singrecord.recordingStudio;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.SignedInHome;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.player.ChooseSingRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The studio's Sing tab (home's first screen): the catalogue by category, favourites, reports, and a song opening ChooseSingRecord. */
@RunWith(RobolectricTestRunner.class)
public class StudioTest {

    static HomeActivity studio(String user, String password) throws Exception {
        HomeActivity home = signIn(user, password);
        ViewPager pager = home.findViewById(R.id.main_pager);
        // grid(0) returns null when no fragment is cached for page 0, so the condition checks it
        // before asking for its adapter and count.
        until(() -> pager.getAdapter() instanceof KaraokesPagerAdapter && grid(0) != null && grid(0).getAdapter() != null && grid(0).getAdapter().getCount() > 0);
        return home;
    }

    /** Taps the song's row in the Sing tab's first category (the player tests start from here). */
    public static void openSong(String user, String password, String title) throws Exception {
        // The returned home is not needed here, because grid(0) reaches the fragment through the
        // static cache of KaraokesPagerAdapter.
        studio(user, password);
        openSong(grid(0), title);
    }

    /** The same from the Sing-along tab (home's right-hand selector). */
    public static void openSingAlong(String user, String password, String title) throws Exception {
        singAlongs(user, password);
        openSong(grid(0), title);
    }

    static ViewPager singAlongs(String user, String password) throws Exception {
        ViewPager pager = studio(user, password).findViewById(R.id.main_pager);
        // The current adapter is kept so the wait below can tell when the selector has put a
        // different adapter in its place.
        Object karaokes = pager.getAdapter();
        ((android.view.View) pager.getRootView().findViewById(R.id.lyHomeSelectorRight)).performClick();
        until(() -> pager.getAdapter() != karaokes && grid(0) != null && grid(0).getAdapter() != null && grid(0).getAdapter().getCount() > 0);
        return pager;
    }

    /** The Sing-along selector shows a tab strip with one tab per category page. */
    @Test
    public void singAlongsShowTheirTabs() throws Exception {
        ViewPager pager = singAlongs("bob", "bob123");
        TabLayout tabs = pager.getRootView().findViewById(R.id.tabs_recording_studio_singalong);
        assertTrue(tabs.isShown());
        assertEquals(pager.getAdapter().getCount(), tabs.getTabCount());
    }

    static void openSong(GridView grid, String title) {
        // The title's index in SignedInHome.rows is used as the adapter position; a title that is
        // absent gives -1, and getView is then asked for -1.
        grid.getAdapter().getView(SignedInHome.rows(grid.getAdapter(), R.id.songTitle).indexOf(title), null, grid).performClick();
    }

    static GridView grid(int page) {
        // The cached fragment is cast to this package's RecordingFragment; the method returns null
        // when nothing is cached for that page.
        RecordingFragment f = (RecordingFragment) KaraokesPagerAdapter.getCachedFragment(page);
        return f == null ? null : f.gridView;
    }

    static List<String> titles(ViewPager pager) {
        List<String> out = new ArrayList<>();
        // getPageTitle returns a CharSequence, and String.valueOf turns a null title into "null"
        // instead of throwing.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) out.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        return out;
    }

    @Test
    public void singTabShowsTheCatalogueByCategoryAndASongOpensChooseSingRecord() throws Exception {
        HomeActivity home = studio("anna", "anna123");
        ViewPager pager = home.findViewById(R.id.main_pager);
        // Two of the expected titles come from string resources, so the check matches whatever
        // text the resources supply for them.
        assertEquals("[Popular, New, " + home.getString(R.string.generoslista) + ", " + home.getString(R.string.languages) + ", Favourites]", titles(pager).toString());
        ListAdapter songs = grid(0).getAdapter();
        List<String> rows = SignedInHome.rows(songs, R.id.songTitle);
        assertTrue(rows.toString(), rows.contains("Morning Light") && rows.contains("Corazon de Prueba"));
        openSong(grid(0), "Morning Light");
        started(ChooseSingRecord.class);
        assertEquals("Morning Light", App.getInstance().loadKaraokeInfo().getKaraokeTitle());
    }

    /** Home's Karaokes / SingAlongs selector: the white label reads on both halves, and the selected half looks unlike the other. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectorHalvesAreReadableAndDistinct() throws Exception {
        HomeActivity home = studio("carla", "carla123");
        // The left half is read as the selected one and the right half as the other.
        int selected = fill(home.findViewById(R.id.lyHomeSelectorLeft)), other = fill(home.findViewById(R.id.lyHomeSelectorRight));
        int label = brightness(((TextView) home.findViewById(R.id.tv_right_home_selector)).getCurrentTextColor());
        // The halves must differ in colour, and each must differ from the label by more than 125
        // on a 0 to 255 scale; a white label at 255 passes only against backgrounds whose
        // brightness is below 130.
        assertTrue(selected != other && Math.abs(label - brightness(selected)) > 125 && Math.abs(label - brightness(other)) > 125);
    }

    static int fill(android.view.View half) {
        // The drawable is stretched over a 40 by 40 bitmap and the centre pixel (20, 20) stands
        // for the half's fill; real pixels come from the NATIVE graphics mode set on the test.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The drawable's bounds come from the view's layout, not from this bitmap, so they are set
        // to the bitmap's size before drawing.
        half.getBackground().setBounds(0, 0, 40, 40);
        half.getBackground().draw(new Canvas(b));
        return b.getPixel(20, 20);
    }

    static int brightness(int c) {
        // The channel weights add up to 1000, so the result stays between 0 and 255: white gives
        // 255, black gives 0, and pure red (255, 0, 0) gives 255*299/1000 = 76.
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    /** The heart on a song row adds it to the user's server library (addlibrary.php, read back as the app reads favourites); a second tap removes it. */
    @Test
    public void favouriteASongOnTheServerLibrary() throws Exception {
        HomeActivity home = studio("carla", "carla123");
        ListAdapter songs = grid(0).getAdapter();
        // The row is found by title, so the test does not depend on the catalogue's order.
        int row = SignedInHome.rows(songs, R.id.songTitle).indexOf("Noche de Karaoke");
        android.view.View view = songs.getView(row, null, grid(0));
        // The same row view is clicked twice, so the second click acts on the state the first
        // click set.
        view.findViewById(R.id.btnFav).performClick();
        until(() -> favourites().contains("Noche de Karaoke"));
        view.findViewById(R.id.btnFav).performClick();
        until(() -> !favourites().contains("Noche de Karaoke"));
    }

    /**
     * Each call fetches the favourites from the web service afresh, so the until loops above see a
     * change as soon as the server holds it; it collects getArtist() of each song to compare with
     * the tapped title.
     */
    static List<String> favourites() {
        List<String> out = new ArrayList<>();
        for (com.telmenia.redkaraoke.singrecord.home.SongItem s : com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService.getFavoriteSongs("&yt=1").getRecordings()) out.add(s.getArtist());
        return out;
    }

    /** Report: the row's flag opens the report overlay, then the reason choice; Yes sends report_song.php and the app confirms. */
    @Test
    public void reportASong() throws Exception {
        HomeActivity home = studio("bob", "bob123");
        ListAdapter songs = grid(0).getAdapter();
        // Row 0 is whichever song the grid lists first.
        songs.getView(0, null, grid(0)).findViewById(R.id.btnReport).performClick();
        // The first dialog is the report overlay, and its own btnReport opens the reason dialog;
        // getLatestDialog then returns that newer dialog for the Yes tap.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnReport).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.layoutYES).performClick();
        until(() -> home.getString(R.string.youhavereported).equals(SignedInHome.alertText(org.robolectric.shadows.ShadowDialog.getLatestDialog())));
    }
}
