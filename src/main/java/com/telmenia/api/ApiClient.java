package com.telmenia.api;

import android.app.Activity;
import android.view.View;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.rkinterface.RedKaraokeInterface;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Web client of the older screens. It asks the old server (RedKaraokeInterface's host and
 * request signing) and reads its XML answers. List loaders put one page (20 rows) into a shared
 * cache that the screens read back by index, and return the total the server reports (-1 when the
 * answer cannot be read); single loads fill a field of this client.
 */
public class ApiClient {
	static final String API = "http://www.vocalbox.example/api/";
	private static final Object[] cache = new Object[20], genreFilters = new Object[20];

	public KaraokeInfo karaokeInfo;
	public CommentData recording;
	public DuetData duet;
	public Profile profile, currentProfile;

	public static Object[] karaokeCache() {
		return cache;
	}

	public static Object getKaraokeAt(int i) {
		return cache[i];
	}

	public static Object[] genreFilterCache() {
		return genreFilters;
	}

	public static Object getGenreFilterAt(int i) {
		return genreFilters[i];
	}

	/** The recording with this id among the cached rows, or null. */
	public static Object findRecording(int id) {
		for (Object o : cache)
			if (o instanceof Recording && ((Recording) o).id.equals(String.valueOf(id)))
				return o;
		return null;
	}

	// ---- account

	public boolean login(String username, String password) {
		return !list("login.php?vb_login_username=" + username + "&vb_login_password=" + password, "login").isEmpty()
				&& rows.get(0).containsKey("id");
	}

	public boolean loadProfile(String username) {
		return findProfile("userprofile.php?username=" + username);
	}

	public void findByFacebookId(String facebookId) {
		findProfile("userprofile_fb.php?facebook_uid=" + facebookId);
	}

	public void findByGoogleEmail(String email) {
		findProfile("userprofile_gp.php?email=" + email);
	}

	/** 0 when both are free, 1 when the user name is taken, 2 when the e-mail is. */
	public int checkAvailability(String username, String email) {
		String r = RedKaraokeInterface.connect(API + "checkusr.php?usr=" + username + "&em=" + email, true);
		return r.contains("userexist") ? 1 : r.contains("emailexist") ? 2 : 0;
	}

	/** Signs a user up; returns the new user id, or "" when the server refuses. */
	public String register(View view, String username, String email, String password, String day, String month,
			String year, String country, String gender, String facebookId, String language, Activity activity) {
		list("register.php?username=" + username + "&email=" + email + "&pass=" + password + "&day=" + day + "&month="
				+ month + "&year=" + year + "&country=" + country + "&sexo=" + gender + "&facebook_uid=" + facebookId
				+ "&language=" + language, "register");
		return !rows.isEmpty() && "OK".equals(rows.get(0).get("result")) ? text(rows.get(0), "userid") : "";
	}

	/** Reads the app's settings from the server: the MyKaraoke tab, the monthly allowance and start-up offers. */
	public void loadRemoteSettings() {
		if (list("settings.php?type=android", "settings").isEmpty())
			return;
		Map<String, String> s = rows.get(0);
		AppConfig.remoteSettings = s;
		AppConfig.mykaraokeEnabled = "1".equals(s.get("mykaraoke"));
		AppConfig.timesPerMonth = intValue(s, "timespermonth");
		AppConfig.showVipOptions = "1".equals(s.get("showvipoptions"));
		AppConfig.showTrial = "1".equals(s.get("showtrial"));
		AppConfig.showFreeKaraokes = "1".equals(s.get("showfreekaraokes"));
	}

	/** 1 when the logged-in user is VIP, else 0. */
	public static int getVipStatus() {
		ApiClient c = new ApiClient();
		return c.loadProfile(AppConfig.userName) && c.profile.group.equalsIgnoreCase("VIP") ? 1 : 0;
	}

	// ---- single items

	public boolean loadKaraokeInfo(String id) {
		if (list("karaoke.php?id=" + id, "song").isEmpty())
			return false;
		Map<String, String> m = rows.get(0);
		KaraokeInfo k = new KaraokeInfo();
		song(k, m);
		k.audioFile = text(m, "recfile");
		k.lyricsFile = text(m, "lrc");
		k.filePath = text(m, "recfile");
		k.type = intValue(m, "kn");
		k.singAlong = intValue(m, "sa");
		k.youTubeFlag = text(m, "yt");
		k.isYouTube = intValue(m, "yt");
		k.youTubeVideoId = text(m, "ytid");
		k.youTubeTitle = text(m, "ytfile");
		karaokeInfo = k;
		return true;
	}

