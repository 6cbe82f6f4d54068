package unnamed;

import javax.microedition.lcdui.List;

/**
 * Opens a list on the background.
 * Used for loading the lists in the background as soon as we have the library. 
 */
public final class ListOpener extends Thread
{
	public int index;
	
	
	public ListOpener(int index)
	{
		this.index = index;
	}

	
	public final void run()
	{
		ApplicationData.buildLibrary();
		try
		{
			// An interruption only cuts the wait short; the list still opens.
			Thread.sleep(2000);
		}
		catch (InterruptedException e) {}
		
		// -1 builds the library without opening a list. Values outside 0-4 leave list null.
		if (index != -1)
		{
			Screen list = null;
			
			// What list to load.
			switch (index)
			{
				case 0:
					list = AppController.artistList;
					break;
				case 1:
					list = AppController.albumList;
					break;
				case 2:
					list = AppController.trackListScreen;
					break;
				case 3:
					list = AppController.genreList;
					break;
				case 4:
					list = AppController.playlistListScreen;
					AppController.playlistListScreen.setPendingTracks(null, null);
					break;
			}
			
			// The main menu goes on the stack first so going back returns there.
			ScreenStack.push(AppController.mainMenuScreen);
			AppController.changeView(list, false);			
		}
	}
}
