/*
 * Deletes one inbox message on the server from a background thread while a progress dialog is
 * shown, passing its id as a one-element vector to LibraryFacade.deleteMessages. A true result
 * schedules a success notice and removes the message from AppController.messageListScreen; a false
 * result shows an error.
 */
package unnamed;

import java.util.Vector;

/**
 * Threads that performs the deletion of a message
 * to the backend server.
 */
public final class DeleteMessageThread extends Thread
{
	public InboxMessage message;
	

	public DeleteMessageThread(InboxMessage message)
	{
		this.message = message;
	}

	
	public final void run()
	{
		ProgressDialog progress = new ProgressDialog(Localizer.localize("Deleting_Message"), 10);
		progress.waitForScreen();

		Vector toDelete = new Vector(1);
		toDelete.addElement(new Integer(message.id));
		
		boolean removed = false;
		try
		{
			removed = LibraryFacade.deleteMessages(toDelete);
		}
		catch (Throwable t)
		{
			progress.returnToPrevious();
			String error = null;
			int response = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
			// 1 means the permission is granted.
			if (response != 1)
			{
				error = Localizer.localize("Connection_is_not_allowed");
			}
			else if (LibraryFacade.getState() != 3)
			{
				error = Localizer.localize("Connection_Error_Deleting_Message");
			}
			AppController.showError(error);
			return;
		}
		
		progress.returnToPrevious();
		
		if (removed == true)
		{
			AppController.scheduleInfo(Localizer.localize("Message_deleted_correctly"), 1000);
			AppController.messageListScreen.removeMessage(message.id);
		}
		else
		{
			AppController.showError(Localizer.localize("Message_don't_deleted_correctly"));
		}
	}

}
