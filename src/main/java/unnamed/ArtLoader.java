package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Downloads the images of a list's rows (album covers, user photos)
 * and puts each one into its row, in the background.
 */
public final class ArtLoader extends Thread
{
    private List list;
    private Vector urls;
    private int first;
    private boolean square;

    /**
     * @param list the list whose rows get the images
     * @param urls the image URLs, one per row
     * @param first the row of the first URL
     * @param square whether the images are made square
     */
    public ArtLoader(List list, Vector urls, int first, boolean square)
    {
        this.list = list;
        this.urls = urls;
        this.first = first;
        this.square = square;
    }

    /**
     * Downloads the images one by one, until another loader replaces this one
     */
    public final void run()
    {
        for (int i = 0; i < urls.size(); i++)
        {
            if (AppController.imageDownloadThread != this)
                return;

            String url = (String) urls.elementAt(i);
            if (Utils.isEmpty(url))
                continue;

            Image img = AppController.imageStore.downloadImage(url, square);
            if (img == null || AppController.imageDownloadThread != this)
                continue;

            try
            {
                int row = first + i;
                list.set(row, list.getString(row), ImageUtil.scaleToScreen(img));
            }
            catch (Exception e)
            {
                //the row is gone
                Logger.log("ArtLoader: " + e.toString());
            }
        }
    }
}
