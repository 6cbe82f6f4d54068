/*
 * Builds InboxMessage objects from parser callbacks. A Message start creates a new message and
 * reads its MessageId and IsRead attributes. characters collects element text, and the end of each
 * child tag copies that text into the current message. A Message end appends the message to
 * messages, so child tags must come after a Message start.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class MessageParser implements ElementHandler
{

    private static String messageTag = "Message";
    private static String messageIdTag = "MessageId";
    private static String isReadTag = "IsRead";
    private static String fromTag = "From";
    private static String titleTag = "Title";
    private static String sendDateTag = "SendDate";
    private static String bodyTag = "Body";
    public Vector messages = new Vector(5);
    private StringBuffer textBuffer = new StringBuffer();
    private InboxMessage currentMessage = null;

    /**
     * Clears only the collected messages; currentMessage and the text buffer keep their contents.
     */
    public final void reset()
    {
        this.messages.removeAllElements();
    }


    public final void startElement(final String name, final Hashtable table)
    {
        String value = null;
        // Every start tag empties the buffer, so an element's text is only what arrives after the
        // most recent start tag, nested ones included.
        this.textBuffer.setLength(0);
        if (messageTag.equals(name))
        {
            this.currentMessage = new InboxMessage();
            for (final Enumeration en = table.keys(); en.hasMoreElements();)
            {
                final String key = (String) en.nextElement();
                if (messageIdTag.equals(key))
                {
                    value = (String) table.get(key);
                    // Integer.parseInt throws NumberFormatException if the id is not numeric.
                    currentMessage.id = Integer.parseInt(value);
                }
                else if (isReadTag.equals(key))
                {
                    value = (String) table.get(key);
                    // Only the exact string "true" marks a message as read; values such as "TRUE"
                    // or "1" give false.
                    if (value.equals("true"))
                    {
                        currentMessage.read = true;
                    }
                    else
                    {
                        currentMessage.read = false;
                    }
                }
            }
        }
        else if (fromTag.equals(name))
        {
        }
        else if (titleTag.equals(name))
        {
        }
        else if (sendDateTag.equals(name))
        {
        }
        else if (bodyTag.equals(name))
        {
        }

    }

    public final void characters(final String content)
    {
        textBuffer.append(content);
    }

    public final void endElement(final String name)
    {
        if (messageTag.equals(name))
        {
            // Appends the object built since the last Message start tag.
            this.messages.addElement(currentMessage);
        }
        else if (fromTag.equals(name))
        {
            currentMessage.sender = this.textBuffer.toString();
        }
        else if (titleTag.equals(name))
        {
            currentMessage.subject = this.textBuffer.toString();
        }
        else if (sendDateTag.equals(name))
        {
            this.textBuffer.toString();
        }
        else if (bodyTag.equals(name))
        {
            currentMessage.body = this.textBuffer.toString();
        }

    }
}
