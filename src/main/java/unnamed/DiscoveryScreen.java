package unnamed;

import com.dortebex.mobile.mystrands.MyStrandsMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Browse / Discovery View Module
 *
 */
public final class DiscoveryScreen extends BaseListScreen implements CommandListener, Navigable, Screen
{
    private Command viewCommand = null;
    private Command moreRecsCommand = null;
    private Command refreshCommand = null;
    private Command settingsCommand = null;
    private Command exitCommand = null;
    private Command backCommand = null;
    /**
     * One small font is shared by every row of this list.
     */
    public static Font plainFont = Font.getFont(0,0,Font.SIZE_SMALL);
    private Vector clips;
    private StoredTrack currentTrack;

    /**
     * Builds a DiscoveryScreen object
     */
    public DiscoveryScreen()
    {
        // Starts with no rows. Rows only arrive through showClips or appendClips.
        super(Localizer.localize("Discovery"), List.IMPLICIT, new String[]{}, new Image[]{});
        createCommands();
        showEmptyCommands();
        this.setCommandListener(this);
        this.setFitPolicy(List.TEXT_WRAP_OFF);

        clips = null;
        currentTrack = null;

        this.setTicker(AppController.getTicker());
    }

    /**
     * Creates all the commands for this view
     */
    private void createCommands()
    {
        viewCommand = new Command(Localizer.localize("View"), Command.ITEM, 2);
        moreRecsCommand = new Command(Localizer.localize("More_Recs"), Command.ITEM, 2);
        refreshCommand = new Command(Localizer.localize("Refresh"), Command.ITEM, 2);
        settingsCommand = new Command(Localizer.localize("Settings"), Command.ITEM, 2);
        exitCommand = new Command(Localizer.localize("Exit"), Command.ITEM, 2);
        backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
    }

    /**
     * Map the available options for this View
     */
    private void showEmptyCommands()
    {
        // Every command is removed before adding, which keeps the menu order fixed and avoids
        // duplicates. Removing a command that is not present has no effect.
        this.removeCommand(List.SELECT_COMMAND);
        this.removeCommand(viewCommand);
        this.removeCommand(moreRecsCommand);
        this.removeCommand(refreshCommand);
        this.removeCommand(settingsCommand);
        this.removeCommand(exitCommand);
        this.removeCommand(backCommand);
        this.addCommand(refreshCommand);
        this.addCommand(settingsCommand);
        this.addCommand(exitCommand);
        this.addCommand(backCommand);
    }

    /**
     * Sets the current track and loads its
     * recommendations when the track changed
     *
     * @param replaceCurrent true to show this screen without putting the current one on the back stack
     */
    public void setCurrentTrack(StoredTrack storedTrack, boolean replaceCurrent)
    {
        if(!replaceCurrent)
            AppController.changeView(this, true);
        else
            AppController.changeView(this, false);

        // Recommendations reload only when there was no previous track or the file path differs,
        // so reopening for the same track keeps the existing list.
        if(storedTrack != null)
        {
            if(currentTrack == null)
            {
                AppController.recsLoader = new RecsLoader(storedTrack, 0);
                AppController.recsLoader.start();
            }
            else
            {
                if(!currentTrack.filePath.equals(storedTrack.filePath))
                {
                    AppController.recsLoader = new RecsLoader(storedTrack, 0);
                    AppController.recsLoader.start();
                }
            }
        }
        else
        {
            // A null track resets the commands but leaves the current rows on screen.
            showEmptyCommands();
        }
        
        // Updated only after the comparison above, which needs the old track.
        currentTrack = storedTrack;
    }

    /**
     * Shows the clips for this view
     *
     * @param clipsVector Vector of StoredTrack objects
     */
    public void showClips(Vector clipsVector)
    {
        //delete previous items (if any)
        this.deleteAll();
        
        //show clips (if any)
        if(clipsVector != null)
        {
            // Replaced on every show. The index of an element here matches its row index.
            clips = new Vector();
            StoredTrack storedTrack;
            Vector imageStrandIdVector = new Vector();

            // When more than pageSize clips arrive, only the last element is skipped. For example,
            // with pageSize 10 and 11 clips, 10 rows are shown and More Recs is offered.
            for(int i=0; i<clipsVector.size(); )
            {
                //we cut the list if we exceed the maximum number of tracks to show
                if(i == clipsVector.size()-1 && clipsVector.size() > ApplicationData.pageSize)
                    break;                       
                
                storedTrack = (StoredTrack)clipsVector.elementAt(i);
                clips.addElement(storedTrack);
                this.append(Utils.defaultIfEmpty(storedTrack.name), Icons.getAlbumCover());
                imageStrandIdVector.addElement(storedTrack.hash);

                // The row index equals i because the list was emptied above.
                this.setFont(i, DiscoveryScreen.plainFont);
                
                i++;
            }
            
            // An empty vector leaves clips empty and starts no image loading.
            if(clipsVector.size() <= 0)
            {
                this.showEmptyCommands();
                return;
            }

            this.removeCommand(List.SELECT_COMMAND);
            this.removeCommand(viewCommand);
            this.removeCommand(moreRecsCommand);
            this.removeCommand(refreshCommand);
            this.removeCommand(settingsCommand);
            this.removeCommand(exitCommand);
            this.removeCommand(backCommand);
            this.addCommand(viewCommand);
            // More Recs is offered only when the page came back larger than pageSize.
            if(clipsVector.size() > ApplicationData.pageSize)
                this.addCommand(moreRecsCommand);
            this.addCommand(refreshCommand);
            this.addCommand(settingsCommand);
            this.addCommand(exitCommand);
            this.addCommand(backCommand);
            

            //set the selection to the first position (if any) and load the image for it
            if(this.size() > 0)
                this.setSelectedIndex(0, true);

            // Image hashes are passed in row order starting at row 0. The shared loader reference
            // is replaced.
            AppController.imageDownloadThread = new ArtLoader(this, imageStrandIdVector, 0, true);
            AppController.imageDownloadThread.start();
        }
        else
            this.showEmptyCommands();
    }

