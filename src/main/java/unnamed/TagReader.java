/*
 * Reads the 128-byte ID3v1 tag at the end of an audio file into a MediaEntry. The entry holds the
 * title, the artist, the album, a four-byte field stored as genre and, for ID3v1.1, a track
 * number. The FileConnection overload skips to the last 128 bytes and passes them to the
 * byte-array overload. That overload returns null when the TAG marker is missing or when title,
 * artist and album are all blank.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;

public class TagReader extends MediaEntry {

	public String getId() {
		return "id3";
	}

	public final boolean isSameAs(MediaEntry other) {
		return other instanceof TagReader;
	}

	public static MediaEntry readTag(FileConnection connection)
			throws IOException {
		long size = connection.fileSize();
		if (size < 128) {
			return null;
		}
		InputStream in = connection.openInputStream();
		try {
			long toSkip = size - 128;
			// skip may move fewer bytes or none. In that case, reading one byte either makes
			// progress or returns null at end of stream. For a 1000-byte file, 872 bytes are
			// skipped.
			while (toSkip > 0) {
				long skipped = in.skip(toSkip);
				if (skipped <= 0) {
					if (in.read() < 0) {
						return null;
					}
					skipped = 1;
				}
				toSkip -= skipped;
			}
			return readTag(Id3v2Tag.readFully(in, 128));
		} finally {
			in.close();
		}
	}

	// The 128-byte ID3v1 (and v1.1) tag at the end of the file
	public static MediaEntry readTag(byte[] b) {
		if (b.length < 128 || b[0] != 'T' || b[1] != 'A' || b[2] != 'G') {
			return null;
		}
		TagReader tag = new TagReader();
		tag.title = latin1(b, 3, 30);
		tag.artist = latin1(b, 33, 30);
		tag.album = latin1(b, 63, 30);
		tag.genre = latin1(b, 93, 4);
		// ID3v1.1 marks a track number by a zero at offset 125 and a non-zero byte at 126. The
		// byte is read unsigned and capped, so 200 gives "127".
		if (0 == b[125] && 0 != b[126]) {
			tag.setTrackNumber(Integer.toString(Math.min(127, b[126] & 0xFF)));
		}
		tag.setImageType(b[127] & 0xFF);
		if (Utils.isEmpty(tag.title) && Utils.isEmpty(tag.artist) && Utils.isEmpty(tag.album)) {
			return null;
		}
		return tag;
	}

	private static String latin1(byte[] b, int start, int n) {
		// Stops at the first zero byte within the field, so "Abc" followed by padding gives a
		// length of 3. trim then drops any space padding.
		int len = 0;
		while (len < n && b[start + len] != 0) {
			++len;
		}
		try {
			return new String(b, start, len, "ISO-8859-1").trim();
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(b, start, len).trim();
		}
	}

	public static String readString(InputStream in, int nSize) {
		try {
			// Returns "" without reading when fewer than nSize bytes are reported available, and
			// also when the read throws.
			if (in.available() < nSize) {
				return "";
			} else {
				byte[] buf = new byte[nSize];
				in.read(buf, 0, nSize);
				return readCString(buf, nSize);
			}
		} catch (IOException e) {
			Logger.logTextLine("While reading a string: " + e.getMessage());
		}
		return "";
	}

	// Returns the bytes up to the first zero byte (or nSize) as a string
	public static String readCString(byte[] buf, int nSize) {
		int nlen = 0;

		while ((nlen < nSize) && (buf[nlen] != 0)) {
			++nlen;
		}
		return new String(buf, 0, nlen);
	}
}
