/*
 * Holds the application's shared state in static fields (display, screens, worker threads, catalog
 * vectors, screen size) and routes startup, navigation and player callbacks through them. start
 * shows either the EULA form or the splash screen; only the splash path registers this object as
 * the MusicPlayer listener, builds the audio player and launches a StartupThread. initialize,
 * createModels and createViews set up logging, localization and image storage, then the screens
 * and the catalog-backed lists. changeView swaps displayables and tracks currentView. The instance
 * methods react to player events by refreshing NowPlayingCanvas and starting scrobble or
 * track-start threads.
 */
package unnamed;

import com.dortebex.mobile.mystrands.MyStrandsMIDlet;

import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

public final class AppController {
	public static MyStrandsMIDlet midlet = null;
	public static Display display = null;
	public static AsynchronousAudioPlayer audioPlayer = null;
	public static LibraryFacade libraryFacade = null;
	private static ImageCanvas splashScreen;
	private static Ticker ticker;
	public static MainMenu mainMenu = null;
	public static MainMenuScreen mainMenuScreen = null;
	public static TrackListScreen trackListScreen = null;
	public static AlbumList albumList = null;
	public static ArtistList artistList = null;
	public static GenreList genreList = null;
	public static PlaylistListScreen playlistListScreen = null;
	public static PlaylistTracksScreen playlistTracksScreen = null;
	public static FriendsScreen friendsScreen = null;
	public static MessageListScreen messageListScreen = null;
	public static DiscoveryScreen discoveryScreen = null;
	public static ArtistRecsScreen artistRecsScreen = null;
	public static HistoryScreen historyScreen = null;
	public static ListeningUsersScreen listeningUsersScreen = null;
	public static MessageForm messageForm = null;
	public static SettingsForm settingsForm = null;
	public static ArtistScreen artistScreen = null;
	public static ArtLoader imageDownloadThread = null;
	public static ListOpener listOpener = null;
	public static ContactAddThread contactAddThread = null;
	public static ContactLoader contactLoader = null;
	public static UserDeleteThread userDeleteThread = null;
	public static SendMailTask messageSendThread = null;
	public static MarkReadThread markReadThread = null;
	public static DeleteMessageThread deleteMessageThread = null;
	public static MessageSearchThread messageSearchThread = null;
	public static RecsLoader recsLoader = null;
	public static UserHistoryLoader historyLoader = null;
	public static UserFetchThread userFetchThread = null;
	public static AlbumArtDownloader albumArtDownloader = null;
	public static Thread playbackTimerThread = null;
	public static Thread artistRecsThread = null;
	public static SmsShareSender smsSender = null;
	public static LastFmSessionLoader lastFmSessionLoader = null;
	public static ScrobbleThread scrobbleThread = null;
	public static TrackStartTask trackStartTask = null;
	public static boolean playerVisible = false;
	/**
	 * Last screen passed to changeView, except ids 27, 28 and 29, which are displayed without
	 * replacing it; getCurrentScreen and isPlayerVisible read it.
	 */
	public static Screen currentView = null;
	public static NewMessageChecker messageChecker = null;
	public static java.util.Timer timer = null;

	public static ImageFileStore imageStore;

	public static Vector tracks = null;
	public static Vector albums = null;
	public static Vector artists = null;
	public static Vector genres = null;

	public static String[] lastFmSession;
	public static String playTimestamp, playLength;

	/**
	 * Set by the constructor, so the most recently constructed controller is the one published
	 * here.
	 */
	public static AppController instance = null;

	/**
	 * Stay 0 until getSplashScreen first builds the splash canvas, so both isScreen checks return
	 * false before then.
	 */
	private static int screenWidth, screenHeight;

	public AppController() {
		lastFmSession = null;
		instance = this;
	}

	public final void start(MyStrandsMIDlet midlet) {
		display = Display.getDisplay(midlet);
		this.midlet = midlet;
		// While the EULA is not accepted, only the form is shown; no listener, audio player or
		// startup thread is created on that path.
		if (!ApplicationData.isEulaAccepted()) {
			EulaForm eulaForm = new EulaForm();
			changeView(eulaForm, false);
		} else {
			changeView(getSplashScreen(), false);
			// The splash becomes ScreenStack's default displayable; createModels(true) later
			// replaces it with the main menu.
			ScreenStack.setDefaultDisplayable(getSplashScreen());
			MusicPlayer.setListener(this);
			audioPlayer = new AsynchronousAudioPlayer();
			StartupThread startupThread = new StartupThread();
			startupThread.start();
		}
	}

