package unnamed;

import java.util.TimerTask;

/**
 * Task that displays a message on screen.
 */
public final class MessageNotifyTask extends TimerTask
{
	private boolean confirmation;
	private String text;


	public MessageNotifyTask(boolean confirmation, String text)
	{
		this.confirmation = confirmation;
		this.text = text;
	}

	
	/**
	 * Performs the display of the message in the background.
	 */
	public final void run()
	{
		if (confirmation)
		{
			AppController.showConfirmation(text);
		}
		else
		{
			AppController.showError(text);
		}
	}
}
