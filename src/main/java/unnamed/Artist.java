package unnamed;

import java.util.Vector;

public final class Artist extends MediaItem {
   public Vector albums = null;
   public Vector songs = null;
   public String biography = null;
   public String imageUrl = null;

   public Artist() {
      this.albums = new Vector();
      this.songs = new Vector();
   }

   public Artist(final String artistName, final long id) {
      this.name = artistName;
      this.id = id;
      this.uri = "http://www.tunes.example/artist/" + id;
      this.albums = new Vector();
      this.songs = new Vector();
   }

   public final void addAlbums(final Vector albumList) {
      for(int i = 0; i < albumList.size(); ++i) {
         this.albums.addElement(albumList.elementAt(i));
      }

   }
}
