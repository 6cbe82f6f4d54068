/*
 * Shows the playing track on a single shared GameCanvas, kept in the static instance field, whose
 * drawing, buttons, volume and time display belong to the static CanvasController. UP and DOWN
 * change the volume, short LEFT and RIGHT releases while seeking skip to the previous or next
 * track, held LEFT and RIGHT seek, and FIRE toggles pause on release. The soft-key commands swap
 * between a Play set and a Pause set as show, onStarted and onStopped report the player state.
 * Most static helpers use instance or controller without a null check, so create, getInstance or
 * show must run first.
 */
package unnamed;

import com.dortebex.mobile.mystrands.MyStrandsMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Screen displayed when tracks are being played.
 * Shows information about the track, as well as the controls for skipping, pausing and play.
 */
public final class NowPlayingCanvas extends GameCanvas implements CommandListener, Navigable, Screen
{
	/**
	 * Shared by every static helper; each constructor call replaces it with a controller bound to
	 * the new canvas.
	 */
	public static CanvasController controller = null;
	private static NowPlayingCanvas instance = null;
	
	/**
	 * Commands are static so each set switch removes and re-adds the same objects, and
	 * commandAction identifies them by reference; labels are localized once when the class loads.
	 */
	private static Command playCommand = new Command(Localizer.localize("Play"), Command.ITEM, 2);
	private static Command pauseCommand = new Command(Localizer.localize("Pause"), Command.ITEM, 2);
	private static Command myMusicCommand = new Command(Localizer.localize("My_Music"), Command.ITEM, 2);
	private static Command discoveryCommand = new Command(Localizer.localize("Discovery"), Command.ITEM, 2);
	private static Command whosListeningCommand = new Command(Localizer.localize("Who's_Listening"), Command.ITEM, 2);
	private static Command artistsRecsCommand = new Command(Localizer.localize("Artists_Recs"), Command.ITEM, 2);
	private static Command addToPlaylistCommand = new Command(Localizer.localize("Add_to_Playlist"), Command.ITEM, 2);
	private static Command friendsCommand = new Command(Localizer.localize("Friends"), Command.ITEM, 2);
	private static Command messagesCommand = new Command(Localizer.localize("Messages"), Command.ITEM, 2);
	private static Command tellFriendCommand = new Command(Localizer.localize("Tell_a_friend"), Command.ITEM, 2);
	private static Command settingsCommand = new Command(Localizer.localize("Settings"), Command.ITEM, 2);
	private static Command exitCommand = new Command(Localizer.localize("Exit"), Command.ITEM, 2);
	private static Command backCommand = new Command(Localizer.localize("Back"), Command.BACK, 0);
	
	public static boolean visible = false;
	
	/**
	 * True while the Pause command set is shown; the constructor sets it true so its
	 * showPlayCommands call passes the guard and installs the Play set.
	 */
	private boolean playMode;
	/**
	 * LEFT and RIGHT presses drive the seek buttons only while this is true, and a short release
	 * clears it before skipping a track.
	 */
	public static boolean seeking;
	/**
	 * Set by key repeats so keyReleased can tell a held LEFT or RIGHT, which finishes seeking,
	 * from a tap, which skips a track.
	 */
	public static boolean longPressed = false;
	
	
	
	
	public static void create()
	{
		instance = new NowPlayingCanvas(null);
	}
	
	/**
	 * Creates the instance on first call; afterwards a non-null vector replaces the controller's
	 * tracks and refreshes the track info, and null returns the existing instance unchanged.
	 */
	public static NowPlayingCanvas getInstance(Vector items)
	{
		if (instance == null)
		{
			instance = new NowPlayingCanvas(items);
		}
		else if (items != null)
		{
			controller.tracks = items;
			refresh();
		}
		return instance;
	}

	
	private NowPlayingCanvas(Vector items)
	{
		// Passing false to GameCanvas keeps key events flowing to keyPressed, keyRepeated and
		// keyReleased.
		super(false);
		super.setFullScreenMode(false);
		super.setTitle(Localizer.localize("Now_Playing"));
		
		playMode = true;
		seeking = false;
		
		showPlayCommands();
		setCommandListener(this);
		
		controller = new CanvasController(items, this);
		controller.initController(getWidth(), getHeight());
		
		controller.repaintAll();
	}
	
