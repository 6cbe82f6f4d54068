/*
 * Shows a list of genre groups, each labelled with its name and album count, and sends the chosen
 * genre's artists or tracks on to other screens. setGenres fills the list from a Vector of
 * TrackGroup and keeps that Vector, so a row index is also an index into genres. The command set
 * depends on the mode flag. Browse mode offers open, play, shuffle, add-to-playlist and back.
 * Select mode adds the list's SELECT_COMMAND, which adds a whole genre to the playlist held by the
 * playlist tracks screen. commandAction dispatches by comparing the command object with each
 * field.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

public final class GenreList extends List implements Navigable, Screen, CommandListener
{
    private Command openCommand = null;
    private Command playGenreCommand = null;
    private Command shuffleGenreCommand = null;
    private Command addToPlaylistCommand = null;
    private Command backCommand = null;
    /**
     * Shared by every instance; setGenres applies it to each row it appends.
     */
    public static Font itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Holds the last Vector given to setGenres; row i of the list shows element i, and
     * getSelectedGenre relies on that match.
     */
    public Vector genres = null;

    /**
     * False means browse mode; it changes only through setSelectMode, and setGenres restores the
     * browse commands only while it is false.
     */
    private boolean selectionMode = false;

    public GenreList()
    {
        super(Localizer.localize("Genres"), List.IMPLICIT);

        createCommands();
        setFitPolicy(List.TEXT_WRAP_OFF);
        setCommandListener(this);
        setBrowseCommands();

        // The genres field is still null at this point, so this call leaves the list empty and
        // applies the browse commands again.
        this.setGenres(genres);
    }

    private void createCommands()
    {
        this.openCommand = new Command(Localizer.localize("Open"), Command.ITEM, 2);
        this.playGenreCommand = new Command(Localizer.localize("Play_Genre"), Command.ITEM, 2);
        this.shuffleGenreCommand = new Command(Localizer.localize("Shuffle_Genre"), Command.ITEM, 2);
        this.addToPlaylistCommand = new Command(Localizer.localize("Add_to_Playlist"), Command.ITEM, 2);
        this.backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
    }

    /**
     * The flag set here also decides what SELECT_COMMAND does in commandAction.
     */
    public final void setSelectMode(final boolean mode)
    {
        this.selectionMode = mode;
        if (selectionMode)
        {
            setSelectCommands();
        }
        else
        {
            setBrowseCommands();
        }
    }

    /**
     * Every command this screen can carry is removed before adding, so the resulting set is the
     * same whichever mode was active before.
     */
    private void setBrowseCommands()
    {
        this.removeCommand(SELECT_COMMAND);
        this.removeCommand(this.openCommand);
        this.removeCommand(this.playGenreCommand);
        this.removeCommand(this.addToPlaylistCommand);
        this.removeCommand(this.shuffleGenreCommand);
        this.removeCommand(this.backCommand);

        this.addCommand(this.openCommand);
        this.addCommand(this.playGenreCommand);
        this.addCommand(this.addToPlaylistCommand);
        this.addCommand(this.shuffleGenreCommand);
        this.addCommand(this.backCommand);
    }

    /**
     * Select mode keeps only select, open and back; play, shuffle and add-to-playlist are removed
     * and not added back.
     */
    private void setSelectCommands()
    {
        this.removeCommand(SELECT_COMMAND);
        this.removeCommand(this.openCommand);
        this.removeCommand(this.playGenreCommand);
        this.removeCommand(this.addToPlaylistCommand);
        this.removeCommand(this.shuffleGenreCommand);
        this.removeCommand(this.backCommand);

        this.addCommand(SELECT_COMMAND);
        this.addCommand(this.openCommand);
        this.addCommand(this.backCommand);
    }

    public final void setGenres(final Vector genres)
    {
        // Old rows are cleared before refilling; if genres is null the list simply stays empty.
        if (this.size() > 0)
        {
            deleteAll();
        }
        
        this.genres = genres;

        TrackGroup genre = null;

        if (genres != null)
        {
            int artistCount;
            int albumCount;
            int trackCount;
            String artistUnit;
            String albumUnit;
            String trackUnit;
            String genreDesc;

            // Each row is the name passed through Utils.defaultIfEmpty plus the album count and a
            // singular or plural unit: 1 album picks the localized "Album" key, while 0 or 3
            // albums pick "Albums".
            for (int i = 0; i < genres.size(); i++)
            {
                genre = (TrackGroup) genres.elementAt(i);
                artistCount = genre.artists.size();
                albumCount = genre.albums.size();
                trackCount = genre.tracks.size();

                if (artistCount == 1)
                {
                    artistUnit = Localizer.localize("Artist");
                }
                else
                {
                    artistUnit = Localizer.localize("Artists");
                }
                if (albumCount == 1)
                {
                    albumUnit = Localizer.localize("Album");
                }
                else
                {
                    albumUnit = Localizer.localize("Albums");
                }
                if (trackCount == 1)
                {
                    trackUnit = Localizer.localize("Track");
                }
                else
                {
                    trackUnit = Localizer.localize("Tracks");
                }
                genreDesc = Utils.defaultIfEmpty(genre.name) + " (" + albumCount + " " +  albumUnit + ")";
                this.append(genreDesc, null);
                this.setFont(i, GenreList.itemFont);
            }

            if (size() > 0)
            {
                // The first row is focused after each refill, so commands act on the first genre
                // until the user moves.
                this.setSelectedIndex(0, true);
            }
        }
        if (!selectionMode)
        {
            setBrowseCommands();
        }
    }

    public final void commandAction(final Command c, final Displayable s)
    {
        // Open, and SELECT_COMMAND in browse mode, both hand the genre's artists to the artist
        // list; nothing happens when no row is selected or the genre has no artists.
        if (c == openCommand)
        {
            final Vector artists = getSelectedArtists();
            if ((artists != null) && (artists.size() > 0))
            {
                AppController.artistList.setArtists(artists);
                AppController.changeView(AppController.artistList, true);
            }
        }
        else if (c == SELECT_COMMAND)
        {
            if (!selectionMode)
            {
                final Vector artists = getSelectedArtists();
                if ((artists != null) && (artists.size() > 0))
                {
                    AppController.artistList.setArtists(artists);
                    AppController.changeView(AppController.artistList, true);
                }
            }
            else
            {
                // In select mode all of the genre's tracks go into the playlist currently held by
                // the playlist tracks screen.
                final Vector selectedItems = getSelectedTracks();
                if ((selectedItems != null) && (selectedItems.size() > 0))
                {
                    Playlist.addTracks(AppController.playlistTracksScreen.playlist, selectedItems);
                    // unwind the screen stack back to the main menu
                    while (!(ScreenStack.pop() instanceof MainMenuScreen))
                    {
                    }
                    // By this point the loop has popped entries up to and including the first
                    // MainMenuScreen it met; showPrevious then works on the shortened stack.
                    ScreenStack.showPrevious();
                    // Both playlist screens are reloaded so they include the added tracks; the
                    // tracks screen gets its playlist looked up again by the same id.
                    AppController.playlistListScreen.setPlaylists(Playlist.getAll());
                    AppController.playlistTracksScreen.setPlaylist(Playlist.findById(AppController.playlistTracksScreen.playlist.id));
                    final String genreName = getSelectedGenre().name;

                    // The confirmation text names the genre and the target playlist and is
                    // scheduled with a 1000 ms argument.
                    AppController.scheduleInfo("All '" + genreName + "' " + Localizer.localize("Genre_Added") + " '" + AppController.playlistTracksScreen.playlist.name + "'", 1000L);
                }
            }
        }
        else if (c == playGenreCommand)
        {
            final Vector selectedItems = getSelectedTracks();
            if ((selectedItems != null) && (selectedItems.size() > 0))
            {
                MusicPlayer.play(selectedItems);
                NowPlayingCanvas.show(selectedItems);
            }
        }
        else if (c == shuffleGenreCommand)
        {
            final Vector selectedItems =  getSelectedTracks();
            if ((selectedItems != null) && (selectedItems.size() > 0))
            {
                // Playback starts with the genre's tracks in list order and the shuffle is applied
                // afterwards.
                MusicPlayer.play(selectedItems);
                MusicPlayer.shuffle();
                NowPlayingCanvas.show(selectedItems);
            }
        }
        else if (c == addToPlaylistCommand)
        {
            final Vector selectedItems = getSelectedTracks();
            if (selectedItems != null)
            {

                final String genreName = getSelectedGenre().name;
                // Both branches store the tracks as pending on the playlist list screen. When
                // playlists exist, that screen is shown directly. Otherwise this list is pushed
                // onto the stack and a confirm alert offering to create a playlist is shown.
                if (Playlist.getAll().size() > 0)
                {
                    AppController.playlistListScreen.setPendingTracks(selectedItems, "All '" + genreName + "' " + Localizer.localize("Genre_Added"));

                    AppController.playlistListScreen.setPlaylists(Playlist.getAll());
                    AppController.changeView(AppController.playlistListScreen, true);
                }
                else
                {

                    AppController.playlistListScreen.setPendingTracks(selectedItems, "All '" + genreName + "' " + Localizer.localize("Genre_Added"));
                    AppController.playlistListScreen.setPlaylists(Playlist.getAll());
                    final ConfirmAlert alert = new ConfirmAlert(Localizer.localize("There_is_not_any_playlist_Create_playlist?"), 9);
                    alert.setPendingItems(selectedItems, "All '" + genreName + "' " + Localizer.localize("Genre_Added"));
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

    /**
     * Returns null when no row is selected; otherwise returns the element at the same index in
     * genres, which is correct only while genres matches the rows appended by setGenres.
     */
    private TrackGroup getSelectedGenre()
    {
        TrackGroup genre = null;
        final int index = this.getSelectedIndex();
        if (index >= 0)
        {
            genre = (TrackGroup) genres.elementAt(index);
        }
        return genre;
    }

    /**
     * Returns the genre's own tracks Vector rather than a new one, so anything that changes the
     * result changes the genre.
     */
    private Vector getSelectedTracks()
    {
        Vector tracks = null;
        final TrackGroup genre = getSelectedGenre();
        if (genre != null)
        {
            tracks = genre.tracks;
        }
        return tracks;
    }

    private Vector getSelectedArtists()
    {
        Vector artists = null;
        final TrackGroup genre = getSelectedGenre();
        if (genre != null)
        {
            artists = genre.artists;
        }
        return artists;
    }

    public void onLeave() {}

    public ViewSpec getViewSpec()
    {
        // Type 9 is resolved by ViewSpec.toDisplayable to AppController.genreList.
        return new ViewSpec(9);
    }

    public int getScreenId()
    {
        return 9;
    }


}
