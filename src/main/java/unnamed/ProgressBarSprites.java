package unnamed;

/**
 * Builds the progress bar of the now playing canvas: the bar track and the
 * fill slice whose position marks how far the track has played.
 */
public final class ProgressBarSprites
{
    private CanvasController controller;
    private PngSprite[] sprites;

    public ProgressBarSprites(CanvasController controller)
    {
        this.controller = controller;
    }

    public final PngSprite[] createSprites()
    {
        ScreenLayout layout = controller.layout;
        int height = 6;
        int sliceWidth = 2;
        if (!AppController.isScreen240x320())
        {
            height = Math.max(3, height * layout.scalePercent / 100);
        }
        int y = layout.bottom - height - 2;
        sprites = new PngSprite[2];
        sprites[0] = new PngSprite(controller.canvas, layout.left, y, layout.right - layout.left, height, "progress_bar");
        sprites[1] = new PngSprite(controller.canvas, layout.left, y, sliceWidth, height, "progress_fill");
        return sprites;
    }

    public final void setProgress(int percent)
    {
        if (percent < 0)
        {
            percent = 0;
        }
        if (percent > 100)
        {
            percent = 100;
        }
        sprites[1].x = sprites[0].x + percent * (sprites[0].width - sprites[1].width) / 100;
    }
}
