/*
 * Presents the top-level library menu of five categories. Opening an entry fills the matching
 * shared list screen held by AppController from the matching shared collection, then switches to
 * it. If no tracks are loaded yet, opening schedules a scan instead. setSubmenuMode switches
 * between the full menu and a Back-only variant without the Playlists row.
 */
package unnamed;

import com.dortebex.mobile.mystrands.MyStrandsMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MainMenuScreen extends List implements Navigable, Screen, CommandListener {

	private Command openCommand = null;
	private Command refreshCommand = null;
	private Command settingsCommand = null;
	private Command exitCommand = null;
	private Command backCommand = null;

	public MainMenuScreen() {
		// Item order fixes the indexes used in commandAction: 0 artists, 1 albums, 2 tracks, 3
		// genres, 4 playlists. Icons match by position.
		super(Localizer.localize("My_Music"),
			  List.IMPLICIT,
			  new String[] {
					Localizer.localize("Artists"),
					Localizer.localize("Albums"),
					Localizer.localize("Tracks"),
					Localizer.localize("Genres"),
					Localizer.localize("Playlists")
			  },
			  new Image[] {
					Icons.getArtist(),
					Icons.getAlbum(),
					Icons.getSong(),
					Icons.getGenres(),
					Icons.getPlaylists()
			  });
		initCommands();
		addCommand(this.openCommand);
		addCommand(this.refreshCommand);
        addCommand(this.settingsCommand);
        addCommand(this.exitCommand);
        addCommand(this.backCommand);
        setCommandListener(this);
        setSelectedFlags(new boolean[] {false, false, false, false, false, false});
        setFitPolicy(Choice.TEXT_WRAP_OFF);
        setTicker(AppController.getTicker());
	}

	private void initCommands() {
        openCommand = new Command(Localizer.localize("Open"), Command.ITEM, 2);
        refreshCommand = new Command(Localizer.localize("Refresh_library"), Command.ITEM, 2);
        settingsCommand = new Command(Localizer.localize("Settings"), Command.ITEM, 2);
        exitCommand = new Command(Localizer.localize("Exit"), Command.ITEM, 2);
        backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
    }

	public final void commandAction(final Command command, final Displayable displayable) {
		if (command == List.SELECT_COMMAND || command == openCommand) {
			// An empty AppController.tracks is taken as an unscanned library. Instead of opening a
			// list, the selected index goes to a ScanTask, run once on a new Timer after 500 ms.
			if (AppController.tracks.size() == 0) {
				Timer tmr = new Timer();
				tmr.schedule(new ScanTask(getSelectedIndex()), 500);
			}
			else {
				int selectedIdx = this.getSelectedIndex();
				switch(selectedIdx) {
				case 0:
					AppController.artistList.setArtists(AppController.artists);
					AppController.changeView(AppController.artistList, true);
					break;
				case 1:
					AppController.albumList.setContents(AppController.albums);
					AppController.changeView(AppController.albumList, true);
					break;
				case 2:
					AppController.trackListScreen.showTracks(AppController.tracks, false);
					AppController.changeView(AppController.trackListScreen, true);
					break;
				case 3:
					AppController.genreList.setGenres(AppController.genres);
					AppController.changeView(AppController.genreList, true);
					break;
				case 4:
					// Clearing the pending tracks puts the playlist screen in browse mode, where
					// selecting a playlist opens it rather than adding tracks to it.
					AppController.playlistListScreen.setPendingTracks(null, null);
					AppController.playlistListScreen.setPlaylists(Playlist.getAll());
					AppController.changeView(AppController.playlistListScreen, true);
				}
			}
		}
		else if (command == refreshCommand) {
			// A new ListOpener is created for every refresh and kept in AppController.listOpener.
			AppController.listOpener = new ListOpener(-1);
			AppController.listOpener.start();
		}
		else if (command == settingsCommand) {
			AppController.settingsForm = new SettingsForm(3);
			AppController.changeView(AppController.settingsForm, true);
		}
		else if (command == exitCommand) {
        	MyStrandsMIDlet.RequestExit();
        }
		else if (command == backCommand) {
			// One extra entry is popped only when the playlist tracks screen holds no items, so
			// Back then goes one screen further.
			if (AppController.playlistTracksScreen.size() == 0) ScreenStack.pop();
			ScreenStack.showPrevious();
		}
	}
	
	/**
	 * With true, only Back stays and the fifth row (Playlists) is deleted. With false, all five
	 * commands are removed and re-added in a fixed order, so the menu looks the same whatever
	 * state came before, and Playlists is appended back at index 4 if missing. Either way the
	 * first row ends up selected.
	 */
	public final void setSubmenuMode(final boolean enableBack) {
		if (enableBack) {
			this.removeCommand(this.openCommand);
			this.removeCommand(this.refreshCommand);
	        this.removeCommand(this.settingsCommand);
	        this.removeCommand(this.exitCommand);
			if ( this.size() == 5 ) this.delete( 4 );	        
	    }
	    else {
	    	this.removeCommand(this.openCommand);
	    	this.removeCommand(this.refreshCommand);
	        this.removeCommand(this.settingsCommand);
	        this.removeCommand(this.exitCommand);
	        this.removeCommand(this.backCommand);
	    	this.addCommand(this.openCommand);
	    	this.addCommand(this.refreshCommand);
	        this.addCommand(this.settingsCommand);
	        this.addCommand(this.exitCommand);
	        this.addCommand(this.backCommand);
	        if ( this.size() < 5 ) this.append( Localizer.localize( "Playlists" ), Icons.getPlaylists() );
	    }
		this.setSelectedIndex(0, true);
	}

	public final ViewSpec getViewSpec() {
		return new ViewSpec(6);
	}

	public final void onLeave() {
	}
	
	public final int getScreenId() {
		return 12;
	}
}
