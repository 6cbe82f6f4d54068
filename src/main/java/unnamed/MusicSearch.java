package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.ConnectionClosedException;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.io.file.IllegalModeException;

/**
 * This class is responsible for finding + processing media files.
 * Here are the array of known formats plus logic for opening the file objects,
 * perform tag reader operations, store tag information etc.
 *
 */
public final class MusicSearch {
	/** Array of extensions of files to be processed. */
	private static final String[]		AUDIO_EXTENSIONS = {"mp3", "arm", "m4a"};
	/** Used to store some tags for a later analysis. */
	private static FrameMap		tagStore = new FrameMap();
	/** Where the search results will be saved. */
	private static Vector				results = new Vector();

	/** Current file connection */
	private static FileConnection		connection = null;
	/** A list of directory pending to search. */
	private static Vector				dirs = new Vector (3);
	/** The current Dir position on the vector */
	private static int					dirIndex = -1;
	
	
	/**
	 * Save a list of music files in this device, by their full path.
	 * @return The media file locations.
	 */
	public static Vector findMusic() {
		// Empty last results
		results.removeAllElements();
		
		// Look locally
		scanRoots();
		
		// This is the shared static Vector; the next findMusic call empties it.
		return results;
	}
	
	
	
	private static void scanRoots() {
		if (hasPendingDirs())
			dirs.removeAllElements();
			
		clearCache();
		
		Enumeration roots = FileSystemRegistry.listRoots();
		String root = null;
		while (roots.hasMoreElements()) {
			root = (String)roots.nextElement();			
			// addDir appends the separator when the root lacks one, so every queued path ends with
			// it.
			addDir(Utils.fileSeparator + root);
		}
			
		// Subdirectories are appended to the end of dirs, so the scan is breadth-first in
		// discovery order.
		while (hasPendingDirs())
			scanDirectory(nextDir());
		
		if (hasPendingDirs())
			logDirs("Search POST-CONDITION: non-empty Dirs.");
	}

	/**
	 * Scans the directory for audio files.
	 * If there are directories in it, it adds it to the list of directory pending to search.
	 * @param uri Path of the directory to search.
	 * @throws IllegalArgumentException
	 */
	private static void scanDirectory(String uri) throws IllegalArgumentException {
		// Prepend file:// and make sure it ends with "/"
		
		uri = "file://" + uri.trim();
		// Only directory paths are accepted; this exception is thrown before the try blocks, so it
		// propagates out of findMusic.
		if(uri.charAt(uri.length()-1) != Utils.fileSeparator.charAt(0)) {
			String errm = "MusicSearch.search: Impossible: Called search on file: " + uri;
			Logger.logTextLine(errm);
			throw new IllegalArgumentException(errm);
		}
		
		try	{
			try {
				if (null != connection)
					connection.close();
				
				try	{
					connection = (FileConnection)Connector.open(uri, Connector.READ);
				}
				catch (IllegalArgumentException e) {
					// An invalid path is not an error here, skip it quietly.
					String msg = e.getMessage();
					// Any other IllegalArgumentException is rethrown and then logged by the
					// generic handler below; the return still runs the finally block.
					if (null != msg && msg.startsWith("Uri is not valid")) {
						return;
					}
					else {
						throw e;
					}				
				}
				
				
				// Hidden or unreadable directories are skipped together with everything below
				// them.
				if (connection.exists() && connection.canRead() && !connection.isHidden())	{
					Enumeration e = connection.list();
					
					String str = null;
					while (e.hasMoreElements()) {
						try	{
							str = (String)e.nextElement();
							
							String full = connection.getPath() + connection.getName() + str;
							
							// Entries ending with the separator are directories and get queued;
							// everything else is treated as a file.
							if (Utils.fileSeparator.equals(full.substring(full.length() - 1))) {
								addDir(full);
							}
							else {
								processFile(full);
							}
						}
						catch (Exception ex) {
							// Unhandled exception with the specific file, keep going with the rest
							Logger.logException("Exception in search considering path \"" + uri + "\"", ex);
						}
					}
				} // if file exists, can read and not hidden
			}
			catch (IOException ioe) {
				Logger.logException("IOE in search, processing \"" + uri + "\"", ioe);
			}					
			catch (ConnectionClosedException cce) {
				Logger.logException("CCE in search,  processing \"" + uri + "\"", cce);
			}
			catch (IllegalModeException ime) {
				Logger.logException("IME in search, processing \"" + uri + "\"", ime);
			}
			catch(Exception e) {
				e.printStackTrace();
				Logger.logException("Other in search, processing \"" + uri + "\"", e);
			}
			finally {
				// Runs on every path, including the early return, so the shared connection is
				// always closed and cleared.
				if(connection != null) {
					connection.close();
					connection = null;
				}
			}
		}
		catch (IOException ex) {
			Logger.logException("IOE in search outer", ex);
		}		
	}	
		
