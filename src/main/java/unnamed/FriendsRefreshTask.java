package unnamed;

import java.util.TimerTask;

public final class FriendsRefreshTask extends TimerTask {

    /**
    * Shows the friends screen if another view is current and refreshes the friends list
    */
    public void run() {
        if (AppController.currentView.getScreenId() != AppController.friendsScreen.getScreenId()) {
            AppController.changeView(AppController.friendsScreen, true);
        }

        FriendsScreen.refreshFriends();
    }
}
