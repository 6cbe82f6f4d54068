/*
 * Marks one inbox message as read on the server from a background thread, with no progress dialog,
 * and marks it read in AppController.messageListScreen only when the call returns true.
 */
package unnamed;

import java.util.Vector;

/**
 * Class that marks a message as read.
 */
public final class MarkReadThread extends Thread
{
	public InboxMessage message;
	

	public MarkReadThread(InboxMessage message)
	{
		this.message = message;
	}


	public final void run()
	{
		Vector toMark = new Vector(1);
		toMark.addElement(new Integer(message.id));
		
		boolean marked;
		try
		{
			marked = LibraryFacade.markMessagesAsRead(toMark);
		}
		catch (Throwable t)
		{
			String error = null;
			int response = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
			// 1 means the permission is granted.
			if (response != 1)
			{
				error = Localizer.localize("Connection_is_not_allowed");
			}
			else if (LibraryFacade.getState() != 3)
			{
				error = Localizer.localize("Connection_Error_Marking_as_Read_Message");
			}
			AppController.showError(error);
			return;
		}
		
		// HTTPS permission is checked again after a call that did not throw; if denied, an error
		// is shown and the list is left unchanged even when marked is true.
		int response = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
		if (response != 1)
		{
			String error = Localizer.localize("Connection_is_not_allowed");
			AppController.showError(error);
			return;
		}
		if (marked == true)
		{
			AppController.messageListScreen.markRead(message.id);
		}
	}
}
