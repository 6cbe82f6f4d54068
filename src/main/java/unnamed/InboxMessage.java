package unnamed;

/**
 * A message of the inbox
 */
public final class InboxMessage
{
	public int id = -1;
	public boolean read;
	public String sender = "";
	public String subject = "";
	public String body = "";
}
