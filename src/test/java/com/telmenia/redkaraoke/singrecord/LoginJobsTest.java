package com.telmenia.redkaraoke.singrecord;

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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.concurrent.Callable;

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

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    // --- job 1: auto-login on start ---

    @Test
    public void startWithStoredPasswordLogsInAndOpensHome() throws Exception {
        store("anna", "anna123", "", "", "");
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        assertStarted(HomeActivity.class, nextScreen());
        assertEquals("anna", UserSession.getInstance().getUserName());
    }

    @Test
    public void startWithoutStoredLoginOpensLoginScreen() throws Exception {
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        assertStarted(LoginActivity.class, nextScreen());
    }

    /** The stored ids are tried in the code's order, each social one only with a stored user name and while not muted. */
    @Test
    public void startChoosesLoginByStoredPasswordThenFacebookThenGoogleId() throws Exception {
        store("carla", "", "", "carla@example.com", "unknown-insta");
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        assertStarted(HomeActivity.class, nextScreen());
        assertEquals("carla", UserSession.getInstance().getUserName());

        store("carla", "wrong", "", "carla@example.com", "");
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        assertStarted(LoginActivity.class, nextScreen());

        store("carla", "", "unknown-fb", "carla@example.com", "");
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        assertStarted(LoginActivity.class, nextScreen());

        store("", "", "", "carla@example.com", "");
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        assertStarted(LoginActivity.class, nextScreen());

        store("carla", "", "", "carla@example.com", "");
        AppConfig.isMuted = true;
        try {
            Robolectric.buildActivity(LoadingScreenActivity.class).setup();
            assertStarted(LoginActivity.class, nextScreen());
        } finally {
            AppConfig.isMuted = false;
        }
    }

    @Test
    public void startWithoutNetworkShowsAlertAndOpensNothing() throws Exception {
        store("anna", "anna123", "", "", "");
        noNetwork(app);
        Activity loading = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
        assertEquals(app.getString(R.string.nointernet2), alertText());
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) tap(shown.get(i).findViewById(R.id.layoutOK));
        }
        assertTrue(loading.isFinishing());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // --- job 2: user name and password ---

    /** F8: the app itself signs in a seed user from the login screens and lands on home. */
    @Test
    public void loginWithUserNameAndPasswordLandsOnHome() throws Exception {
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        Activity login = open(nextScreen(), LoginActivity.class);
        tap(login.findViewById(R.id.btnRK));
        Activity userPass = open(nextScreen(), LoginUserPassActivity.class);
        ((EditText) userPass.findViewById(R.id.username_value)).setText(" bob ");
        ((EditText) userPass.findViewById(R.id.password_value)).setText("bob123");
        tap(userPass.findViewById(R.id.btnSignIn));
        HomeActivity home = open(nextScreen(), HomeActivity.class);
        assertFalse(home.isFinishing());
        assertEquals("bob", UserSession.getInstance().getUserName());
        assertEquals("bob", app.getSharedPreferences("SFTBLT.CFG", 0).getString("rk_username", ""));
    }

    @Test
    public void loginRejectsWrongPasswordAndEmptyFields() throws Exception {
        Activity userPass = Robolectric.buildActivity(LoginUserPassActivity.class).setup().get();
        EditText name = userPass.findViewById(R.id.username_value), password = userPass.findViewById(R.id.password_value);
        name.setText("anna");
        password.setText("wrong");
        tap(userPass.findViewById(R.id.btnSignIn));
        waitFor(() -> app.getString(R.string.user_incorrect).equals(alertText()));
        assertNull(shadowOf(app).getNextStartedActivity());

        password.setText(" ");
        tap(userPass.findViewById(R.id.btnSignIn));
        assertEquals(app.getString(R.string.user_black), alertText());
        name.setText("");
        password.setText("anna123");
        tap(userPass.findViewById(R.id.btnSignIn));
        assertEquals(app.getString(R.string.user_black), alertText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // --- job 4: sign up with e-mail ---

    @Test
    public void signUpWithEmailCreatesAccountAndOpensHome() throws Exception {
        String name = "new" + System.nanoTime() % 1000000000L;
        Activity signUp = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        fill(signUp, name + "@mail.example", name, "secret1");
        ((CheckBox) signUp.findViewById(R.id.chkLegalConditions)).setChecked(true);
        tap(signUp.findViewById(R.id.signUp));
        assertStarted(HomeActivity.class, nextScreen());
        assertEquals(name, UserSession.getInstance().getUserName());
        assertTrue(new RedKaraokeWebService().login(name, "secret1", ""));
    }

    /** Unchecked terms open the terms dialog; accepting it signs up. */
    @Test
    public void signUpAsksForTermsFirst() throws Exception {
        String name = "terms" + System.nanoTime() % 1000000000L;
        Activity signUp = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        fill(signUp, name + "@mail.example", name, "secret1");
        tap(signUp.findViewById(R.id.signUp));
        Dialog terms = ShadowDialog.getLatestDialog();
        assertNotNull(terms.findViewById(R.id.tvTermsAndConditions));
        terms.findViewById(R.id.lyOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) signUp.findViewById(R.id.chkLegalConditions)).isChecked());
        assertStarted(HomeActivity.class, nextScreen());
        assertEquals(name, UserSession.getInstance().getUserName());
    }

    @Test
    public void signUpRejectsTakenNameTakenEmailAndInvalidFields() throws Exception {
        Activity signUp = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        ((CheckBox) signUp.findViewById(R.id.chkLegalConditions)).setChecked(true);

        fill(signUp, "someone@mail.example", "anna", "secret1");
        tap(signUp.findViewById(R.id.signUp));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnuserNameAvailbleFromName) != null);
        Dialog exists = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.userexists), ((TextView) exists.findViewById(R.id.alerttext)).getText().toString());
        String suggested = ((TextView) exists.findViewById(R.id.btnuserNameAvailbleFromName)).getText().toString();
        assertEquals("someone", suggested);
        tap(exists.findViewById(R.id.userNameAvailbleFromName));
        assertEquals(suggested, ((EditText) signUp.findViewById(R.id.userName)).getText().toString());

        fill(signUp, "bob@example.com", "fresh" + System.nanoTime() % 100000L, "secret1");
        tap(signUp.findViewById(R.id.signUp));
        waitFor(() -> app.getString(R.string.emailexists).equals(alertText()));

        fill(signUp, "bad@mail", "a.", "");
        tap(signUp.findViewById(R.id.signUp));
        assertEquals(app.getString(R.string.regko1) + app.getString(R.string.regko2) + app.getString(R.string.regko3)
                + app.getString(R.string.regko6), alertText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // --- job 5: forgotten password ---

    @Test
    public void forgottenPasswordOpensRecoveryPageInBrowser() throws Exception {
        Activity userPass = Robolectric.buildActivity(LoginUserPassActivity.class).setup().get();
        tap(userPass.findViewById(R.id.btnForgotPassword));
        Activity browser = open(shadowOf(app).getNextStartedActivity(), internetBrowser.class);
        String url = shadowOf((android.webkit.WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("https://www.singing-app.example/android/lostpw.php?language=" + AppConfig.songTitle, url);
    }

    // --- job 6: app language ---

    @Test
    public void chosenLanguageIsStoredAndApplied() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.linearLayoutRegLan).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        Activity languages = open(pick, ListLanguages.class);
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(app.getResources().getStringArray(R.array.language_array).length, list.getAdapter().getCount());
        list.performItemClick(null, 5, 5);
        assertTrue(languages.isFinishing());
        shadowOf(login).receiveResult(pick, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        assertEquals("de", app.getSharedPreferences("SFTBLT.CFG", 0).getString("myLanguage", ""));
        Activity again = open(shadowOf(app).getNextStartedActivity(), LoginActivity.class);
        assertEquals("de", again.getResources().getConfiguration().locale.getLanguage());
        assertEquals("de", AppConfig.songTitle);
        assertEquals(app.getString(R.string.aleman), ((TextView) again.findViewById(R.id.btnlanguage)).getText().toString());
    }

    // --- job 10: leave the app from home ---

    @Test
    public void backOnHomeAsksBeforeLeaving() throws Exception {
        store("carla", "carla123", "", "", "");
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        HomeActivity home = open(nextScreen(), HomeActivity.class);
        home.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.stopapp), ((TextView) ask.findViewById(R.id.alerttext)).getText().toString());
        tap(ask.findViewById(R.id.layoutNO));
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.layoutYES));
        assertTrue(home.isFinishing());
    }

    // --- helpers ---

    private void store(String user, String password, String facebookId, String googleEmail, String instagramId) {
        app.getSharedPreferences("SFTBLT.CFG", 0).edit().clear().putString("rk_username", user).putString("rk_password", password)
                .putString("rk_facebookid", facebookId).putString("rk_googleemail", googleEmail).putString("rk_instagramid", instagramId).commit();
    }

    public static void noNetwork(Context context) {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setActiveNetworkInfo(null);
    }

    private static void fill(Activity activity, String email, String name, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.userName)).setText(name);
        ((EditText) activity.findViewById(R.id.pass)).setText(password);
    }

    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.alerttext);
        return text == null ? null : text.getText().toString();
    }

    private static void assertStarted(Class<?> type, Intent intent) {
        assertNotNull("no screen opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertStarted(type, intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** Waits up to 20 s (the app's web calls run on their own threads) for the next screen the app opens. */
    private Intent nextScreen() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(100);
        }
        return null;
    }
}
