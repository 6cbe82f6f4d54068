package unnamed;

import java.util.Vector;

/**
 * A simple key-value store. This Store uses a Vector to
 * hold its entries.
 *
 */
public final class KeyValueStore	{
	/**
	 * Unlike the definition on the Vector class, here the word "entry" refers
	 * to the object held in the Vector, not the key-value pair.
	 */
	private Vector entries = new Vector();
	
	/**
	 * A single Entry (i.e. Key-value pair).
	 */
	private static final class Entry {
		public Object key;
		public Object value;
		
		Entry(Object key, Object value) {
			this.key = key;
			this.value = value;
		}
	}
	
	/**
	 * Empties this store of any value.
	 */
	public final void clear() { entries.removeAllElements(); }
	
	/**
	 * Returns this store's keys, as a Vector of objects.
	 * @return Vector of keys.
	 */
	public final Vector keys() {
		// Keys come back in insertion order; a replaced key keeps its original position.
		Vector keys = new Vector(entries.size());
		for (int i = 0; i < entries.size(); i++)
			keys.addElement(((Entry)entries.elementAt(i)).key);
			
		return keys;
	}
	
	/**
	 * Returns the value associated to the key
	 * @param key The key
	 * @return The value, or NULL.
	 */
	public final Object get(Object key) {
		int i;
		if ((i = indexOf(key)) >= 0)
			return ((Entry)entries.elementAt(i)).value;
		else 
			return null;
	}
	
	/**
	 * Returns whether this store holds a value for the key
	 * @param key The key.
	 * @return TRUE if a value is associated, FALSE otherwise.
	 */
	public final boolean containsKey(Object key) {
		int i;
		if ((i = indexOf(key)) >= 0) {
			return true;
		} 
		else {
			return false;
		}
	}
	
	/**
	 * Associates a value to the key. 
	 * Any previous associated value is replaced.
	 * @param key A non null key.
	 * @param value The value.
	 * @return TRUE if it is a new value, FALSE if it was a replacement.
	 */
	public final boolean put(Object key, Object value) {
		Entry entry = new Entry(key, value);
		
		int i;
		if ((i = indexOf(key)) >= 0) {
			// it is already in, replace the value
			entries.setElementAt(entry, i);
			return false;
		}
		else {
			// it is not associate yet, add new value
			entries.addElement(entry);
			return true;
		}
	}
	
	/**
	 * Remove the associated value for this key (if any).
	 * @param key The key.
	 * @return TRUE if there was an associated value, FALSE otherwise.
	 */
	public final boolean remove(Object key)	{
		int i;
		if ((i = indexOf(key)) >= 0) {
			// Later entries shift down one place.
			entries.removeElementAt(i);
			return true;
		} 
		else {
			return false;
		}
	}
	
	/**
	 * Uses key.equals, so a null key throws NullPointerException once the store holds any entry;
	 * on an empty store it just returns -1.
	 */
	private int indexOf(Object key) {
		for (int i = 0; i < entries.size(); i++)
			if (key.equals(((Entry)entries.elementAt(i)).key))
				return i;
		
		return -1;
	}
}
