/*
 * Static helpers shared across the app: empty checks, form-style URL encoding, ranking of numeric
 * ids, name extraction from paths and URLs, time zone offset text, and removal of markup from
 * text. The only shared value is the file separator, read once when the class loads.
 */
package unnamed;

import java.util.TimeZone;
import java.util.Vector;

/**
 *         String utilities
 */

public final class Utils {
	
	/**
	 * Only its first character is used to find the split point in getBaseName.
	 */
	public final static String fileSeparator = (null != System.getProperty("file.separator") ? System.getProperty("file.separator") : "/");

	public Utils() {
	}

    public static boolean isEmpty(final String s) {
        return (s == null || s.length() == 0);
    }
    
    public static boolean isEmpty(final Vector v) {
    	return (v == null || v.size() == 0);
    }

    /**
     * Null or empty input is replaced by MediaItem.unknownName, so callers get display text
     * instead of nothing.
     */
    public static String defaultIfEmpty(final String s) {

        if (Utils.isEmpty(s)) {
            return MediaItem.unknownName;
        }
        return s;
    }
	
	/**
	 * Null or empty input is returned unchanged. The buffer is sized for the case where every
	 * character becomes a three-character escape. Hex digits come out lowercase; for example "a
	 * b&" becomes "a+b%26" and 'é' (233) becomes "%e9".
	 */
	public static String urlEncode(String strUnreserved) {
		// This function will encode an URL to escape format.
		char strChar;
		int x = 0;

    	if (isEmpty(strUnreserved)) return strUnreserved;
    
    	StringBuffer strBuffer = new StringBuffer(strUnreserved.length() * 3);
    
		try {
		    // First we need to step through the indvidual characters:
		    for (x = 0; x < strUnreserved.length(); x++) {
	            strChar = strUnreserved.charAt(x);
	       
		        if (strChar == ' ') {
		            strBuffer.append('+');
		        }
		        // ',' through ';' except ':' keeps , - . / digits and ;
		        else if ((strChar != ':' && strChar >= ',' && strChar <= ';') || (strChar >= 'A'
		                && strChar <= 'Z') || (strChar >= 'a' && strChar <= 'z') || strChar == '_' || strChar == '?' || strChar == '=') {
		            strBuffer.append(strChar);
		        }
		        else {
		            strBuffer.append('%');

			        if (strChar > 255) {
			            // not a Latin-1 character: sent as '?', as a Latin-1 encoder does
			            strBuffer.append("3f");
			        }
			        else if (strChar > 15) {
			            strBuffer.append(Integer.toHexString(strChar));
			        }
			        else {
			            // Codes below 16 give a single hex digit, so a zero is added first; tab
			            // (9) becomes "%09".
			            strBuffer.append("0" + Integer.toHexString(strChar));
			        }
		        }
		    }
		} catch (Exception e) {
		    return null;
		}
		
		return strBuffer.toString();
	}
	
	private static boolean isNonNegative(long value) {
		return value >= 0;
	}
	
	private static boolean isSmall(long value) {
		return TrackCatalog.isLocalId(value);
	}
	
	public static boolean isSet(long value) {
		return (value != -1);
	}
	
	private static boolean isLarge(long value) {
		return (value >= 1000000000);
	}
	
	/**
	 * True for 0 through 999,999,999.
	 */
	public static boolean isWithinLimit(long value) {
		return isNonNegative(value) && !isLarge(value);
	}
	
	/**
	 * Each id gets a rank: unset (-1) is 0, local by TrackCatalog.isLocalId is 1, 1,000,000,000 or
	 * more is 2, and any other set value is 3. The higher rank wins and a tie keeps value1. For
	 * example, if neither is local, preferred(2000000000, 42) returns 42.
	 */
	public static long preferred(long value1, long value2) {
		int rank1 = (isSet(value1)) ? (isSmall(value1) ? 1 : (isLarge(value1) ? 2 : 3)) : 0;
		int rank2 = (isSet(value2)) ? (isSmall(value2) ? 1 : (isLarge(value2) ? 2 : 3)) : 0;
		return (rank2 > rank1) ? value2 : value1;
	}

