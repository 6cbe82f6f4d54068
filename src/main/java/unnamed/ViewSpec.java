/*
 * Maps a numeric view type to one of the shared screens held by AppController. The constructor
 * accepts types 1 to 19, and toDisplayable switches on the stored type to pick the screen.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;

public final class ViewSpec
{

    public int viewElementType = 0;

    public ViewSpec(final int type)
    {
        super();
        // Rejects zero, negative numbers and anything above 19; for example, new ViewSpec(20)
        // throws IllegalArgumentException.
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

    /**
     * Returns the screen instance for the type. Type 5 passes the constructor check but reaches
     * the default branch and throws RuntimeException, and type 13 returns null.
     */
    public static Displayable toDisplayable(final ViewSpec viewSpec)
    {
        Displayable d = null;
        switch (viewSpec.viewElementType)
        {
            case 1:
                d = AppController.albumList;
                break;
            case 2:
                d = AppController.artistList;
                break;
            case 3:
                // Before the playlist list is returned, its pending tracks and message are
                // cleared.
                AppController.playlistListScreen.setPendingTracks(null, null);
                d = AppController.playlistListScreen;
                break;
            case 4:
                d = AppController.trackListScreen;
                break;

            case 6:
                d = AppController.mainMenuScreen;
                break;

            case 7:
                d = AppController.discoveryScreen;
                break;

            case 8:
                d = AppController.listeningUsersScreen;
                break;

            case 9:
                d = AppController.genreList;
                break;

            case 10:
                d = AppController.historyScreen;
                break;

            case 11:
                d = AppController.friendsScreen;
                break;

            case 12:
                // The now-playing screen is obtained through getInstance with null instead of
                // being read from an AppController field.
                d = NowPlayingCanvas.getInstance(null);
                break;

            case 13:
                break;

            case 14:
                d = AppController.messageListScreen;
                break;

            case 15:
                d = AppController.artistRecsScreen;
                break;

            case 16:
                d = AppController.messageForm;
                break;

            case 17:
                d = AppController.playlistTracksScreen;
                break;

            case 18:
                d = AppController.settingsForm;
                break;

            case 19:
                d = AppController.artistScreen;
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
