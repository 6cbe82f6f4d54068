/*
 * Extends an LCDUI List so that, when trial mode is on at construction, an ad row follows every
 * fifth regular entry, while callers keep using indices that count only regular entries. append
 * inserts ads as entries arrive and records each one in adItems. The index-taking overrides
 * translate caller indices into underlying positions, and delete shifts later ads to keep the
 * spacing. activateSelected handles a selection that lands on an ad row. With ads off, every
 * override passes indices straight through.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public abstract class BaseListScreen extends List {
    /**
     * Regular entries per ad; each block of the underlying list is adInterval entries plus one ad,
     * so ads sit at positions 5, 11, 17 and so on.
     */
    private int adInterval = 5;
    /**
     * Read once when the screen is created, so a later change to the trial flag does not add or
     * remove ads on an existing screen.
     */
    private boolean adsEnabled = ApplicationData.trialMode;
    /**
     * Ads in list order: element k is the ad shown at underlying position (k + 1) * (adInterval +
     * 1) - 1.
     */
    public Vector adItems = new Vector();

    public BaseListScreen(String title, int listType, String[] elements, Image[] images) {
        super(title, listType, elements, images);
    }

    /**
     * Subtracts the ads that come before an underlying position; position 7 has 7 / 6 = 1 ad
     * before it, giving caller index 6. The result has no meaning for a position that holds an ad.
     */
    private int toDisplayIndex(int listIndex) {
        int displayIndex = 0;
        if (listIndex == 0) {
            displayIndex = 0;
        } else {
            int adsCountBeforeNum = this.countAdsBefore(listIndex);
            displayIndex = listIndex - adsCountBeforeNum;
        }
        return displayIndex;
    }

    /**
     * Adds one ad for each full group of adInterval entries before the index: caller index 5 gives
     * 5 + 5 / 5 = 6, the slot right after the first ad, while 4 stays 4.
     */
    private int toListIndex(int displayIndex) {
        int listIndex = 0;
        if (displayIndex == 0) {
            listIndex = 0;
        } else {
            int adsCountIn = this.countAdsIn(displayIndex);
            listIndex = displayIndex + adsCountIn;
        }
        return listIndex;
    }

    private int countAdsBefore(int listIndex) {
        int adsCountBefore = listIndex / (this.adInterval + 1);
        return adsCountBefore;
    }

    private int countAdsIn(int displayIndex) {
        int adsCountIn = displayIndex / this.adInterval;
        return adsCountIn;
    }

    /**
     * Adding one makes an ad slot a multiple of adInterval + 1, so position 5 gives 6 % 6 == 0; -1
     * (nothing selected) becomes 0 and is ruled out first.
     */
    private boolean isAdSelected() {
        boolean adSelected = false;
        if (this.adsEnabled) {
            int selIndex = super.getSelectedIndex();
            if ((selIndex = selIndex + 1) == 0) {
                adSelected = false;
            } else if (selIndex % (this.adInterval + 1) == 0) {
                adSelected = true;
            }
        }
        return adSelected;
    }

    /**
     * Same test as isAdSelected; the record index is the block count minus one, so position 11
     * gives 12 / 6 - 1 = 1. Gives null when the selection is not an ad.
     */
    private StringPair getSelectedAd() {
        StringPair ad = null;
        int selIndex = super.getSelectedIndex();
        if ((selIndex = selIndex + 1) == 0) {
            ad = null;
        } else if (selIndex % (this.adInterval + 1) == 0) {
            int index = selIndex / (this.adInterval + 1) - 1;
            ad = (StringPair)this.adItems.elementAt(index);
        }
        return ad;
    }

    public int append(String stringPart, Image imagePart) {
        super.append(stringPart, imagePart);
        if (!this.adsEnabled) {
            return 0;
        }
        // An ad is inserted after every adInterval regular items.
        int itemCount = super.size() - this.countAdsBefore(super.size() - 1);
        // itemCount counts regular entries after the append: with five entries and no ad yet, size
        // 5 gives 5 - 4 / 6 = 5, so an ad goes at position 5; the next match is size 11, reached
        // by the tenth entry.
        if (itemCount % this.adInterval == 0 && itemCount != 0) {
            StringPair ad = AdFetcher.fetchAd();
            this.adItems.addElement(ad);
            super.append(ad.value, null);
        }
        return 0;
    }

    /**
     * -1 for no selection passes through unchanged; any other value is converted to a caller
     * index.
     */
    public int getSelectedIndex() {
        int selectedIndex = super.getSelectedIndex();
        if (this.adsEnabled) {
            if (selectedIndex >= 0) {
                selectedIndex = this.toDisplayIndex(super.getSelectedIndex());
            }
        }
        return selectedIndex;
    }

    /**
     * Deletes by caller index, then repairs the spacing from the deleted entry's block onward,
     * because every later ad has slid up one place.
     */
    public void delete(int elementNum) {
        if (this.adsEnabled) {
            elementNum = this.toListIndex(elementNum);
        }
        super.delete(elementNum);
        // each later ad has moved up one place: the next item goes before it, or the ad goes when no item follows
        for (int ad = elementNum / (this.adInterval + 1) * (this.adInterval + 1) + this.adInterval; this.adsEnabled && ad <= super.size(); ad += this.adInterval + 1) {
            if (ad < super.size()) {
                super.insert(ad - 1, super.getString(ad), super.getImage(ad));
                super.setFont(ad - 1, super.getFont(ad + 1));
                super.delete(ad + 1);
            } else {
                super.delete(ad - 1);
                this.adItems.removeElementAt(ad / (this.adInterval + 1));
            }
        }
    }

    /**
     * Like getString, setFont and setSelectedIndex below, takes a caller index that skips ads and
     * translates it before touching the underlying list.
     */
    public void set(int elementNum, String stringPart, Image imagePart) {
        if (this.adsEnabled) {
            elementNum = this.toListIndex(elementNum);
        }
        super.set(elementNum, stringPart, imagePart);
    }

    public String getString(int elementNum) {
        if (this.adsEnabled) {
            elementNum = this.toListIndex(elementNum);
        }
        return super.getString(elementNum);
    }

    public void setFont(int elementNum, Font font) {
        if (this.adsEnabled) {
            elementNum = this.toListIndex(elementNum);
        }
        super.setFont(elementNum, font);
    }

    public void setSelectedIndex(int elementNum, boolean selected) {
        if (this.adsEnabled) {
            elementNum = this.toListIndex(elementNum);
        }
        super.setSelectedIndex(elementNum, selected);
    }

    /**
     * Returns true only when ads are on and an ad row is selected, telling the caller to skip its
     * normal action. With isPlayPause the ad's key is opened as a URL when it is not empty;
     * otherwise a localized ad-selected error is shown.
     */
    public final boolean activateSelected(boolean isPlayPause) {
        boolean itemSelected = false;
        if (this.adsEnabled) {
            if (this.isAdSelected()) {
                itemSelected = true;
                if (isPlayPause) {
                    StringPair ad = this.getSelectedAd();
                    if (!Utils.isEmpty(ad.key)) {
                        AppController.openUrl(ad.key);
                    }
                } else {
                    AppController.showError(Localizer.localize("Selected_item_is_an_Ad"));
                }
            }
        }
        return itemSelected;
    }
}