	/**
	 * Installs the Play set: all 13 commands are removed first so the order stays fixed, and the
	 * four track-related commands are added only when a current track exists. Calls while the Play
	 * set is already shown do nothing.
	 */
	private void showPlayCommands()
	{
		if (playMode)
		{
			playMode = false;
			
			removeCommand(playCommand);
			removeCommand(pauseCommand);
			removeCommand(myMusicCommand);
			removeCommand(discoveryCommand);
			removeCommand(artistsRecsCommand);
			removeCommand(whosListeningCommand);
			removeCommand(addToPlaylistCommand);
			removeCommand(friendsCommand);
			removeCommand(messagesCommand);
			removeCommand(tellFriendCommand);
			removeCommand(settingsCommand);
			removeCommand(exitCommand);
			removeCommand(backCommand);
			
			addCommand(playCommand);
			addCommand(myMusicCommand);
			
			if (MusicPlayer.getCurrentTrack() != null)
			{
				addCommand(discoveryCommand);
				addCommand(artistsRecsCommand);
				addCommand(whosListeningCommand);
				addCommand(addToPlaylistCommand);
			}
			
			addCommand(friendsCommand);
			addCommand(messagesCommand);
			addCommand(tellFriendCommand);
			addCommand(settingsCommand);
			addCommand(exitCommand);
			addCommand(backCommand);
		}
	}
	
	
	/**
	 * Installs the Pause set, which always includes the four track-related commands; does nothing
	 * when the Pause set is already shown.
	 */
	private void showPauseCommands()
	{
		if (!playMode)
		{
			playMode = true;
			
			removeCommand(playCommand);
			removeCommand(pauseCommand);
			removeCommand(myMusicCommand);
			removeCommand(discoveryCommand);
			removeCommand(artistsRecsCommand);
			removeCommand(whosListeningCommand);
			removeCommand(addToPlaylistCommand);
			removeCommand(friendsCommand);
			removeCommand(messagesCommand);
			removeCommand(tellFriendCommand);
			removeCommand(settingsCommand);
			removeCommand(exitCommand);
			removeCommand(backCommand);
			
			addCommand(pauseCommand);
			addCommand(myMusicCommand);
			addCommand(discoveryCommand);
			addCommand(artistsRecsCommand);
			addCommand(whosListeningCommand);
			addCommand(addToPlaylistCommand);
			addCommand(friendsCommand);
			addCommand(messagesCommand);
			addCommand(tellFriendCommand);
			addCommand(settingsCommand);
			addCommand(exitCommand);
			addCommand(backCommand);
		}
	}

	
	/**
	 * Repaint controller.
	 */
	public final void paint(Graphics g)
	{
		// Drawing goes into the off-screen buffer that the controller writes through
		// getCanvasGraphics; this paints that buffer.
		super.paint(g);
	}
	
	/**
	 * Sets canvas state based on title list.
	 */
	public static void refresh()
	{
		if (controller != null)
		{
			controller.refreshTrackInfo();
		}
	}
	

	/**
	 * Handles a key press.
	 */
	public final void keyPressed(int keyCode)
	{
		// Any action other than the four directions, FIRE included, only redraws the buttons; FIRE
		// acts on release.
		switch (getGameAction(keyCode))
		{
			case Canvas.UP:
				controller.volumeControl.increaseVolume();
				break;
			case Canvas.DOWN:
				controller.volumeControl.decreaseVolume();
				break;
			case Canvas.LEFT:
				if (seeking) controller.buttonFactory.pressButton(0);
			break;
			case Canvas.RIGHT:
				if (seeking) controller.buttonFactory.pressButton(1);
				break;
			default:
				controller.drawButtons(true);
		}
	}
	
	/**
	 * Handles the key repeat.
	 */
	public final void keyRepeated(int keyCode)
	{
		// Holding LEFT or RIGHT seeks in steps with false as the argument and marks longPressed;
		// keyReleased sends the final call with true. For example, holding RIGHT for three repeats
		// calls seekForward(false) three times, then seekForward(true) once on release, with no
		// track skip.
		switch (getGameAction(keyCode))
		{
			case Canvas.UP:
				controller.volumeControl.increaseVolume();
			break;
			case Canvas.DOWN:
				controller.volumeControl.decreaseVolume();
			break;
			case Canvas.LEFT:
				longPressed = true;
				MusicPlayer.seekBackward(false);
			break;
			case Canvas.RIGHT:
				longPressed = true;
				MusicPlayer.seekForward(false);
			break;
		}
	}
	
	/**
	 * Handles a key release.
	 */
	public final void keyReleased(int keyCode)
	{
		switch (getGameAction(keyCode))
		{
			case Canvas.LEFT:
				// This test runs before longPressed is cleared below; swapping the two blocks
				// would make a held key also skip a track.
				if (seeking && !longPressed)
				{
					seeking = false;
					NavButtons.goPrevious();
				}
				if (longPressed)
				{
					MusicPlayer.seekBackward(true);
					longPressed = false;
				}
				controller.buttonFactory.releaseButton(0);
			break;
			case Canvas.RIGHT:
				if (seeking && !longPressed)
				{
					seeking = false;
					NavButtons.goNext();
				}
				if (longPressed)
				{
					MusicPlayer.seekForward(true);
					longPressed = false;
				}
				controller.buttonFactory.releaseButton(1);
			break;
			case Canvas.FIRE:
				NavButtons.togglePause();
			break;
			default:
		}
		controller.drawButtons(true);
	}

	/**
	 * Hands the GameCanvas off-screen graphics to the controller and widgets; nothing shows until
	 * flushGraphics is called.
	 */
	public final Graphics getCanvasGraphics()
	{
		return getGraphics();
	}
	
