package com.telmenia.redkaraoke.singrecord.profile;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.alertText;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Changing the password from PasswordActivity, and passwords with symbols, checked against the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    /**
     * No screen of the app starts PasswordActivity (only the manifest declares it), so it is started as the host would:
     * a repeat that differs and a wrong current password are refused, then the new password is kept on the server.
     */
    @Test
    public void changePasswordRefusesMismatchAndWrongCurrentThenChanges() throws Exception {
        String name = registered("secret1");
        signIn(name, "secret1");
        // Built without extras; the username shown must come from the signed-in session.
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertEquals(name, ((TextView) screen.findViewById(R.id.username)).getText().toString());

        fill(screen, "secret1", "newpass1", "newpass2");
        // A repeat that differs gets the checkpass alert. It is awaited because the dialog may
        // show after the tap returns.
        until(() -> screen.getString(R.string.checkpass).equals(alertText(ShadowDialog.getLatestDialog())));
        fill(screen, "wrong", "newpass1", "newpass1");
        until(() -> "The current password is not correct.".equals(alertText(ShadowDialog.getLatestDialog())));
        // Neither refusal closes the screen.
        assertFalse(screen.isFinishing());

        fill(screen, "secret1", "newpass1", "newpass1");
        until(screen::isFinishing);
        // AppConfig.isLoggedIn reflects only the latest login call. The old password must now fail
        // and the new one succeed.
        new RedKaraokeWebService().login(name, "secret1", "");
        assertFalse(AppConfig.isLoggedIn);
        new RedKaraokeWebService().login(name, "newpass1", "");
        assertTrue(AppConfig.isLoggedIn);
    }

    /** A password with '&' and '+' is kept as typed at sign-up and at login. */
    @Test
    public void passwordWithSymbolsSignsIn() throws Exception {
        String name = registered("se&cret+1");
        // "se" is what a server would get if '&' went unencoded and ended the field, and '+' would
        // turn into a space. This login must fail.
        new RedKaraokeWebService().login(name, "se", "");
        assertFalse(AppConfig.isLoggedIn);
        new RedKaraokeWebService().login(name, "se&cret+1", "");
        assertTrue(AppConfig.isLoggedIn);
    }

    /** Signs a new user up on the server with this password and returns the user name. */
    private static String registered(String password) throws Exception {
        String name = "pw" + System.nanoTime() % 1000000000L;
        // register returns a non-empty answer on success.
        assertFalse(new RedKaraokeWebService().register(Robolectric.buildActivity(Activity.class).setup().get(), name, name + "@mail.example",
                password, "1", "1", "1990", "ES", "M", "", "en", false, "", "").isEmpty());
        return name;
    }

    /** Types the three fields and taps save. */
    private static void fill(Activity screen, String current, String changed, String repeated) {
        ((TextView) screen.findViewById(R.id.oldpw)).setText(current);
        ((TextView) screen.findViewById(R.id.newpw)).setText(changed);
        ((TextView) screen.findViewById(R.id.newpw2)).setText(repeated);
        // Cleared first, so getLatestDialog can't return the alert from the previous fill.
        ShadowDialog.reset();
        tap(screen.findViewById(R.id.btnSaveChanges));
    }
}
