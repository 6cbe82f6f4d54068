package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A local playlist, kept in a record store of its own ("MSPlaylists"):
 * one record a playlist, its record id is the playlist id.
 * Record: name, kind, track count, then each track as a length-prefixed StoredTrack record.
 */
public final class Playlist
{
    private static final String storeName = "MSPlaylists";

    public long id = -1;
    public String name;
    public int kind;
    private Vector tracks;

    public Playlist(String name, Vector tracks, boolean persist, int kind)
    {
        this.name = name;
        this.tracks = (null != tracks) ? tracks : new Vector();
        this.kind = kind;
        if (persist)
            write(this);
    }

    public Vector getTracks()
    {
        return tracks;
    }

    /** Ids (Long) of every stored playlist, in creation order. */
    public static synchronized Vector getAll()
    {
        Vector ids = new Vector();
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(storeName, true);
            int next = store.getNextRecordID();
            for (int i = 1; i < next; i++)
            {
                try
                {
                    store.getRecordSize(i);
                    ids.addElement(new Long(i));
                }
                catch (InvalidRecordIDException e) {}
            }
        }
        catch (RecordStoreException rse) {}
        close(store);
        return ids;
    }

    public static synchronized Playlist findById(long id)
    {
        Playlist playlist = null;
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(storeName, true);
            ByteArrayInputStream in = new ByteArrayInputStream(store.getRecord((int)id));
            playlist = new Playlist(BinaryIo.readPrefixedString(in), null, false, 0);
            playlist.id = id;
            playlist.kind = BinaryIo.readInt(in);
            int n = BinaryIo.readInt(in);
            for (int i = 0; i < n; i++)
            {
                byte[] rec = new byte[BinaryIo.readInt(in)];
                in.read(rec, 0, rec.length);
                playlist.tracks.addElement(new StoredTrack(rec, -1));
            }
        }
        catch (RecordStoreException rse) {}
        catch (IOException ioe) {}
        close(store);
        return playlist;
    }

    public static boolean exists(String name)
    {
        Vector ids = getAll();
        for (int i = 0; i < ids.size(); i++)
        {
            Playlist playlist = findById(((Long)ids.elementAt(i)).longValue());
            if (null != playlist && playlist.name.equals(name))
                return true;
        }
        return false;
    }

    /** Appends the tracks and stores the playlist. */
    public static void addTracks(Playlist playlist, Vector newTracks)
    {
        for (int i = 0; i < newTracks.size(); i++)
            playlist.tracks.addElement(newTracks.elementAt(i));
        write(playlist);
    }

    public static void addTrack(Playlist playlist, StoredTrack track)
    {
        playlist.tracks.addElement(track);
        write(playlist);
    }

    /** Replaces the playlist's tracks (their order) and stores it. */
    public static void save(Playlist playlist, Vector newTracks)
    {
        playlist.tracks = newTracks;
        write(playlist);
    }

    public static synchronized void delete(long id)
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(storeName, true);
            store.deleteRecord((int)id);
        }
        catch (RecordStoreException rse) {}
        close(store);
    }

    private static synchronized void write(Playlist playlist)
    {
        RecordStore store = null;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BinaryIo.writePrefixedString(out, playlist.name);
            BinaryIo.writeInt(out, playlist.kind);
            BinaryIo.writeInt(out, playlist.tracks.size());
            for (int i = 0; i < playlist.tracks.size(); i++)
            {
                byte[] rec = ((StoredTrack)playlist.tracks.elementAt(i)).toBytes();
                BinaryIo.writeInt(out, rec.length);
                out.write(rec);
            }
            byte[] data = out.toByteArray();
            store = RecordStore.openRecordStore(storeName, true);
            if (playlist.id < 0)
                playlist.id = store.addRecord(data, 0, data.length);
            else
                store.setRecord((int)playlist.id, data, 0, data.length);
        }
        catch (RecordStoreException rse)
        {
            Logger.logError("Playlist.write", rse);
        }
        catch (IOException ioe)
        {
            Logger.logError("Playlist.write", ioe);
        }
        close(store);
    }

    static void close(RecordStore store)
    {
        if (null != store)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (RecordStoreException rse) {}
        }
    }
}
