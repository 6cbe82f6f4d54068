package unnamed;

public final class ScrobbleThread extends Thread {

	public static boolean running = false;
	public String artist;
	public String album;
	public String title;
	public String sessionKey;
	public Clip scrobbleItem = null;
	public long startTime = 0;
	public long endTime = 0; 

	public ScrobbleThread(Clip item, long start, long end) {
		scrobbleItem = item;
		this.startTime = start;
		this.endTime = end;
		
	}

	public final void run() {
		ScrobbleThread.running = true;
		try {
			if (scrobbleItem.length > 0) {
				RemoteService.addTrackRange(scrobbleItem, startTime, endTime);
			}
			if (AppController.stringArray != null) {
				this.artist = AppController.stringArray[2];
				this.album = AppController.stringArray[0];
				this.title = AppController.defaultString;
				this.sessionKey = AppController.lastString;
				RemoteService.updateFullEntry(artist, title, sessionKey,
						album, scrobbleItem.album, scrobbleItem.artist, scrobbleItem.fileName);
			}
			if (!StringUtils.isEmpty(Config.profileToken)
					&& !StringUtils.isEmpty(Config.profileSecret)
					&& Config.twitterFrequency == 1) {
				RemoteService.storePair(Config.profileToken,
						Config.profileSecret, scrobbleItem.fileName,
						scrobbleItem.album);
			}
		} catch (Exception e) {
		}
		ScrobbleThread.running = false;
	}
}
