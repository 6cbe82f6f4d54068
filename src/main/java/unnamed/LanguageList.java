/*
 * Lists the supported languages and applies the chosen one. It switches the Localizer, stores the
 * choice and refreshes the settings form. It rebuilds models and views so labels take the new
 * language, then returns to the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class LanguageList extends List implements 
	CommandListener,
	Screen
{
	private Command backCommand = null;
	
	public LanguageList()
	{
		super(Localizer.localize("Language"), List.IMPLICIT);
		backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
		addCommand(backCommand);
		
		String[] languages = Localizer.getSupportedLanguages();
		
		for (int i = 0; i < languages.length; i++)
		{
			append(languages[i], null);
		}
		
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d) {
		Logger.log("commandAction for displayable: " + c + " " + d);
		
		if (c == SELECT_COMMAND)
		{
			int index = getSelectedIndex();
			// -1 means no row is selected, so the command is ignored.
			if (index >= 0)
			{
				String language = getString(index);
				// Set first so the rebuilt settings form and views localize in the new language.
				Localizer.setLanguage(language);
				AppController.settingsForm.languageField.setString(language);
				ApplicationData.storeLanguage(language);
				AppController.settingsForm.buildItems();
				
				AppController.createModels(true);
				AppController.createViews(true);
				ScreenStack.showPrevious();
			}
			
		}
		else if (c == backCommand)
		{
			ScreenStack.showPrevious();
		}
	}
	
	public int getScreenId() { return 32; }

	public void onLeave() {}
}
