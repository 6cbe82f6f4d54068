package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Shows a list of albums with its corresponding labels.
 * The operations read from this list depends on the album-list mode,
 * i.e. normal or select.
 */
public final class AlbumList extends List implements Navigable, Screen, CommandListener {
	/** Use to open the tracks of albums */
	private Command 	openCommand = null;
		
	/** Plays the current album */
	private Command		playCommand = null;
	/** Play the album in shuffle mode. */
	private Command		shuffleCommand = null;
	/** Adds this album to the current playlist */
	private Command		addToPlaylistCommand = null;
	private Command 	backCommand = null;


	/** Font for list items. */
	public static Font 	listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);	

	/** The albums shown, one per item */
	public Vector 		albums = null;
	
	/** 
	 * flag signaling if the list is used as navigator or selector.
	 */
	private boolean		selectMode = false;

	// =======================================================
	// INIT
	// =======================================================
	
	/** 
	 * Constructor for the AlbumList object.
	 */
    public AlbumList() {
    	// IMPLICIT mode makes choosing an item fire SELECT_COMMAND to the listener, which is why
    	// commandAction handles SELECT_COMMAND as well as its own commands.
    	super(Localizer.localize("Albums"), Choice.IMPLICIT);
		
		// Must run before showNormalCommands, which adds and removes these fields; before this
		// they are all null.
		createCommands();
		
		setFitPolicy(Choice.TEXT_WRAP_OFF);
		
		// Make sure we receive events to handle the visual feedback (selection changes, etc.)
		setCommandListener(this);
    	
    	// setContents below installs the normal commands again while not in select mode; this call
    	// gives the screen its commands from the start.
    	showNormalCommands();
		
		// Initialize the list without any data.
		setContents(albums);
    }
	
	private void createCommands() {
		openCommand = new Command(Localizer.localize("Open"), Command.ITEM, 2);
		playCommand	= new Command(Localizer.localize("Play_Album"), Command.ITEM, 2);
		shuffleCommand = new Command(Localizer.localize("Shuffle_Album"), Command.ITEM, 2);
		addToPlaylistCommand = new Command(Localizer.localize("Add_to_Playlist"), Command.ITEM, 2);
		backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
	}
	
	
	/**
	 * Sets this component mode, i.e. navigator or selector.
	 * @param selectMode TRUE makes it a selector.
	 */
	public final void setSelectMode(boolean selectMode) { 
		// Passing false only records the mode; the normal commands come back at the next
		// setContents.
		this.selectMode = selectMode;
		
		if(selectMode)
			showSelectCommands();
	}
	
	
	/**
	 * Every command is removed first, so the screen ends up with exactly the normal set whichever
	 * mode it was in before.
	 */
	private void showNormalCommands() {
		removeCommand(SELECT_COMMAND);
		removeCommand(openCommand);
		removeCommand(playCommand);
		removeCommand(addToPlaylistCommand);
		removeCommand(shuffleCommand);		
		removeCommand(backCommand);
		
		addCommand(openCommand);
		addCommand(playCommand);
		addCommand(addToPlaylistCommand);
		addCommand(shuffleCommand);		
		addCommand(backCommand);
	}
	
	/**
	 * Select mode offers only select, open and back; play, shuffle and add-to-playlist are
	 * dropped.
	 */
	private void showSelectCommands() {
		removeCommand(SELECT_COMMAND);
		removeCommand(openCommand);
		removeCommand(playCommand);
		removeCommand(addToPlaylistCommand);
		removeCommand(shuffleCommand);
		removeCommand(backCommand);
		
		addCommand(SELECT_COMMAND);
		addCommand(openCommand);
		addCommand(backCommand);		
	}
	
	
	/**
	 * Fills the list with the given albums.
	 * @param data the albums
	 */
	public final void setContents(Vector data) {
		
		
		if(size() > 0)
			deleteAll();
			
		// Item i of the list always stands for albums.elementAt(i); getSelectedAlbum relies on
		// this, so items must be appended in vector order.
		albums = data;		
		Logger.log("MSAlbumList - setContents 1");
		if(albums != null) {
			Image icon = null;
			
			Logger.log("MSAlbumList - setContents 2");
			for(int i = 0; i < data.size() ; i++)
			{
				Logger.log("MSAlbumList - setContents 2.1");
				StoredTrack item;
				// The art hash is that of the first track with a non-empty hash; if none has one
				// it is the last track's hash, and "" for an album with no tracks.
				String hash = "";
				
				Album album = (Album)data.elementAt(i);
				
				Logger.log("MSAlbumList - setContents 2.2");
				for(int y = 0; y < album.tracks.size(); y++)
				{
					Logger.log("MSAlbumList - setContents 2.4");
					item = (StoredTrack) album.tracks.elementAt(y);
					hash = item.hash;
					
					Logger.log("MSAlbumList - setContents 2.5");
					if(!Utils.isEmpty(hash))
					{
						break;
					}
				}
								
				Logger.log("setContents - antes");
				// Called even when hash is empty.
				icon = AppController.imageStore.getAlbumArt(hash); // Global art
				Logger.log("setContents - despues");
				
				append(Utils.defaultIfEmpty(album.name), icon);
				// Index i matches the item just appended because the list was emptied above.
				setFont(i, listFont);	
			}
			Logger.log("MSAlbumList - setContents 3");
			// With no albums nothing is selected and getSelectedIndex returns -1.
			if(size() > 0)
				setSelectedIndex(0, true);
		}
		
		// In select mode the commands are left as setSelectMode set them.
		if(!selectMode)
			showNormalCommands();
	
		Logger.log("MSAlbumList - setContents end");
	}
	
	/**
	 * Rebuilds the items from the current albums, adding the artist and, when non-empty, the first
	 * track's genre field, e.g. "X (Y, Z)". The selection is not restored. Every album needs at
	 * least one track, since elementAt(0) throws on an empty one.
	 */
	public final void refreshLabels() {
		if(size() > 0)
			deleteAll();
			
		if(albums != null) {
			Image icon = null;
			
			StoredTrack track;
			
			Album album;
			String hash;
			String year;
			
			for(int i = 0; i < albums.size(); i++) {
				hash = "";	
				
				album = (Album)albums.elementAt(i);
				
				track = (StoredTrack)album.tracks.elementAt(0);
				year = track.genre;
				
				// take art from the first track that has one
				for(int x = 0; x < album.tracks.size(); x++)
				{
					track = (StoredTrack)album.tracks.elementAt(x);
					hash = track.hash;
					
					if(!Utils.isEmpty(hash))
					{
						break;
					}
				}
								
				icon = AppController.imageStore.getAlbumArt(hash); // Global art
				
				if(!Utils.isEmpty(year))
				{
					append(Utils.defaultIfEmpty(album.name) + " (" + album.artistName + ", " + year + ")", icon);
				}
				else
				{
					append(Utils.defaultIfEmpty(album.name) + " (" + album.artistName + ")", icon);
				}
				
				setFont(i, listFont);	
			}
		}
	}
	
	// ---------------------------------------------------------------------------
	// Command actions.
	// ---------------------------------------------------------------------------	
	public final void commandAction(Command c, Displayable d) {
		// Open: Display songs for the current album.
		if (c == openCommand) {
			Vector songs = null;
			if( (songs = getSelectedTracks()) != null && songs.size() > 0)
			{
				AppController.trackListScreen.showTracks(songs, true); // show all	
				AppController.changeView(AppController.trackListScreen, true);
			}
			
		}

		else if(c == SELECT_COMMAND) {
			// Navigator mode.
			if(!selectMode) {	
				Vector songs = null;
				// In navigator mode selecting an item does the same as Open.
				if( (songs = getSelectedTracks()) != null && songs.size() > 0)
				{
					AppController.trackListScreen.showTracks(songs, true); // show all	
					AppController.changeView(AppController.trackListScreen, true);
				}
			}
			// Selector mode.
			else {
				Vector songs = null;
				if( (songs = getSelectedTracks()) != null && songs.size() > 0)
				{	
					// The whole album is added to the playlist being edited.
					Playlist.addTracks(AppController.playlistTracksScreen.playlist, songs);						
									
					// Drop screens until the main menu is reached.
					while( !(ScreenStack.pop() instanceof MainMenuScreen) )
						;
					
					ScreenStack.showPrevious(); // this view may be an extended screen
					
					// Both playlist screens are reloaded so they show the added tracks; the
					// playlist is read again by its id.
					AppController.playlistListScreen.setPlaylists(Playlist.getAll()); // to refresh the contents
					
					AppController.playlistTracksScreen.setPlaylist(Playlist.findById(AppController.playlistTracksScreen.playlist.id));
					
					AppController.scheduleInfo(Localizer.localize("Album_Added") + " '" + AppController.playlistTracksScreen.playlist.name + "'", 1000);
				}
			}
			return;
		}
		//////////////
		else if (c == playCommand) { // play entire album
			Vector songs = null;
			if( (songs = getSelectedTracks()) != null && songs.size() > 0)
			{
				MusicPlayer.play(songs);					
				NowPlayingCanvas.show(songs);
			}
		}		
		else if (c == shuffleCommand) { // play entire album in shuffle mode
			Vector songs = null;
			if( (songs = getSelectedTracks()) != null && songs.size() > 0)
			{
				NowPlayingCanvas.show(songs);
				// shuffle comes after play, once the album's tracks have been handed to the
				// player.
				MusicPlayer.play(songs);					
				MusicPlayer.shuffle();
			}
		}
		// Adds the album to a playlist, offering to create one if there is none.
		else if(c == addToPlaylistCommand) {
			Vector songs = null;
			// Unlike the other commands, an album with no tracks is still passed on here.
			if( (songs = getSelectedTracks()) != null )
			{
				// Choose a playlist to put the songs in.
				if (Playlist.getAll().size() > 0) {
					AppController.playlistListScreen.setPendingTracks(songs, Localizer.localize("Album_Added"));
					AppController.playlistListScreen.setPlaylists(Playlist.getAll());
					AppController.changeView(AppController.playlistListScreen, true);
				} else {
					// There is no playlist, ask to create one and then
					// put the songs in it.
					AppController.playlistListScreen.setPendingTracks(songs, Localizer.localize("Album_Added"));
					AppController.playlistListScreen.setPlaylists(Playlist.getAll());
					
					ConfirmAlert createPlaylist = 
						new ConfirmAlert(Localizer.localize("There_is_not_any_playlist_Create_playlist?"), 9);
					
					createPlaylist.setPendingItems(songs, Localizer.localize("Album_Added"));
					// This screen is pushed before the alert is shown, so it sits on the screen
					// stack beneath it.
					ScreenStack.push(this);
					createPlaylist.showAndWait();					
				}
			}
		}
		// Exit.
		else if (c == backCommand) {
			ScreenStack.showPrevious();
		}
	}	
	
	/**
	 * Gets the currently selected album.
	 * @return the current album or NULL if there is no album selected.
	 */
	private Album getSelectedAlbum() {
		Album album = null;
		int index;
		// getSelectedIndex is -1 when nothing is selected; any other index must be valid in
		// albums.
		if((index = getSelectedIndex()) >= 0)
			album = (Album)albums.elementAt(index);
			
		return album;
	}
	
	/**
	 * Gets the songs for the current album.
	 * @return Vector with the tracks or null if there are no tracks in the current album.
	 */
	private Vector getSelectedTracks() {
		Vector songs = null;	
		Album album;
		if( (album = getSelectedAlbum()) != null) {		
			// This is the album's own tracks Vector, not a new one.
			songs = album.tracks;
		}
		
		return songs;
	}

	public final ViewSpec getViewSpec() {
		return new ViewSpec(1);
	}
	
	// ======================================================================
	// Screen
	// ======================================================================
	public final int getScreenId() {
		return 2;
	}

	public final void onLeave() {}
}
