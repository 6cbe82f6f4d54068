/*
 * Keeps a catalog of tracks in a MIDP record store and answers lookups from in-memory indexes
 * rebuilt from that store. verifyCatalog scans every record into trackIndex and the artist and
 * album maps, and buildLookups loads the name-to-id tables from two side stores. ensureValid runs
 * that load only while catalogValid is false, and the public lookups call it before reading.
 * saveTrack chooses between rewriting a record, skipping a duplicate and inserting a new one,
 * taking fresh ids from nextId, which counts down from -2 in its own store. All state is static,
 * and openRecords allows only one open enumeration until closeEnumeration clears it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class TrackCatalog
{
    /**
     * Store held open by openRecords for a live enumeration; while it is non-null no other
     * enumeration may start, until closeEnumeration closes it and sets it back to null.
     */
    private static RecordStore openStore = null;
    /**
     * Maps a track id (Long) to the record id (Integer) of that track's record in the catalog
     * store.
     */
    private static KeyValueStore trackIndex = new KeyValueStore();
    /**
     * Maps an artist id (Long) to a Vector of record ids (Integer) of that artist's tracks;
     * indexTrack adds to it and removeFromIndexes takes a single record id out.
     */
    private static FrameMap artistIndex = new FrameMap();
    /**
     * Same shape as artistIndex, keyed by album id.
     */
    private static FrameMap albumIndex = new FrameMap();
    /**
     * Name-to-id tables (String to Long) loaded by buildLookups from the side stores and extended
     * by assignIds, so a name already seen gets the id it had before.
     */
    private static KeyValueStore artistIdsByName = new KeyValueStore();
    private static KeyValueStore albumIdsByName = new KeyValueStore();
    /**
     * Set by verifyCatalog once the catalog store was read without a store error; resetIndexes
     * clears it so the next ensureValid reloads everything.
     */
    private static boolean catalogValid = false;
    private static String catalogStoreName = "MSCat";
    private static String idStoreName = "LMSID";
    
    public static StoredTrack getTrack(long trackId)
    {
        return getTrackByKey(new Long(trackId));
    }
    
    /**
     * Returns null when the id is not in trackIndex or its record cannot be read; store errors are
     * swallowed rather than thrown.
     */
    private static StoredTrack getTrackByKey(Long trackKey)
    {
        ensureValid();
        StoredTrack track = null;
        Integer recordId = (Integer)trackIndex.get(trackKey);
        if (null != recordId)
        {
            try
            {
                track = readTrack(recordId.intValue());
            }
            catch (RecordStoreException rse) {}
        }
        return track;
    }
    
    /**
     * The store is deleted and every index is cleared, leaving catalogValid false so the next
     * lookup scans the store again.
     */
    public static void erase()
    {
        eraseStore();
        resetIndexes();
    }
    
    /**
     * Deletes the record by the track's recordId, then forces a full reload of all indexes instead
     * of removing one entry. The reload runs even when the delete failed, and false is returned
     * for a missing store or a bad record id.
     */
    public static boolean deleteTrack(StoredTrack track)
    {
        boolean deleted = true;
        RecordStore store = null;
        
        // The outer catch covers closeRecordStore in the finally block, which can itself throw.
        try
        {
            try
            {
                store = RecordStore.openRecordStore(catalogStoreName,
                                                    false);
                store.deleteRecord(track.recordId);
            }
            catch (RecordStoreException rse)
            {
                deleted = false;
            }
            finally
            {
                if (null != store)
                    store.closeRecordStore();
            }
        }
        catch (RecordStoreException rse)
        {
            deleted = false;
        }
        
        verifyCatalog(true);
        
        return deleted;
    }

    /**
     * Wipes the catalog store and indexes, gets tracks from MusicSearch.findMusic and removes
     * every track whose name repeats an earlier one, keeping the first. Returns true whenever the
     * search gave a Vector, even an empty one.
     */
    public static boolean buildCatalog()
    {
        boolean success = false;

        Logger.log("MSCatalog.build(): Beginning Search for Tracks...");

        // nuke catalog - for right now
        eraseStore();
        resetIndexes();

        // find all tracks
        Vector tracks = MusicSearch.findMusic();
        // Indexes are cleared again after the search so that ensureValid reloads them from
        // whatever the store holds at this point.
        resetIndexes();
        ensureValid();
        
        // pick through tracks
        if (tracks != null)
        {
            // initialize the uniqueness-checker
            int ntracks = 0;
            if ((ntracks = tracks.size()) > 0)
            {
                // Sized to the track count; only the keys matter, the values are placeholders.
                Hashtable seenNames = new Hashtable(ntracks);
                for(int i = 0; i < tracks.size(); i++)
                {
                    StoredTrack track = (StoredTrack)tracks.elementAt(i);
                    Object o;
                    o = seenNames.get(track.name);
                    if (null == o) // not initialized
                    {
                    	seenNames.put(track.name, new Object());
                    	Logger.log("adding-> name|album|artist:"+track.name+"|"+track.artist+"|"+track.album);
                    }
                    else
                    {
                        // Removing shifts later elements down, so i is stepped back to examine the
                        // element now in slot i; e.g. names [A, B, A] remove index 2, i drops to 1
                        // and the loop ends with two tracks.
                        tracks.removeElementAt(i);
                        i--;
                        Logger.log("skipping-> name:"+track.name);                    
                    }
                }
            }
            success = true;
        }
        else
        {
            Logger.log("ApplicationData: tracks was null");
        }
                
        return (success);
    }

    // -------------------------------------
    // Private Indexing and Retrieval methods
    // -------------------------------------

    private static Vector getTracksByArtist(long artistId)
    {
        // Reads every record listed for the artist, opening the store once per record and skipping
        // records that fail to read; an artist id that is not indexed gives an empty Vector, never
        // null.
        ensureValid();
        final Vector artistTracks = artistIndex.get(new Long(artistId));
        Vector results = null;

        // assemble them into a new Vector
        if (null != artistTracks)
        {
            results = new Vector(artistTracks.size());
            for (int i=0; i < artistTracks.size(); i++)
            {
                int recordId = ((Integer)artistTracks.elementAt(i)).intValue();
                StoredTrack track = null;
                try
                {
                    track = readTrack(recordId);
                }
                catch (RecordStoreException rse) {}
                if (null != track)
                    results.addElement(track);
            }
        }
        else
            results = new Vector();
        
        return (results);
    }

    /**
     * Same as getTracksByArtist but over albumIndex; unreadable records are left out and an
     * unknown id gives an empty Vector.
     */
    private static Vector getTracksByAlbum(long albumId)
    {
        ensureValid();
        final Vector albumTracks = albumIndex.get(new Long(albumId));
        Vector results = null;

        // assemble them into a new Vector
        if (null != albumTracks)
        {
            results = new Vector(albumTracks.size());
            for (int i=0; i < albumTracks.size(); i++)
            {
                int recordId = ((Integer)albumTracks.elementAt(i)).intValue();
                StoredTrack track = null;
                try
                {
                    track = readTrack(recordId);
                }
                catch (RecordStoreException rse) {}
                if (null != track)
                    results.addElement(track);
            }
        }
        else
            results = new Vector();
        
        return (results);
    }

    /**
     * Reads each track in trackIndex again through getTrack, so every record is fetched from the
     * store; ids whose record cannot be read are left out.
     */
    public static Vector getAllTracks()
    {
        ensureValid();
        final Vector trackIds = trackIndex.keys();
        final Vector results = new Vector(trackIds.size());
        for (int i=0; i < trackIds.size(); i++)
        {
            final long trackId = ((Long)trackIds.elementAt(i)).longValue();
            StoredTrack track = getTrack(trackId);
            if (null != track)
                ImageUtil.addEntry(results, track);
        }
        return (results);
    }

    /**
     * Builds one Album per album id from the first readable track of that id, passing its artist
     * and album fields; ids with no readable tracks are logged and skipped, and an Album already
     * found by ImageUtil.indexOfEntry is not added twice.
     */
    public static Vector getAlbums()
    {
        ensureValid();
        final Vector albumIds = albumIndex.getAll();
        final Vector results = new Vector(albumIds.size());
        for (int i=0; i < albumIds.size(); i++)
        {
            final long albumId = ((Long)albumIds.elementAt(i)).longValue();
            final Vector albumTracks = getTracksByAlbum(albumId);
            if (null != albumTracks && albumTracks.size() > 0)
            {
                final StoredTrack sampleTrack = (StoredTrack)albumTracks.elementAt(0);
                final Album album = new Album(sampleTrack.artist, sampleTrack.album, albumId);
                if (ImageUtil.indexOfEntry(album, results) == -1)
                    ImageUtil.addEntry(results, album);
            }
            else
            {
                Logger.logTextLine("Album ID with no tracks: " + albumId);
            }
        }
        return (results);
    }

    /**
     * Works like getAlbums, but each Artist is built from the artist id and the first track's
     * album field.
     */
    public static Vector getArtists()
    {
        ensureValid();
        final Vector artistIds = artistIndex.getAll();
        final Vector results = new Vector(artistIds.size());
        for (int i=0; i < artistIds.size(); i++)
        {
            final long artistId = ((Long)artistIds.elementAt(i)).longValue();
            final Vector artistTracks = getTracksByArtist(artistId);
            if (null != artistTracks && artistTracks.size() > 0)
            {
                final StoredTrack sampleTrack = (StoredTrack)artistTracks.elementAt(0);
                // The album field is the same one assignIds uses as the key for artist ids, and
                // TrackXmlParser fills it from ArtistName elements.
                final Artist artist = new Artist(sampleTrack.album, artistId);
                if (ImageUtil.indexOfEntry(artist, results) == -1)
                    ImageUtil.addEntry(results, artist);
            }
            else
            {
                Logger.logTextLine("Artist ID with no tracks: " + artistId);
            }
        }
        return (results);
    }

    /**
     * Collects one TrackGroup per distinct title as ImageUtil.indexOfCategory judges it;
     * TrackXmlParser fills the title field from Genre elements. Tracks that cannot be read are
     * logged and skipped.
     */
    public static Vector getGenres()
    {
        ensureValid();
        final Vector trackIds = trackIndex.keys();
        final Vector results = new Vector();
        for (int i=0; i < trackIds.size(); i++)
        {
            final long trackId = ((Long)trackIds.elementAt(i)).longValue();
            StoredTrack track = getTrack(trackId);
            if (null != track)
            {
                if (ImageUtil.indexOfCategory(track.title, results) == -1)
                    ImageUtil.addEntry(results, new TrackGroup(track.title));
            }
            else
            {
                Logger.logTextLine("TrackID with no track???: " + trackId);
            }
        }
        return (results);
    }

    /**
     * Opens and closes the catalog store for this one read, and throws on a bad record id or a
     * missing store; a null byte array gives a null track.
     */
    private static StoredTrack readTrack(int recordId) throws RecordStoreException
    {
        StoredTrack track = null;
        byte[] trackBytes = readRecord(recordId);
        if (null != trackBytes)
            track = new StoredTrack(trackBytes, recordId);
        return (track);
    }
    
    /**
     * Ids made by nextId start at -2 and only go down, so any id of -2 or below came from here; -1
     * is what saveTrack and indexTrack treat as an unset id.
     */
    public static boolean isLocalId(long id)
    {
        if (id <= -2)
            return true;
        return false;
    }
    
    private static boolean isAssignedId(long id)
    {
        return Utils.isSet(id);
    }
    
    /**
     * No filter and no ordering; the caller must hand the result to closeEnumeration, even when it
     * is null.
     */
    private static RecordEnumeration openAllRecords() throws RecordStoreException
    {
        return openRecords(null, null, false);
    }

    /**
     * Returns null without throwing when the catalog store does not exist, leaving openStore null.
     * Throws if an earlier enumeration was never closed.
     */
    private static RecordEnumeration openRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) throws RecordStoreException
    {
        RecordEnumeration results = null;
        if (null != openStore)
            throw new RecordStoreException("Close old before starting new.");
        try
        {
            openStore = RecordStore.openRecordStore(catalogStoreName,
                                                    false);
        }
        catch (RecordStoreNotFoundException rsnfe)
        {
            return (null);
        }
        if (null != openStore)
            results = openStore.enumerateRecords(filter, comparator, keepUpdated);
        return (results);
    }

    /**
     * Accepts a null enumeration, as openRecords may return one. Destroys the enumeration and
     * closes openStore so a new enumeration can start; close errors are ignored.
     */
    private static void closeEnumeration(RecordEnumeration catalogEnum)
    {
        try
        {
            if (null != catalogEnum)
                catalogEnum.destroy();
            if (null != openStore)
            {
                openStore.closeRecordStore();
                openStore = null;
            }
        }
        catch (RecordStoreException rse) {}
    }

    /**
     * Returns true only when a record was written. A set recordId means the track is already
     * stored, so its record is rewritten. Otherwise the track is compared with the stored ones: on
     * a match false is returned, and a non-matching track gets a fresh trackId and any missing
     * artist and album ids before insertion.
     */
    public static boolean saveTrack(StoredTrack track)
    {
        ensureValid();
        if (track.recordId != -1)
        {
            // has a track number, this has been stored, update the record
            return updateRecord(track);
        }
        else if (-1 != track.trackId)
        {
            // have a fully qualified ID, let's search for it
            // instead of loading the entire record, an indexed
            // search should test the key much faster
            StoredTrack foundTrack = getTrack(track.trackId);
            // A track that is found but does not match still gets a new id, so the stored track
            // under the old id stays as it is.
            if (null != foundTrack && foundTrack.matches(track))
            {
                // existing  record matches
                return (false);
            }
            else
            {
                // not found, set the ID and insert
                track.trackId = nextId();
                assignIds(track);
                return insertRecord(track);
            }
        }
        else
        {
            // brute force search, no short-cuts available
            RecordEnumeration e = null;
            // If the scan throws, the error is logged and the track is inserted anyway.
            try
            {
                try
                {
                    e = openAllRecords();
                    // let's iterate through the existing records
                    // searching for this one, if we find one
                    // return a failure
                    while (null != e && e.hasNextElement())
                    {
                        int existingRecordKey = e.nextRecordId();
                        StoredTrack loopTrack = readTrack(existingRecordKey);
                        if (null != loopTrack && loopTrack.matches(track))
                        {
                            // found an existing match
                            return (false);
                        }
                    }
                }
                finally
                {
                    // Runs on the early return too, so openStore is cleared for the next
                    // enumeration.
                    closeEnumeration(e);
                }
            }
            catch (Exception ex)
            {
                Logger.logException("MSCatalog.insertTrack error", ex);
            }
            // not found, set the ID and insert
            track.trackId = nextId();
            assignIds(track);
            return insertRecord(track);
        }
    }
    
    /**
     * Loads the artist and album name tables from their side stores, creating the stores empty if
     * they are missing. Each record holds a prefixed string name followed by a long id, the layout
     * appendLookup writes.
     */
    private static void buildLookups()
    {
        RecordStore artistStore = null;
        RecordStore albumStore = null;
        RecordEnumeration artistEnum = null;
        RecordEnumeration albumEnum = null;
        try
        {
            try
            {
                artistStore = RecordStore.openRecordStore("MSArtistCat", true, 0, false);
                albumStore = RecordStore.openRecordStore("MSAlbumCat", true, 0, false);
                artistEnum = artistStore.enumerateRecords(null, null, false);
                albumEnum = albumStore.enumerateRecords(null, null, false);
                try
                {
                    ByteArrayInputStream bin = null;
                    try
                    {
                        while (artistEnum.hasNextElement())
                        {
                            final byte[] rec = artistEnum.nextRecord();
                            bin = new ByteArrayInputStream(rec);
                            final String name = BinaryIo.readPrefixedString(bin);
                            final long id = BinaryIo.readLong(bin);
                            artistIdsByName.put(name, new Long(id));
                        }
                    }
                    finally
                    {
                        if (null != bin)
                            bin.close();
                        bin = null;
                    }
                    try
                    {
                        while (albumEnum.hasNextElement())
                        {
                            final byte[] rec = albumEnum.nextRecord();
                            bin = new ByteArrayInputStream(rec);
                            final String name = BinaryIo.readPrefixedString(bin);
                            final long id = BinaryIo.readLong(bin);
                            albumIdsByName.put(name, new Long(id));
                        }
                    }
                    finally
                    {
                        if (null != bin)
                            bin.close();
                        bin = null;
                    }
                }
                catch (Exception ioEx)
                {
                    Logger.logException("aa-index build", ioEx);
                }
            }
            finally
            {
                // Enumerations are destroyed before their stores are closed.
                if (null != artistEnum)
                    artistEnum.destroy();
                if (null != albumEnum)
                    albumEnum.destroy();
                if (null != artistStore)
                    artistStore.closeRecordStore();
                if (null != albumStore)
                    albumStore.closeRecordStore();
            }
        }
        catch (RecordStoreException rse)
        {
            Logger.logException("buildA&Alookups", rse);
        }
    }

    
    /**
     * Returns true at once after a successful load. Otherwise it reloads, returning false if the
     * store could not be read or any track failed to index.
     */
    public static boolean ensureValid()
    {
        return verifyCatalog(false);
    }

    
    /**
     * catalogValid is cleared together with the maps, so stale record ids are never served without
     * a reload.
     */
    private static void resetIndexes()
    {
        artistIdsByName.clear();
        albumIdsByName.clear();
        trackIndex.clear();
        artistIndex.clear();
        albumIndex.clear();
        catalogValid = false;
    }

    
    /**
     * With force false and catalogValid true, returns at once. Otherwise it loads the name tables
     * and indexes every record of the catalog store; only force clears the indexes first.
     * catalogValid follows only whether the store was read, while index failures affect just the
     * return value.
     */
    private static boolean verifyCatalog(final boolean force)
    {
        if (!force && catalogValid)
            return (true);
        else
        {
            // Full Load
            if (force)
                resetIndexes();

            buildLookups();
            
            RecordStore store = null;
            boolean success = true;
            boolean indexSuccess = true;

            try
            {
                try
                {
                    store = RecordStore.openRecordStore(catalogStoreName, false);
                    RecordEnumeration e = store.enumerateRecords(null, null, false);
                    while (e.hasNextElement())
                    {
                        int recordId = e.nextRecordId();
                        byte[] trackBytes = store.getRecord(recordId);
                        StoredTrack track = new StoredTrack(trackBytes, recordId);
                        // indexSuccess is cycled only in the true-false
                        // direction
                        indexSuccess = indexTrack(track) && indexSuccess;
                    }
                    e.destroy();
                }
                catch (RecordStoreException rse)
                {
                    // A missing store also lands here, so catalogValid stays false and the next
                    // ensureValid scans again.
                    success = false;
                }
                finally
                {
                    if (null != store)
                        store.closeRecordStore();
                }
            }
            catch (RecordStoreException re)
            {
                Logger.logException("Something happened", re);
            }
            catalogValid = success;
            if (success && indexSuccess)
                return (true);
            return (false);
        }
    }
    

    /**
     * Opening with create set makes sure the store exists, so deleteRecordStore does not fail on a
     * missing one; the store is closed first because an open store cannot be deleted.
     */
    private static void eraseStore()
    {
        try
        {
            // purge the existing store
            RecordStore store = RecordStore.openRecordStore(catalogStoreName, true);
            if (null != store)   
                store.closeRecordStore();
            RecordStore.deleteRecordStore(catalogStoreName);
        }
        catch (RecordStoreException ioEx)
        {
            Logger.logException("MSCatalog.eraseRecordStore: ", ioEx);
        }
    }
    

    /**
     * Needs the track as it was indexed: its artist and album entries are found by its recordId
     * under its artistId and albumId.
     */
    private static void removeFromIndexes(StoredTrack track)
    {
        int recordId = track.recordId;
        
        trackIndex.remove(new Long(track.trackId));
        
        artistIndex.remove(new Long(track.artistId), new Integer(recordId));
        
        albumIndex.remove(new Long(track.albumId), new Integer(recordId));
    }
    
    
    /**
     * Synchronized on the class, so two calls cannot interleave between getNextRecordID and
     * addRecord.
     */
    private static synchronized boolean insertRecord(final StoredTrack track)
    {
        ensureValid();
        boolean added = false;
        RecordStore store = null;
        
        try
        {
            try
            {
                store = RecordStore.openRecordStore(catalogStoreName, true, 0, false);
                if (null != store)
                {
                    added = true;
                    // The record id is predicted and set on the track before serializing and
                    // indexing. If addRecord gives a different id, the new record is deleted and
                    // false is returned, while track.recordId keeps the predicted value.
                    int expectedIndex = store.getNextRecordID();
                    track.recordId = expectedIndex;
                    byte[] trackBytes = track.toBytes();
                    int newIndex = store.addRecord(trackBytes, 0, trackBytes.length);
                    // make sure the record ID is what we expect
                    if (newIndex == expectedIndex)
                    {
                        indexTrack(track);
                    }
                    else
                    {
                        // adjacent records added, we failed
                        added = false;
                        store.deleteRecord(newIndex);
                    }
                }
            }
            finally
            {
                if (null != store)
                    store.closeRecordStore();
            }
        }
        catch (RecordStoreException rse)
        {
            added = false;
        }
        return (added);
    }

    
    /**
     * Rewrites the record at track.recordId and moves index entries from the stored version to the
     * new one; a negative recordId returns false without touching the store.
     */
    private static boolean updateRecord(StoredTrack track)
    {
        boolean updated = true;
        RecordStore store  = null;
        final int recordIndex = track.recordId;
        if (0 <= recordIndex)
        {
            try
            {
                try
                {
                    store = RecordStore.openRecordStore(catalogStoreName, false);
                    if (null != store)
                    {
                        StoredTrack oldTrack = null;
                        try
                        {
                            byte[] trackBytes = store.getRecord(recordIndex);
                            oldTrack = new StoredTrack(trackBytes, recordIndex); 
                        }
                        catch (InvalidRecordIDException e)
                        {
                            // get rid of the old bogus tracks
                            removeFromIndexes(track);
                            // re-add the track 
                            track.recordId = -1;
                            return saveTrack(track);
                        }
                        byte[] trackBytes = track.toBytes();
                        store.setRecord(recordIndex, trackBytes, 0, trackBytes.length);
                        // Old entries go before the new ones are added, so a changed artist or
                        // album id does not leave the record listed under its old ids.
                        if (null != oldTrack)
                            removeFromIndexes(oldTrack);
                        indexTrack(track);
                    }
                }
                finally
                {
                    if (null != store)
                        store.closeRecordStore();
                }
            }
            catch (RecordStoreException rse)
            {
                updated = false;
            }
            catch (SecurityException se)
            {
                updated = false;
            }
        }
        else
        {
            updated = false;
        }
        return (updated);
    }
    
    /**
     * Returns true only if trackIndex.put reports success and each FrameMap count grows by exactly
     * one. The non-short-circuit & makes every index update even after one fails. A track with
     * trackId -1 gets a new id here, but its record is not rewritten.
     */
    private static boolean indexTrack(StoredTrack track)
    {
        if (-1L == track.trackId)
        {
            track.trackId = nextId();
        }
        
        
        boolean added = trackIndex.put(new Long(track.trackId), new Integer(track.recordId));
        
        // add a reference to this to the artist index
        final Long artistLong = new Long(track.artistId);
        added = added & ((artistIndex.count(artistLong) + 1) == artistIndex.add(artistLong, new Integer(track.recordId)));
		
        // add a reference to this to the album index
        final Long albumLong = new Long(track.albumId);
        return (added & ((albumIndex.count(albumLong) + 1) == albumIndex.add(albumLong, new Integer(track.recordId))));
    }

    private TrackCatalog()
    {}

    /**
     * Opens without creating, so a missing store throws RecordStoreNotFoundException to the
     * caller; the store is closed even when getRecord throws.
     */
    private static byte[] readRecord(int index) throws RecordStoreException
    {
        byte[] results = null;
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(catalogStoreName, false);
            if (null != store)
                results = store.getRecord(index);
        }
        finally
        {
            if (null != store)
                store.closeRecordStore();
        }
        return (results);
    }

    /**
     * Appends a name and id to a side store in the layout buildLookups reads. Write and store
     * errors are ignored, so the in-memory map may hold a pair that the store lacks.
     */
    private static void appendLookup(final String store, final String key, final long id)
    {
        RecordStore lookupStore = null;
        try
        {
            try
            {
                lookupStore = RecordStore.openRecordStore(store, true, 0, false);
                if (null != lookupStore)
                {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    try
                    {
                        try
                        {
                            bo = BinaryIo.writePrefixedString(bo, key);
                            bo = BinaryIo.writeLong(bo, id);
                            final byte[] bytes = bo.toByteArray();
                            lookupStore.addRecord(bytes, 0, bytes.length);
                        }
                        finally
                        {
                            if (null != bo)
                                bo.close();
                            bo = null;
                        }
                    }
                    catch (IOException ioEx) {}
                }
            }
            finally
            {
                if (null != lookupStore)
                    lookupStore.closeRecordStore();
            }
        }
        catch (RecordStoreException rse) {}
    }

    /**
     * Sets artist and album ids only when the current id is neither set according to Utils.isSet
     * nor local. Artist ids are keyed by the track's album field and album ids by its artist
     * field. An unseen name gets an id from nextId, which is cached and appended to its side
     * store.
     */
    private static void assignIds(final StoredTrack track)
    {
        if (!isAssignedId(track.artistId) && !isLocalId(track.artistId))
        {
            if (artistIdsByName.containsKey(track.album))
            {
                track.artistId = ((Long)artistIdsByName.get(track.album)).longValue();
            }
            else
            {
                final long artistId = nextId();
                track.artistId = artistId;
                artistIdsByName.put(track.album, new Long(artistId));
                appendLookup("MSArtistCat", track.album, artistId);
            }
        }
        if (!isAssignedId(track.albumId) && !isLocalId(track.albumId))
        {
            if (albumIdsByName.containsKey(track.artist))
            {
                track.albumId = ((Long)albumIdsByName.get(track.artist)).longValue();
            }
            else
            {
                final long albumId = nextId();
                track.albumId = albumId;
                albumIdsByName.put(track.artist, new Long(albumId));
                appendLookup("MSAlbumCat", track.artist, albumId);
            }
        }
    }

    /**
     * Keeps the counter in record 1 of the id store. The first call finds the store empty (next
     * record id 1), stores -2 and returns it. Later calls read the value, store one less and
     * return it, giving -2, -3, -4 and so on. On a store error the value reached so far is
     * returned, -2 if nothing was read.
     */
    public static long nextId()
    {
        long nextId = -2L;
        byte[] nextIdBytes = null;
        RecordStore idStore = null;
        try
        {
            try
            {
                idStore = RecordStore.openRecordStore(idStoreName, true, 0, false);
                if (null != idStore)
                {
                    final int nextRecordIndex = idStore.getNextRecordID();
                    if (nextRecordIndex == 1)
                    {
                        // first record
                        nextIdBytes = BinaryIo.longToBytes(nextId);
                        idStore.addRecord(nextIdBytes, 0, 8);
                    }
                    else
                    {
                        // MIDP record ids start at 1, so the first record added holds the counter.
                        final int idRecordIndex = 1;
                        nextIdBytes = idStore.getRecord(idRecordIndex);
                        nextId = BinaryIo.bytesToLong(nextIdBytes, 0, 8);
                        nextId--;
                        nextIdBytes = BinaryIo.longToBytes(nextId);
                        idStore.setRecord(idRecordIndex, nextIdBytes, 0, 8);
                    }
                }
            }
            finally
            {
                if (null != idStore)
                    idStore.closeRecordStore();
            }
        }
        catch (RecordStoreException rse)
        {
            Logger.logException("Exception while doing internal ID", rse);
        }
        return (nextId);
    }
}
