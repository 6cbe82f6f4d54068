package unnamed;

import java.util.TimerTask;

/**
 * Removes a song from a playlist (ConfirmAlert 10, from PlaylistTracksScreen)
 */
public final class DeleteSongTask extends TimerTask
{
    private Playlist playlist;
    private StoredTrack track;
    private int index;

    public DeleteSongTask(Playlist playlist, StoredTrack track, int index)
    {
        this.playlist = playlist;
        this.track = track;
        this.index = index;
    }

    public final void run()
    {
        PlaylistTracksScreen screen = AppController.playlistTracksScreen;
        if (index >= 0 && index < screen.tracks.size() && screen.tracks.elementAt(index) == track)
        {
            screen.tracks.removeElementAt(index);
            screen.delete(index);
        }
        Playlist.save(playlist, screen.tracks);
        AppController.playlistListScreen.setPlaylists(Playlist.getAll());
    }
}
