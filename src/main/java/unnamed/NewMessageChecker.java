package unnamed;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

/**
 * Timer task that checks for new items
 */
public final class NewMessageChecker extends TimerTask
{
    private static int lastTrackCount;
    public static boolean isForwardOrder;
    
    /**
     * Construct checker and reset its state
     */
    public NewMessageChecker()
    {
        lastTrackCount = 0;
        isForwardOrder = true;
    }

    /**
     * @param trackCount
     */
    public static void setLastTrackCount(final int trackCount)
    {
        lastTrackCount = trackCount;
    }

    public static void decrementLastTrackCount()
    {
        lastTrackCount--;    	
    }

    public final void run()
    {
        Vector allTracks = null;
        try
        {
            if (!isForwardOrder)
            {
                allTracks = LibraryFacade.getAllTracks(true);
            }
            else
            {
                allTracks = LibraryFacade.getAllTracks(false);
            }
        }
        catch (Throwable t)
        {
            return;
        }
        
        if (allTracks != null && allTracks.size() > 0)
        {
            int trackCount = 0;
            int trackDelta = 0;

            if (isForwardOrder)
            {
                for (int i = 0; i < allTracks.size(); i++)
                {
                    InboxMessage ti = (InboxMessage) allTracks.elementAt(i);
                    if (!ti.read)
                    {
                        trackCount++;
                    }
                }
            }
            else
            {
                trackCount = allTracks.size();
            }
            
            trackDelta = trackCount - lastTrackCount;
            lastTrackCount = trackCount;
            
            if (isForwardOrder)
            {
                AppController.messageListScreen.showMessages(allTracks);
            }
            else
            {
                Vector tailItems = new Vector();
                int offset = allTracks.size() - 1;
                for (int i = 0; i < trackDelta; i++)
                {
                    tailItems.addElement(allTracks.elementAt(offset));
                    offset--;    
                }
                AppController.messageListScreen.appendMessages(tailItems);
            }

            if (trackDelta > 0)
            {
                if (!(AppController.display.getCurrent() instanceof Alert))
                {
                    //show an alert unless screen 11 is current
                    if (AppController.currentView.getScreenId() != 11)
                    {
                        (new IncomingMessageAlert(trackDelta)).showAlert();
                    }
                }
            }         
        }
    }
}
