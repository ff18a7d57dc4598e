package com.telmenia.redkaraoke.singrecord.videoComments;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.InterstitialAd;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.ads.InterstitialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** VIP gate: a non-VIP user watching recordings gets the interstitial ad on every n-th page shown (n = the profile's adverts ratio). */
@RunWith(RobolectricTestRunner.class)
public class CommentsAdsVipGateTest {

    @Test
    public void nonVipGetsAnAdEveryNthRecordingPage() throws Exception {
        signIn("bob", "bob123");
        Loaded ad = new Loaded(RuntimeEnvironment.getApplication());
        // This ad always reports itself loaded and only counts show() calls.
        InterstitialManager.getInstance().interstitial = ad; // the test's own call: an ad is ready
        // Resets the count so the streak starts fresh in this test.
        AppConfig.streakCount = 0;
        // n comes from AppConfig.speedMultiplier, and anything below 1 is treated as 1.
        int every = Math.max(1, AppConfig.speedMultiplier);
        ActivityController<CommentsActivity> page = Robolectric.buildActivity(CommentsActivity.class,
                new Intent().putExtra("recid", "5001").putExtra("isLocal", false).putExtra("site", "en")).setup();
        // setup() is the first page shown, and n-1 more resumes make n pages. For example, with n
        // = 3: setup plus 2 resumes brings the first ad.
        for (int i = 1; i < every; i++) page.pause().resume();
        assertEquals(1, ad.shown);
        // Another n pages bring exactly one more ad.
        for (int i = 0; i < every; i++) page.pause().resume();
        assertEquals(2, ad.shown);
    }

    /** An interstitial that is loaded and counts how often the app shows it. */
    private static final class Loaded extends InterstitialAd {
        int shown;

        Loaded(Context context) {
            super(context);
        }

        @Override
        public boolean isLoaded() {
            return true;
        }

        @Override
        public void show() {
            shown++;
        }
    }
}
