package unnamed;

import javax.microedition.lcdui.Alert;

/**
 * This threads gathers information relative to a song
 * and displays it.
 */
public final class SongInfoLoader extends Thread
{
	private StoredTrack track;
	

	public SongInfoLoader(StoredTrack track)
	{
		this.track = track;
	}

	
	/**
	 * Loads the info in the background.
	 */
	public final void run()
	{
		ProgressDialog progress;

		progress = new ProgressDialog(Localizer.localize("Loading_song_info"), 17);
		progress.waitForScreen();

		// Let's wait until the alert has disappeared.
		while (AppController.display.getCurrent() instanceof Alert && AppController.display.getCurrent() != progress)
		{
			try
			{
				sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		// Displays the song information.
		SongInfoForm form = new SongInfoForm(track.name, track.artist, track.album, track.hash);
		
		progress.returnToPrevious();
		
		// Let's wait until the alert has disappeared.
		while (AppController.display.getCurrent() instanceof Alert)
		{
			try
			{
				sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		AppController.changeView(form, true);
	}
}
