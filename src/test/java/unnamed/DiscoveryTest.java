package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ReplacementServer;

/**
 * The discovery jobs for the track alice plays (Morning Ferry by The Paper Boats, catalogue track 401), from the main menu:
 * who's listening, adding a listener, a user's play history, track recommendations with song info, artist recommendations
 * and the artist screen.
 */
public class DiscoveryTest {
	private static ReplacementServer.Play[] extraPlays;

	@BeforeClass
	public static void playing() throws Exception {
		Phone.boot();
		Phone.login("alice", "alice-pw");
		Mp3Files.write(new File(Phone.musicDir(), "social"), "ferry.mp3", "Morning Ferry", "The Paper Boats", "Harbour Songs",
				"Pop", 400);
		TrackCatalog.buildCatalog();
		Vector all = TrackCatalog.getAllTracks();
		Vector playlist = new Vector();
		for (int i = 0; i < all.size(); i++) {
			StoredTrack t = (StoredTrack) all.elementAt(i);
			if (t.filePath.endsWith("/social/ferry.mp3")) {
				playlist.addElement(t);
			}
		}
		assertEquals(1, playlist.size());
		// the catalogue ids, as a track gets them when it starts playing (ApplicationData.addTrack)
		AppController.libraryFacade.resolveTracks(playlist);
		assertEquals(401, ((StoredTrack) playlist.elementAt(0)).trackId);
		MusicPlayer.play(playlist);
		Social.until("alice plays it", () -> {
			for (ReplacementServer.Play p : ReplacementServer.store().playingReports) {
				if (p.userId == 101 && p.trackId == 401) {
					return MusicPlayer.getCurrentTrack() == playlist.elementAt(0);
				}
			}
			return false;
		});
		MusicPlayer.pause();
		// only bob's and carol's plays count below: drop what alice's own playing reported
		for (ReplacementServer.Play p : ReplacementServer.store().plays) {
			if (p.userId == 101) {
				ReplacementServer.store().plays.remove(p);
			}
		}
		// carol also played the three jazz tracks: 13 tracks go with Morning Ferry, more than a page of 10
		extraPlays = new ReplacementServer.Play[] { play(103, 407), play(103, 408), play(103, 409) };
	}

	private static ReplacementServer.Play play(int user, int track) {
		ReplacementServer.Play p = new ReplacementServer.Play();
		p.userId = user;
		p.trackId = track;
		p.visible = true;
		p.endTime = 1229300000000L + track;
		ReplacementServer.store().plays.add(p);
		return p;
	}

	@AfterClass
	public static void seed() {
		for (int i = 0; i < extraPlays.length; i++) {
			ReplacementServer.store().plays.remove(extraPlays[i]);
		}
		Social.relate(101, 103, false);
	}

	@Before
	public void alice() {
		Social.home();
		Phone.login("alice", "alice-pw");
	}

	private static ListeningUsersScreen openListeners() {
		Social.home();
		Phone.select(5);
		ListeningUsersScreen list = (ListeningUsersScreen) Phone.await(ListeningUsersScreen.class);
		Social.until("the listeners", () -> list.size() == 2 && Social.done(AppController.userFetchThread) && Phone.current() == list);
		return list;
	}

	@Test
	public void whosListeningListsTheTracksListenersWithPhotos() {
		ListeningUsersScreen list = openListeners();
		assertEquals("carol", list.getString(0));
		assertEquals("bob", list.getString(1));
		Social.until("the photos", () -> list.getImage(0) != Icons.getWhosListening() && list.getImage(1) != Icons.getWhosListening());
	}

	@Test
	public void addAListenerAsFriend() {
		Social.relate(101, 103, false);
		ListeningUsersScreen list = openListeners();
		list.setSelectedIndex(Social.indexOf(list, "carol"), true);
		Phone.press(Localizer.localize("Add_To_Friends"));

		Social.until("alice -> carol on the server", () -> Social.related(101, 103));
		FriendsScreen friends = (FriendsScreen) Phone.await(FriendsScreen.class);
		Social.until("carol among the friends", () -> Social.indexOf(friends, "carol") >= 0);
		Social.relate(101, 103, false);
	}

