package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Social Player Contact Module
 *
 */
public final class AddContactScreen extends Form implements CommandListener, Screen
{
    private Command addContactCommand = null;
    private Command clearCommand = null;
    private Command backCommand = null;
    /**
     * Input is limited to 128 characters of any kind.
     */
    public TextField aliasField = new TextField(Localizer.localize("Alias/Email"), "", 128, TextField.ANY);

    /**
     * Builds an AddContactScreen object
     */
    public AddContactScreen()
    {
        super(Localizer.localize("Add_Contact"));
        addContactCommand = new Command(Localizer.localize("Add"), Command.ITEM, 2);
        clearCommand = new Command(Localizer.localize("Clear"), Command.ITEM, 2);
        backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
        // The field is emptied before it is appended, so the form always opens blank.
        this.resetField();
        this.append(aliasField);
        this.addCommand(addContactCommand);
        this.addCommand(clearCommand);        
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    /**
     * Resets the input field for this view
     */
    public void resetField()
    {
        aliasField.setString("");
    }

    /**
     * Handles the commands of this view
     */
    public void commandAction(Command c, Displayable d)
    {
        if(c == backCommand)
            ScreenStack.showPrevious();
        else if(c == clearCommand)
            this.resetField();
        else if(c == addContactCommand)
        {
            // Each Add press starts a new thread that receives this screen. The shared reference
            // is replaced, and any earlier thread is not stopped here.
            AppController.contactAddThread = new ContactAddThread(this);
            AppController.contactAddThread.start();
        }
    }

    /**
     * Gets the Screen Identifier
     * 
     * @return an identifier that uniquely identifies this Screen
     */
    public int getScreenId()
    {
        // Must stay unique among screens, because screens are told apart by this id.
        return 1;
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
