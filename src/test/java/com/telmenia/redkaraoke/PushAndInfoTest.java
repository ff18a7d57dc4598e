package com.telmenia.redkaraoke;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.OldAppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telmenia.redkaraoke.singrecord.internetBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older version's push messages (C2DM) and info page. */
@RunWith(RobolectricTestRunner.class)
public class PushAndInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        loggedOut();
    }

    private Activity enterScreen() throws Exception {
        final Activity start = Robolectric.buildActivity(InitAppActivity.class, new Intent(app, InitAppActivity.class)).setup().get();
        until(() -> start.findViewById(R.id.btnlogin) != null);
        return start;
    }

    /** A push message shows a notification that opens the start, whose screen shows the message once; a week-old one is not shown. */
    @Test
    public void pushMessageIsShownOnceAtTheStart() throws Exception {
        String text = "Contest " + System.nanoTime();
        new C2DMMessageReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", text));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(InitAppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        enterScreen();
        assertEquals(text, alertMessage());
        ShadowAlertDialog.reset();
        enterScreen();
        assertNotEquals(text, alertMessage());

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
        assertTrue(info.getStringExtra("url").startsWith("http://www.songapp.example/android/info.php?language="));
    }
}