	public static void initialize() {

		Logger.setEnabled(false);
		Logger.open();
		Localizer.init();
		imageStore = new ImageFileStore();
		imageStore.initDownloadManager();

	}

	/**
	 * Builds the screens that don't depend on the track catalog; withMenu also creates the main
	 * menu and makes it the stack default instead of the splash.
	 */
	public static void createModels(boolean withMenu) {
		mainMenuScreen = new MainMenuScreen();
		friendsScreen = new FriendsScreen();
		messageListScreen = new MessageListScreen();
		discoveryScreen = new DiscoveryScreen();
		artistRecsScreen = new ArtistRecsScreen();
		listeningUsersScreen = new ListeningUsersScreen();
		historyScreen = new HistoryScreen();
		NowPlayingCanvas.create();

		if (withMenu) {
			mainMenu = new MainMenu();
			ScreenStack.setDefaultDisplayable(mainMenu);
		}

	}

	public static void createViews(boolean first) {
		Logger.log("start CreateViews");

		// Each call reloads all four vectors from TrackCatalog, and groupEntries receives them
		// together before any list sees them.
		tracks = TrackCatalog.getAllTracks();
		albums = TrackCatalog.getAlbums();
		artists = TrackCatalog.getArtists();
		genres = TrackCatalog.getGenres();

		Logger.log("antes de PopulateAndOrderVectors");
		ImageUtil.groupEntries(tracks, albums, artists,
				genres);
		Logger.log("despues de PopulateAndOrderVectors");
		// first=true builds new list screens, replacing any earlier ones; first=false only feeds
		// the new vectors to screens that already exist, skips null ones, and reloads playlists
		// from Playlist.getAll.
		if (first) {
			// First run: create the views.
			trackListScreen = new TrackListScreen();
			albumList = new AlbumList();
			artistList = new ArtistList();
			genreList = new GenreList();
			playlistTracksScreen = new PlaylistTracksScreen();
			playlistListScreen = new PlaylistListScreen();
		} else {
			// If the views already exist, then just update them.
			if (trackListScreen != null)
				trackListScreen.showTracks(tracks, false);
			if (albumList != null) {
				albumList.setContents(albums);
			}
			if (artistList != null) {
				artistList.setArtists(artists);
			}
			if (genreList != null) {
				genreList.setGenres(genres);
			}
			if (playlistListScreen != null) {
				playlistListScreen.setPlaylists(Playlist.getAll());
			}
		}
		Logger.log("despues de crear las vistas");
	}

	/**
	 * Built once, in full-screen mode so its size covers the whole display; this is also where the
	 * size used by isScreen240x320 and isScreen128x160 is recorded. For example, 240x320 gets the
	 * large image, 128x160 the small one, and 176x208 gets no image.
	 */
	public static ImageCanvas getSplashScreen() {
		if (splashScreen == null) {
			splashScreen = new ImageCanvas();
			splashScreen.setFullScreenMode(true);
			screenWidth = splashScreen.getWidth();
			screenHeight = splashScreen.getHeight();
			Logger.log("****get_splashScreen--> Width = " + screenWidth
					+ " , Height = " + screenHeight);
			if (isScreen240x320()) {
				splashScreen.image = Icons.getSplashLarge();
			} else if (isScreen128x160()) {
				splashScreen.image = Icons.getSplashSmall();
			}
		}
		return splashScreen;
	}

	/**
	 * Drops the cached canvas and asks for collection; a later getSplashScreen call rebuilds it
	 * and reads the screen size again.
	 */
	public static void clearSplashScreen() {
		splashScreen = null;
		System.gc();
	}

	/**
	 * Created once with localized starting text; showNowPlaying overwrites the string later.
	 */
	public static Ticker getTicker() {
		if (ticker == null)
			ticker = new Ticker(Localizer.localize("Begin_by_playing_a_song"));
		return ticker;
	}

