package unnamed;

/**
 * The ID3v1 genre table (with the Winamp extensions)
 */
public final class Id3Genres
{
	private static final String[] names =
	{
		"Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk",
		"Grunge", "Hip-Hop", "Jazz", "Metal", "New Age", "Oldies",
		"Other", "Pop", "R&B", "Rap", "Reggae", "Rock",
		"Techno", "Industrial", "Alternative", "Ska", "Death Metal", "Pranks",
		"Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk",
		"Fusion", "Trance", "Classical", "Instrumental", "Acid", "House",
		"Game", "Sound Clip", "Gospel", "Noise", "AlternRock", "Bass",
		"Soul", "Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock",
		"Ethnic", "Gothic", "Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk",
		"Eurodance", "Dream", "Southern Rock", "Comedy", "Cult", "Gangsta",
		"Top 40", "Christian Rap", "Pop/Funk", "Jungle", "Native American", "Cabaret",
		"New Wave", "Psychadelic", "Rave", "Showtunes", "Trailer", "Lo-Fi",
		"Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical",
		"Rock & Roll", "Hard Rock", "Folk", "Folk-Rock", "National Folk", "Swing",
		"Fast Fusion", "Bebob", "Latin", "Revival", "Celtic", "Bluegrass",
		"Avantgarde", "Gothic Rock", "Progressive Rock", "Psychedelic Rock", "Symphonic Rock", "Slow Rock",
		"Big Band", "Chorus", "Easy Listening", "Acoustic", "Humour", "Speech",
		"Chanson", "Opera", "Chamber Music", "Sonata", "Symphony", "Booty Bass",
		"Primus", "Porn Groove", "Satire", "Slow Jam", "Club", "Tango",
		"Samba", "Folklore", "Ballad", "Power Ballad", "Rhythmic Soul", "Freestyle",
		"Duet", "Punk Rock", "Drum Solo", "A capella", "Euro-House", "Dance Hall"
	};

	/**
	 * @param index genre number of an ID3 tag
	 * @return genre name, or the unknown name when out of range
	 */
	public static String getGenre(final int index)
	{
		if (index < 0 || index >= names.length)
		{
			return MediaItem.unknownName;
		}
		return names[index];
	}
}
