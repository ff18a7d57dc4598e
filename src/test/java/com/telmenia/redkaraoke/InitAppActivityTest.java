/*
 * Checks the login screen of the app under Robolectric against a test server, looking at what each
 * entry path leaves behind: the started screen, the shared AppConfig login state and the stored
 * preferences. Each test starts logged out in setUp and ends with OldAppTesting.settled in settle.
 * Helpers build the screen, wait until its login button exists, then fill and submit the login or
 * registration form. Checks that depend on a server reply poll with until.
 */
package com.telmenia.redkaraoke;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.OldAppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.telmenia.redkaraoke.singrecord.internetBrowser;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start of the older version (InitAppActivity) against the stand-in server: login, register, language, intro video. */
@RunWith(RobolectricTestRunner.class)
public class InitAppActivityTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void settle() {
        OldAppTesting.settled();
    }

    private Application app;
    private SharedPreferences prefs;

    /**
     * loggedOut runs first; tests then write any stored login into the same preferences file the
     * activity reads when it starts.
     */
    @Before
    public void setUp() {
        loggedOut();
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; the tests read the stored password, registration count and
        // language from this file.
        prefs = app.getSharedPreferences("SFTBLT.CFG", 0);
    }

    /**
     * setup() creates, starts and resumes the activity; the wait is there because the login button
     * may only show once start-up work finishes.
     */
    private Activity enterScreen() throws Exception {
        final Activity activity = Robolectric.buildActivity(InitAppActivity.class, new Intent(app, InitAppActivity.class)).setup().get();
        until(() -> activity.findViewById(R.id.btnlogin) != null);
        return activity;
    }

    /**
     * The login form opens in the same activity, so later lookups by id on it find the username
     * and password fields.
     */
    private Activity loginScreen() throws Exception {
        Activity activity = enterScreen();
        tap(activity.findViewById(R.id.btnlogin));
        return activity;
    }

    /**
     * Both fields are filled before Continue is tapped, since the screen reads them on the tap.
     */
    private static void logIn(Activity activity, String user, String password) {
        ((TextView) activity.findViewById(R.id.txtUsername)).setText(user);
        ((TextView) activity.findViewById(R.id.txtPassword)).setText(password);
        tap(activity.findViewById(R.id.btnContinue));
    }

    @Test
    public void logInWithUserAndPasswordOpensTheTabs() throws Exception {
        Activity activity = loginScreen();
        logIn(activity, "anna", "anna123");
        // A successful login starts the tabbed RedKaraokeActivity and finishes the login screen.
        assertStarted(RedKaraokeActivity.class, nextScreen());
        assertTrue(activity.isFinishing());
        // The server's id for anna is "1", and the password is stored for the next start, which
        // storedLoginsAreUsedAtStart relies on.
        assertEquals("1", AppConfig.userId);
        assertEquals("anna123", prefs.getString("rk_password", ""));
    }

    /** After the login the tab host embeds each tab's screen: a tap on a tab shows it; Back on a tab goes home. */
    @Test
    @org.robolectric.annotation.Config(shadows = {RealTabHost.class, RealTabSpec.class, RealParent.class, NoSdkSandbox.class})
    public void theTabsShowTheirScreens() throws Exception {
        signedIn("anna", "anna123");
        // Built after signedIn so the host starts with a logged-in user; tabHost is a static
        // field, so it reads the host just built.
        RedKaraokeActivity host = Robolectric.buildActivity(RedKaraokeActivity.class, new Intent(app, RedKaraokeActivity.class)).setup().get();
        TabHost tabs = RedKaraokeActivity.tabHost;
        assertEquals(4, tabs.getTabWidget().getTabCount());
        Class<?>[] screens = {HomeActivity.class, KaraokeActivity.class, RecordingsActivity.class, MyKaraokeActivity.class};
        Activity shown = null;
        // Taps tabs 0 to 3 in order; each must show its activity's decor view directly inside the
        // tab content view, which proves the screen is embedded in the host.
        for (int i = 0; i <= 3; i++) {
            tabs.getTabWidget().getChildTabViewAt(i).performClick();
            shown = host.getLocalActivityManager().getActivity(tabs.getCurrentTabTag());
            assertEquals(screens[i], shown.getClass());
            assertSame(shown.getWindow().getDecorView(), tabs.getCurrentView());
            assertSame(tabs.getTabContentView(), tabs.getCurrentView().getParent());
        }
        // Copied into a final local because the lambda can't capture shown, which changes; the
        // last tab, index 3, is the user's own page and shows the username.
        final Activity profile = shown;
        until(() -> "anna".contentEquals(((TextView) profile.findViewById(R.id.lblUsername)).getText()));
        // Goes back to tab 1 and checks its button before Back; Back from that tab selects tab 0.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        shown = host.getLocalActivityManager().getActivity(tabs.getCurrentTabTag());
        assertNotNull(shown.findViewById(R.id.btnShowKaraokesNew));
        shown.onBackPressed();
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void wrongOrEmptyLoginStaysWithAMessage() throws Exception {
        // A wrong password gets loginincorrect from the server, and an empty one gets
        // usernamepasswordempty; until waits for each alert.
        Activity activity = loginScreen();
        logIn(activity, "anna", "nope");
        until(() -> text(R.string.loginincorrect).equals(alertMessage()));
        logIn(activity, "anna", "");
        until(() -> text(R.string.usernamepasswordempty).equals(alertMessage()));
        // Neither attempt starts a screen or logs in, and the form stays open for another try.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(!AppConfig.isLoggedIn && !activity.isFinishing());
    }

    /** A stored password logs in at start; a stored Google account logs in by its e-mail; a stale password shows the enter screen. */
    @Test
    public void storedLoginsAreUsedAtStart() throws Exception {
        // Case 1: a saved username and password make the start screen log in and move on without
        // showing the form.
        prefs.edit().putString("rk_username", "bob").putString("rk_password", "bob123").commit();
        Robolectric.buildActivity(InitAppActivity.class, new Intent(app, InitAppActivity.class)).setup();
        assertStarted(RedKaraokeActivity.class, nextScreen());
        assertEquals("bob", AppConfig.userName);

        // Each case clears the login state first so the previous case's login doesn't carry over.
        loggedOut();
        // Case 2: a Google e-mail instead of a password; the server's id for that account is "3".
        prefs.edit().putString("rk_username", "carla").putString("rk_googleemail", "carla@example.com").commit();
        Robolectric.buildActivity(InitAppActivity.class, new Intent(app, InitAppActivity.class)).setup();
        assertStarted(RedKaraokeActivity.class, nextScreen());
        assertEquals("3", AppConfig.userId);

        loggedOut();
        // Case 3: a password the server rejects leaves the user logged out; enterScreen returns
        // only once the login button shows.
        prefs.edit().putString("rk_username", "carla").putString("rk_password", "old").commit();
        enterScreen();
        assertTrue(!AppConfig.isLoggedIn);
    }

    @Test
    public void registerChecksTheFormAndCountsSignUpsPerDevice() throws Exception {
        // With 5 sign-ups stored, Register refuses and the registration form never appears.
        prefs.edit().putInt("numRegistrations", 5).commit();
        Activity activity = enterScreen();
        tap(activity.findViewById(R.id.btnregister));
        assertNull("the sixth sign-up on a device is refused", activity.findViewById(R.id.usernameInput));

        // At 4 the form opens; the count goes up only after the successful sign-up below, reaching
        // 5.
        prefs.edit().putInt("numRegistrations", 4).commit();
        tap(activity.findViewById(R.id.btnregister));
        // Every field is wrong at once, so the alert joins the four messages in this order with
        // nothing between them.
        fill(activity, "x!", "no-at-sign", "");
        assertEquals(text(R.string.regko1) + text(R.string.regko2) + text(R.string.regko3) + text(R.string.regko6), alertMessage());
        // Then a taken username and a taken e-mail, each rejected by the server with its own
        // message.
        fill(activity, "anna", "new@example.com", "pw");
        until(() -> text(R.string.userexists).equals(alertMessage()));
        fill(activity, "other", "anna@example.com", "pw");
        until(() -> text(R.string.emailexists).equals(alertMessage()));

        // The name is new on each run: e.g. nanoTime 123456789012 gives "o56789012", at most nine
        // characters.
        String name = "o" + System.nanoTime() % 100000000;
        fill(activity, name, name + "@example.com", "pw");
        assertStarted(RedKaraokeActivity.class, nextScreen());
        assertEquals(5, prefs.getInt("numRegistrations", 0));
        // The sign-up also logs the new user in with an id assigned by the server.
        assertTrue(AppConfig.isLoggedIn && name.equals(AppConfig.userName) && AppConfig.userId.length() > 0);
    }

    /**
     * Fills the registration form and submits it; the form stays open after a rejected try, so a
     * test can refill it.
     */
    private static void fill(Activity activity, String user, String email, String password) {
        ((TextView) activity.findViewById(R.id.usernameInput)).setText(user);
        ((TextView) activity.findViewById(R.id.emailInput)).setText(email);
        ((TextView) activity.findViewById(R.id.passwInput)).setText(password);
        tap(activity.findViewById(R.id.btnRegistration));
    }

    /** The sign-in stand-ins have no account: Facebook leaves the screen as it is, Google+ says it can't sign in. */
    @Test
    public void facebookAndGooglePlusWithoutAnAccount() throws Exception {
        // Both taps happen before the wait: the Facebook tap changes nothing, and the Google+ tap
        // raises the reggoogleplus2 alert.
        Activity activity = enterScreen();
        tap(activity.findViewById(R.id.btnfacebook));
        tap(activity.findViewById(R.id.btngoogle));
        until(() -> text(R.string.reggoogleplus2).equals(alertMessage()));
        // No screen is started, and the enter screen still has its login button.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(activity.findViewById(R.id.btnlogin));
    }

    @Test
    public void languageIntroVideoAndLostPassword() throws Exception {
        // ListLanguages hands back index 3 as valueName; the screen stores it as "pt" and starts
        // itself again.
        Activity activity = enterScreen();
        tap(activity.findViewById(R.id.btnlanguage));
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertStarted(ListLanguages.class, pick);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("valueName", 3));
        assertEquals("pt", prefs.getString("myLanguage", ""));
        assertStarted(InitAppActivity.class, shadowOf(app).getNextStartedActivity());

        // The restart is only recorded, so the test builds a fresh enter screen to see the new
        // language.
        activity = enterScreen();
        tap(activity.findViewById(R.id.btnVideo));
        Intent video = shadowOf(app).getNextStartedActivity();
        assertStarted(VideoPlayer.class, video);
        // The intro video's file name carries the chosen language code.
        assertEquals("http://img.songstage.example/es/videos/mobile/rk_pt.mp4", video.getStringExtra("RecordingFile"));

        activity = loginScreen();
        // Forgot-password is a link inside the text, so the test clicks its first ClickableSpan
        // directly; the browser gets the lost-password page in the chosen language.
        TextView forgot = activity.findViewById(R.id.btnForgotPassword);
        Spannable span = (Spannable) forgot.getText();
        span.getSpans(0, span.length(), ClickableSpan.class)[0].onClick(forgot);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertStarted(internetBrowser.class, browser);
        assertEquals("http://www.songstage.example/android/lostpw.php?language=pt", browser.getStringExtra("url"));
    }
}
