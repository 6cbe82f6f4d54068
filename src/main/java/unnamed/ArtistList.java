/*
 * Shows artists as an implicit list and turns the chosen one into actions: open its albums, play
 * or shuffle its tracks, or add them to a playlist. There are two command sets. Browse mode offers
 * all actions. Select mode offers open, back and select, and there the select command adds the
 * artist's tracks to the playlist held by the playlist tracks screen. The artists vector is kept
 * in step with the list rows, so a selected index maps straight to an Artist. Navigation goes
 * through AppController views and ScreenStack.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

public final class ArtistList extends List implements Navigable, Screen, CommandListener
{
	private Command openCommand = null;
	private Command playCommand = null;
	private Command shuffleCommand = null;
	private Command addToPlaylistCommand = null;
	private Command backCommand = null;
	
	/**
	 * Shared by all rows; setFont is applied per entry as each artist is appended.
	 */
	public static Font ARTIST_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private boolean selectMode = false;
	
	public ArtistList()
	{
		super(Localizer.localize("Artists"), List.IMPLICIT);
		createCommands();
		setFitPolicy(List.TEXT_WRAP_OFF);
		setCommandListener(this);
		updateBrowseCommands();
		
		// The artists field is still null here, so this only clears the list and installs the
		// browse commands.
		setArtists(artists);
	}
	
	private void createCommands()
	{
		openCommand = new Command(Localizer.localize("Open"), Command.ITEM, 2);
		playCommand = new Command(Localizer.localize("Play_Artist"), Command.ITEM, 2);
		shuffleCommand = new Command(Localizer.localize("Shuffle_Artist"), Command.ITEM, 2);
		addToPlaylistCommand = new Command(Localizer.localize("Add_to_Playlist"), Command.ITEM, 2);
		backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
	}
	
	public void setSelectMode(boolean mode)
	{
		selectMode = mode;
		if (selectMode)
			updateSelectCommands();
		else
			updateBrowseCommands();
	}
	
	private void updateBrowseCommands()
	{
		// Removing every command before adding keeps repeated calls from stacking duplicates and
		// fixes the command order.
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
	
	private void updateSelectCommands()
	{
		removeCommand(SELECT_COMMAND);
		removeCommand(openCommand);
		removeCommand(playCommand);
		removeCommand(addToPlaylistCommand);
		removeCommand(shuffleCommand);
		removeCommand(backCommand);
		addCommand(openCommand);
		addCommand(backCommand);
		addCommand(SELECT_COMMAND);
	}
	
	public Vector artists = null;
	
	/**
	 * Rebuilds the rows from scratch and keeps the given vector itself, not a copy, so row i
	 * corresponds to element i. A null vector leaves an empty list, and the first row is selected
	 * whenever any exist.
	 */
	public void setArtists(Vector artistList)
	{
		if (this.size() > 0)
			deleteAll();
		
		artists = artistList;
		if (artists != null)
		{
			for (int i = 0; i < artistList.size(); i++)
			{
				Artist artist = (Artist)artistList.elementAt(i);
				int albumCount = artist.songs.size();
				int trackCount = artist.albums.size();
				
				// the labels are looked up but not shown
				String unit = "";
				if (albumCount == 1)
					unit = Localizer.localize("Album");
				else
					unit = Localizer.localize("Albums");
				
				if (trackCount == 1)
					unit = Localizer.localize("Track");
				else
					unit = Localizer.localize("Tracks");
				
				append(Utils.defaultIfEmpty(artist.name), null);
				this.setFont(i, ARTIST_FONT);
			}
			
			if (this.size() > 0) this.setSelectedIndex(0, true);
		}
		
		// In select mode the select command set stays installed.
		if (!selectMode)
			updateBrowseCommands();
	}
	
	public void commandAction(Command c, Displayable d)
	{
		if (c == openCommand)
		{
			Vector albums = null;
			
			albums = getSelectedAlbums();
			
			if (albums != null && albums.size() > 0)
			{
				AppController.albumList.setContents(albums);
				AppController.changeView(AppController.albumList, true);
			}
			
		}
		else if (c == SELECT_COMMAND)
		{
			// Outside select mode the select key behaves like Open.
			if (!selectMode)
			{
				Vector albums = null;
				
				albums = getSelectedAlbums();
				
				if (albums != null && albums.size() > 0)
				{
					AppController.albumList.setContents(albums);
					AppController.changeView(AppController.albumList, true);
				}
			}
			else
			{
				Vector tracks = null;
				
				tracks = getSelectedTracks();
				
				if (tracks != null && tracks.size() > 0)
				{
					Playlist.addTracks(AppController.playlistTracksScreen.playlist, tracks);
					// Unwinds the screen stack until a MainMenuScreen has been popped, then shows
					// the screen below it.
					while (!(ScreenStack.pop() instanceof MainMenuScreen))
						continue;
					ScreenStack.showPrevious();
					
					AppController.playlistListScreen.setPlaylists(Playlist.getAll());
					// Reloads the playlist by id so the tracks screen shows the tracks just added.
					AppController.playlistTracksScreen.setPlaylist(Playlist.findById(AppController.playlistTracksScreen.playlist.id));
					
					AppController.scheduleInfo(Localizer.localize("Artist_Added") + " '" + AppController.playlistTracksScreen.playlist.name + "'", 1000);
				}
			}
		}
		else if (c == playCommand)
		{
			Vector tracks = null;
			
			tracks = getSelectedTracks();
			
			if (tracks != null && tracks.size() > 0)
			{
				// The now-playing canvas is shown with the same vector handed to the player; the
				// shuffle branch below calls shuffle only after play has been given the tracks.
				MusicPlayer.play(tracks);
				NowPlayingCanvas.show(tracks);
			}
		}
		else if (c == shuffleCommand)
		{
			Vector tracks = null;
			
			tracks = getSelectedTracks();
			
			if (tracks != null && tracks.size() > 0)
			{
				MusicPlayer.play(tracks);
				MusicPlayer.shuffle();
				NowPlayingCanvas.show(tracks);
			}
		}
		else if (c == addToPlaylistCommand)
		{
			Vector tracks = null;
			
			tracks = getSelectedTracks();
			
			if (tracks != null)
			{
				// Either way the tracks are parked on the playlist list screen; with no playlists
				// the user is asked to create one (action 9), which receives the same tracks.
				if (Playlist.getAll().size() > 0)
				{
					AppController.playlistListScreen.setPendingTracks(tracks, Localizer.localize("Artist_Added"));
					AppController.playlistListScreen.setPlaylists(Playlist.getAll());
					AppController.changeView(AppController.playlistListScreen, true);
					
				}
				else
				{
					AppController.playlistListScreen.setPendingTracks(tracks, Localizer.localize("Artist_Added"));
					AppController.playlistListScreen.setPlaylists(Playlist.getAll());
										
					
					ConfirmAlert alert = new ConfirmAlert(
							Localizer.localize("There_is_not_any_playlist_Create_playlist?"),
						9);
					alert.setPendingItems(tracks, Localizer.localize("Artist_Added"));
					// Pairs with ConfirmAlert action 9, whose No answer pops the stack.
					ScreenStack.push(this);
					alert.showAndWait();
				}
			}
		}
		else if (c == backCommand)
		{
			ScreenStack.showPrevious();
		}
		
	}
	
	private Artist getSelectedArtist()
	{
		Artist artist = null;
		// getSelectedIndex returns -1 on an empty list, which yields null here.
		int index = getSelectedIndex();
		if (index >= 0)
		{
			artist = (Artist)artists.elementAt(index);
		}
		return artist;
	}
	
	private Vector getSelectedTracks()
	{
		Vector tracks = null;
		Artist selectedArtist = getSelectedArtist();
		if (selectedArtist != null)
		{
			tracks = selectedArtist.albums;
		}
		return tracks;
	}

	private Vector getSelectedAlbums()
	{
		Vector albums = null;
		Artist selectedArtist = getSelectedArtist();
		if (selectedArtist != null)
		{
			albums = selectedArtist.songs;
		}
		return albums;
	}
	
	public ViewSpec getViewSpec() {
		return new ViewSpec(2);
	}
	
	public int getScreenId()
	{
		return 3;
	}

	public void onLeave()
	{
	}
	
}
