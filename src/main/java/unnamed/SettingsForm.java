/*
 * Shows four read-only fields: the account login, two external service logins and the language.
 * Each field has item commands that open the matching settings screen. buildItems creates every
 * field and command again from ApplicationData, so calling it again shows changed settings. A
 * create-account command is added only when no account login and password are stored, and
 * viewMode, set at construction, decides where Back goes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements ItemCommandListener, Screen, Navigable
{

    static
    {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    public TextField languageField = null;
    private TextField myStrandsField = null;
    private TextField lastFmField = null;
    private TextField twitterField = null;

    private Command createAccountCommand = null;
    private Command clearTempFilesCommand = null;
    private Command backCommand = null;
    private Command changeMyStrandsCommand = null;
    private Command changeLastFmCommand = null;
    private Command changeTwitterCommand = null;
    private Command changeLanguageCommand = null;

    // decides where the Back command returns to
    private int viewMode = 0;

    public SettingsForm(final int mode)
    {
        super(Localizer.localize("Settings"));
        viewMode = mode;
        this.buildItems();
    }

    public void buildItems()
    {
        // Old items are removed so that rebuilding does not append a second set of fields.
        if (this.size() > 0)
        {
            deleteAll();
        }

        // UNEDITABLE makes these rows display-only; each field shows the localized "None" until a
        // stored login replaces it below.
        this.myStrandsField = new TextField(Localizer.localize("MyStrands_Settings"), Localizer.localize("None"), 32, TextField.UNEDITABLE | TextField.NON_PREDICTIVE);
        this.lastFmField = new TextField(Localizer.localize("LastFM_Settings"), Localizer.localize("None"), 32, TextField.UNEDITABLE | TextField.NON_PREDICTIVE);
        this.twitterField = new TextField(Localizer.localize("Twiter_Settings"), Localizer.localize("None"), 32, TextField.UNEDITABLE | TextField.NON_PREDICTIVE);
        this.languageField = new TextField(Localizer.localize("Language"), Localizer.localize("Current_Language"), 32, TextField.UNEDITABLE | TextField.NON_PREDICTIVE);

        createAccountCommand = new Command(Localizer.localize("Create_Account"), Command.ITEM, 2);
        clearTempFilesCommand = new Command(Localizer.localize("Clear_Temp_Files"), Command.ITEM, 2);
        backCommand = new Command(Localizer.localize("Back"), Command.BACK, 1);
        changeLanguageCommand = new Command(Localizer.localize("Change"), Command.ITEM, 2);
        // All four change commands share one label, so commandAction tells them apart by object
        // identity, not by text.
        changeMyStrandsCommand = new Command(Localizer.localize("Change"), Command.ITEM, 2);
        changeLastFmCommand = new Command(Localizer.localize("Change"), Command.ITEM, 2);
        changeTwitterCommand = new Command(Localizer.localize("Change"), Command.ITEM, 2);

        // Replaces the localized placeholder with the stored language value.
        languageField.setString(ApplicationData.language);
        languageField.addCommand(changeLanguageCommand);
        myStrandsField.addCommand(changeMyStrandsCommand);
        lastFmField.addCommand(changeLastFmCommand);
        twitterField.addCommand(changeTwitterCommand);

        // With a stored account, the field shows its login. Without one, the same create-account
        // command object is attached to all four fields, so it is available whichever field has
        // focus.
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            myStrandsField.setString(ApplicationData.login);
        }
        else
        {
            myStrandsField.addCommand(createAccountCommand);
            lastFmField.addCommand(createAccountCommand);
            twitterField.addCommand(createAccountCommand);
            languageField.addCommand(createAccountCommand);
        }

        if (!Utils.isEmpty(ApplicationData.lastFmUser) && !Utils.isEmpty(ApplicationData.lastFmPassword))
        {
            lastFmField.setString(ApplicationData.lastFmUser);
        }

        if (!Utils.isEmpty(ApplicationData.twitterUser) && !Utils.isEmpty(ApplicationData.twitterPassword))
        {
            twitterField.setString(ApplicationData.twitterUser);
        }

        // Clear and Back are likewise attached to every field.
        myStrandsField.addCommand(clearTempFilesCommand);
        lastFmField.addCommand(clearTempFilesCommand);
        twitterField.addCommand(clearTempFilesCommand);
        languageField.addCommand(clearTempFilesCommand);

        myStrandsField.addCommand(backCommand);
        lastFmField.addCommand(backCommand);
        twitterField.addCommand(backCommand);
        languageField.addCommand(backCommand);
        
        myStrandsField.setItemCommandListener(this);
        lastFmField.setItemCommandListener(this);
        twitterField.setItemCommandListener(this);
        languageField.setItemCommandListener(this);

        append(myStrandsField);
        append(lastFmField);
        append(twitterField);
        append(languageField);
    }

    public void commandAction(final Command c, final Item item)
    {
        // Mode 1 reloads the friends screen, 2 refreshes the message list, 3 goes back through the
        // screen stack and 0 opens the main menu; any other value makes Back do nothing.
        if (c == backCommand)
        {
            if (this.viewMode == 1)
            {
                AppController.friendsScreen.loadFriends(true,false);
            }
            else if (this.viewMode == 2)
            {
                AppController.messageListScreen.refresh(true);
            }
            else if (this.viewMode == 3)
            {
                ScreenStack.showPrevious();
            }
            else if (this.viewMode == 0)
            {
                AppController.changeView(AppController.mainMenu,false);
            }
        }
        else if (c == clearTempFilesCommand)
        {
            // Cache clearing runs on its own thread.
            final CacheClearThread ct = new CacheClearThread();
            ct.start();
        }
        else if (c == createAccountCommand)
        {
            // This branch and the ones below build a new screen object on each command rather than
            // reusing an earlier one.
            AppController.changeView(new RegisterForm(),true);
        }
        else if (c == this.changeLanguageCommand)
        {
            AppController.changeView(new LanguageList(),true);
        }
        else if (c == changeMyStrandsCommand)
        {
            AppController.changeView(new MyStrandsSettingsForm(),true);
        }
        else if (c == changeLastFmCommand)
        {
            AppController.changeView(new LastFmSettingsForm(),true);
        }
        else if (c == changeTwitterCommand)
        {
            AppController.changeView(new TwitterSettingsForm(),true);
        }

    }

    public ViewSpec getViewSpec()
    {
        // Type 18 is resolved by ViewSpec.toDisplayable to AppController.settingsForm, which may
        // be a different instance from this one.
        return new ViewSpec(18);
    }

    public void onLeave()
    {

    }

    public int getScreenId()
    {
        return 14;
    }
}
