package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.FilePlayer;

/**
 * The Now Playing jobs: tracks started from the track list play through the media player stand-in, and the canvas
 * (NowPlayingCanvas, NavButtons, VolumeSlider) drives them with its own keys and commands.
 */
public class NowPlayingTest {

	/** MPEG-1 Layer III frames of 1152 samples at 44.1 kHz per second. */
	private static final double FRAMES_PER_SECOND = 44100.0 / 1152;

	private static StoredTrack longTrack;
	private static StoredTrack ferryTrack;
	private static StoredTrack brokenTrack;
	private static Vector shortTracks;

	@BeforeClass
	public static void library() throws Exception {
		Phone.boot();
		File dir = new File(Phone.musicDir(), "nowplaying");
		Mp3Files.write(dir, "np-long.mp3", "Np Long", "Np Singer", "Np Long Album", "Rock", frames(30));
		Mp3Files.write(dir, "np-one.mp3", "Np One", "Np Band", "Np Short Album", "Pop", frames(1.5));
		Mp3Files.write(dir, "np-two.mp3", "Np Two", "Np Band", "Np Short Album", "Pop", frames(1.5));
		Mp3Files.write(dir, "np-three.mp3", "Np Three", "Np Band", "Np Short Album", "Pop", frames(1.5));
		TagFiles.write(new File(dir, "np-broken.mp3"), new byte[2048]);
		Mp3Files.write(dir, "np-ferry.mp3", "Morning Ferry", "The Paper Boats", "Harbour Songs", "Pop", frames(20));
		TrackCatalog.buildCatalog();
		Vector all = TrackCatalog.getAllTracks();
		longTrack = track(all, "np-long.mp3");
		ferryTrack = track(all, "np-ferry.mp3");
		brokenTrack = track(all, "np-broken.mp3");
		shortTracks = new Vector();
		shortTracks.addElement(track(all, "np-one.mp3"));
		shortTracks.addElement(track(all, "np-two.mp3"));
		shortTracks.addElement(track(all, "np-three.mp3"));
	}

	@After
	public void stopPlaying() {
		MusicPlayer.stop();
		MusicPlayer.setPaused(false);
	}

	@AfterClass
	public static void home() {
		Phone.home();
	}

	@Test
	public void playShowsTheTrackWithItsTimeAndBar() throws Exception {
		NowPlayingCanvas canvas = playFromTrackList(one(longTrack), 0, "Play");
		final CanvasController c = NowPlayingCanvas.controller;
		awaitPlaying("np-long.mp3");
		assertEquals("Np Long", text(c.scrollingTexts[0]));
		assertEquals("Np Singer", text(c.scrollingTexts[1]));
		assertEquals("Np Long Album", text(c.scrollingTexts[2]));
		awaitText(c.totalTime, "0:30");
		// The fill starts this track at the bar's left end (it may still stand where the last track left it).
		final int barStart = c.progressBar[0].x;
		awaitText(c.timeLabel, "0:02");
		await("the bar advances", new Check() {
			public boolean ok() {
				int x = c.progressBar[1].x;
				return x > barStart && x < barStart + c.progressBar[0].width / 2;
			}
		});
		assertTrue(canvas == Phone.current());
	}

	@Test
	public void pauseAndResumeByCommandAndFire() throws Exception {
		NowPlayingCanvas canvas = playFromTrackList(one(longTrack), 0, "Play");
		FilePlayer p = awaitPlaying("np-long.mp3");
		Thread.sleep(500);
		Phone.press(Localizer.localize("Pause"));
		await("paused", new Check() { public boolean ok() { return p.getState() == Player.PREFETCHED; } });
		assertTrue(MusicPlayer.isPaused());
		long at = p.getMediaTime();
		Thread.sleep(700);
		assertEquals(at, p.getMediaTime());
		canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
		await("resumed", new Check() { public boolean ok() { return p.getState() == Player.STARTED; } });
		assertFalse(MusicPlayer.isPaused());
		Thread.sleep(700);
		assertTrue(p.getMediaTime() >= at + 500000);
		assertTrue(p == FilePlayer.latest());
	}

	@Test
	public void rightAndLeftSkipToTheNextAndPreviousTrack() throws Exception {
		Vector list = new Vector();
		list.addElement(longTrack);
		list.addElement(shortTracks.elementAt(0));
		NowPlayingCanvas canvas = playFromTrackList(list, 0, "Play");
		awaitPlaying("np-long.mp3");
		tap(canvas, Canvas.RIGHT);
		awaitPlaying("np-one.mp3");
		assertEquals("Np One", text(NowPlayingCanvas.controller.scrollingTexts[0]));
		tap(canvas, Canvas.LEFT);
		awaitPlaying("np-long.mp3");
		awaitText(NowPlayingCanvas.controller.scrollingTexts[0], "Np Long");
	}

