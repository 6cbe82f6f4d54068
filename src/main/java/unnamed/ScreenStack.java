package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Displayable;

/**
 * Back-navigation history of ViewSpecs holding at most seven entries, guarded by LOCK. When it is
 * empty, the default displayable is returned.
 */
public final class ScreenStack {

    private static final Object LOCK = new Object();

	private static Stack stack =  new Stack();
    
    private static Displayable defaultDisplayable = null;

	/**
	* Puts the given Navigable screen on the top of the stack,
	* dropping the oldest entry once seven are stored
	*/
	public static void push(Navigable navigable) {
	    // Only Displayables may be pushed, because pop rebuilds a Displayable from the stored
	    // ViewSpec.
	    if (!(navigable instanceof Displayable)) {
	        throw new IllegalArgumentException("BackTrackStack.push: Only Displayable ModelStackables can be pushed on stack");
	    }
        
        // The main menu is never stored in the history.
        if ((Object) navigable instanceof MainMenu) {
            // No need to push the main menu
            return;
        }
    
		synchronized (LOCK) {
	        // At seven entries the oldest one (index 0) is dropped, so the depth never exceeds
	        // seven.
	        if (stack.size() == 7)
	            stack.removeElementAt(0);
            
			// Stores a ViewSpec instead of the screen; pop rebuilds it with
			// ViewSpec.toDisplayable.
			ViewSpec viewSpec = navigable.getViewSpec();
			stack.push(viewSpec);
		}
	}
	
	/**
	* Puts the current displayable on the stack
	*/
	public static void pushCurrent() {
        Displayable displayable = AppController.getCurrentScreen();

	    // Returns silently for null, for the main menu and for any screen that isn't Navigable.
	    if (displayable == null || displayable instanceof MainMenu || !(displayable instanceof Navigable)) {
	        // Only a current stackable displayable other than the main menu is pushed
	        return;
	    }
	    
	    if (!(displayable instanceof Navigable))
			throw new IllegalArgumentException("ModelStack.pushCurrent: Only Displayable ModelStackables can "+"be pushed on stack ["+displayable.getClass().getName()+"]");		
		
		push((Navigable) displayable);
	}

	/**
	* Removes the top ViewSpec from the stack and returns its displayable,
	* or the default displayable if the stack is empty
	*/
	public static Displayable pop() {
	    Displayable targetDisplayable = null;
        
        synchronized (LOCK) {
        	// An empty stack falls back to the default displayable, which throws if it was never
        	// set.
        	if (stack.size() == 0) {
                // Use the default displayable
	            targetDisplayable = getDefaultDisplayable();
	        } else {

				ViewSpec viewSpec = (ViewSpec) stack.pop();
				targetDisplayable = ViewSpec.toDisplayable(viewSpec);
			}
        }
		return targetDisplayable;
	}

	public synchronized static void showPrevious() {
		
		Displayable previous = pop();
		// The popped screen and the default displayable must implement Screen, or this cast throws
		// ClassCastException.
		Screen screen = (Screen) previous;

		AppController.changeView(screen, false);
	}

    private static Displayable getDefaultDisplayable() {
        if (defaultDisplayable == null) {
            // setDefaultDisplayable must be called before the history can run empty.
            throw new RuntimeException("defaultDisplayableRequested: defaultDisplayable is null. Set before you call");
        }
        
        Displayable returnDisplayable = null;
        
        synchronized (LOCK) {
            // Clear stack        
            if (stack.size() > 0) {
                stack.removeAllElements();
            }
            
            // Return the default displayable
            returnDisplayable = defaultDisplayable;
        }
        
        return returnDisplayable;
    }

    /**
     * null is rejected so that getDefaultDisplayable can rely on a value once set.
     */
    public static void setDefaultDisplayable(Displayable displayable) {
        if( displayable == null ){
            throw new IllegalArgumentException("defaultDisplayable can not be null");
        }
        
        defaultDisplayable = displayable;
        
    }



}
