/*
 * Checks that the resource manager builds its themes and effects in the expected order, with the
 * expected classes, levels and enabled flags, and that the device's total memory decides whether a
 * video effect closes the effects list. Each test sets the memory through Robolectric's
 * ActivityManager shadow, then empties the singleton and runs its load on a worker thread.
 */
package com.telmenia.redkaraoke.singrecord.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.CameraRecorder;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.DownloadableVideoEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.FrameCaptureFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ResourceManager builds the camera themes and effects from the stand-in server's filters JSON. */
@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

    /**
     * The manager is a process-wide singleton, so emptying it here keeps one test's lists from
     * leaking into the next.
     */
    @After
    public void drop() {
        ResourceManager.getInstance().clear();
    }

    @Test
    public void themesThenEffectsAreNumberedAndVipFlagsKept() throws Exception {
        ResourceManager rm = load(1024);
        // Index 1 of this list is Hearts, the theme checked on the next line.
        assertEquals("[No-effect, Hearts, Stage]", names(rm.getThemes()).toString());
        assertEquals(FrameCaptureFilter.class, rm.getThemes().get(1).getClass());
        assertEquals("[No-effect, B&W, Sepia, Gray, Cross, Warm, Cool, Vignette]", names(rm.getEffects()).toString());
        List<ShaderEffect> all = rm.getFilterList();
        // 11 is the 3 themes followed by the 8 effects, so No-effect appears twice: at index 0 and
        // at index 3.
        assertEquals(11, all.size());
        // Levels count on from the themes into the effects: Stage is 2, the second No-effect is 3
        // and Vignette is 10.
        for (int i = 0; i < all.size(); i++) assertEquals(i, all.get(i).getLevel());
        // The flags are read in list order: Hearts and Stage are on, the effects' No-effect
        // through Gray are off, and Cross through Vignette are on.
        assertEquals("[false, true, true, false, false, false, false, true, true, true, true]", enabled(all).toString());
    }

    @Test
    public void theSnowVideoEffectNeedsMoreThan1300Mb() throws Exception {
        ResourceManager rm = load(2048);
        ShaderEffect last = rm.getEffects().get(rm.getEffects().size() - 1);
        assertEquals("Snow", last.getEffectName());
        assertEquals(DownloadableVideoEffect.class, last.getClass());
    }

    private static ResourceManager load(long totalMb) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // Megabytes to bytes: 1024 MB becomes 1024 * 1048576 = 1073741824.
        mem.totalMem = totalMb * 1048576L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        // Emptying the manager before taking the instance makes the load start from empty lists.
        ResourceManager.getInstance().clear();
        ResourceManager rm = ResourceManager.getInstance();
        // The load runs off the test thread, and join waits at most 20000 ms before the lists are
        // read.
        Thread t = new Thread(() -> rm.load(null, activity, new CameraRecorder()));
        t.start();
        t.join(20000);
        return rm;
    }

    private static List<String> names(List<ShaderEffect> l) {
        List<String> n = new ArrayList<>();
        for (ShaderEffect e : l) n.add(e.getEffectName());
        return n;
    }

    private static List<Boolean> enabled(List<ShaderEffect> l) {
        List<Boolean> n = new ArrayList<>();
        for (ShaderEffect e : l) n.add(e.isEnabled());
        return n;
    }
}
