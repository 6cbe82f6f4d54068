/*
 * Adds a contact relation on a background thread, taking the name either from a given User or from
 * the alias field of the add-contact screen. A blank name is reported without any network work.
 * Otherwise a progress dialog stays up while LibraryFacade looks the name up, rejects unknown
 * users and existing relations, and adds the relation. Each outcome dismisses the dialog before
 * its message appears. Only the paths that reach the add go on to close the add-contact screen,
 * when it was the source, and schedule a friends refresh.
 */
package unnamed;

import java.util.Timer;

public final class ContactAddThread extends Thread {
    
    /**
     * Exactly one of contactInput and user is set, depending on the constructor used; run checks
     * user first.
     */
    public AddContactScreen contactInput;
    public User user;
    
    public ContactAddThread(AddContactScreen addContact) {
        contactInput = addContact;
        user = null;
    }
    
    public ContactAddThread(User friend) {
        contactInput = null;
        user = friend;
    }
    
    public final void run() {
        
        User item = null;
        String name = null;
        
        if (user != null) {
            
            name = user.name;
            
        } else {
            
            name = contactInput.aliasField.getString();
        }
        
        // This return happens before the progress dialog exists, so there is nothing to dismiss.
        if (Utils.isEmpty(name)) {
            
            AppController.showError(Localizer.localize("Blank_Alias/Email._Please_re-enter."));
            
            return;
        }
        
        ProgressDialog progress = new ProgressDialog(
                Localizer.localize("Adding_Contact..."), 7);
        progress.waitForScreen();
        
        boolean result = false;
        
        try {
            
            item = LibraryFacade.lookupUser(name);
            
            // A lookup that returns null and one whose id is -1 are both treated as an unknown
            // name. The field is cleared only when the name was typed on the add-contact screen.
            if (item == null) {
                
                if (contactInput != null) {
                    contactInput.resetField();
                }
                
                progress.returnToPrevious();
                
                AppController.showError(Localizer.localize("Invalid_Alias/Email._Please_re-enter"));
                return;
            }
            
            if (item.id == -1) {
                
                if (contactInput != null) {
                    contactInput.resetField();
                }
                
                progress.returnToPrevious();
                
                AppController.showError(Localizer.localize("Invalid_Alias/Email._Please_re-enter"));
                return;
            }
            
            // An existing relation is not added again. The warning is scheduled 500 ms out rather
            // than shown at once.
            if (LibraryFacade.isRelation(item)) {
                
                progress.returnToPrevious();
                
                AppController.scheduleWarning(Localizer.localize("The_user_is_already_an_influence"), 500);
                
                if (contactInput != null) {
                    contactInput.resetField();
                }
                
                return;
            }
            
            result = LibraryFacade.addUserRelation(item);
            
            progress.returnToPrevious();
            
            if (result) {
                
                AppController.scheduleInfo(
                        Localizer.localize("Friend_added_correctly"), 500);
                
            } else {
                
                AppController.scheduleWarning(
                        Localizer.localize("User_not_added_correctly"), 500);
            }
            
        } catch (Throwable e) {
            String message = null;
            
            // MIDlet.checkPermission returns 1 only when the permission is allowed, so any other
            // value is reported as a refused connection.
            int permissionResults = AppController.midlet.checkPermission(
                "javax.microedition.io.Connector.https");
            
            if (permissionResults != 1) {
                
                //  user did not give permission
                
                message = Localizer.localize("Connection_is_not_allowed");
                
            } else {
                
                // With permission granted, the connection error text is chosen only when
                // LibraryFacade.getState() is not 3.
                if (LibraryFacade.getState() != 3) {
                    
                    message = Localizer.localize("Connection_Error_Adding_Contact");
                }
            }
            
            progress.returnToPrevious();
            
            AppController.showError(message);
            
            return;
        }
        
        // still ADD_CONTACT SCREEN
        if (user == null) {
            
            ScreenStack.showPrevious();
        }
        
        // A one-shot Timer runs FriendsRefreshTask 1500 ms later, after the add and its message
        // are done.
        Timer timer = new Timer();
        timer.schedule(new FriendsRefreshTask(), 1500);
    }
    
}