	public boolean loadRecording(String id) {
		return loadRecordingLocalized(id, AppConfig.language);
	}

	public boolean loadRecordingLocalized(String id, String localization) {
		if (list("play.php?id=" + id + "&language=" + localization, "recording").isEmpty())
			return false;
		Map<String, String> m = rows.get(0);
		CommentData r = new CommentData();
		recording(r, m);
		r.comment = text(m, "rec_comment");
		r.date = text(m, "rec_date");
		r.partnerName = text(m, "partner");
		r.likedBy = text(m, "userlikes");
		r.coverUrl = text(m, "art_image");
		r.avatarUrl = text(m, "avatar");
		r.partnerAvatarUrl = text(m, "partner_avatar");
		r.karaokeId = text(m, "song_id");
		r.userId = text(m, "userid");
		r.recordingFile = text(m, "rec_file");
		r.shareUrl = text(m, "social_url");
		r.sharePicture = text(m, "social_image_src");
		r.shareName = text(m, "social_title");
		r.shareDescription = text(m, "social_description");
		r.shareSource = text(m, "social_video_src");
		r.duetFlag = intValue(m, "is_duet");
		r.likes = intValue(m, "votes");
		r.commentCount = intValue(m, "num_comments");
		r.type = intValue(m, "rec_type");
		recording = r;
		return true;
	}

	public boolean loadDuet(String id, String username) {
		return loadDuetLocalized(id, username, AppConfig.language);
	}

	public boolean loadDuetLocalized(String id, String username, String localization) {
		list("duet.php?id=" + id + "&username=" + username + "&language=" + localization, "duet");
		Map<String, String> m = rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
		DuetData d = new DuetData();
		d.duetId = text(m, "id");
		d.songTitle = text(m, "title");
		d.artist = text(m, "artist");
		d.userName = text(m, "user");
		d.userId = text(m, "userid");
		d.comment = text(m, "duet_comment");
		d.date = text(m, "duet_date");
		d.days = text(m, "duet_days_left");
		d.coverUrl = text(m, "art_image");
		d.videoImageUrl = text(m, "duet_image");
		d.avatarUrl = text(m, "avatar");
		d.karaokeId = text(m, "song_id");
		d.recordingFile = text(m, "duet_file");
		d.shareUrl = text(m, "social_url");
		d.sharePicture = text(m, "social_image_src");
		d.shareName = text(m, "social_title");
		d.shareDescription = text(m, "social_description");
		d.shareSource = text(m, "social_video_src");
		d.numComments = intValue(m, "num_comments");
		d.recordingType = intValue(m, "duet_type");
		duet = d;
		return !rows.isEmpty();
	}

	// ---- actions

	/** Likes (10) or unlikes (0) a recording; 1 when done. */
	public int setLiked(String userIdTo, String recordingId, int vote) {
		return ok("addrecordingvote.php?userid=" + AppConfig.userId + "&language=" + AppConfig.language + "&userid_to="
				+ userIdTo + "&recid=" + recordingId + "&vote=" + vote);
	}

	/** Posts an (already URL-encoded) comment on a recording or duet; 1 when done, 0 when not. */
	public int postComment(String userIdTo, String recordingId, String comment) {
		return ok("addrecordingfeedback.php?userid=" + AppConfig.userId + "&language=" + AppConfig.language
				+ "&userid_to=" + userIdTo + "&recid=" + recordingId + "&tid=0&comment=" + comment);
	}

	/** Adds a user to the favourite singers: 1 added, 2 already there, 0 not added. */
	public int addFavoriteArtist(String userId, String artistId) {
		String r = RedKaraokeInterface.connect(API + "addperformer.php?userid=" + userId + "&userid_to=" + artistId, true);
		return r.contains("was added") ? 1 : r.contains("already") ? 2 : 0;
	}

	/** Tells the server of a Play purchase; true when it accepts it. */
	public Boolean registerPurchase(String userId, String orderId, String productId, String currency, String price,
			String token, String signature, String payload) {
		return RedKaraokeInterface.connect("http://www.vocalbox.example/forum/payment_gateway_android.php?userid=" + userId
				+ "&receipt=" + orderId + "&type=" + productId + "&currency=" + currency + "&amount=" + price + "&token="
				+ token + "&signature=" + signature + "&payload=" + payload, false).contains("OK");
	}

