package unnamed;

import java.util.Hashtable;

/**
 * Collects the text of the IP element from the custom SAXParser call backs.
 */
public final class IpFieldParser implements ElementHandler {
  private static String IP_KEY = "IP";
  private StringBuffer buffer;
  public String ipAddress;

  /**
   * Constructs a new instance of the IpFieldParser class.
   */
  public IpFieldParser() {
    buffer = new StringBuffer();
  }

  public final void reset() {
    ipAddress = null;
    buffer.setLength(0);
  }

  public final void startElement(final String s, final Hashtable hashtable) {
    buffer.setLength(0);
  }

  public final void characters(final String buffer) {
    this.buffer.append(buffer);
  }

  // Keep the collected text when the IP element closes
  public final void endElement(final String s) {
    if (IP_KEY.equals(s)) {
      ipAddress = buffer.toString();
    }
  }
}
