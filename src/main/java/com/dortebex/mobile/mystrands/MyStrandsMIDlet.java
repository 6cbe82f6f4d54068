/*
 * Runs the application lifecycle: the constructor creates and starts the AppController, and
 * startApp does nothing. Exit goes through exitMIDlet, which clears the display and then calls
 * destroyApp. destroyApp saves the settings, closes library streams when a library facade exists,
 * and closes the log. It then tells the platform the MIDlet is destroyed. A static helper asks the
 * user to confirm exiting through a ConfirmAlert.
 */
package com.dortebex.mobile.mystrands;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppController;
import unnamed.ApplicationData;
import unnamed.ConfirmAlert;
import unnamed.LibraryFacade;
import unnamed.Localizer;
import unnamed.Logger;

/**
 * Main midlet class for myStrands mobile.
 *
 */

public class MyStrandsMIDlet extends MIDlet
{
    private AppController controller = null;

    /**
     * Constructs myStrands mobile
     */
    public MyStrandsMIDlet()
    {
    	this.controller = new AppController();
    	this.controller.start(this);
   }

    /**
     * MIDlet exit method
     */
    public void exitMIDlet()
    {
    	// Clears the screen before teardown so no view stays up while data is saved.
    	AppController.display.setCurrent(null);
    	destroyApp(true);
        this.notifyDestroyed();
    }

    /**
     * Not used
     */
    public void startApp()
    {
    }

    /**
     * Only logs the call
     */
    public void pauseApp()
    {
    	Logger.log("MyStrandsMIDlet pauseApp Called");
    }

    /**
     * Persists the application data and closes the log
     */
    public void destroyApp(boolean unconditional)
    {
    	// Writes every stored setting back with the values currently held, passing null in the
    	// profile position.
    	ApplicationData.persist(ApplicationData.login, 
                ApplicationData.password, 
                ApplicationData.volume, 
                ApplicationData.pageSize,
                null,
                ApplicationData.lastSyncTime,
                ApplicationData.playsVisible,
                ApplicationData.rememberCredentials,
                ApplicationData.lastFmUser,
				ApplicationData.lastFmPassword,
				ApplicationData.language,
				ApplicationData.twitterUser,
				ApplicationData.twitterPassword
        );
    	Logger.log("Data persisted");
    	
    	if (AppController.libraryFacade != null)
    	{
            LibraryFacade.closeStreams();
    	}
    	
    	Logger.log("Closed http requests");
    	
    	// Closed last so the log calls above are still recorded.
    	Logger.close();
    }

    public void HideApp()
	{
		/* Hide application */
		Display d=Display.getDisplay(this);
		d.setCurrent(null);
	}

	public static void RequestExit()
	{          
		/* Get exit confirmation */
		ConfirmAlert alert= new ConfirmAlert(Localizer.localize("Exit_Social_Player?"), 2);
		alert.showAndWait();
	}

	public Display getDisplay()
	{
		return Display.getDisplay(this);
	}

}
