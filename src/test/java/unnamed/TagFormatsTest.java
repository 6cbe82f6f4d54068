package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.TagFiles.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The tag readers of the library scan: ID3v2.2/2.3/2.4, ID3v1 and M4A, read from the bytes a file holds. */
public class TagFormatsTest {

    private static String longText(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append("long composer name ");
        return b.substring(0, n);
    }

    @Test
    public void id3v23FramesWithPlainSizesSkippedFramesAndNumericGenre() throws Exception {
        // a 300-byte frame: v2.3 sizes are plain big-endian, a syncsafe reading would lose the frames after it
        byte[] tag = id3v2(3,
                frame(3, "PRIV", new byte[40]),
                frame(3, "TCOM", text(0, longText(300))),
                frame(3, "TIT2", text(0, "Blue Train")),
                frame(3, "TPE1", text(0, "John Coltrane")),
                frame(3, "TALB", text(0, "Blue Train LP")),
                frame(3, "TCON", text(0, "(8)")),
                frame(3, "TRCK", text(0, "3/5")),
                frame(3, "TYER", text(0, "1957")));
        MediaEntry e = Id3v2Tag.readTag(new ByteArrayInputStream(concat(tag, silence(3))));
        assertEquals("Blue Train", e.title);
        assertEquals("John Coltrane", e.artist);
        assertEquals("Blue Train LP", e.album);
        assertEquals("Jazz", e.imageType);
        assertEquals("3", e.getTrackNumber());
        assertEquals("1957", e.genre);
    }

    @Test
    public void id3v23Utf16AndId3v24SyncsafeUtf8() throws Exception {
        byte[] utf16 = concat(new byte[] {1}, "Café".getBytes("UTF-16"), new byte[2]);
        MediaEntry e = Id3v2Tag.readTag(new ByteArrayInputStream(id3v2(3, frame(3, "TIT2", utf16))));
        assertEquals("Café", e.title);

        byte[] v24 = id3v2(4,
                frame(4, "TCOM", text(3, longText(200))),
                frame(4, "TIT2", text(3, "Sœur")),
                frame(4, "TPE1", text(3, "Björk")),
                frame(4, "TCON", text(3, "Electronic Pop")));
        e = Id3v2Tag.readTag(new ByteArrayInputStream(v24));
        assertEquals("Sœur", e.title);
        assertEquals("Björk", e.artist);
        assertEquals("Electronic Pop", e.imageType);
    }

    @Test
    public void id3v22ThreeCharFramesWithGenre() throws Exception {
        byte[] tag = id3v2(2,
                frame22("TT2", text(0, "So What")),
                frame22("TP1", text(0, "Miles Davis")),
                frame22("TAL", text(0, "Kind of Blue")),
                frame22("TCO", text(0, "(8)")),
                frame22("TRK", text(0, "1")));
        MediaEntry e = Id3v2Tag.readTag(new ByteArrayInputStream(tag));
        assertEquals("So What", e.title);
        assertEquals("Miles Davis", e.artist);
        assertEquals("Kind of Blue", e.album);
        assertEquals("Jazz", e.imageType);
        assertEquals("1", e.getTrackNumber());
    }

    @Test
    public void noId3v2HeaderOrNoNamesGivesNull() throws Exception {
        assertNull(Id3v2Tag.readTag(new ByteArrayInputStream(silence(3))));
        assertNull(Id3v2Tag.readTag(new ByteArrayInputStream(id3v2(3, frame(3, "TYER", text(0, "1999"))))));
    }

    @Test
    public void id3v1WithTrackNumberAndGenreTable() {
        MediaEntry e = TagReader.readTag(id3v1("Paranoid", "Black Sabbath", "Paranoid", "1970", 2, 9));
        assertEquals("Paranoid", e.title);
        assertEquals("Black Sabbath", e.artist);
        assertEquals("1970", e.genre);
        assertEquals("2", e.getTrackNumber());
        assertEquals("Metal", e.imageType);
        assertEquals("Hard Rock", TagReader.readTag(id3v1("a", "b", "c", "", 0, 79)).imageType);
        assertEquals(MediaItem.unknownName, TagReader.readTag(id3v1("a", "b", "c", "", 0, 255)).imageType);
        assertNull(TagReader.readTag(silence(1)));
    }

    @Test
    public void m4aIlstItemsAfterMediaData() throws Exception {
        byte[] file = m4a(itemText("nam", "Hey Jude"), itemText("ART", "The Beatles"), itemText("alb", "Past Masters"),
                item("gnre", be(18, 2)), item("trkn", concat(be(0, 2), be(7, 2), be(12, 2))), itemText("day", "1968"));
        MediaEntry e = M4aTagReader.read(new ByteArrayInputStream(file));
        assertEquals("Hey Jude", e.title);
        assertEquals("The Beatles", e.artist);
        assertEquals("Past Masters", e.album);
        assertEquals("Rock", e.imageType);
        assertEquals("7", e.getTrackNumber());
        assertEquals("1968", e.genre);

        e = M4aTagReader.read(new ByteArrayInputStream(m4a(itemText("nam", "X"), itemText("gen", "Ambient Dub"))));
        assertEquals("Ambient Dub", e.imageType);
        assertNull(M4aTagReader.read(new ByteArrayInputStream(m4a())));
    }

    @Test
    public void latin1TextFramesKeepTheirAccents() throws Exception {
        MediaEntry e = Id3v2Tag.readTag(new ByteArrayInputStream(id3v2(3,
                frame(3, "TIT2", text(0, "Café Olé")), frame(3, "TPE1", text(0, "Björk")))));
        assertEquals("Café Olé", e.title);
        assertEquals("Björk", e.artist);
        e = Id3v2Tag.readTag(new ByteArrayInputStream(id3v2(2, frame22("TT2", text(0, "Señor Müller")))));
        assertEquals("Señor Müller", e.title);
    }
}
