package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class EulaForm extends Form implements CommandListener, Screen {
   public Font textFont = null;
   public StringItem textItem = new StringItem("", "");
   private Command cancelCommand = null;
   private Command acceptCommand = null;

   public EulaForm() {
      super(Localizer.localize("EULA"));
      this.cancelCommand = new Command(Localizer.localize("Cancel"), 7, 2);
      this.acceptCommand = new Command(Localizer.localize("Accept"), 4, 2);
      String text = Localizer.localize("EULA_text");
      this.textFont = Font.getFont(0, 0, 0);
      this.textItem.setText(text);
      this.textItem.setFont(this.textFont);
      this.append(this.textItem);
      this.addCommand(this.cancelCommand);
      this.addCommand(this.acceptCommand);
      this.setCommandListener(this);
   }

   public final void commandAction(Command c, Displayable d) {
      if (c == this.cancelCommand) {
         AppController.midlet.exitMIDlet();
      } else if (c == this.acceptCommand) {
         ApplicationData.markEulaAccepted();
         AppController.changeView(AppController.getSplashScreen(), false);
         ScreenStack.setDefaultDisplayable(AppController.getSplashScreen());
         AppController.friendsScreen = new FriendsScreen();
         AppController.messageListScreen = new MessageListScreen();
         AppController.discoveryScreen = new DiscoveryScreen();
         AppController.artistRecsScreen = new ArtistRecsScreen();
         AppController.listeningUsersScreen = new ListeningUsersScreen();
         AppController.historyScreen = new HistoryScreen();
         AppController.playlistListScreen = new PlaylistListScreen();
         MusicPlayer.setListener(AppController.instance);
         AppController.audioPlayer = new AsynchronousAudioPlayer();
         StartupThread startupThread = new StartupThread();
         startupThread.start();
      }

   }

   public final int getScreenId() {
      return 24;
   }

   public final void onLeave() {
   }
}
