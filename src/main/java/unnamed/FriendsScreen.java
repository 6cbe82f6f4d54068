/*
 * Shows the user's friends as an implicit list, one row per User, kept in step with the friends
 * vector so a selected row index finds its User. loadFriends opens the screen and starts a
 * ContactLoader. setFriends replaces the rows with a page of users and appendFriends adds the next
 * page. In both, an extra user beyond ApplicationData.pageSize only signals that more pages exist
 * and enables More Friends. After each page an ArtLoader is started with the photo URLs and the
 * first affected row. Menus are rebuilt by removing every command and then re-adding, so the
 * adding order sets the menu order. commandAction sends each command to its screen, loader or
 * alert.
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

public final class FriendsScreen extends BaseListScreen
        implements CommandListener, Navigable, Screen {

    //Commands
    private Command viewCommand = null;
    private Command moreFriendsCommand = null;
    private Command refreshCommand = null;
    /**
     * Only setFriends adds this command, and only when at least one friend is listed.
     */
    private Command playHistoryCommand = null;
    private Command messageCommand = null;
    private Command addFriendCommand = null;
    private Command deleteFriendCommand = null;
    private Command settingsCommand = null;
    private Command exitCommand = null;
    private Command backCommand = null;

    //Fonts
    public static Font listFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    //Lists
    private Vector friends = null;


    /**
     * The list starts empty and friends stays null until setFriends runs with a non-null vector.
     * appendFriends and loadMoreFriends rely on that having happened.
     */
    public FriendsScreen() {
        super(Localizer.localize("Friends"), List.IMPLICIT, new String[0], new Image[0]);

        createCommands();
        setDefaultCommands();
        setCommandListener(this);

        // Each friend name stays on one line rather than wrapping.
        setFitPolicy(Choice.TEXT_WRAP_OFF);
        friends = null;

        setTicker(AppController.getTicker());
    }


    /**
     * Each command is a SCREEN command with priority 2 except Back, which is a BACK command, so
     * the device can place it apart.
     */
    private void createCommands() {
        viewCommand = new Command(Localizer.localize("View"), Command.SCREEN, 2);
        moreFriendsCommand = new Command(Localizer.localize("More_Friends"), Command.SCREEN, 2);

        refreshCommand = new Command(Localizer.localize("Refresh"), Command.SCREEN, 2);
        playHistoryCommand = new Command(Localizer.localize("Get_Play_History"), Command.SCREEN, 2);
        messageCommand = new Command(Localizer.localize("Send_Message_To_User"), Command.SCREEN, 2);
        addFriendCommand = new Command(Localizer.localize("Add_Friend"), Command.SCREEN, 2);
        deleteFriendCommand = new Command(Localizer.localize("Delete_Friend"), Command.SCREEN, 2);

        settingsCommand = new Command(Localizer.localize("Settings"), Command.SCREEN, 2);
        exitCommand = new Command(Localizer.localize("Exit"), Command.SCREEN, 2);
        backCommand = new Command(Localizer.localize("Back"), Command.BACK, 2);
    }

    /**
     * Used when login or password is missing: the menu keeps only Settings, Exit and Back, so
     * nothing that needs an account is offered. Removing every command first stops duplicates and
     * makes the adds below set the order.
     */
    private void setMinimalCommands() {
        this.removeCommand(List.SELECT_COMMAND);

        this.removeCommand(viewCommand);
        this.removeCommand(messageCommand);
        this.removeCommand(moreFriendsCommand);
        this.removeCommand(addFriendCommand);
        this.removeCommand(deleteFriendCommand);
        this.removeCommand(refreshCommand);
        this.removeCommand(settingsCommand);
        this.removeCommand(exitCommand);
        this.removeCommand(backCommand);

        this.addCommand(settingsCommand);
        this.addCommand(exitCommand);
        this.addCommand(backCommand);
    }

    /**
     * The menu used before any friend is listed: Add Friend and Refresh, then Settings, Exit and
     * Back.
     */
    private void setDefaultCommands() {
        this.removeCommand(List.SELECT_COMMAND);

        this.removeCommand(viewCommand);
        this.removeCommand(messageCommand);
        this.removeCommand(moreFriendsCommand);
        this.removeCommand(addFriendCommand);
        this.removeCommand(deleteFriendCommand);
        this.removeCommand(refreshCommand);
        this.removeCommand(settingsCommand);
        this.removeCommand(exitCommand);
        this.removeCommand(backCommand);

        this.addCommand(addFriendCommand);
        this.addCommand(refreshCommand);

        this.addCommand(settingsCommand);
        this.addCommand(exitCommand);
        this.addCommand(backCommand);
    }

    /**
     * The negated showImmediatelly flag is passed as changeView's second argument. A load starts
     * only when the list is empty or force is set, so reopening a filled screen keeps its rows.
     */
    public void loadFriends(final boolean showImmediatelly, final boolean force) {
        if (!showImmediatelly) {
            AppController.changeView(this, true);
        } else {
            AppController.changeView(this, false);
        }

        if (this.size() <= 0 || force) {
            if (Utils.isEmpty(ApplicationData.login) ||
                    Utils.isEmpty(ApplicationData.password)) {
                setMinimalCommands();
            } else {
                // Starts loading from 0, where loadMoreFriends passes the number of friends
                // already held.
                AppController.contactLoader = new ContactLoader(0);
                AppController.contactLoader.start();
            }
        }
    }

    /**
     * Clears the rows and rebuilds them from the first page. A null vector leaves the list empty
     * and the friends vector unchanged. With pageSize 10, eleven users give ten rows plus More
     * Friends, while ten users give ten rows and no More Friends.
     */
    public void setFriends(Vector users) {
        if (this.size() > 0) {
            this.deleteAll();
        }

        if (users != null) {
            this.friends = new Vector();
            Vector photoUrls = new Vector();

            for (int i = 0; i < users.size(); i++) {
                //The extra last item only signals that more friends exist
                if ((i == users.size() - 1) &&
                        (users.size() > ApplicationData.pageSize)) {
                    break;
                }

                User user = (User) users.elementAt(i);
                String friendName = Utils.defaultIfEmpty(user.name);

                // Row index equals i here because the list was cleared above, so setFont(i) styles
                // the row just added.
                this.append(friendName, Icons.getCommunity());

                friends.addElement(user);
                photoUrls.addElement(user.photoUrl);

                this.setFont(i, listFont);
            }

            // The full menu is rebuilt in a fixed order, and More Friends is inserted only when
            // the extra user signalled another page.
            if (friends.size() > 0) {
                this.removeCommand(List.SELECT_COMMAND);

                this.removeCommand(viewCommand);
                this.removeCommand(messageCommand);
                this.removeCommand(playHistoryCommand);

                this.removeCommand(moreFriendsCommand);
                this.removeCommand(addFriendCommand);
                this.removeCommand(deleteFriendCommand);
                this.removeCommand(refreshCommand);
                this.removeCommand(settingsCommand);
                this.removeCommand(exitCommand);
                this.removeCommand(backCommand);

                this.addCommand(viewCommand);
                this.addCommand(messageCommand);
                this.addCommand(playHistoryCommand);

                if (users.size() > ApplicationData.pageSize) {
                    this.addCommand(moreFriendsCommand);
                }

                this.addCommand(refreshCommand);
                this.addCommand(addFriendCommand);
                this.addCommand(deleteFriendCommand);

                this.addCommand(settingsCommand);
                this.addCommand(exitCommand);
                this.addCommand(backCommand);

                if (this.size() > 0) {
                    this.setSelectedIndex(0, true);
                }

                // The ArtLoader gets the photo URLs in row order and start row 0, and replaces the
                // previous reference held in AppController.imageDownloadThread.
                AppController.imageDownloadThread =
                        new ArtLoader(this, photoUrls, 0, true);
                AppController.imageDownloadThread.start();
            } else {
                // An empty page falls back to the account menu without friend actions.
                setDefaultCommands();
            }
        }
    }

    /**
     * Adds the next page after the existing rows. listIndex is the number of friends already held,
     * so new rows start there. With 10 held and pageSize 10, a page of 11 adds rows 10 to 19 and
     * keeps More Friends, while a page of 4 adds rows 10 to 13 and removes it.
     */
    public void appendFriends(Vector users) {
        if (users != null) {
            int listIndex = 0;

            if (users.size() <= ApplicationData.pageSize) {
                removeCommand(moreFriendsCommand);
            }

            listIndex = friends.size();
            Vector photoUrls = new Vector();

            for (int i = 0; i < users.size(); i++) {
                //The extra last item only signals that more friends exist
                if ((i == users.size() - 1) &&
                        (users.size() > ApplicationData.pageSize)) {
                    break;
                }

                User user = (User) users.elementAt(i);
                String friendName = user.name;
                friendName = Utils.defaultIfEmpty(friendName);

                this.append(friendName, Icons.getCommunity());

                photoUrls.addElement(user.photoUrl);
                friends.addElement(user);

                // listIndex + i is the row just appended, because rows and friends grow together.
                this.setFont(listIndex + i, listFont);
            }

            if (users.size() > 0) {
                // Selection returns to the first row of the whole list, not to the first new row.
                if (this.size() > 0) {
                    setSelectedIndex(0, true);
                }

                // The start row tells the ArtLoader which rows the photo URLs belong to, so
                // appended images land on the new rows.
                AppController.imageDownloadThread = new ArtLoader(this, photoUrls,
                        listIndex, true);
                AppController.imageDownloadThread.start();
            }
        }
    }

    //Refresh friends data
    public static void refreshFriends() {
        // Restarts loading from the first friend and replaces the loader referenced in
        // AppController.contactLoader. FriendsRefreshTask calls this after switching to the
        // friends screen.
        AppController.contactLoader = new ContactLoader(0);
        AppController.contactLoader.start();
    }

    private void loadMoreFriends() {
        // The offset is the count already loaded, e.g. 10 after one page of 10.
        AppController.contactLoader = new ContactLoader(friends.size());
        AppController.contactLoader.start();
    }


    //CommandListener methods
    public void commandAction(Command cmd, Displayable disp) {
        // Commands that need no selection are checked first. If activateSelected returns true, the
        // command counts as handled and the view, history, message and delete branches are
        // skipped.
        if (cmd == settingsCommand) {
            // A new SettingsForm is built on each use; 1 is passed to its constructor.
            AppController.settingsForm = new SettingsForm(1);
            AppController.changeView(AppController.settingsForm, false);
        } else if (cmd == exitCommand) {
            MyStrandsMIDlet.RequestExit();
        } else if (cmd == backCommand) {
            ScreenStack.showPrevious();
        } else if (cmd == moreFriendsCommand) {
            loadMoreFriends();
        } else if (cmd == refreshCommand) {
            refreshFriends();
        } else if (cmd == addFriendCommand) {
            final AddContactScreen addFriendScreen = new AddContactScreen();
            AppController.changeView(addFriendScreen, true);
        } else if (activateSelected(cmd == viewCommand)) {
            //Nothing to do
        } else if (cmd == viewCommand) {
            // getSelectedIndex is -1 when no row is selected; otherwise it indexes friends
            // directly because rows and users are added in the same order.
            int index = getSelectedIndex();

            if (index != -1) {
                final User selectedUser = (User) friends.elementAt(index);

                if (selectedUser != null) {
                    UserInfoLoader profileLoader = new UserInfoLoader(selectedUser);
                    profileLoader.start();
                }
            }
        } else if (cmd == playHistoryCommand) {
            int index = getSelectedIndex();
            User selectedUser = null;

            if (index != -1) {
                selectedUser = (User) friends.elementAt(index);
            }

            if (selectedUser != null) {
                // The history screen is given the selected user with false as its second argument.
                AppController.historyScreen.showUser(selectedUser, false);
            } else {
                String errorMessage = Localizer.localize("There_is_not_any_user_selected");
                AppController.showError(errorMessage);
            }
        } else if (cmd == messageCommand) {
            int index = getSelectedIndex();
            User selectedUser = null;

            if (index != -1) {
                selectedUser = (User) friends.elementAt(index);
            }

            if (selectedUser != null) {
                ComposeScreen messageScreen = new ComposeScreen(selectedUser.name);
                AppController.changeView(messageScreen, true);
            } else {
                String errorMessage = Localizer.localize("There_is_not_any_user_selected");
                AppController.showError(errorMessage);
            }
        } else if (cmd == deleteFriendCommand) {
            int index = getSelectedIndex();
            User selectedUser = null;

            if (index != -1) {
                selectedUser = (User) friends.elementAt(index);
            }

            if (selectedUser != null) {
                // The delete is not done here; the alert (kind 4) receives the target user through
                // userTarget before it is shown.
                ConfirmAlert alertDialog = new ConfirmAlert(Localizer.localize("Would_you_like_to_delete_this_contact?"),
                        4);
                alertDialog.userTarget = selectedUser;
                alertDialog.showAndWait();
            } else {
                String errorMessage = Localizer.localize("There_is_not_any_user_selected");
                AppController.showError(errorMessage);
            }
        }
    }

    public ViewSpec getViewSpec() {
        // FriendsRefreshTask compares getScreenId with the current view's id to decide whether to
        // switch to this screen.
        return new ViewSpec(11);
    }

    public int getScreenId() {
        return 4;
    }

    /**
     * Leaving the screen needs no cleanup.
     */
    public void onLeave() {
    }

}
