/*
 * Turns XML parse callbacks into StoredTrack objects. A SimpleTrack start tag creates a track and
 * fills its ids from attributes, the text of each child element is collected and copied into a
 * field when that child ends, and the finished track is appended to tracks when SimpleTrack ends.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class TrackXmlParser implements ElementHandler
{
	/**
	 * Cleared at every start tag, so each end tag sees only the text since the latest start.
	 */
	private StringBuffer textBuffer;
	private StoredTrack currentTrack;
	public Vector tracks;
	
	public TrackXmlParser()
	{
		tracks = new Vector(10);
		textBuffer = new StringBuffer();
        currentTrack = new StoredTrack();
	}
	
    /**
     * Only the collected tracks are cleared; currentTrack is left as it is.
     */
    public final void reset()
    {
        tracks.removeAllElements();
    }

	
	public final void startElement(String name, Hashtable attributeHash)
	{
		textBuffer.setLength(0);
		// reset track if a new song is signalled
		if ("SimpleTrack".equals(name))
		{
	        currentTrack = new StoredTrack();
			// build track using attributes
			for (Enumeration e = attributeHash.keys(); e.hasMoreElements(); )
			{
				String key = (String) e.nextElement();
				String value = (String) attributeHash.get(key);
				// { "TrackId", "ArtistId", "AlbumId" }
				if (key.equals("TrackId"))
				{
                    // Integer.parseInt limits ids to the int range, and a non-numeric value throws
                    // NumberFormatException out of this method.
                    currentTrack.trackId = Integer.parseInt(value);
				}
				else if (key.equals("AlbumId"))
				{
                    currentTrack.albumId = Integer.parseInt(value);
				}
				else if (key.equals("ArtistId"))
				{
                    currentTrack.artistId = Integer.parseInt(value);
				}
			}
		}			
	}
	
	public final void characters(String ch)
	{
		textBuffer.append(ch);
	}
	
	public final void endElement(String name)
	{
		if ("SimpleTrack".equals(name))
		{
			// Add the last track finished
			tracks.addElement(currentTrack);
		}
		else if ("ArtistName".equals(name))
		{
            // ArtistName fills album, AlbumName fills artist and Genre fills title; TrackCatalog
            // reads these fields back in the same way.
            currentTrack.album = textBuffer.toString();
		}
		else if ("AlbumName".equals(name))
		{
			currentTrack.artist = textBuffer.toString(); 
		}
		else if ("TrackName".equals(name))
		{
            currentTrack.name = textBuffer.toString();
		}
		else if ("URI".equals(name))
		{
			currentTrack.uri = textBuffer.toString();
		}
		else if ("RmClipURI".equals(name))
		{
			currentTrack.source = textBuffer.toString();
        }
		else if ("SmallCoverURI".equals(name))
		{
			currentTrack.hash = textBuffer.toString();
        }
		else if ("Genre".equals(name))
		{
			currentTrack.title = textBuffer.toString();
		}
	}
}
