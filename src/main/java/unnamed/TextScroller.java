/*
 * Scrolls the text of three StringItems, for title, artist and album, on its own thread by showing
 * a moving window of each text. Each ScrollState reads its item's text and font once, works out
 * how many characters fit, pads overflowing text with spaces and moves an offset back and forth.
 * run advances all three states and writes their windows back every 666 ms. It stops once no text
 * overflows or running is cleared.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.StringItem;

public final class TextScroller extends Thread {
    
    private ScrollState titleScroller;
    private ScrollState artistScroller;
    private ScrollState albumScroller;
    
    private StringItem titleItem;
    private StringItem artistItem;
    private StringItem albumItem;
    
    /**
     * Volatile so another thread can clear it; run then stops after its current pause.
     */
    public volatile boolean running = true;
    
    public TextScroller(StringItem titleItem, StringItem artistItem,
        StringItem albumItem) {
        
        this.titleItem = titleItem;
        this.artistItem = artistItem;
        this.albumItem = albumItem;
        
        this.titleScroller = new ScrollState(titleItem);
        this.artistScroller = new ScrollState(artistItem);
        this.albumScroller = new ScrollState(albumItem);
    }

    private static final class ScrollState {
        
        public String text = "";
        private boolean forward = true;
        private StringItem item;
        public Font font;

        /**
         * Screen width less 50 pixels; a text at least this wide counts as overflowing.
         */
        private int maxWidth;
        
        /**
         * scrollEnd is the largest offset before the direction turns, and visibleLength is the
         * number of characters shown at once, estimated from the average letter width.
         */
        private int scrollEnd;
        private int offset;
        private int visibleLength; 
        
        ScrollState(StringItem item) {
            this.item = item;
            this.text = item.getText();
            this.font = item.getFont();
            this.maxWidth = AppController.getScreenWidth() - 50;
            prepare();
        }
        
        public final boolean advance() {
            boolean success = false;
            if (isOverflowing()) {
                step();
                success = true;
            }
            
            return success;
        }        
        
        /**
         * Worked example with maxWidth 190 and a 40-character text 400 pixels wide: letterWidth
         * 10, visibleLength 19, scrollEnd 40 - 19 - 2 = 19, then padding gives 50 characters and
         * scrollEnd 29. The offset rises to 30, where scrollEnd < offset turns it back to 29,
         * falls to 0 and turns forward again.
         */
        private void step() {

            if (!isOverflowing() || scrollEnd <= 0) {
                offset = 0;
                return;
            }

            if (text == null) {
                return;
            }

            if (scrollEnd < offset || scrollEnd >= text.length()) {
                
                forward = !forward;
                
                if (scrollEnd < offset) {
                    offset--;
                } else if (scrollEnd > text.length()) {
                    offset++;
                } else {
                    offset = 0;
                }
                return;
            }

            if (forward) {
                offset++;
            } else if (offset > 0) {
                offset--;
                if (offset == 0) {
                    forward = !forward;
                }
            }
        }
        
        /**
         * Returns the whole text when it fits, otherwise visibleLength characters starting at
         * offset; if that window would reach the end of the text, it returns null.
         */
        public final String currentText() {

            String current = null;
            if (text == null) {
                return null;
            }

            if (isOverflowing()) {
                int end = offset + visibleLength;
                if (end < text.length()) {
                    current = text.substring(offset, offset + visibleLength);
                }
            } else {
                current = text;
            }
            
            return current;
        }

        private boolean isOverflowing() {
            boolean result = (text != null
                ? (font.stringWidth(text) >= maxWidth)
                : false);
            
            return result;
        }

        /**
         * Padding adds five spaces at each end, so scrollEnd grows by 10 and the window can move
         * into the blank padding.
         */
        private void prepare() {
            
            if (text != null) {
                int textWidth = font.stringWidth(text);
                int letterWidth = textWidth / text.length();
                visibleLength = maxWidth / letterWidth;
                scrollEnd = text.length() - visibleLength - 2;
                if (isOverflowing()) {
                    
                    text = "     " + text + "     ";

                    scrollEnd += 10;
                }
            }
        }
    }
    
    public final void run() {
        
        boolean scrolling;
        do {
            
            scrolling = titleScroller.advance();
            // |= does not short-circuit, so all three states advance on every pass even after one
            // has reported scrolling.
            scrolling |= artistScroller.advance();
            scrolling |= albumScroller.advance();
            
            titleItem.setText(titleScroller.currentText());
            artistItem.setText(artistScroller.currentText());
            albumItem.setText(albumScroller.currentText());
            
            // An interrupt only cuts the pause short; the loop condition still decides whether to
            // go on.
            try {  Thread.sleep(666); } catch (InterruptedException e) {}

        } while (running && scrolling);
        
    }
    
}
