/*
 * Shows a list of tracks and acts on the selected one: play the queue starting at it, shuffle all,
 * add it to a playlist or remove it from the library. showTracks fills the rows from a vector that
 * stays shared as the tracks field, and it picks either the main or the search command set. In
 * select mode, set by setSelectMode, the list instead picks one track for the playlist held by
 * AppController.playlistTracksScreen. After that pick, the screen stack is unwound and the
 * playlist screens are refreshed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

/**
 * Track list screen
 */
public final class TrackListScreen extends List implements CommandListener, Navigable, Screen
{
    private Command cmdPlay = null;
    private Command cmdShuffleAll = null;
    private Command cmdAddToPlaylist = null;
    private Command cmdRemoveFromLibrary = null;
    private Command cmdBack = null;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * The vector last passed to showTracks, stored as is; row i shows element i, and every command
     * indexes it with the list selection.
     */
    public Vector tracks = null;
    /**
     * While true, the only commands are Select and Back, and showTracks leaves them in place.
     */
    private boolean selectMode = false;
    
    /**
     * Construct and initialize form
     */
    public TrackListScreen()
    {
        super(Localizer.localize("Tracks"), List.IMPLICIT);
        createCommands();
        setFitPolicy(Choice.TEXT_WRAP_OFF);
        setCommandListener(this);
        setMainCommands();
        // tracks is still null here, so the list starts empty with the main commands.
        showTracks(tracks, false);
    }

    /**
     * Create commands
     */
    private void createCommands()
    {
    	cmdPlay = new Command(Localizer.localize("Play"), Command.ITEM, 2);
    	cmdShuffleAll = new Command(Localizer.localize("Shuffle_All_Songs"), Command.ITEM, 2);
        cmdAddToPlaylist = new Command(Localizer.localize("Add_to_Playlist"), Command.ITEM, 2);
        cmdRemoveFromLibrary = new Command(Localizer.localize("Remove_From_Library"), Command.ITEM, 2);
    	cmdBack = new Command(Localizer.localize("Back"), Command.BACK, 2);
    }

    /**
     * Set main commands
     */
    private void setMainCommands()
    {
        // Each command set first removes all commands and then adds its own, so the menu order is
        // the add order and nothing is listed twice.
        removeCommand(SELECT_COMMAND);
    	removeCommand(cmdPlay);
    	removeCommand(cmdShuffleAll);
        removeCommand(cmdAddToPlaylist);
        removeCommand(cmdRemoveFromLibrary);
    	removeCommand(cmdBack);
    	addCommand(cmdPlay);
    	addCommand(cmdShuffleAll);
        addCommand(cmdAddToPlaylist);
        addCommand(cmdRemoveFromLibrary);
    	addCommand(cmdBack);
    }

    /**
     * Set secondary commands
     */
    private void setSecondaryCommands()
    {
        // The search set lacks Remove From Library and lists Add to Playlist before Shuffle.
        removeCommand(SELECT_COMMAND);
    	removeCommand(cmdPlay);
        removeCommand(cmdAddToPlaylist);
    	removeCommand(cmdShuffleAll);
        removeCommand(cmdRemoveFromLibrary);
    	removeCommand(cmdBack);
        addCommand(cmdPlay);
        addCommand(cmdAddToPlaylist);
    	addCommand(cmdShuffleAll);
    	addCommand(cmdBack);
    }

    /**
     * Switch selection mode
     * @param selMode
     */
    public final void setSelectMode(final boolean selMode)
    {
        this.selectMode = selMode;
        
        // Turning select mode off changes no commands; the next showTracks call restores the main
        // or search set.
        if (selectMode)
        {
            setSelectCommands();            
        }
    }

    /**
     * Set select commands
     */
    private void setSelectCommands()
    {
        removeCommand(SELECT_COMMAND);
        removeCommand(cmdPlay);
        removeCommand(cmdAddToPlaylist);
        removeCommand(cmdShuffleAll);
        removeCommand(cmdRemoveFromLibrary);
        removeCommand(cmdBack);
        // Adding SELECT_COMMAND back makes selecting a row reach commandAction, where it is
        // handled like Play.
        addCommand(SELECT_COMMAND);
        addCommand(cmdBack);
    }
    
    /**
     * Fill the list with data from the vector
     * @param data
     * @param searchCommands
     */
    public final void showTracks(final Vector data, final boolean searchCommands)
    {
        //delete old items
        if (size() > 0)
        {
            deleteAll();
        }
        tracks = data;

        //add new items to the list
        if (tracks != null)
        {
            StoredTrack track = null;
            String trackText = "";
            
            for (int i = 0; i < tracks.size(); i++)
            {
                track = (StoredTrack) tracks.elementAt(i);
                trackText = track.name;
                trackText = Utils.defaultIfEmpty(trackText);
                append(trackText, null);
                // Rows are not wrapped and each gets the small font.
                setFont(i, font);
            }
            
            if (size() > 0)
            {
                setSelectedIndex(0, true);
            }
        }

        // In select mode the commands set by setSelectMode are left untouched.
        if (!selectMode)
        {
            //set commands
            if (searchCommands)
            {
                setSecondaryCommands();
            }
            else
            {
                setMainCommands();
            }
        }
    }
    
