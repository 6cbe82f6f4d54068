/*
 * Fetches the user's messages on a background thread after a one-second pause, optionally behind a
 * progress dialog. It then passes them to the message list screen or shows a localized error.
 */
package unnamed;

import java.util.Vector;

public final class MessageSearchThread extends Thread {

    private boolean showProgress;


    public MessageSearchThread(boolean showProgress){
        this.showProgress = showProgress;
    }

    public final void run(){
        try{
            // An interrupted sleep is only logged; the fetch still runs.
            sleep(1000);
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }

        ProgressDialog progress = null;
        if (showProgress) {
            progress = new ProgressDialog(Localizer.localize("Searching_for_Messages"), 9);
            progress.waitForScreen();
        }

		Vector            messages     = null;

        try
        {
            messages = LibraryFacade.getUserMessages(false);
        } catch (Throwable t)
        {
            if (showProgress) {
                progress.returnToPrevious();
            }
            // After a failure, permission is checked first: checkPermission returns 1 when
            // allowed, and any other value gives the connection message. Otherwise LibraryFacade
            // state 3 gives the cancelled message and any other state the generic one.
            String errMsg = null;
            int connStatus = AppController.midlet.checkPermission(
                    "javax.microedition.io.Connector.https");
            if (connStatus != 1)
            {
                errMsg = Localizer.localize("Connection_is_not_allowed");
                AppController.showError(errMsg);
            }

            else if (LibraryFacade.getState() != 3)
            {
                errMsg = Localizer.localize("Error_Getting_Messages");
                AppController.showError(errMsg);
            }
            else if (LibraryFacade.getState() == 3)
            {
                errMsg = Localizer.localize("Operation_cancelled");
                AppController.showError(errMsg);
            }
            return;
        }

        // An empty list shows an error only for missing permission or state 2 or 3; in other
        // states the dialog just closes. A null list falls to the else branch and is passed on as
        // is.
        if ((messages != null) && (messages.size() == 0))
        {
            if (showProgress) {
                progress.returnToPrevious();
            }

            String errMsg = null;
            int connStatus = AppController.midlet.checkPermission(
                    "javax.microedition.io.Connector.https");
            if (connStatus != 1){
                errMsg = Localizer.localize("Connection_is_not_allowed");
                AppController.showError(errMsg);
            }
            else if (LibraryFacade.getState() == 2)
            {
                errMsg = Localizer.localize("Error_Getting_Messages");
                AppController.showError(errMsg);
            }
            else if (LibraryFacade.getState() == 3)
            {
                errMsg = Localizer.localize("Operation_cancelled");
                AppController.showError(errMsg);
            }
        }
        else
        {
            // The list is filled before the dialog is dismissed.
            AppController.messageListScreen.showMessages(messages);
            if (showProgress) {
                progress.returnToPrevious();
            }
        }
    }
}
