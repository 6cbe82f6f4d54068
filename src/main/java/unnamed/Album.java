package unnamed;

import java.util.Vector;

/**
 * Album
 */
public final class Album extends MediaItem
{
    public String artistName = unknownName;
    public Vector tracks = null;
    public String imageUrl = "";
    public String releaseDate = "";
    
    /**
     * Create unnamed album
     */
    public Album()
    {
        // The tracks list is never null, even for an unnamed album.
        tracks = new Vector();
    }
    
    /**
     * Create album
     * @param albumName album name
     * @param artistName artist name
     * @param albumId album id
     */
    public Album(final String albumName, final String artistName, final long albumId)
    {
        name = albumName;
        this.artistName = artistName;
        id = albumId;
        // The uri is built from albumId alone; for example, id 42 gives a path ending in
        // /album/42.
        uri = "http://www.catalog.example/album/" + albumId;
        tracks = new Vector();
    }
}
