/*
 * State and answers of the stand-in web service (not the product's server). Users, songs, recordings, duets
 * and groups are seeded from the files beside this class (*.tsv: one row per line, tab-separated; a "date"
 * column holds days from today); follows, comments, likes, messages and notifications come from
 * actions.tsv through the same code the requests use. Every answer is computed from this state and the
 * request, in the element names the app's parsers read. Request signatures (time, sesion) are ignored.
 * Payments answer refused and no user is VIP unless a seed row says so.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One record: column name to value ("" when absent). */
    static final class Row extends LinkedHashMap<String, String> {
        String s(String k) {
            String v = get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            return num(s(k), 0);
        }
    }

    private static final String IMG = "http://img.redkaraoke.com", WWW = "https://www.redkaraoke.com";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] LEVELS = {"Rookie", "Singer", "Artist", "Star", "Legend"};
    private static final Comparator<Row> NEWEST = (a, b) -> {
        int c = b.s("date").compareTo(a.s("date"));
        return c != 0 ? c : b.i("id") - a.i("id");
    };

    final Map<String, Row> users = new LinkedHashMap<>(), songs = new LinkedHashMap<>(), recs = new LinkedHashMap<>(),
            duets = new LinkedHashMap<>();
    final List<Row> comments = new ArrayList<>(), messages = new ArrayList<>(), notes = new ArrayList<>();
    /** "a>b": a follows b; a has song b in the library; a blocks b. */
    final Set<String> follows = new LinkedHashSet<>(), favs = new LinkedHashSet<>(), blocks = new LinkedHashSet<>();
    /** recording id to (user id to vote); 10 is a like. */
    final Map<String, Map<String, Integer>> votes = new HashMap<>();
    /** Instagram's sign-in, stood in: an authorization code a test handed in, to the Instagram user id it signs in as */
    final Map<String, String> instagram = new HashMap<>();
    /** uploaded files by path on the media host */
    final Map<String, byte[]> files = new HashMap<>();
    /** song reports, playback failures, invitations and share requests as they arrive */
    final List<String> reports = new ArrayList<>();
    private final List<String[]> catalog, countries;

    Store() throws IOException {
        for (Row r : table("users.tsv")) users.put(r.s("id"), r);
        for (Row r : table("songs.tsv")) songs.put(r.s("id"), r);
        for (Row r : table("recordings.tsv")) recs.put(r.s("id"), r);
        for (Row r : table("duets.tsv")) duets.put(r.s("id"), r);
        catalog = rows("catalog.tsv");
        countries = rows("countries.tsv");
        for (String[] a : rows("actions.tsv")) {
            if (a[0].equals("follow")) follow(a[1], a[2]);
            else if (a[0].equals("fav")) favs.add(a[1] + ">" + a[2]);
            else if (a[0].equals("comment")) comment(a[1], a[2], recs.get(a[2]).s("user"), "0", a[3]);
            else if (a[0].equals("vote")) vote(a[1], a[2], num(a[3], 0));
            else if (a[0].equals("pm")) pm(a[1], a[2], a[3]);
        }
    }

    private static List<String[]> rows(String name) throws IOException {
        List<String[]> out = new ArrayList<>();
        try (InputStream in = Store.class.getResourceAsStream(name);
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) if (!l.isEmpty() && !l.startsWith("#")) out.add(l.split("\t", -1));
        }
        return out;
    }

    private static List<Row> table(String name) throws IOException {
        List<String[]> rows = rows(name);
        String[] head = rows.get(0);
        List<Row> out = new ArrayList<>();
        for (String[] a : rows.subList(1, rows.size())) {
            Row r = new Row();
            for (int i = 0; i < head.length; i++) {
                String v = i < a.length ? a[i] : "";
                r.put(head[i], head[i].endsWith("date") && v.matches("-?\\d+") ? date(Integer.parseInt(v)) : v);
            }
            out.add(r);
        }
        return out;
    }

    Reply handle(String path, Map<String, String> q, Map<String, byte[]> up, String body) {
        String n = path.substring(path.lastIndexOf('/') + 1), ext = n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String me = p(q, "ucid");
        // a recording whose video is still being processed has no file yet
        if (path.startsWith("/media/rec/") && v(recs.get(n.replaceAll("\\..*", "")), "processing").equals("1")) return null;
        byte[] stored = files.get(path);
        if (stored != null) return new Reply(200, mime(ext), stored);
        if (ext.matches("jpe?g|png|gif")) return new Reply(200, mime(ext), Media.image(path, ext.equals("png")));
        if (path.startsWith("/media/")) {
            String id = n.substring(0, n.indexOf('.') < 0 ? n.length() : n.indexOf('.'));
            Row s = path.startsWith("/media/rec/") ? songs.get(recs.containsKey(id) ? recs.get(id).s("song") : "")
                    : path.startsWith("/media/duet/") ? songs.get(duets.containsKey(id) ? duets.get(id).s("song") : "") : songs.get(id);
            if (s == null) return null;
            if (path.startsWith("/media/lyrics/")) return new Reply(200, "text/plain", Media.lyrics(s.s("title"), s.s("lyrics").split("\\|")));
            if (s.i("seconds") == 0) return null;
            return new Reply(200, "audio/wav", Media.tone(220 + 20 * (s.i("id") % 12) + (path.startsWith("/media/song/") ? 0 : 110), s.i("seconds")));
        }
        if (ext.matches("mp4|mp3|wav|aac|m4a")) return new Reply(200, "audio/wav", Media.tone(440, 4));
        switch (n) {
            case "access_token": { // Instagram's token call (api.instagram.com): only a code a test handed in gives a user
                // Only the code is read. The client id, secret, grant type and redirect URI, which
                // Instagram's token endpoint checks, are ignored here.
                String ig = instagram.get(p(q, "code"));
                return ig == null ? new Reply(400, "application/json", "{\"error_type\":\"OAuthException\"}".getBytes(StandardCharsets.UTF_8))
                        : new Reply(200, "application/json", ("{\"access_token\":\"t" + ig + "\",\"user\":{\"id\":\"" + ig + "\",\"username\":\"" + ig
                        + "\",\"full_name\":\"" + ig + "\",\"profile_picture\":\"https://img.redkaraoke.com/ig/" + ig + ".jpg\"}}").getBytes(StandardCharsets.UTF_8));
            }
            case "timestamp.php":
                return xml("<timestamp>" + System.currentTimeMillis() / 1000 + "</timestamp>");
            case "login.php": {
                Row u = user(q.get("vb_login_username"));
                if (u == null) u = find("email", q.get("vb_login_username"));
                boolean ok = u != null && !u.s("pass").isEmpty() && (u.s("pass").equals(p(q, "vb_login_password")) || u.s("pass").equals(md5(p(q, "vb_login_password"))));
                return xml(ok ? e(new StringBuilder("<login>"), "id", u.s("id"), "name", u.s("name")).append("</login>") : "<login><result>KO</result></login>");
            }
            case "userprofile.php":
                return profile(user(q.get("username")));
            case "userprofile_fb.php":
                return profile(find("fbuid", q.get("facebook_uid")));
            case "userprofile_in.php":
                return profile(find("inuid", q.get("instagram_uid")));
            case "userprofile_gp.php":
                return profile(find("email", q.get("email")));
            case "register.php":
                return register(q);
            case "checkusr.php":
                return text(user(q.get("usr")) != null ? "userexist" : find("email", q.get("em")) != null ? "emailexist" : "false");
            case "available_username.php":
                return names(q);
            case "search.php":
                return searchSongs(q, me);
            case "genres.php":
            case "languages.php":
                return categories(n.startsWith("genres") ? "genre" : "language");
            case "recording_search.php": {
                Row u = user(q.get("username"));
                boolean exact = "1".equals(q.get("exact"));
                List<Row> l = new ArrayList<>();
                for (Row r : sorted(recs.values(), NEWEST)) {
                    if (exact ? u != null && involves(r, u.s("id")) : matches(p(q, "username"), v(users.get(r.s("user")), "name"), v(users.get(r.s("partner")), "name"),
                            song(r).s("title"), song(r).s("artist"))) l.add(r);
                }
                return recList(l, q);
            }
            case "karaoke.php":
                return karaoke(p(q, "id"));
            case "play.php": {
                Row r = recs.get(p(q, "id"));
                if (r != null) r.put("plays", "" + (r.i("plays") + 1));
                return xml(list(r == null ? "" : rec(new StringBuilder(), r), r == null ? 0 : 1));
            }
            case "duet.php":
            case "group.php": {
                Row d = duets.get(p(q, "id"));
                return xml(list(d == null ? "" : duet(new StringBuilder(), d), d == null ? 0 : 1));
            }
            case "deleterecording.php": {
                Row r = recs.get(p(q, "recid"));
                String uid = q.containsKey("uid") ? q.get("uid") : me;
                boolean ok = r != null && (uid.isEmpty() || involves(r, uid));
                if (ok) {
                    recs.remove(r.s("id"));
                    comments.removeIf(c -> c.s("rec").equals(r.s("id")));
                }
                return result(ok ? "OK" : "KO");
            }
            case "deleteduet.php":
            case "deletegroup.php": {
                Row d = duets.get(p(q, n.equals("deleteduet.php") ? "duetid" : "groupid"));
                boolean ok = d != null && d.s("user").equals(p(q, "userid"));
                if (ok) d.put("closed", "1");
                return xml("<respond>" + (!ok ? "KO" : d.s("group").equals("1") ? "The group was closed." : "The duet was closed.") + "</respond>");
            }
            case "delete_feedback.php": {
                Row c = byId(comments, p(q, "fid"));
                String uid = p(q, "userid");
                boolean ok = c != null && (c.s("user").equals(uid) || c.s("to").equals(uid));
                if (ok) comments.removeIf(x -> x == c || x.s("tid").equals(c.s("id")));
                return xml("<respond>" + (ok ? "OK" : "KO") + "</respond>");
            }
            case "report_song.php":
                reports.add("song " + p(q, "sid") + " reported by user " + p(q, "uid") + ": " + p(q, "rep"));
                return result("OK");
            case "sf.php":
                reports.add("song " + p(q, "s") + " failed to play for user " + p(q, "u"));
                return result("OK");
            case "addperformer.php":
            case "deleteperformer.php": {
                Row fan = user(q.get("userid")), idol = user(q.get("userid_to"));
                String msg;
                if (fan == null || idol == null || fan == idol) msg = "Unknown user";
                else if (n.startsWith("add")) msg = follow(fan.s("id"), idol.s("id")) ? "The user was added to your favourite singers list"
                        : "The user already exists in your favourite singers list.";
                else msg = follows.remove(fan.s("id") + ">" + idol.s("id")) ? "The user was deleted from your favourite singers list"
                        : "The user is not in your favourite singers list";
                return xml("<respond>" + msg + "</respond>");
            }
            case "addlibrary.php":
            case "deletelibrary.php": {
                // the app sends the two ids under either name; user and song ids never overlap
                String a = p(q, "userid"), b = p(q, "songid");
                Row u = users.containsKey(a) ? users.get(a) : users.get(b), s = songs.containsKey(b) ? songs.get(b) : songs.get(a);
                String k = u == null || s == null ? null : u.s("id") + ">" + s.s("id"), msg;
                if (k == null) msg = "Unknown user or song";
                else if (n.startsWith("add")) msg = favs.add(k) ? "The song was added to your favourite songs." : "The song already exists in the library.";
                else msg = favs.remove(k) ? "The song was deleted from your favourite songs list" : "The song is not in the library.";
                return xml("<respond>" + msg + "</respond>");
            }
            case "subscriptions.php": {
                StringBuilder b = new StringBuilder();
                int count = 0;
                for (String[] c : catalog) {
                    if (!c[0].equals("product")) continue;
                    count++;
                    e(b.append("<subscription>"), "name", c[1], "description", c[2], "price", c[3], "currency", c[4],
                            "icon", IMG + "/img/product/" + c[5] + ".png", "shop_id", c[5], "pricetxt", c[6], "rk_product", c[7]).append("</subscription>");
                }
                return xml(list(b, count));
            }
            case "payment_gateway_android.php":
                return text("REFUSED: the stand-in takes no payments");
            case "payment_gateway_servired.php":
            case "payment_gateway_servired_trial.php":
                return text("ERROR: the card payment was refused");
            case "services_send_paypal_mobile.php":
                return page("Payment", "The payment was refused: the stand-in takes no payments.");
            case "cancelserviredsubscription.php":
                return result("NO_SUBSCRIPTION");
            case "addrecordingvote.php": {
                Row u = user(q.get("userid")), r = recs.get(p(q, "recid"));
                if (u != null && r != null) vote(u.s("id"), r.s("id"), num(q.get("vote"), 0));
                return result(u != null && r != null ? "OK" : "KO");
            }
            case "addrecordingfeedback.php": {
                Row u = user(q.get("userid")), r = recs.get(p(q, "recid"));
                Row to = r != null ? users.get(r.s("user")) : user(q.get("userid_to"));
                boolean ok = u != null && to != null && !p(q, "comment").isEmpty();
                // the old app's duet pages post under the duet's id
                String rid = r != null ? r.s("id") : duets.containsKey(p(q, "recid")) ? p(q, "recid") : "0";
                if (ok) comment(u.s("id"), rid, to.s("id"), q.containsKey("tid") ? q.get("tid") : "0", p(q, "comment"));
                return result(ok ? "OK" : "KO");
            }
            case "recording_studio_karaokes.php": {
                Row u = user(q.get("userid"));
                List<Row> all = new ArrayList<>(), fav = new ArrayList<>();
                for (Row s : songs.values()) {
                    if ("1".equals(q.get("sa")) && !s.s("sa").equals("1")) continue;
                    all.add(s);
                    if (u != null && favs.contains(u.s("id") + ">" + s.s("id"))) fav.add(s);
                }
                StringBuilder b = new StringBuilder("<tabs>");
                songTab(b, "Popular", "popular", "", sorted(all, (x, y) -> recorded(y) - recorded(x)), me);
                songTab(b, "New", "new", "", sorted(all, NEWEST), me);
                songTab(b, "Favourites", "fav", v(u, "id"), fav, me);
                return xml(b.append("</tabs>"));
            }
            case "recording_studio_duets.php": {
                StringBuilder b = new StringBuilder("<tabs>");
                for (String t : new String[]{"openduets", "groups"}) {
                    e(b.append("<tab>"), "name", t.equals("groups") ? "Groups" : "Open duets", "type", t, "keywords", "").append("<duets>");
                    for (Row d : page(openDuets(t.equals("groups"), p(q, "userid"), "", ""), q)) duet(b, d);
                    b.append("</duets></tab>");
                }
                return xml(b.append("</tabs>"));
            }
            case "lastopenduets.php": {
                Row u = user(q.get("userid"));
                List<Row> l = openDuets(null, u == null ? me : u.s("id"), v(u, "id"), "");
                StringBuilder b = new StringBuilder();
                for (Row d : page(l, q)) duet(b, d);
                return xml(list(b, l.size()));
            }
            case "insertpush_android_gcm.php": {
                Row u = users.get(p(q, "userid"));
                if (u != null) u.put("push", p(q, "token"));
                return xml("<respond>" + (u != null || p(q, "userid").isEmpty() ? "OK" : "KO") + "</respond>");
            }
            case "predictive.txt": {
                Set<String> words = new LinkedHashSet<>();
                for (Row s : songs.values()) words.addAll(Arrays.asList(s.s("title"), s.s("artist")));
                for (Row u : users.values()) words.add(u.s("name"));
                return new Reply(200, "text/plain; charset=UTF-8", String.join("\n", words).getBytes(StandardCharsets.UTF_8));
            }
            case "rkversionandroid.txt":
                return text(setting("version"));
            case "settings.php":
                return xml(e(new StringBuilder("<settings>"), "mykaraoke", setting("mykaraoke"), "timespermonth", setting("timespermonth"),
                        "showvipoptions", setting("showvipoptions"), "showtrial", setting("showtrial"), "showfreekaraokes", setting("showfreekaraokes")).append("</settings>"));
            case "home_recordings.php": {
                StringBuilder b = new StringBuilder("<tabs>");
                for (String[] t : new String[][]{{"Popular", "popular"}, {"Latest", "latest"}, {"Top rated", "toprated"}}) {
                    e(b.append("<tab>"), "name", t[0], "option", t[1]).append("<recordings>");
                    for (Row r : page(home(p(q, "type"), t[1], p(q, "userid")), q)) rec(b, r);
                    b.append("</recordings></tab>");
                }
                return xml(b.append("</tabs>"));
            }
            case "listrecordings.php":
                return recList(home(p(q, "type"), p(q, "option"), p(q, "userid")), q);
            case "lastrecordings.php":
            case "ranking.php": {
                boolean top = n.startsWith("ranking");
                List<Row> l = sorted(recs.values(), top ? (a, b) -> likes(b) - likes(a) : NEWEST);
                StringBuilder b = e(new StringBuilder(), "name", top ? "Top rated" : "Latest");
                for (Row r : page(l, q)) rec(b, r);
                return xml(list(b, l.size()));
            }
            case "share_app.php":
                return xml(list(e(new StringBuilder("<share_app>"), "social_url", WWW + "/", "social_title", "Karaoke",
                        "social_description", songs.size() + " karaokes and " + recs.size() + " recordings to sing and share",
                        "social_image_src", IMG + "/img/app/icon.png", "social_video_src", "", "social_caption", "Karaoke").append("</share_app>"), 1));
            case "fans.php":
            case "favoriteperformers.php": {
                Row u = user(q.get("username"));
                List<Row> l = new ArrayList<>();
                for (String f : follows) {
                    String[] ab = f.split(">");
                    if (u != null && ab[n.startsWith("fans") ? 1 : 0].equals(u.s("id"))) l.add(users.get(ab[n.startsWith("fans") ? 0 : 1]));
                }
                StringBuilder b = new StringBuilder();
                for (Row x : page(l, q)) user(b, x, false);
                return xml(list(b, l.size()));
            }
            case "usercomments.php":
            case "recordingfeedbacks.php": {
                Row u = user(q.get("username"));
                List<Row> l = new ArrayList<>();
                for (Row c : comments) {
                    if (c.s("tid").equals("0") && (n.startsWith("user") ? u != null && c.s("to").equals(u.s("id")) : c.s("rec").equals(p(q, "recid")))) l.add(c);
                }
                Collections.reverse(l);
                StringBuilder b = new StringBuilder();
                for (Row c : page(l, q)) comment(b, c);
                return xml(list(b, l.size()));
            }
            case "searchengine.php":
                return searchEngine(q, me);
            case "private_messages.php": {
                String uid = p(q, "userid");
                Map<String, Row> last = new LinkedHashMap<>();
                for (Row m : messages) {
                    if (m.s("from").equals(uid)) last.put(m.s("to"), m);
                    else if (m.s("to").equals(uid)) last.put(m.s("from"), m);
                }
                StringBuilder b = new StringBuilder();
                List<String> others = new ArrayList<>(last.keySet());
                others.sort((x, y) -> last.get(y).i("id") - last.get(x).i("id"));
                for (String o : others) {
                    Row m = last.get(o), u = users.get(o);
                    int unread = 0;
                    for (Row x : messages) if (x.s("from").equals(o) && x.s("to").equals(uid) && x.s("read").equals("0")) unread++;
                    e(b.append("<messages>"), "comment", m.s("text"), "date", m.s("date"), "avatar", avatar(u), "username", v(u, "name"),
                            "noread", unread, "userid", o).append("</messages>");
                }
                return xml(list(b, others.size()));
            }
            case "private_messages_thread.php": {
                String uid = p(q, "userid");
                Row o = user(q.get("from"));
                StringBuilder b = new StringBuilder();
                int count = 0;
                for (Row m : messages) {
                    if (o == null || !(m.s("from").equals(uid) && m.s("to").equals(o.s("id")) || m.s("to").equals(uid) && m.s("from").equals(o.s("id")))) continue;
                    Row s = users.get(m.s("from"));
                    e(b.append("<messages>"), "comment", m.s("text"), "date", m.s("date"), "avatar", avatar(s), "username", v(s, "name"), "read", m.s("read"),
                            "userid", m.s("from"), "pmid", m.s("id"), "touserid", m.s("to")).append("</messages>");
                    if (m.s("to").equals(uid)) m.put("read", "1");
                    count++;
                }
                return xml(list(b, count));
            }
            case "send_pm.php": {
                Row f = user(json(body, "userid")), t = user(json(body, "touid"));
                String text = StubServer.decode(json(body, "message"));
                String err = f == null || t == null ? "unknown user" : blocks.contains(t.s("id") + ">" + f.s("id")) ? "this user does not accept your messages"
                        : text.trim().isEmpty() ? "the message is empty" : null;
                if (err == null) pm(f.s("id"), t.s("id"), text);
                return xml(err == null ? "<pm><result>OK</result></pm>" : "<pm><result>KO</result><error>[ERROR: " + err + "]</error></pm>");
            }
            case "delete_pm.php": {
                Row m = byId(messages, p(q, "pmid"));
                String uid = p(q, "userid");
                boolean ok = m != null && (m.s("from").equals(uid) || m.s("to").equals(uid));
                if (ok) messages.remove(m);
                return result(ok ? "OK" : "KO");
            }
            case "changepwd.php": {
                Row u = users.get(p(q, "userid"));
                boolean ok = u != null && (u.s("pass").equals(p(q, "current")) || md5(u.s("pass")).equals(p(q, "current")));
                if (ok) u.put("pass", p(q, "new")); // the app sends MD5 hex of both passwords: a changed one is kept hashed
                return result(ok ? "OK" : u == null ? "KO" : "PASSWORD_INCORRECT");
            }
            case "notifications.php": {
                String uid = p(q, "userid"), opt = q.containsKey("option") ? q.get("option") : "1";
                List<Row> l = new ArrayList<>();
                int unread = 0;
                for (Row x : notes) {
                    if (!x.s("to").equals(uid) || !x.s("chan").equals(opt)) continue;
                    l.add(0, x);
                    if (x.s("read").equals("0")) unread++;
                }
                StringBuilder b = new StringBuilder();
                for (Row x : page(l, q)) {
                    Row f = users.get(x.s("from"));
                    e(b.append("<notification>"), "id", x.s("id"), "type", x.s("type"), "readed", x.s("read"), "username", v(f, "name"), "avatar", avatar(f),
                            "image", x.s("image"), "title", x.s("title"), "description", x.s("text"), "godata", x.s("go"), "date", x.s("date"),
                            "unreaded", unread).append("</notification>");
                    x.put("read", "1");
                }
                return xml(list(b, l.size()));
            }
            case "notifications_messages_number.php": {
                String uid = p(q, "userid");
                int nn = 0, mm = 0;
                for (Row x : notes) if (x.s("to").equals(uid) && x.s("read").equals("0")) nn++;
                for (Row m : messages) if (m.s("to").equals(uid) && m.s("read").equals("0")) mm++;
                return xml("<user><notifications>" + nn + "</notifications><messages>" + mm + "</messages></user>");
            }
            case "deleteaccount.php": {
                String id = p(q, "userid");
                boolean ok = users.remove(id) != null;
                if (ok) {
                    recs.values().removeIf(r -> r.s("user").equals(id) || r.s("partner").equals(id));
                    duets.values().removeIf(d -> d.s("user").equals(id));
                    for (List<Row> l : Arrays.asList(comments, messages, notes)) {
                        l.removeIf(x -> id.equals(x.get("user")) || id.equals(x.get("from")) || id.equals(x.get("to")) || !x.s("rec").isEmpty() && !x.s("rec").equals("0") && !recs.containsKey(x.s("rec")));
                    }
                    for (Set<String> s : Arrays.asList(follows, favs, blocks)) s.removeIf(k -> k.startsWith(id + ">") || k.endsWith(">" + id));
                }
                return result(ok ? "OK" : "KO");
            }
            case "updatepref.php": {
                Row u = users.get(p(q, "id"));
                if (u != null) {
                    u.put("pl", p(q, "pl"));
                    u.put("pg", p(q, "pg"));
                }
                return result(u != null ? "OK" : "KO");
            }
            case "blockuser.php": {
                Row u = user(q.get("u")), t = user(q.get("uto"));
                if (u == null || t == null) return result("KO");
                String k = u.s("id") + ">" + t.s("id"), type = p(q, "type");
                return result(type.equals("1") ? (blocks.add(k) ? "IGNORED" : "ALREADY_IGNORE") : type.equals("2") ? (blocks.remove(k) ? "UNIGNORED" : "NOT_IGNORED")
                        : blocks.contains(k) ? "ALREADY_IGNORE" : "NOT_IGNORED");
            }
            case "gdpr_accept.php": {
                Row u = users.get(p(q, "u"));
                if (u != null) u.put("gdpr", "1");
                return result(u != null ? "OK" : "KO");
            }
            case "up_from_iphone4.php":
            case "up_dueto_from_iphone.php":
            case "up_save_dueto_from_iphone.php":
            case "up_rerec_from_iphone.php":
            case "up_group_from_iphone.php":
            case "up_save_group_from_iphone.php":
                return upload(n, q, up);
            case "up_profile_from_iphone.php":
            case "up_profile_backgroundpic_from_iphone.php": {
                Row u = users.get(p(q, "ss"));
                // the old app's profile form sends its photo only when it was changed
                if (u == null || !up.containsKey("f") && n.contains("background")) return result("KO");
                if (n.contains("background")) u.put("background", store(up.get("f")));
                else {
                    if (up.containsKey("f")) u.put("avatar", store(up.get("f")));
                    // the old form URL-encodes the city inside its multipart body: read as a form value
                    for (String[] k : new String[][]{{"city", "city"}, {"country", "country"}, {"lang", "site"}}) if (q.containsKey(k[0])) u.put(k[1], StubServer.decode(q.get(k[0])));
                    if (q.containsKey("sex")) u.put("genre", gender(q.get("sex")));
                }
                return result("OK");
            }
            case "user_scoring.php": {
                Row u = user(q.get("userid"));
                List<Row> l = new ArrayList<>();
                int month = 0;
                for (Row r : sorted(recs.values(), NEWEST)) {
                    if (u == null || !r.s("user").equals(u.s("id")) || r.i("score") <= 0) continue;
                    l.add(r);
                    if (r.s("date").compareTo(date(-30)) >= 0) month += r.i("score");
                }
                int level = level(u);
                StringBuilder b = e(new StringBuilder("<search>"), "total_scoring", score(u), "monthly_scoring", month,
                        "usr_level_badge", IMG + "/img/level/" + level + ".png", "usr_level", level, "usr_level_name", LEVELS[Math.min(level, 5) - 1]);
                b.append("<results>");
                for (Row r : page(l, q)) rec(b, r);
                return xml(b.append("</results></search>"));
            }
            case "song_scoring_best.php":
            case "song_scoring_last.php": {
                List<Row> l = new ArrayList<>();
                for (Row r : recs.values()) if (r.s("song").equals(p(q, "songid")) && r.i("score") > 0) l.add(r);
                l.sort(n.contains("best") ? (a, b) -> b.i("score") - a.i("score") : NEWEST);
                return recList(l, q);
            }
            case "searchfriends_rk.php": {
                Row u = user(q.get("userid"));
                List<Row> l = new ArrayList<>();
                for (Row x : users.values()) if (u != null && x != u && !follows.contains(u.s("id") + ">" + x.s("id"))) l.add(x);
                StringBuilder b = new StringBuilder();
                for (Row x : page(l, q)) friend(b, x, x.s("email"));
                // first call: the groups (name, type token, users), the recommended ones third; with a type: that group's page
                return q.containsKey("type") ? friends(b) : friends(new StringBuilder("{\"name\":\"Facebook\",\"type\":\"fb\",\"users\":[]},{\"name\":\"Contacts\",\"type\":\"ct\",\"users\":[]},{\"name\":\"Recommended\",\"type\":\"rec\",\"users\":[" + b + "]}"));
            }
            case "searchfriends.php": {
                StringBuilder b = new StringBuilder();
                for (String id : jsonList(body, "friends")) {
                    Row x = find("email", id);
                    if (x == null) x = find("fbuid", id);
                    if (x == null && !id.contains("@")) continue;
                    friend(b, x, id);
                }
                return friends(b);
            }
            case "friends_invite.php":
                reports.add("invitation to " + json(body, "emails") + " from " + json(body, "username"));
                return new Reply(200, "application/json", "{\"status\":\"success\"}".getBytes(StandardCharsets.UTF_8));
            case "yt_upload2.php": {
                reports.add("YouTube share asked for recording " + p(q, "recording_id") + " by " + p(q, "user_name"));
                return xml("<upload><result>KO</result><error>YouTube cannot be reached from the stand-in</error></upload>");
            }
            case "filters_android_117.json":
                return new Reply(200, "application/json", read("filters.json"));
            default:
                return path.matches("/(api|forum|fx)/.*") ? null : page("Karaoke", "Stand-in page for " + path + (q.isEmpty() ? "" : " " + q));
        }
    }

    // ---- actions shared by requests and seed

    private boolean follow(String fan, String idol) {
        if (!follows.add(fan + ">" + idol)) return false;
        note(idol, fan, "2", "1", "", "is now following you", "");
        return true;
    }

    private void comment(String uid, String rid, String to, String tid, String text) {
        Row parent = byId(comments, tid);
        comments.add(row("id", newId(comments, 9001), "user", uid, "rec", rid, "to", to, "tid", parent == null ? "0" : tid, "text", text, "date", date(0)));
        if (parent != null) note(parent.s("user"), uid, "4", "1", rid, "answered your comment", text);
        else if (rid.equals("0")) note(to, uid, "7", "1", "", "wrote on your profile", text);
        else note(to, uid, "4", "1", rid, "commented on your recording", text);
    }

    private void vote(String uid, String rid, int v) {
        Map<String, Integer> m = votes.computeIfAbsent(rid, k -> new LinkedHashMap<>());
        if (v <= 0) m.remove(uid);
        else if (m.put(uid, v) == null) note(recs.get(rid).s("user"), uid, "5", "1", rid, "likes your recording", song(recs.get(rid)).s("title"));
    }

    private void pm(String from, String to, String text) {
        messages.add(row("id", newId(messages, 1), "from", from, "to", to, "text", text, "date", date(0), "read", "0"));
        note(to, from, "1", "1", from, "sent you a message", text);
    }

    /** Notification for user "to" about user "from"; channel 1 is about the user, 2 about people the user follows. */
    private void note(String to, String from, String type, String chan, String go, String what, String title) {
        if (to.equals(from) || !users.containsKey(to)) return;
        Row r = recs.get(go);
        notes.add(row("id", newId(notes, 1), "to", to, "from", from, "type", type, "chan", chan, "go", go, "text", v(users.get(from), "name") + " " + what,
                "title", title, "image", r != null ? recImage(r) : avatar(users.get(from)), "date", date(0), "read", "0"));
    }

    /** Multipart recording uploads: a solo recording, a new open duet or group, or a voice added to one. */
    private Reply upload(String n, Map<String, String> q, Map<String, byte[]> up) {
        Row u = users.get(p(q, "ss"));
        byte[] f = up.get("f");
        if (u == null || f == null) return result("KO");
        // the app URL-encodes the comment inside its multipart body: read as a form value
        String uid = u.s("id"), c = StubServer.decode(p(q, "c")), type = p(q, "t").equals("3") ? "3" : "1", img = up.containsKey("Filedata1") ? store(up.get("Filedata1")) : "";
        boolean group = n.contains("group");
        if (n.startsWith("up_dueto") || n.startsWith("up_group")) {
            Row s = songs.get(p(q, "s"));
            if (s == null) return result("KO");
            String id = newId(duets.values(), 7001);
            duets.put(id, row("id", id, "song", s.s("id"), "user", uid, "type", type, "date", date(0), "comment", c, "group", group ? "1" : "0",
                    "invited", p(q, "fi"), "joined", "", "plays", "0", "image", img));
            files.put("/media/duet/" + id + ".mp4", f);
            if (group) for (String i : p(q, "fi").split(",")) note(i, uid, "13", "1", id, "invited you to sing in a group", s.s("title"));
            else for (String k : follows) if (k.endsWith(">" + uid)) note(k.split(">")[0], uid, "8", "2", id, "opened a duet", s.s("title"));
            return result("OK");
        }
        Row d = null, r = null;
        if (!n.startsWith("up_from")) {
            d = duets.get(p(q, "s"));
            if (d == null) d = duets.get(p(q, group ? "idg" : n.contains("rerec") ? "rid" : "idd"));
            if (d == null) return result("KO");
            group = d.s("group").equals("1");
            for (Row x : recs.values()) if (group && x.s("duet").equals(d.s("id"))) r = x;
        }
        String sid = d == null ? p(q, "s") : d.s("song");
        if (!songs.containsKey(sid)) return result("KO");
        if (r == null) {
            String id = newId(recs.values(), 5001);
            r = row("id", id, "song", sid, "user", d == null ? uid : d.s("user"), "partner", d == null || group ? "" : uid, "type", type, "date", date(0),
                    "plays", "0", "comment", c, "score", q.containsKey("scoring") ? q.get("scoring") : "0", "group", group ? "1" : "0",
                    "members", group ? d.s("user") : "", "duet", v(d, "id"), "image", img);
            recs.put(id, r);
        }
        files.put("/media/rec/" + r.s("id") + ".mp4", f);
        if (d != null) {
            d.put("plays", "" + (d.i("plays") + 1));
            if (!Arrays.asList(d.s("joined").split(",")).contains(uid)) d.put("joined", d.s("joined").isEmpty() ? uid : d.s("joined") + "," + uid);
            if (group && !Arrays.asList(r.s("members").split(",")).contains(uid)) r.put("members", r.s("members") + "," + uid);
            note(d.s("user"), uid, "14", "1", r.s("id"), group ? "sang in your group" : "sang a duet with you", song(r).s("title"));
        } else {
            for (String k : follows) if (k.endsWith(">" + uid)) note(k.split(">")[0], uid, "9", "2", r.s("id"), "published a new recording", song(r).s("title"));
        }
        return xml("<upload><result>OK</result><recordingId>" + r.s("id") + "</recordingId></upload>");
    }

    private Reply register(Map<String, String> q) {
        String name = p(q, "username").trim(), mail = p(q, "email").trim();
        String err = name.isEmpty() ? "Enter a user name" : user(name) != null ? "The user name is already taken"
                : find("email", mail) != null ? "The e-mail is already registered" : null;
        if (err != null) return xml("<register><result>" + err + "</result></register>");
        String id = newId(users.values(), 1);
        users.put(id, row("id", id, "name", name, "pass", p(q, "pass"), "email", mail, "group", "Free", "genre", gender(p(q, "sexo")), "city", "",
                "country", p(q, "country"), "site", p(q, "language"), "birthday", p(q, "year").isEmpty() ? "" : p(q, "year") + "-" + p(q, "month") + "-" + p(q, "day"),
                "fbuid", p(q, "facebook_uid"), "inuid", p(q, "instagram_uid"), "avatar", p(q, "image"), "joindate", date(0), "gdpr", "0"));
        return xml("<register><result>OK</result><userid>" + id + "</userid></register>");
    }

    private Reply names(Map<String, String> q) {
        String base = p(q, "usr").replaceAll("\\W", ""), mail = p(q, "em");
        List<String> l = new ArrayList<>();
        String local = mail.contains("@") ? mail.substring(0, mail.indexOf('@')).replaceAll("\\W", "") : "";
        if (!local.isEmpty() && user(local) == null) l.add(local);
        for (int i = 1; l.size() < 2; i++) if (user(base + i) == null) l.add(base + i);
        return new Reply(200, "application/json", ("{\"status\":\"success\",\"data\":[\"" + l.get(0) + "\",\"" + l.get(1) + "\"]}").getBytes(StandardCharsets.UTF_8));
    }

    private Reply searchSongs(Map<String, String> q, String me) {
        String type = p(q, "type"), kw = p(q, "keywords");
        StringBuilder b = new StringBuilder();
        if (type.contains("duet") || type.contains("group")) {
            List<Row> l = openDuets(type.contains("group"), me, "", kw);
            for (Row d : page(l, q)) duet(b, d);
            return xml(list(b, l.size()));
        }
        Row fan = user(kw);
        boolean sa = "1".equals(q.get("osa")) || "1".equals(q.get("sa"));
        List<Row> l = new ArrayList<>();
        for (Row s : songs.values()) {
            boolean in = type.equals("fav") ? fan != null && favs.contains(fan.s("id") + ">" + s.s("id"))
                    : q.containsKey("category") ? s.s("genre").equals(q.get("category"))
                    : type.equals("free") ? s.s("access").equals("FREE") : type.matches("editor|nov|recommended") ? true
                    // the old app's genre buttons send the genre's name
                    : type.equals("genre") ? s.s("genre").equals(kw) || catalogName("genre", s.s("genre")).equalsIgnoreCase(kw) : type.equals("lang") ? s.s("lang").equals(kw) : matches(kw, s.s("title"), s.s("artist"));
            if (in && (!sa || s.s("sa").equals("1"))) l.add(s);
        }
        if (type.matches("popular|editor|recommended")) l.sort((x, y) -> recorded(y) - recorded(x));
        if (type.matches("new|nov")) l.sort(NEWEST);
        for (Row s : page(l, q)) song(b, s, me);
        return xml(list(b, l.size()));
    }

    private Reply searchEngine(Map<String, String> q, String me) {
        String type = p(q, "type"), kw = p(q, "keywords");
        List<Row> karaoke = new ArrayList<>(), singalong = new ArrayList<>(), rl = new ArrayList<>(), ul = new ArrayList<>();
        for (Row s : songs.values()) {
            if (!matches(kw, s.s("title"), s.s("artist"))) continue;
            karaoke.add(s);
            if (s.s("sa").equals("1")) singalong.add(s);
        }
        for (Row r : sorted(recs.values(), NEWEST)) {
            if (matches(kw, song(r).s("title"), song(r).s("artist"), v(users.get(r.s("user")), "name"), v(users.get(r.s("partner")), "name"))) rl.add(r);
        }
        for (Row u : users.values()) if (matches(kw, u.s("name"))) ul.add(u);
        List<Row> dl = openDuets(false, me, "", kw);
        StringBuilder b = new StringBuilder();
        int total = 0;
        String[] tabs = {"Karaoke", "Sing-along", "Recordings", "Users", "Open duets"}, kinds = {"song", "singalong", "rec", "user", "openduet"};
        List<List<Row>> lists = Arrays.asList(karaoke, singalong, rl, ul, dl);
        if (type.isEmpty()) b.append("<tab><name>All</name></tab>");
        for (int i = 0; i < 5; i++) {
            if (!type.isEmpty() && !type.equals(kinds[i])) continue;
            String wrap = new String[]{"songs", "songs", "recordings", "users", "duets"}[i];
            if (type.isEmpty()) e(b.append("<tab>"), "name", tabs[i]).append('<').append(wrap).append('>');
            for (Row x : page(lists.get(i), q)) {
                if (i < 2) song(b, x, me);
                else if (i == 2) rec(b, x);
                else if (i == 3) user(b, x, false);
                else duet(b, x);
            }
            if (type.isEmpty()) b.append("</").append(wrap).append("></tab>");
            total += lists.get(i).size();
        }
        return xml(list(b, total));
    }

    private Reply karaoke(String id) {
        List<Row> all = new ArrayList<>(songs.values());
        Row s = id.equals("-1") ? all.get(LocalDate.now().getDayOfYear() % all.size()) : id.equals("0") ? all.get(new Random().nextInt(all.size())) : songs.get(id);
        if (s == null) return xml(list("", 0));
        String sid = s.s("id");
        boolean sa = s.s("sa").equals("1");
        StringBuilder b = e(new StringBuilder("<song>"), "id", sid, "title", s.s("title"), "artist", s.s("artist"), "access", s.s("access"),
                "android_access", s.s("access"), "sa", s.s("sa"), "kn", "1", "lrc", IMG + "/media/lyrics/" + sid + ".lrc",
                "recfile", IMG + "/media/song/" + sid + ".mp4", "language_id", s.s("lang"), "image", IMG + "/img/song/" + sid + ".jpg", "yt", "0", "ytid", "",
                "said", sa ? sid : "", "ytfile", "", "safile", sa ? IMG + "/media/sa/" + sid + ".mp4" : "");
        return xml(list(b.append("</song>"), 1));
    }

    private Reply profile(Row u) {
        if (u == null) {
            return new Reply(200, "text/xml; charset=UTF-8",
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<search>\n<results>\nKO\n</results>\n</search>".getBytes(StandardCharsets.UTF_8));
        }
        int scored = 0;
        for (Row r : recs.values()) if (r.s("user").equals(u.s("id")) && r.i("score") > 0) scored++;
        StringBuilder b = user(new StringBuilder("<search><results>"), u, true).append("</results>");
        // joindate in epoch seconds, as the main version reads it (OnBoardingFinishFragment); the older one doesn't read it
        e(b, "gdpr", u.s("gdpr"), "pref_language", u.s("pl"), "pref_genre", u.s("pg"),
                "joindate", LocalDateTime.parse(u.s("joindate"), DATE).atZone(ZoneId.systemDefault()).toEpochSecond(), "numrec_total", recsOf(u.s("id")),
                "numrec_vs", scored);
        return xml(b.append("</search>"));
    }

    private Reply categories(String kind) {
        StringBuilder b = new StringBuilder();
        int count = 0;
        for (String[] c : catalog) {
            if (!c[0].equals(kind)) continue;
            count++;
            e(b.append('<').append(kind).append('>'), "id", c[1], "name", c[2]);
            e(b, kind.equals("genre") ? "img" : "code", kind.equals("genre") ? IMG + "/img/genre/" + c[1] + ".png" : c[3]).append("</").append(kind).append('>');
        }
        return xml(list(b, count));
    }

    private Reply recList(List<Row> l, Map<String, String> q) {
        StringBuilder b = new StringBuilder();
        for (Row r : page(l, q)) rec(b, r);
        return xml(list(b, l.size()));
    }

    /** A JSON array, as SocialUser.parseUsers and FriendsResponse read it. */
    private Reply friends(StringBuilder b) {
        return new Reply(200, "application/json", ("[" + b + "]").getBytes(StandardCharsets.UTF_8));
    }

    // ---- element writers (supersets of the elements each parser of the app reads)

    private StringBuilder user(StringBuilder b, Row u, boolean full) {
        String id = u.s("id"), av = avatar(u);
        int fans = 0, following = 0, nrec = recsOf(id), ncom = 0, nduets = 0, ngroups = 0, nfav = 0;
        for (String f : follows) {
            if (f.endsWith(">" + id)) fans++;
            if (f.startsWith(id + ">")) following++;
        }
        for (String f : favs) if (f.startsWith(id + ">")) nfav++;
        for (Row c : comments) if (c.s("to").equals(id) && c.s("tid").equals("0")) ncom++;
        for (Row d : openDuets(null, id, id, "")) if (d.s("group").equals("1")) ngroups++; else nduets++;
        b.append("<user>");
        e(b, "id", id, "name", u.s("name"), "group", u.s("group"), "genre", u.s("genre"), "city", u.s("city"), "country", country(u), "avatar", av,
                "profilepic", av, "backgroundpic", u.s("background").isEmpty() ? IMG + "/img/bg/" + id + ".jpg" : u.s("background"), "num_fans", fans,
                "numfollowers", fans, "numfollowing", following, "num_recordings", nrec, "numrecordings", nrec, "numcomments", ncom, "numopenduets", nduets,
                "site", u.s("site"));
        if (full) {
            int level = level(u);
            e(b, "biography", u.s("biography"), "birthday", u.s("birthday"), "numopengroups", ngroups, "numfavsongs", nfav, "usr_level", level,
                    "usr_level_name", LEVELS[Math.min(level, 5) - 1], "expirydate", "", "recurring", "", "paymentapi", "", "vip_type", "");
        }
        return b.append("</user>");
    }

    private StringBuilder song(StringBuilder b, Row s, String me) {
        String id = s.s("id"), genre = "";
        int best = 0;
        for (Row r : recs.values()) if (r.s("song").equals(id) && r.s("user").equals(me)) best = Math.max(best, r.i("score"));
        for (String[] c : catalog) if (c[0].equals("genre") && c[1].equals(s.s("genre"))) genre = c[2];
        e(b.append("<song>"), "id", id, "title", s.s("title"), "artist", s.s("artist"), "quality", s.s("quality"), "access", s.s("access"),
                "android_access", s.s("access"), "image", IMG + "/img/song/" + id + ".jpg", "recorded", recorded(s), "yt", "0",
                "url_share", WWW + "/karaoke/" + id, "rec_scoring", best, "sa", s.s("sa"), "language", s.s("lang"));
        return e(b.append("<genres>"), "genre", genre).append("</genres></song>");
    }

    private StringBuilder rec(StringBuilder b, Row r) {
        Row s = song(r), u = users.get(r.s("user")), pt = users.get(r.s("partner"));
        String id = r.s("id"), av = avatar(u), img = recImage(r), file = IMG + "/media/rec/" + id + ".mp4", likers = "";
        Map<String, Integer> v = votes.containsKey(id) ? votes.get(id) : Collections.emptyMap();
        double sum = 0;
        for (Map.Entry<String, Integer> x : v.entrySet()) {
            sum += Math.min(x.getValue(), 5);
            if (x.getValue() >= 10) likers += (likers.isEmpty() ? "" : ",") + x.getKey();
        }
        int nc = 0;
        for (Row c : comments) if (c.s("rec").equals(id)) nc++;
        b.append("<recording>");
        e(b, "id", id, "title", s.s("title"), "artist", s.s("artist"), "user", v(u, "name"), "userid", r.s("user"), "avatar", av, "useravatar", av,
                "group", v(u, "group"), "genre", v(u, "genre"), "city", v(u, "city"), "country", country(u),
                "average", v.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / v.size()), "votes", likes(r), "novotes", v.size(),
                "plays", r.i("plays"), "num_comments", nc, "comments", nc, "rec_image", img, "rec_thumbnail", img, "art_image", IMG + "/img/song/" + r.s("song") + ".jpg",
                "rec_background", IMG + "/img/bg/" + r.s("user") + ".jpg", "rec_file", file, "rec_type", r.s("type"), "rec_date", r.s("date"),
                "rec_comment", r.s("comment"), "rec_scoring", r.i("score"), "rec_processing", r.s("processing").equals("1") ? "1" : "0", "is_group", r.s("group").equals("1") ? "1" : "0",
                "is_duet", pt != null ? "1" : "0", "idsong", r.s("song"), "song_id", r.s("song"), "app_source", "android", "userlikes", likers,
                "partner", v(pt, "name"), "partner_avatar", avatar(pt), "partner_group", v(pt, "group"), "partner_genre", v(pt, "genre"),
                "partner_city", v(pt, "city"), "partner_country", country(pt), "social_url", WWW + "/recording/" + id,
                "social_title", s.s("title") + " - " + s.s("artist"), "social_description", v(u, "name") + " sings " + s.s("title"), "social_image_src", img,
                "social_video_src", file, "social_caption", "Karaoke");
        b.append("<group_members>");
        if (r.s("group").equals("1")) for (String m : r.s("members").split(",")) member(b, users.get(m));
        return b.append("</group_members></recording>");
    }

    private StringBuilder duet(StringBuilder b, Row d) {
        Row s = songs.containsKey(d.s("song")) ? songs.get(d.s("song")) : new Row(), u = users.get(d.s("user"));
        String id = d.s("id"), img = d.s("image").isEmpty() ? IMG + "/img/song/" + d.s("song") + ".jpg" : d.s("image");
        List<String> invited = d.s("invited").isEmpty() ? Collections.emptyList() : Arrays.asList(d.s("invited").split(",")),
                joined = d.s("joined").isEmpty() ? Collections.emptyList() : Arrays.asList(d.s("joined").split(","));
        int nc = 0;
        for (Row c : comments) if (c.s("rec").equals(id)) nc++;
        b.append("<duet>");
        e(b, "id", id, "title", s.s("title"), "artist", s.s("artist"), "art_image", IMG + "/img/song/" + d.s("song") + ".jpg", "user", v(u, "name"),
                "userid", d.s("user"), "group", v(u, "group"), "comments", nc, "num_comments", nc, "country", country(u),
                "usercountry", country(u), "avatar", avatar(u), "plays", d.i("plays"), "duet_recorded_times", d.i("plays"),
                "duet_days_left", daysLeft(d), "duet_comment", d.s("comment"), "duet_type", d.s("type"), "duet_date", d.s("date"), "song_id", d.s("song"),
                "genre", v(u, "genre"), "city", v(u, "city"), "duet_file", IMG + "/media/duet/" + id + ".mp4", "duet_image", img,
                "duet_thumbnail", img, "users_invited", invited.size(), "users_joined", joined.size(), "processing", "0", "isgroup", d.s("group"), "yt", "0");
        b.append("<group_members_no_joined>");
        for (String m : invited) if (!joined.contains(m)) member(b, users.get(m));
        b.append("</group_members_no_joined><group_members_joined>");
        for (String m : joined) member(b, users.get(m));
        return b.append("</group_members_joined></duet>");
    }

    private void member(StringBuilder b, Row u) {
        if (u != null) e(b.append("<group_member>"), "group_member_username", v(u, "name"), "group_member_avatar", avatar(u), "group_member_group", v(u, "group")).append("</group_member>");
    }

    private void comment(StringBuilder b, Row c) {
        Row a = users.get(c.s("user")), r = recs.get(c.s("rec")), s = r == null ? new Row() : song(r), to = users.get(c.s("to"));
        int nc = 0;
        for (Row x : comments) if (r != null && x.s("rec").equals(r.s("id"))) nc++;
        e(b.append("<comment>"), "recid", c.s("rec"), "commentid", c.s("id"), "userid", c.s("user"), "user", v(a, "name"), "text", c.s("text"), "date", c.s("date"),
                "avatar", avatar(a), "site", v(to, "site"), "title", s.s("title"), "artist", s.s("artist"), "rec_image", r == null ? "" : recImage(r),
                "num_comments", nc, "votes", r == null ? 0 : likes(r), "num_recordings", recsOf(c.s("user")));
        for (Row x : comments) {
            if (!x.s("tid").equals(c.s("id"))) continue;
            Row xa = users.get(x.s("user"));
            e(b.append("<response>"), "responseid", x.s("id"), "date", x.s("date"), "userid", x.s("user"), "user", v(xa, "name"), "avatar_reply", avatar(xa),
                    "text", x.s("text")).append("</response>");
        }
        b.append("</comment>");
    }

    private void songTab(StringBuilder b, String name, String type, String kw, List<Row> l, String me) {
        e(b.append("<tab>"), "name", name, "type", type, "keywords", kw).append("<songs>");
        for (Row s : l.subList(0, Math.min(20, l.size()))) song(b, s, me);
        b.append("</songs></tab>");
    }

    private void friend(StringBuilder b, Row u, String contact) {
        String y = v(u, "birthday"), id = v(u, "id");
        int fans = 0;
        for (String f : follows) if (u != null && f.endsWith(">" + id)) fans++;
        String[] kv = {"id", id, "name", v(u, "name"), "email", contact, "fbuid", v(u, "fbuid"), "genre", v(u, "genre"), "city", v(u, "city"),
                "country", country(u), "age", y.length() >= 4 ? "" + (LocalDate.now().getYear() - num(y.substring(0, 4), 0)) : "",
                "numfollowing", "" + fans, "numrecordings", "" + (u == null ? 0 : recsOf(id)), "avatar", avatar(u)};
        b.append(b.length() == 0 ? "{" : ",{");
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"").append(kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        b.append('}');
    }

    // ---- lookups and small helpers

    private Row user(String idOrName) {
        if (idOrName == null) return null;
        Row u = users.get(idOrName.trim());
        if (u != null) return u;
        for (Row r : users.values()) if (r.s("name").equalsIgnoreCase(idOrName.trim())) return r;
        return null;
    }

    private Row find(String field, String v) {
        if (v == null || v.trim().isEmpty()) return null;
        for (Row r : users.values()) if (r.s(field).equalsIgnoreCase(v.trim())) return r;
        return null;
    }

    private Row song(Row r) {
        return songs.containsKey(r.s("song")) ? songs.get(r.s("song")) : new Row();
    }

    private static String v(Row r, String k) {
        return r == null ? "" : r.s(k);
    }

    private static String avatar(Row u) {
        return u == null ? "" : u.s("avatar").isEmpty() ? IMG + "/img/user/" + u.s("id") + ".jpg" : u.s("avatar");
    }

    private static String recImage(Row r) {
        return r.s("image").isEmpty() ? IMG + "/img/song/" + r.s("song") + ".jpg" : r.s("image");
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String gender(String sex) {
        return sex.equals("1") ? "Hombre" : sex.equals("2") ? "Mujer" : "";
    }

    private static boolean involves(Row r, String uid) {
        return r.s("user").equals(uid) || r.s("partner").equals(uid) || Arrays.asList(r.s("members").split(",")).contains(uid);
    }

    private int recsOf(String uid) {
        int n = 0;
        for (Row r : recs.values()) if (involves(r, uid)) n++;
        return n;
    }

    private int recorded(Row s) {
        int n = 0;
        for (Row r : recs.values()) if (r.s("song").equals(s.s("id"))) n++;
        return n;
    }

    private int likes(Row r) {
        int n = 0;
        if (votes.containsKey(r.s("id"))) for (int v : votes.get(r.s("id")).values()) if (v >= 10) n++;
        return n;
    }

    private int score(Row u) {
        int total = 0;
        for (Row r : recs.values()) if (u != null && r.s("user").equals(u.s("id"))) total += r.i("score");
        return total;
    }

    private int level(Row u) {
        return 1 + score(u) / 1000;
    }

    private static int daysLeft(Row d) {
        if (d.s("closed").equals("1")) return 0;
        return (int) Math.max(0, 14 - ChronoUnit.DAYS.between(LocalDateTime.parse(d.s("date"), DATE), LocalDateTime.now()));
    }

    /** Open duets (group: null any, true groups, false duets); groups show only to their owner and invited users. */
    private List<Row> openDuets(Boolean group, String viewer, String owner, String kw) {
        List<Row> l = new ArrayList<>();
        for (Row d : sorted(duets.values(), NEWEST)) {
            boolean g = d.s("group").equals("1");
            if (daysLeft(d) <= 0 || group != null && group != g || !owner.isEmpty() && !d.s("user").equals(owner)) continue;
            if (g && !d.s("user").equals(viewer) && !Arrays.asList(d.s("invited").split(",")).contains(viewer)) continue;
            Row s = songs.containsKey(d.s("song")) ? songs.get(d.s("song")) : new Row();
            if (matches(kw, s.s("title"), s.s("artist"), v(users.get(d.s("user")), "name"))) l.add(d);
        }
        return l;
    }

    /** Finished recordings for the home tabs: type audio, video or duet; option popular, latest, toprated or following. */
    private List<Row> home(String type, String option, String uid) {
        List<Row> l = new ArrayList<>();
        for (Row r : recs.values()) {
            boolean duet = !r.s("partner").isEmpty() || r.s("group").equals("1");
            boolean in = type.equals("duet") ? duet : !duet && (type.equals("video") ? r.s("type").equals("3") : !type.equals("audio") || !r.s("type").equals("3"));
            if (option.equals("following")) in &= follows.contains(uid + ">" + r.s("user")) || follows.contains(uid + ">" + r.s("partner"));
            if (in) l.add(r);
        }
        l.sort(option.equals("popular") ? (a, b) -> b.i("plays") - a.i("plays") : option.equals("toprated") ? (a, b) -> likes(b) - likes(a) : NEWEST);
        return l;
    }

    private String store(byte[] image) {
        String path = "/img/up/" + (files.size() + 1) + ".jpg";
        files.put(path, image);
        return IMG + path;
    }

    private String catalogName(String kind, String id) {
        for (String[] c : catalog) if (c[0].equals(kind) && c[1].equals(id)) return c[2];
        return "";
    }

    /** A country as the app sends it (its place in the app's countries_array, from 1) answered by name; a name is answered as it is. */
    private String country(Row u) {
        int n = num(v(u, "country"), 0);
        return n > 0 && n <= countries.size() ? countries.get(n - 1)[0] : v(u, "country");
    }

    private String setting(String key) {
        for (String[] c : catalog) if (c[0].equals("setting") && c[1].equals(key)) return c[2];
        return "";
    }

    private static boolean matches(String kw, String... fields) {
        String k = kw.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) return true;
        for (String f : fields) if (f.toLowerCase(Locale.ROOT).contains(k)) return true;
        return false;
    }

    private static List<Row> sorted(Collection<Row> rows, Comparator<Row> c) {
        List<Row> l = new ArrayList<>(rows);
        l.sort(c);
        return l;
    }

    private static <T> List<T> page(List<T> l, Map<String, String> q) {
        int next = Math.max(0, Math.min(num(q.get("next"), 0), l.size()));
        return l.subList(next, Math.min(l.size(), next + Math.max(0, num(q.get("results"), 20))));
    }

    private static Row byId(List<Row> rows, String id) {
        for (Row r : rows) if (r.s("id").equals(id)) return r;
        return null;
    }

    private static String newId(Collection<Row> rows, int base) {
        int max = base - 1;
        for (Row r : rows) max = Math.max(max, r.i("id"));
        return "" + (max + 1);
    }

    private static Row row(String... kv) {
        Row r = new Row();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    static int num(String s, int d) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return d;
        }
    }

    private static String p(Map<String, String> q, String k) {
        String v = q.get(k);
        return v == null ? "" : v;
    }

    private static String date(int days) {
        return LocalDateTime.now().plusDays(days).format(DATE);
    }

    /** A string or number member of the JSON object in body (the app's POST bodies are flat objects). */
    private static String json(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(body);
        if (!m.find()) return "";
        return m.group(2) == null ? m.group(1) : unescape(m.group(2));
    }

    /** The strings found in a JSON array member, at any depth. */
    private static List<String> jsonList(String body, String key) {
        List<String> out = new ArrayList<>();
        int i = body.indexOf("\"" + key + "\"");
        if (i < 0) return out;
        int end = body.indexOf(']', i);
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body.substring(body.indexOf('[', i), end < 0 ? body.length() : end));
        while (m.find()) out.add(unescape(m.group(1)));
        return out;
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                b.append(c);
                continue;
            }
            char x = s.charAt(++i);
            if (x == 'u' && i + 4 < s.length()) {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else b.append(x == 'n' ? '\n' : x == 't' ? '\t' : x);
        }
        return b.toString();
    }

    private static byte[] read(String name) {
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String mime(String ext) {
        return ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : ext.equals("gif") ? "image/gif" : "application/octet-stream";
    }

    private static StringBuilder e(StringBuilder b, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            b.append('<').append(kv[i]).append('>').append(String.valueOf(kv[i + 1]).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(kv[i]).append('>');
        }
        return b;
    }

    private static String list(CharSequence items, int total) {
        return "<search><results>" + items + "</results><total_results>" + total + "</total_results></search>";
    }

    private static Reply xml(CharSequence body) {
        return new Reply(200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply result(String r) {
        return xml("<answer><result>" + r + "</result></answer>");
    }

    private static Reply text(String t) {
        return new Reply(200, "text/plain; charset=UTF-8", t.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply page(String title, String text) {
        return new Reply(200, "text/html; charset=UTF-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + text.replace("&", "&amp;").replace("<", "&lt;") + "</p><p>Karaoke stand-in web service</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
