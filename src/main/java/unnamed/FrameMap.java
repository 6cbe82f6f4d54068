package unnamed;

import java.util.Vector;

/**
 * A container that can store multiple values with the same key
 */
public final class FrameMap {
    private KeyValueStore store;
    
    public FrameMap(){
        this.store = new KeyValueStore();
    } //ctor
    
    public final Vector getAll() { return store.keys(); }    
    
    public final Vector get(Object key){
        return (Vector) store.get(key);
    } //get
    
    public final Vector getFrames(Object key){
        return get(key);
    } //getFrames
    
    public final int count(Object key){
        Vector result = get(key);
        if (null == result) return 0;
        return result.size();
    } //count
    
    public final int add(Object key, Object val){
        Vector vals = get(key);
        if (null == vals) vals = new Vector();
        vals.addElement(val);
        
        store.put(key, vals);
        return vals.size();
    } //add
    
    public final void clear(){
        store.clear();
    } //clear
    
    /**
     * Remove a value form the container
     * @param key The key at which to look
     * @param val The value to be removed
     * @return True if successful, false otherwise.
     */
    public final boolean remove(Object key, Object val){
        Vector vals = (Vector)store.get(key);
        if (null == vals) return false;
        
        int i = vals.indexOf(val);
        if (i >= 0) {        
            vals.removeElementAt(i);
            if (0 == vals.size()){
                store.remove(key);
            }
            else {
                store.put(key, vals);
            }
            
            return true;
        }
        
        return false;
    } //remove
}
