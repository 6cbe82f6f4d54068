package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

/**
 * Information or error Alert that waits until no other alert is shown
 */
public final class WaitingAlert extends Alert implements Screen
{
	public WaitingAlert(String text, AlertType type)
	{
		super(
			AppController.currentView != null ? ((Displayable)AppController.currentView).getTitle() : null,
			text,
			null,
			type);
		this.setTimeout(3000);
	}

	public void showWhenReady()
	{
		// wait until no other alert is shown
		while (AppController.display.getCurrent() instanceof Alert)
			try { Thread.sleep(500); } catch (InterruptedException ie) {}

		if (AppController.display.getCurrent() != null)
		{
			this.setTitle(AppController.getCurrentScreen().getTitle());
		}

		AppController.changeView(this, false);
	}

	public int getScreenId() { return 29; }

	public void onLeave() {}
}
