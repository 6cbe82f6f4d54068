/*
 * Builds and drives the two footer track buttons, previous and next, on a CanvasController's
 * canvas. The constructor fixes buttonSize from the screen. createButtons places the two sprites
 * relative to the layout's buttonsTop, and pressButton and releaseButton swap a button between its
 * pressed and normal PNG and redraw. goNext and goPrevious reset the now-playing state before
 * changing track, and togglePause pauses or resumes the shared audio player.
 */
package unnamed;

// The class responsible to create footer navigation items.
// Creates pressed & released versions of the same navigation button.
// Changes state of the navigation buttons.
// Perform action defined on navigation button.
public final class NavButtons {
    private CanvasController controller;
    /**
     * Side length in pixels: 36 on a 240x320 screen, otherwise a ninth of the height in portrait
     * or of the width in landscape; a 360-pixel-tall portrait screen gives 40.
     */
    public int buttonSize;

    public NavButtons(CanvasController controller) {
        this.controller = controller;
        if (AppController.isScreen240x320()) {
            this.buttonSize = 36;
            return;
        }
        if (this.controller.isPortrait()) {
            this.buttonSize = this.controller.height / 9;
            return;
        }
        this.buttonSize = this.controller.width / 9;
    }

    /**
     * For a button named previous this loads /previous_pressed.png at the button's current width
     * and height; loadImage skips the reload when that path is already showing.
     */
    public final void pressButton(int buttonIndex) {
        String imgPath = new StringBuffer().append("/").append(this.controller.buttons[buttonIndex].imageName).append("_pressed.png").toString();
        this.controller.buttons[buttonIndex].loadImage(imgPath, this.controller.buttons[buttonIndex].width, this.controller.buttons[buttonIndex].height);
        this.controller.drawButtons(true);
    }

    public final void releaseButton(int buttonIndex) {
        String imgPath = new StringBuffer().append("/").append(this.controller.buttons[buttonIndex].imageName).append(".png").toString();
        this.controller.buttons[buttonIndex].loadImage(imgPath, this.controller.buttons[buttonIndex].width, this.controller.buttons[buttonIndex].height);
        this.controller.drawButtons(true);
    }

    /**
     * Returns previous at index 0 and next at index 1. On 240x320 the sprites keep their PNGs'
     * natural size, with the top at buttonsTop + width / 4.8 - buttonSize / 2. With width 240 that
     * is buttonsTop + 32, previous at x 20 and next at x 184. Elsewhere the sprites are buttonSize
     * squares one buttonSize below buttonsTop, previous ending at a quarter of the width and next
     * starting at three quarters.
     */
    public final PngSprite[] createButtons() {
        PngSprite previous = null;
        PngSprite next = null;
        if (AppController.isScreen240x320()) {
            int verticalOffset = this.controller.layout.buttonsTop + (int)(this.controller.width / 4.8) - this.buttonSize / 2;
            previous = new PngSprite(this.controller.canvas, 1 * this.controller.width / 4 - this.buttonSize - 4, verticalOffset, 100, "previous");
            next = new PngSprite(this.controller.canvas, 3 * this.controller.width / 4 + 4, verticalOffset, 100, "next");
        } else {
            previous = new PngSprite(this.controller.canvas, 1 * this.controller.width / 4 - this.buttonSize, this.controller.layout.buttonsTop + this.buttonSize, this.buttonSize, this.buttonSize, "previous");
            next = new PngSprite(this.controller.canvas, 3 * this.controller.width / 4, this.controller.layout.buttonsTop + this.buttonSize, this.buttonSize, this.buttonSize, "next");
        }
        PngSprite[] buttons = new PngSprite[]{previous, next};
        return buttons;
    }

    public static void togglePause() {
        if (MusicPlayer.isPaused()) {
            AppController.audioPlayer.resumePlayback();
        } else {
            AppController.audioPlayer.pausePlayback();
        }
    }

    /**
     * Clears the now-playing display and its elapsed time before the player moves on.
     */
    public static void goNext() {
        NowPlayingCanvas.onStopped();
        NowPlayingCanvas.resetTime();
        AppController.audioPlayer.nextTrack();
    }

    public static void goPrevious() {
        NowPlayingCanvas.onStopped();
        NowPlayingCanvas.resetTime();
        AppController.audioPlayer.previousTrack();
    }
}
