/*
 * Background thread that waits two seconds, shows a progress dialog, fetches the user's relations
 * starting at startIndex and hands them to the friends screen. A throw or an empty list closes the
 * dialog and shows at most one error, chosen from the HTTPS permission status and the
 * LibraryFacade state.
 */
package unnamed;

import java.util.Vector;

public final class ContactLoader extends Thread
{	
	private int startIndex;
		
	public ContactLoader(int startIndex)
	{
		this.startIndex = startIndex;
	}
	
	public final void run()
	{		
		try
		{			
			Thread.sleep(2000);
		}
		catch (InterruptedException e) {} //all interruptions are ignored
				
		ProgressDialog progressAlert = new ProgressDialog( Localizer.localize("Getting_Contacts..."), 5);
		
		progressAlert.waitForScreen();
			
		Vector contacts = null;
		
		try 
		{
			// Any Throwable lands here, including errors, and the dialog is dismissed before
			// anything is reported.
			contacts = LibraryFacade.getUserRelations(startIndex);
		}
		catch (Throwable ex)
		{
			progressAlert.returnToPrevious();
			
			String message = null;
			
			// 1 means the permission is granted
			int securityStatus = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
			if (securityStatus != 1)
			{
				message = Localizer.localize("Connection_is_not_allowed");
				AppController.showError(message);				
				return;				
			}

			// State 2 reports a fetch error and state 3 a cancellation; any other state closes
			// without a message.
			if (LibraryFacade.getState() == 2)
				message = Localizer.localize("Error_Getting_Contacts");
			else if (LibraryFacade.getState() == 3)
				message = Localizer.localize("Operation_cancelled");
			
			if (null != message)
				AppController.showError(message);
			
			return;
		}
			
		if (null != contacts && contacts.size() == 0)
		{
			progressAlert.returnToPrevious();
			
			String message = null;
			
			// 1 means the permission is granted
			int securityStatus = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
			if (securityStatus != 1)
			{
				message = Localizer.localize("Connection_is_not_allowed");
				AppController.showError(message);				
				return;				
			}

			if (LibraryFacade.getState() == 2)
				message = Localizer.localize("Error_Getting_Contacts");
			else if (LibraryFacade.getState() == 3)
				message = Localizer.localize("Operation_cancelled");
			
			if (null != message)
				AppController.showError(message);
			
			return;
		}
		
		// A positive startIndex means a later page, so results are appended instead of replacing
		// the list. A null result with no exception also reaches here.
		if (startIndex > 0)
			AppController.friendsScreen.appendFriends(contacts);
		else
			AppController.friendsScreen.setFriends(contacts);
		
		progressAlert.returnToPrevious();
	}
}