	/**
	 * Opens its own connection; the directory's shared connection stays open while files are read.
	 */
	private static void processFile(final String uri) {
		FileConnection conn = null;
		String url = null;
		
		try {
			try {		
				url = makeUrl(uri);
										
				///////////////////// File type identification.
				boolean isValidMusic = false;
				String extension = "";
				int dotIdx;
				// A dot at index 0 gives no extension; the comparison is case-insensitive because
				// the extension is lowercased.
				if((dotIdx = url.lastIndexOf('.')) > 0) {
					extension = url.substring(dotIdx + 1).toLowerCase();
					for(int i = 0; !isValidMusic && i < AUDIO_EXTENSIONS.length; i++) {
						if(AUDIO_EXTENSIONS[i].equals(extension))
							isValidMusic = true;
					}
				}
				
									
				if (!isValidMusic) {
					return;
				}
				
					
				conn = (FileConnection)Connector.open(url, Connector.READ);		
				// Files smaller than 1024 bytes are skipped. An "arm" file passes the filter but
				// matches neither branch below, so it yields no tags.
				if(1024 > conn.fileSize())
					return;
				
				if(extension.equals("mp3")) {
					// Extract music tags.
					MediaFile media = new Mp3File(conn);
					if(media.loadInfo()) {
						// Keep track of those files that are music
						// and that have common tags.
						saveTags(url, media.getInfo());
					}
				}
				else if(extension.equals("m4a")) {
					// Advance codec file.
					// Extract music tags.
					MediaFile media = new M4aFile(conn);
					if(media.loadInfo()) {
						// Keep track of those files that are music
						// and that have common tags.
						saveTags(url, media.getInfo());
					}				
				}		
			}
			catch (IOException ioe) {
				Logger.logException("IO Unable to open path \"" + url + "\"", ioe);
			}
			catch (IllegalArgumentException ioe) {
				Logger.logException("IllArg Unable to open path \"" + url + "\"", ioe);
			}
			catch (Exception e) {
				Logger.logException("Other Unable to open path \"" + url + "\"", e);		
			}
			finally {
				if(conn != null)
					conn.close();
			}		
		} 
		catch(IOException err) {
			Logger.logException("IOE in maybeSave outer", err);
		}
		
		// Not reached on the early returns above; those leave through the finally block only.
		System.gc();
	}

	/**
	 * Makes a uri from the path. Just checks the file:// protocol.
	 * @param path location of the file in the device.
	 * @return A URI version of the path.
	 */
	private static String makeUrl(final String path) throws IllegalArgumentException {
		if(0 != path.indexOf(Utils.fileSeparator)) {
			// Instead of dying make the invoking function handle this.
			throw new IllegalArgumentException("MakeURL needs absolute path");
	    }
		
		if(0 != path.indexOf("file://")) {
			return "file://" + path.trim();
		}
		else {
			return path.trim();
		}
	}	
	
	// ==============================================================
	//
	// Dirs -- Simple memory pool implemention for storing directories + path
	//
	// ==============================================================	
	
	private static void logDirs(final String name) {
		if (null != name) {
			Logger.log(" ==" + name + "==");
		}
		
		Logger.log("Dirs: size: " + dirs.size());
		
		if (-1 == dirIndex) {
			Logger.log("i > (init)");
		}
		
		for (int j = 0; j < dirs.size(); j++) {
			if (j == dirIndex) {
				Logger.log("i > " + dirs.elementAt(j));
			}
			else {
				Logger.log("    " + dirs.elementAt(j));
			}
		}
	}

	private static void trimDirs() {
		// Compacts once more than half the slots are consumed. Example: size 10, dirIndex 6 gives
		// 12 > 10, so elements 6..9 are copied, the nulled slot 6 is dropped, 3 remain and
		// dirIndex becomes -1.
		if (dirIndex * 2 > dirs.size()) {
			Vector newDirs = new Vector(dirs.size() - dirIndex + 1);
			
			Object curr;
			for (int j = dirIndex; j < dirs.size(); j++) {
				curr = dirs.elementAt(j);
				
				if (null != curr) {
					newDirs.addElement(curr);
				}
			}
			
			dirs = newDirs;
			dirIndex = -1;
		}
	}

	/**
	 * Checks if there are any more directories to search.
	 * @return TRUE if there are <b>possible</b> more dirs to search.  
	 */
	private static boolean hasPendingDirs() { return (dirs.size() - 1) > dirIndex; }

	/**
	 * Add a directory path to the list of directories for future search.
	 * @param uri directory path.
	 */
	private static void addDir(String uri) {
		if (!uri.endsWith(Utils.fileSeparator)) {
			uri += Utils.fileSeparator;
		}
		
		dirs.addElement(uri);
	}

	/**
	 * Gets the next directory to be searched, and removes it from the directory pending list.
	 * @return path to next folder to be searched.
	 */
	private static String nextDir() {				
		// Returns null when nothing is pending; scanRoots checks hasPendingDirs first.
		if ((dirs.size() - 1) <= dirIndex) {
			return null;
		}
		
		dirIndex++;
		String s = (String)dirs.elementAt(dirIndex);
		// The taken slot is nulled so trimDirs can drop it when it copies.
		dirs.setElementAt(null, dirIndex);
		trimDirs();
		
		return s;
	}
	
	// ==============================================================
	//
	// Tag store for the tags found in the music files.
	//
	// ==============================================================
	
	
	private static void clearCache() { 
		synchronized(tagStore) {
			tagStore.clear();
		}
	}
	
	private static void saveTags(final String url, final MediaTagSet tags) {
		synchronized(tagStore) {
			String key;
			MediaEntry entry;
			// Each entry in the tag set becomes its own StoredTrack, added to the results and
			// saved to TrackCatalog.
			for(Enumeration items = tags.elements(); items.hasMoreElements(); ) {
				entry = (MediaEntry)items.nextElement();
				
				key = "Title: " 	+ entry.title;		tagStore.add(url, key);
				key = "Album: " 	+ entry.album;		tagStore.add(url, key);
				key = "Artist: " 	+ entry.artist;		tagStore.add(url, key);
				key = "Genre: " 	+ entry.imageType;	tagStore.add(url, key);
				key = "Track: " 	+ entry.getTrackNumber();	tagStore.add(url, key);
				
				// Record this entry.
				StoredTrack musicEntry = new StoredTrack(entry, url);
				results.addElement(musicEntry);
				TrackCatalog.saveTrack(musicEntry);
			}
		}
	}
}
