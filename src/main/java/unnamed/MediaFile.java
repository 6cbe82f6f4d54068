package unnamed;

import javax.microedition.io.file.FileConnection;

/**
 * Media file
 */
public abstract class MediaFile
{
    public FileConnection connection = null;
    public MediaTagSet info = null;
    
    public MediaFile(final FileConnection connection)   
    {
        // connection must not be null, because its name is read at once.
        setConnection(connection);
    }
    
    /**
     * Load media info
     * @return operation result
     */
    public abstract boolean loadInfo();
    
    /**
     * @return clip info
     */
    public MediaTagSet getInfo()
    {
        if (null == info)
        {
            // Loads lazily. If loadInfo leaves info null, the next call tries again and null is
            // returned.
            loadInfo();
        }
        
        return info;
    }
    
    /**
     * Set media file connection if its name has an extension
     */
    public final void setConnection(final FileConnection connection)
    {
        final String fileName = connection.getName();
        
        final int dotPos = fileName.lastIndexOf('.');
        // A dot must follow at least one character. "song.mp3" is kept, while ".mp3" and "song"
        // leave connection unchanged.
        if (dotPos > 0)
        {
            this.connection = connection;
        }
    }
}
