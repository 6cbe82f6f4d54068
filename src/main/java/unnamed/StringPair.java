/*
 * Holds a mutable pair of strings, a key and a value; the empty constructor leaves both null.
 */
package unnamed;

public final class StringPair {
    
    public String key;
    public String value;
    
    public StringPair() {
        key = null;
        value = null;
    }
    
    public StringPair(String key, String value) {
        this.value = value;
        this.key = key;
    }
    
}
