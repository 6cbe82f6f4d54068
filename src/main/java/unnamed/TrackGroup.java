/*
 * Groups tracks, albums and artists under a name. Both constructors start with three empty
 * vectors, and the add methods append every element of a given vector in order.
 */
package unnamed;

import java.util.Vector;

/**
 * A named collection of tracks, albums and artists
 * 
 */

public final class TrackGroup extends MediaItem {

    public Vector tracks = null;
    public Vector albums = null;
    public Vector artists = null;
    /**
     * Both constructors overwrite this initial value.
     */
    public String name = TrackGroup.unknownName;

    public TrackGroup() {
        this.name = "";
        tracks = new Vector();
        albums = new Vector();
        artists = new Vector();
    }

    public TrackGroup(String name) {
        this.name = name;
        tracks = new Vector();
        albums = new Vector();
        artists = new Vector();
    }

    public void addTracks(Vector vector)
    {
        
        // A null argument throws NullPointerException at size().
        for (int i = 0; i < vector.size(); i++) {
            tracks.addElement(vector.elementAt(i));
        }
    }

    public void addAlbums(Vector vector)
    {
        
        for (int i = 0; i < vector.size(); i++) {
            albums.addElement(vector.elementAt(i));
        }
    }
}
