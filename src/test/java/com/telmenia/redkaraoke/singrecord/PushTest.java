/*
 * Robolectric tests follow push registration and delivery. A token is placed in InstanceID before
 * signing in. The RegistrationIntentService that sign-in or a token refresh starts is then found
 * among the started services and run at once with handleIntent, and the kept id is read back from
 * AppPreferences. After each test the token is set back to null, so later tests start with no
 * token. The GCM listener test follows a payload from the notification through the start screens
 * to the home screen's dialog.
 */
package com.telmenia.redkaraoke.singrecord;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.alertText;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.telmenia.redkaraoke.C2DMRegistrationReceiver;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Clearing the token after each test keeps a token from one test from reaching registration in
     * another.
     */
    @After
    public void noToken() {
        InstanceID.setToken(null);
    }

    /** After signing in, the start registers the push token with the server (insertpush) and keeps it once the server says OK. */
    @Test
    public void signInRegistersPushToken() throws Exception {
        String token = "tok" + System.nanoTime();
        InstanceID.setToken(token);
        signIn("anna", "anna123");
        // startedService returns the registration service that sign-in started, and handleIntent
        // runs it on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, startedService(RegistrationIntentService.class)).handleIntent();
        assertEquals(token, AppPreferences.getC2dmRegistrationId());
    }

    /** A token refresh registers again; with no token to be had nothing is kept; the older version's C2DM receiver keeps its id on OK. */
    @Test
    public void tokenRefreshAndOlderReceiver() throws Exception {
        signIn("bob", "bob123");
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) ;
        // The loop above emptied the services started by sign-in, so the next registration service
        // found is the one this refresh starts.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        Robolectric.buildIntentService(RegistrationIntentService.class, startedService(RegistrationIntentService.class)).handleIntent();
        // This test set no token and the one before cleared it, so registration gets none and the
        // stored id stays "".
        assertEquals("", AppPreferences.getC2dmRegistrationId());

        String id = "c2dm" + System.nanoTime();
        // The older receiver takes the id from the "registration_id" extra. The poll below reads
        // it from the "SFTBLT.CFG" preferences under "c2dm_registrationId".
        new C2DMRegistrationReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id));
        until(() -> id.equals(app.getSharedPreferences("SFTBLT.CFG", 0).getString("c2dm_registrationId", ""))); // registered on a worker thread
    }

    /** A push message shows a notification with its text that opens the start; the home screen then shows the message once. */
    @Test
    public void pushMessageShowsNotificationOpeningTheStart() throws Exception {
        String text = "New duet contest " + System.nanoTime();
        signIn("carla", "carla123");
        // The listener gets the payload as the message text. The notification is read back with id
        // 0.
        Robolectric.buildService(MyGcmListenerService.class, new Intent().putExtra("from", "1234").putExtra("payload", text)).create().startCommand(0, 1);

        Application app = RuntimeEnvironment.getApplication();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(text, shadowOf(n).getContentText().toString());
        // getSavedIntent shows which activity tapping the notification would start, here
        // LoadingScreenActivity.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoadingScreenActivity.class.getName(), opens.getComponent().getClassName());

        // HomeActivity is built from the intent the loading screen started, and only then does it
        // show the message.
        Robolectric.buildActivity(LoadingScreenActivity.class, opens).setup();
        Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup();
        assertTrue(shown(text));
        // The shown-dialog record is cleared first, so the next check sees only what a new
        // HomeActivity shows; nothing means the message is shown once.
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertFalse(shown(text));
    }

    /**
     * Each started service that does not match is dropped from the queue while searching. If none
     * matches, the test fails with an AssertionError naming the type.
     */
    private static Intent startedService(Class<?> type) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /**
     * The check is true when any shown dialog's text equals the message exactly.
     */
    private static boolean shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (text.equals(alertText(d))) return true;
        return false;
    }
}
