/*
 * Resizes, crops and squares lcdui images, and sorts and groups media-library entries held in
 * Vectors. The two resamplers, resample and resize, both average pixels in two passes: each row is
 * first reduced to the target width in a temporary ARGB buffer, then each column of that buffer is
 * reduced to the target height. toSquare, scaleToScreen and cropToScreen feed their sizes into
 * resize, resample or Image.createImage, taking screen sizes from Icons. groupEntries fills three
 * local sorted Vectors through insertAlbum, insertArtist and the private index lookups, then
 * attaches their entries to the caller's albums, artists and groups. randomString keeps its result
 * in a static field shared by all callers.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageUtil
{
	/**
	 * One shared generator for randomString, created when the class loads.
	 */
	private static Random random = new Random();

	/**
	 * Stays null until the first randomString call and is never reset afterwards.
	 */
	private static String cachedString = null;

	public static Image toSquare( Image i)
	{
		Image newImage = null;

		int h = i.getHeight();
		int w = i.getWidth();

		// The non-square case is stretched with nearest-neighbour resizing, not padded. For
		// example, 40x20 becomes 40x40, and each source row is used twice.
		if( h > w)
			newImage = resize( i, h, h, 0);
		else
		if( w > h)
			newImage = resize( i, w, w, 0);
		else
			newImage = i;

		return newImage;
	}


	public static Image scaleToScreen( Image i)
	{
		int h = 0;
		int w = 0;

		int screenHeight = h = Icons.getImageHeight();
		int screenWidth = w = Icons.getImageWidth();

		Logger.log( "*********convertSquareIcon : Height = " + screenHeight + " , Width = " + screenWidth );

		// Uses the smaller screen dimension for both sides. For example, with Icons at 176x208, h
		// drops to 176 and the request is 176x176.
		if( h > w)
		{
			h = w;
		}
		else
			w = h;

		return resample( i, w, h);
	}


	// Crops the centre of the image to the screen size
	public static Image cropToScreen( Image i)
	{
		int h = 0;
		int w = 0;

		int screenHeight = h = Icons.getImageHeight();
		int screenWidth = w = Icons.getImageWidth();

		int imageHeight = i.getHeight();
		int imageWidth = i.getWidth();

		int dx = 0;
		int dy = 0;

		// A side larger than the screen is centred with an offset of half the surplus, rounded
		// down. A side that already fits keeps its full length at offset 0. For example, a 300x200
		// image on a 176x208 screen gives dx=62, w=176, dy=0 and h=200.
		if( screenWidth < imageWidth)
		{
			dx = ( imageWidth - screenWidth)/2;
		}
		else
			w = imageWidth;

		if( screenHeight < imageHeight)
		{
			dy = ( imageHeight - screenHeight)/2;
		}
		else
			h = imageHeight;

		return Image.createImage( i, dx, dy, w, h, 0);
	}



	/**
	 * Returns the pixels row-major with scanlength w, so pixel (x,y) is at index x+y*w. The resize
	 * loops rely on that layout.
	 */
	private static int[] getPixels( Image image)
	{
		int w = image.getWidth();
		int h = image.getHeight();

		int [] newRGBData = new int[ w*h];

		image.getRGB( newRGBData, 0, w, 0, 0, w, h);

		return newRGBData;
	}


	/**
	 * Passing true keeps the alpha channel that the resamplers computed.
	 */
	private static Image toImage( int[] imageArray, int w, int h)
	{
		return Image.createRGBImage(  imageArray, w, h, true);
	}


	// Resamples keeping the aspect ratio of the source image
	public static Image resample(Image src, int destW, int destH)
	{
		int[] destArray = null;
		int[] srcArray = null;
		int[] horArray = null;

		// With no source, returns a blank mutable image of the requested size.
		if( src == null)
			return Image.createImage( destW, destH);

		int srcW;
		int srcH;

		int vRatio;
		int hRatio;

        // Source image dimensions
        srcW = src.getWidth();
        srcH = src.getHeight();

        // Resampling ratios
        vRatio = (srcW<<16) / destW;
        hRatio = (srcH<<16) / destH;

		// The side with the smaller ratio keeps its requested length, and the other side is
		// derived from the source aspect. For example, 100x200 into 50x50 gives ratios 2 and 4, so
		// destH becomes 50*200/100=100. The result is 50x100 and can exceed the requested height.
		if( vRatio < hRatio)
		{
			destH = destW;
			destH *= srcH;
	        destH /= srcW;

	        // Resampling ratios
	        vRatio = (srcW<<16) / destW;
	        hRatio = (srcH<<16) / destH;
		}
		else
        if( vRatio > hRatio)
        {
			destW = destH;
			destW *= srcW;
	        destW /= srcH;

	        // Resampling ratios
	        vRatio = (srcW<<16) / destW;
	        hRatio = (srcH<<16) / destH;
        }

		// The ratios were recomputed after the size change, so both passes below map onto the
		// final destW x destH.
		int destIndex = destW*destH;
		 // Destination array for resampling
       	destArray = new int[ destIndex];

		// Source array for resampling
       	srcArray = new int[ srcW*srcH];

		//Tmp array for horizontal resampling
       	horArray = new int[ destW*srcH];


		// Convert source image to RGB array
        src.getRGB( srcArray, 0, srcW, 0, 0, srcW, srcH);

        // Horizontal Resampling
        for( int y = 0; y < srcH; y++)
        {
            // Column x averages source columns floor(x*r) through floor((x+1)*r) inclusive, so
            // neighbouring boxes share their boundary column. For example, with srcW 100 and destW
            // 50, x=3 averages columns 6, 7 and 8.
            for( int x = 0; x < destW; x++)
            {
	        	int r = 0;
	        	int g = 0;
	        	int b = 0;
	        	int a = 0;

	        	int count = 0;

	            int sx = (x*vRatio)>>16;
	            int sw = ((x+1)*vRatio)>>16;

	     		// A do-while reads at least one pixel, so count is never zero when dividing. The
	     		// length test only stops reading at the end of the array.
	     		do
	     		{
                	int pixel = srcArray[ sx + (y*srcW)];

	    			a += ((pixel >> 24) & 0xFF);
	    			r += ((pixel & 0x00FF0000) >> 16);
	    			g += ((pixel & 0x0000FF00) >> 8);
	    			b += ((pixel & 0x000000FF));

	    			count++;
	    			sx++;
	            }while( sx <= sw && (sx + (y*srcW)) < srcArray.length);

     			// Each channel is averaged separately and repacked as ARGB (alpha in the top byte)
     			// for createRGBImage.
     			horArray[x + (y*destW)] = ((a/count) << 24) | ((r/count) << 16) | ((g/count) << 8) | (b/count);
            }
        }


        // Vertical resampling
        for( int x = 0; x < destW; x++)
        {
            for( int y = 0; y < destH; y++)
            {
	        	int r = 0;
	        	int g = 0;
	        	int b = 0;
	        	int a = 0;

	        	int count = 0;

	           	// This pass mirrors the horizontal one on horArray, reading down column x with
	           	// stride destW.
	           	int sy = (y*hRatio)>>16;
	           	int sh = ((y+1)*hRatio)>>16;

	     		do
	     		{
                	int pixel = horArray[ x + (sy*destW)];

	    			r += ((pixel & 0x00FF0000) >> 16);
	    			g += ((pixel & 0x0000FF00) >> 8);
	    			b += ((pixel & 0x000000FF));
	    			a += ((pixel >> 24) & 0xFF);

	    			count++;
	    			sy++;
	            }
	     		while( sy <= sh && (x + (sy*destW)) < horArray.length);

	        	r/=count;
	            g/=count;
	            b/=count;
	            a/=count;

	      		r = (r > 255) ? 255 : r;
	      		g = (g > 255) ? 255 : g;
	      		b = (b > 255) ? 255 : b;
	      		a = (a > 255) ? 255 : a;

	            destArray[ x + (y* destW)] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }

        return Image.createRGBImage( destArray, destW, destH, true);
	}


	// Mode 0 is nearest-neighbour stretching, any other mode averages pixels
	public static Image resize( Image srcImage, int destWidth, int destHeight, int mode)
	{
	    int x, y;
	    int srcWidth = srcImage.getWidth();
	    int srcHeight = srcImage.getHeight();
	    int srcPixels[];

	    int[] pixels = new int[ destWidth * destHeight];

	    // Convert source image to int RGB array
	    srcPixels = getPixels( srcImage);

	    // Any nonzero mode uses box averaging. Mode 0 falls through to plain index mapping, which
	    // is cheaper.
	    if( mode != 0)
	    {
		    int value, red, green, blue, alpha, count;

		    int sh = destWidth;
		    int sv = destHeight;

		    // Ratios here are in 19.13 fixed point, so a ratio of 1.0 is 8192. For example,
		    // srcWidth 100 and destWidth 50 give rh=16384, so column x covers source columns 2x
		    // through 2x+2.
		    int rh = ( srcWidth << 13) / sh;
		    int rv = ( srcHeight << 13) / sv;

		    //Horizontal Resampling
		    int horResampling[] = new int[ sh * srcHeight];

		    for( y = 0; y < srcHeight; ++y)
		    {
		        for( x = 0; x < sh; ++x)
		        {
		            red = green = blue = alpha = count = 0;

		            int x1 = ( x*rh) >> 13;
		            int x2 = ( (x+1)*rh) >> 13;

		            do
		            {
		                value = srcPixels[ x1 + y*srcWidth];

		                // The unsigned shift keeps the alpha sum from going negative when the top
		                // bit is set.
		                alpha += ( value & 0xff000000) >>> 24;
		                red += ( value & 0x00ff0000) >> 16;
		                blue += value & 0x000000ff;
		                green += ( value & 0x0000ff00) >> 8;

		                ++count;

		                ++x1;
		            } while( x1 <= x2 && ( x1 + y*srcWidth) < srcPixels.length);

		            alpha /= count;
		            red /= count;
		            green /= count;
		            blue /= count;

		            horResampling[ x + y*sh] = ( alpha << 24) | ( red << 16) | ( green << 8) | blue;
		        }
		    }
		    //Vertical resampling
			System.out.println("Vertical_resampling...");
		    for( x = 0; x < sh; ++x)
		    {
		        for( y = 0; y < sv; ++y)
		        {
		            red = green = blue = alpha = count = 0;

		            int y1 = ( y*rv) >> 13;
		            int y2 = ( ( y + 1)*rv) >> 13;

		            do
		            {
		                value = horResampling[ x + ( y1*sh)];

		                alpha += ( value & 0xff000000) >>> 24;
		                red += ( value & 0x00ff0000) >> 16;
		                green += ( value & 0x0000ff00) >> 8;
		                blue += value & 0x000000ff;

		                ++count;

		                ++y1;
		            }
		            while( y1 <= y2 && ( x + ( y1*sh) < horResampling.length));

		            alpha /= count;
		            red /= count;
		            green /= count;
		            blue /= count;

		            alpha = (alpha > 255) ? 255 : alpha;
		            red = ( red > 255) ? 255 : red;
		            green = ( green > 255) ? 255 : green;
		            blue = ( blue > 255) ? 255 : blue;

		            pixels[ x + ( y*sh)] = ( alpha << 24) | ( red << 16) | ( green << 8) | blue;
		        }
		    }
	    }
	    else
	    {
		    // Stretching
		    for( y = 0; y < destHeight; ++y)
		    {
		        for( x = 0; x < destWidth; ++x)
		        {
		        	// Each destination pixel takes the source pixel at the proportionally scaled
		        	// coordinates, using integer division. For example, dest 40x40 from a 40x20
		        	// source maps row y=5 to source row 5*20/40=2.
		        	pixels[ x+y*destWidth] = srcPixels[ ( ( x*srcWidth) / destWidth) + srcWidth*( ( y*srcHeight) / destHeight)];
		        }
		    }
	    }

	    // Produce destination image
	    return toImage( pixels, destWidth, destHeight);
	}


	// Builds the grouped lists from the tracks and attaches them to the given albums, artists and groups
	public static void groupEntries( Vector tracks, Vector albums, Vector artists, Vector groups)
	{
		Vector tmpArtists = new Vector();
		Vector tmpAlbums = new Vector();
		Vector tmpTracks = new Vector();

		// A null tracks vector adds nothing. A null albums, artists or groups vector only skips
		// attaching to that vector.
		if( tracks != null)
		{
			for( int i = 0; i < tracks.size(); ++i)
			{
				StoredTrack track = (StoredTrack) tracks.elementAt(i);

				if( albums != null)
				{
					for( int j = 0; j < albums.size(); ++j)
					{
						Album album = (Album) albums.elementAt(j);

						// Each track is added to every supplied album whose name equals the
						// track's artist field.
						if( track.artist.equals(album.name))
						{
							album.tracks.addElement(track);
						}
					}
				}

				int index = 0;

				// Tracks collect into one Album per matching name and artistName pair. A new Album
				// receives its track before insertAlbum files it, so every entry has a first
				// element for the later elementAt(0) reads.
				Album newAlbum = new Album( track.artist, track.album, track.albumId);
				if( ( index = indexOfAlbumByArtist( newAlbum, tmpArtists)) != -1)
				{
					newAlbum = (Album) tmpArtists.elementAt( index);
					newAlbum.tracks.addElement(track);
				}
				else
				{
					newAlbum.tracks.addElement(track);

					insertAlbum( tmpArtists, newAlbum);
				}

				newAlbum = new Album( track.artist, track.album, track.albumId);
				// This second list also splits by the title of the first track, so one entry
				// groups tracks that share a title.
				if( ( index = indexOfAlbumWithTitle( newAlbum, track.title, tmpAlbums)) != -1)
				{
					newAlbum = (Album) tmpAlbums.elementAt( index);
					newAlbum.tracks.addElement(track);
				}
				else
				{
					newAlbum.tracks.addElement(track);

					insertAlbum( tmpAlbums, newAlbum);
				}

				// Artist entries built from the track's album and artistId keep their tracks in
				// the albums Vector, matched on name plus the first track's title.
				Artist newArtist = new Artist( track.album, track.artistId);
				if( ( index = indexOfArtistWithTitle( newArtist, track.title, tmpTracks)) != -1)
				{
					newArtist = (Artist) tmpTracks.elementAt( index);
					newArtist.albums.addElement(track);
				}
				else
				{
					newArtist.albums.addElement(track);

					insertArtist( tmpTracks, newArtist);
				}
			}
		}

		// Each grouped album is attached to every supplied artist whose name equals its
		// artistName. All matches receive it, not only the first.
		for( int i = 0; i < tmpArtists.size(); ++i)
		{
			Album album = (Album) tmpArtists.elementAt(i);

			if( artists != null)
			{
				for( int j = 0; j < artists.size(); ++j)
				{
					Artist artist = (Artist) artists.elementAt(j);

					if( album.artistName.equals(artist.name))
					{
						artist.songs.addElement(album);
						artist.addAlbums(album.tracks);
					}
				}
			}
		}

		for( int i = 0; i < tmpAlbums.size(); ++i)
		{
			Album album = (Album) tmpAlbums.elementAt(i);

			// Title-split albums go into the songs of each temporary artist with the same name
			// whose first track has the same title.
			for( int j = 0; j < tmpTracks.size(); ++j)
			{
				Artist artist = (Artist) tmpTracks.elementAt(j);
				String title1 = "";
				String title2 = "";

				title1 = ((StoredTrack) artist.albums.elementAt(0)).title;

				title2 = ((StoredTrack) album.tracks.elementAt(0)).title;

				if( album.artistName.equals(artist.name) && title1.equals(title2))
				{
					artist.songs.addElement(album);
				}
			}
		}

		for( int i = 0; i < tmpTracks.size(); ++i)
		{
			Artist artist = (Artist) tmpTracks.elementAt(i);
			if( artist.albums.size() > 0)
			{
				StoredTrack track = (StoredTrack) artist.albums.elementAt(0);

				if( groups != null)
				{
					for( int j = 0; j < groups.size(); ++j)
					{
						TrackGroup category = (TrackGroup) groups.elementAt(j);

						// A temporary artist joins every group whose name equals its first track's
						// title, and brings along its songs and tracks.
						if( category.name.equals(track.title))
						{
							category.artists.addElement(artist);
							category.addAlbums(artist.songs);
							category.addTracks(artist.albums);
						}
					}
				}
			}
		}
	}


	/**
	 * Linear scan with case-sensitive equals. Returns the first match, or -1 when there is none or
	 * the Vector is empty.
	 */
	public static int indexOfArtist( Artist artist, Vector artists)
	{
		int index = -1;

		for( int i = 0; i < artists.size(); ++i)
		{
			Artist tmpArtist = (Artist) artists.elementAt(i);

			if( tmpArtist.name.equals(artist.name))
			{
				index = i;
				break;
			}
		}

		return index;
	}


	/**
	 * Reads element 0 of every scanned artist's albums, so every entry in the Vector must hold at
	 * least one track.
	 */
	private static int indexOfArtistWithTitle( Artist artist, String trackTitle, Vector artists)
	{
		int index = -1;
		String title = "";

		for( int i = 0; i < artists.size(); ++i)
		{
			Artist tmpArtist = (Artist) artists.elementAt(i);

			title = ((StoredTrack) tmpArtist.albums.elementAt(0)).title;

			if( tmpArtist.name.equals(artist.name) && trackTitle.equals(title))
			{
				index = i;
				break;
			}
		}

		return index;
	}


	public static int indexOfCategory( String category, Vector categories)
	{
		int index = -1;

		for( int i = 0; i < categories.size(); ++i)
		{
			TrackGroup tmpCategory = (TrackGroup) categories.elementAt(i);

			if( tmpCategory.name.equals(category))
			{
				index = i;
				break;
			}
		}

		return index;
	}


	public static int indexOfAlbum( Album album, Vector albums)
	{
		int index = -1;

		for( int i = 0; i < albums.size(); ++i)
		{
			Album tmpAlbum = (Album) albums.elementAt(i);

			if( tmpAlbum.name.equals(album.name))
			{
				index = i;
				break;
			}
		}

		return index;
	}


	private static int indexOfAlbumByArtist( Album album, Vector albums)
	{
		int index = -1;

		for( int i = 0; i < albums.size(); ++i)
		{
			Album tmpAlbum = (Album) albums.elementAt(i);

			if( tmpAlbum.name.equals(album.name) && tmpAlbum.artistName.equals(album.artistName))
			{
				index = i;
				break;
			}
		}

		return index;
	}


	/**
	 * Same precondition as indexOfArtistWithTitle: every scanned album needs at least one track.
	 */
	private static int indexOfAlbumWithTitle( Album album, String trackTitle, Vector albums)
	{
		int index = -1;
		String title = "";

		for( int i = 0; i < albums.size(); ++i)
		{
			Album tmpAlbum = (Album) albums.elementAt(i);

			title = ((StoredTrack) tmpAlbum.tracks.elementAt(0)).title;

			if( tmpAlbum.name.equals(album.name) && tmpAlbum.artistName.equals(album.artistName) && title.equals(trackTitle))
			{
				index = i;
				break;
			}
		}

		return index;
	}


    // Inserts sorted by name, ignoring case; unknown names go to the end
    public static void insertStoredTrack( Vector tracks, StoredTrack track)
    {
    	int i = 0;

    	boolean inserted = false;

    	if( !track.name.equalsIgnoreCase( StoredTrack.unknownName))
    	{
    		for( i = 0; i < tracks.size(); ++i)
    		{
    			StoredTrack t = (StoredTrack) tracks.elementAt(i);

    			int order = track.name.toLowerCase().compareTo(t.name.toLowerCase());

    			if( order <= 0 || t.name.equalsIgnoreCase( StoredTrack.unknownName))
    			{
    				tracks.insertElementAt( track, i);

    				inserted = true;
    				break;
    			}
    		}
    	}

    	if( !inserted)
    	{
    		tracks.addElement( track);
    	}
    }



    /**
     * Inserts before the first entry whose lower-cased name sorts at or after the new one, or
     * before the first unknown entry. Equal names place the newcomer first. For example, inserting
     * "Alpha" into [beta, Zed, unknown] puts it at index 0, and inserting "zz" puts it at index 2.
     */
    public static void insertAlbum( Vector albums, Album album)
    {
    	int i = 0;

    	boolean inserted = false;

    	if( !album.name.equalsIgnoreCase( Album.unknownName))
    	{
    		for( i = 0; i < albums.size(); ++i)
    		{
    			Album a = (Album) albums.elementAt(i);

    			int order = album.name.toLowerCase().compareTo(a.name.toLowerCase());

    			if( order <= 0 || a.name.equalsIgnoreCase( Album.unknownName))
    			{
    				albums.insertElementAt( album, i);

    				inserted = true;
    				break;
    			}
    		}
    	}

    	if( !inserted)
    	{
    		albums.addElement( album);
    	}
    }


    /**
     * Same ordering rule as insertAlbum, applied to artist names. Unknown-named artists are
     * appended without a scan.
     */
    public static void insertArtist( Vector artists, Artist artist)
    {
    	int i = 0;

    	boolean inserted = false;

    	if( !artist.name.equalsIgnoreCase( Artist.unknownName))
    	{
    		for( i = 0; i < artists.size(); ++i)
    		{
    			Artist a = (Artist) artists.elementAt(i);

    			int order = artist.name.toLowerCase().compareTo(a.name.toLowerCase());

    			if( order <= 0 || a.name.equalsIgnoreCase( Artist.unknownName))
    			{
    				artists.insertElementAt( artist, i);

    				inserted = true;
    				break;
    			}
    		}
    	}

    	if( !inserted)
    	{
    		artists.addElement( artist);
    	}
    }


	/**
	 * Same ordering rule as insertAlbum, applied to group names. The list must already be sorted
	 * this way for the result to stay sorted.
	 */
	public static void insertTrackGroup( Vector categories, TrackGroup category)
	{
    	int i = 0;

    	boolean inserted = false;

    	if( !category.name.equalsIgnoreCase( TrackGroup.unknownName))
    	{
    		for( i = 0; i < categories.size(); ++i)
    		{
    			TrackGroup c = (TrackGroup) categories.elementAt(i);

    			int order = category.name.toLowerCase().compareTo(c.name.toLowerCase());

    			if( order <= 0 || c.name.equalsIgnoreCase( TrackGroup.unknownName))
    			{
    				categories.insertElementAt( category, i);

    				inserted = true;
    				break;
    			}
    		}
    	}

    	if( !inserted)
    	{
    		categories.addElement( category);
    	}
	}


	// Generated once and cached; later calls return the same string whatever the length
	public static String randomString( int length)
	{
		// The length is read only on the first call. Each character is drawn uniformly from the 62
		// letters and digits using the shared generator.
		if( cachedString == null)
		{
			StringBuffer result = new StringBuffer();

			String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

			for( int i = 0; i < length; ++i)
			{
				char c = characters.charAt( ImageUtil.random.nextInt( characters.length()));

				result.append( String.valueOf(c));
			}

			cachedString = result.toString();
		}

 		return cachedString;
	}

	/**
	 * These overloads are chosen by the compile-time type of the second argument and only forward
	 * to the matching insert or index method.
	 */
	public static void addEntry( Vector tracks, StoredTrack track)
	{
		insertStoredTrack( tracks, track);
	}

	public static void addEntry( Vector albums, Album album)
	{
		insertAlbum( albums, album);
	}

	public static void addEntry( Vector artists, Artist artist)
	{
		insertArtist( artists, artist);
	}

	public static void addEntry( Vector categories, TrackGroup category)
	{
		insertTrackGroup( categories, category);
	}

	public static int indexOfEntry( Album album, Vector albums)
	{
		return indexOfAlbum( album, albums);
	}

	public static int indexOfEntry( Artist artist, Vector artists)
	{
		return indexOfArtist( artist, artists);
	}
}
