/*
 * Shows the localized help text in small system font on a form whose only command, Back, returns
 * to the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class HelpScreen extends Form implements CommandListener, Screen {

    public Font font = null;

    public StringItem helpText = new StringItem("", "");

    private Command backCommand = null;


    public HelpScreen() {
        super(Localizer.localize("Help"));

        backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);

        // Remove any previous items, if any
        if (this.size() > 0) {
            this.deleteAll();
        }

        // Load help text
        String helpString = Localizer.localize("Help_Text");

        // Set style
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);

        // Add text to form
        helpText.setText(helpString);
        // The small font fits more of the long help text on screen.
        helpText.setFont(font);
        this.append(helpText);

        addCommand(backCommand);
        setCommandListener(this);
    }


    public void commandAction(Command cmd, Displayable display) {
        if (cmd == backCommand) {
            // Any other command is ignored.
            ScreenStack.showPrevious();
        }
    }


    public int getScreenId() {
        // The fixed id lets screen-id comparisons recognise this form.
        return 22;
    }


    public void onLeave() {
    }
}
