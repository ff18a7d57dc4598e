/*
 * Checks the list parsers in two ways: lists fetched through the static RedKaraokeWebService
 * getters, and parser objects built directly over short XML strings. Each parser takes its XML in
 * the constructor and exposes the result through a getter such as getItems, getFollowers,
 * getDuets, getMessages, getNotifications or getComments. The hand-written cases pin down which
 * missing or bad field cuts a list short, and show that a truncated or empty document yields an
 * empty list.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.messages.MessageItem;
import com.telmenia.redkaraoke.singrecord.notifications.NotificationItem;
import com.telmenia.redkaraoke.singrecord.profile.followers.Follower;
import com.telmenia.redkaraoke.singrecord.videoComments.VideoComment;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The flat list parsers of util/api (one element per item, required fields stop the list) on the stand-in
 * server's answers as RedKaraokeWebService fetches them, and on small malformed or incomplete documents.
 */
@RunWith(RobolectricTestRunner.class)
public class ListParsersTest {

    @Test
    public void categoriesGenresCarryImagesLanguagesCodesSortedByName() {
        List<ApiStringGroup> genres = RedKaraokeWebService.getGenres().getItems();
        // ApiStringGroup's second field holds the name, and Pop comes first in name order.
        assertEquals("Pop", genres.get(0).second);
        assertTrue(genres.get(0).third.endsWith("/img/genre/1.png"));
        // A genre carries no code, so its fourth field is the empty string.
        assertEquals("", genres.get(0).fourth);
        List<String> names = new ArrayList<>();
        for (ApiStringGroup g : RedKaraokeWebService.getLanguages().getItems()) names.add(g.second + "=" + g.fourth);
        // Each language's code is in the fourth field, and the names come out alphabetically.
        assertEquals("[English=en, Portuguese=pt, Spanish=es]", names.toString());
        // a language without its code ends the list; a broken document gives none
        assertEquals(1, new CategoryListParser("<r><language><id>1</id><name>A</name><code>a</code></language>"
                + "<language><id>2</id><name>B</name></language><language><id>3</id><name>C</name><code>c</code></language></r>", "language").getItems().size());
        assertTrue(new CategoryListParser("<r><genre>", "genre").getItems().isEmpty());
    }

    @Test
    public void followersReadFromFansWithOptionalGenreAndCity() {
        List<String> fans = new ArrayList<>();
        // Each fan is joined as username/city, so one contains check covers both fields.
        for (Follower f : RedKaraokeWebService.getFans("anna", 20, "0").getFollowers()) fans.add(f.getUsername() + "/" + f.getCity());
        assertTrue(fans.toString(), fans.contains("bob/Manchester"));
        List<Follower> l = new FollowerListParser("<r><user><id>9</id><name>x</name><genre/><city/><country>ES</country><num_fans>1</num_fans>"
                + "<num_recordings>2</num_recordings><avatar>a.jpg</avatar></user><user><id>8</id><name>y</name><genre/><city/></user></r>").getFollowers();
        // The second user lacks country, fan count, recording count and avatar, so only the first
        // is kept. Empty genre and city elements do not stop the list.
        assertEquals(1, l.size());
        assertEquals("", l.get(0).getCity());
        assertEquals("ES", l.get(0).getCountry());
        // An empty string also parses to no followers.
        assertTrue(new FollowerListParser("").getFollowers().isEmpty());
    }

    @Test
    public void openDuetsParseWithOptionalYtAndStopAtABadCount() {
        List<String> ids = new ArrayList<>();
        for (SongItem d : RedKaraokeWebService.getLastOpenDuets("bob", "0").getDuets()) ids.add(d.getSongId());
        assertTrue(ids.toString(), ids.contains("7001"));
        // The template leaves the id and the recorded count as %s, so one duet can carry a
        // non-numeric count.
        String duet = "<duet><id>%s</id><title>t</title><artist>a</artist><user>u</user><duet_days_left>3</duet_days_left>"
                + "<duet_thumbnail>i</duet_thumbnail><duet_recorded_times>%s</duet_recorded_times><song_id>1</song_id><duet_type>1</duet_type>"
                + "<group>Free</group><avatar>v</avatar><duet_file>f</duet_file><isgroup>1</isgroup><yt>abc</yt></duet>";
        // Duet 2's count, many, is not a number, so the list ends after duet 1 and duet 3 is never
        // reached, leaving size 1.
        List<SongItem> l = new DuetsParser("<r>" + String.format(duet, "1", "2") + String.format(duet, "2", "many") + String.format(duet, "3", "0") + "</r>").getDuets();
        assertEquals(1, l.size());
        assertEquals("1", l.get(0).getSongId());
    }

