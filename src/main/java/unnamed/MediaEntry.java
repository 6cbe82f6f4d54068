/*
 * Base class for media items. It holds shared text tags that default to empty strings, plus a
 * track number kept as a byte; subclasses define identity through getId and isSameAs.
 */
package unnamed;

public abstract class MediaEntry
{

    /**
     * Common component properties
     */
    public String title = "";
    public String artist = "";
    public String album = "";
    public String genre = "";
    public String comment = "";
    public String imageType = "";
    private byte trackNumber = 0;

    public abstract boolean isSameAs(final MediaEntry entry);
    public abstract String getId();

    public final String getTrackNumber()
    {
        return Integer.toString(this.trackNumber);
    }

    public final void setImageType(final int genreNumber)
    {
        this.imageType = Id3Genres.getGenre(genreNumber);
    }

    public final void setTrackNumber(final String number)
    {
        // Byte.parseByte throws NumberFormatException for text that is not an integer from -128 to
        // 127, for example "200".
        this.trackNumber = Byte.parseByte(number);
    }

}
