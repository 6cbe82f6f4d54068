/*
 * Collects a playlist name on a form and creates the playlist when the Create command is chosen.
 * The name must be non-empty and not already used by an existing playlist; otherwise a warning is
 * scheduled and the form stays open. When the screen was built with a track vector, those tracks
 * are added to the new playlist and the caller's success message is shown with the name. With a
 * null vector an empty playlist is made and a generic message is shown. After creation the
 * playlist list screen is refreshed and the previous screen is shown.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Social Player Playlist Creation Module
 *
 */
public final class CreatePlaylistScreen extends Form implements CommandListener, Screen
{
    private TextField nameField = new TextField(Localizer.localize("Playlist_name:"), "", 32, TextField.ANY);
    private Command createCommand = null;
    private Command clearCommand = null;
    private Command backCommand = null;
    /**
     * Tracks to add to the new playlist, or null to create an empty one; set at construction and
     * not changed afterwards.
     */
    private Vector playlistTracks;
    private String successMessage;

    /**
     * Builds a CreatePlaylistScreen object
     */
    public CreatePlaylistScreen(Vector tracks, String successMsg)
    {
        super(Localizer.localize("Social_Player"));
        createCommand = new Command(Localizer.localize("Create"), Command.ITEM, 2);
        clearCommand = new Command(Localizer.localize("Clear"), Command.ITEM, 2);
        backCommand = new Command(Localizer.localize("Back"), Command.BACK, 1);
        playlistTracks = tracks;
        successMessage = successMsg;
        this.showPrompt();
        this.addCommand(createCommand);
        this.addCommand(clearCommand);        
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    /**
     * Creates the text prompt to show
     */
    private void showPrompt()
    {
        // Clearing the form first means a second call would not append another prompt and input
        // field after the existing ones.
        if(this.size() > 0)
            this.deleteAll();

        this.append(Localizer.localize("Please_input_the_name_of_the_playlist_to_be_created"));
        this.append(nameField);
    }

    /**
     * Clear the input field
     */
    private void clearName()
    {
        nameField.setString("");
    }

    /**
     * Handles the commands of this view
     */
    public void commandAction(Command c, Displayable d)
    {
        if(c == createCommand)
        {
            String playlistName = nameField.getString();
            Playlist playlist = null;

            //validation : not empty & not already existing
            
            if(Utils.isEmpty(playlistName))
            {
                AppController.scheduleWarning(Localizer.localize("Please_input_a_valid_playlist_name"), 1000L);
                // Returning here leaves the form open with the entered text, so the user can
                // correct the name and try again.
                return;
            }
            if(Playlist.exists(playlistName))
            {
                AppController.scheduleWarning(Localizer.localize("The_playlist_name_already_exists"), 1000L);
                return;
            }

            //create the playlist and go back
            if(playlistTracks != null)
            {
                playlist = new Playlist(playlistName, null, true, 1);
                Playlist.addTracks(playlist, playlistTracks);
                // The playlist list screen is refreshed before going back, so the previous screen
                // already lists the new playlist when it reappears.
                AppController.playlistListScreen.setPlaylists(Playlist.getAll());
                ScreenStack.showPrevious();
                // The message is the caller's text followed by the quoted name; for example "Added
                // to" and "Road" give "Added to 'Road'".
                AppController.scheduleInfo(successMessage+" '"+playlistName+"'", 1000L);
            }
            else
            {
                playlist = new Playlist(playlistName, null, true, 1);
                AppController.playlistListScreen.setPlaylists(Playlist.getAll());
                ScreenStack.showPrevious();
                AppController.scheduleInfo(Localizer.localize("Playlist_created_correctly"), 1000L);
            }
        }
        else if(c == clearCommand)
            this.clearName();
        else if(c == backCommand)
            ScreenStack.showPrevious();
    }

    /**
     * Gets the Screen Identifier
     * 
     * @return an identifier that uniquely identifies this Screen
     */
    public int getScreenId()
    {
        return 6;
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