    @Test
    public void messagesAndNotificationsFromTheServer() throws Exception {
        // Signs in through RecordingParsersTest.signIn before any messages are read.
        RecordingParsersTest.signIn();
        boolean fromBob = false;
        // fromBob becomes true if any message in the list is from bob.
        for (MessageItem m : RedKaraokeWebService.getPrivateMessages("1").getMessages()) fromBob |= m.getUsername().equals("bob");
        assertTrue(fromBob);
        // The thread between user 1 and bob must hold at least two messages.
        assertTrue(RedKaraokeWebService.getPrivateMessagesThread("1", "bob").getMessages().size() >= 2);
        // a message without its text keeps an empty one; one without its sender ends the list
        List<MessageItem> l = new MessagesParser("<r><messages><date>d</date><avatar>a</avatar><username>x</username><noread>2</noread><userid>7</userid></messages>"
                + "<messages><comment>hi</comment></messages></r>").getMessages();
        assertEquals(1, l.size());
        assertEquals("", l.get(0).getSummary());
        // The noread element becomes the message count, here 2.
        assertEquals(2, l.get(0).getMessageCount());

        List<NotificationItem> notes = RedKaraokeWebService.getNotifications("3", "1", "20", "0").getNotifications();
        assertFalse(notes.isEmpty());
        // The last notification in the list is from anna.
        assertEquals("anna", notes.get(notes.size() - 1).getUsername());
        assertEquals(1, RedKaraokeWebService.getNotificationsCount("3").getNotifications().size());
        // The counts document has no notification items, only a messages total of 4, and its
        // single entry gets action type 0.
        assertEquals("0", new NotificationsXmlParser("<user><notifications/><messages>4</messages></user>").getNotifications().get(0).getActionType());
        // A notification with only an id and a type lacks required fields, so none is returned.
        assertTrue(new NotificationsParser("<r><notification><id>1</id><type>2</type></notification></r>").getNotifications().isEmpty());
    }

    @Test
    public void commentsWithRepliesFromTheServerAndHandWritten() {
        List<VideoComment> c = RedKaraokeWebService.getRecordingFeedbacks("5001", "20", "0", "en").getComments();
        List<String> texts = new ArrayList<>();
        for (VideoComment v : c) texts.add(v.getVideoUrl()); // the comment's text (the app's own field names)
        assertTrue(texts.toString(), texts.contains("Lovely voice, Anna!"));
        // anna's own comments are read through getResults, and at least two must come back.
        assertTrue(RedKaraokeWebService.getUserComments("anna", "0").getResults().size() >= 2);
        c = new CommentsXmlParser("<r><comment><recid>5</recid><commentid>10</commentid><userid>1</userid><user>anna</user><text/><date>d</date>"
                + "<avatar>a</avatar><response><responseid>11</responseid><date>e</date><userid>2</userid><user>bob</user>"
                + "<avatar_reply>b</avatar_reply><text>thanks</text></response></comment><comment><recid>6</recid></comment></r>").getComments();
        // The second comment has only a recid, so the list ends after the first, which is kept
        // despite its empty text element.
        assertEquals(1, c.size());
        // The empty text element becomes the empty string.
        assertEquals("", c.get(0).getVideoUrl());
        // getAuthor on a reply returns its responseid, 11, and getVideoUrl returns its text.
        assertEquals("11", c.get(0).getReplies().get(0).getAuthor());
        assertEquals("thanks", c.get(0).getReplies().get(0).getVideoUrl());
    }
}
