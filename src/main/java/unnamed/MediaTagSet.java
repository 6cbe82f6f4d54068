/*
 * Keeps tags that all match the first one added. The first tag is taken as is and sets the type.
 * Each later tag must pass isSameAs against it, or add throws IllegalArgumentException naming both
 * ids.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A set of tags that all have the same type as the first one added.
 */
public final class MediaTagSet {
    
    /**
     * Insertion order is kept; element 0 defines the set's type.
     */
    private Vector tags = new Vector();

    public MediaTagSet()
    {
    }

    public MediaTagSet(MediaEntry tag)
    {
        this.add(tag);
    }

    public final void add(MediaEntry tag) throws IllegalArgumentException
    {
        if (0 == tags.size())
        {
            tags.addElement(tag);
        }
        else if (this.acceptsTag(tag))
        {
            tags.addElement(tag);
        }
        else
        {
            throw new IllegalArgumentException("MediaTagSet: tried to add \"" + tag.getId() + "\" to set holding type \"" + this.typeName() + "\"");
        }
    }

    public final Enumeration elements()
    {
        return tags.elements();
    }

    private MediaEntry firstTag()
    {
        if (0 == tags.size())
        {
            return null;
        }
        else
        {
            return (MediaEntry) tags.elementAt(0);
        }
    }

    private String typeName()
    {
        if (0 == tags.size())
        {
            return "";
        }
        else
        {
            // Used only in the add error message, after at least one tag exists.
            return ((MediaEntry) tags.elementAt(0)).getId();
        }
    }

    private boolean acceptsTag(MediaEntry tag)
    {
        if (null == firstTag())
        {
            return true;
        }
        else
        {
            return firstTag().isSameAs(tag);
        }
    }
}
