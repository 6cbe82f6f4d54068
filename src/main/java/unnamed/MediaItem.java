package unnamed;

public abstract class MediaItem {
    public static String unknownName = Localizer.localize("unknown");
    public String name = MediaItem.unknownName;
    public String description = "";
    public long lastModified = -1;
}
