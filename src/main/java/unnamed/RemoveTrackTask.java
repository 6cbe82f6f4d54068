package unnamed;

import java.util.TimerTask;

/**
 * Removes a track from the library catalogue (ConfirmAlert 6, from TrackListScreen)
 * and rebuilds the library views
 */
public final class RemoveTrackTask extends TimerTask
{
    private StoredTrack track;
    private int index;

    public RemoveTrackTask(StoredTrack track, int index)
    {
        this.track = track;
        this.index = index;
    }

    public final void run()
    {
        if (TrackCatalog.deleteTrack(track))
            AppController.createViews(false);
    }
}
