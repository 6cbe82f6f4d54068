package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ReplacementServer;

/**
 * The jobs that report to the servers, against the replacement server: the library sync of a library build
 * (user/library/new, then clear; a matched track is added), and the scrobbling of a played track (TrackStartTask and
 * ScrobbleThread: myStrands playing and played, the user's library, Last.fm now playing and submission, a tweet).
 */
public class ScrobbleTest {

	/** MPEG-1 Layer III frames of 1152 samples at 44.1 kHz per second. */
	private static final double FRAMES_PER_SECOND = 44100.0 / 1152;

	private static File dir;

	@BeforeClass
	public static void files() throws Exception {
		Phone.boot();
		dir = new File(Phone.musicDir(), "scrobble");
		// catalogue track 403 of the seed
		Mp3Files.write(dir, "lighthouse.mp3", "Lighthouse", "The Paper Boats", "Harbour Songs", "Pop", (int) (2.5 * FRAMES_PER_SECOND));
	}

	@AfterClass
	public static void cleanUp() {
		MusicPlayer.stop();
		ApplicationData.persist("", "", ApplicationData.volume, ApplicationData.pageSize, null, -1L,
				ApplicationData.playsVisible, true, "", "", ApplicationData.language, "", "");
		AppController.lastFmSession = null;
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		dir.delete();
	}

	@Test
	public void libraryBuildCreatesThenClearsTheUsersServerLibrary() throws Exception {
		ApplicationData.lastSyncTime = -1L;
		Phone.login("carol", "carol-pw");
		refreshLibrary();
		List<ReplacementServer.Library> libraries = ReplacementServer.store().librariesOf("carol");
		assertEquals(1, libraries.size());
		ReplacementServer.Library library = libraries.get(0);
		assertEquals(library.id, ApplicationData.lastSyncTime);

		// a track of the library is matched by name and added to the server's library
		StoredTrack t = track("lighthouse.mp3");
		ApplicationData.addTrack(t);
		assertEquals(403, t.trackId);
		assertEquals("[403]", library.trackIds.toString());
		assertEquals(403, track("lighthouse.mp3").trackId);

		// the next build keeps the library id and clears it
		refreshLibrary();
		assertEquals(1, ReplacementServer.store().librariesOf("carol").size());
		assertEquals(library.id, ApplicationData.lastSyncTime);
		assertEquals(0, library.trackIds.size());
	}

