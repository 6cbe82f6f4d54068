/*
 * Polls for inbox messages on a timer, updates the message list and alerts the user to new ones.
 * The state is static and shared by all instances. Constructing a checker resets the unread count
 * to 0 and sets fetchAll, so a run fetches the full inbox and replaces the list. While fetchAll is
 * false, runs request only unread messages and append the newly arrived ones.
 */
package unnamed;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

/**
 * Timer task that checks for new messages
 */
public final class NewMessageChecker extends TimerTask
{
    /**
     * Unread total seen at the last run; new arrivals are counted as the difference from it, and
     * the setters below let other code adjust it.
     */
    private static int lastUnreadCount;
    public static boolean fetchAll;
    
    /**
     * Construct checker and reset its state
     */
    public NewMessageChecker()
    {
        lastUnreadCount = 0;
        fetchAll = true;
    }

    /**
     * @param unreadCount
     */
    public static void setLastUnreadCount(final int unreadCount)
    {
        lastUnreadCount = unreadCount;
    }

    public static void decrementLastUnreadCount()
    {
        lastUnreadCount--;    	
    }

    public final void run()
    {
        Vector messages = null;
        try
        {
            if (!fetchAll)
            {
                messages = LibraryFacade.getUserMessages(true);
            }
            else
            {
                messages = LibraryFacade.getUserMessages(false);
            }
        }
        catch (Throwable t)
        {
            // Any failure, errors included, ends this run silently; an exception escaping a
            // TimerTask would stop the Timer thread and with it all later checks.
            return;
        }
        
        if (messages != null && messages.size() > 0)
        {
            int unreadCount = 0;
            int newCount = 0;

            if (fetchAll)
            {
                for (int i = 0; i < messages.size(); i++)
                {
                    InboxMessage message = (InboxMessage) messages.elementAt(i);
                    if (!message.read)
                    {
                        unreadCount++;
                    }
                }
            }
            else
            {
                // In unread-only mode every returned message counts as unread.
                unreadCount = messages.size();
            }
            
            // For example, 3 unread last time and 5 now gives newCount 2; a drop in the unread
            // count gives a negative value, which appends nothing and raises no alert.
            newCount = unreadCount - lastUnreadCount;
            lastUnreadCount = unreadCount;
            
            if (fetchAll)
            {
                AppController.messageListScreen.showMessages(messages);
            }
            else
            {
                Vector newMessages = new Vector();
                // Takes the last newCount messages, walking backward from the end of the vector:
                // with 5 messages and newCount 2, it takes elements 4 and then 3.
                int offset = messages.size() - 1;
                for (int i = 0; i < newCount; i++)
                {
                    newMessages.addElement(messages.elementAt(offset));
                    offset--;    
                }
                AppController.messageListScreen.appendMessages(newMessages);
            }

            if (newCount > 0)
            {
                // No alert is raised while another Alert is on display.
                if (!(AppController.display.getCurrent() instanceof Alert))
                {
                    //show an alert unless screen 11 is current
                    if (AppController.currentView.getScreenId() != 11)
                    {
                        (new IncomingMessageAlert(newCount)).showAlert();
                    }
                }
            }         
        }
    }
}
