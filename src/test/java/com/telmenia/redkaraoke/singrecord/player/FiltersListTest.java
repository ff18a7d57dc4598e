/*
 * One test opens the recording player as a VIP with granted camera, audio and storage permissions
 * and enough reported memory. It waits for the recorder and the frames list to load, binds every
 * filter row to read its name, then taps the third and checks it is active on both the fragment
 * and RecordingManager. The player's controller is kept in a field so close can destroy it, and
 * close resets the profile to Free.
 */
package com.telmenia.redkaraoke.singrecord.player;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingManager;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The recording screen's filters page (VIP, video): the frames tab lists the server's frames and a tap applies one to the recorder. */
@RunWith(RobolectricTestRunner.class)
public class FiltersListTest {

    /**
     * Set by the test and destroyed in close; stays null if the test fails before the player
     * opens.
     */
    private ActivityController<GlobalPlayerActivity> shown;

    @After
    public void close() {
        if (shown != null) shown.pause().stop().destroy();
        // The profile may be null when sign-in failed, so it is checked before the reset.
        if (UserSession.getInstance().getUserProfile() != null) UserSession.getInstance().getUserProfile().strUserProfileGroup = "Free";
    }

    @Test
    public void framesTabListsTheServersFramesAndATapAppliesOne() throws Exception {
        ChooseSingRecordTest.signIn("bob", "bob123");
        UserSession.getInstance().getUserProfile().strUserProfileGroup = "VIP";
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048 shifted left by 20 is 2048 MiB, i.e. 2 GiB of total memory reported by the shadow.
        memory.totalMem = 2048L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RedKaraokeWebService ws = new RedKaraokeWebService();
        // getKaraoke is polled until it returns true; ws.karaoke then holds the file stored next.
        until(() -> ws.getKaraoke("1001"));
        KaraokeInfo info = KaraokeInfo.createKaraokeObject(new SongItem("1001", "Morning Light", "The Placeholders", 0, "", "", "", false, "", false, ""), 0);
        info.setKaraokeFile(ws.karaoke);
        App.getInstance().saveKaraokeInfo(info);
        // true asks createPlayerIntent for a recording player, the mode that has the filters page.
        shown = Robolectric.buildActivity(GlobalPlayerActivity.class, ChooseSingRecord.createPlayerIntent(Robolectric.buildActivity(android.app.Activity.class).setup().get(), true)).setup();
        GlobalPlayerActivity player = shown.get();
        FragmentFiltersList filters = player.fragmentController.getEffectsListFragment();
        // the camera is ready once the recorder has loaded the server's filters (then selection is enabled)
        until(() -> RecordingManager.getInstance().getAmplitudeHistory() != null && RecordingManager.getInstance().getAmplitudeHistory().size() > 1);
        // The themes tab is clicked on every poll, so a click before the frames loaded is retried.
        until(() -> {
            filters.themesLayout.performClick();
            return filters.adapter != null && filters.adapter.getItemCount() > 0;
        });
        RecyclerView list = filters.filtersList;
        List<String> names = new ArrayList<>();
        List<FiltersAdapter.FilterViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < filters.adapter.getItemCount(); i++) {
            // The list isn't laid out, so each row is created with view type 0 and bound by hand.
            FiltersAdapter.FilterViewHolder row = (FiltersAdapter.FilterViewHolder) filters.adapter.createViewHolder(list, 0);
            filters.adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.tvFilterName)).getText().toString());
            rows.add(row);
        }
        // The frames must come in the server's order, with No-effect first.
        assertEquals("[No-effect, Hearts, Stage]", names.toString());
        rows.get(2).image.performClick();
        // Tapping the third row makes frame 2 active, and RecordingManager reports 2 through
        // getFrameHeight.
        assertEquals(2, filters.getActiveFrameId());
        assertEquals(2, RecordingManager.getInstance().getFrameHeight());
    }
}
