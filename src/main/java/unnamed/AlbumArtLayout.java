package unnamed;

/**
 * Places the album cover of the now playing canvas (between the previous and
 * next buttons) and the faded reflection strip under it, and fetches the
 * cover of the current track.
 */
public final class AlbumArtLayout
{
    private static final String DEFAULT_COVER = "default_cover";

    private CanvasController controller;
    private int x;
    private int y;
    private int size;
    private int overlayHeight;

    public AlbumArtLayout(CanvasController controller)
    {
        this.controller = controller;
        int width = controller.width;
        int labelsY;
        if (AppController.isScreen240x320())
        {
            size = 2 * (int) (width / 4.8);
            labelsY = controller.layout.top + (int) (width / 2.2);
        }
        else
        {
            size = width / 4;
            labelsY = controller.layout.top + width / 3;
        }
        x = (width - size) / 2;
        y = controller.layout.top;
        overlayHeight = labelsY - (y + size);
        if (overlayHeight < 1)
        {
            overlayHeight = 1;
        }
    }

    public final PngSprite createDefaultArt()
    {
        return new PngSprite(controller.canvas, x, y, size, size, DEFAULT_COVER);
    }

    public final PngSprite createArtOverlay()
    {
        PngSprite overlay = new PngSprite(controller.canvas, x, y + size, size, overlayHeight, DEFAULT_COVER);
        overlay.setAndResizeImage(null, DEFAULT_COVER, size, size, true);
        return overlay;
    }

    /**
     * Puts the default cover back and, when the current track has a cover
     * URL, starts its download.
     */
    public final void refreshAlbumArt()
    {
        controller.albumArt = createDefaultArt();
        controller.artOverlay = createArtOverlay();
        StoredTrack track = MusicPlayer.getCurrentTrack();
        if (track != null && !Utils.isEmpty(track.hash))
        {
            AppController.albumArtDownloader = new AlbumArtDownloader(controller, track.hash, true);
        }
    }
}
