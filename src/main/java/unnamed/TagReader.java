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
		return null;
	}

	public static String readString(InputStream in, int nSize) {
		try {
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
