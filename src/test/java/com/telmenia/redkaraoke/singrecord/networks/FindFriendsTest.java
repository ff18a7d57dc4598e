package com.telmenia.redkaraoke.singrecord.networks;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.newUser;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.bound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.microsoft.graph.extensions.Contact;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Finding friends (the drawer's and the follow lists' "find friends" screen): phone contacts, Facebook, Microsoft Graph; follow or invite by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

    /** Each test signs in afresh (the session is process-wide). */
    @Before
    public void signOut() {
        // The session is a singleton, so without this the previous test's user would still be
        // signed in when signIn starts.
        UserSession.getInstance().logout();
    }

    /** The phone book: id, name, e-mail (none for the last). */
    static final String[][] PEOPLE = {{"1", "Bobby", "bob@example.com"}, {"2", "Zoe", "zoe." + System.nanoTime() + "@mail.example"}, {"3", "No Mail", null}};

    /** The phone's contacts: the one who sings here can be followed and unfollowed, the other is offered an invitation; one with no e-mail is left out. */
    @Test
    public void findContactsFollowAndInvite() throws Exception {
        // Registers PhoneBook under the contacts authority, so the app's contact queries reach it;
        // it has to be in place before the contacts button is tapped.
        Robolectric.buildContentProvider(PhoneBook.class).create(info());
        signIn(newUser("ff"), "pw").findViewById(R.id.menuSearch).performClick(); // a new user, who follows no one yet; the drawer's find-friends entry
        // started(...) returns the intent the drawer's click sent, so the screen is built with the
        // extras the app itself passes.
        SocialNetworkActivity screen = Robolectric.buildActivity(SocialNetworkActivity.class, started(SocialNetworkActivity.class)).setup().get();
        screen.findViewById(R.id.btnContacts).performClick();
        RecyclerView list = screen.findViewById(R.id.rvFriends);
        // The adapter is set only once the lookup has finished, so poll for it rather than
        // asserting straight away.
        until(() -> list.getAdapter() != null);
        // Three contacts less "No Mail", who has no e-mail row, gives 2 rows.
        assertEquals(2, list.getAdapter().getItemCount());

        View bob = bound(list, 0);
        // The row shows the name he sings under, "bob", not the phone-book name "Bobby".
        assertEquals("bob", text(bob, R.id.tvRkName));
        assertEquals(screen.getString(R.string.follow), text(bob, R.id.icFollow));
        bob.findViewById(R.id.btnFollow).performClick();
        // The label flips as soon as the button is tapped; the server's list is checked separately
        // on the next line.
        assertEquals(screen.getString(R.string.following), text(bob, R.id.icFollow));
        until(() -> AppConfig.favoriteIds.contains("bob"));
        bob.findViewById(R.id.btnFollow).performClick();
        assertEquals(screen.getString(R.string.follow), text(bob, R.id.icFollow));
        until(() -> !AppConfig.favoriteIds.contains("bob"));

        // Zoe's address carries nanoTime, so no account has it and she is an invite row on every
        // run.
        View zoe = bound(list, 1);
        assertEquals(screen.getString(R.string.invite), text(zoe, R.id.icFollow));
        assertEquals(View.GONE, zoe.findViewById(R.id.lyAvatarSocial).getVisibility());
        zoe.findViewById(R.id.btnFollow).performClick();
        // Tapping an invite row leaves its label as it was.
        assertEquals(screen.getString(R.string.invite), text(zoe, R.id.icFollow));

        // A second instance must fill its own list rather than rely on the first screen's adapter.
        SocialNetworkActivity again = open(); // find friends opened once more: its own list fills
        again.findViewById(R.id.btnContacts).performClick();
        until(() -> ((RecyclerView) again.findViewById(R.id.rvFriends)).getAdapter() != null);
    }

    /** Facebook, with a user handed to the sign-in stand-in: the friend who sings here is listed under the Facebook name; friends who don't are left out. */
    @Test
    public void facebookFriendsWhoSingHere() throws Exception {
        // Both values are unique per run; for example, fbid "123456789012345" gives name
        // "fr789012345".
        String fbid = "" + System.nanoTime(), name = "fr" + fbid.substring(fbid.length() - 9);
        // The account is registered with fbid as its Facebook id, so the Facebook lookup can match
        // it; the Home screen signIn returns serves as the Context, and anna stays signed in.
        new RedKaraokeWebService().register(signIn("anna", "anna123"), name, name + "@mail.example", "pw" + name, "1", "1", "1990", "Spain", "Mujer", fbid, "es", false, "", "");
        Session.setUser(new Friend("1", "anna"));
        // "7" + fbid is an id no account has, so only one friend is listed.
        Session.setFriends(Arrays.<GraphUser>asList(new Friend(fbid, "Fiona on Facebook"), new Friend("7" + fbid, "Not Here")));
        try {
            SocialNetworkActivity screen = open();
            screen.findViewById(R.id.btnFacebook).performClick();
            RecyclerView list = screen.findViewById(R.id.rvFriends);
            until(() -> list.getAdapter() != null);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(name, text(bound(list, 0), R.id.tvRkName));
            assertEquals("Fiona on Facebook", text(bound(list, 0), R.id.tvSocialName));
        } finally {
            // The user and friends are set through static calls, so they are cleared here;
            // otherwise they would carry into the other tests, and the no-sign-in test expects no
            // Facebook user.
            Session.setUser(null);
            Session.setFriends(new ArrayList<GraphUser>());
        }
    }

    /** Microsoft Graph, with a user's contacts handed to the sign-in stand-in: the contact who sings here is offered to follow under the name he sings under, the other an invitation. */
    @Test
    public void microsoftContactsWhoSingHere() throws Exception {
        String name = newUser("hm"); // e-mail name@mail.example
        signIn("anna", "anna123");
        // Only the first address belongs to an account; the second adds an "out." prefix, so no
        // account has it.
        com.microsoft.graph.a.c_2.testContacts = Arrays.<com.microsoft.graph.d.a_2>asList(contact("Hugo", name + "@mail.example"), contact("Out", "out." + name + "@mail.example"));
        try {
            SocialNetworkActivity screen = open();
            screen.findViewById(R.id.btnHotmail).performClick();
            RecyclerView list = screen.findViewById(R.id.rvFriends);
            until(() -> list.getAdapter() != null);
            // Unlike the Facebook list, a contact with no account stays in the list as an invite
            // row, so there are 2 rows.
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals(name, text(bound(list, 0), R.id.tvRkName));
            assertEquals(screen.getString(R.string.follow), text(bound(list, 0), R.id.icFollow));
            assertEquals(screen.getString(R.string.invite), text(bound(list, 1), R.id.icFollow));
        } finally {
            // Cleared even when an assertion fails, so later tests start with no contacts set.
            com.microsoft.graph.a.c_2.testContacts = null;
        }
    }

    /**
     * One contact with exactly one e-mail address; the list from Arrays.asList cannot grow.
     */
    private static Contact contact(String name, String mail) {
        Contact c = new Contact();
        c.displayName = name;
        c.emailAddresses = Arrays.asList(new Contact.EmailAddress());
        c.emailAddresses.get(0).address = mail;
        return c;
    }

    /** Facebook and Microsoft sign-in are not available here: no one signs in, so nothing is looked up and no list shows. */
    @Test
    public void socialNetworksWithoutSignInFindNoOne() throws Exception {
        // No Facebook user or Microsoft contacts are set here, so neither network has anyone to
        // look up.
        signIn("anna", "anna123");
        // Built with no intent, unlike open().
        ActivityController<SocialNetworkActivity> controller = Robolectric.buildActivity(SocialNetworkActivity.class).setup();
        SocialNetworkActivity screen = controller.get();
        screen.findViewById(R.id.btnFacebook).performClick();
        screen.findViewById(R.id.btnHotmail).performClick();
        // Runs any work the taps posted, so an adapter set by them would show before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) screen.findViewById(R.id.rvFriends)).getAdapter());
        controller.pause().stop().destroy(); // left with the back key, its sign-in dialog with it
    }

    private static SocialNetworkActivity open() {
        // An explicit intent with no extras, not the one a click would send.
        return Robolectric.buildActivity(SocialNetworkActivity.class, new Intent(RuntimeEnvironment.getApplication(), SocialNetworkActivity.class)).setup().get();
    }

    /**
     * Only the authority is set; that is the key the provider is registered under.
     */
    private static ProviderInfo info() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        return info;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the row
     * has no view with that id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A GraphUser carrying only an id and a name; its JSON is always empty.
     */
    private static final class Friend implements GraphUser {
        private final String id, name;

        Friend(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public JSONObject getInnerJSONObject() { return new JSONObject(); }
    }

    /** The phone's contacts provider as FolderNetwork reads it: contacts, then each one's e-mail rows. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Returning true reports the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI that starts with the e-mail content URI counts as an e-mail query; every
            // other URI is answered as the contacts list.
            boolean emails = uri.toString().startsWith(Email.CONTENT_URI.toString());
            MatrixCursor c = new MatrixCursor(emails ? new String[] {Email.CONTACT_ID, Email.DATA} : new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            // The contacts query ignores the selection and returns all three people. E-mail rows
            // come only for a person with an address, and only when the selection is exactly
            // "contact_id = N" with those spaces. A null selection throws NullPointerException.
            for (String[] p : PEOPLE) {
                if (!emails) c.addRow(new Object[] {p[0], p[1]});
                else if (p[2] != null && selection.equals(Email.CONTACT_ID + " = " + p[0])) c.addRow(new Object[] {p[0], p[2]});
            }
            return c;
        }

        /**
         * Read-only: writes are accepted and ignored.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
