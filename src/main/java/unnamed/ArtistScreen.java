/*
 * Shows one artist's description on a form and, in trial mode, a fetched advertisement below it.
 * Its commands lead to a biography view, the artist's album list, the ad link or the previous
 * screen. The constructor builds all content once from the Artist it receives. commandAction later
 * reads the stored artist and the fetched ad, so neither changes while the screen lives.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class ArtistScreen extends Form implements CommandListener, Screen, Navigable {
	
    public StringItem adItem = null;
	/**
	 * Fetched ad. Its value is the text shown and its key is the link opened by the Open_Ad
	 * command. It stays null outside trial mode.
	 */
	public StringPair ad = null;
	private Artist artistInfo;
	private StringItem descriptionItem;
	
	private Command openAdCommand = null;
	private Command biographyCommand = null;
	private Command discographyCommand = null;
	private Command backCommand = null;

	public ArtistScreen(final Artist artist) {
		super(artist.name);
		this.artistInfo = artist;
		this.openAdCommand = new Command(Localizer.localize("Open_Ad"), Command.ITEM, 2);
		this.biographyCommand = new Command(Localizer.localize("Biography"), Command.ITEM, 2);
		this.discographyCommand = new Command(Localizer.localize("Discography"), Command.ITEM, 2);
		this.backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
		if (this.size() > 0) this.deleteAll();
		// A face and style of 0 are the MIDP system face and plain style, so only the size is
		// chosen here.
		Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
		descriptionItem = new StringItem(Localizer.localize("Description"), artist.biography);
		descriptionItem.setFont(font);
		append(descriptionItem);
		append(new Spacer(getWidth(), 10));
	    if (ApplicationData.trialMode) {
	    	ad = AdFetcher.fetchAd();
	    	// The ad item and the Open_Ad command are added only when there is ad text, so a blank
	    	// ad leaves neither.
	    	if (!Utils.isEmpty(ad.value)) {
		        this.adItem = new StringItem("", ad.value);
		        append(adItem);
		        addCommand(openAdCommand);
	    	}
	    }
	    addCommand(biographyCommand);
        addCommand(discographyCommand);
        addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		if (command == openAdCommand) {
			// Nothing happens when the ad or its key is empty.
			if (ad != null) {
				if (!Utils.isEmpty(ad.key)) {
					AppController.openUrl(ad.key);
				}
			}
		}
		else if (command == biographyCommand) {
			// Passes the image URL and the name, not the biography text, which this form already
			// shows.
			BiographyForm biography = new BiographyForm(this.artistInfo.imageUrl, artistInfo.name);
			AppController.changeView(biography, true);
        }
		else if (command == discographyCommand) {
			AlbumListScreen albums = new AlbumListScreen(artistInfo.name, this.artistInfo.id, artistInfo.songs);
			AppController.changeView(albums, true);
        }
		else if (command == backCommand) {
			ScreenStack.showPrevious();
		}
	}

	public final ViewSpec getViewSpec() { 
		return new ViewSpec(19);
	}
	
	public final void onLeave() {
	}
	
	public final int getScreenId() {
		return 34;
	}
}
