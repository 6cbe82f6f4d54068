package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Handler of listening/history/track: one user per <PlayEvent>, from its
 * <SimpleUser UserId="n"> (Alias, ThumbnailPhoto), <Affinity> and <EndTime>.
 */
public final class PlayEventParser implements ElementHandler
{
	public Vector playEvents = new Vector(5);
	private StringBuffer textBuffer = new StringBuffer();
	private User currentUser = new User();

	public final void reset()
	{
		playEvents.removeAllElements();
	}

	public final void startElement(String name, Hashtable attributes)
	{
		textBuffer.setLength(0);
		if ("PlayEvent".equals(name))
		{
			currentUser = new User();
		}
		else if ("SimpleUser".equals(name))
		{
			String val = (String) attributes.get("UserId");
			if (val != null)
			{
				currentUser.id = Integer.parseInt(val);
			}
		}
	}

	public final void characters(String ch)
	{
		textBuffer.append(ch);
	}

	public final void endElement(String name)
	{
		if ("PlayEvent".equals(name))
			playEvents.addElement(currentUser);
		else if ("Alias".equals(name))
			currentUser.name = textBuffer.toString();
		else if ("ThumbnailPhoto".equals(name))
			currentUser.photoUrl = textBuffer.toString();
		else if ("Affinity".equals(name))
			currentUser.rating = Double.parseDouble(textBuffer.toString());
		else if ("EndTime".equals(name))
			currentUser.lastPlayed = Long.parseLong(textBuffer.toString());
	}
}
