/*
 * Wraps the karaoke service's HTTP API. Each request method builds an endpoint URL and sends it
 * through buildUrl, then either hands the text response to a parser class or reads it with
 * parseXml. buildUrl appends the shared query parameters, strips characters with sanitizeUrl and
 * signs the query with signUrl. The signature hashes a server time that fetchTimestamp keeps in
 * AppConfig.songId. parseXml walks the XML with a pull parser: start tags create result objects,
 * and handleEndTag fills their fields from the collected text, with the active RequestType
 * deciding which object each tag belongs to. Results land in this instance's public fields, in the
 * static results array and counters, or in AppConfig and UserSession. Registration, availability
 * checks, card payments and private messages open their own POST connections instead of using
 * buildUrl.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.recordingStudio.RecordingCategory;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.redkaraoke.singrecord.util.AppPreferences;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.api.CategoryListParser;
import com.telmenia.redkaraoke.singrecord.util.api.CommentListParser;
import com.telmenia.redkaraoke.singrecord.util.api.DuetsParser;
import com.telmenia.redkaraoke.singrecord.util.api.FollowerListParser;
import com.telmenia.redkaraoke.singrecord.util.api.FollowerListXmlParser;
import com.telmenia.redkaraoke.singrecord.util.api.MessageListParser;
import com.telmenia.redkaraoke.singrecord.util.api.MessagesParser;
import com.telmenia.redkaraoke.singrecord.util.api.NotificationsParser;
import com.telmenia.redkaraoke.singrecord.util.api.NotificationsXmlParser;
import com.telmenia.redkaraoke.singrecord.util.api.CommentsXmlParser;
import com.telmenia.redkaraoke.singrecord.util.api.RecordingListParser;
import com.telmenia.redkaraoke.singrecord.util.api.RecordingXmlParser;
import com.telmenia.redkaraoke.singrecord.util.api.ResponseParser;
import com.telmenia.redkaraoke.singrecord.util.api.SearchXmlParser;
import com.telmenia.redkaraoke.singrecord.util.api.TabListParser;
import com.telmenia.redkaraoke.singrecord.util.api.TabXmlParser;
import com.telmenia.redkaraoke.singrecord.util.api.UserXmlParser;

import net.secure.client.HttpsConnector;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static state (result arrays, counters, currentRequest, currentText, currentName) is shared by
 * every instance and every thread. The public result fields and the request field belong to one
 * instance, so two instances parsing at once still share the text buffer and the results array.
 */
public final class RedKaraokeWebService {

    /**
     * Number of karaoke menu tabs stored in karaokeMenus. It is incremented at each closing tab
     * tag of a GET_KARAOKES_MENU parse and set back to 0 by getKaraokesMenu, not by resetResults.
     */
    public static int karaokeMenuCount = 0;
    /**
     * Counterpart for duet menu tabs, incremented at closing tab tags when the type is
     * GET_DUETOS_MENU. resetResults leaves it as it is.
     */
    public static int duetMenuCount = 0;
    /**
     * Number of genre search hits held in genreResults. The check in handleEndTag caps it at 2,
     * and resetResults sets it back to 0.
     */
    public static int genreResultCount = 0;
    /**
     * Value of the last total_results tag parsed, for any request type. getSubscriptions returns
     * it, and nothing here resets it, so a response without the tag leaves the count from an
     * earlier call.
     */
    public static int totalResults = 0;
    /**
     * Next free index in results. handleEndTag stores an item at this index and then increments
     * it; resetResults sets it back to 0.
     */
    public static int resultCount = 0;
    /**
     * Outcome code of write calls: 1 for success, 2 for an 'already' answer where the request has
     * one, 0 otherwise. handleEndTag sets it only for tags it recognises for the active type, so a
     * response without such a tag returns whatever an earlier call left here.
     */
    public static int lastResult;
    /**
     * Index into the current song's genres array for the next genre text. The karaoke search and
     * list methods set it to 0 before their request.
     */
    public static int genreCount = 0;
    /**
     * Text collected since the most recent start tag that cleared it. parseXml appends every TEXT
     * event to it and handleEndTag reads it. Because it is static, concurrent parses on different
     * instances write into the same buffer.
     */
    private static String currentText = "";
    /**
     * Name taken from a name tag during a recording search, copied into the recording at its
     * closing tag. A recording without its own name tag gets the name left by the one before it.
     */
    private static String currentName = "";
    /**
     * Karaoke menu tabs in parse order, 20 slots. A 21st closing tab tag throws inside
     * handleEndTag, whose catch logs it, so that tab is dropped.
     */
    private static GroupDetail[] karaokeMenus = new GroupDetail[20];
    /**
     * Duet menu tabs in parse order, with the same 20-slot limit and the same logging when it is
     * exceeded.
     */
    private static GroupInfo[] duetMenus = new GroupInfo[20];
    /**
     * Up to two genre search hits. handleEndTag stops storing once genreResultCount reaches 2 and
     * logs any further hit.
     */
    private static Object[] genreResults = new Object[2];
    /**
     * Items collected by searches and lists (songs, recordings, duets, users, subscriptions,
     * comments, genres, languages) in parse order. With 20 slots, storing a 21st throws
     * ArrayIndexOutOfBoundsException inside handleEndTag. Its catch logs the exception, so that
     * item and any later ones are lost.
     */
    private static Object[] results = new Object[20];
    /**
     * Type of the call in progress, set by the request methods. A parse with no instance request
     * reads it, and any call on any thread replaces it.
     */
    public static RequestType currentRequest;
    /**
     * The request type this instance's call set, which its own parse reads, so that a call running
     * on another thread can't change how this response is read. Without one the parse reads
     * currentRequest.
     */
    private RequestType request;
    /**
     * The result fields are filled by parseXml. A start tag replaces the matching field with a new
     * object and the child end tags fill it, so after a call each field holds the last element of
     * its kind. If the response has none, the field keeps what an earlier call on this instance
     * put there.
     */
    public SongInfo song = null;
    /**
     * Created at a song start tag only when the type is GET_KARAOKE; every other type builds a
     * SongInfo in song instead.
     */
    public KaraokeFile karaoke = null;
    public RecordingInfo recording = null;
    /**
     * Created at a recording start tag only for GET_RECORDING; recording receives the object for
     * every other type.
     */
    public RecordingInfo2 recordingDetail = null;
    /**
     * Created at a user start tag only for GET_MYUSER_PROFILE and SEARCH_USERS. getUserProfile
     * nulls it first, so a response without a user element leaves it null.
     */
    public UserProfile userProfile = null;
    /**
     * Created at each subscription start tag regardless of type, and stored into results at the
     * closing tag.
     */
    public SongInfo2 subscription = null;
    public ProfileSummary comment = null;
    public SongDetail shareApp = null;
    public SimpleResult genre = null;
    public SimpleMessage language = null;
    /**
     * Created at a duet start tag for every type except GET_DUETO, which builds duetGroup instead.
     */
    public DuetInfo2 duet = null;
    public DuetInfo3 duetGroup = null;
    /**
     * Tab being filled during a GET_KARAOKES_MENU parse. It carries its own member list, which
     * song end tags add to, and it is copied into karaokeMenus at its closing tab tag.
     */
    public GroupDetail karaokeMenu = null;
    /**
     * Tab being filled during a GET_DUETOS_MENU parse. Duet end tags add to its members list.
     */
    public GroupInfo duetMenu = null;
    public ItemInfo genreResult = null;

