package unnamed;

import static org.junit.Assert.*;
import static unnamed.TagFiles.*;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs: the My Music menu and its browse lists (artists -> albums -> tracks, albums -> tracks, all tracks,
 * genres -> artists), Back through them, commands taken from the emulator's Menu list, and removing a track from the
 * library (ConfirmAlert 6 -> RemoveTrackTask).
 */
public class MyMusicTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		library();
	}

	/** Five tagged files in the phone's music folder, read in through My Music's "Refresh library". */
	static void library() throws Exception {
		File dir = new File(Phone.musicDir(), "MyMusicTest");
		song(dir, "1.mp3", "mm Song 1", "MM Artist A", "MM Album X", "MM Polka");
		song(dir, "2.mp3", "mm Song 2", "MM Artist A", "MM Album X", "MM Polka");
		song(dir, "3.mp3", "mm Song 3", "MM Artist B", "MM Album Y", "MM Dub");
		song(dir, "4.mp3", "mm Song 4", "MM Artist B", "MM Album Z", "MM Dub");
		song(dir, "5.mp3", "mm Remove Me", "MM Artist C", "MM Album W", "MM Dub");
		myMusic();
		Phone.press(Localizer.localize("Refresh_library"));
		AppController.listOpener.join(60000);
		myMusic();
	}

	private static void song(File dir, String file, String title, String artist, String album, String genre) throws Exception {
		write(new File(dir, file), concat(id3v2(3, frame(3, "TIT2", text(0, title)), frame(3, "TPE1", text(0, artist)),
				frame(3, "TALB", text(0, album)), frame(3, "TCON", text(0, genre))), silence(40)));
	}

	/** Back to the main menu with an empty screen stack, then into My Music. */
	static MainMenuScreen myMusic() {
		awaitNoAlert();
		while (!(ScreenStack.pop() instanceof MainMenu))
			;
		AppController.changeView(AppController.mainMenu, false);
		Phone.await(MainMenu.class);
		Phone.select(1);
		return (MainMenuScreen) Phone.await(MainMenuScreen.class);
	}

	static void awaitNoAlert() {
		long end = System.currentTimeMillis() + 10000;
		while (Phone.current() instanceof Alert && System.currentTimeMillis() < end)
			sleep(50);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Index of the row of the current list that starts with text. */
	static int row(String text) {
		List list = (List) Phone.current();
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).startsWith(text))
				return i;
		throw new AssertionError("no row '" + text + "' in " + Phone.describe(list));
	}

	static void back() {
		Phone.press(Localizer.localize("Back"));
	}

	@Before
	public void atMyMusic() {
		myMusic();
	}

	@Test
	public void artistsOpenAlbumsThenTracksAndBackReturns() {
		Phone.select(0);
		Phone.await(ArtistList.class);
		Phone.select(row("MM Artist B"));
		List albums = (List) Phone.await(AlbumList.class);
		assertEquals(2, albums.size());
		Phone.select(row("MM Album Z"));
		List tracks = (List) Phone.await(TrackListScreen.class);
		assertEquals(1, tracks.size());
		assertEquals("mm Song 4", tracks.getString(0));
		back();
		Phone.await(AlbumList.class);
		back();
		Phone.await(ArtistList.class);
		back();
		Phone.await(MainMenuScreen.class);
	}

	@Test
	public void albumsOpenTracks() {
		Phone.select(1);
		Phone.await(AlbumList.class);
		Phone.press(Localizer.localize("Open"));
		Phone.await(TrackListScreen.class);
		back();
		Phone.await(AlbumList.class);
		Phone.select(row("MM Album X"));
		List tracks = (List) Phone.await(TrackListScreen.class);
		assertEquals(2, tracks.size());
		assertEquals("mm Song 1", tracks.getString(row("mm Song 1")));
		back();
		Phone.await(AlbumList.class);
		back();
		Phone.await(MainMenuScreen.class);
	}

	@Test
	public void allTracksAndGenresOpenArtists() {
		Phone.select(2);
		Phone.await(TrackListScreen.class);
		for (int i = 1; i <= 4; i++)
			row("mm Song " + i);
		back();
		Phone.await(MainMenuScreen.class);

		Phone.select(3);
		Phone.await(GenreList.class);
		Phone.select(row("MM Polka"));
		List artists = (List) Phone.await(ArtistList.class);
		assertEquals(1, artists.size());
		row("MM Artist A");
		back();
		Phone.await(GenreList.class);
		back();
		Phone.await(MainMenuScreen.class);
	}

	@Test
	public void removeTrackFromLibrary() {
		Phone.select(2);
		List tracks = (List) Phone.await(TrackListScreen.class);
		int size = AppController.tracks.size();
		tracks.setSelectedIndex(row("mm Remove Me"), true);
		Phone.press(Localizer.localize("Remove_From_Library"));
		Phone.await(ConfirmAlert.class);
		Phone.press(Localizer.localize("Yes"));
		long end = System.currentTimeMillis() + 10000;
		// the task sets AppController.tracks, then refills the list: its last row is appended when it has size - 1
		while (tracks.size() != size - 1 && System.currentTimeMillis() < end)
			sleep(50);
		assertEquals(size - 1, AppController.tracks.size());
		assertEquals(size - 1, TrackCatalog.getAllTracks().size());
		for (int i = 0; i < tracks.size(); i++)
			assertFalse(tracks.getString(i).equals("mm Remove Me"));
	}

	@Test
	public void commandsFromTheEmulatorsMenu() throws Exception {
		Phone.menu(Localizer.localize("Settings"));
		Phone.await(SettingsForm.class);
		back();
		Phone.await(MainMenuScreen.class);

		Phone.select(2);
		List tracks = (List) Phone.await(TrackListScreen.class);
		Phone.menu(Localizer.localize("Remove_From_Library"));
		assertEquals(tracks.getTitle(), ((ConfirmAlert) Phone.await(ConfirmAlert.class)).getTitle());
		Phone.press(Localizer.localize("No"));
		Phone.await(TrackListScreen.class);
		Phone.menu(Localizer.localize("Back"));
		Phone.await(MainMenuScreen.class);
	}
}
