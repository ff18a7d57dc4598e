/*
 * Wraps a karaoke web API that is reached with HTTP GET requests and answers in XML. Each public
 * request method sets the static xmlType, clears the shared result array, builds a query URL and
 * passes it to connect. It then hands the reply text to parseXML, whose pull-parser events drive
 * didStartElement, foundCharacters and didEndElement. Those three methods fill the per-instance
 * entity fields and the static result slots, choosing each target by xmlType. When asked, connect
 * signs a request with a timestamp and an MD5 session value from getSessionID, which refetches the
 * timestamp from the server when none is held or the last one is older than 1500 seconds. Result
 * slots, counts, query type and status are static, so every instance shares them, and a caller
 * must read one request's output before it starts another.
 */
package com.telmenia.rkinterface;

import com.telmenia.common.common;
import com.telmenia.redkaraoke.singrecord.util.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A caller picks one request method and then reads its output. Lists go to the static result slots
 * and the count from total_results, single records to the p* fields, and add, remove, vote or
 * delete outcomes to xmlResponse.
 */
public class RedKaraokeInterface {

	/**
	 * Returns the live shared array itself. Entries are cleared and overwritten by the next
	 * request on any instance.
	 */
	public Object[] getArrayResults() {
		return arrayResults;
	}
	
	/**
	 * Gives null both for an index outside 0..19 and for a slot the last parse did not fill. For
	 * example, after a reply with 3 songs, index 3 yields null.
	 */
	public Object getArrayResultsElement(int i) {
		if (i<0 || i>=arrayResults.length) {
			return null;
		}
		return arrayResults[i];
	}
	
	
		/**
		 * Outcome codes written to xmlResponse. NOACTION covers the server's "already exists"
		 * replies for favourite singers and songs.
		 */
		public static final int RESPONSE_ERROR=0;
		public static final int RESPONSE_OK=1;
		public static final int RESPONSE_NOACTION=2;
		
		/**
		 * Taken from the last total_results element. It is not reset between requests, so a reply
		 * without that element leaves the previous request's count in place.
		 */
		public static int iSearchResults=0;
		/**
		 * Next free slot in arrayResults. It is reset by InitializeArrayResults and advanced each
		 * time a song, recording, user, subscription, comment or share entry is stored.
		 */
		public static int iCurrentIndex=0;
		/**
		 * Slot used for the next genre in pKaraokeSong.arrGenres. The search methods set it back
		 * to 0.
		 */
		public static int iCurrentGenreIndex=0;
		/**
		 * Holds at most 20 entries. A reply with more list items makes the store in didEndElement
		 * fail on the 21st item, and that exception is caught and logged there, so only the first
		 * 20 are kept.
		 */
		private static Object[] arrayResults = new Object[20];
		
		/**
		 * Text collected since the most recent start tag that reset it. Whitespace between tags is
		 * included, because every TEXT event is appended.
		 */
		private static String currentStringValue = "";
		
		/**
		 * The last name element seen during a recording search. It is copied into every recording
		 * that closes after it and is never cleared between requests.
		 */
		private static String strRankingType = "";
	
	/**
	 * Objects being filled by the current parse. A start tag replaces the object with a fresh one,
	 * and the single-record requests leave their result here for the caller to read.
	 */
	public KaraokeSong pKaraokeSong = null;		
	public KaraokeFile pKaraokeFile = null;
	public RecordingEntry pRecordingEntry = null;
	public RecordingFile pRecordingFile = null;
	public UserProfile pUserProfile = null;
	public SubscriptionEntry pSubscriptionEntry = null;
	public RecordingComment pRecordingComment = null;
	public SocialEntry pSocialEntry = null;
	
	/**
	 * Written only when a respond or result element closes. It is not reset before a request, so a
	 * reply without one of these returns the value left by an earlier call.
	 */
	public static int xmlResponse=RESPONSE_ERROR;
	
	/**
	 * Selects how the element handlers interpret tag names. The same tag, such as id or title,
	 * goes to a different object depending on which query is running.
	 */
	public enum xmlQueryType {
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
		NOTIFICATION
	}
	
	/**
	 * Set by each request method before parsing and read by every parse callback. It is static, so
	 * concurrent requests on different instances would overwrite each other's value.
	 */
	public static xmlQueryType xmlType;
	
