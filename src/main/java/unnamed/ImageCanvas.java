/*
 * Canvas that paints its image field from the top-left corner; image must be set before painting.
 * Leaving it asks AppController to clear the splash screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCanvas extends Canvas implements Screen {
    
    public Image image;
    
    public final void paint(Graphics g) {
        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    public final int getScreenId() {
        return 0;
    }
    
    public final void onLeave() {
        
        AppController.clearSplashScreen();
    }
    
}
