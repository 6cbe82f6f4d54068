package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.file.FileConnection;

/**
 * iTunes-style tags of an M4A file: the items of moov/udta/meta/ilst
 */
public final class M4aTagReader extends MediaEntry
{
	public final String getId()
	{
		return "m4a";
	}

	public final boolean isSameAs(final MediaEntry other)
	{
		return other instanceof M4aTagReader;
	}

	/**
	 * @param connection the m4a file
	 * @return the tag, or null when the file has none
	 * @throws IOException
	 */
	public static MediaEntry read(final FileConnection connection) throws IOException
	{
		InputStream in = connection.openInputStream();
		try
		{
			return read(in);
		}
		finally
		{
			in.close();
		}
	}

	public static MediaEntry read(final InputStream in) throws IOException
	{
		// find the top-level moov atom, skipping the others (mdat may come first)
		while (true)
		{
			byte[] head = Id3v2Tag.readFully(in, 8);
			if (head.length < 8)
			{
				return null;
			}
			long size = BinaryIo.bytesToLong(head, 0, 4);
			int headSize = 8;
			if (1 == size)
			{
				byte[] large = Id3v2Tag.readFully(in, 8);
				if (large.length < 8)
				{
					return null;
				}
				size = BinaryIo.bytesToLong(large, 0, 8);
				headSize = 16;
			}
			if (size < headSize && 0 != size)
			{
				return null;
			}
			if (isType(head, 4, "moov"))
			{
				if (0 == size || size - headSize > Integer.MAX_VALUE)
				{
					return null;
				}
				byte[] moov = Id3v2Tag.readFully(in, (int) (size - headSize));
				return parseMoov(moov);
			}
			if (0 == size)
			{
				return null; // the last atom runs to the end of the file
			}
			long toSkip = size - headSize;
			while (toSkip > 0)
			{
				long skipped = in.skip(toSkip);
				if (skipped <= 0)
				{
					if (in.read() < 0)
					{
						return null;
					}
					skipped = 1;
				}
				toSkip -= skipped;
			}
		}
	}

	private static MediaEntry parseMoov(final byte[] moov)
	{
		int[] udta = findChild(moov, 0, moov.length, "udta");
		if (null == udta)
		{
			return null;
		}
		int[] meta = findChild(moov, udta[0], udta[1], "meta");
		if (null == meta)
		{
			return null;
		}
		// meta is a full atom: 4 bytes of version and flags before its children
		int[] ilst = findChild(moov, meta[0] + 4, meta[1], "ilst");
		if (null == ilst)
		{
			return null;
		}

		M4aTagReader tag = new M4aTagReader();
		int pos = ilst[0];
		while (pos + 8 <= ilst[1])
		{
			int size = (int) BinaryIo.bytesToLong(moov, pos, 4);
			if (size < 8 || pos + size > ilst[1])
			{
				break;
			}
			int[] data = findChild(moov, pos + 8, pos + size, "data");
			if (null != data && data[1] - data[0] >= 8)
			{
				// data atom: 4 bytes type and flags, 4 bytes locale, then the value
				int start = data[0] + 8;
				int len = data[1] - start;
				if (isItem(moov, pos + 4, "nam"))
				{
					tag.title = utf8(moov, start, len);
				}
				else if (isItem(moov, pos + 4, "ART"))
				{
					tag.artist = utf8(moov, start, len);
				}
				else if (isItem(moov, pos + 4, "alb"))
				{
					tag.album = utf8(moov, start, len);
				}
				else if (isItem(moov, pos + 4, "gen"))
				{
					tag.imageType = utf8(moov, start, len);
				}
				else if (isItem(moov, pos + 4, "day"))
				{
					tag.genre = utf8(moov, start, len);
				}
				else if (isType(moov, pos + 4, "gnre") && len >= 2)
				{
					tag.setImageType((int) BinaryIo.bytesToLong(moov, start, 2) - 1);
				}
				else if (isType(moov, pos + 4, "trkn") && len >= 4)
				{
					int n = (int) BinaryIo.bytesToLong(moov, start + 2, 2);
					tag.setTrackNumber(Integer.toString(Math.min(127, n)));
				}
			}
			pos += size;
		}
		if (Utils.isEmpty(tag.title) && Utils.isEmpty(tag.artist) && Utils.isEmpty(tag.album))
		{
			return null;
		}
		return tag;
	}

	/** @return {start of the content, end} of the first child atom of that type in [from, to) */
	private static int[] findChild(final byte[] b, final int from, final int to, final String type)
	{
		int pos = from;
		while (pos + 8 <= to)
		{
			int size = (int) BinaryIo.bytesToLong(b, pos, 4);
			if (size < 8 || pos + size > to)
			{
				return null;
			}
			if (isType(b, pos + 4, type))
			{
				return new int[] { pos + 8, pos + size };
			}
			pos += size;
		}
		return null;
	}

	private static boolean isType(final byte[] b, final int pos, final String type)
	{
		for (int i = 0; i < 4; i++)
		{
			if (b[pos + i] != (byte) type.charAt(i))
			{
				return false;
			}
		}
		return true;
	}

	/** iTunes text items are named with the copyright sign (0xA9) and three letters */
	private static boolean isItem(final byte[] b, final int pos, final String name)
	{
		return (b[pos] & 0xFF) == 0xA9 && b[pos + 1] == name.charAt(0) && b[pos + 2] == name.charAt(1)
			&& b[pos + 3] == name.charAt(2);
	}

	private static String utf8(final byte[] b, final int start, final int len)
	{
		try
		{
			return new String(b, start, len, "UTF-8").trim();
		}
		catch (UnsupportedEncodingException e)
		{
			return new String(b, start, len).trim();
		}
	}
}