	/**
	 * Returns the server's total_results count, not the number of slots filled, or -1 when the
	 * reply was empty. Up to 20 KaraokeSong objects land in the result array.
	 */
	public int search(String strSearch,int iNextVal)
	{
		xmlType = xmlQueryType.SEARCH_KARAOKE;
		InitializeArrayResults();
		iCurrentGenreIndex=0;
		
		// The keywords are URL-encoded first. For example, "my song" becomes "my+song" before
		// connect applies its own escaping.
		String searchURL = String.format("http://www.vocalbox.example/api/search.php?keywords=%1$s&language=%2$s&next=%3$d&results=%4$d",
				encodeParam(strSearch),common.g_strLocalizationSearch,iNextVal,20);
		
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);
		return (bParsingReturn==true)?(iSearchResults):(-1);
	}
	
	/**
	 * Same as the two-argument search but with a caller-chosen page size. Values above 20 still
	 * store only 20 songs, because the result array has 20 slots.
	 */
	public int search(String strSearch,int iNextVal, int iResults)
	{
		xmlType = xmlQueryType.SEARCH_KARAOKE;
		InitializeArrayResults();
		iCurrentGenreIndex=0;
		
		String searchURL = String.format("http://www.vocalbox.example/api/search.php?keywords=%1$s&language=%2$s&next=%3$d&results=%4$d",
				encodeParam(strSearch),common.g_strLocalizationSearch,iNextVal,iResults);
		
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);
		
		return (bParsingReturn==true)?(iSearchResults):(-1);
	}
	
	/**
	 * Uses the device language rather than the localization search setting.
	 */
	public int searchCategory(int iCategory,int iNextVal)
	{
		xmlType = xmlQueryType.SEARCH_KARAOKE;
		InitializeArrayResults();
		iCurrentGenreIndex=0;
		
		String searchURL = String.format("http://www.vocalbox.example/api/search.php?category=%1$d&language=%2$s&next=%3$d&results=%4$d",
				iCategory,common.g_strDeviceLanguage,iNextVal,20);
		
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);
		return (bParsingReturn==true)?(iSearchResults):(-1);
	}
	
	
	
	/**
	 * Fills the result array with RecordingEntry objects. Each one picks up the last ranking name
	 * seen.
	 */
	public int searchRecordings(String strSearch,int iNextVal)
	{
		xmlType = xmlQueryType.SEARCH_RECORDING;
		InitializeArrayResults();		
		
		String searchURL = String.format("http://www.vocalbox.example/api/recording_search.php?username=%1$s&language=%2$s&next=%3$d&results=%4$d",
				encodeParam(strSearch),common.g_strLocalizationSearch,iNextVal,20);
		
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);
		return (bParsingReturn==true)?(iSearchResults):(-1);
	}
	
	
	/**
	 * Same as searchRecordings, but the language parameter comes from the caller instead of the
	 * shared localization setting.
	 */
	public int searchRecordings(String strSearch,int iNextVal,String strLocalization)
	{
		xmlType = xmlQueryType.SEARCH_RECORDING;
		InitializeArrayResults();		
		
		String searchURL = String.format("http://www.vocalbox.example/api/recording_search.php?username=%1$s&language=%2$s&next=%3$d&results=%4$d",
				encodeParam(strSearch),strLocalization,iNextVal,20);
		
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);
		return (bParsingReturn==true)?(iSearchResults):(-1);
	}
	
	
	/**
	 * Lists recordings with no keyword filter. It follows the same paging as searchRecordings.
	 */
	public int getLastRecordings(int iNextVal)
	{
		xmlType = xmlQueryType.SEARCH_RECORDING;
		InitializeArrayResults();		
		
		String searchURL = String.format("http://www.vocalbox.example/api/lastrecordings.php?language=%1$s&next=%2$d&results=%3$d",
				common.g_strLocalizationSearch,iNextVal,20);
		
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);
		return (bParsingReturn==true)?(iSearchResults):(-1);
	}
	
	
	/**
	 * A name element in the reply sets strRankingType, and each recording closing after it is
	 * tagged with that name. A reply grouping recordings under several names therefore labels each
	 * group.
	 */
	public int getRecordingsRanking()
	{
		xmlType = xmlQueryType.SEARCH_RECORDING;
		InitializeArrayResults();		
		
		String searchURL = String.format("http://www.vocalbox.example/api/ranking.php?language=%1$s",
				common.g_strLocalizationSearch);
		
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);
		return (bParsingReturn==true)?(iSearchResults):(-1);
	}
	
	
	/**
	 * Returns true when a non-empty reply was parsed. The record itself is read from pKaraokeFile,
	 * because song elements in GET_KARAOKE mode are not put into the result array.
	 */
	public boolean getKaraokeInfo(String strKaraokeID)
	{
		xmlType = xmlQueryType.GET_KARAOKE;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/karaoke.php?id=%1$s",
				strKaraokeID);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);		
		return bParsingReturn;
	}
	
	
	/**
	 * Uses the same endpoint as getKaraokeInfo with a fixed id value plus the language. The result
	 * is again left in pKaraokeFile.
	 */
	public boolean getKaraokeOfTheDay()
	{
		xmlType = xmlQueryType.GET_KARAOKE;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/karaoke.php?id=-1&language=%1$s",
				common.g_strLocalizationSearch);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);		
		return bParsingReturn;
	}
	
	/**
	 * Same endpoint with a different fixed id. The result is read from pKaraokeFile.
	 */
	public boolean getRandomKaraoke()
	{
		xmlType = xmlQueryType.GET_KARAOKE;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/karaoke.php?id=0&language=%1$s",
				common.g_strLocalizationSearch);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);		
		return bParsingReturn;
	}
	
	
	/**
	 * The record ends up in pRecordingFile. Its user, userid, votes, files and social fields are
	 * filled only in GET_RECORDING mode.
	 */
	public boolean getRecordingInfo(String strRecordingID)
	{
		xmlType = xmlQueryType.GET_RECORDING;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/play.php?id=%1$s&language=%2$s",
				strRecordingID,common.g_strLocalizationSearch);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);		
		return bParsingReturn;
	}

	/**
	 * Returns RESPONSE_OK only when the reply's result element reads "OK", compared without regard
	 * to case. Any other text gives RESPONSE_ERROR.
	 */
	public int removeRecording(String strRecordingID,String strLanguage)
	{
		xmlType = xmlQueryType.DELETE_RECORDING;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/deleterecording.php?recid=%1$s&language=%2$s",
				strRecordingID,strLanguage);
		String strResponse = connect(searchURL,true);
		parseXML(strResponse);		
		return xmlResponse;
	}	
	
	
	public boolean getRecordingInfo(String strRecordingID,String strLocalization)
	{
		xmlType = xmlQueryType.GET_RECORDING;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/play.php?id=%1$s&language=%2$s",
				strRecordingID,strLocalization);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);		
		return bParsingReturn;
	}
	
	
	
	/**
	 * The flag is cleared first, so only an id element in this reply, which also stores
	 * common.g_strUserID, can report a successful login. A reply with no id returns false.
	 */
	public boolean loginUser(String strUsername,String strPassword)
	{
		xmlType=xmlQueryType.LOGIN_USER;
		common.g_bIsLoggedIn = false;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/login.php?vb_login_username=%1$s&vb_login_password=%2$s",
				strUsername,strPassword);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);		
		return (bParsingReturn==true)?(common.g_bIsLoggedIn):(false);
	}
	
	
	
	/**
	 * Fills pUserProfile, including the site value, which is handled only in this mode.
	 */
	public boolean getUserProfile(String strUsername)
	{
		xmlType=xmlQueryType.GET_MYUSER_PROFILE;		
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/userprofile.php?username=%1$s",
				strUsername);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);		
		return bParsingReturn;
	}
	
	/**
	 * Uses the karaoke search parser, so favourites arrive as KaraokeSong entries in the result
	 * array.
	 */
	public int getFavoriteSongs(String strUserID,int iNextVal)
	{
		xmlType=xmlQueryType.SEARCH_KARAOKE;		
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/search.php?type=fav&keywords=%1$s&next=%2$d&results=%3$d",
				strUserID,iNextVal,20);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);		
		return (bParsingReturn==true)?(iSearchResults):(-1);
	}
	
	
	
	/**
	 * Parses in SEARCH_USERS mode, so each user element becomes a UserProfile stored in the result
	 * array.
	 */
	public int getFavoriteArtists(String strUserID,int iNextVal)
	{
		xmlType=xmlQueryType.SEARCH_USERS;		
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/favoriteperformers.php?username=%1$s&next=%2$d&results=%3$d",
				strUserID,iNextVal,20);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);		
		return (bParsingReturn==true)?(iSearchResults):(-1);
	}
	
	
	/**
	 * Same user-list parsing as getFavoriteArtists, applied to the fans endpoint.
	 */
	public int getFansFromUser(String strUserID,int iNextVal)
	{
		xmlType=xmlQueryType.SEARCH_USERS;		
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/fans.php?username=%1$s&next=%2$d&results=%3$d",
				strUserID,iNextVal,20);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);		
		return (bParsingReturn==true)?(iSearchResults):(-1);
	}
	
	/**
	 * The status comes from the text of the respond element, matched against fixed server
	 * sentences. A match gives OK, the "already exists" sentence gives NOACTION, and anything else
	 * gives ERROR.
	 */
	public int addFavoritePerformer(String strUserID,String strPerformerID)
	{
		xmlType=xmlQueryType.ADD_PERFORMER;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/addperformer.php?userid=%1$s&userid_to=%2$s",
				strUserID,strPerformerID);
		String strResponse = connect(searchURL,true);
		parseXML(strResponse);		
		return xmlResponse;
	}
	
	
	/**
	 * Only the exact deletion sentence, compared without regard to case, gives RESPONSE_OK.
	 */
	public int removeFavoritePerformer(String strUserID,String strPerformerID)
	{
		xmlType=xmlQueryType.REMOVE_PERFORMER;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/deleteperformer.php?userid=%1$s&userid_to=%2$s",
				strUserID,strPerformerID);
		String strResponse = connect(searchURL,true);
		parseXML(strResponse);		
		return xmlResponse;
	}
	
	
	/**
	 * Works like addFavoritePerformer, but matches the song-library sentences.
	 */
	public int addFavoriteSong(String strUserID,String strSongID)
	{
		xmlType=xmlQueryType.ADD_SONG;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/addlibrary.php?userid=%1$s&songid=%2$s",
				strUserID,strSongID);
		String strResponse = connect(searchURL,true);
		parseXML(strResponse);		
		return xmlResponse;
	}
	/**
	 * Any text other than the song-deletion sentence yields RESPONSE_ERROR.
	 */
	public int removeFavoriteSong(String strUserID,String strSongID)
	{
		xmlType=xmlQueryType.REMOVE_SONG;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/deletelibrary.php?userid=%1$s&songid=%2$s",
				strUserID,strSongID);
		String strResponse = connect(searchURL,true);
		parseXML(strResponse);		
		return xmlResponse;
	}
	
	/**
	 * Each subscription element becomes a SubscriptionEntry in the result array. The return value
	 * is total_results, or -1 when the reply was empty.
	 */
	public int getSubscriptions()
	{
		xmlType=xmlQueryType.SUBSCRIPTIONS;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/subscriptions.php?language=%1$s&type=android",
				common.g_strLocalizationSearch);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);		
		return (bParsingReturn==true)?(iSearchResults):(-1);
	}
	
	
	/**
	 * Sends the request without the session signature and does not parse the reply. It always
	 * returns true, and it leaves the result array untouched.
	 */
	public boolean notifyPurchaseToServer(String userid,String receipt,String type,String currency,double amount)
	{
		xmlType=xmlQueryType.NOTIFICATION;
		// The amount uses two decimals, so 1.5 becomes "1.50". Because no Locale is passed, a
		// locale with a comma separator would print "1,50".
		String searchURL = String.format("http://www.vocalbox.example/forum/payment_gateway_android.php?userid=%1$s&receipt=%2$s&type=%3$s&currency=%4$s&amount=%5$.2f",
				userid,receipt,type,currency,amount);
		AppLog.info("notifyPurchaseToServer", "Notifying Server of Purchase:" + searchURL);
		String strResponse = connect(searchURL,false);
		AppLog.info("notifyPurchaseToServer", "RESPONSE=" + strResponse);
		return true;
	}
	
	
	/**
	 * Each comment element becomes a RecordingComment in the result array. The user element fills
	 * the comment's author.
	 */
	public int getRecordingComments(String strRecordingID,int iNextVal)
	{
		xmlType=xmlQueryType.GET_COMMENTS;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/recordingfeedbacks.php?recid=%1$s&language=%2$s&next=%3$d&results=%4$d",
				strRecordingID, common.g_strLocalizationSearch,iNextVal,20);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);	
		return (bParsingReturn==true)?(iSearchResults):(-1);
	}
	
	
	
	/**
	 * Same as the two-argument version, with the language supplied by the caller.
	 */
	public int getRecordingComments(String strRecordingID,int iNextVal,String strLocalization)
	{
		xmlType=xmlQueryType.GET_COMMENTS;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/recordingfeedbacks.php?recid=%1$s&language=%2$s&next=%3$d&results=%4$d",
				strRecordingID, strLocalization,iNextVal,20);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);	
		return (bParsingReturn==true)?(iSearchResults):(-1);
	}
	
	
	/**
	 * The single share_app element is stored in slot 0 of the result array, as well as staying in
	 * pSocialEntry.
	 */
	public boolean getSharingInformation()
	{
		xmlType=xmlQueryType.GET_SHARING_INFO;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/share_app.php?language=%1$s",
				common.g_strDeviceLanguage);
		String strResponse = connect(searchURL,true);
		boolean bParsingReturn = parseXML(strResponse);	
		return bParsingReturn;
	}
	
	
	/**
	 * Sends the logged-in user's id from common together with the rated recording. The status
	 * comes from a result element that reads "OK".
	 */
	public int submitStarsRating(String strRecordingUserID, String strRecordingID, int iNumStars)
	{
		xmlType=xmlQueryType.VOTE_RECORDING;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/addrecordingvote.php?userid=%1$s&language=%2$s&userid_to=%3$s&recid=%4$s&vote=%5$d",
				common.g_strUserID,common.g_strLocalizationSearch, strRecordingUserID, strRecordingID, iNumStars);
		String strResponse = connect(searchURL,true);
		parseXML(strResponse);	
		return xmlResponse;
	}
	
	/**
	 * The comment text is URL-encoded. The status is read through the VOTE_RECORDING branch, so a
	 * result element reading "OK" gives RESPONSE_OK.
	 */
	public int submitCommentsForRecording(String strRecordingUserID, String strRecordingID, String strComments)
	{
		xmlType=xmlQueryType.VOTE_RECORDING;
		InitializeArrayResults();
		String searchURL = String.format("http://www.vocalbox.example/api/addrecordingfeedback.php?userid=%1$s&language=%2$s&userid_to=%3$s&recid=%4$s&tid=0&comment=%5$s",
				common.g_strUserID,common.g_strLocalizationSearch, strRecordingUserID, strRecordingID, encodeParam(strComments));
		String strResponse = connect(searchURL,true);
		parseXML(strResponse);	
		return xmlResponse;
	}
	
	
	
	
	/**
	 * Called at the start of every parsed request, so the next stored item goes into slot 0. The
	 * array is static, so this also clears what other instances were holding.
	 */
	public void InitializeArrayResults()
	{
		for (int i=0;i<arrayResults.length;i++) {
			arrayResults[i]=null;
		}
		iCurrentIndex=0;
	}
	
	
	/**
	 * Returns false only for a null or empty reply, which is what connect returns on failure.
	 * Parser and IO exceptions are logged but still return true, so a caller may get partial
	 * results.
	 */
	private boolean parseXML(String strXML) {
		boolean bSuccess = true;
		if (strXML != null && strXML.length() >= 1){
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
			   
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(strXML));
				int eventType = xpp.getEventType();
				// Each START_TAG, TEXT and END_TAG event is forwarded in document order. The
				// handlers depend on this order, because text is collected between a start tag and
				// the matching end tag.
				while (eventType != XmlPullParser.END_DOCUMENT) {
				        if(eventType == XmlPullParser.START_DOCUMENT) {
				            System.out.println("Start document");
				        } else if(eventType == XmlPullParser.START_TAG) {
				        	didStartElement(xpp.getName());
				        } else if(eventType == XmlPullParser.END_TAG) {
				           	didEndElement(xpp.getName());
				        } else if(eventType == XmlPullParser.TEXT) {
				           	foundCharacters(xpp.getText());
				        }
				        eventType = xpp.next();
				} 
			} catch(XmlPullParserException e) {
				AppLog.logError("Exception xml: getSessionTimeStamp",e.getMessage());
			} catch(IOException e) {
				AppLog.logError("Exception IO: getSessionTimeStamp", e.getMessage());
			}
		} else {
			AppLog.debug("ParseXML","Empty String. We cannot parse");
			bSuccess=false;
		}
		return bSuccess;		
	}
	
	
	/**
	 * Creates a fresh object for each record-level tag and resets the text buffer for leaf tags.
	 * The genres tag and the user tag in profile modes keep the buffer, because their children
	 * reset it anyway.
	 */
	private void didStartElement(String elementName) {
		if (elementName.equalsIgnoreCase("song")) {
			currentStringValue = "";
			if (xmlType==xmlQueryType.GET_KARAOKE) {
				pKaraokeFile = null;
				pKaraokeFile = new KaraokeFile();
			} else {
				pKaraokeSong = null;
				pKaraokeSong = new KaraokeSong();
			}
		} else if (elementName.equalsIgnoreCase("recording")) {
			currentStringValue = "";
			if (xmlType==xmlQueryType.GET_RECORDING) {
				pRecordingFile = null;
				pRecordingFile = new RecordingFile();
			} else {
				pRecordingEntry = null;
				pRecordingEntry = new RecordingEntry();
			}
		} else if (elementName.equalsIgnoreCase("user")) {
			// In user-list and profile modes, user is a container that gets a new UserProfile. In
			// other modes it is a leaf holding a user name, so only the text is reset.
			switch(xmlType) {
				case GET_MYUSER_PROFILE:
					pUserProfile = null;
					pUserProfile = new UserProfile();
					break;
				case SEARCH_USERS:
					pUserProfile = null;
					pUserProfile = new UserProfile();
					break;
				default:
					currentStringValue = "";
			}
		}  else if (elementName.equalsIgnoreCase("genres")) {
			// Gives the current song an empty 20-slot genre array. It is skipped when no song
			// object exists yet.
			if (pKaraokeSong != null) {
				pKaraokeSong.arrGenres = null;
				pKaraokeSong.arrGenres = new String[20];
			}
		} else if (elementName.equalsIgnoreCase("subscription")) {
			currentStringValue = "";
			pSubscriptionEntry = null;
			pSubscriptionEntry = new SubscriptionEntry();
		} else if (elementName.equalsIgnoreCase("comment")) {
			currentStringValue = "";
			pRecordingComment = null;
			pRecordingComment = new RecordingComment();
		} else if (elementName.equalsIgnoreCase("share_app")) {
			currentStringValue = "";
			pSocialEntry = null;
			pSocialEntry = new SocialEntry();
		} else {
			currentStringValue = "";
		}
	}
	
	/**
	 * A pull parser may split one element's text into several TEXT events, so the pieces are
	 * appended rather than replaced.
	 */
	private void foundCharacters(String buffer) {
		currentStringValue += buffer;
	}
	
	
	/**
	 * Routes the collected text to a field chosen by tag name and xmlType, and stores finished
	 * records in the result array. Any exception, such as a number that fails to parse, a missing
	 * target object or a full array, is caught here. It drops only that one field and parsing goes
	 * on.
	 */
	private void didEndElement(String elementName) {
		try {
			// The respond text is compared with whole fixed sentences, so any extra characters in
			// the reply give RESPONSE_ERROR. Query types not listed leave xmlResponse as it was.
			if (elementName.equalsIgnoreCase("respond")) {
				switch (xmlType) {
					case ADD_PERFORMER:
						if (currentStringValue != null) {
							if (currentStringValue.equalsIgnoreCase("The user was added to your favourite singers list")) {
								xmlResponse=RESPONSE_OK;
							} else if (currentStringValue.equalsIgnoreCase("The user already exists in your favourite singers list.")) {
								xmlResponse=RESPONSE_NOACTION;
							} else {
								xmlResponse=RESPONSE_ERROR;
							}								
						}
						break;
					case REMOVE_PERFORMER:
						if (currentStringValue != null) {
							if (currentStringValue.equalsIgnoreCase("The user was deleted from your favourite singers list")) {
								xmlResponse=RESPONSE_OK;
							} else {
								xmlResponse=RESPONSE_ERROR;
							}								
						}
						break;
					case ADD_SONG:
						if (currentStringValue != null) {
							if (currentStringValue.equalsIgnoreCase("The song was added to your favourite songs.")) {
								xmlResponse=RESPONSE_OK;
							} else if (currentStringValue.equalsIgnoreCase("The song already exists in the library.")) {
								xmlResponse=RESPONSE_NOACTION;
							} else {
								xmlResponse=RESPONSE_ERROR;
							}								
						}
						break;
					case REMOVE_SONG:
						if (currentStringValue != null) {
							if (currentStringValue.equalsIgnoreCase("The song was deleted from your favourite songs list")) {
								xmlResponse=RESPONSE_OK;
							} else {
								xmlResponse=RESPONSE_ERROR;
							}								
						}
						break;
				}
					
			}
			// Delete, vote and comment requests report through a result element whose text must be
			// "OK", compared without regard to case.
			if (elementName.equalsIgnoreCase("result")) {
				switch (xmlType) {
					case DELETE_RECORDING:						
						if (currentStringValue.equalsIgnoreCase("OK")) {
							xmlResponse=RESPONSE_OK;
						} else {
							xmlResponse=RESPONSE_ERROR;
						}
						break;
					case VOTE_RECORDING:						
						if (currentStringValue.equalsIgnoreCase("OK")) {
							xmlResponse=RESPONSE_OK;
						} else {
							xmlResponse=RESPONSE_ERROR;
						}
						break;
					case COMMENT_RECORDING:						
						if (currentStringValue.equalsIgnoreCase("OK")) {
							xmlResponse=RESPONSE_OK;
						} else {
							xmlResponse=RESPONSE_ERROR;
						}
						break;
				}
			}
			// Only karaoke searches collect songs into the result array. In GET_KARAOKE mode the
			// single KaraokeFile stays in pKaraokeFile.
			if (elementName.equalsIgnoreCase("song")) {
				if (xmlType==xmlQueryType.SEARCH_KARAOKE) {
					if (pKaraokeSong != null) {
						arrayResults[iCurrentIndex]=pKaraokeSong;
						iCurrentIndex++;
					} else {
						AppLog.logError("didEndElement-Song", "ATTENTION - Could not save SONG details as object is nil");
					}
				} else {
					AppLog.info("didElementFinish-song", "FINISH GETTING KARAOKE FILES");
				}					
			} else if (elementName.equalsIgnoreCase("recording")) {
				// A recording is stored only in SEARCH_RECORDING mode, stamped with the current
				// ranking name. For GET_RECORDING the record stays in pRecordingFile.
				switch (xmlType) {
					case SEARCH_RECORDING:
						if (pRecordingEntry != null) {
							pRecordingEntry.strRankingType=strRankingType;
							arrayResults[iCurrentIndex]=pRecordingEntry;
							iCurrentIndex++;
						} else {
							AppLog.logError("didEndElement-Recording", "Could not save RECORDING details as object is nil");
						}
						break;
						
				}
			} else if (elementName.equalsIgnoreCase("user")) {
				switch (xmlType) {
					case SEARCH_RECORDING:
						if (currentStringValue != null) {
							pRecordingEntry.strRecordingUser = currentStringValue;
						}
						break;
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.strRecordingFileUser = currentStringValue;
						}
						break;
					case SEARCH_USERS:
						if (pUserProfile != null) {
							arrayResults[iCurrentIndex]=pUserProfile;
							iCurrentIndex++;
						} else {
							AppLog.logError("didEndElement-User", "ATTENTION - Could not save USER details as object is nil");
						}
						break;						
					case GET_COMMENTS:
						if (currentStringValue != null) {
							pRecordingComment.strCommentUser = currentStringValue;
						}
						break;
									
				}				
			} else if (elementName.equalsIgnoreCase("userid")) {
				switch (xmlType) {
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.strRecordingFileUserID = currentStringValue;
						}
						break;
									
				}
			} else if (elementName.equalsIgnoreCase("subscription")) {
				arrayResults[iCurrentIndex]=pSubscriptionEntry;
				iCurrentIndex++;
			} else if (elementName.equalsIgnoreCase("comment")) {
				if (pRecordingComment != null) {
					arrayResults[iCurrentIndex] = pRecordingComment;
					iCurrentIndex++;
				}
			} else if (elementName.equalsIgnoreCase("share_app")) {				
				arrayResults[iCurrentIndex] = pSocialEntry;
				iCurrentIndex++;
			} else if (elementName.equalsIgnoreCase("noguide")) {
				switch (xmlType) {
					case SEARCH_KARAOKE:
						if (currentStringValue != null) {
							pKaraokeSong.iNoGuide= Integer.parseInt(currentStringValue);
						}
						break;
				}
			} else if (elementName.equalsIgnoreCase("chorus")) {
				switch (xmlType) {
					case SEARCH_KARAOKE:
						if (currentStringValue != null) {
							pKaraokeSong.iChorus= Integer.parseInt(currentStringValue);
						}
						break;
				}
			} else if (elementName.equalsIgnoreCase("lyrics")) {
				switch (xmlType) {
					case SEARCH_KARAOKE:
						if (currentStringValue != null) {
							pKaraokeSong.iLyrics= Integer.parseInt(currentStringValue);
						}
						break;
				}
			} else if (elementName.equalsIgnoreCase("id")) {
				switch (xmlType) {
					case SEARCH_KARAOKE:
						if (currentStringValue != null) {
							pKaraokeSong.strSongID=currentStringValue;
						}
						break;
					case GET_KARAOKE:
						if (currentStringValue != null) {
							pKaraokeFile.strKaraokeID=currentStringValue;
						}
						break;
					case SEARCH_RECORDING:
						if (currentStringValue != null) {
							pRecordingEntry.strRecordingID=currentStringValue;
						}
						break;
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.strRecordingFileID=currentStringValue;
						}
						break;
					case LOGIN_USER:
						if (currentStringValue != null) {
							common.g_strUserID = currentStringValue;
							common.g_bIsLoggedIn = true;
						}
						break;
					case GET_MYUSER_PROFILE:
						if (currentStringValue != null) {
							pUserProfile.strUserProfileID=currentStringValue;
						}
						break;
					case SEARCH_USERS:
						if (currentStringValue != null) {
							pUserProfile.strUserProfileID=currentStringValue;
						}
						break;				
				}						
			} else if (elementName.equalsIgnoreCase("title")) {
				switch (xmlType) {
					case SEARCH_KARAOKE:
						if (currentStringValue != null) {
							pKaraokeSong.strSongTitle=currentStringValue;
						}
						break;
					case GET_KARAOKE:
						if (currentStringValue != null) {
							pKaraokeFile.strKaraokeTitle =currentStringValue;
						}
						break;
					case SEARCH_RECORDING:
						if (currentStringValue != null) {
							pRecordingEntry.strRecordingTitle=currentStringValue;
						}
						break;
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.strRecordingFileTitle=currentStringValue;
						}
						break;
				}
			} else if (elementName.equalsIgnoreCase("artist")) {
				switch (xmlType) {
					case SEARCH_KARAOKE:
						if (currentStringValue != null) {
							pKaraokeSong.strSongArtist=currentStringValue;
						}
						break;
					case GET_KARAOKE:
						if (currentStringValue != null) {
							pKaraokeFile.strKaraokeArtist=currentStringValue;
						}
						break;
					case SEARCH_RECORDING:
						if (currentStringValue != null) {
							pRecordingEntry.strRecordingArtist=currentStringValue;
						}
						break;
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.strRecordingFileArtist=currentStringValue;
						}
						break;
				}				
			} else if (elementName.equalsIgnoreCase("quality")) {				
				if (currentStringValue != null) {
					pKaraokeSong.strSongQuality=currentStringValue;
				}
			} else if (elementName.equalsIgnoreCase("access")) {
				switch (xmlType) {
					case SEARCH_KARAOKE:
						if (currentStringValue != null) {
							pKaraokeSong.strSongAccess=currentStringValue;
						}					
						break;
					case GET_KARAOKE:
						if (currentStringValue != null) {
							pKaraokeFile.strKaraokeAccess=currentStringValue;
						}
						break;
				}				
				
			} else if (elementName.equalsIgnoreCase("name")) {
				switch (xmlType) {
				case SEARCH_RECORDING:
					if (currentStringValue != null) {
						strRankingType = currentStringValue;
					}
					break;
				case GET_MYUSER_PROFILE:
					if (currentStringValue != null) {
						pUserProfile.strUserProfileName= currentStringValue;
					}
					break;
				case SEARCH_USERS:
					if (currentStringValue != null) {
						pUserProfile.strUserProfileName= currentStringValue;
					}
					break;					
				case SUBSCRIPTIONS:
					if (currentStringValue != null) {
						pSubscriptionEntry.strName=currentStringValue;
					}
					break;	
				}
			} else if (elementName.equalsIgnoreCase("group")) {
				switch (xmlType) {
					case GET_MYUSER_PROFILE:
						if (currentStringValue != null) {
							pUserProfile.strUserProfileGroup = currentStringValue;
						}
						break;
					case SEARCH_USERS:
						if (currentStringValue != null) {
							pUserProfile.strUserProfileGroup = currentStringValue;
						}
						break;					
				}						
			} else if (elementName.equalsIgnoreCase("total_results")) {
				if (currentStringValue != null) {
					iSearchResults = Integer.parseInt(currentStringValue);
				}					
			} else if (elementName.equalsIgnoreCase("genre")) {
				if (xmlType==xmlQueryType.GET_MYUSER_PROFILE) {
					if (currentStringValue != null) {
						pUserProfile.strUserProfileGenre= currentStringValue;
					}
				} else {
					if (currentStringValue != null) {
						pKaraokeSong.arrGenres[iCurrentGenreIndex] = currentStringValue;
					}	
				}
			} else if ((elementName.equalsIgnoreCase("profilepic")) || (elementName.equalsIgnoreCase("avatar"))) {
				if (currentStringValue != null) {
					pUserProfile.strUserProfilePictureURL = currentStringValue;
				}
				
			} else if (elementName.equalsIgnoreCase("biography")) {
				if (currentStringValue != null) {
					pUserProfile.strUserProfileBIO = currentStringValue;
				}					
			} else if (elementName.equalsIgnoreCase("city")) {
				if (currentStringValue != null) {
					pUserProfile.strUserProfileCity = currentStringValue;
				}					
			} else if (elementName.equalsIgnoreCase("likes")) {
				if (currentStringValue != null) {
					pUserProfile.strUserProfileLikes = currentStringValue;
				}					
			} else if (elementName.equalsIgnoreCase("occupation")) {
				if (currentStringValue != null) {
					pUserProfile.strUserProfileOccupation = currentStringValue;
				}					
			} else if (elementName.equalsIgnoreCase("country")) {
				if (currentStringValue != null) {
					pUserProfile.strUserProfileCountry = currentStringValue;
				}					
			} else if (elementName.equalsIgnoreCase("homepage")) {
				if (currentStringValue != null) {
					pUserProfile.strUserProfileHomePage = currentStringValue;
				}					
			} else if (elementName.equalsIgnoreCase("site")) {
				if (currentStringValue != null) {
					if (xmlType==xmlQueryType.GET_MYUSER_PROFILE) {
						if (currentStringValue.equalsIgnoreCase("jp")==true) {
							currentStringValue = "ja";
						}
						pUserProfile.strUserProfileSite = currentStringValue;
					}
				}					
			} else if (elementName.equalsIgnoreCase("lrc")) {
				if (currentStringValue != null) {
					pKaraokeFile.strKaraoke_LRC_URL = currentStringValue;
				}					
			} else if (elementName.equalsIgnoreCase("recfile")) {
				if (currentStringValue != null) {
					pKaraokeFile.strKaraoke_MP3_URL = currentStringValue;
				}					
			} else if (elementName.equalsIgnoreCase("rec_date")) {
				switch (xmlType) {
					case SEARCH_RECORDING:
						if (currentStringValue != null) {
							pRecordingEntry.strRecordingDate=currentStringValue;
						}
						break;
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.strRecordingFileRecordingDate=currentStringValue;
						}
						break;
				}
			} else if (elementName.equalsIgnoreCase("rec_type")) {
				switch (xmlType) {
					case SEARCH_RECORDING:
						if (currentStringValue != null) {
							pRecordingEntry.iRecordingType= Integer.parseInt(currentStringValue);
						}
						break;
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.iRecordingFileRecordingType= Integer.parseInt(currentStringValue);
						}
						break;
				}			
			} else if (elementName.equalsIgnoreCase("rec_thumbnail")) {
				if (currentStringValue != null) {
					pRecordingEntry.strThumbnail=currentStringValue;
				}	
			} else if (elementName.equalsIgnoreCase("novotes")) {
				if (currentStringValue != null) {
					pRecordingFile.iRecordingFileNovotes = Integer.parseInt(currentStringValue);
				}									
			} else if (elementName.equalsIgnoreCase("average")) {
				switch (xmlType) {
					case SEARCH_RECORDING:
						if (currentStringValue != null) {
							pRecordingEntry.dblRecordingAvg=Double.parseDouble(currentStringValue);
						}
						break;
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.dblRecordingFileAverage=Double.parseDouble(currentStringValue);
						}
						break;
				}	
			} else if (elementName.equalsIgnoreCase("votes")) {
				if (currentStringValue != null) {
					pRecordingFile.iRecordingFileVotes=Integer.parseInt(currentStringValue);
				}	
			} else if (elementName.equalsIgnoreCase("plays")) {
				switch (xmlType) {
					case SEARCH_RECORDING:
						if (currentStringValue != null) {
							pRecordingEntry.iRecordingPlays=Integer.parseInt(currentStringValue);
						}
						break;
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.iRecordingFilePlays=Integer.parseInt(currentStringValue);
						}
						break;
				}	
			} else if (elementName.equalsIgnoreCase("rec_comment")) {
				if (currentStringValue != null) {
					pRecordingFile.strRecordingFileComment=currentStringValue;
				}	
			} else if (elementName.equalsIgnoreCase("rec_file")) {
				if (currentStringValue != null) {
					pRecordingFile.strRecordingFileURL=currentStringValue;
				}	
			} else if (elementName.equalsIgnoreCase("rec_image")) {
				if (currentStringValue != null) {
					pRecordingFile.strRecordingFileImage=currentStringValue;
				}	
			} else if (elementName.equalsIgnoreCase("num_recordings")) {
				if (currentStringValue != null) {
					pUserProfile.iNumRecordings = Integer.parseInt(currentStringValue);
				}
			} else if (elementName.equalsIgnoreCase("num_comments")) {				
				switch (xmlType) {
					case SEARCH_RECORDING:
						if (currentStringValue != null) {
							pRecordingEntry.iNumComments = Integer.parseInt(currentStringValue);
						}
						break;
					case GET_MYUSER_PROFILE:
						if (currentStringValue != null) {
							pUserProfile.iNumComments = Integer.parseInt(currentStringValue);
						}
						break;
					case SEARCH_USERS:
						if (currentStringValue != null) {
							pUserProfile.iNumComments = Integer.parseInt(currentStringValue);
						}
						break;
					default:
						AppLog.logError("didEndElement-num_comments", "ATTENTION: XML parser. num_comments. We should not get here");
				}
			} else if (elementName.equalsIgnoreCase("num_fans")) {
				if (currentStringValue != null) {
					pUserProfile.iNumFans = Integer.parseInt(currentStringValue);
				}				
			} else if (elementName.equalsIgnoreCase("description")) {
				if (currentStringValue != null) {
					pSubscriptionEntry.strDescription = currentStringValue;
				}				
			} else if (elementName.equalsIgnoreCase("price")) {
				if (currentStringValue != null) {
					pSubscriptionEntry.dblPrice = Double.parseDouble(currentStringValue);
				}				
			} else if (elementName.equalsIgnoreCase("currency")) {
				if (currentStringValue != null) {
					pSubscriptionEntry.strCurrency = currentStringValue;
				}				
			} else if (elementName.equalsIgnoreCase("icon")) {
				if (currentStringValue != null) {
					pSubscriptionEntry.strIconFile = currentStringValue;
				}				
			} else if (elementName.equalsIgnoreCase("shop_id")) {
				if (currentStringValue != null) {
					pSubscriptionEntry.appleStoreID = currentStringValue;
				}				
			} else if (elementName.equalsIgnoreCase("pricetxt")) {
				if (currentStringValue != null) {
					pSubscriptionEntry.strPricetxt = currentStringValue;
				}				
			} else if (elementName.equalsIgnoreCase("language")) {
				if (currentStringValue != null) {
					pKaraokeSong.iLanguage = Integer.parseInt(currentStringValue);
				}				
			} else if (elementName.equalsIgnoreCase("recorded")) {
				if (currentStringValue != null) {
					pKaraokeSong.iTimesRecorded = Integer.parseInt(currentStringValue);
				}				
			} else if (elementName.equalsIgnoreCase("timestamp")) {
				if (currentStringValue != null) {
					common.g_strTimeStamp = currentStringValue;
				}				
			} else if (elementName.equalsIgnoreCase("recid")) {
				if (currentStringValue != null) {
					pRecordingComment.strRecordingID = currentStringValue;
				}				
			} else if (elementName.equalsIgnoreCase("date")) {
				if (currentStringValue != null) {
					pRecordingComment.strCommentDate = currentStringValue;
				}				
			} else if (elementName.equalsIgnoreCase("commentid")) {
				if (currentStringValue != null) {
					pRecordingComment.strCommentID = currentStringValue;
				}				
			} else if (elementName.equalsIgnoreCase("text")) {
				if (currentStringValue != null) {
					pRecordingComment.strCommentText = currentStringValue;
				}				
			} else if (elementName.equalsIgnoreCase("social_url")) {				
				switch (xmlType) {
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.strSocialURL = currentStringValue;
						}
						break;
					case GET_SHARING_INFO:
						if (currentStringValue != null) {
							pSocialEntry.strSocialURL = currentStringValue;
						}
						break;
				}
			} else if (elementName.equalsIgnoreCase("social_title")) {
				switch (xmlType) {					
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.strSocialTitle = currentStringValue;
						}
						break;	
					case GET_SHARING_INFO:
						if (currentStringValue != null) {
							pSocialEntry.strSocialTitle = currentStringValue;
						}
						break;
				}
			} else if (elementName.equalsIgnoreCase("social_description")) {				
				switch (xmlType) {
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.strSocialDescription = currentStringValue;
						}
						break;
					case GET_SHARING_INFO:
						if (currentStringValue != null) {
							pSocialEntry.strSocialDescription = currentStringValue;
						}
						break;
					}
			} else if (elementName.equalsIgnoreCase("social_image_src")) {
				switch (xmlType) {
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.strSocialImage = currentStringValue;
						}
						break;
					case GET_SHARING_INFO:
						if (currentStringValue != null) {
							pSocialEntry.strSocialImage = currentStringValue;
						}
						break;
					}
			} else if (elementName.equalsIgnoreCase("social_video_src")) {
				switch (xmlType) {
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.strSocialVideoSrc = currentStringValue;
						}
						break;
					case GET_SHARING_INFO:
						if (currentStringValue != null) {
							pSocialEntry.strSocialVideoSrc = currentStringValue;
						}
						break;
					}				
			} else if (elementName.equalsIgnoreCase("social_caption")) {
				switch (xmlType) {
					case GET_RECORDING:
						if (currentStringValue != null) {
							pRecordingFile.strSocialCaption = currentStringValue;
						}
						break;
					case GET_SHARING_INFO:
						if (currentStringValue != null) {
							pSocialEntry.strSocialCaption = currentStringValue;
						}
						break;
					}				
			}
		} catch(Exception e) {
			String strException = e.getMessage();
			if (strException!=null) {
				AppLog.error("EXCEPTION:didEndElement", e.getMessage(),e);
			}
			
		}
	}
	

	/**
	 * Returns the whole reply body as text, or "" when the request fails or the reply has no body.
	 * When bSecurity is true, the time and sesion parameters are appended after escaping. The
	 * session value is computed from the URL before they are added.
	 */
	public static String connect(String url,boolean bSecurity)
	{
		String result="";
		
		// Escaping runs before signing, so the hash covers the query string exactly as it is sent.
		url = EscapeURL(url);
		
		if (bSecurity) {
			String strSessionID = getSessionID(url);
			// The timestamp appended is the value getSessionID used for the hash, because that
			// call may refresh common.g_strTimeStamp first.
			url+="&time=" + common.g_strTimeStamp + "&sesion=" + strSessionID;
		}
		
		// Keep the login password out of the log
		AppLog.info("connect","URL=" + url.replaceAll("vb_login_password=[^&]*", "vb_login_password=***"));
		
    	try {
    		HttpClient httpclient = new DefaultHttpClient();
    		// Prepare a request object 
    		HttpGet httpget = new HttpGet(); 
    		httpget.setURI(new URI(url));
    		// Execute the request 
    		HttpResponse response;
    		response = httpclient.execute(httpget);
    		HttpEntity entity = response.getEntity(); 
            // Either failure path leaves result as "". That is the empty-string case parseXML
            // treats as failure.
            if (entity != null) {
            	InputStream instream = entity.getContent();
            	result= convertStreamToString(instream);                
            	instream.close();
            }
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
		
	}
	
	/**
	 * Uses an unsigned connect, so fetching a timestamp never recurses into getSessionID. It
	 * returns true when the stored value is non-empty.
	 */
	private static boolean getSessionTimeStamp()
	{
		boolean bSuccess = true;
		String result = connect("http://www.vocalbox.example/api/timestamp.php",false);
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
		   
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(result));
			int eventType = xpp.getEventType();
			// strCurrTag holds the most recent start tag. So the check on an END_TAG event tests
			// the innermost element just opened rather than the tag being closed.
			String strCurrTag = "";
			String strCurrText = "";
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		        if(eventType == XmlPullParser.START_DOCUMENT) {
		            System.out.println("Start document");
		        } else if(eventType == XmlPullParser.START_TAG) {
		            
		            strCurrTag = xpp.getName();
		            strCurrText = "";
		            System.out.println("Start Tag:" + strCurrTag);
		        } else if(eventType == XmlPullParser.END_TAG) {
		            // On the first end tag after a timestamp start tag, the text collected since
		            // that start becomes the result and the loop stops.
		            if (strCurrTag.equalsIgnoreCase("timestamp")) {
		            	result = strCurrText;
		            	break;
		            }  else {              
		            	System.out.println("End Tag:" + strCurrTag);
		            }
		        } else if(eventType == XmlPullParser.TEXT) {
		            strCurrText += xpp.getText();
		        }
		        eventType = xpp.next();
		    } 
		} catch(XmlPullParserException e) {
			AppLog.logError("Exception xml: getSessionTimeStamp",e.getMessage());
		} catch(IOException e) {
			AppLog.logError("Exception IO: getSessionTimeStamp", e.getMessage());
		}
		
		// When no timestamp element closes, result still holds the raw reply body, and that body
		// is what is stored and checked for length.
		common.g_strTimeStamp = result;
		return (result.length()<=0)?(false):(bSuccess);		
	}
	
	
	/**
	 * Returns the MD5 of the current timestamp, a fixed string and the URL's query string. When no
	 * timestamp can be obtained, it returns the timestamp string itself.
	 */
	private static String getSessionID(String strURL)
	{
		boolean bHaveATimeStamp = true;
		
		// Fetches a timestamp when none has been taken yet or when the stored one is empty.
		if ((common.g_lLastTimeStamp<=0) || (common.g_strTimeStamp==null) || (common.g_strTimeStamp.length()<=0) ) {
			AppLog.info("RedKaraokeInterface", "Getting timestamp for the first time");
			bHaveATimeStamp  = getSessionTimeStamp();
			common.g_lLastTimeStamp = new Date().getTime();
		} else {
			Date now = new Date();
			long msec = now.getTime();
			// Elapsed time in whole seconds. For example, a last stamp at 1,000,000 ms and now at
			// 2,600,000 ms gives 1600, which is above 1500, so a new timestamp is fetched.
			long diff = (msec-common.g_lLastTimeStamp)/1000;
			if (diff>1500) {
				//More than 1500 seconds have passed. We need to create a new timestamp
				bHaveATimeStamp = getSessionTimeStamp();
				common.g_lLastTimeStamp = now.getTime();
				AppLog.info("RedKaraokeInterface", "We need a new timestamp. Last one was " + diff + "seconds ago");
			} else {
				AppLog.info("RedKaraokeInterface", "We don't need a new timestamp. Last one was " + diff + "seconds ago");
			}
		}
		
		String strReturn;
		
		if (bHaveATimeStamp) {
			//we have a timestamp
			int iStart = strURL.indexOf("?") + 1;
			String strParams = strURL.substring(iStart);
			String strToDigest = common.g_strTimeStamp + "YOUR_SESSION_SALT" + strParams;
			strReturn = MD5(strToDigest);
		} else {
			//For some reason we don't have a timestamp
			AppLog.info("Timestamp", "Failed to get new timestamp. We will use the last one and try again later");
			// Zeroing the last-fetch time makes the next signed request try again to fetch a
			// timestamp.
			common.g_lLastTimeStamp = 0;
			strReturn = common.g_strTimeStamp;
		}
		return strReturn;
	}
	
	/**
	 * Returns a lowercase 32-character hex digest, or null if the platform lacks MD5. The string
	 * is turned into bytes with the default charset.
	 */
	public static String MD5(String md5) 
	{
		   try {
		        MessageDigest md = MessageDigest.getInstance("MD5");
		        byte[] array = md.digest(md5.getBytes());
		        StringBuffer sb = new StringBuffer();
		        for (int i = 0; i < array.length; ++i) {
		          // OR-ing with 0x100 forces three hex digits, and the first is dropped to keep a
		          // zero-padded pair. For example, byte 0x0A becomes "10a" and then "0a".
		          sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
		       }
		        return sb.toString();
		    } catch (NoSuchAlgorithmException e) {
		    	AppLog.info("MD5 exception",e.getMessage() );
		    }
		    return null;
		}

	
	
	/**
	 * Reads with the default charset and ends every line with "\n", including the last. A read
	 * error returns whatever was read before it.
	 */
	private static String convertStreamToString(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
       
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here whether or not reading succeeded, before connect closes it
            // again.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
	
	
	/**
	 * Runs on the whole URL, parameters included. Spaces become %20, CR, LF and angle brackets are
	 * removed, and the uppercase words SELECT, INSERT and DELETE are deleted wherever they appear.
	 * The match is case-sensitive, so "select" passes unchanged, and an encoded title "DELETE+ME"
	 * becomes "+ME".
	 */
	private static String EscapeURL(String url)
	{
		return url.replace(" ", "%20").replace("\n", "").replace("\r", "").replace("<", "").replace(">", "")
				.replace("SELECT", "").replace("INSERT", "").replace("DELETE", "");
	}
	
	/**
	 * Encodes as UTF-8 form data, so spaces become "+" and "&" becomes "%26". A null value is
	 * returned as null, and the raw value is returned if UTF-8 were unsupported.
	 */
	private static String encodeParam(String value)
	{
		if (value == null) {
			return value;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
}
