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
		return !rows.isEmpty() && "OK".equals(rows.get(0).get("result")) ? v(rows.get(0), "userid") : "";
	}

	/** Reads the app's settings from the server: the MyKaraoke tab, the monthly allowance and start-up offers. */
	public void loadRemoteSettings() {
		if (list("settings.php?type=android", "settings").isEmpty())
			return;
		Map<String, String> s = rows.get(0);
		AppConfig.remoteSettings = s;
		AppConfig.mykaraokeEnabled = "1".equals(s.get("mykaraoke"));
		AppConfig.timesPerMonth = i(s, "timespermonth");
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
		k.audioFile = v(m, "recfile");
		k.lyricsFile = v(m, "lrc");
		k.filePath = v(m, "recfile");
		k.type = i(m, "kn");
		k.singAlong = i(m, "sa");
		k.youTubeFlag = v(m, "yt");
		k.isYouTube = i(m, "yt");
		k.youTubeVideoId = v(m, "ytid");
		k.youTubeTitle = v(m, "ytfile");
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
		r.comment = v(m, "rec_comment");
		r.date = v(m, "rec_date");
		r.partnerName = v(m, "partner");
		r.likedBy = v(m, "userlikes");
		r.coverUrl = v(m, "art_image");
		r.avatarUrl = v(m, "avatar");
		r.partnerAvatarUrl = v(m, "partner_avatar");
		r.karaokeId = v(m, "song_id");
		r.userId = v(m, "userid");
		r.recordingFile = v(m, "rec_file");
		r.shareUrl = v(m, "social_url");
		r.sharePicture = v(m, "social_image_src");
		r.shareName = v(m, "social_title");
		r.shareDescription = v(m, "social_description");
		r.shareSource = v(m, "social_video_src");
		r.duetFlag = i(m, "is_duet");
		r.likes = i(m, "votes");
		r.commentCount = i(m, "num_comments");
		r.type = i(m, "rec_type");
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
		d.duetId = v(m, "id");
		d.songTitle = v(m, "title");
		d.artist = v(m, "artist");
		d.userName = v(m, "user");
		d.userId = v(m, "userid");
		d.comment = v(m, "duet_comment");
		d.date = v(m, "duet_date");
		d.days = v(m, "duet_days_left");
		d.coverUrl = v(m, "art_image");
		d.videoImageUrl = v(m, "duet_image");
		d.avatarUrl = v(m, "avatar");
		d.karaokeId = v(m, "song_id");
		d.recordingFile = v(m, "duet_file");
		d.shareUrl = v(m, "social_url");
		d.sharePicture = v(m, "social_image_src");
		d.shareName = v(m, "social_title");
		d.shareDescription = v(m, "social_description");
		d.shareSource = v(m, "social_video_src");
		d.numComments = i(m, "num_comments");
		d.recordingType = i(m, "duet_type");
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
		p.id = v(m, "id");
		p.username = v(m, "name");
		p.group = v(m, "group");
		p.level = v(m, "usr_level");
		p.gender = v(m, "genre");
		p.city = v(m, "city");
		p.country = v(m, "country");
		p.bio = v(m, "biography");
		p.avatarUrl = v(m, "avatar");
		p.localization = v(m, "site");
		p.duetCount = i(m, "numopenduets");
		p.followingCount = i(m, "numfollowing");
		p.followerCount = i(m, "numfollowers");
		p.recordingCount = i(m, "numrecordings");
		p.favoriteSongCount = i(m, "numfavsongs");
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
				u.id = v(m, "id");
				u.username = v(m, "name");
				u.recordings = i(m, "num_recordings");
				u.comments = i(m, "numcomments");
				u.fans = i(m, "num_fans");
				cache[n] = u;
			} else if (item.equals("comment")) {
				CommentItem c = new CommentItem();
				c.id = v(m, "commentid");
				c.userName = v(m, "user");
				c.date = v(m, "date");
				c.text = v(m, "text");
				cache[n] = c;
			} else if (item.equals("duet")) {
				DuetItem d = new DuetItem();
				d.id = v(m, "id");
				d.title = v(m, "title");
				d.artist = v(m, "artist");
				d.username = v(m, "user");
				d.days = v(m, "duet_days_left");
				cache[n] = d;
			} else if (item.equals("subscription")) {
				ListItem l = new ListItem();
				l.id = l.productId = v(m, "shop_id");
				l.title = v(m, "name");
				l.description = v(m, "description");
				l.price = v(m, "price");
				l.currency = v(m, "currency");
				cache[n] = l;
			} else {
				GenreItem g = new GenreItem();
				g.id = v(m, "id");
				g.name = v(m, "name");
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
		k.id = v(m, "id");
		k.title = v(m, "title");
		k.artist = v(m, "artist");
		k.access = v(m, "access");
		k.genre = v(m, "genre");
		k.imageUrl = v(m, "image");
		k.language = i(m, m.containsKey("language_id") ? "language_id" : "language");
	}

	private static void recording(Recording r, Map<String, String> m) {
		r.id = v(m, "id");
		r.title = v(m, "title");
		r.artist = v(m, "artist");
		r.userName = v(m, "user");
		r.imageUrl = v(m, "rec_image");
		r.plays = i(m, "plays");
	}

	private static String v(Map<String, String> m, String k) {
		String s = m.get(k);
		return s == null ? "" : s;
	}

	private static int i(Map<String, String> m, String k) {
		try {
			return Integer.parseInt(v(m, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
