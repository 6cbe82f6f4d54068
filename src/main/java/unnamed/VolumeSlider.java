package unnamed;

public final class VolumeSlider {
    private CanvasController controller;
    private int maxIndex;
    private int index;

    public VolumeSlider(CanvasController controller) {
        this.controller = controller;
        this.maxIndex = MusicPlayer.getMaxVolume();

        this.index = ApplicationData.maxDownloads;
        MusicPlayer.setVolume(this.index);
    }

    public final PngSprite[] createVolumeBars() {
    	int x=0;
    	int y=0;
    	int barWidth=0;
    	int limit=11;
    	
    	PngSprite[] volumeBars = new PngSprite[limit];
    	for (int i=0; i < limit; i++) {
    		String imageName = "volume_"+Integer.toString(i);
    		if (AppController.isScreen240x320()) {
    			barWidth = 100;
    			volumeBars[i] = new PngSprite(controller.canvas, x, y, barWidth, imageName);
    			volumeBars[i].x = (controller.width / 2) - (volumeBars[i].width / 2);
    	        volumeBars[i].y = controller.layout.volumeY + 4;
    	        if (AppController.isNokiaPlatform())
    	            	volumeBars[i].y += 5;
    		} else {
    			barWidth = controller.layout.volumeWidth;
    			volumeBars[i] = new PngSprite(controller.canvas, x, y, barWidth, imageName);
    			volumeBars[i].x = (controller.width / 2) - (volumeBars[i].width / 2);
    	        volumeBars[i].y = controller.layout.volumeY + 4;
    		}
        }

        return volumeBars;
    }

    public final void increaseVolume() {
        if (this.index >= this.maxIndex) {
            // already at maximum
            return;
        }

        int vol = this.index + 1;
        if (MusicPlayer.setVolume(vol)) {
            this.index = vol;
            this.controller.drawVolume(this.index, true);
        }
    }

    public final void decreaseVolume(){
        if (this.index <= 0) {
            // already at minimum
            return;
        }

        int vol = this.index - 1;
        if (MusicPlayer.setVolume(vol)) {
            this.index = vol;
            this.controller.drawVolume(this.index, true);
        }
    }
}