	@Test
	public void holdingRightOrLeftSeeks() throws Exception {
		NowPlayingCanvas canvas = playFromTrackList(one(longTrack), 0, "Play");
		FilePlayer p = awaitPlaying("np-long.mp3");
		int right = canvas.getKeyCode(Canvas.RIGHT);
		canvas.keyPressed(right);
		canvas.keyRepeated(right);
		canvas.keyReleased(right);
		long t = p.getMediaTime();
		assertTrue("two 5 s steps forward: " + t, t >= 10000000 && t < 12000000);
		awaitText(NowPlayingCanvas.controller.timeLabel, "0:11");
		int left = canvas.getKeyCode(Canvas.LEFT);
		canvas.keyPressed(left);
		canvas.keyRepeated(left);
		canvas.keyReleased(left);
		t = p.getMediaTime();
		assertTrue("two 5 s steps back: " + t, t >= 1000000 && t < 3000000);
		assertEquals(Player.STARTED, p.getState());
		assertTrue(p == FilePlayer.latest());
	}

	@Test
	public void upAndDownSetTheVolumeAndTheSettingKeepsIt() throws Exception {
		Vector list = new Vector();
		list.addElement(longTrack);
		list.addElement(shortTracks.elementAt(0));
		NowPlayingCanvas canvas = playFromTrackList(list, 0, "Play");
		FilePlayer p = awaitPlaying("np-long.mp3");
		int start = ApplicationData.volume;
		assertEquals(start * 10, p.getLevel());
		canvas.keyPressed(canvas.getKeyCode(start < 10 ? Canvas.UP : Canvas.DOWN));
		int changed = start < 10 ? start + 1 : start - 1;
		assertEquals(changed, ApplicationData.volume);
		assertEquals(changed * 10, p.getLevel());
		tap(canvas, Canvas.RIGHT);
		FilePlayer next = awaitPlaying("np-one.mp3");
		assertEquals("the next track starts at the kept volume", changed * 10, next.getLevel());
		for (int i = 0; i < 11; i++) {
			canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		}
		assertEquals(0, ApplicationData.volume);
		assertTrue("volume 0 mutes", next.isMuted());
		for (int i = 0; i < start; i++) {
			canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		}
		assertEquals(start, ApplicationData.volume);
		assertEquals(start * 10, next.getLevel());
		assertFalse(next.isMuted());
	}

	@Test
	public void aFileThePlayerCannotOpenIsSkipped() throws Exception {
		Vector list = new Vector();
		list.addElement(brokenTrack);
		list.addElement(shortTracks.elementAt(1));
		playFromTrackList(list, 0, "Play");
		awaitPlaying("np-two.mp3");
		assertEquals(1, MusicPlayer.getTrackIndex());
	}

	@Test
	public void theEndOfATrackMovesToTheNextOne() throws Exception {
		playFromTrackList(shortTracks, 0, "Play");
		awaitPlaying("np-one.mp3");
		FilePlayer two = awaitPlaying("np-two.mp3");
		awaitText(NowPlayingCanvas.controller.scrollingTexts[0], "Np Two");
		assertEquals(Player.STARTED, two.getState());
		assertTrue(MusicPlayer.getCurrentTrack() == shortTracks.elementAt(1));
	}

	@Test
	public void shufflePlaysEveryTrackOnce() throws Exception {
		playFromTrackList(shortTracks, 0, Localizer.localize("Shuffle_All_Songs"));
		assertTrue(MusicPlayer.isShuffled());
		Vector played = new Vector();
		long end = System.currentTimeMillis() + 15000;
		FilePlayer seen = null;
		while (played.size() < 3 && System.currentTimeMillis() < end) {
			FilePlayer p = FilePlayer.latest();
			if (p != seen && p != null && p.getState() == Player.STARTED) {
				seen = p;
				played.addElement(p.getLocator());
				assertTrue(p.getLocator().equals(MusicPlayer.getCurrentTrack().filePath));
			}
			Thread.sleep(20);
		}
		assertEquals(3, played.size());
		for (int i = 0; i < 3; i++) {
			assertTrue(played.contains(((StoredTrack) shortTracks.elementAt(i)).filePath));
		}
	}

	@Test
	public void theCoverTheServerKnowsShowsAsAlbumArt() throws Exception {
		Phone.login("bob", "bob-pw");
		try {
			playFromTrackList(one(ferryTrack), 0, "Play");
			awaitPlaying("np-ferry.mp3");
			await("the server's cover URL", new Check() {
				public boolean ok() {
					return ferryTrack.hash.indexOf("album-301") >= 0;
				}
			});
			InputStream in = new URL(ferryTrack.hash).openStream();
			final int cover = centre(Image.createImage(in));
			in.close();
			assertTrue(cover != centre(Image.createImage("/default_cover.png")));
			await("the cover on the canvas", new Check() {
				public boolean ok() {
					return centre(NowPlayingCanvas.controller.albumArt.displayImage) == cover;
				}
			});
		} finally {
			Phone.login("", "");
		}
	}

	@Test
	public void aListEndingInAFileThePlayerCannotOpenLeavesNoCurrentTrack() throws Exception {
		Vector list = new Vector();
		list.addElement(shortTracks.elementAt(2));
		list.addElement(brokenTrack);
		playFromTrackList(list, 0, "Play");
		awaitPlaying("np-three.mp3");
		await("past the end of the list", new Check() { public boolean ok() { return MusicPlayer.getTrackIndex() == 2; } });
		assertNull(MusicPlayer.getCurrentTrack());
	}

