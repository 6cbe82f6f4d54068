/*
 * Encodes bytes as Base64 text with '=' padding, using the alphabet A–Z, a–z, 0–9, '+', '/' built
 * once in the static block. The private encoder packs each three input bytes into a 24-bit int and
 * emits four 6-bit indexes, pads a trailing one or two bytes, and inserts a space after every 15
 * four-character groups.
 */
package unnamed;

import java.util.Vector;

public final class Base64
{
	private final static char [] alphabet;

	
	static
	{
		Vector builder = new Vector();
		
		for (char c = 'A'; c <= 'Z'; c++)
		{
			builder.addElement(new Character(c));
		}
	
		for (char c = 'a'; c <= 'z'; c++)
		{
			builder.addElement(new Character(c));
		}
	
		for (char c = '0'; c <= '9'; c++)
		{
			builder.addElement(new Character(c));
		}
	
		builder.addElement(new Character('+'));
		builder.addElement(new Character('/'));
	
		alphabet = new char[builder.size()];
		for (int i = 0; i < alphabet.length; i++)
		{
			alphabet[i] = ((Character)builder.elementAt(i)).charValue();
		}
	}
	
	
	public static String encode(byte[] input)
	{
		return encode(input, 0, input.length);
	}
	
	private static String encode(byte[] input, int offset, int length)
	{
		StringBuffer builder = new StringBuffer(length * 3 / 2);
		int max = offset + length;
		int pos = 0;
		// Runs while at least three bytes remain; on exit max - pos is 0, 1 or 2, e.g. length 5
		// leaves pos at 3 with two bytes for the branch below.
		for (pos = offset; pos <= (max - 3); pos += 3)
		{
			// The & 0xff stops negative bytes from sign-extending, so byte -1 contributes 255
			// rather than setting every high bit.
			int c = (((input[pos] & 0xff) << 16) | ((input[pos + 1] & 0xff) << 8) | ((input[pos + 2] & 0xff)));

			builder.append(alphabet[(c >> 18) & 0x3f]);
			builder.append(alphabet[(c >> 12) & 0x3f]);
			builder.append(alphabet[(c >> 6) & 0x3f]);
			builder.append(alphabet[c & 0x3f]);
			// A space after every 15 encoded groups.
			if ((pos - offset) % (3 * 15) == (3 * 15 - 3))
			{
				builder.append(" ");
			}
		}

		if (pos == (offset + length - 2))
		{
			int c = (((input[pos] & 0xff) << 16) | ((input[pos + 1] & 0xff) << 8));
			builder.append(alphabet[(c >> 18) & 0x3f]);
			builder.append(alphabet[(c >> 12) & 0x3f]);
			builder.append(alphabet[(c >> 6) & 0x3f]);
			builder.append("=");
		}
		else if (pos == (offset + length - 1))
		{
			// One trailing byte 0x4D gives indexes 19 and 16, so it encodes as "TQ==".
			int c = (((input[pos] & 0xff) << 16));
			builder.append(alphabet[(c >> 18) & 0x3f]);
			builder.append(alphabet[(c >> 12) & 0x3f]);
			builder.append("==");
		}

		return builder.toString();
	}
}
