/*
 * Parses and queries ID3v2.2 frames, whose headers have a three-character id and a three-byte size
 * with no flags. readFrameId, readSize and skipFlags read a header, then readFrame builds a frame
 * from the body, decoding text frames into a one-element values vector. The get methods pick the
 * frame for a tag field from a FrameMap. Each takes the last frame with the preferred id and falls
 * back to alternate ids.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class Id3v22Frame extends FrameBase
{
	public Id3v22Frame(String id, int length) 
	{
		super(id, length);
	}
	
	@Override
	public final boolean isValidId(String code)
	{
		// Ids shorter than three characters are rejected before charAt is used. Only the
		// T-prefixed text ids listed below are accepted.
		if (code.length() < 3)
        {
            return false;
        }
        boolean ret = false;
        
        switch (code.charAt(0)) {
         case 'T':
             ret = "TAL".equals(code) // Album/Movie/Show title
                || "TCM".equals(code) // Composer
                || "TCO".equals(code) // Content type
                || "TDA".equals(code)
                || "TOA".equals(code) // Original artist(s)/performer(s)
                || "TOF".equals(code) // Original filename
                || "TOL".equals(code) // Original Lyricist(s)/text writer(s)
                || "TOR".equals(code) // Original release year
                || "TOT".equals(code) // Original album/movie/show title
                || "TP1".equals(code) // Lead artist(s)/Lead performer(s)/Soloist(s)/Performing group
                || "TP2".equals(code) // Band/Orchestra/Accompaniment
                || "TP3".equals(code) // Conductor/Performer refinement
                || "TP4".equals(code) // Remixer/Interpreted, remixed, or otherwise modified by
                || "TPB".equals(code) // Publisher
                || "TRD".equals(code) // Recording dates 
                || "TRK".equals(code) // Track number/Position in set
                || "TT1".equals(code) // Content group description
                || "TT2".equals(code) // Title/Songname/Content description
                || "TT3".equals(code) // Subtitle/Description refinement
                || "TXT".equals(code) // Lyricist/text writer
                || "TYE".equals(code); // Year
             break;
         }
         return ret;
	}
	
	@Override
	public final FrameBase getAlbum(FrameMap frameCollection) 
	{		
		Id3v22Frame candidate = null;
        Vector frames = frameCollection.getFrames("TAL");
        
        if (null != frames && frames.size() > 0)
        {
        	// When several frames share an id, the last one collected wins. With no TAL frame, the
        	// original title TOT is used.
        	candidate = (Id3v22Frame) frames.lastElement();
        } 
        else 
        {
        	frames = frameCollection.getFrames("TOT");
        	
        	if (null != frames && frames.size() > 0)
            {
        		candidate = (Id3v22Frame) frames.lastElement();
            }
        }
        
        return candidate;
    }

    public final FrameBase getArtist(FrameMap frameCollection)
    {
    	Id3v22Frame candidate = null;
        // Lead artist TP1 is preferred over original artist TOA.
        Vector frames = frameCollection.getFrames("TP1");
        
        if (null != frames && frames.size() > 0)
        {
        	candidate = (Id3v22Frame) frames.lastElement();
        }
        else 
        {
        	frames = frameCollection.getFrames("TOA");
        	
        	if (null != frames && frames.size() > 0)
            {
        		candidate = (Id3v22Frame) frames.lastElement();
            }
        }
        
        return candidate;
    }

    @Override
	public final FrameBase getTitle(FrameMap frameCollection)
    {
    	Id3v22Frame candidate = null;
        // Falls back from TT2 to the subtitle TT3 and then to the content group TT1.
        Vector frames = frameCollection.getFrames("TT2");
        
        if (null != frames && frames.size() > 0)
        {
        	candidate = (Id3v22Frame) frames.lastElement();
        }
        else 
        {
        	frames = frameCollection.getFrames("TT3");
        	
        	if (null != frames && frames.size() > 0)
            {
        		candidate = (Id3v22Frame) frames.lastElement();
            }
        	else 
        	{
        		frames = frameCollection.getFrames("TT1");
        	
        		if (null != frames && frames.size() > 0)
        		{
        			candidate = (Id3v22Frame) frames.lastElement();        			
        		}
        	} 
        }
        
        return candidate;
    }

    @Override
	public final FrameBase getTrack(FrameMap frameCollection)
    {
    	Id3v22Frame candidate = null;
        Vector frames = frameCollection.getFrames("TRK");
        
        // Track and genre have no fallback id and return null when absent.
        if (null != frames && frames.size() > 0)
        {
        	candidate = (Id3v22Frame) frames.lastElement();
        }
        
        return candidate;
    }

    @Override
	public final FrameBase getGenre(FrameMap frameCollection)
    {
    	Id3v22Frame candidate = null;
        Vector frames = frameCollection.getFrames("TCO");
        
        if (null != frames && frames.size() > 0)
        {
        	candidate = (Id3v22Frame) frames.lastElement();
        }
        
        return candidate;
    }

    public final FrameBase getYear(FrameMap frameCollection)
    {
    	Id3v22Frame candidate = null;
        Vector frames = frameCollection.getFrames("TYE");
        
        if (null != frames && frames.size() > 0)
        {
        	candidate = (Id3v22Frame) frames.lastElement();
        }

        return candidate;
    }
	
    @Override
	public final FrameBase readFrame(InputStream in, String code, int len)
    {
        FrameBase frame = new Id3v22Frame(code, len);
        // Ids whose second character is X, such as TXX, are returned with only id and length set.
        if ('T' == code.charAt(0) && 'X' != code.charAt(1))  // text frames are null terminated
        {
            byte[] buffer = null;            
            try
            {
            	byte[] encoding = new byte[1];
            	// The first body byte is the text encoding. Any value other than 0 or 1 skips the
            	// remaining len - 1 bytes and returns null.
            	in.read(encoding, 0, 1);
            	
            	if (encoding[0] >= 0 && encoding[0] <= 1) // 0 for ISO-8859-1 or 1 UCS-2
            	{
	                frame.encodingIndex = encoding[0];
	
	                buffer = new byte[len - 1];
	                in.read(buffer, 0, len - 1);
	
	                // UCS-2 uses two-byte units, so the scan steps by two and needs both bytes to
	                // be zero to count as a terminator.
	                int byteSize = (1 == frame.encodingIndex) ? 2 : 1;
	                
	                int start = 0;
	                // Stopping byteSize - 1 short of the end keeps buffer[bufferEnd + 1] in range.
	                // For a 7-byte UCS-2 buffer, end is 6 and pairs at 0, 2 and 4 are checked.
	                // With no terminator, the odd last byte is dropped.
	                int end   = buffer.length - (byteSize - 1);
	
	                int bufferEnd;                    
	                // bufferEnd stops at the first terminator or at end, and is the decoded byte
	                // count. For ISO-8859-1 bytes A B C 0, it stops at 3.
	                for (bufferEnd = start; bufferEnd < end; bufferEnd+=byteSize)
	                {
	                    if (   buffer[bufferEnd] != 0
	                        || buffer[bufferEnd + byteSize - 1] != 0) continue;
	
	                    break; // stop on first null terminator
	                }
	
	                String decoded = null;
	                if (1 == byteSize)
	                {
	                    try
	                    {
	                        decoded = new String(buffer, start, bufferEnd - start, frame.getEncodingName()); // ISO-8859-1
	                    }
	                    catch (UnsupportedEncodingException e)
	                    {
	                    	// On an unsupported encoding, the error is logged and a null string is
	                    	// stored as the value.
	                    	Logger.logException("Unable to parse String with encoding " + frame.getEncodingName(), e);
	                    }
	                }
	                else // UCS-2, decoded with the frame's encoding
	                {
	                    try
	                    {
	                        byte[] temp  = new byte[bufferEnd - start];
	                        System.arraycopy(buffer, start, temp, 0, bufferEnd - start);
	                        decoded = new String(temp, frame.getEncodingName());
	                    }
	                    catch (UnsupportedEncodingException e)
	                    {
	                    	Logger.logException("Unable to parse String with encoding " + frame.getEncodingName(), e);
	                    }
	                }
	                
	                Vector v = new Vector(1);                
	                v.addElement(decoded);
	                
	                frame.values = v;
            	}
            	else
            	{
            		in.skip(len - 1);
            		
            		return null;
            	}
            }
            catch (IOException e) 
            {
            	// A read failure is logged and the frame is returned without decoded values.
            	Logger.logException("Problem reading ID3V2_2 frame: ", e);
			}
        }
        
		return frame;
    }

	public final String readFrameId(InputStream in)
	{		
		// Reads the three-character frame id that begins each v2.2 frame header.
		return TagReader.readString(in, 3);
	}	
	
	public final int readSize(InputStream in)
	{
		// The v2.2 size field is three bytes wide.
		return Id3v2Tag.readFrameSize(in, 3);
	}
	
	/**
	 * Left empty because v2.2 frame headers carry no flag bytes.
	 */
	public final void skipFlags(InputStream in) throws IOException
	{		
	}
	
	public final int getEncodingCount()
	{		
		return 5;
	}
}
