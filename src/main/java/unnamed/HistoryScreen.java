/*
 * Lists one user's play history, one row per stored track, and lets the user open song details for
 * a chosen row. showUser sets the title and switches the display to this screen. It starts a
 * UserHistoryLoader only when the user differs by name from the one shown last. setClips fills the
 * rows from a vector of StoredTrack items and starts an ArtLoader for their hashes. commandAction
 * handles Settings, Exit and Back directly and passes other commands through activateSelected
 * before handling View itself.
 */
package unnamed;

import com.dortebex.mobile.mystrands.MyStrandsMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class HistoryScreen extends BaseListScreen
        implements CommandListener, Navigable, Screen {
    
    private Command viewCommand = null;
    private Command settingsCommand = null;
    private Command exitCommand = null;
    private Command backCommand = null;
    
    public static Font historyFont = Font.getFont(Font.FACE_SYSTEM,
        Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /**
     * Holds the StoredTrack items in row order, so a selected index maps straight to its track;
     * stays null until setClips gets a non-null vector.
     */
    private Vector clips;
    /**
     * The user last passed to showUser, compared by name to decide whether history must be loaded
     * again.
     */
    private User user;
            
    public HistoryScreen() {
        
        // Starts with no rows. View is not added here; setClips adds it once there are tracks to
        // view.
        super(Localizer.localize("User_History"), Choice.IMPLICIT,
                new String[0], new Image[0]);
        
        createCommands();
        
        addCommand(settingsCommand);
        addCommand(exitCommand);
        addCommand(backCommand);
        
        setCommandListener(this);
        setFitPolicy(Choice.TEXT_WRAP_OFF);
        
        this.clips = null;
        this.user = null;
    }
    
    private void createCommands() {
        
        viewCommand = new Command(Localizer.localize("View"), Command.ITEM, 2);
        settingsCommand = new Command(
            Localizer.localize("Settings"), Command.ITEM, 2);
        exitCommand = new Command(Localizer.localize("Exit"), Command.ITEM, 2);
        backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
    }
    
    public final void showUser(User friend, boolean replaceCurrent) {
        
        setTitle(friend.name + " play history");
        
        // changeView receives the opposite of replaceCurrent.
        if (!replaceCurrent) {
            
            AppController.changeView(this, true);
            
        } else {
            
            AppController.changeView(this, false);
        }
        
        // Example: after showing user A, showing A again keeps the loaded rows and starts no
        // loader, while showing user B starts a new UserHistoryLoader kept in
        // AppController.historyLoader.
        if (user == null) {
            
            // new user
            AppController.historyLoader = new UserHistoryLoader(friend);
            AppController.historyLoader.start();
            
        } else {
            
            // different user
            if (!user.name.equals(friend.name)) {
                
                AppController.historyLoader = new UserHistoryLoader(friend);
                AppController.historyLoader.start();
            }
        }
        
        // Stored after the comparison above, so the next call compares against this user.
        user = friend;
    }
    
    public final void setClips(Vector newClips) {
        
        // Rows always clear first, so setFont(i, ...) below can use the loop index as the row
        // index.
        deleteAll();
        
        if (newClips != null) {
                
            clips = newClips;
            
            Vector hashes = new Vector();
            for (int i = 0; i < clips.size(); i++) {
                
                StoredTrack item = (StoredTrack) clips.elementAt(i);
                
                String name = Utils.defaultIfEmpty(item.name);
                
                append(name, Icons.getAlbumCover());

                hashes.addElement(item.hash);

                setFont(i, historyFont);
            }
            
            if (clips.size() > 0) {
                
                // Every command is removed and added again so View is present and all four are
                // added in a fixed order. Removing a command not yet added has no effect.
                removeCommand(SELECT_COMMAND);
                removeCommand(viewCommand);
                removeCommand(settingsCommand);
                removeCommand(exitCommand);
                removeCommand(backCommand);

                addCommand(viewCommand);
                addCommand(settingsCommand);
                addCommand(exitCommand);
                addCommand(backCommand);

                // Hashes follow row order from row 0, and the loader replaces the one referenced
                // by AppController.imageDownloadThread.
                AppController.imageDownloadThread = new ArtLoader(this, hashes, 0, true);
                AppController.imageDownloadThread.start();
            }
        }
    }

    public final void commandAction(Command c, Displayable d) {

        // These three commands return at once, so only View and other commands reach
        // activateSelected below.
        if (c == settingsCommand) {
            
            AppController.settingsForm = new SettingsForm(3);
            AppController.changeView(AppController.settingsForm, true);
            return;
            
        } else if (c ==exitCommand) {
            
            MyStrandsMIDlet.RequestExit();
            return;
        
        } else if (c == backCommand) {
            
            ScreenStack.showPrevious();
            return;
        }
        
        // activateSelected comes from the base list screen. Only when it returns false does View
        // fall back to loading song details here.
        if (!activateSelected(c == viewCommand)) {
        
            if (c == viewCommand) {

                int index = getSelectedIndex();

                // getSelectedIndex returns -1 when no row is selected, which also covers an empty
                // list.
                if (index != -1) {

                    StoredTrack clip = (StoredTrack) clips.elementAt(index);

                    if (clip != null) {

                        // SongInfoLoader runs as its own thread with the chosen StoredTrack.
                        SongInfoLoader loader = new SongInfoLoader(clip);
                        loader.start();

                    } else {

                        AppController.showError(Localizer.localize("There_is_not_any_clip_selected"));
                    }

                } else {

                    AppController.showError(Localizer.localize("There_is_not_any_clip_selected"));
                }
            }
        }
    }

    public final ViewSpec getViewSpec() {
        return new ViewSpec(10);
    }

    public final int getScreenId() {
        return 18;
    }
    
    public final void onLeave() {
    
        // nothing
    }
    
}
