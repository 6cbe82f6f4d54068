package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class BiographyForm extends Form implements CommandListener, Screen {
    public StringItem adItem = null;
    public StringPair adInfo = null;
    private StringItem biographyItem;
    private Command openAdCommand = null;
    private Command backCommand = null;

    public BiographyForm(final String biography, final String title) {
        super(title);
        this.openAdCommand = new Command(Localizer.localize("Open_Ad"), Command.ITEM, 2);
        this.backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
        if(this.size() > 0) {
            this.deleteAll();
        }

        Font textFont = Font.getFont(0, 0, Font.SIZE_SMALL);
        this.biographyItem = new StringItem(Localizer.localize("Biography"), biography);
        this.biographyItem.setFont(textFont);
        this.append(this.biographyItem);
        this.append(new Spacer(this.getWidth(), 10));
        if(ApplicationData.trialMode) {
            this.adInfo = AdFetcher.fetchAd();
            if(!Utils.isEmpty(this.adInfo.value)) {
                this.adItem = new StringItem("", this.adInfo.value);
                this.append(this.adItem);
                this.addCommand(this.openAdCommand);
            }
        }

        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if(command == this.openAdCommand) {
            if(this.adInfo != null && !Utils.isEmpty(this.adInfo.key)) {
                AppController.openUrl(this.adInfo.key);
            }
        } else if(command == this.backCommand) {
            ScreenStack.showPrevious();
        }

    }

    public final int getScreenId() {
        return 35;
    }

    public final void onLeave() {
    }
}
