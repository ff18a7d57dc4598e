/*
 * Tests LocaleUtils and ActivityUtils against LoginActivity. The first test maps the device locale
 * to a language code, the second applies a stored language and reports a missing network, and the
 * third follows display rotation with the orientation lock. Locale's default is JVM-wide state, so
 * each test instance saves it and restores it afterwards.
 */
package com.telmenia.redkaraoke.singrecord.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.LoginActivity;
import com.telmenia.redkaraoke.singrecord.LoginJobsTest;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

/** The language and screen rules the login screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {

    /**
     * Captured when JUnit creates the instance for each test, before the test body changes the
     * default.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(before);
    }

    @Test
    public void deviceLanguageFallsBackToEnglishOutsideTheAppLanguages() {
        Locale.setDefault(Locale.FRENCH);
        assertEquals("fr", LocaleUtils.getLanguageCode());
        Locale.setDefault(new Locale("nl"));
        // French is kept as fr while Dutch falls back to en, so fr is among the app's languages
        // and nl is not.
        assertEquals("en", LocaleUtils.getLanguageCode());
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("en", AppPreferences.getLanguage());
        // Setting up LoginActivity under Dutch stores en as the preference and applies it to the
        // activity's configuration.
        assertEquals("en", login.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void storedLanguageIsAppliedAndMissingNetworkIsTold() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppPreferences.setLanguage("it", login);
        // The no-network condition is set before applyLocale, and the alert checked below carries
        // the nointernet2 text.
        LoginJobsTest.noNetwork(login);
        LocaleUtils.applyLocale(login);
        assertEquals("it", login.getResources().getConfiguration().locale.getLanguage());
        // AppConfig.songTitle is expected to hold the applied language code.
        assertEquals("it", AppConfig.songTitle);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.nointernet2), ((TextView) alert.findViewById(R.id.alerttext)).getText().toString());
    }

    @Test
    public void screenOrientationIsLockedToTheCurrentRotation() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ActivityUtils.applyScreenOrientation(login);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.getRequestedOrientation());
        // After a 90-degree rotation the lock becomes reverse portrait, so it follows the current
        // rotation rather than staying portrait.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ActivityUtils.applyScreenOrientation(login);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, login.getRequestedOrientation());
    }
}
