package unnamed;

public abstract class TrackBase {
    public static String unknownName = Strings.localize("unknown");
    public String name = TrackBase.unknownName;
    public String description = "";
    public long lastModified = -1;
}
