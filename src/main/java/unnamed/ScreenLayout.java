package unnamed;

/**
 * Layout grid using integer sixteenths of the screen. Example: 240×320 gives cellWidth 15,
 * cellHeight 20, remainderWidth 225.
 */
public final class ScreenLayout {

    /**
     * one sixteenth of the width
     */
    public int cellWidth;
    
    /**
     * the width left after taking off one cell
     */
    public int remainderWidth;
    
    /**
     * one sixteenth of the height
     */
    public int cellHeight;
    
    public int originX;
    
    public int footerY;
    
    /** 
     * the scale in percent relative to a 320x240 canvas
     */
    public int scalePercent;
    
    public int contentWidth;

    public int top, buttonsTop, left, right, bottom, labelWidth, volumeY, volumeWidth;
    
    /**
     * Constructs a ScreenLayout for paintables with the given dimensions.
     *
     * @param width width of this screen
     * @param height height of this screen
     * @param theme theme whose fonts are used for the footer position
     */
    public ScreenLayout(int width, int height, Theme theme) {
        // Construct the thing        
        cellWidth  = width/16;
        cellHeight = height/16;
        
        remainderWidth = width - cellWidth;
        originX        = cellWidth;

        if (AppController.isScreen240x320()) {
            // Footer offsets are fixed pixel values per screen mode. On Nokia the footer moves
            // down 10 or 8 more pixels.
            footerY = cellHeight + (int)(width /2.2) + 6 * theme.plainFont.getHeight()/2 - 5 + 6 + theme.styledFont.getHeight();
	    if (AppController.isNokiaPlatform()) { 
		footerY += 10;
	    }
        } else {
            footerY = cellHeight + width/3 + 6 * theme.plainFont.getHeight()/2 + 1 + theme.styledFont.getHeight();
	    if (AppController.isNokiaPlatform()) {
		footerY += 8;
	    }
        }
        
        // Calculate scale
        scalePercent = 100;
        // Scale is taken from the short side. 320×240 gives 100, 240×320 gives 75 and 176×208
        // gives 55.
        if (width > height) {
            scalePercent = (100 * height / 240);
        } else {
            scalePercent = 100 * width / 320;
        }

        // Calculate width
        contentWidth = 3 * width/4;

        top = cellHeight;
        buttonsTop = cellHeight;
        left = originX;
        right = remainderWidth;
        bottom = footerY;
        labelWidth = contentWidth;
        volumeY = footerY;
        // Holds the scale percent, not a pixel width.
        volumeWidth = scalePercent;

    }

}
