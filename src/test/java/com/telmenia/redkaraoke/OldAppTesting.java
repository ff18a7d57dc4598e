package com.telmenia.redkaraoke;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the older version's tests: taps, waits for the web threads, screens started. */
final class OldAppTesting {
    /**
     * Holds only static steps and is never instantiated.
     */
    private OldAppTesting() {
    }

    /** Logged out, no stored login, settings to be read again from the server. */
    static void loggedOut() {
        // commit() is used instead of apply() so the cleared login is written before anything
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("SFTBLT.CFG", 0).edit().clear().commit();
        AppConfig.isLoggedIn = false;
        // AppConfig keeps the session in static fields, which clearing the preferences doesn't
        // reset. They are set back by hand.
        AppConfig.userName = AppConfig.userId = AppConfig.userGroup = AppConfig.membership = AppConfig.accountType = "";
        AppConfig.remoteSettings = AppConfig.cachedProfile = null;
        // The loop below drains every started screen still queued, so nextScreen() only sees
        // screens from this test.
        AppConfig.loginRequired = false;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Signed in as the user through InitAppActivity's stored-login start, as on a returning device. */
    static void signedIn(String user, String password) throws Exception {
        // Starts from a clean state so no earlier user's group or settings carry over.
        loggedOut();
        RuntimeEnvironment.getApplication().getSharedPreferences("SFTBLT.CFG", 0).edit()
                .putString("rk_username", user).putString("rk_password", password).commit();
        // InitAppActivity reads the stored name and password and logs in as a returning device
        // would.
        Robolectric.buildActivity(InitAppActivity.class, new Intent(RuntimeEnvironment.getApplication(), InitAppActivity.class)).setup();
        // Login is complete once the start screen opens RedKaraokeActivity.
        assertStarted(RedKaraokeActivity.class, nextScreen());
    }

    /** A new user signed up on the stand-in server through the app's client; returns the name (password "pw"). */
    static String newUser() {
        // For example, a nanoTime of 123456789012345 gives "o789012345": at most nine digits after
        // the "o".
        String name = "o" + System.nanoTime() % 1000000000L;
        org.junit.Assert.assertNotEquals("", new com.telmenia.api.ApiClient().register(null, name, name + "@example.com", "pw", "", "", "", "Spain", "", "", "en", null));
        return name;
    }

    /** The stand-in server's own user group state (the users.tsv "group" column) set to VIP for a test's own user. */
    @SuppressWarnings("unchecked")
    static void groupOnServer(String name, String group) throws Exception {
        // Every server user with this name gets the group. The server answers it at the next
        // login.
        for (java.util.Map<String, String> u : ((java.util.Map<String, java.util.Map<String, String>>) com.telmenia.redkaraoke.singrecord.SignedInHome.server("users")).values())
            if (name.equals(u.get("name"))) u.put("group", group);
    }

    static Intent nextScreen() throws Exception {
        // A one-element array lets the lambda store the intent it pops.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity() removes the intent it returns, so it is caught in the same call
        // that checks it.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Closes the dialogs this test's screens left open, as leaving those screens would: their worker threads dismiss
     * them once a load ends, and a dismissal left for a later test breaks that test's main looper.
     */
    static void settled() {
        // Posted tasks run first, so dialogs they show are closed as well.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only dialogs still showing are dismissed.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Checks which screen the intent starts before building that screen.
        assertStarted(type, intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void assertStarted(Class<?> type, Intent intent) {
        assertNotNull("no screen opened", intent);
        // Compares class names, because the intent holds only the component name.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * For RedKaraokeActivity's tabs: Robolectric's own ShadowTabHost keeps tab specs in a list, puts no indicator in
     * the TabWidget and starts no tab activity. With these shadows (@Config(shadows = {RealTabHost.class,
     * RealTabSpec.class, RealParent.class, NoSdkSandbox.class})) Android's real TabHost runs and LocalActivityManager
     * embeds the tab activities, whose getParent() is the tab host; NoSdkSandbox answers the SDK-sandbox check the embedding makes, which Robolectric can't answer.
     */
    @org.robolectric.annotation.Implements(android.widget.TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    /**
     * An empty shadow, so Android's real TabSpec code runs.
     */
    @org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Robolectric's ShadowActivity answers getParent() from a field LocalActivityManager never sets; this answers the tab host, as Android does. */
    @org.robolectric.annotation.Implements(Activity.class)
    public static class RealParent extends org.robolectric.shadows.ShadowActivity {
        @org.robolectric.annotation.RealObject
        private Activity self;

        @org.robolectric.annotation.Implementation
        protected Activity getParent() {
            // Reads the parent straight from Activity's own field, which LocalActivityManager
            // sets.
            return org.robolectric.util.ReflectionHelpers.getField(self, "mParent");
        }
    }

    /**
     * Needed for the embedding done by LocalActivityManager.
     */
    @org.robolectric.annotation.Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @org.robolectric.annotation.Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context context, Intent intent) {
            // Never treats an intent as an SDK-sandbox activity.
            return false;
        }
    }
}
