package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ShareForm extends Form implements CommandListener, Screen {
   private Command shareCommand = null;
   private Command backCommand = null;
   public TextField phoneField = new TextField(Localizer.localize("Phone_number"), "", 128, TextField.PHONENUMBER);
   public StringItem hintItem;
   private static Font hintFont;

   public ShareForm() {
      super(Localizer.localize("Share"));
      this.hintItem = new StringItem(" ", Localizer.localize("behind_number"), Item.HYPERLINK);
      this.buildForm();
      this.append(this.phoneField);
      this.hintItem.setFont(hintFont);
      this.append(this.hintItem);
      this.addCommand(this.shareCommand);
      this.addCommand(this.backCommand);
      this.setCommandListener(this);
   }

   private void buildForm() {
      this.shareCommand = new Command(Localizer.localize("Share"), Command.ITEM, 2);
      this.backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
      this.phoneField.setString("");
   }

   public final void commandAction(Command c, Displayable d) {
      if (c == this.backCommand) {
         ScreenStack.showPrevious();
      } else if (c == this.shareCommand) {
         this.submitNumber();
      }

   }

   private void submitNumber() {
      String number = this.phoneField.getString();
      boolean error = false;
      boolean international = false;
      if (!Utils.isEmpty(number)) {
         if (number.startsWith("+")) {
            international = true;
            number = number.substring(1, number.length());
            number = number.trim();
         }

         try {
            long phoneValue = Long.parseLong(number.substring(0, number.length() / 2));
            if (phoneValue > 0L) {
               phoneValue = Long.parseLong(number.substring(number.length() / 2, number.length())) < 0L ? 0L : phoneValue;
            }

            if (phoneValue > 0L) {
               if (international) {
                  number = (new StringBuffer()).append("+").append(number).toString();
               }

               AppController.smsSender = new SmsShareSender(number);
               AppController.smsSender.start();
            } else {
               error = true;
            }
         } catch (Exception e) {
            error = true;
         }
      } else {
         error = true;
      }

      if (error) {
         AppController.scheduleWarning(Localizer.localize("Invalid_Phone_Number"), 500L);
      }

   }

   public final int getScreenId() {
      return 26;
   }

   public final void onLeave() {
   }

   static {
      hintFont = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_SMALL);
   }
}
