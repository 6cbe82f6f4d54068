/*
 * Loads the users listening to a track on a background thread. After a one-second pause it shows a
 * progress dialog and asks LibraryFacade for users from startIndex. It hands the result to the
 * listening-users screen, appending when startIndex is above 0 and replacing the list otherwise.
 * On a thrown error or an empty result, it leaves the dialog and picks an error message from the
 * HTTPS permission check and LibraryFacade's state.
 */
package unnamed;

import java.util.Vector;

/**
 * Thread to fetch the users listening to a track
 *
 */
public final class UserFetchThread extends Thread {
    private StoredTrack track;
    private int startIndex;

    public UserFetchThread(StoredTrack track, int startIndex) {
        this.track = track;
        this.startIndex = startIndex;
    }

    public final void run() {
        try {
            // An interrupt only shortens the pause; the fetch still proceeds.
            sleep(1000L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        ProgressDialog progress = new ProgressDialog(Localizer.localize("Getting_Users..."), 2);
        progress.waitForScreen();
        Vector users = null;

        try {
            users = LibraryFacade.getWhosListening(this.track, this.startIndex);
        } catch (Throwable ex) {
            progress.returnToPrevious();
            if (AppController.midlet.checkPermission("javax.microedition.io.Connector.https") != 1) {
                String message = Localizer.localize("Connection_is_not_allowed");
                AppController.showError(message);
                return;
            }

            if (LibraryFacade.getState() == 2) {
                String message = Localizer.localize("Error_getting_Users!");
                AppController.showError(message);
                return;
            }

            if (LibraryFacade.getState() == 3) {
                String message = Localizer.localize("Operation_cancelled");
                AppController.showError(message);
            }

            return;
        }

        // An empty list gets the same error choice but, unlike the thrown case, still goes on to
        // pass the list to the screen.
        if (users != null && users.size() == 0) {
            progress.returnToPrevious();
            if (AppController.midlet.checkPermission("javax.microedition.io.Connector.https") != 1) {
                String message = Localizer.localize("Connection_is_not_allowed");
                AppController.showError(message);
            }
            else if (LibraryFacade.getState() == 2) {
                String message = Localizer.localize("Error_getting_Users!");
                AppController.showError(message);
            }
            else if (LibraryFacade.getState() == 3) {
                String message = Localizer.localize("Operation_cancelled");
                AppController.showError(message);
            }
        }

        if (this.startIndex > 0) {
            AppController.listeningUsersScreen.appendUsers(users);
        }
        else {
            AppController.listeningUsersScreen.showUsers(users);
        }

        progress.returnToPrevious();
    }
}
