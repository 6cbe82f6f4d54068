package unnamed;

/**
 * An RGB colour of the now playing theme.
 */
public final class ThemeColor
{
    public int red;
    public int green;
    public int blue;

    public ThemeColor(int red, int green, int blue)
    {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
