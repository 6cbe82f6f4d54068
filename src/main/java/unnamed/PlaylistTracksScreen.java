/*
 * Lists the tracks of one playlist and lets the user play them, shuffle them, delete one, add
 * more, or reorder them. setPlaylist fills the list and the public tracks vector in the same
 * order, and every later edit changes both together so a list index always names the same element
 * in the vector. Play and delete work on a rotated copy of the tracks that starts at the selected
 * one. Move switches the command set to Save, Up and Down; Up and Down rearrange the list and the
 * vector in memory, and Save writes the new order through Playlist.save and restores the normal
 * commands.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

/**
 * Playlist Tracks View Module
 *
 */
public final class PlaylistTracksScreen extends List implements CommandListener, Navigable, Screen
{
    private Command playCommand = null;
    private Command shuffleCommand = null;
    private Command addToPlaylistCommand = null;
    private Command deleteCommand = null;
    private Command moveCommand = null;
    private Command upCommand = null;
    private Command downCommand = null;
    private Command saveCommand = null;
    private Command backCommand = null;
    public static Font plainFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    /**
     * Tracks in display order, index for index with the list entries; reordering edits this vector
     * in place and it is what Save writes.
     */
    public Vector tracks = null;
    /**
     * Playlist being shown, kept so Save and Delete can name it as their target.
     */
    public Playlist playlist;

    /**
     * Builds a PlaylistTracksScreen object
     */
    public PlaylistTracksScreen()
    {
        super(Localizer.localize("Tracks"), List.IMPLICIT);
        createCommands();
        this.setFitPolicy(List.TEXT_WRAP_OFF);
        this.setCommandListener(this);
        // Called while the list is still empty, so the Move command is left out until setPlaylist
        // adds tracks and calls this again.
        this.showPlaylistCommands();
    }

    /**
     * Creates the available commands for this view
     */
    private void createCommands()
    {
        playCommand = new Command(Localizer.localize("Play"), Command.ITEM, 2);
        shuffleCommand = new Command(Localizer.localize("Shuffle_All_Songs"), Command.ITEM, 2);
        addToPlaylistCommand = new Command(Localizer.localize("Add_to_Playlist"), Command.ITEM, 2);
        deleteCommand = new Command(Localizer.localize("Delete_Song"), Command.ITEM, 2);
        moveCommand = new Command(Localizer.localize("Move_Song"), Command.ITEM, 2);
        upCommand = new Command(Localizer.localize("Up"), Command.SCREEN, 2);
        downCommand = new Command(Localizer.localize("Down"), Command.BACK, 2);
        saveCommand = new Command(Localizer.localize("Save"), Command.SCREEN, 2);
        backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
    }

    /**
     * Shows the options for the Playlist View
     */
    private void showPlaylistCommands()
    {
        // Every command is removed before adding, so switching between the two command sets never
        // leaves duplicates or commands from the other set.
        this.removeCommand(List.SELECT_COMMAND);
        this.removeCommand(playCommand);
        this.removeCommand(shuffleCommand);
        this.removeCommand(addToPlaylistCommand);
        this.removeCommand(deleteCommand);
        this.removeCommand(moveCommand);
        this.removeCommand(upCommand);
        this.removeCommand(saveCommand);
        this.removeCommand(downCommand);
        this.removeCommand(backCommand);
        this.addCommand(playCommand);
        this.addCommand(shuffleCommand);
        this.addCommand(addToPlaylistCommand);
        this.addCommand(deleteCommand);
        // Moving needs at least two tracks; an empty or single-track playlist gets no Move
        // command.
        if(this.size() > 1)
            this.addCommand(moveCommand);
        this.addCommand(backCommand);
    }

