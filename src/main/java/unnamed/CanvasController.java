/*
 * Builds and paints the now-playing screen on the canvas's Graphics. initController must run
 * first: it stores the size, takes the Graphics and creates Theme and ScreenLayout. It then has
 * each helper (NavButtons, NowPlayingManager, PlaybackTimer, ProgressBarSprites, VolumeSlider,
 * AlbumArtLayout) create its sprites, and only then sets the static initialized flag. A partial
 * redraw first restores the background under a sprite with drawClipped, and the last draw of a
 * group flushes. Playback values are read from MusicPlayer each time they are needed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * CanvasController lays out and paints the now playing canvas: background,
 * album controls, song labels, time labels, progress bar and volume indicator.
 */
public final class CanvasController
{
    /**
     * Static, so every instance shares it: repaintAll draws only after some controller has
     * finished initController, but it flushes either way.
     */
    public static boolean initialized        = false;
    public PngSprite background        = null;
    public PngSprite[] volumeIndicator  = null;
    public PngSprite[] progressBar      = null;
    public PngSprite albumArt           = null;
    public PngSprite artOverlay         = null;
    public ScrollingText timeLabel           = null;
    public ScrollingText totalTime           = null;
    public NavButtons   buttonFactory   = null;
    public NowPlayingManager  nowPlayingLabels = null;
    public VolumeSlider   volumeControl   = null;
    public AlbumArtLayout albumArtLayout     = null;
    public PlaybackTimer      timeFactory       = null;
    public ProgressBarSprites  progressFactory  = null;
    public Vector tracks;
    private Graphics graphics;
    public NowPlayingCanvas canvas;
    public Theme               theme;
    public ScreenLayout layout;
    public int  width;
    public int  height;
    public PngSprite[] buttons;
    public ScrollingText[] scrollingTexts;

    /**
     * Track length in seconds, read by initProgress; it stays 0 when nothing is playing.
     */
    public int trackDuration = 0;

    public CanvasController()
    {
    } //ctor

    /**
     * No sprites are built here; initController creates them once the canvas size is known.
     */
    public CanvasController(Vector tracks, NowPlayingCanvas canvas)
    {
        this.canvas = canvas;
        this.tracks = tracks;
    }

    public final void initController(int width, int height)
    {
        this.width = width;
        this.height = height;
        this.graphics = canvas.getCanvasGraphics();
        Logger.log("****initController--> Width = " +  width  + " , " + "Height = "  + height );
        theme = new Theme();
        // Theme and layout are created before the init steps below, each of which passes this
        // controller to a helper. initialized is set last, so repaintAll never touches a sprite
        // that does not exist yet.
        layout = new ScreenLayout(this.width, this.height, theme);

        initBackground();
        initButtons();
        initLabels();
        initTimeLabels();
        initProgress();
        initVolume();
        initAlbumArt();

        initialized = true;

    }

    private void initBackground()
    {
        background = new PngSprite(canvas, 0, 0, width, height, "background");

    }

    private void initAlbumArt()
    {
        albumArtLayout  = new AlbumArtLayout(this);
        albumArt        = albumArtLayout.createDefaultArt();
        artOverlay      = albumArtLayout.createArtOverlay();

    }

    private void initButtons()
    {
        buttonFactory  = new NavButtons(this);
        buttons    = buttonFactory.createButtons();

    }

    private void initLabels()
    {

        nowPlayingLabels = new NowPlayingManager(this);
        // The slot order is fixed: 0 song, 1 artist, 2 album. drawLabels flushes only after the
        // last slot.
        scrollingTexts      = new ScrollingText[3];
        scrollingTexts[0] = nowPlayingLabels.createFirstLabel("Song");
        scrollingTexts[1] = nowPlayingLabels.createSecondLabel("Artist");
        scrollingTexts[2] = nowPlayingLabels.createThirdLabel("Album");
        nowPlayingLabels.updateDisplay();
        nowPlayingLabels.start();

    }

