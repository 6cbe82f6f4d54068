package unnamed;

import com.dortebex.mobile.mystrands.MyStrandsMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Social Player View Module
 *
 */
public final class MessageListScreen extends List implements CommandListener, Navigable, Screen
{
    private Command refreshCommand = null;
    private Command writeCommand = null;
    private Command deleteCommand = null;
    private Command settingsCommand = null;
    private Command exitCommand = null;
    private Command backCommand = null;
    public static Font plainFont = Font.getFont(0,0,Font.SIZE_SMALL);
    public static Font boldFont = Font.getFont(0,Font.STYLE_BOLD,Font.SIZE_SMALL);
    /**
     * Parallel to the list rows: element i is the message shown in row i. It is never null after
     * construction.
     */
    private Vector messages = null;

    /**
     * Refreshes the view controlled by this component
     *
     * @param replaceCurrent true to show this screen without putting the current one on the back stack
     */
    public void refresh(boolean replaceCurrent)
    {
        if(!replaceCurrent)
            AppController.changeView(this, true);
        else
            AppController.changeView(this, false);

        // With an empty list, a search starts only when both login and password are set. Otherwise
        // only Settings, Exit and Back are offered.
        if(this.size() <= 0)
        {
            if(!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
            {
                AppController.messageSearchThread = new MessageSearchThread(true);
                AppController.messageSearchThread.start();
            }
            else
                showMinimalCommands();
        }
        else
        {
            // When rows are already shown, the search is started with false, unlike the Refresh
            // command.
            AppController.messageSearchThread = new MessageSearchThread(false);
            AppController.messageSearchThread.start();
        }
    }
    /**
     * Builds a MessageListScreen object
     */
    public MessageListScreen()
    {
        super(Localizer.localize("My_Messages"), List.IMPLICIT, new String[]{}, new Image[]{});
        createCommands();
        showDefaultCommands();
        this.setCommandListener(this);
        messages = new Vector();
        this.setFitPolicy(List.TEXT_WRAP_OFF);
        this.setTicker(AppController.getTicker());
    }

    /**
     * Creates the available commands for this view
     */
    private void createCommands()
    {
        refreshCommand = new Command(Localizer.localize("Refresh"), Command.ITEM, 2);
        writeCommand = new Command(Localizer.localize("Write"), Command.ITEM, 2);
        deleteCommand = new Command(Localizer.localize("Delete_Message"), Command.ITEM, 2);
        settingsCommand = new Command(Localizer.localize("Settings"), Command.ITEM, 2);
        exitCommand = new Command(Localizer.localize("Exit"), Command.ITEM, 2);
        backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
    }

    /**
     * Shows a limited set of commands for this View
     */
    private void showMinimalCommands()
    {
        // All commands are removed first so each set is added in a fixed order without duplicates.
        this.removeCommand(refreshCommand);
        this.removeCommand(writeCommand);
        this.removeCommand(deleteCommand);
        this.removeCommand(settingsCommand);
        this.removeCommand(exitCommand);
        this.removeCommand(backCommand);
        this.addCommand(settingsCommand);
        this.addCommand(exitCommand);
        this.addCommand(backCommand);
    }

    /**
     * Shows the Default commands for this View
     */
    private void showDefaultCommands()
    {
        this.removeCommand(refreshCommand);
        this.removeCommand(writeCommand);
        this.removeCommand(deleteCommand);
        this.removeCommand(settingsCommand);
        this.removeCommand(exitCommand);
        this.removeCommand(backCommand);
        this.addCommand(writeCommand);
        this.addCommand(refreshCommand);
        this.addCommand(settingsCommand);
        this.addCommand(exitCommand);
        this.addCommand(backCommand);
    }

    /**
     * Shows a full set of commands for this View
     */
    private void showFullCommands()
    {
        this.removeCommand(refreshCommand);
        this.removeCommand(writeCommand);
        this.removeCommand(deleteCommand);
        this.removeCommand(settingsCommand);
        this.removeCommand(exitCommand);
        this.removeCommand(backCommand);
        this.addCommand(writeCommand);
        this.addCommand(deleteCommand);
        this.addCommand(refreshCommand);
        this.addCommand(settingsCommand);
        this.addCommand(exitCommand);
        this.addCommand(backCommand);
    }

    /**
     * Removes an item from the View
     * 
     * @param messageId the message identifier
     */
    public void removeMessage(int messageId)
    {
        InboxMessage message = null;

        // Rows and messages are removed at the same index to keep them aligned.
        for(int i=0; i<messages.size(); i++)
        {
            message = (InboxMessage)messages.elementAt(i);
            if(message.id == messageId)
            {
                messages.removeElementAt(i);
                this.delete(i);

                //checks for the unread flag
                if(!message.read)
                    NewMessageChecker.decrementLastUnreadCount();

                //return to the previous screen
                if(AppController.currentView.getScreenId() != 11)
                    ScreenStack.showPrevious();
            }
        }

        // Once nothing is left, Delete is withdrawn.
        if(messages.size() == 0)
            this.showDefaultCommands();
    }

    /**
     * Marks an item as Read
     * 
     * @param messageId the message identifier
     */
    public void markRead(int messageId)
    {
        InboxMessage message = null;
        
        for(int i=0; i<messages.size(); i++)
        {
            message = (InboxMessage)messages.elementAt(i);
            if(message.id == messageId)
            {
                message.read = true;
                // The full redisplay also recounts unread messages and resets the checker's count.
                showMessages(messages);
            }
        }
    }

    /**
     * Show items for this view
     *
     * @param messageList Vector of InboxMessage objects
     */
    public void showMessages(Vector messageList)
    {
        //delete previous items (if any)
        if(this.size() > 0)
            deleteAll();

        //refresh new Message Checker
        NewMessageChecker.fetchAll = false;

        int unreadCount = 0;
        
        //show the messages (if any)
        if(messageList != null)
        {
            // The caller's vector is kept by reference and becomes the row model.
            this.messages = messageList;
            InboxMessage message = null;
            
            for(int i=0; i<messageList.size(); i++)
            {
                message = (InboxMessage)messageList.elementAt(i);

                if(message.read)
                {
                    this.append(message.sender + ": " + message.subject, Icons.getMessageRead());
                    // The row index equals i because all rows were deleted above.
                    this.setFont(i, MessageListScreen.plainFont);
                }
                else
                {
                    this.append(message.sender + ": " + message.subject, Icons.getMessageUnread());
                    this.setFont(i, MessageListScreen.boldFont);
                    unreadCount++;
                }
            }

            //show the available commands
            if(messageList.size() > 0)
                this.showFullCommands();
            else
                this.showDefaultCommands();
        }
        else
            this.showDefaultCommands();

        //sets the unread count
        NewMessageChecker.setLastUnreadCount(unreadCount);        
    }

    /**
     * Appends items for this view
     *
     * @param messageList Vector of InboxMessage objects
     */
    public void appendMessages(Vector messageList)
    {
        //refresh new Message Checker
        NewMessageChecker.fetchAll = false;

        //appends the messages (if any)
        if(messageList != null)
        {
            // With nothing shown yet, the full display path is used, which also sets the unread
            // count.
            if(this.messages != null && this.messages.size() > 0)
            {
                InboxMessage message = null;
                
                for(int i=0; i<messageList.size(); i++)
                {
                    message = (InboxMessage)messageList.elementAt(i);
                    // New messages go to the front in their given order. Existing [C,D] plus new
                    // [A,B] gives [A,B,C,D].
                    messages.insertElementAt(message, i);
                }

                //rebuild the list
                rebuildList();
            }
            else
                showMessages(messageList);
        }
        
    }

    /**
     * rebuilds the screen contents with
     * the new items
     */
    private void rebuildList()
    {
        //delete previous items (if any)
        if(this.size() > 0)
            deleteAll();

        //show the messages (if any)
        if(messages != null)
        {
            InboxMessage message = null;

            for(int i=0; i<messages.size(); i++)
            {
                message = (InboxMessage)messages.elementAt(i);

                if(message.read)
                {
                    this.append(message.sender + ": " + message.subject, Icons.getMessageRead());
                    this.setFont(i, MessageListScreen.plainFont);
                }
                else
                {
                    this.append(message.sender + ": " + message.subject, Icons.getMessageUnread());
                    this.setFont(i, MessageListScreen.boldFont);
                }
            }

            //show the available commands
            if(messages.size() > 0)
                this.showFullCommands();
            else
                this.showDefaultCommands();
        }
        else
            this.showDefaultCommands();
    }

    /**
     * Handles the commands of this view
     */
    public void commandAction(Command c, Displayable d)
    {
        //check the selection command
        if(c == List.SELECT_COMMAND)
        {
            int selectedIndex = this.getSelectedIndex();

            // Guards against a selection beyond the messages vector as well as no selection.
            if(selectedIndex >= messages.size() || selectedIndex == -1)
            {
                AppController.showError(Localizer.localize("There_is_not_any_message_selected"));
                return;
            }

            InboxMessage message = (InboxMessage)messages.elementAt(selectedIndex);

            AppController.messageForm = new MessageForm(message);

            // The message view is shown before the mark-read thread starts, and the read flag is
            // changed only by that thread.
            AppController.changeView(AppController.messageForm, true);

            if(!message.read)
            {
                //marks the message as read
                AppController.markReadThread = new MarkReadThread(message);
                AppController.markReadThread.start();
            }
        }
        else
        {
            if(c == refreshCommand)
            {
                AppController.messageSearchThread = new MessageSearchThread(true);
                AppController.messageSearchThread.start();
            }
            else if(c == writeCommand)
            {
                AppController.changeView(new ComposeScreen(""), true);                
            }
            else if(c == deleteCommand)
            {
                int selectedIndex = this.getSelectedIndex();

                if(selectedIndex >= messages.size() || selectedIndex == -1)
                {
                    AppController.showError(Localizer.localize("There_is_not_any_message_selected"));
                    return;
                }

                InboxMessage message = (InboxMessage)messages.elementAt(selectedIndex);

                ConfirmAlert ae = new ConfirmAlert(Localizer.localize("Would_you_like_to_delete_this_message?"), 3);
                // The alert carries the message to delete. Nothing is deleted until it is
                // confirmed.
                ae.messageTarget = message;
                ae.showAndWait();
            }
            else if(c == settingsCommand)
            {
                AppController.settingsForm = new SettingsForm(2);
                AppController.changeView(AppController.settingsForm, false);
            }
            else if(c == exitCommand)
                MyStrandsMIDlet.RequestExit();
            else if(c == backCommand)
                ScreenStack.showPrevious();
        }
    }

    /**
     * Gets the ViewSpec associated with this screen
     *
     * @return the ViewSpec of this screen
     */
    public ViewSpec getViewSpec()
    {
        return new ViewSpec(14);
    }

    /**
     * Gets the Screen Identifier
     * 
     * @return an identifier that uniquely identifies this Screen
     */
    public int getScreenId()
    {
        // Compared against in removeMessage to decide whether to go back.
        return 11;
    }

    /**
     * Initialization task to be performed
     * every time the View is loaded or reloaded
     */
    public void onLeave()
    {
        //Unused Method
    }

}
