/*
 * Shows a read-only about screen. The constructor fills a Form with three localized label/value
 * string items, separated by small spacers, and puts a centered logo image below them. It then
 * attaches a single Back command, which returns to the previous screen through ScreenStack, and
 * the form reports a fixed screen id of 8.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * About form
 */
public final class AboutForm extends Form implements CommandListener, Screen
{
    /**
     * The label and the text of each item are both localized; the text starts empty and the
     * constructor fills it in.
     */
    public StringItem developerNameItem = new StringItem(Localizer.localize("Developer_name"), "");
    public StringItem appNameItem = new StringItem(Localizer.localize("Application_name"), "");
    public StringItem versionItem = new StringItem(Localizer.localize("Version_number"), "");
    public ImageItem logoImage = null;
    private Command cmdBack = null;
    
    public AboutForm()
    {
        super(Localizer.localize("About"));
        //delete old items

        if (size() > 0)
        {
            deleteAll();
        }

        cmdBack = new Command(Localizer.localize("Back"), Command.BACK, 2);

        developerNameItem.setText(Localizer.localize("MyStrands"));
        appNameItem.setText(Localizer.localize("Social_Player"));
        versionItem.setText(Localizer.localize("3.3"));

        //set items for form
        append(new Spacer(getWidth(), 4));
        append(developerNameItem);
        append(new Spacer(getWidth(), 3));
        append(appNameItem);
        append(new Spacer(getWidth(), 3));
        append(versionItem);
        append(new Spacer(getWidth(), 3));
        
        // The logo item has an empty label, so only the image shows, centered by LAYOUT_CENTER.
        logoImage = new ImageItem("", Icons.getPowered(), Item.LAYOUT_CENTER, null);
        append(logoImage);

        addCommand(cmdBack);
        // The form handles its own commands; without this listener Back would do nothing.
        setCommandListener(this);        
    }

    /**
     * Process commands
     * @param c
     * @param s
     */
    public final void commandAction(final Command c, final Displayable s)
    {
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
        return 8;
    }

    /**
     * Invoked when the screen is left for another one
     */
    public final void onLeave()
    {
    }
}
