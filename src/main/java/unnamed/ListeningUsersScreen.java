/*
 * Lists the users who listen to a track, paging results from a background UserFetchThread and
 * loading their photos through ArtLoader. loadForTrack shows the screen and starts a fetch. The
 * results arrive at showUsers for the first page or at appendUsers for later pages; both fill the
 * list, keep the users vector in the same order as the list rows and choose the commands that fit.
 * commandAction maps the selected row back to its User through that vector to view the user, add
 * them as a contact, show their play history or compose a message to them.
 */
package unnamed;

import com.dortebex.mobile.mystrands.MyStrandsMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Listening users screen
 */
public final class ListeningUsersScreen extends BaseListScreen implements CommandListener, Navigable, Screen
{
    /**
     * Commands are created once and re-added in a fixed order by setDefaultCommands and showUsers;
     * both remove the list's own SELECT_COMMAND.
     */
    private Command cmdMoreListeners = null;
    private Command cmdRefresh = null;
    private Command cmdAddFriend = null;
    private Command cmdPlayHistory = null;
    private Command cmdSendMessage = null;
    private Command cmdView = null;
    private Command cmdSettings = null;
    private Command cmdExit = null;
    private Command cmdBack = null;
    /**
     * Small system font applied to each row as it is appended.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);
    /**
     * Users shown in the list, index for index with its rows; null until showUsers gets data, and
     * appendUsers and showMoreListeners read its size, so showUsers must have filled it first.
     */
    private Vector users;
    /**
     * Track whose listeners were last requested through loadForTrack; its file path is compared to
     * skip a repeat fetch.
     */
    private StoredTrack currentTrack;
    
    public ListeningUsersScreen()
    {
        super(Localizer.localize("Who's_Listening"), List.IMPLICIT, new String[0], new Image[0]);
        createCommands();
        setDefaultCommands();
        setCommandListener(this);
        // Rows are not wrapped, so each user name stays on one line.
        setFitPolicy(Choice.TEXT_WRAP_OFF);

        users = null;
        currentTrack = null;
                
        //set ticker
        setTicker(AppController.getTicker());        
    }

    //create commands
    private void createCommands()
    {
        cmdMoreListeners = new Command(Localizer.localize("More_Listeners"), Command.ITEM, 2);
        cmdRefresh = new Command(Localizer.localize("Refresh"), Command.ITEM, 2);
        cmdAddFriend = new Command(Localizer.localize("Add_To_Friends"), Command.ITEM, 2);
        cmdPlayHistory = new Command(Localizer.localize("Get_Play_History"), Command.ITEM, 2);
        cmdSendMessage = new Command(Localizer.localize("Send_Message_To_User"), Command.ITEM, 2);
        cmdView = new Command(Localizer.localize("View"), Command.ITEM, 2);
        cmdSettings = new Command(Localizer.localize("Settings"), Command.ITEM, 2);
        cmdExit = new Command(Localizer.localize("Exit"), Command.ITEM, 2);
        cmdBack = new Command(Localizer.localize("Back"), Command.BACK, 2);
    }

    //set default commands
    private void setDefaultCommands()
    {
        // Removing every command first and then adding sets the menu order and avoids duplicates;
        // removing a command that is not present is ignored. With no users listed, the menu is
        // Refresh, Settings, Exit and Back.
        removeCommand(SELECT_COMMAND);
        removeCommand(cmdView);
        removeCommand(cmdAddFriend);
        removeCommand(cmdPlayHistory);
        removeCommand(cmdSendMessage);
        removeCommand(cmdMoreListeners);
        removeCommand(cmdRefresh);
        removeCommand(cmdSettings);
        removeCommand(cmdExit);
        removeCommand(cmdBack);
        addCommand(cmdRefresh);
        addCommand(cmdSettings);
        addCommand(cmdExit);
        addCommand(cmdBack);
    }

    /**
     * Load form for track
     * @param track
     */
    public final void loadForTrack(final StoredTrack track, final boolean replaceCurrent)
    {
        // The flag passed to changeView is the inverse of replaceCurrent.
        if (!replaceCurrent)
        {
            AppController.changeView(this, true);
        }
        else
        {
            AppController.changeView(this, false);
        }

        // A fetch starts only for a track whose id passes Utils.isWithinLimit and whose file path
        // differs from the previous track's; asking again for the same file keeps the current list
        // without a new request. Offset 0 asks for the first page.
        if (track != null && Utils.isWithinLimit(track.trackId))
        {
            if (this.currentTrack == null)
            {
                //load users for track
                AppController.userFetchThread = new UserFetchThread(track, 0);
                AppController.userFetchThread.start();
            }
            else
            {
                if (!this.currentTrack.filePath.equals(track.filePath))
                {
                    //load users for track
                    AppController.userFetchThread = new UserFetchThread(track, 0);
                    AppController.userFetchThread.start();
                }
            }
        }
        else
        {
            // Without a usable track the user-specific commands are dropped, while the rows stay
            // as they were.
            setDefaultCommands();
        }

        //save track
        this.currentTrack = track;
    }