    // Adds the common query parameters and the session signature, then performs the GET request
    public static synchronized String buildUrl(String url, boolean addParameters) {
        String request;
        if (addParameters && "rk".equalsIgnoreCase("tcms")) {
            request = url + "&tcms=1";
        } else {
            request = url;
        }
        try {
            // AppConfig.searchQuery is set from the geo tag of a profile response. This is how the
            // value from a loaded profile reaches every later signed request.
            if (addParameters && !AppConfig.searchQuery.equals("")) {
                request = request + "&geo=" + AppConfig.searchQuery;
            }
            if (addParameters) {
                // The device's language code from the default Locale at call time, e.g. 'en' or
                // 'es'.
                request = request + "&locale=" + Locale.getDefault().getLanguage();
                request = request + "&v=217";
                // ucid is the id UserSession reports at call time, so requests made before login
                // carry whatever id the session holds then.
                request = request + "&ucid=" + UserSession.getInstance().getUserId();
                // deviceModel and deviceName are set from the pref_language and pref_genre tags of
                // a profile response. Each is appended only when it is not empty.
                if (!AppConfig.deviceModel.equals("")) {
                    request = request + "&pl=" + AppConfig.deviceModel;
                }
                if (!AppConfig.deviceName.equals("")) {
                    request = request + "&pg=" + AppConfig.deviceName;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Sanitising runs before signing, so the hashed query is exactly the query that is sent.
        // The time and sesion parameters are added afterwards and are therefore not part of the
        // hash.
        String target = sanitizeUrl(request);
        if (addParameters) {
            // signUrl may refresh AppConfig.songId through fetchTimestamp, which calls buildUrl
            // again on the same thread. The class monitor taken by this synchronized method is
            // reentrant, so that nested call proceeds. It passes false, so it does not sign again.
            String session = signUrl(target);
            // songId is read after signUrl, so the time sent is the same value that went into the
            // hash. For songId 12345 and hash h the URL ends in '&time=12345&sesion=h'.
            target = target + "&time=" + AppConfig.songId + "&sesion=" + session;
        }
        // Only the part before '?' is logged, which keeps parameters and the signature out of the
        // log.
        int queryStart = target.indexOf('?');
        AppLog.info("connect", "URL=" + (queryStart >= 0 ? target.substring(0, queryStart) : target));
        String response = "";
        try {
            // Any failure in opening, connecting or reading is reported, and the method returns an
            // empty string. Callers therefore see '' rather than an exception.
            HttpsURLConnection conn = HttpsConnector.open(target);
            conn.setConnectTimeout(1000000);
            conn.setReadTimeout(100000000);
            InputStream responseStream = conn.getInputStream();
            response = readStream(responseStream);
            responseStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Crashlytics.logException(e);
            } catch (Exception ignored) {
            }
        }
        return response;
    }

    // Fetches the server timestamp used to sign the requests
    private static boolean fetchTimestamp() {
        // Sent without parameters or signature. Passing false keeps this call from reaching
        // signUrl, which is what called it.
        String response = buildUrl("https://www.redkaraoke.com/api/timestamp.php", false);
        String timestamp;
        // The labelled block lets the closing tag of a timestamp element jump past the fallback
        // assignment below, keeping the text collected for that element.
        parse:
        {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(response));
                int eventType = xpp.getEventType();
                String tagName = "";
                timestamp = "";
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_DOCUMENT) {
                        System.out.println("Start document");
                    } else if (eventType == XmlPullParser.START_TAG) {
                        tagName = xpp.getName();
                        // Text is reset at every start tag, so at an end tag it holds only what
                        // followed the latest start tag.
                        timestamp = "";
                        System.out.println("Start Tag:" + tagName);
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // tagName is the latest start tag, not the tag now closing. For
                        // '<timestamp>123</timestamp>' the closing event sees tagName 'timestamp'
                        // with text '123' and leaves the block.
                        if (tagName.equalsIgnoreCase("timestamp")) {
                            break parse;
                        }
                        System.out.println("End Tag:" + tagName);
                    } else if (eventType == XmlPullParser.TEXT) {
                        timestamp = timestamp + xpp.getText();
                    }
                    eventType = xpp.next();
                }
                // Reached only when no timestamp element closed; the whole response text is used
                // instead.
                timestamp = response;
            } catch (XmlPullParserException e) {
                AppLog.logError("Exception xml: getSessionTimeStamp", e.getMessage());
                // On a parse or read error the whole response text is used as the timestamp, as in
                // the fallback above.
                timestamp = response;
            } catch (IOException e) {
                AppLog.logError("Exception IO: getSessionTimeStamp", e.getMessage());
                timestamp = response;
            }
        }
        // Only an all-digit value becomes the signing time. readStream ends every response with a
        // newline, so a whole-response fallback does not pass this check.
        if (TextUtils.isDigitsOnly(timestamp)) {
            AppConfig.songId = timestamp;
        }
        // Returns true for any non-empty text, digits or not, so true does not mean songId
        // changed.
        return timestamp.length() > 0;
    }

    // The session value is the MD5 of the timestamp, the salt and the query string; the timestamp is renewed every 30 minutes
    public static String signUrl(String url) {
        boolean success = true;
        boolean timestampOk;
        // A stored time is reused only when a fetch time is recorded and songId is non-empty.
        // Otherwise this counts as the first fetch.
        if (AppConfig.lastTimestampTime > 0L && AppConfig.songId != null && AppConfig.songId.length() > 0) {
            // Age of the stored time in seconds. For lastTimestampTime 1000 and a clock at 2900 it
            // is 1900, which is above 1800, so a new timestamp is fetched. The fetch time is
            // recorded even when that fetch fails.
            long elapsed = System.currentTimeMillis() / 1000L - AppConfig.lastTimestampTime;
            if (elapsed > 1800L) {
                timestampOk = fetchTimestamp();
                AppConfig.lastTimestampTime = System.currentTimeMillis() / 1000L;
                AppLog.info("RedKaraokeInterface", "We need a new timestamp. Last one was " + elapsed + "seconds ago");
            } else {
                AppLog.info("RedKaraokeInterface", "We don't need a new timestamp. Last one was " + elapsed + "seconds ago");
                timestampOk = true;
            }
        } else {
            AppLog.info("RedKaraokeInterface", "Getting timestamp for the first time");
            // The fetch time is recorded right after the first fetch, whatever its outcome, so the
            // next call measures age from now.
            timestampOk = fetchTimestamp();
            try {
                AppConfig.lastTimestampTime = System.currentTimeMillis() / 1000L;
            } catch (Exception e) {
            }
        }
        // When the fetch returned nothing, the device clock in seconds becomes the signing time,
        // so a hash can still be computed.
        if (!timestampOk) {
            AppConfig.songId = String.valueOf(System.currentTimeMillis() / 1000L);
        } else {
            success = timestampOk;
        }
        String session;
        if (success) {
            String query = url.substring(url.indexOf("?") + 1);
            // The hash input joins the signing time, the fixed salt literal and the query in that
            // order, with no separators between them.
            session = md5(AppConfig.songId + "API_SALT_PLACEHOLDER" + query);
        } else {
            AppLog.info("Timestamp", "Failed to get new timestamp. We will use the last one and try again later");
            AppConfig.lastTimestampTime = 0L;
            session = AppConfig.songId;
        }
        return session;
    }

    /**
     * Returns the hex MD5 of the text's bytes in the platform default charset: 32 lower-case
     * characters, or null when the runtime offers no MD5.
     */
    private static String md5(String text) {
        String hash;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // OR-ing 0x100 forces three hex digits, so substring(1, 3) always yields two. Byte
                // 0x0a becomes 0x10a, then '10a', then '0a'. Byte 0xff becomes 0x1ff, then '1ff',
                // then 'ff'.
                buffer.append(Integer.toHexString(digest[i] & 0xff | 0x100).substring(1, 3));
            }
            hash = buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            AppLog.info("MD5 exception", e.getMessage());
            hash = null;
        }
        return hash;
    }

    /**
     * Decodes the stream as UTF-8 line by line and ends each line with '\n'. CRLF responses
     * therefore come back with LF only, and any non-empty response ends with a newline. A read
     * error returns what was read so far, and the stream is closed in every case.
     */
    public static String readStream(InputStream stream) {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Applies to the whole URL, not just its values. Spaces become %20; CR, LF, '<' and '>' are
     * dropped; the upper-case words SELECT, INSERT and DELETE are removed. Matching is
     * case-sensitive, so 'select' stays, and 'a b<c>' becomes 'a%20bc'.
     */
    public static String sanitizeUrl(String url) {
        return url.replace(" ", "%20").replace("\n", "").replace("\r", "").replace("<", "").replace(">", "")
                .replace("SELECT", "").replace("INSERT", "").replace("DELETE", "");
    }

    /**
     * Searches karaokes one page at a time, 20 results per page. The keywords slot receives the
     * category query followed by extra parameters: yt=1 only when tipo is 'karaoke', then type and
     * osa. query is the 'next' offset. Returns null when AppConfig.isMuted; otherwise the parser
     * gets the raw response, which is empty on network failure.
     */
    public static RecordingListParser getSearchResults(RecordingCategory category, String query, String searchOnline,
                                                       String listType,
                                                       String tipo, int parserMode) {
        if (AppConfig.isMuted) {
            return null;
        }

        // Set before resetResults and the request, so any parse that falls back to currentRequest
        // reads a karaoke search.
        currentRequest = RequestType.SEARCH_KARAOKE;

        resetResults();
        genreCount = 0;

        // AppConfig.songTitle serves as the language code across this class, and here it falls
        // back to 'en' when it is null.
        String language = AppConfig.songTitle;

        if (language == null || language == "") {
            language = "en";
        }

        String REQUEST;
        if (tipo.equalsIgnoreCase("karaoke")) {
            // Integer.parseInt throws NumberFormatException for a non-numeric query, and this
            // method does not catch it. Query '40' asks for results starting at offset 40.
            REQUEST = String.format("https://www.redkaraoke.com/api/v1/search.php?keywords=%1$s&language=%2$s&next=%3$d&results=%4$d", category.getQuery() + "&yt=1&type=" + category.getType() + "&osa=" + searchOnline, language, Integer.parseInt(query), 20);
        } else {
            REQUEST = String.format("https://www.redkaraoke.com/api/v1/search.php?keywords=%1$s&language=%2$s&next=%3$d&results=%4$d", category.getQuery() + "&type=" + category.getType() + "&osa=" + searchOnline, language, Integer.parseInt(query), 20);
        }

        String response = buildUrl(REQUEST, true);
        return new RecordingListParser(response, listType, parserMode);
    }

    /**
     * Lists the signed-in user's favourite songs: one page of up to 10000 from offset 0, with the
     * profile id in the keywords slot. query is appended raw after the results value, so it must
     * already be in '&name=value' form or be empty. A user profile must be loaded.
     */
    public static RecordingListParser getFavoriteSongs(String query) {
        if (AppConfig.isMuted) {
            return null;
        }

        currentRequest = RequestType.SEARCH_KARAOKE;

        resetResults();
        genreCount = 0;

        String language = AppConfig.songTitle;

        String REQUEST = String.format("https://www.redkaraoke.com/api/v1/search.php?type=fav&keywords=%1$s&next=%2$d&results=%3$d%4$s", (UserSession.getInstance().getUserProfile().strUserProfileID), 0, 10000, query);

        String response = buildUrl(REQUEST, true);

        // Parsed with list type 'none' and mode 1.
        return new RecordingListParser(response, "none", 1);
    }

    /**
     * Loads up to 1000 genres from offset 0 in the AppConfig.songTitle language. The response goes
     * to a category parser tagged 'genre'; no XML is parsed in this class.
     */
    public static CategoryListParser getGenres() {
        if (AppConfig.isMuted) {
            return null;
        }
        currentRequest = RequestType.SEARCH_KARAOKE;

        resetResults();
        genreCount = 0;

        String category = AppConfig.songTitle;

        String REQUEST = String.format("https://www.redkaraoke.com/api/genres.php?next=%1$d&results=%2$d&language=%3$s", 0, 1000, AppConfig.songTitle);
        String response = buildUrl(REQUEST, true);
        return new CategoryListParser(response, "genre");
    }

    /**
     * Loads up to 1000 languages the same way, with a parser tagged 'language'.
     */
    public static CategoryListParser getLanguages() {
        if (AppConfig.isMuted) {
            return null;
        }
        currentRequest = RequestType.SEARCH_KARAOKE;

        resetResults();
        genreCount = 0;

        String language = AppConfig.songTitle;

        String REQUEST = String.format("https://www.redkaraoke.com/api/languages.php?next=%1$d&results=%2$d&language=%3$s", 0, 1000, AppConfig.songTitle);
        String response = buildUrl(REQUEST, true);
        CategoryListParser categoryListParser = new CategoryListParser(response, "language");
        // sortItems runs before returning, so callers receive the languages in the parser's sort
        // order.
        categoryListParser.sortItems();
        return categoryListParser;
    }

    /**
     * First page (offset 0, 20 results) of a recording search by user name; listType is sent as
     * the language parameter. The list comes from SearchXmlParser, not from the static results
     * array that resetResults clears.
     */
    public static List<SongItem> searchRecordings(String searchValue, String listType) {
        if (AppConfig.isMuted) {
            return null;
        }
        currentRequest = RequestType.SEARCH_RECORDING;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/recording_search.php?username=%1$s&language=%2$s&next=%3$d&results=%4$d", searchValue, listType, 0, 20);

        String response = buildUrl(REQUEST, true);
        SearchXmlParser s = new SearchXmlParser(response);

        return s.getRecordings();
    }

    /**
     * Same search from offset pageValue, e.g. 20 for the second page of 20.
     */
    public static List<SongItem> searchRecordings(String searchValue, int pageValue, String listType) {
        if (AppConfig.isMuted) {
            return null;
        }
        currentRequest = RequestType.SEARCH_RECORDING;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/recording_search.php?username=%1$s&language=%2$s&next=%3$d&results=%4$d", searchValue, listType, pageValue, 20);

        String response = buildUrl(REQUEST, true);
        SearchXmlParser s = new SearchXmlParser(response);

        return s.getRecordings();
    }


    /**
     * Returns the live static array, not a copy. Slots past resultCount are null, and the next
     * resetResults clears it.
     */
    public static Object[] getResults() {
        return results;
    }

    public static Object getResult(int position) {
        // A negative index or one of 20 or more gives null, as does any slot the last parse did
        // not fill.
        if (position < 0 || position >= results.length) {
            return null;
        }

        return results[position];
    }

    /**
     * Fetches one karaoke by id into the karaoke field. The return is parseXml's flag, which is
     * true for any non-empty, well-formed response even if it has no song element.
     */
    public boolean getKaraoke(String id) {
        // request pins this instance's parse to GET_KARAOKE even if another thread changes
        // currentRequest before the parse runs.
        currentRequest = request = RequestType.GET_KARAOKE;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/karaoke.php?id=%1$s", id);

        return parseXml(buildUrl(REQUEST, true), REQUEST);
    }

    /**
     * Fetches one recording into recordingDetail, in the AppConfig.songTitle language or 'en' when
     * that is null.
     */
    public boolean getRecording(String recid) {
        currentRequest = request = RequestType.GET_RECORDING;

        resetResults();

        String language = AppConfig.songTitle;
        if (language == null || language == "") {
            language = "en";
        }

        String REQUEST = String.format("https://www.redkaraoke.com/api/play.php?id=%1$s&language=%2$s", recid, language);
        return parseXml(buildUrl(REQUEST, true), REQUEST);
    }

    /**
     * Fetches a duet into duetGroup. The user name is URL-encoded, and the language comes from
     * UserSession.getSiteUrl, or 'en' when that is null.
     */
    public boolean getDuetResult(String groupid, String userName) {
        currentRequest = request = RequestType.GET_DUETO;

        resetResults();

        String language = UserSession.getInstance().getSiteUrl();
        if (language == null || language == "") {
            language = "en";
        }

        String REQUEST = "";
        try {
            // UTF-8 is a charset every Java platform must support, so the
            // UnsupportedEncodingException branch does not run in practice.
            userName = URLEncoder.encode(userName, "UTF-8");

            REQUEST = String.format("https://www.redkaraoke.com/api/duet.php?id=%1$s&username=%2$s&language=%3$s", groupid, userName, language);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return parseXml(buildUrl(REQUEST, true), REQUEST);
    }

    /**
     * Static variant that builds a DuetInfo3 straight from the group endpoint's response and
     * leaves every instance field untouched.
     */
    public static DuetInfo3 getDuetGroup(String groupid, String userName) {
        currentRequest = RequestType.GET_DUETO;

        resetResults();

        String language = UserSession.getInstance().getSiteUrl();
        if (language == null || language == "") {
            language = "en";
        }

        String REQUEST = "";
        try {
            userName = URLEncoder.encode(userName, "UTF-8");

            REQUEST = String.format("https://www.redkaraoke.com/api/group.php?id=%1$s&username=%2$s&language=%3$s", groupid, userName, language);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String response = buildUrl(REQUEST, true);
        return new DuetInfo3(response);
    }

    /**
     * Deletes a recording; recType is sent as the language parameter and user_id as uid. Returns
     * lastResult, which is 1 when the response's result element reads OK; returns 0 when muted.
     */
    public int deleteRecording(String recid, String recType, String user_id) {

        if (AppConfig.isMuted) {
            return 0;
        }
        currentRequest = request = RequestType.DELETE_RECORDING;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/deleterecording.php?recid=%1$s&language=%2$s&uid=%3$s", recid, recType, user_id);

        parseXml(buildUrl(REQUEST, true), REQUEST);
        return lastResult;
    }

    /**
     * Parameters map by position: duetid fills userid, duetType fills duetid and groupid fills
     * language. lastResult is 1 only when the respond text is 'The duet was closed.' or 'The group
     * was closed.'.
     */
    public int removeDuet(String duetid, String duetType, String groupid) {
        if (AppConfig.isMuted) {
            return 0;
        }

        currentRequest = request = RequestType.REMOVE_DUETO;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/deleteduet.php?userid=%1$s&duetid=%2$s&language=%3$s", duetid, duetType, groupid);

        parseXml(buildUrl(REQUEST, true), REQUEST);
        return lastResult;
    }

    /**
     * Same REMOVE_DUETO handling as removeDuet. Here groupid fills userid, duetType fills groupid
     * and userid fills language.
     */
    public int removeGroup(String groupid, String duetType, String userid) {
        if (AppConfig.isMuted) {
            return 0;
        }

        currentRequest = request = RequestType.REMOVE_DUETO;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/deletegroup.php?userid=%1$s&groupid=%2$s&language=%3$s", groupid, duetType, userid);

        parseXml(buildUrl(REQUEST, true), REQUEST);
        return lastResult;
    }

    /**
     * Deletes one feedback entry. lastResult is 1 only when the respond element's whole text is
     * OK, ignoring case.
     */
    public int removeComment(String userid, String username, String fid, String site, String language) {
        if (AppConfig.isMuted) {
            return 0;
        }

        currentRequest = request = RequestType.REMOVE_COMMENT;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/delete_feedback.php?fid=%1$s&userid=%2$s&username=%3$s&site=%4$s&language=%5$s", fid, userid, username, site, language);

        parseXml(buildUrl(REQUEST, true), REQUEST);
        return lastResult;
    }

    /**
     * Like getRecording, but the caller's recType is sent as the language.
     */
    public boolean getRecordingInLanguage(String recid, String recType) {
        currentRequest = request = RequestType.GET_RECORDING;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/play.php?id=%1$s&language=%2$s", recid, recType);

        return parseXml(buildUrl(REQUEST, true), REQUEST);
    }

    /**
     * Reports a song as the current user, whose loaded profile supplies the id and the URL-encoded
     * name. The return is parseXml's success flag, not a verdict read from the response.
     */
    public boolean reportSong(String sid, String rep) {
        currentRequest = request = RequestType.REPORT;

        resetResults();

        String REQUEST = "";

        try {
            UserProfile user = UserSession.getInstance().getUserProfile();
            String uname = URLEncoder.encode(user.strUserProfileName, "UTF-8");

            REQUEST = String.format("https://www.redkaraoke.com/api/report_song.php?sid=%1$s&uid=%2$s&uname=%3$s&rep=%4$s&language=%5$s", sid, user.strUserProfileID, uname, rep, AppConfig.songTitle);

        } catch (UnsupportedEncodingException e) {
            return false;
        }

        return parseXml(buildUrl(REQUEST, true), REQUEST);
    }


    /**
     * Logs in with the given credentials. An id element in the response sets AppConfig.isLoggedIn
     * and stores the user id in UserSession. A name element stores the user name in AppPreferences
     * and in the session profile.
     */
    public boolean login(String user, String pass, String mac0) {
        currentRequest = request = RequestType.LOGIN_USER;
        // Cleared first, so a failed or empty response leaves the app marked as logged out.
        AppConfig.isLoggedIn = false;
        resetResults();

        String REQUEST = "";
        // Fetches a fresh server time into AppConfig.songId before signing. lastTimestampTime is
        // not updated here, so signUrl still decides on its own whether to fetch again.
        fetchTimestamp();

        try {
            user = URLEncoder.encode(user, "UTF-8");
            // The password is percent-encoded byte by byte, unlike the other values. 'SELECT a'
            // becomes '%53%45%4C%45%43%54%20%61', which sanitizeUrl passes through unchanged.
            pass = percentEncodeAll(pass);
            mac0 = URLEncoder.encode(mac0, "UTF-8");
            REQUEST = String.format("https://www.redkaraoke.com/api/login.php?vb_login_username=%1$s&vb_login_password=%2$s&idfa=%3$s&source=4", user, pass, mac0);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return parseXml(buildUrl(REQUEST, true), REQUEST);
    }

    /**
     * Loads a user's profile into userProfile and returns true only when the parsed profile has a
     * non-empty id.
     */
    public boolean getUserProfile(String userName) {
        Log.d("RKINTERFACE", "getUserProfile");

        // Nulled so that the checks below see null when no user element was parsed.
        userProfile = null;
        currentRequest = request = RequestType.GET_MYUSER_PROFILE;

        resetResults();
        String REQUEST = "";
        String language = AppConfig.songTitle;
        if (language == null || language == "") {
            language = "en";
        }

        try {
            userName = URLEncoder.encode(userName, "UTF-8");
            REQUEST = String.format("https://www.redkaraoke.com/api/userprofile.php?username=%1$s&language=%2$s", userName, language);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
        boolean ret = parseXml(buildUrl(REQUEST, true), REQUEST);

        if (userProfile == null || userProfile.strUserProfileID == null) {
            // Runs one retry with a freshly built and signed URL. parseXml clears request when it
            // finishes, so this second parse takes its type from currentRequest.
            ret = parseXml(buildUrl(REQUEST, true), REQUEST);
        }

        // The result is false whenever no non-empty id was parsed, even when both parses
        // themselves succeeded.
        if (userProfile == null || userProfile.strUserProfileID == null || userProfile.strUserProfileID.equals("")) {
            ret = false;
        }

        try {
            // num_ads from the profile is copied into AppConfig.speedMultiplier only when it is
            // above 1; 0 or 1 leaves the earlier setting.
            if (userProfile != null && userProfile.iNumAdvertsRatio > 1) {
                AppConfig.speedMultiplier = userProfile.iNumAdvertsRatio;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return ret;

    }

    /**
     * Looks up a profile by a social account id. The exact 'KO' document is matched as a
     * substring, including its newlines. readStream ends every line with '\n', so it matches
     * whether the server used LF or CRLF. Any other response is parsed into userProfile and the
     * parse flag returned.
     */
    public boolean getUserProfileByFacebook(String userName, String mac) {
        currentRequest = request = RequestType.GET_MYUSER_PROFILE;

        resetResults();

        String language = AppConfig.songTitle;
        if (language == null || language == "") {
            language = "en";
        }
        String REQUEST = String.format("https://www.redkaraoke.com/api/userprofile_fb.php?facebook_uid=%1$s&language=%2$s&idfa=%3$s&source=4", userName, language, mac);

        String response = buildUrl(REQUEST, true);
        // The match must be exact, so a 'KO' answer with different spacing or attributes is parsed
        // instead and returns parseXml's flag.
        if (response.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<search>\n<results>\nKO\n</results>\n</search>")) {
            return false;
        } else {
            return parseXml(response, REQUEST);
        }
    }

    /**
     * Same lookup by another social account id, with the same 'KO' check before parsing.
     */
    public boolean getUserProfileByInstagram(String userName, String mac) {
        currentRequest = request = RequestType.GET_MYUSER_PROFILE;

        resetResults();

        String language = AppConfig.songTitle;
        if (language == null || language == "") {
            language = "en";
        }
        String REQUEST = String.format("https://www.redkaraoke.com/api/userprofile_in.php?instagram_uid=%1$s&language=%2$s&idfa=%3$s&source=4", userName, language, mac);
        String response = buildUrl(REQUEST, true);
        if (response.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<search>\n<results>\nKO\n</results>\n</search>")) {
            return false;
        } else {
            return parseXml(response, REQUEST);
        }
    }

    /**
     * Email variant: the email is URL-encoded, and no language or idfa parameters are sent. It
     * returns false for the 'KO' document and parseXml's flag otherwise.
     */
    public boolean getUserProfileByGoogle(String email) {
        currentRequest = request = RequestType.GET_MYUSER_PROFILE;
        boolean ret = false;

        resetResults();
        try {
            email = URLEncoder.encode(email, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String REQUEST = String.format("https://www.redkaraoke.com/api/userprofile_gp.php?email=%1$s", email);

        String response = buildUrl(REQUEST, true);

        if (response.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<search>\n<results>\nKO\n</results>\n</search>")) {
            ret = false;
        } else {
            ret = parseXml(response, REQUEST);

        }
        return ret;
    }

    /**
     * Follows a performer. lastResult comes from the respond text: 1 for the 'added' sentence, 2
     * for the 'already exists' sentence, 0 for anything else. Each sentence is compared whole,
     * ignoring case.
     */
    public int addPerformer(String fan_uid, String song_uid) {
        if (AppConfig.isMuted) {
            return 0;
        }

        currentRequest = request = RequestType.ADD_PERFORMER;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/addperformer.php?userid=%1$s&userid_to=%2$s", fan_uid, song_uid);

        parseXml(buildUrl(REQUEST, true), REQUEST);
        return lastResult;
    }

    /**
     * Unfollows a performer; lastResult is 1 only for the 'deleted' sentence in the respond
     * element.
     */
    public int removePerformer(String fan_uid, String song_uid) {
        if (AppConfig.isMuted) {
            return 0;
        }

        currentRequest = request = RequestType.REMOVE_PERFORMER;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/deleteperformer.php?userid=%1$s&userid_to=%2$s", fan_uid, song_uid);

        parseXml(buildUrl(REQUEST, true), REQUEST);
        return lastResult;
    }

    /**
     * Adds a song to the library. By position, song_uid fills userid and user_uid fills songid.
     * Returns 1 when added, 2 when already in the library, 0 otherwise.
     */
    public int addSong(String song_uid, String user_uid) {
        if (AppConfig.isMuted) {
            return 0;
        }

        currentRequest = request = RequestType.ADD_SONG;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/addlibrary.php?userid=%1$s&songid=%2$s", song_uid, user_uid);

        parseXml(buildUrl(REQUEST, true), REQUEST);
        return lastResult;
    }

    /**
     * Removes a library song with the same positional mapping; 1 only for the 'deleted' sentence.
     */
    public int removeSong(String song_uid, String user_uid) {
        if (AppConfig.isMuted) {
            return 0;
        }

        currentRequest = request = RequestType.REMOVE_SONG;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/deletelibrary.php?userid=%1$s&songid=%2$s", song_uid, user_uid);

        parseXml(buildUrl(REQUEST, true), REQUEST);
        return lastResult;
    }

    /**
     * Only currentRequest is set, so parseXml falls back to it for this parse. Subscription
     * elements go into results and total_results into totalResults. Returns -1 when parsing fails
     * and 0 when muted.
     */
    public int getSubscriptions() {
        if (AppConfig.isMuted) {
            return 0;
        }

        int iNumSubscriptions = -1;

        currentRequest = RequestType.SUBSCRIPTIONS;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/subscriptions.php?language=%1$s&type=android&subs=3&sp=1", AppConfig.songTitle);

        if (parseXml(buildUrl(REQUEST, true), REQUEST)) {
            // totalResults is not reset first, so a response without total_results returns the
            // count left by an earlier call.
            iNumSubscriptions = totalResults;
        }
        return iNumSubscriptions;
    }

    /**
     * Reports a store purchase to the payment gateway, without the common parameters or signature.
     * The amount is formatted with two decimals and the price is URL-encoded. Any response
     * containing 'OK' anywhere counts as success; a network failure gives '' and so false.
     */
    public static boolean notifyPurchaseToServer(String userid, String packageName, String productId, String orderId, double dAmount, String purchaseToken, String rk_product, String price) {
        boolean ret = false;
        currentRequest = RequestType.NOTIFICATION;
        String priceTxt = "";
        try {
            priceTxt = URLEncoder.encode(price, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String REQUEST = String.format("https://www.redkaraoke.com/forum/payment_gateway_android.php?userid=%1$s&receipt=%2$s&type=%3$s&currency=%4$s&amount=%5$.2f&token=%6$s&notid=%7$s&price=%8$s", userid, packageName, productId, orderId, dAmount, purchaseToken, rk_product, priceTxt);

        // Logs only the endpoint path, leaving the order id and purchase token out of the log.
        AppLog.info("notifyPurchaseToServer", "Notifying Server of Purchase:" + REQUEST.substring(0, REQUEST.indexOf('?')));
        String response = buildUrl(REQUEST, false);

        AppLog.info("notifyPurchaseToServer", "RESPONSE=" + response);

        if (response.contains("OK")) {
            ret = true;
        }
        return ret;
    }

    /**
     * Sends a vote as the signed-in user, whose loaded profile supplies the id. lastResult is 1
     * only when the response's result element reads OK.
     */
    public int voteRecording(String songId, String recordingId, int voteValue, String voteSite) {
        if (AppConfig.isMuted) {
            return 0;
        }

        currentRequest = request = RequestType.VOTE_RECORDING;

        resetResults();
        String userid = UserSession.getInstance().getUserProfile().strUserProfileID;

        String REQUEST;
        REQUEST = String.format("https://www.redkaraoke.com/api/addrecordingvote.php?userid=%1$s&language=%2$s&userid_to=%3$s&recid=%4$s&vote=%5$d", userid, voteSite, songId, recordingId, voteValue);

        parseXml(buildUrl(REQUEST, true), REQUEST);

        return lastResult;
    }

    /**
     * Also runs as VOTE_RECORDING, so the same result-element rule sets lastResult. tid is fixed
     * at 0 here; addRecordingCommentWithTid sends the caller's value instead.
     */
    public int addRecordingComment(String songId, String recordingId, String comments, String language) {
        if (AppConfig.isMuted) {
            return 0;
        }

        currentRequest = request = RequestType.VOTE_RECORDING;

        resetResults();
        String REQUEST = String.format("https://www.redkaraoke.com/api/addrecordingfeedback.php?userid=%1$s&language=%2$s&userid_to=%3$s&recid=%4$s&tid=0&comment=%5$s", UserSession.getInstance().getUserProfile().strUserProfileID, language, songId, recordingId, comments);
        parseXml(buildUrl(REQUEST, true), REQUEST);

        return lastResult;
    }

    /**
     * Same as addRecordingComment, with transactionID sent as tid.
     */
    public int addRecordingCommentWithTid(String songId, String recordingId, String transactionID, String comments, String language) {
        if (AppConfig.isMuted) {
            return 0;
        }

        currentRequest = request = RequestType.VOTE_RECORDING;

        resetResults();

        String REQUEST = String.format("https://www.redkaraoke.com/api/addrecordingfeedback.php?userid=%1$s&language=%2$s&userid_to=%3$s&recid=%4$s&tid=%5$s&comment=%6$s", UserSession.getInstance().getUserProfile().strUserProfileID, language, songId, recordingId, transactionID, comments);

        parseXml(buildUrl(REQUEST, true), REQUEST);

        return lastResult;
    }

    /**
     * Fetches the recording-studio karaoke tabs for the user, language, filter and group, and
     * hands the response to TabListParser with the activity. Returns null when
     * AppConfig.isStaging. karaokeMenuCount is zeroed, but the tabs returned here come from
     * TabListParser, not from parseXml.
     */
    public static TabListParser getKaraokesMenu(String languageFilter, Activity activity) {
        if (AppConfig.isStaging) {
            return null;
        }

        currentRequest = RequestType.GET_KARAOKES_MENU;

        resetResults();

        karaokeMenuCount = 0;
        // The first timing log covers the network fetch; the second covers building TabListParser.
        long start = System.currentTimeMillis();
        String REQUEST = String.format("https://www.redkaraoke.com/api/v1/recording_studio_karaokes.php?userid=%1$s&language=%2$s&sa=%3$s&group=%4$s", UserSession.getInstance().getUserId(), AppConfig.songTitle, languageFilter, UserSession.getInstance().getUserGroup());
        String response = buildUrl(REQUEST, true);
        long stop = System.currentTimeMillis();
        Log.d("TIME", "time to parse :" + (stop - start));
        TabListParser parser = new TabListParser(response, activity);
        Log.d("TIME", "time to parse :" + (System.currentTimeMillis() - stop));
        return parser;
    }

    /**
     * Registers a push token for the user and returns the raw response, or '' on failure.
     */
    public static String registerPushToken(String token, String userId, String language) {
        String REQUEST = String.format("https://www.redkaraoke.com/api/insertpush_android_gcm.php?token=%1$s&userid=%2$s&language=%3$s", token, userId, language);
        if ("rk".equalsIgnoreCase("tcms")) {
            REQUEST += "&source=9";
        }
        return buildUrl(REQUEST, true);
    }

    /**
     * Registers an account with a form POST and returns the new user id, or '' on any failure.
     * Only username, email and password are URL-encoded; every other value is sent as given.
     */
    public String register(Activity activity, String strUsername, String strUserEmail, String strUserPassword, String strBirthdayDay, String strBirthdayMonth,
                           String strBirthdayYear, String strUserCountry, String strUserSex, String facebookUid, String strLanguage, boolean google, String instagram_uid, String urlImage) {
        try {
            HttpsURLConnection conn = HttpsConnector.open("https://www.redkaraoke.com/api/register.php");
            Map<String, String> arguments = new LinkedHashMap<String, String>();
            String google_response = "0";
            String facebook_response = "0";
            String instagram_response = "0";
            // Exactly one sign-up flag becomes '1': the Google one first, then Instagram when its
            // id is non-empty, then Facebook when its id is non-empty; with none of these, all
            // three stay '0'. When google is false, a null instagram_uid throws here and the catch
            // returns ''.
            if (google) {
                google_response = "1";
            } else {
                if (!instagram_uid.equals("")) {
                    facebook_response = "0";
                    instagram_response = "1";
                } else {
                    if (!facebookUid.equals("")) {
                        facebook_response = "1";
                    }
                }
            }

            arguments.put("username", URLEncoder.encode(strUsername, "UTF-8"));
            arguments.put("email", URLEncoder.encode(strUserEmail, "UTF-8"));
            arguments.put("pass", URLEncoder.encode(strUserPassword, "UTF-8"));
            arguments.put("language", strLanguage);
            if ("rk".equalsIgnoreCase("tcms")) {
                arguments.put("source", "25");
                arguments.put("tcms", "1");
            } else {
                if (App.isStagingBuild()) {
                    arguments.put("source", "17");
                } else {
                    arguments.put("source", "4");
                }
            }

            arguments.put("day", strBirthdayDay);
            arguments.put("month", strBirthdayMonth);
            arguments.put("year", strBirthdayYear);
            arguments.put("country", strUserCountry);
            arguments.put("sexo", strUserSex);
            arguments.put("facebook_uid", facebookUid);
            arguments.put("instagram_uid", instagram_uid);
            arguments.put("fbreg", facebook_response);
            arguments.put("gpreg", google_response);
            arguments.put("inreg", instagram_response);
            arguments.put("image", urlImage);
            arguments.put("country_convert", "1");

            StringBuilder parameters = new StringBuilder();
            // LinkedHashMap keeps insertion order, so fields go out in the order they were put,
            // e.g. 'username=a&email=b&', before the last '&' is cut.
            for (Map.Entry<String, String> entry : arguments.entrySet()) {
                parameters.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            // lastIndexOf finds the '&' added after the final entry. The map always holds entries
            // here, so there is always one to cut.
            String str = parameters.toString().substring(0, parameters.toString().lastIndexOf("&"));
            byte[] array;
            // StandardCharsets exists from API 19. Both branches produce the same UTF-8 bytes, and
            // Content-Length is their count, not the character count.
            if (Build.VERSION.SDK_INT >= 19) {
                array = str.getBytes(StandardCharsets.UTF_8);
            } else {
                array = str.getBytes("UTF-8");
            }
            int length = array.length;

            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(length));
            conn.setUseCaches(false);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(array);

            InputStream responseStream = conn.getInputStream();

            String response = readStream(responseStream);
            responseStream.close();
            String tag = "<result>";
            // Takes the text between <result> and </result>; substring(8) drops the eight
            // characters of '<result>', so '<result>OK</result>' yields 'OK'. A response without
            // the tags gives index -1, which throws, and the catch turns that into ''.
            final String responseResult = response.substring(response.indexOf(tag), response.indexOf("</result>")).substring(8);
            if (responseResult.equals("OK")) {
                String tagC = "<userid>";
                // Same cut for <userid>, which is also eight characters long.
                return response.substring(response.indexOf(tagC), response.indexOf("</userid>")).substring(8);
            } else {
                // Show the server's error message instead of failing
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RecordDialogs.showAlertOk(activity, "Check the errors:", responseResult);
                    }
                });
                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * POSTs a user name and email and classifies the reply by substring, in order: 'false' gives
     * 0, 'userexist' 1, 'emailexist' 2, anything else 3. Network errors also return 0. Values are
     * sent without URL-encoding.
     */
    public static int checkUserAvailability(String username, String email) {
        int ret = 0;
        try {
            HttpsURLConnection conn = HttpsConnector.open("https://www.redkaraoke.com/checkusr.php");
            Map<String, String> arguments = new LinkedHashMap<String, String>();

            arguments.put("usr", username);
            arguments.put("em", email);

            StringBuilder parameters = new StringBuilder();
            for (Map.Entry<String, String> entry : arguments.entrySet()) {
                parameters.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            String str = parameters.toString().substring(0, parameters.toString().lastIndexOf("&"));
            byte[] array;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                array = str.getBytes(StandardCharsets.UTF_8);
            } else {
                array = str.getBytes("UTF-8");
            }
            int length = array.length;

            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(length));
            conn.setUseCaches(false);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(array);

            InputStream responseStream = conn.getInputStream();
            String response = readStream(responseStream);
            responseStream.close();
            // Order matters: a reply containing both 'false' and 'userexist' returns 0.
            if (response.contains("false")) {
                ret = 0;
            } else if (response.contains("userexist")) {
                ret = 1;
            } else if (response.contains("emailexist")) {
                ret = 2;
            } else {
                ret = 3;
            }
            return ret;

        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * POSTs the user name as usr and sitelang under the key em, and returns the raw reply, or ''
     * after an I/O error.
     */
    public static String checkAvailableUsername(String strUserName, String sitelang) {
        String response = "";
        try {
            HttpsURLConnection conn = HttpsConnector.open("https://www.redkaraoke.com/available_username.php");
            Map<String, String> arguments = new LinkedHashMap<String, String>();

            arguments.put("usr", strUserName);
            arguments.put("em", sitelang);

            StringBuilder parameters = new StringBuilder();
            for (Map.Entry<String, String> entry : arguments.entrySet()) {
                parameters.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            String str = parameters.toString().substring(0, parameters.toString().lastIndexOf("&"));
            byte[] array;
            if (Build.VERSION.SDK_INT >= 19) {
                array = str.getBytes(StandardCharsets.UTF_8);
            } else {
                array = str.getBytes("UTF-8");
            }
            int length = array.length;

            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(length));
            conn.setUseCaches(false);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(array);

            InputStream responseStream = conn.getInputStream();

            response = readStream(responseStream);
            responseStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            response = "";
        }
        return response;
    }

    /**
     * Sends a follow for performer pid. The user id is the profile id when AppConfig.isLoggedIn
     * and '0' otherwise. The response is discarded, and the method returns 0 in every case.
     */
    public static int addPerformerFromUser(String pid) {

        if (AppConfig.isMuted) {
            return 0;
        }

        String REQUEST;
        if (AppConfig.isLoggedIn) {

            if (!"rk".equalsIgnoreCase("tcms")) {
                REQUEST = String.format("https://www.redkaraoke.com/api/sf.php?s=%1$s&u=%2$s&src=%3$s&duet=0", pid, UserSession.getInstance().getUserProfile().strUserProfileID, "4");
            } else {
                REQUEST = String.format("https://www.redkaraoke.com/api/sf.php?s=%1$s&u=%2$s&src=%3$s&duet=0", pid, UserSession.getInstance().getUserProfile().strUserProfileID, "25");
            }
        } else {
            if (!"rk".equalsIgnoreCase("tcms")) {
                REQUEST = String.format("https://www.redkaraoke.com/api/sf.php?s=%1$s&u=%2$s&src=%3$s&duet=0", pid, "0", "4");
            } else {
                REQUEST = String.format("https://www.redkaraoke.com/api/sf.php?s=%1$s&u=%2$s&src=%3$s&duet=0", pid, "0", "25");
            }
        }
        buildUrl(REQUEST, true);
        return 0;
    }

    /**
     * Downloads the predictive word list without the common parameters and stores one entry per
     * line in AppConfig.resultList; an empty response gives an empty list. It returns 0 in every
     * case, and any exception leaves the previous list in place.
     */
    public static int loadPredictiveWords() {

        if (AppConfig.isMuted) {
            return 0;
        }

        try {
            String request = String.format("https://img.redkaraoke.com/predictive.txt");
            if ("rk".equalsIgnoreCase("tcms")) {
                request = request.replace("predictive", "predictive_tcms");
            }

            String response = buildUrl(request, false);

            if (response != null && !response.equals("")) {
                // readStream ends the text with '\n', and String.split drops trailing empty
                // strings, so 'a\nb\n' becomes [a, b] with no empty last entry.
                AppConfig.resultList = new ArrayList<String>(Arrays.asList(response.split("\n")));
            } else {
                AppConfig.resultList = new ArrayList<String>();
            }
        } catch (Exception e) {

        }

        return 0;
    }

    /**
     * Loads home-screen recordings. The language argument is sent as type, AppConfig.songTitle or
     * 'en' as language, and next as the offset; the URL asks for 20 results. The loaded profile
     * supplies the user id.
     */
    public static TabXmlParser getHomeRecordings(String language, String next, Activity activity) {

        if (AppConfig.isMuted) {
            return null;
        }

        String mLanguage = AppConfig.songTitle;
        if (mLanguage == null || mLanguage == "") {
            mLanguage = "en";
        }
        Log.e("Create", "home-" + UserSession.getInstance().getUserProfile().strUserProfileID + "-" + mLanguage);
        String REQUEST = String.format("https://www.redkaraoke.com/api/v1/home_recordings.php?userid=%1$s&language=%2$s&type=%3$s&results=20&next=%5$s", UserSession.getInstance().getUserProfile().strUserProfileID, mLanguage, language, 20, next);
        String response = buildUrl(REQUEST, true);
        return new TabXmlParser(response, activity);
    }

    /**
     * Lists recordings of type result_type_list with option, 20 per page from offset param.
     * Xparameter and mode pass through to RecordingListParser.
     */
    public static RecordingListParser getListRecordings(String result_type_list, String option, String param, String Xparameter, int mode) {

        if (AppConfig.isMuted) {
            return null;
        }

        String language = AppConfig.songTitle;
        if (language == null || language == "") {
            language = "en";
        }

        String REQUEST = "";

        REQUEST = String.format("https://www.redkaraoke.com/api/v1/listrecordings.php?userid=%1$s&language=%2$s&type=%3$s&option=%4$s&results=%5$s&next=%6$s", UserSession.getInstance().getUserProfile().strUserProfileID, language, result_type_list, option, 20, param);
        String response = buildUrl(REQUEST, true);


        return new RecordingListParser(response, Xparameter, mode);
    }

    /**
     * Loads fans of the user named by userId, which is URL-encoded into username, with results per
     * page from offset next. Any exception while building the URL returns null.
     */
    public static FollowerListParser getFans(String userId, int results, String next) {
        if (AppConfig.isMuted) {
            return null;
        }

        String REQUEST;
        try {
            REQUEST = String.format("https://www.redkaraoke.com/api/fans.php?username=%1$s&next=%2$s&results=%3$s", URLEncoder.encode(userId, "UTF-8"), next, results);
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (Exception e) {
            return null;
        }

        String response = buildUrl(REQUEST, true);
        return new FollowerListParser(response);
    }

    /**
     * Loads the user's favourite performers the same way, returning null if encoding fails.
     */
    public static FollowerListXmlParser getFavoritePerformers(String userId, int results, String next) {
        if (AppConfig.isMuted) {
            return null;
        }

        String REQUEST;
        try {
            REQUEST = String.format("https://www.redkaraoke.com/api/favoriteperformers.php?username=%1$s&next=%2$s&results=%3$s", URLEncoder.encode(userId, "UTF-8"), next, results);
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        String response = buildUrl(REQUEST, true);
        return new FollowerListXmlParser(response);
    }

    /**
     * The language argument is sent as userid, and the language parameter is AppConfig.songTitle
     * or 'en'. Returns 20 per page from offset next.
     */
    public static DuetsParser getLastOpenDuets(String language, String next) {
        if (AppConfig.isMuted) {
            return null;
        }
        String mLanguage = AppConfig.songTitle;
        if (mLanguage == null || mLanguage == "") {
            mLanguage = "en";
        }

        String REQUEST = String.format("https://www.redkaraoke.com/api/v1/lastopenduets.php?userid=%1$s&language=%2$s&next=%3$s&results=%4$s", language, mLanguage, next, 20);
        String response = buildUrl(REQUEST, true);
        return new DuetsParser(response);
    }

    /**
     * Loads comments written by the URL-encoded user name, 20 per page from offset next.
     */
    public static CommentListParser getUserComments(String username, String next) {
        if (AppConfig.isMuted) {
            return null;
        }

        String language = AppConfig.songTitle;
        if (language == null || language == "") {
            language = "en";
        }

        String REQUEST;
        try {
            REQUEST = String.format("https://www.redkaraoke.com/api/usercomments.php?username=%1$s&language=%2$s&next=%3$s&results=%4$s", URLEncoder.encode(username, "UTF-8"), language, next, 20);
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        String response = buildUrl(REQUEST, true);
        return new CommentListParser(response);
    }

    /**
     * Static counterpart of getRecordingInLanguage. It returns a RecordingXmlParser over the
     * response instead of filling recordingDetail.
     */
    public static RecordingXmlParser getPlayRecording(String recordId, String language) {
        if (AppConfig.isMuted) {
            return null;
        }

        String REQUEST = String.format("https://www.redkaraoke.com/api/play.php?id=%1$s&language=%2$s", recordId, language);

        String response = buildUrl(REQUEST, true);
        return new RecordingXmlParser(response);
    }

    /**
     * Calls the same profile endpoint as getUserProfile but parses the reply with UserXmlParser.
     * Neither the instance fields nor UserSession are touched.
     */
    public static UserXmlParser getUserByUsername(String username) {

        if (AppConfig.isMuted) {
            return null;
        }

        String language = AppConfig.songTitle;
        if (language == null || language == "") {
            language = "en";
        }

        try {
            String REQUEST = String.format("https://www.redkaraoke.com/api/userprofile.php?username=%1$s&language=%2$s", URLEncoder.encode(username, "UTF-8"), language);

            String response = buildUrl(REQUEST, true);
            if (response != null) {
                return new UserXmlParser(response);
            } else {
                return new UserXmlParser();
            }
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Loads comments on recording id; maxRecord is the page size and position the offset.
     */
    public static CommentsXmlParser getRecordingFeedbacks(String id, String maxRecord, String position, String lang) {
        if (AppConfig.isMuted) {
            return null;
        }

        String REQUEST = String.format("https://www.redkaraoke.com/api/recordingfeedbacks.php?recid=%1$s&language=%2$s&next=%3$s&results=%4$s", id, lang, position, maxRecord);
        String response = buildUrl(REQUEST, true);

        return new CommentsXmlParser(response);
    }

    /**
     * General search, which runs even when AppConfig.isMuted. With a non-empty searchType the
     * parser receives that type; if its constructor throws, an exception carrying the request URL
     * is reported and null returned. With a null or empty searchType the other constructor is
     * used, and its exceptions propagate to the caller.
     */
    public static ResponseParser searchEngine(String strSearchTerms, String searchType, String strMaxResults, String strIndex, int parserMode) {

        String language = AppConfig.songTitle;
        if (language == null || language.equals("")) {
            language = "en";
        }
        String REQUEST = String.format("https://www.redkaraoke.com/api/searchengine.php?type=%1$s&keywords=%2$s&language=%3$s&results=%4$s&next=%5$s", searchType, strSearchTerms, language, strMaxResults, strIndex);
        String response = buildUrl(REQUEST, true);

        if (searchType != null && !searchType.isEmpty()) {
            try {
                return new ResponseParser(response, searchType, strIndex, parserMode);
            } catch (Exception e) {
                e.printStackTrace();
                Exception ex = new Exception(REQUEST);
                Crashlytics.logException(ex);
            }
        } else {
            return new ResponseParser(response, strIndex, parserMode);
        }

        return null;
    }

    /**
     * Loads the message list for userid; returns null when muted.
     */
    public static MessagesParser getPrivateMessages(String userid) {
        if (AppConfig.isMuted) {
            return null;
        }
        String REQUEST = String.format("https://www.redkaraoke.com/api/private_messages.php?userid=%1$s", userid);
        String response = buildUrl(REQUEST, true);

        return new MessagesParser(response);
    }

    /**
     * Loads one conversation. The language sent is the profile site, which the profile parse
     * stores as 'ja' when the server says 'jp'.
     */
    public static MessageListParser getPrivateMessagesThread(String userid, String from) {

        if (AppConfig.isMuted) {
            return null;
        }

        String REQUEST = String.format("https://www.redkaraoke.com/api/private_messages_thread.php?userid=%1$s&from=%2$s&language=%3$s", userid, from, UserSession.getInstance().getUserProfile().strUserProfileSite);

        String response = buildUrl(REQUEST, true);

        return new MessageListParser(response);
    }

    /**
     * Sends a private message with a signed POST and returns '1' when the reply's result element
     * reads OK, '' otherwise. It signs the fixed URL itself instead of going through buildUrl, so
     * none of the common parameters are added.
     */
    public final String sendPrivateMessage(final View view, String userId, String userToId, String message, final Activity activity) {
        String funcUrl = "https://www.redkaraoke.com/api/send_pm.php?a=1";
        // funcUrl now holds the signature of the query 'a=1', not a URL.
        funcUrl = signUrl(funcUrl);

        // AppConfig.songId is read after signUrl, so the time sent matches the time hashed, as in
        // buildUrl.
        String target_url = "https://www.redkaraoke.com/api/send_pm.php?a=1" + "&time=" + AppConfig.songId + "&sesion=" + funcUrl;

        try {
            HttpsURLConnection conn;
            conn = HttpsConnector.open(target_url);
            Log.d("S&R", "PETICION SERVIDOR");
            Map<String, String> arguments = new LinkedHashMap<String, String>();
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("userid", userId);
                jsonObj.put("touid", userToId);
                // The message is escaped with ActivityUtils.escapeUnicode and later URL-encoded
                // before it goes into the JSON object.
                String messageAux = ActivityUtils.escapeUnicode(message);
                try {
                    messageAux = new String(messageAux.getBytes(), "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                try {
                    messageAux = URLEncoder.encode(messageAux, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                jsonObj.put("message", messageAux);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            byte[] array;
            if (Build.VERSION.SDK_INT >= 19) {
                // The JSON text is the whole request body, and Content-Length is its UTF-8 byte
                // count.
                array = jsonObj.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                array = jsonObj.toString().getBytes("UTF-8");
            }
            int length = array.length;

            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(length));
            conn.setUseCaches(false);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(array);

            InputStream responseStream = conn.getInputStream();
            final String response = readStream(responseStream);
            responseStream.close();
            String responseResult = "";
            try {
                final String tag = "<result>";
                // Same '<result>' cut as in register. A missing tag is caught, which leaves
                // responseResult empty and takes the error branch.
                responseResult = response.substring(response.indexOf(tag), response.indexOf("</result>"));
                responseResult = responseResult.substring(8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (responseResult.equals("OK")) {
                return "1";
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The error text is cut from between '[' and ']' in the reply. If that
                            // cut fails, the exception is reported and no dialog appears.
                            RecordDialogs.showAlertOk(view.getContext(), "Error:", response.substring(response.indexOf("[") + 7, response.indexOf("]")));
                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                        }
                    }
                });
                return "";
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Clears the 20 result slots and the 2 genre slots and zeroes both counters. Menus, menu
     * counts, genreCount, totalResults and lastResult keep their values.
     */
    public static void resetResults() {
        for (int i = 0; i < results.length; i++) {
            results[i] = null;
        }

        for (int j = 0; j < genreResults.length; j++) {
            genreResults[j] = null;
        }
        resultCount = 0;
        genreResultCount = 0;
    }

    /**
     * Parses an XML response into this instance's fields and the static results. Returns false for
     * a null or empty response or for a parser or I/O error, and true otherwise, whether or not
     * any expected element appeared. url only names the endpoint in error reports.
     */
    private boolean parseXml(String response, String url) {
        // A type set by the calling method wins; otherwise the shared currentRequest is used.
        if (request == null) {
            request = currentRequest;
        }

        boolean success = true;

        if (response != null && response.length() > 0) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // With namespace processing on, getName returns the local name, so a prefixed tag
                // matches by its local part.
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new StringReader(response));
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_DOCUMENT) {
                        System.out.println("Start document");
                    } else if (eventType == XmlPullParser.START_TAG) {
                        // Start tags decide which object the following end tags fill. Most of them
                        // also clear currentText, so text is collected per element.
                        String name = xpp.getName();
                        // Each song start tag creates a new object and replaces the previous one.
                        // Where the type stores songs, the finished one was already copied at its
                        // end tag.
                        if (name.equalsIgnoreCase("song")) {
                            currentText = "";
                            if (request == RequestType.GET_KARAOKE) {
                                karaoke = new KaraokeFile();
                            } else {
                                song = new SongInfo();
                            }
                        } else if (name.equalsIgnoreCase("recording")) {
                            currentText = "";
                            if (request == RequestType.GET_RECORDING) {
                                recordingDetail = new RecordingInfo2();
                            } else {
                                recording = new RecordingInfo();
                            }
                        } else if (name.equalsIgnoreCase("duet")) {
                            currentText = "";
                            if (request == RequestType.GET_DUETO) {
                                duetGroup = new DuetInfo3();
                            } else {
                                duet = new DuetInfo2();
                            }

                        } else if (name.equalsIgnoreCase("user")) {
                            // For the two profile types the text is not cleared here. For every
                            // other type it is, so a closing user tag inside, e.g., a recording
                            // search gets only that element's text.
                            switch (request) {
                                case GET_MYUSER_PROFILE:
                                    userProfile = new UserProfile();
                                    break;

                                case SEARCH_USERS:
                                    userProfile = new UserProfile();
                                    break;

                                default:
                                    currentText = "";

                                    break;
                            }
                        } else if (name.equalsIgnoreCase("genres")) {

                            // A genres element gives the current song a fresh 20-slot array. With
                            // no current song it is ignored.
                            if (song != null) {
                                song.genres = null;
                                song.genres = new String[20];
                            }
                        } else if (name.equalsIgnoreCase("genre")) {
                            currentText = "";

                            // A genre object is created only for GET_GENRES. For other types a
                            // genre's end tag writes to the profile or to the current song.
                            if (request == RequestType.GET_GENRES) {
                                genre = new SimpleResult();
                            }
                        } else if (name.equalsIgnoreCase("language")) {
                            currentText = "";

                            if (request == RequestType.GET_LANGUAGES) {
                                language = new SimpleMessage();
                            }
                        } else if (name.equalsIgnoreCase("subscription")) {
                            currentText = "";

                            subscription = new SongInfo2();

                        } else if (name.equalsIgnoreCase("comment")) {
                            currentText = "";

                            comment = new ProfileSummary();

                        } else if (name.equalsIgnoreCase("share_app")) {
                            currentText = "";

                            shareApp = new SongDetail();

                        } else if (name.equalsIgnoreCase("genresult")) {
                            currentText = "";

                            if (request == RequestType.SEARCH_KARAOKEGENRE) {
                                genreResult = new ItemInfo();
                            }
                        } else if (name.equalsIgnoreCase("tab")) {
                            currentText = "";

                            if (request == RequestType.GET_KARAOKES_MENU) {
                                karaokeMenu = new GroupDetail();
                                // Each tab gets its own member list, which song end tags add to
                                // during a GET_KARAOKES_MENU parse.
                                karaokeMenu.memberList = new Vector<>();
                            } else if (request == RequestType.GET_DUETOS_MENU) {
                                duetMenu = new GroupInfo();
                                duetMenu.members = new Vector<>();
                            }
                        } else {
                            // Unknown start tags still clear the text, so each leaf element's end
                            // tag sees only its own content: for '<id>42</id>' currentText is
                            // '42'.
                            currentText = "";
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // currentText now holds everything since the last clearing start tag,
                        // including whitespace between child elements.
                        handleEndTag(xpp.getName());
                    } else if (eventType == XmlPullParser.TEXT) {
                        String txt = xpp.getText();
                        // Text events are appended rather than replacing the buffer, because one
                        // element's text can arrive as several events.
                        currentText = currentText + txt;
                    }
                    eventType = xpp.next();
                }
            } catch (XmlPullParserException e) {

                // The reported error carries the endpoint path without its query, plus the full
                // response text.
                XmlPullParserException err = new XmlPullParserException(e.getMessage() + "url: " + (url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url) + "    xml:" + response);

                AppLog.logError("Exception xml: getSessionTimeStamp", e.getMessage());

                Crashlytics.logException(err);
                success = false;
            } catch (IOException e) {

                AppLog.logError("Exception IO: getSessionTimeStamp", e.getMessage());

                Crashlytics.logException(e);
                success = false;
            }
        } else {
            AppLog.debug("ParseXML", "Empty String. We cannot parse");
            success = false;
        }
        // Cleared on every path that reaches here. A later call on this instance that sets no type
        // therefore reads currentRequest.
        request = null;
        return success;
    }

    /**
     * Maps a closing tag and the collected text onto a field, choosing the target by tag name and
     * request type. An exception from one tag is caught at the end and logged, and parsing
     * continues with the next event. Such exceptions include a null target object, a number that
     * does not parse, or a full results array.
     */
    private void handleEndTag(String tag) {
        try {

            // respond elements carry the outcome of follow, library, duet-close and comment-delete
            // calls. The text must equal the whole sentence, ignoring case, so surrounding
            // whitespace in the element makes it count as 0.
            if (tag.equalsIgnoreCase("respond")) {
                switch (request) {
                    case ADD_PERFORMER:
                        if (currentText != null) {
                            if (currentText.equalsIgnoreCase("The user was added to your favourite singers list")) {
                                lastResult = 1;
                            } else if (currentText.equalsIgnoreCase("The user already exists in your favourite singers list.")) {
                                lastResult = 2;
                            } else {
                                lastResult = 0;
                            }
                        }
                        break;

                    case REMOVE_PERFORMER:
                        if (currentText != null) {
                            if (currentText.equalsIgnoreCase("The user was deleted from your favourite singers list")) {
                                lastResult = 1;
                            } else {
                                lastResult = 0;
                            }
                        }
                        break;

                    case ADD_SONG:
                        if (currentText != null) {
                            if (currentText.equalsIgnoreCase("The song was added to your favourite songs.")) {
                                lastResult = 1;
                            } else if (currentText.equalsIgnoreCase("The song already exists in the library.")) {
                                lastResult = 2;
                            } else {
                                lastResult = 0;
                            }
                        }
                        break;

                    case REMOVE_SONG:
                        if (currentText != null) {
                            if (currentText.equalsIgnoreCase("The song was deleted from your favourite songs list")) {
                                lastResult = 1;
                            } else {
                                lastResult = 0;
                            }
                        }
                        break;

                    case REMOVE_DUETO:
                        if (currentText != null) {
                            if (currentText.equalsIgnoreCase("The duet was closed.") ||
                                    currentText.equalsIgnoreCase("The group was closed.")) {
                                lastResult = 1;
                            } else {
                                lastResult = 0;
                            }
                        }
                        break;

                    case REMOVE_COMMENT:
                        if (currentText != null) {
                            if (currentText.equalsIgnoreCase("OK")) {
                                lastResult = 1;
                            } else {
                                lastResult = 0;
                            }
                        }
                        break;

                }
            }

            // result elements carry OK-style outcomes for votes, comments, recording deletion,
            // password changes, cancellation and account deletion. CHANGE_PASSWORD also maps
            // PASSWORD_INCORRECT to 2.
            if (tag.equalsIgnoreCase("result")) {
                switch (request) {

                    case VOTE_RECORDING:
                        if (currentText.equalsIgnoreCase("OK")) {
                            lastResult = 1;
                        } else {
                            lastResult = 0;
                        }
                        break;

                    case COMMENT_RECORDING:
                        if (currentText.equalsIgnoreCase("OK")) {
                            lastResult = 1;
                        } else {
                            lastResult = 0;
                        }
                        break;

                    case DELETE_RECORDING:
                        if (currentText.equalsIgnoreCase("OK")) {
                            lastResult = 1;
                        } else {
                            lastResult = 0;
                        }
                        break;

                    case CHANGE_PASSWORD:
                        if (currentText != null) {
                            if (currentText.equalsIgnoreCase("OK")) {
                                lastResult = 1;
                            } else if (currentText.equalsIgnoreCase("PASSWORD_INCORRECT")) {
                                lastResult = 2;
                            } else {
                                lastResult = 0;
                            }
                        }
                        break;

                    case UNSUBS_SERVIRED:
                        if (currentText.equalsIgnoreCase("OK")) {
                            lastResult = 1;
                        } else {
                            lastResult = 0;
                        }

                        break;

                    case DELETE_ACCOUNT:
                        if (currentText.equalsIgnoreCase("OK")) {
                            lastResult = 1;
                        } else {
                            lastResult = 0;
                        }

                        break;
                }
            }

            // A finished song goes into results for SEARCH_KARAOKE or into the current tab's
            // member list for GET_KARAOKES_MENU. Other types keep it only in the song field.
            if (tag.equalsIgnoreCase("song")) {
                if (request == RequestType.SEARCH_KARAOKE) {
                    if (song != null) {
                        results[resultCount] = song;
                        resultCount++;
                    } else {
                        AppLog.logError("didEndElement-Song", "ATTENTION - Could not save SONG details as object is nil");
                    }
                } else {
                    if (request == RequestType.GET_KARAOKES_MENU) {
                        karaokeMenu.memberList.add(song);
                    } else {
                        AppLog.info("didElementFinish-song", "FINISH GETTING KARAOKE FILES");
                    }
                }
            } else if (tag.equalsIgnoreCase("recording")) {
                switch (request) {
                    case SEARCH_RECORDING:
                        if (recording != null) {
                            // The name collected by a name tag earlier in this recording is
                            // attached here, so the name must come before the recording's closing
                            // tag.
                            recording.userName = currentName;
                            results[resultCount] = recording;
                            resultCount++;
                        } else {
                            AppLog.logError("didEndElement-Recording", "Could not save RECORDING details as object is nil");
                        }
                        break;

                    case GET_RECORDING:
                        break;
                }
            } else if (tag.equalsIgnoreCase("duet")) {
                switch (request) {
                    case SEARCH_DUETO:
                        if (duet != null) {
                            duet.userName = currentName;
                            results[resultCount] = duet;
                            resultCount++;
                        } else {
                            AppLog.logError("didEndElement-Recording", "Could not save DUETO details as object is nil");
                        }
                        break;
                    case REMOVE_DUETO:
                        break;

                    case GET_DUETOS_MENU:
                        duetMenu.members.add(duet);
                        break;
                }
            } else if (tag.equalsIgnoreCase("user")) {
                // A closing user tag means a whole profile for SEARCH_USERS. For recording, duet,
                // comment and duet-group types it is a child element whose text names the user.
                switch (request) {

                    case SEARCH_USERS:
                        if (userProfile != null) {
                            results[resultCount] = userProfile;
                            resultCount++;
                        } else {
                            AppLog.logError("didEndElement-User", "ATTENTION - Could not save USER details as object is nil");
                        }
                        break;

                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            recording.user = currentText;
                        }
                        break;

                    case SEARCH_DUETO:
                        if (currentText != null) {
                            duet.user = currentText;
                        }
                        break;

                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duet.user = currentText;
                        }
                        break;

                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.user = currentText;
                        }
                        break;
                    case GET_DUETO:
                        if (currentText != null) {
                            duetGroup.user = currentText;
                        }
                        break;

                    case GET_COMMENTS:
                        if (currentText != null) {
                            comment.user = currentText;
                        }
                        break;

                    case REMOVE_DUETO:
                        break;
                }
            } else if (tag.equalsIgnoreCase("userid")) {
                switch (request) {
                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.userId = currentText;
                        }
                        break;
                    case GET_DUETO:
                        if (currentText != null) {
                            duetGroup.userId = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("userlikes")) {
                switch (request) {
                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.userLikes = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("subscription")) {
                // Subscriptions are stored without a null check, so this slot holds whatever
                // subscription currently references.
                results[resultCount] = subscription;
                resultCount++;
            } else if (tag.equalsIgnoreCase("comment")) {
                if (comment != null) {
                    results[resultCount] = comment;
                    resultCount++;
                }
            } else if (tag.equalsIgnoreCase("share_app")) {
                results[resultCount] = shareApp;
                resultCount++;
            } else if (tag.equalsIgnoreCase("genresult")) {
                if (request == RequestType.SEARCH_KARAOKEGENRE) {
                    // At most two genre hits are kept; any further hit is logged and dropped.
                    if (genreResult != null && genreResultCount < 2) {
                        genreResults[genreResultCount] = genreResult;
                        genreResultCount++;
                    } else {
                        AppLog.logError("didEndElement-Song", "ATTENTION - Could not save SONG details as object is nil");
                    }
                } else {
                    AppLog.info("didElementFinish-song", "FINISH GETTING KARAOKE FILES");
                }
            } else if (tag.equalsIgnoreCase("sa")) {
                switch (request) {
                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            // Numeric fields use Integer.parseInt on the raw text. A value such as
                            // ' 3' or '' throws, and only that one field is skipped.
                            recording.sa = Integer.parseInt(currentText);
                        }
                        break;

                    case GET_KARAOKE:
                        if (currentText != null) {
                            karaoke.sa = Integer.parseInt(currentText);
                        }
                        break;
                    case SEARCH_KARAOKE:
                        if (currentText != null) {
                            song.sa = Integer.parseInt(currentText);
                        }
                        break;

                }
            } else if (tag.equalsIgnoreCase("kn")) {
                switch (request) {
                    case GET_KARAOKE:
                        if (currentText != null) {
                            karaoke.kn = Integer.parseInt(currentText);
                        }
                        break;
                    case SEARCH_KARAOKE:
                        if (currentText != null) {
                            song.kn = Integer.parseInt(currentText);
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("noguide")) {
                switch (request) {
                    case SEARCH_KARAOKE:
                        if (currentText != null) {
                            song.noGuide = Integer.parseInt(currentText);
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("chorus")) {
                switch (request) {
                    case SEARCH_KARAOKE:
                        if (currentText != null) {
                            song.chorus = Integer.parseInt(currentText);
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("lyrics")) {
                switch (request) {
                    case SEARCH_KARAOKE:
                        if (currentText != null) {
                            song.lyrics = Integer.parseInt(currentText);
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("id")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.strUserProfileID = currentText;
                        }
                        break;

                    case SEARCH_USERS:
                        if (currentText != null) {
                            userProfile.strUserProfileID = currentText;
                        }
                        break;

                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            recording.id = currentText;
                        }

                        break;

                    case SEARCH_DUETO:
                        if (currentText != null) {
                            duet.id = currentText;
                        }
                        break;

                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duet.id = currentText;
                        }
                        break;
                    case REMOVE_DUETO:
                        break;
                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.id = currentText;
                        }
                        break;
                    case GET_DUETO:
                        if (currentText != null) {
                            duetGroup.id = currentText;
                        }
                        break;
                    case GET_KARAOKE:
                        if (currentText != null) {
                            karaoke.id = currentText;
                        }
                        break;
                    case SEARCH_KARAOKE:
                        if (currentText != null) {
                            song.id = currentText;
                        }
                        break;
                    case GET_KARAOKES_MENU:
                        if (currentText != null) {
                            song.id = currentText;
                        }
                        break;
                    // Any id element in a login response, even an empty one, marks the session as
                    // logged in and stores its text as the user's profile id.
                    case LOGIN_USER:
                        if (currentText != null) {
                            AppConfig.isLoggedIn = true;
                            UserSession.getInstance().getUserProfile().strUserProfileID = currentText;
                        }

                        break;

                    case GET_GENRES:
                        if (currentText != null) {
                            genre.status = currentText;
                        }
                        break;

                    case GET_LANGUAGES:
                        if (currentText != null) {
                            language.code = currentText;
                        }
                        break;
                }

            } else if (tag.equalsIgnoreCase("title")) {
                switch (request) {
                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            recording.title = currentText;
                        }
                        break;

                    case SEARCH_DUETO:
                        if (currentText != null) {
                            duet.title = currentText;
                        }
                        break;

                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duet.title = currentText;
                        }
                        break;

                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.title = currentText;
                        }
                        break;
                    case GET_DUETO:
                        if (currentText != null) {
                            duetGroup.title = currentText;
                        }
                        break;
                    case GET_KARAOKE:
                        if (currentText != null) {
                            karaoke.title = currentText;
                        }
                        break;
                    case SEARCH_KARAOKE:
                        if (currentText != null) {
                            song.title = currentText;
                        }
                        break;
                    case GET_KARAOKES_MENU:
                        if (currentText != null) {
                            song.title = currentText;
                        }
                        break;
                }

            } else if (tag.equalsIgnoreCase("artist")) {
                switch (request) {
                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            recording.artist = currentText;
                        }
                        break;

                    case SEARCH_DUETO:
                        if (currentText != null) {
                            duet.artist = currentText;
                        }
                        break;

                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duet.artist = currentText;
                        }
                        break;

                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.artist = currentText;
                        }
                        break;
                    case GET_DUETO:
                        if (currentText != null) {
                            duetGroup.artist = currentText;
                        }

                        break;
                    case GET_KARAOKE:
                        if (currentText != null) {
                            karaoke.artist = currentText;
                        }
                        break;
                    case SEARCH_KARAOKE:
                        if (currentText != null) {
                            song.artist = currentText;
                        }
                        break;
                    case GET_KARAOKES_MENU:
                        if (currentText != null) {
                            song.artist = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("quality")) {

                if (currentText != null) {
                    song.quality = currentText;
                }
            } else if (tag.equalsIgnoreCase("android_access")) {
                switch (request) {
                    case GET_KARAOKE:
                        if (currentText != null) {
                            karaoke.androidAccess = currentText;
                        }
                        break;
                    case SEARCH_KARAOKE:
                        if (currentText != null) {
                            song.androidAccess = currentText;
                        }
                        break;
                    case GET_KARAOKES_MENU:
                        if (currentText != null) {
                            song.androidAccess = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("name")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.strUserProfileName = currentText;
                        }

                        break;

                    case SEARCH_USERS:
                        if (currentText != null) {
                            userProfile.strUserProfileName = currentText;
                        }
                        break;

                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            currentName = currentText;
                        }
                        break;

                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duetMenu.groupName = currentText;
                        }
                        break;

                    case GET_KARAOKES_MENU:
                        if (currentText != null) {
                            karaokeMenu.groupName = currentText;
                        }
                        break;

                    // A login response stores the name both in AppPreferences and in the session
                    // profile.
                    case LOGIN_USER:
                        if (currentText != null) {
                            AppPreferences.setUsername(currentText);
                            UserSession.getInstance().getUserProfile().strUserProfileName = currentText;
                        }
                        break;

                    case GET_GENRES:
                        if (currentText != null) {
                            genre.message = currentText;
                        }
                        break;

                    case GET_LANGUAGES:
                        if (currentText != null) {
                            language.text = currentText;
                        }
                        break;

                    case SUBSCRIPTIONS:
                        if (currentText != null) {
                            subscription.planName = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("group") && !"rk".equalsIgnoreCase("tcms")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.strUserProfileGroup = currentText;
                        }
                        break;

                    case SEARCH_USERS:
                        if (currentText != null) {
                            userProfile.strUserProfileGroup = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("tcms") && "rk".equalsIgnoreCase("tcms")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.strUserProfileGroup = currentText;
                        }
                        break;

                    case SEARCH_USERS:
                        if (currentText != null) {
                            userProfile.strUserProfileGroup = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("geo")) {
                // geo, pref_language and pref_genre from a profile response feed
                // AppConfig.searchQuery, deviceModel and deviceName. buildUrl appends these to
                // later requests as geo, pl and pg.
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            AppConfig.searchQuery = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("gdpr")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            // AppConfig.isRecording becomes true only for the text '1'; any other
                            // value sets it false.
                            AppConfig.isRecording = (currentText.equals("1"));
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("micpromo")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            // micpromo can only turn AppConfig.isSearching on; a value other than
                            // '1' leaves it as it was.
                            if (currentText.equals("1")) {
                                AppConfig.isSearching = true;
                            }
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("total_results")) {
                if (currentText != null) {
                    // total_results is read for every request type and overwrites the shared
                    // count.
                    totalResults = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("tab")) {
                switch (request) {
                    case GET_DUETOS_MENU:
                        // A tab is stored at its closing tag, after its name, type, keywords and
                        // total children have filled it.
                        duetMenus[duetMenuCount] = duetMenu;
                        duetMenuCount++;
                        break;
                    case GET_KARAOKES_MENU:
                        karaokeMenus[karaokeMenuCount] = karaokeMenu;
                        karaokeMenuCount++;
                        break;
                }
            } else if (tag.equalsIgnoreCase("type")) {
                switch (request) {
                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duetMenu.groupType = currentText;
                        }
                        break;
                    case GET_KARAOKES_MENU:
                        if (currentText != null) {
                            karaokeMenu.groupType = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("keywords")) {
                switch (request) {
                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duetMenu.groupAvatar = currentText;
                        }
                        break;
                    case GET_KARAOKES_MENU:
                        if (currentText != null) {
                            karaokeMenu.groupAvatar = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("total")) {
                switch (request) {
                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duetMenu.memberCount = Integer.parseInt(currentText);
                        }

                        break;
                    case GET_KARAOKES_MENU:
                        if (currentText != null) {
                            karaokeMenu.memberCount = Integer.parseInt(currentText);
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("genre")) {
                // For the user's own profile, a genre element is the profile genre. For GET_GENRES
                // it closes one genre result. For any other type its text goes into the current
                // song's genres array at index genreCount.
                if (request == RequestType.GET_MYUSER_PROFILE) {
                    if (currentText != null) {
                        userProfile.strUserProfileGenre = currentText;
                    }
                } else if (request == RequestType.GET_GENRES) {
                    if (genre != null) {
                        results[resultCount] = genre;
                        resultCount++;
                    } else {
                        AppLog.logError("didEndElement-Song", "ATTENTION - Could not save GENRE details as object is nil");
                    }

                } else {
                    if (currentText != null) {
                        song.genres[genreCount] = currentText;
                    }
                }
            } else if (tag.equalsIgnoreCase("pref_language")) {
                if (request == RequestType.GET_MYUSER_PROFILE) {
                    if (currentText != null) {
                        AppConfig.deviceModel = currentText;
                    }
                }
            } else if (tag.equalsIgnoreCase("pref_genre")) {
                if (request == RequestType.GET_MYUSER_PROFILE) {
                    if (currentText != null) {
                        AppConfig.deviceName = currentText;
                    }
                }
            } else if (tag.equalsIgnoreCase("joindate")) {
                if (request == RequestType.GET_MYUSER_PROFILE) {
                    if (currentText != null) {
                        AppConfig.pendingToken = currentText;
                    }
                }
            } else if (tag.equalsIgnoreCase("language")) {
                if (request == RequestType.GET_LANGUAGES) {
                    if (language != null) {
                        results[resultCount] = language;
                        resultCount++;
                    } else {
                        AppLog.logError("didEndElement-Song", "ATTENTION - Could not save LANGUAGE details as object is nil");
                    }

                } else {
                    if (currentText != null) {
                        // Outside GET_LANGUAGES, a language element holds the current song's
                        // numeric language id.
                        song.language = Integer.parseInt(currentText);
                    }
                }
            } else if (tag.equalsIgnoreCase("profilepic") || tag.equalsIgnoreCase("avatar")) {
                if (request == RequestType.SEARCH_DUETO) {
                    if (currentText != null) {
                        duet.avatar = currentText;
                    }
                } else {
                    if (request == RequestType.GET_DUETOS_MENU) {
                        if (currentText != null) {
                            duet.avatar = currentText;
                        }
                    } else {
                        if (request == RequestType.SEARCH_RECORDING) {
                            if (currentText != null) {
                                recording.avatar = currentText;
                            }
                        } else {
                            if (request == RequestType.GET_COMMENTS) {
                                if (currentText != null) {
                                    comment.avatar = currentText;
                                }
                            } else {
                                if (request == RequestType.GET_DUETO) {
                                    if (currentText != null) {
                                        duetGroup.avatar = currentText;
                                    }
                                } else {
                                    if (currentText != null) {
                                        userProfile.strUserProfilePictureURL = currentText;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (tag.equalsIgnoreCase("backgroundpic")) {
                if (currentText != null) {
                    userProfile.strUserProfileBackgroundURL = currentText;
                }
            } else if (tag.equalsIgnoreCase("partner_avatar")) {
                if (request == RequestType.SEARCH_RECORDING) {
                    if (currentText != null) {
                        recording.partnerAvatar = currentText;
                    }
                } else {
                    if (currentText != null) {
                        recordingDetail.partnerAvatar = currentText;
                    }
                }
            } else if (tag.equalsIgnoreCase("biography")) {
                if (currentText != null) {
                    userProfile.strUserProfileBIO = currentText;
                }
            } else if (tag.equalsIgnoreCase("city")) {
                if (currentText != null) {
                    userProfile.strUserProfileCity = currentText;
                }

            } else if (tag.equalsIgnoreCase("likes")) {
                if (currentText != null) {
                    userProfile.strUserProfileLikes = currentText;
                }
            } else if (tag.equalsIgnoreCase("occupation")) {
                if (currentText != null) {
                    userProfile.strUserProfileOccupation = currentText;
                }
            } else if (tag.equalsIgnoreCase("country")) {
                if (currentText != null) {
                    userProfile.strUserProfileCountry = currentText;
                }
            } else if (tag.equalsIgnoreCase("homepage")) {
                if (currentText != null) {
                    userProfile.strUserProfileHomePage = currentText;
                }

            } else if (tag.equalsIgnoreCase("site")) {

                if (currentText != null) {
                    if (request == RequestType.GET_MYUSER_PROFILE) {
                        // For the user's own profile, site 'jp' is stored as 'ja' and any other
                        // value as sent. getPrivateMessagesThread later sends this site as the
                        // language.
                        if (currentText.equalsIgnoreCase("jp")) {
                            currentText = "ja";
                        }
                        userProfile.strUserProfileSite = currentText;

                    }
                }
            } else if (tag.equalsIgnoreCase("lrc")) {

                if (currentText != null) {
                    karaoke.lrc = currentText;
                }
            } else if (tag.equalsIgnoreCase("scr")) {

                if (currentText != null) {
                    karaoke.scr = currentText;
                }
            } else if (tag.equalsIgnoreCase("recfile")) {

                if (currentText != null) {
                    karaoke.recFile = currentText;
                }
            } else if (tag.equalsIgnoreCase("rec_date")) {
                switch (request) {
                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            recording.recDate = currentText;
                        }
                        break;
                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.recDate = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("duet_date")) {
                switch (request) {
                    case SEARCH_DUETO:
                        if (currentText != null) {
                            duet.duetDate = currentText;
                        }
                        break;

                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duet.duetDate = currentText;
                        }
                        break;
                    case GET_DUETO:
                        if (currentText != null) {
                            duetGroup.duetDate = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("rec_type")) {
                switch (request) {
                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            recording.recType = Integer.parseInt(currentText);
                        }
                        break;
                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.recType = Integer.parseInt(currentText);
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("duet_type")) {
                switch (request) {
                    case SEARCH_DUETO:
                        if (currentText != null) {
                            duet.duetType = Integer.parseInt(currentText);
                        }
                        break;

                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duet.duetType = Integer.parseInt(currentText);
                        }
                        break;

                    case GET_DUETO:
                        if (currentText != null) {
                            duetGroup.duetType = Integer.parseInt(currentText);
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("rec_thumbnail")) {
                if (currentText != null) {
                    recording.thumbnail = currentText;
                }
            } else if (tag.equalsIgnoreCase("duet_thumbnail")) {
                if (currentText != null) {
                    duet.thumbnail = currentText;
                }
            } else if (tag.equalsIgnoreCase("duet_recorded_times")) {
                switch (request) {
                    case SEARCH_DUETO:
                        if (currentText != null) {
                            duet.recordedTimes = Integer.parseInt(currentText);
                        }
                        break;

                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duet.recordedTimes = Integer.parseInt(currentText);
                        }
                        break;
                    case GET_DUETO:
                        if (currentText != null) {
                            // For GET_DUETO, duet_recorded_times and plays both write
                            // duetGroup.plays, so whichever element closes last wins.
                            duetGroup.plays = Integer.parseInt(currentText);
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("novotes")) {
                if (currentText != null) {
                    recordingDetail.noVotes = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("average")) {
                switch (request) {
                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            recording.average = Double.parseDouble(currentText);
                        }
                        break;

                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.average = Double.parseDouble(currentText);
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("votes")) {
                // votes goes to the recording in a recording search and to recordingDetail for
                // every other type.
                switch (request) {
                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            recording.votes = Integer.parseInt(currentText);
                        }
                        break;
                    default:
                        if (currentText != null) {
                            recordingDetail.votes = Integer.parseInt(currentText);
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("plays")) {

                switch (request) {

                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            recording.plays = Integer.parseInt(currentText);
                        }
                        break;

                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.plays = Integer.parseInt(currentText);
                        }
                        break;

                    case GET_DUETO:
                        if (currentText != null) {
                            duetGroup.plays = Integer.parseInt(currentText);
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("rec_comment")) {
                if (currentText != null) {
                    recordingDetail.comment = currentText;
                }
            } else if (tag.equalsIgnoreCase("duet_comment")) {
                if (currentText != null) {
                    duetGroup.duetComment = currentText;
                }
            } else if (tag.equalsIgnoreCase("rec_file")) {
                switch (request) {
                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            recording.recFile = currentText;
                        }
                        break;

                    default:
                        if (currentText != null) {
                            recordingDetail.recFile = currentText;
                        }
                        break;
                }

            } else if (tag.equalsIgnoreCase("rec_image")) {
                if (currentText != null) {
                    recordingDetail.image = currentText;
                }
            } else if (tag.equalsIgnoreCase("duet_image")) {

                if (request == RequestType.GET_DUETOS_MENU) {
                    if (currentText != null) {
                        duet.image = currentText;
                    }
                } else {
                    if (currentText != null) {
                        duetGroup.duetImage = currentText;
                    }
                }
            } else if (tag.equalsIgnoreCase("num_recordings") || tag.equalsIgnoreCase("numrecordings")) {
                // Both counters receive the same parsed value.
                if (currentText != null) {
                    userProfile.iNumRecordings = Integer.parseInt(currentText);
                    userProfile.iUserNumRecordings = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("numopengroups")) {
                if (currentText != null) {
                    userProfile.iUserNumOpenGroups = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("numrec_total")) {
                if (currentText != null) {
                    AppConfig.numRecTotal = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("numrec_vs")) {
                if (currentText != null) {
                    AppConfig.scoreCount = Integer.parseInt(currentText);
                }

            } else if (tag.equalsIgnoreCase("num_comments")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.iNumComments = Integer.parseInt(currentText);
                        }
                        break;

                    case SEARCH_USERS:
                        if (currentText != null) {
                            userProfile.iNumComments = Integer.parseInt(currentText);
                        }
                        break;

                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            recording.numComments = Integer.parseInt(currentText);
                        }
                        break;

                    case SEARCH_DUETO:
                        if (currentText != null) {
                            duet.numComments = Integer.parseInt(currentText);
                        }
                        break;

                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duet.numComments = Integer.parseInt(currentText);
                        }
                        break;

                    default:
                        AppLog.logError("didEndElement-num_comments", "ATTENTION: XML parser. num_comments. We should not get here");
                        break;
                }
            } else if (tag.equalsIgnoreCase("num_fans")) {
                if (currentText != null) {
                    userProfile.iNumFans = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("comments")) {
                if (request == RequestType.GET_RECORDING) {
                    if (currentText != null) {
                        recordingDetail.comments = Integer.parseInt(currentText);
                    }
                } else {
                    if (currentText != null) {
                        duetGroup.comments = Integer.parseInt(currentText);
                    }
                }
            } else if (tag.equalsIgnoreCase("description")) {

                if (currentText != null) {
                    subscription.planDetails = currentText;
                }

            } else if (tag.equalsIgnoreCase("price")) {

                if (currentText != null) {
                    // The price is parsed as a double into subscription.score: '4.99' gives 4.99,
                    // while text with a comma decimal fails and the field keeps its value.
                    subscription.score = Double.parseDouble(currentText);
                }
            } else if (tag.equalsIgnoreCase("currency")) {

                if (currentText != null) {
                    subscription.currency = currentText;
                }
            } else if (tag.equalsIgnoreCase("icon")) {
                if (currentText != null) {
                    subscription.icon = currentText;
                }
            } else if (tag.equalsIgnoreCase("shop_id")) {
                if (currentText != null) {
                    subscription.productId = currentText;
                }
            } else if (tag.equalsIgnoreCase("pricetxt")) {
                if (currentText != null) {
                    subscription.priceText = currentText;
                }
            } else if (tag.equalsIgnoreCase("recorded")) {
                if (currentText != null) {
                    song.recorded = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("openduets")) {
                if (currentText != null) {
                    song.openDuets = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("timestamp")) {

                if (currentText != null) {
                    // A timestamp element in any parsed response replaces AppConfig.songId, the
                    // time signUrl hashes. This path skips the all-digits check that
                    // fetchTimestamp applies and leaves lastTimestampTime as it was.
                    AppConfig.songId = currentText;
                }
            } else if (tag.equalsIgnoreCase("recid")) {
                if (currentText != null) {
                    comment.recId = currentText;
                }
            } else if (tag.equalsIgnoreCase("date")) {
                if (currentText != null) {
                    comment.date = currentText;
                }
            } else if (tag.equalsIgnoreCase("commentid")) {
                if (currentText != null) {
                    comment.commentId = currentText;
                }

            } else if (tag.equalsIgnoreCase("text")) {

                if (currentText != null) {
                    comment.text = currentText;
                }
            } else if (tag.equalsIgnoreCase("social_url")) {
                // For GET_SHARING_INFO the value goes to shareApp and the method returns.
                // GET_RECORDING sets the recording's url, and GET_DUETO sets nothing inside the
                // switch; both then reach the duetGroup assignment after it. Any other type
                // returns without storing. The four social tags that follow are routed the same
                // way.
                switch (request) {
                    case GET_SHARING_INFO:
                        if (currentText != null) {
                            shareApp.socialUrl = currentText;
                        }
                        return;

                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.url = currentText;
                        }
                        break;
                    case GET_DUETO:
                        break;
                    default:
                        return;
                }
                if (currentText != null) {
                    duetGroup.songTitleAlt = currentText;
                }
            } else if (tag.equalsIgnoreCase("social_title")) {
                switch (request) {
                    case GET_SHARING_INFO:
                        if (currentText != null) {
                            shareApp.socialTitle = currentText;
                        }
                        return;

                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.socialTitle = currentText;
                        }
                        break;

                    case GET_DUETO:
                        break;
                    default:
                        return;
                }
                if (currentText != null) {
                    duetGroup.songArtistAlt = currentText;
                }
            } else if (tag.equalsIgnoreCase("social_description")) {
                switch (request) {
                    case GET_SHARING_INFO:
                        if (currentText != null) {
                            shareApp.socialDescription = currentText;
                        }
                        return;

                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.socialDescription = currentText;
                        }
                        break;

                    case GET_DUETO:
                        break;
                    default:
                        return;
                }

                if (currentText != null) {
                    duetGroup.duetUserAlt = currentText;
                }
            } else if (tag.equalsIgnoreCase("social_image_src")) {
                switch (request) {
                    case GET_SHARING_INFO:
                        if (currentText != null) {
                            shareApp.socialImageSrc = currentText;
                        }
                        return;

                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.socialImageSrc = currentText;
                        }
                        break;

                    case GET_DUETO:
                        break;
                    default:
                        return;
                }

                if (currentText != null) {
                    duetGroup.duetStatusAlt = currentText;
                }
            } else if (tag.equalsIgnoreCase("social_video_src")) {
                switch (request) {
                    case GET_SHARING_INFO:
                        if (currentText != null) {
                            shareApp.socialVideoSrc = currentText;
                        }
                        return;

                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.socialVideoSrc = currentText;
                        }
                        break;

                    case GET_DUETO:
                        break;
                    default:
                        return;
                }

                if (currentText != null) {
                    duetGroup.duetExtraAlt = currentText;
                }
            } else if (tag.equalsIgnoreCase("social_caption")) {
                switch (request) {
                    case GET_SHARING_INFO:
                        if (currentText != null) {
                            shareApp.socialCaption = currentText;
                        }
                        return;

                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.socialCaption = currentText;
                        }
                        break;

                    case GET_DUETO:
                        break;
                    default:
                        return;
                }

                if (currentText != null) {
                    duetGroup.duetNoteAlt = currentText;
                }
            } else if (tag.equalsIgnoreCase("language_id")) {
                if (currentText != null) {
                    // language_id is written into karaoke without checking the type, so it needs
                    // the karaoke object created at a song start tag during a GET_KARAOKE parse.
                    karaoke.languageId = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("image")) {
                switch (request) {
                    case GET_KARAOKE:
                        if (currentText != null) {
                            karaoke.image = currentText;
                        }
                        break;
                    case SEARCH_KARAOKE:
                        if (currentText != null) {
                            song.image = currentText;
                        }
                        break;
                    case GET_KARAOKES_MENU:
                        if (currentText != null) {
                            song.image = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("credits_song")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.strUserSongsPurchased = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("numcomments")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            // numcomments is accepted only for the user's own profile;
                            // num_comments above also covers searches.
                            userProfile.iNumComments = Integer.valueOf(currentText);
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("numsongs_month")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.iUserNumSongsMonth = Integer.parseInt(currentText);

                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("num_ads")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.iNumAdvertsRatio = Integer.parseInt(currentText);
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("credits")) {

                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.iUserNumCredits = Integer.parseInt(currentText);
                        }
                        break;
                }

            } else if (tag.equalsIgnoreCase("gensearchid")) {
                switch (request) {
                    case SEARCH_KARAOKEGENRE:
                        if (currentText != null) {
                            genreResult.status = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("gensearchtype")) {
                switch (request) {
                    case SEARCH_KARAOKEGENRE:
                        if (currentText != null) {
                            genreResult.extra = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("gensearchtxt")) {
                switch (request) {
                    case SEARCH_KARAOKEGENRE:
                        if (currentText != null) {
                            genreResult.message = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("song_id")) {
                switch (request) {
                    case SEARCH_DUETO:
                        if (currentText != null) {
                            duet.songId = currentText;
                        }
                        break;
                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duet.songId = currentText;
                        }
                        break;
                    case GET_RECORDING:
                        if (currentText != null) {
                            recordingDetail.songId = currentText;
                        }
                        break;
                    case GET_DUETO:
                        if (currentText != null) {
                            duetGroup.songId = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("duet_file")) {
                switch (request) {
                    case SEARCH_DUETO:
                        if (currentText != null) {
                            duet.duetFile = currentText;
                        }
                        break;
                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duet.duetFile = currentText;
                        }
                        break;
                    case GET_DUETO:
                        if (currentText != null) {
                            duetGroup.duetFile = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("duet_days_left")) {
                switch (request) {
                    case SEARCH_DUETO:
                        if (currentText != null) {
                            duet.daysLeft = currentText;
                        }
                        break;
                    case GET_DUETOS_MENU:
                        if (currentText != null) {
                            duet.daysLeft = currentText;
                        }
                        break;
                    case GET_DUETO:
                        if (currentText != null) {
                            duetGroup.duetDaysLeft = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("idsong")) {
                switch (request) {
                    case SEARCH_RECORDING:
                        if (currentText != null) {
                            recording.songId = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("numrecordings")) {
                if (currentText != null) {
                    userProfile.iUserNumRecordings = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("numopenduets")) {
                if (currentText != null) {
                    userProfile.iUserNumOpenDuets = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("numfavsongs")) {
                if (currentText != null) {
                    userProfile.iUserNumFavSongs = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("numfollowers")) {
                if (currentText != null) {
                    userProfile.iUserNumFollowers = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("numfollowing")) {
                if (currentText != null) {
                    userProfile.iUserNumFollowing = Integer.parseInt(currentText);
                }
            } else if (tag.equalsIgnoreCase("useravatar")) {
                if (request == RequestType.GET_RECORDING) {
                    if (currentText != null) {
                        recordingDetail.userAvatar = currentText;
                    }
                }
            } else if (tag.equalsIgnoreCase("is_duet")) {
                if (request == RequestType.SEARCH_RECORDING) {
                    if (currentText != null) {
                        recording.isDuet = Integer.parseInt(currentText);
                    }
                } else {
                    if (currentText != null) {
                        recordingDetail.isDuet = Integer.parseInt(currentText);
                    }
                }
            } else if (tag.equalsIgnoreCase("partner")) {
                if (request == RequestType.SEARCH_RECORDING) {
                    if (currentText != null) {
                        recording.partner = currentText;
                    }
                } else {
                    if (currentText != null) {
                        recordingDetail.partner = currentText;
                    }
                }
            } else if (tag.equalsIgnoreCase("yt")) {

                switch (request) {
                    case GET_KARAOKE:
                        if (currentText != null) {
                            karaoke.yt = currentText;
                        }
                        break;
                    case SEARCH_KARAOKE:
                        if (currentText != null) {
                            song.yt = currentText;
                        }
                        break;
                    case GET_KARAOKES_MENU:
                        if (currentText != null) {
                            song.yt = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("ytid")) {
                switch (request) {
                    case GET_KARAOKE:
                        if (currentText != null) {
                            karaoke.ytId = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("said")) {
                switch (request) {
                    case GET_KARAOKE:
                        if (currentText != null) {
                            karaoke.said = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("ytfile")) {
                switch (request) {
                    case GET_KARAOKE:
                        if (currentText != null) {
                            karaoke.ytFile = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("safile")) {
                switch (request) {
                    case GET_KARAOKE:
                        if (currentText != null) {
                            karaoke.safile = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("adsandroidtablet")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.strUserAdsTablet = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("adsandroid")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.strUserAds = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("rk_product")) {
                switch (request) {
                    case SUBSCRIPTIONS:
                        if (currentText != null) {
                            // The rk_product text is kept in the subscription's country field.
                            subscription.country = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("trial")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.strUserTrial = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("art_image")) {
                if (request == RequestType.GET_RECORDING) {
                    if (currentText != null) {
                        recordingDetail.artImage = currentText;
                    }
                } else {
                    if (currentText != null) {
                        duetGroup.artImage = currentText;
                    }
                }
            } else if (tag.equalsIgnoreCase("birthday")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.strUserBirthday = currentText;
                        }
                        break;
                }
            } else if (tag.equalsIgnoreCase("usr_level_name")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.levelName = currentText;
                        }
                        break;

                    case SEARCH_USERS:
                        if (currentText != null) {
                            userProfile.levelName = currentText;
                        }
                        break;

                    default:
                        AppLog.logError("didEndElement-num_comments", "ATTENTION: XML parser. num_comments. We should not get here");
                        break;
                }
            } else if (tag.equalsIgnoreCase("usr_level")) {
                switch (request) {
                    case GET_MYUSER_PROFILE:
                        if (currentText != null) {
                            userProfile.level = currentText;
                        }
                        break;

                    case SEARCH_USERS:
                        if (currentText != null) {
                            userProfile.level = currentText;
                        }
                        break;

                    default:
                        AppLog.logError("didEndElement-num_comments", "ATTENTION: XML parser. num_comments. We should not get here");
                        break;
                }
            } else {
                if (!"rk".equalsIgnoreCase("tcms")) {
                    if (tag.equalsIgnoreCase("expirydate")) {

                        switch (request) {
                            case GET_MYUSER_PROFILE:
                                if (currentText != null) {
                                    userProfile.strUserProfileExpiryDate = currentText;
                                }
                                break;
                        }
                    } else if (tag.equalsIgnoreCase("recurring")) {
                        switch (request) {
                            case GET_MYUSER_PROFILE:
                                if (currentText != null) {
                                    userProfile.strUserProfileRecurring = currentText;
                                }
                                break;
                        }
                    } else if (tag.equalsIgnoreCase("paymentapi")) {

                        switch (request) {
                            case GET_MYUSER_PROFILE:
                                if (currentText != null) {
                                    userProfile.strUserProfilePaymentapi = currentText;
                                }
                                break;
                        }
                    } else if (tag.equalsIgnoreCase("vip_type")) {
                        switch (request) {
                            case GET_MYUSER_PROFILE:
                                if (currentText != null) {
                                    userProfile.strUserProfileVipType = currentText;
                                }
                                break;
                        }
                    } else if (tag.equalsIgnoreCase("users_joined")) {
                        switch (request) {
                            case GET_DUETO:
                                if (currentText != null) {
                                    duetGroup.usersJoined = currentText;
                                }
                                break;
                        }
                    } else if (tag.equalsIgnoreCase("users_invited")) {

                        switch (request) {
                            case GET_DUETO:
                                if (currentText != null) {
                                    duetGroup.usersInvited = currentText;
                                }
                                break;
                        }
                    } else if (tag.equalsIgnoreCase("processing")) {
                        switch (request) {
                            case GET_DUETO:
                                if (currentText != null) {
                                    duetGroup.processing = (currentText.equals("1"));
                                }
                                break;
                        }
                    }
                } else {
                    if (tag.equalsIgnoreCase("tcms_expirydate")) {
                        switch (request) {
                            case GET_MYUSER_PROFILE:
                                if (currentText != null) {
                                    userProfile.strUserProfileExpiryDate = currentText;
                                }
                                break;
                        }
                    } else if (tag.equalsIgnoreCase("tcms_recurring")) {
                        switch (request) {
                            case GET_MYUSER_PROFILE:
                                if (currentText != null) {
                                    userProfile.strUserProfileRecurring = currentText;
                                }
                                break;
                        }
                    } else if (tag.equalsIgnoreCase("tcms_paymentapi")) {
                        switch (request) {
                            case GET_MYUSER_PROFILE:
                                if (currentText != null) {
                                    userProfile.strUserProfilePaymentapi = currentText;
                                }
                                break;
                        }
                    } else if (tag.equalsIgnoreCase("tcms_vip_type")) {
                        switch (request) {
                            case GET_MYUSER_PROFILE:
                                if (currentText != null) {
                                    userProfile.strUserProfileVipType = currentText;
                                }
                                break;
                        }
                    } else {
                        if (tag.equalsIgnoreCase("tcms_vip_type")) {
                            switch (request) {
                                case GET_MYUSER_PROFILE:
                                    if (currentText != null) {
                                        userProfile.strUserProfileVipType = currentText;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions whose message is null are not logged at all; either way parsing
            // continues.
            if (ex.getMessage() != null) {
                AppLog.error("EXCEPTION:" + "didEndElement", ex.getMessage(), ex);
            }
        }
    }

    /**
     * Posts card details to the payment gateway, using the trial endpoint when unsubscribe is
     * true. Returns 'OK' when the reply contains PAYMENTOK, the raw reply otherwise, and '' on a
     * connection or I/O error. The loaded profile supplies the user id.
     */
    public static String submitCardPayment(String cardNumber, String securityCode, String expDateMonth, String expDateYear,
                                           String amount, boolean unsubscribe, String productCode) {

        String url = "https://www.redkaraoke.com/forum/payment_gateway_servired.php";

        try {
            if (unsubscribe) {
                url = "https://www.redkaraoke.com/forum/payment_gateway_servired_trial.php";
            }
            HttpsURLConnection conn = HttpsConnector.open(url);
            // This is a HashMap, unlike the other form builders, so the field order in the body
            // follows HashMap iteration rather than the order of the put calls.
            Map<String, String> arguments = new HashMap<String, String>();

            arguments.put("cardnumber", cardNumber);
            arguments.put("cardtype", "Visa");
            arguments.put("month", expDateMonth);
            arguments.put("year", expDateYear);
            arguments.put("csc", securityCode);
            arguments.put("lang", AppConfig.songTitle);
            if ("rk".equalsIgnoreCase("tcms")) {
                arguments.put("source", "31");
                arguments.put("tcms", "1");
            } else {
                if (App.isStagingBuild()) {
                    arguments.put("source", "22");
                } else {
                    arguments.put("source", "10");
                }
            }
            arguments.put("vtype", amount);
            arguments.put("userid", UserSession.getInstance().getUserProfile().strUserProfileID);
            arguments.put("sp", "1");
            arguments.put("rkp", productCode);

            StringBuilder parameters = new StringBuilder();
            for (Map.Entry<String, String> entry : arguments.entrySet()) {
                parameters.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            // As in register, the '&' after the last field is cut.
            String str = parameters.toString().substring(0, parameters.toString().lastIndexOf("&"));
            byte[] array;
            if (Build.VERSION.SDK_INT >= 19) {
                array = str.getBytes(StandardCharsets.UTF_8);
            } else {
                array = str.getBytes("UTF-8");
            }
            int length = array.length;

            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(length));
            conn.setUseCaches(false);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(array);

            InputStream responseStream = conn.getInputStream();
            String response = readStream(responseStream);
            responseStream.close();

            String paymentOkString = "PAYMENTOK";

            // Any occurrence of PAYMENTOK anywhere in the reply counts as success.
            int k = response.indexOf(paymentOkString);
            if (k == -1) {
                int errorIndex = response.indexOf("ERROR SYS");
                if (errorIndex != -1) {
                    return response;
                } else {
                    return response;
                }
            } else {
                return "OK";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Changes the password unless AppConfig.isStaging, in which case it returns 0 without sending
     * anything. Both passwords are fully percent-encoded. lastResult gives 1 for OK, 2 for
     * PASSWORD_INCORRECT and 0 for anything else.
     */
    public final int changePassword(String userid, String currentPassword, String newPassword) {
        int lResult = 0;
        if (!AppConfig.isStaging) {
            currentRequest = request = RequestType.CHANGE_PASSWORD;

            resetResults();

            String REQUEST;
            try {
                REQUEST = String.format("https://www.redkaraoke.com/api/changepwd.php?userid=%1$s&current=%2$s&new=%3$s", userid, percentEncodeAll(currentPassword), percentEncodeAll(newPassword));
            } catch (UnsupportedEncodingException e) {
                return lResult;
            }

            parseXml(buildUrl(REQUEST, true), REQUEST);

            lResult = lastResult;
        }
        return lResult;
    }

    /**
     * Encodes every UTF-8 byte as %XX with upper-case hex, letters and digits included: 'a1' gives
     * '%61%31' and 'é' (bytes C3 A9) gives '%C3%A9'. The output holds only '%', digits and A to F,
     * so none of sanitizeUrl's replacements can match it.
     */
    private static String percentEncodeAll(String value) throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder();
        for (byte b : value.getBytes("UTF-8")) {
            // b & 0xff turns the signed byte into 0 to 255, so byte -61 prints as C3 rather than
            // as a negative number.
            out.append(String.format("%%%02X", b & 0xff));
        }
        return out.toString();
    }

    /**
     * Not skipped when AppConfig.isMuted. maximum is the page size, next the offset, and the
     * language falls back to 'en' when AppConfig.songTitle is null.
     */
    public static NotificationsParser getNotifications(String userid, String option, String maximum, String next) {
        String language = AppConfig.songTitle;
        if (language == null || language == "") {
            language = "en";
        }

        String REQUEST = String.format("https://www.redkaraoke.com/api/notifications.php?userid=%1$s&language=%2$s&option=%3$s&results=%4$s&next=%5$s", userid, language, option, maximum, next);

        String response = buildUrl(REQUEST, true);

        return new NotificationsParser(response);
    }

    /**
     * Fetches the notification and message counts for userid and hands the reply to its parser.
     */
    public static NotificationsXmlParser getNotificationsCount(String userid) {
        String REQUEST = String.format("https://www.redkaraoke.com/api/notifications_messages_number.php?userid=%1$s", userid);

        String response = buildUrl(REQUEST, true);

        return new NotificationsXmlParser(response);
    }

    /**
     * Only currentRequest is set, so the parse reads UNSUBS_SERVIRED from it. lastResult is 1 when
     * the result element reads OK. Returns 0 when muted.
     */
    public final int cancelSubscription(String userId, String userName) {
        if (AppConfig.isMuted) {
            return 0;
        } else {
            currentRequest = RequestType.UNSUBS_SERVIRED;

            String language = AppConfig.songTitle;
            if (language == null || language == "") {
                language = "en";
            }

            resetResults();

            String REQUEST = String.format("https://www.redkaraoke.com/api/cancelserviredsubscription.php?userid=%1$s&username=%2$s&language=%3$s", userId, userName, language);
            parseXml(buildUrl(REQUEST, true), REQUEST);

            return lastResult;
        }
    }

    /**
     * Deletes the account. lastResult is 1 when the result element reads OK. Returns 0 when muted.
     */
    public final int deleteAccount(String userId, String userName) {
        if (AppConfig.isMuted) {
            return 0;
        } else {
            currentRequest = request = RequestType.DELETE_ACCOUNT;

            String language = AppConfig.songTitle;
            if (language == null || language == "") {
                language = "en";
            }

            resetResults();

            String REQUEST = String.format("https://www.redkaraoke.com/api/deleteaccount.php?userid=%1$s&username=%2$s&language=%3$s", userId, userName, language);

            parseXml(buildUrl(REQUEST, true), REQUEST);

            return lastResult;
        }
    }

    /**
     * Sets no request type and does not reset results. The parse uses whatever currentRequest the
     * last call left, and the returned lastResult follows that type's rules or keeps an earlier
     * value.
     */
    public final int updatePreferences(String userCredentials) {

        String REQUEST = String.format("https://www.redkaraoke.com/api/updatepref.php?id=%1$s", userCredentials);

        parseXml(buildUrl(REQUEST, true), REQUEST);

        return lastResult;
    }

    /**
     * Sends type 0 with AppConfig.songArtist as the language. The return comes from the raw text:
     * true only when it contains ALREADY_IGNORE. The parse result is not used.
     */
    public final boolean blockUser(String uto) {
        boolean result = false;
        String REQUEST = String.format("https://www.redkaraoke.com/api/blockuser.php?u=%1$s&uto=%2$s&language=%3$s&type=%4$s", UserSession.getInstance().getUserId(), uto, AppConfig.songArtist, "0");
        String lResult = buildUrl(REQUEST, true);

        parseXml(lResult, REQUEST);

        if (lResult.contains("ALREADY_IGNORE")) {
            result = true;
        }
        return result;
    }

    /**
     * Blocks or unblocks a user on the restricted list.
     *
     * @param uto     id of the user on the restricted list
     * @param blocked true to block the user, false to unblock
     * @return true if the server answered that the user was already ignored
     */
    public final boolean blockUserOption(String uto, boolean blocked) {
        boolean result = false;
        // blocked sends type 1; unblocking sends type 2.
        String REQUEST = String.format("https://www.redkaraoke.com/api/blockuser.php?u=%1$s&uto=%2$s&language=%3$s&type=%4$s", UserSession.getInstance().getUserId(), uto, AppConfig.songArtist, blocked ? "1" : "2");
        String lResult = buildUrl(REQUEST, true);

        parseXml(lResult, REQUEST);

        if (lResult.contains("ALREADY_IGNORE")) {
            result = true;
        }
        return result;
    }

    /**
     * Records GDPR acceptance for lUserId and logs the reply. It returns true whatever the reply,
     * including ''.
     */
    public static boolean acceptGdpr(String lUserId) {
        String REQUEST = String.format("https://www.redkaraoke.com/gdpr_accept.php?u=%1$s", lUserId);
        String response = buildUrl(REQUEST, true);
        Log.d("WebServiceRead", response);
        return true;
    }

    /**
     * Selects which object a start tag creates during parsing and which field each end tag fills.
     * The same tag name, such as id, title or name, therefore lands in a different place for each
     * type.
     */
    public enum RequestType {
        NO_SEARCH,
        SEARCH_KARAOKE,
        GET_KARAOKE,
        SEARCH_RECORDING,
        GET_RECORDING,
        DELETE_RECORDING,
        LOGIN_USER,
        GET_MYUSER_PROFILE,
        SEARCH_USERS,
        ADD_PERFORMER,
        REMOVE_PERFORMER,
        ADD_SONG,
        REMOVE_SONG,
        SUBSCRIPTIONS,
        GET_COMMENTS,
        GET_SHARING_INFO,
        VOTE_RECORDING,
        COMMENT_RECORDING,
        NOTIFICATION,
        GET_GENRES,
        SEARCH_KARAOKEGENRE,
        GET_DUETO,
        SEARCH_DUETO,
        REMOVE_DUETO,
        GET_BASICS,
        GET_LANGUAGES,
        GET_KARAOKES_MENU,
        GET_DUETOS_MENU,
        CHANGE_PASSWORD,
        REMOVE_COMMENT,
        REPORT,
        UNSUBS_SERVIRED,
        DELETE_ACCOUNT
    }


}
