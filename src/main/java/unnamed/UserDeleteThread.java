/*
 * Removes the contact relation for the given user on a background thread while a progress dialog
 * is shown. If the call throws, the dialog is dismissed and a message chosen from the HTTPS
 * permission and the LibraryFacade state is shown. In that case the method returns without
 * refreshing. Otherwise the result is reported and the friends list is refreshed whether or not
 * the delete succeeded.
 */
package unnamed;

public final class UserDeleteThread extends Thread {
    
    public User user;
    
    public UserDeleteThread(User item) {
        user = item;
    }
    
    public final void run() {
        
        ProgressDialog progress = new ProgressDialog(
                Localizer.localize("Deleting_user..."), 8);
        progress.waitForScreen();
        
        boolean result = false;
        try {
            result = LibraryFacade.deleteUserRelation(user);
            
        } catch (Throwable t) {
            
            progress.returnToPrevious();
            
            String message = null;
            
            // Only a result of 1 from checkPermission means HTTPS is allowed; anything else is
            // reported as a refused connection. An allowed connection gets the error text unless
            // the state is 3.
            int permissionResults = AppController.midlet.checkPermission(
                "javax.microedition.io.Connector.https");
            
            if (permissionResults != 1) {
                
                //  user did not give permission
                
                message = Localizer.localize("Connection_is_not_allowed");
                
            } else {
                
                if (LibraryFacade.getState() != 3) {
                    
                    message = Localizer.localize("Connection_Error_Deleting_Contact");
                }
            }
            
            AppController.showError(message);
            
            return;
        }
        
        progress.returnToPrevious();
        
        if (result) {
            
            AppController.showConfirmation(Localizer.localize("Friend_deteted_correctly"));
            
        } else {
            
            AppController.showError(Localizer.localize("User_not_deleted_correctly"));
        }
        
        FriendsScreen.refreshFriends();
    }
    
}
