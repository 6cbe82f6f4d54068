package unnamed;

import java.util.Hashtable;

public abstract interface ElementHandler
{
  public abstract void reset();

  public abstract void startElement(String paramString, Hashtable paramHashtable);

  public abstract void characters(String paramString);

  public abstract void endElement(String paramString);
}
