/*
 * Builds a MediaEntry for a file from its name alone: the name becomes the title, the other text
 * fields are blank and the track number is "0". Every IdFault has the same fixed id and matches
 * any other IdFault.
 */
package unnamed;

import javax.microedition.io.file.FileConnection;

public final class IdFault extends MediaEntry {

    public final String getId() {
        return "idFault";
    }

    public final boolean isSameAs(MediaEntry obj) {
        return (obj instanceof IdFault);
    }
    
    public static MediaEntry fromFileConnection(FileConnection fc) {

        String name = fc.getName();
          
        MediaEntry dummy = new IdFault();
        dummy.title = name;
        dummy.artist = "";
        dummy.album = "";
        dummy.imageType = "";
        dummy.setTrackNumber("0");
        
        return dummy;
    }
    
}
