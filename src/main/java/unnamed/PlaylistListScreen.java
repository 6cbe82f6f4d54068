/*
 * Lists stored playlists by id, each row showing a name and a track count, in two modes chosen by
 * pendingTracks. When pendingTracks is null, selecting opens a playlist and the play, shuffle and
 * delete commands act on the selected row. When it holds tracks, selecting adds them to the chosen
 * playlist. menuLevel records which command set is shown: the show methods only raise it, and
 * setPlaylists resets it to 0 before rebuilding.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

public final class PlaylistListScreen extends List implements CommandListener, Navigable, Screen {

	private Command playCommand = null;
	private Command shuffleCommand = null;
	private Command createCommand = null;
	private Command deleteCommand = null;
	private Command backCommand = null;

	public static Font listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Vector of Long ids in the same order as the rows, so a selected index maps straight to a
	 * playlist id.
	 */
	public Vector playlists = null;
	public Vector pendingTracks = null;
	/**
	 * Starts the info message shown after adding, giving label + " 'Road'" for a playlist named
	 * Road.
	 */
	public String pendingLabel = null;
	
	// How many commands are currently shown: 1 = create only, 2 = create/delete, 3 = all
	public int menuLevel = 0;

	public PlaylistListScreen() {
		super(Localizer.localize("Playlists"), List.IMPLICIT);
		initCommands();
        setFitPolicy(Choice.TEXT_WRAP_OFF);
		showCreateCommands();
		setCommandListener(this);
		setPlaylists(Playlist.getAll());
	}

	private void initCommands() {
		playCommand = new Command(Localizer.localize("Play_Playlist"), Command.ITEM, 2);
		shuffleCommand = new Command(Localizer.localize("Shuffle_Playlist"), Command.ITEM, 2);
		createCommand = new Command(Localizer.localize("Create"), Command.ITEM, 2);
		deleteCommand = new Command(Localizer.localize("Delete_Playlist"), Command.ITEM, 2);
		backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
	}
	
	/**
	 * With null tracks this does nothing, so the commands already shown stay in place.
	 */
	private void showPendingCommands() {
		if (pendingTracks != null) {
			removeCommand(playCommand);
	        removeCommand(shuffleCommand);
	        removeCommand(createCommand);
	        removeCommand(deleteCommand);
	        removeCommand(backCommand);
	        addCommand(backCommand);
		}
	}
	
	/**
	 * Each show method removes all five commands before adding its own set, so the add order sets
	 * the menu order. The level guard keeps the set from being downgraded or rebuilt again.
	 */
	private void showCreateCommands() {
		if (menuLevel < 1) {
			menuLevel = 1;
			removeCommand(playCommand);
	        removeCommand(shuffleCommand);
	        removeCommand(createCommand);
	        removeCommand(deleteCommand);
	        removeCommand(backCommand);
	        addCommand(createCommand);
	        addCommand(backCommand);
		}
	}
	
	private void showDeleteCommands() {
		// Skipped while tracks are pending, which keeps the Back-only set from
		// showPendingCommands. showCreateCommands has no such check.
		if (menuLevel < 2 && pendingTracks == null) {
			menuLevel = 2;
			removeCommand(playCommand);
	        removeCommand(shuffleCommand);
	        removeCommand(createCommand);
	        removeCommand(deleteCommand);
	        removeCommand(backCommand);
	        addCommand(createCommand);
	        addCommand(deleteCommand);
	        addCommand(backCommand);
		}
	}
	
	private void showAllCommands() {
		if (menuLevel < 3 && pendingTracks == null) {
			menuLevel = 3;
			removeCommand(playCommand);
	        removeCommand(shuffleCommand);
	        removeCommand(createCommand);
	        removeCommand(deleteCommand);
	        removeCommand(backCommand);
	        addCommand(playCommand);
	        addCommand(shuffleCommand);
	        addCommand(createCommand);
	        addCommand(deleteCommand);
	        addCommand(backCommand);
		}
	}

	public final void setPendingTracks(final Vector tracks, final String label) {
		pendingTracks = tracks;
		pendingLabel = label;
		showPendingCommands();
	}

	/**
	 * Rows are rebuilt from scratch. For playlist A with 0 tracks and B with 3, A raises the
	 * commands to create/delete and B to all of them, giving the rows "A (0 Tracks)" and "B (3
	 * Tracks)". Only a count of exactly 1 uses the singular word. A null or empty vector leaves
	 * Create and Back.
	 */
	public final void setPlaylists(final Vector playlistIds) {
		if (this.size() > 0) {
			deleteAll();
		}
		playlists = playlistIds;
		Playlist playlist = null;
		String name = null;
		String unit = null;
		long key = -1;
		int size = 0;
		menuLevel = 0;
		if (playlists != null) {
			if (playlists.size() > 0) {
				for (int i = 0; i < playlists.size(); i++) {
					this.showDeleteCommands();
					key = ((Long) playlists.elementAt(i)).longValue();
					playlist = Playlist.findById(key);
					name = playlist.name;
					size = playlist.getTracks().size();
					if (size > 0) {
						this.showAllCommands();
					}
					if (size == 1) unit = Localizer.localize("Track");
					else unit = Localizer.localize("Tracks");
					this.append(name + " (" + size + " " + unit + ")", Icons.getPlaylists());
					this.setFont(i, listFont);
				}
				if (size() > 0) this.setSelectedIndex(0, true);
			}
			else showCreateCommands();
		}
		else showCreateCommands();
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		// Resets every select-mode screen and the main menu to their normal state before leaving.
		// It drops the pending tracks so the next visit starts in browse mode.
		if (command == backCommand) {
			AppController.mainMenuScreen.setSubmenuMode(false);
			AppController.trackListScreen.setSelectMode(false);
			AppController.albumList.setSelectMode(false);
			AppController.artistList.setSelectMode(false);
			AppController.genreList.setSelectMode(false);
			pendingTracks = null;
			ScreenStack.showPrevious();
		}
		else if (command == createCommand) {
			CreatePlaylistScreen create = new CreatePlaylistScreen(pendingTracks, pendingLabel);
			AppController.changeView(create, true);
			// Cleared after the create screen has taken them, so returning here is in browse mode.
			pendingTracks = null;
			pendingLabel = null;
		}
		else {
			int idx = this.getSelectedIndex();
			long key = ((Long) playlists.elementAt(idx)).longValue();
			Vector tracks = null;
			Playlist playlist = Playlist.findById(key);
			if (playlist != null) {
				if (command == List.SELECT_COMMAND) {
					if (pendingTracks == null) {
						if (playlist.getTracks().size() > 0) {
							AppController.playlistTracksScreen.setPlaylist(playlist);
							AppController.changeView(AppController.playlistTracksScreen, true);
						}
						else {
							// An empty playlist is not opened. Instead, the alert is given the
							// playlist as its target and asks whether to add songs.
							ConfirmAlert dlg = new ConfirmAlert(Localizer.localize("Playlist_empty_Add_song?"), 13);
							dlg.playlistTarget = playlist;
							dlg.showAndWait();
						}
					}
					else {
						Playlist.addTracks(playlist, pendingTracks);
						ScreenStack.showPrevious();
						AppController.scheduleInfo(pendingLabel + " '" + playlist.name + "'", 1000);
						pendingTracks = null;
						pendingLabel = null;
					}
				}
				else if (command == playCommand) {
					tracks = playlist.getTracks();
					if (tracks != null) {
						if (tracks.size() > 0) {
							MusicPlayer.play(tracks);
							NowPlayingCanvas.show(tracks);
						}
					}
				}
				else if (command == shuffleCommand) {
					tracks = playlist.getTracks();
					if (tracks != null) {
						if (tracks.size() > 0) {
							MusicPlayer.play(tracks);
							// Playback starts on the list before the shuffle is applied, then the
							// now-playing screen opens.
							MusicPlayer.shuffle();
							NowPlayingCanvas.show(tracks);
						}
					}
				}
				else if (command == deleteCommand) {
					ConfirmAlert confirmScreen = new ConfirmAlert(Localizer.localize("Would_you_like_to_delete_selected_playlists?"), 5);
					// The playlist is handed to the alert as its target; nothing is removed on
					// this screen.
					confirmScreen.playlistTarget = playlist;
					confirmScreen.showAndWait();
				}
			}
		}
	}

	public final ViewSpec getViewSpec() {
		return new ViewSpec(3);
	}
	
	public final void onLeave() {
	}
	
	public final int getScreenId() {
		return 13;
	}
}
