/*
 * Data record extending MediaItem with profile and media fields for a user. Rating starts at -1
 * and language at unknownName; the other strings start empty.
 */
package unnamed;

public final class User extends MediaItem
{   	
	public double rating = -1;
	public String language = unknownName;
	public String artist = "";
   	public String album = "";
   	public String genre = "";
	public String comment = "";
   	public String photoUrl = "";
   	public long lastPlayed;
   	public long added;
   	public String city = "";
   	public String state = "";
   	public String country = "";
   	public String gender = "";
   	public String birthdate = "";
}
