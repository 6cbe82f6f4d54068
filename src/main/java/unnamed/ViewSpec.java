package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;

public final class ViewSpec
{

    public int viewElementType = 0;

    public ViewSpec(final int type)
    {
        super();
        if ((type <= 0) || (type > 19))
        {
            throw new IllegalArgumentException("Invalid viewElementType [" + type + "]");
        }
        this.viewElementType = type;
    }

    public ViewSpec(final int type, final int properties)
    {
        this(type);
        new Hashtable(properties);
    }

    public static Displayable toDisplayable(final ViewSpec viewSpec)
    {
        Displayable d = null;
        switch (viewSpec.viewElementType)
        {
            case 1:
                d = AppController.artistsScreen;
                break;
            case 2:
                d = AppController.trackListScreen;
                break;
            case 3:
                AppController.confirmScreen.setPendingItems(null, null);
                d = AppController.confirmScreen;
                break;
            case 4:
                d = AppController.historyScreen;
                break;

            case 6:
                d = AppController.searchScreen;
                break;

            case 7:
                d = AppController.playlistsScreen;
                break;

            case 8:
                d = AppController.aboutScreen;
                break;

            case 9:
                d = AppController.genreScreen;
                break;

            case 10:
                d = AppController.messagesScreen;
                break;

            case 11:
                d = AppController.libraryView;
                break;

            case 12:
                d = NowPlayingCanvas.getInstance(null);
                break;

            case 13:
                break;

            case 14:
                d = AppController.mainMenuScreen;
                break;

            case 15:
                d = AppController.recommendationsScreen;
                break;

            case 16:
                d = AppController.friendsScreen;
                break;

            case 17:
                d = AppController.playlistView;
                break;

            case 18:
                d = AppController.settingsScreen;
                break;

            case 19:
                d = AppController.accountScreen;
                break;

            default:
                final StringBuffer strBuff = new StringBuffer();
                strBuff.append("ERROR: invalid viewElementType found [");
                strBuff.append(viewSpec.viewElementType);
                strBuff.append("]");
                throw new RuntimeException(strBuff.toString());
        }
        return d;
    }
}
