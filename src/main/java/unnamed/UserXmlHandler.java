package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Handler of the user lists of user/validate and lookup/users:
 * <SimpleUser UserId="n"> with children Alias, ThumbnailPhoto, City, State, Country, Gender (0=Male, 1=Female), Birthdate.
 */
public final class UserXmlHandler implements ElementHandler
{
	public Vector users = new Vector(3);
	private StringBuffer textBuffer = new StringBuffer();
	private User currentUser = new User();

	public final void reset()
	{
		users.removeAllElements();
	}

	public final void startElement(String name, Hashtable attributes)
	{
		textBuffer.setLength(0);
		if ("SimpleUser".equals(name))
		{
			currentUser = new User();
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
		if ("SimpleUser".equals(name))
			users.addElement(currentUser);
		else if ("Alias".equals(name))
			currentUser.name = textBuffer.toString();
		else if ("ThumbnailPhoto".equals(name))
			currentUser.photoUrl = textBuffer.toString();
		else if ("City".equals(name))
			currentUser.city = textBuffer.toString();
		else if ("State".equals(name))
			currentUser.state = textBuffer.toString();
		else if ("Country".equals(name))
			currentUser.country = textBuffer.toString();
		else if ("Gender".equals(name))
		{
			String val = textBuffer.toString();
			if (val.equals("0"))
				currentUser.gender = "Male";
			else if (val.equals("1"))
				currentUser.gender = "Female";
		}
		else if ("Birthdate".equals(name))
			currentUser.birthdate = textBuffer.toString();
	}
}
