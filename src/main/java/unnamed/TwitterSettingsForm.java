package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TwitterSettingsForm extends Form implements CommandListener, Screen {
   public TextField usernameField = null;
   public TextField passwordField = null;
   public ChoiceGroup scrobbleGroup = null;
   private Command saveCommand = null;
   private Command backCommand = null;
   private String savedUsername = null;
   private String savedPassword = null;

   static {
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   }

   public TwitterSettingsForm() {
      super(Localizer.localize("Twiter_Settings"));
      this.buildForm();
   }

   private void buildForm() {
      if (this.size() > 0) {
         this.deleteAll();
      }

      this.usernameField = new TextField(Localizer.localize("Username"), "", 128, TextField.EMAILADDR);
      this.usernameField.setInitialInputMode("MIDP_LOWERCASE_LATIN");
      this.passwordField = new TextField(Localizer.localize("Password"), "", 32, TextField.PASSWORD);
      this.saveCommand = new Command(Localizer.localize("Save"), Command.ITEM, 2);
      this.backCommand = new Command(Localizer.localize("Back"), Command.BACK, 1);
      this.addCommand(this.saveCommand);
      this.addCommand(this.backCommand);
      this.setCommandListener(this);
      this.usernameField.setString(ApplicationData.twitterUser);
      this.append(this.usernameField);
      this.passwordField.setString(ApplicationData.twitterPassword);
      this.append(this.passwordField);
      this.savedUsername = ApplicationData.twitterUser;
      this.savedPassword = ApplicationData.twitterPassword;
      this.scrobbleGroup = new ChoiceGroup(Localizer.localize("Scrobble"), ChoiceGroup.POPUP);
      this.scrobbleGroup.append(Localizer.localize("Only_At_Start"), null);
      this.scrobbleGroup.append(Localizer.localize("Every_Song"), null);
      this.scrobbleGroup.setSelectedIndex(ApplicationData.twitterFrequency, true);
      this.append(this.scrobbleGroup);
   }

   public final void commandAction(final Command command, final Displayable displayable) {
      String curName = this.usernameField.getString();
      String curPassword = this.passwordField.getString();
      if (command == this.saveCommand) {
         this.savedUsername = curName;
         this.savedPassword = curPassword;
         TwitterLoginThread loginThread = new TwitterLoginThread(this, false);
         loginThread.start();
      } else if (command == this.backCommand) {
         if (!curName.equals(this.savedUsername) || !curPassword.equals(this.savedPassword)) {
            this.savedUsername = curName;
            this.savedPassword = curPassword;
            ConfirmAlert saveAlert = new ConfirmAlert(Localizer.localize("Would_you_like_to_save_settings?"), 8);
            saveAlert.setTwitterTarget(3, this);
            saveAlert.showAndWait();
         } else {
            ScreenStack.showPrevious();
         }
      }

      ApplicationData.storeTwitterFrequency(this.scrobbleGroup.getSelectedIndex());
   }

   public final int getScreenId() {
      return 40;
   }

   public final void onLeave() {
   }
}
