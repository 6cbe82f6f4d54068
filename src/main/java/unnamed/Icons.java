package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The images of the application, loaded once from the JAR and kept
 */
public final class Icons
{
	private static Hashtable images = new Hashtable();

	private static Image load(String name)
	{
		Image image = (Image) images.get(name);
		if (image == null)
		{
			try
			{
				image = Image.createImage("/icons/" + name + ".png");
				images.put(name, image);
			}
			catch (IOException ioe)
			{
				Logger.log("Icons: can't load " + name);
			}
		}
		return image;
	}

	public static Image getSplashLarge() { return load("splash_large"); }

	public static Image getSplashSmall() { return load("splash_small"); }

	public static Image getQuestion() { return load("question"); }

	public static Image getHourglass() { return load("hourglass"); }

	public static Image getPowered() { return load("powered"); }

	public static Image getTellAFriend() { return load("tell_a_friend"); }

	public static Image getMyMusic() { return load("my_music"); }

	public static Image getNowPlaying() { return load("now_playing"); }

	public static Image getRecommendations() { return load("recommendations"); }

	public static Image getArtistsRecomm() { return load("artists_recomm"); }

	public static Image getWhosListening() { return load("whos_listening"); }

	public static Image getCommunity() { return load("community"); }

	public static Image getMessages() { return load("messages"); }

	public static Image getArtist() { return load("artist"); }

	public static Image getAlbum() { return load("album"); }

	public static Image getSong() { return load("song"); }

	public static Image getGenres() { return load("genres"); }

	public static Image getPlaylists() { return load("playlists"); }

	public static Image getAlbumCover() { return load("album_cover"); }

	public static Image getAlbumCoverAlt() { return load("album_cover_alt"); }

	public static Image getMessageRead() { return load("message_read"); }

	public static Image getMessageUnread() { return load("message_unread"); }

	/**
	 * Size of the album thumbnails: the size of the default cover
	 */
	public static int getImageWidth() { return getAlbumCoverAlt().getWidth(); }

	public static int getImageHeight() { return getAlbumCoverAlt().getHeight(); }
}
