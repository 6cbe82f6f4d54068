/*
 * Holds a mutable int that callers share and update in place.
 */
package unnamed;

public final class Counter
{
	public int count = 0;
	
	public Counter(int value)
	{
		count = value;
	}
}