	@Test
	public void playHistoryOfAListener() {
		ListeningUsersScreen list = openListeners();
		list.setSelectedIndex(Social.indexOf(list, "bob"), true);
		Phone.press(Localizer.localize("Get_Play_History"));

		HistoryScreen history = (HistoryScreen) Phone.await(HistoryScreen.class);
		Social.until("bob's plays", () -> history.size() == 4 && Social.done(AppController.historyLoader));
		assertEquals("bob play history", history.getTitle());
		String[] names = { "Late Train", "Aurora", "Paper Sails", "Morning Ferry" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], history.getString(i));
		}
		Social.until("the covers", () -> history.getImage(3) != Icons.getAlbumCover());
	}

	@Test
	public void trackRecommendationsPageWithMoreAndShowSongInfo() {
		Social.home();
		Phone.select(3);
		DiscoveryScreen recs = (DiscoveryScreen) Phone.await(DiscoveryScreen.class);
		Social.until("a page of recommendations", () -> recs.size() == 10 && Social.done(AppController.recsLoader) && Phone.current() == recs);
		assertEquals("Paper Sails", recs.getString(0));
		Phone.press(Localizer.localize("More_Recs"));
		Social.until("the rest", () -> recs.size() == 13 && Social.done(AppController.recsLoader) && Phone.current() == recs);
		assertEquals(-1, commandIndex(recs, Localizer.localize("More_Recs")));

		recs.setSelectedIndex(0, true);
		Phone.press(Localizer.localize("View"));
		SongInfoForm info = (SongInfoForm) Phone.await(SongInfoForm.class);
		assertEquals("Paper Sails", info.titleItem.getText());
		assertEquals("The Paper Boats", info.artistItem.getText());
		assertEquals("Harbour Songs", info.albumItem.getText());
		assertTrue(new File(Phone.musicDir(), "SPJ2MEFiles/album-301.png").isFile());
	}

	@Test
	public void artistRecommendationsOpenTheArtistWithBiographyAndDiscography() {
		Social.home();
		Phone.select(4);
		ArtistRecsScreen recs = (ArtistRecsScreen) Phone.await(ArtistRecsScreen.class);
		Social.until("the artists", () -> recs.size() > 0 && Social.done(AppController.artistRecsThread) && Phone.current() == recs);
		int row = Social.indexOf(recs, "Sofia Rey");
		assertTrue(row >= 0);
		recs.setSelectedIndex(row, true);
		Phone.press(Localizer.localize("View"));

		ArtistScreen artist = (ArtistScreen) Phone.await(ArtistScreen.class);
		assertEquals("Sofia Rey", artist.getTitle());
		Phone.press(Localizer.localize("Discography"));
		AlbumListScreen albums = (AlbumListScreen) Phone.await(AlbumListScreen.class);
		assertEquals(1, albums.size());
		assertEquals("Sol y Mar (2008)", albums.getString(0));
		Social.until("the cover", () -> albums.getImage(0) != Icons.getAlbumCoverAlt());
		Phone.press(Localizer.localize("Back"));
		Social.until("back on the artist", () -> Phone.current() == artist);

		Phone.press(Localizer.localize("Biography"));
		BiographyForm bio = (BiographyForm) Phone.await(BiographyForm.class);
		assertEquals("A singer-songwriter from Valencia.", ((javax.microedition.lcdui.StringItem) bio.get(0)).getText());
	}

	@Test
	public void whosListeningRefreshedOfflineReportsTheError() throws Exception {
		ListeningUsersScreen list = openListeners();
		Social.offline(true);
		try {
			Phone.press(Localizer.localize("Refresh"));
			javax.microedition.lcdui.Alert error = (javax.microedition.lcdui.Alert) Phone.await(WaitingAlert.class);
			assertEquals(Localizer.localize("Error_getting_Users!"), error.getString());
		} finally {
			Social.offline(false);
		}
		Social.until("back on the list", () -> Phone.current() == list && Social.done(AppController.userFetchThread));
		Phone.press(Localizer.localize("Refresh"));
		Social.until("the listeners again", () -> list.size() == 2 && Social.done(AppController.userFetchThread));
	}

	@Test
	public void playHistoryIsListedWhenItsTracksCannotBeLookedUp() {
		// a play of a track the server holds without its album: its track lookup answers with an error, no tracks
		ReplacementServer.Track lost = new ReplacementServer.Track();
		lost.id = 499;
		lost.albumId = 399;
		lost.name = "Lost";
		ReplacementServer.store().tracks.add(lost);
		ReplacementServer.Play p = play(103, 499);
		try {
			int plays = ReplacementServer.store().playsOf("carol").size();
			ListeningUsersScreen list = openListeners();
			list.setSelectedIndex(Social.indexOf(list, "carol"), true);
			Phone.press(Localizer.localize("Get_Play_History"));
			HistoryScreen history = (HistoryScreen) Phone.await(HistoryScreen.class);
			Social.until("carol's plays", () -> history.size() == plays && Social.done(AppController.historyLoader));
		} finally {
			ReplacementServer.store().plays.remove(p);
			ReplacementServer.store().tracks.remove(lost);
		}
	}

	@Test
	public void anArtistTheServiceNoLongerFindsStillOpens() {
		Social.home();
		Phone.select(4);
		ArtistRecsScreen recs = (ArtistRecsScreen) Phone.await(ArtistRecsScreen.class);
		Social.until("the artists", () -> recs.size() > 0 && Social.done(AppController.artistRecsThread) && Phone.current() == recs);
		ReplacementServer.Artist sofia = ReplacementServer.store().artist(204);
		int at = ReplacementServer.store().artists.indexOf(sofia);
		ReplacementServer.store().artists.remove(sofia);
		try {
			recs.setSelectedIndex(Social.indexOf(recs, "Sofia Rey"), true);
			Phone.press(Localizer.localize("View"));
			ArtistScreen artist = (ArtistScreen) Phone.await(ArtistScreen.class);
			assertEquals("Sofia Rey", artist.getTitle());
		} finally {
			ReplacementServer.store().artists.add(at, sofia);
		}
	}

	private static int commandIndex(javax.microedition.lcdui.Displayable d, String label) {
		try {
			java.lang.reflect.Method m = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			Vector commands = (Vector) m.invoke(d);
			for (int i = 0; i < commands.size(); i++) {
				if (label.equals(((Command) commands.elementAt(i)).getLabel())) {
					return i;
				}
			}
			return -1;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
