package unnamed;

import static org.junit.Assert.*;
import static unnamed.MyMusicTest.*;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs of the local playlists (My Music -> Playlists): create (with the taken-name check), open, play/shuffle,
 * add to a playlist from the lists, fill an empty playlist from the library, reorder, remove a song, delete,
 * and a playlist surviving a restart of the MIDlet.
 */
public class PlaylistTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		MyMusicTest.library();
	}

	@After
	public void leave() {
		sleep(1200); // an info is shown 1 s after its job
		awaitNoAlert();
	}

	/** A stored playlist holding the library's tracks of the given titles, in that order. */
	private static Playlist playlist(String name, String[] titles) {
		Playlist p = new Playlist(name, null, true, 1);
		Vector tracks = new Vector();
		for (int i = 0; i < titles.length; i++)
			tracks.addElement(track(titles[i]));
		Playlist.addTracks(p, tracks);
		return p;
	}

	private static StoredTrack track(String title) {
		for (int i = 0; i < AppController.tracks.size(); i++) {
			StoredTrack t = (StoredTrack) AppController.tracks.elementAt(i);
			if (t.name.equals(title))
				return t;
		}
		throw new AssertionError("no track " + title);
	}

	private static String titles(Vector tracks) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < tracks.size(); i++)
			b.append(i > 0 ? "," : "").append(((StoredTrack) tracks.elementAt(i)).name);
		return b.toString();
	}

	private static Playlist stored(String name) {
		Vector ids = Playlist.getAll();
		for (int i = 0; i < ids.size(); i++) {
			Playlist p = Playlist.findById(((Long) ids.elementAt(i)).longValue());
			if (p.name.equals(name))
				return p;
		}
		return null;
	}

	/** My Music -> Playlists */
	private static PlaylistListScreen playlists() {
		myMusic();
		Phone.select(4);
		return (PlaylistListScreen) Phone.await(PlaylistListScreen.class);
	}

	/** Waits for the info/warning alert, checks its text, waits until it is gone. */
	private static void awaitInfo(String text) {
		WaitingAlert a = (WaitingAlert) Phone.await(WaitingAlert.class);
		assertEquals(text, a.getString());
		awaitNoAlert();
	}

	private static void create(String name) {
		Phone.press(Localizer.localize("Create"));
		Form form = (Form) Phone.await(CreatePlaylistScreen.class);
		((TextField) form.get(1)).setString(name);
		Phone.press(Localizer.localize("Create"));
	}

	@Test
	public void createPlaylistAndRefuseTakenName() {
		playlists();
		create("pl Created");
		Phone.await(PlaylistListScreen.class);
		awaitInfo(Localizer.localize("Playlist_created_correctly"));
		row("pl Created (0 " + Localizer.localize("Tracks") + ")");
		assertNotNull(stored("pl Created"));

		int count = Playlist.getAll().size();
		create("pl Created");
		awaitInfo(Localizer.localize("The_playlist_name_already_exists"));
		Form form = (Form) Phone.await(CreatePlaylistScreen.class);
		assertEquals(count, Playlist.getAll().size());
		((TextField) form.get(1)).setString("");
		Phone.press(Localizer.localize("Create"));
		awaitInfo(Localizer.localize("Please_input_a_valid_playlist_name"));
		assertEquals(count, Playlist.getAll().size());
		back();
		Phone.await(PlaylistListScreen.class);
	}

	@Test
	public void openPlaylistThenPlayAndShuffle() {
		playlist("pl Play", new String[] { "mm Song 2", "mm Song 1" });
		playlists();
		Phone.select(row("pl Play ("));
		List tracks = (List) Phone.await(PlaylistTracksScreen.class);
		assertEquals("pl Play", tracks.getTitle());
		assertEquals("mm Song 2", tracks.getString(0));
		assertEquals("mm Song 1", tracks.getString(1));
		back();
		Phone.await(PlaylistListScreen.class);
		Phone.press(Localizer.localize("Play_Playlist"));
		Phone.await(NowPlayingCanvas.class);
		assertEquals("mm Song 2,mm Song 1", titles(MusicPlayer.getPlaylist()));

		playlists();
		Phone.select(row("pl Play ("));
		Phone.await(PlaylistTracksScreen.class);
		Phone.press(Localizer.localize("Shuffle_All_Songs"));
		Phone.await(NowPlayingCanvas.class);
		assertEquals(2, MusicPlayer.getPlaylist().size());
		MusicPlayer.stop();
	}

	/** My Music row, the list it opens, the row taken from it, the info key: an album, an artist, a genre, a track. */
	private static final String[][] STEPS = { { "1", "MM Album X", "Album_Added" }, { "0", "MM Artist B", "Artist_Added" },
			{ "3", "MM Polka", "Genre_Added" }, { "2", "mm Song 3", "Song_Added" } };
	private static String info(int step, String playlist) {
		String info = Localizer.localize(STEPS[step][2]) + " '" + playlist + "'";
		return step == 2 ? "All 'MM Polka' " + info : info;
	}

	private static final Class[] LISTS = { AlbumList.class, ArtistList.class, GenreList.class, TrackListScreen.class };

	@Test
	public void addAlbumArtistGenreAndTrackToPlaylist() {
		playlist("pl Add", new String[0]);
		for (int s = 0; s < STEPS.length; s++) {
			myMusic();
			Phone.select(Integer.parseInt(STEPS[s][0]));
			List list = (List) Phone.await(LISTS[s]);
			list.setSelectedIndex(row(STEPS[s][1]), true);
			Phone.press(Localizer.localize("Add_to_Playlist"));
			Phone.await(PlaylistListScreen.class);
			Phone.select(row("pl Add ("));
			assertSame(list, Phone.await(list.getClass()));
			awaitInfo(info(s, "pl Add"));
		}
		assertEquals("mm Song 1,mm Song 2,mm Song 3,mm Song 4,mm Song 1,mm Song 2,mm Song 3",
				titles(stored("pl Add").getTracks()));
	}

	@Test
	public void addingWithNoPlaylistCreatesOne() {
		Vector ids = Playlist.getAll();
		for (int i = 0; i < ids.size(); i++)
			Playlist.delete(((Long) ids.elementAt(i)).longValue());
		myMusic();
		Phone.select(1);
		List albums = (List) Phone.await(AlbumList.class);
		albums.setSelectedIndex(row("MM Album X"), true);
		Phone.press(Localizer.localize("Add_to_Playlist"));
		Phone.await(ConfirmAlert.class);
		Phone.press(Localizer.localize("Yes"));
		Form form = (Form) Phone.await(CreatePlaylistScreen.class);
		((TextField) form.get(1)).setString("pl First");
		Phone.press(Localizer.localize("Create"));
		assertSame(albums, Phone.await(AlbumList.class));
		awaitInfo(Localizer.localize("Album_Added") + " 'pl First'");
		assertEquals("mm Song 1,mm Song 2", titles(stored("pl First").getTracks()));
	}

	@Test
	public void fillEmptyPlaylistFromLibrary() {
		playlist("pl Fill", new String[0]);
		playlists();
		Phone.select(row("pl Fill ("));
		Phone.await(ConfirmAlert.class);
		Phone.press(Localizer.localize("Yes"));
		for (int s = 0; s < STEPS.length; s++) {
			if (s > 0)
				Phone.press(Localizer.localize("Add_to_Playlist"));
			List menu = (List) Phone.await(MainMenuScreen.class);
			assertEquals(4, menu.size()); // no "Playlists" while picking
			Phone.select(Integer.parseInt(STEPS[s][0]));
			Phone.await(LISTS[s]);
			Phone.select(row(STEPS[s][1]));
			Phone.await(PlaylistTracksScreen.class);
			awaitInfo(info(s, "pl Fill"));
		}
		String expected = "mm Song 1,mm Song 2,mm Song 3,mm Song 4,mm Song 1,mm Song 2,mm Song 3";
		assertEquals(expected, titles(stored("pl Fill").getTracks()));
		assertEquals(expected, titles(AppController.playlistTracksScreen.tracks));
		back();
		Phone.await(PlaylistListScreen.class);
		back(); // leaves the picking mode of the lists
		assertEquals(5, AppController.mainMenuScreen.size());
	}

	@Test
	public void reorderAndSave() {
		playlist("pl Order", new String[] { "mm Song 1", "mm Song 2", "mm Song 3" });
		playlists();
		Phone.select(row("pl Order ("));
		List list = (List) Phone.await(PlaylistTracksScreen.class);
		list.setSelectedIndex(0, true);
		Phone.press(Localizer.localize("Move_Song"));
		Phone.press(Localizer.localize("Down"));
		Phone.press(Localizer.localize("Down"));
		Phone.press(Localizer.localize("Down")); // from the bottom to the top
		Phone.press(Localizer.localize("Up"));
		Phone.press(Localizer.localize("Save"));
		awaitInfo(Localizer.localize("Playlist_saved_correctly"));
		assertEquals("mm Song 2,mm Song 3,mm Song 1", titles(stored("pl Order").getTracks()));
		assertEquals("mm Song 3", list.getString(1));
	}

	@Test
	public void removeSongFromPlaylist() {
		playlist("pl Remove", new String[] { "mm Song 1", "mm Song 2", "mm Song 3" });
		playlists();
		Phone.select(row("pl Remove ("));
		List list = (List) Phone.await(PlaylistTracksScreen.class);
		list.setSelectedIndex(1, true);
		Phone.press(Localizer.localize("Delete_Song"));
		Phone.await(ConfirmAlert.class);
		Phone.press(Localizer.localize("Yes"));
		long end = System.currentTimeMillis() + 10000;
		while (list.size() == 3 && System.currentTimeMillis() < end)
			sleep(50);
		assertEquals("mm Song 1,mm Song 3", titles(stored("pl Remove").getTracks()));
		assertEquals(2, list.size());
	}

	@Test
	public void deletePlaylist() {
		playlist("pl Delete", new String[] { "mm Song 1" });
		PlaylistListScreen list = playlists();
		list.setSelectedIndex(row("pl Delete ("), true);
		Phone.press(Localizer.localize("Delete_Playlist"));
		Phone.await(ConfirmAlert.class);
		Phone.press(Localizer.localize("Yes"));
		awaitInfo(Localizer.localize("Playlist_deleted_correctly"));
		assertNull(stored("pl Delete"));
		for (int i = 0; i < list.size(); i++)
			assertFalse(list.getString(i).startsWith("pl Delete ("));
	}

	@Test
	public void playlistSurvivesRestart() throws Exception {
		playlist("pl Kept", new String[] { "mm Song 4", "mm Song 3" });
		((com.dortebex.mobile.mystrands.MyStrandsMIDlet) AppController.midlet).exitMIDlet();
		Phone.restart();
		playlists();
		Phone.select(row("pl Kept (2 "));
		List tracks = (List) Phone.await(PlaylistTracksScreen.class);
		assertEquals("mm Song 4", tracks.getString(0));
		assertEquals("mm Song 3", tracks.getString(1));
	}
}
