package unnamed;

import java.util.Vector;

/**
 * Downloads information about recommendations.
 */
public final class RecsLoader extends Thread
{
	private Clip song;
	private int mode;

	
	public RecsLoader(Clip song, int mode)
	{
		this.song = song;
		this.mode = mode;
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

		ProgressDialog progress;

		progress = new ProgressDialog(Strings.localize("Getting_Recs..."), 1);
		progress.waitForScreen();

		Vector result = null;
		try
		{
			result = RemoteService.getTracksByTrack(song, mode);
		}
		catch (Throwable t)
		{
			progress.returnToPrevious();
			String error = null;
			int response = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
			// 1 means the permission is granted.
			if (response != 1)
			{
				error = Strings.localize("Connection_is_not_allowed");
				AppController.showError(error);
				return;
			}
			else if (RemoteService.getStoreCount() == 2)
			{
				error = Strings.localize("Error_getting_Recs!");
				AppController.showError(error);
			}
			else if (RemoteService.getStoreCount() == 3)
			{
				error = Strings.localize("Operation_cancelled");
				AppController.showError(error);
			}
			return;
		}
		
		if ((result != null) && (result.size() == 0))
		{
			progress.returnToPrevious();
			String error = null;
			int response = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
			if (response != 1)
			{
				error = Strings.localize("Connection_is_not_allowed");
				AppController.showError(error);
			}
			else if (RemoteService.getStoreCount() == 2)
			{
				error = Strings.localize("Error_getting_Recs!");
				AppController.showError(error);
			}
			else if (RemoteService.getStoreCount() == 3)
			{
				error = Strings.localize("Operation_cancelled");
				AppController.showError(error);
			}
		}
		
		if (mode > 0)
		{
			AppController.recsScreen.appendRecs(result);
		}
		else
		{
			AppController.recsScreen.setRecs(result);
		}
		
		progress.returnToPrevious();
	}

}
