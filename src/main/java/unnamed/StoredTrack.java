package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A track of the library: the local catalogue record ("MSCat") and the server's track.
 * Field names follow the rest of the code: album holds the artist name, artist the album title, title the genre.
 */
public final class StoredTrack extends MediaItem
{
	public String album = unknownName;
	public String artist = unknownName;
	public String title = "";
	public String genre = "";
	public String hash = "";
	public String source = "";
	public String filePath = "";
	public long trackId = -1;
	public long artistId = -1;
	public long albumId = -1;
	public int recordId = -1;
	public long serverTime;
	public long endTime;

	public StoredTrack()
	{
	}

	/**
	 * Track read from a file's tag
	 * @param entry the tag
	 * @param url the file's locator (file:///...)
	 */
	public StoredTrack(final MediaEntry entry, final String url)
	{
		filePath = url;
		name = Utils.isEmpty(entry.title) ? Utils.getBaseName(url) : entry.title;
		album = Utils.isEmpty(entry.artist) ? unknownName : entry.artist;
		artist = Utils.isEmpty(entry.album) ? unknownName : entry.album;
		title = Utils.isEmpty(entry.imageType) ? unknownName : entry.imageType;
		genre = Utils.isEmpty(entry.genre) ? unknownName : entry.genre;
	}

	/**
	 * Track read back from its record
	 * @param rec the record bytes (toBytes)
	 * @param recordId the record id
	 */
	public StoredTrack(final byte[] rec, final int recordId)
	{
		this.recordId = recordId;
		try
		{
			ByteArrayInputStream in = new ByteArrayInputStream(rec);
			trackId = BinaryIo.readLong(in);
			artistId = BinaryIo.readLong(in);
			albumId = BinaryIo.readLong(in);
			name = BinaryIo.readPrefixedString(in);
			album = BinaryIo.readPrefixedString(in);
			artist = BinaryIo.readPrefixedString(in);
			title = BinaryIo.readPrefixedString(in);
			genre = BinaryIo.readPrefixedString(in);
			filePath = BinaryIo.readPrefixedString(in);
			hash = BinaryIo.readPrefixedString(in);
			uri = BinaryIo.readPrefixedString(in);
			source = BinaryIo.readPrefixedString(in);
		}
		catch (IOException e)
		{
			Logger.log("StoredTrack: " + e.toString());
		}
	}

	public final byte[] toBytes()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			BinaryIo.writeLong(out, trackId);
			BinaryIo.writeLong(out, artistId);
			BinaryIo.writeLong(out, albumId);
			BinaryIo.writePrefixedString(out, text(name));
			BinaryIo.writePrefixedString(out, text(album));
			BinaryIo.writePrefixedString(out, text(artist));
			BinaryIo.writePrefixedString(out, text(title));
			BinaryIo.writePrefixedString(out, text(genre));
			BinaryIo.writePrefixedString(out, text(filePath));
			BinaryIo.writePrefixedString(out, text(hash));
			BinaryIo.writePrefixedString(out, text(uri));
			BinaryIo.writePrefixedString(out, text(source));
		}
		catch (IOException e)
		{
			Logger.log("StoredTrack: " + e.toString());
		}
		return out.toByteArray();
	}

	private static String text(final String s)
	{
		return (null == s) ? "" : s;
	}

	/**
	 * Same track: the same file, or else the same title, artist and album
	 */
	public final boolean matches(final StoredTrack other)
	{
		if (null == other)
		{
			return false;
		}
		if (!Utils.isEmpty(filePath) || !Utils.isEmpty(other.filePath))
		{
			return text(filePath).equals(text(other.filePath));
		}
		return text(name).equalsIgnoreCase(text(other.name)) && text(album).equalsIgnoreCase(text(other.album))
			&& text(artist).equalsIgnoreCase(text(other.artist));
	}

	/**
	 * Take the server's data for this track
	 * @param server the server's track
	 * @param noClip true when the clip URL is not to be taken
	 */
	public final void mergeFrom(final StoredTrack server, final boolean noClip)
	{
		trackId = Utils.preferred(trackId, server.trackId);
		artistId = Utils.preferred(artistId, server.artistId);
		albumId = Utils.preferred(albumId, server.albumId);
		if (unknownName.equals(name) && !Utils.isEmpty(server.name))
		{
			name = server.name;
		}
		if (unknownName.equals(album) && !Utils.isEmpty(server.album))
		{
			album = server.album;
		}
		if (unknownName.equals(artist) && !Utils.isEmpty(server.artist))
		{
			artist = server.artist;
		}
		if ((Utils.isEmpty(title) || unknownName.equals(title)) && !Utils.isEmpty(server.title))
		{
			title = server.title;
		}
		if (!Utils.isEmpty(server.hash))
		{
			hash = server.hash;
		}
		if (!Utils.isEmpty(server.uri))
		{
			uri = server.uri;
		}
		if (!noClip && !Utils.isEmpty(server.source))
		{
			source = server.source;
		}
	}

	/**
	 * The track's artist
	 */
	public final Artist toArtist()
	{
		return new Artist(album, artistId);
	}
}
