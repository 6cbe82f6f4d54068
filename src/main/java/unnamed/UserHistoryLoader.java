package unnamed;

import java.util.Vector;

public final class UserHistoryLoader extends Thread {
   private User user = null;

   public UserHistoryLoader(final User user) {
      this.user = user;
   }

   public final void run() {
      try {
         Thread.sleep(1000L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      ProgressDialog progress = new ProgressDialog(Localizer.localize("Searching_for_user_history"), 1);
      progress.waitForScreen();
      Vector userHistory = null;

      try {
         userHistory = LibraryFacade.getUserListeningHistory(this.user);
         if (LibraryFacade.getState() != 3) {
            LibraryFacade.lookupTracks(userHistory);
         }
      } catch (Throwable e) {
         progress.returnToPrevious();
         String errorMessage = null;
         int connectionResult = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
         if (connectionResult != 1) {
            errorMessage = Localizer.localize("Connection_is_not_allowed");
            AppController.showError(errorMessage);
         } else if (LibraryFacade.getState() == 2) {
            errorMessage = Localizer.localize("Error_getting_user_history");
            AppController.showError(errorMessage);
         } else if (LibraryFacade.getState() == 3) {
            errorMessage = Localizer.localize("Operation_cancelled");
            AppController.showError(errorMessage);
         }

         return;
      }

      if (userHistory != null && userHistory.size() == 0) {
         progress.returnToPrevious();
         String errorMessage = null;
         int connectionResult = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
         if (connectionResult != 1) {
            errorMessage = Localizer.localize("Connection_is_not_allowed");
            AppController.showError(errorMessage);
         } else if (LibraryFacade.getState() == 2) {
            errorMessage = Localizer.localize("Error_getting_user_history");
            AppController.showError(errorMessage);
         } else if (LibraryFacade.getState() == 3) {
            errorMessage = Localizer.localize("Operation_cancelled");
            AppController.showError(errorMessage);
         }
      }

      AppController.historyScreen.setClips(userHistory);
      progress.returnToPrevious();
   }
}
