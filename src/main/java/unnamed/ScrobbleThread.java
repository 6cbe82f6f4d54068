/*
 * Reports one finished play from a background thread to up to three places. These are the library
 * service when the track id is positive, Last.fm when a session from the login task exists, and
 * Twitter when credentials are stored and twitterFrequency is 1. The static running flag is true
 * while it works. Any Exception skips the remaining reports but still lets the flag reset.
 */
package unnamed;

public final class ScrobbleThread extends Thread {

	public static boolean running = false;
	public String submissionUrl;
	public String sessionId;
	public String timestamp;
	public String trackLength;
	public StoredTrack scrobbleItem = null;
	public long startTime = 0;
	public long endTime = 0; 

	public ScrobbleThread(StoredTrack item, long start, long end) {
		scrobbleItem = item;
		this.startTime = start;
		this.endTime = end;
		
	}

	public final void run() {
		ScrobbleThread.running = true;
		try {
			if (scrobbleItem.trackId > 0) {
				LibraryFacade.reportTrackPlayed(scrobbleItem, startTime, endTime);
			}
			if (AppController.lastFmSession != null) {
				this.submissionUrl = AppController.lastFmSession[2];
				this.sessionId = AppController.lastFmSession[0];
				this.timestamp = AppController.playTimestamp;
				this.trackLength = AppController.playLength;
				LibraryFacade.submitScrobbleEntry(submissionUrl, timestamp, trackLength,
						sessionId, scrobbleItem.album, scrobbleItem.artist, scrobbleItem.name);
			}
			if (!Utils.isEmpty(ApplicationData.twitterUser)
					&& !Utils.isEmpty(ApplicationData.twitterPassword)
					&& ApplicationData.twitterFrequency == 1) {
				LibraryFacade.tweetScrobble(ApplicationData.twitterUser,
						ApplicationData.twitterPassword, scrobbleItem.name,
						scrobbleItem.album);
			}
		} catch (Exception e) {
		}
		ScrobbleThread.running = false;
	}
}