    /**
     * Shows the ordering option for this View
     */
    private void showReorderCommands()
    {
        this.removeCommand(List.SELECT_COMMAND);
        this.removeCommand(playCommand);
        this.removeCommand(shuffleCommand);
        this.removeCommand(addToPlaylistCommand);
        this.removeCommand(deleteCommand);
        this.removeCommand(moveCommand);
        this.removeCommand(upCommand);
        this.removeCommand(saveCommand);
        this.removeCommand(downCommand);
        this.removeCommand(backCommand);
        // In reorder mode only Save, Up and Down are offered, and within this screen's commands
        // only Save brings back the normal set.
        this.addCommand(saveCommand);
        this.addCommand(upCommand);
        this.addCommand(downCommand);
    }

    /**
     * Sets the playlist to show
     *
     * @param playlist the playlist to show
     */
    public void setPlaylist(Playlist playlist)
    {
        if(this.size() > 0)
            this.deleteAll();

        // The playlist must be non-null because getTracks is called on it before any check; a null
        // track vector simply leaves the list empty.
        tracks = playlist.getTracks();
        this.playlist = playlist;

        if(tracks != null)
        {
            StoredTrack storedTrack;
            for(int i=0; i<tracks.size(); i++)
            {
                storedTrack = (StoredTrack)tracks.elementAt(i);  
                this.append(Utils.defaultIfEmpty(storedTrack.name), null);

                this.setFont(i, PlaylistTracksScreen.plainFont);
            }

            // Preselects the first track so Play, Delete and Move have a selection right away.
            if(this.size() > 0)
                this.setSelectedIndex(0, true);
        }

        // The title changes only for a playlist with a non-empty name; otherwise the previous
        // title stays.
        if(this.playlist != null && !Utils.isEmpty(this.playlist.name))
            this.setTitle(this.playlist.name);

        // Refreshing the commands after filling lets Move appear once the list holds two or more
        // tracks.
        this.showPlaylistCommands();
    }

