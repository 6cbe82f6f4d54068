package unnamed;

import java.util.TimerTask;

public final class ScheduledTask extends TimerTask {

    /**
    * Shows the player view if another view is current and refreshes the friends list
    */
    public void run() {
        if (AppController.currentView.getScreenId() != AppController.playerView.getScreenId()) {
            AppController.changeView(AppController.playerView, true);
        }

        PlayerScreen.refreshFriends();
    }
}
