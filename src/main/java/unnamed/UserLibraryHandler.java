package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class UserLibraryHandler implements ElementHandler {
    public long libraryId = -1L;
    private StringBuffer text = new StringBuffer();

    public final void reset() {
    }

    public final void startElement(final String name, final Hashtable atts) {
        this.text.setLength(0);
        if("UserLibrary".equals(name)) {
            Enumeration e = atts.keys();

            while(e.hasMoreElements()) {
                String key = (String)e.nextElement();
                String val = (String)atts.get(key);
                if(key.equals("LibraryId")) {
                    this.libraryId = Integer.parseInt(val);
                }
            }
        }

    }

    public final void characters(final String ch) {
        this.text.append(ch);
    }

    public final void endElement(String name) {
    }
}
