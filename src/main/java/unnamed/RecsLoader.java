/*
 * Fetches track recommendations for a song from startIndex on a background thread, first sleeping
 * 1000 ms, then showing a progress dialog during the request. Results go to
 * AppController.discoveryScreen, appended when startIndex is above zero and shown afresh
 * otherwise. A thrown error always ends the run, with a message whenever HTTPS permission is
 * granted, since the state checks cover both state 3 and every other state.
 */
package unnamed;

import java.util.Vector;

/**
 * Downloads information about recommendations.
 */
public final class RecsLoader extends Thread
{
	private StoredTrack song;
	private int startIndex;

	
	public RecsLoader(StoredTrack song, int startIndex)
	{
		this.song = song;
		this.startIndex = startIndex;
	}

	public final void run()
	{	
		try
		{
			sleep(1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		ProgressDialog progress = new ProgressDialog(Localizer.localize("Getting_Recs..."), 1);
		progress.waitForScreen();

		Vector result = null;
		try
		{
			result = LibraryFacade.getTrackRecommendations(song, startIndex);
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
				AppController.showError(error);
				return;
			}
			else if (LibraryFacade.getState() != 3)
			{
				error = Localizer.localize("Error_getting_Recs!");
				AppController.showError(error);
			}
			else if (LibraryFacade.getState() == 3)
			{
				error = Localizer.localize("Operation_cancelled");
				AppController.showError(error);
			}
			return;
		}
		
		if ((result != null) && (result.size() == 0))
		{
			progress.returnToPrevious();
			String error = null;
			// An empty result only stops here when a message was chosen; with permission granted
			// and a state other than 2 or 3, error stays null and the empty vector still reaches
			// discoveryScreen.
			int response = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
			if (response != 1)
			{
				error = Localizer.localize("Connection_is_not_allowed");
				AppController.showError(error);
			}
			else if (LibraryFacade.getState() == 2)
			{
				error = Localizer.localize("Error_getting_Recs!");
				AppController.showError(error);
			}
			else if (LibraryFacade.getState() == 3)
			{
				error = Localizer.localize("Operation_cancelled");
				AppController.showError(error);
			}
			if (error != null)
			{
				return;
			}
		}
		
		if (startIndex > 0)
		{
			AppController.discoveryScreen.appendClips(result);
		}
		else
		{
			AppController.discoveryScreen.showClips(result);
		}
		
		progress.returnToPrevious();
	}

}
