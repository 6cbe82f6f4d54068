/*
 * Builds User profiles from parsed element events. Each Relation element starts a new User, its
 * UserId attribute sets the id, and the end of Relation appends it to profiles. Child element text
 * fills alias, city, state, country, gender, birthdate, photo URL and URI. Text accumulates in one
 * buffer that each start tag clears.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ProfileParser implements ElementHandler {

  private static String RELATION_TAG          = "Relation";
  private static String ALIAS_TAG             = "Alias";
  private static String SHARE_PROFILE_TAG     = "ShareProfile";
  private static String CITY_TAG              = "City";
  private static String STATE_TAG             = "State";
  private static String COUNTRY_TAG           = "Country";
  private static String GENDER_TAG            = "Gender";
  private static String BIRTHDATE_TAG         = "Birthdate";
  private static String THUMBNAIL_PHOTO_TAG   = "ThumbnailPhoto";
  private static String URI_TAG               = "URI";
  private static String USER_ID_TAG           = "UserId";
  private static String CATEGORY_TAG          = "Category";

  public Vector profiles      = new Vector(3);
  private StringBuffer textBuffer     = new StringBuffer();

  /**
   * Placeholder until the first Relation start; text elements seen before it write into this
   * object.
   */
  private User currentProfile = new User();

  /**
   * Only the collected list is cleared; currentProfile is replaced at the next Relation start.
   */
  public void reset()
  {
    profiles.removeAllElements();
  }

  public void startElement(String name, Hashtable attributes)
  {
    // For <City>Paris</City> the buffer is cleared at the start tag, receives Paris, and city is
    // set to Paris at the end tag.
    textBuffer.setLength(0);
    
    if (RELATION_TAG.equals(name))
    {
      currentProfile = new User();
      for (Enumeration e = attributes.keys(); e.hasMoreElements();)
      {
        String key = (String)e.nextElement();
        if (USER_ID_TAG.equals(key))
        {
          String val = (String)attributes.get(key);
          // Integer.parseInt throws NumberFormatException on a non-numeric id, which propagates
          // out of startElement.
          currentProfile.id = Integer.parseInt(val);
          continue;
        }
        if (CATEGORY_TAG.equals(key))
        {
          // the category is read but not stored
          String val = (String)attributes.get(key);
          String cat = val.toString();

          continue;
        }
      }
    }
  }

  
  
  public void characters(String ch)
  {
    textBuffer.append(ch);
  }

  public void endElement(String name)
  {
    if (RELATION_TAG.equals(name))
      profiles.addElement(currentProfile);
    else if (ALIAS_TAG.equals(name))
      currentProfile.name = textBuffer.toString();
    else if (SHARE_PROFILE_TAG.equals(name))
    {
      // the share flag is read but not stored
      String val = textBuffer.toString();
      boolean flag = val.equals("true");
    }
    else if (CITY_TAG.equals(name))
      currentProfile.city = textBuffer.toString();
    else if (STATE_TAG.equals(name))
      currentProfile.state = textBuffer.toString();
    else if (COUNTRY_TAG.equals(name))
      currentProfile.country = textBuffer.toString();
    else if (GENDER_TAG.equals(name))
    {
      String val = textBuffer.toString();
      // Gender codes map 0 to Male and 1 to Female; any other value leaves the gender unchanged.
      if (val.equals("0"))
        currentProfile.gender = "Male";
      else if (val.equals("1"))
        currentProfile.gender = "Female";
    }
    else if (BIRTHDATE_TAG.equals(name))
      currentProfile.birthdate = textBuffer.toString();
    else if (THUMBNAIL_PHOTO_TAG.equals(name))
      currentProfile.photoUrl = textBuffer.toString();
    else if (URI_TAG.equals(name))
      currentProfile.uri = textBuffer.toString();
  }

}