    private void initTimeLabels()
    {

        timeFactory = new PlaybackTimer(this);
        timeLabel = timeFactory.createTimeItem();
        totalTime = timeFactory.createLabelItem("0:00");

    }

    private void initProgress()
    {

        progressFactory = new ProgressBarSprites(this);
        progressBar = progressFactory.createSprites();

        //Set current time to progress bar using the track length
        int newValue = 0;

        if (MusicPlayer.getCurrentTrack() != null)
        {
            trackDuration = MusicPlayer.getDurationSeconds();
            if (trackDuration > 0)
            {
                // Integer percentage: 45 seconds into a 180-second track gives 100 * 45 / 180 =
                // 25. A duration of 0 or less skips the update, which avoids dividing by zero and
                // leaves the bar as the sprites were created.
                newValue = 100 * MusicPlayer.getElapsedSeconds() / trackDuration;
                progressFactory.setProgress(newValue);
            }
        }
        else
        {
            progressFactory.setProgress(0);
        }
    } //initProgress

    private void initVolume()
    {
        volumeControl       = new VolumeSlider   (this);
        volumeIndicator     = volumeControl.createVolumeBars();

    } //initVolume

    public final synchronized void repaintAll()
    {
        // Redraws back to front: background, buttons, album art, labels, time with progress, then
        // volume at the player's current level.
        if (initialized)
        {
            // Paint All the Background Items
            background.draw(graphics);
            drawButtons(false);

            drawAlbumArt();

            drawLabels(false);

            drawTime(false);
            drawVolume(MusicPlayer.getVolume(), false);

        }
		canvas.flushGraphics();
    } //repaintAll



    public final synchronized void drawVolume(int pos, boolean clip)
    {
        // pos indexes volumeIndicator directly, so the volume must lie between 0 and the array
        // length minus 1, or an ArrayIndexOutOfBoundsException is thrown.
        PngSprite cell = volumeIndicator[pos];
        if (clip)
        {
            drawClipped(cell.x, cell.y, cell.width, cell.height);
        }
        cell.drawAndFlush(graphics);
    } //drawVolume