    /**
     * Fill the list with data from the vector
     * @param data
     */
    public final void showUsers(final Vector data)
    {
        //delete old items
        deleteAll();

        //add new items to the list
        User user = null;
        String userName = "";

        if (data != null)
        {
            // The users vector is rebuilt so that list rows map straight onto it; photo URLs are
            // gathered in the same order for ArtLoader.
            users = new Vector();
            Vector photoUrls = new Vector();

            for (int i = 0; i < data.size(); i++)
            {
                // A page carries one extra entry that only signals that more users exist: with
                // pageSize 10 and 11 entries, rows 0 to 9 are shown, the eleventh is dropped here,
                // and More Listeners is turned on below.
                if (i == data.size() - 1 && data.size() > ApplicationData.pageSize)
                {
                    break;
                }

                user = (User) data.elementAt(i);

                userName = user.name;
                // Empty names are replaced through Utils.defaultIfEmpty so that no row is blank.
                userName = Utils.defaultIfEmpty(userName);

                //append user
                append(userName, Icons.getWhosListening());
                photoUrls.addElement(user.photoUrl);

                users.addElement(user);
                // Here i equals the row index because the list was cleared above.
                setFont(i, font);
            }

            if (users.size() > 0)
            {
                //set commands for list
                removeCommand(SELECT_COMMAND);
                removeCommand(cmdView);
                removeCommand(cmdAddFriend);
                removeCommand(cmdPlayHistory);
                removeCommand(cmdSendMessage);
                removeCommand(cmdMoreListeners);
                removeCommand(cmdRefresh);
                removeCommand(cmdSettings);
                removeCommand(cmdExit);
                removeCommand(cmdBack);
                addCommand(cmdView);

                // Add to Friends and Send Message are offered only when both a stored login and a
                // stored password are non-empty.
                if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
                {
                    addCommand(cmdAddFriend);
                }

                addCommand(cmdPlayHistory);

                if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
                {
                    addCommand(cmdSendMessage);
                }

                // Same extra-entry test as in the loop: More Listeners appears only when the page
                // overflowed.
                if (data.size() > ApplicationData.pageSize)
                {
                    addCommand(cmdMoreListeners);
                }

                addCommand(cmdRefresh);
                addCommand(cmdSettings);
                addCommand(cmdExit);                
                addCommand(cmdBack);
                
                if (size() > 0)
                {
                    setSelectedIndex(0, true);
                }

                //load images
                AppController.imageDownloadThread = new ArtLoader(this, photoUrls, 0, true);
                // Photos load in the background starting at row 0; the thread is kept in
                // AppController.imageDownloadThread.
                AppController.imageDownloadThread.start();
            }
            else
            {
                // A page that is present but holds no users falls back to the default commands.
                setDefaultCommands();
            }
        }
        else
        {
            setDefaultCommands();
        }
    }

    /**
     * Append more users to the list
     * @param data
     */
    public final void appendUsers(final Vector data)
    {
        if (data != null)
        {
            // A page of at most pageSize entries has no extra entry, so no further page exists and
            // More Listeners is removed.
            if (data.size() <= ApplicationData.pageSize)
            {
                removeCommand(cmdMoreListeners);
            }

            //add new items to the list
            User user = null;
            String userName = "";
            Vector photoUrls = new Vector();
            // New rows go after the existing ones, so their list index is initialItemCount + i;
            // for example, with 10 users shown, the first appended user becomes row 10.
            int initialItemCount = users.size();

            for (int i = 0; i < data.size(); i++)
            {
                if (i == data.size() - 1 && data.size() > ApplicationData.pageSize)
                {
                    break;
                }

                user = (User) data.elementAt(i);

                userName = user.name;
                userName = Utils.defaultIfEmpty(userName);

                //append user
                append(userName, Icons.getWhosListening());
                photoUrls.addElement(user.photoUrl);

                users.addElement(user);
                setFont(initialItemCount + i, font);
            }

            // An empty page resets the commands to the defaults and skips the photo download.
            if (data.size() <= 0)
            {
                setDefaultCommands();
                return;
            }

            // Selection moves back to the first row after appending.
            if (size() > 0)
            {
                setSelectedIndex(0, true);
            }

            //load images
            AppController.imageDownloadThread = new ArtLoader(this, photoUrls, initialItemCount, true);
            // ArtLoader is given initialItemCount as its first row, so only the new rows receive
            // photos.
            AppController.imageDownloadThread.start();
        }
        else
        {
            setDefaultCommands();
        }
    }