	public static void openUrl(String url) {
		try {
			// platformRequest returns true when the MIDlet must exit before the request can be
			// served, so exit is requested only then; on false the app keeps running.
			if (midlet.platformRequest(url)) {
				MyStrandsMIDlet.RequestExit();
			}
		} catch (ConnectionNotFoundException cnfe) {
			// 1 means the permission is granted
			if (midlet
					.checkPermission("javax.microedition.io.Connector.https") != 1) {
				// Both denied and undecided results land here; only a granted https permission
				// leads to the browser-configuration hint.
				showError(Localizer.localize("Connection_is_not_allowed"));
			}else {
				showError(Localizer.localize("Configure_your_browser_connection"));
			}
			return;
		}
	}

	public static void showConfirmation(String message) {
		WaitingAlert alert = new WaitingAlert(message, AlertType.CONFIRMATION);
		alert.showWhenReady();
	}

	public static void showError(String error) {
		WaitingAlert alert = new WaitingAlert(error, AlertType.ERROR);
		alert.showWhenReady();
	}

	/**
	 * Each call creates its own Timer rather than using the static timer field; the task runs once
	 * after millis milliseconds. The only difference from scheduleWarning is the true flag passed
	 * to MessageNotifyTask.
	 */
	public static void scheduleInfo(String text, long millis) {
		Timer timer = new Timer();
		timer.schedule(new MessageNotifyTask(true, text), millis);
	}

	public static void scheduleWarning(String text, long millis) {
		Timer timer = new Timer();
		timer.schedule(new MessageNotifyTask(false, text), millis);
	}

	/**
	 * Returns the screen the user is on: the display's current one, or the current view
	 * while a list that is no Screen, the emulator's own Menu, stands over it
	 */
	public static Displayable getCurrentScreen() {
		Displayable current = display.getCurrent();
		// A null current screen is returned unchanged.
		if (current != null && !(current instanceof Screen)) {
			return (Displayable) currentView;
		}
		return current;
	}

