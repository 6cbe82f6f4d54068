/*
 * Shows artists recommended for the playing track's artist, and lets the user page through them,
 * open one, refresh, change settings, go back or exit. Fetches run on an ArtistRecsThread, which
 * setCurrentArtist, the Refresh command or the More command starts. showArtists fills the first
 * page and appendArtists adds later ones. The artists Vector holds one Artist per list row in the
 * same order, so a selected index finds its Artist directly. Commands are rebuilt as pages arrive:
 * the base set always, View once rows exist, and More only when a page holds more than pageSize
 * entries.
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

/**
 * Main screen for selecting recomendations
 */
public final class ArtistRecsScreen extends BaseListScreen implements CommandListener,Navigable,Screen {

    /**
     * Created once in createCommands and then removed and re-added as the list changes, which is
     * why commandAction compares them by identity.
     */
    private Command viewCommand = null;
    private Command moreArtistsCommand = null;
    private Command refreshCommand = null;
    private Command settingsCommand = null;
    private Command exitCommand = null;
    private Command backCommand = null;

    /**
     * Static, so every instance shares it; each row gets it as the row is appended.
     */
    public static Font    listFont     = Font.getFont(Font.FACE_SYSTEM,

            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    /**
     * Null until the first showArtists call with a non-null page; after that, entry i is the
     * Artist shown in row i. appendArtists and loadMoreArtists rely on it already existing.
     */
    private Vector      artists;
    /**
     * Artist of the last fetch started; setCurrentArtist compares its id to avoid fetching the
     * same artist again.
     */
    private Artist currentArtist;
    private ArtistLoaderThread artistLoader = null;


    public ArtistRecsScreen()
    {

        // Starts with an empty list and the base command set; artists stays null until a page is
        // shown.
        super(Localizer.localize("Artists_Recs"), Choice.IMPLICIT, new String[0], new Image[0]);
        createCommands();
        updateCommands();
        setCommandListener(this);
        setFitPolicy(Choice.TEXT_WRAP_OFF);
        artists = null;
        currentArtist = null;
        setTicker(AppController.getTicker());
    }


    private void createCommands()
    {
        viewCommand     = new Command(Localizer.localize("View"), Command.ITEM, 2);
        moreArtistsCommand = new Command(Localizer.localize("More_Artists_Recs"), Command.ITEM, 2);
        refreshCommand  = new Command(Localizer.localize("Refresh"), Command.ITEM, 2);
        settingsCommand = new Command(Localizer.localize("Settings"), Command.ITEM, 2);
        exitCommand     = new Command(Localizer.localize("Exit"), Command.ITEM, 2);
        backCommand     = new Command(Localizer.localize("Back"), Command.BACK, 2);
    }


    /**
     * Resets to the base set used when there is nothing to select. Removing every command first
     * means no command is added twice, whatever set was present before.
     */
    private void updateCommands()
    {

        removeCommand(SELECT_COMMAND);
        removeCommand(viewCommand);
        removeCommand(moreArtistsCommand);
        removeCommand(refreshCommand);
        removeCommand(settingsCommand);
        removeCommand(exitCommand);
        removeCommand(backCommand);

        addCommand(refreshCommand);
        addCommand(settingsCommand);
        addCommand(exitCommand);
        addCommand(backCommand);
    } //updateCommands


    /**
     * changeView receives true unless replaceCurrent is set. A new fetch from offset 0 starts only
     * for a non-null artist when no artist was current or the ids differ, so the same id keeps the
     * shown list. A null artist only resets the commands. In every case the argument becomes
     * currentArtist.
     */
    public final void setCurrentArtist(Artist artist, boolean replaceCurrent)
    {
        if (!replaceCurrent)
        {
            AppController.changeView(this, true);
        }

        else
        {
            AppController.changeView(this, false);
        }

        if (artist != null)
        {
            if (currentArtist == null)
            {
                AppController.artistRecsThread = new ArtistRecsThread(artist,0);
                AppController.artistRecsThread.start();
            }

            else if (currentArtist.id != artist.id)
            {
                AppController.artistRecsThread = new ArtistRecsThread(artist,0);
                AppController.artistRecsThread.start();
            }
        }
        else
        {
            updateCommands();
        }

        currentArtist = artist;
    } //setCurrentArtist


    public final void showArtists(Vector myArtists)
    {
        deleteAll();
        if (myArtists != null)
        {
            artists = new Vector();
            // The loop keeps every entry when the page has at most pageSize entries and drops the
            // last one otherwise. With pageSize 10 and 11 entries, rows 0 to 9 are added and the
            // loop stops at j = 10; with 5 entries all 5 are added. The list was just cleared, so
            // i is also the row index that setFont needs.
            int i, j;

            // The last entry only marks that more artists are available.
            for(i=0,j=0;i<myArtists.size()&&(j!=myArtists.size() - 1||myArtists.size()<=ApplicationData.pageSize);i++,j++){
                Artist artist = (Artist)myArtists.elementAt(j);

                artists.addElement(artist);
                append(Utils.defaultIfEmpty(artist.name),Icons.getArtistsRecomm());
                setFont(i,listFont);
            }

            // An empty page leaves an empty list with only the base commands.
            if (myArtists.size() <= 0)
            {
                updateCommands();
                return;
            }

            removeCommand(SELECT_COMMAND);
            removeCommand(viewCommand);
            removeCommand(moreArtistsCommand);
            removeCommand(refreshCommand);
            removeCommand(settingsCommand);
            removeCommand(exitCommand);
            removeCommand(backCommand);

            // View is added only after rows exist; More is added when the page carried the extra
            // marker entry, that is, more than pageSize entries.
            addCommand(viewCommand);
            if (myArtists.size() > ApplicationData.pageSize)
                addCommand(moreArtistsCommand);
            addCommand(refreshCommand);
            addCommand(settingsCommand);
            addCommand(exitCommand);
            addCommand(backCommand);

            if (this.size() > 0)
            {
                // The first row becomes selected, so View has a row to act on right away.
                this.setSelectedIndex(0, true);
            }
        }

        else
        {

            updateCommands();
        }

    }    //showArtists


    /**
     * Adds a later page under the rows already shown and keeps artists in step with the list;
     * showArtists must already have created artists. A page of at most pageSize entries is the
     * last one, so More is withdrawn. Rows are styled at size() - 1 because earlier pages are
     * still in the list. Afterwards the selection returns to the very first row.
     */
    public final void appendArtists(Vector myArtists)
    {
        if (myArtists != null)
        {
            if (myArtists.size() <= ApplicationData.pageSize){
                removeCommand(moreArtistsCommand);
            }

            int i, j;

            for (i = 0,j=0;
                i < myArtists.size() && ((j != myArtists.size() - 1) || myArtists.size() <= ApplicationData.pageSize); i++,j++) {
                Artist artist = (Artist) myArtists.elementAt(j);
                append(Utils.defaultIfEmpty(artist.name), Icons.getArtistsRecomm());
                artists.addElement(artist);
                setFont(size() - 1,listFont);
            }

            if (myArtists.size() <= 0){
                updateCommands();
                return;
            }


            if (this.size() > 0){
                this.setSelectedIndex(0, true);
            }
        }
        else{
            updateCommands();
        }

    } //appendArtists


    /**
     * Restarts recommendations from offset 0 for the artist of the track now playing. With no
     * track playing, it clears the list and shows an error.
     */
    private void loadFirstArtists()
    {
        StoredTrack track;

        if ((track = MusicPlayer.getCurrentTrack()) != null) {
            Artist artist = track.toArtist();
            AppController.artistRecsThread = new ArtistRecsThread(artist, 0);
            AppController.artistRecsThread.start();
            currentArtist = artist;
        }

        else
        {
            currentArtist = null;

            deleteAll();
            AppController.showError(Localizer.localize("Please_play_a_track_first"));
        }
    } //loadFirstArtists


    /**
     * The offset is the number of artists already held, so with 10 shown the next fetch starts at
     * 10. Like loadFirstArtists, it takes the artist from the playing track, not from
     * currentArtist.
     */
    private void loadMoreArtists()
    {
        StoredTrack track;

        if ((track = MusicPlayer.getCurrentTrack()) != null) {
            Artist artist = track.toArtist();
            AppController.artistRecsThread = new ArtistRecsThread(artist, artists.size());
            AppController.artistRecsThread.start();
            currentArtist = artist;
        }

        else
        {
            currentArtist = null;

            deleteAll();
            AppController.showError(Localizer.localize("Please_play_a_track_first"));
        }
    } //loadMoreArtists


    /**
     * Named commands are matched first. Anything else, View included, goes to activateSelected,
     * and the View lookup below runs only if that call returns false.
     */
    public final void commandAction(Command c, Displayable s)
    {
        if (c == moreArtistsCommand)
        {
            loadMoreArtists();
            return;
        }
        if (c == refreshCommand)
        {
            loadFirstArtists();
            return;
        }

        else if (c == settingsCommand)
        {
            // A new SettingsForm is built on every visit.
            AppController.settingsForm = new SettingsForm(3);
            AppController.changeView(AppController.settingsForm, true);
            return;
        }

        else if (c == exitCommand)
        {
            MyStrandsMIDlet.RequestExit();
            return;
        }
        else if (c == backCommand)
        {
            ScreenStack.showPrevious();
            return;
        }

        else if (activateSelected(c == viewCommand))
        {
            return;
        }

        if (c == viewCommand)    //handle "View" command for the selected artist

        {
            int selectedIndex = this.getSelectedIndex();

            if (selectedIndex != -1)
            {
                // The selected row maps straight into artists because rows and entries are
                // appended in the same order.
                Artist item = (Artist) artists.elementAt(selectedIndex);
                if (item != null)
                {
                    if (artistLoader != null)
                    {
                        // This only releases the previous loader reference and asks for a
                        // collection; it does not interrupt a loader that is still running.
                        artistLoader = null;
                        System.gc();
                    }
                    artistLoader = new ArtistLoaderThread(item);
                    artistLoader.start();

                }
            }

            return;
        }
    } //commandAction


    public final ViewSpec getViewSpec()
    {
        return new ViewSpec(15);

    } //getViewSpec


    public final int getScreenId()
    {

        return 25;
    }

    public final void onLeave()
    {

    }
}
