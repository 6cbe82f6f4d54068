/*
 * Fetches one page of an artist's albums on a background thread while a progress dialog is shown,
 * then hands the result to an AlbumListScreen. If the request throws or returns an empty vector,
 * the dialog closes and an error is reported: a connection message if HTTPS permission is denied,
 * otherwise a message chosen by LibraryFacade's state. Any other result goes to the screen,
 * appended when offset is above zero and replacing the list otherwise.
 */
package unnamed;

import java.util.Vector;

/**
 * Class that loads albums in the background.
 */
public final class AlbumFetcher extends Thread
{
	private int offset;
	private long artistId;
	private AlbumListScreen listener;

	
	public AlbumFetcher(long artistId, int offset, AlbumListScreen listener)
	{
		this.offset = offset;
		this.artistId = artistId;
		this.listener = listener;
	}

	/**
	 * Performs the album gathering.
	 */
	public final void run()
	{
		ProgressDialog progress;

		progress = new ProgressDialog(Localizer.localize("Getting_Albums"), 21);
		progress.waitForScreen();

		Vector result = null;
		try
		{
			result = LibraryFacade.getArtistAlbums(artistId, offset);
		}
		catch (Throwable t)
		{
			progress.returnToPrevious();
			String error = null;
			// Permission is checked first so a denied HTTPS permission gets its own message;
			// otherwise only states 2 and 3 show a message and any other state ends silently.
			int response = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
			// 1 means the permission is granted.
			if  (response != 1)
			{
				error = Localizer.localize("Connection_is_not_allowed");
				AppController.showError(error);
				return;
			}
			else if (LibraryFacade.getState() == 2)
			{
				error = Localizer.localize("Error_Getting_Albums");
				AppController.showError(error);
			}
			else if (LibraryFacade.getState() == 3)
			{
				error = Localizer.localize("Operation_cancelled");
				AppController.showError(error);
			}
			return;
		}

		// A null result skips this block and is passed on to the listener.
		if ((result != null) && (result.size() == 0))
		{
			progress.returnToPrevious();
			String error = null;
			int response = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
			if  (response != 1)
			{
				error = Localizer.localize("Connection_is_not_allowed");
				AppController.showError(error);
				return;
			}
			else if (LibraryFacade.getState() == 2)
			{
				error = Localizer.localize("Error_Getting_Albums");
				AppController.showError(error);
			}
			else if (LibraryFacade.getState() == 3)
			{
				error = Localizer.localize("Operation_cancelled");
				AppController.showError(error);
			}
			return;
		}
		
		if (offset > 0)
		{
			listener.appendAlbums(result);
		}
		else
		{
			listener.setAlbums(result);
		}
		
		progress.returnToPrevious();
	}
}