    /**
     * Appends the clips for this view
     *
     * @param clipsVector Vector of StoredTrack objects
     */
    public void appendClips(Vector clipsVector)
    {
        if(clipsVector != null)
        {
            //disable the moreRecs command if there are less than the limit to show
            if(clipsVector.size() <= ApplicationData.pageSize)
                this.removeCommand(moreRecsCommand);

            // The row count before appending is the offset of the new rows. With 10 rows shown,
            // the first new row gets index 10.
            int appendIndex = clips.size();
            
            StoredTrack storedTrack;
            Vector imageStrandIdVector = new Vector();

            for(int i=0; i<clipsVector.size(); )
            {
                //we cut the list if we exceed the maximum number of tracks to show
                if(i == clipsVector.size()-1 && clipsVector.size() > ApplicationData.pageSize)
                    break;

                storedTrack = (StoredTrack)clipsVector.elementAt(i);
                clips.addElement(storedTrack);
                this.append(Utils.defaultIfEmpty(storedTrack.name), Icons.getAlbumCover());
                imageStrandIdVector.addElement(storedTrack.hash);

                // The offset is added because rows already exist above the new ones.
                this.setFont(appendIndex + i, DiscoveryScreen.plainFont);

                i++;
            }
            
            if(clipsVector.size() <= 0)
            {
                this.showEmptyCommands();
                return;
            }

            //set the selection to the first position (if any)
            if(this.size() > 0)
                this.setSelectedIndex(0, true);

            // The loader starts at appendIndex so images land on the new rows.
            AppController.imageDownloadThread = new ArtLoader(this, imageStrandIdVector, appendIndex, true);
            AppController.imageDownloadThread.start();
        }
        else
            this.showEmptyCommands();
    }

    /**
     * Loads the recommendations for the
     * currently playing track
     */
    private void loadFirstRecs()
    {
        StoredTrack storedTrack = MusicPlayer.getCurrentTrack();
        // Keeps currentTrack aligned with the player, so that setCurrentTrack compares against it.
        currentTrack = storedTrack;

        if(storedTrack != null)
        {
            AppController.recsLoader = new RecsLoader(storedTrack, 0);
            AppController.recsLoader.start();
        }
        else
        {
            // Without a playing track, the list is cleared before the error is shown.
            this.deleteAll();
            AppController.showError(Localizer.localize("Please_play_a_track_first"));
        }
    }
    
    /**
     * Loads more recommendations for the
     * currently playing track
     */
    private void loadMoreRecs()
    {
        StoredTrack storedTrack = MusicPlayer.getCurrentTrack();
        currentTrack = storedTrack;

        if(storedTrack != null)
        {
            // The number of clips already shown is the offset for the next page.
            AppController.recsLoader = new RecsLoader(storedTrack, clips.size());
            AppController.recsLoader.start();
        }
        else
        {
            this.deleteAll();
            AppController.showError(Localizer.localize("Please_play_a_track_first"));
        }
    }

    /**
     * Handles the commands of this view
     */
    public void commandAction(Command c, Displayable d)
    {
        if(c == moreRecsCommand)
        {
            this.loadMoreRecs();
        }
        else if(c == refreshCommand)
        {
            this.loadFirstRecs();
        }
        else if(c == settingsCommand)
        {
            AppController.settingsForm = new SettingsForm(3);
            AppController.changeView(AppController.settingsForm, true);
        }
        else if(c == exitCommand)
            MyStrandsMIDlet.RequestExit();
        else if(c == backCommand)
            ScreenStack.showPrevious();
        else
        {
            // When this returns true, the view handling below is skipped.
            boolean isAdSelected = this.activateSelected(c == viewCommand);

            if(!isAdSelected)
            {
                //loads the info of the selected clip
                if(c == viewCommand)
                {
                    // The index is -1 when nothing is selected.
                    int selectedIndex = this.getSelectedIndex();
                    if(selectedIndex != -1)
                    {
                        StoredTrack storedTrack = (StoredTrack)clips.elementAt(selectedIndex);
                        if(storedTrack == null)
                        {
                            AppController.showError(Localizer.localize("There_is_not_any_clip_selected"));
                            return;
                        }

                        SongInfoLoader infoLoader = new SongInfoLoader(storedTrack);
                        infoLoader.start();
                    }
                    else
                        AppController.showError(Localizer.localize("There_is_not_any_clip_selected"));
                }
            }
        }
    }

    /**
     * Gets the ViewSpec associated with this screen
     *
     * @return the ViewSpec of this screen
     */
    public ViewSpec getViewSpec()
    {
        return new ViewSpec(7);
    }

    /**
     * Gets the Screen Identifier
     * 
     * @return an identifier that uniquely identifies this Screen
     */
    public int getScreenId()
    {
        return 15;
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
