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
 * Profile of a user: photo, alias, location, gender and birth date
 */
public final class UserProfileForm extends Form implements CommandListener, Screen {
	public StringItem adItem = null;
	public StringPair ad = null;
	private Command openAdCommand = null;
	private Command backCommand = null;

	public UserProfileForm(final User user) {
		super(Utils.defaultIfEmpty(user.name));
		this.openAdCommand = new Command(Localizer.localize("Open_Ad"), Command.ITEM, 2);
		this.backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
		Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
		Image photo = AppController.imageStore.downloadImage(user.photoUrl, true);
		if (photo == null) photo = Icons.getCommunity();
		append(new ImageItem("", ImageUtil.resample(photo, 100, 100), Item.LAYOUT_CENTER | Item.LAYOUT_EXPAND, null));
		append(new Spacer(getWidth(), 10));
		appendField(Localizer.localize("Screen_Name"), user.name, font);
		String location = user.city;
		if (!Utils.isEmpty(user.state)) location = Utils.isEmpty(location) ? user.state : location + ", " + user.state;
		if (!Utils.isEmpty(user.country)) location = Utils.isEmpty(location) ? user.country : location + ", " + user.country;
		appendField(Localizer.localize("Location"), location, font);
		appendField(Localizer.localize("Gender"), user.gender, font);
		appendField(Localizer.localize("Birth_Date"), user.birthdate, font);
		append(new Spacer(getWidth(), 10));
		if (ApplicationData.trialMode) {
			ad = AdFetcher.fetchAd();
			if (!Utils.isEmpty(ad.value)) {
				this.adItem = new StringItem("", ad.value);
				append(adItem);
				addCommand(openAdCommand);
			}
		}
		addCommand(backCommand);
		setCommandListener(this);
	}

	private void appendField(final String label, final String value, final Font font) {
		if (Utils.isEmpty(value)) return;
		StringItem item = new StringItem(label, value);
		item.setFont(font);
		append(item);
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		if (command == openAdCommand) {
			if (ad != null && !Utils.isEmpty(ad.key)) {
				AppController.openUrl(ad.key);
			}
		}
		else if (command == backCommand) {
			ScreenStack.showPrevious();
		}
	}

	public final void onLeave() {
	}

	public final int getScreenId() {
		return 17;
	}
}
