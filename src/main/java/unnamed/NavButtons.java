package unnamed;

// The class responsible to create footer navigation items.
// Creates pressed & released versions of the same navigation button.
// Changes state of the navigation buttons.
// Perform action defined on navigation button.
public final class NavButtons {
    private CanvasController screen;
    public int buttonSize;

    public NavButtons(CanvasController screen) {
        this.screen = screen;
        if (AppController.isScreen240x320()) {
            this.buttonSize = 36;
            return;
        }
        if (this.screen.isAreaVisible()) {
            this.buttonSize = this.screen.height / 9;
            return;
        }
        this.buttonSize = this.screen.width / 9;
    }

    public final void pressButton(int buttonIndex) {
        String aNameSuffix = new String("/");
        String imgPath = new StringBuffer().append(aNameSuffix).append(this.screen.albumControl[buttonIndex].imageName).append("_pressed.png").toString();
        this.screen.albumControl[buttonIndex].loadImage(imgPath, this.screen.albumControl[buttonIndex].width, this.screen.albumControl[buttonIndex].height);
        this.screen.drawAlbums(true);
    }

    public final void releaseButton(int buttonIndex) {
        String aNameSuffix = new String("/");
        String imgPath = new StringBuffer().append(aNameSuffix).append(this.screen.albumControl[buttonIndex].imageName).append(".png").toString();
        this.screen.albumControl[buttonIndex].loadImage(imgPath, this.screen.albumControl[buttonIndex].width, this.screen.albumControl[buttonIndex].height);
        this.screen.drawAlbums(true);
    }

    public final PngSprite[] createButtons() {
        PngSprite previous = null;
        PngSprite next = null;
        if (AppController.isScreen240x320()) {
            int verticalOffset = this.screen.layout.c + (int)((double)this.screen.width / 4.8) - this.buttonSize / 2;
            previous = new PngSprite(this.screen.canvas, 1 * this.screen.width / 4 - this.buttonSize - 4, verticalOffset, 100, "previous");
            next = new PngSprite(this.screen.canvas, 3 * this.screen.width / 4 + 4, verticalOffset, 100, "next");
        } else {
            previous = new PngSprite(this.screen.canvas, 1 * this.screen.width / 4 - this.buttonSize, this.screen.layout.c + this.buttonSize, this.buttonSize, this.buttonSize, "previous");
            next = new PngSprite(this.screen.canvas, 3 * this.screen.width / 4, this.screen.layout.c + this.buttonSize, this.buttonSize, this.buttonSize, "next");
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

    public static void goNext() {
        NowPlayingCanvas.onPlaying();
        NowPlayingCanvas.nextTrack();
        AppController.audioPlayer.nextTrack();
    }

    public static void goPrevious() {
        NowPlayingCanvas.onPlaying();
        NowPlayingCanvas.nextTrack();
        AppController.audioPlayer.previousTrack();
    }
}
