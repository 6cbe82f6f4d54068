package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;

/**
 * ID3v2 tag (versions 2.2, 2.3 and 2.4) at the start of an mp3 file
 */
public final class Id3v2Tag extends MediaEntry
{
	/** major version of the tag being read: v2.4 frame sizes are syncsafe, v2.2/v2.3 ones plain */
	private static int version = 3;

	public final String getId()
	{
		return "id3v2";
	}

	public final boolean isSameAs(final MediaEntry other)
	{
		return other instanceof Id3v2Tag;
	}

	/**
	 * @param connection the mp3 file
	 * @return the tag, or null if the file has no ID3v2 tag with a title, artist or album
	 * @throws IOException
	 */
	public static MediaEntry readTag(final FileConnection connection) throws IOException
	{
		InputStream in = connection.openInputStream();
		try
		{
			return readTag(in);
		}
		finally
		{
			in.close();
		}
	}

	public static MediaEntry readTag(final InputStream in) throws IOException
	{
		byte[] header = readFully(in, 10);
		if (header.length < 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3')
		{
			return null;
		}
		int major = header[3];
		int flags = header[5] & 0xFF;
		int size = syncsafe(header, 6, 4);
		byte[] data = readFully(in, size);
		if (major < 4 && (flags & 0x80) != 0)
		{
			data = removeUnsync(data);
		}

		FrameBase prototype;
		int frameHeader;
		if (2 == major)
		{
			prototype = new Id3v22Frame("", 0);
			frameHeader = 6;
		}
		else if (3 == major || 4 == major)
		{
			prototype = new Id3v23Frame("", 0);
			frameHeader = 10;
		}
		else
		{
			return null;
		}

		ByteArrayInputStream frames = new ByteArrayInputStream(data);
		if (major > 2 && (flags & 0x40) != 0)
		{
			// extended header: v2.3 size excludes its own 4 bytes, v2.4 size is syncsafe and includes them
			byte[] ext = readFully(frames, 4);
			if (ext.length < 4)
			{
				return null;
			}
			int extSize = (3 == major) ? (int) BinaryIo.bytesToLong(ext, 0, 4) : syncsafe(ext, 0, 4) - 4;
			frames.skip(extSize);
		}

		FrameMap map = new FrameMap();
		version = major;
		while (frames.available() >= frameHeader)
		{
			String id = prototype.readFrameId(frames);
			if (0 == id.length())
			{
				break; // padding
			}
			int frameSize = prototype.readSize(frames);
			prototype.skipFlags(frames);
			if (frameSize <= 0 || frameSize > frames.available())
			{
				break;
			}
			byte[] frameData = readFully(frames, frameSize);
			if (prototype.isValidId(id))
			{
				FrameBase frame = prototype.readFrame(new ByteArrayInputStream(frameData), id, frameSize);
				if (null != frame)
				{
					map.add(id, frame);
				}
			}
		}

		Id3v2Tag tag = new Id3v2Tag();
		tag.title = text(prototype.getTitle(map));
		tag.artist = text(prototype.getArtist(map));
		tag.album = text(prototype.getAlbum(map));
		tag.genre = text(prototype.getYear(map));
		String genre = text(prototype.getGenre(map));
		int number = genreNumber(genre);
		if (number >= 0)
		{
			tag.setImageType(number);
		}
		else
		{
			tag.imageType = genre;
		}
		String track = text(prototype.getTrack(map));
		int slash = track.indexOf('/');
		if (slash >= 0)
		{
			track = track.substring(0, slash);
		}
		try
		{
			int n = Integer.parseInt(track.trim());
			tag.setTrackNumber(Integer.toString(Math.max(0, Math.min(127, n))));
		}
		catch (NumberFormatException e)
		{
			// no track number
		}

		if (Utils.isEmpty(tag.title) && Utils.isEmpty(tag.artist) && Utils.isEmpty(tag.album))
		{
			return null;
		}
		return tag;
	}

	/**
	 * Frame size: 3 bytes plain (v2.2), 4 bytes plain (v2.3) or syncsafe (v2.4)
	 */
	public static int readFrameSize(final InputStream in, final int n)
	{
		try
		{
			byte[] b = readFully(in, n);
			if (b.length < n)
			{
				return -1;
			}
			if (4 == n && 4 == version)
			{
				return syncsafe(b, 0, 4);
			}
			return (int) BinaryIo.bytesToLong(b, 0, n);
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	private static int syncsafe(final byte[] b, final int start, final int n)
	{
		int value = 0;
		for (int i = 0; i < n; i++)
		{
			value = (value << 7) | (b[start + i] & 0x7F);
		}
		return value;
	}

	/** "(17)", "(17)Rock", "17" give 17 (or -1 when a name follows); other text gives -1 */
	private static int genreNumber(final String genre)
	{
		String s = genre.trim();
		if (s.startsWith("("))
		{
			int close = s.indexOf(')');
			if (close < 0 || close + 1 < s.length())
			{
				return -1;
			}
			s = s.substring(1, close);
		}
		if (0 == s.length())
		{
			return -1;
		}
		try
		{
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	private static String text(final FrameBase frame)
	{
		if (null == frame || null == frame.values || frame.values.size() == 0 || null == frame.values.elementAt(0))
		{
			return "";
		}
		return ((String) frame.values.elementAt(0)).trim();
	}

	private static byte[] removeUnsync(final byte[] data)
	{
		byte[] out = new byte[data.length];
		int n = 0;
		for (int i = 0; i < data.length; i++)
		{
			out[n++] = data[i];
			if ((data[i] & 0xFF) == 0xFF && i + 1 < data.length && data[i + 1] == 0)
			{
				i++;
			}
		}
		byte[] result = new byte[n];
		System.arraycopy(out, 0, result, 0, n);
		return result;
	}

	/** reads up to n bytes, fewer only at the end of the stream */
	static byte[] readFully(final InputStream in, final int n) throws IOException
	{
		byte[] buffer = new byte[n];
		int done = 0;
		while (done < n)
		{
			int r = in.read(buffer, done, n - done);
			if (r < 0)
			{
				break;
			}
			done += r;
		}
		if (done < n)
		{
			byte[] shorter = new byte[done];
			System.arraycopy(buffer, 0, shorter, 0, done);
			return shorter;
		}
		return buffer;
	}
}