    public final void commandAction(final Command c, final Displayable s)
    {
    	if (c == cmdPlay || c == SELECT_COMMAND)
        {
            if (!selectMode)
            {
                // Play queues the whole list rotated to start at the selected track, then shows
                // Now Playing with that queue; with no selection the queue is null and nothing
                // happens.
                final Vector selectedTracks = getTracksFromSelection();
                if (null == selectedTracks)
                {
                    return;
                }
                if (selectedTracks.size() == 0)
                {
                    return;
                }
                
                //play
                MusicPlayer.play(selectedTracks);
                
                //show now playing form
                NowPlayingCanvas.show(selectedTracks);
            }
            else
            {
                int selectedIndex = getSelectedIndex();
                final StoredTrack track = (StoredTrack) tracks.elementAt(selectedIndex);
                
                // Adds the chosen track to the playlist currently open in the playlist tracks
                // screen.
                Playlist.addTrack(AppController.playlistTracksScreen.playlist, track);
                
                //go back to main menu
                while (true)
                {
                    // Pops entries until a MainMenuScreen has been removed, and only then is
                    // showPrevious called.
                    Object nav = ScreenStack.pop();
                    if (nav instanceof MainMenuScreen)
                    {
                        break;
                    }
                }
                
                //show previous screen and refresh lists
                ScreenStack.showPrevious();
                AppController.playlistListScreen.setPlaylists(Playlist.getAll());
                // The playlist is looked up again by id so the tracks screen shows the stored copy
                // with the new song; the info message is scheduled with 1000.
                AppController.playlistTracksScreen.setPlaylist(Playlist.findById(AppController.playlistTracksScreen.playlist.id));
                AppController.scheduleInfo(Localizer.localize("Song_Added") + " '" + 
                    AppController.playlistTracksScreen.playlist.name + "'", 1000);
            }
    	}
        else if (c == cmdShuffleAll)
        {
            if (tracks != null && tracks.size() > 0)
            {
                MusicPlayer.play(tracks);
                // Plays the whole list in its order and then shuffles the player's queue.
                MusicPlayer.shuffle();
                NowPlayingCanvas.show(tracks);
            }
    	}
        else if (c == cmdAddToPlaylist)
        {
            Vector tracksSelected = null;
            
            int selectedIndex = getSelectedIndex();
            
            // With existing playlists, the selected track is staged as pending and the playlist
            // list opens; otherwise a ConfirmAlert built with 9 offers to create a playlist and
            // carries the same pending track.
            if (Playlist.getAll().size() > 0)
            {
                if (selectedIndex >= 0)
                {
                    StoredTrack track = (StoredTrack) tracks.elementAt(selectedIndex);
                    tracksSelected = new Vector();
                    tracksSelected.addElement(track);

                    AppController.playlistListScreen.setPendingTracks(tracksSelected, Localizer.localize("Song_Added"));
                    AppController.playlistListScreen.setPlaylists(Playlist.getAll());
                    
                    //show confirm dialog
                    AppController.changeView(AppController.playlistListScreen, true);
                }
            }
            else
            {
                if (selectedIndex >= 0)
                {
                    StoredTrack track = (StoredTrack) tracks.elementAt(selectedIndex);
                    tracksSelected = new Vector();
                    tracksSelected.addElement(track);

                    AppController.playlistListScreen.setPendingTracks(tracksSelected, Localizer.localize("Song_Added"));
                    AppController.playlistListScreen.setPlaylists(Playlist.getAll());

                    //ask user to create a playlist
                    final ConfirmAlert dialog = new ConfirmAlert(
                        Localizer.localize("There_is_not_any_playlist_Create_playlist?"), 
                        9);
                    
                    dialog.setPendingItems(tracksSelected, Localizer.localize("Song_Added"));
                    // This screen is pushed onto ScreenStack by hand here, since the dialog is
                    // shown with showAndWait rather than through changeView.
                    ScreenStack.push(this);
                    dialog.showAndWait();
                }
            }
        }
        else if (c == cmdRemoveFromLibrary)
        {
            //process command
            final Vector selectedTracks = getTracksFromSelection();
            if (null == selectedTracks)
            {
                return;
            }
            if (selectedTracks.size() == 0)
            {
                return;
            }

            //confirm before deleting
            final ConfirmAlert dlg = new ConfirmAlert(Localizer.localize("Would_you_like_to_remove_selected_track?"),
                6);
            // Element 0 of the rotated queue is the selected track, passed to the dialog with its
            // row index.
            dlg.setTrackTarget((StoredTrack) selectedTracks.elementAt(0), getSelectedIndex());
            dlg.showAndWait();
        }
        else if (c == cmdBack)
        {
            ScreenStack.showPrevious();
        }
    }

    /**
     * Build the track queue starting at the selected list item
     * @return tracks
     */
    private Vector getTracksFromSelection()
    {
        int selectedIndex = getSelectedIndex();
        Vector selectedTracks = null;
        
        if (selectedIndex >= 0)
        {
            selectedTracks = new Vector();
            
            for (int i = 0; i < tracks.size(); i++)
            {
                // Walks the list once from the selected index and wraps to 0, so every track
                // appears once: with A, B, C, D and C selected, the result is C, D, A, B.
                // Inserting at i equals appending, because the vector holds i elements at that
                // point.
                selectedTracks.insertElementAt(tracks.elementAt(selectedIndex), i);
                
                //proceed to next index
                if (selectedIndex + 1 > tracks.size() - 1)
                {
                    selectedIndex = 0;
                }
                else
                {
                    selectedIndex++;
                }
            }
        }

        // Returns null when nothing is selected.
        return selectedTracks;
    }

    /**
     * @return selected dialog
     */
    public final ViewSpec getViewSpec()
    {
        // Fixed values, view spec (4, 1) here and screen id 16 below, identify this screen to the
        // navigation code.
        return new ViewSpec(4, 1);
    }

    /**
     * @return screen identifier
     */
    public final int getScreenId()
    {
        return 16;
    }

    /**
     * Invoked when the screen is left for another one
     */
    public final void onLeave()
    {
    }
}
