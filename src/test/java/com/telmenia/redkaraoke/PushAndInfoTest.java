package com.telmenia.redkaraoke;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.OldAppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAds;

import com.telmenia.redkaraoke.singrecord.internetBrowser;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The older version's push messages (C2DM), info page, its hub's prompts (update, rating, monthly count) and ads. */
@RunWith(RobolectricTestRunner.class)
public class PushAndInfoTest {

    @After
    public void settle() {
        OldAppTesting.settled();
    }

    /**
     * All intents, preferences and system services in these tests belong to this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        loggedOut();
    }

    /**
     * The start screen counts as entered once its login button exists.
     */
    private Activity enterScreen() throws Exception {
        final Activity start = Robolectric.buildActivity(InitAppActivity.class, new Intent(app, InitAppActivity.class)).setup().get();
        until(() -> start.findViewById(R.id.btnlogin) != null);
        return start;
    }

    /** A push message shows a notification that opens the start, whose screen shows the message once; a week-old one is not shown. */
    @Test
    public void pushMessageIsShownOnceAtTheStart() throws Exception {
        String text = "Contest " + System.nanoTime();
        // The payload extra carries the message text.
        new C2DMMessageReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", text));
        // The notification is read under id 0. Its tap opens the start screen.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(InitAppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        enterScreen();
        assertEquals(text, alertMessage());
        // Clears the latest dialog so that alertMessage cannot report the first start's dialog
        // again.
        ShadowAlertDialog.reset();
        enterScreen();
        assertNotEquals(text, alertMessage());

        // A message stored 8 days ago (8 × 24 × 3600 × 1000 = 691,200,000 ms) is older than a week
        // and must not be shown.
        app.getSharedPreferences("SFTBLT.CFG", 0).edit().putString("c2dm_message", text)
                .putLong("c2dm_messageTime", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
        enterScreen();
        assertNotEquals(text, alertMessage());
    }

    /** The Karaokes page's info button opens the info page in the user's language. */
    @Test
    public void infoPageOpensInTheBrowser() throws Exception {
        Activity karaokes = Robolectric.buildActivity(KaraokeActivity.class, new Intent(app, KaraokeActivity.class)).setup().get();
        tap(karaokes.findViewById(R.id.btnShowInfo));
        Intent info = nextScreen();
        assertStarted(internetBrowser.class, info);
        // Only the prefix is checked, because the language value depends on the device's locale.
        assertTrue(info.getStringExtra("url").startsWith("http://www.songapp.example/android/info.php?language="));
    }

    /** A non-VIP's recording and duet pages fetch the full-screen ad from the ad stand-in (which has none to give); a VIP's fetch none. */
    @Test
    public void adsAreFetchedForNonVipOnly() throws Exception {
        signedIn("carla", "carla123");
        // A non-VIP gets one failed fetch of "RK Video" per page, so two in all.
        assertEquals(Arrays.asList("RK Video", "RK Video"), adsFetched());
        String vip = newUser();
        groupOnServer(vip, "VIP");
        signedIn(vip, "pw");
        assertEquals(new ArrayList<String>(), adsFetched());
    }

    /** The ad spaces the two pages fetch as they are created: the stand-in answers each fetch with a failure to the ad listener. */
    private List<String> adsFetched() {
        final List<String> spaces = new ArrayList<>();
        for (Class<? extends Activity> page : Arrays.asList(FichaRecordingActivity.class, FichaDuetoActivity.class)) {
            // The duet page needs a duet's id, and the recording page needs a recording's id.
            Robolectric.buildActivity(page, new Intent(app, page).putExtra("recID", page == FichaDuetoActivity.class ? "7001" : "5001")).create();
            // The listener is a proxy, so only spaceDidFailToReceiveAd has to be handled. Every
            // other callback answers null.
            FlurryAds.setAdListener((FlurryAdListener) java.lang.reflect.Proxy.newProxyInstance(FlurryAdListener.class.getClassLoader(), new Class<?>[]{FlurryAdListener.class},
                    (proxy, method, args) -> method.getName().equals("spaceDidFailToReceiveAd") ? spaces.add((String) args[0]) : null));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return spaces;
    }

    /** A VIP is asked to rate the app when a list opens a second time in the third counted run; a non-VIP never is. */
    @Test
    public void ratingIsAskedOfVipOnTheThirdRun() throws Exception {
        // Both users start from run count 2. The second list opening in the new run makes it 3,
        // and only the VIP is then asked to rate.
        String vip = newUser();
        groupOnServer(vip, "VIP");
        for (String user : new String[]{"carla", vip}) {
            signedIn(user, user.equals(vip) ? "pw" : "carla123");
            // Starting from run count 2 makes this run the third counted one.
            app.getSharedPreferences("SFTBLT.CFG", 0).edit().putInt("numExec", 2).commit();
            AppConfig.launchCount = 0; // a new run of the app
            // Resetting these two fields makes the next list behave as the first screen of a fresh
            // run.
            AppConfig.startupHandled = false;
            ShadowDialog.reset();
            Intent free = new Intent(app, ListItemsActivity.class).putExtra("ListType", 1);
            ListItemsActivity first = Robolectric.buildActivity(ListItemsActivity.class, free).create().get();
            // The first list of the run must not ask for a rating yet.
            assertTrue(!shown(R.string.promooverlaysubtitle3));
            ListItemsActivity second = Robolectric.buildActivity(ListItemsActivity.class, free).create().get();
            assertEquals(3, app.getSharedPreferences("SFTBLT.CFG", 0).getInt("numExec", 0));
            assertEquals(user.equals(vip), shown(R.string.promooverlaysubtitle3));
            // The lists' loads end (and close their progress dialogs) within this test, not in the next one.
            until(() -> !first.progressDialog.isShowing() && !second.progressDialog.isShowing());
        }
    }

    /** Whether a dialog with this message has been shown since the last reset. */
    private static boolean shown(int message) {
        // Dialogs are matched by message text. Other kinds of dialog and other messages are
        // ignored.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && text(message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return true;
        return false;
    }

    /** The stand-in server's setting of the given name (its catalog.tsv row), as the server reads it for version.php/settings.php. */
    @SuppressWarnings("unchecked")
    private static String[] setting(String key) throws Exception {
        // Rows are ["setting", name, value]. The row array itself is returned, so writing to index
        // 2 changes what the server answers.
        for (String[] row : (List<String[]>) com.telmenia.redkaraoke.singrecord.SignedInHome.server("catalog")) if (row[0].equals("setting") && row[1].equals(key)) return row;
        // An unknown setting name fails the test.
        throw new AssertionError(key);
    }

    /** The hub as the start opens it; created only, since its tabs can't embed activities under Robolectric. */
    private ActivityController<RedKaraokeActivity> hub() {
        return Robolectric.buildActivity(RedKaraokeActivity.class, new Intent(app, RedKaraokeActivity.class)).create();
    }

    /** The hub asks for an update when the server names a newer version than 2.21, and not for the same one. */
    @Test
    public void newerServerVersionAsksForAnUpdate() throws Exception {
        signedIn("anna", "anna123");
        ShadowDialog.reset();
        hub();
        // The server's own version must not trigger the update prompt.
        assertTrue(!shown(R.string.expiredapp));
        String[] version = setting("version");
        String current = version[2];
        // The original value is written back in finally, so later tests see the usual version.
        version[2] = "2.3";
        try {
            hub();
            assertTrue(shown(R.string.expiredapp));
        } finally {
            version[2] = current;
        }
    }

    /** In the second session of this version that switches tabs, the hub asks for a rating; the first session doesn't. */
    @Test
    public void ratingIsAskedInTheSecondSession() throws Exception {
        signedIn("anna", "anna123");
        AppConfig.feedbackShown = false; // another test's hub may not have been closed
        ShadowDialog.reset();
        // Each pass creates a hub, switches a tab and destroys it. Only the second pass may ask
        // for a rating.
        for (int session = 1; session <= 2; session++) {
            ActivityController<RedKaraokeActivity> hub = hub();
            hub.get().switchTab(1); // as the Home page's buttons switch tabs: a switch counts as two visits
            assertEquals(session == 2, shown(R.string.promooverlaysubtitle3));
            // Destroying the hub ends the session before the next one starts.
            hub.destroy();
        }
    }

    /** The month's count of sung songs starts at the server's allowance on the first run, stays within the month and is reset in a new one. */
    @Test
    public void monthlyCountIsResetInANewMonth() throws Exception {
        signedIn("anna", "anna123");
        SharedPreferences prefs = app.getSharedPreferences("SFTBLT.CFG", 0);
        Calendar now = Calendar.getInstance();
        hub();
        // On the first run the count starts at the server's "timespermonth" allowance, and the
        // current month is stored with it.
        assertEquals(Integer.parseInt(setting("timespermonth")[2]), prefs.getInt("numTimesMonth", -1));
        assertEquals(now.get(Calendar.MONTH), prefs.getInt("monthTimesMonth", -1));
        // Within the same month the stored count is kept as it is.
        prefs.edit().putInt("numTimesMonth", 3).commit();
        hub();
        assertEquals(3, prefs.getInt("numTimesMonth", -1));
        // A stored year one behind the current one makes the hub treat this as a new month. The
        // count drops to 0 and the year is updated.
        prefs.edit().putInt("yearTimesMonth", now.get(Calendar.YEAR) - 1).commit();
        hub();
        assertEquals(0, prefs.getInt("numTimesMonth", -1));
        assertEquals(now.get(Calendar.YEAR), prefs.getInt("yearTimesMonth", -1));
    }
}
