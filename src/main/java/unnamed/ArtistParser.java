/*
 * Turns parser callbacks into Artist objects. startElement clears the text buffer and, on
 * SimpleArtist, begins a new Artist holding its ArtistId attribute. characters appends text, and
 * endElement stores the buffered text in the Artist field chosen by the closing tag. When
 * SimpleArtist closes, the Artist is added to artists.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Element handler that collects the artists from a parsed XML response.
 *
 */
public final class ArtistParser implements ElementHandler {
    public Vector artists = new Vector(10);
    private StringBuffer text = new StringBuffer();
    private Artist artist = new Artist();

    /**
     * Empties only the collected list; the current artist and the text buffer stay until the next
     * start tag.
     */
    public final void reset() {
        this.artists.removeAllElements();
    }

    public final void startElement(String name, Hashtable atts) {
        // Cleared on every opening tag, so a field receives only the text that followed the most
        // recent opening tag.
        this.text.setLength(0);
        if ("SimpleArtist".equals(name)) {
            this.artist = new Artist();
            Enumeration attrs = atts.keys();

            while (attrs.hasMoreElements()) {
                String key = (String) attrs.nextElement();
                if (key.equals("ArtistId")) {
                    String val = (String) atts.get(key);
                    // parseInt throws NumberFormatException on a non-numeric id, and it propagates
                    // out of the handler.
                    this.artist.id = Integer.parseInt(val);
                }
            }
        }

    }

    public final void characters(String ch) {
        this.text.append(ch);
    }

    public final void endElement(String name) {
        if ("SimpleArtist".equals(name)) {
            this.artists.addElement(this.artist);
        } else if ("ArtistName".equals(name)) {
            this.artist.name = this.text.toString();
        } else if ("URI".equals(name)) {
            this.artist.uri = this.text.toString();
        } else if ("ArtistBiography".equals(name)) {
            this.artist.imageUrl = this.text.toString();
        } else if ("ArtistDescription".equals(name)) {
            this.artist.biography = this.text.toString();
        }

    }
}