	@Test
	public void aPlayedTrackIsReportedToMyStrandsLastFmAndTwitter() throws Exception {
		// what earlier tests left playing or paused ends first
		MusicPlayer.stop();
		MusicPlayer.setPaused(false);
		ApplicationData.lastSyncTime = -1L;
		Phone.login("alice", "alice-pw");
		// the Last.fm and Twitter settings as saved, and the Last.fm handshake of the start (StartupThread)
		ApplicationData.persist("alice", "alice-pw", ApplicationData.volume, ApplicationData.pageSize, null,
				ApplicationData.lastSyncTime, ApplicationData.playsVisible, true, "alice", "alice-lastfm", ApplicationData.language,
				"alice", "alice-twitter");
		new LastFmSessionLoader(ApplicationData.lastFmUser, ApplicationData.lastFmPassword).run();
		assertNotNull(AppController.lastFmSession);
		refreshLibrary();
		ReplacementServer.Store store = ReplacementServer.store();
		int reports = store.playingReports.size(), submissions = store.lastFmSubmissions.size(), tweets = store.tweets.size();
		long before = System.currentTimeMillis();

		AppController.trackListScreen.setSelectMode(false);
		Vector one = new Vector();
		one.addElement(track("lighthouse.mp3"));
		AppController.trackListScreen.showTracks(one, false);
		AppController.changeView(AppController.trackListScreen, false);
		Phone.await(TrackListScreen.class);
		AppController.trackListScreen.setSelectedIndex(0, true);
		Phone.press(Localizer.localize("Play"));

		ReplacementServer.Account alice = store.user("alice");
		ReplacementServer.Play playing = null, played = null;
		ReplacementServer.Scrobble np = null, sub = null;
		ReplacementServer.Tweet tweet = null;
		for (long end = System.currentTimeMillis() + 20000; (played == null || sub == null || tweet == null)
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (int i = reports; playing == null && i < store.playingReports.size(); i++) {
				ReplacementServer.Play p = store.playingReports.get(i);
				if (p.userId == alice.id && p.trackId == 403) playing = p;
			}
			for (ReplacementServer.Play p : store.playsOf("alice")) {
				if (p.trackId == 403 && p.startTime >= before) played = p;
			}
			for (ReplacementServer.Scrobble x : store.lastFmNowPlaying) {
				if ("Lighthouse".equals(x.fields.get("t"))) np = x;
			}
			for (int i = submissions; sub == null && i < store.lastFmSubmissions.size(); i++) {
				if ("Lighthouse".equals(store.lastFmSubmissions.get(i).fields.get("t[0]"))) sub = store.lastFmSubmissions.get(i);
			}
			for (int i = tweets; tweet == null && i < store.tweets.size(); i++) {
				if (store.tweets.get(i).status.indexOf("Lighthouse") >= 0) tweet = store.tweets.get(i);
			}
		}
		MusicPlayer.stop(); // the track list plays on from its start

		assertNotNull("reported as playing", playing);
		assertEquals(301, playing.albumId);
		assertEquals(201, playing.artistId);
		assertNotNull("reported as played", played);
		assertTrue(played.endTime >= played.startTime + 2000);
		assertTrue(played.skip);
		assertTrue("played after playing", played.endTime >= playing.startTime);
		List<ReplacementServer.Library> libraries = store.librariesOf("alice");
		assertEquals("[403]", libraries.get(libraries.size() - 1).trackIds.toString());

		assertNotNull("Last.fm now playing", np);
		assertEquals("alice", np.user);
		assertEquals("The Paper Boats", np.fields.get("a"));
		assertEquals("Harbour Songs", np.fields.get("b"));
		assertNotNull("Last.fm submission", sub);
		assertEquals("alice", sub.user);
		assertEquals("The Paper Boats", sub.fields.get("a[0]"));
		assertEquals("Harbour Songs", sub.fields.get("b[0]"));
		assertEquals("P", sub.fields.get("o[0]"));
		assertNotNull("tweet", tweet);
		assertEquals("alice", tweet.user);
		assertTrue(tweet.status, tweet.status.indexOf("\"Lighthouse\" " + Localizer.localize("by") + " \"The Paper Boats\"") >= 0);
	}

	@Test
	public void aTrackWithAnAmpersandInItsNameIsMatched() {
		ReplacementServer.Track salt = new ReplacementServer.Track();
		salt.id = 415;
		salt.albumId = 305;
		salt.name = "Salt & Sand";
		ReplacementServer.store().tracks.add(salt);
		try {
			StoredTrack t = new StoredTrack();
			t.name = "Salt & Sand";
			Vector one = new Vector();
			one.addElement(t);
			AppController.libraryFacade.resolveTracks(one);
			assertEquals(415, t.trackId);
		} finally {
			ReplacementServer.store().tracks.remove(salt);
		}
	}

	/** "Refresh library" of the My Music menu, waited for. */
	private static void refreshLibrary() throws Exception {
		AppController.changeView(AppController.mainMenuScreen, false);
		Phone.await(MainMenuScreen.class);
		Phone.press(Localizer.localize("Refresh_library"));
		AppController.listOpener.join(30000);
	}

	private static StoredTrack track(String fileName) {
		Vector all = TrackCatalog.getAllTracks();
		for (int i = 0; i < all.size(); i++) {
			StoredTrack t = (StoredTrack) all.elementAt(i);
			if (t.filePath.endsWith("/scrobble/" + fileName)) {
				return t;
			}
		}
		throw new AssertionError(fileName + " not in the library");
	}
}
