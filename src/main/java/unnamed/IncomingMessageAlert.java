/*
 * Modal yes/no alert that tells the user how many messages arrived and, on yes, opens the message
 * list. showAlert waits for any other alert to go, remembers the screen underneath, builds the
 * text, vibrates and switches to itself. Either command returns to that screen first.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class IncomingMessageAlert extends Alert implements CommandListener, Screen 
{
	private Command yesCommand = null;
	
	private Command noCommand = null;
	
	private Displayable previousDisplayable;

	private int messageCount;
	
	public IncomingMessageAlert(int count)
	{
		super( ((Displayable)AppController.currentView).getTitle(), "", Icons.getQuestion(), null);
		
		yesCommand = new Command( Localizer.localize("Yes"), Command.OK, 2);
		noCommand = new Command( Localizer.localize("No"), Command.CANCEL, 2);
		
		messageCount = count;		
		super.addCommand(yesCommand);		
		super.addCommand(noCommand);
		super.setCommandListener(this);
		
		super.setTimeout( Alert.FOREVER);
	}
	
	public final void showAlert()
	{
		// Polls every 500 ms so this alert does not replace another alert still on display.
		while ( (AppController.display.getCurrent() instanceof Alert) )
		{
			try {
				Thread.sleep(500);
			}
			catch (InterruptedException e) {} //all interruptions are ignored
		}
		
		previousDisplayable = AppController.getCurrentScreen();
		
		if ( ( (AppController.display != null) && (AppController.display.getCurrent() != null) ) )
			super.setTitle( previousDisplayable.getTitle());
		
		String message = Localizer.localize("Incoming_Message_One") + " ";
		message +=  messageCount + " ";
		
		// A count of exactly 1 uses the Incoming_Message_Two text; any other count uses
		// Incoming_Message_Three.
		if ( 1 == messageCount )
			message += Localizer.localize("Incoming_Message_Two");
		else
			message += Localizer.localize("Incoming_Message_Three");
		
		super.setString( message);
		
		AppController.display.vibrate( 3000);
		
		AppController.changeView(this, false);
	}

	private void dismiss()
	{	
		AppController.changeView((Screen)previousDisplayable, false);
	}

	public final void commandAction( Command c, Displayable d)
	{			
		// Dismissing first restores the previous screen, so a yes then moves on from there to the
		// message list.
		this.dismiss();

		if ( c == yesCommand )
			AppController.changeView( AppController.messageListScreen, true );
	}

	public final int getScreenId() 
	{
		return 30;
	}

	
	public final void onLeave()
	{	
	}
   }
