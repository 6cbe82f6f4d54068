package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Media tag frame
 */
public abstract class FrameBase
{
    public String id = ""; //frame id
    public int encodingIndex = 0; //text encoding type
    public Vector values = new Vector();
    /**
     * Order matters: encodingIndex selects a name by position, 0 to 3.
     */
    public static String[] encodingNames = new String[] 
    {
        "ISO-8859-1",
        "UTF-16",
        "UTF-16BE",
        "UTF-8"
    };
    
    /**
     * @param id
     * @param size
     */
    public FrameBase(final String id, int size)
    {
        this.id = id;
    }

    public abstract boolean isValidId(final String id);
    
    /**
     * @param in
     * @param id
     * @param size
     * @return next frame
     */
    public abstract FrameBase readFrame(final InputStream in, final String id, 
        final int size);
    
    /**
     * @param in
     * @return frame id
     */
    public abstract String readFrameId(final InputStream in);

    /**
     * @param in
     * @return size
     */
    public abstract int readSize(final InputStream in);
    
    /**
     * @param in
     * @throws IOException
     */
    public abstract void skipFlags(final InputStream in) throws IOException;
    
    /**
     * @return encoding count
     */
    public abstract int getEncodingCount();
    
    /**
     * Each subclass looks up the frame for that field in the given map.
     */
    public abstract FrameBase getAlbum(final FrameMap map);

    public abstract FrameBase getArtist(final FrameMap map);

    public abstract FrameBase getTitle(final FrameMap map);
    
    public abstract FrameBase getTrack(final FrameMap map);

    public abstract FrameBase getGenre(final FrameMap map);

    public abstract FrameBase getYear(final FrameMap map);

    /**
     * @return encoding name
     */
    public final String getEncodingName()
    {
        // encodingIndex must be 0 to 3 here; the static overload is the one that checks bounds.
        return encodingNames[encodingIndex];
    }

    /**
     * @param encodingIndex
     * @return encoding name, or empty string for an unknown index
     */
    public static String getEncodingName(final int encodingIndex)
    {
        // The upper bound matches the four entries in encodingNames and must be raised if one is
        // added.
        if (encodingIndex < 0 || encodingIndex > 3)
        {
            return "";    
        }
        
        return encodingNames[encodingIndex];
    }
}
