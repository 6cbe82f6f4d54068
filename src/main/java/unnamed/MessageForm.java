/*
 * Shows one inbox message as sender, subject and body, with HTML stripped from the subject and
 * body before display. Reply opens a compose screen addressed to the sender. Delete asks for
 * confirmation through a ConfirmAlert that carries the message, and Back returns to the previous
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * Message form
 */
public final class MessageForm extends Form implements CommandListener, Navigable, Screen
{
    public StringItem fromItem = new StringItem(Localizer.localize("From:"), "");
    public StringItem subjectItem = new StringItem(Localizer.localize("Subject:"), "");
    public StringItem bodyItem = new StringItem("", "");
    /**
     * The message shown; Reply and Delete both read it, and it stays null with the no-argument
     * constructor.
     */
    public InboxMessage message;
    private Command cmdReply = null;
    private Command cmdDelete = null;
    private Command cmdBack = null;

    /**
     * Construct form with message
     * @param message the message to show
     */
    public MessageForm(final InboxMessage message)
    {
        super(Localizer.localize("Message"));
        createCommands();
        this.message = message;

        //delete old items
        if (size() > 0)
        {
            deleteAll();
        }

        // Utils.stripHtml is applied to the body and subject, but the sender is shown as received.
        String bodyText = Utils.stripHtml(message.body);
        String subjectText = Utils.stripHtml(message.subject);

        fromItem.setText(message.sender);
        subjectItem.setText(subjectText);
        bodyItem.setText(bodyText);

        //set items for form
        append(new Spacer(getWidth(), 2));
        append(fromItem);
        append(new Spacer(getWidth(), 2));
        append(subjectItem);
        // A taller gap of 15 separates the header lines from the body.
        append(new Spacer(getWidth(), 15));
        append(bodyItem);

        addCommand(cmdReply);
        addCommand(cmdDelete);        
        addCommand(cmdBack);        
        setCommandListener(this);        
    }

    /**
     * Creates the commands only: no items, commands or listener are attached, and message stays
     * null.
     */
    public MessageForm()
    {
        super(Localizer.localize("Message"));
        createCommands();
    }

    /**
     * Create commands
     */
    private void createCommands()
    {
    	cmdReply = new Command(Localizer.localize("Reply"), Command.ITEM, 2);
    	cmdDelete = new Command(Localizer.localize("Delete"), Command.ITEM, 2);
        cmdBack = new Command(Localizer.localize("Back"), Command.BACK, 2);
    }

    public final void commandAction(final Command c, final Displayable s)
    {
        if (c == cmdReply)
        {
            final ComposeScreen compose = new ComposeScreen(message.sender);
            AppController.changeView(compose, true);
        }
        else if (c == cmdDelete)
        {
            final ConfirmAlert dialog = new ConfirmAlert(
                Localizer.localize("Would_you_like_to_delete_this_message?"), 
                3);

            // The message is attached to the ConfirmAlert, created with 3, as its target before
            // the alert is shown; nothing is deleted in this method.
            dialog.messageTarget = message;
            dialog.showAndWait();
        }

        if (c == cmdBack)
        {
            ScreenStack.showPrevious();
        }
    }

    /**
     * @return form identifier
     */
    public final int getScreenId()
    {
        return 7;
    }

    /**
     * Invoked when the screen is left for another one
     */
    public final void onLeave()
    {
    }
    
    /**
     * @return selected dialog
     */
    public final ViewSpec getViewSpec()
    {
        return new ViewSpec(16);
    }
}
