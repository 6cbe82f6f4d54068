package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The track record of "MSCat" and the rules the catalogue's save and the server merge rest on. */
public class StoredTrackTest {

    private static StoredTrack track(String file, String name, String artistName, String albumTitle) {
        StoredTrack t = new StoredTrack();
        t.filePath = file;
        t.name = name;
        t.album = artistName;
        t.artist = albumTitle;
        return t;
    }

    @Test
    public void recordRoundTripKeepsIdsAndNames() {
        StoredTrack t = track("file:///root1/Music/a é.mp3", "Naïve Song", "Artist", "Album");
        t.trackId = -7;
        t.artistId = -3;
        t.albumId = 1234567890123L;
        t.title = "Jazz";
        t.genre = "1999";
        t.hash = "http://127.0.0.1:18080/img/c.png";
        t.uri = "http://example/track/1";
        t.source = "";
        StoredTrack back = new StoredTrack(t.toBytes(), 12);
        assertEquals(12, back.recordId);
        assertEquals(-7, back.trackId);
        assertEquals(-3, back.artistId);
        assertEquals(1234567890123L, back.albumId);
        assertEquals(t.name, back.name);
        assertEquals("Artist", back.album);
        assertEquals("Album", back.artist);
        assertEquals("Jazz", back.title);
        assertEquals("1999", back.genre);
        assertEquals(t.filePath, back.filePath);
        assertEquals(t.hash, back.hash);
        assertEquals(t.uri, back.uri);
        assertEquals("", back.source);
    }

    @Test
    public void matchesByFileElseByNames() {
        assertTrue(track("file:///r/a.mp3", "A", "x", "y").matches(track("file:///r/a.mp3", "B", "z", "w")));
        assertFalse(track("file:///r/a.mp3", "A", "x", "y").matches(track("file:///r/b.mp3", "A", "x", "y")));
        assertTrue(track("", "Song", "Art", "Alb").matches(track("", "SONG", "art", "alb")));
        assertFalse(track("", "Song", "Art", "Alb").matches(track("", "Song", "Other", "Alb")));
    }

    @Test
    public void mergeTakesServerIdsAndFillsUnknownNames() {
        StoredTrack mine = track("file:///r/a.mp3", "Song", MediaItem.unknownName, "Alb");
        mine.trackId = -5;
        StoredTrack server = track("", "Song (Remaster)", "Server Artist", "Server Album");
        server.trackId = 42;
        server.artistId = 7;
        server.source = "http://clip";
        mine.mergeFrom(server, true);
        assertEquals(42, mine.trackId);
        assertEquals(7, mine.artistId);
        assertEquals("Song", mine.name);
        assertEquals("Server Artist", mine.album);
        assertEquals("Alb", mine.artist);
        assertEquals("", mine.source);
        assertEquals("file:///r/a.mp3", mine.filePath);
        mine.mergeFrom(server, false);
        assertEquals("http://clip", mine.source);
    }
}
