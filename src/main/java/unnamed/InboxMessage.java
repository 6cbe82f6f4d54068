package unnamed;

/**
 * A message of the inbox
 */
public final class InboxMessage
{
	public int pos = -1;
	public boolean flag;
	public String title = "";
	public String artist = "";
	public String album = "";
}
