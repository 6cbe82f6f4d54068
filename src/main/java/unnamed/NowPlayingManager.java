/*
 * Keeps the three scrolling labels of the now-playing canvas up to date. The create methods build
 * the labels at positions derived from the controller's width, layout and theme fonts.
 * updateDisplay writes the current track into them. start launches a loop that every 333 ms
 * advances the labels that can scroll and redraws them through the controller. The labels are read
 * from controller.scrollingTexts, so that array must hold three non-null labels before
 * updateDisplay or the loop uses it.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class NowPlayingManager implements Runnable {

    private CanvasController controller;
    
    /**
     * Static, so start replaces the single reference, and an earlier thread's loop ends at its
     * next check because it is no longer the worker.
     */
    private static Thread worker = null;
    
    public NowPlayingManager(CanvasController controller) {
        this.controller = controller;
    }
    
    public final void updateDisplay() {
        
        // When no track is playing, the first entry of the controller's track list is shown
        // instead; an empty list leaves the labels unchanged.
        if (controller.tracks != null) {

            StoredTrack current = null;

            current = MusicPlayer.getCurrentTrack();
            if (current == null) {

                controller.tracks.trimToSize();
                if (controller.tracks.size() > 0) {
                    current = (StoredTrack) controller.tracks.elementAt(0);
                }
            }

            if (current != null) {
                // The first label gets the name, the second the album and the third the artist,
                // matching their order down the screen in the create methods.
                setFirstLine(current.name);
                setThirdLine(current.artist);
                setSecondLine(current.album);
            }
        }
    }
    
    private void setFirstLine(String textLine1) {
        controller.scrollingTexts[0].setText(textLine1);
    }
    
    private void setSecondLine(String textLine2) {
        controller.scrollingTexts[1].setText(textLine2);
    }
    
    private void setThirdLine(String textLine3) {
        controller.scrollingTexts[2].setText(textLine3);
    }
    
    public final ScrollingText createFirstLabel(String textLine1) {
        
        // Worked example on a 240x320 screen with width 240 and a 20-pixel primary font: 240 / 2.2
        // is cut to 109, so y = top + 109 + 10 - 5 = top + 114. Other screens use a third of the
        // width, so width 176 gives top + 58 + 10.
        int x = controller.width / 2;
        int y = 0;
        int labelWidth = 0;
        
        if (AppController.isScreen240x320()) {
            
            y = controller.layout.top + ((int) (controller.width / 2.2))
                      + controller.theme.primaryFont.getHeight() / 2 - 5;
        } else {
            
            y = controller.layout.top + controller.width / 3 + controller.theme.primaryFont.getHeight() / 2;
        }
        
        int height = controller.theme.primaryFont.getHeight();
        
        labelWidth = controller.layout.labelWidth;
        
        return new ScrollingText(controller.canvas, x, y, labelWidth, height,
                textLine1, controller.theme.primaryFont, controller.theme.primaryColor, true, true);
    }
    
    public final ScrollingText createSecondLabel(String textLine2) {
        
        int x = controller.width / 2;
        int y = 0;
        int labelWidth = 0;
        
        if (AppController.isScreen240x320()) {
            
            // Placed one font height below the first label's offset, using 3/2 of the secondary
            // font height instead of 1/2.
            y = controller.layout.top + ((int) (controller.width / 2.2))
                      + 3 * controller.theme.secondaryFont.getHeight() / 2 - 5;
        } else {
            
            y = controller.layout.top + controller.width / 3 + 3 * controller.theme.secondaryFont.getHeight() / 2;
        }
        
        int height = controller.theme.secondaryFont.getHeight();
        
        labelWidth = controller.layout.labelWidth;
        
        return new ScrollingText(controller.canvas, x, y, labelWidth,
                height, textLine2, controller.theme.secondaryFont, controller.theme.secondaryColor, true, true);
    }
    
    public final ScrollingText createThirdLabel(String textLine3) {
        Font font = controller.theme.secondaryFont;
        
        int x = controller.width / 2;
        int y = 0;
        int labelWidth = 0;
        
        if (AppController.isScreen240x320()) {
            
            // One more secondary font height down from the second label, at 5/2 of the height.
            y = controller.layout.top + ((int) (controller.width / 2.2))
                      + 5 * controller.theme.secondaryFont.getHeight() / 2 - 5;
        } else {
            
            y = controller.layout.top + controller.width / 3 + 5 * controller.theme.secondaryFont.getHeight() / 2;
        }
        
        int height = font.getHeight();
        
        labelWidth = controller.layout.labelWidth;
        
        return new ScrollingText(controller.canvas, x, y, labelWidth, height,
                textLine3, font, controller.theme.secondaryColor, true, true);
    }
    
    public final void run() {

        // The loop runs only while this thread is the current worker, so calling start again ends
        // the previous loop after its sleep.
        while (Thread.currentThread() == worker) {
        
            try {
                
                Thread.sleep(333);
                
                refreshScrollers();
        
                controller.drawLabels(true);
                
            } catch (InterruptedException ie) {
                Logger.log("MSNowPlayingStringManager.run() exception:"
                        + ie.toString());
            }
        }
    }
    
    public final void start() {
        worker = new Thread(this);
        worker.start();
    }

    private void refreshScrollers() {

        if (controller.scrollingTexts != null) {
            
            for (int i = 0; i < controller.scrollingTexts.length; i++) {
                
                // Only labels reporting isScrollable are advanced before the redraw.
                if (controller.scrollingTexts[i].isScrollable()) {
                    
                    controller.scrollingTexts[i].update();
                }
            }
        }
    }
    
}
