/*
 * Drives the start, login, social sign-in, e-mail sign-up, password recovery, language and terms
 * screens under Robolectric. Each test builds an activity, acts on its views or feeds it an
 * activity result, then checks which screen the app opened, the session's user name and the
 * SFTBLT.CFG preferences. Stored logins are written into SFTBLT.CFG by store before
 * LoadingScreenActivity is built, so its auto-login reads them. The app's web calls run on other
 * threads, so results are awaited by nextScreen or until rather than read at once. New accounts
 * get names from System.nanoTime, so repeated runs don't hit taken names.
 */
package com.telmenia.redkaraoke.singrecord;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.dialogs.TermsDialog;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.networks.instagram.AuthDialog;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;


import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

/** Jobs of the start, login and sign-up screens, run from LoadingScreenActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Set before each test; the helpers read the preferences, strings and started-activity queue
     * through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    // --- auto-login on start ---

    @Test
    public void startWithStoredPasswordLogsInAndOpensHome() throws Exception {
        // A stored user name and matching password: the loading screen logs anna in and opens
        // home.
        store("anna", "anna123", "", "", "");
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        assertStarted(HomeActivity.class, nextScreen());
        assertEquals("anna", UserSession.getInstance().getUserName());
    }

    @Test
    public void startWithoutStoredLoginOpensLoginScreen() throws Exception {
        // Nothing is stored in this test, so the loading screen has no login to try and opens the
        // login screen.
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        assertStarted(LoginActivity.class, nextScreen());
    }

    /** The stored ids are tried in the code's order, each social one only with a stored user name and while not muted. */
    @Test
    public void startChoosesLoginByStoredPasswordThenFacebookThenGoogleId() throws Exception {
        // Empty password and Facebook id with a stored Google e-mail: the e-mail login succeeds as
        // carla, and the unknown Instagram id stored after it does not stop that.
        store("carla", "", "", "carla@example.com", "unknown-insta");
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        assertStarted(HomeActivity.class, nextScreen());
        assertEquals("carla", UserSession.getInstance().getUserName());

        // A stored password is tried ahead of the e-mail; a wrong one ends on the login screen
        // even though the e-mail alone would have logged in.
        store("carla", "wrong", "", "carla@example.com", "");
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        assertStarted(LoginActivity.class, nextScreen());

        // Likewise a stored Facebook id is tried ahead of the e-mail, and an unknown id ends on
        // the login screen.
        store("carla", "", "unknown-fb", "carla@example.com", "");
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        assertStarted(LoginActivity.class, nextScreen());

        // Without a stored user name the e-mail is not tried at all.
        store("", "", "", "carla@example.com", "");
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        assertStarted(LoginActivity.class, nextScreen());

        // With AppConfig.isMuted set, the same stored e-mail that logged carla in above leads to
        // the login screen instead.
        store("carla", "", "", "carla@example.com", "");
        AppConfig.isMuted = true;
        try {
            Robolectric.buildActivity(LoadingScreenActivity.class).setup();
            assertStarted(LoginActivity.class, nextScreen());
        } finally {
            // AppConfig.isMuted is a process-wide field, so it is restored even when the assertion
            // fails, keeping later tests unaffected.
            AppConfig.isMuted = false;
        }
    }

    @Test
    public void startWithoutNetworkShowsAlertAndOpensNothing() throws Exception {
        store("anna", "anna123", "", "", "");
        // Clears every network the connectivity service reports, so the loading screen finds no
        // connection.
        noNetwork(app);
        Activity loading = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
        // The alert shows before any login is tried.
        assertEquals(app.getString(R.string.nointernet2), alertText());
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Taps OK on each dialog still showing, newest first.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) tap(shown.get(i).findViewById(R.id.layoutOK));
        }
        // Confirming the alert closes the loading screen.
        assertTrue(loading.isFinishing());
        // Sleeps, then runs the main looper, so a login thread that was started anyway would have
        // had time to open a screen before the queue is checked empty.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // --- user name and password ---

    /** The app itself signs in a seed user from the login screens and lands on home. */
    @Test
    public void loginWithUserNameAndPasswordLandsOnHome() throws Exception {
        // The loading screen, with nothing stored, opens the login screen; each step then builds
        // the screen the previous one started.
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        Activity login = open(nextScreen(), LoginActivity.class);
        tap(login.findViewById(R.id.btnRK));
        Activity userPass = open(nextScreen(), LoginUserPassActivity.class);
        ((EditText) userPass.findViewById(R.id.username_value)).setText(" bob ");
        ((EditText) userPass.findViewById(R.id.password_value)).setText("bob123");
        // The name was typed as " bob "; the checks below show the app trims it both for the login
        // and for the stored rk_username.
        tap(userPass.findViewById(R.id.btnSignIn));
        HomeActivity home = open(nextScreen(), HomeActivity.class);
        assertFalse(home.isFinishing());
        assertEquals("bob", UserSession.getInstance().getUserName());
        assertEquals("bob", app.getSharedPreferences("SFTBLT.CFG", 0).getString("rk_username", ""));
    }

    /**
     * Built directly, without the loading screen, so no screen is queued before the taps.
     */
    @Test
    public void loginRejectsWrongPasswordAndEmptyFields() throws Exception {
        Activity userPass = Robolectric.buildActivity(LoginUserPassActivity.class).setup().get();
        EditText name = userPass.findViewById(R.id.username_value), password = userPass.findViewById(R.id.password_value);
        name.setText("anna");
        password.setText("wrong");
        tap(userPass.findViewById(R.id.btnSignIn));
        // A wrong password is only known after the server answers on another thread, so this waits
        // for the alert.
        until(() -> app.getString(R.string.user_incorrect).equals(alertText()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A blank password (a single space) and then an empty name are refused at once with
        // user_black, before any call to the server, and neither opens a screen.
        password.setText(" ");
        tap(userPass.findViewById(R.id.btnSignIn));
        assertEquals(app.getString(R.string.user_black), alertText());
        name.setText("");
        password.setText("anna123");
        tap(userPass.findViewById(R.id.btnSignIn));
        assertEquals(app.getString(R.string.user_black), alertText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // --- Facebook, Google and Instagram ---

    /** Facebook is not available in a run: its screen stays and opens nothing. Handed a user, the app makes the account, then the same id logs in. */
    @Test
    public void facebookSignsUpThenLogsIn() throws Exception {
        // With no Facebook user set on Session, the Facebook screen opens but stays open without
        // starting another screen.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.btnFB));
        Intent facebook = shadowOf(app).getNextStartedActivity();
        Activity unavailable = open(facebook, LoginFacebookActivity.class);
        // The sleep and looper run give a late answer time to open a screen before the queue is
        // checked empty.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(unavailable.isFinishing());

        // A fresh numeric id; the name keeps its last 9 digits, e.g. id "123456789012345" gives
        // "fb789012345".
        String id = "" + System.nanoTime(), name = "fb" + id.substring(id.length() - 9);
        // Session.setUser is static, so the user set here is seen by every LoginFacebookActivity
        // opened below.
        Session.setUser(new FacebookUser(id, name));
        try {
            // The first open with this user makes the account, opens home and stores the Facebook
            // id in rk_facebookid.
            Activity signUp = open(facebook, LoginFacebookActivity.class);
            assertStarted(HomeActivity.class, nextScreen());
            assertTrue(signUp.isFinishing());
            assertEquals(name, UserSession.getInstance().getUserName());
            assertEquals(id, app.getSharedPreferences("SFTBLT.CFG", 0).getString("rk_facebookid", ""));
            // Opening again with the same id logs in to the account just made, under the same
            // name.
            open(facebook, LoginFacebookActivity.class);
            assertStarted(HomeActivity.class, nextScreen());
            assertEquals(name, UserSession.getInstance().getUserName());
        } finally {
            // Clears the static user even on failure, so later tests find no Facebook user.
            Session.setUser(null);
        }
    }

    /** Google sign-in answers with no account in a run: nothing opens. A result with an account (the test's own) makes the account and opens home. */
    @Test
    public void googleSignInWithoutAccountStaysAndWithAccountSignsUp() throws Exception {
        // Built directly, so the only intents queued are those the Google button starts.
        Activity userPass = Robolectric.buildActivity(LoginUserPassActivity.class).setup().get();
        tap(userPass.findViewById(R.id.btnGoogle));
        // The button starts the Google sign-in action for a result with request code 2.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(2, shadowOf(userPass).getNextStartedActivityForResult().requestCode);
        // A cancelled answer with no data intent leaves the screen as it is and opens nothing.
        shadowOf(userPass).receiveResult(new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"), Activity.RESULT_CANCELED, null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // nanoTime modulo 10^9 keeps at most 9 digits, e.g. 123456789012345 gives "gm789012345".
        String name = "gm" + System.nanoTime() % 1000000000L;
        tap(userPass.findViewById(R.id.btnGoogle));
        // Feeds back the intent the button started, with an e-mail extra; the user name the app
        // makes is the part before "@".
        shadowOf(userPass).receiveResult(shadowOf(userPass).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("email", name + "@gmail.example"));
        assertStarted(HomeActivity.class, nextScreen());
        assertEquals(name, UserSession.getInstance().getUserName());
        assertEquals(name + "@gmail.example", app.getSharedPreferences("SFTBLT.CFG", 0).getString("rk_googleemail", ""));
    }

    /** Instagram's sign-in page shows; a code Instagram doesn't know logs nobody in; a code the test handed its stand-in makes the account and opens home. */
    @Test
    public void instagramCodeSignsUp() throws Exception {
        // Puts a code-to-id entry in the map returned by server("instagram"), so the code "c"+id
        // signs in as id; the unchecked cast takes the map as String to String.
        String id = "ig" + System.nanoTime() % 1000000000L;
        ((java.util.Map<String, String>) SignedInHome.server("instagram")).put("c" + id, id);
        // The first round uses a code with no entry in that map, the second the code just added.
        for (String code : new String[]{"unknown", "c" + id}) {
            Activity userPass = Robolectric.buildActivity(LoginUserPassActivity.class).setup().get();
            tap(userPass.findViewById(R.id.btnInstragram));
            // The Instagram button shows an AuthDialog holding a WebView.
            assertTrue(ShadowDialog.getLatestDialog() instanceof AuthDialog);
            android.webkit.WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            // Calling the page's WebViewClient with the redirect URL and a code makes the app take
            // the code as the sign-in answer.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "YOUR_INSTAGRAM_REDIRECT_URI?code=" + code); // the page going to the redirect address
            if (code.equals("unknown")) {
                // A failing code may answer late, so the test waits a second and runs the looper
                // before checking nothing opened.
                Thread.sleep(1000);
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(shadowOf(app).getNextStartedActivity());
            } else {
                assertStarted(HomeActivity.class, nextScreen());
                // The account made from the code takes the mapped id as its user name.
                assertEquals(id, UserSession.getInstance().getUserName());
            }
        }
    }

    /**
     * Depth-first search of the view tree for its first WebView; returns null when the tree holds
     * none.
     */
    private static android.webkit.WebView find(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    // --- sign up with e-mail ---

    @Test
    public void signUpWithEmailCreatesAccountAndOpensHome() throws Exception {
        // A name unused on the server; the e-mail is built from it.
        String name = "new" + System.nanoTime() % 1000000000L;
        Activity signUp = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        fill(signUp, name + "@mail.example", name, "secret1");
        ((CheckBox) signUp.findViewById(R.id.chkLegalConditions)).setChecked(true);
        tap(signUp.findViewById(R.id.signUp));
        assertStarted(HomeActivity.class, nextScreen());
        assertEquals(name, UserSession.getInstance().getUserName());
        // A direct login with the new name and password succeeds, so the account exists on the
        // server with that password.
        assertTrue(new RedKaraokeWebService().login(name, "secret1", ""));
    }

    /** Unchecked terms open the terms dialog; accepting it signs up. */
    @Test
    public void signUpAsksForTermsFirst() throws Exception {
        // The terms box is left unchecked here, unlike the test before.
        String name = "terms" + System.nanoTime() % 1000000000L;
        Activity signUp = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        fill(signUp, name + "@mail.example", name, "secret1");
        tap(signUp.findViewById(R.id.signUp));
        // Signing up with the box unchecked shows the terms dialog instead of calling the server.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertNotNull(terms.findViewById(R.id.tvTermsAndConditions));
        // Its OK checks the box and carries on with the sign-up.
        terms.findViewById(R.id.lyOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) signUp.findViewById(R.id.chkLegalConditions)).isChecked());
        assertStarted(HomeActivity.class, nextScreen());
        assertEquals(name, UserSession.getInstance().getUserName());
    }

    @Test
    public void signUpRejectsTakenNameTakenEmailAndInvalidFields() throws Exception {
        // The terms box is checked once; each case below refills the three fields.
        Activity signUp = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        ((CheckBox) signUp.findViewById(R.id.chkLegalConditions)).setChecked(true);

        // anna is a taken name, so the app answers with a dialog offering a name made from the
        // e-mail's part before "@", here "someone".
        fill(signUp, "someone@mail.example", "anna", "secret1");
        tap(signUp.findViewById(R.id.signUp));
        // The dialog comes after the server answers on another thread, so this waits until the
        // latest dialog holds the suggestion.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnuserNameAvailbleFromName) != null);
        Dialog exists = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.userexists), ((TextView) exists.findViewById(R.id.alerttext)).getText().toString());
        String suggested = ((TextView) exists.findViewById(R.id.btnuserNameAvailbleFromName)).getText().toString();
        assertEquals("someone", suggested);
        // Tapping the suggestion's row writes the suggested name into the name field.
        tap(exists.findViewById(R.id.userNameAvailbleFromName));
        assertEquals(suggested, ((EditText) signUp.findViewById(R.id.userName)).getText().toString());

        // A fresh name with an e-mail already used by a seed user gets emailexists instead.
        fill(signUp, "bob@example.com", "fresh" + System.nanoTime() % 100000L, "secret1");
        tap(signUp.findViewById(R.id.signUp));
        until(() -> app.getString(R.string.emailexists).equals(alertText()));

        // Three bad fields are refused at once with no server call; the alert joins the four regko
        // messages in this order.
        fill(signUp, "bad@mail", "a.", "");
        tap(signUp.findViewById(R.id.signUp));
        assertEquals(app.getString(R.string.regko1) + app.getString(R.string.regko2) + app.getString(R.string.regko3)
                + app.getString(R.string.regko6), alertText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // --- forgotten password ---

    @Test
    public void forgottenPasswordOpensRecoveryPageInBrowser() throws Exception {
        // Built directly, so the browser's intent is the first one queued.
        Activity userPass = Robolectric.buildActivity(LoginUserPassActivity.class).setup().get();
        tap(userPass.findViewById(R.id.btnForgotPassword));
        Activity browser = open(shadowOf(app).getNextStartedActivity(), internetBrowser.class);
        String url = shadowOf((android.webkit.WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page's language parameter is AppConfig.songTitle, the same field the language test
        // finds set to the chosen language code.
        assertEquals("https://www.singing-app.example/android/lostpw.php?language=" + AppConfig.songTitle, url);
    }

    // --- app language ---

    @Test
    public void chosenLanguageIsStoredAndApplied() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The language row starts ListLanguages; its list is shown in a dialog.
        login.findViewById(R.id.linearLayoutRegLan).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        Activity languages = open(pick, ListLanguages.class);
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The list holds one row per entry of language_array.
        assertEquals(app.getResources().getStringArray(R.array.language_array).length, list.getAdapter().getCount());
        // Row 5 is expected to give the code "de".
        list.performItemClick(null, 5, 5);
        assertTrue(languages.isFinishing());
        // Feeds the picker's result back to the login screen as the answer to the intent that
        // started it.
        shadowOf(login).receiveResult(pick, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        assertEquals("de", app.getSharedPreferences("SFTBLT.CFG", 0).getString("myLanguage", ""));
        // Applying the language starts a new LoginActivity; built from that intent, its resources
        // use the German locale.
        Activity again = open(shadowOf(app).getNextStartedActivity(), LoginActivity.class);
        assertEquals("de", again.getResources().getConfiguration().locale.getLanguage());
        assertEquals("de", AppConfig.songTitle);
        assertEquals(app.getString(R.string.aleman), ((TextView) again.findViewById(R.id.btnlanguage)).getText().toString());
    }

    // --- terms / GDPR ---

    /** A user who hasn't accepted the terms gets them on home (no way past them); OK records it on the server, so the next login doesn't ask. */
    @Test
    public void termsAcceptedOnHomeAreRecordedOnServer() throws Exception {
        // Registers a new account directly; a non-empty answer means the server made it.
        String name = "gdpr" + System.nanoTime() % 1000000000L;
        assertFalse(new RedKaraokeWebService().register(Robolectric.buildActivity(Activity.class).setup().get(), name, name + "@mail.example",
                "secret1", "1", "1", "1990", "ES", "M", "", "en", false, "", "").isEmpty());
        // TermsDialog keeps its dialog in static state, so one left by another test is dismissed
        // first.
        TermsDialog.dismiss(); // one left open by another test's new user
        SignedInHome.signIn(name, "secret1");
        Dialog terms = termsShown();
        // The terms can't be cancelled, so back leaves them showing.
        assertFalse(shadowOf(terms).isCancelable());
        terms.findViewById(R.id.lyOK).performClick();
        assertFalse(terms.isShowing());
        // Retries until getUserProfile succeeds and AppConfig.isRecording is true, calling
        // TermsDialog.resetAccepted before every attempt.
        until(() -> {
            TermsDialog.resetAccepted();
            return new RedKaraokeWebService().getUserProfile(name) && AppConfig.isRecording;
        });

        // Clears the accepted state and the shown dialogs, then signs in again.
        TermsDialog.resetAccepted();
        ShadowDialog.reset();
        SignedInHome.signIn(name, "secret1");
        assertTrue(AppConfig.isRecording);
        // AppConfig.isRecording is set and no terms dialog shows on this second sign-in.
        assertNull(termsShown());
    }

    // --- leave the app from home ---

    @Test
    public void backOnHomeAsksBeforeLeaving() throws Exception {
        // A stored login, so the loading screen opens home without the login screens.
        store("carla", "carla123", "", "", "");
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        HomeActivity home = open(nextScreen(), HomeActivity.class);
        home.onBackPressed();
        if (leaveAsked() == null) home.onBackPressed(); // back first closes the feed's loading dialog if it still shows
        Dialog ask = leaveAsked();
        assertNotNull(ask);
        // NO closes the question and leaves home running.
        tap(ask.findViewById(R.id.layoutNO));
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // A second back asks again; YES closes home.
        tap(leaveAsked().findViewById(R.id.layoutYES));
        assertTrue(home.isFinishing());
    }

    /** The "leave the app?" dialog showing (other prompts of home, as the terms, may show beside it). */
    private Dialog leaveAsked() {
        // Scans every shown dialog rather than only the latest, because another of home's dialogs
        // may sit on top of the question.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.alerttext) != null
                    && app.getString(R.string.stopapp).equals(((TextView) d.findViewById(R.id.alerttext)).getText().toString())) return d;
        return null;
    }

    /**
     * Finds the showing terms dialog by its terms text view; returns null when none shows.
     */
    private static Dialog termsShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.tvTermsAndConditions) != null) return d;
        return null;
    }

    /** The Facebook user a test hands the sign-in stand-in. */
    private static final class FacebookUser implements GraphUser {
        /**
         * Both are handed to the app through Session.setUser.
         */
        private final String id, name;

        FacebookUser(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Adds an e-mail made from the name, a birthday and a gender; put declares a checked
         * JSONException, which is rethrown unchecked so this method throws no checked exception.
         */
        public JSONObject getInnerJSONObject() {
            try {
                return new JSONObject().put("email", name + "@fb.example").put("birthday", "07/15/1990").put("gender", "female");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // --- helpers ---

    private void store(String user, String password, String facebookId, String googleEmail, String instagramId) {
        // Clears all keys first so values from an earlier call don't linger, then commits at once
        // so the activity built next reads them.
        app.getSharedPreferences("SFTBLT.CFG", 0).edit().clear().putString("rk_username", user).putString("rk_password", password)
                .putString("rk_facebookid", facebookId).putString("rk_googleemail", googleEmail).putString("rk_instagramid", instagramId).commit();
    }

    /**
     * Public so other tests can cut the network too; the Wi-Fi and mobile entries and the active
     * network are all removed.
     */
    public static void noNetwork(Context context) {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setActiveNetworkInfo(null);
    }

    /**
     * Fills the sign-up screen's e-mail, name and password fields.
     */
    private static void fill(Activity activity, String email, String name, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.userName)).setText(name);
        ((EditText) activity.findViewById(R.id.pass)).setText(password);
    }

    /**
     * Returns null when no dialog has been shown or the latest one has no alerttext view.
     */
    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.alerttext);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Fails with "no screen opened" on a null intent, otherwise compares the intent's component
     * class with the expected type.
     */
    private static void assertStarted(Class<?> type, Intent intent) {
        assertNotNull("no screen opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /**
     * Builds the activity with the very intent that was started, so its extras reach it, and runs
     * it through setup.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertStarted(type, intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits up to 20 s (the app's web calls run on their own threads) for the next screen the app opens. */
    private Intent nextScreen() throws InterruptedException {
        // 200 rounds of 100 ms give the 20 s; intents without a component, such as market links or
        // the Google sign-in action, are taken off the queue and skipped.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(100);
        }
        // Null after the time runs out, which assertStarted reports as no screen opened.
        return null;
    }
}
