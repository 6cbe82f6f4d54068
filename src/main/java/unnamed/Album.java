package unnamed;

import java.util.Vector;

/**
 * Album
 */
public final class Album extends MediaItem
{
    public String name2 = unknownName;
    public Vector tracks = null;
    public String imageUrl = "";
    public String releaseDate = "";
    
    /**
     * Create unnamed album
     */
    public Album()
    {
        tracks = new Vector();
    }
    
    /**
     * Create album
     * @param artistName artist name
     * @param albumName album name
     * @param albumId album id
     */
    public Album(final String artistName, final String albumName, final long albumId)
    {
        name = artistName;
        name2 = albumName;
        id = albumId;
        uri = "http://www.catalog.example/album/" + albumId;
        tracks = new Vector();
    }
}
