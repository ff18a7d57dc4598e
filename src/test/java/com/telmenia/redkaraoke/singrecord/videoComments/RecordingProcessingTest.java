/*
 * Checks that a recording whose server row has processing set to "1" opens on the comments page
 * with the lyProcessing layout visible and the icPlay button gone. It uploads a new recording for
 * a fresh user and sets the processing value in the row map before the page opens. The finally
 * block puts "0" back whether or not the assertions pass.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.id;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.newUser;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.serverRow;
import static com.telmenia.redkaraoke.singrecord.profile.OwnRecordingsTest.upload;
import static com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivityTest.id;
import static com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivityTest.open;
import static com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A recording the server still processes (rec_processing 1, its video not there yet): the page shows the wait, not the play button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RecordingProcessingTest {

    @Test
    public void stillProcessingRecordingCannotBePlayedYet() throws Exception {
        // Two statically imported id methods are in scope, and Java picks between them by
        // arguments: the one-argument call here comes from OwnRecordingsTest, and the two-argument
        // id(page, name) calls come from CommentsActivityTest.
        String recid = upload(id(newUser("hj34p")), "1002", "3", "just sent");
        Map<String, String> rec = serverRow("recs", recid);
        rec.put("processing", "1");
        try {
            CommentsActivity page = open(recid);
            // The lambda returns page only once lyProcessing is VISIBLE and null before that, so
            // assertNotNull requires waitFor to come back with the page.
            assertNotNull(waitFor(() -> page.findViewById(id(page, "lyProcessing")).getVisibility() == View.VISIBLE ? page : null));
            // The play icon is checked only after the wait, so it is tested in the state the page
            // shows for a recording that is still processing.
            assertEquals(View.GONE, page.findViewById(id(page, "icPlay")).getVisibility());
        } finally {
            // This runs even when an assertion fails, so the row's processing value never stays at
            // "1".
            rec.put("processing", "0");
        }
    }
}
