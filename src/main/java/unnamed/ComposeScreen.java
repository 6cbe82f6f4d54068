package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form to write a message to a user: a new one, a reply,
 * or one to a friend or a listener
 */
public final class ComposeScreen extends Form implements CommandListener, Screen
{
    public TextField toField = new TextField(Localizer.localize("To:"), "", 128, TextField.ANY);
    public TextField subjectField = new TextField(Localizer.localize("Subject:"), "", 128, TextField.ANY);
    public TextField bodyField = new TextField(Localizer.localize("Message"), "", 1000, TextField.ANY);
    public boolean hasPrefill = false;
    private Command sendCommand = null;
    private Command backCommand = null;

    /**
     * Builds the form
     *
     * @param recipient alias or e-mail of the recipient, or "" to let the user enter it
     */
    public ComposeScreen(String recipient)
    {
        super(Localizer.localize("Write"));
        sendCommand = new Command(Localizer.localize("Send"), Command.ITEM, 2);
        backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
        this.clearFields();
        if (!Utils.isEmpty(recipient))
        {
            toField.setString(recipient);
            hasPrefill = true;
        }
        this.append(toField);
        this.append(subjectField);
        this.append(bodyField);
        this.addCommand(sendCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    /**
     * Clears the input fields
     */
    public void clearFields()
    {
        toField.setString("");
        subjectField.setString("");
        bodyField.setString("");
    }

    /**
     * Handles the commands of this view
     */
    public void commandAction(Command c, Displayable d)
    {
        if (c == backCommand)
            ScreenStack.showPrevious();
        else if (c == sendCommand)
        {
            AppController.messageSendThread = new SendMailTask(this);
            AppController.messageSendThread.start();
        }
    }

    /**
     * Gets the Screen Identifier
     *
     * @return an identifier that uniquely identifies this Screen
     */
    public int getScreenId()
    {
        return 5;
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