    /**
     * Reload listeners for the current track
     */
    private void showListenersForCurrentTrack()
    {
        // Refresh uses the player's current track, not the track given to loadForTrack, and
        // requests the first page again at offset 0.
        StoredTrack track = MusicPlayer.getCurrentTrack();

        if (track != null)
        {
            if (Utils.isWithinLimit(track.trackId))
            {
                //load users for track
                AppController.userFetchThread = new UserFetchThread(track, 0);
                AppController.userFetchThread.start();
            }
            else
            {
                // A track outside the id limit clears the list and shows a confirmation that none
                // are available.
                deleteAll();
                AppController.showConfirmation(Localizer.localize("None_available"));
            }
        }
        else
        {
            deleteAll();
            AppController.showError(Localizer.localize("Please_play_a_track_first"));
        }
    }

    /**
     * Load more listeners for the current track
     */
    private void showMoreListeners()
    {
        StoredTrack track = MusicPlayer.getCurrentTrack();

        if (track != null)
        {
            if (Utils.isWithinLimit(track.trackId))
            {
                //load more users for track
                AppController.userFetchThread = new UserFetchThread(track, users.size());
                // The offset is the number of users already shown, so the next page starts right
                // after them; its results go to appendUsers.
                AppController.userFetchThread.start();
            }
            else
            {
                deleteAll();
                AppController.showConfirmation(Localizer.localize("None_available"));
            }
        }
        else
        {
            deleteAll();
            AppController.showError(Localizer.localize("Please_play_a_track_first"));
        }
    }

    public final void commandAction(final Command c, final Displayable s)
    {
        if (c == cmdSettings)
        {
            // A new SettingsForm, built with 3, is created each time Settings is chosen.
            AppController.settingsForm = new SettingsForm(3);
            AppController.changeView(AppController.settingsForm, true);
        }
        else if (c == cmdExit)
        {
            MyStrandsMIDlet.RequestExit();
        }
        else if (c == cmdBack)
        {
            ScreenStack.showPrevious();
        }
        else if (c == cmdMoreListeners)
        {
            showMoreListeners();
        }
        else if (c == cmdRefresh)
        {
            showListenersForCurrentTrack();
        }
        else if (!activateSelected(c == cmdView))
        {
            if (c == cmdView)
            {
                int selectedIndex = getSelectedIndex();

                // getSelectedIndex returns -1 when nothing is selected, for example on an empty
                // list.
                if (selectedIndex != -1)
                {
                    // The row index maps directly onto users because showUsers and appendUsers add
                    // to both in the same order.
                    User selectedUser = (User) users.elementAt(selectedIndex);

                    if (selectedUser != null)
                    {
                        // User details load on a separate UserInfoLoader thread.
                        UserInfoLoader uil = new UserInfoLoader(selectedUser);
                        uil.start();
                    }
                    else
                    {
                        AppController.showError(Localizer.localize("There_is_not_any_user_selected"));
                    }
                }
            }
            else if (c == cmdAddFriend)
            {
                //get selected index
                int selectedIndex = getSelectedIndex();
                User user;

                // The assignment inside the condition fetches the user only when a row is
                // selected; a null entry is reported the same way as no selection.
                if (selectedIndex == -1 || (user = (User) users.elementAt(selectedIndex)) == null)
                {
                    AppController.showError(Localizer.localize("There_is_not_any_user_selected"));
                    return;
                }

                //add user to contacts
                AppController.contactAddThread = new ContactAddThread(user);
                AppController.contactAddThread.start();
            }
            else if (c == cmdPlayHistory)
            {
                //get selected index
                int selectedIndex = getSelectedIndex();
                User user;

                if (selectedIndex == -1 || (user = (User) users.elementAt(selectedIndex)) == null)
                {
                    AppController.showError(Localizer.localize("There_is_not_any_user_selected"));
                    return;
                }

                //load user's play history
                AppController.historyScreen.showUser(user, false);
            }
            else if (c == cmdSendMessage)
            {
                //get selected user
                int selectedIndex = getSelectedIndex();
                User user = null;

                // A reply needs only the user's name, which becomes the recipient of the new
                // ComposeScreen.
                if (selectedIndex != -1 && (user = (User) users.elementAt(selectedIndex)) != null)
                {
                    //show compose form
                    final ComposeScreen compose = new ComposeScreen(user.name);
                    AppController.changeView(compose, true);
                }
                else
                {
                    AppController.showError(Localizer.localize("There_is_not_any_user_selected"));
                }
            }
        }
    }
    
    /**
     * @return selected dialog
     */
    public final ViewSpec getViewSpec()
    {
        // Fixed values, view spec 8 here and screen id 19 below, identify this screen to the
        // navigation code.
        return new ViewSpec(8);
    }

    /**
     * @return screen identifier
     */
    public final int getScreenId()
    {
        return 19;
    }
    
    /**
     * Invoked when the screen is left for another one
     */
    public final void onLeave()
    {
    }
}
