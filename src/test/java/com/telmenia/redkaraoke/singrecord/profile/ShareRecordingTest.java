package com.telmenia.redkaraoke.singrecord.profile;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.fragment;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.recordings;
import static com.telmenia.redkaraoke.singrecord.profile.ProfileTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.profile.recording.RecordingFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing one's own recording from the profile's Recordings tab: to YouTube (Google sign-in stand-in, then the server's upload call) or through the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareRecordingTest {

    /** Each test signs in afresh (the session is process-wide). */
    @Before
    public void signOut() {
        UserSession.getInstance().logout();
    }

    /** A cancelled sign-in uploads nothing and leaves the way open for a new share; a sign-in with a server code goes on to the upload, which ends with the upload message. */
    @Test
    public void signInThenUpload() throws Exception {
        HomeActivity home = signIn("bob", "bob123");
        List<String> titles = recordings(home);
        RecyclerView list = fragment(home, RecordingFragment.class).getView().findViewById(R.id.gvRecording);
        int video = titles.indexOf("Thunder Road Trip");

        shadowOf(home).receiveResult(askToShare(home, list, video), Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(home).receiveResult(askToShare(home, list, video), Activity.RESULT_OK, new Intent().putExtra("serverAuthCode", "code-1"));
        until(() -> home.getString(R.string.uploadsuccessful).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row's share option offers the share sheet with the recording's title and link, as the server describes it. */
    @Test
    public void shareThroughTheShareSheet() throws Exception {
        HomeActivity home = signIn("anna", "anna123");
        List<String> titles = recordings(home);
        RecyclerView list = fragment(home, RecordingFragment.class).getView().findViewById(R.id.gvRecording);
        tap(row(list, titles.indexOf("Morning Light")).itemView.findViewById(R.id.lyOptionShare));
        Intent[] chooser = new Intent[1];
        until(() -> (chooser[0] = shadowOf(home).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Morning Light https://www.redkaraoke.com/recording/5001", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Taps the row's "publish on YouTube" option and returns the Google sign-in the app asks for. */
    private static Intent askToShare(HomeActivity home, RecyclerView list, int position) throws Exception {
        tap(row(list, position).itemView.findViewById(R.id.lyOptionPublishYoutube));
        Intent[] asked = new Intent[1];
        until(() -> (asked[0] = shadowOf(home).getNextStartedActivity()) != null && "com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(asked[0].getAction()));
        return asked[0];
    }
}