    private void drawClipped(int x, int y, int w, int h)
    {

        // Repaints the background under the rectangle so the sprite drawn next does not mix with
        // the previous frame. Rectangles that start at x or y 0, or have no area, are skipped. The
        // clip stays set after return, so the next drawing is confined to the same rectangle.
        if (x > 0 && y > 0 && w > 0 && h > 0)
        {
            try
            {
                graphics.setClip(x, y, w, h);
                graphics.drawRegion(background.displayImage, x, y, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
            catch (IllegalArgumentException iae)
            {
                Logger.logError("IllegalArgumentException: " + x + " " + y + " " + w + " " + h, iae);
            }
        }

    } //drawClipped

    public final synchronized void drawLabels(boolean clip)
    {
        if (clip)
        {
            for (int i = 0; i < scrollingTexts.length; i++) {
                // Clipping from the center.
                if (scrollingTexts[i].centered)
                {
                    // A centered label keeps its center in x, so its left edge is x - width / 2: x
                    // 120 with width 100 clips from 70.
                    drawClipped(scrollingTexts[i].x - scrollingTexts[i].width / 2, scrollingTexts[i].y, scrollingTexts[i].width, scrollingTexts[i].height);
                }
                else
                {
                    drawClipped(scrollingTexts[i].x, scrollingTexts[i].y, scrollingTexts[i].width, scrollingTexts[i].height);
                }

                // Only the last label flushes, so the whole group reaches the screen in one step.
                if (i < scrollingTexts.length - 1) {
                    scrollingTexts[i].draw(graphics);
                }
                else
                {
                    scrollingTexts[i].drawAndFlush(graphics);
                }
            }
        }
        else
        {
            // Unclipped drawing does not flush; the caller's flush makes it visible.
            for (int i = 0; i < scrollingTexts.length; i++) {
                scrollingTexts[i].draw(graphics);
            }

        }
    } //drawLabels

    public final synchronized void drawButtons(boolean clip)
    {
        if (clip)
        {
            // Same pattern as drawLabels: restore each button's background, then flush only after
            // the last button.
            for (int i = 0; i < buttons.length; i++) {
                drawClipped(buttons[i].x, buttons[i].y, buttons[i].width, buttons[i].height);

                if (i < buttons.length - 1) {
                    buttons[i].draw(graphics);
                }
                else
                {
                    buttons[i].drawAndFlush(graphics);
                }
            }
        }
        else
        {
            for (int i = 0; i < buttons.length; i++) {
                    buttons[i].draw(graphics);
            }
        }

    } //drawButtons

    public final synchronized void drawAlbumArt()
    {

        // The art and the overlay each get their background restored and are flushed in turn, so
        // the overlay ends up on top.
        drawClipped(albumArt.x, albumArt.y, albumArt.width, albumArt.height);

        albumArt.drawAndFlush(graphics);
        drawClipped(artOverlay.x, artOverlay.y, artOverlay.width, artOverlay.height);
        artOverlay.drawAndFlush(graphics);
    }



    public final synchronized void drawTime(boolean flush) {
        drawClipped(timeLabel.x, timeLabel.y, timeLabel.width, timeLabel.height);
        drawClipped(totalTime.x, totalTime.y, totalTime.width, totalTime.height);
        timeLabel.draw(graphics);

        // With flush set, the footer region at layout.cellWidth, footerY, with the time label's
        // size, is also flushed; otherwise the caller flushes. Progress is redrawn in both cases
        // and flushes its own bar.
        if (flush) {
            totalTime.drawAndFlush(graphics);
            canvas.flushGraphics(layout.cellWidth, layout.footerY, timeLabel.width, timeLabel.height);
        } else {
            totalTime.draw(graphics);
        }

        drawProgress();


    }  //drawTime

    private void drawProgress()
    {

        // Index 0 is the bar background; index 1 is a fill image whose x marks the current
        // position.
        progressBar[0].draw(graphics);
        int fillRight = 0;
        int fillX = progressBar[1].x;
        // Paint the progress image step by step up to its current position.

        int x = progressBar[0].x;
        // Stamps the fill image at every pixel from the bar's start plus 2 up to the marked
        // position, stopping once it would pass the bar's right end. With the bar at x 10 and
        // width 100, and the fill at x 40 with width 5, stamps land at 12 through 41; the last
        // right edge, 46, stays under the limit of 110.
        while (x < fillX)
        {
            progressBar[1].x = x + 2;
            fillRight = progressBar[1].x + progressBar[1].width;
            if (fillRight > (progressBar[0].width + progressBar[0].x))
            {
                break;
            }
            progressBar[1].draw(graphics);
            x++;
        }
        // Without this reset, the next call would take the last stamp's x as the position.
        progressBar[1].x = fillX; // Restore the initial position.

        canvas.flushGraphics(progressBar[0].x, progressBar[0].y, progressBar[0].width, progressBar[0].height);

    }//DrawProgress

    public final boolean isPortrait()
    {
        boolean ret = false;
        // Equal width and height count as landscape.
        if (width < height)
        {
            ret = true;
        }
        return ret;
    }

    public final void refreshTrackInfo()
    {
        nowPlayingLabels.updateDisplay();
        albumArtLayout.refreshAlbumArt();
        drawAlbumArt();
    } //refreshTrackInfo

    public final void pauseTime()
    {
        // Pausing goes through a static PlaybackTimer method, while continuing goes through this
        // controller's instance.
        PlaybackTimer.pauseTime();
    }

    public final void continueTime()
    {
        timeFactory.continueTime();
    }


    public static int currentPosition()
    {
        return MusicPlayer.getElapsedSeconds();
    }

}
