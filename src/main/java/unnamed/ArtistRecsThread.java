/*
 * Fetches artist recommendations on a background thread behind a progress dialog and hands them to
 * the artist recommendations screen. A start index above zero appends the results as a further
 * page, while zero replaces the shown list. On a thrown error or an empty result the dialog is
 * dismissed first. An error message is then picked from the HTTPS permission check and the library
 * state.
 */
package unnamed;

import java.util.Vector;

/**
 * Thread to get artist recs
 * 
 */

public final class ArtistRecsThread extends Thread {

    private Artist artist;
    private int startIndex;


    public ArtistRecsThread(
        Artist artist,
        int startIndex) {
        this.artist = artist;
        this.startIndex = startIndex;
    }

    public final void run() {
        try {
            // Waits a second before showing the progress dialog; an interrupt only prints the
            // trace and carries on.
            sleep(1000L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        
        ProgressDialog progress = new ProgressDialog(
                Localizer.localize("Getting_Artists_Recs..."), 
                14);
        progress.waitForScreen();
        
        Vector recs = null;
        try {
            recs = LibraryFacade.getArtistRecommendations(artist, startIndex);
        } catch (Throwable ex) {
            // The dialog goes first so the error appears over the previous screen. A permission
            // other than 1 reports no connection, state 3 reports a cancel, and anything else
            // gives a generic error.
            progress.returnToPrevious();
            int permissionCode = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
            if(permissionCode != 1) {
                AppController.showError(Localizer.localize("Connection_is_not_allowed"));
                return;
            }
            if(LibraryFacade.getState() != 3) {
                AppController.showError(Localizer.localize("Error_getting_artist_Recs!"));
                return;
            }
            if(LibraryFacade.getState() == 3) {
                AppController.showError(Localizer.localize("Operation_cancelled"));
            }
            return;
        }
        
        if(recs != null && recs.size() == 0) {
        	progress.returnToPrevious();
            int permissionCode = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
            // permissionCode=1 -> allow
            // permissionCode=0 -> deny
            // permissionCode=-1-> not specified
            if(permissionCode != 1) {
                AppController.showError(Localizer.localize("Connection_is_not_allowed"));
                return;
            } else
            if(LibraryFacade.getState() == 2)  {
                AppController.showError(Localizer.localize("Error_getting_artist_Recs!"));
                return;
            } else
            if(LibraryFacade.getState() == 3)
            {
                AppController.showError(Localizer.localize("Operation_cancelled"));
                return;
            }
        }
        
        if(startIndex > 0)
        	AppController.artistRecsScreen.appendArtists(recs);
        else
        	AppController.artistRecsScreen.showArtists(recs);
        
        progress.returnToPrevious();
    }

}
