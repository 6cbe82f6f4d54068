/*
 * Loads an artist's details off the UI thread. It shows a progress dialog, fetches the artist by
 * id, copies the already known name onto the result, stores a new ArtistScreen in AppController
 * and closes the dialog. It then waits until no Alert is on display before switching to that
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

/**
 * Thread to fetch artist info
 */
public final class ArtistLoaderThread extends Thread
{
    private Artist artist;
    
    /**
     * Launch thread with the artist to load
     */
    public ArtistLoaderThread(final Artist artist)
    {
        this.artist = artist;    
    }

    /**
     * Fetch artist info
     */
    public final void run()
    {
        final ProgressDialog progress = new ProgressDialog(Localizer.localize("Loading_artist_info"), 
            19);
        
        progress.waitForScreen();
        final Artist artistInfo = LibraryFacade.getArtist(artist.id);
        // The fetched info takes its name from the artist passed in, not from the server result.
        artistInfo.name = this.artist.name;
        
        AppController.artistScreen = new ArtistScreen(artistInfo);
        progress.returnToPrevious();
        
        // Polls every 100 ms while an Alert is current, so the artist screen does not replace an
        // alert the user still has to dismiss; an interrupt only prints a trace and polling
        // continues.
        while (true)
        {
            Displayable disp = AppController.display.getCurrent();
            
            if (disp instanceof Alert)
            {
                try
                {
                    sleep(100);        
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                //alert has been dismissed, show artist screen
                AppController.changeView(AppController.artistScreen, true);
                break;
            }
        }
    }    
}
