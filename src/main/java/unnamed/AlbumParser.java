/*
 * Collects albums from parsed element events. A SimpleAlbum start creates a new Album and reads
 * its AlbumId attribute, and child element text fills in name, artist, URI, year and cover. The
 * SimpleAlbum end adds the album to the albums vector. Text between events is gathered in one
 * shared buffer.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AlbumParser implements ElementHandler
{
  public Vector albums = new Vector(10);
  private StringBuffer textBuffer = new StringBuffer();

  private Album currentAlbum;

  public AlbumParser()
  {
    this.currentAlbum = new Album();
  }

  /**
   * Only the collected list is emptied; the current album is replaced at the next SimpleAlbum
   * start.
   */
  public void reset() {
    this.albums.removeAllElements();
  }

  public void startElement(String name, Hashtable attributes)
  {
    // Clearing on every start means each end tag sees only the text after the latest opening tag;
    // for <AlbumName>Blue</AlbumName> the buffer holds Blue when the end arrives.
    this.textBuffer.setLength(0);

    if ("SimpleAlbum".equals(name))
    {
      this.currentAlbum = new Album();
      Enumeration e = attributes.keys();
      while (e.hasMoreElements())
      {
        String key = (String)e.nextElement();
        String value = (String)attributes.get(key);

        if (key.equals("AlbumId"))
          this.currentAlbum.id = Integer.parseInt(value);
        else if (key.equals("ArtistId"))
          Integer.parseInt(value);
      }
    }
  }

  public void characters(String ch)
  {
    this.textBuffer.append(ch);
  }

  public void endElement(String name) {
    if ("SimpleAlbum".equals(name))
      this.albums.addElement(this.currentAlbum);
    else if ("AlbumName".equals(name))
    {
      this.currentAlbum.name = this.textBuffer.toString();
    }
    else if ("ArtistName".equals(name))
    {
      this.currentAlbum.artistName = this.textBuffer.toString();
    }
    else if ("URI".equals(name))
    {
      this.currentAlbum.uri = this.textBuffer.toString();
    }
    else if ("Genre".equals(name))
    {
      String genre = this.textBuffer.toString();
    }
    else if ("Year".equals(name))
    {
      this.currentAlbum.releaseDate = this.textBuffer.toString();
    }
    else if ("SmallCoverURI".equals(name))
    {
      this.currentAlbum.imageUrl = this.textBuffer.toString();
    }
  }
}
