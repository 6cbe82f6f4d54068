/*
 * Reads tags from an M4A file through M4aTagReader and keeps them in the inherited info set,
 * loading on first request.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.file.FileConnection;

public final class M4aFile extends MediaFile {

    public M4aFile(FileConnection conn)
    {
        super(conn);
    }

    /**
     * A null result or an IOException returns false and leaves info unchanged; the first entry
     * creates the set, and later entries are added to it.
     */
    public final boolean loadInfo()
    {
        MediaEntry e = null;
        try
        {
            e = M4aTagReader.read(connection);
            if (null == e)
            {
                return false;
            }

            if (null == info)
            {
                info = new MediaTagSet(e);
            }
            else
            {
                info.add(e);
            }

            return true;
        }
        catch (IOException iox)
        {
            return false;
        }
    }

    /**
     * If loading fails, info stays null, so null is returned and the next call tries again.
     */
    public final MediaTagSet getInfo()
    {
        if (null == info)
        {
            loadInfo();
        }

        return info;
    }
}
