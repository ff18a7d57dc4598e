/*
 * Robolectric tests of the onboarding wizard. A newly registered user steps through the language
 * and genre carousels with Next, hits each minimum-count alert, and the picks are looked for in
 * the profile the server returns. A long-standing user is checked for the greeting on the last
 * page. carousel reaches a page's RecyclerView through OnBoardingAdapter.getFragment, and pick
 * binds a row itself and clicks it, so picks don't depend on layout.
 */
package com.telmenia.redkaraoke.singrecord.onBoarding;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.alertText;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {

    /** Home sends a new user to onboarding; too few picks are refused; the languages and genres picked reach the server (updatePreferences). */
    @Test
    public void newUserPicksLanguagesAndGenresKeptOnServer() throws Exception {
        // nanoTime makes the name new on each run, so register creates a fresh user; the modulo
        // keeps it to at most nine digits after "onb".
        String name = "onb" + System.nanoTime() % 1000000000L;
        // A non-empty reply from register is taken as success.
        assertFalse(new RedKaraokeWebService().register(Robolectric.buildActivity(Activity.class).setup().get(), name, name + "@mail.example",
                "secret1", "1", "1", "1990", "ES", "M", "", "en", false, "", "").isEmpty());
        signIn(name, "secret1");
        // Robolectric records started activities without launching them, so the intent sign-in
        // started for onboarding is built into a real activity here.
        OnBoardingActivity wizard = Robolectric.buildActivity(OnBoardingActivity.class, started(OnBoardingActivity.class)).setup().get();
        ViewPager pager = wizard.findViewById(R.id.onboarding_container);
        View next = wizard.findViewById(R.id.btn_onboarding_next);
        // Both carousels fill from the server, so picks must wait until both have adapters.
        until(() -> carousel(pager, 0).getAdapter() != null && carousel(pager, 1).getAdapter() != null);

        // Next with nothing picked raises the alert for at least 1 language and leaves the pager
        // on page 0.
        next.performClick();
        assertEquals(wizard.getString(R.string.chooseatleast) + " 1 " + wizard.getString(R.string.language), alertText(ShadowDialog.getLatestDialog()));
        assertEquals(0, pager.getCurrentItem());
        pick(carousel(pager, 0), 1);
        next.performClick();
        assertEquals(1, pager.getCurrentItem());

        // Two genres are one short of the 3 needed, so Next is refused again.
        pick(carousel(pager, 1), 0);
        pick(carousel(pager, 1), 3);
        next.performClick();
        assertEquals(wizard.getString(R.string.chooseatleast) + " 3 " + wizard.getString(R.string.musicgenres), alertText(ShadowDialog.getLatestDialog()));
        pick(carousel(pager, 1), 1);
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        // The last page hides the button bar; the wizard then ends from the page's own start
        // button.
        assertEquals(View.GONE, wizard.findViewById(R.id.ly_onboarding_buttons).getVisibility());

        tap(((OnBoardingAdapter) pager.getAdapter()).getFragment(2).getView().findViewById(R.id.bt_start_singing));
        assertTrue(wizard.isFinishing());
        // The wizard must finish with result code 1111.
        assertEquals(1111, shadowOf(wizard).getResultCode());
        // The picks are read back from AppConfig.deviceModel for languages and deviceName for
        // genres; three genres were picked, so deviceName must hold three parts split by "-".
        String picked = "<pref_language>" + AppConfig.deviceModel + "</pref_language><pref_genre>" + AppConfig.deviceName + "</pref_genre>";
        assertEquals(3, AppConfig.deviceName.split("-").length);
        String[] profile = {""};
        // Fetches the profile up to 100 times, 100 ms apart (about 10 s), until the saved picks
        // show up.
        for (int i = 0; i < 100 && !profile[0].contains(picked); i++, Thread.sleep(100))
            profile[0] = RedKaraokeWebService.buildUrl("https://www.redkaraoke.com/api/userprofile.php?username=" + name, false);
        assertTrue(picked + " not in " + profile[0], profile[0].contains(picked));
    }

    /** The last page greets by the join date the server holds: anna (users.tsv) joined 400 days ago, so she is thanked, not told she just joined. */
    @Test
    public void earlierMemberIsThankedNotWelcomed() throws Exception {
        signIn("anna", "anna123");
        OnBoardingActivity wizard = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        OnBoardingAdapter pages = (OnBoardingAdapter) ((ViewPager) wizard.findViewById(R.id.onboarding_container)).getAdapter();
        // The last page's fragment and its view are created later, so the test waits for both.
        until(() -> pages.getFragment(2) != null && pages.getFragment(2).getView() != null);
        // Anna's account is old, so the greeting is the thanks text with her name.
        assertEquals(wizard.getString(R.string.thanksforyourhelp) + ", anna", ((TextView) pages.getFragment(2).getView().findViewById(R.id.tvLabelOne)).getText().toString());
    }

    private static RecyclerView carousel(ViewPager pager, int page) {
        // Each page is reached through the adapter's own fragment, not through the view tree.
        return ((OnBoardingAdapter) pager.getAdapter()).getFragment(page).getView().findViewById(R.id.carousel);
    }

    /** Taps the item at this position as its carousel binds it. */
    private static void pick(RecyclerView carousel, int position) {
        RecyclerView.Adapter adapter = carousel.getAdapter();
        // The holder is made with the position's view type and bound, so the click runs the
        // listener the adapter gives that position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(carousel, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.lyItemCarrousel).performClick();
    }
}
