package unnamed;

import javax.microedition.lcdui.Image;

public final class AlbumArtDownloader extends Thread {
	private CanvasController album;
	private String imageUrl;
	private static final Object resizeLock = new Object();

	public AlbumArtDownloader(CanvasController album, String url, boolean autoStart) {
		this.album = album;
		this.imageUrl = url;
		if (autoStart) {
			this.start();
		}

	}

	public final void run() {
		Logger.log("ThreadDownloadAlbumArt - run() start");

		while(!AppController.isPlayerVisible()) {
			Thread.yield();
		}

		Logger.log("ThreadDownloadAlbumArt - run() va a descargar");
		Image image = AppController.mainController.downloadImage(this.imageUrl, true);
		Logger.log("ThreadDownloadAlbumArt - run() 1");
		synchronized(resizeLock) {
			if (image != null) {
				String imageName = Utils.getUrlFileName(this.imageUrl);
				Logger.log((new StringBuffer()).append("ThreadDownloadAlbumArt - run() ImageName = ").append(imageName).toString());
				this.album.topBar.setScaledImage(image);
				Logger.log("ThreadDownloadAlbumArt - run() Before resize");
				this.album.bottomBar.setAndResizeImage(image, imageName, this.album.topBar.width, this.album.topBar.height, true);
				Logger.log("ThreadDownloadAlbumArt - run() After resize");
				this.album.drawFooter();
				Logger.log("ThreadDownloadAlbumArt - run() 2");
				this.album.repaintAll();
			}
		}

		Logger.log("ThreadDownloadAlbumArt - run() end");
	}
}