	/** Pays a plan (or its trial) by card for the logged-in user; returns the server's answer, "OK" when paid. */
	public String subscribeWithCard(String card, String csc, String month, String year, String plan, boolean trial) {
		return RedKaraokeInterface.connect("http://www.vocalbox.example/forum/payment_gateway_servired" + (trial ? "_trial" : "")
				+ ".php?userid=" + AppConfig.userId + "&cardnumber=" + card + "&csc=" + csc + "&month=" + month + "&year=" + year
				+ "&vtype=" + plan + "&lang=" + AppConfig.language, false);
	}

	/** Registers the device for push messages; returns the server's answer. */
	public static String registerDevice(String registrationId, String userId, String language) {
		return RedKaraokeInterface.connect(API + "insertpush_android_gcm.php?token=" + registrationId + "&userid=" + userId
				+ "&language=" + language, true);
	}

	// ---- lists

	public int loadKaraokes(String keywords, int from) {
		return page("search.php?keywords=" + keywords + "&language=" + AppConfig.language, from, "song");
	}

	public int loadKaraokesByCategory(int category, int from) {
		return page("search.php?category=" + category + "&language=" + AppConfig.language, from, "song");
	}

	public int loadRecommended(String userId, int from) {
		return page("search.php?type=recommended&keywords=" + userId + "&language=" + AppConfig.language, from, "song");
	}

	public int loadFavorites(String userId, int from) {
		return page("search.php?type=fav&keywords=" + userId, from, "song");
	}

	public int loadRecordings(String username, int from) {
		return loadRecordingsLocalized(username, from, AppConfig.language);
	}

	public int loadRecordingsLocalized(String username, int from, String localization) {
		return page("recording_search.php?username=" + username + "&language=" + localization, from, "recording");
	}

	public int loadLastRecordings(int from) {
		return page("lastrecordings.php?language=" + AppConfig.language, from, "recording");
	}

	/** Recordings of the home listings (query: type, option and filters). */
	public int loadRecordingList(String query, int from) {
		return page("listrecordings.php?" + query, from, "recording");
	}

	public int loadRanking() {
		return page("ranking.php?language=" + AppConfig.language, 0, "recording");
	}

	/** The fans (followers) of the user. */
	public int loadUsers(String username, int from) {
		return page("fans.php?username=" + username, from, "user");
	}

	public int loadFollowing(String username, int from) {
		return page("favoriteperformers.php?username=" + username, from, "user");
	}

	public int loadComments(String recordingId, int from) {
		return loadCommentsLocalized(recordingId, from, AppConfig.language);
	}

	public int loadCommentsLocalized(String recordingId, int from, String localization) {
		return page("recordingfeedbacks.php?recid=" + recordingId + "&language=" + localization, from, "comment");
	}

	public int loadFeatured(int from) {
		return page("lastopenduets.php?language=" + AppConfig.language, from, "duet");
	}

	public int loadUserDuets(String userId, int from) {
		return page("lastopenduets.php?userid=" + userId, from, "duet");
	}

	public int loadSongDuets(String songId, int from) {
		return page("lastopenduets.php?songid=" + songId, from, "duet");
	}

	public int loadGenres(int from) {
		return page("genres.php?language=" + AppConfig.language, from, "genre");
	}

	public int loadLanguages(int from) {
		return page("languages.php?language=" + AppConfig.language, from, "language");
	}

	public int loadPurchases() {
		return page("subscriptions.php?language=" + AppConfig.language + "&type=android", 0, "subscription");
	}

	// ---- requests and answers

	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	private boolean findProfile(String query) {
		profile = currentProfile = null;
		if (list(query, "user").isEmpty())
			return false;
		Map<String, String> m = rows.get(0);
		Profile p = new Profile();
		p.id = text(m, "id");
		p.username = text(m, "name");
		p.group = text(m, "group");
		p.level = text(m, "usr_level");
		p.gender = text(m, "genre");
		p.city = text(m, "city");
		p.country = text(m, "country");
		p.bio = text(m, "biography");
		p.avatarUrl = text(m, "avatar");
		p.localization = text(m, "site");
		p.duetCount = intValue(m, "numopenduets");
		p.followingCount = intValue(m, "numfollowing");
		p.followerCount = intValue(m, "numfollowers");
		p.recordingCount = intValue(m, "numrecordings");
		p.favoriteSongCount = intValue(m, "numfavsongs");
		profile = currentProfile = p;
		return true;
	}

	/** 1 when the answer's result is OK, else 0. */
	private int ok(String query) {
		return RedKaraokeInterface.connect(API + query, true).contains("<result>OK</result>") ? 1 : 0;
	}

