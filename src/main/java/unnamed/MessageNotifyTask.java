package unnamed;

import java.util.TimerTask;

/**
 * Task that displays a message on screen.
 */
public final class MessageNotifyTask extends TimerTask
{
	private boolean error;
	private String text;


	/**
	 * Runs once on the Timer thread it is scheduled on, showing text through AppController.
	 */
	public MessageNotifyTask(boolean error, String text)
	{
		this.error = error;
		this.text = text;
	}

	
	/**
	 * Performs the display of the message in the background.
	 */
	public final void run()
	{
		if (error)
		{
			AppController.showConfirmation(text);
		}
		else
		{
			AppController.showError(text);
		}
	}
}