	@Test
	public void aTrackLabelTakesAnEmptyText() throws Exception {
		playFromTrackList(one((StoredTrack) shortTracks.elementAt(0)), 0, "Play");
		ScrollingText label = NowPlayingCanvas.controller.scrollingTexts[2];
		label.setText("");
		assertEquals("", text(label));
	}

	@Test
	public void backFromSongInfoEndsItsScrolling() throws Exception {
		StoredTrack t = new StoredTrack();
		t.name = "A title far wider than the screen of the phone it is shown on";
		new SongInfoLoader(t).start();
		SongInfoForm info = (SongInfoForm) Phone.await(SongInfoForm.class);
		Field f = SongInfoForm.class.getDeclaredField("updater");
		f.setAccessible(true);
		Thread scroller = (Thread) f.get(info);
		assertTrue(scroller.isAlive());
		Phone.press(Localizer.localize("Back"));
		scroller.join(3000);
		assertFalse("the title stops scrolling", scroller.isAlive());
	}

	@Test
	public void aLargeCoverWithTransparentStripesShowsHalfTransparent() throws Exception {
		// cached as the program caches the server's cover: 2048 px square, every other column transparent
		File file = new File(Phone.musicDir(), "SPJ2MEFiles/album-301.png");
		file.getParentFile().mkdirs();
		BufferedImage striped = new BufferedImage(2048, 2048, BufferedImage.TYPE_INT_ARGB);
		for (int x = 1; x < 2048; x += 2) {
			for (int y = 0; y < 2048; y++) {
				striped.setRGB(x, y, 0xffff0000);
			}
		}
		ImageIO.write(striped, "png", file);
		Phone.login("bob", "bob-pw");
		try {
			playFromTrackList(one(ferryTrack), 0, "Play");
			awaitPlaying("np-ferry.mp3");
			await("the cover half transparent", new Check() {
				public boolean ok() {
					Image shown = NowPlayingCanvas.controller.albumArt.displayImage;
					int[] pixel = new int[1];
					shown.getRGB(pixel, 0, 1, shown.getWidth() / 2, shown.getHeight() / 2, 1, 1);
					int alpha = pixel[0] >>> 24;
					return alpha > 64 && alpha < 192;
				}
			});
		} finally {
			Phone.login("", "");
			file.delete();
		}
	}

	// ---- helpers ----

	private interface Check {
		boolean ok() throws Exception;
	}

	private static int frames(double seconds) {
		return (int) Math.ceil(seconds * FRAMES_PER_SECOND);
	}

	private static StoredTrack track(Vector library, String fileName) {
		for (int i = 0; i < library.size(); i++) {
			StoredTrack t = (StoredTrack) library.elementAt(i);
			if (t.filePath.endsWith("/nowplaying/" + fileName)) {
				return t;
			}
		}
		throw new AssertionError(fileName + " is not in the library");
	}

	private static Vector one(StoredTrack t) {
		Vector v = new Vector();
		v.addElement(t);
		return v;
	}

	/** Shows the tracks in the track list, selects a row and fires the command, as a user does. */
	private static NowPlayingCanvas playFromTrackList(Vector tracks, int row, String command) throws Exception {
		AppController.trackListScreen.setSelectMode(false);
		AppController.trackListScreen.showTracks(tracks, false);
		AppController.changeView(AppController.trackListScreen, false);
		Phone.await(TrackListScreen.class);
		AppController.trackListScreen.setSelectedIndex(row, true);
		Phone.press(command);
		return (NowPlayingCanvas) Phone.await(NowPlayingCanvas.class);
	}

	private static void tap(NowPlayingCanvas canvas, int gameAction) {
		int key = canvas.getKeyCode(gameAction);
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	private static FilePlayer awaitPlaying(final String fileName) throws Exception {
		final FilePlayer[] found = new FilePlayer[1];
		await("playing " + fileName, new Check() {
			public boolean ok() {
				FilePlayer p = FilePlayer.latest();
				StoredTrack t = MusicPlayer.getCurrentTrack();
				found[0] = p;
				return p != null && p.getLocator().endsWith("/" + fileName) && p.getState() == Player.STARTED
						&& t != null && t.filePath.endsWith("/" + fileName) && NowPlayingCanvas.seeking;
			}
		});
		return found[0];
	}

	private static void awaitText(final ScrollingText label, final String expected) throws Exception {
		await("label " + expected, new Check() {
			public boolean ok() throws Exception {
				return expected.equals(text(label));
			}
		});
	}

	private static void await(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	private static int centre(Image image) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
		return pixel[0] & 0xffffff;
	}

	private static String text(ScrollingText label) throws Exception {
		Field f = ScrollingText.class.getDeclaredField("text");
		f.setAccessible(true);
		String s = (String) f.get(label);
		return s == null ? null : s.trim();
	}
}
