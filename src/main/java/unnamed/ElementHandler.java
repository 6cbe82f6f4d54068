/*
 * Element callbacks: start with attributes, text, end, and reset of collected results.
 */
package unnamed;

import java.util.Hashtable;

public interface ElementHandler
{
  public void reset();

  public void startElement(String name, Hashtable attributes);

  public void characters(String text);

  public void endElement(String name);
}
