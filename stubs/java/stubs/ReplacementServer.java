/*
 * Stand-in (stubs/): the replacement of the servers the phone app talks to and that can't be had here.
 * One JDK-only program (com.sun.net.httpserver) on 127.0.0.1, port 18080 by default:
 *   - the myStrands web service under /services/<method> (network.md §7.1-§7.7): users, log-in, registration, relations,
 *     messages, user libraries, plays, track matching and lookups, listening history and recommendations, all computed
 *     from its own store, which starts from the seed file stubs/seed.txt (users, relations, messages, catalogue, plays);
 *   - images of the catalogue and the users (/img/album-<id>.png covers, /img/user-<id>.png photos), drawn here;
 *   - an HTTP proxy answer for the fixed hosts the app names: Last.fm Audioscrobbler 1.2 (post.audioscrobbler.com and
 *     the session URLs it hands out: handshake, now playing, submissions) and Twitter (twitter.com: verify_credentials,
 *     statuses/update.json), reached through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080;
 *   - GET /state: a read-only page with everything it holds (for a run by hand); tests read store().
 * Start: mvn -q compile exec:exec@server   (or ReplacementServer.start(18080) in-process).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class ReplacementServer implements HttpHandler {

	// ------------------------------------------------------------------ store

	public static final class Account {
		public int id;
		public String alias, password, email, city = "", country = "", gender = "0", birthdate = "";
		public String lastFmUser = "", lastFmPassword = "", twitterUser = "", twitterPassword = "";
		public String toString() { return id + " " + alias + " <" + email + ">"; }
	}

	public static final class Relation {
		public int from, to;
		public String category;
		public String toString() { return from + " -> " + to + " (" + category + ")"; }
	}

	public static final class Message {
		public int id, from, to;
		public boolean read;
		public long date;
		public String title, body;
		public String toString() { return id + " " + from + " -> " + to + (read ? " read" : " unread") + " [" + title + "] " + body; }
	}

	public static final class Artist {
		public int id;
		public String name, genre, biography;
		public String toString() { return id + " " + name + " (" + genre + ")"; }
	}

	public static final class Album {
		public int id, artistId;
		public String name, year, genre;
		public String toString() { return id + " " + name + " by " + artistId + " (" + year + ")"; }
	}

	public static final class Track {
		public int id, albumId;
		public String name;
		public String toString() { return id + " " + name + " on " + albumId; }
	}

	/** A play reported by user/track/playing or user/track/played (or seeded). */
	public static final class Play {
		public int userId, trackId, artistId, albumId;
		public long currentTime, startTime, endTime;
		public boolean visible, skip;
		public String timeZone = "";
		public String toString() {
			return "user " + userId + " track " + trackId + " (artist " + artistId + ", album " + albumId + ") start " + startTime
					+ " end " + endTime + (skip ? " skip" : "") + (visible ? "" : " hidden") + " tz " + timeZone;
		}
	}

	public static final class Library {
		public int id, userId;
		public final List<Integer> trackIds = new CopyOnWriteArrayList<Integer>();
		public String toString() { return id + " of user " + userId + ": " + trackIds; }
	}

	/** A Last.fm now-playing notice or submission: the user of its session and the fields sent. */
	public static final class Scrobble {
		public String user;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public String toString() { return user + " " + fields; }
	}

	public static final class Tweet {
		public String user, status, source;
		public String toString() { return user + ": " + status; }
	}

	/** Everything the server holds. Lists are safe to read from another thread. */
	public static final class Store {
		public final List<Account> users = new CopyOnWriteArrayList<Account>();
		public final List<Relation> relations = new CopyOnWriteArrayList<Relation>();
		public final List<Message> messages = new CopyOnWriteArrayList<Message>();
		public final List<Artist> artists = new CopyOnWriteArrayList<Artist>();
		public final List<Album> albums = new CopyOnWriteArrayList<Album>();
		public final List<Track> tracks = new CopyOnWriteArrayList<Track>();
		/** Finished plays (user/track/played and the seed). */
		public final List<Play> plays = new CopyOnWriteArrayList<Play>();
		/** Every user/track/playing report, in order. */
		public final List<Play> playingReports = new CopyOnWriteArrayList<Play>();
		/** What each user is playing now (user id -> play), until its played report. */
		public final Map<Integer, Play> nowPlaying = new ConcurrentHashMap<Integer, Play>();
		public final List<Library> libraries = new CopyOnWriteArrayList<Library>();
		/** Last.fm: session id -> user. */
		public final Map<String, String> lastFmSessions = new ConcurrentHashMap<String, String>();
		public final List<Scrobble> lastFmNowPlaying = new CopyOnWriteArrayList<Scrobble>();
		public final List<Scrobble> lastFmSubmissions = new CopyOnWriteArrayList<Scrobble>();
		public final List<Tweet> tweets = new CopyOnWriteArrayList<Tweet>();
		/** One line per request: method and path (no passwords). */
		public final List<String> log = new CopyOnWriteArrayList<String>();
		int nextUserId = 1000, nextMessageId = 1000, nextLibraryId = 601;

		public Account user(String aliasOrEmail) {
			if (aliasOrEmail == null) return null;
			for (Account a : users) {
				if (a.alias.equalsIgnoreCase(aliasOrEmail) || a.email.equalsIgnoreCase(aliasOrEmail)) return a;
			}
			return null;
		}

		public Account user(int id) {
			for (Account a : users) if (a.id == id) return a;
			return null;
		}

		public Track track(int id) {
			for (Track t : tracks) if (t.id == id) return t;
			return null;
		}

		public Album album(int id) {
			for (Album a : albums) if (a.id == id) return a;
			return null;
		}

		public Artist artist(int id) {
			for (Artist a : artists) if (a.id == id) return a;
			return null;
		}

		public Artist artistOf(Track t) {
			Album al = album(t.albumId);
			return al == null ? null : artist(al.artistId);
		}

		/** The libraries of a user (alias or e-mail). */
		public List<Library> librariesOf(String aliasOrEmail) {
			List<Library> r = new ArrayList<Library>();
			Account a = user(aliasOrEmail);
			if (a != null) for (Library l : libraries) if (l.userId == a.id) r.add(l);
			return r;
		}

		/** The finished plays of a user (alias or e-mail). */
		public List<Play> playsOf(String aliasOrEmail) {
			List<Play> r = new ArrayList<Play>();
			Account a = user(aliasOrEmail);
			if (a != null) for (Play p : plays) if (p.userId == a.id) r.add(p);
			return r;
		}

		/** The messages sent to a user (alias or e-mail). */
		public List<Message> messagesTo(String aliasOrEmail) {
			List<Message> r = new ArrayList<Message>();
			Account a = user(aliasOrEmail);
			if (a != null) for (Message m : messages) if (m.to == a.id) r.add(m);
			return r;
		}

		/** The users a user (alias or e-mail) has a relation to. */
		public List<Account> relationsOf(String aliasOrEmail) {
			List<Account> r = new ArrayList<Account>();
			Account a = user(aliasOrEmail);
			if (a != null) for (Relation rel : relations) if (rel.from == a.id && user(rel.to) != null) r.add(user(rel.to));
			return r;
		}
	}

	// ------------------------------------------------------------------ life cycle

	public static final int DEFAULT_PORT = 18080;
	private static Store store;
	private static HttpServer server;
	private static int port = DEFAULT_PORT;

	/** The store (loaded from the seed file on first use). */
	public static synchronized Store store() {
		if (store == null) {
			store = new Store();
			try {
				loadSeed(store, seedFile());
			} catch (IOException e) {
				throw new RuntimeException("seed: " + e.getMessage(), e);
			}
		}
		return store;
	}

	/** Starts the server on 127.0.0.1:port, once per JVM (later calls do nothing). */
	public static synchronized void start(int p) throws IOException {
		if (server != null) return;
		store();
		port = p;
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 50);
		s.createContext("/", new ReplacementServer());
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ReplacementServer");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		server = s;
	}

	public static void main(String[] args) throws IOException {
		int p = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(p);
		System.out.println("Replacement server (myStrands, Last.fm, Twitter) on http://127.0.0.1:" + p
				+ "/services ; what it holds: http://127.0.0.1:" + p + "/state");
	}

	private static File seedFile() {
		String prop = System.getProperty("stubs.seed");
		if (prop != null) return new File(prop);
		File f = new File("stubs/seed.txt");
		if (!f.exists()) f = new File(System.getProperty("user.dir"), "../stubs/seed.txt");
		return f;
	}

	static void loadSeed(Store st, File f) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) continue;
				String[] x = line.split("\\|", -1);
				String k = x[0];
				if (k.equals("user")) {
					Account a = new Account();
					a.id = Integer.parseInt(x[1]);
					a.alias = x[2];
					a.password = x[3];
					a.email = x[4];
					a.city = x[5];
					a.country = x[6];
					a.gender = x[7];
					a.birthdate = x[8];
					a.lastFmUser = x[9];
					a.lastFmPassword = x[10];
					a.twitterUser = x[11];
					a.twitterPassword = x[12];
					st.users.add(a);
				} else if (k.equals("relation")) {
					Relation r = new Relation();
					r.from = Integer.parseInt(x[1]);
					r.to = Integer.parseInt(x[2]);
					r.category = x[3];
					st.relations.add(r);
				} else if (k.equals("message")) {
					Message m = new Message();
					m.id = Integer.parseInt(x[1]);
					m.from = Integer.parseInt(x[2]);
					m.to = Integer.parseInt(x[3]);
					m.read = Boolean.parseBoolean(x[4]);
					m.date = Long.parseLong(x[5]);
					m.title = x[6];
					m.body = x[7];
					st.messages.add(m);
				} else if (k.equals("artist")) {
					Artist a = new Artist();
					a.id = Integer.parseInt(x[1]);
					a.name = x[2];
					a.genre = x[3];
					a.biography = x[4];
					st.artists.add(a);
				} else if (k.equals("album")) {
					Album a = new Album();
					a.id = Integer.parseInt(x[1]);
					a.artistId = Integer.parseInt(x[2]);
					a.name = x[3];
					a.year = x[4];
					a.genre = x[5];
					st.albums.add(a);
				} else if (k.equals("track")) {
					Track t = new Track();
					t.id = Integer.parseInt(x[1]);
					t.albumId = Integer.parseInt(x[2]);
					t.name = x[3];
					st.tracks.add(t);
				} else if (k.equals("play")) {
					Play p = new Play();
					p.userId = Integer.parseInt(x[1]);
					p.trackId = Integer.parseInt(x[2]);
					Track t = st.track(p.trackId);
					p.albumId = t.albumId;
					p.artistId = st.album(t.albumId).artistId;
					p.endTime = Long.parseLong(x[3]);
					p.startTime = p.endTime - 180000L;
					p.currentTime = p.endTime;
					p.visible = true;
					st.plays.add(p);
				}
			}
		} finally {
			in.close();
		}
		for (Account a : st.users) st.nextUserId = Math.max(st.nextUserId, a.id + 1);
		for (Message m : st.messages) st.nextMessageId = Math.max(st.nextMessageId, m.id + 1);
	}

	// ------------------------------------------------------------------ dispatch

	/** Request parameters in order; a name may repeat. */
	static final class Params {
		final List<String[]> list = new ArrayList<String[]>();

		String get(String name) {
			for (String[] p : list) if (p[0].equals(name)) return p[1];
			return null;
		}

		List<String> all(String name) {
			List<String> r = new ArrayList<String>();
			for (String[] p : list) if (p[0].equals(name)) r.add(p[1]);
			return r;
		}

		int getInt(String name, int def) {
			try {
				String v = get(name);
				return v == null ? def : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** Adds the pairs of a form string, each pair split at '&' and then decoded. */
		void addForm(String s) {
			if (s == null || s.length() == 0) return;
			for (String pair : s.split("&")) {
				if (pair.length() == 0) continue;
				int eq = pair.indexOf('=');
				if (eq < 0) list.add(new String[] { decode(pair), "" });
				else list.add(new String[] { decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)) });
			}
		}
	}

	static final class Reply {
		int code = 200;
		String type = "text/xml";
		byte[] body = new byte[0];

		Reply(String text) { body = ascii(text); }
		Reply(String type, byte[] body) { this.type = type; this.body = body; }
	}

	public void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				if (host == null) host = "127.0.0.1";
				if (host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
			}
			String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
			store().log.add(ex.getRequestMethod() + " " + host + path);
			synchronized (store()) {
				r = dispatch(ex, host, path, uri.getRawQuery(), body);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			r = new Reply("<error>" + xml(String.valueOf(t)) + "</error>");
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(r.body);
		out.close();
	}

	private Reply dispatch(HttpExchange ex, String host, String path, String query, String body) throws IOException {
		if (host.indexOf("audioscrobbler") >= 0) return lastFm(path, query, body);
		if (host.indexOf("twitter") >= 0) return twitter(ex, path, body);
		if (path.startsWith("/img/")) return image(path.substring(5));
		if (path.equals("/state")) return new Reply("text/plain", ascii(state()));
		if (path.startsWith("/services/")) {
			String method = path.substring("/services/".length());
			Params p = new Params();
			p.addForm(query);
			p.addForm(body);
			return new Reply(myStrands(method, p));
		}
		return new Reply("");
	}

	// ------------------------------------------------------------------ myStrands

	private static final String SUCCESS = "<success />";

	private String myStrands(String method, Params p) {
		Store st = store();
		Account me = authenticate(p);
		if (method.equals("ping")) return SUCCESS;
		if (method.equals("get/request/info")) return "<RequestInfo><IP>127.0.0.1</IP></RequestInfo>";
		if (method.equals("user/validate")) {
			StringBuilder b = new StringBuilder("<SimpleUserList>");
			if (me != null) b.append(simpleUser(me));
			return b.append("</SimpleUserList>").toString();
		}
		if (method.equals("user/register")) return register(p);
		if (method.equals("lookup/users")) {
			StringBuilder b = new StringBuilder("<SimpleUserList>");
			List<String> ids = p.all("id");
			if (!ids.isEmpty()) {
				for (String id : ids) {
					Account a = st.user(parseInt(id));
					b.append(a != null ? simpleUser(a) : "<SimpleUser UserId=\"-1\"></SimpleUser>");
				}
			} else {
				String name = p.get("alias") != null ? p.get("alias") : p.get("username");
				Account a = st.user(name);
				if (a != null) b.append(simpleUser(a));
			}
			return b.append("</SimpleUserList>").toString();
		}
		if (method.equals("lookup/tracks")) {
			StringBuilder b = new StringBuilder("<SimpleTrackList>");
			for (String id : p.all("id")) {
				Track t = st.track(parseInt(id));
				b.append(t != null ? simpleTrack(t) : "<SimpleTrack TrackId=\"-1\" AlbumId=\"-1\" ArtistId=\"-1\"></SimpleTrack>");
			}
			return b.append("</SimpleTrackList>").toString();
		}
		if (method.equals("match/tracks") || method.equals("user/match/tracks")) {
			StringBuilder b = new StringBuilder("<SimpleTrackList>");
			for (String key : p.all("name")) {
				String[] f = key.split("\\|", -1);
				Track t = f.length == 3 ? match(f[0], f[1], f[2]) : null;
				if (t != null) {
					b.append(simpleTrack(t));
				} else {
					b.append("<SimpleTrack TrackId=\"-1\" AlbumId=\"-1\" ArtistId=\"-1\"><ArtistName>")
							.append(xml(f.length > 0 ? f[0] : "")).append("</ArtistName><AlbumName>")
							.append(xml(f.length > 1 ? f[1] : "")).append("</AlbumName><TrackName>")
							.append(xml(f.length > 2 ? f[2] : "")).append("</TrackName></SimpleTrack>");
				}
			}
			return b.append("</SimpleTrackList>").toString();
		}
		if (method.equals("recommend/tracks")) return recommendTracks(p);
		if (method.equals("recommend/artists")) return recommendArtists(p);
		if (method.equals("lookup/artists")) {
			StringBuilder b = new StringBuilder("<SimpleArtistList>");
			for (String id : p.all("id")) {
				Artist a = st.artist(parseInt(id));
				if (a != null) b.append(simpleArtist(a));
			}
			return b.append("</SimpleArtistList>").toString();
		}
		if (method.equals("lookup/artist/albums")) {
			List<Album> list = new ArrayList<Album>();
			for (Album al : st.albums) if (al.artistId == p.getInt("id", -1)) list.add(al);
			StringBuilder b = new StringBuilder("<SimpleAlbumList>");
			for (Album al : page(list, p.getInt("skip", 0), p.getInt("num", 11))) {
				Artist ar = st.artist(al.artistId);
				b.append("<SimpleAlbum AlbumId=\"").append(al.id).append("\" ArtistId=\"").append(al.artistId).append("\">")
						.append("<AlbumName>").append(xml(al.name)).append("</AlbumName>")
						.append("<ArtistName>").append(xml(ar.name)).append("</ArtistName>")
						.append("<URI>").append(base()).append("/album/").append(al.id).append("</URI>")
						.append("<Genre>").append(xml(al.genre)).append("</Genre>")
						.append("<Year>").append(xml(al.year)).append("</Year>")
						.append("<SmallCoverURI>").append(image("album", al.id)).append("</SmallCoverURI></SimpleAlbum>");
			}
			return b.append("</SimpleAlbumList>").toString();
		}
		if (method.equals("listening/history/track")) return historyOfTrack(p);
		if (method.equals("listening/history/user")) return historyOfUser(p);

		// Below: calls of a logged-in user.
		if (me == null) return "<error>Invalid user name or password</error>";
		if (method.equals("user/relations/list")) {
			List<Account> list = st.relationsOf(me.alias);
			StringBuilder b = new StringBuilder("<RelationList>");
			for (Account a : page(list, p.getInt("skip", 0), p.getInt("num", 11))) {
				b.append("<Relation UserId=\"").append(a.id).append("\" Category=\"Influences\">")
						.append("<Alias>").append(xml(a.alias)).append("</Alias>")
						.append("<ShareProfile>true</ShareProfile>")
						.append("<City>").append(xml(a.city)).append("</City>")
						.append("<State></State>")
						.append("<Country>").append(xml(a.country)).append("</Country>")
						.append("<Gender>").append(xml(a.gender)).append("</Gender>")
						.append("<Birthdate>").append(xml(a.birthdate)).append("</Birthdate>")
						.append("<ThumbnailPhoto>").append(image("user", a.id)).append("</ThumbnailPhoto>")
						.append("<URI>").append(base()).append("/user/").append(a.id).append("</URI></Relation>");
			}
			return b.append("</RelationList>").toString();
		}
		if (method.equals("user/relations/add")) {
			int to = p.getInt("id", -1);
			if (st.user(to) == null || to == me.id) return "<error>No such user</error>";
			for (Relation r : st.relations) if (r.from == me.id && r.to == to) return SUCCESS;
			Relation r = new Relation();
			r.from = me.id;
			r.to = to;
			r.category = p.get("category") == null ? "Influences" : p.get("category");
			st.relations.add(r);
			return SUCCESS;
		}
		if (method.equals("user/relations/delete")) {
			int to = p.getInt("id", -1);
			for (Relation r : st.relations) if (r.from == me.id && r.to == to) st.relations.remove(r);
			return SUCCESS;
		}
		if (method.equals("user/messages/list")) {
			List<Message> list = new ArrayList<Message>();
			boolean unread = "unread".equals(p.get("type"));
			for (Message m : st.messages) if (m.to == me.id && !(unread && m.read)) list.add(0, m);
			StringBuilder b = new StringBuilder("<MessageList>");
			for (Message m : page(list, 0, p.getInt("num", 30))) {
				Account from = st.user(m.from);
				b.append("<Message MessageId=\"").append(m.id).append("\" IsRead=\"").append(m.read).append("\">")
						.append("<From>").append(xml(from == null ? "" : from.alias)).append("</From>")
						.append("<Title>").append(xml(m.title)).append("</Title>")
						.append("<SendDate>").append(m.date).append("</SendDate>")
						.append("<Body>").append(xml(m.body)).append("</Body></Message>");
			}
			return b.append("</MessageList>").toString();
		}
		if (method.equals("user/message/send")) {
			Account to = st.user(p.get("alias"));
			if (to == null) return "<error>No such user</error>";
			Message m = new Message();
			m.id = st.nextMessageId++;
			m.from = me.id;
			m.to = to.id;
			m.date = System.currentTimeMillis();
			m.title = p.get("title") == null ? "" : p.get("title");
			m.body = p.get("body") == null ? "" : p.get("body");
			st.messages.add(m);
			return SUCCESS;
		}
		if (method.equals("user/messages/markasread") || method.equals("user/messages/delete")) {
			for (String id : p.all("id")) {
				for (Message m : st.messages) {
					if (m.id == parseInt(id) && m.to == me.id) {
						if (method.endsWith("delete")) st.messages.remove(m);
						else m.read = true;
					}
				}
			}
			return SUCCESS;
		}
		if (method.equals("user/library/new")) {
			Library l = new Library();
			l.id = st.nextLibraryId++;
			l.userId = me.id;
			st.libraries.add(l);
			return "<UserLibrary LibraryId=\"" + l.id + "\"/>";
		}
		if (method.equals("user/library/clear") || method.equals("user/library/add")) {
			Library l = null;
			for (Library x : st.libraries) if (x.id == p.getInt("libraryId", -1) && x.userId == me.id) l = x;
			if (l == null) return "<error>No such library</error>";
			if (method.endsWith("clear")) {
				l.trackIds.clear();
			} else {
				for (String id : p.all("trackId")) {
					int t = parseInt(id);
					if (st.track(t) != null && !l.trackIds.contains(t)) l.trackIds.add(t);
				}
			}
			return SUCCESS;
		}
		if (method.equals("user/track/playing") || method.equals("user/track/played")) {
			Play pl = new Play();
			pl.userId = me.id;
			pl.trackId = p.getInt("trackId", -1);
			pl.albumId = p.getInt("albumId", -1);
			pl.artistId = p.getInt("artistId", -1);
			pl.visible = !"false".equals(p.get("isVisible"));
			if (method.endsWith("playing")) {
				pl.startTime = System.currentTimeMillis();
				st.playingReports.add(pl);
				st.nowPlaying.put(me.id, pl);
			} else {
				pl.currentTime = parseLong(p.get("currentTime"));
				pl.startTime = parseLong(p.get("startTime"));
				pl.endTime = parseLong(p.get("endTime"));
				pl.skip = "true".equals(p.get("isSkip"));
				pl.timeZone = p.get("timeZone") == null ? "" : p.get("timeZone");
				st.plays.add(pl);
				Play now = st.nowPlaying.get(me.id);
				if (now != null && now.trackId == pl.trackId) st.nowPlaying.remove(me.id);
			}
			return SUCCESS;
		}
		return "<error>Unknown method " + xml(method) + "</error>";
	}

	/** The account of the credentials sent (username= e-mail, or loginAlias= / alias=, and password=), or null. */
	private Account authenticate(Params p) {
		String name = p.get("username");
		if (name == null) name = p.get("loginAlias");
		if (name == null) name = p.get("alias");
		String pw = p.get("password");
		Account a = store().user(name);
		return a != null && pw != null && a.password.equals(pw) ? a : null;
	}

	private String register(Params p) {
		Store st = store();
		String email = trim(p.get("username")), alias = trim(p.get("alias"));
		String pw = p.get("password") == null ? "" : p.get("password");
		if (alias.length() == 0) return "Please choose an alias.";
		if (email.indexOf('@') <= 0 || email.indexOf('.') < 0) return "Please enter a valid e-mail address.";
		if (pw.length() == 0) return "Please choose a password.";
		if (!pw.equals(p.get("passwordRepeat"))) return "The passwords do not match.";
		for (Account a : st.users) {
			if (a.alias.equalsIgnoreCase(alias)) return "The alias " + alias + " is already taken.";
			if (a.email.equalsIgnoreCase(email)) return "The e-mail address " + email + " is already registered.";
		}
		Account a = new Account();
		a.id = st.nextUserId++;
		a.alias = alias;
		a.email = email;
		a.password = pw;
		a.birthdate = trim(p.get("dob"));
		st.users.add(a);
		return SUCCESS;
	}

	/** The catalogue track of "Artist|Album|Title" (blank artist or album match any), or null. */
	private Track match(String artist, String album, String title) {
		Store st = store();
		for (Track t : st.tracks) {
			Album al = st.album(t.albumId);
			Artist ar = st.artist(al.artistId);
			if (same(t.name, title) && (trim(artist).length() == 0 || same(ar.name, artist))
					&& (trim(album).length() == 0 || same(al.name, album))) {
				return t;
			}
		}
		return null;
	}

	/** Tracks for the seeds: first those co-played by users who played a seed, then the seeds' artists', then same genre. */
	private String recommendTracks(Params p) {
		Store st = store();
		List<Track> seeds = new ArrayList<Track>();
		for (String id : p.all("id")) if (st.track(parseInt(id)) != null) seeds.add(st.track(parseInt(id)));
		for (String key : p.all("name")) {
			String[] f = key.split("\\|", -1);
			Track t = f.length == 3 ? match(f[0], f[1], f[2]) : null;
			if (t != null) seeds.add(t);
		}
		Set<Track> out = new LinkedHashSet<Track>();
		for (Track s : seeds) {
			for (Play pl : st.plays) {
				if (pl.trackId != s.id) continue;
				for (Play other : st.plays) {
					if (other.userId == pl.userId && st.track(other.trackId) != null) out.add(st.track(other.trackId));
				}
			}
		}
		for (Track s : seeds) for (Track t : st.tracks) if (st.artistOf(t) == st.artistOf(s)) out.add(t);
		for (Track s : seeds) for (Track t : st.tracks) if (st.album(t.albumId).genre.equals(st.album(s.albumId).genre)) out.add(t);
		out.removeAll(seeds);
		StringBuilder b = new StringBuilder("<SimpleTrackList>");
		for (Track t : page(new ArrayList<Track>(out), p.getInt("skip", 0), p.getInt("max", 11))) b.append(simpleTrack(t));
		return b.append("</SimpleTrackList>").toString();
	}

	/** Artists for a seed artist: first those co-played by users who played it, then same genre. */
	private String recommendArtists(Params p) {
		Store st = store();
		Artist seed = st.artist(p.getInt("id", -1));
		if (seed == null && p.get("name") != null) {
			for (Artist a : st.artists) if (same(a.name, p.get("name"))) seed = a;
		}
		Set<Artist> out = new LinkedHashSet<Artist>();
		if (seed != null) {
			for (Play pl : st.plays) {
				if (pl.artistId != seed.id) continue;
				for (Play other : st.plays) {
					if (other.userId == pl.userId && st.artist(other.artistId) != null) out.add(st.artist(other.artistId));
				}
			}
			for (Artist a : st.artists) if (a.genre.equals(seed.genre)) out.add(a);
			out.remove(seed);
		}
		StringBuilder b = new StringBuilder("<SimpleArtistList>");
		for (Artist a : page(new ArrayList<Artist>(out), p.getInt("skip", 0), p.getInt("max", 11))) b.append(simpleArtist(a));
		return b.append("</SimpleArtistList>").toString();
	}

	/** Who else played a track: one PlayEvent per other user, the latest play first. */
	private String historyOfTrack(Params p) {
		Store st = store();
		int trackId = p.getInt("id", -1);
		Account me = authenticate(p);
		Map<Integer, Play> latest = new LinkedHashMap<Integer, Play>();
		List<Play> list = new ArrayList<Play>(st.plays);
		Collections.reverse(list);
		for (Play pl : list) {
			if (pl.trackId == trackId && !latest.containsKey(pl.userId) && pl.visible && (me == null || pl.userId != me.id)) {
				latest.put(pl.userId, pl);
			}
		}
		StringBuilder b = new StringBuilder("<PlayEventList>");
		for (Play pl : page(new ArrayList<Play>(latest.values()), p.getInt("skip", 0), p.getInt("num", 11))) {
			Account a = st.user(pl.userId);
			int affinity = me == null ? 0 : affinity(me.id, a.id);
			b.append("<PlayEvent>").append(simpleUser(a))
					.append("<SimpleTrack TrackId=\"").append(pl.trackId).append("\" ArtistId=\"").append(pl.artistId)
					.append("\" AlbumId=\"").append(pl.albumId).append("\"/>")
					.append("<Affinity>").append(affinity).append("</Affinity>")
					.append("<EndTime>").append(pl.endTime).append("</EndTime></PlayEvent>");
		}
		return b.append("</PlayEventList>").toString();
	}

	/** Percent of the tracks user b played that user a played too. */
	private int affinity(int a, int b) {
		Set<Integer> ta = new LinkedHashSet<Integer>(), tb = new LinkedHashSet<Integer>();
		for (Play pl : store().plays) {
			if (pl.userId == a) ta.add(pl.trackId);
			if (pl.userId == b) tb.add(pl.trackId);
		}
		if (tb.isEmpty()) return 0;
		int n = 0;
		for (Integer t : tb) if (ta.contains(t)) n++;
		return n * 100 / tb.size();
	}

	/** A user's plays, the latest first. */
	private String historyOfUser(Params p) {
		Store st = store();
		int userId = p.getInt("id", -1);
		List<Play> list = new ArrayList<Play>();
		for (Play pl : st.plays) if (pl.userId == userId && pl.visible) list.add(0, pl);
		StringBuilder b = new StringBuilder("<PlayEventList>");
		long now = System.currentTimeMillis();
		for (Play pl : page(list, 0, p.getInt("num", 10))) {
			b.append("<PlayEvent><SimpleTrack ArtistId=\"").append(pl.artistId).append("\" AlbumId=\"").append(pl.albumId)
					.append("\" TrackId=\"").append(pl.trackId).append("\"/>")
					.append("<CurrentServerTime>").append(now).append("</CurrentServerTime>")
					.append("<EndTime>").append(pl.endTime).append("</EndTime></PlayEvent>");
		}
		return b.append("</PlayEventList>").toString();
	}

	private String simpleUser(Account a) {
		return "<SimpleUser UserId=\"" + a.id + "\"><Alias>" + xml(a.alias) + "</Alias><ThumbnailPhoto>" + image("user", a.id)
				+ "</ThumbnailPhoto><City>" + xml(a.city) + "</City><Country>" + xml(a.country) + "</Country><Gender>"
				+ xml(a.gender) + "</Gender></SimpleUser>";
	}

	private String simpleTrack(Track t) {
		Store st = store();
		Album al = st.album(t.albumId);
		Artist ar = st.artist(al.artistId);
		return "<SimpleTrack TrackId=\"" + t.id + "\" AlbumId=\"" + al.id + "\" ArtistId=\"" + ar.id + "\"><ArtistName>"
				+ xml(ar.name) + "</ArtistName><AlbumName>" + xml(al.name) + "</AlbumName><TrackName>" + xml(t.name)
				+ "</TrackName><URI>" + base() + "/track/" + t.id + "</URI><RmClipURI>" + base() + "/clip/" + t.id
				+ "</RmClipURI><SmallCoverURI>" + image("album", al.id) + "</SmallCoverURI><Genre>" + xml(al.genre)
				+ "</Genre></SimpleTrack>";
	}

	private String simpleArtist(Artist a) {
		return "<SimpleArtist ArtistId=\"" + a.id + "\"><ArtistName>" + xml(a.name) + "</ArtistName><URI>" + base()
				+ "/artist/" + a.id + "</URI><ArtistBiography>" + xml(a.biography) + "</ArtistBiography><ArtistDescription>"
				+ xml(a.genre) + "</ArtistDescription></SimpleArtist>";
	}

	private static String base() {
		return "http://127.0.0.1:" + port;
	}

	private static String image(String kind, int id) {
		return base() + "/img/" + kind + "-" + id + ".png";
	}

	private static <T> List<T> page(List<T> list, int skip, int num) {
		List<T> r = new ArrayList<T>();
		for (int i = Math.max(0, skip); i < list.size() && r.size() < num; i++) r.add(list.get(i));
		return r;
	}

	// ------------------------------------------------------------------ Last.fm (Audioscrobbler 1.2)

	private Reply lastFm(String path, String query, String body) {
		Store st = store();
		Params p = new Params();
		p.addForm(query);
		p.addForm(body);
		Reply r = new Reply("");
		r.type = "text/plain";
		if ("true".equals(p.get("hs"))) {
			String user = p.get("u"), t = p.get("t"), a = p.get("a");
			for (Account acc : st.users) {
				if (acc.lastFmUser.length() > 0 && acc.lastFmUser.equals(user) && t != null
						&& md5(md5(acc.lastFmPassword) + t).equals(a)) {
					String sid = md5(user + System.nanoTime());
					st.lastFmSessions.put(sid, user);
					r.body = ascii("OK\n" + sid + "\nhttp://post.audioscrobbler.com/np_1.2\nhttp://post2.audioscrobbler.com/protocol_1.2\n");
					return r;
				}
			}
			r.body = ascii("BADAUTH\n");
			return r;
		}
		String user = p.get("s") == null ? null : st.lastFmSessions.get(p.get("s"));
		if (user == null) {
			r.body = ascii("BADSESSION\n");
			return r;
		}
		Scrobble s = new Scrobble();
		s.user = user;
		for (String[] f : p.list) if (!f[0].equals("s")) s.fields.put(f[0], f[1]);
		if (p.get("a[0]") != null) st.lastFmSubmissions.add(s);
		else st.lastFmNowPlaying.add(s);
		r.body = ascii("OK\n");
		return r;
	}

	// ------------------------------------------------------------------ Twitter

	private Reply twitter(HttpExchange ex, String path, String body) {
		Store st = store();
		Account acc = null;
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Basic ")) {
			String up;
			try {
				up = new String(java.util.Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.ISO_8859_1);
			} catch (IllegalArgumentException e) {
				up = "";
			}
			int c = up.indexOf(':');
			if (c > 0) {
				for (Account a : st.users) {
					if (a.twitterUser.length() > 0 && a.twitterUser.equals(up.substring(0, c))
							&& a.twitterPassword.equals(up.substring(c + 1))) acc = a;
				}
			}
		}
		if (acc == null) {
			// Twitter refuses bad credentials with 401; the app reads any other code than 200 as "invalid".
			Reply r = new Reply("<?xml version=\"1.0\" encoding=\"UTF-8\"?><hash><error>Could not authenticate you.</error></hash>");
			r.code = 401;
			return r;
		}
		if (path.startsWith("/statuses/update")) {
			Params p = new Params();
			p.addForm(body);
			Tweet t = new Tweet();
			t.user = acc.twitterUser;
			t.status = p.get("status") == null ? "" : p.get("status");
			t.source = p.get("source");
			st.tweets.add(t);
			Reply r = new Reply("{\"id\":" + st.tweets.size() + ",\"text\":\"" + json(t.status) + "\",\"user\":{\"screen_name\":\""
					+ json(acc.twitterUser) + "\"}}");
			r.type = "application/json";
			return r;
		}
		return new Reply("<?xml version=\"1.0\" encoding=\"UTF-8\"?><user><id>" + acc.id + "</id><screen_name>"
				+ xml(acc.twitterUser) + "</screen_name></user>");
	}

	// ------------------------------------------------------------------ images

	private final Map<String, byte[]> images = new HashMap<String, byte[]>();

	/** A PNG for album-<id>.png or user-<id>.png: a square in a colour of its own with an initial. */
	private Reply image(String name) throws IOException {
		byte[] png = images.get(name);
		if (png == null) {
			int h = name.hashCode();
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f)));
			g.fillRect(0, 0, 64, 64);
			g.setColor(Color.WHITE);
			g.drawRect(4, 4, 55, 55);
			g.drawString(name.substring(0, 1).toUpperCase(), 28, 37);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
			images.put(name, png);
		}
		return new Reply("image/png", png);
	}

	// ------------------------------------------------------------------ state page

	private static String state() {
		Store st = store();
		StringBuilder b = new StringBuilder("Replacement server state\n");
		section(b, "users", st.users);
		section(b, "relations", st.relations);
		section(b, "messages", st.messages);
		section(b, "libraries", st.libraries);
		section(b, "now playing (myStrands)", st.nowPlaying.values());
		section(b, "playing reports (myStrands)", st.playingReports);
		section(b, "plays (myStrands)", st.plays);
		section(b, "Last.fm sessions", st.lastFmSessions.values());
		section(b, "Last.fm now playing", st.lastFmNowPlaying);
		section(b, "Last.fm submissions", st.lastFmSubmissions);
		section(b, "Twitter statuses", st.tweets);
		section(b, "artists", st.artists);
		section(b, "albums", st.albums);
		section(b, "tracks", st.tracks);
		section(b, "requests", st.log);
		return b.toString();
	}

	private static void section(StringBuilder b, String title, java.util.Collection<?> items) {
		b.append("\n== ").append(title).append(" (").append(items.size()).append(")\n");
		for (Object o : items) b.append("  ").append(o).append('\n');
	}

	// ------------------------------------------------------------------ helpers

	/** Percent-decoding of one form field: '+' is a space, %xx one ISO-8859-1 byte. */
	static String decode(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				b.append(' ');
			} else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/** XML text with every character outside printable ASCII as a numeric reference. */
	static String xml(String s) {
		if (s == null) return "";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') b.append("&lt;");
			else if (c == '>') b.append("&gt;");
			else if (c == '&') b.append("&amp;");
			else if (c == '"') b.append("&quot;");
			else if (c < 32 || c > 126) b.append("&#").append((int) c).append(';');
			else b.append(c);
		}
		return b.toString();
	}

	private static String json(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 32 || c > 126) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.toString();
	}

	/** Lowercase hex MD5 of the string's ISO-8859-1 bytes. */
	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1));
			StringBuilder b = new StringBuilder();
			for (byte x : d) b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] ascii(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 126) b.append('?');
			else b.append(c);
		}
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static boolean same(String a, String b) {
		return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
