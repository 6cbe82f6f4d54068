/*
 * Shows a yes/no question over the current screen and, once answered, carries out the action
 * chosen by its action type code. Callers build the alert with text and a code, then fill in the
 * target fields or setters that code needs. They then call showAndWait, which waits for any other
 * alert to go, remembers the screen beneath and switches to this one. Either answer first returns
 * to the remembered screen and then dispatches on the code. The actions cover exits, delete
 * threads and timed tasks, settings saves, login checks, playlist creation and the account flows.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Yes/No Alert
 * 
 */
public final class ConfirmAlert extends Alert implements 
	CommandListener,
	Screen
{
	private Command yesCommand = null;
	private Command noCommand = null;
	
	private Displayable returnDisplayable;
	public String url;
	public InboxMessage messageTarget;
	public User userTarget;
	public Playlist playlistTarget;
	private StoredTrack trackTarget;
	private int trackIndex;
	private int actionType;
	
	private int subAction;
	private String settingUser, settingPassword;
	private User settingProfile;
	private MyStrandsSettingsForm myStrandsTarget;
	private LastFmSettingsForm lastFmTarget;
	private TwitterSettingsForm twitterTarget;
	
	private Vector pendingItems = null;
	private String pendingTitle = null;
	
	public ConfirmAlert(String text, int actionType)
	{
		// The title comes from AppController.currentView, which must be a non-null Displayable;
		// showAndWait later retitles it from the screen it returns to.
		super(
			((Displayable)AppController.currentView).getTitle(), 
		    text, 
		    Icons.getQuestion(), 
		    null);
		    
		yesCommand = new Command(Localizer.localize("Yes"), Command.OK, 2);
		noCommand = new Command(Localizer.localize("No"), Command.CANCEL, 2);
		addCommand(yesCommand);
		addCommand(noCommand);
		setCommandListener(this);
		// No timeout, so only Yes or No closes it.
		this.setTimeout(FOREVER);
		this.actionType = actionType;
	}
	
	public void showAndWait() {
		// wait until no other alert is shown
		while (AppController.display.getCurrent() instanceof Alert)
			try { Thread.sleep(500); } catch (InterruptedException ie) {}
		
		// Must implement Screen, since dismissCurrent casts it back.
		returnDisplayable = AppController.getCurrentScreen();
		
		
		if (AppController.display != null && AppController.display.getCurrent() != null)
		{
			this.setTitle(returnDisplayable.getTitle());
		}
		
		AppController.changeView(this, false);
		
	}
	
	private void dismissCurrent()
	{
		AppController.changeView((Screen)returnDisplayable, false);
	}
	
	public void setTrackTarget(StoredTrack trackTarget, int trackIndex)
	{
		this.trackTarget = trackTarget;
		this.trackIndex = trackIndex;
	}
	
	public void setPendingItems(Vector items, String title)
	{
		pendingItems = items;
		pendingTitle = title;
	}
	
	/**
	 * Used by action 7: subAction 1, 2 and 3 pick whether the credentials are stored as the main,
	 * Last.fm or Twitter login.
	 */
	public void setSettings(int subAction, String user, String password, User userProfile)
	{
		this.subAction = subAction;
		settingUser = user;
		settingPassword = password;
		settingProfile = userProfile;
	}
	
	public void setMyStrandsTarget(int subAction, MyStrandsSettingsForm myStrandsTarget)
	{
		this.subAction = subAction;
		this.myStrandsTarget = myStrandsTarget;
	}
	
	public void setLastFmTarget(int subAction, LastFmSettingsForm lastFmTarget)
	{
		this.subAction = subAction;
		this.lastFmTarget = lastFmTarget;
	}
	
	public void setTwitterTarget(int subAction, TwitterSettingsForm twitterTarget)
	{
		this.subAction = subAction;
		this.twitterTarget = twitterTarget;
	}
	
	public void commandAction(Command c, Displayable d)
	{
		// Runs before either branch so each action starts from the screen that was under the
		// alert.
		dismissCurrent();
		
		if (c == yesCommand)
		{
			switch(actionType)
			{
			case 2:
			case 11:
				AppController.midlet.exitMIDlet();
				break;
			case 3:
				AppController.deleteMessageThread = new DeleteMessageThread(messageTarget);
				AppController.deleteMessageThread.start();
				break;
			case 4:
				AppController.userDeleteThread = new UserDeleteThread(userTarget);
				AppController.userDeleteThread.start();
				break;
			case 5:
				dismissCurrent();
				// The delete runs on a timer after 500 ms rather than inside this command handler.
				new Timer().schedule(new PlaylistDeleteTask(playlistTarget), 500);
				break;
			case 6:
				new Timer().schedule(new RemoveTrackTask(
						trackTarget, trackIndex), 
					1000);
				break;
			case 7:
				saveSettings(true);
				break;
			case 8:
				// Action 8 starts the login check for the form stored by the matching setter: 1
				// main, 2 Last.fm, 3 Twitter.
				if (subAction == 1)
				{
					LoginValidator validator = new LoginValidator(myStrandsTarget);
					validator.start();
				}
				else if (subAction == 2)
				{
					LastFmLoginTask task =  new LastFmLoginTask(lastFmTarget);
					task.start();
				}
				else if (subAction == 3)
				{
					TwitterLoginThread task =  new TwitterLoginThread(twitterTarget, true);
					task.start();
				}
				break;
			case 9:
				// Passes the pending items and title set through setPendingItems.
				AppController.changeView(new CreatePlaylistScreen(pendingItems, pendingTitle), false);
				break;
			case 10:
				new Timer().schedule(new DeleteSongTask(
						playlistTarget, trackTarget, trackIndex), 
						1000);
				break;
			case 12:
				AppController.openPlatformUrlAndExit(url);
				break;
			case 13:
				// switch the browse lists to selection mode to pick items for the playlist
				AppController.mainMenuScreen.setSubmenuMode(true);
				AppController.albumList.setSelectMode(true);
				AppController.artistList.setSelectMode(true);
				AppController.trackListScreen.setSelectMode(true);
				AppController.genreList.setSelectMode(true);
				AppController.changeView(AppController.mainMenuScreen, false);
				// Stacks the playlist list and then the target playlist's tracks screen behind the
				// main menu for the selection flow.
				ScreenStack.push(AppController.playlistListScreen);
				AppController.playlistTracksScreen.setPlaylist(playlistTarget);
				ScreenStack.push(AppController.playlistTracksScreen);
				break;
			case 14:
				// The settings form is pushed first so backing out of the new form returns to it.
				ScreenStack.push(AppController.settingsForm);
				
				AppController.changeView(new MyStrandsSettingsForm(), true);
				break;
			case 15:
				ScreenStack.push(AppController.settingsForm);
				
				AppController.changeView(new RegisterForm(), true);
				break;
			default:
				break;
			}
		}
		else if (c == noCommand)
		{
			switch (actionType)
			{
			case 7:
				saveSettings(false);
				break;
			case 8:
				ScreenStack.showPrevious();
				break;
			case 9:
				// Drops the screen the caller pushed before showing this alert, as ArtistList
				// does.
				ScreenStack.pop();
				break;
			case 11:
				try 
				{
					AppController.midlet.platformRequest("");
				}
				catch (ConnectionNotFoundException e) {}
				break;
			case 14:
				// The follow-up alert is shown from its own thread so its wait loop does not hold
				// up this command handler.
				Thread u = new Thread() {
					public void run() {
						ConfirmAlert alert = new ConfirmAlert(Localizer.localize("Would_you_like_to_create_an_Account"), 15);
						alert.showAndWait();
					}
				};
				u.start();
				
				break;
			case 15:
				// Declining registration too lands on the main menu.
				AppController.changeView(AppController.mainMenu, false);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Stores the credentials from setSettings in the slot for subAction and remembers the password
	 * only when rememberPass is true. Every other saved value is left as it is.
	 */
	private void saveSettings(boolean rememberPass)
	{
		if (subAction == 1)
		{
			ApplicationData.persist(settingUser, 
	                settingPassword, 
	                ApplicationData.volume, 
	                ApplicationData.pageSize,
	                settingProfile,
	                ApplicationData.lastSyncTime,
	                ApplicationData.playsVisible,
	                rememberPass,
	                ApplicationData.lastFmUser,
					ApplicationData.lastFmPassword,
				    ApplicationData.language,
					ApplicationData.twitterUser,
					ApplicationData.twitterPassword);
			
			// A new main login clears the friends and messages fetched for the previous account.
			AppController.friendsScreen.setFriends(null);
			AppController.messageListScreen.showMessages(null);
	    } 
		else if (subAction == 2)
		{
			ApplicationData.persist(ApplicationData.login, 
					ApplicationData.password, 
					ApplicationData.volume, 
					ApplicationData.pageSize,
					settingProfile,
					ApplicationData.lastSyncTime,
					ApplicationData.playsVisible,
					rememberPass,
					settingUser,
					settingPassword,
					ApplicationData.language, 
					ApplicationData.twitterUser,
	                ApplicationData.twitterPassword);
		}
		else if (subAction == 3)
		{
			ApplicationData.persist(ApplicationData.login, 
					ApplicationData.password, 
					ApplicationData.volume, 
					ApplicationData.pageSize,
					settingProfile,
					ApplicationData.lastSyncTime,
					ApplicationData.playsVisible,
					rememberPass,
					ApplicationData.lastFmUser,
					ApplicationData.lastFmPassword,
					ApplicationData.language, 
					settingUser,
	                settingPassword);
		}
		
		// Show confirmation
		AppController.scheduleInfo(Localizer.localize("Settings_Updated"), 1000);
		
		if (subAction == 1)
		{
    		// Cancelling the old timer leaves a single message checker, scheduled to run once
    		// after one second.
    		if (AppController.timer != null)
    			AppController.timer.cancel();
    		AppController.timer = new Timer();
    		AppController.messageChecker = new NewMessageChecker();
    		AppController.timer.schedule(
    				AppController.messageChecker, 
    				1000);
		}
		
		// Restore the settings screen
		AppController.settingsForm.buildItems();
		ScreenStack.showPrevious();
	}
	
	public int getScreenId() { return 28; }

	public void onLeave() {}
}
