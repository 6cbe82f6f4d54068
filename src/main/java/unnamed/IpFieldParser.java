package unnamed;

import java.util.Hashtable;

/**
 * Collects the text of the IP element from the XmlParser call backs.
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

  public final void startElement(final String name, final Hashtable attributes) {
    // Each opening tag clears the buffer, so only text after the latest one is kept.
    buffer.setLength(0);
  }

  public final void characters(final String text) {
    buffer.append(text);
  }

  // Keep the collected text when the IP element closes
  public final void endElement(final String name) {
    // Other closing tags leave ipAddress unchanged. With several IP elements the last one wins.
    if (IP_KEY.equals(name)) {
      ipAddress = buffer.toString();
    }
  }
}
