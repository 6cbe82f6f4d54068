package unnamed;

/**
 * Interface of every screen that AppController.changeView shows.
 */
public interface Screen
{
	/**
	 * Returns the id of this screen.
	 */
	public int getScreenId();

	/**
	 * Called when the screen is left for another one.
	 */
	public void onLeave();
}
