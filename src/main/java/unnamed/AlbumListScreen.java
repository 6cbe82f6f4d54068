/*
 * Shows one artist's albums as an implicit list, one row per album labelled with its name and,
 * when known, its release date in parentheses. The Album objects are kept in a vector whose
 * indexes match the rows. setAlbums replaces the rows and appendAlbums adds a further page. Both
 * treat an entry beyond the page size as a flag that more albums exist, and both start an
 * ArtLoader for the new rows' image URLs. The More Albums command starts an AlbumFetcher at the
 * current album count, and Back returns to the previous screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class AlbumListScreen extends List implements Screen, CommandListener {
    
    private Command moreAlbumsCommand = null;    
    private Command backCommand = null;
    
    public static Font albumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /**
     * Parallel to the list rows: element i is the Album shown in row i, because both are appended
     * together and the flag entry is skipped for both.
     */
    public Vector albums = null;
    public long artistId;
        
    /**
     * createCommands must run before setupCommands, which adds backCommand and would otherwise add
     * a null command.
     */
    public AlbumListScreen(String title, long artistId, Vector albums) {
        
        super(title, Choice.IMPLICIT);
        
        createCommands();
        
        setFitPolicy(Choice.TEXT_WRAP_OFF);
        
        setCommandListener(this);
        
        this.artistId = artistId;
        
        setupCommands();
        
        this.setAlbums(albums);
    }
    
    private void createCommands() {
        
        moreAlbumsCommand = new Command(Localizer.localize("More_Albums"),
                Command.ITEM, 2);
        backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
    }
    
    private void setupCommands() {
        
        // commandAction handles only Back and More Albums, so the implicit select command is
        // removed rather than left unhandled.
        removeCommand(SELECT_COMMAND);
        addCommand(backCommand);
    }
    
    public final void setAlbums(Vector newAlbums) {
        
        // Clearing first makes row indexes start at 0 again, which the setFont(i, ...) call below
        // relies on.
        if (size() > 0) {
            
            deleteAll();
        }
        
        if (newAlbums != null) {
            
            // A fresh vector replaces the old one, so it holds only the albums added in the loop
            // below.
            this.albums = new Vector();
            
            Vector urls = new Vector();
            
            // Example with pageSize 10: 11 entries give rows 0 to 9, the 11th is skipped and More
            // Albums is added; 10 entries give all 10 rows and no More Albums command.
            for (int i = 0; i < newAlbums.size(); i++) {
           
                // the extra last entry only signals that more albums exist
                if ((i == newAlbums.size() - 1)
                        && (newAlbums.size() > ApplicationData.pageSize)) {
                    break;
                }
                
                Album album = (Album) newAlbums.elementAt(i);
                String albumName = Utils.defaultIfEmpty(album.name);
                
                if (!Utils.isEmpty(album.releaseDate)) {
                
                    albumName = albumName + " (" + album.releaseDate + ")";
                }
                
                append(albumName, Icons.getAlbumCoverAlt());
                
                this.albums.addElement(album);
                // urls is collected in row order, matching the start row index 0 passed to
                // ArtLoader below.
                urls.addElement(album.imageUrl);
                
                setFont(i, albumFont);
            }
            
            if (newAlbums.size() > 0) {
                
                // More Albums is only added here. appendAlbums removes it when a page comes back
                // no larger than the page size.
                if (newAlbums.size() > ApplicationData.pageSize) {
                
                    addCommand(moreAlbumsCommand);
                }
                
                if (size() > 0) {
                    
                    // size() may still be 0 here if the only entry was the flag entry, and
                    // setSelectedIndex needs an existing row.
                    setSelectedIndex(0, true);
                }
                
                // The new loader replaces whatever reference AppController.imageDownloadThread
                // held before.
                AppController.imageDownloadThread = new ArtLoader(
                        this, urls, 0, true);
                AppController.imageDownloadThread.start();
            }
        }
    }
    
    public final void appendAlbums(Vector newAlbums) {
        
        if (newAlbums != null) {
            
            // A page of pageSize entries or fewer has no flag entry, so More Albums is dropped.
            // Removing a command that is not present has no effect.
            if (newAlbums.size() <= ApplicationData.pageSize) {
            
                removeCommand(moreAlbumsCommand);
            }
            
            // Rows appended below start at oldSize, so oldSize is both the row to select and the
            // start index for ArtLoader. Example: with 10 albums shown and 11 received at pageSize
            // 10, the new rows are 10 to 19.
            int oldSize = albums.size();
            
            Vector urls = new Vector();
            
            for (int i = 0; i < newAlbums.size(); i++) {
           
                if ((i == newAlbums.size() - 1)
                        && (newAlbums.size() > ApplicationData.pageSize)) {
                    break;
                }
                
                Album album = (Album) newAlbums.elementAt(i);
                Image image = Icons.getAlbumCoverAlt();
                String albumName = Utils.defaultIfEmpty(album.name);
                
                if (!Utils.isEmpty(album.releaseDate)) {
                
                    albumName = albumName + " (" + album.releaseDate + ")";
                }
                
                append(albumName, image);
                
                albums.addElement(album);
                urls.addElement(album.imageUrl);
                
                // The row just appended is always the last one, so size() - 1 is its index; the
                // loop index i stops matching rows once earlier pages exist.
                setFont(size() - 1, albumFont);
            }
            
            if (newAlbums.size() > 0) {
                
                if (size() > oldSize) {
                    
                    setSelectedIndex(oldSize, true);
                }
                
                AppController.imageDownloadThread = new ArtLoader(
                        this, urls, oldSize, true);
                AppController.imageDownloadThread.start();
            }
        }
    }
    
    private void openMoreAlbums() {
        
        // The current album count is passed along with this screen; it is the same count
        // appendAlbums later uses as the first new row.
        AlbumFetcher loader = new AlbumFetcher(this.artistId,
                this.albums.size(), this);
        loader.start();
    }
    
    public final void commandAction(Command c, Displayable d) {
        
        if (c == backCommand) {
            
            ScreenStack.showPrevious();
            
        } else if (c == moreAlbumsCommand) {
            
            openMoreAlbums();
        }
    }
    
    public final int getScreenId() {
        return 36;
    }
    
    public final void onLeave() {
        
        // nothing
    }
    
}
