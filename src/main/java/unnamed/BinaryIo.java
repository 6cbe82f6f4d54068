/*
 * Converts short, int and long values to and from big-endian byte arrays, and reads and writes
 * strings prefixed by a two-byte length. The public write helpers append to a
 * ByteArrayOutputStream and return it so calls can be chained. The readers pull fixed-size buffers
 * from a stream and decode them with the matching private helpers, so values must be read back in
 * the same order and widths they were written.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BinaryIo 
{
	/**
	 * Fills the array from the last index backwards, taking the low byte on each pass, so 0x0102
	 * becomes {0,0,0,0,0,0,1,2}.
	 */
	public static byte[] longToBytes(long  value)
	{
	  byte[] retVal = new byte[8];
	  
	  for (int i = 0; i < 8; i++)
	  {
	    retVal[7 - i] = (byte) (value & 0xFF);
	    value >>= 8;
	  }

	  return retVal;
	}

	private static byte[] intToBytes(long  value)
	{
	  byte[] retVal = new byte[4];
	  
	  for (int i = 0; i < 4; i++)
	  {
	    retVal[3 - i] = (byte) (value & 0xFF);
	    value >>= 8;
	  }

	  return retVal;
	}

	private static byte[] shortToBytes(short value)
	{
	  byte[] retVal = new byte[2];
	  
	  for (int i = 0; i < 2; i++)
	  {
	    retVal[1 - i] = (byte) (value & 0xFF);
	    value >>= 8;
	  }

	  return retVal;
	}

	/**
	 * Reads length bytes from start, most significant first. Length may be under 8, so {1,2} with
	 * length 2 gives 258.
	 */
	public static long bytesToLong(byte[] bytes, int start, int length)
    {
        long value = 0;
        
	    for (int i = length * 8 - 8, j = 0; j < length; i -= 8, j++)
	    {
	        // The mask stops a negative byte from sign-extending into the higher bits that are
	        // already set.
	        value |= (((long) bytes[j + start]) & 0xFF) << i;
	    }
      
        return value;
	}

	private static int bytesToInt(byte[] bytes, int start, int length)
    {
        int value = 0;
        
	    for (int i = length * 8 - 8, j = 0; j < length; i -= 8, j++)
	    {
	        // The compound assignment narrows the long result back to int.
	        value |= (((long) bytes[j + start]) & 0xFF) << i;
	    }
      
        return value;
	}
	
	private static short bytesToShort(byte[] bytes, int start, int length)
    {
        short value = 0;
        
	    for (int i = length * 8 - 8, j = 0; j < length; i -= 8, j++)
	    {
	        value |= (((long) bytes[j + start]) & 0xFF) << i;
	    }
      
        return value;
	}

    public static String readPrefixedString(byte[] bytes) 
    {		
		String value = "";

		// The prefix is the byte count written by writePrefixedString, narrowed to short. A prefix
		// at or above 0x8000 reads as negative and yields the empty string.
		short strLength = bytesToShort(bytes, 0, 2);
		
	    if (0 < strLength)
	    {
	    	int startIndex = 2;
	        value = new String(bytes, startIndex, strLength);
	    }
        
		return value;
	}

    public static String readPrefixedString(ByteArrayInputStream in) throws IOException
    {
    	String value = "";
    	
    	byte[] buffer = new byte[2];    	
    	in.read(buffer, 0, 2);
    	
    	int length = bytesToShort(buffer, 0, 2);
    	if (0 < length)
	    {
	    	buffer = new byte[length];
	    	in.read(buffer, 0, length);
	    	
	    	value = new String(buffer);
	    }
	    
    	return value;
    }

    public static ByteArrayOutputStream writePrefixedString(ByteArrayOutputStream out, String text) throws IOException
    {
    	byte[] bytes = text.getBytes();
		short len = (short) bytes.length;
		out.write( shortToBytes(len));
    
		if (0 < len)
	    {
			out.write(bytes);
	    }
    
		return out;
    }
    
    public static ByteArrayOutputStream writeInt(ByteArrayOutputStream out, int value) throws IOException
    {    	
		out.write( intToBytes(value));
		return out;
    }
    
    public static ByteArrayOutputStream writeLong(ByteArrayOutputStream out, long value) throws IOException
    {    	
		out.write( longToBytes(value));
		return out;
    }
    
    public static int readInt(InputStream in) throws IOException
    {
    	byte[] buffer = new byte[4];    	
    	in.read(buffer, 0, 4);
    	return bytesToInt(buffer, 0, 4);
    }  	
    
    public static long readLong(InputStream in) throws IOException
    {
    	byte[] buffer = new byte[8];    	
    	in.read(buffer, 0, 8);
    	return bytesToLong(buffer, 0, 8);
    } 
}
