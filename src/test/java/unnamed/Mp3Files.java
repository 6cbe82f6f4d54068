package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test helper: writes small tagged mp3 files (ID3v2.3 tag + silent MPEG-1 Layer III frames). */
public final class Mp3Files {

	/** 128 kbps, 44.1 kHz, no padding: 417 bytes, about 26 ms of sound each. */
	public static final int FRAME_BYTES = 417;

	public static File write(File dir, String fileName, String title, String artist, String album, String genre, int frames)
			throws IOException {
		ByteArrayOutputStream tagFrames = new ByteArrayOutputStream();
		textFrame(tagFrames, "TIT2", title);
		textFrame(tagFrames, "TPE1", artist);
		textFrame(tagFrames, "TALB", album);
		textFrame(tagFrames, "TCON", genre);
		byte[] body = tagFrames.toByteArray();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0 });
		int n = body.length;
		out.write(new byte[] { (byte) ((n >> 21) & 0x7f), (byte) ((n >> 14) & 0x7f), (byte) ((n >> 7) & 0x7f), (byte) (n & 0x7f) });
		out.write(body);
		for (int i = 0; i < Math.max(frames, 3); i++) {
			byte[] frame = new byte[FRAME_BYTES];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			frame[3] = (byte) 0x00;
			out.write(frame);
		}
		dir.mkdirs();
		File f = new File(dir, fileName);
		FileOutputStream fo = new FileOutputStream(f);
		try {
			fo.write(out.toByteArray());
		} finally {
			fo.close();
		}
		return f;
	}

	private static void textFrame(ByteArrayOutputStream out, String id, String text) throws IOException {
		if (text == null) {
			return;
		}
		byte[] value = text.getBytes("ISO-8859-1");
		int size = value.length + 1;
		out.write(id.getBytes("ISO-8859-1"));
		out.write(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 0 });
		out.write(value);
	}
}
