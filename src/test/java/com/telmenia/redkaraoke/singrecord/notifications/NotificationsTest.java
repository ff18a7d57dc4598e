/*
 * Robolectric tests that sign in as seeded users, open notification rows by clicking each row's
 * notificationLayout, and check which activity each notification type starts, with what extras and
 * what karaoke info is saved. item builds rows from bob with a chosen type and recording id, tap
 * clicks one row and returns the intent it started, and page finds a pager page's fragment.
 * SignedInHome's signIn, until, rows and started do the waiting and reading. App and the signed-in
 * user carry over between taps, so each tap's result is read straight after that tap.
 */
package com.telmenia.redkaraoke.singrecord.notifications;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.rows;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.GroupWelcomeActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.messages.DirectMessageActivity;
import com.telmenia.redkaraoke.singrecord.player.ChooseSingRecord;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** Notifications tab: two pages (mine, following) with unread counts; bob's comment opens the recording's comments. */
    @Test
    public void notificationsTabShowsMineAndFollowing() throws Exception {
        HomeActivity home = signIn("anna", "anna123");
        home.findViewById(R.id.buttonNotification).performClick();
        ViewPager pager = home.findViewById(R.id.main_pager);
        // The click may take effect later, so until polls until the pager holds the notifications
        // adapter; reading titles before then would read whatever adapter was there earlier.
        until(() -> pager.getAdapter() instanceof FragmentNotificationsPagerAdapter);
        // Each title must end with an unread count in brackets, e.g. "My notifications (3)"; the
        // regex accepts any count of one or more digits.
        assertTrue(pager.getAdapter().getPageTitle(0).toString().matches("My notifications \\(\\d+\\)"));
        assertTrue(pager.getAdapter().getPageTitle(1).toString().matches("Following \\(\\d+\\)"));

        GridView mine = page(home, pager, 0).getView().findViewById(R.id.gridView);
        // rows gathers every row's R.id.action text; indexOf gives -1 when bob's comment is
        // missing, which the next assert rejects.
        int row = rows(mine.getAdapter(), R.id.action).indexOf("bob commented on your recording");
        assertTrue(row >= 0);
        // A fresh row view is built for that position and its layout clicked, as a user tap would.
        mine.getAdapter().getView(row, null, mine).findViewById(R.id.notificationLayout).performClick();
        Intent comments = started(CommentsActivity.class);
        assertEquals("5001", comments.getStringExtra("recid"));
        // The tap also marks the item read, so its readStatus becomes "1".
        assertEquals("1", ((NotificationItem) mine.getAdapter().getItem(row)).getReadStatus());
        // The following page must have inflated its own grid, which shows that page was created
        // too.
        assertTrue(page(home, pager, 1).getView().findViewById(R.id.gridView) instanceof GridView);
    }

    /** Each type opens what the code opens; an unknown type opens nothing; every tapped one is marked read. */
    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        HomeActivity home = signIn("anna", "anna123");
        // The first argument is the type; only types 4 and 11 get recording 5002, as they open
        // comments, and 99 is the unknown type.
        List<NotificationItem> items = Arrays.asList(item("1", ""), item("2", ""), item("6", ""), item("4", "5002"),
                item("11", "5002"), item("99", ""));
        NotificationAdapter adapter = new NotificationAdapter(home, items);

        // Type 1 opens a direct message thread with bob.
        Intent intent = tap(adapter, 0, DirectMessageActivity.class);
        assertEquals("2", intent.getStringExtra("userFromId"));
        assertEquals("bob", intent.getStringExtra("userFromName"));
        assertEquals("bob", tap(adapter, 1, ListProfileActivity.class).getStringExtra("username"));
        // Types 2 and 6 both open the profile list, but only type 2 passes a username.
        assertFalse(tap(adapter, 2, ListProfileActivity.class).hasExtra("username"));
        intent = tap(adapter, 3, CommentsActivity.class);
        assertEquals("5002", intent.getStringExtra("recid"));
        // The default here is true, so the assert only passes if isLocal was set to false.
        assertFalse(intent.getBooleanExtra("isLocal", true));
        // Type 11 also opens comments, and passes site "en".
        assertEquals("en", tap(adapter, 4, CommentsActivity.class).getStringExtra("site"));

        // For the unknown type, the sleep and looper drain give any late start time to land before
        // checking that nothing started.
        adapter.getView(5, null, null).findViewById(R.id.notificationLayout).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Every item is marked read, including the unknown type that opened nothing.
        for (NotificationItem item : items) assertEquals("1", item.getReadStatus());
    }

    /** Duet types: 8 and 10 open the duet's song to sing with, 13 the group's welcome screen; a duet the server doesn't know opens nothing. */
    @Test
    public void duetTypesOpenTheDuetToJoin() throws Exception {
        HomeActivity home = signIn("anna", "anna123");
        // Types 8 and 10 share duet 7001, type 13 points to group 7002, and the last row is a type
        // 8 duet the server doesn't know.
        NotificationAdapter adapter = new NotificationAdapter(home, Arrays.asList(item("8", "7001"), item("10", "7001"), item("13", "7002"), item("8", "7999")));
        // Both duet types must open ChooseSingRecord and save the duet's info, type 2 with its
        // title.
        for (int i = 0; i < 2; i++) {
            tap(adapter, i, ChooseSingRecord.class);
            assertEquals(2, App.getInstance().loadKaraokeInfo().getKaraokeType());
            assertEquals("Two Hearts One Song", App.getInstance().loadKaraokeInfo().getKaraokeTitle());
        }
        assertEquals("7002", tap(adapter, 2, GroupWelcomeActivity.class).getStringExtra("idGroup"));
        // Type 13 saves karaoke type 6 before opening the group welcome screen.
        assertEquals(6, App.getInstance().loadKaraokeInfo().getKaraokeType());

        // The unknown duet gets a longer wait, then a drained looper, so a late start after the
        // lookup would still show.
        adapter.getView(3, null, null).findViewById(R.id.notificationLayout).performClick();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The bottom bar's badges show the unread messages and notifications that a new message brings. */
    @Test
    public void badgesCountUnreadMessagesAndNotifications() throws Exception {
        // The nanoTime suffix makes the message new on each run, so the check can't match an old
        // message.
        String text = "Badge" + System.nanoTime();
        signIn("bob", "bob123");
        // Bob opens his thread with carla (user id 3) straight from an intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectMessageActivity.class).putExtra("userFromId", "3").putExtra("userFromName", "carla");
        DirectMessageActivity thread = Robolectric.buildActivity(DirectMessageActivity.class, intent).setup().get();
        ((EditText) thread.findViewById(R.id.say)).setText(text);
        thread.findViewById(R.id.icCheck).performClick();
        // Waiting until the sent text shows in the thread means carla signs in only after it went
        // through.
        until(() -> rows(((android.widget.ListView) thread.findViewById(R.id.listView)).getAdapter(), R.id.summary).contains(text));

        HomeActivity home = signIn("carla", "carla123");
        TextView messages = home.findViewById(R.id.num_messages), notes = home.findViewById(R.id.num_notifications);
        // Both badges stay hidden until they have counts; the counts are only checked to be at
        // least 1, since earlier runs may leave more unread.
        until(() -> messages.getVisibility() == View.VISIBLE && notes.getVisibility() == View.VISIBLE);
        assertTrue(Integer.parseInt(messages.getText().toString()) >= 1);
        assertTrue(Integer.parseInt(notes.getText().toString()) >= 1);
    }

    private static NotificationItem item(String type, String recId) {
        // Every field but the type and recording id is fixed; the sender is bob.
        return new NotificationItem("1", type, "0", "bob", "http://img.redkaraoke.com/none.png", "", "", "bob did something", recId, "", "1");
    }

    /**
     * Clicks the row at this position and returns the intent that opening the given activity
     * started.
     */
    private static Intent tap(NotificationAdapter adapter, int position, Class<?> opens) throws Exception {
        adapter.getView(position, null, null).findViewById(R.id.notificationLayout).performClick();
        return started(opens);
    }

    private static Fragment page(HomeActivity home, ViewPager pager, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>"; here the
        // item id is taken as 100 plus the position.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + (100 + position));
    }
}
