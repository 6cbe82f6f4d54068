/*
 * Builds a track info form: album art fetched by URL, or a fallback icon, requested at 100 by 100,
 * three bold centered text lines separated by spacers, and in trial mode an ad line with an Open
 * Ad command. Its constructor starts a TextScroller over the three text items, and the Back
 * command returns to the previous screen and stops that scroller by clearing its running flag.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * Screen displayed when the user shows information
 * about a song.
 */
public final class SongInfoForm extends Form implements CommandListener, Screen
{
	public ImageItem albumArt = null;
	public StringItem extraItem = null;

	/**
	 * Filled only in trial mode: value is the text shown in extraItem and key is the URL that the
	 * Open Ad command opens.
	 */
	public StringPair adInfo = null;

	public StringItem titleItem = new StringItem("","");
	public StringItem artistItem = new StringItem("","");
	public StringItem albumItem = new StringItem("","");
	
	private Command openAdCommand = null;
	private Command backCommand = null;

	private static Font font = Font.getFont(Font.FACE_SYSTEM,
										Font.STYLE_BOLD,
										Font.SIZE_SMALL);

	private TextScroller updater;


	/**
	 * Creates a song info screen.
	 */
	public SongInfoForm(String title,
	                     String artist,
	                     String album,
	                     String imageUrl)
	{
		super(Localizer.localize("Track_info"));
		
		backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
		openAdCommand = new Command(Localizer.localize("Open_Ad"), Command.ITEM, 2);

		if (size() > 0)
		{
			deleteAll();
		}

		titleItem.setText(Utils.defaultIfEmpty(title));
		artistItem.setText(Utils.defaultIfEmpty(album));  
		albumItem.setText(Utils.defaultIfEmpty(artist));
		
		titleItem.setLayout(Item.LAYOUT_CENTER);
		titleItem.setFont(font);
		albumItem.setLayout(Item.LAYOUT_CENTER);
		albumItem.setFont(font);
		artistItem.setLayout(Item.LAYOUT_CENTER);
		artistItem.setFont(font);
		
		// A null download is replaced by Icons.getAlbumCoverAlt() before resampling.
		Image albumImage = AppController.imageStore.downloadImage(imageUrl, false);
		
		if (albumImage == null)
		{
			albumImage = Icons.getAlbumCoverAlt();
		}
		
		Image albumResized = ImageUtil.resample(albumImage, 100, 100);
		albumArt = new ImageItem("", albumResized, Item.LAYOUT_CENTER | Item.LAYOUT_EXPAND | Item.LAYOUT_VEXPAND, null);

		append(new Spacer(getWidth(), 12));
		append(albumArt);
		append(new Spacer(getWidth(), 1));

		append(titleItem);
	 	append(new Spacer(getWidth(), 1));
		append(artistItem);
	 	append(new Spacer(getWidth(), 1));
		append(albumItem);
		
		append(new Spacer(getWidth(), 15));
		
		if (ApplicationData.trialMode)
		{
			// The ad is fetched synchronously while the form is built; the text and the Open Ad
			// command appear only when the ad text is non-empty.
			adInfo = AdFetcher.fetchAd();
			if (!Utils.isEmpty(adInfo.value))
			{
				extraItem = new StringItem("", adInfo.value);
				append(extraItem);
				addCommand(openAdCommand);
			}
		}
		addCommand(backCommand);

		setCommandListener(this);
		
		updater = new TextScroller(titleItem, artistItem, albumItem);
		updater.start();
	}

	/**
	 * Handles user commands.
	 */
	public final void commandAction(Command cmd, Displayable disp)
	{
		if (cmd == openAdCommand)
		{
			// The URL is opened only when an ad was loaded with a non-empty key.
			if(adInfo != null && !Utils.isEmpty(adInfo.key))
				AppController.openUrl(adInfo.key);
		}
		else if (cmd == backCommand)
		{
			// The scroller is stopped after leaving by setting its running flag false and dropping
			// the only reference held here; System.gc only requests a collection.
			ScreenStack.showPrevious();
			updater.running = false;
			updater = null;
			System.gc();
		}
	}

	public final int getScreenId()
	{
		return 8;
	}
	
	public final void onLeave() 
	{

	}
}