    /**
     * Handles the commands of this view
     */
    public void commandAction(Command c, Displayable d)
    {
        if(c == playCommand || c == SELECT_COMMAND)
        {
            // Playback starts at the selected track and wraps around, so with tracks A, B, C and C
            // selected the player gets C, A, B.
            Vector selectedTracks = getTracksFromSelection();

            if(selectedTracks != null && selectedTracks.size() > 0)
            {
                MusicPlayer.play(selectedTracks);
                NowPlayingCanvas.show(selectedTracks);
            }
        }
        else if(c == shuffleCommand)
        {
            if(tracks != null && tracks.size() > 0)
            {
                // Shuffle plays the whole playlist in stored order and then asks the player to
                // shuffle, whatever the selection is.
                MusicPlayer.play(tracks);
                MusicPlayer.shuffle();
                NowPlayingCanvas.show(tracks);
            }                
        }
        else if(c == addToPlaylistCommand)
        {
            // Puts the main menu and the artist, album, track and genre lists into their select
            // mode before showing the main menu.
            AppController.mainMenuScreen.setSubmenuMode(true);
            AppController.artistList.setSelectMode(true);
            AppController.albumList.setSelectMode(true);
            AppController.trackListScreen.setSelectMode(true);
            AppController.genreList.setSelectMode(true);
            AppController.changeView(AppController.mainMenuScreen, true);
        }
        else if(c == deleteCommand)
        {
            Vector selectedTracks = getTracksFromSelection();

            if(selectedTracks != null && selectedTracks.size() > 0)
            {
                ConfirmAlert confirm = new ConfirmAlert(Localizer.localize("Delete_song_from_playlist?"), 10);
                // The first element of the rotated copy is the selected track; the alert receives
                // it with its list index and the playlist.
                confirm.setTrackTarget((StoredTrack)selectedTracks.elementAt(0), this.getSelectedIndex());
                confirm.playlistTarget = playlist;
                confirm.showAndWait();
            }
        }
        else if(c == moveCommand)
        {
            Vector selectedTracks = getTracksFromSelection();

            // Reorder mode is entered only when a track is selected and the list holds at least
            // two entries.
            if(selectedTracks != null && selectedTracks.size() > 0 && this.size() > 1)        
                showReorderCommands();
        }
        else if(c == saveCommand)
        {
            // Writes the vector as rearranged by Up and Down, then confirms and returns to the
            // normal command set.
            Playlist.save(playlist, tracks);
            AppController.showConfirmation(Localizer.localize("Playlist_saved_correctly"));
            this.showPlaylistCommands();
        }
        else if(c == upCommand)
        {
            int selectedIndex = this.getSelectedIndex();
            StoredTrack storedTrack = (StoredTrack)tracks.elementAt(selectedIndex);

            // A track not at the top is removed from both list and vector and reinserted one place
            // earlier, so the two stay aligned and the selection follows it.
            if(selectedIndex != 0)
            {
                this.delete(selectedIndex);
                tracks.removeElementAt(selectedIndex);
                this.insert(selectedIndex-1, Utils.defaultIfEmpty(storedTrack.name), null);
                tracks.insertElementAt(storedTrack, selectedIndex-1);
                this.setSelectedIndex(selectedIndex-1, true);
            }
            else
            {
                // The top track wraps to the bottom: with four tracks, index 0 is removed and
                // appended, and the selection moves to index 3.
                this.delete(selectedIndex);
                tracks.removeElementAt(selectedIndex);
                this.append(Utils.defaultIfEmpty(storedTrack.name), null);
                tracks.addElement(storedTrack);
                this.setSelectedIndex(this.size()-1, true);
            }
        }
        else if(c == downCommand)
        {
            int selectedIndex = this.getSelectedIndex();
            StoredTrack storedTrack = (StoredTrack)tracks.elementAt(selectedIndex);

            // Moving down mirrors Up: the track is reinserted one place later, and the last track
            // wraps around to index 0.
            if(selectedIndex != this.size()-1)
            {
                this.delete(selectedIndex);
                tracks.removeElementAt(selectedIndex);
                this.insert(selectedIndex+1, Utils.defaultIfEmpty(storedTrack.name), null);
                tracks.insertElementAt(storedTrack, selectedIndex+1);
                this.setSelectedIndex(selectedIndex+1, true);
            }
            else
            {
                this.delete(selectedIndex);
                tracks.removeElementAt(selectedIndex);
                this.insert(0, Utils.defaultIfEmpty(storedTrack.name), null);
                tracks.insertElementAt(storedTrack, 0);
                this.setSelectedIndex(0, true);
            }
        }
        else if(c == backCommand)
            ScreenStack.showPrevious();
    }

    /**
     * Gets the selection as a new Vector
     * object in the current order
     *
     * @return a vector with the selected elements in the same order
     */
    private Vector getTracksFromSelection()
    {
        Vector selectedTracks = null;

        int selectedIndex = this.getSelectedIndex();        

        // With no selection the index is -1, so null is returned; callers check for null before
        // acting.
        if(selectedIndex >= 0)
        {
            selectedTracks = new Vector();

            // Builds a rotation of all tracks starting at the selection: with four tracks and
            // index 2 selected, the loop reads indices 2, 3, 0, 1. Inserting at i always lands at
            // the end because the copy then holds exactly i elements.
            for(int i=0; i<tracks.size(); i++)
            {
                selectedTracks.insertElementAt(tracks.elementAt(selectedIndex), i);
                if(selectedIndex+1 > tracks.size()-1)
                    selectedIndex = 0;
                else
                    selectedIndex++;
            }
        }

        return selectedTracks;
    }

    /**
     * Gets the ViewSpec associated with this screen
     *
     * @return the ViewSpec of this screen
     */
    public ViewSpec getViewSpec()
    {
        // A new ViewSpec with fixed arguments is built on every call.
        return new ViewSpec(17, 1);
    }

    /**
     * Gets the Screen Identifier
     * 
     * @return an identifier that uniquely identifies this Screen
     */
    public int getScreenId()
    {
        return 31;
    }

    /**
     * Initialization task to be performed
     * every time the View is loaded or reloaded
     */
    public void onLeave()
    {
        //Unused Method
    }
    
}
