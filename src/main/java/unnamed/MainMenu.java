/*
 * Builds the application's top-level menu as an implicit list of eight localized entries with
 * icons, and acts as its own command listener. A selection or the Open command switches on the
 * selected index, so the position of each string and icon in the constructor arrays must stay in
 * step with the case numbers in commandAction. Several entries read the track from MusicPlayer and
 * hand it, possibly null, to a shared screen held by AppController. The Help, About and Settings
 * commands build a new form and show it through AppController.changeView, and both exit commands
 * end the MIDlet.
 */
package unnamed;

import com.dortebex.mobile.mystrands.MyStrandsMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Implements Screen through getScreenId and onLeave, so AppController can show it like any other
 * view.
 */
public final class MainMenu extends List implements CommandListener, Screen {
    
    /**
     * Each command is created once in the constructor, and commandAction tells them apart by
     * reference, not by label.
     */
    private Command openCommand     = null;
    private Command helpCommand     = null;
    private Command aboutCommand    = null;
    private Command settingsCommand = null;
    private Command exitCommand     = null;
    private Command backCommand     = null;
    
    public MainMenu() {
        
        // Call parent
        super( Localizer.localize("Social_Player"), List.IMPLICIT, 
                new String[] { Localizer.localize("Share"),
	                		   Localizer.localize("My_Music"),
	                		   Localizer.localize("Now_Playing"),
				               Localizer.localize("Discovery"),
			                   Localizer.localize("Artists_Recs"),
			                   Localizer.localize("Who's_Listening"),
			                   Localizer.localize("Friends"),
			                   Localizer.localize("Messages"),
                             }, 
                             new Image[] {   Icons.getTellAFriend(),
                                             Icons.getMyMusic(),
                                             Icons.getNowPlaying(),
                                             Icons.getRecommendations(),
                                             Icons.getArtistsRecomm(),
                                             Icons.getWhosListening(),
                                             Icons.getCommunity(),
                                             Icons.getMessages(),
                             }
        );

        // Initialize commands
        openCommand     = new Command(Localizer.localize("Open"), Command.ITEM, 2);
        helpCommand     = new Command(Localizer.localize("Help"), Command.ITEM, 2);
        aboutCommand    = new Command(Localizer.localize("About"), Command.ITEM, 2);
        settingsCommand = new Command(Localizer.localize("Settings"), Command.ITEM, 2);
        exitCommand     = new Command(Localizer.localize("Exit"), Command.ITEM, 2);

        // Has the same label as exitCommand but uses the EXIT type, which lets the device put it
        // on its own exit or back key; commandAction treats both commands the same way.
        backCommand = new Command(Localizer.localize("Exit"), Command.EXIT, 2);
        
        // Add commands
        addCommand(openCommand);
        addCommand(helpCommand);
        addCommand(aboutCommand);
        addCommand(settingsCommand);
        addCommand(exitCommand);
        addCommand(backCommand);

        // Register ourselves as command listener
        setCommandListener(this);

        // Selected flags
        setSelectedFlags(new boolean[] {false, false, false, false, false, false, false, false});

        // Fit policy: no text wrapping
        setFitPolicy(List.TEXT_WRAP_OFF);

        // Set ticker
        setTicker(AppController.getTicker());
    }

    /**
     * Interface handlers
     **/

    // CommandListener
    public final void commandAction(Command command, Displayable displayable) {
        
        // Handle menu item clicks
        if (command == SELECT_COMMAND || command == openCommand) {

            // Act based on selection
            switch (getSelectedIndex()) {
                // The index follows the order of the constructor arrays: 0 is Share, 1 is My
                // Music, and so on up to 7 for Messages. If getSelectedIndex returns -1 because
                // nothing is selected, no case matches and the method does nothing.
                case 0:
                    ShareForm shareForm = new ShareForm();
                    AppController.changeView(shareForm, true);
                    return;
                case 1:
                	// Reuses the shared mainMenuScreen instead of making a new one, and switches
                	// submenu mode off first so it opens at its top level.
                	AppController.mainMenuScreen.setSubmenuMode(false);
                    AppController.changeView(AppController.mainMenuScreen, false);
                    return;
                case 2:
                    // Current song case
                    StoredTrack track = MusicPlayer.getCurrentTrack();

                    // With no current track the canvas gets null. Otherwise it gets a one-element
                    // Vector that holds the current track.
                    if (track == null) {
                        NowPlayingCanvas.show(null);
                    } else {
                        // Create vector
                        Vector newVector = new Vector(1);
                        newVector.addElement(MusicPlayer.getCurrentTrack());
                        NowPlayingCanvas.show(newVector);
                    }
                    return;
                case 3:
                	// May be null when no playlist is loaded; the discovery screen gets it
                	// unchanged.
                	track = MusicPlayer.getCurrentTrack();
                    AppController.discoveryScreen.setCurrentTrack(track, false);
                    return;
                case 4:
                    // Current song case
                    track = MusicPlayer.getCurrentTrack();

                    // Turns the track into an Artist for the recommendations screen; with no
                    // track, null is passed instead.
                    if (track != null) {
                    	Artist artist = track.toArtist();
                        AppController.artistRecsScreen.setCurrentArtist(artist, false);
                    } else {
                        AppController.artistRecsScreen.setCurrentArtist(null, false);
                    }
                                        
                    return;
                case 5:
                	track = MusicPlayer.getCurrentTrack();
                    AppController.listeningUsersScreen.loadForTrack(track, false);
                    return;
                case 6:
                	AppController.friendsScreen.loadFriends(false, false);
                    return;
                case 7:
                    AppController.messageListScreen.refresh(false);
                    return;
            }
        } else if (command == helpCommand) {
            HelpScreen helpForm = new HelpScreen();
            AppController.changeView(helpForm, false);
            return;
        } else if (command == aboutCommand) {
            AboutForm aboutForm = new AboutForm();
            AppController.changeView(aboutForm, false);
            return;
        } else if (command == settingsCommand) {
            // Replaces the shared settings form with a fresh instance on each open, so the form
            // starts from newly built state.
            AppController.settingsForm = new SettingsForm(3);
            AppController.changeView(AppController.settingsForm, false);
            return;
        } else if (command == exitCommand || command == backCommand) {
            // Asks the MIDlet to exit. This branch is the only one that does not go through
            // AppController.changeView.
            MyStrandsMIDlet.RequestExit();
        }
    }

    /**
     * Fixed identifier that this screen reports through the Screen interface.
     */
    public final int getScreenId() { return 10; }

    /**
     * Leaving this screen holds no state to release.
     */
    public final void onLeave() {
        // Nothing to do for this screen
    }

}
