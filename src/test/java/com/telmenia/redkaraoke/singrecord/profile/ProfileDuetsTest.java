/*
 * Seeds an open duet or a group on the server for new users, signs one of them in and reads the
 * OpenDuetFragment grid on a profile. The owner reaches her own profile through the home screen's
 * profile button, and the guest reaches the owner's profile through otherProfile. Row views are
 * built straight from the grid's adapter with getView. The checks cover the delete icon's
 * visibility, the activity a tap starts (ChooseSingRecord or GroupWelcomeActivity) and, after a
 * delete, the server's own list. Both tests get the grid through duets(), which returns it only
 * once the fragment and an adapter with at least one item exist.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.alertText;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.id;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.newUser;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.seed;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.text;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.fragment;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.otherProfile;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.GroupWelcomeActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.player.ChooseSingRecord;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Open duets and groups on a profile (OpenDuetFragment, DuetProfileAdapter): list, sing, join, delete. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDuetsTest {

    /** The owner's open duet is listed on her profile; a tap opens the duet recorder (type 2); delete closes it on the server. */
    @Test
    public void ownOpenDuetIsSungOrDeleted() throws Exception {
        String name = newUser("hj34d");
        // The duet is seeded under the server id that id(name) returns for the new user, so it
        // belongs to her profile.
        seed("up_dueto_from_iphone.php", "ss", id(name), "s", "1003", "t", "1", "c", "sing with me");
        UserSession.getInstance().logout();
        // Users made by newUser sign in with the password "pw".
        HomeActivity home = signIn(name, "pw");
        home.findViewById(R.id.buttonProfile).performClick();
        GridView grid = duets(home);
        // getView(0, null, grid) builds a fresh view for the first item; the new user has only the
        // one seeded duet.
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Two Hearts One Song", text(row, R.id.songTitle));
        assertEquals(View.VISIBLE, row.findViewById(R.id.icDelete).getVisibility());

        row.performClick();
        started(ChooseSingRecord.class);
        assertEquals(2, App.getInstance().loadKaraokeInfo().getKaraokeType());

        row.findViewById(R.id.icDelete).performClick();
        // Delete first asks for confirmation in a dialog, and layoutYES confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutYES).performClick();
        // A count of zero shows that the adapter dropped the row; the confirmation alert and the
        // server are checked after that.
        until(() -> grid.getAdapter().getCount() == 0);
        assertEquals(home.getString(R.string.duetodeleted), alertText(ShadowDialog.getLatestDialog()));
        // The server is queried directly, so the check shows the duet was closed there and not
        // only removed from the list.
        assertEquals(0, RedKaraokeWebService.getLastOpenDuets(name, "0").getDuets().size());
    }

    /** A user invited to another's group sees it on that profile without a delete option, and a tap leads to the group's welcome page. */
    @Test
    public void invitedUserJoinsAGroupFromItsProfile() throws Exception {
        // Two new users keep this test apart from the groups and duets of the shared accounts.
        String owner = newUser("hj34g"), guest = newUser("hj34i");
        seed("up_group_from_iphone.php", "ss", id(owner), "s", "1005", "t", "3", "c", "our group", "fi", id(guest));
        UserSession.getInstance().logout();
        signIn(guest, "pw");
        ListProfileActivity profile = otherProfile(owner);
        GridView grid = duets(profile);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Noche de Karaoke", text(row, R.id.songTitle));
        // The owner's row showed icDelete; the guest's row for the same kind of item hides it.
        assertEquals(View.GONE, row.findViewById(R.id.icDelete).getVisibility());
        row.performClick();
        started(GroupWelcomeActivity.class);
    }

    static GridView duets(FragmentActivity activity) throws Exception {
        // The adapter is null-checked before getCount, because the fragment can exist before its
        // grid has an adapter.
        until(() -> fragment(activity, OpenDuetFragment.class) != null && fragment(activity, OpenDuetFragment.class).gridView.getAdapter() != null
                && fragment(activity, OpenDuetFragment.class).gridView.getAdapter().getCount() > 0);
        return fragment(activity, OpenDuetFragment.class).gridView;
    }
}
