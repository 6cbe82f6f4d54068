package unnamed;

public final class TrackStartTask extends Thread {
   private String nowPlayingUrl = null;
   private String sessionId = null;
   private StoredTrack track = null;

   public TrackStartTask(final StoredTrack track) {
      this.track = track;
   }

   public final void run() {
      AppController.playTimestamp = (new Long(System.currentTimeMillis() / 1000L)).toString();
      AppController.playLength = (new Integer(MusicPlayer.getDurationSeconds())).toString();

      while(ScrobbleThread.running) {
         try {
            Thread.sleep(500L);
         } catch (InterruptedException e) {
         }
      }

      try {
         if (this.track != null) {
            if (this.track.trackId <= 0L) {
               ApplicationData.addTrack(this.track);
               NowPlayingCanvas.refresh();
            }

            if (this.track.trackId > 0L) {
               LibraryFacade.reportTrackPlaying(this.track);
            }

            if (AppController.lastFmSession != null) {
               this.nowPlayingUrl = AppController.lastFmSession[1];
               this.sessionId = AppController.lastFmSession[0];
               LibraryFacade.submitScrobble(this.nowPlayingUrl, this.sessionId, this.track.album, this.track.artist, this.track.name);
            }

            if (!Utils.isEmpty(ApplicationData.twitterUser) && !Utils.isEmpty(ApplicationData.twitterPassword) && ApplicationData.twitterFrequency == 0 && !ApplicationData.trackStarted) {
               LibraryFacade.tweetStartScrobble(ApplicationData.twitterUser, ApplicationData.twitterPassword);
            }

            if (!ApplicationData.trackStarted) {
               ApplicationData.trackStarted = true;
            }
         }
      } catch (Exception e) {
      }

   }
}
