package unnamed;

public final class TrackStartTask extends Thread {
   private String userName = null;
   private String password = null;
   private StoredTrack account = null;

   public TrackStartTask(final StoredTrack model) {
      this.account = model;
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
         if (this.account != null) {
            if (this.account.trackId <= 0L) {
               ApplicationData.addTrack(this.account);
               NowPlayingCanvas.refresh();
            }

            if (this.account.trackId > 0L) {
               LibraryFacade.reportTrackPlaying(this.account);
            }

            if (AppController.lastFmSession != null) {
               this.userName = AppController.lastFmSession[1];
               this.password = AppController.lastFmSession[0];
               LibraryFacade.submitScrobble(this.userName, this.password, this.account.album, this.account.artist, this.account.name);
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
