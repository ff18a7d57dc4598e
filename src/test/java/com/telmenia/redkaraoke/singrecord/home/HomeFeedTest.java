package com.telmenia.redkaraoke.singrecord.home;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.audioRecording.AudioRecordingFragment;
import com.telmenia.redkaraoke.singrecord.home.duetRecording.DuetRecordingFragment;
import com.telmenia.redkaraoke.singrecord.home.videoRecording.VideoRecordingFragment;
import com.telmenia.redkaraoke.singrecord.player.HeadphoneReceiver;
import com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.HomeCacheAlarm;
import com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The home feeds: the video, audio and duet pagers, paging, in-feed promo rows, and the cache
 * alarm and headset receiver that HomeActivity sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /** The promo tests set these process-wide flags as the app does; later tests in this JVM start clean. */
    @After
    public void resetPromoFlags() {
        AppConfig.isOfflineMode = false;
        AppConfig.isSearching = false;
    }

    /**
     * Home tab: the video feed shows its server tabs plus Following (bob's video, as anna follows him), the newest
     * video first in Latest; the audio side's Latest starts with the newest audio, not the newer video; a row opens its recording.
     */
    @Test
    public void browseVideoAndAudioFeedsAndOpenARecording() throws Exception {
        // A fresh singer uploads an audio take and then a video take, so the video is the newer of
        // the two.
        String singer = OwnRecordingsTest.id(OwnRecordingsTest.newUser("hfa"));
        OwnRecordingsTest.upload(singer, "1001", "1", "audio take");
        OwnRecordingsTest.upload(singer, "1003", "3", "video take");
        HomeActivity home = openVideoFeed(signIn("anna", "anna123"));
        ViewPager pager = home.findViewById(R.id.main_pager);
        // Following is appended after the server's three tabs and uses the localized string.
        assertEquals("[Popular, Latest, Top rated, " + home.getString(R.string.following) + "]", titles(pager).toString());
        // The pages load separately, so both must be filled before either is read.
        until(() -> texts(page(home, 3), R.id.songTitle).size() > 0 && texts(page(home, 1), R.id.songTitle).size() > 0);
        // Rows show the song's title, not the take's: 1001 shows as Morning Light, as the audio
        // check below confirms.
        assertEquals("Two Hearts One Song", texts(page(home, 1), R.id.songTitle).get(0));
        assertTrue(texts(page(home, 3), R.id.songTitle).contains("Thunder Road Trip"));

        home.findViewById(R.id.lyHomeSelectorRight).performClick();
        // Three pages means the audio pager, with no Following tab, is in place; until then page 1
        // could still be the outgoing video page.
        until(() -> home.getCurrentFragment() instanceof AudioRecordingFragment && pager.getAdapter() != null && pager.getAdapter().getCount() == 3
                && texts(page(home, 1), R.id.songTitle).size() > 0);
        List<String> audio = texts(page(home, 1), R.id.songTitle);
        assertEquals(audio.toString(), "Morning Light", audio.get(0));

        RecyclerView latest = page(home, 1);
        // linearButton opens the recording's comments and passes its id as recid.
        latest.getChildAt(0).findViewById(R.id.linearButton).performClick();
        assertFalse(started(CommentsActivity.class).getStringExtra("recid").isEmpty());
    }

    /** The duet feed (home's selector offers only videos and audios, so it is switched to as the fragment itself does): the server's duet tabs with no Following; they hold duet and group recordings only, and their pages get no adapter, as HomeFragment builds one for video and audio hosts alone. */
    @Test
    public void duetFeedLoadsDuetTabs() throws Exception {
        HomeActivity home = openVideoFeed(signIn("carla", "carla123"));
        home.switchFragment(new DuetRecordingFragment());
        ViewPager pager = home.findViewById(R.id.main_pager);
        // A count of 3 means no Following tab. The wait is needed because the switch completes
        // asynchronously.
        until(() -> home.getCurrentFragment() instanceof DuetRecordingFragment && pager.getAdapter().getCount() == 3 && page(home, 0) != null);
        assertEquals("[Popular, Latest, Top rated]", titles(pager).toString());
        List<String> popular = new ArrayList<>();
        // Read from the session cache, because the pages have no adapter to read rows from.
        for (SongItem item : HomeSessionCache.getInstance().getOpenDuetList().getRecordingsByTab().get("Popular")) popular.add(item.getSongId());
        assertTrue(popular.toString(), popular.contains("5003") && popular.contains("5005")); // the seed duet and group recording
        assertFalse(popular.contains("5001") || popular.contains("5002")); // solos
        assertNull(page(home, 0).getAdapter());
    }

    /** A row holder reused from another's recording for the user's own still shows the options button, in the video and the audio feed. */
    @Test
    public void ownRowKeepsItsOptionsAfterAnothersRow() throws Exception {
        // A new user, so the only rows that are their own are the two uploaded here.
        String name = OwnRecordingsTest.newUser("hf6o"), id = OwnRecordingsTest.id(name);
        String video = OwnRecordingsTest.upload(id, "1002", "3", "v");
        String audio = OwnRecordingsTest.upload(id, "1001", "1", "a");
        HomeActivity home = openVideoFeed(signIn(name, "pw"));
        until(() -> page(home, 1) != null && page(home, 1).getAdapter() != null);
        assertEquals(View.VISIBLE, reusedOptions(page(home, 1), video));
        home.findViewById(R.id.lyHomeSelectorRight).performClick();
        until(() -> home.getCurrentFragment() instanceof AudioRecordingFragment && ((ViewPager) home.findViewById(R.id.main_pager)).getAdapter().getCount() == 3
                && page(home, 1) != null && page(home, 1).getAdapter() != null);
        assertEquals(View.VISIBLE, reusedOptions(page(home, 1), audio));
    }

    /** Binds one holder to another user's recording row, then to the given own one: its options button's visibility. */
    static int reusedOptions(RecyclerView list, String own) {
        HomeFeedAdapter adapter = (HomeFeedAdapter) list.getAdapter();
        int mine = -1, other = -1;
        // The feed must hold the own row and an index-0 row of someone else; otherwise -1 reaches
        // the binds below.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).getSongId().equals(own)) mine = i;
            else if (adapter.items.get(i).index == 0 && other < 0) other = i;
        }
        // View type 0 is the layout used for both bindings.
        HomeFeedAdapter.HomeViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, other);
        // Checking that the options are hidden first makes the later VISIBLE prove that rebinding
        // restores them.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.textOptions).getVisibility());
        adapter.bindViewHolder(holder, mine);
        return holder.itemView.findViewById(R.id.textOptions).getVisibility();
    }

    /** Paging: once the list's end shows, the next page is asked from the count of rows held; a page that adds nothing ends the list, with no row twice. */
    @Test
    public void feedPagesOnFromTheRowsHeldAndStops() throws Exception {
        HomeActivity home = openVideoFeed(signIn("bob", "bob123"));
        home.findViewById(R.id.lyHomeSelectorRight).performClick();
        // the audio pager (3 tabs) in place, so page 0 is not the video feed's page on its way out
        until(() -> home.getCurrentFragment() instanceof AudioRecordingFragment && ((ViewPager) home.findViewById(R.id.main_pager)).getAdapter().getCount() == 3
                && page(home, 0) != null && page(home, 0).getChildCount() > 0);
        RecyclerView list = page(home, 0);
        View progress = ((View) list.getParent()).findViewById(R.id.pdHome);
        // 10000 px goes past the end of any page, which triggers the next-page request.
        list.scrollBy(0, 10000);
        // The progress view goes back to GONE when the page request has finished.
        until(() -> progress.getVisibility() == View.GONE);
        int count = list.getAdapter().getItemCount();
        java.util.Set<String> ids = new java.util.HashSet<>();
        // add returns false on a repeated id, so any index-0 recording held twice fails here.
        for (SongItem item : ((HomeFeedAdapter) list.getAdapter()).items) if (item.index == 0) assertTrue(ids.add(item.getSongId()));
        list.scrollBy(0, 10000);
        // Checked at once, with no wait: no further request was started.
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /** In-feed promos: after a tab's first recordings the feed shows the rating question; "Not really" then "Sure" writes feedback, after which this run asks no more; "Yes!" then "Sure" opens the store page. */
    @Test
    public void ratingPromoRowLeadsToFeedbackOrStore() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SFTBLT.CFG", 0).edit().putInt("numExec", 5).commit();
        HomeActivity home = openVideoFeed(signIn("anna", "anna123"));
        View promo = row(page(reloadVideoFeed(home, 9), 1), 1); // "Latest" is the 10th tab parsed: rating promo
        assertEquals(home.getString(R.string.promobuttonleft1), ((TextView) promo.findViewById(R.id.promobottonlefttext)).getText().toString());
        promo.findViewById(R.id.promobottonleft).performClick();
        assertEquals(home.getString(R.string.promotitle2), ((TextView) promo.findViewById(R.id.promoTitle)).getText().toString());
        promo.findViewById(R.id.promobottonright).performClick();
        // "Not really" then "Sure" sends feedback by mail, shown by the mailto: data of the
        // started activity.
        assertTrue(shadowOf(home).getNextStartedActivity().getData().toString().startsWith("mailto:"));
        // linearEnd is the row's closing state after the feedback.
        assertEquals(View.VISIBLE, promo.findViewById(R.id.linearEnd).getVisibility());

        // After feedback the reloaded row has no right button, so this run shows no rating
        // question.
        assertNull(row(page(reloadVideoFeed(home, 9), 1), 1).findViewById(R.id.promobottonright));

        AppConfig.isOfflineMode = false; // as in a new run of the app
        promo = row(page(reloadVideoFeed(home, 9), 1), 1);
        promo.findViewById(R.id.promobottonright).performClick();
        assertEquals(home.getString(R.string.promotitle3), ((TextView) promo.findViewById(R.id.promoTitle)).getText().toString());
        promo.findViewById(R.id.promobottonright).performClick();
        // The store page is the app's own package.
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getData().toString());
    }

    /** The other promo rows: the companion-app row opens its store page, the microphone row its web page, and an ad row collapses when the ad network has no ad. */
    @Test
    public void promoAndAdRows() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SFTBLT.CFG", 0).edit().putInt("numExec", 5).commit();
        HomeActivity home = openVideoFeed(signIn("anna", "anna123"));
        row(page(reloadVideoFeed(home, 3), 1), 1).findViewById(R.id.container_rec_image).performClick(); // 4th tab parsed: companion app
        assertEquals("market://details?id=com.redkaraoke.party", shadowOf(home).getNextStartedActivity().getData().toString());

        reloadVideoFeed(home, 0); // the 1st: ad row
        // The ad row collapses only after the ad network answers, hence the wait; height 0 keeps
        // it from taking space.
        until(() -> row(page(home, 1), 1).getVisibility() == View.GONE);
        assertEquals(0, row(page(home, 1), 1).getLayoutParams().height);

        AppConfig.isSearching = true; // the profile asked for the microphone promo
        row(page(reloadVideoFeed(home, 0), 1), 1).findViewById(R.id.container_rec_image).performClick();
        assertEquals("http://www.singapp.example/microphone", shadowOf(home).getNextStartedActivity().getData().toString());
    }

    /** Home schedules the cache alarm every 10 minutes (its broadcast empties the feed cache) and listens for the headset plug while it lives. */
    @Test
    public void cacheAlarmAndHeadsetReceiver() throws Exception {
        HomeActivity home = openVideoFeed(signIn("carla", "carla123"));
        // Non-null here, so the null after the alarm shows that the broadcast emptied it.
        assertNotNull(HomeSessionCache.getInstance().getSingAlongList());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 600000 ms = 10 minutes.
        assertEquals(600000, alarm.getIntervalMs());
        assertEquals(HomeCacheAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        // send only posts the broadcast; idling the main looper delivers it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(HomeSessionCache.getInstance().getSingAlongList());

        // The "state" extra of ACTION_HEADSET_PLUG is 1 when plugged and 0 when unplugged.
        home.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(HeadphoneReceiver.isMicConnected());
        home.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(HeadphoneReceiver.isMicConnected());
    }

    /** Taps the home tab (the app opens on the karaoke list) and waits until the video feed's pages are filled. */
    static HomeActivity openVideoFeed(HomeActivity home) throws Exception {
        // Emptied so the feed is fetched, not served from an earlier test's cache.
        HomeSessionCache.getInstance().clear();
        home.findViewById(R.id.buttonHome).performClick();
        ViewPager pager = home.findViewById(R.id.main_pager);
        until(() -> home.getCurrentFragment() instanceof VideoRecordingFragment && pager.getAdapter() instanceof SampleFragmentPagerAdapter
                && page(home, 0) != null && page(home, 0).getChildCount() > 0);
        return home;
    }

    /** Goes to the audio side and back, so the video feed is fetched and parsed again with this many tabs parsed before (the count picks the promo rows). */
    static HomeActivity reloadVideoFeed(HomeActivity home, int tabsParsed) throws Exception {
        home.findViewById(R.id.lyHomeSelectorRight).performClick();
        until(() -> home.getCurrentFragment() instanceof AudioRecordingFragment && ((ViewPager) home.findViewById(R.id.main_pager)).getAdapter().getCount() == 3);
        // Cleared and set only after the video feed has gone, so the return fetches and parses
        // again with this count.
        HomeSessionCache.getInstance().clear();
        AppConfig.recordingChannels = tabsParsed;
        home.findViewById(R.id.lyHomeSelectorLeft).performClick();
        // Four pages means the video pager, with Following, is back.
        until(() -> home.getCurrentFragment() instanceof VideoRecordingFragment && ((ViewPager) home.findViewById(R.id.main_pager)).getAdapter().getCount() == 4
                && page(home, 1) != null && page(home, 1).getChildCount() > 0);
        return home;
    }

    static List<String> titles(ViewPager pager) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) out.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        return out;
    }

    /** The feed list of the pager's page at this position. */
    static RecyclerView page(HomeActivity home, int position) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their POSITION argument. An outgoing pager's fragments can
            // match too, which is why callers wait on the pager's kind and count.
            if (f instanceof HomeFragment && f.getView() != null && f.getArguments().getInt("POSITION") == position) return f.getView().findViewById(R.id.gridView);
        }
        return null;
    }

    static View row(RecyclerView list, int position) {
        // Idles, then lays the list out at 320x4000 so holders exist for rows beyond what has been
        // laid out; without a layout the lookup below finds none.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The position must exist in the adapter; a null is still returned if that row was not
        // laid out.
        assertTrue("rows: " + list.getAdapter().getItemCount(), list.getAdapter().getItemCount() > position);
        return holder == null ? null : holder.itemView;
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // A null list gives an empty result, so waits can poll before the page exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }
}
