package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * A small SAX-style pull parser: reads the XML of a Reader and calls the
 * ElementHandler for each start tag, text run and end tag.
 * Declarations, comments and DOCTYPE are skipped; name prefixes (ns:) are dropped;
 * an empty tag gives a start and an end; text runs of only white space are dropped.
 */
public final class XmlParser
{
	private ElementHandler handler;
	private Reader reader;

	public XmlParser(ElementHandler handler, Reader reader)
	{
		this.handler = handler;
		this.reader = reader;
	}

	public final void parse() throws IOException
	{
		StringBuffer text = new StringBuffer();
		int c;
		while ((c = read()) != -1)
		{
			if (c == '<')
			{
				flushText(text);
				readTag();
			}
			else
			{
				text.append((char) c);
			}
		}
		flushText(text);
	}

	private void flushText(StringBuffer text)
	{
		if (text.length() == 0)
		{
			return;
		}
		String s = text.toString();
		text.setLength(0);
		if (s.trim().length() > 0)
		{
			handler.characters(decode(s));
		}
	}

	private void readTag() throws IOException
	{
		int c = read();
		if (c == '?')
		{
			skipPast("?>");
			return;
		}
		if (c == '!')
		{
			c = read();
			if (c == '-')
			{
				skipPast("-->");
			}
			else if (c == '[')
			{
				// CDATA: its text as it stands
				skipPast("CDATA[");
				StringBuffer cdata = new StringBuffer();
				while ((c = read()) != -1)
				{
					cdata.append((char) c);
					int n = cdata.length();
					if (n >= 3 && cdata.charAt(n - 1) == '>' && cdata.charAt(n - 2) == ']' && cdata.charAt(n - 3) == ']')
					{
						cdata.setLength(n - 3);
						break;
					}
				}
				if (cdata.length() > 0)
				{
					handler.characters(cdata.toString());
				}
			}
			else
			{
				skipDeclaration();
			}
			return;
		}
		boolean end = false;
		if (c == '/')
		{
			end = true;
			c = read();
		}
		StringBuffer name = new StringBuffer();
		while (c != -1 && c != '>' && c != '/' && !isSpace(c))
		{
			name.append((char) c);
			c = read();
		}
		String tag = stripPrefix(name.toString());
		if (end)
		{
			while (c != -1 && c != '>')
			{
				c = read();
			}
			handler.endElement(tag);
			return;
		}
		Hashtable atts = new Hashtable();
		boolean empty = false;
		while (c != -1 && c != '>')
		{
			if (c == '/')
			{
				empty = true;
				c = read();
				continue;
			}
			if (isSpace(c))
			{
				c = read();
				continue;
			}
			StringBuffer key = new StringBuffer();
			while (c != -1 && c != '=' && c != '>' && c != '/' && !isSpace(c))
			{
				key.append((char) c);
				c = read();
			}
			while (isSpace(c))
			{
				c = read();
			}
			if (c != '=')
			{
				// an attribute without a value
				atts.put(stripPrefix(key.toString()), "");
				continue;
			}
			c = read();
			while (isSpace(c))
			{
				c = read();
			}
			StringBuffer value = new StringBuffer();
			if (c == '"' || c == '\'')
			{
				int quote = c;
				while ((c = read()) != -1 && c != quote)
				{
					value.append((char) c);
				}
				c = read();
			}
			else
			{
				while (c != -1 && c != '>' && !isSpace(c))
				{
					value.append((char) c);
					c = read();
				}
			}
			atts.put(stripPrefix(key.toString()), decode(value.toString()));
		}
		handler.startElement(tag, atts);
		if (empty)
		{
			handler.endElement(tag);
		}
	}

	/** Skips a <!DOCTYPE ...> or another declaration, with any [internal subset]. */
	private void skipDeclaration() throws IOException
	{
		int depth = 0;
		int c;
		while ((c = read()) != -1)
		{
			if (c == '[')
			{
				depth++;
			}
			else if (c == ']')
			{
				depth--;
			}
			else if (c == '>' && depth <= 0)
			{
				return;
			}
		}
	}

	private void skipPast(String end) throws IOException
	{
		int matched = 0;
		int c;
		while ((c = read()) != -1)
		{
			if (c == end.charAt(matched))
			{
				matched++;
				if (matched == end.length())
				{
					return;
				}
			}
			else
			{
				// a repeated first character keeps its run ("--->" ends a comment)
				matched = (c != end.charAt(0)) ? 0 : (c == end.charAt(matched - 1)) ? matched : 1;
			}
		}
	}

	private int read() throws IOException
	{
		return reader.read();
	}

	private static boolean isSpace(int c)
	{
		return c == ' ' || c == '\t' || c == '\r' || c == '\n';
	}

	private static String stripPrefix(String name)
	{
		int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}

	/** Replaces the entity and character references of a text. */
	static String decode(String s)
	{
		if (s.indexOf('&') < 0)
		{
			return s;
		}
		StringBuffer out = new StringBuffer(s.length());
		int i = 0;
		while (i < s.length())
		{
			char c = s.charAt(i);
			int semi = s.indexOf(';', i);
			if (c != '&' || semi < 0)
			{
				out.append(c);
				i++;
				continue;
			}
			String ent = s.substring(i + 1, semi);
			if (ent.equals("lt"))
			{
				out.append('<');
			}
			else if (ent.equals("gt"))
			{
				out.append('>');
			}
			else if (ent.equals("amp"))
			{
				out.append('&');
			}
			else if (ent.equals("quot"))
			{
				out.append('"');
			}
			else if (ent.equals("apos"))
			{
				out.append('\'');
			}
			else if (ent.startsWith("#x") || ent.startsWith("#X"))
			{
				out.append((char) Integer.parseInt(ent.substring(2), 16));
			}
			else if (ent.startsWith("#"))
			{
				out.append((char) Integer.parseInt(ent.substring(1)));
			}
			else
			{
				out.append(c);
				i++;
				continue;
			}
			i = semi + 1;
		}
		return out.toString();
	}
}
