package unnamed;

import java.util.TimerTask;

/**
 * Deletes a playlist from a timer
 *
 */
public final class PlaylistDeleteTask extends TimerTask {
    private Playlist playlist;
    
    public PlaylistDeleteTask(Playlist playlist) {
        super();
        this.playlist = playlist;
    }

    /**
     * Runs on the timer thread. The playlist list is reloaded after the delete, so the deleted
     * entry disappears.
     */
    public void run() {
        long id = this.playlist.id;
        Playlist.delete(id);
        
        AppController.showConfirmation(Localizer.localize("Playlist_deleted_correctly"));
        
        // update the list of playlist names
        AppController.playlistListScreen.setPlaylists(Playlist.getAll());
    }

}