	/**
	 * Returns the text after the last separator. With no separator, or one that ends the name, the
	 * whole name is returned, and null gives "". With '/', "music/song.mp3" gives "song.mp3" but
	 * "music/" stays "music/".
	 */
	public static String getBaseName(String name) {
		int pos = 0;
		
		if (null == name) {
			return "";
		}
		
		if ((pos = name.lastIndexOf(fileSeparator.charAt(0))) > -1) {
			if (pos + fileSeparator.length() < name.length()) 
				return name.substring(pos + fileSeparator.length());
		}
		
		return name;
	}
	
	/**
	 * Formats the raw offset, without daylight saving, as HH:MM with a '-' for negative offsets
	 * and no '+' for positive ones. Offsets under ten hours get a leading zero. For example,
	 * -19,800,000 ms gives 5 hours and 30 minutes, so "-05:30".
	 */
	public static String formatTimeZoneOffset() { 
		Logger.log("Entry getRawTimeZoneOffset");
		
		int curTZOffsetMillis = TimeZone.getDefault().getRawOffset(); 
		Logger.log("offset millis [" + curTZOffsetMillis + "]");
		StringBuffer tzoff = new StringBuffer();
		
		if (curTZOffsetMillis < 0) {
			tzoff.append("-");
			curTZOffsetMillis = -curTZOffsetMillis;
		}
		if (curTZOffsetMillis < 10 * 3600000) tzoff.append("0");
		
		int tzhr = curTZOffsetMillis / 3600000;
		int tzminutes = (curTZOffsetMillis % 3600000) / 60000;
		tzoff.append(tzhr);
		tzoff.append(":");
		if (tzminutes < 10){
			tzoff.append("0" + tzminutes);
			}
		else{
			tzoff.append(tzminutes);
			}
		
		Logger.log("Leaving getRawTimeZoneOffset [" + tzoff.toString() + "]");
		return tzoff.toString();
	}
	
	/**
	 * With no '/', lastIndexOf gives -1 and the whole string is returned; a trailing '/' gives "".
	 */
	public static String getUrlFileName(String aUrl) {
		String filename = "";
		
		if (!isEmpty(aUrl)) {
			filename = aUrl.substring(aUrl.lastIndexOf('/')+1);
		}
		
		return filename;
	}
	
	public static String md5Hex(String text) {
		return Md5Hash.hashString(text);
	}
	
	/**
	 * Removes each "<...>" span first, then every "&gt;" and "&lt;" (deleted, not decoded), then
	 * carriage returns, taking a CRLF pair as one unit. str is re-read from sb after each deletion
	 * so its indexes match the buffer. For example, "<b>a</b>&lt;\r\n" gives "a".
	 */
	public static String stripHtml(String str) {
		StringBuffer sb = new StringBuffer(str);
		
		int start = 0;
		int end   = 0;
		start = str.indexOf('<');
		// A '<' with no later '>' gives end 0, which stops the loop and leaves that text as it is.
		end   = str.indexOf('>', start) + 1;
		
		boolean hasTags = (start != -1) && (end != 0);
		
		while (hasTags) {
			sb.delete(start, end);
			
			str = sb.toString();
			
			start = str.indexOf('<');
			end   = str.indexOf('>', start) + 1;
			
			hasTags = (start != -1) && (end != 0);
		}
	
		start = 0;
		end   = 4;
		start = str.indexOf("&gt;");
		
		hasTags = (start != -1);
		
		while (hasTags) {
			sb.delete(start, start + (end));
			
			str = sb.toString();
			
			start = str.indexOf("&gt;");
			
			hasTags = (start != -1);
		}
		
		start = 0;
		end   = 4;
		start = str.indexOf("&lt;");
		
		hasTags = (start != -1);
		
		while (hasTags) {
			sb.delete(start, start + (end));
			
			str = sb.toString();
			
			start = str.indexOf("&lt;");
			
			hasTags = (start != -1);
		}
		
		start = 0;
		end   = 2;
		start = str.indexOf('\r');
		
		hasTags = (start != -1);
		
		while (hasTags) {
			sb.delete(start, start + (str.startsWith("\r\n", start) ? end : 1));
			
			str = sb.toString();
			
			start = str.indexOf('\r');
			
			hasTags = (start != -1);
		}
		
		return new String(sb);
	}
}
