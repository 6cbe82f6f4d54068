package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.TagFiles.*;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job: build the library ("Refresh library": ListOpener -> ApplicationData.buildLibrary -> TrackCatalog.buildCatalog ->
 * MusicSearch over the JSR-75 roots) from files with ID3v2.3, ID3v2.2, ID3v1 and M4A tags and an untagged mp3,
 * then read the catalogue back from "MSCat" as a new start of the MIDlet does.
 */
public class LibraryBuildTest {

    private static File dir;

    @BeforeClass
    public static void files() throws Exception {
        Phone.boot();
        dir = new File(Phone.musicDir(), "LibraryBuildTest");
        write(new File(dir, "v23.mp3"), concat(id3v2(3,
                frame(3, "TIT2", text(0, "Blue Train")), frame(3, "TPE1", text(0, "John Coltrane")),
                frame(3, "TALB", text(0, "Blue Train LP")), frame(3, "TCON", text(0, "(8)"))), silence(4)));
        write(new File(dir, "sub/v22.mp3"), concat(id3v2(2,
                frame22("TT2", text(0, "So What")), frame22("TP1", text(0, "Miles Davis")),
                frame22("TAL", text(0, "Kind of Blue")), frame22("TCO", text(0, "(8)"))), silence(4)));
        write(new File(dir, "v1.mp3"), concat(silence(4), id3v1("Paranoid", "Black Sabbath", "Paranoid", "1970", 1, 9)));
        write(new File(dir, "jude.m4a"), m4a(itemText("nam", "Hey Jude"), itemText("ART", "The Beatles"),
                itemText("alb", "Past Masters"), item("gnre", be(18, 2))));
        write(new File(dir, "untagged.mp3"), silence(4));
    }

    @AfterClass
    public static void removeFiles() {
        // leave the phone as found: no music, an empty catalogue
        delete(dir);
        TrackCatalog.erase();
        AppController.createViews(false);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    private static Vector<String> names(Vector<?> items) {
        Vector<String> v = new Vector<String>();
        for (Object o : items) v.addElement(o instanceof TrackGroup ? ((TrackGroup) o).name : ((MediaItem) o).name);
        return v;
    }

    private static void assertCatalogue() {
        Vector<String> tracks = names(AppController.tracks);
        for (String t : new String[] {"Blue Train", "So What", "Paranoid", "Hey Jude", "untagged.mp3"})
            assertTrue(t + " in " + tracks, tracks.contains(t));
        Vector<String> artists = names(AppController.artists);
        for (String a : new String[] {"John Coltrane", "Miles Davis", "Black Sabbath", "The Beatles", MediaItem.unknownName})
            assertTrue(a + " in " + artists, artists.contains(a));
        Vector<String> albums = names(AppController.albums);
        for (String a : new String[] {"Blue Train LP", "Kind of Blue", "Paranoid", "Past Masters"})
            assertTrue(a + " in " + albums, albums.contains(a));
        Vector<String> genres = names(AppController.genres);
        for (String g : new String[] {"Jazz", "Metal", "Rock", MediaItem.unknownName})
            assertTrue(g + " in " + genres, genres.contains(g));

        // the browse data: an artist's albums and tracks, a genre's tracks
        Artist miles = (Artist) AppController.artists.elementAt(artists.indexOf("Miles Davis"));
        assertEquals("Kind of Blue", ((Album) miles.songs.elementAt(0)).name);
        assertEquals("So What", ((StoredTrack) miles.albums.elementAt(0)).name);
        TrackGroup jazz = (TrackGroup) AppController.genres.elementAt(genres.indexOf("Jazz"));
        Vector<String> jazzTracks = names(jazz.tracks);
        assertTrue(jazzTracks.contains("Blue Train") && jazzTracks.contains("So What"));
        StoredTrack v1 = (StoredTrack) AppController.tracks.elementAt(tracks.indexOf("Paranoid"));
        assertEquals("Black Sabbath", v1.album);
        assertTrue(v1.filePath, v1.filePath.startsWith("file:///") && v1.filePath.endsWith("/LibraryBuildTest/v1.mp3"));
    }

    @Test
    public void refreshLibraryReadsEveryTagFormatAndSurvivesRestart() throws Exception {
        ListOpener opener = new ListOpener(-1);
        opener.start();
        opener.join(60000);
        assertCatalogue();

        RecordStore cat = RecordStore.openRecordStore("MSCat", false);
        int records = cat.getNumRecords();
        cat.closeRecordStore();
        assertEquals(AppController.tracks.size(), records);

        // exit and start the MIDlet again; its memory of the catalogue goes as a new VM would lose it, "MSCat" stays
        ((com.dortebex.mobile.mystrands.MyStrandsMIDlet) AppController.midlet).exitMIDlet();
        Method reset = TrackCatalog.class.getDeclaredMethod("resetIndexes");
        reset.setAccessible(true);
        reset.invoke(null);
        AppController.currentView = null;
        AppController.tracks = AppController.albums = AppController.artists = AppController.genres = null;
        Phone.restart();
        assertCatalogue();
    }

    private static void refresh() throws Exception {
        ListOpener opener = new ListOpener(-1);
        opener.start();
        opener.join(60000);
    }

    @Test
    public void refreshLibraryTakesUpperCaseExtensions() throws Exception {
        write(new File(dir, "LOUD.MP3"), concat(id3v2(3, frame(3, "TIT2", text(0, "Upper Case"))), silence(4)));
        refresh();
        assertTrue(names(AppController.tracks).toString(), names(AppController.tracks).contains("Upper Case"));
    }

    @Test
    public void catalogueLoadIndexesTheTracksAfterARepeatedId() throws Exception {
        refresh();
        // two records with one id (two files matched to the same server track): the second in record order takes the first's id
        Vector<StoredTrack> tracks = new Vector<StoredTrack>();
        for (Object o : TrackCatalog.getAllTracks()) tracks.addElement((StoredTrack) o);
        tracks.sort((a, b) -> a.recordId - b.recordId);
        int n = tracks.size();
        StoredTrack twin = tracks.elementAt(n / 2);
        twin.trackId = tracks.elementAt(n / 2 - 1).trackId;
        TrackCatalog.saveTrack(twin);
        Method reset = TrackCatalog.class.getDeclaredMethod("resetIndexes");
        reset.setAccessible(true);
        reset.invoke(null);
        assertEquals(n - 1, TrackCatalog.getAllTracks().size());
    }
}
