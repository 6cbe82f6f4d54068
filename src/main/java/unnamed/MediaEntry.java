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
    private byte statusCode = 0;

    public abstract boolean isSameAs(final MediaEntry entry);
    public abstract String getId();

    public final String getStatusCode()
    {
        return Integer.toString(this.statusCode);
    }

    public final void setImageType(final int type)
    {
        this.imageType = Id3Genres.getGenre(type);
    }

    public final void setStatusCode(final String status)
    {
        this.statusCode = Byte.parseByte(status);
    }

}
