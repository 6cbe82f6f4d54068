package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MyStrandsSettingsForm extends Form implements CommandListener, Screen {
   public TextField aliasField = null;
   public TextField passwordField = null;
   private Command saveCommand = null;
   private Command backCommand = null;
   private String savedAlias = null;
   private String savedPassword = null;

   static {
      Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   }

   public MyStrandsSettingsForm() {
      super(Localizer.localize("MyStrands_Settings"));
      this.buildForm();
   }

   private void buildForm() {
      if (this.size() > 0) {
         this.deleteAll();
      }

      this.aliasField = new TextField(Localizer.localize("Alias/Email"), "", 128, TextField.EMAILADDR);
      this.aliasField.setInitialInputMode("MIDP_LOWERCASE_LATIN");
      this.passwordField = new TextField(Localizer.localize("Password"), "", 32, TextField.PASSWORD);
      this.saveCommand = new Command(Localizer.localize("Save"), Command.ITEM, 2);
      this.backCommand = new Command(Localizer.localize("Back"), Command.BACK, 1);
      this.addCommand(this.saveCommand);
      this.addCommand(this.backCommand);
      this.setCommandListener(this);
      this.aliasField.setString(ApplicationData.login);
      this.append(this.aliasField);
      this.passwordField.setString(ApplicationData.password);
      this.append(this.passwordField);
      this.savedAlias = ApplicationData.login;
      this.savedPassword = ApplicationData.password;
   }

   public final void commandAction(Command command, Displayable disp) {
      String curAlias = this.aliasField.getString();
      String curPassword = this.passwordField.getString();
      if (command == this.saveCommand) {
         this.savedAlias = curAlias;
         this.savedPassword = curPassword;
         LoginValidator loginThread = new LoginValidator(this);
         loginThread.start();
      } else if (command == this.backCommand) {
         if (!curAlias.equals(this.savedAlias) || !curPassword.equals(this.savedPassword)) {
            this.savedAlias = curAlias;
            this.savedPassword = curPassword;
            ConfirmAlert saveAlert = new ConfirmAlert(Localizer.localize("Would_you_like_to_save_settings?"), 8);
            saveAlert.setMyStrandsTarget(1, this);
            saveAlert.showAndWait();
         } else {
            ScreenStack.showPrevious();
         }
      }

   }

   public final int getScreenId() {
      return 38;
   }

   public final void onLeave() {
   }
}
