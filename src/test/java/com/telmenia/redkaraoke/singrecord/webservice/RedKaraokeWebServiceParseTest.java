/*
 * Calls RedKaraokeWebService's login, profile, karaoke, follow, password and comment requests,
 * checking the returned boolean or code and the fields the parse fills on the service
 * (userProfile, karaoke). The last test calls the private parseXml through reflection on cut-off
 * XML and on an empty string. Apart from the ws instance, the tests share static state,
 * AppConfig.isLoggedIn and RedKaraokeWebService.currentRequest, so a value one test leaves behind
 * can be read by the next.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RedKaraokeWebService's pull parser (parseXml/handleEndTag) on the stand-in server's real answers and on bad input. */
@RunWith(RobolectricTestRunner.class)
public class RedKaraokeWebServiceParseTest {

    private final RedKaraokeWebService ws = new RedKaraokeWebService();

    @Test
    public void loginSetsTheSessionOnlyForTheRightPassword() {
        // login returns true for the wrong password as well, so the two cases are told apart only
        // by AppConfig.isLoggedIn.
        assertTrue(ws.login("carla", "wrong", ""));
        assertFalse(AppConfig.isLoggedIn);
        assertTrue(ws.login("carla", "carla123", ""));
        assertTrue(AppConfig.isLoggedIn);
    }

    @Test
    public void profileIsReadFromTheUserElementAndUnknownUsersFail() {
        assertTrue(ws.getUserProfile("bob"));
        assertEquals("2", ws.userProfile.strUserProfileID);
        assertEquals("bob", ws.userProfile.strUserProfileName);
        assertEquals("Free", ws.userProfile.strUserProfileGroup);
        assertEquals("Manchester", ws.userProfile.strUserProfileCity);
        assertTrue(ws.userProfile.strUserProfilePictureURL.startsWith("http"));
        assertFalse(ws.getUserProfile("nobody-f5"));
        assertFalse(ws.getUserProfileByFacebook("no-such-fb-uid", ""));
    }

    @Test
    public void karaokeFillsAKaraokeFileAndAnUnknownIdNone() {
        assertTrue(ws.getKaraoke("1001"));
        KaraokeFile k = ws.karaoke;
        assertEquals("1001", k.id);
        assertEquals("Morning Light", k.title);
        assertEquals(1, k.sa);
        assertTrue(k.lrc.endsWith("/media/lyrics/1001.lrc"));
        assertTrue(k.recFile.endsWith("/media/song/1001.mp4"));
        // The field is cleared first so that the null checked below must come from this call and
        // not from the 1001 result still held.
        ws.karaoke = null;
        // An unknown id still makes getKaraoke return true, but no KaraokeFile is set.
        assertTrue(ws.getKaraoke("999999"));
        assertNull(ws.karaoke);
    }

    @Test
    public void respondAndResultAnswersMapToCodes() {
        // Notes whether carla already followed bob so the end of the test can restore that. For
        // example, if she did not follow him, this call does not give 2 and followed is false, the
        // next call gives 2, and the two removes give 1 then 0, after which nothing is added back.
        boolean followed = ws.addPerformer("carla", "bob") == 2;
        assertEquals(2, ws.addPerformer("carla", "bob"));
        assertEquals(1, ws.removePerformer("carla", "bob"));
        assertEquals(0, ws.removePerformer("carla", "bob"));
        if (followed) ws.addPerformer("carla", "bob");
        assertEquals(2, ws.changePassword("3", "not-carlas", "x"));
        assertEquals(0, ws.removeComment("3", "carla", "999999", "es", "es"));
    }

    @Test
    public void malformedOrEmptyAnswersFail() throws Exception {
        // parseXml is private, so it is fetched with getDeclaredMethod and opened with
        // setAccessible before invoke.
        Method parse = RedKaraokeWebService.class.getDeclaredMethod("parseXml", String.class, String.class);
        parse.setAccessible(true);
        // currentRequest is static, so GET_KARAOKE stays set for both parses below and for any
        // test that runs later in the same JVM.
        RedKaraokeWebService.currentRequest = RedKaraokeWebService.RequestType.GET_KARAOKE;
        // The <id> element is closed by </song>, so the XML is malformed. invoke returns the boxed
        // Boolean, which is cast before the check.
        assertFalse((Boolean) parse.invoke(ws, "<search><song><id>1</song>", "x"));
        assertFalse((Boolean) parse.invoke(ws, "", "x"));
    }
}
