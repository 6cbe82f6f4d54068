package unnamed;

/**
 * Interface for navigable screens.
 */
public interface Navigable
{
	/**
	 * Returns a dialog for this screen.
	 */
	public ViewSpec isAdSelected();
}
