package unnamed;

import javax.microedition.lcdui.Image;

public final class AlbumArtDownloader extends Thread {
	private CanvasController controller;
	private String imageUrl;
	private static final Object resizeLock = new Object();

	public AlbumArtDownloader(CanvasController controller, String url, boolean autoStart) {
		this.controller = controller;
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
		Image image = AppController.imageStore.downloadImage(this.imageUrl, true);
		Logger.log("ThreadDownloadAlbumArt - run() 1");
		synchronized(resizeLock) {
			if (image != null) {
				String imageName = Utils.getUrlFileName(this.imageUrl);
				Logger.log((new StringBuffer()).append("ThreadDownloadAlbumArt - run() ImageName = ").append(imageName).toString());
				this.controller.albumArt.setScaledImage(image);
				Logger.log("ThreadDownloadAlbumArt - run() Before resize");
				this.controller.artOverlay.setAndResizeImage(image, imageName, this.controller.albumArt.width, this.controller.albumArt.height, true);
				Logger.log("ThreadDownloadAlbumArt - run() After resize");
				this.controller.drawAlbumArt();
				Logger.log("ThreadDownloadAlbumArt - run() 2");
				this.controller.repaintAll();
			}
		}

		Logger.log("ThreadDownloadAlbumArt - run() end");
	}
}
