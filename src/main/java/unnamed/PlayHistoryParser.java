package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Play event parser
 */
public final class PlayHistoryParser implements ElementHandler
{
    //tag xml constants
    private static String simpleTrackTag = "SimpleTrack";
    private static String artistIdTag = "ArtistId";
    private static String albumIdTag = "AlbumId";
    private static String trackIdTag = "TrackId";

    //parsed play events
    public Vector plays = new Vector(5);

    //play event being parsed
    private StoredTrack currentPlay;

    //character buffer
    private StringBuffer textBuffer = new StringBuffer();

    //mark currently parsed section
    private int parseState = 0;

    /**
     * Clear collection
     */
    public final void reset()
    {
        // Only the results are cleared; the buffer and parse state are reset at every opening tag.
        plays.removeAllElements();
    }
    
    /**
     * Called when an opening tag has been found
     * @param name The element name
     * @param attributes List with all attributes
     */
    public final void startElement(final String name, final Hashtable attributes)
    {
        // Every opening tag resets the state, so a time value is read only as the text of the tag
        // just opened.
        textBuffer.setLength(0);
        parseState = 0;

        if ("PlayEvent".equals(name))
        {
            // SimpleTrack and the time tags write into currentPlay, so they must come inside a
            // PlayEvent; before the first one, currentPlay is null.
            currentPlay = new StoredTrack();
        }
        else if (simpleTrackTag.equals(name))
        {
            Enumeration listKeys = attributes.keys();

            String key;
            String value;

            while (listKeys.hasMoreElements())
            {
                key = (String) listKeys.nextElement();

                value = (String) attributes.get(key);

                if (artistIdTag.equals(key))
                {
                    // Attribute values must be decimal integers, or parseInt throws
                    // NumberFormatException.
                    currentPlay.artistId = Integer.parseInt(value);
                }
                else if (albumIdTag.equals(key))
                {
                    currentPlay.albumId = Integer.parseInt(value);
                }
                else if (trackIdTag.equals(key))
                {
                    currentPlay.trackId = Integer.parseInt(value);
                }
            }
        }
        else if ("CurrentServerTime".equals(name))
        {
            parseState = 1;
        }
        else if ("EndTime".equals(name))
        {
            parseState = 2;
        }
    }

    /**
     * Called with any text found inside of tags
     */
    public final void characters(final String s)
    {
        // Each call's text is parsed on its own, so a time value must arrive in one characters
        // call.
        if (parseState == 1)
        {
            currentPlay.serverTime = Long.parseLong(s);
        }
        else if (parseState == 2)
        {
            currentPlay.endTime = Long.parseLong(s);
        }

        textBuffer.append(s);
    }

    /**
     * Called when a closing tag has been found
     * @param name The element name
     */
    public final void endElement(final String name)
    {
        if ("PlayEvent".equals(name))
        {
            // The event is stored when it closes, with whatever fields were set inside it.
            plays.addElement(currentPlay);
        }
    }
}