	/** Loads one page of a list into the cache; returns the list's total or -1. */
	private int page(String query, int from, String item) {
		int total = parse(RedKaraokeInterface.connect(API + query + "&next=" + from + "&results=20", true), item);
		java.util.Arrays.fill(cache, null);
		java.util.Arrays.fill(genreFilters, null);
		List<String> genres = new ArrayList<String>();
		for (int n = 0; n < rows.size() && n < cache.length; n++) {
			Map<String, String> m = rows.get(n);
			if (item.equals("song")) {
				KaraokeItem k = new KaraokeItem();
				song(k, m);
				cache[n] = k;
				if (k.genre.length() > 0 && !genres.contains(k.genre) && genres.size() < genreFilters.length) {
					GenreFilter g = new GenreFilter();
					g.id = g.name = k.genre;
					g.type = "genre";
					genreFilters[genres.size()] = g;
					genres.add(k.genre);
				}
			} else if (item.equals("recording")) {
				Recording r = new Recording();
				recording(r, m);
				cache[n] = r;
			} else if (item.equals("user")) {
				UserItem u = new UserItem();
				u.id = text(m, "id");
				u.username = text(m, "name");
				u.recordings = intValue(m, "num_recordings");
				u.comments = intValue(m, "numcomments");
				u.fans = intValue(m, "num_fans");
				cache[n] = u;
			} else if (item.equals("comment")) {
				CommentItem c = new CommentItem();
				c.id = text(m, "commentid");
				c.userName = text(m, "user");
				c.date = text(m, "date");
				c.text = text(m, "text");
				cache[n] = c;
			} else if (item.equals("duet")) {
				DuetItem d = new DuetItem();
				d.id = text(m, "id");
				d.title = text(m, "title");
				d.artist = text(m, "artist");
				d.username = text(m, "user");
				d.days = text(m, "duet_days_left");
				cache[n] = d;
			} else if (item.equals("subscription")) {
				ListItem l = new ListItem();
				l.id = l.productId = text(m, "shop_id");
				l.title = text(m, "name");
				l.description = text(m, "description");
				l.price = text(m, "price");
				l.currency = text(m, "currency");
				cache[n] = l;
			} else {
				GenreItem g = new GenreItem();
				g.id = text(m, "id");
				g.name = text(m, "name");
				cache[n] = g;
			}
		}
		return total;
	}

	private List<Map<String, String>> list(String query, String item) {
		parse(RedKaraokeInterface.connect(API + query, true), item);
		return rows;
	}

	/**
	 * Reads every element named item of the answer into rows (the text of each element inside it,
	 * by name; the first one wins). Returns total_results, else the number of rows, or -1 when the
	 * answer is no XML.
	 */
	private int parse(String xml, String item) {
		rows.clear();
		int total = -1;
		try {
			XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
			p.setInput(new StringReader(xml));
			Map<String, String> row = null;
			String tag = null;
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e == XmlPullParser.START_TAG) {
					tag = p.getName();
					if (row == null && tag.equals(item))
						row = new HashMap<String, String>();
				} else if (e == XmlPullParser.TEXT && tag != null && p.getText().trim().length() > 0) {
					if (row != null && !row.containsKey(tag))
						row.put(tag, p.getText().trim());
					else if (row == null && tag.equals("total_results"))
						total = Integer.parseInt(p.getText().trim());
				} else if (e == XmlPullParser.END_TAG) {
					if (row != null && p.getName().equals(item)) {
						rows.add(row);
						row = null;
					}
					tag = null;
				}
			}
		} catch (Exception e) {
			return -1;
		}
		return total < 0 ? rows.size() : total;
	}

	private static void song(KaraokeItem k, Map<String, String> m) {
		k.id = text(m, "id");
		k.title = text(m, "title");
		k.artist = text(m, "artist");
		k.access = text(m, "access");
		k.genre = text(m, "genre");
		k.imageUrl = text(m, "image");
		k.language = intValue(m, m.containsKey("language_id") ? "language_id" : "language");
	}

	private static void recording(Recording r, Map<String, String> m) {
		r.id = text(m, "id");
		r.title = text(m, "title");
		r.artist = text(m, "artist");
		r.userName = text(m, "user");
		r.imageUrl = text(m, "rec_image");
		r.plays = intValue(m, "plays");
	}

	private static String text(Map<String, String> m, String k) {
		String s = m.get(k);
		return s == null ? "" : s;
	}

	private static int intValue(Map<String, String> m, String k) {
		try {
			return Integer.parseInt(text(m, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
