package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Builds small music files for the tests: MPEG silence with ID3v2.x / ID3v1 tags, and M4A files with iTunes tags. */
final class TagFiles {

    /** frames of MPEG-1 Layer III silence, 128 kbit/s, 44.1 kHz (417 bytes each) */
    static byte[] silence(int frames) {
        byte[] b = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            b[i * 417] = (byte) 0xFF;
            b[i * 417 + 1] = (byte) 0xFB;
            b[i * 417 + 2] = (byte) 0x90;
            b[i * 417 + 3] = (byte) 0x00;
        }
        return b;
    }

    static byte[] latin1(String s) {
        try {
            return s.getBytes("ISO-8859-1");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    static byte[] be(long v, int n) {
        byte[] b = new byte[n];
        for (int i = n - 1; i >= 0; i--, v >>= 8) b[i] = (byte) v;
        return b;
    }

    static byte[] syncsafe(int v) {
        return new byte[] {(byte) ((v >> 21) & 0x7F), (byte) ((v >> 14) & 0x7F), (byte) ((v >> 7) & 0x7F), (byte) (v & 0x7F)};
    }

    /** text frame body: ISO-8859-1 (0) or UTF-8 (3) */
    static byte[] text(int encoding, String s) {
        try {
            return concat(new byte[] {(byte) encoding}, s.getBytes(encoding == 3 ? "UTF-8" : "ISO-8859-1"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** v2.3 frame (plain size) or v2.4 frame (syncsafe size) */
    static byte[] frame(int version, String id, byte[] body) {
        byte[] size = version == 4 ? syncsafe(body.length) : be(body.length, 4);
        return concat(latin1(id), size, new byte[2], body);
    }

    /** v2.2 frame: 3-char id, 3-byte size */
    static byte[] frame22(String id, byte[] body) {
        return concat(latin1(id), be(body.length, 3), body);
    }

    /** ID3v2 tag of the given major version around the frames, with some padding */
    static byte[] id3v2(int version, byte[]... frames) {
        byte[] body = concat(concat(frames), new byte[32]);
        return concat(latin1("ID3"), new byte[] {(byte) version, 0, 0}, syncsafe(body.length), body);
    }

    static byte[] id3v1(String title, String artist, String album, String year, int track, int genre) {
        byte[] t = new byte[128];
        put(t, 0, "TAG", 3);
        put(t, 3, title, 30);
        put(t, 33, artist, 30);
        put(t, 63, album, 30);
        put(t, 93, year, 4);
        t[126] = (byte) track;
        t[127] = (byte) genre;
        return t;
    }

    private static void put(byte[] b, int at, String s, int max) {
        byte[] v = latin1(s);
        System.arraycopy(v, 0, b, at, Math.min(max, v.length));
    }

    static byte[] atom(String type, byte[]... content) {
        byte[] body = concat(content);
        return concat(be(body.length + 8, 4), latin1(type), body);
    }

    /** an ilst item with one data atom */
    static byte[] item(String type, byte[] value) {
        return atom(type, atom("data", be(1, 4), new byte[4], value));
    }

    static byte[] itemText(String name3, String value) {
        try {
            byte[] type = concat(new byte[] {(byte) 0xA9}, latin1(name3));
            return atom(new String(type, "ISO-8859-1"), atom("data", be(1, 4), new byte[4], value.getBytes("UTF-8")));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** M4A: ftyp, mdat (media first, so the reader has to skip it), then moov/udta/meta/ilst with the items */
    static byte[] m4a(byte[]... items) {
        byte[] ilst = atom("ilst", items);
        byte[] meta = atom("meta", new byte[4], atom("hdlr", new byte[25]), ilst);
        return concat(atom("ftyp", latin1("M4A "), new byte[4], latin1("M4A mp42isom")),
                atom("mdat", new byte[2000]),
                atom("moov", atom("mvhd", new byte[100]), atom("udta", meta)));
    }

    static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
