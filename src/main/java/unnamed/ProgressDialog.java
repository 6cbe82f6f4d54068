package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

/**
 * An alert use to display progress information.
 * 	Types with a cancel command:
 * 		The cancel command reloads library and returns to the
 *      screen passed as nextScreen.
 */
public final class ProgressDialog extends Alert implements CommandListener, Screen	{
	/** The progress gauge. */
	private Gauge 	progressGauge = null;
	private boolean hasCancel;
	
	/** The cancel button command */
	private Command cancelCommand = null;
	
	private int type;
	
	/** The screen where to return when the alert finishes */
	public Displayable nextScreen;
	private boolean returned;


	/**
	 * Constructor.
	 * @param text The title to be displayed
	 * @param type The kind of operation in progress
	 */
	public ProgressDialog(String text, int type)	{
		// Use a waiting icon instead of the alert level.
		super(((Displayable)AppController.currentView).getTitle(), text, Icons.getHourglass(), null);
		
		
		progressGauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		setTimeout(Alert.FOREVER);
		try { setIndicator(progressGauge); } catch (IllegalArgumentException e) { /* MicroEmulator 2.0.4's Alert refuses every Gauge */ }
		
			// Create cancel command
		cancelCommand = new Command(Localizer.localize("Cancel"), Command.CANCEL, 2);
		setCommandListener(this);
		
		int waitTime = 0;
		
		switch (type) {
			case 0:
			case 3:
				waitTime = 600000; //10 minutes
				hasCancel = false;
				
				break;
			
			case 1:
			case 2:
			case 4:
			case 5:
			case 9:
			case 12:
			case 14:
				hasCancel = true;
				break;
				
			case 6:
			case 7:
			case 8:
			case 10:
			case 11:
			case 13:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
				waitTime = 60000; //1 minute
				hasCancel = false;
				
				break;
		}
		
		if (hasCancel) {
			addCommand(cancelCommand);
		}
		else {
			setTimeout(waitTime);
		}
		
		this.type = type;
		
		returned = false;
	}
	
	/**
	 * Waits until no alert is shown in the display, remembers the
	 * current screen as nextScreen and then shows this alert.
	 */
	public final void waitForScreen()	{
		while (AppController.display.getCurrent() instanceof Alert) {
			try	{
				Thread.sleep(500);
			}
			catch (InterruptedException e) {
				// do nothing
			}
		}
		
		nextScreen = AppController.getCurrentScreen();
		
		// Put a title in case there is an exception
		// and no title is in place.
		if (nextScreen != null) {
			setTitle(nextScreen.getTitle());
		}
		
		
		returned = false;
		AppController.changeView(this, false);
	}
	
	/**
	 * Return to the screen set in the nextScreen variable, if it was not
	 * previously returned.
	 */
	public final void returnToPrevious()	{
		if (!returned) {
			returned = true;
			// not changeView: the display may not show this alert yet, and changeView would take nextScreen for shown
			AppController.currentView = (Screen) nextScreen;
			AppController.display.setCurrent(nextScreen);
		}
	}

	/**
	 * Notifies action on this screen commands.
	 * @param command The command pressed.
	 * @param displayable The reference to this screen (this dialog)
	 */
	public final void commandAction(Command command, Displayable displayable) {
		Logger.log("commandAction: " + displayable.toString());
		
		
		if (command == cancelCommand) {
			switch (type) {
				case 1:
				case 2:
				case 4:
				case 5:
				case 9:
				case 12:
				case 14:
					LibraryFacade.closeStreams();
					AppController.changeView((Screen) nextScreen, false);
					break;
				
				case 6:
				case 7:
				case 8:
				case 10:
				case 11:
				case 13:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
					break;
			}	
		} 
	}

	/**
	 * Returns the id by which AppController.changeView knows this screen.
	 * @see Screen
	 */
	public final int getScreenId() {
		return 27;
	}

	/**
	 * Nothing to do when this screen is left for another one.
	 * @see Screen
	 */
	public final void onLeave() {}	
}
