package unnamed;

import javax.microedition.lcdui.Font;

public final class NowPlayingManager implements Runnable {

    private CanvasController app;
    
    private static Thread worker = null;
    
    public NowPlayingManager(CanvasController app) {
        this.app = app;
    }
    
    public final void updateDisplay() {
        
        if (app.tracks != null) {

            StoredTrack current = null;

            current = MusicPlayer.getCurrentTrack();
            if (current == null) {

                app.tracks.trimToSize();
                if (app.tracks.size() > 0) {
                    current = (StoredTrack) app.tracks.elementAt(0);
                }
            }

            if (current != null) {
                setFirstLine(current.name);
                setThirdLine(current.artist);
                setSecondLine(current.album);
            }
        }
    }
    
    private void setFirstLine(String textLine1) {
        app.scrollingTexts[0].setText(textLine1);
    }
    
    private void setSecondLine(String textLine2) {
        app.scrollingTexts[1].setText(textLine2);
    }
    
    private void setThirdLine(String textLine3) {
        app.scrollingTexts[2].setText(textLine3);
    }
    
    public final ScrollingText createFirstLabel(String textLine1) {
        
        int x = app.width / 2;
        int y = 0;
        int passepartout = 0;
        
        if (AppController.isScreen240x320()) {
            
            y = app.layout.top + ((int) (app.width / 2.2))
                      + app.theme.primaryFont.getHeight() / 2 - 5;
        } else {
            
            y = app.layout.top + app.width / 3 + app.theme.primaryFont.getHeight() / 2;
        }
        
        int height = app.theme.primaryFont.getHeight();
        
        passepartout = app.layout.labelWidth;
        
        return new ScrollingText(app.canvas, x, y, passepartout, height,
                textLine1, app.theme.primaryFont, app.theme.primaryColor, true, true);
    }
    
    public final ScrollingText createSecondLabel(String textLine2) {
        
        int x = app.width / 2;
        int y = 0;
        int passepartout = 0;
        
        if (AppController.isScreen240x320()) {
            
            y = app.layout.top + ((int) (app.width / 2.2))
                      + 3 * app.theme.secondaryFont.getHeight() / 2 - 5;
        } else {
            
            y = app.layout.top + app.width / 3 + 3 * app.theme.secondaryFont.getHeight() / 2;
        }
        
        int height = app.theme.secondaryFont.getHeight();
        
        passepartout = app.layout.labelWidth;
        
        ScrollingText l2 = new ScrollingText(app.canvas, x, y, passepartout,
                height, textLine2, app.theme.secondaryFont, app.theme.secondaryColor, true, true);
        return l2;
    }
    
    public final ScrollingText createThirdLabel(String textLine3) {
        Font font = app.theme.secondaryFont;
        
        int x = app.width / 2;
        int y = 0;
        int passepartout = 0;
        
        if (AppController.isScreen240x320()) {
            
            y = app.layout.top + ((int) (app.width / 2.2))
                      + 5 * app.theme.secondaryFont.getHeight() / 2 - 5;
        } else {
            
            y = app.layout.top + app.width / 3 + 5 * app.theme.secondaryFont.getHeight() / 2;
        }
        
        int height = font.getHeight();
        
        passepartout = app.layout.labelWidth;
        
        return new ScrollingText(app.canvas, x, y, passepartout, height,
                textLine3, font, app.theme.secondaryColor, true, true);
    }
    
    public final void run() {

        while (Thread.currentThread() == worker) {
        
            try {
                
                Thread.sleep(333);
                
                refreshScrollers();
        
                app.drawLabels(true);
                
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

        if (app.scrollingTexts != null) {
            
            for (int i = 0; i < app.scrollingTexts.length; i++) {
                
                if (app.scrollingTexts[i].isScrollable()) {
                    
                    app.scrollingTexts[i].update();
                }
            }
        }
    }
    
}
