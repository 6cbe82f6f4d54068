/*
 * Runs the app's startup steps on a separate thread. It first prepares the shared AppController
 * state and the service facade, then starts a background task. Saved settings then decide the
 * path: with settings, the user goes to the main menu and any saved account services start;
 * without them, the user is asked about an account.
 */
package unnamed;

import java.util.Timer;

/**
 * This <code>StartupThread</code> implements things that need to be hapening before 
 * the lights go on and the users eyes settle in alpha.
 */

public final class StartupThread extends Thread {	
	public final void run() {
		AppController.initialize();

		try {
			// If the app property is absent, the built-in service address is used. Any failure
			// while building the facade only shows an error, so startup goes on and libraryFacade
			// keeps its earlier value.
			String url = AppController.midlet.getAppProperty("MyStrands-Service-URL");
			AppController.libraryFacade = new LibraryFacade(url != null ? url : "https://www.service.example", "YOUR_APP_ID");
		} catch (Throwable t) {
			AppController.showError("Network Currently Unavailable");
		}
		
		BackgroundTask task = new BackgroundTask();
		task.start();		
				
		// Models and views are created in both branches before any view is shown. Each background
		// service starts only when its own user name and password are both non-empty.
		if(ApplicationData.loadSettings() == true) {
			AppController.createModels(true);
			AppController.createViews(true);
			
			AppController.changeView(AppController.mainMenu, false);

			if(!Utils.isEmpty(ApplicationData.lastFmUser) && !Utils.isEmpty(ApplicationData.lastFmPassword)) {
				AppController.lastFmSessionLoader = new LastFmSessionLoader(ApplicationData.lastFmUser, ApplicationData.lastFmPassword);
				AppController.lastFmSessionLoader.start();			
			}			
			
			if(!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password)) {				
				AppController.timer = new Timer();
				AppController.messageChecker = new NewMessageChecker();
				// A delay with no period makes the message check fire once, one second after
				// scheduling.
				AppController.timer.schedule(AppController.messageChecker, 1000L);			
			}
		} else {
			AppController.createModels(true);
			AppController.createViews(true);
			
		    AppController.settingsForm = new SettingsForm(0);
		    
			ConfirmAlert dialog = new ConfirmAlert(Localizer.localize("Do_you_have_a_Strands_Account"), 14);
			dialog.showAndWait();

		}
	}
}
