/*
 * Opens the home screen's side drawer and the About screen for a signed-in user, clicks their
 * entries and checks the Intent each click starts. The helpers at the bottom share the
 * application's queue of started intents: drain empties it before every click, so the intent that
 * next() returns belongs to that click alone. Some tests then build the target activity from the
 * captured intent to check what it loads, such as the tutorial's page count or the help page's
 * URL.
 */
package com.telmenia.redkaraoke.singrecord;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.subscriptions.SubscriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** Home's menu icon opens the drawer; each entry opens its screen: VIP (not VIP: subscribe), tutorial, help page, about, rate. */
    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        // signIn returns the HomeActivity once the given seed user is signed in.
        HomeActivity home = signIn("anna", "anna123");
        View menu = home.findViewById(R.id.icLeft);
        // Clicking the icon before a listener is attached would open nothing, so this waits until
        // one is set.
        until(menu::hasOnClickListeners);
        menu.performClick();
        // Runs the tasks posted to the main looper so the drawer has opened before its entries are
        // clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // anna is not VIP here, so the VIP entry leads to the subscription screen; the next test
        // checks that a VIP gets the unsubscribe screen.
        assertEquals(SubscriptionActivity.class.getName(), click(home, R.id.menuVIP).getComponent().getClassName());
        Intent tutorial = click(home, R.id.menuPresentation);
        assertEquals(PagerActivity.class.getName(), tutorial.getComponent().getClassName());
        Intent help = click(home, R.id.menuHelp);
        assertEquals("https://support.app-site.example/help_center", help.getStringExtra("url"));
        assertEquals(AboutUsActivity.class.getName(), click(home, R.id.menuAbout).getComponent().getClassName());
        // The rate entry's intent carries a market URI built from the app's own package name.
        assertEquals("market://details?id=" + home.getPackageName(), click(home, R.id.menuRate).getData().toString());

        // Builds the tutorial from the captured intent; its pager holds 4 pages.
        PagerActivity pages = Robolectric.buildActivity(PagerActivity.class, tutorial).setup().get();
        assertEquals(4, ((ViewPager) pages.findViewById(R.id.pager)).getAdapter().getCount());
        // The help intent's "url" extra must be what the in-app browser's WebView loads.
        internetBrowser browser = Robolectric.buildActivity(internetBrowser.class, help).setup().get();
        assertEquals("https://support.app-site.example/help_center", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** A VIP (the test's own new user, marked VIP on the server) is sent by the drawer's VIP entry to the unsubscribe screen. */
    @Test
    public void vipEntryOpensUnsubscribeForAVip() throws Exception {
        // newUser and serverRow come from OwnRecordingsTest: a fresh user is made, and its server
        // row's "group" is set to "VIP" before it signs in.
        String name = com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.newUser("vipd");
        com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.serverRow("users", com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.id(name)).put("group", "VIP");
        // Logs out first, so the sign-in below runs for the new VIP user and not for a session
        // already held.
        com.telmenia.redkaraoke.singrecord.util.UserSession.getInstance().logout();
        HomeActivity home = signIn(name, "pw");
        View menu = home.findViewById(R.id.icLeft);
        until(menu::hasOnClickListeners);
        menu.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(com.telmenia.redkaraoke.singrecord.subscriptions.UnsubscriptionActivity.class.getName(), click(home, R.id.menuVIP).getComponent().getClassName());
    }

    /** About screen: terms and privacy open in the in-app browser; the companion app's button opens its store page. */
    @Test
    public void aboutScreenLinks() throws Exception {
        signIn("bob", "bob123");
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        Intent terms = click(about, R.id.textView6);
        assertEquals(internetBrowser.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://www.singalong.example/terms/", terms.getStringExtra("url"));
        assertTrue(click(about, R.id.textView5).getStringExtra("url").startsWith("https://www.singalong.example/help/privacy.php?android=1&language="));
        // tap does not empty the queue the way click does, so draining here makes next() return
        // the install button's intent.
        drain();
        tap(about.findViewById(R.id.btnInstall));
        assertEquals("market://details?id=com.example.singalong", next().getData().toString());
    }

    /**
     * Drains older intents, clicks the view, runs the main looper's pending tasks, then returns
     * the first intent started after the click, or null if none was started.
     */
    private static Intent click(android.app.Activity activity, int id) {
        drain();
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return next();
    }

    /**
     * Takes the oldest intent still queued on the application and removes it from the queue;
     * returns null when the queue is empty.
     */
    private static Intent next() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Pops intents until next() returns null.
     */
    private static void drain() {
        while (next() != null) { }
    }
}
