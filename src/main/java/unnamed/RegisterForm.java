/*
 * Collects a screen name, email, password, birth date and an agreement tick. On the register
 * command it validates them and starts a RegistrationThread with this form. Only the first failure
 * is reported: an empty text field or a missing date is checked before the agreement. The input
 * fields are public, and the form itself is handed to the thread.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RegisterForm extends Form implements CommandListener, Screen
{

    public TextField screenNameField = null;
    public TextField emailField = null;
    public TextField passwordField = null;
    public DateField birthDateField = null;

    private ChoiceGroup agreementGroup = null;

    private Command registerCommand = null;
    private Command backCommand = null;

    public RegisterForm()
    {
        super(Localizer.localize("Register"));
        buildForm();
    }

    private void buildForm()
    {
        if (this.size() > 0)
        {
            deleteAll();
        }


        // Name and email accept up to 128 characters and the password up to 32.
        this.screenNameField = new TextField(Localizer.localize("Screen_Name"), "", 128, TextField.ANY);
        this.emailField = new TextField(Localizer.localize("Email"), "", 128, TextField.EMAILADDR);
        this.passwordField = new TextField(Localizer.localize("Password"), "", 32, TextField.PASSWORD);
        this.birthDateField = new DateField(Localizer.localize("Birth_Date"), DateField.DATE);
        // MULTIPLE lets the single agreement entry act as a checkbox that can be ticked or left
        // empty.
        this.agreementGroup = new ChoiceGroup("", Choice.MULTIPLE);

        agreementGroup.append(Localizer.localize("Agreement"), null);

        registerCommand = new Command(Localizer.localize("Register"), Command.ITEM, 2);
        backCommand = new Command(Localizer.localize("Back"), Command.BACK, 1);

        addCommand(registerCommand);
        addCommand(backCommand);
        setCommandListener(this);

        this.append(screenNameField);
        this.append(emailField);
        this.append(passwordField);
        this.append(birthDateField);
        this.append(agreementGroup);
    }

    /**
     * True if any entry is ticked; with the single agreement entry, this means the agreement was
     * accepted.
     */
    private boolean hasAcceptedTerms()
    {
        boolean result = false;
        final boolean[] selectedFlags = new boolean[agreementGroup.size()];
        agreementGroup.getSelectedFlags(selectedFlags);
        for (int i = 0; i < selectedFlags.length; i++)
        {
            if (selectedFlags[i])
            {
                result = true;
            }
        }
        return result;
    }

    public void commandAction(final Command c, final Displayable s)
    {
        if (c == registerCommand)
        {
            final String screenName = this.screenNameField.getString();
            final String eMail = this.emailField.getString();
            final String password = this.passwordField.getString();
            // DateField.getDate returns null until a date is set, and the check below catches that
            // case.
            final Date bDate = this.birthDateField.getDate();
            if (Utils.isEmpty(screenName) || Utils.isEmpty(eMail) || Utils.isEmpty(password) || (bDate == null))
            {
                AppController.showError(Localizer.localize("Register_Invalid_Data"));
            }
            else if (!hasAcceptedTerms())
            {
                AppController.showError(Localizer.localize("Error_Accept_Terms"));
            }
            else
            {
                final RegistrationThread rt = new RegistrationThread(this);
                // Registration runs on its own thread, so this handler returns right away.
                rt.start();
            }
        }
        else if (c == backCommand)
        {
            ScreenStack.showPrevious();
        }
    }

    public void onLeave() {}

    public int getScreenId()
    {
        return 37;
    }
}
