/*
 * Checks the util/api XML parsers against live answers fetched through RedKaraokeWebService, and
 * against truncated or incomplete documents built inline. Most tests need no session, but the
 * home-tab and list-of-recordings tests first call signIn so a session exists before those lists
 * are fetched. Accounts signed up by other tests share the server, so the assertions check
 * containment or known seed ids rather than exact list contents. The helper ids turns parsed items
 * into plain id lists for those checks.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.profile.followers.Follower;
import com.telmenia.redkaraoke.singrecord.recordingStudio.RecordingCategory;
import com.telmenia.redkaraoke.singrecord.videoComments.Recording;
import com.telmenia.redkaraoke.singrecord.videoComments.UserProfile2;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The util/api parsers of recordings, users, tabs and search results on the stand-in server's answers as
 * RedKaraokeWebService fetches them (seed recordings: 5003 anna+bob duet, 5005 carla's group with anna), and on
 * small malformed or incomplete documents.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingParsersTest {

    /** Signs anna in through the app's own UserSession, as the login screens do before these lists are asked for. */
    static Activity signIn() throws InterruptedException {
        // A fresh activity becomes the app's current activity before login, and loginByType is
        // handed this same activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.getInstance().setCurrentActivity(activity);
        final boolean[] done = {false};
        UserSession.getInstance().loginByType(activity, "anna", 0, ok -> done[0] = true);
        // The callback only sets done[0]. Each round idles the main looper and then sleeps 100 ms
        // so background work can post its result. After 200 rounds, about 20 s, the loop gives up,
        // and the activity is returned whether or not the callback came.
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return activity;
    }

    /**
     * Maps parsed items to their song ids in list order, so assertions compare plain strings; an
     * empty input gives an empty list.
     */
    private static List<String> ids(List<SongItem> items) {
        List<String> l = new ArrayList<>();
        for (SongItem s : items) l.add(s.getSongId());
        return l;
    }

    @Test
    public void playRecordingReadsDuetPartnerAndGroupMembers() {
        Recording duet = RedKaraokeWebService.getPlayRecording("5003", "en").getRecording();
        assertEquals("anna", duet.getUserName());
        assertTrue(duet.isDuet());
        assertEquals("bob", duet.getPartnerUsername());
        Recording group = RedKaraokeWebService.getPlayRecording("5005", "en").getRecording();
        assertTrue(group.isGroup());
        List<String> members = new ArrayList<>();
        for (GroupMember m : group.getGroupMembers()) members.add(m.getUsername());
        // Comparing the list's string form also checks order: the group's owner must come before
        // the joined singer.
        assertEquals("[carla, anna]", members.toString());
        // An unknown id and a document cut off inside its id tag both give a null recording, not
        // an exception.
        assertNull(RedKaraokeWebService.getPlayRecording("999999", "en").getRecording());
        assertNull(new RecordingXmlParser("<recording><id>").getRecording());
    }

    @Test
    public void userByUsernameAndSearchOfRecordings() {
        UserProfile2 bob = RedKaraokeWebService.getUserByUsername("bob").getUser();
        assertEquals("bob", bob.getName());
        assertEquals("Manchester", bob.getCity());
        assertFalse(bob.isVip());
        // A user element with only an id and a name is not enough: the parser returns null rather
        // than a partly filled profile.
        assertNull(new UserXmlParser("<user><id>1</id><name>x</name></user>").getUser());

        // The term string itself carries "&exact=1". Both seed recordings must be among the hits,
        // and the found list is the failure message.
        List<String> found = ids(RedKaraokeWebService.searchRecordings("bob&exact=1", "en"));
        assertTrue(found.toString(), found.contains("5002") && found.contains("5003"));
        // A recording element holding only an id is dropped, which leaves an empty list.
        assertTrue(new SearchXmlParser("<results><recording><id>1</id></recording></results>").getRecordings().isEmpty());
    }

    @Test
    public void homeTabsAndStudioTabs() throws Exception {
        Activity activity = signIn();
        TabXmlParser home = RedKaraokeWebService.getHomeRecordings("duet", "0", activity);
        // The keySet string lists tab names in the order the parser stored them, so tab order is
        // checked too.
        assertEquals("[Popular, Latest, Top rated]", home.getRecordingsByTab().keySet().toString());
        assertTrue(ids(home.getRecordingsByTab().get("Latest")).containsAll(Arrays.asList("5003", "5005")));
        assertEquals("latest", home.getOptionByTab("Latest"));
        // Only the sum of the two counts, 11, is fixed; how it splits between Popular and Latest
        // is left open.
        assertEquals(11, home.getCountByTab("Popular") + home.getCountByTab("Latest"));

        List<String> tabs = new ArrayList<>();
        for (RecordingCategory c : RedKaraokeWebService.getKaraokesMenu("0", activity).getTabs()) tabs.add(c.getTitle() + "/" + c.getType());
        assertEquals("[Popular/popular, New/new, Favourites/fav]", tabs.toString());
        // The result of buildUrl(…, true) is what this TabListParser constructor parses. The first
        // tab must include 7001 and the second 7002.
        TabListParser duets = new TabListParser(RedKaraokeWebService.buildUrl(
                "https://www.singing-service.example/api/recording_studio_duets.php?userid=3&language=en&results=20&next=0", true), activity);
        assertTrue(ids(duets.getTabs().get(0).getItems()).contains("7001"));
        assertTrue(ids(duets.getTabs().get(1).getItems()).contains("7002"));
        // a tab without its type ends the list
        assertEquals(1, new TabListParser("<tabs><tab><name>A</name><type>a</type><keywords/></tab><tab><name>B</name></tab></tabs>", activity).getTabs().size());
    }

    @Test
    public void searchEngineAllTabsOrOneKind() {
        // a first page of three: the seed users, not those other tests have signed up since
        ResponseParser all = RedKaraokeWebService.searchEngine("", "", "3", "0", 0);
        // With an empty term and an empty kind, every result kind must come back non-empty, and
        // the three seed users must be among the users.
        assertFalse(all.getSongs().isEmpty());
        assertFalse(all.getSingAlongSongs().isEmpty());
        assertFalse(all.getRecordings().isEmpty());
        assertFalse(all.getDuets().isEmpty());
        List<String> users = new ArrayList<>();
        for (Follower f : all.getUsers()) users.add(f.getUsername());
        assertTrue(users.containsAll(Arrays.asList("anna", "bob", "carla")));
        // With kind "user", only the user list is read, and its first entry must be the searched
        // name; kind "song" must find seed song 1001.
        ResponseParser one = RedKaraokeWebService.searchEngine("carla", "user", "20", "0", 0);
        assertEquals("carla", one.getUsers().get(0).getUsername());
        assertTrue(ids(RedKaraokeWebService.searchEngine("Morning", "song", "20", "0", 0).getSongs()).contains("1001"));
    }

    @Test
    public void listOfRecordingsGetsItsPromoPlaceholder() throws Exception {
        signIn();
        // The last argument, 2, is where the placeholder goes. More than three items means it sits
        // among real recordings: position 2 carries index 2 and reads as saved, while position 0
        // keeps index 0.
        List<SongItem> l = RedKaraokeWebService.getListRecordings("audio", "latest", "0", "kp", 2).getRecordings();
        assertTrue(l.size() > 3);
        assertEquals(2, l.get(2).index);
        assertTrue(l.get(2).isSaved());
        assertEquals(0, l.get(0).index);
        // A document cut off after its first recording tag gives an empty list, with no
        // placeholder added either.
        assertTrue(new RecordingListParser("<search><results><recording>", "kp", 2).getRecordings().isEmpty());
    }
}
