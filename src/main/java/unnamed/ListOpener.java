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
			Thread.sleep(2000);
		}
		catch (InterruptedException e) {}
		
		if (index != -1)
		{
			List list = null;
			
			// What list to load.
			switch (index)
			{
				case 0:
					list = AppController.artistsList;
					break;
				case 1:
					list = AppController.albumsList;
					break;
				case 2:
					list = AppController.songsList;
					break;
				case 3:
					list = AppController.friendsList;
					break;
				case 4:
					list = AppController.playlistScreen;
					AppController.playlistScreen.setPendingItems(null, null);
					break;
			}
			
			ScreenStack.push((Navigable) AppController.myMusicScreen);
			AppController.changeView(list, false);			
		}
	}
}