	/**
	 * Handles user commands.
	 */
	public final void commandAction(Command cmd, Displayable disp)
	{
		// Play and Pause both toggle; only the command set on screen decides which label the user
		// sees.
		if (cmd == playCommand)
		{
			NavButtons.togglePause();
		}
		else if (cmd == pauseCommand)
		{
			NavButtons.togglePause();
		}
		else if (cmd == myMusicCommand)
		{
			AppController.mainMenuScreen.setSubmenuMode(false);
			AppController.changeView(AppController.mainMenuScreen, true);
		}
		else if (cmd == discoveryCommand)
		{
			StoredTrack track = MusicPlayer.getCurrentTrack();
			AppController.discoveryScreen.setCurrentTrack(track, false);
		}
		else if (cmd == whosListeningCommand)
		{
			StoredTrack track = MusicPlayer.getCurrentTrack();
			AppController.listeningUsersScreen.loadForTrack(track, false);
		}
		else if (cmd == artistsRecsCommand)
		{
			StoredTrack track = MusicPlayer.getCurrentTrack();
			if (track == null)
			{
				AppController.artistRecsScreen.setCurrentArtist(null, false);
				return;
			}
			Artist artist = track.toArtist();
			AppController.artistRecsScreen.setCurrentArtist(artist, false);
		}
		else if (cmd == addToPlaylistCommand)
		{
			StoredTrack current = MusicPlayer.getCurrentTrack();
			Vector pending = new Vector();
			pending.addElement(current);
			Vector playlists = Playlist.getAll();
			// With no playlists the user is asked to create one, and this canvas is pushed so the
			// alert can return here; otherwise the playlist screen opens with the current track
			// pending.
			if (playlists.size() <= 0)
			{
				AppController.playlistListScreen.setPendingTracks(pending, Localizer.localize("Song_Added"));
				AppController.playlistListScreen.setPlaylists(Playlist.getAll());
				ConfirmAlert alert = new ConfirmAlert(Localizer.localize("There_is_not_any_playlist_Create_playlist?"), 9);
				alert.setPendingItems(pending, Localizer.localize("Song_Added"));
				ScreenStack.push(this);
				alert.showAndWait();
			}
			else
			{
				AppController.playlistListScreen.setPendingTracks(pending, Localizer.localize("Song_Added"));
				AppController.playlistListScreen.setPlaylists(Playlist.getAll());
				AppController.changeView(AppController.playlistListScreen, true);
			}
		}
		else if (cmd == friendsCommand)
		{
			AppController.friendsScreen.loadFriends(false,false);
		}
		else if (cmd == messagesCommand)
		{
			AppController.messageListScreen.refresh(false);
		}
		else if (cmd == settingsCommand)
		{
			AppController.settingsForm = new SettingsForm(3);
			AppController.changeView(AppController.settingsForm, true);
		}
		else if (cmd == tellFriendCommand)
		{
			AppController.changeView(new ShareForm(), true);
		}
		else if (cmd == exitCommand)
		{
			MyStrandsMIDlet.RequestExit();
		}
		else if (cmd == backCommand)
		{
			ScreenStack.showPrevious();
		}
	}
	
	/**
	 * Initializes the controller.
	 */
	public static void show(Vector items)
	{
		// The returned object is the same instance; the command set is chosen by whether
		// MusicPlayer has a current track before the view changes.
		instance = NowPlayingCanvas.getInstance(items);
		
		if (MusicPlayer.getCurrentTrack() != null)
		{
			instance.showPauseCommands();
		}
		else
		{
			instance.showPlayCommands();
		}
		AppController.changeView(instance, true);
	}
	
	/**
	 * Set stopped mode: offer Play and hold the time.
	 */
	public static void onStopped()
	{
		instance.showPlayCommands();
		controller.pauseTime();
	}
	
	/**
	 * Set playing mode: offer Pause and run the time.
	 */
	public static void onStarted()
	{
		instance.showPauseCommands();
		controller.continueTime();
	}
	
	/**
	 * Returns a new dialog for this screen.
	 */
	public final ViewSpec getViewSpec()
	{
		return new ViewSpec(12);
	}

	public static void resetTime()
	{
		controller.timeFactory.resetElapsed();
		controller.timeFactory.showDuration();
	}
	
	public static void updateDuration()
	{
		controller.timeFactory.showDuration();
	}

	public final int getScreenId()
	{
		return 20;
	}

	public final void onLeave()
	{
		
	}
	
	/**
	 * Calling getInstance with null builds the canvas if needed without touching the tracks; the
	 * title is set only when it differs.
	 */
	public static void restoreTitle()
	{
		String title = Localizer.localize("Now_Playing");
		NowPlayingCanvas inst = NowPlayingCanvas.getInstance(null);
		if (!inst.getTitle().equals(title))
		{
			inst.setTitle(title);
		}
	}
	
	public final void showNotify()
	{
		visible = true;
	}
	
	public final void hideNotify()
	{
		visible = false;
	}
}