	/**
	 * Synchronized so concurrent callers can't interleave the steps, which run in order: leave the
	 * old view if the ids differ, return if the displayed, current and requested ids all match,
	 * optionally push, record, then display. For example, with currentView id 5 displayed,
	 * requesting id 5 returns at once; requesting id 7 calls onLeave on 5, pushes if asked,
	 * records 7 and shows it.
	 */
	public static synchronized void changeView(Screen screen, boolean pushCurrent) {
		int screenId = screen.getScreenId();
		Logger.log("******ChangeView va a poner una vista de tipo " + screenId);

		Displayable currentScreen = (Displayable) screen;
		if (currentView != null && currentView.getScreenId() != screenId) {
			currentView.onLeave();
		}
		if (currentView != null && screen != null){
		// When a non-Screen is displayed, getCurrentScreen returns currentView itself, so the
		// first comparison then always holds.
		if (((Screen) getCurrentScreen()).getScreenId() == currentView
				.getScreenId() && currentView.getScreenId() == screen.getScreenId()) {
			Logger.log("ChangeView: Before return");
			return;
		}
		}
		if (pushCurrent == true) {
			ScreenStack.pushCurrent();
		}
		// Ids 27, 28 and 29 are shown but not recorded, so the next changeView compares against,
		// and may call onLeave on, the screen beneath them.
		if (screen.getScreenId() != 29
				&& screen.getScreenId() != 27
				&& screen.getScreenId() != 28) {
			currentView = screen;
		}
		// Only ids 0 through 40 reach display.setCurrent; any other id leaves the display as it
		// was, though currentView has already been updated.
		switch (screenId) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
			display.setCurrent(currentScreen);
			break;

		default:
			break;
		}

	}

	/**
	 * data holds the track vector at index 0 and the current StoredTrack at index 1. The ticker
	 * text is the track's name, the localized "by" and its album joined by spaces, e.g. "Intro by
	 * Live" when the localized word is "by".
	 */
	public final void showNowPlaying(Object[] data) {
		Vector trackList = (Vector) data[0];
		StoredTrack currentSong = (StoredTrack) data[1];
		NowPlayingCanvas.getInstance(trackList);
		NowPlayingCanvas.refresh();
		NowPlayingCanvas.restoreTitle();

		String space = " ";
		String by = Localizer.localize("by");
		getTicker().setString(
				(new StringBuffer().append(currentSong.name).append(space)
						.append(by).append(space).append(currentSong.album))
						.toString());
		NowPlayingCanvas.getInstance(null).setTicker(null);
	}

	public final void startScrobbleThread(Object[] data) {
		// The end time is taken when this runs; data carries the track and its start time as a
		// Long. The new thread replaces the reference in scrobbleThread without stopping an
		// earlier one.
		long endTime = (new Date()).getTime();
		StoredTrack track = (StoredTrack) data[0];
		Long startedAt = (Long) data[1];
		scrobbleThread = new ScrobbleThread(track, startedAt, endTime);
		scrobbleThread.start();
	}

	/**
	 * Same steps as startScrobbleThread, also stored in scrobbleThread.
	 */
	public final void startTrackThread(Object[] data) {
		long endTime = (new Date()).getTime();
		StoredTrack track = (StoredTrack) data[0];
		Long startedAt = (Long) data[1];
		scrobbleThread = new ScrobbleThread(track, startedAt, endTime);
		scrobbleThread.start();
	}

	public final void reportError(String message) {
		showError(message);

	}

	/**
	 * Puts the canvas in its stopped state and resets its time display.
	 */
	public final void refreshPlayerView() {
		NowPlayingCanvas.onStopped();
		NowPlayingCanvas.resetTime();
	}

	public final void onPlayerReady() {
		Logger.log("PlayerObserver: LocalPlayerReady ");
		NowPlayingCanvas.resetTime();
		NowPlayingCanvas.onStarted();
		NowPlayingCanvas.refresh();
	}

	public final void onPlayerStarted(boolean resuming) {
		NowPlayingCanvas.updateDuration();
		NowPlayingCanvas.onStarted();
		NowPlayingCanvas.refresh();

		// Only a fresh start, not a resume after pause, starts a TrackStartTask for MusicPlayer's
		// current track.
		if (resuming == false) {
			StoredTrack currentSong = MusicPlayer.getCurrentTrack();
			trackStartTask = new TrackStartTask(currentSong);
			trackStartTask.start();
		}
	}

	public final void onPlayerPaused() {
		Logger.log("PlayerObserver: LocalPlayerPaused ");
		NowPlayingCanvas.onStopped();
		NowPlayingCanvas.refresh();
	}

	public final void onPlayerStopped() {
		Logger.log("PlayerObserver: LocalPlayerStopped ");
		NowPlayingCanvas.onStopped();
		NowPlayingCanvas.refresh();
	}

	/**
	 * Once playerVisible becomes true it never returns to false: off the canvas it is forced true,
	 * and on the canvas a true value is returned as is. For example, a first call on the canvas at
	 * position 0 gives false; a later call at position 1500 gives true from then on.
	 */
	public static boolean isPlayerVisible() {
		if (currentView instanceof NowPlayingCanvas) {
			// Once visible it stays visible; otherwise it depends on the playback position
			if (playerVisible)
				return playerVisible;
			if (CanvasController.currentPosition() <= 0)
				playerVisible = false;
			else
				playerVisible = true;
		} else {
			playerVisible = true;
		}
		return playerVisible;
	}

	public final void onDeviceUnavailable() {

		// With an Alert on screen, playback is resumed at once; in every case interrupted ends up
		// true.
		if (display.getCurrent() instanceof Alert) {
			Logger.log("DeviceUnavailable, display is instance of Alert");
			MusicPlayer.resumePlayback();
		}
		if (!MusicPlayer.interrupted) {
			MusicPlayer.interrupted = true;
		}
	}

	public final void onResume() {
		MusicPlayer.resumePlayback();

	}

	/**
	 * Returns 0 until the splash canvas has been built.
	 */
	public static int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Exact match only; 240x300 or 320x240 returns false.
	 */
	public static boolean isScreen240x320() {
		if (screenWidth == 240 && screenHeight == 320) {
			return true;
		}
		return false;

	}

	public static boolean isScreen128x160() {
		if (screenWidth == 128 && screenHeight == 160) {
			return true;
		}
		return false;

	}

	/**
	 * Unlike openUrl, exits whatever platformRequest returns; if the request throws, the stack
	 * trace is printed and the app keeps running.
	 */
	public static void openPlatformUrlAndExit(String url) {
		try {
			midlet.platformRequest(url);
			midlet.exitMIDlet();
		} catch (ConnectionNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	public static boolean isNokiaPlatform() {
		boolean result = false;
		// A missing property (null) yields false; otherwise the result is true only when the value
		// starts with the fixed vendor prefix.
		String platform = System.getProperty("microedition.platform");
		if (platform != null && platform.startsWith("Nokia"))
			result = true;
		return result;
	}

}
