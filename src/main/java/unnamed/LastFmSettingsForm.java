package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LastFmSettingsForm extends Form implements CommandListener, Screen {
   public TextField usernameField = null;
   public TextField passwordField = null;
   private Command saveCommand = null;
   private Command backCommand = null;
   private String savedUsername = null;
   private String savedPassword = null;

   public LastFmSettingsForm() {
      super(Localizer.localize("LastFM_Settings"));
      this.buildForm();
   }

   private void buildForm() {
      this.usernameField = new TextField(Localizer.localize("Username"), "", 128, TextField.EMAILADDR);
      this.usernameField.setInitialInputMode("MIDP_LOWERCASE_LATIN");
      this.passwordField = new TextField(Localizer.localize("Password"), "", 32, TextField.PASSWORD);
      this.saveCommand = new Command(Localizer.localize("Save"), Command.ITEM, 2);
      this.backCommand = new Command(Localizer.localize("Back"), Command.BACK, 1);
      this.addCommand(this.saveCommand);
      this.addCommand(this.backCommand);
      this.setCommandListener(this);
      this.usernameField.setString(ApplicationData.lastFmUser);
      this.append(this.usernameField);
      this.passwordField.setString(ApplicationData.lastFmPassword);
      this.append(this.passwordField);
      this.savedUsername = this.usernameField.getString();
      this.savedPassword = this.passwordField.getString();
   }

   public final void commandAction(final Command command, final Displayable displayable) {
      String curName = this.usernameField.getString();
      String curPassword = this.passwordField.getString();
      if (command == this.saveCommand) {
         this.savedUsername = curName;
         this.savedPassword = curPassword;
         new LastFmLoginTask(this).start();
      } else if (command == this.backCommand) {
         if (!curName.equals(this.savedUsername) || !curPassword.equals(this.savedPassword)) {
            this.savedUsername = curName;
            this.savedPassword = curPassword;
            ConfirmAlert saveAlert = new ConfirmAlert(Localizer.localize("Would_you_like_to_save_settings?"), 8);
            saveAlert.setLastFmTarget(2, this);
            saveAlert.showAndWait();
         } else {
            ScreenStack.showPrevious();
         }
      }
   }

   public final int getScreenId() {
      return 39;
   }

   public final void onLeave() {
   }
}
