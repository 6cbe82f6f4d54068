package unnamed;

/**
 * Interface for navigable screens.
 */
public interface Navigable
{
	/**
	 * Returns the view spec that brings this screen back.
	 */
	public ViewSpec getViewSpec();
}
