package unnamed;

public abstract class MediaItem {
    public static String unknownName = Localizer.localize("unknown");
    public String name = MediaItem.unknownName;
    public String uri = "";
    public long id = -1;
}
